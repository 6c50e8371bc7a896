/*
 * Loads the system's images from the classpath the first time each is asked for and caches them by
 * resource path. Every public getter passes a fixed path to getImagen, which looks in the cache
 * and otherwise resolves the URL through getUrl, builds the Image and stores it. The editar and
 * eliminar getters return only the URL text, go straight to getUrl and are never cached. A missing
 * resource gives null to the caller and is logged, not cached.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.image.Image;

import org.apache.log4j.Logger;

/**
 * Imagenes del sistema, leidas del classpath la primera vez que se piden.
 */
public class ConstantesImagenes {

    private static final Logger LOGGER = Logger.getLogger(ConstantesImagenes.class);

    private static final String RUTA_LOGO = "/img/logo.png";
    private static final String RUTA_CONEXION_CORRECTA = "/img/conexion_correcta.png";
    private static final String RUTA_CONEXION_FALLIDA = "/img/conexion_fallida.png";
    private static final String RUTA_FLECHA_DERECHA = "/img/flecha_derecha.png";
    private static final String RUTA_FLECHA_IZQUIERDA = "/img/flecha_izquierda.png";
    private static final String RUTA_EDITAR = "/img/editar.png";
    private static final String RUTA_ELIMINAR = "/img/eliminar.png";
    // piezas de cada paso de la pasarela (Seleccione, Complete, Presente Pague, Constancia)
    private static final String RUTA_COLA_SELECT = "/img/pasarela/cola_select.png";
    private static final String RUTA_COLA_UNSELECT = "/img/pasarela/cola_unselect.png";
    private static final String RUTA_CUERPO_SELECT = "/img/pasarela/cuerpo_select.png";
    private static final String RUTA_CUERPO_UNSELECT = "/img/pasarela/cuerpo_unselect.png";
    private static final String RUTA_PUNTA_SELECT = "/img/pasarela/punta_select.png";
    private static final String RUTA_PUNTA_UNSELECT = "/img/pasarela/punta_unselect.png";

    /**
     * Keyed by resource path and filled only with images that were found, so a missing file is
     * looked up and logged again on every call.
     */
    private static final Map<String, Image> IMAGENES = new ConcurrentHashMap<>();

    private ConstantesImagenes() {
    }

    /**
     * URL de la imagen en el classpath, o null si no existe.
     */
    private static String getUrl(String ruta) {
        // The leading "/" in each path makes getResource resolve from the classpath root rather
        // than from this class's package.
        URL url = ConstantesImagenes.class.getResource(ruta);
        if (url == null) {
            LOGGER.error("NO SE ENCONTRO LA IMAGEN: " + ruta);
            return null;
        }
        // The Image constructor takes a URL string, so the resource URL is turned into text here.
        return url.toExternalForm();
    }

    /**
     * Una imagen que no existe se devuelve como null y se vuelve a buscar en la siguiente llamada.
     */
    private static Image getImagen(String ruta) {
        Image imagen = IMAGENES.get(ruta);
        // A cache hit skips both the classpath lookup and the Image construction.
        if (imagen == null) {
            String url = getUrl(ruta);
            if (url != null) {
                imagen = new Image(url);
                // Stored only after a successful lookup, so a null never enters the map.
                IMAGENES.put(ruta, imagen);
            }
        }
        return imagen;
    }

    public static Image getImagenLogoSunat() {
        return getImagen(RUTA_LOGO);
    }

    public static Image getImagenCorrecto() {
        return getImagen(RUTA_CONEXION_CORRECTA);
    }

    public static Image getImagenFallo() {
        return getImagen(RUTA_CONEXION_FALLIDA);
    }

    public static Image getImagenFlechaDerecha() {
        return getImagen(RUTA_FLECHA_DERECHA);
    }

    public static Image getImagenFlechaIzquierda() {
        return getImagen(RUTA_FLECHA_IZQUIERDA);
    }

    /**
     * Returns the URL text rather than an Image; it is looked up on each call and is null when the
     * file is missing.
     */
    public static String getImagenEditar() {
        return getUrl(RUTA_EDITAR);
    }

    public static String getImagenEliminar() {
        return getUrl(RUTA_ELIMINAR);
    }

    public static Image getImagenColaSelect() {
        return getImagen(RUTA_COLA_SELECT);
    }

    public static Image getImagenColaUnSelect() {
        return getImagen(RUTA_COLA_UNSELECT);
    }

    public static Image getImagenCuerpoSelect() {
        return getImagen(RUTA_CUERPO_SELECT);
    }

    public static Image getImagenCuerpoUnSelect() {
        return getImagen(RUTA_CUERPO_UNSELECT);
    }

    public static Image getImagenPuntaSelect() {
        return getImagen(RUTA_PUNTA_SELECT);
    }

    public static Image getImagenPuntaUnSelect() {
        return getImagen(RUTA_PUNTA_UNSELECT);
    }
}
