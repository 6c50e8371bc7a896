/*
 * Holds the data that WSConstanciaBody.resultado points to: eight String fields from
 * identificadorPresentacion to cantidadFormulario, each null until set and reached only through
 * plain getter/setter pairs.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaResultado{
	private String identificadorPresentacion;
	private String numeroOperacionSunat;
	private String codigoOperacionSunat;
	private String descripcionOperacionSunat;				
	/**
	 * fechaProcesoPresentacion is stored exactly as given, and nothing here parses it or checks
	 * its format.
	 */
	private String fechaProcesoPresentacion;
	private String numeroRUC;
	private String razonSocial;
	/**
	 * cantidadFormulario is text with no link to the size of WSConstanciaBody.constancias or any
	 * other list, so code that needs a number must parse it and handle null or non-numeric input.
	 */
	private String cantidadFormulario;
	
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
	public String getCodigoOperacionSunat() {
		return codigoOperacionSunat;
	}
	public void setCodigoOperacionSunat(String codigoOperacionSunat) {
		this.codigoOperacionSunat = codigoOperacionSunat;
	}
	public String getDescripcionOperacionSunat() {
		return descripcionOperacionSunat;
	}
	public void setDescripcionOperacionSunat(String descripcionOperacionSunat) {
		this.descripcionOperacionSunat = descripcionOperacionSunat;
	}
	public String getFechaProcesoPresentacion() {
		return fechaProcesoPresentacion;
	}
	public void setFechaProcesoPresentacion(String fechaProcesoPresentacion) {
		this.fechaProcesoPresentacion = fechaProcesoPresentacion;
	}
	public String getNumeroRUC() {
		return numeroRUC;
	}
	public void setNumeroRUC(String numeroRUC) {
		this.numeroRUC = numeroRUC;
	}
	public String getRazonSocial() {
		return razonSocial;
	}
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}
	public String getCantidadFormulario() {
		return cantidadFormulario;
	}
	public void setCantidadFormulario(String cantidadFormulario) {
		this.cantidadFormulario = cantidadFormulario;
	}
	

}
