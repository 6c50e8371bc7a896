/*
 * Holds withholding data: the casilla686 value, a file name, a total amount and the rows as raw
 * Maps. The three constructors fill different subsets of these fields. Any field a constructor
 * does not set keeps its default of "", zero or an empty list.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RetencionesBean {

    private String casilla686 = "";
    private String nombreArchivo = "";
    private BigDecimal montoTotal = new BigDecimal(0.0);
    /**
     * Raw Map rows, so the keys and value types depend on whoever fills the list.
     */
    private List<Map> data = new ArrayList<>();

    /**
     * Stores the given references as they are, so null arguments replace the non-null defaults.
     */
    public RetencionesBean(String casilla686, String nombreArchivo, BigDecimal montoTotal, List<Map> data) {
        this.casilla686 = casilla686;
        this.nombreArchivo = nombreArchivo;
        this.montoTotal = montoTotal;
        this.data = data;
    }

    /**
     * Only the casilla686 value is set; the name, total and rows keep their defaults.
     */
    public RetencionesBean(String casilla686) {
        this.casilla686 = casilla686;
    }

    /**
     * The casilla686 value stays "".
     */
    public RetencionesBean(String nombreArchivo, BigDecimal montoTotal, List<Map> data) {
        this.nombreArchivo = nombreArchivo;
        this.montoTotal = montoTotal;
        this.data = data;
    }

    public String getCasilla686() {
        return casilla686;
    }

    public void setCasilla686(String casilla686) {
        this.casilla686 = casilla686;
    }

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public void setNombreArchivo(String nombreArchivo) {
        this.nombreArchivo = nombreArchivo;
    }

    public BigDecimal getMontoTotal() {
        return montoTotal;
    }

    public void setMontoTotal(BigDecimal montoTotal) {
        this.montoTotal = montoTotal;
    }

    public List<Map> getData() {
        // Returns the stored list itself, so callers' changes show up in this bean.
        return data;
    }

    public void setData(List<Map> data) {
        this.data = data;
    }
}
