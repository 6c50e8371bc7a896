/*
 * Holds one previous-payment row as plain text and number fields, for conversion to and from the
 * table model PagosPreviosProperty. toPagosPreviosProperty builds fresh controls from this state,
 * and PagosPreviosProperty.toPagoPrevioCheck turns edited rows back into this class. The date and
 * amount helpers read the WSPagosPrevios record when one is attached, and otherwise parse the
 * row's own text. clone is the shallow Object.clone, so copies share the same WSPagosPrevios
 * instance.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.util.Date;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;

public class PagoPrevioCheck implements Cloneable {

    private String idcasilla;
    private String formulario;
    private Long nOrden;
    private String codTribu;
    /**
     * Date text in the DDMMYYYY_SLASH form; the date helpers parse it only when no service record
     * is attached.
     */
    private String fechaPres;
    /**
     * Amount as decimal text; it is passed directly to new BigDecimal, so it must be plain numeric
     * text.
     */
    private String importePago;
    /**
     * Carried to PagosPreviosProperty, where a positive numeric value becomes the upper limit for
     * the amount field.
     */
    private String importePagoInicial;
    private boolean seleccion;
    /**
     * When non-null, this record supplies the date and amount instead of fechaPres and
     * importePago.
     */
    private WSPagosPrevios wS_PagosPrevios;

    /**
     * Creates new JavaFX controls on every call: a CheckBox preset to seleccion and a TextField
     * holding importePago, to which the PagosPreviosProperty constructor attaches its listeners;
     * nOrden must be non-null for toString.
     */
    public PagosPreviosProperty toPagosPreviosProperty() {
        CheckBox checkBox = new CheckBox();
        checkBox.setSelected(seleccion);
        System.out.println("importePagoInicial: " + importePagoInicial);
        return new PagosPreviosProperty(idcasilla, formulario, nOrden.toString(),
                codTribu, fechaPres, new TextField(importePago), checkBox, wS_PagosPrevios, importePagoInicial);
    }

    public PagoPrevioCheck(String idcasilla, String formulario, Long nOrden, String codTribu, String fechaPres, String importePago, boolean seleccion, WSPagosPrevios wS_PagosPrevios, String importePagoInicial) {
        this.idcasilla = idcasilla;
        this.formulario = formulario;
        this.nOrden = nOrden;
        this.codTribu = codTribu;
        this.fechaPres = fechaPres;
        this.importePago = importePago;
        this.seleccion = seleccion;
        this.wS_PagosPrevios = wS_PagosPrevios;
        this.importePagoInicial = importePagoInicial;
    }

    /**
     * With a service record, its getFecPag text is parsed by the timezone-aware converter;
     * otherwise fechaPres is parsed as DDMMYYYY_SLASH. In both cases the result is then passed
     * through the caller's convertidor.
     */
    public Date toFechaPresDate(FechasConversor convertidor) {
        return getwS_PagosPrevios() != null ? convertidor.convertirFechaToDate(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(getwS_PagosPrevios().getFecPag())) : convertidor.convertirFechaToDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(getFechaPres()));
    }

    public String toFechaPresString(FechasConversor convertidor) {
        // The service record's date text is returned unchanged, without convertidor; only manually
        // entered dates are reformatted.
        return getwS_PagosPrevios() != null ? getwS_PagosPrevios().getFecPag() : convertidor.convertirFechaToString(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(getFechaPres()));
    }

    public BigDecimal toImportePagoBD() {
        // Prefers the service amount over the typed text; toImportePagoManual uses the opposite
        // order.
        return getwS_PagosPrevios() != null ? getwS_PagosPrevios().getMtoPag() : new BigDecimal(importePago);
    }

    public BigDecimal toImportePagoManual() {
        // Uses the typed amount whenever importePago is non-null, and falls back to the service
        // amount only when it is null.
        return importePago != null ? new BigDecimal(importePago) : getwS_PagosPrevios().getMtoPag();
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

    public String getImportePagoInicial() {
        return importePagoInicial;
    }

    public void setImportePagoInicial(String importePagoInicial) {
        this.importePagoInicial = importePagoInicial;
    }

    public boolean isSeleccion() {
        return seleccion;
    }

    public void setSeleccion(boolean seleccion) {
        this.seleccion = seleccion;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
