/*
 * Holds one row of the boletas list in WSConstanciaBean. Unlike that parent, it keeps
 * periodoTributario as an Integer, numeroOrden as a Long and montoPago as a Double, all boxed, so
 * each reads as null until set and throws NullPointerException if an unset value is unboxed.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaBeanBoleta {
	private String codigoFormulario;
	private String descripcionFormulario;
	private Integer periodoTributario;
	private String codigoTributo;
	private String descripcionTributo;
	private Long numeroOrden;
	/**
	 * A Double is binary floating point, so a decimal amount such as 0.10 is held only
	 * approximately, and totals built from several rows may need rounding before they are shown or
	 * compared.
	 */
	private Double montoPago;
	
	public String getCodigoFormulario() {
		return codigoFormulario;
	}
	public void setCodigoFormulario(String codigoFormulario) {
		this.codigoFormulario = codigoFormulario;
	}
	public String getDescripcionFormulario() {
		return descripcionFormulario;
	}
	public void setDescripcionFormulario(String descripcionFormulario) {
		this.descripcionFormulario = descripcionFormulario;
	}
	public Integer getPeriodoTributario() {
		return periodoTributario;
	}
	public void setPeriodoTributario(Integer periodoTributario) {
		this.periodoTributario = periodoTributario;
	}
	public String getCodigoTributo() {
		return codigoTributo;
	}
	public void setCodigoTributo(String codigoTributo) {
		this.codigoTributo = codigoTributo;
	}
	public String getDescripcionTributo() {
		return descripcionTributo;
	}
	public void setDescripcionTributo(String descripcionTributo) {
		this.descripcionTributo = descripcionTributo;
	}
	public Long getNumeroOrden() {
		return numeroOrden;
	}
	public void setNumeroOrden(Long numeroOrden) {
		this.numeroOrden = numeroOrden;
	}
	public Double getMontoPago() {
		return montoPago;
	}
	public void setMontoPago(Double montoPago) {
		this.montoPago = montoPago;
	}
}
