/*
 * STAND-IN (reemplazo de prueba): reemplaza los servicios de datos del contribuyente (domicilio,
 * correos, vector fiscal, datos del periodo, pagos previos, ingresos netos, saldos a favor,
 * coeficientes, cambio de regimen, fraccionamiento) del servidor de la administracion tributaria.
 * Calcula las respuestas con el archivo de datos de cada contribuyente de prueba
 * (datos/contribuyentes/<RUC>.json), la parametria y las declaraciones que recibio este stand-in.
 */
package stubs;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ServidorStub.ErrorServicio;
import stubs.ServidorStub.Peticion;

/**
 * Datos de un contribuyente de prueba.
 */
final class Contribuyentes {

	private static final Logger LOGGER = Logger.getLogger(Contribuyentes.class);

	/** Tributos con la clave con la que el cliente los busca en afectacionesTributos. */
	private static final String[][] INDICADORES_AFECTACION = {
			{ "034101", "Ind_afe_AGR" }, { "033101", "Ind_afe_AMA" }, { "030301", "Ind_afe_GEN" },
			{ "031101", "Ind_afe_ESP" }, { "031201", "Ind_afe_MYPE" }, { "010101", "ind_afe_IGV" },
			{ "010106", "ind_afe_IVAP" } };

	private static final String[] REGIMENES_RENTA = { "030301", "031101", "031201", "033101", "034101" };

	/** Casillas del saldo a favor del periodo anterior (IGV, renta, IVAP). */
	private static final String[] CASILLAS_SALDO = { "145", "303", "351" };

	private final String ruc;
	private final JsonObject datos;

	private Contribuyentes(String ruc, JsonObject datos) {
		this.ruc = ruc;
		this.datos = datos;
	}

	/**
	 * Contribuyente de la sesion de la peticion.
	 */
	static Contribuyentes de(Peticion peticion) {
		return de(Parametria.rucSesion(peticion));
	}

	static Contribuyentes de(String ruc) {
		JsonElement datos;
		try {
			if (ruc == null || !ruc.matches("\\d{11}")) {
				throw new ErrorServicio(404, ruc);
			}
			datos = Parametria.datos("contribuyentes/" + ruc);
		} catch (ErrorServicio e) {
			throw new ErrorServicio(404, "Contribuyente no registrado: " + ruc);
		}
		return new Contribuyentes(ruc, datos.getAsJsonObject());
	}

	String razonSocial() {
		return Parametria.texto(datos, "razonSocial");
	}

	/** Dependencia; su ultimo digito es el tamano del contribuyente (1 principal, 3 mediano/pequeno). */
	String dependencia() {
		return Parametria.texto(datos, "dependencia");
	}

	String tipoMoneda() {
		return Parametria.texto(datos, "tipoMoneda");
	}

	private JsonObject objeto(String campo) {
		JsonElement valor = datos.get(campo);
		return valor != null && valor.isJsonObject() ? valor.getAsJsonObject() : new JsonObject();
	}

	private JsonArray arreglo(String campo) {
		JsonElement valor = datos.get(campo);
		return valor != null && valor.isJsonArray() ? valor.getAsJsonArray() : new JsonArray();
	}

	private static LocalDate inicioPeriodo(String periodo) {
		validarPeriodo(periodo);
		return LocalDate.of(Integer.parseInt(periodo.substring(0, 4)), Integer.parseInt(periodo.substring(4)), 1);
	}

	private static void validarPeriodo(String periodo) {
		if (periodo == null || !periodo.matches("\\d{6}")) {
			throw new ErrorServicio(400, "Periodo invalido (yyyyMM): " + periodo);
		}
	}

	// ------------------------------------------------------------------ padron
	/**
	 * Datos del padron (bean.WSUsuarioUbigeo con su UsuarioBody): dependencia (su ultimo digito es
	 * el tamano del contribuyente) y ubigeo del domicilio fiscal.
	 */
	Map<String, Object> ubigeo() {
		Map<String, Object> ddp = new LinkedHashMap<>();
		ddp.put("ddpNumruc", ruc);
		ddp.put("ddpNombre", razonSocial());
		ddp.put("ddpNumreg", dependencia());
		ddp.put("ddpUbigeo", Parametria.texto(datos, "ubigeo"));
		Map<String, Object> ubigeo = new LinkedHashMap<>();
		ubigeo.put("ddp", ddp);
		ubigeo.put("ddpNombre", razonSocial());
		ubigeo.put("ddpNumruc", ruc);
		return ubigeo;
	}

	/**
	 * Correos registrados (util.bean.CorreosBean).
	 */
	Map<String, String> correos() {
		JsonObject correos = objeto("correos");
		Map<String, String> resultado = new LinkedHashMap<>();
		resultado.put("correoPrincipal", Parametria.texto(correos, "principal"));
		resultado.put("correoSecundario", Parametria.texto(correos, "secundario"));
		return resultado;
	}

	/**
	 * Calendario de vencimientos especial del contribuyente (vacio si no tiene uno).
	 */
	JsonArray calendarioEspecial() {
		return arreglo("calendarioEspecial");
	}

	// ------------------------------------------------------------------ vector fiscal
	/**
	 * Vector fiscal del contribuyente (bean.WSVecFisCon): sus afectaciones con fechas en ms.
	 */
	Map<String, Object> vectorFiscal() {
		Map<String, Object> resultado = new LinkedHashMap<>();
		resultado.put("vecFisCon", vectorFiscalContribuyente());
		return resultado;
	}

	private List<Map<String, Object>> vectorFiscalContribuyente() {
		List<Map<String, Object>> vector = new ArrayList<>();
		for (JsonElement elemento : arreglo("afectaciones")) {
			JsonObject afectacion = elemento.getAsJsonObject();
			String hasta = Parametria.texto(afectacion, "hasta");
			Map<String, Object> fila = new LinkedHashMap<>();
			fila.put("numRuc", ruc);
			fila.put("codTriAfe", Parametria.texto(afectacion, "tributo"));
			fila.put("fecIniAfe", Parametria.milisegundos(Parametria.texto(afectacion, "desde")));
			fila.put("fecFinAfe", hasta != null ? Parametria.milisegundos(hasta) : null);
			fila.put("fecAltAfe", Parametria.milisegundos(Parametria.texto(afectacion, "desde")));
			fila.put("indEstAfe", hasta == null ? "1" : "0");
			fila.put("indTipAfe", "1");
			fila.put("fecAct", Parametria.milisegundos(Parametria.texto(afectacion, "desde")));
			vector.add(fila);
		}
		return vector;
	}

	/**
	 * Tributos a los que esta afecto el contribuyente al inicio del periodo.
	 */
	List<String> tributosAfectos(String periodo) {
		LocalDate inicio = inicioPeriodo(periodo);
		List<String> tributos = new ArrayList<>();
		for (JsonElement elemento : arreglo("afectaciones")) {
			JsonObject afectacion = elemento.getAsJsonObject();
			String hasta = Parametria.texto(afectacion, "hasta");
			if (!LocalDate.parse(Parametria.texto(afectacion, "desde")).isAfter(inicio)
					&& (hasta == null || !LocalDate.parse(hasta).isBefore(inicio))) {
				tributos.add(Parametria.texto(afectacion, "tributo"));
			}
		}
		return tributos;
	}

	String regimenRenta(String periodo) {
		for (String tributo : tributosAfectos(periodo)) {
			for (String regimen : REGIMENES_RENTA) {
				if (regimen.equals(tributo)) {
					return regimen;
				}
			}
		}
		return null;
	}

	// ------------------------------------------------------------------ datos del periodo
	/**
	 * Datos del periodo (bean.WSDatosPeriodo): tipo de declaracion segun lo ya presentado y el
	 * vencimiento, declaracion anterior, afectaciones, tasas, vencimientos, UIT, ingresos del
	 * ejercicio y demas datos del contribuyente para el periodo.
	 */
	Map<String, Object> datosPeriodo(String periodo) {
		LocalDate inicio = inicioPeriodo(periodo);
		List<JsonObject> presentadas = Presentaciones.declaraciones(ruc, periodo);
		List<String> afectos = tributosAfectos(periodo);
		LocalDate vencimiento = Parametria.vencimiento(periodo, ruc);

		Map<String, Object> resultado = new LinkedHashMap<>();
		resultado.put("tipoDeclaracion", tipoDeclaracion(presentadas, vencimiento));
		resultado.put("declaracionAnterior", presentadas.isEmpty() ? null : declaracionAnterior(presentadas.get(presentadas.size() - 1)));
		resultado.put("cantidadDeclaracionesJuradas", presentadas.size());

		Map<String, Integer> afectaciones = new LinkedHashMap<>();
		for (String[] indicador : INDICADORES_AFECTACION) {
			afectaciones.put(indicador[1], afectos.contains(indicador[0]) ? 1 : 0);
		}
		resultado.put("afectacionesTributos", afectaciones);
		resultado.put("ListAfectoTributo", afectos);
		resultado.put("vecFisCon", vectorFiscalContribuyente());

		Map<String, BigDecimal> tasas = new LinkedHashMap<>();
		for (JsonElement elemento : Parametria.lista("tasa_tributo")) {
			String tributo = Parametria.texto(elemento.getAsJsonObject(), "tributo");
			BigDecimal tasa = Parametria.tasaVigente(tributo, periodo);
			if (tasa != null) {
				tasas.put(tributo, tasa);
			}
		}
		resultado.put("tasasTributos", tasas);

		Map<String, Long> vencimientos = new LinkedHashMap<>();
		if (vencimiento != null) {
			for (String tributo : afectos) {
				vencimientos.put(tributo, vencimiento.atStartOfDay(Parametria.ZONA).toInstant().toEpochMilli());
			}
		}
		resultado.put("fecVenTributos", vencimientos);
		resultado.put("actualUIT", uit(inicio.getYear()));

		Map<String, Object> ingresos = ingresosNetos(periodo);
		resultado.put("ingresosNetosEjercicioActual", ingresos);
		BigDecimal acumulado = BigDecimal.ZERO;
		for (Object ingreso : (List<?>) ingresos.get("listaIngresos")) {
			Map<?, ?> fila = (Map<?, ?>) ingreso;
			if (String.valueOf(fila.get("periodoDeclarado")).startsWith(periodo.substring(0, 4))) {
				acumulado = acumulado.add((BigDecimal) fila.get("ingresoDeclarado"));
			}
		}
		resultado.put("ingresosAcumuladosEjercicioActual", acumulado);

		resultado.put("percepcionesPeriodo", importe("percepciones", periodo));
		resultado.put("retencionesPeriodo", importe("retenciones", periodo));
		BigDecimal exportaciones = exportacionesEmbarcadas(periodo);
		resultado.put("exportacionesEmbarcadas", exportaciones != null ? exportaciones.doubleValue() : null);
		String regimen = regimenRenta(periodo);
		BigDecimal porcentaje = regimen != null ? porcentajeRenta(periodo, regimen) : null;
		resultado.put("porcentajeRenta", porcentaje != null ? porcentaje.doubleValue() : null);
		Map<String, Object> coeficiente = regimen != null ? coeficienteRenta(periodo, regimen) : null;
		resultado.put("coeficienteRenta", coeficiente != null ? ((BigDecimal) coeficiente.get("coeficiente")).doubleValue() : null);
		resultado.put("coeficienteIGV", coeficientesIgv(periodo));
		resultado.put("saldoAFavorTributo", saldosPorTributo(periodo));
		resultado.put("datosPadronIGVJusto", objeto("igvJusto").size() > 0 ? objeto("igvJusto") : null);
		resultado.put("ubigeoContribuyente", Parametria.texto(datos, "ubigeo"));
		resultado.put("tamanioContribuyente", dependencia().substring(dependencia().length() - 1));
		resultado.put("zona", Parametria.texto(datos, "zona"));
		return resultado;
	}

	/**
	 * Original si no hay declaracion del periodo; si la hay, sustitutoria hasta el vencimiento y
	 * rectificatoria despues.
	 */
	private static Map<String, String> tipoDeclaracion(List<JsonObject> presentadas, LocalDate vencimiento) {
		Map<String, String> tipo = new LinkedHashMap<>();
		if (presentadas.isEmpty()) {
			tipo.put("codigo", "0");
			tipo.put("tipo", "Original");
		} else if (vencimiento != null && !Parametria.ahora().toLocalDate().isAfter(vencimiento)) {
			tipo.put("codigo", "1");
			tipo.put("tipo", "Sustitutoria");
		} else {
			tipo.put("codigo", "2");
			tipo.put("tipo", "Rectificatoria");
		}
		return tipo;
	}

	/**
	 * Ultima declaracion presentada del periodo (bean.WSHistoricoDeclaracion): sus casillas con
	 * el valor declarado.
	 */
	private static Map<String, Object> declaracionAnterior(JsonObject declaracion) {
		List<Map<String, Object>> casillas = new ArrayList<>();
		for (Map.Entry<String, String> casilla : Presentaciones.casillas(declaracion).entrySet()) {
			Map<String, Object> llave = new LinkedHashMap<>();
			llave.put("numOrd", declaracion.get("numeroOrden").getAsLong());
			llave.put("numCas", casilla.getKey());
			Map<String, Object> fila = new LinkedHashMap<>();
			fila.put("casillasFormularioPK", llave);
			fila.put("desValcas", casilla.getValue());
			casillas.add(fila);
		}
		JsonObject formulario = declaracion.getAsJsonObject("formulario");
		Map<String, Object> anterior = new LinkedHashMap<>();
		anterior.put("codTipfor", Parametria.texto(formulario, "codTipFor"));
		anterior.put("codMedpre", "02");
		anterior.put("codIndrec", Parametria.texto(formulario, "codIndRec"));
		anterior.put("casillasFormularioList", casillas);
		return anterior;
	}

	static BigDecimal uit(int anio) {
		JsonElement valor = Parametria.objeto("uit").get(String.valueOf(anio));
		if (valor == null) {
			throw new ErrorServicio(404, "UIT no registrada para " + anio);
		}
		return valor.getAsBigDecimal();
	}

	private BigDecimal importe(String campo, String periodo) {
		JsonElement valor = objeto(campo).get(periodo);
		return valor == null ? null : valor.getAsBigDecimal();
	}

	// ------------------------------------------------------------------ servicios del formulario
	/**
	 * Ingresos netos declarados (bean.WSIngresosNetos) del ejercicio del periodo, antes del
	 * periodo: los de las declaraciones recibidas (casilla 301) o, si no hay, los del archivo.
	 */
	Map<String, Object> ingresosNetos(String periodo) {
		validarPeriodo(periodo);
		Map<String, BigDecimal> porPeriodo = new java.util.TreeMap<>();
		for (Map.Entry<String, JsonElement> registro : objeto("ingresosDeclarados").entrySet()) {
			porPeriodo.put(registro.getKey(), registro.getValue().getAsBigDecimal());
		}
		for (JsonObject declaracion : Presentaciones.declaraciones(ruc, null)) {
			String declarado = Presentaciones.casillas(declaracion).get("301");
			if (declarado != null && !declarado.isEmpty()) {
				porPeriodo.put(Parametria.texto(declaracion, "periodo"), new BigDecimal(declarado));
			}
		}
		List<Map<String, Object>> lista = new ArrayList<>();
		for (Map.Entry<String, BigDecimal> registro : porPeriodo.entrySet()) {
			if (registro.getKey().startsWith(periodo.substring(0, 4)) && registro.getKey().compareTo(periodo) < 0) {
				Map<String, Object> ingreso = new LinkedHashMap<>();
				ingreso.put("periodoDeclarado", Integer.valueOf(registro.getKey()));
				ingreso.put("ingresoDeclarado", registro.getValue());
				lista.add(ingreso);
			}
		}
		Map<String, Object> resultado = new LinkedHashMap<>();
		resultado.put("periodo", Integer.valueOf(periodo));
		resultado.put("listaIngresos", lista);
		return resultado;
	}

	/**
	 * Pagos previos del periodo (bean.WSPagosPrevios): boletas pagadas antes de declarar.
	 */
	List<Map<String, Object>> pagosPrevios(String periodo) {
		validarPeriodo(periodo);
		List<Map<String, Object>> pagos = new ArrayList<>();
		for (JsonElement elemento : arreglo("pagosPrevios")) {
			JsonObject pago = elemento.getAsJsonObject();
			if (periodo.equals(Parametria.texto(pago, "periodo"))) {
				Map<String, Object> llave = new LinkedHashMap<>();
				llave.put("numOrdPre", pago.get("numeroOrden").getAsLong());
				llave.put("codTriPag", Parametria.texto(pago, "tributo"));
				llave.put("codForPre", Integer.valueOf(Parametria.texto(pago, "formulario")));
				Map<String, Object> fila = new LinkedHashMap<>();
				fila.put("detallePagosPreviosPK", llave);
				fila.put("numRuc", ruc);
				fila.put("perTri", periodo);
				fila.put("fecPag", java.time.LocalDate.parse(Parametria.texto(pago, "fecha")).atStartOfDay(Parametria.ZONA)
						.format(Parametria.FECHA_HORA_ZONA));
				fila.put("mtoPag", pago.get("monto").getAsBigDecimal());
				fila.put("mtoOriPag", pago.get("monto").getAsBigDecimal());
				pagos.add(fila);
			}
		}
		return pagos;
	}

	BigDecimal exportacionesEmbarcadas(String periodo) {
		validarPeriodo(periodo);
		BigDecimal importe = importe("exportacionesEmbarcadas", periodo);
		return importe != null ? importe : BigDecimal.ZERO;
	}

	/**
	 * Porcentaje del pago a cuenta de renta del regimen en el periodo: la tasa vigente del
	 * tributo del regimen.
	 */
	BigDecimal porcentajeRenta(String periodo, String regimen) {
		validarPeriodo(periodo);
		return Parametria.tasaVigente(regimen, periodo);
	}

	/**
	 * Saldo a favor del periodo anterior por tributo (del archivo del contribuyente); los regimenes
	 * de renta van con el codigo de renta de las casillas (030301).
	 */
	Map<String, BigDecimal> saldosPorTributo(String periodo) {
		LocalDate anterior = inicioPeriodo(periodo).minusMonths(1);
		JsonElement saldos = objeto("saldoAFavor").get(String.format("%04d%02d", anterior.getYear(), anterior.getMonthValue()));
		Map<String, BigDecimal> resultado = new LinkedHashMap<>();
		if (saldos != null) {
			for (Map.Entry<String, JsonElement> tributo : saldos.getAsJsonObject().entrySet()) {
				boolean renta = java.util.Arrays.asList(REGIMENES_RENTA).contains(tributo.getKey());
				resultado.put(renta ? "030301" : tributo.getKey(), tributo.getValue().getAsBigDecimal());
			}
		}
		return resultado;
	}

	/**
	 * Saldo a favor del periodo anterior por casilla de saldo (145 IGV, 303 renta, 351 IVAP), en
	 * texto y redondeado a entero como lo guarda el formulario; 0 si no hay saldo.
	 */
	Map<String, String> saldoAFavor(String periodo) {
		Map<String, BigDecimal> saldos = saldosPorTributo(periodo);
		Map<String, String> resultado = new LinkedHashMap<>();
		for (JsonElement elemento : Parametria.lista("casillas")) {
			JsonObject casilla = elemento.getAsJsonObject();
			String numero = Parametria.texto(casilla, "casilla");
			if (java.util.Arrays.asList(CASILLAS_SALDO).contains(numero)) {
				BigDecimal saldo = saldos.getOrDefault(Parametria.texto(casilla, "tributo"), BigDecimal.ZERO);
				resultado.put(numero, saldo.setScale(0, java.math.RoundingMode.HALF_UP).toPlainString());
			}
		}
		return resultado;
	}

	/**
	 * Coeficientes de IGV (prorrata) del periodo (bean.WSCoeficienteIGV).
	 */
	List<Map<String, Object>> coeficientesIgv(String periodo) {
		validarPeriodo(periodo);
		List<Map<String, Object>> coeficientes = new ArrayList<>();
		for (JsonElement elemento : arreglo("ventasUltimos12Meses")) {
			JsonObject venta = elemento.getAsJsonObject();
			String perTri = Parametria.texto(venta, "periodo");
			if (perTri.compareTo(periodo) < 0 && perTri.compareTo(String.valueOf(Integer.parseInt(periodo) - 100)) >= 0) {
				Map<String, Object> fila = new LinkedHashMap<>();
				fila.put("numOrd", "0");
				fila.put("codFor", "0621");
				fila.put("codTri", "010101");
				fila.put("perTri", perTri);
				fila.put("mtoVngdet", Parametria.texto(venta, "gravadas"));
				fila.put("mtoExpdet", Parametria.texto(venta, "exportaciones"));
				fila.put("mtoVnogdet", Parametria.texto(venta, "noGravadas"));
				fila.put("indVig", "1");
				coeficientes.add(fila);
			}
		}
		return coeficientes;
	}

	/**
	 * Coeficiente de renta del ejercicio (bean.WSCoeficienteRenta): impuesto calculado entre
	 * ingresos netos del ejercicio anterior al del periodo (del archivo del contribuyente, por
	 * anio). TIENERI si hay resolucion del coeficiente notificada hasta el fin del periodo;
	 * coefCalcMenorTabla si el coeficiente calculado es menor que la tasa del regimen; FORMULARIO625
	 * si presento el formulario 625 de ese ejercicio.
	 */
	Map<String, Object> coeficienteRenta(String periodo, String regimen) {
		LocalDate inicio = inicioPeriodo(periodo);
		JsonObject ejercicio = objeto("ejercicioAnterior").has(String.valueOf(inicio.getYear() - 1))
				? objeto("ejercicioAnterior").getAsJsonObject(String.valueOf(inicio.getYear() - 1)) : new JsonObject();
		BigDecimal impuesto = ejercicio.has("impuestoCalculado") ? ejercicio.get("impuestoCalculado").getAsBigDecimal() : BigDecimal.ZERO;
		BigDecimal ingresos = ejercicio.has("ingresosNetos") ? ejercicio.get("ingresosNetos").getAsBigDecimal() : BigDecimal.ZERO;
		BigDecimal coeficiente = ingresos.signum() == 0 ? BigDecimal.ZERO
				: impuesto.divide(ingresos, 4, java.math.RoundingMode.DOWN);
		BigDecimal tasa = porcentajeRenta(periodo, regimen);
		JsonObject resolucion = ejercicio.has("resolucion") && ejercicio.get("resolucion").isJsonObject() ? ejercicio.getAsJsonObject("resolucion") : null;
		boolean tieneResolucion = resolucion != null
				&& !LocalDate.parse(Parametria.texto(resolucion, "fechaNotificacion"), Parametria.ISO).isAfter(inicio.plusMonths(1).minusDays(1));
		Map<String, Object> resultado = new LinkedHashMap<>();
		resultado.put("coeficiente", coeficiente);
		resultado.put("ingNetos", ingresos);
		resultado.put("ingCalc", impuesto.toPlainString());
		if (tieneResolucion) {
			resultado.put("numRI", Parametria.texto(resolucion, "numero"));
			resultado.put("fecNotif", Parametria.milisegundos(Parametria.texto(resolucion, "fechaNotificacion")));
			resultado.put("coefiAprobado", resolucion.get("coeficiente").getAsBigDecimal());
		}
		resultado.put("TIENERI", tieneResolucion);
		resultado.put("coefCalcMenorTabla", tasa != null && coeficiente.compareTo(tasa.movePointLeft(2)) < 0);
		resultado.put("FORMULARIO625", ejercicio.has("formulario625") && ejercicio.get("formulario625").getAsBoolean());
		LOGGER.debug("Coeficiente de renta " + ruc + " " + inicio.getYear() + " " + regimen + ": " + coeficiente);
		return resultado;
	}

	/**
	 * Resumen de los registros electronicos del periodo (bean.WSResumenCasillaContenido), o null
	 * si el contribuyente no lleva registros electronicos para ese periodo.
	 */
	JsonObject resumenCasilla(String periodo) {
		validarPeriodo(periodo);
		JsonElement resumen = objeto("registrosElectronicos").get(periodo);
		return resumen != null ? resumen.getAsJsonObject() : null;
	}

	/**
	 * Validacion de cambio de regimen de renta (bean.RespuestaError): sin errores si el regimen es
	 * el actual o si el periodo es enero; el paso al regimen general procede en cualquier mes, con
	 * un aviso (codigo 42222, que el cliente acepta); otro cambio fuera de enero no procede.
	 */
	Map<String, Object> validarCambioRegimen(String periodo, String regimen) {
		String actual = regimenRenta(periodo);
		List<Map<String, String>> errores = new ArrayList<>();
		if (actual != null && !actual.equals(regimen) && !periodo.endsWith("01")) {
			Map<String, String> error = new LinkedHashMap<>();
			if ("030301".equals(regimen)) {
				error.put("cod", "42222");
				error.put("msg", "El paso al Regimen General rige desde el periodo " + periodo + " y por el resto del ejercicio.");
			} else {
				error.put("cod", "42201");
				error.put("msg", "El cambio de regimen al tributo " + regimen + " solo procede con la declaracion del periodo enero.");
			}
			errores.add(error);
		}
		Map<String, Object> respuesta = new LinkedHashMap<>();
		respuesta.put("errors", errores.isEmpty() ? null : errores);
		return respuesta;
	}

	/**
	 * Condicion para solicitar fraccionamiento (RespuestaBean de texto): codigo 0 con el mensaje
	 * que impide solicitarlo, o 1 si puede solicitarlo.
	 */
	Map<String, Object> condicionFraccionamiento() {
		JsonObject fraccionamiento = objeto("fraccionamiento");
		boolean puede = fraccionamiento.has("puedeSolicitar") && fraccionamiento.get("puedeSolicitar").getAsBoolean();
		Map<String, Object> respuesta = new LinkedHashMap<>();
		respuesta.put("cod", puede ? "1" : "0");
		respuesta.put("msg", puede ? "" : Parametria.texto(fraccionamiento, "motivo"));
		respuesta.put("resultado", null);
		return respuesta;
	}

	/**
	 * Ruta (relativa al portal) de la solicitud de fraccionamiento de la deuda declarada.
	 */
	Map<String, Object> enlaceFraccionamiento(JsonObject cuerpo) {
		Map<String, Object> respuesta = new LinkedHashMap<>();
		respuesta.put("cod", "0");
		respuesta.put("msg", "");
		respuesta.put("resultado", Parametria.texto(objeto("fraccionamiento"), "rutaSolicitud") + "?numRuc=" + ruc + "&periodo="
				+ Parametria.texto(cuerpo, "periodo") + "&numOrd=" + Parametria.texto(cuerpo, "numOrd") + "&importe="
				+ Parametria.texto(cuerpo, "impd1"));
		return respuesta;
	}
}
