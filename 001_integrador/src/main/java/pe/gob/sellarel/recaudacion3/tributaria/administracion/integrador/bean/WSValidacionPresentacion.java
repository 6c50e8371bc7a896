/*
 * Holds the result of a presentation check as four strings: an identifier, an operation number, a
 * process date and a form count, each with a plain getter and setter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSValidacionPresentacion {
    private String identificadorPresentacion;
    private String numeroOperacionSunat;
    /**
     * The date and the count are kept as text with no parsing or format check, so callers must
     * convert them and handle null or non-numeric values themselves.
     */
    private String fechaProcesoPresentacion;
    private String cantidadFormularios;
    
    public String getIdentificadorPresentacion() {
        return identificadorPresentacion;
    }

    public void setIdentificadorPresentacion(String identificadorPresentacion) {
        this.identificadorPresentacion = identificadorPresentacion;
    }

    public String getNumeroOperacionSunat() {
        return numeroOperacionSunat;
    }

    public void setNumeroOperacionSunat(String numeroOperacionSunat) {
        this.numeroOperacionSunat = numeroOperacionSunat;
    }

    public String getFechaProcesoPresentacion() {
        return fechaProcesoPresentacion;
    }

    public void setFechaProcesoPresentacion(String fechaProcesoPresentacion) {
        this.fechaProcesoPresentacion = fechaProcesoPresentacion;
    }

    public String getCantidadFormularios() {
        return cantidadFormularios;
    }

    public void setCantidadFormularios(String cantidadFormularios) {
        this.cantidadFormularios = cantidadFormularios;
    }

}
