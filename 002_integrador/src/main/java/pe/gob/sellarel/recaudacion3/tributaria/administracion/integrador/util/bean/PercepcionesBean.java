/*
 * Groups the perception data tied to casilla684: a PercepcionPerBean and a PercepcionPiBean,
 * either of which may be null. casilla684 defaults to an empty string.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;

public class PercepcionesBean {

    private String casilla684 ="";
    private PercepcionPerBean per;
    private PercepcionPiBean pi;

    public PercepcionesBean() {
    }

    public PercepcionesBean(String casilla684) {
        this.casilla684 = casilla684;
    }

    public String getCasilla684() {
        return casilla684;
    }

    public void setCasilla684(String casilla684) {
        this.casilla684 = casilla684;
    }

    public PercepcionPerBean getPer() {
        return per;
    }

    public void setPer(PercepcionPerBean per) {
        this.per = per;
    }

    public PercepcionPiBean getPi() {
        return pi;
    }

    public void setPi(PercepcionPiBean pi) {
        this.pi = pi;
    }

    /**
     * Starts at zero and adds each part's total only when both the part and its total are
     * non-null. With neither part set it returns 0; with per at 100.50 and pi missing it returns
     * 100.50.
     */
    public BigDecimal getMontoTotal() {
        BigDecimal montoTotal = new BigDecimal(0);
        if (per != null && per.getMontoTotal() != null) {
            montoTotal = montoTotal.add(per.getMontoTotal());
        }
        if (pi != null && pi.getMontoTotal() != null) {
            montoTotal = montoTotal.add(pi.getMontoTotal());
        }
        return montoTotal;
    }
}
