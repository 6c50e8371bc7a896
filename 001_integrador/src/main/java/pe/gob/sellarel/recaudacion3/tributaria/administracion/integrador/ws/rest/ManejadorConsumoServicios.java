/*
 * Performs every HTTP call for a ConsumidorServicios: the public methods differ only in how the
 * body goes out and how the response comes back (Gson object, text, raw ClientResponse, or login
 * form), and all of them go through consumir. consumir builds the path once, runs the attempt loop
 * and returns the last response; ejecutar assembles one request from the consumidor's client,
 * Accept type, language and headers; leerTexto turns a response into text or an exception. Gson
 * conversion uses the shared Constantes.MANEJADOR_JSON.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MetodoConsumo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ServiciosErrorRepetir;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;

/**
 * Descripcion: Consumo de los servicios REST (Jersey). Los parametros van como segmentos de ruta
 * (codificados) tras la URL del servicio; los cuerpos se envian como JSON (el login como
 * formulario). Cada llamada se intenta hasta URLServicio.getNumeroRepeticiones() veces, rotando
 * por sus URLs, mientras falle la conexion o el estado este en ServiciosErrorRepetir. Una
 * respuesta que no es 2xx lanza UniformInterfaceException, salvo en getServicioRespuestaToFile,
 * que devuelve la respuesta tal cual.
 */
public final class ManejadorConsumoServicios {

	private static final Logger LOGGER = Logger.getLogger(ManejadorConsumoServicios.class);

	private static final String CODIFICACION = "UTF-8";

	private ManejadorConsumoServicios() {
	}

	// RESPUESTAS TIPADAS (GSON)
	public static <T> T getServicioRespuesta(ConsumidorServicios consumidor, TypeToken<T> tipo, WSParametro... parametros) throws Exception {
		return convertir(getServicioRespuestaToJSON(consumidor, parametros), tipo.getType());
	}

	public static <T> T getServicioRespuesta(ConsumidorServicios consumidor, Class<T> clase, WSParametro... parametros) throws Exception {
		return convertir(getServicioRespuestaToJSON(consumidor, parametros), clase);
	}

	/**
	 * The JSON body is sent with the consumidor's Content-Type header, or application/json when
	 * none is set.
	 */
	public static <T> T getServicioRespuesta(ConsumidorServicios consumidor, String cuerpoJson, TypeToken<T> tipo) throws Exception {
		return convertir(getServicioRespuestaToJSON(consumidor, cuerpoJson), tipo.getType());
	}

	// RESPUESTAS EN TEXTO
	public static String getServicioRespuestaToJSON(ConsumidorServicios consumidor, WSParametro... parametros) throws Exception {
		return leerTexto(consumir(consumidor, null, null, parametros));
	}

	public static String getServicioRespuestaToJSON(ConsumidorServicios consumidor, String cuerpoJson) throws Exception {
		return leerTexto(consumir(consumidor, cuerpoJson, null));
	}

	// RESPUESTAS COMO ARCHIVO (sin revisar el estado)
	public static ClientResponse getServicioRespuestaToFile(ConsumidorServicios consumidor, WSParametro... parametros) throws Exception {
		return consumir(consumidor, null, null, parametros);
	}

	public static ClientResponse getServicioRespuestaToFile(ConsumidorServicios consumidor, String cuerpoJson, WSParametro... parametros) throws Exception {
		return consumir(consumidor, cuerpoJson, null, parametros);
	}

	// LOGIN
	/**
	 * Envia el formulario de acceso. Si la respuesta trae "usuarioBean" como texto (el JSON del
	 * UsuarioBean), deja en salida la entrada "usuarioBean" con el valor
	 * <code>"usuarioBean": "&lt;texto&gt;"</code>, que el llamador recorta (16 caracteres al inicio,
	 * 1 al final).
	 */
	public static <T> T getServicioRespuestaLogin(ConsumidorServicios consumidor, Map<String, Object> salida, MultivaluedMapImpl formulario, Class<T> clase) throws Exception {
		// The form goes out as application/x-www-form-urlencoded regardless of any Content-Type
		// header, because tipoCuerpo takes precedence in ejecutar.
		String texto = leerTexto(consumir(consumidor, formulario, MediaType.APPLICATION_FORM_URLENCODED));
		if (texto == null || texto.trim().isEmpty()) {
			return null;
		}
		// An invalid JSON body makes parseString throw, so no partial result is returned.
		JsonElement raiz = JsonParser.parseString(texto);
		if (raiz.isJsonObject() && salida != null) {
			JsonElement usuarioBean = raiz.getAsJsonObject().get("usuarioBean");
			// The 16 leading characters are quote, usuarioBean, quote, colon, space and quote
			// (1+11+1+1+1+1); an object value is not a primitive and leaves salida untouched.
			if (usuarioBean != null && usuarioBean.isJsonPrimitive()) {
				salida.put("usuarioBean", "\"usuarioBean\": \"" + usuarioBean.getAsString() + "\"");
			}
		}
		return Constantes.MANEJADOR_JSON.fromJson(raiz, clase);
	}

	// INTERNOS
	private static <T> T convertir(String texto, Type tipo) {
		// Empty bodies, including the null that leerTexto returns for 204, map to null without
		// calling Gson.
		if (texto == null || texto.trim().isEmpty()) {
			return null;
		}
		return Constantes.MANEJADOR_JSON.fromJson(texto, tipo);
	}

	/**
	 * Texto de una respuesta 2xx (null si no tiene cuerpo). Otro estado lanza
	 * UniformInterfaceException con el cuerpo en memoria, para que el llamador pueda leerlo.
	 */
	private static String leerTexto(ClientResponse respuesta) {
		int estado = respuesta.getStatus();
		if (estado < 200 || estado >= 300) {
			// The true argument buffers the entity, so the body can still be read from the
			// exception.
			throw new UniformInterfaceException(respuesta, true);
		}
		// Closing here releases the connection, since no getEntity call will do it.
		if (estado == 204 || !respuesta.hasEntity()) {
			respuesta.close();
			return null;
		}
		// Reading the entity as String consumes the stream.
		return respuesta.getEntity(String.class);
	}

	private static ClientResponse consumir(ConsumidorServicios consumidor, Object cuerpo, String tipoCuerpo, WSParametro... parametros) throws Exception {
		URLServicio urlServicio = consumidor.getUrlServicio();
		List<String> urls = urlServicio.getUrl();
		// Without a URL the loop would divide by zero in i % urls.size(), so this fails early.
		if (urls.isEmpty()) {
			throw new IllegalStateException("SERVICIO SIN URL");
		}
		String ruta = getRutaParametros(parametros);
		// A count of 0 or less still yields one attempt.
		int intentos = Math.max(1, urlServicio.getNumeroRepeticiones());
		ClientResponse respuesta = null;
		RuntimeException error = null;
		for (int i = 0; i < intentos; i++) {
			// URLs rotate by attempt: with two URLs and three attempts the calls go to the first,
			// the second, then the first again, each with the same path.
			String url = urls.get(i % urls.size()) + ruta;
			try {
				respuesta = ejecutar(consumidor, url, cuerpo, tipoCuerpo);
				// Once a response arrives, an earlier connection error is forgotten.
				error = null;
				// A non-repeatable status, success or not, ends the loop at once; leerTexto
				// decides later whether it is an error.
				if (!esRepetible(respuesta.getStatus())) {
					return respuesta;
				}
				LOGGER.warn("ESTADO " + respuesta.getStatus() + " EN " + url + " (INTENTO " + (i + 1) + " DE " + intentos + ")");
			} catch (ClientHandlerException e) {
				respuesta = null;
				error = e;
				LOGGER.warn("NO SE PUDO CONECTAR A " + url + " (INTENTO " + (i + 1) + " DE " + intentos + "): " + e.getMessage());
			}
			// No pause or close after the last attempt, so its response, even with a repeatable
			// status, is what gets returned.
			if (i + 1 < intentos) {
				// The discarded response is closed so its connection is freed before the next
				// attempt.
				if (respuesta != null) {
					respuesta.close();
				}
				try {
					Thread.sleep(urlServicio.getTiempoReintento());
				} catch (InterruptedException e) {
					// Restores the interrupt flag before aborting so callers up the stack can
					// still see it.
					Thread.currentThread().interrupt();
					throw new IllegalStateException("ESPERA INTERRUMPIDA ENTRE INTENTOS A " + url, e);
				}
			}
		}
		// respuesta is null here only when the last attempt failed to connect, and that same
		// attempt set error, so error is not null at the throw.
		if (respuesta != null) {
			return respuesta;
		}
		throw error;
	}

	private static ClientResponse ejecutar(ConsumidorServicios consumidor, String url, Object cuerpo, String tipoCuerpo) {
		URLServicio urlServicio = consumidor.getUrlServicio();
		// The client comes from the consumidor, so all attempts share its timeouts.
		WebResource.Builder peticion = consumidor.getCliente().resource(url).getRequestBuilder();
		if (urlServicio.getTipoRespuesta() != null) {
			// tipoRespuesta from ClavesServicios becomes the Accept header.
			peticion = peticion.accept(urlServicio.getTipoRespuesta());
		}
		// cada peticion lleva el idioma del programa
		if (FuncionesAuxilares.INSTANCIA.lenguajeUbicacion != null) {
			peticion = peticion.header(HeaderServicios.ACCEPT_LANGUAGE.getNombre(), FuncionesAuxilares.INSTANCIA.lenguajeUbicacion);
		}
		// Default body type; a Content-Type header replaces it and is not also sent as a plain
		// header, so it is not duplicated.
		String tipoContenido = MediaType.APPLICATION_JSON;
		for (WSHeader header : consumidor.getCabeceras()) {
			// Headers whose value is null are left out of the request.
			if (header.getValor() == null) {
				continue;
			}
			if (HeaderServicios.CONTENT_TYPE.getNombre().equalsIgnoreCase(header.getNombre())) {
				tipoContenido = header.getValor();
			} else {
				peticion = peticion.header(header.getNombre(), header.getValor());
			}
		}
		// The enum name is passed as the HTTP verb; a null method falls back to GET.
		String metodo = (urlServicio.getMetodoConsumo() != null ? urlServicio.getMetodoConsumo() : MetodoConsumo.GET).name();
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug(metodo + " " + url);
		}
		if (cuerpo != null) {
			// tipoCuerpo, set in this class only for the login form, overrides the header-derived
			// type.
			return peticion.type(tipoCuerpo != null ? tipoCuerpo : tipoContenido).method(metodo, ClientResponse.class, cuerpo);
		}
		return peticion.method(metodo, ClientResponse.class);
	}

	private static String getRutaParametros(WSParametro... parametros) throws Exception {
		StringBuilder ruta = new StringBuilder();
		if (parametros != null) {
			for (WSParametro parametro : parametros) {
				// A null parameter or value still adds a segment, left empty: parameters "a" and
				// null give "/a/".
				String valor = parametro != null && parametro.getValor() != null ? parametro.getValor() : "";
				// URLEncoder encodes for forms and turns spaces into '+', which a path would not
				// read as a space, so they become %20; a literal '+' is already %2B and
				// unaffected. Example: "AB 1/2" becomes "/AB%201%2F2".
				ruta.append('/').append(URLEncoder.encode(valor, CODIFICACION).replace("+", "%20"));
			}
		}
		return ruta.toString();
	}

	private static boolean esRepetible(int estado) {
		// Linear scan over ServiciosErrorRepetir, comparing each constant's status code with the
		// received one.
		for (ServiciosErrorRepetir error : ServiciosErrorRepetir.values()) {
			if (error.getStatus() == estado) {
				return true;
			}
		}
		return false;
	}
}
