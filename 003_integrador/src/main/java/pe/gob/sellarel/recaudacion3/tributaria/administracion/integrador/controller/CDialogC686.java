/*
 * Backs a confirmation popup about changing the retenciones amount. Accepting sets box 686 in the
 * box-179 dialog to "0" and disables it. Accepting, cancelling and closing all end in
 * closePopDialogoPrincipal2. That method closes the secondary popup through the form controller
 * and returns focus to the 686 field.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC686 extends Controlador {
	@FXML
	Label labelMensaje;

	@FXML
	Button btn_aceptar;

	@FXML
	Button btn_cancelar;

	
	public void initialize(URL url, ResourceBundle rb) {
		
	labelMensaje.setText(AppScreen.getTextoBundle("MENSAJE_MODIFICACION_IMPORTE_RETENCIONES"));	
	btn_aceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));	
	btn_cancelar.setText(AppScreen.getTextoBundle("MENSAJE_CANCELAR"));	
	
	}
	
	@FXML
	public void eventoBtnAceptar() {
		
		CDialogC179 controller = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		// The box is zeroed before it is disabled, so 686 stays at 0 and cannot be edited until
		// something re-enables it.
		controller.getTxt_casilla_686().setText("0");
		controller.getTxt_casilla_686().setDisable(true);	
				
		closePopDialogoPrincipal2();
		
	}
	
	@FXML
	public void eventoBtnCancelar() {
		
		closePopDialogoPrincipal2();
		
	}
	
	@FXML
	public void closeOpenDialog2(){
		closePopDialogoPrincipal2();
	}
	
	public void closePopDialogoPrincipal2(){
	
	CDialogC179 cDialogC179 = (CDialogC179)
			AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
	
	ControladorFormulario controller = (ControladorFormulario) AppScreen
			.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
	// Closes through the form controller's closePopDialog2, not through
	// Logica.closePopDialogoPrincipal.
	controller.closePopDialog2();
	
	// Focus goes back to 686 after the popup closes, on both accept and cancel.
	cDialogC179.getTxt_casilla_686().requestFocus();
	}
	
}
