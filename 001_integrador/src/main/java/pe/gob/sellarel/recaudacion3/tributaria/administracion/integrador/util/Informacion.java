package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Datos del formulario que se exportan junto con la informacion de las casillas (clave
 * "formulario" de RespuestaFormularioExport).
 */
public class Informacion {

    private final String nombre;

    private final String id;

    private final String version;

    private final String medioPresentacion;

    public Informacion(String nombre, String id, String version, String medioPresentacion) {
        this.nombre = nombre;
        this.id = id;
        this.version = version;
        this.medioPresentacion = medioPresentacion;
    }

    public String getNombre() {
        return nombre;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }
}
