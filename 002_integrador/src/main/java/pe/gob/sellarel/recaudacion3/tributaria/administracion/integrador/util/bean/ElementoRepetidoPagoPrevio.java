/*
 * Identifies an entry by numeroOrden, codigoTributo and formulario, and carries a repetidos
 * counter raised through aumentarRepetidos, so an existing equal entry can count how often the
 * same key appears.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.Objects;

public class ElementoRepetidoPagoPrevio {

    private String numeroOrden;
    private String codigoTributo;
    private String formulario;
    /**
     * Not part of equals, so counting does not change which entries an instance matches.
     */
    private int repetidos;

    public ElementoRepetidoPagoPrevio(String numeroOrden, String codigoTributo, String formulario) {
        this.numeroOrden = numeroOrden;
        this.codigoTributo = codigoTributo;
        this.formulario = formulario;
    }

    public void aumentarRepetidos() {
        repetidos++;
    }

    /**
     * A constant hash stays consistent with equals even when the setters change the key fields.
     * Hash-based collections then tell entries apart by equals alone.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Two instances are equal when numeroOrden, formulario and codigoTributo all match, with nulls
     * compared through Objects.equals. Because getClass is compared, a subclass instance never
     * equals a plain one.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElementoRepetidoPagoPrevio other = (ElementoRepetidoPagoPrevio) obj;
        if (!Objects.equals(this.numeroOrden, other.numeroOrden)) {
            return false;
        }
        if (!Objects.equals(this.formulario, other.formulario)) {
            return false;
        }
        return Objects.equals(this.codigoTributo, other.codigoTributo);
    }

    public String getNumeroOrden() {
        return numeroOrden;
    }

    public void setNumeroOrden(String numeroOrden) {
        this.numeroOrden = numeroOrden;
    }

    public String getCodigoTributo() {
        return codigoTributo;
    }

    public void setCodigoTributo(String codigoTributo) {
        this.codigoTributo = codigoTributo;
    }

    public String getFormulario() {
        return formulario;
    }

    public void setFormulario(String formulario) {
        this.formulario = formulario;
    }

    public int getRepetidos() {
        return repetidos;
    }

    public void setRepetidos(int repetidos) {
        this.repetidos = repetidos;
    }

    @Override
    public String toString() {
        return "{numeroOrden=" + numeroOrden + ", codigoTributo=" + codigoTributo + ", formulario=" + formulario + ", repetidos=" + repetidos + '}';
    }

}
