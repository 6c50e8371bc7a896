/*
 * Polls internet connectivity in a background JavaFX Task and copies the result into the shared
 * connection state and into whichever screens are open. The single INSTANCIA runs call(), which
 * loops while corriendo is true. Each round checks ConexionInternet off the UI thread, passes the
 * result to verificadorInternet through Platform.runLater, and then pauses before the next check.
 * verificadorInternet sets the status image and state in VariablesGlobales, clears
 * HiloLectorNuevosFormularios data when offline, and refreshes the main and login controllers if
 * they can be obtained. finalizarHilo or setCorriento(false) end the loop, and a JavaFX Task
 * cannot be run a second time.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorLogin;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConexionInternet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

/**
 * Descripcion: Clase que permite hilo para la verificaion de la conexion a
 * Internet
 */
public class HiloVerificadorConexionInternet extends Task<Void> implements Funciones {

    private static final Logger LOGGER = Logger.getLogger(HiloVerificadorConexionInternet.class);
    /**
     * Obtained lazily by getControladorPrincipal, or injected through setControladorPrincipal.
     */
    private ControladorPrincipal controladorPrincipal;
    private ControladorLogin controladorLogin;
    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    /**
     * Volatile because finalizarHilo and setCorriento write it from other threads while the loop
     * in call() reads it on the task's worker thread.
     */
    private volatile boolean corriendo = true;
    /**
     * Set once the system date has been pushed to the main screen, so the server time is applied
     * only on the first tick where it is available.
     */
    private boolean actualizoFecha;

    /**
     * Private, so INSTANCIA is the only instance.
     */
    private HiloVerificadorConexionInternet() {
    }

    public static HiloVerificadorConexionInternet getINSTANCIA() {
        return INSTANCIA;
    }

    @Override
    public void finalizarHilo() {
        try {
            // Clearing the flag stops the loop at its next check. cancel() on a JavaFX Task also
            // interrupts the running thread, which can cut the current pause short.
            corriendo = false;
            cancel();
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO FINALIZAR HILO:" + Util.getStackTraceFromException(e));
        }
    }

    /**
     * Descripcion: Metodo principal
     *
     * @return Void
     * @see Void
     */
    @Override
    protected Void call() throws ExceptionConexionWeb, InterruptedException {
        // The queued Runnable reads this holder when the FX thread runs it, not when it is queued.
        AtomicBoolean hay_internet = new AtomicBoolean(false);
        while (corriendo) {
            // The network check runs here on the worker thread, so the UI thread never blocks on
            // it.
            hay_internet.set(ConexionInternet.getConnectionStatus());
            // JavaFX nodes and controllers must be touched on the FX application thread, so the
            // update is queued there. Its exceptions are caught and logged inside the Runnable.
            Platform.runLater(() -> {
                try {
                    verificadorInternet(hay_internet.get());
                } catch (Exception e) {
                    LOGGER.error("NO SE PUDO INICIAR EL HILO DE VERIFICACION INTERNET:"
                            + Util.getStackTraceFromException(e));
                }
            });
            // Pause between rounds, so each check starts after this wait plus the time the
            // previous check took.
            funcionesAuxilares.stopThread(2_000);
        }
        // Reached only after corriendo turns false. Task<Void> still requires a return value, so
        // it returns null.
        return null;
    }

    public void setFechaActualSistema() {
        try {
            // Needs the server date already loaded by ConexionInternet. Until it is loaded, each
            // tick tries again; after the first success the date is never updated again.
            if (!this.actualizoFecha && ConexionInternet.getFecha_servidor() != null) {
                getControladorPrincipal().updateFechaSistema(ConexionInternet.getFecha_servidor().getHora_actual());
                this.actualizoFecha = true;
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Descripcion: Verificador de Internet
     *
     * @param hay_internet Representa la conexion a Internet True|False
     * @throws java.lang.Exception
     */
    private void verificadorInternet(boolean hay_internet) throws Exception {

        if (IntegradorDesktopApp.isDebug) {
        }
        // Both branches set the indicator image and the state that VariablesGlobales.hayInternet
        // reads.
        if (hay_internet) {
            VariablesGlobales.setG_imgConexion(ConstantesImagenes.getImagenCorrecto());
            VariablesGlobales.setEstadoConexion(EstadoConexionServicios.CONECTADO_SERVICIO);
        } else {
            VariablesGlobales.setG_imgConexion(ConstantesImagenes.getImagenFallo());
            VariablesGlobales.setEstadoConexion(EstadoConexionServicios.DESCONECTADO_SERVICIO);
            // Only the offline path resets the form reader's data.
            HiloLectorNuevosFormularios.reiniciarDatos();
        }

        // Each controller is refreshed only if it exists, and the date sync runs only with the
        // main controller.
        if (getControladorPrincipal() != null) {
            getControladorPrincipal().actualizarEstadoConexion();
            setFechaActualSistema();
        }

        if (getControladorLogin() != null) {
            getControladorLogin().actualizarEstadoConexion();
        }
    }

    /**
     * @param controladorPrincipal the controladorPrincipal to set
     */
    public void setControladorPrincipal(ControladorPrincipal controladorPrincipal) {
        this.controladorPrincipal = controladorPrincipal;
    }

    /**
     * Descripcion: Obtencion el controlador de Principal en forma singletone
     *
     * @return ControladorPrincipal
     * @see ControladorPrincipal
     */
    private ControladorPrincipal getControladorPrincipal() throws Exception {
        // If the factory returns null, the lookup is repeated on the next call.
        // getControladorLogin works the same way.
        if (this.controladorPrincipal == null) {
            this.controladorPrincipal = ControllerFactory.getControladorPrincipal();
        }
        return controladorPrincipal;
    }

    /**
     * Descripcion: Obtencion el controlador de Login en forma singletone
     *
     * @return ControladorLogin
     * @see ControladorLogin
     */
    private ControladorLogin getControladorLogin() {
        if (this.controladorLogin == null) {
            this.controladorLogin = ControllerFactory.getControladorLogin();
        }
        return controladorLogin;
    }

    /**
     * @return the corriento
     */
    public boolean isCorriento() {
        return corriendo;
    }

    /**
     * @param corriento the corriento to set
     */
    public void setCorriento(boolean corriento) {
        // Setting this to true after call() has returned does not restart polling.
        this.corriendo = corriento;
    }

    private static final HiloVerificadorConexionInternet INSTANCIA = new HiloVerificadorConexionInternet();

}
