/*
 * Drives one step in the tutorial chain Seleccione, Complete, PresentePague, Constancia. Siguiente
 * moves forward to the present-and-pay view and Anterior moves back to the select view. Each move
 * asks FuncionesAuxilares.ubicarTutorial to place the view, using the text, tutorial panel and
 * background held by the principal controller from ControllerFactory. Every handler here logs any
 * exception with its stack trace instead of passing it on to the caller.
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

public class ControladorTutorialComplete extends Controlador implements FuncionesTutorial{

	
	/**
	 * Shared FuncionesAuxilares.INSTANCIA object, which supplies the bundle texts and places each
	 * tutorial step; the other tutorial controllers read the same field.
	 */
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
	private static final Logger LOGGER = Logger.getLogger(ControladorTutorialComplete.class);
	
	@FXML
	private Button btnanterior;
	@FXML
	private Button btnsiguiente;
	@FXML
	private Label lblTituloTutorialPasos;
	
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		iniciarIdioma();
	}
	
	@Override
	public void iniciarIdioma(){
		btnsiguiente.setText(funcionesAuxilares.getTextoBundle("TEXTO_BOTON_SIGUIENTE"));
		btnanterior.setText(funcionesAuxilares.getTextoBundle("TEXTO_BOTON_ATERIOR"));
	}
	
	@FXML
	public void cerrarTutorial(){
		try{
			ControllerFactory.getControladorPrincipal().terminarTutorial();
		}catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}
	
	@FXML
	public void clickSiguiente(ActionEvent e) {
		try{
			funcionesAuxilares.ubicarTutorial(ControllerFactory.getControladorPrincipal().getPpTexto(), 
					ControllerFactory.getControladorPrincipal().getPanelTutorial(), 
					ControllerFactory.getControladorPrincipal().getFondoTutorial(), 
					RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_PRESENTE_PAGUE);
		}catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}
	
	@FXML
	public void clickAnterior(ActionEvent e) {
		try{
			funcionesAuxilares.ubicarTutorial(ControllerFactory.getControladorPrincipal().getSelTexto(), 
					ControllerFactory.getControladorPrincipal().getPanelTutorial(), 
					ControllerFactory.getControladorPrincipal().getFondoTutorial(), 
					RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_SELECCIONE);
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
