/*
 * Holds the classpath paths of the main and form window FXML views and resolves them to URLs the
 * same way RutasFormulario does.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.net.URL;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Rutas;

public enum RutasVistas implements Rutas{
    RUTA_VENTANA_PRINCIPAL("/view/VistaPrincipal.fxml"), 
    RUTA_VENTANA_FORMULARIO("/view/VistaFormulario.fxml");
    
    private final String ruta;
    private static final Logger LOGGER = Logger.getLogger(RutasVistas.class);
    
    RutasVistas(String ruta){
        this.ruta=ruta;
    }
    
    public String getRuta(){
        return ruta;
    }
    
    /**
     * Returns null both when no resource is found at the path and when the lookup throws, after
     * logging the stack trace.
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
