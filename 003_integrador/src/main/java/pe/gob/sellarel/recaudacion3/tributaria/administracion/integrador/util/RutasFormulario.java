/*
 * Names the FXML view files for dialogs and screens as enum constants, each holding an absolute
 * classpath path, and turns a path into a URL through the class's resource lookup for loading.
 * PATH_CASILLA_317, PATH_CASILLA_342 and PATH_CASILLA_185 share one file, so all three open the
 * same view.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.net.URL;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Rutas;

public enum RutasFormulario implements Rutas{
    PATH_CASILLA_102("/view/VistaDialogoCasilla102.fxml"), 
    PATH_CASILLA_171("/view/VistaDialogoCasilla171.fxml"), 
    PATH_CASILLA_127("/view/VistaDialogoCasilla127.fxml"), 
    PATH_CASILLA_173_ASISTENTE("/view/VistaDialogoCasilla173_Asistente.fxml"),
    PATH_CASILLA_179("/view/VistaDialogoCasilla179.fxml"),
    PATH_CASILLA_317("/view/VistaDialogoCasilla185.fxml"),
    PATH_CASILLA_342("/view/VistaDialogoCasilla185.fxml"),
    PATH_CASILLA_185("/view/VistaDialogoCasilla185.fxml"),
    PATH_CASILLA_685("/view/VistaDialogoCasilla685.fxml"),
    PATH_CASILLA_684("/view/VistaDialogoCasilla684.fxml"),
    PATH_CASILLA_380("/view/VistaDialogoCasilla380.fxml"),
    PATH_CASILLA_686("/view/VistaDialogoCasilla686.fxml"),
    PATH_CASILLA_687("/view/VistaDialogoCasilla687.fxml"),  
    PATH_MESSAGE_POP("/view/VistaDialogMensaje.fxml"),  
    PATH_VISTA_POST_AGREGADO("/view/VistaPostAgregado.fxml"),
    PATH_VISTA_PRELIMINAR("/view/VistaPreliminar.fxml"),
    PATH_VISTA_INGRESOS_NETOS("/view/VistaInformacionIngresosNetos.fxml");
    
    private final String ruta;
    private static final Logger LOGGER = Logger.getLogger(RutasFormulario.class);
    
    RutasFormulario(String ruta){
        this.ruta=ruta;
    }
    
    public String getRuta(){
        return ruta;
    }
    
    /**
     * Because the path starts with "/", getResource resolves it from the classpath root rather
     * than this package; it yields null when nothing exists at that path, and any exception is
     * logged and also turned into null, so callers must check for null before loading.
     */
    public URL getRutaURL() {
        try{
            return getClass().getResource(ruta);
        }catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }
    @Override
    public String getRutaString(){
        return getRuta();
    }
}
