/*
 * Drives the popup shown after a form has been added, which offers a preview, another form, or
 * present and pay. Both navigation actions queue two tasks with Platform.runLater: first the
 * popup's close on the form controller, then the next step on the main window controller. The two
 * therefore run in that order on the JavaFX thread. The preview reloads its view and fills it from
 * the form data passed in through setControladorFormulario.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorPostAgregado extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(ControladorPostAgregado.class);
	/**
	 * Resolved lazily from the main window view by getControladorPrincipalRedimension.
	 */
	private Controlador controladorPrincipalRedimension;
	private ControladorFormulario controladorFormulario;
	/**
	 * Form data handed to the preview in clickVerPreliminar; it stays null until
	 * setControladorFormulario is called.
	 */
	private Map<String, String> datoFormulario;

	@FXML
	private Label lblTituloAgregadoPostBandeja;
	@FXML
	private Button btnVerPreliminar;
	@FXML
	private Button btnOtroFormulario;
	@FXML
	private Button btnPresentarPagar;

	public void initialize(URL location, ResourceBundle resources) {
		
		
		lblTituloAgregadoPostBandeja.setText(AppScreen.getTextoBundle("MENSAJE_USTED_ANADIO_FORMULARIO"));
		btnVerPreliminar.setText(AppScreen.getTextoBundle("MENSAJE_VER_PRELIMINAR"));
		btnOtroFormulario.setText(AppScreen.getTextoBundle("MENSAJE_OTRO_FORMULARIO"));
		btnPresentarPagar.setText(AppScreen.getTextoBundle("MENSAJE_PRESENTAR_PAGAR"));
	}

	/**
	 * The form controller set here is returned by the lazy getter without any lookup. The map is
	 * what the preview later loads.
	 */
	public void setControladorFormulario(ControladorFormulario controladorFormulario,
			Map<String, String> datoFormulario) {
		this.controladorFormulario = controladorFormulario;
		this.datoFormulario = datoFormulario;
	}

	private void cerrarDialogo() {
		// Deferred with runLater, so it runs after the current event handler returns and before
		// tasks queued after it.
		Platform.runLater(() -> getControladorFormulario().closePopDialog());
	}

	@FXML
	public void cerrarVentana() {
		// The close handler takes the same path as the other-form button: it closes the popup,
		// then calls clickSeleccione.
		clickOtroFormulario();
	}

	@FXML
	public void clickPresentePague() {
		cerrarDialogo();
		// Queued after cerrarDialogo's task, so the popup close runs before
		// clickEmpezarPresentePague.
		Platform.runLater(() -> getControladorPrincipalRedimension().clickEmpezarPresentePague());
	}

	@FXML
	public void clickOtroFormulario() {
		cerrarDialogo();
		Platform.runLater(() -> getControladorPrincipalRedimension().clickSeleccione());
	}

	@FXML
	public void clickVerPreliminar() {
		LOGGER.info("Iniciando Vista Preliminar de la declaracion");
		Platform.runLater(() -> {
			try {
				try {
					// The preview view is removed first so that it is fetched again below; a
					// failed removal is only logged, and loading continues.
					AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR.getRuta());
				} catch (Exception e) {
					LOGGER.error("ERROR AL ELIMINAR INTERFAZ DE VISTA PRELIMINAL:" + Util.getStackTraceFromException(e));
				}

				AnchorPane root = AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getRoot();
				ControladorVistaPreliminar cvp = (ControladorVistaPreliminar) AppScreen
						.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getController();
				// The form controller is set before cargarInformacion, so the preview already has
				// it when it loads datoFormulario.
				cvp.setControladorFormulario(getControladorFormulario());
				cvp.cargarInformacion(datoFormulario);
				// The preview opens as the secondary popup, and this dialog is not closed here.
				Logica.openPopDialogoPrincipal2(root);

			} catch (Exception ex) {
				// Any other failure while loading or opening the preview is only logged.
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		});
	}

	public Controlador getControladorPrincipalRedimension() {
		if (controladorPrincipalRedimension == null) {
			// Kept as a plain Controlador; clickEmpezarPresentePague and clickSeleccione are
			// called through that type.
			controladorPrincipalRedimension = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
		}
		return controladorPrincipalRedimension;
	}

	public ControladorFormulario getControladorFormulario() {
		if (controladorFormulario == null) {
			controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO)
					.getController();
		}
		return controladorFormulario;
	}
}
