/*
 * Backs a dialog that derives box C380 as the ratio of two entered amounts, boxes 891 and 892. The
 * ratio is rounded to four decimals and, when factor is set, multiplied by it. initialize
 * registers both fields with OperacionCasilla. Callers fill the fields through setData and should
 * then call cacheInformacion, so that closeDialog can roll the fields back. Accepting runs
 * calcular380, which writes into the C380 control fetched from OperacionCasilla, calls
 * funcionalidad_Casilla312 on the main form controller and closes the popup through Logica.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC380  extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(CDialogC380.class);

	private ControladorFormulario controladorFormulario;

	@FXML
	public TextField txt_casilla_891;
	@FXML
	public TextField txt_casilla_892;

	/**
	 * Optional multiplier applied to the 891/892 ratio; when null, the ratio itself is written to
	 * C380.
	 */
	public BigDecimal factor;

	/**
	 * Snapshot of both fields, taken by cacheInformacion and written back by closeDialog.
	 */
	private String val891;
	private String val892;

	@FXML
	private Label lblTextoTituloAsistente;

	@FXML
	private Label lblTextoImpuestoCalculado;

	@FXML
	private Label lblTextoIngresosNetos;

	@FXML
	private Button botonAceptar;

	@FXML
	private Button botonCancelar;

	public void setData(String dato, String valor_891, String valor_892) {
		txt_casilla_891.setText(valor_891);
		txt_casilla_892.setText(valor_892);
	}

	public void cacheInformacion() {
		val891 = txt_casilla_891.getText();
		val892 = txt_casilla_892.getText();
	}

	/**
	 * Cancel path: it restores the snapshot, so edits made since the last cacheInformacion call
	 * are discarded before the dialog closes.
	 */
	@FXML
	public void closeDialog() {

		txt_casilla_891.setText(val891);
		txt_casilla_892.setText(val892);

		cerrarVentana();
	}

	private void cerrarVentana() {

		Logica.closePopDialogoPrincipal();
	}

	@FXML
	public void btnAceptar(){
		calcular380(true);
	}

	 /**
	  * Writes the result into C380 but closes the dialog only when cerrar is true; btnAceptar
	  * passes true.
	  */
	 public void calcular380(boolean cerrar){
		
		try {
			// If either field is null or empty, C380 is cleared instead of computed.
			if (txt_casilla_891.getText() != null && !txt_casilla_891.getText().isEmpty()
					&& txt_casilla_892.getText() != null && !txt_casilla_892.getText().isEmpty()) {
				BigDecimal cas891 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_891));
				BigDecimal cas892 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_892));
				// A zero divisor is treated as 1, so divide does not throw here; with 891 = 0 and
				// 892 = 0 the result is 0.0000.
				if (cas892.compareTo(BigDecimal.ZERO) == 0) {
					cas892 = new BigDecimal(1);
				}
				// BigDecimal.compareTo returns 1 when 891 is greater than 892. In that case only a
				// message is shown, C380 keeps its value and the dialog stays open.
				if (cas891.compareTo(cas892) == 1) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC001_2"), IconoMensaje.INFO);
				} else {
					if (factor != null) {
						// The quotient is rounded to four places before the multiply: 891 = 1, 892
						// = 3 and factor = 3 give 0.3333 × 3 = 0.9999.
						BigDecimal calculo = cas891.divide(cas892, 4, RoundingMode.HALF_UP).multiply(factor)
								.setScale(4, RoundingMode.HALF_UP);
						((TextField) OperacionCasilla.getControlCasilla("C380")).setText(calculo.toString());
					} else {
						// Example: 891 = 250 and 892 = 1000 give 0.2500.
						BigDecimal calculo = cas891.divide(cas892, 4, RoundingMode.HALF_UP).setScale(4, RoundingMode.HALF_UP);
						((TextField) OperacionCasilla.getControlCasilla("C380")).setText(calculo.toString());
					}
					((TextField) OperacionCasilla.getControlCasilla("C380")).requestFocus();

					ControladorFormulario controller = (ControladorFormulario) AppScreen
							.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

					// Reached only on the successful branch, after C380 has been set.
					controller.funcionalidad_Casilla312(true);
					if (cerrar) {
						cerrarVentana();
					}
				}
			} else {
				((TextField) OperacionCasilla.getControlCasilla("C380")).setText("");
			}
		} catch (Exception e) {
			// BigDecimal parse failures land here before C380 is touched; they are only logged,
			// and the dialog stays open.
			LOGGER.error(Util.getStackTraceFromException(e));
		}

	}

	public void iniciarTextos() {
		
		botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
	}

	/**
	 * Both fields are registered with OperacionCasilla under the keys "891" and "892". The
	 * expression set from WebServiceFactory is handed to OperacionCasilla as well.
	 */
	public void initialize(URL url, ResourceBundle rb) {
		
		txt_casilla_891.setAlignment(Pos.CENTER_RIGHT);
		txt_casilla_892.setAlignment(Pos.CENTER_RIGHT);

		txt_casilla_891.requestFocus();
		
		iniciarTextos();
		
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("891", txt_casilla_891));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("892", txt_casilla_892));

		OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
	}

	/**
	 * Resolves the form controller from AppScreen on the first call and caches it in the field.
	 */
	public ControladorFormulario getControladorFormulario() {
		if (controladorFormulario == null) {
			controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO)
					.getController();
		}
		return controladorFormulario;
	}

	public TextField getTxt_casilla_891() {
	
		return txt_casilla_891;
	}

	public TextField getTxt_casilla_892() {
	
		return txt_casilla_892;
	}


}
