/*
 * STAND-IN (reemplazo de prueba): reemplaza los servicios de presentacion y pago (validacion,
 * presentacion con pago cero, pasarela de pago, NPS, VISA), constancias en PDF, correos, bandeja de
 * enviados y registro de logs del servidor de la administracion tributaria. Las declaraciones
 * recibidas se guardan en la carpeta de trabajo (stub.almacen) con su numero de orden; el pago en
 * banco y con tarjeta no se procesa (responde "no pagado").
 */
package stubs;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ServidorStub.ErrorServicio;
import stubs.ServidorStub.Peticion;
import stubs.ServidorStub.Respuesta;

/**
 * Operaciones de presentacion y sus declaraciones guardadas.
 */
final class Presentaciones {

	private static final Logger LOGGER = Logger.getLogger(Presentaciones.class);

	private static final String VALIDADA = "VALIDADA";
	private static final String PRESENTADA = "PRESENTADA";
	private static final String PENDIENTE_NPS = "PENDIENTE_PAGO_NPS";
	private static final String CODIGO_ENTIDAD_NPS = "00";
	private static final int DIAS_PROYECTADOS = 3;
	private static final float[] COLUMNAS_CASILLAS = { 0, 45, 420 };

	private Presentaciones() {
	}

	// ------------------------------------------------------------------ almacen
	private static File carpeta(String nombre) {
		File carpeta = new File(ServidorStub.almacen, nombre);
		carpeta.mkdirs();
		return carpeta;
	}

	private static synchronized long siguiente(String contador, long inicial) {
		File archivo = new File(ServidorStub.almacen, "contadores.properties");
		Properties contadores = new Properties();
		try {
			if (archivo.isFile()) {
				try (java.io.Reader lector = Files.newBufferedReader(archivo.toPath())) {
					contadores.load(lector);
				}
			}
			long valor = Long.parseLong(contadores.getProperty(contador, String.valueOf(inicial - 1))) + 1;
			contadores.setProperty(contador, String.valueOf(valor));
			try (java.io.Writer escritor = Files.newBufferedWriter(archivo.toPath())) {
				contadores.store(escritor, "Ultimos numeros asignados por el stand-in");
			}
			return valor;
		} catch (IOException e) {
			throw new ErrorServicio(500, "No se pudo asignar numero: " + e.getMessage());
		}
	}

	private static void guardar(File archivo, Object contenido) {
		try {
			Files.write(archivo.toPath(), ServidorStub.JSON.toJson(contenido).getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new ErrorServicio(500, "No se pudo guardar " + archivo.getName());
		}
	}

	private static JsonObject cargar(File archivo) {
		if (!archivo.isFile()) {
			return null;
		}
		return ServidorStub.JSON.fromJson(new String(ServidorStub.leer(archivo), StandardCharsets.UTF_8), JsonObject.class);
	}

	private static JsonObject operacion(String numeroOperacion) {
		if (numeroOperacion == null || !numeroOperacion.matches("\\d+")) {
			return null;
		}
		return cargar(new File(carpeta("operaciones"), numeroOperacion + ".json"));
	}

	private static JsonObject declaracion(String ruc, String numeroOrden) {
		if (numeroOrden == null || !numeroOrden.matches("\\d+")) {
			return null;
		}
		return cargar(new File(carpeta("declaraciones/" + ruc), numeroOrden + ".json"));
	}

	/**
	 * Declaraciones guardadas de un RUC (de un periodo yyyyMM, o todas con null), en orden de
	 * numero de orden.
	 */
	static List<JsonObject> declaraciones(String ruc, String periodo) {
		Map<Long, JsonObject> ordenadas = new TreeMap<>();
		File[] archivos = carpeta("declaraciones/" + ruc).listFiles((d, n) -> n.endsWith(".json"));
		if (archivos != null) {
			for (File archivo : archivos) {
				JsonObject declaracion = cargar(archivo);
				if (periodo == null || periodo.equals(Parametria.texto(declaracion, "periodo"))) {
					ordenadas.put(declaracion.get("numeroOrden").getAsLong(), declaracion);
				}
			}
		}
		return new ArrayList<>(ordenadas.values());
	}

	/**
	 * Casillas declaradas (numero de 3 digitos -> valor) de una declaracion guardada.
	 */
	static Map<String, String> casillas(JsonObject declaracion) {
		return casillasDe(declaracion.getAsJsonObject("formulario"));
	}

	private static Map<String, String> casillasDe(JsonObject formulario) {
		Map<String, String> casillas = new TreeMap<>();
		JsonElement lista = formulario.get("casillasFormularioList");
		if (lista != null && lista.isJsonArray()) {
			for (JsonElement elemento : lista.getAsJsonArray()) {
				JsonObject casilla = elemento.getAsJsonObject();
				JsonObject llave = casilla.getAsJsonObject("casillasFormularioPK");
				if (llave != null && llave.has("numCas") && !llave.get("numCas").isJsonNull()) {
					casillas.put(String.format("%03d", llave.get("numCas").getAsInt()), Parametria.texto(casilla, "desValcas"));
				}
			}
		}
		return casillas;
	}

	private static BigDecimal numero(JsonElement valor) {
		try {
			return valor == null || valor.isJsonNull() || valor.getAsString().trim().isEmpty() ? BigDecimal.ZERO
					: new BigDecimal(valor.getAsString().trim());
		} catch (NumberFormatException e) {
			return BigDecimal.ZERO;
		}
	}

	/**
	 * Importe a pagar de una declaracion: suma de sus boletas.
	 */
	private static BigDecimal montoAPagar(JsonObject formulario) {
		BigDecimal total = BigDecimal.ZERO;
		JsonElement boletas = formulario.get("boletas");
		if (boletas != null && boletas.isJsonArray()) {
			for (JsonElement boleta : boletas.getAsJsonArray()) {
				total = total.add(numero(boleta.getAsJsonObject().get("mtoPag")));
			}
		}
		return total;
	}

	private static String ahoraTexto() {
		return Parametria.fechaHora(Parametria.ahora().toLocalDateTime());
	}

	// ------------------------------------------------------------------ validacion
	/**
	 * Revisa una presentacion (bean.PresentePagueBody). Devuelve el codigo de estado: 4 correcta,
	 * 9 version del formulario no vigente, 1 sin declaraciones, 2 RUC distinto al de la sesion,
	 * 3 periodo no valido o tipo de declaracion que no corresponde (original cuando ya hay una, o
	 * sustitutoria/rectificatoria sin original), 5 importe total distinto de la suma de las boletas.
	 */
	private static String revisar(Peticion peticion, JsonObject cuerpo, List<JsonObject> formularios, StringBuilder mensaje) {
		String ruc = Parametria.rucSesion(peticion);
		String versionDesktop = peticion.cabecera("versionDesktop");
		if (versionDesktop != null && !versionDesktop.isEmpty()) {
			String[] partes = versionDesktop.split("\\|");
			boolean publicada = false;
			for (JsonElement version : Parametria.lista("versiones_formulario")) {
				publicada |= partes.length == 2 && partes[0].equals(Parametria.texto(version.getAsJsonObject(), "formulario"))
						&& partes[1].equals(Parametria.texto(version.getAsJsonObject(), "version"));
			}
			if (!publicada) {
				mensaje.append("La version ").append(versionDesktop).append(" del formulario ya no esta vigente.");
				return "9";
			}
		}
		JsonObject declaraciones = null;
		try {
			declaraciones = ServidorStub.JSON.fromJson(Parametria.texto(cuerpo, "declaraciones"), JsonObject.class);
		} catch (RuntimeException e) {
			LOGGER.warn("Declaraciones ilegibles: " + e.getMessage());
		}
		JsonElement lista = declaraciones != null ? declaraciones.get("formulario") : null;
		if (lista == null || !lista.isJsonArray() || lista.getAsJsonArray().size() == 0) {
			mensaje.append("No se recibieron declaraciones.");
			return "1";
		}
		BigDecimal total = BigDecimal.ZERO;
		String periodoMaximo = Parametria.ahora().format(DateTimeFormatter.ofPattern("yyyyMM"));
		for (JsonElement elemento : lista.getAsJsonArray()) {
			JsonObject formulario = elemento.getAsJsonObject();
			if (!ruc.equals(Parametria.texto(cuerpo, "ruc")) || !ruc.equals(Parametria.texto(formulario, "numRuc"))) {
				mensaje.append("El RUC de la declaracion no corresponde al usuario.");
				return "2";
			}
			String periodo = Parametria.texto(formulario, "perTri");
			if (periodo == null || !periodo.matches("\\d{6}") || periodo.compareTo(periodoMaximo) >= 0
					|| periodo.compareTo(Parametria.paramConfig("0001").get("valParam")) < 0) {
				mensaje.append("El periodo ").append(periodo).append(" no se puede declarar.");
				return "3";
			}
			boolean original = "0".equals(Parametria.texto(formulario, "codIndRec"));
			if (original == !declaraciones(ruc, periodo).isEmpty()) {
				mensaje.append(original ? "Ya se presento una declaracion del periodo " + periodo + "; presente una sustitutoria o rectificatoria."
						: "No hay una declaracion original del periodo " + periodo + " que sustituir o rectificar.");
				return "3";
			}
			total = total.add(montoAPagar(formulario));
			formularios.add(formulario);
		}
		if (numero(cuerpo.get("montoTotalPagar")).compareTo(total.setScale(0, java.math.RoundingMode.DOWN)) != 0) {
			mensaje.append("El importe total a pagar no coincide con las boletas.");
			return "5";
		}
		return "4";
	}

	/**
	 * Valida la presentacion y le asigna un numero de operacion (queda por pagar).
	 */
	static Respuesta validar(Peticion peticion) {
		JsonObject cuerpo = peticion.cuerpoJson();
		List<JsonObject> formularios = new ArrayList<>();
		StringBuilder mensaje = new StringBuilder();
		String codigo = revisar(peticion, cuerpo, formularios, mensaje);
		if (!"4".equals(codigo)) {
			return ServidorStub.json(new ServidorStub.RespuestaBean<>(codigo, mensaje.toString(), null));
		}
		JsonObject operacion = nuevaOperacion(peticion, cuerpo, formularios, VALIDADA);
		operacion.addProperty("codMedpag", peticion.cabecera("codMedpag"));
		operacion.addProperty("codEntFin", peticion.cabecera("codEntFin"));
		guardar(new File(carpeta("operaciones"), Parametria.texto(operacion, "numeroOperacion") + ".json"), operacion);
		Map<String, String> validacion = new LinkedHashMap<>();
		validacion.put("identificadorPresentacion", Parametria.texto(operacion, "identificadorPresentacion"));
		validacion.put("numeroOperacionSunat", Parametria.texto(operacion, "numeroOperacion"));
		validacion.put("fechaProcesoPresentacion", Parametria.texto(operacion, "fechaProceso"));
		validacion.put("cantidadFormularios", String.valueOf(formularios.size()));
		return ServidorStub.json(new ServidorStub.RespuestaBean<>("4", "Presentacion validada", validacion));
	}

	private static JsonObject nuevaOperacion(Peticion peticion, JsonObject cuerpo, List<JsonObject> formularios, String estado) {
		String ruc = Parametria.rucSesion(peticion);
		JsonObject operacion = new JsonObject();
		operacion.addProperty("numeroOperacion", String.valueOf(siguiente("operacion", 60000001L)));
		operacion.addProperty("identificadorPresentacion", Parametria.texto(cuerpo, "identificadorPresentacion"));
		operacion.addProperty("ruc", ruc);
		operacion.addProperty("razonSocial", Contribuyentes.de(ruc).razonSocial());
		operacion.addProperty("estado", estado);
		operacion.addProperty("fechaProceso", ahoraTexto());
		operacion.addProperty("codigoMedioPresentacion", Parametria.texto(cuerpo, "codigoMedioPresentacion"));
		JsonArray lista = new JsonArray();
		BigDecimal total = BigDecimal.ZERO;
		for (JsonObject formulario : formularios) {
			lista.add(formulario);
			total = total.add(montoAPagar(formulario));
		}
		operacion.add("formularios", lista);
		operacion.addProperty("montoTotal", total);
		return operacion;
	}

	// ------------------------------------------------------------------ presentacion
	/**
	 * Presentacion con importe cero: guarda las declaraciones con su numero de orden y responde la
	 * constancia armada con ellas.
	 */
	static Respuesta presentarPagoCero(Peticion peticion) {
		JsonObject cuerpo = peticion.cuerpoJson();
		List<JsonObject> formularios = new ArrayList<>();
		StringBuilder mensaje = new StringBuilder();
		String codigo = revisar(peticion, cuerpo, formularios, mensaje);
		JsonObject operacion = null;
		if ("4".equals(codigo)) {
			operacion = nuevaOperacion(peticion, cuerpo, formularios, PRESENTADA);
			if (operacion.get("montoTotal").getAsBigDecimal().signum() != 0) {
				codigo = "5";
				mensaje.append("La presentacion tiene importe a pagar; elija un medio de pago.");
			}
		}
		if (!"4".equals(codigo)) {
			return ServidorStub.json(new ServidorStub.RespuestaBean<>(codigo, mensaje.toString(), null));
		}
		operacion.addProperty("formaPago", "PAGO CERO");
		Map<String, Object> realizarPago = registrar(operacion, null);
		return ServidorStub.json(new ServidorStub.RespuestaBean<>("4", "Presentacion registrada", realizarPago));
	}

	/**
	 * Numera y guarda las declaraciones de la operacion, la marca presentada y arma la constancia
	 * (bean.WSRealizarPago).
	 */
	private static Map<String, Object> registrar(JsonObject operacion, Map<String, Object> nps) {
		String ruc = Parametria.texto(operacion, "ruc");
		String fecha = ahoraTexto();
		JsonArray ordenes = new JsonArray();
		for (JsonElement elemento : operacion.getAsJsonArray("formularios")) {
			JsonObject formulario = elemento.getAsJsonObject();
			long numeroOrden = siguiente("orden", 750000001L);
			JsonObject declaracion = new JsonObject();
			declaracion.addProperty("numeroOrden", numeroOrden);
			declaracion.addProperty("numeroOperacion", Parametria.texto(operacion, "numeroOperacion"));
			declaracion.addProperty("ruc", ruc);
			declaracion.addProperty("periodo", Parametria.texto(formulario, "perTri"));
			declaracion.addProperty("codFor", Parametria.texto(formulario, "codFor"));
			declaracion.addProperty("fechaPresentacion", fecha);
			declaracion.addProperty("formaPago", Parametria.texto(operacion, "formaPago"));
			declaracion.addProperty("montoPagar", montoAPagar(formulario));
			JsonArray boletas = new JsonArray();
			JsonElement boletasFormulario = formulario.get("boletas");
			if (boletasFormulario != null && boletasFormulario.isJsonArray()) {
				for (JsonElement boleta : boletasFormulario.getAsJsonArray()) {
					if (numero(boleta.getAsJsonObject().get("mtoPag")).signum() > 0) {
						JsonObject registro = boleta.getAsJsonObject();
						registro.addProperty("numOrdAsignado", siguiente("orden", 750000001L));
						boletas.add(registro);
					}
				}
			}
			declaracion.add("boletas", boletas);
			declaracion.add("formulario", formulario);
			guardar(new File(carpeta("declaraciones/" + ruc), numeroOrden + ".json"), declaracion);
			ordenes.add(numeroOrden);
		}
		operacion.add("ordenes", ordenes);
		operacion.addProperty("estado", nps != null ? PENDIENTE_NPS : PRESENTADA);
		operacion.addProperty("fechaPresentacion", fecha);
		if (nps != null) {
			operacion.add("nps", ServidorStub.JSON.toJsonTree(nps));
		}
		guardar(new File(carpeta("operaciones"), Parametria.texto(operacion, "numeroOperacion") + ".json"), operacion);
		LOGGER.info("Operacion " + Parametria.texto(operacion, "numeroOperacion") + " registrada con ordenes " + ordenes);
		return realizarPago(operacion);
	}

	/**
	 * Constancia de una operacion registrada (bean.WSRealizarPago con su WSConstanciaBody).
	 */
	private static Map<String, Object> realizarPago(JsonObject operacion) {
		String ruc = Parametria.texto(operacion, "ruc");
		JsonObject nps = operacion.has("nps") ? operacion.getAsJsonObject("nps") : null;

		Map<String, Object> resultado = new LinkedHashMap<>();
		resultado.put("identificadorPresentacion", Parametria.texto(operacion, "identificadorPresentacion"));
		resultado.put("numeroOperacionSunat", Parametria.texto(operacion, "numeroOperacion"));
		resultado.put("codigoOperacionSunat", "4");
		resultado.put("descripcionOperacionSunat", "Presentacion registrada");
		resultado.put("fechaProcesoPresentacion", Parametria.texto(operacion, "fechaPresentacion"));
		resultado.put("numeroRUC", ruc);
		resultado.put("razonSocial", Parametria.texto(operacion, "razonSocial"));
		resultado.put("cantidadFormulario", String.valueOf(operacion.getAsJsonArray("ordenes").size()));

		Map<String, Object> resultadoPago = new LinkedHashMap<>();
		resultadoPago.put("numeroOperacionSunat", Parametria.texto(operacion, "numeroOperacion"));
		resultadoPago.put("montoTotalPagado", operacion.get("montoTotal").getAsBigDecimal().toPlainString());
		resultadoPago.put("fechaOperacionBancaria", Parametria.texto(operacion, "fechaPresentacion"));
		resultadoPago.put("desMedPag", Parametria.texto(operacion, "formaPago"));
		resultadoPago.put("desMedPres", "FORMULARIO VIRTUAL DESKTOP");
		resultadoPago.put("numeroOperacionBancaria", nps != null ? Parametria.texto(nps, "nro") : "");
		resultadoPago.put("descripcionBanco", "");
		resultadoPago.put("codRetorno", "0");

		List<Map<String, Object>> constancias = new ArrayList<>();
		for (JsonElement orden : operacion.getAsJsonArray("ordenes")) {
			constancias.add(constanciaDeclaracion(declaracion(ruc, orden.getAsString())));
		}

		Map<String, Object> constancia = new LinkedHashMap<>();
		constancia.put("resultado", resultado);
		constancia.put("resultadoPago", resultadoPago);
		constancia.put("constancias", constancias);
		constancia.put("mensajes", new ArrayList<>());
		constancia.put("estadoRespuesta", "4");

		Map<String, Object> realizarPago = new LinkedHashMap<>();
		realizarPago.put("constancia", constancia);
		if (nps != null) {
			realizarPago.put("numeroNPS", Parametria.texto(nps, "nro"));
			realizarPago.put("fechaVigenciaNPS", Parametria.texto(nps, "fechaVigencia"));
			if (nps.has("pagoProyectado")) {
				realizarPago.put("nps", nps);
			}
		}
		return realizarPago;
	}

	/**
	 * Datos de una declaracion para la constancia (bean.WSConstanciaBean).
	 */
	private static Map<String, Object> constanciaDeclaracion(JsonObject declaracion) {
		JsonObject formulario = declaracion.getAsJsonObject("formulario");
		Map<String, Object> bean = new LinkedHashMap<>();
		bean.put("identificadorFormulario", Parametria.texto(formulario, "identificadorFormulario"));
		bean.put("codigoFormulario", Parametria.texto(declaracion, "codFor"));
		bean.put("descripcionFormulario", Parametria.texto(Parametria.objeto("formulario_0621"), "desFor"));
		bean.put("numeroOrden", declaracion.get("numeroOrden").getAsString());
		bean.put("fechaProcesoOrden", Parametria.texto(declaracion, "fechaPresentacion"));
		bean.put("periodoTributario", Parametria.texto(declaracion, "periodo"));
		bean.put("descripcionTributo", "DECLARACION JURADA");
		bean.put("montoPago", declaracion.get("montoPagar").getAsBigDecimal().toPlainString());
		bean.put("formaPago", Parametria.texto(declaracion, "formaPago"));
		bean.put("rectificatoria", tipoPresentado(declaracion));
		bean.put("documento", "DECLARACION JURADA");
		bean.put("numIdReporte", formulario.has("numIdReporte") && !formulario.get("numIdReporte").isJsonNull()
				? formulario.get("numIdReporte").getAsInt() : 1);

		List<Map<String, Object>> detalle = new ArrayList<>();
		List<Map<String, Object>> boletas = new ArrayList<>();
		for (JsonElement elemento : declaracion.getAsJsonArray("boletas")) {
			JsonObject boleta = elemento.getAsJsonObject();
			String tributo = tributoDeBoleta(boleta);
			Map<String, Object> filaBoleta = new LinkedHashMap<>();
			filaBoleta.put("codigoFormulario", Parametria.texto(boleta, "codFor"));
			filaBoleta.put("descripcionFormulario", "BOLETA DE PAGO");
			filaBoleta.put("periodoTributario", Integer.valueOf(Parametria.texto(declaracion, "periodo")));
			filaBoleta.put("codigoTributo", tributo);
			filaBoleta.put("descripcionTributo", nombreTributo(tributo));
			filaBoleta.put("numeroOrden", boleta.get("numOrdAsignado").getAsLong());
			filaBoleta.put("montoPago", numero(boleta.get("mtoPag")).doubleValue());
			boletas.add(filaBoleta);
			Map<String, Object> filaTributo = new LinkedHashMap<>();
			filaTributo.put("codigoTributo", tributo);
			filaTributo.put("descripcionTributo", nombreTributo(tributo));
			filaTributo.put("totalDeuda", numero(boleta.get("mtoPag")).toPlainString());
			filaTributo.put("montoPago", numero(boleta.get("mtoPag")).toPlainString());
			filaTributo.put("montoPagoBoleta", numero(boleta.get("mtoPag")).toPlainString());
			detalle.add(filaTributo);
		}
		bean.put("detalleTributos", detalle);
		bean.put("boletas", boletas);
		bean.put("pagoPendientes", new ArrayList<>());
		return bean;
	}

	private static String tributoDeBoleta(JsonObject boleta) {
		JsonElement tributos = boleta.get("tributosDeclaradosPagadosList");
		if (tributos != null && tributos.isJsonArray() && tributos.getAsJsonArray().size() > 0) {
			JsonObject llave = tributos.getAsJsonArray().get(0).getAsJsonObject().getAsJsonObject("tributosDeclaradosPagadosPK");
			if (llave != null) {
				return Parametria.texto(llave, "codTri");
			}
		}
		return "";
	}

	private static String nombreTributo(String tributo) {
		for (JsonElement elemento : Parametria.lista("vector_fiscal_general")) {
			if (tributo.equals(Parametria.texto(elemento.getAsJsonObject(), "tributo"))) {
				return Parametria.texto(elemento.getAsJsonObject(), "nombreCorto");
			}
		}
		return tributo;
	}

	// ------------------------------------------------------------------ pago
	/**
	 * Pasarela (bean.RealizarPagoBody): con entidad "00" (NPS) registra las declaraciones y genera
	 * el numero de pago; con un banco o tarjeta no se procesa el pago y responde "no pagado".
	 */
	static Respuesta realizarPago(Peticion peticion) {
		JsonObject cuerpo = peticion.cuerpoJson();
		JsonObject operacion = operacion(Parametria.texto(cuerpo, "numTransApliCli"));
		if (operacion == null || !Parametria.rucSesion(peticion).equals(Parametria.texto(operacion, "ruc"))) {
			return ServidorStub.json(new ServidorStub.RespuestaBean<>("2", "Operacion no encontrada: " + Parametria.texto(cuerpo, "numTransApliCli"), null));
		}
		if (!VALIDADA.equals(Parametria.texto(operacion, "estado"))) {
			return ServidorStub.json(new ServidorStub.RespuestaBean<>("2", "La operacion " + Parametria.texto(operacion, "numeroOperacion")
					+ " ya fue procesada (" + Parametria.texto(operacion, "estado") + ").", null));
		}
		if (CODIGO_ENTIDAD_NPS.equals(Parametria.texto(cuerpo, "codEntFin"))) {
			LocalDate vigencia = Parametria.ahora().toLocalDate().plusDays(Parametria.objeto("pasarela_reglas").get("diasVigenciaNps").getAsInt());
			Map<String, Object> nps = new LinkedHashMap<>();
			nps.put("nro", String.valueOf(siguiente("nps", 1000000001L)));
			nps.put("indProceso", "1");
			nps.put("fechaVigencia", vigencia.format(Parametria.DIA_MES_ANIO));
			nps.put("monto", operacion.get("montoTotal").getAsBigDecimal());
			List<Map<String, Object>> proyectado = proyeccionNps(operacion);
			if (!proyectado.isEmpty()) {
				nps.put("diasVigente", DIAS_PROYECTADOS);
				nps.put("pagoProyectado", proyectado);
			}
			operacion.addProperty("formaPago", "NPS");
			Map<String, Object> realizarPago = registrar(operacion, nps);
			return ServidorStub.json(new ServidorStub.RespuestaBean<>("1", "Numero de pago generado", realizarPago));
		}
		Map<String, Object> sinConstancia = new LinkedHashMap<>();
		sinConstancia.put("constancia", null);
		return ServidorStub.json(new ServidorStub.RespuestaBean<>("2", Parametria.texto(Parametria.objeto("pasarela_reglas"), "mensajeNoPagado"),
				sinConstancia));
	}

	/**
	 * Proyeccion del NPS (bean.PagoNpsProyectadoBody) cuando alguna declaracion de la operacion
	 * paga fuera de plazo: por cada boleta, hoy el importe declarado (ya con su interes) y cada dia
	 * siguiente ese importe mas el interes moratorio (deuda x TIM mensual / 3000 por dia) de los
	 * dias posteriores a hoy. Vacia si todas estan dentro del plazo.
	 */
	private static List<Map<String, Object>> proyeccionNps(JsonObject operacion) {
		String ruc = Parametria.texto(operacion, "ruc");
		LocalDate hoy = Parametria.ahora().toLocalDate();
		JsonArray tasas = Parametria.lista("tasa_interes_moratorio");
		BigDecimal timDiaria = tasas.get(tasas.size() - 1).getAsJsonObject().get("tasaMensual").getAsBigDecimal()
				.divide(new BigDecimal("3000"), 10, java.math.RoundingMode.HALF_UP);
		List<Map<String, Object>> proyectado = new ArrayList<>();
		boolean vencida = false;
		for (JsonElement elemento : operacion.getAsJsonArray("formularios")) {
			JsonObject formulario = elemento.getAsJsonObject();
			String periodo = Parametria.texto(formulario, "perTri");
			LocalDate vencimiento = Parametria.vencimiento(periodo, ruc);
			vencida |= vencimiento != null && vencimiento.isBefore(hoy);
			JsonElement boletas = formulario.get("boletas");
			for (int i = 0; boletas != null && boletas.isJsonArray() && i < boletas.getAsJsonArray().size(); i++) {
				JsonObject boleta = boletas.getAsJsonArray().get(i).getAsJsonObject();
				BigDecimal importe = numero(boleta.get("mtoPag"));
				String tributo = tributoDeBoleta(boleta);
				if (importe.signum() <= 0 || tributo.length() != 6) {
					continue;
				}
				// el importe ya trae el interes hasta hoy: la deuda sin ese interes gana el de cada dia siguiente
				long atrasoHoy = vencimiento != null && vencimiento.isBefore(hoy) ? java.time.temporal.ChronoUnit.DAYS.between(vencimiento, hoy) : 0;
				BigDecimal deuda = importe.divide(BigDecimal.ONE.add(timDiaria.multiply(BigDecimal.valueOf(atrasoHoy))), 10, java.math.RoundingMode.HALF_UP);
				List<Map<String, Object>> interes = new ArrayList<>();
				for (int dia = 1; dia <= DIAS_PROYECTADOS; dia++) {
					LocalDate fecha = hoy.plusDays(dia - 1);
					long atraso = vencimiento != null && vencimiento.isBefore(fecha) ? java.time.temporal.ChronoUnit.DAYS.between(vencimiento, fecha) : 0;
					Map<String, Object> fila = new LinkedHashMap<>();
					fila.put("dia", dia);
					fila.put("fecha", fecha.format(Parametria.DIA_MES_ANIO));
					fila.put("monto", importe.add(deuda.multiply(timDiaria).multiply(BigDecimal.valueOf(atraso - atrasoHoy))).setScale(2, java.math.RoundingMode.HALF_UP));
					interes.add(fila);
				}
				Map<String, Object> proyeccion = new LinkedHashMap<>();
				proyeccion.put("codTributo", tributo.substring(1, 4) + tributo.substring(5));
				proyeccion.put("periodo", periodo);
				proyeccion.put("interes", interes);
				proyectado.add(proyeccion);
			}
		}
		return vencida ? proyectado : new ArrayList<>();
	}

	/**
	 * Pagina de pago con tarjeta: el stand-in no cobra; la pagina lo indica.
	 */
	static Respuesta paginaVisa(Peticion peticion) {
		String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>Pago con tarjeta</title></head><body>"
				+ "<h2>Pago con tarjeta</h2><p>Operacion " + escapar(peticion.consulta.get("numTransApliCli")) + " por "
				+ escapar(peticion.consulta.get("mtoOpe")) + ".</p><p>"
				+ escapar(Parametria.texto(Parametria.objeto("pasarela_reglas"), "mensajeNoPagado")) + "</p></body></html>";
		return new Respuesta(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	private static String escapar(String texto) {
		return texto == null ? "" : texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Consulta del pago con tarjeta: el stand-in no cobra con tarjeta, asi que la operacion figura
	 * siempre como no pagada.
	 */
	static Respuesta constanciaVisa(Peticion peticion) {
		JsonObject operacion = operacion(peticion.parametro(0));
		if (operacion == null) {
			return ServidorStub.json(new ServidorStub.RespuestaBean<>("2", "Operacion no encontrada: " + peticion.parametro(0), null));
		}
		return ServidorStub.json(new ServidorStub.RespuestaBean<>("2", Parametria.texto(Parametria.objeto("pasarela_reglas"), "mensajeNoPagado"), null));
	}

	/**
	 * Bandeja de enviados: para cada operacion y periodo pedidos, el numero de orden asignado.
	 */
	static Respuesta validarBandeja(Peticion peticion) {
		String ruc = Parametria.rucSesion(peticion);
		List<Map<String, Object>> respuesta = new ArrayList<>();
		for (JsonElement elemento : peticion.cuerpoElemento().getAsJsonArray()) {
			JsonObject pedido = elemento.getAsJsonObject();
			String numeroOperacion = Parametria.texto(pedido, "numBandeja");
			String periodo = Parametria.texto(pedido, "perTri");
			Map<String, Object> fila = new LinkedHashMap<>();
			fila.put("numBandeja", pedido.get("numBandeja").getAsLong());
			fila.put("perTri", Integer.valueOf(periodo));
			fila.put("codFor", Parametria.texto(pedido, "codFor"));
			fila.put("numOrd", 0L);
			fila.put("estado", "NO REGISTRADA");
			for (JsonObject declaracion : declaraciones(ruc, periodo)) {
				if (numeroOperacion.equals(Parametria.texto(declaracion, "numeroOperacion"))) {
					String[] fecha = Parametria.texto(declaracion, "fechaPresentacion").split(" ");
					fila.put("codFor", Parametria.texto(declaracion, "codFor"));
					fila.put("numOrd", declaracion.get("numeroOrden").getAsLong());
					fila.put("fecPres", fecha[0]);
					fila.put("horPres", fecha.length > 1 ? fecha[1] : "");
					fila.put("estado", "PRESENTADA");
				}
			}
			respuesta.add(fila);
		}
		return ServidorStub.exito(respuesta);
	}

	// ------------------------------------------------------------------ PDF
	static Respuesta pdfPreliminar(Peticion peticion) {
		return ServidorStub.pdf(preliminar(peticion.cuerpoJson()));
	}

	static Respuesta pdfCasillas(Peticion peticion) {
		return ServidorStub.pdf(detalleCasillas(Parametria.rucSesion(peticion), peticion.parametro(0)));
	}

	static Respuesta pdfDeclaracion(Peticion peticion) {
		return ServidorStub.pdf(constanciaOrden(Parametria.rucSesion(peticion), peticion.parametro(0)));
	}

	static Respuesta pdfResumen(Peticion peticion) {
		return ServidorStub.pdf(resumen(Parametria.rucSesion(peticion), peticion.parametro(0)));
	}

	/**
	 * Vista preliminar: casillas recibidas ({casilla: "Cnnn", valor}) con su descripcion.
	 */
	private static byte[] preliminar(JsonObject cuerpo) {
		GeneradorPdf pdf = new GeneradorPdf().titulo("Formulario " + Parametria.texto(cuerpo, "numForm") + " - Vista preliminar")
				.dato("RUC", Parametria.texto(cuerpo, "numRuc")).dato("Razon social", Parametria.texto(cuerpo, "razonSocial"))
				.dato("Periodo", Parametria.texto(cuerpo, "periodo")).dato("Tipo de declaracion", Parametria.texto(cuerpo, "tipoDecla"))
				.dato("Moneda", Parametria.texto(cuerpo, "tipoMoneda"));
		if (cuerpo.has("numeroOrden")) {
			pdf.dato("Numero de orden", Parametria.texto(cuerpo, "numeroOrden")).dato("Fecha de presentacion", Parametria.texto(cuerpo, "fechaPresentacion"));
		}
		Map<String, String> casillas = new TreeMap<>();
		JsonElement lista = cuerpo.get("casillas");
		if (lista != null && lista.isJsonArray()) {
			for (JsonElement elemento : lista.getAsJsonArray()) {
				JsonObject casilla = elemento.getAsJsonObject();
				String numero = Parametria.texto(casilla, "casilla");
				if (numero != null && numero.matches("\\D*\\d+")) {
					casillas.put(String.format("%03d", Integer.parseInt(numero.replaceAll("\\D", ""))), Parametria.texto(casilla, "valor"));
				}
			}
		}
		return tablaCasillas(pdf, casillas).generar();
	}

	/**
	 * Detalle de casillas de una declaracion presentada.
	 */
	private static byte[] detalleCasillas(String ruc, String numeroOrden) {
		JsonObject declaracion = declaracionPedida(ruc, numeroOrden);
		return tablaCasillas(cabeceraDeclaracion(declaracion, "Detalle de la declaracion"), casillas(declaracion)).generar();
	}

	/**
	 * Constancia de la declaracion jurada o de una de sus boletas, segun el numero de orden.
	 */
	private static byte[] constanciaOrden(String ruc, String numeroOrden) {
		for (JsonObject declaracion : declaraciones(ruc, null)) {
			for (JsonElement elemento : declaracion.getAsJsonArray("boletas")) {
				JsonObject boleta = elemento.getAsJsonObject();
				if (numeroOrden.equals(boleta.get("numOrdAsignado").getAsString())) {
					String tributo = tributoDeBoleta(boleta);
					return new GeneradorPdf().titulo("Constancia de pago - Boleta " + Parametria.texto(boleta, "codFor"))
							.dato("Numero de orden", numeroOrden).dato("Declaracion asociada", declaracion.get("numeroOrden").getAsString())
							.dato("RUC", ruc).dato("Periodo", Parametria.texto(declaracion, "periodo"))
							.dato("Tributo", tributo + " " + nombreTributo(tributo)).dato("Importe", numero(boleta.get("mtoPag")).toPlainString())
							.dato("Forma de pago", Parametria.texto(declaracion, "formaPago")).generar();
				}
			}
		}
		JsonObject declaracion = declaracionPedida(ruc, numeroOrden);
		return cabeceraDeclaracion(declaracion, "Constancia de presentacion - Declaracion jurada")
				.dato("Importe a pagar", declaracion.get("montoPagar").getAsBigDecimal().toPlainString())
				.dato("Forma de pago", Parametria.texto(declaracion, "formaPago")).generar();
	}

	/**
	 * Resumen de una operacion (constancia de presentacion o del numero de pago).
	 */
	private static byte[] resumen(String ruc, String numeroOperacion) {
		JsonObject operacion = operacion(numeroOperacion);
		if (operacion == null || !operacion.has("ordenes") || !ruc.equals(Parametria.texto(operacion, "ruc"))) {
			throw new ErrorServicio(404, "No hay constancia de la operacion " + numeroOperacion);
		}
		GeneradorPdf pdf = new GeneradorPdf().titulo("Constancia de presentacion - Resumen")
				.dato("Numero de operacion", Parametria.texto(operacion, "numeroOperacion"))
				.dato("RUC", Parametria.texto(operacion, "ruc")).dato("Razon social", Parametria.texto(operacion, "razonSocial"))
				.dato("Fecha de presentacion", Parametria.texto(operacion, "fechaPresentacion"))
				.dato("Forma de pago", Parametria.texto(operacion, "formaPago"))
				.dato("Importe total", operacion.get("montoTotal").getAsBigDecimal().toPlainString());
		if (operacion.has("nps")) {
			JsonObject nps = operacion.getAsJsonObject("nps");
			pdf.dato("Numero de pago (NPS)", Parametria.texto(nps, "nro")).dato("Pagar hasta", Parametria.texto(nps, "fechaVigencia"));
		}
		pdf.seccion("Declaraciones").fila(true, new float[] { 0, 80, 160, 280 }, "Formulario", "Periodo", "Numero de orden", "Importe");
		for (JsonElement orden : operacion.getAsJsonArray("ordenes")) {
			JsonObject declaracion = declaracion(ruc, orden.getAsString());
			pdf.fila(false, new float[] { 0, 80, 160, 280 }, Parametria.texto(declaracion, "codFor"), Parametria.texto(declaracion, "periodo"),
					orden.getAsString(), declaracion.get("montoPagar").getAsBigDecimal().toPlainString());
		}
		return pdf.generar();
	}

	private static JsonObject declaracionPedida(String ruc, String numeroOrden) {
		JsonObject declaracion = declaracion(ruc, numeroOrden);
		if (declaracion == null) {
			throw new ErrorServicio(404, "No hay declaracion con numero de orden " + numeroOrden);
		}
		return declaracion;
	}

	private static GeneradorPdf cabeceraDeclaracion(JsonObject declaracion, String titulo) {
		JsonObject formulario = declaracion.getAsJsonObject("formulario");
		return new GeneradorPdf().titulo(titulo).dato("Formulario", Parametria.texto(declaracion, "codFor"))
				.dato("Numero de orden", declaracion.get("numeroOrden").getAsString())
				.dato("Numero de operacion", Parametria.texto(declaracion, "numeroOperacion"))
				.dato("RUC", Parametria.texto(declaracion, "ruc")).dato("Razon social", Contribuyentes.de(Parametria.texto(declaracion, "ruc")).razonSocial())
				.dato("Periodo", Parametria.texto(declaracion, "periodo"))
				.dato("Tipo de declaracion", tipoDeclaracion(Parametria.texto(formulario, "codIndRec")))
				.dato("Fecha de presentacion", Parametria.texto(declaracion, "fechaPresentacion"));
	}

	/**
	 * Codigo del tipo de declaracion presentada (0 original, 1 sustitutoria, 2 rectificatoria): la
	 * casilla 895 de la declaracion, o su codIndRec si no la trae.
	 */
	private static String tipoPresentado(JsonObject declaracion) {
		String casilla895 = casillas(declaracion).get("895");
		return casilla895 != null && !casilla895.trim().isEmpty() ? casilla895.trim()
				: Parametria.texto(declaracion.getAsJsonObject("formulario"), "codIndRec");
	}

	private static String tipoDeclaracion(String codigo) {
		return "1".equals(codigo) ? "Sustitutoria" : "2".equals(codigo) ? "Rectificatoria" : "Original";
	}

	/**
	 * Tabla casilla / descripcion / valor con la definicion de casillas en espanol.
	 */
	private static GeneradorPdf tablaCasillas(GeneradorPdf pdf, Map<String, String> casillas) {
		Map<String, String> descripciones = new LinkedHashMap<>();
		for (JsonElement elemento : Parametria.lista("casillas")) {
			JsonObject casilla = elemento.getAsJsonObject();
			descripciones.put(Parametria.texto(casilla, "casilla"), Parametria.texto(casilla.getAsJsonObject("descripcion"), "es"));
		}
		pdf.seccion("Casillas").fila(true, COLUMNAS_CASILLAS, "Casilla", "Descripcion", "Valor");
		for (Map.Entry<String, String> casilla : casillas.entrySet()) {
			String descripcion = descripciones.getOrDefault(casilla.getKey(), "");
			if (descripcion.length() > 70) {
				descripcion = descripcion.substring(0, 67) + "...";
			}
			pdf.fila(false, COLUMNAS_CASILLAS, casilla.getKey(), descripcion, casilla.getValue());
		}
		return pdf;
	}

	// ------------------------------------------------------------------ correo y log
	/**
	 * Pedido de envio de una constancia por correo: se revisan los destinatarios y se deja el
	 * pedido en la bandeja de salida (almacen/correos). Responde bean.WSEnvioCorreo.
	 */
	static Respuesta enviarCorreo(Peticion peticion, String tipo) {
		JsonObject cuerpo = peticion.cuerpoJson();
		List<String> destinatarios = new ArrayList<>();
		JsonElement correos = cuerpo.get("correos");
		if (correos != null && correos.isJsonArray()) {
			for (JsonElement correo : correos.getAsJsonArray()) {
				destinatarios.add(correo.getAsString().trim());
			}
		}
		Map<String, String> respuesta = new LinkedHashMap<>();
		String error = null;
		if (destinatarios.isEmpty() || destinatarios.size() > 5) {
			error = "Indique entre 1 y 5 correos.";
		}
		for (String destinatario : destinatarios) {
			if (!destinatario.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
				error = "Correo no valido: " + destinatario;
			}
		}
		if (error == null) {
			String ruc = Parametria.rucSesion(peticion);
			String nombre = Parametria.ahora().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmssSSS")) + "-" + tipo;
			byte[] adjunto = adjunto(tipo, ruc, cuerpo, peticion.parametros);
			try {
				Files.write(new File(carpeta("correos"), nombre + ".pdf").toPath(), adjunto);
			} catch (IOException e) {
				throw new ErrorServicio(500, "No se pudo guardar el adjunto");
			}
			Map<String, Object> pedido = new LinkedHashMap<>();
			pedido.put("tipo", tipo);
			pedido.put("ruc", ruc);
			pedido.put("destinatarios", destinatarios);
			pedido.put("parametros", peticion.parametros);
			pedido.put("fecha", ahoraTexto());
			pedido.put("adjunto", nombre + ".pdf");
			guardar(new File(carpeta("correos"), nombre + ".json"), pedido);
			LOGGER.info("Correo " + tipo + " para " + destinatarios + " dejado en la bandeja de salida: " + nombre);
		}
		respuesta.put("codigo", error == null ? "0" : "1");
		respuesta.put("mensaje", error == null ? "La constancia sera enviada a " + String.join(", ", destinatarios) : error);
		return ServidorStub.json(respuesta);
	}

	/**
	 * Constancia que se adjunta al correo segun el servicio y sus parametros.
	 */
	private static byte[] adjunto(String tipo, String ruc, JsonObject cuerpo, List<String> parametros) {
		switch (tipo) {
		case "CASILLAS":
			return detalleCasillas(ruc, parametros.get(0));
		case "DJ":
			return constanciaOrden(ruc, parametros.get(0));
		case "BOLETA":
			return constanciaOrden(ruc, parametros.get(parametros.size() - 1));
		case "PRELIMINAR":
			return preliminar(cuerpo);
		default:
			return resumen(ruc, parametros.get(0));
		}
	}

	/**
	 * Guarda el registro de log recibido (bean.WSLogger) en almacen/logs, una linea por registro.
	 */
	static Respuesta registrarLog(Peticion peticion) {
		JsonElement registro = peticion.cuerpoElemento();
		File archivo = new File(carpeta("logs"), "registro-" + Parametria.ahora().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + ".log");
		try {
			Files.write(archivo.toPath(), (ServidorStub.JSON.toJson(registro) + System.lineSeparator()).getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			throw new ErrorServicio(500, "No se pudo guardar el log");
		}
		return ServidorStub.exito("registrado");
	}
}
