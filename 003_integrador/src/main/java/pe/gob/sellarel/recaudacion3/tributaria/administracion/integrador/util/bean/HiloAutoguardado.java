/*
 * Saves the form periodically in the background. inicializarHilo runs this Task on its own Thread,
 * and call sleeps tiempoEspera milliseconds, then calls autoGuardado on the form controller,
 * repeating while the volatile correr flag stays true. Before the first save, a one-time info
 * message is posted to the JavaFX thread. finalizarHilo clears the flag and stops the thread, and
 * errors in any cycle are logged while the loop continues.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class HiloAutoguardado extends Task<Void> implements Funciones{
    private Thread hiloContenedor;
    private volatile boolean correr; 
    private ControladorFormulario controladorFormulario;
    private int tiempoEspera;
    private static final Logger LOGGER = Logger.getLogger(HiloAutoguardado.class);
    private boolean mensajeInicial;
    
    public HiloAutoguardado(ControladorFormulario controladorFormulario){
        this.correr = true;
        this.controladorFormulario = controladorFormulario;
        try {
            // The service gives seconds, so '45' becomes 45000 ms; a non-numeric value or any
            // other failure falls back to 30000 ms.
            this.tiempoEspera = Integer.parseInt(controladorFormulario.getFormularioServicio().getNumSegAutograb()) * 1000;
        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            this.tiempoEspera = 30000;
        }
    }
    
    public void finalizarHilo(){
        // Clearing correr first lets the loop end at its next check; if inicializarHilo was never
        // called, hiloContenedor is null and the exception from stop is only logged.
        correr = false;
        try {
            hiloContenedor.stop();
        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void reiniciarData() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void inicializarHilo(){
        // The thread is created once but start runs on every call; a Thread starts only once and a
        // Task runs only once, so call this a single time per instance.
        if (hiloContenedor == null) {
            hiloContenedor = new Thread(this);
        }
        this.correr = true;
        hiloContenedor.start();
    }
    
    @Override
    protected Void call() throws Exception {
        mensajeInicial = false;
        controladorFormulario.getDatoFormulario();
        while (correr) {
            try {
                // Sleeping first puts the first save one full interval after start; the field is
                // read each cycle, so setTiempoEspera affects the next wait.
                Thread.sleep(tiempoEspera);
                if (!mensajeInicial){
                    // The placeholder <<segundos>> becomes whole seconds, e.g. 30000 ms gives '30
                    // segundos'; mensajeInicial is set right after posting, so the message is
                    // queued only once.
                    Platform.runLater(() -> {
                        try {
                            AppScreen.FUNCIONES_GENERALES.mostrarMensajeAsincrono(AppScreen.getTextoBundle("MENSAJE_INICIAL_AUTOGUARDADO").replaceAll("<<segundos>>", tiempoEspera/1000 + " segundos"), IconoMensaje.INFO, null);
                        } catch (Exception e1) {
                            LOGGER.error(Util.getStackTraceFromException(e1));
                        }
                    });
                    mensajeInicial = true;
                }
                controladorFormulario.autoGuardado();
            } catch (Exception e){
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
