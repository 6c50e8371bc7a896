package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Claves de los hilos del sistema que FuncionesAuxilares inicia, detiene y consulta.
 */
public enum ClaveHilos {
    HILO_VERIFICADOR_CONEXION_INTERNET,
    HILO_VERIFICADOR_BANDEJA,
    HILO_LECTOR_NUEVOS_FORMULARIOS,
    HILO_DESCARGADOR_FORMULARIO;
}
