/*
 * Wraps two fixed TipoMoneda descriptors in enum constants and turns a raw string id into one of
 * them, falling back to SOLES when the id is missing or is "0".
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

public enum Monedas
{
    SOLES(new TipoMoneda("0", "SOLES", "S/.", "SOL", true)),//situarse como default
    DOLARES(new TipoMoneda("1", "DOLAR", "$.", "DOL", false));
    
    private final TipoMoneda moneda;
    
    private Monedas (TipoMoneda moneda)
    {
        this.moneda=moneda;
    }

    /**
     * Any non-null id whose trimmed text is not "0" maps to DOLARES, so "1" and "7" both give
     * DOLARES, while null, "0" and " 0 " give SOLES.
     */
    public static Monedas toMoneda(String id)
    {
        if(id!=null && !"0".equals(id.trim()))
        {
            return DOLARES;
        }
        return SOLES;
    }
    
    /**
     * This is an overload, not an override of Object.equals; it delegates to TipoMoneda.equals on
     * the wrapped descriptor.
     */
    public boolean equals(TipoMoneda moneda)
    {
        return this.moneda.equals(moneda);
    }
    
    /**
     * Builds a new array on each call, ordered SOLES then DOLARES.
     */
    public static TipoMoneda[] toArray()
    {
        return new TipoMoneda[]{SOLES.get(),DOLARES.get()};
    }
    
    public String getIdMoneda()
    {
        return moneda.getIdentificador();
    }

    public String getSimbolo()
    {
        return moneda.getSimbolo();
    }
    
    public TipoMoneda get()
    {
        return moneda;
    }
    
    public String toString()
    {
        return "Moneda{nombre="+moneda.getNombreLargo()+'}';
    }

}
