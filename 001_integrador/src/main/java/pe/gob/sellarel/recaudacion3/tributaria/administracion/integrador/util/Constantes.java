package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.google.gson.Gson;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Constantes compartidas y rutas de los archivos temporales del proceso en curso (copia de
 * seguridad generada o restaurada, descarga de un formulario).
 */
public final class Constantes {

    private static final Logger LOGGER = Logger.getLogger(Constantes.class);

    /**
     * Conversor JSON de todo el sistema.
     */
    public static final Gson MANEJADOR_JSON = new Gson();

    private static String archivoTemporalPrincipal;
    private static String archivoTemporalSecundario;

    private Constantes() {
    }

    public static String getArchivoTemporalPrincipal() {
        return archivoTemporalPrincipal;
    }

    public static void setArchivoTemporalPrincipal(String archivo) {
        archivoTemporalPrincipal = archivo;
    }

    public static String getArchivoTemporalSecundario() {
        return archivoTemporalSecundario;
    }

    public static void setArchivoTemporalSecundario(String archivo) {
        archivoTemporalSecundario = archivo;
    }

    /**
     * Olvida los archivos temporales sin borrarlos.
     */
    public static void setNullArchivosTemporales() {
        archivoTemporalPrincipal = null;
        archivoTemporalSecundario = null;
    }

    /**
     * Borra los archivos temporales que existan y los olvida.
     */
    public static void eliminarArchivosTemporales() {
        eliminar(archivoTemporalPrincipal);
        eliminar(archivoTemporalSecundario);
        setNullArchivosTemporales();
    }

    private static void eliminar(String ruta) {
        if (ruta != null) {
            File archivo = new File(ruta);
            if (archivo.isFile() && !archivo.delete()) {
                LOGGER.warn("No se pudo eliminar el archivo temporal: " + ruta);
            }
        }
    }
}
