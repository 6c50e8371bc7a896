/*
 * Drives a message box that the main controller shows as its asynchronous modal. setMensaje fills
 * the optional title, the text, the icon and the captions; setEventos chooses the visible buttons
 * and their callbacks; cerrar calls cerrarModalAsincrono on the main controller obtained from
 * ControllerFactory. With a positive tiempo, ejecutarTiempo hides the buttons and closes the box
 * after that many milliseconds. It has to follow setEventos, which shows buttons again.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorMensajeAsincrono extends Controlador {

    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    private final static Logger LOGGER = Logger.getLogger(ControladorMensajeAsincrono.class);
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
    /**
     * Milliseconds before ejecutarTiempo closes the box; zero or less turns the auto-close off.
     */
    public int tiempo;
    private Label elementoTitulo;

    public int getTiempo() {
        return tiempo;
    }

    public void setTiempo(int tiempo) {
        this.tiempo = tiempo;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        lblMensaje.setText(MensajeInformacion.REGISTRO_FORMULARIO_SIN_INTERNET.getDescripcion());
        botonAceptar.setText(funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"));
        botonCancelar.setText(funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"));
    }

    /**
     * Resets to the default text and captions, with one Accept button that only closes.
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

    /**
     * Builds the bold, wrapping title label once; later calls only change its text. setMensaje
     * clears the container before re-adding the label, so it never appears twice.
     */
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

    public void setMensaje(String mensaje, IconoMensaje icon, String[] nombres, String titulo) {
        contenedorTitulo.getChildren().clear();
        contenedorTitulo.setVisible(titulo != null && !titulo.isEmpty());
        if (titulo != null && !titulo.isEmpty()) {
            contenedorTitulo.getChildren().add(generarLabel(titulo));
        }
        // The text is shown exactly as passed. icon must not be null, because its icon is read
        // directly.
        lblMensaje.setText(mensaje);
        lblIcono.setIcon(icon.getIcono());
        if (nombres != null && nombres.length > 0) {
            // A single name sets only Accept and leaves Cancel's caption as it was. Two or more
            // names set both buttons and the rest are ignored. Null or empty restores the bundle
            // captions.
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
     * No callbacks leaves only an Accept button that closes. Otherwise the first callback goes to
     * Accept and the second to Cancel, each button shown only if it gets one, and further
     * callbacks are dropped. Each handler closes the box first, then runs its callback and logs
     * any exception.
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
        // Accept is visible at this point in both branches, so it takes the keyboard focus.
        botonAceptar.requestFocus();
    }

    @FXML
    public void cerrar() {
        ControllerFactory.getControladorPrincipal().cerrarModalAsincrono();
    }

    public void ejecutarTiempo() {
        if (getTiempo() > 0) {
            botonAceptar.setVisible(false);
            botonCancelar.setVisible(false);
            // Not a daemon timer: its thread keeps running until cancel is called. run calls
            // cancel before cerrar, so the thread is stopped even if cerrar throws, and cerrar
            // itself runs on that timer thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    cerrar();
                }
            }, getTiempo());
        }
    }

}
