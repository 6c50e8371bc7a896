/*
 * Three log destinations as bare constants with no attached fields or behaviour.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TipoEscrituraLog
{
    LOCAL,
    SERVICIO,
    TODO;

}
