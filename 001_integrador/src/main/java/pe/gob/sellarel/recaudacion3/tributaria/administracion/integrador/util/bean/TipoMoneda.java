package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;
import java.util.Objects;

/**
 * Descripcion: Clase que permite implementa la clase TipoMoneda
 */
public class TipoMoneda implements Serializable{

    private static final long serialVersionUID = 1L;
    private String identificador;
    private String nombreLargo;
    private String simbolo;
    private String nombreCorto;
    private boolean totalCompleto;

    public TipoMoneda(String identificador, String nombreLargo, String simbolo, String nombreCorto, boolean totalCompleto) {
        this.identificador = identificador;
        this.nombreLargo = nombreLargo;
        this.simbolo = simbolo;
        this.nombreCorto = nombreCorto;
        this.totalCompleto = totalCompleto;
    }

    @Override
    public int hashCode() {
        // A constant hash stays consistent with equals by identificador even when identificador is
        // changed later. All instances share one bucket in hash collections.
        int hash = 3;
        return hash;
    }

    /**
     * Equality depends only on identificador. Names, symbol and totalCompleto are ignored. Two
     * instances with null identificador are equal. getClass() makes a subclass never equal to this
     * class.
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
        final TipoMoneda other = (TipoMoneda) obj;
        if (!Objects.equals(this.identificador, other.identificador)) {
            return false;
        }
        return true;
    }

    /**
     * @return the totalCompleto
     */
    public boolean isTotalCompleto() {
        return totalCompleto;
    }

    /**
     * @param totalCompleto the totalCompleto to set
     */
    public void setTotalCompleto(boolean totalCompleto) {
        this.totalCompleto = totalCompleto;
    }

    /**
     * @return the identificador
     */
    public String getIdentificador() {
        return identificador;
    }

    /**
     * @param identificador the identificador to set
     */
    public void setIdentificador(String identificador) {
        this.identificador = identificador;
    }

    /**
     * @return the nombreLargo
     */
    public String getNombreLargo() {
        return nombreLargo;
    }

    /**
     * @param nombreLargo the nombreLargo to set
     */
    public void setNombreLargo(String nombreLargo) {
        this.nombreLargo = nombreLargo;
    }

    /**
     * @return the simbolo
     */
    public String getSimbolo() {
        return simbolo;
    }

    /**
     * @param simbolo the simbolo to set
     */
    public void setSimbolo(String simbolo) {
        this.simbolo = simbolo;
    }

    /**
     * @return the nombreCorto
     */
    public String getNombreCorto() {
        return nombreCorto;
    }

    /**
     * @param nombreCorto the nombreCorto to set
     */
    public void setNombreCorto(String nombreCorto) {
        this.nombreCorto = nombreCorto;
    }
    
    @Override
    public String toString(){
        return nombreLargo;
    }
}
