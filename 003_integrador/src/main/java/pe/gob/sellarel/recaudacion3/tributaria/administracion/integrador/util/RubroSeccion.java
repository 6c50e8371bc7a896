/*
 * Pairs a rubro code with a seccion code as enum constants and maps a pair of code strings back to
 * its constant, with toString joining them as rubro-seccion, for example "2-4" for RENTA.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum RubroSeccion {
    INFORMACION_GENERAL("1","1"),
    IGV_VENTAS("2","1"),
    IGV_COMPRAS("2","2"),
    IVAP("2","3"),
    RENTA("2","4"),
    DETERMINACION_DEUDA("3","1");
    private final String rubro;
    private final String seccion;
    RubroSeccion(String rubro,String seccion) {
        this.rubro=rubro;
        this.seccion=seccion;
    }
    /**
     * Matches both codes by string equality; any pair not listed, such as "2","5", falls back to
     * INFORMACION_GENERAL. A null rubro throws NullPointerException at the first equals.
     */
    public static RubroSeccion toRubroSeccion(String rubro,String seccion){
          if(rubro.equals("1") && seccion.equals("1")) return INFORMACION_GENERAL;
        else if(rubro.equals("2") && seccion.equals("1")) return IGV_VENTAS;
        else if(rubro.equals("2") && seccion.equals("2")) return IGV_COMPRAS;
        else if(rubro.equals("2") && seccion.equals("3")) return IVAP;
        else if(rubro.equals("2") && seccion.equals("4")) return RENTA;
        else if(rubro.equals("3") && seccion.equals("1")) return DETERMINACION_DEUDA;
        return INFORMACION_GENERAL;
    }
    @Override
    public String toString(){
        return getRubro()+"-"+getSeccion();
    }
    /**
     * @return the rubro
     */
    public String getRubro() {
        return rubro;
    }
    /**
     * @return the seccion
     */
    public String getSeccion() {
        return seccion;
    }
}
