package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Date;
import java.util.Map;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/**
 * JavaFX controller for the form screen. It fills and formats the casilla fields, checks required
 * fields per tab, and enables dependent boxes.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	//PARA LOS LOGS
	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	//formulario
	@FXML private Button btn_principal_siguiente1,btn_recuperar_preliminar,btn_importar,btn_limpiar;
	@FXML private Label lblSrMensajePrincipal,lblMensajePrincipal,lblMensajePrincipalBandeja;
	@FXML public Tab tab_det_dec, tab_det_deu, tab_inf_gen,tab_det_dec_igv_ventas,tab_det_dec_ivap,tab_det_dec_renta,tab_det_dec_igv;
	@FXML private Button btn_principal_agregar6;
	@FXML private TextField txt_casilla_343;
	@FXML private TextField txt_casilla_319;
	@FXML private TextField txt_casilla_187;
	@FXML private TextField txt_casilla_681;
	@FXML private TextField txt_casilla_682;
	@FXML private TextField txt_casilla_683;
	@FXML private RadioButton txt_casilla_867_010106;
	@FXML private ToggleGroup bgr3,bgr1;
	private boolean inicio_sistema = false;


	private DatoFormulario datoFormulario;
	public Informacion INFORMACION_FORMULARIO;

	@FXML
	private Button btn_principal_atras2;
	@FXML
	private Button btn_principal_siguiente2;
	@FXML
	private Button btn_principal_atras3;
	@FXML
	private Button btn_principal_siguiente3;
	@FXML
	private Button btn_principal_atras4;
	@FXML
	private Button btn_principal_siguiente4;
	@FXML
	private Button btn_principal_atras5;
	@FXML
	private Button btn_principal_siguiente5;
	@FXML
	private Button btn_principal_atras6;
	@FXML
	private Button btn_principal_validar6;

	@FXML
	private Label lblPase2;
	@FXML
	private Label lblDescripcionPase;
	@FXML
	private Label lblTabInformacionGeneral;
	@FXML
	private Label lblTabDetalleDeclaracion;
	@FXML
	private Label lblTabDeterminacionDeuda;

	/**
	 * Filter applied to each Pane's children in the recursive walks below.
	 */
	private final Predicate<Node> predicadoTextField;

	/**
	 * Right-aligns every TextField in the subtree.
	 */
	public void recursivosetFormatTextFieldNode(final Node nodo) {
		if (nodo != null) {
			if (nodo instanceof TextField) {
				final TextField textField = (TextField) nodo;
				textField.setAlignment(Pos.CENTER_RIGHT);
			}
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().stream().filter(predicadoTextField)
						.forEach(this::recursivosetFormatTextFieldNode);
		}
	}

	/**
	 * Fills the TextFields and DatePickers of the subtree from map, keyed by fx:id. A field whose
	 * id is absent from the map gets null text.
	 */
	public void recursivoGetTextFieldNode(final Node nodo, final Map<String, String> map) {
		if (nodo != null) {
			try {
				if (nodo instanceof TextField) {
					final TextField textField = (TextField) nodo;
					// The box number is the last "_"-separated part of the fx:id, so
					// "txt_casilla_681" looks up casilla "C681". The map is still keyed by the
					// full fx:id.
					final String[] clave = textField.getId().split("_");
					final String id = clave[clave.length - 1];
					final CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+id);
					String res=map.get(textField.getId());
					if(cas!=null && cas.getEvento()!=null && cas.getEvento() instanceof CasillaDecimalFormatListener ){
						// In a decimal-format box the user can edit, a numeric zero such as "0.00"
						// is shown empty. Read-only boxes and non-zero values go through the
						// formatter instead.
						if(textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO)==0)
							res = "";
						else
							res=((CasillaDecimalFormatListener)cas.getEvento()).formatearTexto(map.get(textField.getId()));
					}
					textField.setText(res);
				}else if ( nodo instanceof DatePicker ){
					try {
						DatePicker f=(DatePicker)nodo;
						// LocalDate.parse expects the ISO yyyy-MM-dd form. A missing or malformed
						// value is logged and the picker keeps its previous date.
						f.setValue(LocalDate.parse(map.get(f.getId())));
					}catch(Exception e){
						LOGGER.error("problemas al setear la fecha:"+Util.getStackTraceFromException(e));
					}
				}
			}catch( Exception e ) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			// Only children accepted by predicadoTextField are visited, so a container it rejects
			// is not descended into.
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().filtered(predicadoTextField).forEach(x -> recursivoGetTextFieldNode(x, map));
		}
	}

	/**
	 * Writes value into every TextField of the subtree whose id matches box id, formatted as in
	 * recursivoGetTextFieldNode.
	 */
	public void recursivoGetTextFieldValue(final Node nodo, final String value,final String id) {
		if (nodo != null) {
			try {
				if (nodo instanceof TextField) {
					final TextField textField = (TextField) nodo;
					// Matching is by substring, so an id of "18" also fills "txt_casilla_187". The
					// walk goes on through the whole tree and does not stop at the first match.
					if(textField.getId()!=null && textField.getId().contains("txt_casilla_"+id)) {
						final CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+id);
						String res=value;
						if(cas!=null && cas.getEvento()!=null && cas.getEvento() instanceof CasillaDecimalFormatListener ){
							if(textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO)==0)
								res = "";
							else
								res=((CasillaDecimalFormatListener)cas.getEvento()).formatearTexto(value);
						}
						textField.setText(res);
					}
				}
			}catch( Exception e ) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().stream().filter(predicadoTextField).forEach(nod -> recursivoGetTextFieldValue(nod, value,id));
		}
	}



	private void crearNuevodatoformulario() {
		try {
			// Stores an empty autosaved record for the current form version and number, then
			// reloads it as the inactive record. On a database or permission error, datoFormulario
			// keeps its previous value.
			getDatoFormularioDAO()
					.agregarDatoFormulario(new DatoFormulario(null, "", EstadoDatoFormulario.AUTOGUARDADO, new Date(),
							getFormularioBD().getInd_version(), getFormularioBD().getNum_formulario(), null,
							new Date()), null);
			datoFormulario = getDatoFormularioDAO().extraerDatoFormularioInactivo();
		} catch (final ExceptionBD | ExceptionSinPermiso e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}



	public void cambiarIdioma(String idioma) {
		// Reset first, for the same reason as in setInformacionPrincipal.
		AppScreen.reiniciarIdioma(idioma);
		cargarIdioma();
	}

	private void cargarIdioma() {
		// All labels share one try block, so a failing lookup leaves every label after it with its
		// old text.
		try {

			lblPase2.setText(AppScreen.getTextoBundle("MENSAJE_PASO")+" 2:");
			lblDescripcionPase.setText(AppScreen.getTextoBundle("MENSAJE_DESCRIPCION_PASO"));

			btn_recuperar_preliminar.setText(AppScreen.getTextoBundle("MENSAJE_RECUPERAR"));
			btn_importar.setText(AppScreen.getTextoBundle("MENSAJE_EXPORTAR"));
			btn_limpiar.setText(AppScreen.getTextoBundle("MENSAJE_LIMPIAR"));

			lblSrMensajePrincipal.setText(AppScreen.getTextoBundle("MENSAJE_SR_CONTRIBUYENTE")+", ");
			lblMensajePrincipal.setText(AppScreen.getTextoBundle("MENSAJE_PRINCIPAL_FORMULARIO"));
			lblMensajePrincipalBandeja.setText(AppScreen.getTextoBundle("MENSAJE_BANDEJA").toLowerCase());

			lblTabInformacionGeneral.setText(AppScreen.getTextoBundle("MENSAJE_INFORMACION_GENERAL"));
			lblTabDetalleDeclaracion.setText(AppScreen.getTextoBundle("MENSAJE_DETALLE_DECLARACION"));
			lblTabDeterminacionDeuda.setText(AppScreen.getTextoBundle("MENSAJE_DETERMINACION_DEUDA"));

			System.out.println("::::: idiomaaaaa:->"+AppScreen.getTextoBundle("MENSAJE_TEXTO_PERIODO_TRIBUTARIO")+"<---");

			btn_principal_siguiente1.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));

			btn_principal_atras2.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente2.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras3.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente3.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras4.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente4.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras5.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente5.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras6.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_agregar6.setText(AppScreen.getTextoBundle("MENSAJE_AGREGAR_BANDEJA"));
			btn_principal_validar6.setText(AppScreen.getTextoBundle("MENSAJE_VALIDAR"));

		}catch(Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Obtener la informacion del formulario
	 */
	public void setInformacionPrincipal(final FXMLDialogo ventanaPrincipal, final FXMLDialogo ventanaFormulario,
			final FuncionesGenerales funcionesGenerales, final  boolean mensaje_editando, final WS_Formulario informacionFormulario, String idioma) {
		LOGGER.info("INICIANDO FORMULARIO "+informacionFormulario.getId()+" version: ["+informacionFormulario.getVersion()+"] inicio vigencia: "+informacionFormulario.getFecha_vigencia());

		// The bundle must be reset before cargarIdioma, or the labels load in the previous
		// language.
		AppScreen.reiniciarIdioma(idioma);

		cargarIdioma();


		try {
			INFORMACION_FORMULARIO = new Informacion(informacionFormulario.getNombre(),informacionFormulario.getId(),informacionFormulario.getVersion(),VariablesEstaticas.MEDIO_PRESENTACION_0621.getValor());
		}catch(Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			// Fallback values used when the web service bean cannot supply name, id or version.
			INFORMACION_FORMULARIO = new Informacion("IGV RENTA-MENSUAL","0621","v1.0.0",VariablesEstaticas.MEDIO_PRESENTACION_0621.getValor());
		}
		cargarProperties();
		try {
			// Queued with runLater, so the message runs after the current FX event finishes.
			Platform.runLater(this::aceptarMensajeINF008);
			AppScreen.FUNCIONES_GENERALES = funcionesGenerales;
			AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL, ventanaPrincipal);
		} catch (final Exception e) {
			LOGGER.error("ERROR INGRESAR INFORMACION DEL CONTROLADOR PRINCIPAL DEL INTEGRADOR:"
					+ Util.getStackTraceFromException(e));
		}
		try {
			// The first form window registered is kept, while the main window is replaced on every
			// call.
			if (AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO) == null) {
				AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO, ventanaFormulario);
			}
			// inicializarHilo runs only when a saved form record exists. Closing the loading
			// indicator sits in its own try, so it happens even when initialization fails.
			AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {
				try {
					if(getDatoFormulario()!=null) {
						// Set before inicializarHilo runs on the startup task.
						inicio_sistema=true;
						inicializarHilo();
					}
				}catch (final Exception e1) {
					LOGGER.error(Util.getStackTraceFromException(e1));
				}
				try {
					AppScreen.FUNCIONES_GENERALES.finalizarCargando(
							FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
					if (mensaje_editando)
						Platform.runLater(() -> {
							try {
								Logica.mostrarMensajeAceptar(
										AppScreen.getTextoBundle("MENSAJE_EDITANDO_TERMINE_EDICION"), IconoMensaje.INFO);
							} catch (final Exception e2) {
								LOGGER.error(Util.getStackTraceFromException(e2));
							}
						});
				}catch (final Exception e1) {
					LOGGER.error(Util.getStackTraceFromException(e1));
				}
				return null;
			});
		} catch (final Exception e) {
			LOGGER.error("ERROR INGRESAR INFORMACION DEL CONTROLADOR PRINCIPAL DEL FORMULARIO:"
					+ Util.getStackTraceFromException(e));
		}
		System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,, fin");

		validacionDataParametria();

		System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,, termina");
	}

	private TextField[] ejecutarTab_Det_Dec(int accion) {
		try {
			// 0 is IGV ventas, 1 IGV compras, 2 IVAP and 3 renta. A section whose selector is not
			// set returns null without being checked.
			switch (accion) {
			case 0 :
				if (bgr1.getSelectedToggle() != null)
					return LogicaControls .findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS));
				break;
			case 1 :
				if (bgr1.getSelectedToggle() != null)
					return LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS));
				break;
			case 2 :
				if (txt_casilla_867_010106.isSelected())
					return LogicaControls .findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IVAP));
				break;
			case 3 :
				if (bgr3.getSelectedToggle() != null)
					return LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.RENTA));
				break;
			// Any other accion chains the sections in that order, and each section counts only
			// when its selector is active.
			default:
				// Revisa las secciones en orden hasta encontrar casillas vacias
				TextField[] txt = ejecutarTab_Det_Dec(0);
				if (txt == null) {
					txt = ejecutarTab_Det_Dec(1);
					if (txt == null) {
						txt = ejecutarTab_Det_Dec(2);
						if (txt != null && txt_casilla_867_010106.isSelected())
							return txt;
						txt = ejecutarTab_Det_Dec(3);
					}
				}
				return txt;
			}
		} catch (final Exception e) {
			// An error while checking returns null, and validSigCU02 reads null as no empty
			// required boxes.
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return null;
	}

	private TextField[] validarCompleto_Tab_det_dec_todos() {
		TextField[] res = null;

		if (bgr1.getSelectedToggle() != null) {
			res = ejecutarTab_Det_Dec(0);
			// An empty array is treated like null, so the next active section is still checked.
			if ((res == null || res.length == 0))
				res = ejecutarTab_Det_Dec(1);
		}
		if ((res == null || res.length == 0)) {
			if (txt_casilla_867_010106.isSelected())
				res = ejecutarTab_Det_Dec(2);
			if ((res == null || res.length == 0) && bgr3.getSelectedToggle() != null)
				res = ejecutarTab_Det_Dec(3);
		}
		return res;

	}

	private TextField[] validarCompleto_Tab_det_dec() {
		// Only the sub-tab on screen is checked. Within the IGV tab, ventas is checked when its
		// sub-tab is selected and compras otherwise.
		if (tab_det_dec_igv.isSelected() && bgr1.getSelectedToggle() != null) {
			if (tab_det_dec_igv_ventas.isSelected())
				return ejecutarTab_Det_Dec(0);
			else
				return ejecutarTab_Det_Dec(1);
		}

		if (tab_det_dec_ivap.isSelected() && txt_casilla_867_010106.isSelected())
			return ejecutarTab_Det_Dec(2);

		if (tab_det_dec_renta.isSelected() && bgr3.getSelectedToggle() != null)
			return ejecutarTab_Det_Dec(3);

		return null;
	}

	/**
	 * Checks only the required boxes of the main tab now selected. Returns true when none is
	 * empty, and false after listing the missing boxes or on any error.
	 */
	public boolean validSigCU02() {
		setTotalErrores(0);
		TextField[] casilla =null;
		try {
			if (tab_inf_gen.isSelected())
				casilla = LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL));
			else if (tab_det_dec.isSelected())
				casilla = validarCompleto_Tab_det_dec();
			else if (tab_det_deu.isSelected())
				casilla = LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA));

			if (casilla == null)
				return true;

			Logica.mostrarMensajeRequeridos(casilla);
			return false;

		} catch (final Exception e) {
			LOGGER.error("validSigCU02 ==>" + Util.getStackTraceFromException(e));
			return false;
		}
	}



	@FXML
	void validacionManualCasillas() {

		validarCasilla_187();
		validarCasilla_343();
		validarCasilla_319();
	}

	@FXML
	public void validarCasilla_343() {
		/*
		 * La casilla 343 se habilita solo si la casilla 683 es mayor que cero.
		 */

		String sC683 = TextFormat.getTextFormat(txt_casilla_683);
		int cont = 0;
		if (!Util.esDouble(sC683)) {
			++cont;
		}
		if (cont == 0) {
			try {
				Double cas682 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_683));
				if (cas682 > 0) {
					txt_casilla_343.setEditable(true);

				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_343.setEditable(false);
				txt_casilla_343.setText("");
			}
		}
	}

	private boolean edit_189 = false;
	private boolean edit_307= false;
	private boolean edit_345 = false;


	public boolean estaEditando189() {return edit_189;}

	public boolean estaEditando307() {return edit_307;}

	public boolean estaEditando345() {return edit_345;}

	@FXML
	public void validarCasilla_187() {
		String sC681 = TextFormat.getTextFormat(txt_casilla_681);
		int cont = 0;

		if (!Util.esDouble(sC681))
			++cont;

		if (cont == 0) {
			try {
				final Double cas681 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_681));
				// Same rule as box 343. 187 becomes editable when 681 is above zero, and it is
				// disabled and cleared only when parsing throws.
				if (cas681 > 0) {
					txt_casilla_187.setEditable(true);
				}
			} catch (final Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_187.setEditable(false);
				txt_casilla_187.setText("");
			}
		}

	}

	@FXML
	public void validarCasilla_319() {
		String sC682 = TextFormat.getTextFormat(txt_casilla_682);
		int cont = 0;

		if (!Util.esDouble(sC682))
			++cont;

		if (cont == 0) {
			try {
				final Double cas682 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_682));
				// 319 follows 682 the same way. Zero or a non-numeric 682 leaves 319 unchanged.
				if (cas682 > 0) {
					txt_casilla_319.setEditable(true);

				}
			} catch (final Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_319.setEditable(false);
				txt_casilla_319.setText("");
			}
		}
	}

	
}
