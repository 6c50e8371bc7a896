/*
 * Drives a message box shown through the main controller's modal. setMensaje sets an optional
 * title, the text, the icon and the button captions; setEventos decides which buttons show and
 * what each runs; cerrar asks the main controller, reached via ControllerFactory, to close the
 * modal. When tiempo is positive, ejecutarTiempo hides both buttons and closes the box after that
 * many milliseconds. setEventos makes buttons visible again, so ejecutarTiempo must come after it
 * for the buttons to stay hidden.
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorMensaje extends Controlador {

    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    private final static Logger LOGGER = Logger.getLogger(ControladorMensaje.class);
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
     * Delay in milliseconds for ejecutarTiempo; zero or less means the box never closes on its
     * own.
     */
    public int tiempo;
    /**
     * Created once by generarLabel and reused for every title.
     */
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
     * Restores the default text and captions and leaves a single Accept button that only closes.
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
     * The label is built on first use, and after that only its text changes. setMensaje empties
     * contenedorTitulo before adding it, so it never appears twice.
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
        // in English, short messages are padded with spaces to 115 characters
        if (mensaje.length() < 115 && ConstanteIdioma.toIdiomaObjeto(funcionesAuxilares.lenguajeUbicacion).equals(ConstanteIdioma.INGLES)) {
            // The loop counts from the original length up to 115, so a 100-character message gets
            // exactly 15 spaces. mensaje must not be null, because its length is read before any
            // check.
            for (int c = mensaje.length(); c < 115; c++) {
                mensaje += " ";
            }
        }
        lblMensaje.setText(mensaje);
        // icon must not be null, since its icon is read directly.
        lblIcono.setIcon(icon.getIcono());
        if (nombres != null && nombres.length > 0) {
            // One name relabels only Accept, and Cancel keeps its previous caption. Two or more
            // names set both buttons and any extra names are ignored. A null or empty array
            // restores the bundle captions.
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
     * With no callbacks, only Accept shows and it just closes. Otherwise both buttons start
     * hidden, and the first two callbacks go to Accept and Cancel in order, showing each button
     * that gets one; a third or later callback is ignored. Each handler closes the box before
     * running its callback, and an exception from the callback is logged, not rethrown.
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
        botonAceptar.requestFocus();
    }

    @FXML
    public void cerrar() {
        ControllerFactory.getControladorPrincipal().cerrarModal();
    }

    public void ejecutarTiempo() {
        if (getTiempo() > 0) {
            botonAceptar.setVisible(false);
            botonCancelar.setVisible(false);
            // A daemon timer, so a pending close does not keep the JVM running. cerrar runs on the
            // timer's thread, and the finally block cancels the timer so its thread ends even if
            // cerrar throws.
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        cerrar();
                    } finally {
                        timer.cancel();
                    }
                }
            }, getTiempo());
        }
    }

}
