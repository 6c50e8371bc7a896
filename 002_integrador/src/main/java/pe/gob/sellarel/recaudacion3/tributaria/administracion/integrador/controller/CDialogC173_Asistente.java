/*
 * Drives a dialog that derives a four-decimal coefficient and writes it into casilla 173 of the
 * main form. The inputs are three columns of amounts (txt_vn_*, txt_exp_*, txt_vg_*) over eleven
 * earlier monthly rows, plus three current-period boxes. calcularParametros is the entry point: it
 * labels the rows with the eleven preceding periods, fills them from WSCoeficienteIGV records,
 * sets the current-period boxes and keeps their text in the valor_* fields, then calls btnAceptar.
 * While typing, focoAdentro guards every row field; on focus loss, focoExit normalizes it, and
 * both end in calcularTotal. getdetalleCoeficienteIgv reads the same lMeses rows back as request
 * bodies.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetalleCoeficienteIGVBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetalleCoeficienteIGVPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

/**
 * The ControladorFormulario this dialog talks to is looked up through AppScreen on each use rather
 * than kept in a field.
 */
public class CDialogC173_Asistente extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(CDialogC173_Asistente.class);

	/**
	 * Shows the coefficient computed by calcularTotal; btnAceptar copies its text to casilla 173.
	 */
	@FXML
	private TextField txtCoeficiente;

	/**
	 * Current-period boxes filled by calcularParametros; their text is captured into the valor_*
	 * fields.
	 */
	@FXML
	private TextField txt_casilla_venta_nacional;
	@FXML
	private TextField txt_casilla_exportacion;
	@FXML
	private TextField txt_casilla_ventas_gravadas;

	// Controles del formulario
	@FXML
	private TextField txt_vn_11;
	@FXML
	private TextField txt_vn_10;
	@FXML
	private TextField txt_vn_9;
	@FXML
	private TextField txt_vn_8;
	@FXML
	private TextField txt_vn_7;
	@FXML
	private TextField txt_vn_6;
	@FXML
	private TextField txt_vn_5;
	@FXML
	private TextField txt_vn_4;
	@FXML
	private TextField txt_vn_3;
	@FXML
	private TextField txt_vn_2;
	@FXML
	private TextField txt_vn_1;

	@FXML
	private TextField txt_exp_11;
	@FXML
	private TextField txt_exp_10;
	@FXML
	private TextField txt_exp_9;
	@FXML
	private TextField txt_exp_8;
	@FXML
	private TextField txt_exp_7;
	@FXML
	private TextField txt_exp_6;
	@FXML
	private TextField txt_exp_5;
	@FXML
	private TextField txt_exp_4;
	@FXML
	private TextField txt_exp_3;
	@FXML
	private TextField txt_exp_2;
	@FXML
	private TextField txt_exp_1;

	@FXML
	private TextField txt_vg_11;
	@FXML
	private TextField txt_vg_10;
	@FXML
	private TextField txt_vg_9;
	@FXML
	private TextField txt_vg_8;
	@FXML
	private TextField txt_vg_7;
	@FXML
	private TextField txt_vg_6;
	@FXML
	private TextField txt_vg_5;
	@FXML
	private TextField txt_vg_4;
	@FXML
	private TextField txt_vg_3;
	@FXML
	private TextField txt_vg_2;
	@FXML
	private TextField txt_vg_1;
	
	@FXML
	private Label lblPeriodo;
	
	/**
	 * Row labels; calcularMeses writes a period and row number into each through lMeses, with
	 * lblMes1Text holding the most recent period.
	 */
	@FXML
	private Label lblMes11Text;
	@FXML
	private Label lblMes10Text;
	@FXML
	private Label lblMes9Text;
	@FXML
	private Label lblMes8Text;
	@FXML
	private Label lblMes7Text;
	@FXML
	private Label lblMes6Text;
	@FXML
	private Label lblMes5Text;
	@FXML
	private Label lblMes4Text;
	@FXML
	private Label lblMes3Text;
	@FXML
	private Label lblMes2Text;
	@FXML
	private Label lblMes1Text;

	@FXML
	private AnchorPane panel_principal;

	/**
	 * Text of the three current-period boxes, captured in calcularParametros. calcularTotal adds
	 * each to its column sum after rounding half-up to an integer, and treats null (before
	 * calcularParametros has run) as 0.
	 */
	private String valor_venta_no_gravadas;
	private String valor_exportacion;
	private String valor_ventas_gravadas;
	
	
	@FXML
	private Label lblTextoTituloAsistente;
	@FXML
	private Label lblTextoCoeficiente;
	@FXML
	private Label lblTextoPeriodo;
	@FXML
	private Label lblTextoVentasNacionalesGravadas;
	@FXML
	private Label lblTextoExportaciones;
	@FXML
	private Label lblTextoVentasNoGravadas;
	@FXML
	private Button botonAceptar;
	@FXML
	private Button botonCancelar;

	/**
	 * Runs btnAceptar first, so closing this way also recalculates and writes the coefficient to
	 * casilla 173 before Logica.closePopDialogoPrincipal is called.
	 */
	@FXML
	private void closeDialog() {
		btnAceptar();
		Logica.closePopDialogoPrincipal();

	}

	/**
	 * Anchors the panel 10 pixels from the left and top and caps its size at the main form panel's
	 * current width and height minus 50 each. Any failure, including the form controller lookup,
	 * is only logged.
	 */
	public void calcularPosicion() {
		try {
			ControladorFormulario controller = ((ControladorFormulario) AppScreen
					.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController());
			AnchorPane.setLeftAnchor(panel_principal, 10.0);
			AnchorPane.setTopAnchor(panel_principal, 10.0);
			panel_principal.setMaxHeight(controller.getPanel_principal().getHeight() - 50);
			panel_principal.setMaxSize(controller.getPanel_principal().getWidth() - 50,
					controller.getPanel_principal().getHeight() - 50);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Button captions come from the AppScreen bundle keys MENSAJE_ACEPTAR and MENSAJE_CANCELAR.
	 */
	public void iniciarTextos() {
		botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_CANCELAR"));

	}

	/**
	 * Attaches two listeners to each of the 33 row fields: focoExit on the focused property and
	 * focoAdentro on the text property. The url and bundle arguments are not used.
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		txt_vn_11.focusedProperty().addListener(focoExit(txt_vn_11));
		txt_vn_10.focusedProperty().addListener(focoExit(txt_vn_10));
		txt_vn_9.focusedProperty().addListener(focoExit(txt_vn_9));
		txt_vn_8.focusedProperty().addListener(focoExit(txt_vn_8));
		txt_vn_7.focusedProperty().addListener(focoExit(txt_vn_7));
		txt_vn_6.focusedProperty().addListener(focoExit(txt_vn_6));
		txt_vn_5.focusedProperty().addListener(focoExit(txt_vn_5));
		txt_vn_4.focusedProperty().addListener(focoExit(txt_vn_4));
		txt_vn_3.focusedProperty().addListener(focoExit(txt_vn_3));
		txt_vn_2.focusedProperty().addListener(focoExit(txt_vn_2));
		txt_vn_1.focusedProperty().addListener(focoExit(txt_vn_1));

		txt_exp_11.focusedProperty().addListener(focoExit(txt_exp_11));
		txt_exp_10.focusedProperty().addListener(focoExit(txt_exp_10));
		txt_exp_9.focusedProperty().addListener(focoExit(txt_exp_9));
		txt_exp_8.focusedProperty().addListener(focoExit(txt_exp_8));
		txt_exp_7.focusedProperty().addListener(focoExit(txt_exp_7));
		txt_exp_6.focusedProperty().addListener(focoExit(txt_exp_6));
		txt_exp_5.focusedProperty().addListener(focoExit(txt_exp_5));
		txt_exp_4.focusedProperty().addListener(focoExit(txt_exp_4));
		txt_exp_3.focusedProperty().addListener(focoExit(txt_exp_3));
		txt_exp_2.focusedProperty().addListener(focoExit(txt_exp_2));
		txt_exp_1.focusedProperty().addListener(focoExit(txt_exp_1));

		txt_vg_11.focusedProperty().addListener(focoExit(txt_vg_11));
		txt_vg_10.focusedProperty().addListener(focoExit(txt_vg_10));
		txt_vg_9.focusedProperty().addListener(focoExit(txt_vg_9));
		txt_vg_8.focusedProperty().addListener(focoExit(txt_vg_8));
		txt_vg_7.focusedProperty().addListener(focoExit(txt_vg_7));
		txt_vg_6.focusedProperty().addListener(focoExit(txt_vg_6));
		txt_vg_5.focusedProperty().addListener(focoExit(txt_vg_5));
		txt_vg_4.focusedProperty().addListener(focoExit(txt_vg_4));
		txt_vg_3.focusedProperty().addListener(focoExit(txt_vg_3));
		txt_vg_2.focusedProperty().addListener(focoExit(txt_vg_2));
		txt_vg_1.focusedProperty().addListener(focoExit(txt_vg_1));

		txt_vn_11.textProperty().addListener(focoAdentro(txt_vn_11));
		txt_vn_10.textProperty().addListener(focoAdentro(txt_vn_10));
		txt_vn_9.textProperty().addListener(focoAdentro(txt_vn_9));
		txt_vn_8.textProperty().addListener(focoAdentro(txt_vn_8));
		txt_vn_7.textProperty().addListener(focoAdentro(txt_vn_7));
		txt_vn_6.textProperty().addListener(focoAdentro(txt_vn_6));
		txt_vn_5.textProperty().addListener(focoAdentro(txt_vn_5));
		txt_vn_4.textProperty().addListener(focoAdentro(txt_vn_4));
		txt_vn_3.textProperty().addListener(focoAdentro(txt_vn_3));
		txt_vn_2.textProperty().addListener(focoAdentro(txt_vn_2));
		txt_vn_1.textProperty().addListener(focoAdentro(txt_vn_1));

		txt_exp_11.textProperty().addListener(focoAdentro(txt_exp_11));
		txt_exp_10.textProperty().addListener(focoAdentro(txt_exp_10));
		txt_exp_9.textProperty().addListener(focoAdentro(txt_exp_9));
		txt_exp_8.textProperty().addListener(focoAdentro(txt_exp_8));
		txt_exp_7.textProperty().addListener(focoAdentro(txt_exp_7));
		txt_exp_6.textProperty().addListener(focoAdentro(txt_exp_6));
		txt_exp_5.textProperty().addListener(focoAdentro(txt_exp_5));
		txt_exp_4.textProperty().addListener(focoAdentro(txt_exp_4));
		txt_exp_3.textProperty().addListener(focoAdentro(txt_exp_3));
		txt_exp_2.textProperty().addListener(focoAdentro(txt_exp_2));
		txt_exp_1.textProperty().addListener(focoAdentro(txt_exp_1));

		txt_vg_11.textProperty().addListener(focoAdentro(txt_vg_11));
		txt_vg_10.textProperty().addListener(focoAdentro(txt_vg_10));
		txt_vg_9.textProperty().addListener(focoAdentro(txt_vg_9));
		txt_vg_8.textProperty().addListener(focoAdentro(txt_vg_8));
		txt_vg_7.textProperty().addListener(focoAdentro(txt_vg_7));
		txt_vg_6.textProperty().addListener(focoAdentro(txt_vg_6));
		txt_vg_5.textProperty().addListener(focoAdentro(txt_vg_5));
		txt_vg_4.textProperty().addListener(focoAdentro(txt_vg_4));
		txt_vg_3.textProperty().addListener(focoAdentro(txt_vg_3));
		txt_vg_2.textProperty().addListener(focoAdentro(txt_vg_2));
		txt_vg_1.textProperty().addListener(focoAdentro(txt_vg_1));

		iniciarTextos();
	}

	/**
	 * Builds the focus listener for one row field. On focus loss, an empty field stays empty only
	 * when its whole row is empty; otherwise the row's empty fields become "0". A non-empty field
	 * is rewritten as its BigInteger value when positive, so "007" becomes "7", and set to "0"
	 * when zero, negative or not an integer. On focus gain, a field holding zero is cleared so
	 * typing starts from blank.
	 */
	private ChangeListener<Boolean> focoExit(TextField elemento) {

		return (observable, oldValue, newValue) -> {
			if (!newValue) {
				
				boolean correcto = false;
				try {
					// The lMeses field is read directly and is null until getLMeses has run; then
					// no row is found and the field falls through to "0".
					if (TextFormat.getTextFormat(elemento) == null
							|| TextFormat.getTextFormat(elemento).length() == 0) {
						// campo vacio: si toda la fila esta vacia se deja asi, si no se completa con ceros
						if (lMeses != null) {
							for (FilaMes lMese : lMeses) {
								if (lMese.getTxt_exp().equals(elemento) || lMese.getTxt_vg().equals(elemento)
										|| lMese.getTxt_vn().equals(elemento)) {
									// Whole row empty: correcto is set and the field keeps its
									// empty text.
									if (!Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_exp()))
											&& !Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_vg()))
											&& !Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_vn()))) {
										correcto = true;
										break;
									}

									// Partly filled row: its blanks become "0"; correcto stays
									// false, so elemento itself is also set to "0" below.
									if (!Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_exp())))
										lMese.getTxt_exp().setText("0");
									if (!Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_vg())))
										lMese.getTxt_vg().setText("0");
									if (!Util.esTextoNoVacio(TextFormat.getTextFormat(lMese.getTxt_vn())))
										lMese.getTxt_vn().setText("0");
									break;
								}
							}

						}
					} else {
						
						// Parsing uses the trimmed text; "1.5" or "abc" throw
						// NumberFormatException, which is logged and ends in "0".
						if (!TextFormat.getTextFormat(elemento).equals("")
								&& new BigInteger(TextFormat.getTextFormat(elemento).trim()).compareTo(BigInteger.ZERO) > 0) {
							elemento.setText(new BigInteger(TextFormat.getTextFormat(elemento).trim()).toString());
							correcto = true;
						}
					}
					
				} catch (NumberFormatException e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}

				// A setText that changes the text also fires focoAdentro, which recalculates too;
				// calcularTotal then runs once more here.
				if (!correcto) {
					elemento.setText("0");
				}
				calcularTotal();
			} else {
				// Util.esNumero guards the BigDecimal parse; text equal to zero as a BigDecimal,
				// such as "0", is cleared.
				if (Util.esNumero(elemento.getText())) {
					if (new BigDecimal(elemento.getText()).compareTo(BigDecimal.ZERO) == 0)
						elemento.setText("");
				}
			}
		};
	}

	/**
	 * Builds the text listener for one row field. When the previous text was non-empty, new text
	 * that is negative, longer than 12 characters or not a BigInteger is rolled back to the
	 * previous text. An emptied field is accepted. Example: from "123456789012", typing a 13th
	 * digit restores "123456789012". Either way the coefficient is recalculated.
	 */
	private ChangeListener<String> focoAdentro(TextField elemento) {
		return (observable, oldValue, newValue) -> {
			if (oldValue != null && oldValue.length() > 0) {
				try {
					if (newValue != null && !newValue.isEmpty()) {
						// The thrown exception only jumps to the rollback below; a
						// NumberFormatException from the BigInteger parse reaches the same catch.
						if (new BigInteger(newValue).compareTo(BigInteger.ZERO) < 0 || newValue.length() > 12) {
							throw new Exception();
						}
					}
				} catch (Exception e) {
					// This setText fires the listener again with the restored text as newValue,
					// which passes the checks, so the rollback does not loop.
					elemento.setText(oldValue);
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			} else {
				// From an empty field anything but up to 12 digits (a sign, a letter) is replaced
				// by "0", so the text put back on a later bad edit is always valid.
				if (newValue != null && newValue.length() > 0) {
					if (!newValue.matches("\\d{1,12}")) {
						elemento.setText("0");
					}
				}
			}

			calcularTotal();
		};

	}

	/**
	 * Sums each column's eleven row fields with getValor, so blank or non-integer text counts as
	 * 0, and adds the matching current-period value. A is gravadas plus exportaciones; B also adds
	 * no_gravadas. The coefficient is A/B to 4 decimals, HALF_UP. Example: sum_gravadas 800,
	 * sum_exportaciones 200 and sum_no_gravadas 250 give A=1000, B=1250 and 0.8000; A=1, B=3 gives
	 * 0.3333.
	 */
	private void calcularTotal() {
		BigInteger sum_no_gravadas = getValor(TextFormat.getTextFormat(txt_vn_11))
				.add(getValor(TextFormat.getTextFormat(txt_vn_10)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_9)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_8)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_7)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_6)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_5)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_4)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_3)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_2)))
				.add(getValor(TextFormat.getTextFormat(txt_vn_1)))
				.add(new BigDecimal(valor_venta_no_gravadas != null ? valor_venta_no_gravadas : "0")
						.setScale(0, RoundingMode.HALF_UP).toBigInteger());

		BigInteger sum_exportaciones = getValor(TextFormat.getTextFormat(txt_exp_11))
				.add(getValor(TextFormat.getTextFormat(txt_exp_10)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_9)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_8)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_7)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_6)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_5)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_4)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_3)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_2)))
				.add(getValor(TextFormat.getTextFormat(txt_exp_1)))
				.add(new BigDecimal(valor_exportacion != null ? valor_exportacion : "0")
						.setScale(0, RoundingMode.HALF_UP).toBigInteger());

		BigInteger sum_gravadas = getValor(TextFormat.getTextFormat(txt_vg_11))
				.add(getValor(TextFormat.getTextFormat(txt_vg_10)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_9)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_8)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_7)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_6)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_5)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_4)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_3)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_2)))
				.add(getValor(TextFormat.getTextFormat(txt_vg_1)))
				.add(new BigDecimal(valor_ventas_gravadas != null ? valor_ventas_gravadas : "0")
						.setScale(0, RoundingMode.HALF_UP).toBigInteger());

		BigDecimal A = new BigDecimal(sum_gravadas).add(new BigDecimal(sum_exportaciones));
		BigDecimal B = new BigDecimal(sum_gravadas).add(new BigDecimal(sum_exportaciones))
				.add(new BigDecimal(sum_no_gravadas));

		try {
			// An A of zero shows "0" without dividing. B can be zero with A non-zero only when
			// sum_no_gravadas is -A, which is reachable because getValor accepts negative text;
			// that case shows A formatted to 4 decimals instead of dividing by zero.
			if (A.compareTo(BigDecimal.ZERO) == 0) {
				txtCoeficiente.setText("0");
			} else if (B.compareTo(BigDecimal.ZERO) == 0) {
				txtCoeficiente.setText(Util.formatearDecimales(A, 4));
			} else {
				txtCoeficiente.setText(Util.formatearDecimales(A.divide(B, 4, RoundingMode.HALF_UP), 4));
			}

		} catch (Exception e) {
			// A failure while formatting or setting the coefficient leaves the previous text and
			// logs only a warning.
			LOGGER.warn("NO SE PUDO CALCULAR COEFICIENTE");
		}

	}
	
	/**
	 * Eleven rows, each linking a period string to its label and three fields; index 0 holds the
	 * *_1 controls and index 10 the *_11 controls.
	 */
	private FilaMes[] lMeses;
	/**
	 * Creates the rows on first call with empty periods, which calcularMeses then fills. Later
	 * calls return the same array, so those periods persist for focoExit and
	 * getdetalleCoeficienteIgv.
	 */
	private FilaMes[] getLMeses() {
		if (lMeses == null) {
			lMeses = new FilaMes[11];
			lMeses[0] = new FilaMes("", lblMes1Text, txt_vn_1, txt_exp_1, txt_vg_1);
			lMeses[1] = new FilaMes("", lblMes2Text, txt_vn_2, txt_exp_2, txt_vg_2);
			lMeses[2] = new FilaMes("", lblMes3Text, txt_vn_3, txt_exp_3, txt_vg_3);
			lMeses[3] = new FilaMes("", lblMes4Text, txt_vn_4, txt_exp_4, txt_vg_4);
			lMeses[4] = new FilaMes("", lblMes5Text, txt_vn_5, txt_exp_5, txt_vg_5);
			lMeses[5] = new FilaMes("", lblMes6Text, txt_vn_6, txt_exp_6, txt_vg_6);
			lMeses[6] = new FilaMes("", lblMes7Text, txt_vn_7, txt_exp_7, txt_vg_7);
			lMeses[7] = new FilaMes("", lblMes8Text, txt_vn_8, txt_exp_8, txt_vg_8);
			lMeses[8] = new FilaMes("", lblMes9Text, txt_vn_9, txt_exp_9, txt_vg_9);
			lMeses[9] = new FilaMes("", lblMes10Text, txt_vn_10, txt_exp_10, txt_vg_10);
			lMeses[10] = new FilaMes("", lblMes11Text, txt_vn_11, txt_exp_11, txt_vg_11);
		}
		return lMeses;
	}
	
	/**
	 * Parses mes and anio as an MM-YYYY date, then steps back one month per row. Row 0
	 * (lblMes1Text) gets the month before, and row 10 (lblMes11Text) the month eleven before.
	 * Calendar.add carries across year boundaries. The period is stored with dashes removed, and
	 * the label shows it followed by " - " and the row number 1 to 11. A parse failure is logged
	 * and leaves the periods as they were.
	 */
	private void calcularMeses(String mes, String anio){
		try {
			Date fecha = FechasConversor.MMYYYY_GUION.convertirFechaToDate(mes + "-" + anio);
			Calendar cas = GregorianCalendar.getInstance();
			cas.setTime(fecha);
			for (int c = 0; c < 11; c++) {
				cas.add(Calendar.MONTH, -1);
				String per = FechasConversor.YYYYMM_GUION.convertirFechaToString(cas.getTime());
				getLMeses()[c].setPeriodo(per.replaceAll("-", ""));
				getLMeses()[c].getLbl_periodo().setText(per.replaceAll("-", "") + " - " + (c + 1));
			}

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Entry point for filling the dialog. periodo's first four characters are passed as the year
	 * and the rest as the month. val_105 and val_106 go straight into the venta nacional and
	 * exportacion boxes; ventas gravadas is (val_100 + val_160) - (val_102 + val_162), e.g. 5000 +
	 * 300 - (200 + 100) = 5000. Each value passes through getValor, so null or non-integer text
	 * counts as 0.
	 */
	public void calcularParametros(String val_105, String val_106, String val_100, String val_160, String val_102,
			String val_162, String periodo, List<WSCoeficienteIGV> coeficienteIGV) {

		try {
			lblPeriodo.setText(periodo);
			// A periodo shorter than four characters throws here; the exception is caught below,
			// and everything after this line is skipped.
			calcularMeses(periodo.substring(4), periodo.substring(0, 4));
			if (coeficienteIGV != null && !coeficienteIGV.isEmpty()) {
				// On the JavaFX thread each record is applied inline, before the statements below,
				// btnAceptar included; from any other thread it is queued with Platform.runLater.
				// The setText calls fire focoAdentro, which recomputes the coefficient when the
				// record is applied. Records are applied in list order, so a later record for the
				// same period overwrites an earlier one when it has a positive amount.
				coeficienteIGV.stream().forEach(coe -> {
					Runnable llenarFila = () -> {

						try {
							for (FilaMes lMese : getLMeses()) {
								// Only rows already given a period by calcularMeses can match;
								// perTri is compared case-insensitively with the trimmed period.
								if (Util.esTextoNoVacio(lMese.getPeriodo())
										&& coe.getPerTri().equalsIgnoreCase(lMese.getPeriodo().trim())) {
									boolean entro = false;
									if (coe.getMtoVnogdet() != null) {
										entro = true;
									}
									if (coe.getMtoExpdet() != null) {
										entro = true;
									}
									if (coe.getMtoVngdet() != null) {
										entro = true;
									}

									// The row is overwritten only if at least one amount is
									// non-null and at least one is positive after
									// Util.redondearDecimalAentero. A record whose amounts all
									// round to 0 leaves the row's current text.
									if (entro)
										if (Util.redondearDecimalAentero(coe.getMtoVnogdet()) > 0
												|| Util.redondearDecimalAentero(coe.getMtoExpdet()) > 0
												|| Util.redondearDecimalAentero(coe.getMtoVngdet()) > 0) {
											lMese.getTxt_vn().setText(
													String.valueOf(Util.redondearDecimalAentero(coe.getMtoVnogdet())));
											lMese.getTxt_exp().setText(
													String.valueOf(Util.redondearDecimalAentero(coe.getMtoExpdet())));
											lMese.getTxt_vg().setText(
													String.valueOf(Util.redondearDecimalAentero(coe.getMtoVngdet())));
										}
								}
							}
						} catch (Exception e) {
							LOGGER.error("ERROR AL EXTRAER INFORMACION DEL SERVICIO - CASILLA 173 ASISTENTE:"
									+ Util.getStackTraceFromException(e));
						}
					};
					if (Platform.isFxApplicationThread()) {
						llenarFila.run();
					} else {
						Platform.runLater(llenarFila);
					}

				});
			}

			txt_casilla_venta_nacional.setText(getValor(val_105).toString());
			txt_casilla_exportacion.setText(getValor(val_106).toString());
			txt_casilla_ventas_gravadas
					.setText(getValor(val_100).add(getValor(val_160)).subtract(getValor(val_102).add(getValor(val_162)))
							.toString());
			// The boxes are read back after being set, so calcularTotal uses exactly the shown
			// text. These fields must be set before btnAceptar, which runs calcularTotal.
			valor_venta_no_gravadas = TextFormat.getTextFormat(txt_casilla_venta_nacional);
			valor_exportacion = TextFormat.getTextFormat(txt_casilla_exportacion);
			valor_ventas_gravadas = TextFormat.getTextFormat(txt_casilla_ventas_gravadas);
			btnAceptar();
		} catch (Exception e) {
			LOGGER.error("ERROR AL EXTRAER INFORMACION DEL SERVICIO - CASILLA 173 ASISTENTE:"
					+ Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Turns each row that has a period, and three fields accepted by Util.esNumero, into a
	 * DetalleCoeficienteIGVBody. The key holds the trimmed period as codPerdet with numOrd 0,
	 * codTri is the IGV code, and the amounts pass through Util.redondearDecimalAentero. Rows with
	 * a blank or non-numeric field are skipped, and so is a row whose conversion throws, which is
	 * logged. The method reads the lMeses field directly, so the rows must already be built. The
	 * list runs from row 0, the most recent period, first.
	 */
	public List<DetalleCoeficienteIGVBody> getdetalleCoeficienteIgv() {
		List<DetalleCoeficienteIGVBody> lstCoeficientedetalleIgv = new ArrayList<>();

		for (FilaMes lMese : lMeses) {
			try {
				if (Util.esTextoNoVacio(lMese.getPeriodo())) {
					if (Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_exp()))
							&& Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_vg()))
							&& Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_vn()))) {
						DetalleCoeficienteIGVBody detalle = new DetalleCoeficienteIGVBody();
						DetalleCoeficienteIGVPKBody detalleBodyPK = new DetalleCoeficienteIGVPKBody();
						detalleBodyPK.setCodPerdet(lMese.getPeriodo().trim());
						detalleBodyPK.setNumOrd(0L);

						detalle.setDetallesCoeficienteIGVPK(detalleBodyPK);
						detalle.setCodTri(Tributos.TRIBUTO_IGV.toString());
						detalle.setPerTri(lMese.getPeriodo());

						if (Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_exp()))) {
							detalle.setMtoExpdet(
									Util.redondearDecimalAentero(TextFormat.getTextFormat(lMese.getTxt_exp())));
						}
						if (Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_vg()))) {
							detalle.setMtoVngdet(
									Util.redondearDecimalAentero(TextFormat.getTextFormat(lMese.getTxt_vg()).trim()));
						}
						if (Util.esNumero(TextFormat.getTextFormat(lMese.getTxt_vn()))) {
							detalle.setMtoVnogdet(
									Util.redondearDecimalAentero(TextFormat.getTextFormat(lMese.getTxt_vn()).trim()));
						}
						lstCoeficientedetalleIgv.add(detalle);

					}
				}

			} catch (Exception e) {
				LOGGER.error("ERROR AL EXTRAER INFORMACION - CASILLA 173 ASISTENTE:"
						+ Util.getStackTraceFromException(e));
			}

		}

		return lstCoeficientedetalleIgv;
	}

	/**
	 * One monthly row: a mutable period string set by calcularMeses, plus the label and three
	 * fields it labels and reads, fixed at construction.
	 */
	private class FilaMes {

		private String periodo;
		private final Label lbl_periodo;
		private final TextField txt_vn;
		private final TextField txt_exp;
		private final TextField txt_vg;

		public FilaMes(String periodo, Label lbl_periodo, TextField txt_vn, TextField txt_exp, TextField txt_vg) {
			this.periodo = periodo;
			this.lbl_periodo = lbl_periodo;
			this.txt_vn = txt_vn;
			this.txt_exp = txt_exp;
			this.txt_vg = txt_vg;
		}

		public void setPeriodo(String periodo) {
			this.periodo = periodo;
		}

		public String getPeriodo() {
			return periodo;
		}

		public Label getLbl_periodo() {
			return lbl_periodo;
		}

		public TextField getTxt_vn() {
			return txt_vn;
		}

		public TextField getTxt_exp() {
			return txt_exp;
		}

		public TextField getTxt_vg() {
			return txt_vg;
		}
	}

	/**
	 * Parses the trimmed text as a BigInteger. Blank text gives 0. Null text (the trim's
	 * NullPointerException is caught) and non-integer text such as "12.5" also give 0, with a
	 * warning. Negative integers such as "-40" pass through unchanged.
	 */
	private BigInteger getValor(String texto) {
		try {
			if (texto.trim().length() > 0)
				return new BigInteger(texto.trim());
		} catch (Exception e) {
			LOGGER.warn("VALOR NO NUMERIDCO");
		}
		return BigInteger.ZERO;
	}

	/**
	 * Takes three fields in the order vn, exp, vg. Each one that is empty and not focused is set
	 * to "0", which fires its focoAdentro listener and so recalculates. An array shorter than
	 * three throws after the earlier fields are handled, and the exception is only logged.
	 */
	private void cumpleTexto(TextField... txt) {
		try {
			if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt[0])) && !txt[0].isFocused())
				txt[0].setText("0");
			if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt[1])) && !txt[1].isFocused())
				txt[1].setText("0");
			if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt[2])) && !txt[2].isFocused())
				txt[2].setText("0");
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

	}

	/**
	 * Row selection handlers number rows opposite to the field suffixes: seleccionFila1 fills the
	 * *_11 row (lMeses[10]) and seleccionFila11 fills the *_1 row (lMeses[0]).
	 */
	@FXML
	private void seleccionFila1() {
		cumpleTexto(txt_vn_11, txt_exp_11, txt_vg_11);
	}

	@FXML
	private void seleccionFila2() {
		cumpleTexto(txt_vn_10, txt_exp_10, txt_vg_10);
	}

	@FXML
	private void seleccionFila3() {
		cumpleTexto(txt_vn_9, txt_exp_9, txt_vg_9);
	}

	@FXML
	private void seleccionFila4() {
		cumpleTexto(txt_vn_8, txt_exp_8, txt_vg_8);
	}

	@FXML
	private void seleccionFila5() {
		cumpleTexto(txt_vn_7, txt_exp_7, txt_vg_7);
	}

	@FXML
	private void seleccionFila6() {
		cumpleTexto(txt_vn_6, txt_exp_6, txt_vg_6);
	}

	@FXML
	private void seleccionFila7() {
		cumpleTexto(txt_vn_5, txt_exp_5, txt_vg_5);
	}

	@FXML
	private void seleccionFila8() {
		cumpleTexto(txt_vn_4, txt_exp_4, txt_vg_4);
	}

	@FXML
	private void seleccionFila9() {
		cumpleTexto(txt_vn_3, txt_exp_3, txt_vg_3);
	}

	@FXML
	private void seleccionFila10() {
		cumpleTexto(txt_vn_2, txt_exp_2, txt_vg_2);
	}

	@FXML
	private void seleccionFila11() {
		cumpleTexto(txt_vn_1, txt_exp_1, txt_vg_1);
	}

	/**
	 * Recomputes the coefficient and copies its text into casilla 173 of the main form controller.
	 * It then re-runs that form's expressions for RubroSeccion.IGV_COMPRAS with
	 * ValidacionOperacionCasilla.NO_CALCULA_TOTAL and calls Logica.closePopDialogoPrincipal.
	 * Besides the button, it is called from closeDialog and at the end of calcularParametros, so
	 * the form is updated as soon as parameters are loaded.
	 */
	@FXML
	public void btnAceptar() {
		calcularTotal();

		ControladorFormulario controller = ((ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController());

		controller.getTxt_casilla_173().setText(TextFormat.getTextFormat(txtCoeficiente));
		controller.ejecutarAllExpresiones2plano(RubroSeccion.IGV_COMPRAS,
				ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
		Logica.closePopDialogoPrincipal();
	}

	/**
	 * @return the txt_casilla_venta_nacional
	 */
	public TextField getTxt_casilla_venta_nacional() {
		return txt_casilla_venta_nacional;
	}

	/**
	 * @param txt_casilla_venta_nacional
	 *            the txt_casilla_venta_nacional to set
	 */
	public void setTxt_casilla_venta_nacional(TextField txt_casilla_venta_nacional) {
		// calcularParametros writes the current-period amount into whichever control is set here
		// and reads it back into valor_venta_no_gravadas.
		this.txt_casilla_venta_nacional = txt_casilla_venta_nacional;
	}

	/**
	 * @return the txt_casilla_exportacion
	 */
	public TextField getTxt_casilla_exportacion() {
		return txt_casilla_exportacion;
	}

	/**
	 * @param txt_casilla_exportacion
	 *            the txt_casilla_exportacion to set
	 */
	public void setTxt_casilla_exportacion(TextField txt_casilla_exportacion) {
		// calcularParametros writes val_106 into whichever control is set here and reads it back
		// into valor_exportacion.
		this.txt_casilla_exportacion = txt_casilla_exportacion;
	}

	/**
	 * @return the txt_casilla_ventas_gravadas
	 */
	public TextField getTxt_casilla_ventas_gravadas() {
		return txt_casilla_ventas_gravadas;
	}

	/**
	 * @param txt_casilla_ventas_gravadas
	 *            the txt_casilla_ventas_gravadas to set
	 */
	public void setTxt_casilla_ventas_gravadas(TextField txt_casilla_ventas_gravadas) {
		// calcularParametros writes the derived ventas gravadas figure into whichever control is
		// set here and reads it back into valor_ventas_gravadas.
		this.txt_casilla_ventas_gravadas = txt_casilla_ventas_gravadas;
	}
}
