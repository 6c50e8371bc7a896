/*
 * Static holder shared by the whole application. It loads the "properties/idioma/Idioma" resource
 * bundle for the active language on first use, caches FXMLDialogo instances keyed by their route
 * string, and reaches the main window through FUNCIONES_GENERALES. reiniciarIdioma drops the
 * cached bundle, so the next text lookup reloads it for the new language code. getInterfaz builds
 * a dialog on the first request and returns that same instance afterwards, until limpiarInterfaces
 * or eliminarInterfaz removes it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.stage.Window;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Rutas;

/**
 * Punto de acceso compartido de la aplicación: textos del idioma activo,
 * interfaces FXML cargadas y escenario principal.
 */
public final class AppScreen {

    /**
     * Assigned from outside this class; getEscenerioPrincipal and the message helpers in Logica
     * read through it.
     */
    public static FuncionesGenerales FUNCIONES_GENERALES;

    private static final Logger LOGGER = Logger.getLogger(AppScreen.class);

    /**
     * Keyed by Rutas.getRutaString(), so two Rutas values with the same route string share one
     * cached dialog.
     */
    private static final Map<String, FXMLDialogo> LISTA_INTERFACES = new HashMap<>();

    private static ResourceBundle bundleIdiomas;
    private static Locale localizacion;
    public static String lenguajeUbicacion;

    /**
     * Any lookup failure, including a missing key, is logged and yields an empty string instead of
     * an exception.
     */
    public static String getTextoBundle(String clave) {
        try {
            return getBundleIdiomas().getString(clave);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return "";
        }
    }

    /**
     * Clears both cached values so the next getBundleIdiomas call builds a new Locale from idioma;
     * passing null falls back to the JVM's user.language property.
     */
    public static void reiniciarIdioma(String idioma) {
        bundleIdiomas = null;
        localizacion = null;
        lenguajeUbicacion = idioma;
    }

    /**
     * The bundle is loaded once and reused until reiniciarIdioma sets it back to null.
     */
    private static ResourceBundle getBundleIdiomas() {
        if (bundleIdiomas == null) {

            if (lenguajeUbicacion == null) {
                lenguajeUbicacion = System.getProperty("user.language");
            }
            localizacion = new Locale(lenguajeUbicacion);
            bundleIdiomas
                    = ResourceBundle.getBundle("properties/idioma/Idioma", localizacion);
        }
        return bundleIdiomas;
    }

    public static void limpiarInterfaces() {
        // The cache is emptied only when it holds three or more entries; with two or fewer they
        // are kept. OperacionCasilla statics are reset in both cases.
        if (LISTA_INTERFACES.size() > 2) {
            LISTA_INTERFACES.clear();
        }
        OperacionCasilla.limpiarStaticos();
    }

    public static void eliminarInterfaz(String ruta) {
        if (LISTA_INTERFACES != null) {
            LISTA_INTERFACES.remove(ruta);
        }
    }

    //----------------------------------------------------Propiedades para la interfaz API -----------------------------------------------
    public static void putInterfaz(Rutas key, FXMLDialogo app) {
        LISTA_INTERFACES.put(key.getRutaString(), app);
    }

    public static FXMLDialogo getInterfaz(Rutas key) {
        // On a miss a new FXMLDialogo is built from the key. If construction throws, the error is
        // logged and the final get returns null, so callers must handle null.
        if (LISTA_INTERFACES.get(key.getRutaString()) == null) {
            try {
                putInterfaz(key, new FXMLDialogo(key));
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return LISTA_INTERFACES.get(key.getRutaString());
    }

    //----------------------------------------Obtener el escenario principal---------------------------------------------
    public static javafx.stage.Window getEscenerioPrincipal() {
        try {
            // Any failure, including FUNCIONES_GENERALES not yet assigned, is logged and returns
            // null.
            return FUNCIONES_GENERALES.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }
}
