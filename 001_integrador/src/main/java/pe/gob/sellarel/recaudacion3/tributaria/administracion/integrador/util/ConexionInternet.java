package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WsFechaServidor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.EstaticosServicios;

/**
 * Verifica la conexion con el servidor de servicios configurado (EstaticosServicios) y lee su
 * fecha: GET <servidor>/ws/fecha responde un WsFechaServidor en JSON.
 */
public class ConexionInternet {

    private static final Logger LOGGER = Logger.getLogger(ConexionInternet.class);

    private static final String RUTA_FECHA = "/ws/fecha";

    private static final int TIEMPO_ESPERA = 3000;

    /** Tiempo entre lecturas de la fecha mientras no se tiene una. */
    private static final int TIEMPO_REINTENTO = 5000;

    /** Tiempo entre lecturas de la fecha una vez obtenida. */
    private static final int TIEMPO_ACTUALIZACION = 60000;

    private static volatile WsFechaServidor fecha_servidor;

    /**
     * Hilo que se inicia al ingresar al sistema y mantiene la fecha del servidor: la lee hasta
     * obtenerla (p. ej. si se ingreso sin conexion) y luego la vuelve a leer cada minuto.
     */
    public static final Thread getFechaSistema = new Thread(() -> {
        while (true) {
            try {
                getUrlServicios();
            } catch (Exception e) {
                LOGGER.debug("NO SE PUDO LEER LA FECHA DEL SERVIDOR: " + e.getMessage());
            }
            try {
                Thread.sleep(fecha_servidor == null ? TIEMPO_REINTENTO : TIEMPO_ACTUALIZACION);
            } catch (InterruptedException e) {
                return;
            }
        }
    }, "fecha-servidor");

    static {
        getFechaSistema.setDaemon(true);
    }

    private ConexionInternet() {
    }

    /**
     * true si el servidor responde la fecha.
     */
    public static boolean getConnectionStatus() {
        try {
            return consultarFecha() != null;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lee la fecha del servidor y la guarda (getFecha_servidor). Devuelve null si el servidor no la
     * entrega.
     */
    public static WsFechaServidor getUrlServicios() throws Exception {
        WsFechaServidor fecha = consultarFecha();
        if (fecha != null) {
            fecha_servidor = fecha;
        }
        return fecha;
    }

    /**
     * Ultima fecha leida del servidor, o null si aun no se leyo.
     */
    public static WsFechaServidor getFecha_servidor() {
        return fecha_servidor;
    }

    private static WsFechaServidor consultarFecha() throws Exception {
        URL url = new URL(EstaticosServicios.PROTOCOLO + EstaticosServicios.HOST + RUTA_FECHA);
        HttpURLConnection conexion = (HttpURLConnection) url.openConnection();
        try {
            conexion.setConnectTimeout(TIEMPO_ESPERA);
            conexion.setReadTimeout(TIEMPO_ESPERA);
            conexion.setRequestMethod("GET");
            conexion.setRequestProperty("Accept", "application/json");
            if (conexion.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream entrada = conexion.getInputStream()) {
                String json = new String(entrada.readAllBytes(), StandardCharsets.UTF_8);
                return Constantes.MANEJADOR_JSON.fromJson(json, WsFechaServidor.class);
            }
        } finally {
            conexion.disconnect();
        }
    }
}
