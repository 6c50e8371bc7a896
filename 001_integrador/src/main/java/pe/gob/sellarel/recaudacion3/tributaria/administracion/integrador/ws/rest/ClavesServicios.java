/*
 * Catalog of the remote services: each constant fixes the HTTP method, the media type sent as
 * Accept, the attempt count and the timeout, and getUrl packs these with the current server
 * address into a URLServicio that ConsumidorServicios and ManejadorConsumoServicios then use to
 * make the call. The constant's own name is the last path segment, so renaming a constant changes
 * the endpoint it reaches. getUrl reads the address from EstaticosServicios on each call rather
 * than storing it, so a later change to HOST reaches every key.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MetodoConsumo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;

/**
 * Descripcion: Servicios REST que consume el sistema. La URL de cada clave es
 * EstaticosServicios.PROTOCOLO + EstaticosServicios.HOST + "/ws/" + nombre de la clave; los
 * parametros (WSParametro) se agregan como segmentos de ruta. Tiempos en milisegundos (0 = sin
 * limite). Los servicios que registran algo (pago, presentacion, envios) se intentan una sola vez.
 */
public enum ClavesServicios {
	// autenticacion (formulario POST)
	SERVICIO_AUTENTICADOR(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * GET lookups like this one get three attempts; with TIEMPO_CONSULTA each attempt may wait up
	 * to 60000 ms to connect and again to read, plus 1000 ms of pause between attempts.
	 */
	SERVICIO_OBTENER_MULTI_IDIOMA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_OBTENER_UBIGEO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * Posting a log entry is a POST tried only once, so a failed send is not repeated.
	 */
	SERVICIO_REGISTRAR_LOG(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_CONSULTA),
	// formularios y parametria
	SERVICIO_INSTALADOR_FORMUALARIOS(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_VERSIONES_FORMULARIO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_FECHAS_ACTUALIZACION(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_FORMULARIO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * The parametria downloads use TIEMPO_DESCARGA (120000 ms), giving each attempt twice the
	 * consulta limit for both connect and read.
	 */
	SERVICIO_PARAMETRIA_EXPRESION(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_DEFINICION_CASILLA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_ERROR_FORMULARIO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_2(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_ESPECIAL(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_TASA_TRIBUTO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_HISTORICO_TASA_TRIBUTO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_VECTOR_FISCAL_GENERAL(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_PADRON_PARAMETRO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMETRIA_PARAMETRO_TASA_INTERES_MORATORIO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_VECTOR_FISCAL_PARTICULAR(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_PARAMCONFIG(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_PARAMDETA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	// formulario (plug-in)
	SERVICIO_VALIDAR_CAMBIO_REGIMEN(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_EXPORTACIONES_EMBARCADAS(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_PORCENTAJE_RENTA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_SALDO_A_FAVOR(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_INGRESOS_NETOS(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	OBTENER_DATOS_PERIODO(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_PAGOS_PREVIOS(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_OBTENER_COEFICIENTE_IGV(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_OBTENER_COEFICIENTE_RENTA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_RESUMEN_CASILLA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_TIPO_MONEDA(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	// constancias (PDF)
	SERVICIO_GENERAR_PDF_PRELIMINAR(MetodoConsumo.POST, ClavesServicios.PDF, 1, ClavesServicios.TIEMPO_DESCARGA),
	/**
	 * PDF keys send application/pdf as Accept, so their body is not JSON;
	 * getServicioRespuestaToFile returns such a response without converting it.
	 */
	SERVICIO_GENERAR_PDF_CONSTANCIA_CASILLAS(MetodoConsumo.GET, ClavesServicios.PDF, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN(MetodoConsumo.GET, ClavesServicios.PDF, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN(MetodoConsumo.GET, ClavesServicios.PDF, 3, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ(MetodoConsumo.GET, ClavesServicios.PDF, 3, ClavesServicios.TIEMPO_DESCARGA),
	// envio de correos
	SERVICIO_OBTENER_CORREOS(MetodoConsumo.GET, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * Mail sends are POSTs with a single attempt and the download timeout.
	 */
	SERVICIO_ENVIO_CORREO_CONSTANCIA_CASILLAS(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_ENVIO_CORREO_CONSTANCIA_NPS(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_ENVIO_CORREO_CONSTANCIA_DJ(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_ENVIO_CORREO_CONSTANCIA_BOLETA(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	SERVICIO_ENVIO_CORREO_CONSTANCIA_REPORTE_PRELIMINAR(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_DESCARGA),
	// presentacion y pago
	SERVICIO_PARAMETRIA_PASARELA(MetodoConsumo.POST, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * Presentation and payment calls get TIEMPO_PAGO, 180000 ms for the connect and again for the
	 * read, and exactly one attempt, so a slow reply is not followed by a second request.
	 */
	SERVICIO_PASARELA_VALIDAR_PRESENTACION(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_PAGO),
	SERVICIO_PASARELA_REALIZAR_PAGO(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_PAGO),
	SERVICIO_CONSTANCIA_PROCESAR_PRESENTAR_PAGAR(MetodoConsumo.POST, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_PAGO),
	/**
	 * Asks for text/html instead of JSON, with a single attempt.
	 */
	SERVICIO_PAGO_VISA(MetodoConsumo.GET, ClavesServicios.HTML, 1, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_CONSTANCIA_VISA(MetodoConsumo.GET, ClavesServicios.JSON, 1, ClavesServicios.TIEMPO_CONSULTA),
	/**
	 * These validation POSTs, unlike the payment calls above, are tried up to three times with the
	 * consulta timeout.
	 */
	SERVICIO_VALIDAR_BANDEJA(MetodoConsumo.POST, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_VALIDAR_CONDICION_FRACCIONAMIENTO(MetodoConsumo.POST, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA),
	SERVICIO_LINK_FRACCIONAMIENTO(MetodoConsumo.POST, ClavesServicios.JSON, 3, ClavesServicios.TIEMPO_CONSULTA);

	private static final Logger LOGGER = Logger.getLogger(ClavesServicios.class);

	/**
	 * The enum constants refer to these fields by qualified name; that works only because they are
	 * compile-time constants inlined into the constant arguments, since enum constants are built
	 * before the other static fields are initialized, and a non-constant field used there would
	 * still read as null or 0.
	 */
	private static final String JSON = "application/json";
	private static final String PDF = "application/pdf";
	private static final String HTML = "text/html";
	/**
	 * Timeouts in milliseconds, applied by ConsumidorServicios.getCliente to both connect and
	 * read; 60000 is 60 s.
	 */
	private static final int TIEMPO_CONSULTA = 60000;
	private static final int TIEMPO_DESCARGA = 120000;
	private static final int TIEMPO_PAGO = 180000;
	/**
	 * Pause between attempts, handed to URLServicio and used by ManejadorConsumoServicios.consumir
	 * in Thread.sleep.
	 */
	private static final int TIEMPO_REINTENTO = 1000;
	private static final String RUTA_SERVICIOS = "/ws/";

	private final MetodoConsumo metodoConsumo;
	private final String tipoRespuesta;
	/**
	 * Attempts per call; consumir treats anything below 1 as a single attempt.
	 */
	private final int numeroRepeticiones;
	private final int tiempoRespuesta;

	private ClavesServicios(MetodoConsumo metodoConsumo, String tipoRespuesta, int numeroRepeticiones, int tiempoRespuesta) {
		this.metodoConsumo = metodoConsumo;
		this.tipoRespuesta = tipoRespuesta;
		this.numeroRepeticiones = numeroRepeticiones;
		this.tiempoRespuesta = tiempoRespuesta;
	}

	/**
	 * Se arma en cada llamada con el servidor vigente de EstaticosServicios.
	 */
	public URLServicio getUrl() {
		// PROTOCOLO, HOST, "/ws/" and the constant name are joined with no extra separator, so a
		// trailing slash on HOST would produce a double slash in the path.
		String url = EstaticosServicios.PROTOCOLO + EstaticosServicios.HOST + RUTA_SERVICIOS + name();
		// The guard avoids building the log string when debug is off.
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(getClave() + " -> " + url);
		}
		// A new URLServicio is created on every call, so each caller gets its own object.
		return new URLServicio(metodoConsumo, tipoRespuesta, numeroRepeticiones, tiempoRespuesta, TIEMPO_REINTENTO, url);
	}

	/**
	 * Same text as the URL's last segment, used as the key name in logs.
	 */
	public String getClave() {
		return name();
	}
}
