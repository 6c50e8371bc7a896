/*
 * Handles the last step of the tutorial chain. Anterior returns to the present-and-pay view
 * through FuncionesAuxilares.ubicarTutorial, with the text, panel and background held by the
 * principal controller from ControllerFactory. Siguiente and cerrarTutorial both end the tutorial
 * through that same principal controller. Only the backward move catches and logs exceptions;
 * closing lets them reach the caller.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesTutorial;

public class ControladorTutorialConstancia extends Controlador implements FuncionesTutorial{

	
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
	private static final Logger LOGGER = Logger.getLogger(ControladorTutorialConstancia.class);
	@FXML
	private Button btnanterior;
	@FXML
	private Button btncerrartutorial;
	@FXML
	private Label lblTituloTutorialPasos;
	
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		iniciarIdioma();
	}

	@Override
	public void iniciarIdioma(){
		btnanterior.setText(funcionesAuxilares.getTextoBundle("TEXTO_BOTON_ATERIOR"));
		btncerrartutorial.setText(funcionesAuxilares.getTextoBundle("TEXTO_BOTON_CERRAR"));
	}
	
	@FXML
	public void cerrarTutorial(){
			ControllerFactory.getControladorPrincipal().terminarTutorial();
	}
	
	@FXML
	public void clickSiguiente(ActionEvent e) {
			cerrarTutorial();
	}
	
	@FXML
	public void clickAnterior(ActionEvent e) {
		try{
			funcionesAuxilares.ubicarTutorial(ControllerFactory.getControladorPrincipal().getPpTexto(), 
					ControllerFactory.getControladorPrincipal().getPanelTutorial(), 
					ControllerFactory.getControladorPrincipal().getFondoTutorial(), 
					RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_PRESENTE_PAGUE);
		}catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}

	@Override
	public void addFlechaDerecha() {
	}

	@Override
	public void addFlechaIzquierda() {
	}
	
	
}
