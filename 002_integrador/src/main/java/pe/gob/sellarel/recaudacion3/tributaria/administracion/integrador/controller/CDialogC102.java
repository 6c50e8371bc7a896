/*
 * Edits boxes 102 and 103 through a breakdown dialog, where box 102 adds sub-boxes 200, 202, 204
 * and 206 and box 103 adds 201, 203, 205 and 207. On initialize the sub-boxes go into the shared
 * OperacionCasilla registry, the form's C102 and C103 entries are saved and replaced by this
 * dialog's total fields, and the expressions are reloaded. Accepting checks the total against
 * C100, puts the form's entries back, reloads the expressions and copies both totals into the
 * form; closing only puts the entries back.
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC102 extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(CDialogC102.class);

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

	// The form's own C102 and C103 (with their definitions and linked boxes), put back when the
	// dialog closes.
	private CasillaGenerica casilla102Formulario;
	private CasillaGenerica casilla103Formulario;

	public CDialogC102() {
		super();
	}

	@FXML
	public void closeDialog() {
		devolverCasillasFormulario();
		Logica.closePopDialogoPrincipal();
	}

	/**
	 * Puts back only the entries captured in initialize; a null capture is skipped rather than
	 * registered.
	 */
	private void devolverCasillasFormulario() {
		if (casilla102Formulario != null)
			OperacionCasilla.putCasillaGenerica(casilla102Formulario);
		if (casilla103Formulario != null)
			OperacionCasilla.putCasillaGenerica(casilla103Formulario);
	}

	/**
	 * Box 102 is the sum of the even sub-boxes 200, 202, 204 and 206. For example, 100 + 250.5 + 0
	 * + 0 shows "350.5". Text that BigDecimal cannot parse throws and leaves the total unchanged.
	 */
	@FXML
	public void calcularTotalCasilla102() {
		BigDecimal total102 = new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_200))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_202)))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_204)))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_206)));
		this.txt_casilla_102_d.setText(total102.toPlainString());
	}

	/**
	 * Box 103 is the sum of the odd sub-boxes 201, 203, 205 and 207; for example 10 + 0 + 2.25 + 0
	 * shows "12.25". As with box 102, unparsable text throws and the total keeps its old value.
	 */
	@FXML
	public void calcularTotalCasilla103() {
		BigDecimal total103 = new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_201))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_203)))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_205)))
				.add(new BigDecimal(TextFormat.getTextFormatNumber(this.txt_casilla_207)));
		this.txt_casilla_103_d.setText(total103.toPlainString());
	}

	@FXML
	public void btnAceptar() {
		// C102 is still registered to this dialog's total field here, so a total above C100 keeps
		// the dialog open with focus on it; for example C100 = 300 against a total of 350.5
		// compares as less and nothing is copied. An equal or smaller total takes the accept path.
		if (OperacionCasilla.getBigDecimalCasilla("C100")
				.compareTo(new BigDecimal(TextFormat.getTextFormatNumber(txt_casilla_102_d))) < 0
				&& OperacionCasilla.getControlCasilla("C102") != null) {
			((TextField) OperacionCasilla.getControlCasilla("C102")).requestFocus();
		} else {
			ControladorFormulario controladorFormulario = (ControladorFormulario) AppScreen
					.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

			// initialize pointed C102 and C103 at this dialog's fields. The form's own boxes are
			// put back before the expressions are reloaded and the values copied.
			devolverCasillasFormulario();

			// Reloaded after the restore, just as initialize loads them after the swap, so the
			// expressions are built from the form's entries again.
			OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());

			// Each total is copied in formatted form only if the form has a control registered for
			// that box; a missing one is skipped.
			if (OperacionCasilla.getControlCasilla("C102") != null) {
				TextField txt_casilla_102 = (TextField) OperacionCasilla.getControlCasilla("C102");
				txt_casilla_102.setText(TextFormat.getTextFormat(this.txt_casilla_102_d));
			}

			if (OperacionCasilla.getControlCasilla("C103") != null) {
				TextField txt_casilla_103 = (TextField) OperacionCasilla.getControlCasilla("C103");
				txt_casilla_103.setText(TextFormat.getTextFormat(this.txt_casilla_103_d));
			}

			Logica.closePopDialogoPrincipal();
		}
	}

	/**
	 * Order matters: the form's C102 and C103 entries are read before being overwritten, or they
	 * could not be put back, and the expressions load last, once all ten dialog entries are
	 * registered.
	 */
	public void initialize(URL url, ResourceBundle rb) {
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C200", this.txt_casilla_200));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C202", this.txt_casilla_202));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C204", this.txt_casilla_204));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C206", this.txt_casilla_206));

		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C201", this.txt_casilla_201));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C203", this.txt_casilla_203));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C205", this.txt_casilla_205));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C207", this.txt_casilla_207));

		// Until the dialog closes, C102 and C103 resolve to the dialog fields instead of the
		// form's.
		casilla102Formulario = OperacionCasilla.getCasillaGenerica("C102");
		casilla103Formulario = OperacionCasilla.getCasillaGenerica("C103");
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C102", this.txt_casilla_102_d));
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C103", this.txt_casilla_103_d));
		OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
	}

}
