/*
 * Holds one row of the detalleTributos list in WSConstanciaBean: a codigoTributo, a
 * descripcionTributo and three amounts, all kept as Strings that are null until set.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaBeanDetalleTributos {
	private String codigoTributo;
	private String descripcionTributo;
	private String totalDeuda;
	private String montoPago;
	/**
	 * montoPagoBoleta, like totalDeuda and montoPago, is plain text that nothing here checks is
	 * numeric or relates to the other two amounts, so any sum or comparison must parse them first.
	 */
	private String montoPagoBoleta;
	
	
	public String getMontoPagoBoleta() {
		return montoPagoBoleta;
	}
	public void setMontoPagoBoleta(String montoPagoBoleta) {
		this.montoPagoBoleta = montoPagoBoleta;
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
	public String getTotalDeuda() {
		return totalDeuda;
	}
	public void setTotalDeuda(String totalDeuda) {
		this.totalDeuda = totalDeuda;
	}
	public String getMontoPago() {
		return montoPago;
	}
	public void setMontoPago(String montoPago) {
		this.montoPago = montoPago;
	}
}
