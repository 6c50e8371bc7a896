/*
 * Three log severity levels as bare constants with no attached data or methods.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TipoLogger
{
    INFO,
    ERROR,
    WARN;

}
