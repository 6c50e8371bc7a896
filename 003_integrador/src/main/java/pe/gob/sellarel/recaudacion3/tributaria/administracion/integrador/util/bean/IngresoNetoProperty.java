/*
 * Holds a periodo and its baseImponible as plain strings, stored exactly as given with no parsing
 * or checks, with a getter and setter for each.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

public class IngresoNetoProperty {
    private String periodo;
    private String baseImponible;
    
    public IngresoNetoProperty(String periodo, String baseImponible){
        this.periodo = periodo;
        this.baseImponible = baseImponible;
    }

    public String getPeriodo() {
        return periodo;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    public String getBaseImponible() {
        return baseImponible;
    }

    public void setBaseImponible(String baseImponible) {
        this.baseImponible = baseImponible;
    }
}
