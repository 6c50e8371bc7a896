/*
 * Edits box 171 as the sum of box 684, which is editable, and box 685, which is not editable here.
 * Both fields are rounded to whole numbers as they change, and setData fills 684 only once until
 * restaturarVentana clears the editado flag. Accepting first reconciles the shared
 * PercepcionesBean with the temporary file state held on the CDialogC685 controller, then writes
 * the rounded sum to the form's box 171 and reruns the DETERMINACION_DEUDA expressions. Cancelling
 * calls resetArchivos171 on the form controller and closes.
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPerBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPiBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionesBean;

/**
 * Clase del control de la casilla 171
 */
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

	private PercepcionesBean percepcionesBean;
	/**
	 * Set by the first setData and cleared by restaturarVentana; while true, setData leaves box
	 * 684 alone.
	 */
	private boolean editado;

	public CDialogC171() {
		super();
	}

	public PercepcionesBean getPercepcionesBean() {
		return percepcionesBean;
	}

	public void setPercepcionesBean(PercepcionesBean percepcionesBean) {
		this.percepcionesBean = percepcionesBean;
	}

	public void iniciarTextos() {
		this.botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
		this.botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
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

		// Cancel path: the form's 171 file state is reset before closing, and box 171 is not
		// touched.
		controller.resetArchivos171();
		cerrarVentana();
	}

	/**
	 * Cierra la ventana del asistente
	 */
	private void cerrarVentana() {
		Logica.closePopDialogoPrincipal();
	}

	@Override
	public void restaturarVentana() {
		this.editado = false;
	}

	/**
	 * Only the first call after restaturarVentana writes 684; for example setData("50") then
	 * setData("70") leaves "50".
	 */
	public void setData(String valor684) {
		if (!this.editado) {
			txt_casilla_684.setText(valor684);
			this.editado = true;
		}
	}

	public void habilitarCasilla() {
		txt_casilla_684.setDisable(false);
	}

	public void initialize(URL url, ResourceBundle rb) {
		txt_casilla_685.setAlignment(Pos.CENTER_RIGHT);
		txt_casilla_684.setAlignment(Pos.CENTER_RIGHT);

		iniciarTextos();

		txt_casilla_684.focusedProperty().addListener(this.focoExit(txt_casilla_684));
		txt_casilla_684.textProperty().addListener(this.focoAdentro(txt_casilla_684));
		txt_casilla_685.focusedProperty().addListener(this.focoExit(txt_casilla_685));
		txt_casilla_685.textProperty().addListener(this.focoAdentro(txt_casilla_685));

		// Box 685 still has the rounding listeners attached above, so values set on it from code
		// are rounded too.
		txt_casilla_685.setEditable(false);
	}

	/**
	 * Fires on any focus change, gained or lost, not on edits; non-empty text is replaced by its
	 * whole-number rounding, and text that fails to round becomes "0" with the error logged.
	 */
	private ChangeListener focoExit(TextField elemento) {
		return (observable, oldValue, newValue) -> {
			try {
				if (!(TextFormat.getTextFormat(elemento) == null) && !TextFormat.getTextFormat(elemento).isEmpty()) {
					elemento.setText(Util.redondearDecimalAentero(TextFormat.getTextFormat(elemento)).toString());
				}
			} catch (Exception e) {
				elemento.setText("0");
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		};
	}

	/**
	 * Fires on every text change: non-empty input is replaced by its whole-number rounding and
	 * empty or null input by "". Because setText runs inside the text listener, the listener fires
	 * again with the rounded value; failures set "0" and are logged.
	 */
	private ChangeListener focoAdentro(TextField elemento) {
		return (observable, oldValue, newValue) -> {
			try {
				if (null != newValue && !((String) newValue).isEmpty()) {
					elemento.setText(Util.redondearDecimalAentero((String) newValue).toString());
				} else {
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
		return txt_casilla_684;
	}

	/**
	 * Both label getters look up the CDialogC685 controller through AppScreen on each call instead
	 * of keeping a reference.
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
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getRoot();

		Logica.openPopDialogoPrincipal2(root);
	}

	@FXML
	public void openCasilla684() {
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_684).getRoot();
		Logica.openPopDialogoPrincipal2(root);
		// Unlike openCasilla685, focus is then requested on the 684 view's root once it is open.
		root.requestFocus();
	}

	@FXML
	public void btnAceptar() {

		ControladorFormulario controller = (ControladorFormulario) AppScreen
				.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

		// The bean is synced only when one was set through setPercepcionesBean; the sum below is
		// computed either way.
		if (null != percepcionesBean) {
			if (!(TextFormat.getTextFormat(txt_casilla_684) == null)
					&& !TextFormat.getTextFormat(txt_casilla_684).equals("")) {
				// A non-empty 684 is saved to the bean first; a confirmed file load below can then
				// overwrite it with "0".
				percepcionesBean.setCasilla684(TextFormat.getTextFormat(txt_casilla_684));
			}
			
			CDialogC685 c685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
			// Without a confirmed P load, the bean's saved P data is copied into the CDialogC685
			// temporary fields so that view shows what is stored. With one, the temporary data
			// becomes a new PercepcionPerBean, a non-empty 684 is reset to "0" in field and bean,
			// and the flag is cleared so the next accept copies from the bean again.
			if (!c685.confirmaArchivoP) {
				if (percepcionesBean.getPer() != null) {
					c685.listaArchivoP_Temp = percepcionesBean.getPer().getData();
					c685.nombreArchivoP_Temp = percepcionesBean.getPer().getNombreArchivo();
					c685.montoCompPercepcionTemp = percepcionesBean.getPer().getMontoTotal();
				}
			} else {
				PercepcionPerBean perBean = new PercepcionPerBean(c685.nombreArchivoP_Temp,
						c685.montoCompPercepcionTemp, c685.listaArchivoP_Temp);
				percepcionesBean.setPer(perBean);
				if(!TextFormat.getTextFormat(txt_casilla_684).equals("")) {
						txt_casilla_684.setText("0");
						percepcionesBean.setCasilla684("0");
				}
			    c685.confirmaArchivoP = false;
			}
			// Same reconciliation for the PI load, using PercepcionPiBean and confirmaArchivoPI.
			if (!c685.confirmaArchivoPI) {
				if (percepcionesBean.getPi() != null) {
					c685.listaArchivoPI_Temp = percepcionesBean.getPi().getData();
					c685.nombreArchivoPI_temp = percepcionesBean.getPi().getNombreArchivo();
					c685.montoCompPagoTemp = percepcionesBean.getPi().getMontoTotal();
				}
			} else {
				PercepcionPiBean piBean = new PercepcionPiBean(c685.nombreArchivoPI_temp, c685.montoCompPagoTemp, c685.listaArchivoPI_Temp);
				percepcionesBean.setPi(piBean);
				if(!TextFormat.getTextFormat(txt_casilla_684).equals("")) {
						txt_casilla_684.setText("0");
						percepcionesBean.setCasilla684("0");
				}
				c685.confirmaArchivoPI = false;
			}

		}
		

		// && binds tighter than ||, so the sum is computed when either field has text; with both
		// empty, box 171 is set to "".
		if (txt_casilla_684.getText() != null && !txt_casilla_684.getText().isEmpty()
				|| (txt_casilla_685.getText() != null && !txt_casilla_685.getText().isEmpty())) {
			BigDecimal c684 = null;
			if (!(TextFormat.getTextFormat(txt_casilla_684) == null)
					&& TextFormat.getTextFormat(txt_casilla_684).trim().length() > 0) {
				c684 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_684));
			} else {
				c684 = new BigDecimal(0.0);
			}

			BigDecimal c685 = null;
			if (!(TextFormat.getTextFormat(txt_casilla_685) == null)
					&& TextFormat.getTextFormat(txt_casilla_685).trim().length() > 0) {
				c685 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_685));
			} else {
				c685 = new BigDecimal(0.0);
			}

			// A blank side counts as zero, and the sum is rounded to one decimal with HALF_UP and
			// then to a whole number; for example 120 + 35 gives "155".
			BigDecimal suma = c684.add(c685).setScale(1, RoundingMode.HALF_UP);

			if (suma.compareTo(BigDecimal.ZERO) == 0) {
				controller.getTxt_casilla_171().setText("0");
			} else {
				controller.getTxt_casilla_171().setText(Long.toString(Math.round(suma.doubleValue())));
			}
		}else {
			controller.getTxt_casilla_171().setText("");
		}
		
		// Box 171 is written before the DETERMINACION_DEUDA expressions run, so they use the new
		// total.
		controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
		cerrarVentana();
	}

}
