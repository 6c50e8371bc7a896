/*
 * Drives a message box that lives in its own window. setMensaje sets the text, icon and captions,
 * and setEventos picks which buttons show and what they run. cerrar, on the JavaFX thread, tells
 * the main controller to close its modal and then closes the window that holds botonAceptar. The
 * stage field is only stored and returned; cerrar finds the window from the button instead.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorMensajeModal extends Controlador {

    /**
     * Set and read by callers through setStage and getStage; closing goes through the button's
     * window, not this field.
     */
    private Stage stage;
    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    private final static Logger LOGGER = Logger.getLogger(ControladorMensajeModal.class);
    @FXML
    private Label lblMensaje;
    @FXML
    private FontAwesomeIcon lblIcono;
    @FXML
    private Button botonCancelar;
    @FXML
    private Button botonAceptar;
    @FXML
    private HBox contenedorTitulo;
    private Label elementoTitulo;

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblMensaje.setText(MensajeInformacion.REGISTRO_FORMULARIO_SIN_INTERNET.getDescripcion());
        botonAceptar.setText(funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"));
        botonCancelar.setText(funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"));
    }

    /**
     * Restores the default text and bundle captions, with one Accept button that only closes.
     */
    public void setMensajeDefault() {
        lblMensaje.setText(MensajeInformacion.REGISTRO_FORMULARIO_SIN_INTERNET.getDescripcion());
        botonesDefault();
        setEventos();
    }

    private void botonesDefault() {
        botonAceptar.setText(funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"));
        botonCancelar.setText(funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"));
    }

    private Label generarLabel(String titulo) {
        if (elementoTitulo == null) {
            elementoTitulo = new Label();
            elementoTitulo.getStyleClass().add("bold");
            elementoTitulo.getStyleClass().add("tam_14px");
            elementoTitulo.setWrapText(true);
            VBox.setVgrow(elementoTitulo, Priority.ALWAYS);
        }
        elementoTitulo.setText(titulo);
        return elementoTitulo;
    }

    public void setMensaje(String mensaje, IconoMensaje icon, String[] nombres) {
        // The title area is emptied, and since this method takes no title, it stays empty.
        contenedorTitulo.getChildren().clear();
        lblMensaje.setText(mensaje);
        // icon must not be null, as its icon is read directly.
        lblIcono.setIcon(icon.getIcono());
        if (nombres != null && nombres.length > 0) {
            // One name relabels only Accept. Two or more names set Accept and Cancel and the rest
            // are ignored. Null or empty restores the bundle captions.
            switch (nombres.length) {
                case 1:
                    botonAceptar.setText(nombres[0]);
                    break;
                default:
                    botonAceptar.setText(nombres[0]);
                    botonCancelar.setText(nombres[1]);
                    break;
            }
        } else {
            botonesDefault();
        }
    }

    /**
     * With no callbacks, only Accept shows and it closes. Otherwise both buttons are hidden, and
     * the first and second callbacks go to Accept and Cancel, each button shown only if it gets
     * one; later callbacks are ignored.
     */
    public void setEventos(Callable... eventos) {
        if (eventos == null || eventos.length == 0) {
            botonAceptar.setVisible(true);
            botonCancelar.setVisible(false);
            botonAceptar.setOnAction((event) -> {
                cerrar();
            });
        } else {
            botonCancelar.setVisible(false);
            botonAceptar.setVisible(false);
            int c = 0;
            for (Callable ev : eventos) {
                if (c == 0) {
                    botonAceptar.setVisible(true);
                    botonAceptar.setOnAction((event) -> {
                        // cerrar only queues the close with runLater, so when this handler runs on
                        // the JavaFX thread the callback executes before the window actually
                        // closes. An exception from the callback is logged.
                        cerrar();
                        try {
                            ev.call();
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(ex));
                        }

                    });
                } else if (c == 1) {
                    botonCancelar.setVisible(true);
                    botonCancelar.setOnAction((event) -> {
                        cerrar();
                        try {
                            ev.call();
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(ex));
                        }

                    });
                }
                c++;
            }
        }
    }

    @FXML
    public void cerrar() {
        // runLater lets cerrar be called from any thread and defers the close to a later turn of
        // the JavaFX thread.
        Platform.runLater(() -> {
            ControllerFactory.getControladorPrincipal().cerrarModal();
            try {
                // The window comes from the button's scene. If the button is not in a scene, the
                // lookup throws and the exception is logged, after cerrarModal has already run.
                Stage escena = (Stage) botonAceptar.getScene().getWindow();
                escena.close();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    public Stage getStage() {
        return stage;
    }

    public void setStage(Stage stage) {
        this.stage = stage;
    }

}
