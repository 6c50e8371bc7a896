/*
 * Controls the confirmation popup shown after a form is added to the tray, which offers three
 * choices: preview it, start another form, or go to present and pay. Each choice is queued on the
 * JavaFX thread with Platform.runLater. The main-window controller and the form controller are
 * looked up lazily through AppScreen unless setControladorFormulario supplies the form controller.
 * The preview also receives datoFormulario, and only setControladorFormulario sets that value, so
 * it must be called before the preview is opened.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

/**
 * Clase del Controlador de Mensajes de confirmacion de agregado de formulario a la bandeja.
 * Esta basado en el patron MVC y es referido mediante el archivo Vista.
 */
public class ControladorPostAgregado extends Controlador {

    private final static org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(
            ControladorPostAgregado.class);

    /**
     * Cached on first use by the getters below; the form controller can also be injected.
     */
    private Controlador controladorPrincipalRedimension;
    private ControladorFormulario controladorFormulario;
    private Map<String, String> datoFormulario;

    @FXML
    private Label lblTituloAgregadoPostBandeja;
    @FXML
    private Button btnVerPreliminar;
    @FXML
    private Button btnOtroFormulario;
    @FXML
    private Button btnPresentarPagar;

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        lblTituloAgregadoPostBandeja.setText(AppScreen.getTextoBundle("MENSAJE_USTED_ANADIO_FORMULARIO"));
        btnVerPreliminar.setText(AppScreen.getTextoBundle("MENSAJE_VER_PRELIMINAR"));
        btnOtroFormulario.setText(AppScreen.getTextoBundle("MENSAJE_OTRO_FORMULARIO"));
        btnPresentarPagar.setText(AppScreen.getTextoBundle("MENSAJE_PRESENTAR_PAGAR"));
    }

    /**
     * Supplies the form controller and the form data used later by clickVerPreliminar.
     */
    public void setControladorFormulario(ControladorFormulario controladorFormulario, Map<String, String> datoFormulario) {
        this.controladorFormulario = controladorFormulario;
        this.datoFormulario = datoFormulario;
    }

    public void cerrarDialogo() {
        // Deferred to the FX thread so the popup closes after the current event has been handled.
        Platform.runLater(() -> {
            getControladorFormulario().closePopDialog();
        });
    }

    @FXML
    public void cerrarVentana() {
        // Closing the window acts exactly like choosing another form.
        clickOtroFormulario();
    }

    @FXML
    public void clickPresentePagueEnter(KeyEvent key) {
        // Only the Enter key triggers the action; other keys are ignored.
        if (key.getCode() == KeyCode.ENTER) {
            clickPresentePague();
        }
    }

    @FXML
    public void clickPresentePague() {
        Platform.runLater(() -> {
            getControladorPrincipalRedimension().clickEmpezarPresentePague();
        });
    }

    @FXML
    public void clickOtroFormularioEnter(KeyEvent key) {
        if (key.getCode() == KeyCode.ENTER) {
            clickOtroFormulario();
        }
    }

    @FXML
    public void clickOtroFormulario() {
        // Both steps are queued on the FX thread, so the popup closes before the main window runs
        // clickSeleccione.
        cerrarDialogo();
        Platform.runLater(() -> {
            getControladorPrincipalRedimension().clickSeleccione();
        });
    }

    @FXML
    public void clickVerPreliminarEnter(KeyEvent key) {
        if (key.getCode() == KeyCode.ENTER) {
            clickVerPreliminar();
        }
    }

    @FXML
    public void clickVerPreliminar() {
        LOGGER.info("Iniciando Vista Preliminar de la declaracion");
        Platform.runLater(() -> {
            try {
                // A failure while removing the earlier preview view is logged but does not stop
                // the new preview from opening.
                try {
                    AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR.getRuta());
                } catch (Exception e) {
                    LOGGER.error("ERROR AL ELIMINAR INTERFAZ DE VISTA PRELIMINAL:" + Util.getStackTraceFromException(e));
                }
                // Root and controller both come from getInterfaz with the same path, so they
                // belong to the same loaded preview view.
                AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getRoot();
                ControladorVistaPreliminar cvp = ((ControladorVistaPreliminar) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getController());
                cvp.setControladorFormulario(getControladorFormulario());
                // The preview is given the form controller and datoFormulario before it is shown
                // in the main popup.
                cvp.cargarInformacion(datoFormulario);
                Logica.openPopDialogoPrincipal2(root);
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }
        });
    }

    public Controlador getControladorPrincipalRedimension() {
        // The main-window controller is resolved once from AppScreen and reused for the
        // present-and-pay and select actions.
        if (this.controladorPrincipalRedimension == null) {
            this.controladorPrincipalRedimension = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
        }
        return this.controladorPrincipalRedimension;
    }

    public ControladorFormulario getControladorFormulario() {
        if (this.controladorFormulario == null) {
            this.controladorFormulario = ((ControladorFormulario) (AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController()));
        }
        return this.controladorFormulario;
    }

}
