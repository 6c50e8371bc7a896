/*
 * Runs form autosave in the background: a JavaFX Task on its own Thread repeatedly sleeps
 * tiempoEspera milliseconds and then calls the controller's autoGuardado. After the first wait, it
 * also schedules an information dialog on the FX thread whose accept action removes the
 * preliminary form data item. The loop runs while the volatile correr flag is true.
 * inicializarHilo starts it and finalizarHilo clears the flag.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class HiloAutoguardado extends Task<Void> implements Funciones {

    private Thread hiloContenedor;
    /**
     * Volatile, so a change made from the FX thread or any other thread is seen by the loop at its
     * next check.
     */
    private volatile boolean correr = true;
    private ControladorFormulario controladorFormulario;
    private int tiempoEspera;
    private static final Logger LOGGER = Logger.getLogger(HiloAutoguardado.class);
    private boolean mensajeInicial;

    public HiloAutoguardado(ControladorFormulario controladorFormulario) {
        this.controladorFormulario = controladorFormulario;
        try {
            // The setting is in seconds, so "45" gives 45000 ms. Any failure reading or parsing it
            // falls back to 30000 ms.
            this.tiempoEspera = Integer.parseInt(controladorFormulario.getFormularioServicio().getNumSegAutograb()) * 1000;
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            this.tiempoEspera = 30000;
        }
    }

    public void finalizarHilo() {
        correr = false;
        try {
            hiloContenedor.stop();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void reiniciarData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * The thread is created once and reused, but a Thread can be started only once, so a second
     * call on the same instance throws IllegalThreadStateException.
     */
    public void inicializarHilo() {
        if (hiloContenedor == null) {
            hiloContenedor = new Thread(this);
        }
        correr = true;
        hiloContenedor.start();
    }

    /**
     * Each pass waits first and saves second, so the first save happens one full interval after
     * start. Exceptions, including InterruptedException from the sleep, are logged and the loop
     * continues. Only correr ends it, and the flag is checked after each save.
     */
    @Override
    protected Void call() throws Exception {
        this.mensajeInicial = false;
        this.controladorFormulario.getDatoFormulario();
        while (correr) {
            try {
                Thread.sleep(tiempoEspera);

                if (!mensajeInicial) {
                    Platform.runLater(() -> {
                        try {
                            Callable metodoEliminarPreliminar = () -> {
                                controladorFormulario.eliminarElementoDatoFormularioPreliminar();
                                return null;
                            };
                            // The <<segundos>> placeholder receives the interval in seconds, so
                            // 30000 ms gives "30 segundos".
                            AppScreen.FUNCIONES_GENERALES.mostrarMensajeAsincrono(AppScreen.getTextoBundle("MENSAJE_INICIAL_AUTOGUARDADO").replaceAll("<<segundos>>", ((tiempoEspera / 1000) + " segundos")), IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")}, new Callable[]{metodoEliminarPreliminar});
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                    // Set right after scheduling, before the dialog is shown, so later passes
                    // never schedule it again.
                    mensajeInicial = true;
                }

                controladorFormulario.autoGuardado();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return null;
    }

    public boolean isCorrer() {
        return correr;
    }

    public void setCorrer(boolean correr) {
        this.correr = correr;
    }

    public ControladorFormulario getControladorFormulario() {
        return controladorFormulario;
    }

    public void setControladorFormulario(ControladorFormulario controladorFormulario) {
        this.controladorFormulario = controladorFormulario;
    }

    public int getTiempoEspera() {
        return tiempoEspera;
    }

    public void setTiempoEspera(int tiempoEspera) {
        this.tiempoEspera = tiempoEspera;
    }

    public Thread getHiloContenedor() {
        return hiloContenedor;
    }

    public void setHiloContenedor(Thread hiloContenedor) {
        this.hiloContenedor = hiloContenedor;
    }

}
