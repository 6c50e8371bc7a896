/*
 * Edits box 127 through a dialog with two decimal amounts registered as boxes C183 and C186.
 * abrirVentana snapshots both fields, and cancelling through closeOpenDialog writes that snapshot
 * back before closing. Accepting adds the two amounts, rounds the sum to a whole number, writes it
 * to the form's box 127 and reruns the IGV_COMPRAS expressions.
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
	 * Texts captured by abrirVentana for C183 and C186; both stay null until it is called, and
	 * cancel writes back whatever they hold.
	 */
	private String buffer132;
	private String buffer133;

	public CDialogC127() {
		super();
	}

	@FXML
	public void closeOpenDialog() {
		txt_casilla_183.setText(buffer132);
		txt_casilla_186.setText(buffer133);
		Logica.closePopDialogoPrincipal();
	}

	public void iniciarTextos() {
		this.botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		this.botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
	}

	public void initialize(URL url, ResourceBundle rb) {

		txt_casilla_183.setAlignment(Pos.CENTER_RIGHT);
		txt_casilla_186.setAlignment(Pos.CENTER_RIGHT);

		iniciarTextos();

		// Each field is put in the registry before its listener is built, because the listener
		// takes the entry just stored; one CasillaDecimalFormatListener per field handles both
		// focus and text changes.
		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C183", this.txt_casilla_183));
		CasillaDecimalFormatListener casillaDecimal = new CasillaDecimalFormatListener(txt_casilla_183, 15, 2, 0,
				OperacionCasilla.getCasillaGenerica("C183"));
		casillaDecimal.setTipo_campo(9);
		this.txt_casilla_183.focusedProperty().addListener(new CasillaFocusFormatListener(casillaDecimal));
		this.txt_casilla_183.textProperty().addListener(casillaDecimal.getChangeListener());

		OperacionCasilla.putCasillaGenerica(new CasillaGenerica("C186", this.txt_casilla_186));
		CasillaDecimalFormatListener casillaDecimal2 = new CasillaDecimalFormatListener(txt_casilla_186, 15, 2, 0,
				OperacionCasilla.getCasillaGenerica("C186"));
		casillaDecimal2.setTipo_campo(9);
		this.txt_casilla_186.focusedProperty().addListener(new CasillaFocusFormatListener(casillaDecimal2));
		this.txt_casilla_186.textProperty().addListener(casillaDecimal2.getChangeListener());

	}

	/**
	 * Fills only C183; C186 keeps whatever it holds.
	 */
	public void setData(String valor132) {
		this.txt_casilla_183.setText(valor132);
	}

	public void abrirVentana() {
		buffer132 = TextFormat.getTextFormat(this.txt_casilla_183);
		buffer133 = TextFormat.getTextFormat(this.txt_casilla_186);
	}

	@FXML
	public void btnAceptar() {
		ControladorFormulario controller = (ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

		BigDecimal c132 = null;

		// A field counts as empty when its formatted text is null or blank; an empty field stays
		// null here rather than becoming zero.
		if (TextFormat.getTextFormat(txt_casilla_183) != null
				&& TextFormat.getTextFormat(txt_casilla_183).trim().length() > 0
				&& !TextFormat.getTextFormat(txt_casilla_183).equals("")) {
			c132 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_183));
		}

		BigDecimal c133 = null;

		if (TextFormat.getTextFormat(txt_casilla_186) != null
				&& TextFormat.getTextFormat(txt_casilla_186).trim().length() > 0
				&& !TextFormat.getTextFormat(txt_casilla_186).equals("")) {
			c133 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_186));
		}

		String total = "";

		// An empty field counts as zero only when the other has a value; with both empty, box 127
		// gets "" rather than "0".
		if (c132 != null || c133 != null) {

			if (c132 == null) {
				c132 = new BigDecimal(0.0);
			}

			if (c133 == null) {
				c133 = new BigDecimal(0.0);
			}

			// The sum is first rounded to one decimal with HALF_UP and then to a whole number with
			// Math.round; for example 10.25 + 5.20 = 15.45 becomes 15.5 and then "16".
			total = Long.toString(Math.round((c132.add(c133)).setScale(1, RoundingMode.HALF_UP).doubleValue()));
		}

		controller.getTxt_casilla_127().setText(total);
		// Box 127 is written before the IGV_COMPRAS expressions run, so they see the new value.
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
