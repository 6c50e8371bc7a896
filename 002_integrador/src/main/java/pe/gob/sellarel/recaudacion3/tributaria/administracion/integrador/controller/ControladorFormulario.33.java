package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.Serializable;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	@FXML
	private Label lblNombreFormulario;
	@FXML
	private VBox pop_up_content2;

	@FXML
	private TextField txt_casilla_101;
	@FXML
	private TextField txt_casilla_103;
	@FXML
	private TextField txt_casilla_108;
	@FXML
	private TextField txt_casilla_364;

	@FXML
	private TextField txt_casilla_172;

	@FXML
	private TextField txt_casilla_345;
	@FXML
	private TextField txt_casilla_342;
	@FXML
	private TextField txt_casilla_307;
	@FXML
	private TextField txt_casilla_317;
	@FXML
	private TextField txt_casilla_185;

	@FXML
	private TextField txt_casilla_161;
	@FXML
	private TextField txt_casilla_111;

	@FXML
	private TextField txt_casilla_160;
	@FXML
	private TextField txt_casilla_162;
	@FXML
	private TextField txt_casilla_189;

	@FXML
	private RadioButton txt_casilla_887_010101C;
	@FXML
	private RadioButton txt_casilla_867_010106;
	@FXML
	private RadioButton txt_casilla_861_033101;

	@FXML
	private RadioButton txt_casilla_866_si;
	@FXML
	private RadioButton txt_casilla_866_no;
	@FXML
	private RadioButton txt_casilla_361_si;

	@FXML
	private ToggleGroup bgr1;
	private int numero_Errores = 0;
    private ObservableList<TipoMoneda> itemsTipoMoneda;
	private String dj_Completa_Simplificada = "";
    private IErrorFormularioDao errorFormularioDao;
    private IParamConfigDAO paramConfigDAO;
	private IParamDetaDAO paramDetaDAO;
	private List<WSDefinicionCasilla> wS_DefinicionCasillas;
	public Informacion INFORMACION_FORMULARIO;
	@FXML
	private TextField txt_casilla_007;

	@FXML
	public void habilitar_btn_principal_agregar() {
		// Reset on every call. Nothing else in this method changes it, so the success branches
		// depend only on the field checks.
		numero_Errores = 0;

		String sC189 = TextFormat.getTextFormat(txt_casilla_189);
		String sC345 = TextFormat.getTextFormat(txt_casilla_345);
		String sC307 = TextFormat.getTextFormat(txt_casilla_307);
		boolean bC189 = Util.esDouble(sC189);
		boolean bC345_select = txt_casilla_867_010106.isSelected();
		boolean bC345 = Util.esDouble(sC345);
		boolean bC307 = Util.esDouble(sC307);

		// Compared ignoring case. Any other value, including the initial "", shows no message at
		// all.
		if (dj_Completa_Simplificada.equalsIgnoreCase("Completo")) {
			// Completa considerar 189,345 y 307
			// 345 solo se valida si txt_casilla_867_010106 esta seleccionado; en caso contrario
			// omitir.
			if (bC189 && (bC345 || !bC345_select) && bC307) {
				// Caso 189,345 y 307 con valores correctos
				Double cas189 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_189));
				// When 867_010106 is not selected, 345 stays 0 and passes the non-negative check
				// without being read.
				Double cas345 = 0.0;
				Double cas307 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_307));
				if (bC345_select) {
					cas345 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_345));
				}

				// A value that parses but is negative gets no message, because only the success
				// message is shown here.
				if (cas189 >= 0 && cas345 >= 0 && cas307 >= 0) {
					if (numero_Errores == 0) {
						try {
							Logica.mostrarMensajeAceptar(
									AppScreen.getTextoBundle("MENSAJE_CASILLAS_LLENADAS_CORRECTAMENTE"), IconoMensaje.CORRECTO);
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					}
				}
			} else {
				// Builds a list of the failing casillas, e.g. "189, 307" with num = 2. num chooses
				// the singular or plural bundle message.
				int num = 0;
				String casillas = "";

				// 189
				if (!bC189) {
					casillas += "189";
					num += 1;
				}
				// 345
				if (!bC345 && bC345_select) {
					if (casillas.length() > 0) {
						casillas += ", ";
					}
					casillas += "345";
					num += 1;
				}
				// 307
				if (!bC307) {
					if (casillas.length() > 0) {
						casillas += ", ";
					}
					casillas += "307";
					num += 1;
				}

				String mensaje = "";
				if (num == 1) {
					try {
						mensaje = AppScreen.getTextoBundle("MENSAJE_LA_CASILLA") + " " + casillas + " " + AppScreen.getTextoBundle("MENSAJE_NO_VALOR_NEGATIVO_VACIO");
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				} else {
					try {
						mensaje = AppScreen.getTextoBundle("MENSAJE_LAS_CASILLAS") + " " + casillas + " " + AppScreen.getTextoBundle("MENSAJE_NO_VALORES_NEGATIVOS_VACIOS");
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				}

				// If a bundle lookup failed, mensaje is still "" and an empty warning is shown.
				Logica.mostrarMensajeAceptar(mensaje, IconoMensaje.WARN);
			}
		} else if (dj_Completa_Simplificada.equalsIgnoreCase("Simplificado")) {
			// Simplificado considerar solo 189 y 307
			if (bC189 && bC307) {
				// Caso 189 y 307 con valores correctos
				Double cas189 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_189));
				Double cas307 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_307));

				if (cas189 >= 0 && cas307 >= 0) {
					if (numero_Errores == 0) {
						try {
							Logica.mostrarMensajeAceptar(
									AppScreen.getTextoBundle("MENSAJE_CASILLAS_LLENADAS_CORRECTAMENTE"), IconoMensaje.CORRECTO);
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					}
				}
			} else {
				try {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLAS_189_307_NO_VALORES_NEG_VAC"), IconoMensaje.WARN);
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		}

	}

	/*
	 * Habilita 172, 160 y 162 si txt_casilla_861_033101 esta seleccionado; si no, las pone en 0 y las deshabilita.
	 */
	public void habilitar_deshabilitar_C172_160_162() {
		// Runs later on the FX application thread, so callers on other threads are allowed, but
		// the change has not happened yet when this method returns.
		Platform.runLater(()->{ 
			try{
				if (txt_casilla_861_033101.isSelected()) {
					txt_casilla_172.setDisable(false);
					txt_casilla_160.setDisable(false);
					txt_casilla_162.setDisable(false);
				} else {
					// Each field is zeroed before it is disabled, so a disabled field keeps no
					// earlier amount.
					txt_casilla_172.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_172.setDisable(true);
					txt_casilla_160.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_160.setDisable(true);
					txt_casilla_162.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_162.setDisable(true);
				}
			}catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
	}

	private void setEditableTXT(TextField txt,boolean estado){
		if(txt!=null){
			txt.setEditable(estado);
		}
	}

	
	private void desactivarPregunta12MesesInicio(boolean estado) {
		txt_casilla_866_no.setDisable(estado);
		txt_casilla_866_si.setDisable(estado);
		// Disabling also forces "no", so the question still holds an answer.
		if(estado){
			txt_casilla_866_no.setSelected(true);
		}
	}
	private void desactivarPregunta12Meses(boolean estado){
		desactivarPregunta12MesesInicio(estado);
		// Passes true for every value of estado.
		desaparecerCasillasNoGravadas12Meses(true,"");
	}
	@FXML
	public void btnRadioGvConvenio() {
		// With no toggle selected in bgr1, the 12-month question is disabled.
		desactivarPregunta12Meses(bgr1.getSelectedToggle() == null);
		validarConvenio();
	}
	
	private void validarConvenio(){
		try{
			// Each field is editable if the convenio radio is selected or a variable rate exists
			// for that casilla. An exception on one line skips all the lines after it.
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C101"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("101") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C103"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("103") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C161"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("161") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C163"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("163") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C108"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("108") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C111"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("111") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C115"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("115") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C117"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("117") != null);
		}catch(Exception e){
			LOGGER.error("ERROR AL CARGAR RADIO CONVENIO:"+Util.getStackTraceFromException(e));
		}
	}
	
	public void deshabilitarCasillas_101_103_108_111() {
		// This only locks the fields. Making them editable again is done in validarConvenio.
		if (!txt_casilla_887_010101C.isSelected()) {
			txt_casilla_101.setEditable(false);
			txt_casilla_103.setEditable(false);

			txt_casilla_108.setEditable(false);
			txt_casilla_111.setEditable(false);
		}
	}
	
	
	@FXML
	public void llenarPagosPrevios()throws Exception{}	
	@FXML
	private void funcionalidad_casilla_172() {
		// Both fields must hold parseable numbers. A parse error is not caught here.
		Double c_172 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_172));
		Double c_161 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_161));
		// Example: c_161 = 1000 gives limits of 500 (50%) and 250 (25%).
		Double comparador_50 = (double) (c_161 * (50.00 / 100));
		Double comparador_25 = (double) (c_161 * (25.00 / 100));
		
		String ddpubigeo = VariablesGlobales.getDatosUsuario().getDdpUbigeo();
		// A missing ubigeo matches no list entry, so the 25% limit applies.
		if (ddpubigeo == null || ddpubigeo == "") {
			ddpubigeo = null;
		}
		String[] lista_ubigeo = this.funcion_lista_ubigeo();

		/**
		 * LISTA DE UBIGEO EMPRESAS
		 */
		int lista_ubigeo_length = this.funcion_lista_ubigeo().length;
		boolean encontro = false;
		// No early exit. encontro only records whether any entry matched.
		for (int i = 0; i < lista_ubigeo_length; i++) {
			if (lista_ubigeo[i].equals(ddpubigeo) == true) {
				encontro = true;
			}
		}

		// PRIMERO RECORRER PARA VERIFICAR SI EL UBIGEO PERTENECE A LA LISTA
		// MENCIONADA.
		if (encontro == true) {
			// A listed ubigeo allows up to 50% of 161. All others allow up to 25%. If the limit is
			// exceeded, 172 is cleared even when showing the message failed.
			if (c_172 > comparador_50) {
				try {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_172_NO_MAYOR_50_162"), IconoMensaje.WARN);
				} catch (Exception e) {
				}
				txt_casilla_172.setText("");

				return;
			}

		}

		else if (c_172 > comparador_25) {
			try {
				Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_172_NO_MAYOR_25_162"), IconoMensaje.WARN);
			} catch (Exception e) {
			}
			txt_casilla_172.setText("");
			return;

		}

	}

	private String[] funcion_lista_ubigeo() {

		// Six-digit ubigeo codes compared by exact string equality.
		String[] lista = new String[] { "160101", "160102", "160103", "160104", "160105", "160106", "160107", "160108",
				"160110", "160112", "160113", "160201", "160202", "160205", "160206", "160210", "160211", "160301",
				"160302", "160303", "160304", "160305", "160401", "160402", "160403", "160404", "160501", "160502",
				"160503", "160504", "160505", "160506", "160507", "160508", "160509", "160510", "160511", "160601",
				"160602", "160603", "160604", "160605", "160606", "160701", "160702", "160703", "160704", "160705",
				"160706", "160801", "160802", "160803", "160804", "170101", "170102", "170103", "170104", "170201",
				"170202", "170203", "170204", "170301", "170302", "170303", "250103", "250104", "250201", "250202",
				"250203", "250204", "250401" };

		return lista;

	}

	/**
	 * Valida el coeficiente de la casilla 364 segun el mes del periodo (casilla 007).
	 * Devuelve "0" si el valor no es valido y "1" en otro caso.
	 */
	private String funcionalidad_validar_364() {
		// "1" means valid. It is also the result when 361 "si" is not selected or the month has no
		// range.
		String flag = "1";

		try{
		Double val_364 = null;
		// The first two characters of 007 are taken as the month. Shorter text throws and ends in
		// the catch.
		String periodo_MES = TextFormat.getTextFormat(txt_casilla_007).substring(0, 2);

		if (txt_casilla_361_si.isSelected()) {
			if (!"".equals(TextFormat.getTextFormat(txt_casilla_364)) || TextFormat.getTextFormat(txt_casilla_364) != null) {
				val_364 = Double.parseDouble(TextFormat.getTextFormat(txt_casilla_364));
			}

			// Example: month "03" accepts 0.0001 to 0.0025 inclusive. The upper bound grows by
			// month and is the same for "05" to "07". Any other month is not checked.
			switch (periodo_MES) {

			case "02":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0013)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_13"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}

				break;
			case "03":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0025)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_25"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}

				break;
			case "04":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0038)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_38"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}
				break;
			case "05":
			case "06":
			case "07":
				if (!(val_364 >= 0.0001 && val_364 <= 0.005)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_50"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}
				break;
			default:
				break;
			}

		}
		}catch(Exception e){
			// Any failure, such as an empty or non-numeric 364 or a short 007, returns "0" without
			// a message.
			flag=VariablesEstaticas.NUMERO_0.getValor();
		}
		return flag;
	}

    /**
     * Created on first use and reused afterwards. The same applies to the two getters below.
     */
    public IParamDetaDAO getParamDetaDAO() {
		if(paramDetaDAO==null){
			paramDetaDAO=PersistenciaFactory.crearParamDetaDAO();
		}
		return paramDetaDAO;
	}
    public IParamConfigDAO getParamConfigDAO(){
    	if(paramConfigDAO==null){
    		paramConfigDAO=PersistenciaFactory.crearParamConfigDAO();
    	}
    	return paramConfigDAO;
    }
    public IErrorFormularioDao getErrorFormularioDao() {
		if(errorFormularioDao==null){
			errorFormularioDao=PersistenciaFactory.crearErrorFormularioDao();
		}
		return errorFormularioDao;
	}

	public List<WSDefinicionCasilla> getwS_DefinicionCasillas() {
		try{
			// Loaded and linked only once. Later calls return the cached list, even if linking
			// stopped partway.
			if(wS_DefinicionCasillas==null){
			wS_DefinicionCasillas=PersistenciaFactory.crearDefinicionCasillaDAO().obtenerDefinicionCasillas(AppScreen.FUNCIONES_GENERALES.obtenerIdiomaSeleccionado());
		
			// Restarts the session and throws to the outer catch, so this call returns null.
			if(wS_DefinicionCasillas==null){
				reiniciarSession();
				throw new Exception("NO EXISTE DEFINICION DE CASILLA");
			}
			if(OperacionCasilla.getExpresionesContenidos()==null){
				// Expressions are fetched only when not already loaded. They are shared across all
				// definitions.
				OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
			}
			if(OperacionCasilla.getExpresionesContenidos()==null){
				reiniciarSession();
			}
			for(WSDefinicionCasilla dc:wS_DefinicionCasillas){
				// For each definition, every expression is scanned, and the calculation,
				// condition, "yes" and "no" expressions are attached by numeric match. parseInt
				// makes "007" and "7" equal.
				OperacionCasilla.getExpresionesContenidos().stream().map(ec->{
					// These map steps do their work as side effects. They only run because the
					// stream ends in forEachOrdered, so that terminal step must stay. Each
					// expression passes through all three maps before the filter.
					if(Integer.parseInt(dc.getNumExpCal())==Integer.parseInt(ec.getNumExp())){
						dc.setExpresionObjeto(ec);
					}
					return ec;
				}).map(ec->{
					// A missing condition or an unparseable number skips only this link for this
					// expression.
					try{
						if(dc.getCondiciones()!=null){
						if(Integer.parseInt(dc.getCondiciones().getNumExpCon().trim())==Integer.parseInt(ec.getNumExp())){
							dc.getCondiciones().setExpresionesCalculoObjecto(ec);
						}
						}
					}catch(Exception e){
					}
					return ec;
				}).map(ec -> {
					try{
					if(dc.getCondiciones()!=null){
					if(Integer.parseInt(dc.getCondiciones().getNumExpSi().trim())==Integer.parseInt(ec.getNumExp())){
						dc.getCondiciones().setExpresionesSiCumpleObjeto(ec);
					}
					}
					}catch(Exception e){
					}
					return ec;
				}).filter(ec -> (dc.getCondiciones()!=null&&dc.getCondiciones()!=null && dc.getCondiciones().getNumExpNo()!=null
						&&Integer.parseInt(dc.getCondiciones().getNumExpNo().trim())==Integer.parseInt(ec.getNumExp()))).forEachOrdered(ec -> {
					dc.getCondiciones().setExpresionesNoCumpleObjeto(ec);
				});
			}
			}
		}catch(Exception exception){
			exception.printStackTrace();
			LOGGER.error("ERROR AL CARGAR DEFINCION DE CASILLA", exception);
		}
		return wS_DefinicionCasillas;
	}

	public VBox getPop_up_content2() {
		return pop_up_content2;
	}

	public TextField getTxt_casilla_342() {
		return txt_casilla_342;
	}

	public TextField getTxt_casilla_317() {
		return txt_casilla_317;
	}

	public TextField getTxt_casilla_185() {
		return txt_casilla_185;
	}

	/**
	 * The title is the form id and name. complemento is not read. On failure the label keeps its
	 * text.
	 */
	private void setNombreTituloFormulario(String complemento) {
		try {
			lblNombreFormulario.setText(INFORMACION_FORMULARIO.getId() + " "
					+ INFORMACION_FORMULARIO.getNombre());
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	public ObservableList<TipoMoneda> getItemsTipoMoneda() {
		// Built once from Monedas. Later calls return the same list instance.
		if(itemsTipoMoneda==null){
			itemsTipoMoneda=FXCollections.observableArrayList();
			itemsTipoMoneda.addAll(Monedas.toArray());
		}
		return itemsTipoMoneda;
	}
}
