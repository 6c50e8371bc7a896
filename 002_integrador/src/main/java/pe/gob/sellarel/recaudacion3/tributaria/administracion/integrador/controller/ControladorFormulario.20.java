package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	private static final org.apache.log4j.Logger LOGGER = org.apache.log4j.Logger.getLogger(ControladorFormulario.class);

	@FXML
	private Button btn_principal_siguiente1;
	@FXML
	private Label lblMensajeINF008;
	@FXML
	private Label lblSrINF008;
	@FXML
	private Label lblSrMensajePrincipal;
	@FXML
	private Label lblMensajePrincipal;
	@FXML
	private Label lblMensajePrincipalBandeja;
	@FXML
	public TabPane tab_pane_principal;
	@FXML
	public TabPane tab_det_dec_principal;

	@FXML
	public Tab tab_inf_gen;
	@FXML
	public Tab tab_det_dec_igv_ventas;
	@FXML
	public Tab tab_det_dec_ivap;
	@FXML
	public Tab tab_det_dec_renta;

	@FXML
	public Tab tab_det_dec_igv;

	@FXML
	private Button btnMensajeINF008;
	@FXML
	private Button btnMensajePrincipal;

	@FXML
	private AnchorPane anchorPane_casilla_0001;

	@FXML
	private AnchorPane anchorPane105;

	@FXML
	private AnchorPane anchorPane109;

	@FXML
	private TextField txt_casilla_380;

	@FXML
	private TextField txt_casilla_109;
	@FXML
	private TextField txt_casilla_105;
	
	@FXML
	private TextField txt_casilla_110;
	@FXML
	private TextField txt_casilla_111;
	@FXML
	private TextField txt_casilla_116;
	@FXML
	private TextField txt_casilla_119;
	@FXML
	private TextField txt_casilla_173;
	@FXML
	private TextField txt_casilla_117;
	@FXML
	private TextField txt_casilla_312;

	@FXML
	private TextField txt_casilla_301;

	@FXML
	private HBox contenedorMensajeINF008;

	@FXML
	private HBox contenedorMensajePrincipal;

	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
	@FXML
	private RadioButton txt_casilla_887_010101;
	@FXML
	private RadioButton txt_casilla_867_010106;
	@FXML
	private RadioButton txt_casilla_861_030301;
	@FXML
	private RadioButton txt_casilla_861_031101;
	@FXML
	private RadioButton txt_casilla_861_033101;
	@FXML
	private RadioButton txt_casilla_866_si;
	@FXML
	private RadioButton txt_casilla_865_si;
	@FXML
	private RadioButton txt_casilla_865_no;
	@FXML
	private RadioButton txt_casillla_0001_no;
	@FXML
	private RadioButton txt_casillla_0001_si;

	@FXML
	private ToggleGroup bgr3;

	@FXML
	private ToggleGroup bgr1;

	private WSIngresosNetos ingresosNetos;

	/**
	 * Captured once when the controller is created. The EXC005 warning shows this date, which does
	 * not move if the application stays open into a new month.
	 */
	public LocalDate fechaactual = LocalDate.now();

	private final DateTimeFormatter formatteryyyyMM;
	
	public Informacion INFORMACION_FORMULARIO;
	private boolean editantoRecuperando;
	private boolean seMostroMensajeMayor300UIT;
	
	private int tabPrincipalSeleccion;

	@FXML
	private TextField txt_casilla_007;
	
	private boolean inicioSeleccion;

	/**
	 * Fetches the declared net income once and keeps it. Later calls return the kept value
	 * whatever periodo, indicadorIngresos or tipoIngresos they pass. Without internet, or when the
	 * call throws (the error is only logged), the field stays null, null is returned, and the next
	 * call tries again.
	 */
	public WSIngresosNetos obtenerDetalleIngresosDeclarados(String periodo, String indicadorIngresos,
			String tipoIngresos) {
		if(this.ingresosNetos == null){
			if (VariablesGlobales.hayInternet()) {
				try {
					RespuestaBean<WSIngresosNetos> respuesta = (RespuestaBean<WSIngresosNetos>) ManejadorConsumoServicios.getServicioRespuesta(
							AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_INGRESOS_NETOS),
							new TypeToken<RespuestaBean<WSIngresosNetos>>() {
							}, new WSParametro(INFORMACION_FORMULARIO.getId()),
							new WSParametro(VariablesGlobales.getDatosUsuario().getRUC()), new WSParametro(periodo),
							new WSParametro(indicadorIngresos), new WSParametro(tipoIngresos));
					this.ingresosNetos = respuesta.getResultado();
					LOGGER.debug(":::::::::::::::::::::::: Ingresos Declarados= "
							+ Constantes.MANEJADOR_JSON.toJson(this.ingresosNetos));
					
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		}
		return this.ingresosNetos;
	}

	public TextField getTxt_casilla_301() {
		return txt_casilla_301;
	}

	@FXML
	public void mostrarInformacion301() {
		// Characters 4 to 6 of the YYYYMM period are the month, e.g. "202408" gives 8. The period
		// string must be at least 6 characters long.
		Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6)); // periodo es mes
		// el detalle de ingresos solo se muestra para el Regimen Renta de la MYPE, despues de enero
		if ( (codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) &&
				periodo > Meses.MES_ENERO.getNumeroMes()) {
			try {
				AnchorPane root =(AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_INGRESOS_NETOS).getRoot();
				
				ControladorIngresosNetos controller = (ControladorIngresosNetos) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_INGRESOS_NETOS).getController();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null
						&& getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null) {
					controller.setData(getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos(), getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());
				}		
				Logica.openPopDialogoPrincipal(root);
				
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
	}

	private void funcionalidad_casilla301() {
		// While editantoRecuperando is set, none of the casilla 301 messages are shown.
		if (editantoRecuperando) {
			return;
		}
		try {
			if(tab_det_dec_renta.isSelected()) {
				quitarRequeridoC380(codRegimenSeleccionado());
				Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6)); // periodo es mes
				if ( codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
					System.out.println("... validando si es mayor de 300uit y menor de 700uit");
					// The 300–1700 UIT range is tested before the above-1700 case, so at most one
					// of the two dialogs is shown per call.
					if (ingresosAcumuladosEsMayorA300uitYmenorIguala1700uit()) {
						System.out.println("muestra mensaje aceptar de 301");
						mensajeAceptar301();		
					} else if ( ingresosAcumuladosEsMayorA1700uit() ) { 
						// mostrar mensaje aceptar cancelar
						mensajeAceptarCancelar301();		
					}
					//==================  Mostrar Mensaje 4 ===================================
					
					// Este mensaje se muestra para las MYPEs que acumulen ingresos brutos hasta las 300 UITs,
					// con la casilla 0001 marcada en "si", en los periodos de agosto a diciembre.
					String codRegimenSeleccionado = codRegimenSeleccionado();
					// Months 8 to 12 inclusive, and only while accumulated income is at most 300
					// UIT.
					if ( ingresosAcumuladosEsMenorOigualA300uit() &&
							 (periodo >= Meses.MES_AGOSTO.getNumeroMes() && periodo <= Meses.MES_DICIEMBRE.getNumeroMes())) {
						WSCoeficienteRenta coeficienteRent = null;
						if (getCoeficienteRenta(codRegimenSeleccionado) != null && getCoeficienteRenta(codRegimenSeleccionado).getResultado() != null) {
							coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado).getResultado();
						}
						// Three conditions must all hold: the coefficient data has the 625 flag,
						// income is still at most 300 UIT, and casilla 0001 is answered "si".
						if ( coeficienteRent != null &&  coeficienteRent.getFORMULARIO625() &&
								 ingresosAcumuladosEsMenorOigualA300uit() &&
								txt_casillla_0001_si.isSelected()) {
							Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_PRESENTACION_FORMULARIO_625_SUSPENSION_PAGO"), IconoMensaje.INFO  );
						}
					}
					//==================  Mostrar Mensaje 4 [FIN] ===================================
						
				}							
			}	
		}catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		
	}

	private void mensajeAceptar301() {
		try {
			// The flag is set before the dialog is shown, so this message appears at most once per
			// controller instance. It never appears when primerPeriodoSuperadoMYPE_IngresoManual()
			// is true.
			if (!tab_det_dec_renta.isSelected() || seMostroMensajeMayor300UIT || primerPeriodoSuperadoMYPE_IngresoManual()) {
				return;
			}
			seMostroMensajeMayor300UIT = true; // solo mostrara por unica vez
			
			Callable accionAceptar = () -> {
				// The accept action only queues its work with Platform.runLater. The control
				// changes therefore run on the JavaFX application thread, whichever thread invokes
				// the Callable.
				Platform.runLater(() -> {
					try {
						// Both answers of 0001 and of 865 are cleared, so neither pair keeps a
						// choice. Casilla 380 is enabled before 380, 315 and 312 are recalculated.
						anchorPane_casilla_0001.setDisable(true);
						txt_casillla_0001_no.setSelected(false);
						txt_casillla_0001_si.setSelected(false);
						txt_casilla_865_si.setSelected(false);
						txt_casilla_865_no.setSelected(false);
						txt_casilla_380.setDisable(false);
						funcionalidad_Casilla380SinValidacion();
						funcionalidad_Casilla315();
						funcionalidad_Casilla312(true);
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};
					
			Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_1_301"), IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accionAceptar);
			
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}

	private void mensajeAceptarCancelar301() {
		try {
			// Aceptar
			Callable accionAceptar = () -> {

				Platform.runLater(() -> {
					try {
						this.tabPrincipalSeleccion = 0;
						tab_pane_principal.getSelectionModel().select(0);
						tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						// The 861_030301 option is marked before
						// modificacionAfectacionRegimenRenta runs, so that call sees the new
						// selection.
						txt_casilla_861_030301.setSelected(true);
						modificacionAfectacionRegimenRenta();
						animateScroll(0);
						Logica.clearPopDialogoPrincipal();
						
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};

			// Cancelar
			Callable accionCancelar = () -> {
				Platform.runLater(() -> {
					try {
						// Cancel empties 301, resets 312 to "0" and moves to the second main tab,
						// with focus back on 301.
						txt_casilla_301.setText("");
						txt_casilla_301.requestFocus();
						txt_casilla_312.setText("0");
						tab_pane_principal.getSelectionModel().select(1);
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};

			Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_2_301"), IconoMensaje.INFO,
					new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR"),
							AppScreen.getTextoBundle("MENSAJE_CANCELAR") },
					accionAceptar, accionCancelar);
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}

	/**
	 * Setting min, pref and max to the same value fixes the banner's height. Calling with 0 and
	 * false collapses it so it takes no layout space.
	 */
	private void atributosMensajePrincipal(double tam, boolean ver) {
		try {
			contenedorMensajePrincipal.setVisible(ver);

			contenedorMensajePrincipal.setMinHeight(tam);
			contenedorMensajePrincipal.setPrefHeight(tam);
			contenedorMensajePrincipal.setMaxHeight(tam);

			lblSrMensajePrincipal.setVisible(ver);
			lblMensajePrincipal.setVisible(ver);
			lblMensajePrincipalBandeja.setVisible(ver);
			btnMensajePrincipal.setVisible(ver);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Same pattern as the main banner. mostrarMensajeINF008_INF007 opens it at 40.
	 */
	private void atributosINF008(double tam, boolean ver) {
		try {
			contenedorMensajeINF008.setVisible(ver);

			contenedorMensajeINF008.setMinHeight(tam);
			contenedorMensajeINF008.setPrefHeight(tam);
			contenedorMensajeINF008.setMaxHeight(tam);

			lblSrINF008.setVisible(ver);
			lblMensajeINF008.setVisible(ver);
			btnMensajeINF008.setVisible(ver);

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	private void mostrarMensajeINF008_INF007(String mensaje) {
		try {
			atributosINF008(40, true);
			// el texto hasta la primera coma va en la etiqueta de saludo
			int pos = (mensaje.indexOf(",")) + 1;
			lblSrINF008.setText(mensaje.substring(0, pos));
			lblMensajeINF008.setText(mensaje.substring(pos));
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	private void calcularTotal_173() {
		try {
			// Casilla 173 is recalculated only while 866 is answered "si"; otherwise the call does
			// nothing.
			if (!txt_casilla_866_si.isSelected()) {
				return;
			}
			mostrarCasilla173_sinAsistente(null);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Once inicioSeleccion is false the first branch always matches. So whenever the is_valid == 3
	 * test is reached, is_valid has been set. Moving that test above the first branch would unbox
	 * a null Integer.
	 */
	private void selectTabDetDec() throws Exception {
		Integer is_valid = null;
		habilitar_deshabilitar_C172_160_162();
		calcularTotal_173();
		validarConvenio();
		if (inicioSeleccion) {
			is_valid = Logica.isMonthValid(getFechaPeriodoTributarioToLocalDate());
		}
		// The checks run in priority order and only the first failing one shows a message. Each
		// failure sends the user back to the first main tab.
		if (TextFormat.getTextFormat(txt_casilla_007).equals("") || !inicioSeleccion) {
			btn_principal_siguiente1.setDisable(!inicioSeleccion);
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE008"), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(tab_inf_gen);
		} else if (is_valid == 3) {
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC005") + " "+ formatteryyyyMM.format(fechaactual), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(tab_inf_gen);
			Logica.control = txt_casilla_007;
		} else if (LogicaControls.getToggleSelected(txt_casilla_861_031101) == null
				&& txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE009"), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(0);
		} else if ((txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)
				|| txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA))
				&& LogicaControls.getToggleSelected(txt_casilla_887_010101) == null
				&& LogicaControls.getToggleSelected(txt_casilla_867_010106) == null
				&& LogicaControls.getToggleSelected(txt_casilla_861_033101) == null) {//si es sustitu/o rect y no tiene algun radio activo
			mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));//entonces muestre el mensaje
			tab_pane_principal.getSelectionModel().select(0);
		} else {
			try {
				// Picks the sub-tab by priority: any bgr1 choice opens IGV sales, then 867 opens
				// IVAP, then a bgr3 choice opens Renta. With none of them the current sub-tab
				// stays selected.
				if (bgr1.getSelectedToggle() != null) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_igv_ventas); 
				} else if (bgr1.getSelectedToggle() == null && txt_casilla_867_010106.isSelected()) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_ivap);
				} else if (bgr1.getSelectedToggle() == null && !txt_casilla_867_010106.isSelected() && bgr3.getSelectedToggle() != null) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_renta);
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			validacionesIGVIvap();
			quitarRequeridoC380(codRegimenSeleccionado());
		}
	}
	
	// Casillas 105, 109, 110, 111, 116, 117, 119 y 173
	private void desaparecerCasillasNoGravadas12Meses(boolean estado, String dato) {
		LogicaControls.propsTextFields(
				new TextField[] { txt_casilla_110, txt_casilla_111, 
						txt_casilla_116, txt_casilla_117, txt_casilla_119, txt_casilla_173,
						txt_casilla_105, txt_casilla_109},
						!estado, dato, null, estado, null);
	}
	/**
	 * Besides the text fields, the parent panes of 105 and 109 are hidden and pinned to height 0.
	 * They are shown again at a fixed 47, so hidden casillas leave no gap.
	 */
	private void desaparecerCasillasNoGravadas12Meses(boolean estado) {
		desaparecerCasillasNoGravadas12Meses(estado, null);
		// ocultar y mostrar componentes padre
		anchorPane105.setVisible(!estado);
		anchorPane109.setVisible(!estado);
		if (estado) {
			anchorPane105.setMinHeight(0);
			anchorPane105.setPrefHeight(0);
			anchorPane105.setMaxHeight(0);
			anchorPane109.setMinHeight(0);
			anchorPane109.setPrefHeight(0);
			anchorPane109.setMaxHeight(0);
		} else {
			anchorPane105.setMinHeight(47);
			anchorPane105.setPrefHeight(47);
			anchorPane105.setMaxHeight(47);
			anchorPane109.setMinHeight(47);
			anchorPane109.setPrefHeight(47);
			anchorPane109.setMaxHeight(47);
		}
	}
}
