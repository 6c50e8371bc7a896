/*
 * Holds resource and file names in enum constants. Entries starting with "/" are
 * classpath-absolute resource paths, and the others are bare file names.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum NombresPropiedades
{
    NOMBRE_PROPIEDADES_JAR("config.dll"),
    NOMBRE_ARCHIVO_EJECUTOR_SISTEMA("recaudacion3-tributaria-integrador-ejecutor-desktop"),
    NOMBRE_BD_TEMPORAL_PUBLICA("integrador_tmp_publica.sqlite"),
    NOMBRE_BD_TEMPORAL_USUARIO("integrador_tmp_usuario.sqlite"),
    NOMBRE_RUTA_BUNDLE_CORREO("/properties/correo.properties"),
    NOMBRE_FONTAWESOME("/fa/fontawesome-webfont.ttf"),
    NOMBRE_BD_INICIAL_USUARIO_PUBLICA("/bdinicial/integrador_usuario.sqlite");

    private String nombrePropiedad;

    private NombresPropiedades(String nombrePropiedad)
    {
        this.nombrePropiedad = nombrePropiedad;
    }

    public String getNombrePropiedad()
    {
        return nombrePropiedad;
    }

    /**
     * Enum constants are singletons for the whole JVM, so this setter changes the name that every
     * caller sees for the rest of the process.
     */
    public void setNombrePropiedad(String nombrePropiedad)
    {
        this.nombrePropiedad = nombrePropiedad;
    }
}
