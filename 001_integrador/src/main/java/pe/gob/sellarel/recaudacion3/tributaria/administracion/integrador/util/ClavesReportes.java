package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Reportes PDF que se obtienen de los servicios al exportar, imprimir o enviar una constancia.
 */
public enum ClavesReportes {
    RESUMEN,
    RESUMEN_NPS,
    BOLETAS,
    CASILLAS,
    DECLARACION_JURADA;
}
