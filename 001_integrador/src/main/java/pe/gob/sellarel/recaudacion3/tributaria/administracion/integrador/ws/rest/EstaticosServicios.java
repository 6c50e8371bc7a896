/*
 * Resolves the service host once, when the class initializes, and exposes PROTOCOLO and HOST as
 * public mutable fields that ClavesServicios.getUrl reads at each call.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Descripcion: Direccion del servidor de servicios. El HOST (host:puerto) se toma de la propiedad
 * del sistema "integrador.servidor"; si no esta, de la clave "servidor" de
 * /properties/servicios.properties; si tampoco, 127.0.0.1:8089.
 */
public final class EstaticosServicios {

	private static final Logger LOGGER = Logger.getLogger(EstaticosServicios.class);

	public static final String PROPIEDAD_SISTEMA = "integrador.servidor";
	public static final String ARCHIVO_PROPIEDADES = "/properties/servicios.properties";
	public static final String CLAVE_SERVIDOR = "servidor";
	public static final String SERVIDOR_DEFECTO = "127.0.0.1:8089";

	public static String PROTOCOLO = "http://";
	/**
	 * Assigning HOST later changes every URL built afterwards; leerServidor itself runs only once.
	 */
	public static String HOST = leerServidor();

	private EstaticosServicios() {
	}

	private static String leerServidor() {
		String servidor = System.getProperty(PROPIEDAD_SISTEMA);
		// Blank values count as absent; a value like "srv:9000 " is trimmed to "srv:9000".
		if (servidor != null && !servidor.trim().isEmpty()) {
			return servidor.trim();
		}
		try (InputStream entrada = EstaticosServicios.class.getResourceAsStream(ARCHIVO_PROPIEDADES)) {
			// A missing resource gives null and falls through to the default without logging; a
			// read failure is logged and also ends at the default.
			if (entrada != null) {
				Properties propiedades = new Properties();
				propiedades.load(entrada);
				servidor = propiedades.getProperty(CLAVE_SERVIDOR);
				if (servidor != null && !servidor.trim().isEmpty()) {
					return servidor.trim();
				}
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO LEER " + ARCHIVO_PROPIEDADES, e);
		}
		return SERVIDOR_DEFECTO;
	}
}
