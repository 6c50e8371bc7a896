/*
 * Keeps fixed codes, numbers and rates as strings; toString returns the raw value, so a constant
 * concatenated into text yields, for example, "02" for MEDIO_PRESENTACION_0621.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum VariablesEstaticas {
    
    MEDIO_PRESENTACION_0621("02"), 
    CODIGO_TABLA_001("001"),
    T01_TIPO_D("D"),
    T01_TIPO_35("035"),
    CERO_0_0000("0.0000"),
    NUMERO_0("0"),
    NUMERO_1("1"),
    NUMERO_2("2"),
    NUMERO_145("145"),
    NUMERO_303("303"),
    NUMERO_351("351"),
    NUMERO_0_0000("0.0000"),
    PORCENTAJE_0_01("0.01"),
    PORCENTAJE_0_015("0.015"),
    SI("SI"),
    NO("NO"),
    TIPO_RESUMEN_COMPLETO_1("1"),
    TIPO_RESUMEN_SIMPLIFICADO_2("2"),
    /**
     * Holds "0.18" with a decimal point while TASA holds "18"; CERO_0_0000 and NUMERO_0_0000 also
     * share one value.
     */
    TASA_BASE_100("0.18"),
    TASA("18"); 

    private final String valor;

    VariablesEstaticas(String valor) {
        this.valor = valor;
    }

    public String getValor() {
        return valor;
    }

    @Override
    public String toString() {
        return getValor();
    }
    
}
