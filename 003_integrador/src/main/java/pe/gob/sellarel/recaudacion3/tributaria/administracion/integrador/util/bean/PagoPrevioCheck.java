/*
 * Represents one prior payment that comes either from a WSPagosPrevios service record or from
 * manually entered strings. The conversion methods read the record when it is present and fall
 * back to the string fields, except toImportePagoManual, which prefers the string amount.
 * toPagosPreviosProperty turns the payment into a PagosPreviosProperty built with new CheckBox and
 * TextField controls, and clone gives a shallow copy.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.util.Date;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;

public class PagoPrevioCheck implements Cloneable{
    private String idcasilla;
    private String formulario;
    private Long nOrden;
    private String codTribu;
    private String fechaPres;
    private String importePago;
    private boolean seleccion;
    private WSPagosPrevios wS_PagosPrevios;
    
    public PagosPreviosProperty toPagosPreviosProperty(){
        CheckBox checkBox = new CheckBox();
        checkBox.setSelected(seleccion);
        // Each call builds fresh controls seeded from seleccion and importePago, so edits in them
        // do not reach this object; nOrden must be non-null for its toString.
        return new PagosPreviosProperty(idcasilla, formulario, nOrden.toString(), codTribu, fechaPres, new TextField(importePago), checkBox, wS_PagosPrevios);
    }

    public PagoPrevioCheck(String idcasilla, String formulario, Long nOrden, String codTribu, String fechaPres, String importePago, boolean seleccion, WSPagosPrevios wS_PagosPrevios) {
        this.idcasilla = idcasilla;
        this.formulario = formulario;
        this.nOrden = nOrden;
        this.codTribu = codTribu;
        this.fechaPres = fechaPres;
        this.importePago = importePago;
        this.seleccion = seleccion;
        this.wS_PagosPrevios = wS_PagosPrevios;
    }
    
    public Date toFechaPresDate(FechasConversor convertidor){
        // With a record, getFecPag is parsed with YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE;
        // without one, fechaPres is parsed with DDMMYYYY_SLASH; either result then goes through
        // convertidor.
        return getwS_PagosPrevios() != null?
                    convertidor.convertirFechaToDate(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(getwS_PagosPrevios().getFecPag())):
                    convertidor.convertirFechaToDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(getFechaPres()));
    }
    
    public String toFechaPresString(FechasConversor convertidor){
        // With a record, getFecPag is returned as is and convertidor is not used; only the manual
        // fechaPres is reparsed and reformatted.
        return getwS_PagosPrevios() != null?
                getwS_PagosPrevios().getFecPag() : 
                    convertidor.convertirFechaToString(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(getFechaPres())) ;
    }
    
    public BigDecimal toImportePagoBD(){
        // The record amount comes first; otherwise importePago is parsed, e.g. '150.00' gives
        // 150.00, and a null or non-numeric string throws.
        return getwS_PagosPrevios() != null? getwS_PagosPrevios().getMtoPag() : new BigDecimal(importePago);
    }
    
    public BigDecimal toImportePagoManual(){
        // Reverses the priority of toImportePagoBD: with importePago '100' and a record amount of
        // 120, this returns 100 while toImportePagoBD returns 120.
        return importePago != null? new BigDecimal(importePago) : getwS_PagosPrevios().getMtoPag();
    }

    public WSPagosPrevios getwS_PagosPrevios() {
        return wS_PagosPrevios;
    }

    public void setwS_PagosPrevios(WSPagosPrevios wS_PagosPrevios) {
        this.wS_PagosPrevios = wS_PagosPrevios;
    }
    
    public String getIdcasilla() {
        return idcasilla;
    }

    public void setIdcasilla(String idcasilla) {
        this.idcasilla = idcasilla;
    }

    public String getFormulario() {
        return formulario;
    }

    public void setFormulario(String formulario) {
        this.formulario = formulario;
    }

    public Long getnOrden() {
        return nOrden;
    }

    public void setnOrden(Long nOrden) {
        this.nOrden = nOrden;
    }

    public String getCodTribu() {
        return codTribu;
    }

    public void setCodTribu(String codTribu) {
        this.codTribu = codTribu;
    }

    public String getFechaPres() {
        return fechaPres;
    }

    public void setFechaPres(String fechaPres) {
        this.fechaPres = fechaPres;
    }

    public String getImportePago() {
        return importePago;
    }

    public void setImportePago(String importePago) {
        this.importePago = importePago;
    }

    public boolean isSeleccion() {
        return seleccion;
    }

    public void setSeleccion(boolean seleccion) {
        this.seleccion = seleccion;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so the copy shares the same WSPagosPrevios and
        // Long instances.
        return super.clone();
    }
}
