/*
 * Carries a submission: client environment strings, identifying strings, a form count, a total,
 * and the declarations. The declarations are held twice, as a transient DeclaracionesBody object
 * for in-memory use and as a String with its JSON. setDeclaraciones_objeto writes the String, so
 * only the String survives serialization that honours transient.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;

/**
 * @descripcion: Presente y obteniene el nro de presentacion
 * */
public class PresentePagueBody{
	private String identificadorPresentacion;
	private String versionBrowser;
	private String versionSO;
	private String direccionIP;
	/**
	 * cantidadFormularios is text while montoTotalPagar is an Integer, so the total holds whole
	 * numbers only and any fractional part must be dropped or scaled before it is set.
	 */
	private String cantidadFormularios;
	private Integer montoTotalPagar;
	private String ruc;
	private String razonSocial;
	private String fechaEnvio; 
	
	/**
	 * Transient, so it is dropped on serialization; after deserialization only the declaraciones
	 * string is filled and this field is null.
	 */
	private transient DeclaracionesBody declaraciones_objeto;
	/**
	 * No getter or setter exists for this field; its only writer is setDeclaraciones_objeto.
	 */
	private String declaraciones;
	private String codigoMedioPresentacion;
	private String numMacAdr;
	
	public String getNumMacAdr() {
		return numMacAdr;
	}
	public void setNumMacAdr(String numMacAdr) {
		this.numMacAdr = numMacAdr;
	}
	public String getRuc() {
		return ruc;
	}
	public void setRuc(String ruc) {
		this.ruc = ruc;
	}
	public String getRazonSocial() {
		return razonSocial;
	}
	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}
	public String getIdentificadorPresentacion() {
		return identificadorPresentacion;
	}
	public void setIdentificadorPresentacion(String identificadorPresentacion) {
		this.identificadorPresentacion = identificadorPresentacion;
	}
	public String getVersionBrowser() {
		return versionBrowser;
	}
	public void setVersionBrowser(String versionBrowser) {
		this.versionBrowser = versionBrowser;
	}
	public String getVersionSO() {
		return versionSO;
	}
	public void setVersionSO(String versionSO) {
		this.versionSO = versionSO;
	}
	public String getDireccionIP() {
		return direccionIP;
	}
	public void setDireccionIP(String direccionIP) {
		this.direccionIP = direccionIP;
	}
	public String getCantidadFormularios() {
		return cantidadFormularios;
	}
	public void setCantidadFormularios(String cantidadFormularios) {
		this.cantidadFormularios = cantidadFormularios;
	}
	public Integer getMontoTotalPagar() {
		return montoTotalPagar;
	}
	public void setMontoTotalPagar(Integer montoTotalPagar) {
		this.montoTotalPagar = montoTotalPagar;
	}
	public String getFechaEnvio() {
		return fechaEnvio;
	}
	public void setFechaEnvio(String fechaEnvio) {
		this.fechaEnvio = fechaEnvio;
	}
	public DeclaracionesBody getDeclaraciones_objeto() {
		return declaraciones_objeto;
	}
	public void setDeclaraciones_objeto(DeclaracionesBody declaraciones_objeto) {
		this.declaraciones_objeto = declaraciones_objeto;
		// Converts the object to JSON with Constantes.MANEJADOR_JSON at set time, so the string is
		// a snapshot: later edits to the same DeclaracionesBody do not reach it until the setter
		// is called again. Passing null sets only the object to null, and declaraciones keeps
		// whatever JSON it held before.
		if(declaraciones_objeto!=null)this.declaraciones = Constantes.MANEJADOR_JSON.toJson(declaraciones_objeto);
	}
	public String getCodigoMedioPresentacion() {
		return codigoMedioPresentacion;
	}
	public void setCodigoMedioPresentacion(String codigoMedioPresentacion) {
		this.codigoMedioPresentacion = codigoMedioPresentacion;
	}
	
	
	
}
