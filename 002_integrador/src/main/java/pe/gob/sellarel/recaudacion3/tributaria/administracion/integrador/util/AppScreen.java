/*
 * Holds application-wide static state for the JavaFX screens: a cache of FXMLDialogo objects keyed
 * by each route's string, a language resource bundle loaded lazily from properties/idioma/Idioma,
 * and a FuncionesGenerales reference through which the main window is reached. Callers obtain
 * dialogs through getInterfaz, which builds and caches them on first use. Callers change language
 * with reiniciarIdioma, which makes the next text lookup reload the bundle.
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

public final class AppScreen {

    /**
     * Must be assigned before getEscenerioPrincipal is called; while it is null, that method logs
     * the exception and returns null.
     */
    public static FuncionesGenerales FUNCIONES_GENERALES;
    private static final Logger LOGGER = Logger.getLogger(AppScreen.class);
    private static final Map<String, FXMLDialogo> LISTA_INTERFACES = new HashMap<>();
    private static ResourceBundle bundleIdiomas;
    private static Locale localizacion;
    public static String lenguajeUbicacion;

    /**
     * A missing key or bundle is logged, and an empty string is returned instead of an exception.
     */
    public static String getTextoBundle(String clave) {
        try {
            return getBundleIdiomas().getString(clave);
        }catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return "";
        }
    }

    /**
     * Only discards the cached bundle and locale; they are rebuilt on the next getTextoBundle
     * call. Passing null makes that rebuild fall back to the user.language system property.
     */
    public static void reiniciarIdioma(String idioma) {
        bundleIdiomas = null;
        localizacion = null;
        lenguajeUbicacion = idioma;
    }

    private static ResourceBundle getBundleIdiomas() {
        if (bundleIdiomas == null) {
            if (lenguajeUbicacion == null) {
                lenguajeUbicacion = System.getProperty("user.language");
            }
            localizacion = new Locale(lenguajeUbicacion);
            bundleIdiomas = ResourceBundle.getBundle("properties/idioma/Idioma", localizacion);
        }
        return bundleIdiomas;
    }

    public static void limpiarInterfaces(){
        // The cache is emptied only when it holds more than two dialogs, while
        // OperacionCasilla.limpiarStaticos runs in every case.
        if(LISTA_INTERFACES.size() > 2){
            LISTA_INTERFACES.clear();
        }
        OperacionCasilla.limpiarStaticos();
    }

    public static void eliminarInterfaz(String ruta){
        if(LISTA_INTERFACES!=null)
            LISTA_INTERFACES.remove(ruta);
    }


    public static void putInterfaz(Rutas key, FXMLDialogo app){
        LISTA_INTERFACES.put(key.getRutaString(),app);
    }

    /**
     * If the FXMLDialogo constructor throws, the error is logged, nothing is cached and null is
     * returned, so the next call tries to build it again.
     */
    public static FXMLDialogo getInterfaz(Rutas key){
        if(LISTA_INTERFACES.get(key.getRutaString())==null){
            try {
                putInterfaz(key,new FXMLDialogo(key));
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return LISTA_INTERFACES.get(key.getRutaString());
    }


    public static Window getEscenerioPrincipal() {
       try{
         return  FUNCIONES_GENERALES.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
       }catch (Exception e) {
          LOGGER.error(Util.getStackTraceFromException(e));
           return null;
       }
    }


    public static boolean existeInterface(Rutas key) {
        return (LISTA_INTERFACES.get(key.getRutaString())!=null);
    }
}
