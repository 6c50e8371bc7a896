/*
 * Base for FXML controllers that gives empty implementations of every FuncionesPasarela method and
 * of Initializable.initialize. A subclass then overrides only the callbacks it needs, and any it
 * skips do nothing.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.scene.Node;

public abstract class Controlador implements FuncionesPasarela, Initializable {

	@Override
	public void initialize(URL location, ResourceBundle resources) {

	}

	@Override
	public void calcularPosicion() {

	}

	@Override
	public void restaturarVentana() {

	}

	@Override
	public void mostrarPanel(Node node) {

	}
	
	@Override
	public void setInformaciondeFormularioAIntegrador(String idFormulario) {

	}

	@Override
	public void cerrarSession() {

	}
}
