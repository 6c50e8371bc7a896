package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Estado de la conexion con los servicios. La descripcion es la clave del bundle del texto que se
 * muestra en el login y en la ventana principal.
 */
public enum EstadoConexionServicios {
    CONECTADO_SERVICIO("CONEXION_SERVICIOS_CONECTADO"),
    DESCONECTADO_SERVICIO("CONEXION_SERVICIOS_DESCONECTADO");

    private final String descripcion;

    private EstadoConexionServicios(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescripcion() {
        return descripcion;
    }
}
