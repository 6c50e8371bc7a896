/*
 * Handles the first step of the tutorial chain, which only moves forward. Siguiente places the
 * complete view through FuncionesAuxilares.ubicarTutorial, using the text, panel and background
 * from the principal controller in ControllerFactory. Exceptions are not caught in this class.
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

public class ControladorTutorialSeleccione extends Controlador implements FuncionesTutorial{

	
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
	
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
	}
	
	@FXML
	public void cerrarTutorial(){
		ControllerFactory.getControladorPrincipal().terminarTutorial();
	}
	
	@FXML
	public void clickSiguiente(ActionEvent e) {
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
