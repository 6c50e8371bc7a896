/*
 * Holds a tax rate as a BigDecimal together with the code of the tribute it is tied to, as a plain
 * mutable bean with no validation or constructor of its own.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

public class WSTasaTributo {
    /**
     * BigDecimal keeps the rate exact; the field stays null until set.
     */
    private BigDecimal tasaTributo;
    private String codTributoAsociado;
    
    public String getCodTributoAsociado() {
        return codTributoAsociado;
    }

    public void setCodTributoAsociado(String codTributoAsociado) {
        this.codTributoAsociado = codTributoAsociado;
    }

    public BigDecimal getTasaTributo() {
        return tasaTributo;
    }

    public void setTasaTributo(BigDecimal tasaTributo) {
        this.tasaTributo = tasaTributo;
    }
}
