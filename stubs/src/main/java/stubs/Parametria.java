/*
 * STAND-IN (reemplazo de prueba): reemplaza los servicios de acceso, catalogo de formularios y
 * parametria del formulario 0621 del servidor de la administracion tributaria. Lee los datos de
 * los archivos de stubs/src/main/resources/datos y los entrega con la forma que espera el cliente.
 */
package stubs;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.ServidorStub.ErrorServicio;
import stubs.ServidorStub.Peticion;
import stubs.ServidorStub.Respuesta;

/**
 * Acceso (usuarios de prueba), fecha del servidor, catalogo y parametria del formulario.
 */
final class Parametria {

	private static final Logger LOGGER = Logger.getLogger(Parametria.class);

	static final ZoneId ZONA = ZoneId.of("America/Lima");
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter DIA_MES_ANIO = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter MES_ANIO = DateTimeFormatter.ofPattern("MM/yyyy");
	static final DateTimeFormatter FECHA_HORA_ZONA = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX");
	static final DateTimeFormatter FECHA_HORA_12 = DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm:ss a", java.util.Locale.US);

	private static final Map<String, JsonElement> CACHE = new ConcurrentHashMap<>();

	/**
	 * Sesiones abiertas (IdCache -> RUC) guardadas en almacen/sesiones.properties; la ultima
	 * (clave "ultima") sirve a las llamadas que no envian IdCache.
	 */
	private static final java.util.Properties SESIONES = new java.util.Properties();
	private static final String ULTIMA_SESION = "ultima";

	private Parametria() {
	}

	// ------------------------------------------------------------------ datos
	static JsonElement datos(String archivo) {
		return CACHE.computeIfAbsent(archivo, a -> {
			try (InputStream entrada = Parametria.class.getResourceAsStream("/datos/" + a + ".json")) {
				if (entrada == null) {
					throw new ErrorServicio(404, "No hay datos: " + a);
				}
				return ServidorStub.JSON.fromJson(new InputStreamReader(entrada, StandardCharsets.UTF_8), JsonElement.class);
			} catch (java.io.IOException e) {
				throw new ErrorServicio(500, "No se pudo leer " + a);
			}
		}).deepCopy();
	}

	static JsonArray lista(String archivo) {
		return datos("parametria/" + archivo).getAsJsonArray();
	}

	static JsonObject objeto(String archivo) {
		return datos("parametria/" + archivo).getAsJsonObject();
	}

	static String texto(JsonObject objeto, String campo) {
		JsonElement valor = objeto.get(campo);
		return valor == null || valor.isJsonNull() ? null : valor.getAsString();
	}

	static long milisegundos(String fechaIso) {
		return LocalDate.parse(fechaIso, ISO).atStartOfDay(ZONA).toInstant().toEpochMilli();
	}

	/**
	 * Fecha y hora del servidor; con stub.fecha (yyyy-MM-dd) el dia queda fijo y solo corre la hora.
	 */
	static ZonedDateTime ahora() {
		String fecha = System.getProperty("stub.fecha");
		return fecha == null ? ZonedDateTime.now(ZONA) : LocalDate.parse(fecha, ISO).atTime(java.time.LocalTime.now(ZONA)).atZone(ZONA);
	}

	// ------------------------------------------------------------------ fecha y acceso
	/**
	 * Forma de bean.WsFechaServidor: fecha (yyyy-MM-dd) y hora (yyyy-MM-ddTHH:mm:ss con zona).
	 */
	static Map<String, String> fechaServidor() {
		ZonedDateTime ahora = ahora();
		Map<String, String> fecha = new LinkedHashMap<>();
		fecha.put("fecha", ahora.format(ISO));
		fecha.put("hora", ahora.format(FECHA_HORA_ZONA));
		return fecha;
	}

	/**
	 * Acceso con el formulario que envia el cliente (rucUsuario = RUC + usuario SOL, password =
	 * SHA-256 en hexadecimal). Acepta solo los usuarios de datos/usuarios.json con ese resumen.
	 */
	static Respuesta autenticar(Peticion peticion) {
		Map<String, String> formulario = peticion.formulario();
		String rucUsuario = formulario.getOrDefault("rucUsuario", "");
		String clave = formulario.getOrDefault("password", "");
		for (JsonElement elemento : datos("usuarios").getAsJsonArray()) {
			JsonObject usuario = elemento.getAsJsonObject();
			String ruc = texto(usuario, "ruc");
			String usuarioSol = texto(usuario, "usuarioSol");
			if ((ruc + usuarioSol).equalsIgnoreCase(rucUsuario) && texto(usuario, "resumenClave").equalsIgnoreCase(clave)) {
				String idCache = UUID.randomUUID().toString();
				guardarSesion(idCache, ruc);
				Contribuyentes contribuyente = Contribuyentes.de(ruc);
				Map<String, String> usuarioBean = new LinkedHashMap<>();
				usuarioBean.put("numRUC", ruc);
				usuarioBean.put("usuarioSOL", usuarioSol.toUpperCase());
				usuarioBean.put("nombreCompleto", contribuyente.razonSocial());
				usuarioBean.put("correo", texto(usuario, "correo"));
				usuarioBean.put("codDepend", contribuyente.dependencia());
				Map<String, Object> respuesta = new LinkedHashMap<>();
				respuesta.put("idCache", idCache);
				respuesta.put("usuarioBean", ServidorStub.JSON.toJson(usuarioBean));
				respuesta.put("usuarioBeanObjeto", usuarioBean);
				respuesta.put("recursos", formulario.get("recurso"));
				respuesta.put("mensaje", "Acceso correcto");
				LOGGER.info("Ingreso de " + ruc + " " + usuarioSol);
				return ServidorStub.json(respuesta);
			}
		}
		throw new ErrorServicio(401, "Usuario o clave incorrectos");
	}

	/**
	 * RUC de la sesion: la del IdCache enviado o, si no se envia, la del ultimo ingreso.
	 */
	static String rucSesion(Peticion peticion) {
		String ruc;
		synchronized (SESIONES) {
			cargarSesiones();
			String idCache = peticion.cabecera("IdCache");
			ruc = idCache != null ? SESIONES.getProperty(idCache) : null;
			if (ruc == null) {
				ruc = SESIONES.getProperty(ULTIMA_SESION);
			}
		}
		if (ruc == null) {
			throw new ErrorServicio(401, "No hay sesion iniciada");
		}
		return ruc;
	}

	private static java.io.File archivoSesiones() {
		return new java.io.File(ServidorStub.almacen, "sesiones.properties");
	}

	private static void cargarSesiones() {
		if (SESIONES.isEmpty() && archivoSesiones().isFile()) {
			try (java.io.Reader lector = java.nio.file.Files.newBufferedReader(archivoSesiones().toPath())) {
				SESIONES.load(lector);
			} catch (java.io.IOException e) {
				LOGGER.warn("No se pudieron leer las sesiones: " + e.getMessage());
			}
		}
	}

	private static void guardarSesion(String idCache, String ruc) {
		synchronized (SESIONES) {
			cargarSesiones();
			SESIONES.setProperty(idCache, ruc);
			SESIONES.setProperty(ULTIMA_SESION, ruc);
			try (java.io.Writer escritor = java.nio.file.Files.newBufferedWriter(archivoSesiones().toPath())) {
				SESIONES.store(escritor, "Sesiones del stand-in: IdCache = RUC");
			} catch (java.io.IOException e) {
				LOGGER.warn("No se pudo guardar la sesion: " + e.getMessage());
			}
		}
	}

	/**
	 * Idiomas habilitados (filas T7792 con el codigo en valParam).
	 */
	static JsonArray idiomas() {
		JsonArray filas = new JsonArray();
		for (JsonElement elemento : lista("idiomas")) {
			JsonObject idioma = elemento.getAsJsonObject();
			filas.add(filaParamDeta("IDIOMA", "IDIOMA-" + texto(idioma, "codigo"), texto(idioma, "nombre"), texto(idioma, "codigo")));
		}
		return filas;
	}

	private static JsonObject filaParamDeta(String tabla, String codigo, String descripcion, String valor) {
		JsonObject llave = new JsonObject();
		llave.addProperty("codTabla", tabla);
		llave.addProperty("codParam", codigo);
		JsonObject fila = new JsonObject();
		fila.add("t7792paramdetaPK", llave);
		fila.addProperty("desParam", descripcion);
		fila.addProperty("valParam", valor);
		return fila;
	}

	// ------------------------------------------------------------------ catalogo y formulario
	/**
	 * Catalogo de instalables: el formulario 0621 y los que se agregan mientras el stand-in corre
	 * (almacen/catalogo.json, lista de {id, nombre, version, contenedor, publicado[, archivo]}), con
	 * el jar que arma el build salvo que se indique otro archivo; la URL de descarga usa el mismo
	 * host con el que llego la peticion. Una entrada con "escritorio": true es una version del
	 * programa de escritorio (no formulario) y se descarga como su jar de entorno.
	 */
	static Map<String, Object> catalogo(Peticion peticion) {
		JsonObject formulario = objeto("formulario_0621");
		java.util.List<Map<String, Object>> entradas = new java.util.ArrayList<>();
		entradas.add(entradaCatalogo(peticion, texto(formulario, "codFor"), texto(formulario, "nombre"), texto(formulario, "numVerFor"),
				texto(formulario, "contenedor"), texto(formulario, "publicado"), null, false));
		for (JsonElement elemento : agregados()) {
			JsonObject nuevo = elemento.getAsJsonObject();
			entradas.add(entradaCatalogo(peticion, texto(nuevo, "id"), texto(nuevo, "nombre"), texto(nuevo, "version"),
					texto(nuevo, "contenedor"), texto(nuevo, "publicado"), texto(nuevo, "archivo"), esEscritorio(nuevo)));
		}
		Map<String, Object> contenedor = new HashMap<>();
		contenedor.put("listParametroInstaladorBean", entradas);
		return contenedor;
	}

	private static Map<String, Object> entradaCatalogo(Peticion peticion, String id, String nombre, String version, String contenedor,
			String publicado, String archivo, boolean escritorio) {
		java.io.File jar = escritorio ? ServidorStub.jarEscritorio : ServidorStub.jarFormulario;
		Map<String, Object> entrada = new LinkedHashMap<>();
		entrada.put("id", id);
		entrada.put("nombre", nombre);
		entrada.put("peso", (jar.isFile() ? (jar.length() + 1023) / 1024 : 0) + " KB");
		entrada.put("url_descarga", "http://" + peticion.host + ServidorStub.RUTA_DESCARGAS
				+ (archivo != null ? archivo : escritorio ? archivoEscritorio(version) : jar.getName()));
		entrada.put("contenedor", contenedor);
		entrada.put("fecha_vigencia", LocalDate.parse(publicado, ISO).atStartOfDay().format(FECHA_HORA_12));
		entrada.put("fecha_descarga", ahora().toLocalDateTime().format(FECHA_HORA_12));
		entrada.put("formulario", !escritorio);
		entrada.put("version", version);
		entrada.put("instalado", Boolean.FALSE);
		return entrada;
	}

	/**
	 * Entradas agregadas al catalogo (almacen/catalogo.json), vacio si no hay.
	 */
	private static JsonArray agregados() {
		java.io.File agregados = new java.io.File(ServidorStub.almacen, "catalogo.json");
		return agregados.isFile()
				? ServidorStub.JSON.fromJson(new String(ServidorStub.leer(agregados), StandardCharsets.UTF_8), JsonArray.class)
				: new JsonArray();
	}

	private static boolean esEscritorio(JsonObject entrada) {
		return entrada.has("escritorio") && entrada.get("escritorio").getAsBoolean();
	}

	/**
	 * Nombre del jar de una version de escritorio (el que el cliente le da: entorno-desktop-version).
	 */
	private static String archivoEscritorio(String version) {
		return "recaudacion3-tributaria-integrador-entorno-desktop-" + version + ".jar";
	}

	/**
	 * Si el archivo pedido es el de una version de escritorio publicada en el catalogo.
	 */
	static boolean versionEscritorioPublicada(String archivo) {
		for (JsonElement elemento : agregados()) {
			JsonObject entrada = elemento.getAsJsonObject();
			if (esEscritorio(entrada) && archivo.equals(texto(entrada, "archivo") != null ? texto(entrada, "archivo")
					: archivoEscritorio(texto(entrada, "version")))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Versiones publicadas, codigo formulario-tipo-version (tipo 2 = version del formulario).
	 */
	static JsonArray versiones() {
		JsonArray filas = new JsonArray();
		for (JsonElement elemento : lista("versiones_formulario")) {
			JsonObject version = elemento.getAsJsonObject();
			filas.add(filaParamDeta("VERSION", texto(version, "formulario") + "-2-" + texto(version, "version"),
					texto(version, "descripcion"), texto(version, "version")));
		}
		return filas;
	}

	/**
	 * Fecha de la ultima actualizacion de cada tabla de parametria (la mayor de sus filas).
	 */
	static Map<String, String> fechasActualizacion(String codFormulario) {
		validarFormulario(codFormulario);
		JsonObject formulario = objeto("formulario_0621");
		Map<String, String> fechas = new LinkedHashMap<>();
		fechas.put("fechaMaxParametros", maximo(lista("padron_parametro"), "actualizado"));
		fechas.put("fechaMaxTVT", maximo(lista("tasa_tributo"), "actualizado"));
		fechas.put("fechaMaxCVE", objeto("calendario_vencimiento").get("actualizado").getAsString());
		fechas.put("fechaMaxTAS", maximo(lista("tasa_interes_moratorio"), "actualizado"));
		fechas.put("fechaMaxVFG", maximo(lista("vector_fiscal_general"), "actualizado"));
		fechas.put("fechaMaxHTT", maximo(lista("historico_tasa_tributo"), "actualizado"));
		fechas.put("fechaIniVigFormulario", LocalDate.parse(texto(formulario, "inicioVigencia"), ISO)
				.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")));
		return fechas;
	}

	private static String maximo(JsonArray filas, String campo) {
		String mayor = null;
		for (JsonElement fila : filas) {
			String valor = texto(fila.getAsJsonObject(), campo);
			if (valor != null && (mayor == null || valor.compareTo(mayor) > 0)) {
				mayor = valor;
			}
		}
		return mayor;
	}

	private static void validarFormulario(String codFormulario) {
		if (!"0621".equals(codFormulario)) {
			throw new ErrorServicio(404, "Formulario no disponible: " + codFormulario);
		}
	}

	/**
	 * Cabecera del formulario (bean.WSFormularioContenido): inicio y fin de vigencia en milisegundos.
	 */
	static Map<String, Object> formulario(String codFormulario, String version) {
		validarFormulario(codFormulario);
		JsonObject formulario = objeto("formulario_0621");
		Map<String, Object> contenido = new LinkedHashMap<>();
		contenido.put("codFor", texto(formulario, "codFor"));
		contenido.put("numVerFor", texto(formulario, "numVerFor"));
		contenido.put("codTipFor", texto(formulario, "codTipFor"));
		contenido.put("desFor", texto(formulario, "desFor"));
		contenido.put("fecIniVig", String.valueOf(milisegundos(texto(formulario, "inicioVigencia"))));
		contenido.put("fecFinVig", String.valueOf(milisegundos(texto(formulario, "finVigencia"))));
		contenido.put("indDesBol", texto(formulario, "indDesBol"));
		contenido.put("indTam", texto(formulario, "indTam"));
		contenido.put("indTipPer", texto(formulario, "indTipPer"));
		contenido.put("indAutograb", texto(formulario, "indAutograb"));
		contenido.put("numSegAutograb", texto(formulario, "numSegAutograb"));
		contenido.put("indValLe", texto(formulario, "indValLe"));
		return contenido;
	}

	// ------------------------------------------------------------------ parametria 0621
	/**
	 * Expresiones de calculo (bean.WSExpresionesContenido): la infija es la que evalua el cliente
	 * (Cnnn = valor de la casilla, T = tasa del tributo asociado).
	 */
	static JsonArray expresiones() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("expresiones")) {
			resultado.add(expresion(elemento.getAsJsonObject()));
		}
		return resultado;
	}

	private static JsonObject expresion(JsonObject fila) {
		JsonObject expresion = new JsonObject();
		expresion.addProperty("numExp", texto(fila, "numero"));
		expresion.addProperty("expCalInfijo", texto(fila, "formula"));
		expresion.addProperty("codTriAso", texto(fila, "tributo"));
		return expresion;
	}

	/**
	 * Definicion de casillas en el idioma pedido, cada una con su expresion de calculo unida.
	 */
	static JsonArray definicionesCasilla(String idioma) {
		Map<String, JsonObject> porNumero = new HashMap<>();
		for (JsonElement elemento : lista("expresiones")) {
			porNumero.put(texto(elemento.getAsJsonObject(), "numero"), expresion(elemento.getAsJsonObject()));
		}
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("casillas")) {
			JsonObject casilla = elemento.getAsJsonObject();
			String numExp = texto(casilla, "expresion");
			boolean editable = casilla.get("editable").getAsBoolean();
			String tipo = texto(casilla, "tipoCampo");
			JsonObject definicion = new JsonObject();
			definicion.addProperty("numCas", texto(casilla, "casilla"));
			definicion.addProperty("numRubCas", texto(casilla, "rubro"));
			definicion.addProperty("numSecCas", texto(casilla, "seccion"));
			definicion.addProperty("numLinCas", texto(casilla, "linea"));
			definicion.addProperty("numColCas", texto(casilla, "columna"));
			definicion.addProperty("codTipCam", tipo);
			definicion.addProperty("valLonMin", "1".equals(tipo) ? texto(casilla, "longitudMinima") : "0");
			definicion.addProperty("valLonMax", texto(casilla, "longitudMaxima"));
			definicion.addProperty("cntDec", texto(casilla, "decimales"));
			definicion.addProperty("indRed", "0".equals(texto(casilla, "decimales")) ? "1" : "0");
			definicion.addProperty("indValPos", "0");
			definicion.addProperty("indValPar", "1");
			definicion.addProperty("codTriAso", texto(casilla, "tributo"));
			definicion.addProperty("indObl", casilla.get("obligatoria").getAsBoolean() ? "1" : "0");
			definicion.addProperty("indEdi", editable ? "1" : "0");
			definicion.addProperty("indCal", numExp != null ? "1" : "0");
			definicion.addProperty("indCon", "0");
			definicion.addProperty("numExpCal", numExp != null ? numExp : "0");
			definicion.addProperty("desAyuCas", texto(casilla.getAsJsonObject("ayuda"), idioma));
			if (numExp != null) {
				definicion.add("expresionObjeto", porNumero.get(numExp));
			}
			resultado.add(definicion);
		}
		return resultado;
	}

	/**
	 * Cronograma de vencimientos: una fila por periodo, ultimo digito del RUC y tributo de renta
	 * (el cronograma es el mismo para IGV y renta).
	 */
	static JsonArray calendario() {
		JsonObject calendario = objeto("calendario_vencimiento");
		String actualizado = calendario.get("actualizado").getAsString();
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : calendario.getAsJsonArray("periodos")) {
			JsonObject periodo = elemento.getAsJsonObject();
			String codigo = texto(periodo, "periodo");
			JsonArray fechas = periodo.getAsJsonArray("vencimientoPorUltimoDigito");
			for (int digito = 0; digito < fechas.size(); digito++) {
				LocalDate vencimiento = LocalDate.parse(fechas.get(digito).getAsString(), ISO);
				JsonObject fila = new JsonObject();
				fila.addProperty("cvePeriod", codigo);
				fila.addProperty("cveTerruc", String.valueOf(digito));
				fila.addProperty("cveCodtri", "030301");
				fila.addProperty("fechaVencimiento", vencimiento.format(DIA_MES_ANIO));
				fila.addProperty("cveFecact", actualizado);
				resultado.add(fila);
			}
		}
		return resultado;
	}

	/**
	 * Vencimiento de un periodo (yyyyMM) para un RUC, segun su ultimo digito.
	 */
	static LocalDate vencimiento(String periodo, String ruc) {
		for (JsonElement elemento : objeto("calendario_vencimiento").getAsJsonArray("periodos")) {
			JsonObject fila = elemento.getAsJsonObject();
			if (periodo.equals(texto(fila, "periodo"))) {
				int digito = ruc.charAt(ruc.length() - 1) - '0';
				return LocalDate.parse(fila.getAsJsonArray("vencimientoPorUltimoDigito").get(digito).getAsString(), ISO);
			}
		}
		return null;
	}

	/**
	 * Tasas por tributo (bean.WSTasaPorTributo): vigencia en milisegundos, actualizacion ISO.
	 */
	static JsonArray tasasTributo() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("tasa_tributo")) {
			JsonObject tasa = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("tvtCodtri", texto(tasa, "tributo"));
			fila.addProperty("tvtSispag", texto(tasa, "sistemaPago"));
			fila.addProperty("tvtIndzon", texto(tasa, "zona"));
			fila.add("tvtTasa", tasa.get("tasa"));
			fila.addProperty("tvtFvigta", String.valueOf(milisegundos(texto(tasa, "vigenteDesde"))));
			fila.addProperty("fechaVigencia", LocalDate.parse(texto(tasa, "vigenteDesde"), ISO).format(DIA_MES_ANIO));
			fila.addProperty("tvtFecact", texto(tasa, "actualizado"));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Tasa vigente de un tributo (en porcentaje) para un periodo yyyyMM: la actual si ya regia al
	 * inicio del periodo, si no la del historico que cubre ese mes.
	 */
	static BigDecimal tasaVigente(String tributo, String periodo) {
		LocalDate inicio = LocalDate.of(Integer.parseInt(periodo.substring(0, 4)), Integer.parseInt(periodo.substring(4)), 1);
		for (JsonElement elemento : lista("tasa_tributo")) {
			JsonObject tasa = elemento.getAsJsonObject();
			if (tributo.equals(texto(tasa, "tributo")) && !LocalDate.parse(texto(tasa, "vigenteDesde"), ISO).isAfter(inicio)) {
				return tasa.get("tasa").getAsBigDecimal();
			}
		}
		for (JsonElement elemento : lista("historico_tasa_tributo")) {
			JsonObject tasa = elemento.getAsJsonObject();
			if (tributo.equals(texto(tasa, "tributo")) && !LocalDate.parse(texto(tasa, "desde"), ISO).isAfter(inicio)
					&& !LocalDate.parse(texto(tasa, "hasta"), ISO).isBefore(inicio)) {
				return tasa.get("tasa").getAsBigDecimal();
			}
		}
		return null;
	}

	/**
	 * Historico de tasas (bean.WSHistoricoTasaTributo).
	 */
	static JsonArray historicoTasas() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("historico_tasa_tributo")) {
			JsonObject tasa = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("httCodtri", texto(tasa, "tributo"));
			fila.addProperty("httSispag", texto(tasa, "sistemaPago"));
			fila.addProperty("httIndfre", "M");
			fila.addProperty("httIndzon", texto(tasa, "zona"));
			fila.add("httTasa", tasa.get("tasa"));
			fila.addProperty("httFinvit", String.valueOf(milisegundos(texto(tasa, "desde"))));
			fila.addProperty("httFfivit", String.valueOf(milisegundos(texto(tasa, "hasta"))));
			fila.addProperty("httUserna", "SISTEMA");
			fila.addProperty("httFecact", texto(tasa, "actualizado"));
			fila.addProperty("httHoract", "00:00:00");
			fila.addProperty("fechaInicio", LocalDate.parse(texto(tasa, "desde"), ISO).format(MES_ANIO));
			fila.addProperty("fechaFin", LocalDate.parse(texto(tasa, "hasta"), ISO).format(MES_ANIO));
			fila.addProperty("fechaActualizacion", texto(tasa, "actualizado"));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Tasa de interes moratorio (bean.WSTasaInteresMoratorio), en orden de inicio: TIM mensual en
	 * porcentaje, inicio y actualizacion en milisegundos.
	 */
	static JsonArray tasasInteresMoratorio() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("tasa_interes_moratorio")) {
			JsonObject tasa = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("tasFecini", milisegundos(texto(tasa, "desde")));
			fila.add("tasTim", tasa.get("tasaMensual"));
			fila.addProperty("tasFecact", milisegundos(texto(tasa, "actualizado")));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Vector fiscal general (bean.WSVectorFiscalGeneral): tributos con su descripcion.
	 */
	static JsonArray vectorFiscalGeneral() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("vector_fiscal_general")) {
			JsonObject tributo = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("vfgCodtri", texto(tributo, "tributo"));
			fila.addProperty("vfgDescor", texto(tributo, "nombreCorto"));
			fila.addProperty("vfgIndret", texto(tributo, "retencion"));
			fila.addProperty("vfgFecact", texto(tributo, "actualizado"));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Padron de parametros (bean.WSPadronParametro), filas de la tabla T01.
	 */
	static JsonArray padron() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("padron_parametro")) {
			JsonObject parametro = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("t01Numero", texto(parametro, "tabla"));
			fila.addProperty("t01Tipo", "D");
			fila.addProperty("t01Argumento", texto(parametro, "argumento"));
			fila.addProperty("t01Funcion", texto(parametro, "funcion"));
			fila.addProperty("t01Factualiz", texto(parametro, "actualizado"));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Errores del formulario (bean.WSErrorFormulario).
	 */
	static JsonArray errores() {
		JsonArray resultado = new JsonArray();
		for (JsonElement elemento : lista("errores_formulario")) {
			JsonObject error = elemento.getAsJsonObject();
			JsonObject fila = new JsonObject();
			fila.addProperty("codErr", texto(error, "codigo"));
			fila.addProperty("desErr", texto(error, "descripcion"));
			resultado.add(fila);
		}
		return resultado;
	}

	/**
	 * Parametro de configuracion (bean.WSParamConfig): 0001 = primer periodo que acepta el
	 * formulario (yyyyMM).
	 */
	static Map<String, String> paramConfig(String codigo) {
		for (JsonElement elemento : lista("paramconfig")) {
			JsonObject parametro = elemento.getAsJsonObject();
			if (codigo.equals(texto(parametro, "codigo"))) {
				Map<String, String> resultado = new LinkedHashMap<>();
				resultado.put("valParam", texto(parametro, "valor"));
				return resultado;
			}
		}
		throw new ErrorServicio(404, "Parametro no definido: " + codigo);
	}

	/**
	 * Detalle de parametros (bean.WSParamDeta): filas T7792 (tabla 1131 = casillas con tasa
	 * variable por rango de periodos).
	 */
	static Map<String, Object> paramDeta() {
		JsonArray filas = new JsonArray();
		for (JsonElement elemento : lista("paramdeta")) {
			JsonObject fila = elemento.getAsJsonObject();
			filas.add(filaParamDeta(texto(fila, "tabla"), texto(fila, "codigo"), texto(fila, "descripcion"), texto(fila, "valor")));
		}
		Map<String, Object> resultado = new HashMap<>();
		resultado.put("t7792paramdetaList", filas);
		return resultado;
	}

	/**
	 * Medios de pago y entidades financieras (bean.WSPasarelaPago) para los tributos pedidos: un
	 * medio con "soloTributos" se ofrece solo si se paga alguno de esos tributos.
	 */
	static JsonObject pasarela(JsonObject cuerpo) {
		java.util.Set<String> tributos = new java.util.HashSet<>();
		JsonElement formularios = cuerpo.get("formularios");
		if (formularios != null && formularios.isJsonArray()) {
			for (JsonElement formulario : formularios.getAsJsonArray()) {
				JsonElement lista = formulario.getAsJsonObject().get("tributos");
				if (lista != null && lista.isJsonArray()) {
					for (JsonElement tributo : lista.getAsJsonArray()) {
						tributos.add(texto(tributo.getAsJsonObject(), "codigoTributo"));
					}
				}
			}
		}
		JsonObject pasarela = objeto("pasarela");
		JsonArray medios = new JsonArray();
		for (JsonElement elemento : pasarela.getAsJsonArray("listMediosPago")) {
			JsonObject medio = elemento.getAsJsonObject();
			JsonElement soloTributos = medio.remove("soloTributos");
			boolean aplica = soloTributos == null;
			for (int i = 0; !aplica && i < soloTributos.getAsJsonArray().size(); i++) {
				aplica = tributos.contains(soloTributos.getAsJsonArray().get(i).getAsString());
			}
			if (aplica) {
				medios.add(medio);
			}
		}
		pasarela.add("listMediosPago", medios);
		return pasarela;
	}

	static String fechaHora(LocalDateTime fecha) {
		return fecha.format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
	}
}
