package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.time.ZoneId;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.PadronIgvJusto;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * Controller for the main form screen. It moves between the general-data, declaration-detail and
 * debt tabs, and keeps the 391 and 392 box values used by the IGV deferral choice.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {
	
	private final static Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	
	@FXML
	private Button btn_principal_siguiente1;
	
	@FXML
	public TabPane tab_pane_principal, 
				   tab_det_dec_igv_principal;
	
	@FXML
	public Tab tab_det_dec ,
			   tab_det_deu ,
			   tab_inf_gen ,
			   tab_det_dec_igv_ventas,
			   tab_det_dec_igv_compras,
               tab_det_dec_ivap,
               tab_det_dec_renta ,
               tab_det_dec_igv ;
	
	@FXML
	private Button btn_recuperar_preliminar ;
	
	@FXML
	private Pane pop_up_background ;
	
	@FXML
	private Pane pop_up_background2 ;
	
	@FXML
	private AnchorPane pop_up_content_principal ;
	
	@FXML
	private AnchorPane pop_up_content2_principal ;
	
	@FXML
	private AnchorPane panel_principal ;
	
	@FXML
	private ScrollPane   scroll_pane ;
	
	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;

	   @FXML
	    private RadioButton txt_casilla_887_010101;

	    @FXML
	    private RadioButton txt_casilla_867_010106;

	    @FXML
	    private RadioButton txt_casilla_861_033101;
	   
	   @FXML
	   private RadioButton txt_casilla_391_no;

	    @FXML
	    private RadioButton txt_casilla_391_si;
	    
	    @FXML
	    private ToggleGroup bgr3;
	    
	    @FXML
	    private ToggleGroup bgr1;
	    
	private double width_dialog;
	
	private double position_scroll;
	
	/**
	 * Seven-character flag string with one digit per position, for example "0001000" after
	 * setearValorCasilla392(3, "1"). Positions 0 to 5 are set to "1" by the padron checks, and
	 * nothing shown here resets a flag to "0", so flags set by an earlier "si" selection stay set.
	 */
	private String int_casilla392 = "0000000";
	
	private String int_casilla_391 = "";
	
	private double ancho_principal ;
	
	@FXML
	private TextField txt_casilla_007;
	
	private boolean inicioSeleccion;

	/**
	 * Metodo mostrarMensajeAcogimientoProrrogaIgv Mensaje si contribuyente desea acogerse a la prorroga de IGV.<br>
	 */
	@FXML
    private void mostrarMensajeAcogimientoProrrogaIgv() {
        try {
            System.out.println(":::::::::::: mostrarMensajeAcogimientoProrrogaIgv ");
            System.out.println("::::::::::: txt_casilla_391_si.isSelected(): " + txt_casilla_391_si.isSelected());
            AtomicReference<String> mensaje = new AtomicReference<>();
            AtomicBoolean todosSonCeros = new AtomicBoolean(false);
            AtomicBoolean hayMensaje = new AtomicBoolean(false);

            if (txt_casilla_391_si.isSelected()) {
                // "1" for si and NUMERO_0 for no. If neither radio is selected, the previous value
                // is kept.
                int_casilla_391 = "1";
                // Without padron data no dialog is shown, but 391 has already been set to "1".
                if (getDatosPeriodo()!=null && getDatosPeriodo().getResultado()!=null && getDatosPeriodo().getResultado().getDatosPadronIGVJusto()!=null) {
                	Map<String, String> mapResultado = getDatosPeriodo().getResultado().getDatosPadronIGVJusto();
                	// The indicators are compared as the strings "0" and "1". A missing key makes
                	// get() return null, and the NullPointerException is caught by the outer
                	// catch, so no dialog appears.
                	if (mapResultado.get(PadronIgvJusto.IND_ESTADO.toString()).equals("0")) {
            			mensaje.set(AppScreen.getTextoBundle("MENSAJE_NO_PRORROGA_IGV"));
            			if (mapResultado.get(PadronIgvJusto.IND_VTASANUAL.toString()).equals("1")) {
            				hayMensaje.set(true);
            				mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_INGRESOS_MAYORES_1700")));
                        	setearValorCasilla392(0, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DELITOTRIB.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_TITULAR_CONDENADO")));
                       		setearValorCasilla392(1, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_CONCURSAL.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_PROCESO_CONCURSAL")));
                       		setearValorCasilla392(2, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DEUCOACT.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_DEUDAS_EXIGIBLES_COACTIVAMENTE")));
                       		setearValorCasilla392(3, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DJEXTEMP.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_NO_PLAZO_IGV_PERIODOS")));
                       		setearValorCasilla392(4, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.IND_DEUVALOR.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_NO_PAGO_IGV_FECHA_LIMITE_SOL_FRACCIONAMIENTO")));
                       		setearValorCasilla392(5, "1");
            			}
            			// The all-zero case still sets hayMensaje, so the dialog shows the
            			// not-registered text plus the two closing lines.
            			if(mapResultado.get(PadronIgvJusto.IND_VTASANUAL.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.INT_DELITOTRIB.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.INT_CONCURSAL.toString()).equals("0") &&
                				mapResultado.get(PadronIgvJusto.INT_DEUCOACT.toString()).equals("0") &&
                				mapResultado.get(PadronIgvJusto.INT_DJEXTEMP.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.IND_DEUVALOR.toString()).equals("0")) {
            				hayMensaje.set(true);
            				todosSonCeros.set(true);
            			}
            			if (todosSonCeros.get()) {
							try {
								mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_NO_INSCRITO_PADRON")));
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
                	}
                	
                	// hayMensaje is only set inside the IND_ESTADO "0" branch, so any other state
                	// shows no dialog. Each part of the message starts with a newline and a space.
                	if (hayMensaje.get()) {
                		mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_SUGIERE_REVISAR_OPCION")));
                		mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_CUMPLE_ACOGERSE_EMISION")));
                		mensajeProrrogaIgv(mensaje.get());
                	}
                }
            } else if (txt_casilla_391_no.isSelected()) {
                int_casilla_391 = VariablesEstaticas.NUMERO_0.getValor();
            }
            System.out.println("::::::::::: " + int_casilla392);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
	
	/**
	 * Metodo mensajeProrrogaIgv Mensaje ingreso de SI a prorroga de IGV.<br>
	 * @param mensaje mensaje recibido.
	 */
	private void mensajeProrrogaIgv(String mensaje) {
        try {
            // Runs when the user presses continue. Platform.runLater keeps the toggle change and
            // the dialog clearing on the JavaFX application thread, whatever thread calls the
            // Callable.
            Callable<Void> accionContinuar = () -> {
            	Platform.runLater(() -> {
            		txt_casilla_391_si.setSelected(true);
            		Logica.clearPopDialogoPrincipal();
            	});
            	return null;
            };
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_CONTINUAR")}, accionContinuar);
        } catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
    }
	
	/**
	 * Metodo setearValorCasilla392 Establecer valor segun posición.<br>
	 * @param posicion posición.
	 * @param valor valor a establecer.
	 */
	private void setearValorCasilla392(int posicion, String valor) {
		try {
			StringBuilder builder = new StringBuilder(int_casilla392);
			// Overwrites valor.length() characters starting at posicion. If posicion is past the
			// end, replace throws before the assignment below, so the exception is logged and
			// int_casilla392 keeps its previous value.
			builder.replace(posicion, posicion + valor.length(), valor);
			int_casilla392 = builder.toString();
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
	
	/**
	 * Metodo selectTabDetDeu Valida los datos generales antes de pasar a la pestaña de determinacion de la deuda.<br>
	 */
	private void selectTabDetDeu() {
		cargarCasillasInternarPorDeclaraccionSeleccionada();
		if (tab_det_deu.isSelected()) {
			Integer is_valid = null;
			try {
				// is_valid stays null when inicioSeleccion is false. The check below also requires
				// inicioSeleccion, so is_valid is never null when intValue() is called.
				if (inicioSeleccion) {
					is_valid = Logica.isMonthValid(getFechaPeriodoTributarioToLocalDate());
				}
				if (!TextFormat.getTextFormat(txt_casilla_007).equals("") && inicioSeleccion) {
					// Result 3 is treated as a period earlier than the contributor's minimum date,
					// and that date is shown at local start of day.
					if (is_valid.intValue() == 3) {
						tab_pane_principal.getSelectionModel().select(0);
						txt_casilla_007.requestFocus();
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_PERIODO_MENOR_INICIO_VIGENCIA")
								+ " ("
								+ FechasConversor.DDMMYYYY_GUION_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToString(Date.from(DataContribuyente.getInstance()
										.getFechaMinima().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant())) + ") "
								+ AppScreen.getTextoBundle("MENSAJE_FORMULARIO_FAVOR_INTENTE"), IconoMensaje.WARN);
					} else if (LogicaControls.getToggleSelected(txt_casilla_861_033101) == null
							&& txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
						// Reached for an original declaration with nothing selected in the 861
						// group. The user is sent back to the first tab.
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE009"), IconoMensaje.WARN);
						tab_pane_principal.getSelectionModel().select(0);
					} else if (!txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)
							&& !txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)
							|| LogicaControls.getToggleSelected(txt_casilla_887_010101) != null
							|| LogicaControls.getToggleSelected(txt_casilla_867_010106) != null
							|| LogicaControls.getToggleSelected(txt_casilla_861_033101) != null) {
						// Moves to tab index 1 only when mensajeValidacion680() returns true.
						// Otherwise the current selection stays.
						if (mensajeValidacion680()) {
							tab_pane_principal.getSelectionModel().select(1);
						}
					} else {
						mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));
						tab_pane_principal.getSelectionModel().select(0);
					}
				} else {
					// Reached when box 007 is empty or inicioSeleccion is false. The next button
					// is disabled only in the second case.
					btn_principal_siguiente1.setDisable(!inicioSeleccion);
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE008"), IconoMensaje.WARN);
					tab_pane_principal.getSelectionModel().select(0);
					Logica.control = txt_casilla_007;
				}
				// These run after every branch above, including the ones that return to the first
				// tab, so preliminary recovery stays disabled after any attempt to open the debt
				// tab.
				validacionDeclaracionSM();
				btn_recuperar_preliminar.setDisable(true);
				activarCasilla392();
			} catch (Exception e) {
				LOGGER.error("selectTabDetDeu:" + Util.getStackTraceFromException(e));
			}
		}
	}
	
	/**
	 * Metodo irSiguiente Ir a la pestaña siguiente.<br>
	 */
	@FXML
    private void irSiguiente() {
    			
            // Forward order is general data, IGV sales, IGV purchases, IVAP (only if enabled),
            // renta (only if a bgr3 toggle is selected), then debt. Disabled or unselected steps
            // are skipped.
            if (validSigCU02()) {
                if (tab_inf_gen.isSelected()) {
                    tab_det_dec.getTabPane().getSelectionModel().select(tab_det_dec);
                    if (bgr1.getSelectedToggle() != null) {
                        tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
                        tab_det_dec_igv_ventas.getTabPane().getSelectionModel().select(tab_det_dec_igv_ventas);
                    }
                } else if (tab_det_dec.isSelected()) {
                    if (tab_det_dec_igv.isSelected()) {
                        if (tab_det_dec_igv_ventas.isSelected()) {
                            tab_det_dec_igv_principal.getSelectionModel().select(tab_det_dec_igv_compras);
                        } else if (tab_det_dec_igv_compras.isSelected()) {
                            if (!tab_det_dec_ivap.isDisabled()) {
                                tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
                            } else if (bgr3.getSelectedToggle()!= null) {
                                tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
                            } else {
                                tab_pane_principal.getSelectionModel().select(tab_det_deu);
                            }
                        }
                    } else if (tab_det_dec_ivap.isSelected()) {
                        if (bgr3.getSelectedToggle()!= null) {
                            tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
                        } else {
                            tab_pane_principal.getSelectionModel().select(tab_det_deu);
                        }
                    } else if (tab_det_dec_renta.isSelected()) {
                        // From the renta tab, the debt tab is reached only when
                        // mensajeValidacion680() returns false.
                        if (!mensajeValidacion680()) {
                            if(funcionalidad_validar_364() != "0")  {
                        	tab_det_deu.getTabPane().getSelectionModel().select(tab_det_deu);
                            }
                        }
                    }
                }
            }
		
		// Totals, box enabling and convenio checks run even when validSigCU02() fails and no tab
		// changes.
		ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA,ValidacionOperacionCasilla.CALCULA_TOTAL);
		habilitar_deshabilitar_C172_160_162();
		validarConvenio();
		animateScroll(0);
	}
	
	/**
	 * Metodo irAdelanteEnter Llamado mediante enter para ir adelante.<br>
	 * @param key evento al presionar una tecla.
	 */
	@FXML
    private void irAdelanteEnter(KeyEvent key) {
        // Only Enter triggers navigation, and other keys are ignored.
        if (key.getCode() == KeyCode.ENTER) {
            irSiguiente();
        }
    }
	
	/**
	 * Metodo irAtrasEnter llamado mediante enter para ir atras.<br>
	 * @param key evento al presionar una tecla.
	 */
	@FXML
	private void irAtrasEnter(KeyEvent key) {
		if (key.getCode() == KeyCode.ENTER) {
			irAtras();
		}
	}
	
	/**
	 * Metodo irAtras Ir a la pestaña atras.<br>
	 */
	@FXML
	private void irAtras() {
		// Any backward move except from general data resets the error count. From the debt tab the
		// target is renta if bgr3 is selected, else IVAP if 867 is selected, else IGV purchases if
		// bgr1 is selected.
		if (!tab_inf_gen.isSelected()) {
			setTotalErrores(0);
			if (tab_det_deu.isSelected()) {
				tab_det_dec.getTabPane().getSelectionModel().select(tab_det_dec);
				if (bgr3.getSelectedToggle() != null) {
					tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
				} else if (txt_casilla_867_010106.isSelected()) {
					tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
				}
				else if (bgr1.getSelectedToggle() != null) {
					tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
					tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
				}
			} else if (tab_det_dec.isSelected()) {
				if (tab_det_dec_igv.isSelected()) {
					if (tab_det_dec_igv_ventas.isSelected()) {
						tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
					} else if (tab_det_dec_igv_compras.isSelected()) {
						tab_det_dec_igv_ventas.getTabPane().getSelectionModel().select(tab_det_dec_igv_ventas);
					}
				} else if (tab_det_dec_ivap.isSelected()) {
					if (bgr1.getSelectedToggle() != null) {
						tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
					} else {
						tab_pane_principal.getSelectionModel().select(tab_inf_gen);
					}
				} else if (tab_det_dec_renta.isSelected()) {
					if (txt_casilla_867_010106.isSelected()) {
						tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
					} else if (bgr1.getSelectedToggle() != null) {
						if (tab_det_dec_igv_compras.isSelected()) {
							tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
							tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
						} else {
							tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						}
					} else {
						tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
					}
				}
			}
		}
		habilitar_deshabilitar_C172_160_162();
		animateScroll(0);
	}

	/**
	 * @return the ancho_principal
	 */
	public double getAncho_principal() {
		return ancho_principal;
	}

	/**
	 * @param ancho_principal the ancho_principal to set
	 */
	public void setAncho_principal(double ancho_principal) {
		this.ancho_principal = ancho_principal;
	}

	public double getValorHorizontal_Panel() {
		if (panel_principal.getWidth() > 0) {
			// Horizontal offset that centers the dialog. For example, a panel width of 1000 and a
			// width_dialog of 600 give 200. Before layout the width is 0 and the fixed 20 is used.
			// Both branches also store the result in ancho_principal.
			return ancho_principal = (panel_principal.getWidth() - width_dialog) / 2;
		} else {
			return ancho_principal = (20);
		}
	}

	/**
	 * Metodo openDialog173Asistente Metodo para abrir el dialogo asistente en la casilla 173.<br>
	 */
	@FXML
	public void openDialog173Asistente() {
		try {
			AnchorPane root = AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getRoot();
			mostrarCasilla173_sinAsistente(null);
			Logica.openPopDialogoPrincipal(root);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Metodo openPopDialog Metodo para abrir pop-up con sus componentes.<br>
	 */
	@FXML
	public void openPopDialog() {
		position_scroll = scroll_pane.getVvalue();
		pop_up_content_principal.setVisible(true);
		pop_up_background.setVisible(true);
	}

	/**
	* Metodo openPopDialog2 Metodo para abrir pop-up con sus componentes.<br>
	*/
    @FXML
    public void openPopDialog2() {
        position_scroll = scroll_pane.getVvalue();
        pop_up_content2_principal.setVisible(true);
        pop_up_background2.setVisible(true);
    }

	/**
	 * Metodo cerrarDialogoPostAgregado Metodo para cerrar el dialogo post agregado.<br>
	 */
	public void cerrarDialogoPostAgregado() {
		// Each window is closed in its own try, so a failure closing post-agregado does not stop
		// the preliminary view from closing. An interface is removed from AppScreen only after its
		// close call returns.
		try {
			if (AppScreen.existeInterface(RutasFormulario.PATH_VISTA_POST_AGREGADO)) {
				ControladorPostAgregado cpa = (ControladorPostAgregado) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getController();
				cpa.cerrarDialogo();
				AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO.getRuta());
			}
		} catch (Exception e) {
			LOGGER.warn("NO SE PUDO CERRAR VENTANA POST AGREGADO");
		}
		
		try {
			if (AppScreen.existeInterface(RutasFormulario.PATH_VISTA_PRELIMINAR)) {
				ControladorVistaPreliminar cpa = (ControladorVistaPreliminar) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getController();
				cpa.cerrarVentana();
				AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR.getRuta());
			}
		} catch (Exception e) {
			LOGGER.warn("NO SE PUDO CERRAR VENTANA VISTA PRELIMINAR");
		}		
	}

	/**
	 * Metodo closePopDialog Metodo para cerrar pop-up con sus componentes.<br>
	 */
	@FXML
	public void closePopDialog() {
		// Totals are sent before the pop-up is hidden.
		enviarTotalIntegrador();
		pop_up_content_principal.setVisible(false);
		pop_up_background.setVisible(false);
	}

	private void animateScroll(double new_position) {
		// A new Timer is made on every call. After 50 ms the 500 ms scroll animation is started on
		// the JavaFX thread, and the timer thread never touches scroll_pane itself.
		Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Platform.runLater(() -> {
					try {
						LogicaControls.animateScroll(scroll_pane, new_position,  500L).play();
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
			}
		};
		t.schedule(tt, 50);

	}
	
}
