/*
 * Holds static state shared across screens and threads: the authenticator, the logged-in user, the
 * connection state and its indicator image, a declaration counter and a language map. The
 * connection checker writes the connection fields, which are read through hayInternet and
 * getValorConexion. Both readers treat a missing state as offline. The user is parsed from the
 * authenticator's JSON content on first request and then cached.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;
import java.util.Map;

import javafx.scene.image.Image;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

/**
 * Descripcion: Clase que define las variables globales del sistema
 */
public class VariablesGlobales implements Serializable {

    private static Autenticador autenticador;
    private static WSUsuario datosUsuario;
    private static EstadoConexionServicios estadoConexion;
    private static Image g_imgConexion;
    /**
     * Starts at 0, and the setter accepts any Integer, including null.
     */
    private static Integer cantidadDeclaraciones = 0;
    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(VariablesGlobales.class);
    private static Map<String, Object> mapIdioma;

    /**
     * True only when the state is exactly CONECTADO_SERVICIO, so it is false until the first check
     * sets a state.
     */
    public static boolean hayInternet() {
        if (estadoConexion != null) {
            return estadoConexion.equals(EstadoConexionServicios.CONECTADO_SERVICIO);
        }
        return false;
    }

    /**
     * Returns an empty string until a state has been set.
     */
    public static String getValorConexion() {
        if (estadoConexion != null) {
            return estadoConexion.getDescripcion();
        }
        return "";
    }

    /**
     * @return the cantidadDeclaraciones
     */
    public static Integer getCantidadDeclaraciones() {
        return cantidadDeclaraciones;
    }

    /**
     * @param aCantidadDeclaraciones the cantidadDeclaraciones to set
     */
    public static void setCantidadDeclaraciones(Integer aCantidadDeclaraciones) {
        cantidadDeclaraciones = aCantidadDeclaraciones;
    }

    /**
     * @return the g_imgConexion
     */
    public static Image getG_imgConexion() {
        return g_imgConexion;
    }

    /**
     * @param aG_imgConexion the g_imgConexion to set
     */
    public static void setG_imgConexion(Image aG_imgConexion) {
        g_imgConexion = aG_imgConexion;
    }

    /**
     * @param aEstadoConexion the estadoConexion to set
     */
    public static void setEstadoConexion(EstadoConexionServicios aEstadoConexion) {
        estadoConexion = aEstadoConexion;
    }

    /**
     * @param aAutenticador the autenticador to set
     */
    public static void setAutenticador(Autenticador aAutenticador) {
        // Does not clear a user already parsed, so getDatosUsuario keeps returning the cached one
        // until setDatosUsuario(null) is called.
        autenticador = aAutenticador;
    }

    /**
     * @param aDatosUsuario the datosUsuario to set
     */
    public static void setDatosUsuario(WSUsuario aDatosUsuario) {
        datosUsuario = aDatosUsuario;
    }

    /**
     * @return the datosUsuario
     */
    public static WSUsuario getDatosUsuario() {
        // Parses only when nothing is cached and an authenticator is set. Otherwise it returns the
        // cached value, or null.
        if (datosUsuario == null && autenticador != null) {
            if (FuncionesGenerales.isDebug) {
                LOGGER.debug("Obtener los datos del usuario");
            }
            try {
                // On a parse failure the error is logged and null is returned. datosUsuario stays
                // null, so the next call tries again.
                datosUsuario = Constantes.MANEJADOR_JSON.fromJson(autenticador.getArc_contenido(), WSUsuario.class);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return datosUsuario;
    }

    /**
     * @return the mapIdioma
     */
    public static Map<String, Object> getMapIdioma() {
        // Returns the stored map itself, not a copy.
        return mapIdioma;
    }

    /**
     * @param aMapIdioma the mapIdioma to set
     */
    public static void setMapIdioma(Map<String, Object> aMapIdioma) {
        mapIdioma = aMapIdioma;
    }
}
