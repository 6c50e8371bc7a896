/*
 * Holds contributor and form settings in one instance, created eagerly and reached through
 * getInstance. The private constructor allows no other instance, so a value set by one caller is
 * what every other caller reads. Fields start with Java defaults: the booleans are false, and the
 * Integer, LocalDate and String fields are null until a setter runs. Reads and writes are plain
 * and unsynchronized.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.time.LocalDate;

/**
 * Datos del contribuyente y del formulario que usa el formulario abierto (una sola instancia).
 */
public class DataContribuyente {

    /**
     * Built when the class is initialized, so getInstance never returns null and needs no lazy
     * check.
     */
    private static final DataContribuyente INSTANCIA = new DataContribuyente();

    private boolean libroElectronico;
    private boolean validacion_ruc;
    private Integer numeroZona;
    private LocalDate fechaVigenciaFormulario621;
    private LocalDate fechaMinima;
    private String tipo;
    private String inf_conUbigeo;
    private String dependencia;
    private String indicadorAgente;
    private String tipoResumenCasilla;

    private DataContribuyente() {
    }

    public static DataContribuyente getInstance() {
        return INSTANCIA;
    }

    /**
     * Returns false until setLibroElectronico(true) is called on this shared instance.
     */
    public boolean hasLibroElectronico() {
        return libroElectronico;
    }

    public void setLibroElectronico(boolean libroElectronico) {
        this.libroElectronico = libroElectronico;
    }

    public void setValidacion_ruc(boolean validacion_ruc) {
        this.validacion_ruc = validacion_ruc;
    }

    /**
     * An Integer rather than an int, so callers that unbox it must handle null when no zone was
     * set.
     */
    public Integer getNumeroZona() {
        return numeroZona;
    }

    public void setNumeroZona(Integer numeroZona) {
        this.numeroZona = numeroZona;
    }

    public LocalDate getFechaVigenciaFormulario621() {
        return fechaVigenciaFormulario621;
    }

    public void setFechaVigenciaFormulario621(LocalDate fechaVigenciaFormulario621) {
        this.fechaVigenciaFormulario621 = fechaVigenciaFormulario621;
    }

    public LocalDate getFechaMinima() {
        return fechaMinima;
    }

    public void setFechaMinima(LocalDate fechaMinima) {
        this.fechaMinima = fechaMinima;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setInf_conUbigeo(String inf_conUbigeo) {
        this.inf_conUbigeo = inf_conUbigeo;
    }

    public void setDependencia(String dependencia) {
        this.dependencia = dependencia;
    }

    public void setIndicadorAgente(String indicadorAgente) {
        this.indicadorAgente = indicadorAgente;
    }

    public void setTipoResumenCasilla(String tipoResumenCasilla) {
        this.tipoResumenCasilla = tipoResumenCasilla;
    }
}
