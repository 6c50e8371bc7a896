package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Define para las condiciones de las casillas
 */
public enum CondicionCasilla {
    /**
     * ERROR_TIPO is a third outcome, separate from the condition failing.
     */
    CUMPLE_CONDICION,
    NO_CUMPLE_CONDICION,
    ERROR_TIPO
}
