/*
 * Maps four box kinds to two-digit string codes, which toString returns, so string concatenation
 * gives the code and not the constant name.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TributoTipoCasilla
{
    /**
     * The declaration order is not the numeric order of the codes ("07" comes before "05"), so
     * ordinal() does not follow code order.
     */
    BASE_IMPONIBLE("02"),
    IMPUESTO_RESULTANTE("03"),
    TOTAL_DEUDA("07"),
    IMPORTE_PAGAR("05")
    ;
    
    private final String valor;
    
    private TributoTipoCasilla(String valor)
    {
        this.valor=valor;
    }

    @Override
    public String toString()
    {
        return valor;
    }
    
    
}
