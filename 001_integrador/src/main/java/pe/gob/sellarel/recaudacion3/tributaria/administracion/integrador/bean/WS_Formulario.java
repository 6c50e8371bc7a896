/*
 * Holds one downloadable form entry as received from a web service: its identifier, name, size,
 * download address, container, validity and download dates, version, and flags for whether it is a
 * form and whether it is installed. Other code reads and writes it through plain getters and
 * setters. It also builds derived strings: a file name, a formatted validity date, a key, and a
 * serialized text form. Equality depends only on id, fecha_vigencia and version, the same three
 * fields that generarKey joins, so two entries with equal keys are equal objects.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.util.Objects;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class WS_Formulario implements Serializable
{

    private Integer indiceMap;
    private String id;
    private String nombre;
    private String peso;
    private String url_descarga;
    private String contenedor;
    private String fecha_vigencia;
    private String fecha_descarga;
    private boolean formulario;
    private String version;
    private boolean instalado;

    /**
     * One shared instance with every field null or false, handed out by toEmptyObject. It has
     * setters, so any caller that changes it changes it for every other holder.
     */
    private final transient static WS_Formulario OBJETO_VACIO = new WS_Formulario(null, null, null, null, null, null, null, false, null, false, null);

    private final static Logger LOGGER = Logger.getLogger(WS_Formulario.class);

    /**
     * The boolean tipoDescaga is stored in the formulario field and read back through
     * isFormulario.
     */
    public WS_Formulario(Integer indiceMap,
            String id, String nombre, String peso, String url_descarga, String contenedor, String fecha_vigencia,
            boolean tipoDescaga, String version, boolean instalado, String fecha_descarga)
    {
        this.indiceMap = indiceMap;
        this.id = id;
        this.nombre = nombre;
        this.peso = peso;
        this.url_descarga = url_descarga;
        this.contenedor = contenedor;
        this.fecha_vigencia = fecha_vigencia;
        this.formulario = tipoDescaga;
        this.version = version;
        this.instalado = instalado;
        this.fecha_descarga = fecha_descarga;
    }

    /**
     * Returns a new instance with the same field values, so setters called on the result leave
     * this object unchanged.
     */
    public WS_Formulario getObject()
    {
        return new WS_Formulario(this.indiceMap, this.id, this.nombre, this.peso, this.url_descarga,
                this.contenedor, this.fecha_vigencia, this.formulario,
                this.version, this.instalado, this.fecha_descarga);
    }

    public String getFecha_descarga()
    {
        return fecha_descarga;
    }

    public void setFecha_descarga(String fecha_descarga)
    {
        this.fecha_descarga = fecha_descarga;
    }

    public Integer getIndiceMap()
    {
        return indiceMap;
    }

    public void setIndiceMap(Integer indiceMap)
    {
        this.indiceMap = indiceMap;
    }

    public boolean isFormulario()
    {
        return formulario;
    }

    public void setFormulario(boolean tipoDescaga)
    {
        this.formulario = tipoDescaga;
    }

    public String getVersion()
    {
        return version;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getNombre()
    {
        return nombre;
    }

    public void setNombre(String nombre)
    {
        this.nombre = nombre;
    }

    public String getPeso()
    {
        return peso;
    }

    public void setPeso(String peso)
    {
        this.peso = peso;
    }

    public String getUrl_descarga()
    {
        return url_descarga;
    }

    public void setUrl_descarga(String url_descarga)
    {
        this.url_descarga = url_descarga;
    }

    public String getContenedor()
    {
        return contenedor;
    }

    public void setContenedor(String contenedor)
    {
        this.contenedor = contenedor;
    }

    public String getFecha_vigencia()
    {
        return fecha_vigencia;
    }

    public void setFecha_vigencia(String fecha_vigencia)
    {
        this.fecha_vigencia = fecha_vigencia;
    }

    public boolean isInstalado()
    {
        return instalado;
    }

    public void setInstalado(boolean instalado)
    {
        this.instalado = instalado;
    }

    /**
     * Joins id and nombre with "@". For example, id "101" and nombre "X" give "101@X", and a null
     * id gives "null@X".
     */
    public String getNombreArchivo()
    {
        return this.id + "@" + this.nombre;
    }

    /**
     * Formats fecha_vigencia with the DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS converter. If
     * conversion throws, for example on null or on a string in another format, the error is logged
     * and the raw string is returned instead.
     */
    public String getFecha_VigenciaToString()
    {

        try
        {
            return FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(this.fecha_vigencia);
        }
        catch (Exception e)
        {
            LOGGER.error(Util.getStackTraceFromException(e));
            return this.fecha_vigencia;
        }
    }

    /**
     * For example, vigencia "V", version "3" and id "101" give "V-3-101". Null fields appear as
     * "null".
     */
    public String generarKey()
    {
        return this.fecha_vigencia + "-" + this.version + "-" + this.id;
    }

    /**
     * Matches only entries that are not installed. nombre is lowercased but filtro is not, so an
     * uppercase letter in filtro never matches the name. id and "id nombre" are compared with
     * their case kept. A null nombre or id throws NullPointerException.
     */
    public boolean filtro(String filtro)
    {
        return (
                getNombre().toLowerCase().contains(filtro)
                || getId().contains(filtro)
                || getId().concat(" ").concat(getNombre()).contains(filtro))
                && (!isInstalado());

    }

    @Override
    public String toString()
    {
        // Writes one value per line in a fixed order. Every value except the formatted date and
        // the two booleans goes through Util.Encriptar. A null indiceMap is passed as the string
        // "null".
        return Util.Encriptar(this.indiceMap + "") + "\n"
                + Util.Encriptar(this.id) + "\n"
                + Util.Encriptar(this.nombre) + "\n"
                + Util.Encriptar(peso) + "\n"
                + Util.Encriptar(this.url_descarga) + "\n"
                + Util.Encriptar(this.contenedor) + "\n"
                + getFecha_VigenciaToString() + "\n"
                + this.formulario + "\n"
                + Util.Encriptar(this.version) + "\n"
                + this.instalado;
    }

    @Override
    public int hashCode()
    {
        int hash = 0;
        return hash;
    }

    @Override

    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        final WS_Formulario other = (WS_Formulario) obj;
        if (!Objects.equals(this.id, other.id))
        {
            return false;
        }
        if (!Objects.equals(this.fecha_vigencia, other.fecha_vigencia))
        {
            return false;
        }
        return Objects.equals(this.version, other.version);
    }

    /**
     * Returns the shared OBJETO_VACIO, not a new object.
     */
    public static WS_Formulario toEmptyObject()
    {
        return OBJETO_VACIO;
    }
}
