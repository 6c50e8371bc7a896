/*
 * Payment kinds as bare constants; reordering them changes the value that ordinal() returns for
 * each one.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TipoPago
{
    PAGO_CERO,
    PAGO_VALOR,
    NPS;

}
