/*
 * Bundles user data, form information and a data map into one object that Gson serializes under
 * the keys given by @SerializedName, so the JSON keys differ from the Java field names. The
 * constructor always attaches a fresh ValidacionFile holding a fixed authorization string, so
 * callers can neither supply nor change it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class RespuestaFormularioExport<T extends Map>
{
    @SerializedName("validacion")
    private final ValidacionFile validacion_archivo;
    
    @SerializedName("usuario")
    private final Map usuario;
    
    @SerializedName("formulario")
    private final Informacion informacion;
    
    /**
     * T is bounded by the raw Map type, and this field is written under the JSON key "data".
     */
    @SerializedName("data")
    private final T contenido_informacion;
    
    /**
     * Non-static inner class, so each instance is tied to its enclosing response; it serializes as
     * a nested object with a single key.
     */
    private class ValidacionFile
    {
        @SerializedName("autorizacion_sunat")
        private final String token;
        
        public ValidacionFile()
        {
            this.token="@sunat@2016-seguridad";
        }
    }
    
    public RespuestaFormularioExport(Map usuario,Informacion informacion,T contenido_informacion)
    {
        this.usuario=usuario;
        this.informacion=informacion;
        this.contenido_informacion=contenido_informacion;
        this.validacion_archivo=new ValidacionFile();
    }
    
    public Map getUsuario()
    {
        return usuario;
    }
    
    public Informacion getInformacion()
    {
        return informacion;
    }
    
    public T getContenido_informacion()
    {
        return contenido_informacion;
    }

    
    
}
