/*
 * Wraps a list of WSVectorFiscalContribuyente records; the setter stores and the getter returns
 * the same list reference, which may be null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class WSVecFisCon {
    private List<WSVectorFiscalContribuyente> vecFisCon;
    
    public List<WSVectorFiscalContribuyente> getVecFisCon() {
        return vecFisCon;
    }

    public void setVecFisCon(List<WSVectorFiscalContribuyente> vecFisCon) {
        this.vecFisCon = vecFisCon;
    }
}
