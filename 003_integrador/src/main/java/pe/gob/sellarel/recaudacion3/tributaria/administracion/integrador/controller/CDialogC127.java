/*
 * Dialog controller that edits casillas C183 and C186 and writes their sum, rounded to a whole
 * number, into the main form's casilla 127. abrirVentana must run when the dialog is shown,
 * because it snapshots both texts into the buffers. Cancelling through closeOpenDialog writes
 * those snapshots back and so discards the edits. initialize sets the alignment and button texts,
 * registers both fields in OperacionCasilla and attaches decimal format listeners. btnAceptar then
 * computes the total, triggers a recalculation of the IGV_COMPRAS section on the form and closes
 * the dialog.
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

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaFocusFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC127 extends Controlador {

	/*********
	 * FXML
	 ***********/

	@FXML
	private TextField txt_casilla_183;

	@FXML
	private TextField txt_casilla_186;

	@FXML
	private Label lblTextoTituloAsistente;

	@FXML
	private Label lblTituloCasilla;

	@FXML
	private Label lblTituloImporte;

	@FXML
	private Label lblTextoExportacionEmbarcada;

	@FXML
	private Label lblTextoExportacionFacturada;

	@FXML
	private Button botonAceptar;

	@FXML
	private Button botonCancelar;

	/**
	 * Snapshot of txt_casilla_183's text taken by abrirVentana; buffer133 holds the snapshot for
	 * txt_casilla_186.
	 */
	private String buffer132;
	private String buffer133;

	@FXML
	public void closeOpenDialog() {

		// Restores the texts from the last abrirVentana; if abrirVentana was never called, both
		// buffers are still null.
		txt_casilla_183.setText(buffer132);
		txt_casilla_186.setText(buffer133);

		Logica.closePopDialogoPrincipal();
	}

	public void iniciarTextos() {
		botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		txt_casilla_183.setAlignment(Pos.CENTER_RIGHT);
		txt_casilla_186.setAlignment(Pos.CENTER_RIGHT);

		iniciarTextos();

		// Registration has to come before the listener is built, because the listener receives the
		// CasillaGenerica looked up under "C183".
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C183", this.txt_casilla_183));
		CasillaDecimalFormatListener casillaDecimal = new CasillaDecimalFormatListener(this.txt_casilla_183,
				Integer.valueOf(15), Integer.valueOf(2), Integer.valueOf(0),
				OperacionCasilla.getCasillaGenerica("C183"));
		casillaDecimal.setTipo_campo(9);
		// The same listener object is used for both focus changes and text changes on this field.
		this.txt_casilla_183.focusedProperty().addListener(new CasillaFocusFormatListener(casillaDecimal));
		this.txt_casilla_183.textProperty().addListener(casillaDecimal.getChangeListener());

		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C186", this.txt_casilla_186));
		CasillaDecimalFormatListener casillaDecimal2 = new CasillaDecimalFormatListener(this.txt_casilla_186,
				Integer.valueOf(15), Integer.valueOf(2), Integer.valueOf(0),
				OperacionCasilla.getCasillaGenerica("C186"));
		casillaDecimal2.setTipo_campo(9);
		this.txt_casilla_186.focusedProperty().addListener(new CasillaFocusFormatListener(casillaDecimal2));
		this.txt_casilla_186.textProperty().addListener(casillaDecimal2.getChangeListener());

	}

	/**
	 * END INIT
	 */

	public void setData(String valor132) {
		txt_casilla_183.setText(valor132);
	}

	public void abrirVentana() {
		buffer132 = TextFormat.getTextFormat(txt_casilla_183);
		buffer133 = TextFormat.getTextFormat(txt_casilla_186);
	}

	@FXML
	public void btnAceptar() {

		ControladorFormulario controller = (ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
		BigDecimal c132 = null;
		// A null or blank field is left as null here; a non-numeric one throws
		// NumberFormatException when parsed.
		if (TextFormat.getTextFormat(txt_casilla_183) != null
				&& TextFormat.getTextFormat(txt_casilla_183).trim().length() > 0) {
			c132 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_183));
		}
		BigDecimal c133 = null;
		if (TextFormat.getTextFormat(txt_casilla_186) != null
				&& TextFormat.getTextFormat(txt_casilla_186).trim().length() > 0) {
			c133 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_186));
		}

		String total = "";
		// When both fields are blank, total stays "" and casilla 127 on the form is cleared; when
		// only one is blank, that one counts as zero.
		if (c132 != null || c133 != null) {
			if (c132 == null) {
				c132 = new BigDecimal(0.0);
			}
			if (c133 == null) {
				c133 = new BigDecimal(0.0);
			}
			// Rounds twice: first to one decimal with HALF_EVEN, then to a long with Math.round.
			// Example: 10.25 + 5.2 = 15.45, which becomes 15.4 and then 15, giving "15". A sum of
			// 0.5 stays 0.5 and Math.round turns it into "1".
			total = Long
					.toString(Math.round(c132.add(c133).setScale(1, RoundingMode.HALF_EVEN).doubleValue()));
		}

		controller.getTxt_casilla_127().setText(total);
		// The form's expressions for the IGV_COMPRAS section are re-evaluated only after casilla
		// 127 has its new value.
		controller.ejecutarAllExpresiones2plano(RubroSeccion.IGV_COMPRAS);
		Logica.closePopDialogoPrincipal();
	}

	public TextField getTxt_casilla_183() {
		return txt_casilla_183;
	}

	public TextField getTxt_casilla_186() {
		return txt_casilla_186;
	}

}
