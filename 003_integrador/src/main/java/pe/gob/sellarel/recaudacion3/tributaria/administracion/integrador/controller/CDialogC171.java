/*
 * Dialog controller for casilla 171, which on accept writes the sum of fields 684 and 685, rounded
 * to an integer, into the main form and then recalculates the DETERMINACION_DEUDA section. Field
 * 685 is read-only to the user, and only setData fills 684. setData writes 684 only once until
 * restaturarVentana clears the editado flag. Listeners on text and focus changes round both fields
 * to integers through Util.redondearDecimalAentero and write "0" when conversion fails. Buttons
 * open the sub-dialogs for 684 and 685, and the record-count labels are read from the CDialogC685
 * controller. Cancelling calls the form's resetArchivos171 before closing, whereas accepting does
 * not.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionalidadPercepcionesRetenciones;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC171 extends Controlador implements FuncionalidadPercepcionesRetenciones {

	private static final Logger LOGGER = Logger.getLogger(CDialogC171.class);

	@FXML
	TextField txt_casilla_685;

	@FXML
	TextField txt_casilla_684;

	@FXML
	private Label lblTextoTituloAsistente;

	@FXML
	private Label lblTituloCasilla;

	@FXML
	private Label lblTituloImporte;

	@FXML
	private Label lblTextoPercepcionPeriodo;

	@FXML
	private Label lblTextoPercepcionNoDeclarada;

	@FXML
	private Button botonAceptar;

	@FXML
	private Button botonCancelar;

	/**
	 * Guards setData: once true, further setData calls are ignored until restaturarVentana sets it
	 * back to false.
	 */
	private boolean editado;

	public void iniciarTextos() {
		botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
	}

	public TextField getTxt_casilla_685() {
		return txt_casilla_685;
	}

	public TextField getTxt_casilla_684() {
		return txt_casilla_684;
	}

	@FXML
	public void closeOpenDialog() {
		ControladorFormulario controller = (ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
		// Only the cancel path calls resetArchivos171; btnAceptar closes without it.
		controller.resetArchivos171();
		cerrarVentana();
	}

	/**
	 * Método para cerrar la ventana
	 */
	private void cerrarVentana() {
		Logica.closePopDialogoPrincipal();
	}

	@Override
	public void restaturarVentana() {
		editado = false;
	}

	/**
	 * Método para ingresar datos
	 */
	public void setData(String valor684) {
		// Example: setData("120") fills the field and sets editado, so a following setData("90")
		// leaves "120" in place.
		if (!editado) {
			txt_casilla_684.setText(valor684);
			editado = true;
		}
	}

	/**
	 * Método que habilita la casilla
	 */
	public void habilitarCasilla() {
		txt_casilla_684.setDisable(false);
	}

	@Override
	public void initialize(URL url, ResourceBundle rb) {

		txt_casilla_685.setAlignment(Pos.CENTER_RIGHT);
		txt_casilla_684.setAlignment(Pos.CENTER_RIGHT);

		iniciarTextos();
		
		// Each field gets two listeners: one rounds the current text whenever focus is gained or
		// lost, and one rounds every new text as it is typed or set.
		this.txt_casilla_684.focusedProperty().addListener(focoExit(txt_casilla_684));
		this.txt_casilla_684.textProperty().addListener(focoAdentro(txt_casilla_684));
		
		this.txt_casilla_685.focusedProperty().addListener(focoExit(txt_casilla_685));
		this.txt_casilla_685.textProperty().addListener(focoAdentro(txt_casilla_685));
		// Not editable by the user, but text set from code still passes through the rounding
		// listeners.
		txt_casilla_685.setEditable(false);
	}
	
	//Redondeo de las casillas por parte del Front
	private ChangeListener focoExit(TextField elemento) {
		// The focus value itself is ignored, so rounding runs both when the field gains focus and
		// when it loses it; empty text is left alone.
		return (observable, oldValue, newValue) -> {
			try {
				if(TextFormat.getTextFormat(elemento) != null && !TextFormat.getTextFormat(elemento).isEmpty()) {
					elemento.setText(Util.redondearDecimalAentero(TextFormat.getTextFormat(elemento)).toString());
				}				
			} catch (Exception e) {
				elemento.setText("0");
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		};
	}
	
	private ChangeListener focoAdentro(TextField elemento) {
		return (observable, oldValue, newValue) -> {
			try {
				// An empty or null new value is normalised to "". Calling setText inside the text
				// listener makes the listener fire again with the rounded text.
				if(newValue != null && !((String) newValue).isEmpty()) {
					elemento.setText(Util.redondearDecimalAentero((String) newValue).toString());
				}else {
					elemento.setText("");
				}
			} catch (Exception e) {
				elemento.setText("0");
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		};

	}
	
	@Override
	public TextField getCasillaFormato() {
		return this.txt_casilla_684;
	}

	/**
	 * Looks up the CDialogC685 controller again on every call instead of keeping a reference to
	 * it.
	 */
	public Label getValorRegistCargados() {
		CDialogC685 c685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		return c685.getLblRegistCargados();
	}

	public Label getValorRegistRechazados() {
		CDialogC685 c685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		return c685.getLblRegistRechazados();
	}

	@FXML
	public void openCasilla685() {
		AnchorPane root = (AnchorPane) (Object) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getRoot();
		Logica.openPopDialogoPrincipal2(root);
	}

	@FXML
	public void openCasilla684() {
		AnchorPane root = (AnchorPane) (Object) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_684).getRoot();
		Logica.openPopDialogoPrincipal2(root);
		// Focus is requested on the sub-dialog's root after it has been opened.
		root.requestFocus();
	}

	@FXML
	public void btnAceptar() {
		ControladorFormulario controller = (ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
		BigDecimal c684 = null, c685 = null, suma = null;

		// Emptiness is checked on the raw getText values, while the values used for parsing come
		// from TextFormat.getTextFormat.
		if ((txt_casilla_684.getText() == null || txt_casilla_684.getText().isEmpty())
				&& (txt_casilla_685.getText() == null || txt_casilla_685.getText().isEmpty())) {
			// Both fields empty clears casilla 171 instead of writing 0.
			controller.getTxt_casilla_171().setText("");
		} else {
			if (TextFormat.getTextFormat(txt_casilla_684) != null
					&& TextFormat.getTextFormat(txt_casilla_684).trim().length() > 0) {
				c684 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_684));
			} else {
				c684 = new BigDecimal(0.0);
			}

			if (TextFormat.getTextFormat(txt_casilla_685) != null
					&& TextFormat.getTextFormat(txt_casilla_685).trim().length() > 0) {
				c685 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_685));
			} else {
				c685 = new BigDecimal(0.0);
			}

			// Example: 100 + 50.45 = 150.45, setScale with HALF_EVEN gives 150.4 and Math.round
			// gives 150, so "150" is written. A sum equal to zero is written as "0".
			suma = c684.add(c685).setScale(1, RoundingMode.HALF_EVEN);
			if (suma.compareTo(BigDecimal.ZERO) == 0) {
				controller.getTxt_casilla_171().setText("0");
			} else {
				controller.getTxt_casilla_171().setText(Long.toString(Math.round(suma.doubleValue())));
			}
		}

		// The section is recalculated after casilla 171 is set, whether it was cleared or filled.
		controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
		cerrarVentana();
	}

}
