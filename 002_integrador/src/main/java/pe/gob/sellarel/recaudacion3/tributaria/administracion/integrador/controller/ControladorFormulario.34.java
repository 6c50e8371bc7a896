package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSResumenCasillaContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IHistorioTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IPadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloAutoguardado;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {
	/** Objeto para registro de log */
	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	@FXML
	private Button btn_limpiar;
	@FXML
	private TextField txt_casilla_007;
	@FXML
	private TextField txt_casilla_380;
	@FXML
	private ComboBox<TipoMoneda> txt_casilla_886; // Moneda
	public boolean mostrarMensaje = true;
	private boolean inicio_sistema = false;
	private String indicadorTipoMoneda;
	private WSIngresosNetos ingresosNetos;
	private IDatoFormularioDAO datoFormularioDAO;
	private IFormularioDAO formularioDAO;
	private IBandejaDAO bandejaDAO;
	private IParametroUsuarioDAO parametroUsuarioDAO;
	/**
	 * This field and vectorFiscalParticularDAO are created by the same factory method but cached
	 * separately. getIVectorFiscalParticularDAO and getVectorFiscalParticularDAO each return their
	 * own instance.
	 */
	private IVectorFiscalParticularDAO parametroVectorFiscalParticularDAO;
	private ICalendarioFechaVencimientoEspecialDAO calendarioFechaVencimientoEspecialDAO;
	private ICalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO;
	private ITasaPorTributoDAO tasaPorTributoDAO;
	private IHistorioTasaTributoDAO historioTasaTributoDAO;
	private IVectorFiscalParticularDAO vectorFiscalParticularDAO;
	private IVectorFiscalGeneralDAO vectorFiscalGeneralDAO;
	private IPadronParametroDAO padronParametroDAO;
	private ITasaInteresMoratorioDAO tasaInteresMoratorioDAO;
	private RespuestaBean<WSDatosPeriodo> datosPeriodo;
	private RespuestaBean<List<WSCoeficienteIGV>> coeficienteIGV;
	private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
	private WSResumenCasillaContenido resumenCasillaContenido;
	private WSParametroUsuario parametroUsuarioContenido;
	private List<WSVectorFiscalContribuyente> VectoFiscalParticular;
	private List<WSVectorFiscalGeneral> vectoFiscalGenerals;
	private WSFormularioContenido formularioServicio;
	private DatoFormulario datoFormulario;
	private Formulario formularioBD;
	private Map<String, String> contenidoAutoguardado;
	private HiloAutoguardado hiloAutoguardado;
	public Informacion INFORMACION_FORMULARIO;
	int countTabRenta = 0;
	int countEdita = 0;
	BigDecimal porcentajeRenta = null;

	/**
	 * Becomes true only after a restored edit has finished loading on the FX thread.
	 */
	private boolean editantoRecuperando;
	private String fechaSistemaRegistro;
	/**
	 * edit_315 and valor315cache are set together when a restored agreement carries a 315 value
	 * other than "2.00".
	 */
	private boolean edit_315;
	private String valor315cache;
	
	/**
	 * Lazily loads the record being edited and, if one exists, restores it. The three
	 * Platform.runLater blocks run on the FX thread in the order they are queued. So the period
	 * field is set first, then the fields are loaded, then the currency check runs. Everything
	 * outside those blocks (marking the record deleted, removing the tray item, restoring the
	 * consumed services) runs on the calling thread. When the caller is the FX thread, that work
	 * finishes before any queued block runs.
	 */
	public DatoFormulario getDatoFormulario() {
		if (datoFormulario == null) {
			try {
				finalizarHilo();
				getFormularioBD(); // Actualizamos formulario
				datoFormulario = getDatoFormularioDAO().extraerDatoFormularioEditando();
				if (datoFormulario != null) {
					mostrarMensaje = false;
					// per_tributario is expected as "YYYY-MM"; it is shown as "MM/YYYY". A value
					// without "-" leaves fecha with one element.
					String fecha[] = datoFormulario.getPer_tributario().split("-");
					Platform.runLater(() -> {
						txt_casilla_007.setText(fecha[1] + "/" + fecha[0]);
						btn_limpiar.setDisable(false);
					});

					Platform.runLater(() -> {
						try {
							// countEdita = 1 marks that this load is a restore of an existing
							// edit.
							countEdita = 1;
							cargarCasillasCompletas();
							funcionPostCargado2plano();
							System.out.println(":cargando informacion....");
							cargarInformacion(false);
							desactivarPreguntasRentaSegunPeriodo();
							System.out.println(":::: tipoMoneda: " + txt_casilla_886.getValue().getNombreLargo());
							// mostrarMensaje stays false from the moment a record is found until
							// the restore load ends.
							mostrarMensaje = true;
							// Set before the third queued block runs, so
							// seleccionarMoneda_validacionRecuperacionEdicion takes its restore
							// branch and skips validarTipoDeMoneda.
							editantoRecuperando = true;
							closePopDialog();
							closePopDialog2();
							btn_limpiar.setDisable(false);
							
							// arc_contenido is read as a flat string map; fechaSistemaRegistro is
							// null when the key is absent.
							Map<String,String> res = Constantes.MANEJADOR_JSON.fromJson(datoFormulario.getArc_contenido(), new TypeToken<Map<String,String>>() {
							}.getType());
							System.out.println("informacion: :::::: "+res.get("fecha_sistema_registro"));
							fechaSistemaRegistro=res.get("fecha_sistema_registro");
							
							// Only when cell 861 has a value and cell 315 holds something other
							// than "2.00" is that value cached. In that case cell 380 is disabled.
							String conConvenio = (String)getContenidoAutoguardado().get("txt_casilla_861_030301C");
							if(conConvenio!=null && !conConvenio.isEmpty()) {
								String v315 =(String) getContenidoAutoguardado().get("txt_casilla_315");
								if(v315!=null && !v315.isEmpty() && !v315.equals("2.00")) {
									valor315cache=v315;
									edit_315=true;
									txt_casilla_380.setDisable(true);
								}
							}
							
							cerrarCargando();
						} catch (Exception e1) {
							LOGGER.error(Util.getStackTraceFromException(e1));
						}
					});
					// The order matters. The state is set to ELIMINADO and persisted before the
					// tray item is removed. The in-memory state is then switched to EDITANDO, so
					// only ELIMINADO reaches the store here.
					try {
						// Eliminando qaf_edit
						datoFormulario.setInd_estado(EstadoDatoFormulario.ELIMINADO);
						// A failure deleting the autosaves is only logged; the state update and
						// tray removal still run.
						try {
							getDatoFormularioDAO().eliminarTodoAutoguardados(datoFormulario);

						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
						getDatoFormularioDAO().actualizarEstadoDatoFormulario(datoFormulario);
						// Removiendo de la bandeja y vinculación del qaf_edit
						Bandeja bandeja = getBandejaDAO().extraerBandejaPorDatoFormulario(datoFormulario);
						bandejaDAO.removerBandeja(bandeja);
						// Estableciendo estado "Editando" para programación de comportamiento del
						// Fin edición.
						datoFormulario.setInd_estado(EstadoDatoFormulario.EDITANDO);
						// Actualizando Total bandeja.
						AppScreen.FUNCIONES_GENERALES.setActualizarTotalBandeja(true);

						// The service responses are rebuilt from the JSON stored in the tray item
						// instead of being queried again. Any parse failure skips the rest of this
						// block, including the currency step.
						FormularioBodyAux ban = Constantes.MANEJADOR_JSON.fromJson(bandeja.getArc_contenido(),
								FormularioBodyAux.class);
						// Servicios consumidos guardados en el item de bandeja vinculado al qaf_edit
						datosPeriodo = Constantes.MANEJADOR_JSON.fromJson(ban.getServiciosConsumidos().getDatosPeriodo(),
								new TypeToken<RespuestaBean<WSDatosPeriodo>>() {
								}.getType());
						coeficienteIGV = Constantes.MANEJADOR_JSON.fromJson(
								ban.getServiciosConsumidos().getCoeficienteIGV(),
								new TypeToken<RespuestaBean<List<WSCoeficienteIGV>>>() {
								}.getType());
						coeficienteRenta = Constantes.MANEJADOR_JSON.fromJson(
								ban.getServiciosConsumidos().getCoeficienteRenta(),
								new TypeToken<RespuestaBean<WSCoeficienteRenta>>() {
								}.getType());
						indicadorTipoMoneda = Constantes.MANEJADOR_JSON
								.fromJson(ban.getServiciosConsumidos().getIndicadorTipoMoneda(), String.class);
						ingresosNetos = Constantes.MANEJADOR_JSON
								.fromJson(ban.getServiciosConsumidos().getIngresosNetosMensuales(), WSIngresosNetos.class);
						Platform.runLater(() -> {
							seleccionarMoneda_validacionRecuperacionEdicion();
						});

					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
					// The period cannot be changed once a record is restored.
					txt_casilla_007.setDisable(true);
				}
				// The autosave thread is started only when none exists. inicio_sistema is set
				// before it starts.
				if (hiloAutoguardado == null) {
					inicio_sistema = true;
					inicializarHilo();
				}
			} catch (Exception e) {
				LOGGER.error("EXTRACCION DE DATOS DE FORMULARIO :: FALLIDO:" + Util.getStackTraceFromException(e));
			}
			// Runs whether or not extraction succeeded, so the loading indicator always ends. The
			// restore block calls it again later.
			cerrarCargando();
		}
		return datoFormulario;
	}

	/**
	 * When not restoring, the currency is validated normally. When restoring, the currency combo
	 * is enabled only for dollars. Then the restored renta coefficient, percentage and tab counter
	 * are cleared after the currency change is applied.
	 */
	private void seleccionarMoneda_validacionRecuperacionEdicion() {
		// Validaciones
		if (!editantoRecuperando) {
			validarTipoDeMoneda();
		} else {
			if (indicadorTipoMoneda != null && !indicadorTipoMoneda.equals("")
					&& indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda())) {
				txt_casilla_886.setDisable(false);
			}
			funcionCambioDeMoneda();
			coeficienteRenta = null;
			porcentajeRenta = null;
			countTabRenta = 0;
		}
	}

	/**
	 * finalizarCargando is called in both branches so the loading state ends even if the first
	 * call throws.
	 */
	private void cerrarCargando() {
		try {
			System.out.println(":::: fiinalizando cargadoooooooooooooooooooooooooooooooooooooooooo");
			AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
		} catch (Exception e) {
			AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
			LOGGER.error("NO SE PUDO FINALIZAR CARGANDO:" + Util.getStackTraceFromException(e));
		}
	}

	/**
	 * The form is read by INFORMACION_FORMULARIO's id. On failure the field stays null and the
	 * next call tries again.
	 */
	public Formulario getFormularioBD() {
		if (formularioBD == null) {
			try {
				formularioBD = getFormularioDAO().extraerFormularioPorID(INFORMACION_FORMULARIO.getId());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		return formularioBD;
	}

	public void setFormularioBD(Formulario formularioBD) {
		this.formularioBD = formularioBD;
	}

	public void setDatosFormulario(DatoFormulario datosFormulario) {
		this.datoFormulario = datosFormulario;
	}

	/**
	 * Never returns null; an empty map is created on first use.
	 */
	public Map<String, String> getContenidoAutoguardado() {
		if (contenidoAutoguardado == null) {
			contenidoAutoguardado = new HashMap<>();
		}
		return contenidoAutoguardado;
	}

	public void setContenidoAutoguardado(Map<String, String> contenidoAutoguardado) {
		this.contenidoAutoguardado = contenidoAutoguardado;
	}

	/**
	 * Creates the thread object on first use. getDatoFormulario checks the field directly, so
	 * calling this getter first means inicializarHilo is not called from there.
	 */
	public HiloAutoguardado getHiloAutoguardado() {
		if (hiloAutoguardado == null) {
			hiloAutoguardado = new HiloAutoguardado(this);
		}
		return hiloAutoguardado;
	}

	public void setHiloAutoguardado(HiloAutoguardado hiloAutoguardado) {
		this.hiloAutoguardado = hiloAutoguardado;
	}

	public IDatoFormularioDAO getDatoFormularioDAO() {
		if (this.datoFormularioDAO == null) {
			datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
		}
		return this.datoFormularioDAO;
	}

	public void setDatoFormularioDAO(IDatoFormularioDAO datoFormularioDAO) {
		this.datoFormularioDAO = datoFormularioDAO;
	}
	
	public ICalendarioFechaVencimientoEspecialDAO getCalendarioFechaVencimientoEspecialDAO() {
		if (this.calendarioFechaVencimientoEspecialDAO == null) {
			calendarioFechaVencimientoEspecialDAO = PersistenciaFactory.crearCalendarioFechaVencimientoEspecialDAO();
		}
		return this.calendarioFechaVencimientoEspecialDAO;
	}

	public IFormularioDAO getFormularioDAO() {
		if (formularioDAO == null) {
			formularioDAO = PersistenciaFactory.crearFormularioDAO();
		}
		return formularioDAO;
	}

	public void setFormularioDAO(IFormularioDAO formularioDAO) {
		this.formularioDAO = formularioDAO;
	}

	/**
	 * Parsed from the stored form's arc_contenido on first use. The result stays null while the
	 * form or its content is null, and the parse is retried on the next call.
	 */
	public WSFormularioContenido getFormularioServicio() throws Exception {
		if (formularioServicio == null && (getFormularioBD() != null && getFormularioBD().getArc_contenido() != null)) {
			formularioServicio = Constantes.MANEJADOR_JSON.fromJson(getFormularioBD().getArc_contenido(),
					WSFormularioContenido.class);
		}
		return formularioServicio;
	}

	public void setFormularioServicio(WSFormularioContenido formularioServicio) {
		this.formularioServicio = formularioServicio;
	}
	
	public ITasaInteresMoratorioDAO getTasaInteresMoratorioDAO() {
		if (this.tasaInteresMoratorioDAO == null) {
			tasaInteresMoratorioDAO = PersistenciaFactory.crearTasaInteresMoratorioDAO();
		}
		return this.tasaInteresMoratorioDAO;
	}
	
	public IPadronParametroDAO getPadronParametroDAO() {
		if (this.padronParametroDAO == null) {
			padronParametroDAO = PersistenciaFactory.crearPadronParametroDAO();
		}
		return this.padronParametroDAO;
	}

	public IParametroUsuarioDAO getIParametroUsuarioDAO() {
		if (this.parametroUsuarioDAO == null) {
			parametroUsuarioDAO = PersistenciaFactory.crearDAOParametroUsuarioDAO();
		}
		return this.parametroUsuarioDAO;
	}

	public IVectorFiscalParticularDAO getIVectorFiscalParticularDAO() {
		if (this.parametroVectorFiscalParticularDAO == null) {
			parametroVectorFiscalParticularDAO = PersistenciaFactory.crearVectorFiscalParticularDAO();
		}
		return this.parametroVectorFiscalParticularDAO;
	}

	public ICalendarioFechaVencimientoDAO getCalendarioFechaVencimientoDAO() {
		if (this.calendarioFechaVencimientoDAO == null) {
			calendarioFechaVencimientoDAO = PersistenciaFactory.crearCalendarioFechaVencimientoDAO();
		}
		return this.calendarioFechaVencimientoDAO;
	}

	public ITasaPorTributoDAO getTasaPorTributoDAO() {
		if (this.tasaPorTributoDAO == null) {
			tasaPorTributoDAO = PersistenciaFactory.crearTasaPorTributoDAO();
		}
		return this.tasaPorTributoDAO;
	}
	
	public IHistorioTasaTributoDAO getHTasaPorTributoDAO() {
		if (this.historioTasaTributoDAO == null) {
			historioTasaTributoDAO = PersistenciaFactory.crearHistorioTasaTributoDAO();
		}
		return this.historioTasaTributoDAO;
	}

	public IVectorFiscalParticularDAO getVectorFiscalParticularDAO() {
		if (this.vectorFiscalParticularDAO == null) {
			vectorFiscalParticularDAO = PersistenciaFactory.crearVectorFiscalParticularDAO();
		}
		return this.vectorFiscalParticularDAO;
	}

	public IVectorFiscalGeneralDAO getVectorFiscalGeneralDAO() {
		if (this.vectorFiscalGeneralDAO == null) {
			vectorFiscalGeneralDAO = PersistenciaFactory.crearVectorFiscalGeneralDAO();
		}
		return this.vectorFiscalGeneralDAO;
	}

	/**
	 * The service is consulted only when there is connectivity and nothing is cached yet. The
	 * parameter is the period in YYYYMM form. Offline, on a null response or on error, the result
	 * is null (or the earlier cached value), and the next call tries again.
	 */
	public WSResumenCasillaContenido getResumenCasillaContenido() {
		try {
			if (resumenCasillaContenido == null && VariablesGlobales.hayInternet()) {
				String jsonDefinicionCasilla = ManejadorConsumoServicios.getServicioRespuestaToJSON(
						AppScreen.FUNCIONES_GENERALES
								.getConsumidorServicio(ClavesServicios.SERVICIO_RESUMEN_CASILLA, new WSHeader[0]),
						new WSParametro[] { new WSParametro(getFechaPeriodo_YYYYMM()) });
				LOGGER.debug(":::::::::::::::::::::::: Resumen de Casilla = "
						+ Constantes.MANEJADOR_JSON.toJson(jsonDefinicionCasilla));
				if (jsonDefinicionCasilla != null) {
					RespuestaBean<WSResumenCasillaContenido> resp = Constantes.MANEJADOR_JSON.fromJson(
							jsonDefinicionCasilla, new TypeToken<RespuestaBean<WSResumenCasillaContenido>>() {
							}.getType());

					resumenCasillaContenido = resp.getResultado();
				}
			}
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}

		return resumenCasillaContenido;
	}

	/**
	 * Cached after the first successful read; on error the failure is logged and null is returned
	 * until a later call succeeds.
	 */
	public WSParametroUsuario getParametroUsuarioContenido() {
		try {
			if (parametroUsuarioContenido == null) {
				parametroUsuarioContenido = getIParametroUsuarioDAO().obtenerParametroUsuarioContenido();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

		return parametroUsuarioContenido;
	}

	/**
	 * Same lazy pattern: a failed read leaves the list null and is retried on the next call.
	 */
	public List<WSVectorFiscalContribuyente> getVectorFiscalParticular() {
		try {
			if (VectoFiscalParticular == null) {
				VectoFiscalParticular = getIVectorFiscalParticularDAO().obtenerVectoFiscalParticularContenido();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return VectoFiscalParticular;
	}

	/**
	 * Same lazy pattern as the other lists; null is returned while the read keeps failing.
	 */
	public List<WSVectorFiscalGeneral> getVectorFiscalGeneral() {
		try {
			if (this.vectoFiscalGenerals == null) {
				vectoFiscalGenerals = getVectorFiscalGeneralDAO().extraerTodoVectorFiscalGeneralCasteado();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return vectoFiscalGenerals;
	}

}
