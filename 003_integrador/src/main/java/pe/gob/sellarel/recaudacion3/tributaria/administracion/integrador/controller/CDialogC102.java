/*
 * Dialog controller that adds four entry fields into the casilla 102 total (C200, C202, C204,
 * C206) and four into the casilla 103 total (C201, C203, C205, C207). initialize registers all ten
 * dialog fields under their casilla keys in the shared OperacionCasilla registry and then loads
 * expressions from the web service. The two calcular methods recompute one total each, and
 * btnAceptar copies both totals to the main form. btnAceptar does this only when casilla C100 is
 * not smaller than the C102 total. Before copying, btnAceptar re-registers keys C102 and C103 to
 * the form's own fields, so lookups by key after accept reach the form and not the dialog.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC102 extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(CDialogC102.class);

	
	/*********FXML ***********/

	@FXML
	public TextField txt_casilla_102_d;
	@FXML
	public TextField txt_casilla_103_d;
	
	@FXML
	public TextField txt_casilla_200;

	@FXML
	public TextField txt_casilla_201;

	@FXML
	public TextField txt_casilla_202;

	@FXML
	public TextField txt_casilla_203;

	@FXML
	public TextField txt_casilla_204;

	@FXML
	public TextField txt_casilla_205;

	@FXML
	public TextField txt_casilla_206;

	@FXML
	public TextField txt_casilla_207;

	
	@FXML
	public void closeDialog() {
		Logica.closePopDialogoPrincipal();
	}

	@FXML
	public void calcularTotalCasilla102() {		
		// Each of the four fields must hold text that new BigDecimal accepts. Empty or
		// non-numeric text throws NumberFormatException and leaves the total unchanged. Example:
		// 10 + 2.5 + 0 + 0 gives "12.5".
		BigDecimal total102 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_200)).add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_202))).
					    add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_204))).add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_206)));
		// toPlainString keeps the text free of exponent notation, so a sum with value 1E+3 is
		// shown as "1000".
		txt_casilla_102_d.setText(total102.toPlainString());
	}
	
	@FXML
	public void calcularTotalCasilla103() {
		
		// Same scheme as the casilla 102 total, over the odd-numbered fields; empty or non-numeric
		// text throws NumberFormatException and leaves txt_casilla_103_d unchanged.
		BigDecimal total103 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_201)).add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_203))).
						add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_205))).add(new BigDecimal(TextFormat.getTextFormat(txt_casilla_207)));
		txt_casilla_103_d.setText(total103.toPlainString()); 
	}

	@FXML
	public void btnAceptar() {

		// C100 below the dialog's 102 total blocks the accept: with C100 = 500 and a total of 600,
		// compareTo gives -1, focus goes to the C102 control and the dialog stays open.
		if (OperacionCasilla.getBigDecimalCasilla("C100").compareTo(new BigDecimal(TextFormat.getTextFormat(txt_casilla_102_d))) < 0) {
			// getControlCasilla returns whatever control is currently registered under "C102";
			// right after initialize that is txt_casilla_102_d.
			try {
				((TextField) OperacionCasilla.getControlCasilla("C102")).requestFocus();
			} catch (Exception ex) {
				// A failed lookup or cast is only logged, and the dialog still stays open because
				// closing happens only in the else branch.
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		} else {
			ControladorFormulario controladorFormulario = ((ControladorFormulario) AppScreen
					.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController());

			// Overwrites the dialog's registrations from initialize, so the lookups of C102 and
			// C103 below return the main form's fields.
			OperacionCasilla.putCasillaGenerica(
					new CasillaGenerica("C102" , controladorFormulario.getTxt_casilla_102()));
			OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C103" , controladorFormulario.getTxt_casilla_103()));

			// Expressions are reloaded after the re-registration, in the same order as initialize:
			// register first, then load.
			OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());

			TextField txt_casilla_102 = (TextField) OperacionCasilla.getControlCasilla("C102");
			TextField txt_casilla_103 = (TextField) OperacionCasilla.getControlCasilla("C103");

			txt_casilla_102.setText(TextFormat.getTextFormat(txt_casilla_102_d));
			txt_casilla_103.setText(TextFormat.getTextFormat(txt_casilla_103_d));
		
		// Closing sits inside the else branch, so the dialog closes only after both totals have
		// been copied.
		Logica.closePopDialogoPrincipal();
		}

	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		// Each field is registered under its casilla key so that OperacionCasilla lookups and the
		// loaded expressions can reach it.
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C200", txt_casilla_200));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C202", txt_casilla_202));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C204", txt_casilla_204));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C206", txt_casilla_206));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C201", txt_casilla_201));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C203", txt_casilla_203));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C205", txt_casilla_205));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C207", txt_casilla_207));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C102", txt_casilla_102_d));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C103", txt_casilla_103_d));

		OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
	}

}
