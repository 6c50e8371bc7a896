/*
 * Gathers static helpers for the desktop tax filer: text and date or version comparison used to
 * sort forms, a tooltip helper, and wrappers that post JSON bodies to the remote presentation,
 * payment and receipt services. The largest part checks each declared form for eligibility to
 * split a debt into instalments, collecting one ParametroValidacion per qualifying form and
 * counting them in the shared veces_mensaje. mostrarMensajesDeFraccionamiento then walks that list
 * from its last entry down, showing a yes/no dialog chain per entry and removing each entry once
 * its chain ends, until the count reaches zero.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.google.gson.reflect.TypeToken;

import java.awt.Desktop;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PresentePagueBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RealizarPagoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WsFechaServidor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class Utilitarios {

	private static final Logger LOGGER = Logger.getLogger(Utilitarios.class);
	
	private static final String URL_SUNAT = "https://www.sellarel.gob.pe";
	/**
	 * Number of forms that qualified in the latest ejecutarValidacionDeFraccionamiento run; it is
	 * static, so it is reset at the start of each run and is shared by every caller.
	 */
	private static int veces_mensaje = 0;
	
	/**
	 * Turns the named HTML entities for the accented vowels and for ñ, in both cases, into the
	 * actual characters; other entities are left untouched. A null input throws on the first
	 * replaceAll.
	 */
	public static String replaceAcutesHTML(String cadena) {
		cadena = cadena.replaceAll("&aacute;", "\u00E1");
		cadena = cadena.replaceAll("&eacute;", "\u00E9");
		cadena = cadena.replaceAll("&iacute;", "\u00ED");
		cadena = cadena.replaceAll("&oacute;", "\u00F3");
		cadena = cadena.replaceAll("&uacute;", "\u00FA");
		cadena = cadena.replaceAll("&Aacute;", "\u00C1");
		cadena = cadena.replaceAll("&Eacute;", "\u00C9");
		cadena = cadena.replaceAll("&Iacute;", "\u00CD");
		cadena = cadena.replaceAll("&Oacute;", "\u00D3");
		cadena = cadena.replaceAll("&Uacute;", "\u00DA");
		cadena = cadena.replaceAll("&ntilde;", "\u00F1");
		cadena = cadena.replaceAll("&Ntilde;", "\u00D1");
		return cadena;
	}
	
	/**
	 * Orders two forms by their validity date string, parsing it as a 12-hour date-time when it
	 * contains a colon and as a plain dd/MM/yyyy date otherwise, so forms with either format can
	 * be compared with each other. Returns -1, 0 or 1, with the earlier date first.
	 */
	public static int compararFechasFormulario(WS_Formulario o1, WS_Formulario o2) {
		Date d1 = null;
		Date d2 = null;
		if(o1.getFecha_vigencia().contains(":")) {
			d1 = FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToDate(o1.getFecha_vigencia());
		}else {
			d1 = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(o1.getFecha_vigencia());
		}
		if(o2.getFecha_vigencia().contains(":")) {
			d2 = FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToDate(o2.getFecha_vigencia());
		}else {
			d2 = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(o2.getFecha_vigencia());
		}
		return d1.equals(d2) ? 0 : (d1.before(d2) ? -1 : 1);
	}
	
	private static String autocompletarVersion(String cadena, int limite){
		for(int c = 0; c < limite; c++){
			cadena+=".0";
		}
		return cadena;
	}
	
	/**
	 * Compara dos versiones
	 * @param v1 - Primera versión
	 * @param v2 - Segunda versión
	 * @return - Retorna 1 si v1 es mayor que v2, Retorna -1 si v1 es menor que v2, retorna 0 si son iguales
	 */
	public static int compararVersiones(String v1, String v2){
		// Counts dot-separated parts so the shorter version can be padded first; for example,
		// "1.2" against "1.2.1" pads v1 to "1.2.0", and the third parts 0 - 1 give -1.
		int puntos1 = v1.split("\\.").length;
		int puntos2 = v2.split("\\.").length;

		if(puntos1 > puntos2){
			v2 = autocompletarVersion(v2, puntos1 - puntos2);
		}else if(puntos2 > puntos1){
			v1 = autocompletarVersion(v1, puntos2 - puntos1);
		}

		String a1[] = v1.split("\\.");
		String a2[] = v2.split("\\.");

		int res = 0;
		// Compares numerically part by part and stops at the first difference, so "1.10" is
		// greater than "1.9". A part that is not an integer makes parseInt throw
		// NumberFormatException.
		for(int c = 0; c < a1.length; c++){
			if(c <= a2.length-1){
				res = Integer.parseInt(a1[c])-Integer.parseInt(a2[c]);
				if(res!=0){
					return res>0 ? 1 : -1;
				}
			}
		}

		return res;
	}
	
	/** ORDENAR MAPA DE FORMULARIOS */
	public static Set<WS_Formulario> ordenarFormulariosMayorMenor(Set<WS_Formulario> mapa) {
		// Sorts by validity date, then by version, then by id, and collects into a LinkedHashSet
		// so the iteration order of the returned set is the sorted order. With the comparators
		// above the earlier date comes first.
		return mapa.stream()
				.sorted((o1, o2) -> {
						int res = compararFechasFormulario(o1, o2);
						if(res == 0) {
							res = compararVersiones(o1.getVersion(), o2.getVersion());
							if(res == 0) {
								res = o1.getId().compareTo(o2.getId());
							}
						}
						return res;
					})
				.collect(Collectors.toCollection(LinkedHashSet::new));
	}
	
	/**
	 * Returns the names of the entries in the versions folder, or an empty list when the folder is
	 * missing or cannot be read, since listFiles returns null in those cases.
	 */
	public static List<String> getVersionesIntegrador() {
		File ver = new File(Util.getRutaVersionesSistema());
		List<String> versiones = new ArrayList<String>();
		if(ver.listFiles() != null) {
			for(File fil : ver.listFiles()) {
				versiones.add(fil.getName());
			}
		}
		return versiones;
	}
	
	/**
	 * On mouse entry the tooltip is placed just below the node's bottom edge, shifted left by one
	 * twentieth of the node's screen x; for example, minX 400 puts it at x 380. On exit it is
	 * hidden. It is also shown right away at the given screen coordinates if it is not already
	 * visible.
	 */
	public static void agregarToolTip(Node node, Tooltip tooltip, double x, double y) {
		node.setOnMouseEntered(event -> {
			Bounds boundsInScreen = node.localToScreen(node.getBoundsInLocal());
			tooltip.show(node, boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20), boundsInScreen.getMaxY());
		});
		node.setOnMouseExited(event -> tooltip.hide());
		if(!tooltip.isShowing()) tooltip.show(node, x, y);
	}
	


	/**
	 * Returns true when no form qualifies, so the caller can go on without offering instalments;
	 * otherwise the dialogs are started before returning false. Any exception during the scan is
	 * logged and ends the scan, and the forms counted up to that point are still shown.
	 */
	public static boolean ejecutarValidacionDeFraccionamiento(final PresentePagueBody presentePagueBody, List<WSConstanciaBean> constancias) throws Exception{

		final List<ParametroValidacion> listaParametros = new ArrayList<ParametroValidacion>();

		// These holders live outside the per-form loop, so a form that lacks box 188 or 886 keeps
		// the value left by the previous form.
		final AtomicReference<String> valor188 = new AtomicReference<String>("");
		final AtomicReference<String> valor886 = new AtomicReference<String>("");
		try {
			System.out.println("\n\n,,,,,,,,,,,,,,FRACCIONANDO,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");

			veces_mensaje = 0;
			presentePagueBody.getDeclaraciones_objeto().getFormulario().stream().filter(x -> Util.collectionNoNull(x.getCasillasFormularioList()))
			.forEach(x -> {

				// Keeps only the listed box numbers whose value is numeric, keyed by the box
				// number as text; when a box appears twice the first value is kept.
				final Map<String, BigDecimal> mapaValoresCasilla = x.getCasillasFormularioList().stream()
						.filter(xx -> xx.getCasillasFormularioPK() != null && xx.getCasillasFormularioPK().getNumCas() != null && (
						xx.getCasillasFormularioPK().getNumCas().intValue() == 188 || xx.getCasillasFormularioPK().getNumCas().intValue() == 189
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 391
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 392
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 100
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 102
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 160
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 162
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 105
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 109
						|| xx.getCasillasFormularioPK().getNumCas().intValue() == 886
						) && Util.esNumero(xx.getDesValcas())).collect(Collectors.toMap(x1 -> x1.getCasillasFormularioPK().getNumCas().toString(), 
								x1 -> new BigDecimal(x1.getDesValcas()), (oldValue, newValue) -> oldValue));
				if(mapaValoresCasilla.get("188") != null) {
					valor188.set(mapaValoresCasilla.get("188").toString());
				}
				System.out.println("\n:::: 886 ");
				if(mapaValoresCasilla.get("886") != null) valor886.set(mapaValoresCasilla.get("886").toString());
				System.out.println(":::: " + valor886.get());

				// The check runs only when box 886 does not read exactly "1" as text. A value
				// parsed from "1.00" prints as "1.00" and therefore does not skip the check.
				if(!"1".equalsIgnoreCase(valor886.get())){

					final AtomicReference<String> numeroOrden = new AtomicReference<String>("0");
					// Takes the order number from a receipt for the same period with form code
					// 0621; if several match, the last one in the list wins, and "0" is used when
					// none match.
					if(constancias != null && !constancias.isEmpty()) {
						constancias.stream().filter(cons -> cons.getPeriodoTributario().equalsIgnoreCase(x.getPerTri()) && cons.getCodigoFormulario().equals("0621") && cons.getNumeroOrden() != null)
							.forEach(cons -> numeroOrden.set(cons.getNumeroOrden()));
					}

					System.out.println("::: lista de valores: " + Constantes.MANEJADOR_JSON.toJson(mapaValoresCasilla));

					BigDecimal uit_10 = new BigDecimal(BigInteger.ZERO);

					RespuestaBean<WSDatosPeriodo> datosPeriodo = null;

					System.out.println("======================>>>>>> x.getServiciosConsumidos(): " + Constantes.MANEJADOR_JSON.toJson(x.getServiciosConsumidos()));

					// The period data is stored as raw JSON on the form and is parsed here. When
					// it is absent, the threshold stays at zero and tipoDeclaracion keeps the
					// default "01".
					if(x.getServiciosConsumidos().getDatosPeriodo() != null) {
						datosPeriodo = Constantes.MANEJADOR_JSON.fromJson(x.getServiciosConsumidos().getDatosPeriodo(), new TypeToken<RespuestaBean<WSDatosPeriodo>>() {}.getType());
					}
					String tipoDeclaracion = "01";

					if(datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getActualUIT() != null) {
						// The threshold is one tenth of the current UIT value; for example, a UIT
						// of 5150 gives 515.0.
						uit_10 = datosPeriodo.getResultado().getActualUIT().multiply(new BigDecimal("0.1"));
					}

					if(datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getTipoDeclaracion() != null && datosPeriodo.getResultado().getTipoDeclaracion().getTipo() != null) {
						tipoDeclaracion = datosPeriodo.getResultado().getTipoDeclaracion().getTipo();
					}

					System.out.println(":::::::::::::::::::::: tipoDeclaracion: " + tipoDeclaracion);
					System.out.println("::::::::::::::::::::><< uit_10: " + uit_10);
					System.out.println("::::::::::::::::::::><< mapaValoresCasilla.get(189): " + mapaValoresCasilla.get("189"));
					System.out.println("::::::::::::::::::::><< mapaValoresCasilla.get(188): " + mapaValoresCasilla.get("188"));
					System.out.println("::::::::::::::::::::><< mapaValoresCasilla.get(391): " + mapaValoresCasilla.get("391"));

					System.out.println("::::: uit : "+uit_10);

					BigDecimal sumatoriaIngresos = BigDecimal.ZERO;

					// The form qualifies so far when box 188 is positive, box 188 minus box 189
					// (zero when missing) exceeds the threshold, and box 391 is absent or zero.
					// For example, 188 = 1000 and 189 = 300 against 515.0 give 700 > 515, so the
					// form passes.
					if(mapaValoresCasilla.get("188") != null && mapaValoresCasilla.get("188").compareTo(BigDecimal.ZERO) > 0
							&& ((mapaValoresCasilla.get("188").subtract(mapaValoresCasilla.getOrDefault("189", BigDecimal.ZERO)).compareTo(uit_10) > 0)) && 
							(mapaValoresCasilla.get("391") == null || mapaValoresCasilla.get("391").compareTo(BigDecimal.ZERO) == 0)){
						System.out.println("XXXXXXXXXXXXXXXXXXXXXXXX");								

						// Income is computed only when the monthly net income JSON is present. The
						// box-based fallback below runs only when that JSON parses to no usable
						// list.
						if(x.getServiciosConsumidos().getIngresosNetosMensuales() != null) {
							WSIngresosNetos ingresos = Constantes.MANEJADOR_JSON.fromJson(x.getServiciosConsumidos().getIngresosNetosMensuales(), WSIngresosNetos.class);

							if(ingresos != null && Util.collectionNoNull(ingresos.getListaIngresos())) {
								System.out.println("::: getListaIngresos: " + Constantes.MANEJADOR_JSON.toJson(ingresos.getListaIngresos()));

								// Adds the declared incomes through doubles, so large or
								// fractional amounts may lose precision before being turned back
								// into a BigDecimal.
								sumatoriaIngresos = BigDecimal.valueOf(ingresos.getListaIngresos().stream().filter(sum -> sum.getIngresoDeclarado() != null)
										.mapToDouble(sum -> sum.getIngresoDeclarado().doubleValue()).sum());
							}else {
								System.out.println(":::: valores en casillas: ");
								// The fallback income is box 100 - 102 + 160 - 162 + 105 + 109,
								// and each missing box is skipped; for example, 100 = 5000, 102 =
								// 200 and 105 = 50 give 4850.
								if(mapaValoresCasilla.get("100") != null) sumatoriaIngresos = mapaValoresCasilla.get("100");
								System.out.println("::: 100: "+mapaValoresCasilla.get("100"));

								if(mapaValoresCasilla.get("102") != null) sumatoriaIngresos = sumatoriaIngresos.subtract(mapaValoresCasilla.get("102"));
								System.out.println("::: 102: "+mapaValoresCasilla.get("102"));

								if(mapaValoresCasilla.get("160") != null) sumatoriaIngresos = sumatoriaIngresos.add(mapaValoresCasilla.get("160"));
								System.out.println("::: 160: "+mapaValoresCasilla.get("160"));

								if(mapaValoresCasilla.get("162") != null) sumatoriaIngresos = sumatoriaIngresos.subtract(mapaValoresCasilla.get("162"));
								System.out.println("::: 162: "+mapaValoresCasilla.get("162"));

								if(mapaValoresCasilla.get("105") != null) sumatoriaIngresos = sumatoriaIngresos.add(mapaValoresCasilla.get("105"));
								System.out.println("::: 105: "+mapaValoresCasilla.get("105"));

								if(mapaValoresCasilla.get("109") != null) sumatoriaIngresos = sumatoriaIngresos.add(mapaValoresCasilla.get("109"));
								System.out.println("::: 109: "+mapaValoresCasilla.get("109"));
							}


							System.out.println("\n\n::::::::::::::::::::><< fraccionamiento: " + mapaValoresCasilla.get("391"));
							System.out.println("::::::::::::::::::::><< sumatoriaIngresos: " + sumatoriaIngresos);

							if(datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getActualUIT() != null)	{
								System.out.println(":::::::::::::::::: 150UIT: " + datosPeriodo.getResultado().getActualUIT().multiply(BigDecimal.valueOf(150)));
							}else {
								System.out.println("::::: no tiene uit");
							}

							if(datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getActualUIT() != null) {
								if(sumatoriaIngresos != null) {
									// Income at or below 150 UIT qualifies; a UIT of 5150 gives a
									// limit of 772500. The counter and the list grow together, so
									// after the scan veces_mensaje equals the list size.
									if(sumatoriaIngresos.compareTo(datosPeriodo.getResultado().getActualUIT().multiply(BigDecimal.valueOf(150))) <= 0) {
										veces_mensaje++;
										listaParametros.add(new ParametroValidacion(x.getPerTri(), tipoDeclaracion, valor188.get(), numeroOrden.get(), 
												x.getServiciosConsumidos() != null ? x.getServiciosConsumidos().getDatosPeriodo() : "")
												);
									}
								}
							}
						}
					}

				}

			});
		}catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

		// Dialogs are started only when at least one form qualified. The return value comes from
		// the static counter, which the dialog chain does not change.
		if(Util.collectionNoVacio(listaParametros)) mostrarMensajesDeFraccionamiento(listaParametros, veces_mensaje);
		return veces_mensaje == 0;
	}

	/**
	 * Handles the entry at index vez - 1, which is the last one still in the list, because each
	 * finished chain removes that entry and calls this method again with vez - 1. The recursion
	 * stops when vez reaches 0. A "no" at either dialog skips the entry, and the second dialog is
	 * queued with Platform.runLater so it opens after the first has closed.
	 */
	private static void mostrarMensajesDeFraccionamiento(List<ParametroValidacion> listaParametros, int vez) {
		if(vez > 0) {
			FuncionesAuxilares.INSTANCIA.mostrarMensajeModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_DESEA_FRACCIONAR"), 
					new String[] {FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_SI"), FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_NO")}, new Callable[] {
							() -> {
								Platform.runLater(() -> FuncionesAuxilares.INSTANCIA.mostrarMensajeModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_CONFIRMACION_FRACCIONAMIENTO"), 
										new String[] {FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_SI"), FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_NO")}, new Callable[] {
										() -> {
											// The actual request runs on the JavaFX thread after
											// the second confirmation.
											Platform.runLater(() -> {
												try{
													WsFechaServidor fecha = ConexionInternet.getFecha_servidor();
													
													ParametroValidacion parValid = listaParametros.get(vez - 1);
													String per = parValid.periodo;
													String tipDec = parValid.tipoDeclaracion;
													String valor188 = parValid.valor188;
													String numeroOrden = parValid.numeroOrden;
													String datosPeriodo = parValid.datosPeriodo;

													System.out.println(":::::::::::::::::::::: faccionamiento datos periodo: " + datosPeriodo);

													PersistenciaFactory.crearCalendarioFechaVencimientoDAO();
													
													RespuestaBean<WSDatosPeriodo> res = Constantes.MANEJADOR_JSON.fromJson(datosPeriodo, 
															new TypeToken<RespuestaBean<WSDatosPeriodo>>() {}.getType());

													System.out.println("::::::::::: casteado datos periodo: " + res);
													
													Map<String, Long> mapaFechasVencimiento = res.getResultado().getFecVenTributos();

													List<Date> fecVenTributos = new ArrayList<Date>();

													// Keeps only the first due date met while iterating
													// the map, so which tribute's date is used depends
													// on the map's iteration order.
													if(mapaFechasVencimiento != null) {
														mapaFechasVencimiento.entrySet().stream().forEach(exx -> {
															if(fecVenTributos.isEmpty()) {
																fecVenTributos.add(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(exx.getValue()));
															}
														});
													}

													System.out.println("::::::::::: fecVenTributos: " + fecVenTributos);

													boolean esOriginal = TipoDeclaracion.ORIGINAL.toString().equalsIgnoreCase(tipDec);

													// Non-original declarations and originals whose
													// first due date has already passed the server date
													// each get an informational message, and no service
													// is called for them.
													if(!esOriginal){
														FuncionesAuxilares.INSTANCIA.mostrarMensajeModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_SOLICITUD_APLAZAMIENTO_RECT_SUST"), null);

													}else if(!fecVenTributos.isEmpty() && fecha.getFecha_actual().after(FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fecVenTributos.get(0)))){
														FuncionesAuxilares.INSTANCIA.mostrarMensajeModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_SOLICITUD_APLAZAMIENTO_ORIGINAL"), null);

													}else {
														
														
														// Validation request body holding the user's RUC,
														// entity "1" and the user's dependency code.
														Map<String, String> validarFraccionamientoBody = new HashMap<String, String>();
														validarFraccionamientoBody.put("numRuc", VariablesGlobales.getDatosUsuario().getRUC());
														validarFraccionamientoBody.put("codEntidad", "1");
														validarFraccionamientoBody.put("codDependencia", VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend());

														System.out.println("::::::::::::::::::::::::::::::::::::::::::::::: validacion: "+Constantes.MANEJADOR_JSON.toJson(validarFraccionamientoBody));

														RespuestaBean<String> json = ManejadorConsumoServicios.getServicioRespuesta(
																FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_VALIDAR_CONDICION_FRACCIONAMIENTO, HeaderServicios.CONTENT_TYPE.toHeader("application/json")), 
																Constantes.MANEJADOR_JSON.toJson(validarFraccionamientoBody), new TypeToken<RespuestaBean<String>>() {});

														System.out.println(":::::::::::::::: mensajeeee:: "+Constantes.MANEJADOR_JSON.toJson(json));

														if(json != null && json.getCodigo() != null) {
															// Code "0" from the validation service means the
															// user gets the service's message, with line breaks
															// turned into spaces and runs of three or five
															// spaces removed. Any other code goes on to request
															// the instalment link.
															if("0".equalsIgnoreCase(json.getCodigo())) {
																System.out.println(":::::::::::::::: mensaje: "+json.getMensaje().replaceAll("\n", " ").replaceAll("     ", "").replaceAll("   ", "") +"<<----");
																FuncionesAuxilares.INSTANCIA.mostrarMensajeModal(json.getMensaje().replaceAll("\n", " ").replaceAll("     ", "").replaceAll("   ", ""), null);
															}else {
																Map<String, String> jsonLinkFraccionamiento = new HashMap<String, String>();
																jsonLinkFraccionamiento.put("numRuc", VariablesGlobales.getDatosUsuario().getRUC());
																jsonLinkFraccionamiento.put("desRuc", VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto());
																jsonLinkFraccionamiento.put("codForm", "0621");
																jsonLinkFraccionamiento.put("impd1", valor188);
																jsonLinkFraccionamiento.put("numOrd", numeroOrden);
																jsonLinkFraccionamiento.put("periodo", per);

																System.out.println("::::: body: " + Constantes.MANEJADOR_JSON.toJson(jsonLinkFraccionamiento));

																try {

																	RespuestaBean<String> resultado = ManejadorConsumoServicios.getServicioRespuesta(
																			FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_LINK_FRACCIONAMIENTO,
																					HeaderServicios.CONTENT_TYPE.toHeader("application/json")),
																			Constantes.MANEJADOR_JSON.toJson(jsonLinkFraccionamiento), new TypeToken<RespuestaBean<String>>() {});


																	// The link service returns a path that is appended
																	// to the fixed base URL, and the result is opened in
																	// the system browser. A failure here is only logged,
																	// and the chain still moves on to the next entry.
																	String url = URL_SUNAT + resultado.getResultado();

																	System.out.println("============ url: " + url);

																	Desktop.getDesktop().browse(new URI(url));
																}catch(Exception e) {
																	LOGGER.error(Util.getStackTraceFromException(e));
																}
															}
														}
													}
												}catch(Exception e) {
													LOGGER.error(Util.getStackTraceFromException(e));
												}

												// The entry is removed and the next one shown
												// whether the request succeeded or failed.
												if(vez >= 0) {
													listaParametros.remove(vez - 1);
													mostrarMensajesDeFraccionamiento(listaParametros, vez -1);
												}
											});
											return null;
										},
										() -> {
											if(vez >= 0) {
												listaParametros.remove(vez - 1);
												mostrarMensajesDeFraccionamiento(listaParametros, vez -1);
											}
											return null;
										}
										})
										);
								return null;
							},
							() -> {
								if(vez >= 0) {
									listaParametros.remove(vez - 1);
									mostrarMensajesDeFraccionamiento(listaParametros, vez -1);
								}
								return null;
							}
					});

		}
	}

	/**
	 * Snapshot of one qualifying form: period, declaration type, box 188 text, order number and
	 * the raw period JSON, so the dialog chain can act on it later without the original form.
	 */
	private static class ParametroValidacion{
		String periodo;
		String tipoDeclaracion;
		String valor188;
		String numeroOrden;
		String datosPeriodo;

		public ParametroValidacion(String periodo, String tipoDeclaracion, String valor188, String numeroOrden, String datosPeriodo){
			this.periodo = periodo;
			this.tipoDeclaracion = tipoDeclaracion;
			this.valor188 = valor188;
			this.numeroOrden = numeroOrden;
			this.datosPeriodo = datosPeriodo;
		}

	}
	
	/**
	 * Logs the payment medium and financial entity codes, then returns the raw JSON reply of the
	 * presentation validation service.
	 */
	public static String consumirValidacionPresentacion(PresentePagueBody presentePagueBody, String codMedpag, String codEntFin) throws Exception{

		System.out.println("::: header: codMedpag="+codMedpag+" , codEntFin="+codEntFin);

		return validarPresentacion(presentePagueBody, codMedpag, codEntFin);
	}

	private static String validarPresentacion(PresentePagueBody presentePagueBody, String codMedpag, String codEntFin) throws Exception{

		// Posts the whole body as JSON and sends the medium code, the entity code and the
		// form-version header as HTTP headers.
		return ManejadorConsumoServicios.getServicioRespuestaToJSON(FuncionesAuxilares.INSTANCIA.getConsumidorServicio(
				ClavesServicios.SERVICIO_PASARELA_VALIDAR_PRESENTACION,
				HeaderServicios.CONTENT_TYPE.toHeader("application/json"), 
				new WSHeader("codMedpag", codMedpag), 
				new WSHeader("codEntFin", codEntFin), obtenerHeaderValidacionVersionAntiguaDesktop(presentePagueBody)),
				Constantes.MANEJADOR_JSON.toJson(presentePagueBody));
	}
	
	
	/**
	 * Posts the payment body as JSON and returns the reply typed as a payment result.
	 */
	public static RespuestaBean<WSRealizarPago> consumirRealizarPago(RealizarPagoBody body) throws Exception{
		return ManejadorConsumoServicios.getServicioRespuesta(
				FuncionesAuxilares.INSTANCIA.getConsumidorServicio(
						ClavesServicios.SERVICIO_PASARELA_REALIZAR_PAGO, 
						HeaderServicios.CONTENT_TYPE.toHeader("application/json")), 
				Constantes.MANEJADOR_JSON.toJson(body),
				new TypeToken<RespuestaBean<WSRealizarPago>>() {});
	}
	
	
	/**
	 * Asks the service to process, present and pay in one call and returns its receipt. When the
	 * reply has no result, an otherwise empty receipt carrying the reply code as its state is
	 * returned, so callers can read the failure code.
	 */
	public static WSConstanciaBody getConstanciaPago0(PresentePagueBody body) throws Exception {
		if(IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Consumir SERVICIO_CONSTANCIA_PROCESAR_PRESENTAR_PAGAR");
		}
		RespuestaBean<WSRealizarPago> x = ManejadorConsumoServicios.getServicioRespuesta(
				FuncionesAuxilares.INSTANCIA.getConsumidorServicio(
						ClavesServicios.SERVICIO_CONSTANCIA_PROCESAR_PRESENTAR_PAGAR, 
						HeaderServicios.CONTENT_TYPE.toHeader("application/json"), obtenerHeaderValidacionVersionAntiguaDesktop(body)), 
				Constantes.MANEJADOR_JSON.toJson(body), 
				new TypeToken<RespuestaBean<WSRealizarPago>>() {});
		if(x.getResultado() != null) {
			return x.getResultado().getConstancia();
		}else {
			WSConstanciaBody wSConstanciaBody = new WSConstanciaBody();
			wSConstanciaBody.setEstadoRespuesta(x.getCodigo());
			return wSConstanciaBody;
		}
	}
	
	/**
	 * Builds the versionDesktop header as "formCode|formVersion" from the first form; for example,
	 * code 0621 with version 5 gives "0621|5". An empty string is sent when the body or its form
	 * list is missing or empty.
	 */
	private static WSHeader obtenerHeaderValidacionVersionAntiguaDesktop(PresentePagueBody body) {
		String versionDesktop = body != null && body.getDeclaraciones_objeto() != null && body.getDeclaraciones_objeto().getFormulario() != null && !body.getDeclaraciones_objeto().getFormulario().isEmpty() ?
		    ((body.getDeclaraciones_objeto().getFormulario().get(0).getCodFor()+"|"+body.getDeclaraciones_objeto().getFormulario().get(0).getNumVerFor()))
		    : "";
		LOGGER.info("AGREGANDO HEADER VERSIONES ANTERIORES: " + versionDesktop);
		return new WSHeader("versionDesktop", versionDesktop);
	}

}
