/*
 * A single constant holding the fixed six-character code "000000", returned unchanged by getValor.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TRIBUTO
{
    TRIBUTO_BANDEJA("000000");

    private final String valor;

    private TRIBUTO(String valor)
    {
        this.valor=valor;
    }

    public String getValor()
    {
        return valor;
    }

}
