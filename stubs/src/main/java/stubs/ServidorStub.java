/*
 * STAND-IN (reemplazo de prueba): este servidor reemplaza al servidor REST de la administracion
 * tributaria que consume el programa de escritorio (ws.rest.ClavesServicios). No es el servidor
 * real; solo atiende, en 127.0.0.1, los servicios que llama el cliente con el contrato que su
 * codigo implica.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.apache.log4j.Logger;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Programa del stand-in. Rutas: /ws/&lt;CLAVE&gt;[/p1/p2...] (una por clave de ClavesServicios, mas
 * /ws/fecha), /descargas/&lt;archivo&gt; (jar del formulario o del programa de escritorio) y
 * /app/recaudacion/tributaria/internet/img/&lt;imagen&gt; (logos de bancos).
 * Ajustes (propiedades del sistema): stub.puerto (o primer argumento, defecto 8089), stub.raiz
 * (carpeta del repositorio, defecto la que contiene stubs/), stub.jarFormulario (jar del
 * formulario, defecto relativo a la raiz), stub.jarEscritorio (jar del programa de escritorio,
 * defecto relativo a la raiz), stub.almacen (carpeta de trabajo: declaraciones,
 * correos, logs; defecto stubs/target/almacen), stub.fecha (dia fijo del servidor, yyyy-MM-dd).
 */
public final class ServidorStub {

	private static final Logger LOGGER = Logger.getLogger(ServidorStub.class);

	static final Gson JSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

	static final String RUTA_SERVICIOS = "/ws/";
	static final String RUTA_DESCARGAS = "/descargas/";
	static final String RUTA_IMAGENES = "/app/recaudacion/tributaria/internet/img/";
	static final String JAR_FORMULARIO = "002_integrador/target/recaudacion3-tributaria-integrador-formulario-desktop-1.0.jar";
	static final String JAR_ESCRITORIO = "001_integrador/target/recaudacion3-tributaria-integrador-desktop.jar";

	static File raiz;
	static File jarFormulario;
	static File jarEscritorio;
	static File almacen;

	private static final Map<String, Function<Peticion, Respuesta>> SERVICIOS = new HashMap<>();

	private ServidorStub() {
	}

	public static void main(String[] args) throws IOException {
		int puerto = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.puerto", "8089"));
		raiz = new File(System.getProperty("stub.raiz", raizPorDefecto())).getAbsoluteFile();
		jarFormulario = new File(System.getProperty("stub.jarFormulario", new File(raiz, JAR_FORMULARIO).getPath()));
		jarEscritorio = new File(System.getProperty("stub.jarEscritorio", new File(raiz, JAR_ESCRITORIO).getPath()));
		almacen = new File(System.getProperty("stub.almacen", new File(raiz, "stubs/target/almacen").getPath()));
		almacen.mkdirs();

		registrarServicios();

		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		servidor.createContext(RUTA_SERVICIOS, intercambio -> atender(intercambio, ServidorStub::atenderServicio));
		servidor.createContext(RUTA_DESCARGAS, intercambio -> atender(intercambio, ServidorStub::atenderDescarga));
		servidor.createContext(RUTA_IMAGENES, intercambio -> atender(intercambio, ServidorStub::atenderImagen));
		servidor.setExecutor(Executors.newFixedThreadPool(8));
		servidor.start();
		LOGGER.info("Stand-in escuchando en http://127.0.0.1:" + puerto + " (raiz " + raiz + ", jar " + jarFormulario
				+ ", almacen " + almacen + ")");
	}

	/**
	 * La raiz del repositorio es la carpeta que contiene stubs/: el jar esta en stubs/target/.
	 */
	private static String raizPorDefecto() {
		try {
			File origen = new File(ServidorStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			return origen.getParentFile().getParentFile().getParentFile().getPath();
		} catch (Exception e) {
			return ".";
		}
	}

	private static void registrarServicios() {
		// sesion, fecha y catalogo
		SERVICIOS.put("fecha", p -> json(Parametria.fechaServidor()));
		SERVICIOS.put("SERVICIO_AUTENTICADOR", Parametria::autenticar);
		SERVICIOS.put("SERVICIO_OBTENER_MULTI_IDIOMA", p -> json(Parametria.idiomas()));
		SERVICIOS.put("SERVICIO_INSTALADOR_FORMUALARIOS", p -> exito(Parametria.catalogo(p)));
		SERVICIOS.put("SERVICIO_VERSIONES_FORMULARIO", p -> json(Parametria.versiones()));
		SERVICIOS.put("SERVICIO_FECHAS_ACTUALIZACION", p -> json(Parametria.fechasActualizacion(p.parametro(0))));
		SERVICIOS.put("SERVICIO_FORMULARIO", p -> json(Parametria.formulario(p.parametro(0), p.parametro(1))));
		// parametria del formulario 0621
		SERVICIOS.put("SERVICIO_PARAMETRIA_EXPRESION", p -> json(Parametria.expresiones()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_DEFINICION_CASILLA", p -> json(Parametria.definicionesCasilla(p.idioma())));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_ERROR_FORMULARIO", p -> json(Parametria.errores()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_2", p -> json(Parametria.calendario()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_TASA_TRIBUTO", p -> json(Parametria.tasasTributo()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_HISTORICO_TASA_TRIBUTO", p -> json(Parametria.historicoTasas()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_VECTOR_FISCAL_GENERAL", p -> json(Parametria.vectorFiscalGeneral()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_PADRON_PARAMETRO", p -> json(Parametria.padron()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_TASA_INTERES_MORATORIO", p -> json(Parametria.tasasInteresMoratorio()));
		SERVICIOS.put("SERVICIO_PARAMCONFIG", p -> exito(Parametria.paramConfig(p.parametro(0))));
		SERVICIOS.put("SERVICIO_PARAMDETA", p -> exito(Parametria.paramDeta()));
		SERVICIOS.put("SERVICIO_TIPO_MONEDA", p -> exito(Contribuyentes.de(p).tipoMoneda()));
		// datos del contribuyente
		SERVICIOS.put("SERVICIO_OBTENER_UBIGEO", p -> exito(Contribuyentes.de(p).ubigeo()));
		SERVICIOS.put("SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_ESPECIAL",
				p -> json(Contribuyentes.de(p.parametro(0)).calendarioEspecial()));
		SERVICIOS.put("SERVICIO_VECTOR_FISCAL_PARTICULAR", p -> exito(Contribuyentes.de(p).vectorFiscal()));
		SERVICIOS.put("SERVICIO_OBTENER_CORREOS", p -> json(Contribuyentes.de(p).correos()));
		// codigo "1": el periodo se puede declarar desde aqui ("0" = declaracion en otra instancia)
		SERVICIOS.put("OBTENER_DATOS_PERIODO", p -> json(new RespuestaBean<>("1", "", Contribuyentes.de(p).datosPeriodo(p.parametro(1)))));
		SERVICIOS.put("SERVICIO_PAGOS_PREVIOS", p -> exito(Contribuyentes.de(p).pagosPrevios(p.parametro(0))));
		SERVICIOS.put("SERVICIO_INGRESOS_NETOS", p -> exito(Contribuyentes.de(p.parametro(1)).ingresosNetos(p.parametro(2))));
		SERVICIOS.put("SERVICIO_EXPORTACIONES_EMBARCADAS", p -> exito(Contribuyentes.de(p).exportacionesEmbarcadas(p.parametro(0))));
		SERVICIOS.put("SERVICIO_PORCENTAJE_RENTA", p -> exito(Contribuyentes.de(p).porcentajeRenta(p.parametro(0), p.parametro(1))));
		SERVICIOS.put("SERVICIO_SALDO_A_FAVOR", p -> exito(Contribuyentes.de(p).saldoAFavor(p.parametro(0))));
		SERVICIOS.put("SERVICIO_OBTENER_COEFICIENTE_IGV", p -> exito(Contribuyentes.de(p).coeficientesIgv(p.parametro(0))));
		SERVICIOS.put("SERVICIO_OBTENER_COEFICIENTE_RENTA", p -> exito(Contribuyentes.de(p).coeficienteRenta(p.parametro(0), p.parametro(1))));
		SERVICIOS.put("SERVICIO_RESUMEN_CASILLA", p -> exito(Contribuyentes.de(p).resumenCasilla(p.parametro(0))));
		SERVICIOS.put("SERVICIO_VALIDAR_CAMBIO_REGIMEN",
				p -> json(Contribuyentes.de(p.parametro(0)).validarCambioRegimen(p.parametro(1), p.parametro(2))));
		SERVICIOS.put("SERVICIO_VALIDAR_CONDICION_FRACCIONAMIENTO", p -> json(Contribuyentes.de(p).condicionFraccionamiento()));
		SERVICIOS.put("SERVICIO_LINK_FRACCIONAMIENTO", p -> json(Contribuyentes.de(p).enlaceFraccionamiento(p.cuerpoJson())));
		// presentacion y pago
		SERVICIOS.put("SERVICIO_PARAMETRIA_PASARELA", p -> exito(Parametria.pasarela(p.cuerpoJson())));
		SERVICIOS.put("SERVICIO_PASARELA_VALIDAR_PRESENTACION", Presentaciones::validar);
		SERVICIOS.put("SERVICIO_CONSTANCIA_PROCESAR_PRESENTAR_PAGAR", Presentaciones::presentarPagoCero);
		SERVICIOS.put("SERVICIO_PASARELA_REALIZAR_PAGO", Presentaciones::realizarPago);
		SERVICIOS.put("SERVICIO_PAGO_VISA", Presentaciones::paginaVisa);
		SERVICIOS.put("SERVICIO_CONSTANCIA_VISA", Presentaciones::constanciaVisa);
		SERVICIOS.put("SERVICIO_VALIDAR_BANDEJA", Presentaciones::validarBandeja);
		// constancias en PDF
		SERVICIOS.put("SERVICIO_GENERAR_PDF_PRELIMINAR", Presentaciones::pdfPreliminar);
		SERVICIOS.put("SERVICIO_GENERAR_PDF_CONSTANCIA_CASILLAS", Presentaciones::pdfCasillas);
		SERVICIOS.put("SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN", Presentaciones::pdfResumen);
		SERVICIOS.put("SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN", Presentaciones::pdfResumen);
		SERVICIOS.put("SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ", Presentaciones::pdfDeclaracion);
		// correos y log
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_CASILLAS", p -> Presentaciones.enviarCorreo(p, "CASILLAS"));
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN", p -> Presentaciones.enviarCorreo(p, "RESUMEN"));
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_NPS", p -> Presentaciones.enviarCorreo(p, "NPS"));
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_DJ", p -> Presentaciones.enviarCorreo(p, "DJ"));
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_BOLETA", p -> Presentaciones.enviarCorreo(p, "BOLETA"));
		SERVICIOS.put("SERVICIO_ENVIO_CORREO_CONSTANCIA_REPORTE_PRELIMINAR", p -> Presentaciones.enviarCorreo(p, "PRELIMINAR"));
		SERVICIOS.put("SERVICIO_REGISTRAR_LOG", Presentaciones::registrarLog);
	}

	private static void atender(HttpExchange intercambio, Function<Peticion, Respuesta> manejador) throws IOException {
		Respuesta respuesta;
		Peticion peticion = null;
		try {
			peticion = new Peticion(intercambio);
			respuesta = manejador.apply(peticion);
		} catch (ErrorServicio e) {
			respuesta = new Respuesta(e.estado, "application/json; charset=UTF-8",
					JSON.toJson(new RespuestaBean<>(String.valueOf(e.estado), e.getMessage(), null)).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOGGER.error("Error atendiendo " + intercambio.getRequestURI(), e);
			respuesta = new Respuesta(500, "application/json; charset=UTF-8",
					JSON.toJson(new RespuestaBean<>("500", String.valueOf(e.getMessage()), null)).getBytes(StandardCharsets.UTF_8));
		}
		LOGGER.info(intercambio.getRequestMethod() + " " + intercambio.getRequestURI() + " -> " + respuesta.estado);
		intercambio.getResponseHeaders().set("Content-Type", respuesta.tipo);
		intercambio.sendResponseHeaders(respuesta.estado, respuesta.contenido.length == 0 ? -1 : respuesta.contenido.length);
		try (OutputStream salida = intercambio.getResponseBody()) {
			salida.write(respuesta.contenido);
		}
	}

	private static Respuesta atenderServicio(Peticion peticion) {
		Function<Peticion, Respuesta> servicio = SERVICIOS.get(peticion.clave);
		if (servicio == null) {
			throw new ErrorServicio(404, "Servicio desconocido: " + peticion.clave);
		}
		return servicio.apply(peticion);
	}

	/**
	 * Entrega el jar del formulario que arma el build (002+003) con el nombre pedido, o el jar del
	 * programa de escritorio (001) si el nombre es el de una version de escritorio del catalogo.
	 */
	private static Respuesta atenderDescarga(Peticion peticion) {
		if (Parametria.versionEscritorioPublicada(peticion.clave) && jarEscritorio.isFile()) {
			return new Respuesta(200, "application/java-archive", leer(jarEscritorio));
		}
		if (!peticion.clave.equals(jarFormulario.getName()) || !jarFormulario.isFile()) {
			throw new ErrorServicio(404, "No existe " + peticion.clave + " (jar esperado: " + jarFormulario + ")");
		}
		return new Respuesta(200, "application/java-archive", leer(jarFormulario));
	}

	/**
	 * Logos de las entidades financieras: imagen (PNG) con el nombre de la entidad de la pasarela
	 * cuyo dirUrlImg es el pedido.
	 */
	private static Respuesta atenderImagen(Peticion peticion) {
		for (JsonElement medio : Parametria.objeto("pasarela").getAsJsonArray("listMediosPago")) {
			for (JsonElement entidad : medio.getAsJsonObject().getAsJsonArray("listEntidadFinanciera")) {
				if (peticion.clave.equals(Parametria.texto(entidad.getAsJsonObject(), "dirUrlImg"))) {
					return new Respuesta(200, "image/png", GeneradorPdf.imagenConTexto(Parametria.texto(entidad.getAsJsonObject(), "nomEntFin"), 180, 100));
				}
			}
		}
		throw new ErrorServicio(404, "No existe la imagen " + peticion.clave);
	}

	static byte[] leer(File archivo) {
		try {
			return Files.readAllBytes(archivo.toPath());
		} catch (IOException e) {
			throw new ErrorServicio(500, "No se pudo leer " + archivo);
		}
	}

	static Respuesta json(Object objeto) {
		return new Respuesta(200, "application/json; charset=UTF-8", JSON.toJson(objeto).getBytes(StandardCharsets.UTF_8));
	}

	static Respuesta exito(Object resultado) {
		return json(new RespuestaBean<>("0", "", resultado));
	}

	static Respuesta pdf(byte[] contenido) {
		return new Respuesta(200, "application/pdf", contenido);
	}

	/**
	 * Forma de bean.RespuestaBean del cliente: los campos en este orden (el cliente lee el estado
	 * en el noveno caracter del texto).
	 */
	static final class RespuestaBean<T> {
		final String cod;
		final String msg;
		final T resultado;

		RespuestaBean(String cod, String msg, T resultado) {
			this.cod = cod;
			this.msg = msg;
			this.resultado = resultado;
		}
	}

	static final class Respuesta {
		final int estado;
		final String tipo;
		final byte[] contenido;

		Respuesta(int estado, String tipo, byte[] contenido) {
			this.estado = estado;
			this.tipo = tipo;
			this.contenido = contenido;
		}
	}

	/**
	 * Error con estado HTTP: el cliente (Jersey) lo recibe como UniformInterfaceException.
	 */
	static final class ErrorServicio extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int estado;

		ErrorServicio(int estado, String mensaje) {
			super(mensaje);
			this.estado = estado;
		}
	}

	/**
	 * Peticion recibida: clave (primer segmento tras el contexto), parametros posicionales
	 * (segmentos siguientes), cabeceras, consulta y cuerpo.
	 */
	static final class Peticion {
		final String metodo;
		final String clave;
		final List<String> parametros = new ArrayList<>();
		final Map<String, String> consulta = new HashMap<>();
		final String cuerpo;
		final String host;
		private final HttpExchange intercambio;

		Peticion(HttpExchange intercambio) throws IOException {
			this.intercambio = intercambio;
			this.metodo = intercambio.getRequestMethod();
			String ruta = intercambio.getRequestURI().getRawPath().substring(intercambio.getHttpContext().getPath().length());
			String[] segmentos = ruta.split("/");
			this.clave = segmentos.length > 0 ? decodificar(segmentos[0]) : "";
			for (int i = 1; i < segmentos.length; i++) {
				parametros.add(decodificar(segmentos[i]));
			}
			leerPares(intercambio.getRequestURI().getRawQuery(), consulta);
			try (InputStream entrada = intercambio.getRequestBody()) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				entrada.transferTo(bytes);
				this.cuerpo = bytes.toString(StandardCharsets.UTF_8);
			}
			String cabeceraHost = intercambio.getRequestHeaders().getFirst("Host");
			this.host = cabeceraHost != null ? cabeceraHost : "127.0.0.1:" + intercambio.getLocalAddress().getPort();
		}

		String parametro(int indice) {
			if (indice >= parametros.size()) {
				throw new ErrorServicio(400, "Falta el parametro " + (indice + 1) + " de " + clave);
			}
			return parametros.get(indice);
		}

		String cabecera(String nombre) {
			return intercambio.getRequestHeaders().getFirst(nombre);
		}

		/**
		 * Idioma de la definicion de casillas: cabecera Accept-Language; espanol si no se indica.
		 */
		String idioma() {
			String idioma = cabecera("Accept-Language");
			return idioma != null && idioma.toLowerCase().startsWith("en") ? "en" : "es";
		}

		JsonObject cuerpoJson() {
			JsonElement elemento = JSON.fromJson(cuerpo, JsonElement.class);
			if (elemento == null || !elemento.isJsonObject()) {
				throw new ErrorServicio(400, "Se esperaba un objeto JSON en el cuerpo de " + clave);
			}
			return elemento.getAsJsonObject();
		}

		JsonElement cuerpoElemento() {
			JsonElement elemento = JSON.fromJson(cuerpo, JsonElement.class);
			if (elemento == null) {
				throw new ErrorServicio(400, "Falta el cuerpo de " + clave);
			}
			return elemento;
		}

		Map<String, String> formulario() {
			Map<String, String> campos = new HashMap<>();
			leerPares(cuerpo, campos);
			return campos;
		}

		private static void leerPares(String texto, Map<String, String> destino) {
			if (texto == null || texto.isEmpty()) {
				return;
			}
			for (String par : texto.split("&")) {
				int igual = par.indexOf('=');
				if (igual > 0) {
					destino.put(decodificar(par.substring(0, igual)), decodificar(par.substring(igual + 1)));
				}
			}
		}

		private static String decodificar(String texto) {
			return URLDecoder.decode(texto, StandardCharsets.UTF_8);
		}
	}
}
