package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.IOException;
import java.io.Serializable;
import java.net.URL;

import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

/**
 * Wraps one FXML view: its loader, root node, scene and controller, plus a Stage that is created
 * on demand.
 */
public class FXMLDialogo implements Serializable {

    private static final long serialVersionUID = 1L;
    private Scene scene;
    private Parent root;
    private Controlador controller;
    private final Rutas ruta_fxml;
    private Stage escenario;
    private FXMLLoader fxmlLoader;

    private static final Logger  LOGGER = Logger.getLogger(FXMLDialogo.class);

    /**
     * Loads nothing. Every field stays null until the setters are used.
     */
    public FXMLDialogo() {
        ruta_fxml = null;
    }

    public FXMLDialogo(Rutas ruta) {
        ruta_fxml = ruta;
        // ruta_fxml is assigned before this call because cargarFXML(null) reads it.
        cargarFXML(null);
    }

    public FXMLDialogo(URL ruta) {
        ruta_fxml = null;
        // ruta must be non-null here, because ruta_fxml is null in this constructor and the
        // fallback branch has no route to load.
        cargarFXML(ruta);
    }

    /**
     * Carga el FXML desde la URL indicada o, si es nula, desde la ruta configurada
     */
    private void cargarFXML(URL ruta) {
        try {
            if (ruta != null) {
                fxmlLoader = new FXMLLoader(ruta);
            } else {
                fxmlLoader = new FXMLLoader(ruta_fxml.getRutaURL());
            }

            // The controller only exists after load(), so this call must come before
            // getController.
            root = fxmlLoader.load();
            scene = new Scene(root);
            // Styled here once: a view later moved into another window (messages, tutorial) is
            // otherwise left unstyled there, its controls without skins.
            root.applyCss();
            // Throws ClassCastException if the FXML's controller is not a Controlador. An FXML
            // without fx:controller leaves this null.
            controller = (Controlador) fxmlLoader.getController();

        } catch (IOException e) {
            // When loading fails, root, scene and controller stay null and callers get null from
            // the getters.
            e.printStackTrace();
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void setEstiloModal(Window estage) {
        try {
            // Reads escenario directly, so getEscenario or setEscenario must have run first. A
            // stage that is already application-modal is left unchanged.
            if (escenario.getModality() == null || escenario.getModality() == Modality.APPLICATION_MODAL) {
                return;
            }

            // JavaFX accepts these three calls only before the stage is first shown. After that
            // they throw, and the error is only logged.
            escenario.initModality(Modality.APPLICATION_MODAL);
            escenario.initOwner(estage);
            escenario.initStyle(StageStyle.UNDECORATED);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public Stage getEscenario() {
        // Created once on first request. Later calls return the same Stage until setEscenario
        // replaces it.
        if (escenario == null) {
            escenario = new Stage();
        }
        return escenario;
    }

    public void setEscenario(Stage escenario) {
        this.escenario = escenario;
    }

    public Scene getScene() {
        return scene;
    }

    public void setScene(Scene scene) {
        this.scene = scene;
    }

    @SuppressWarnings("unchecked")
    public <T extends Parent> T getRoot() {
        return (T) root;
    }

    public void setRoot(Parent root) {
        this.root = root;
    }

    @SuppressWarnings("unchecked")
    public <T extends Controlador> T getController() {
        return (T) controller;
    }

    public void setController(Controlador controller) {
        this.controller = controller;
    }

    public FXMLLoader getFxmlLoader() {
        return fxmlLoader;
    }

    public void setFxmlLoader(FXMLLoader fxmlLoader) {
        this.fxmlLoader = fxmlLoader;
    }
}
