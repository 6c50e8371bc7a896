package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuarioUbigeo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable
{

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

	private @FXML Button btn_recuperar_preliminar;
	
	private @FXML ComboBox<TipoMoneda> txt_casilla_886;
	private @FXML RadioButton txt_casilla_866_si;

	private String indicadorTipoMoneda;
	private String ind_retenciones; 
	private String tipo_declaracion; 	

	private DatoFormulario datoFormulario;
	
	private List<String> listTributosAfecto = new ArrayList<String>();

	int countRecuperaPreliminar = 0;

	private boolean editantoRecuperando;

	private DatoFormulario elementoEliminarPreliminar;
	
	
	/**
	 * Removes the backup that was offered for recovery. The reference is cleared only after a
	 * successful removal, so a failed call can be retried and a repeated call does nothing.
	 */
	public void eliminarElementoDatoFormularioPreliminar()
	{
		if(elementoEliminarPreliminar!=null)
		{
			try
			{
				getDatoFormularioDAO().removerDatoFormulario(elementoEliminarPreliminar);
				elementoEliminarPreliminar = null;
			}
			catch (Exception e)
			{
				LOGGER.error("NO SE PUDO ELIMINAR EL AUTOGUARDADO");
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@FXML
	private void recuperarPreliminar()
	{
		mostrarCasillasRequeridas();
		if (datoFormulario != null)
		{
			try
			{
				// Disabled as soon as a backup exists for the form. This method never enables it
				// again.
				btn_recuperar_preliminar.setDisable(true);
				DatoFormulario df = new DatoFormulario(0);
				df.setInd_estado(EstadoDatoFormulario.COPIA_SEGURIDAD);
				df.setPer_tributario(this.getFechaPeriodo_YYYY_MM_GUION());
				System.out.println("... recuperando preliminar... ");
				// Looks up the backup copy for the current period. The DAO method name says it
				// also drops older copies, so only one is offered.
				final DatoFormulario elementoExistenteRecuperarPreliminar = getDatoFormularioDAO().extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(df);
				if (elementoExistenteRecuperarPreliminar != null)
				{
					Callable<Void> accion_no = () ->
					{
						// Declining only clears the dialog. The backup stays in place and the
						// button stays disabled.
						Platform.runLater(() -> Logica.clearPopDialogoPrincipal());
						return null;
					};

					Callable<Void> accion_si = () ->
					{
						// The accepted recovery is started from a worker task, but all UI work is
						// posted back to the FX thread.
						AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() ->
						{
							Platform.runLater(() ->
							{
								try
								{
									AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_RECUPERACION_PRELIMINAL"), FinalizacionCargando.EXPORTANDO_PDF_PROCESO);
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								boolean diferencias = false;
								// Set before any comparison runs, so the backup is marked for
								// removal even when differences are found and nothing is loaded.
								elementoEliminarPreliminar = elementoExistenteRecuperarPreliminar;
								Map<String, String> infor = (Map<String, String>) Constantes.MANEJADOR_JSON.fromJson(elementoExistenteRecuperarPreliminar.getArc_contenido(), new TypeToken<Map<String, String>>()
								{
								}.getType());
								RespuestaBean<WSUsuarioUbigeo> informacionUsuario = null;
								RespuestaBean<WSDatosPeriodo> dat_per = null;
								String nuevoIndicadorTipoMoneda = null;
								try
								{
									if (infor.get("datos_periodo") != null)
									{
										dat_per = (RespuestaBean<WSDatosPeriodo>) Constantes.MANEJADOR_JSON.fromJson(infor.get("datos_periodo"), new TypeToken<RespuestaBean<WSDatosPeriodo>>()
										{
										}.getType());
									} 
									// Null-mismatch test: this fails only when exactly one side is
									// null. Both null or both present passes.
									if (dat_per == null ? getDatosPeriodo() != null : getDatosPeriodo() == null)
									{
										throw new Exception("DIFERENCIA");
									}

									List<String> tributosActuales = null, tributosRecuperados = null;

									if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null)
									{
										tributosActuales = listTributosAfecto;
									}

									if (infor.get("tributo_afectacion") != null)
									{
										String val_tamanio = (String) getContenidoAutoguardado().get("tamano");
										tributosRecuperados = (List<String>) Constantes.MANEJADOR_JSON.fromJson(infor.get("tributo_afectacion"), List.class);
									}

									if (tributosActuales == null ? tributosRecuperados != null : tributosRecuperados == null)
									{
										throw new Exception("DIFERENCIA");
									}
									// Every current tribute must appear in the recovered list,
									// compared case-insensitively. Extra recovered tributes are
									// tolerated. For example, current [A,B] against recovered
									// [a,b,c] passes, but current [A,D] fails.
									if(tributosRecuperados!=null)
									{
										for (String t1 : tributosActuales)
										{
											boolean existe = false;
											for (String t2 : tributosRecuperados)
											{
												if (t1.equalsIgnoreCase(t2))
												{
													existe = true;
												}
											}
											if (!existe)
											{
												throw new Exception("DIFERENCIA");
											}
										}
									}

									// If the currency service throws, the new indicator stays
									// null. That counts as a difference whenever a current
									// indicator is set.
									try
									{
										nuevoIndicadorTipoMoneda = consumirIndicadorTipoMoneda().getResultado();
									}
									catch (Exception e1)
									{
										LOGGER.error(Util.getStackTraceFromException(e1));
									}

									if (indicadorTipoMoneda == null ? nuevoIndicadorTipoMoneda != null : nuevoIndicadorTipoMoneda == null)
									{
										throw new Exception("DIFERENCIA");
									} 
									else
									{
										if (nuevoIndicadorTipoMoneda != null)
										{
											// A changed indicator only counts as a difference when
											// the current currency is dollars. Other currencies
											// only need both sides to be non-null.
											if (indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda()))
											{
												if(!indicadorTipoMoneda.equalsIgnoreCase(nuevoIndicadorTipoMoneda))
												{
													throw new Exception("DIFERENCIA");
												}
											} 
										}
									}

									// When either declaration type is null, both must be the same
									// reference. Otherwise their codes must match, ignoring case.
									if (getDatosPeriodo().getResultado().getTipoDeclaracion() == null || dat_per.getResultado().getTipoDeclaracion() == null)
									{
										if (dat_per.getResultado().getTipoDeclaracion() != getDatosPeriodo().getResultado().getTipoDeclaracion()
												|| (dat_per.getResultado().getTipoDeclaracion().getCodigo() == null ? getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo() != null : !dat_per.getResultado().getTipoDeclaracion().getCodigo().equalsIgnoreCase(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo())))
										{
											throw new Exception("DIFERENCIA");
										}
									} 
									else
									{
										if (dat_per.getResultado().getTipoDeclaracion().getCodigo() == null ? getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo() != null : !dat_per.getResultado().getTipoDeclaracion().getCodigo().equalsIgnoreCase(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo()))
										{
											throw new Exception("DIFERENCIA");
										}
									}
									// A failure here is only logged. With no response, the size
									// and ubigeo checks below are skipped.
									try
									{
										informacionUsuario = (RespuestaBean<WSUsuarioUbigeo>) ManejadorConsumoServicios.getServicioRespuesta(
												AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_UBIGEO, new WSHeader[]
												{ HeaderServicios.IDCACHE.toHeader(VariablesGlobales.getDatosUsuario().getIdCache()),
														HeaderServicios.IDFORMULARIO.toHeader("*MENU*") }),
												new TypeToken<RespuestaBean<WSUsuarioUbigeo>>()
												{
												}, new WSParametro[0]);
									}
									catch (Exception e1)
									{
										LOGGER.error(Util.getStackTraceFromException(e1));
									}
									int tamanioContribuyente = getTamanioContribuyente();
									if (informacionUsuario != null && informacionUsuario.getResultado() != null && informacionUsuario.getResultado().getDdp() != null && informacionUsuario.getResultado().getDdp().getDdpNumreg() != null
											&& VariablesGlobales.getDatosUsuario().getDdpUbigeo() != null)
									{

										// The contributor size is the last digit of DdpNumreg. For
										// example, "10203" gives 3. This must equal the current
										// size and the ubigeo must match, ignoring case.
										int ult = informacionUsuario.getResultado().getDdp().getDdpNumreg().length();
										int nuevoTamanioContribuyente = Integer.parseInt(informacionUsuario.getResultado().getDdp().getDdpNumreg().charAt(ult - 1) + "");
										if (tamanioContribuyente != nuevoTamanioContribuyente)
										{
											throw new Exception("DIFERENCIA");
										} 
										else if (!VariablesGlobales.getDatosUsuario().getDdpUbigeo().equalsIgnoreCase(informacionUsuario.getResultado().getDdp().getDdpUbigeo()))
										{
											throw new Exception("DIFERENCIA");
										}
									}
								}
								catch (Exception e1)
								{
									// Only the "DIFERENCIA" marker turns on the warning. Any other
									// exception is only logged, and the recovery goes ahead with
									// diferencias false.
									if ("DIFERENCIA".equalsIgnoreCase(e1.getMessage()))
									{
										diferencias = true;
									}
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								try
								{
									if (diferencias)
									{
										Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_INFORMACION_PRE_GRABADA"), IconoMensaje.WARN);
									} 
									else
									{
										// The recovered JSON replaces the form content before
										// cargarInformacion reloads the fields from it.
										getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(infor));
										cargarInformacion(true);
										editantoRecuperando = true;
										System.out.println("::: edtandoRecuperando: "+editantoRecuperando);
										System.out.println("=== "+txt_casilla_886.getValue());

										seleccionarMoneda_validacionRecuperacionEdicion();
										
										txt_casilla_866_si.requestFocus();
										btn_recuperar_preliminar.setDisable(true);
										countRecuperaPreliminar = 1;
										processJsonDefinicionCasilla();
										Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_RECUPERACION_PRELIMINAL_FIN"), IconoMensaje.INFO);
									}
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								try
								{
									// Runs on every path, so the loading indicator opened above is
									// always closed.
									AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.EXPORTANDO_PDF_TERMINO, true);
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
							});
							return null;
						});
						return null;
					};
					if(elementoExistenteRecuperarPreliminar!=null)
					{
						// "[-]" is escaped for replaceAll. The placeholder in the message becomes
						// the backup's last update time.
						Logica.mostrarMensaje(AppScreen.getTextoBundle("INF009_SI").replaceAll("\\[-\\]", FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(elementoExistenteRecuperarPreliminar.getFec_actualizacion())), IconoMensaje.WARN, new String[]
						{ AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO") }, accion_si, accion_no);
					}
					else
					{
						Logica.mostrarMensaje(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN, new String[]
						{ AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_no);
					}
				} 
				else
				{
					try
					{
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN);
					}
					catch (Exception e)
					{
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		} 
		else
		{
			try
			{
				Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN);
			}
			catch (Exception e)
			{
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
	}
	
	/**
	 * Loads the saved content into the shared autosave map. Returns true when the declaration
	 * type, ubigeo, size and retention flag all match and at least one saved tribute passes
	 * verificarTributoAfecto. The map is cleared only on true. An empty list, missing tributes or
	 * any exception gives false.
	 */
	@SuppressWarnings("unchecked")
	private boolean validarInformacionPreGrabada(DatoFormulario datoFormulario)
	{
		try
		{
			getContenidoAutoguardado().clear();
			setContenidoAutoguardado((Map<String, String>) Constantes.MANEJADOR_JSON.fromJson(datoFormulario.getArc_contenido(), new TypeToken<Map<String, String>>()
			{
			}.getType()));
			String ltributos = getContenidoAutoguardado().get("tributo_afectacion");
			if (ltributos != null)
			{
				String val_tamanio = getContenidoAutoguardado().get("tamano");
				List<String> listTribAfecto = (List<String>) Constantes.MANEJADOR_JSON.fromJson(ltributos, List.class);
				if (listTribAfecto != null && !listTribAfecto.isEmpty())
				{
					// Computed once because it does not depend on the tribute. A missing "tamano"
					// makes it false, and a non-numeric value throws.
					boolean otra_validacion = tipo_declaracion.equalsIgnoreCase(getContenidoAutoguardado().get("tipo_declaracion")) && VariablesGlobales.getDatosUsuario().getDdpUbigeo().equals(getContenidoAutoguardado().get("ubigeo")) && val_tamanio != null
							&& getTamanioContribuyente() == Integer.parseInt(val_tamanio) && ind_retenciones.equals(getContenidoAutoguardado().get("retencion"));
					for (String tri : listTribAfecto)
					{
						if (verificarTributoAfecto(tri) && otra_validacion)
						{
							/* Un tributo validado sale de la logica y se procede a true */
							getContenidoAutoguardado().clear();
							return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.error("PROBLEMAS AL VALIDAR LA INFORMACION PRE GRABADA:" + Util.getStackTraceFromException(e));
		}
		return false;
	}
	
	/**
	 * Moves all autosaves into backup state and prunes older backups for the period before loading
	 * memory state. If no form data results, an empty autosave record is stored and read back so
	 * that datoFormulario is set.
	 */
	private void verificarAutoguardadoPeriodo(String periodo)
	{
		try
		{
			// Must run before the lookup so the latest autosave is counted among the backups that
			// get pruned.
			getDatoFormularioDAO().actualizarTodoAutoguardadosEnCopiaDeSeguridad();
			DatoFormulario df = new DatoFormulario(0);
			df.setInd_estado(EstadoDatoFormulario.COPIA_SEGURIDAD);
			df.setPer_tributario(periodo);
			getDatoFormularioDAO().extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(df);
			setInformacioninMemoria();
			// No existe información en autoguardado - se procede a crear el registro
			if (datoFormulario == null)
			{
				/* Agregar nuevo */
				String json = ""; 
				getDatoFormularioDAO().agregarDatoFormulario(new DatoFormulario(null, json, EstadoDatoFormulario.AUTOGUARDADO, new Date(), getFormularioBD().getInd_version(), getFormularioBD().getNum_formulario(), periodo, new Date()), null);
				datoFormulario = getDatoFormularioDAO().extraerDatoFormularioInactivo();
			}

		} catch (Exception e)
		{
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}


}
