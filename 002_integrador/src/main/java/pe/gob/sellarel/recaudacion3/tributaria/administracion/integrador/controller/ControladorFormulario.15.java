package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaError;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionCambioRegimen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	
	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	
	@FXML
	private Label lbltituloAfectacionRegimenRenta;
	
	//Casillas Texto
	@FXML
	private TextField txt_casilla_347;
	@FXML
	private TextField txt_casilla_352;
	@FXML
	private TextField txt_casilla_351;
	@FXML
	private TextField txt_casilla_353;
	@FXML
	private TextField txt_casilla_343;
	@FXML  
	private TextField txt_casilla_342;

	
	//MYPE
	@FXML
	private TextField txt_casilla_315;//C315
	@FXML
	private TextField txt_casilla_380;//C380
	@FXML
	private TextField txt_casilla_340;//C340
	@FXML
	private TextField txt_casilla_173;//C173
	@FXML
	private TextField txt_casilla_182;//C182
	@FXML
	private TextField txt_casilla_312;//C312
	@FXML
	private TextField txt_casilla_301;//C301
	@FXML
	private TextField txt_casilla_341;//C341
	
	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
	
	//IGV
	@FXML
	private RadioButton txt_casilla_887_010101;
	@FXML
	private RadioButton txt_casilla_887_010101C;
	
	//IVAP
	@FXML
	private RadioButton txt_casilla_867_010106;
	
	//RENTA
	@FXML
	private RadioButton txt_casilla_861_030301;
	@FXML
	private RadioButton txt_casilla_861_031101;
	@FXML
	private RadioButton txt_casilla_861_031201;
	@FXML
	private RadioButton txt_casilla_861_033101;
	@FXML
	private RadioButton txt_casilla_861_034101;
	
	@FXML
	private RadioButton txt_casilla_861_030301C;
	
	@FXML
	private ToggleGroup bgr3;
	
	@FXML
	private ToggleGroup bgr4111121;
	
	public boolean mostrarMensaje=true;
	
	private boolean resumen_Casilla;
	private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
	
	private String codTriAlt="";
	private String codTriBaj="";	
	private String codTriAlt_aux = "";	
	private List<String> listTributosAfecto = new ArrayList<>();
	Date fechaVencimientoPeriodoRegistrado=null;
	
	private boolean tieneRegimenRenta=false;
	private TipoDeclaracion.ElementoTipoDeclaracion declaracionDeterminada;
	int countTabRenta=0;
	BigDecimal porcentajeRenta=null;
	
	private BigDecimal tasaMype = BigDecimal.valueOf(0.01);
	
	private boolean editantoRecuperando;
	private boolean seMostroMensajeMayor300UIT;
	
	private boolean mensajeAfectoIVAP;
	
	private String valor315cache;
	private int tabPrincipalSeleccion;
	
	private boolean edit_315;
	
	/* Calculo de la casilla (173) sin el Asistente*/
	private void calcularCasilla173_sinAsistente(Double ventasNacionales, Double exportaciones, Double ventasGrabadas){
		try {
			
			Double A = ventasGrabadas + exportaciones;
			Double B = ventasGrabadas + exportaciones + ventasNacionales;
			if(A.doubleValue()==0){
				this.txt_casilla_173.setText(VariablesEstaticas.NUMERO_0.getValor());
			}else if (B.doubleValue()==0){
				// The total can only be zero with a nonzero numerator when nacionales is negative
				// and cancels the rest exactly. In that case the numerator itself is shown instead
				// of dividing by zero.
				this.txt_casilla_173.setText(Util.formatearDecimales(A+"", 4));
			}else{
				this.txt_casilla_173.setText(Util.formatearDecimales(A / B+"", 4));
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		
	}
	
	@FXML
	private void deseleccionarIVAP(MouseEvent evento){
		// A double click clears the IVAP choice and blanks every casilla whose associated tribute
		// is IVAP. A failing casilla is logged and the rest are still cleared.
		if(evento.getClickCount()==2){
			txt_casilla_867_010106.setSelected(false);
			if(getwS_DefinicionCasillas()!=null){
				getwS_DefinicionCasillas().forEach(x->{
					try {					
						if(Objects.equals(x.getCodTriAso(), Tributos.TRIBUTO_IVAP.toString())){
							CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+x.getStrCasilla());
							((TextField)cas.getControlCasilla()).setText("");
						}
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});	
			}
		}

	}
	
	@FXML
	private void deseleccionarIGV(MouseEvent evento){
		// Unselecting by double click is allowed only for non-ORIGINAL declarations. The combo
		// must already hold a value.
		if(!txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
			if(evento.getClickCount()==2){
				txt_casilla_887_010101.setSelected(false);
				txt_casilla_887_010101C.setSelected(false);
				desactivarPregunta12Meses(true);
				
			}
		}

	}
	
	@FXML
	private void deseleccionarRenta(MouseEvent evento){
		if(!txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
			if(evento.getClickCount()==2){
				txt_casilla_861_034101.setSelected(false);
				txt_casilla_861_030301C.setSelected(false);
				txt_casilla_861_031101.setSelected(false);
				txt_casilla_861_030301.setSelected(false);
				txt_casilla_861_033101.setSelected(false);
				txt_casilla_861_031201.setSelected(false);
			}
		}
	}
	
	@FXML
	private void modificacionAfectacionRegimenRenta() {
		try {
			seMostroMensajeMayor300UIT=false;
			edit_315=false;
			valor315cache=null;
			
			// With no renta radio selected, only the MYPE check and the tab check below run.
			if(bgr3.getSelectedToggle()!=null){
				txt_casilla_380.setDisable(false);
				coeficienteRenta=null;
				porcentajeRenta=null;
				Toggle togleRenta=bgr3.getSelectedToggle();
				RadioButton rdbRenta = (RadioButton) togleRenta.getToggleGroup().getSelectedToggle();
				String renta=this.codRegimenSeleccionado();
				countTabRenta=0;
				boolean valida=true;
				if (!renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
					
					System.out.println(":::::::::::: verificar tributos afectos: "+Constantes.MANEJADOR_JSON.toJson(listTributosAfecto) + " = "+renta);
					boolean estaAfecto = verificarTributoAfecto(renta);
					if (estaAfecto) {
						LOGGER.info("TRIBUTO DE RENTA SELECCIONADO: ESTA AFECTO. NO LLAMA AL METODO DE VALIDACION POR CAMBIO DE REGIMEN");
					} else {
						LOGGER.info("TRIBUTO DE RENTA SELECCIONADO: NO ESTA AFECTO. LLAMA AL METODO DE VALIDACION POR CAMBIO DE REGIMEN");
						
						LogicaControls.propsRegion(new Region[]{txt_casilla_340,txt_casilla_341,txt_casilla_182,txt_casilla_353,txt_casilla_351,txt_casilla_352,txt_casilla_347,txt_casilla_342,txt_casilla_343}, false, null, null);

						RespuestaError<List<WSValidacionCambioRegimen>> valid = getValidacionCambioRegimen(renta);
						
						if(valid!=null && valid.getErrors()!=null){
							AtomicReference<String> mensaje=new AtomicReference<>("");
							AtomicBoolean errorPermite=new AtomicBoolean(false);
							System.out.println("Errores: "+valid.getErrors());
							valid.getErrors().stream().forEach(x->{
								mensaje.set(mensaje.get()+x.getMsg()+"\n");
								// An error with code 42222 lets the regime change stand even
								// though the messages are still collected. Errors with any other
								// code never set this flag.
								if(x.getCod().equals("42222")){
									errorPermite.set(true);
								}
							});
							mensaje.set(mensaje.get()+" ");
							
							// When blocked, the radio is cleared at once. Only after the user
							// accepts the message is the afecto regime reselected, later on the FX
							// thread.
							if(!mensaje.get().isEmpty() && !errorPermite.get()){
								valida=false;	
								rdbRenta.setSelected(false);
								
								AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensaje.get(), IconoMensaje.INFO,
										new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, new Callable[]{()->{	
											
												Platform.runLater(() -> {
													try {
														seleccionarRegimenAfecto();
													} catch (Exception e) {
														LOGGER.error(Util.getStackTraceFromException(e));
													}
												});	
									return null;
								}});
								
							}
						}

				}
				}
				if(valida){
					editantoRecuperando=false;
					txt_casilla_380.setText("");
					txt_casilla_301.setText("");
					txt_casilla_312.setText("");
					txt_casilla_315.setText("");
					
					if (renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
						txt_casilla_312.setDisable(false);
						txt_casilla_312.setEditable(true);
					} else {
						txt_casilla_312.setDisable(true);
					}
					
					quitarRequeridoC380(renta);
					
					if(tieneRegimenRenta){
						// On the first regime change of a period that already has a renta regime,
						// the previous alta code becomes the baja code and the new code is kept as
						// the pending alta. Once codTriBaj is set, later changes leave it alone.
						if(codTriBaj.isEmpty() && (codTriAlt_aux!=null && !codTriAlt_aux.isEmpty())){							
							codTriBaj=codTriAlt_aux;
							codTriAlt_aux=renta;
						}				
						
					}

					codTriAlt=renta;
					
				}

				
			}
			
			validacionMYPE();
			
			// A value of 0 points the main tab back to Información General while any of its
			// required fields is empty. A value of -1 means no redirection.
			if(LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL))!=null){
				tabPrincipalSeleccion = 0;
			} else {
				tabPrincipalSeleccion = -1;
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}		
	}
	
	
	private void quitarRequeridoC380(String renta) throws Exception{

		
		// && binds tighter than ||. MYPE drops the C380 requirement only at or below 300 UIT,
		// while régimen especial and convenio de estabilidad always drop it. Convenio is the only
		// code compared without regard to case.
		if (renta.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
				|| renta.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())
				|| renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && ingresosAcumuladosEsMenorOigualA300uit()) {
			OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA,"C380");
		}else{
			OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.RENTA,"C380");
		}
	}
	
	private void validacionMYPE(){
		if(codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())){
			try {
				if(ingresosAcumuladosEsMenorOigualA300uit()){
					tasaMype = BigDecimal.valueOf(0.01);
					
					if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))){
						// Casilla 312 is casilla 301 times 1%, rounded half-up to whole units. For
						// example, 12350 gives 123.50, which rounds to 124.
						BigDecimal val312 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301)).multiply(tasaMype).setScale(0, RoundingMode.HALF_UP);
						txt_casilla_312.setText(val312.toString());
					}
				}else if(ingresosAcumuladosEsMayorA300uit() && ingresosAcumuladosEsMenorOigualA1700uit() && primerPeriodoSuperadoMYPE()){
					txt_casilla_861_031201.setSelected(true);
					mostrarOpcionesEntre300UIT_1700UIT(AppScreen.getTextoBundle("INF009"));
				}else if(ingresosAcumuladosEsMayorA1700uit()){
					mostrarOpcionesMayor1700UIT(AppScreen.getTextoBundle("MENSAJE_INGRESOS_SUPERAN_1700_UIT"));
				}

				// Whatever income band applied, any selection left in bgr4111121 is cleared.
				if(this.bgr4111121.getSelectedToggle() != null){
					this.bgr4111121.getSelectedToggle().setSelected(false);
				}
				
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		
		// This runs for every regime, not only MYPE.
		funcionalidadValidacionMYPE_Agosto();
	}
	
	
	private String getCodDepend(){
		if(VariablesGlobales.getDatosUsuario()!=null && VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto()!=null){
			return VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend();
		}
		// Null when no user data or user bean is loaded.
		return null;
	}
	
	private void validarTamanioContribuyente() {
		// Offline the combo is always enabled. Online it is enabled only for contribuyente size 3
		// with an ORIGINAL declaration. getValue() must not be null here.
		txt_casilla_895.setDisable(  VariablesGlobales.hayInternet() && ( getTamanioContribuyente()!= 3 || !txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL) ) );
	}
	
	/* Ajusta la afectacion al regimen de renta segun el tipo de declaracion */
	private void validacionAfectacionRegimenRenta() {
		// Deferred to the FX thread, so it runs after the caller returns and reads the combo value
		// as set by then.
		Platform.runLater(()->{
			try {
				mensajeAfectoIVAP=false;
				    validarTamanioContribuyente(); 
					if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
						// The IVAP notice is shown only when the summary carries an amount for 340
						// and IVAP is not among the afecto tributes. IVAP is then preselected.
						if (resumen_Casilla && (this.getResumenCasillaContenido().getMtoCas340()!=null) &&
								!verificarTributoAfecto(Tributos.TRIBUTO_IVAP.toString())) {
							try{
								mensajeAfectoIVAP=true;
								Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF006"),IconoMensaje.INFO);												
								txt_casilla_867_010106.setSelected(true);
								
							}catch(Exception ex){
								LOGGER.error(Util.getStackTraceFromException(ex));
							}
							lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN"));
							
						} 
						
						// For ORIGINAL declarations IGV is always preselected. IVAP is also
						// preselected whenever it is afecto.
						txt_casilla_887_010101.setSelected(true);
						desactivarPregunta12MesesInicio(false);
						if(verificarTributoAfecto(Tributos.TRIBUTO_IVAP.toString())){
							txt_casilla_867_010106.setSelected(true);
						}
						
						System.out.println("::::: listTributosAfecto: "+listTributosAfecto);
						seleccionarRegimenAfecto();
						
						if(mostrarMensaje){
							try {
								mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF007"));
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
						
					}
					else if(txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)||txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)){						
						//Tributo de Alta
						cargarTributoAlta();
						
						lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
						if(mostrarMensaje){
							try {
								mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));
								
							} catch (Exception ex) {
								LOGGER.error(Util.getStackTraceFromException(ex));
							}
						}
					}
					
					validacionesFinales();
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
		
	}
	
	/**Determina tipo de declaración**/
	private void determinarTipoDeclaracion(Integer CantidadDeclaracionesJuradas, Boolean TieneLibroElectronico){
		Platform.runLater(()->{
			try {

				// The type stored in the period data takes precedence over the count of filed
				// declarations. Any stored type other than SUSTITUTORIA or RECTIFICATORIA is
				// treated as ORIGINAL.
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getTipoDeclaracion() != null && getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo() != null) {
					String tipoDeclaracion = getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo();
					TipoDeclaracion.ElementoTipoDeclaracion tipoBD = TipoDeclaracion.toTipoDeclaracion(tipoDeclaracion);

					//#1: El tipo de declaracion viene registrado en los datos del periodo
					if (tipoBD.equals(TipoDeclaracion.SUSTITUTORIA)) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.SUSTITUTORIA);
							declaracionDeterminada = TipoDeclaracion.SUSTITUTORIA;
							cargandoResumenCasilla();
							validacionDeclaracionSustitutoriaRectificatoria();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					} else if (tipoBD.equals(TipoDeclaracion.RECTIFICATORIA)) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.RECTIFICATORIA);
							declaracionDeterminada = TipoDeclaracion.RECTIFICATORIA;
							cargandoResumenCasilla();
							validacionDeclaracionSustitutoriaRectificatoria();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
					} else {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.ORIGINAL);
							declaracionDeterminada = TipoDeclaracion.ORIGINAL;
							cargandoResumenCasilla();
							validacionDeclaracionOriginal();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
					}
				} else if (CantidadDeclaracionesJuradas!= null) {

					//#2: No se ha presentado Declaración Jurada para el periodo seleccionado.
					if (CantidadDeclaracionesJuradas== 0) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.ORIGINAL);
							declaracionDeterminada = TipoDeclaracion.ORIGINAL;
							cargandoResumenCasilla();
							validacionDeclaracionOriginal();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
	
					//#3: Se ha presentado 1 o más Declaraciones Juradas para el periodo seleccionado.
					} else if (CantidadDeclaracionesJuradas> 0) {
						// fechaVencimientoPeriodoRegistrado must be set before this runs when
						// declarations exist. If it is null, the failure is only logged and no
						// type is set. The conversion uses the machine's time zone.
						LocalDate fechaVencimiento = fechaVencimientoPeriodoRegistrado.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
						LocalDate fechaPresentacion = LocalDate.now();
						
						//#4: Presentación hasta la fecha de vencimiento: sustitutoria
						if (fechaPresentacion.isBefore(fechaVencimiento) || fechaPresentacion.isEqual(fechaVencimiento)) {
							try {
								txt_casilla_895.setValue(TipoDeclaracion.SUSTITUTORIA);
								declaracionDeterminada = TipoDeclaracion.SUSTITUTORIA;
								cargandoResumenCasilla();
								validacionDeclaracionSustitutoriaRectificatoria();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						} else if (fechaPresentacion.isAfter(fechaVencimiento)) {
							//#5: Presentación posterior a la fecha de vencimiento: rectificatoria
							try {
								txt_casilla_895.setValue(TipoDeclaracion.RECTIFICATORIA);
								declaracionDeterminada = TipoDeclaracion.RECTIFICATORIA;
								cargandoResumenCasilla();
								validacionDeclaracionSustitutoriaRectificatoria();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
					}
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		});
	}

}
