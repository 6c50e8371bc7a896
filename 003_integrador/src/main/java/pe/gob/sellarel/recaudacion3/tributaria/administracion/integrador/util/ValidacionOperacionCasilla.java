/*
 * Three plain constants with no fields, chosen by callers to pick behavior.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum ValidacionOperacionCasilla {
    CALCULA_TOTAL, NO_CALCULA_TOTAL, CALCULA_TASA_VARIABLE;
}
