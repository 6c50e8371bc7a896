/*
 * Two summary types whose toString returns their code, "1" for complete and "2" for simplified,
 * for use in string comparisons.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum TipoResumenCasilla {
    TIPO_RESUMEN_COMPLETO("1"), TIPO_RESUMEN_SIMPLIFICADO("2");
    
    private final String tipoResumenCasilla;
    TipoResumenCasilla(String mediosPresentacion) {
        tipoResumenCasilla=mediosPresentacion;
    }
    @Override
    public String toString(){
        return tipoResumenCasilla;
    }    
}
