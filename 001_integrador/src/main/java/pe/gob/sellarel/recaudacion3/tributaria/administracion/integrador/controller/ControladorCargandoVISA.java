/*
 * Controls the window shown while a card payment is being confirmed. setNumTransApliCli starts a
 * background loop that queries the constancia service with the transaction number until it gets a
 * non-null response. After each failed attempt it logs the error and calls stopThread(3000). When
 * a response arrives, pagoRealizado closes this window and, on the JavaFX thread, either shows an
 * error or hands the receipt to the present-and-pay controller. cerrarVentana stops the loop and
 * hides the window. The sigueServicio flag is shared between the worker loop and the JavaFX
 * thread.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorCargandoVISA extends Controlador {

    private final static Logger LOGGER = Logger.getLogger(ControladorCargandoVISA.class);

    @FXML
    private Label lblProcesandoPago;

    @FXML
    private AnchorPane contenedorPagina;

    @FXML
    private AnchorPane contenedorCargando;
    /**
     * Loop condition of the polling worker. Setting it to false ends the loop once the current
     * attempt returns.
     */
    private boolean sigueServicio;
    private Service servicio;
    private String numTransApliCli;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lblProcesandoPago.setText(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_PROCESANDO_PAGO"));
    }

    public void ocultarCargando() {
        contenedorCargando.setVisible(false);
    }

    public void iniciarCargando() {
        contenedorCargando.setVisible(true);
    }

    /**
     * Called from the worker thread. If either the present-and-pay controller or the main
     * controller is null, the response is dropped without any message. The UI work is posted with
     * Platform.runLater. Codigo "1" means success; any other code shows an error that includes the
     * service message.
     */
    private void pagoRealizado(RespuestaBean<WSRealizarPago> realizarPago) {
        if (ControllerFactory.getControladorPresentePague() != null
                && ControllerFactory.getControladorPrincipal() != null) {
            cerrandoVentana(false);
            if (IntegradorDesktopApp.isDebug) {
                LOGGER.debug("Resultado Pago Visa:" + Constantes.MANEJADOR_JSON.toJson(realizarPago));
            }
            Platform.runLater(() -> {
                if (!realizarPago.getCodigo().equals("1")) {
                    FuncionesAuxilares.INSTANCIA.mostrarMensaje("TRANSACCIÓN NO REALIZADA: \n"
                            + realizarPago.getMensaje(), IconoMensaje.ERROR, null);
                } else {
                    boolean reiniciar = true;
                    try {
                        // A missing constancia is sent through the catch below by throwing an
                        // exception. Failures inside iniciarConstancia end up in the same catch.
                        if (realizarPago.getResultado().getConstancia() == null
                                || realizarPago.getResultado().getConstancia().getResultado() == null) {
                            reiniciar = realizarPago.getMensaje() != null;
                            throw new Exception("Reintentar Otra Vez");
                        }
                        WSConstanciaBody contancia = realizarPago.getResultado().getConstancia();
                        if (IntegradorDesktopApp.isDebug) {
                            LOGGER.debug("Resultado Constancia Visa:" + Constantes.MANEJADOR_JSON.toJson(contancia));
                        }
                        ControllerFactory.getControladorPresentePague().iniciarConstancia(TipoPago.PAGO_VALOR, realizarPago.getResultado(), numTransApliCli);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                        // Without a message, a generic notice is shown to the user.
                        if (realizarPago.getMensaje() != null) {
                            // When the service sent a message, the dialog is marked
                            // PRESENTE_PAGUE_FIN and the message is shown. The transaction is
                            // removed from the tray and the main selection is reset.
                            FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_FIN);
                            FuncionesAuxilares.INSTANCIA.mostrarMensaje(realizarPago.getMensaje(), IconoMensaje.INFO, null);
                            if (reiniciar) {
                                ControllerFactory.getControladorPresentePague().eliminarDatosBandeja(numTransApliCli);
                                ControllerFactory.getControladorPrincipal().seleccionarSeleccione();
                            }
                        } else {
                            FuncionesAuxilares.INSTANCIA.mostrarMensaje("No se pudo obtener la constancia del pago.",
                                    IconoMensaje.ERROR, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Clears the flag before cancelling the service, so the loop stops even if cancel throws. The
     * window is hidden through Platform.runLater because this can be called from the worker
     * thread. It is hidden only while the main controller exists. The cambiarSeleccion argument is
     * not read.
     */
    private void cerrandoVentana(boolean cambiarSeleccion) {
        try {
            sigueServicio = false;
            if (servicio != null) {
                servicio.cancel();
            }
        } catch (Exception e) {
            LOGGER.error("CERRANDO VENTANA VISA :::" + Util.getStackTraceFromException(e));
        }
        Platform.runLater(() -> {
            try {
                if (ControllerFactory.getControladorPrincipal() != null) {
                    FuncionesAuxilares.INSTANCIA
                            .getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO_VISA)
                            .getEscenario().hide();
                }
            } catch (Exception e) {
                LOGGER.error("CERRANDO VENTANA VISA ::" + Util.getStackTraceFromException(e));
            }

        });
    }

    @FXML
    public void cerrarVentana() {
        cerrandoVentana(true);
    }

    public String getNumTransApliCli() {
        return numTransApliCli;
    }

    /**
     * A non-empty number starts polling. A null or empty number closes the window immediately
     * without calling the service.
     */
    public void setNumTransApliCli(String numTransApliCli) {
        this.numTransApliCli = numTransApliCli;
        if (this.numTransApliCli != null && this.numTransApliCli.length() > 0) {

            this.servicio = FuncionesAuxilares.INSTANCIA
                    .hiloEjecutar(() -> {
                        // The flag is set to true inside the task, so it takes effect only once
                        // the worker starts running.
                        sigueServicio = true;
                        while (sigueServicio) {
                            try {
                                RespuestaBean<WSRealizarPago> realizarPago = ManejadorConsumoServicios.getServicioRespuesta(
                                        FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_CONSTANCIA_VISA),
                                        new TypeToken<RespuestaBean<WSRealizarPago>>() {
                                }, new WSParametro(numTransApliCli)
                                );
                                // The flag is cleared before pagoRealizado runs, so the loop exits
                                // after a single successful response. A null response is treated
                                // like an exception and retried.
                                if (realizarPago != null) {
                                    sigueServicio = false;
                                    pagoRealizado(realizarPago);
                                } else {
                                    throw new Exception("No se pudo traer informacion");
                                }
                            } catch (Exception e) {
                                FuncionesAuxilares.INSTANCIA.stopThread(3000);
                                LOGGER.error("Problemas al traer la constancia de visa:" + Util.getStackTraceFromException(e));
                            }
                        }
                        return null;
                    });
        } else {
            this.sigueServicio = false;
            cerrarVentana();
        }

    }

}
