/*
 * Handles the present-and-pay step of the tutorial chain. Siguiente places the constancia view and
 * Anterior places the complete view. Each does so via FuncionesAuxilares.ubicarTutorial, with the
 * text, tutorial panel and background fetched from the principal controller in ControllerFactory.
 * No handler here catches exceptions, so failures while moving or closing reach the caller of the
 * FXML handler.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesTutorial;

public class ControladorTutorialPresentePague extends Controlador implements FuncionesTutorial{
	
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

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
		ControllerFactory.getControladorPrincipal().terminarTutorial();
	}
	
	@FXML
	public void clickSiguiente(ActionEvent e) {
		funcionesAuxilares.ubicarTutorial(ControllerFactory.getControladorPrincipal().getConsTexto(), 
				ControllerFactory.getControladorPrincipal().getPanelTutorial(), 
				ControllerFactory.getControladorPrincipal().getFondoTutorial(), 
				RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_CONSTANCIA);
	}
	
	@FXML
	public void clickAnterior(ActionEvent e) {
		funcionesAuxilares.ubicarTutorial(ControllerFactory.getControladorPrincipal().getComTexto(), 
				ControllerFactory.getControladorPrincipal().getPanelTutorial(), 
				ControllerFactory.getControladorPrincipal().getFondoTutorial(), 
				RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_COMPLETE);
	}

	@Override
	public void addFlechaDerecha() {
	}

	@Override
	public void addFlechaIzquierda() {
	}
	
	
}
