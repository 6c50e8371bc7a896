/*
 * Holds the data that WSConstanciaBody.resultadoPago points to: fourteen String fields and one
 * Integer, numTransApliCli. It stores values as given and derives nothing; for example,
 * montoTotalPagado is not computed from any row amounts, so whoever fills it decides its content.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaResultadoPago {
	private String numeroOperacionBancaria;
	private String numeroOperacionSunat;
	private String codigoBanco;
	private String descripcionBanco;
	/**
	 * montoTotalPagado is text, so comparing it with the Double amounts in WSConstanciaBeanBoleta
	 * needs parsing and a null check first.
	 */
	private String montoTotalPagado;
	private String resultadoOperacionBancaria;
	private String descripcionOperacionBancaria;
	/**
	 * fechaOperacionBancaria and fecOpe are two separate String fields with their own accessors,
	 * so setting one does not update the other.
	 */
	private String fechaOperacionBancaria;
	private String desMedPag;
	private String desMedPres;
	private String fecOpe;
	/**
	 * This is a boxed Integer, so it is null until set, and unboxing an unset value into an int
	 * throws NullPointerException.
	 */
	private Integer numTransApliCli;
	private String codMedPag;
	private String nomEntFin;
	private String codRetorno;
	
	public String getDesMedPag() {
		return desMedPag;
	}
	public void setDesMedPag(String desMedPag) {
		this.desMedPag = desMedPag;
	}
	public String getDesMedPres() {
		return desMedPres;
	}
	public void setDesMedPres(String desMedPres) {
		this.desMedPres = desMedPres;
	}
	public String getFecOpe() {
		return fecOpe;
	}
	public void setFecOpe(String fecOpe) {
		this.fecOpe = fecOpe;
	}
	public Integer getNumTransApliCli() {
		return numTransApliCli;
	}
	public void setNumTransApliCli(Integer numTransApliCli) {
		this.numTransApliCli = numTransApliCli;
	}
	public String getCodMedPag() {
		return codMedPag;
	}
	/**
	 * The parameter is spelled codMedpag but is assigned to codMedPag, and since bean tools match
	 * properties by method names, getCodMedPag and setCodMedPag still form one property.
	 */
	public void setCodMedPag(String codMedpag) {
		this.codMedPag = codMedpag;
	}
	public String getNomEntFin() {
		return nomEntFin;
	}
	public void setNomEntFin(String nomEntFin) {
		this.nomEntFin = nomEntFin;
	}
	public String getCodRetorno() {
		return codRetorno;
	}
	public void setCodRetorno(String codRetorno) {
		this.codRetorno = codRetorno;
	}
	public String getNumeroOperacionBancaria() {
		return numeroOperacionBancaria;
	}
	public void setNumeroOperacionBancaria(String numeroOperacionBancaria) {
		this.numeroOperacionBancaria = numeroOperacionBancaria;
	}
	public String getNumeroOperacionSunat() {
		return numeroOperacionSunat;
	}
	public void setNumeroOperacionSunat(String numeroOperacionSunat) {
		this.numeroOperacionSunat = numeroOperacionSunat;
	}
	public String getCodigoBanco() {
		return codigoBanco;
	}
	public void setCodigoBanco(String codigoBanco) {
		this.codigoBanco = codigoBanco;
	}
	public String getDescripcionBanco() {
		return descripcionBanco;
	}
	public void setDescripcionBanco(String descripcionBanco) {
		this.descripcionBanco = descripcionBanco;
	}
	public String getMontoTotalPagado() {
		return montoTotalPagado;
	}
	public void setMontoTotalPagado(String montoTotalPagado) {
		this.montoTotalPagado = montoTotalPagado;
	}
	public String getResultadoOperacionBancaria() {
		return resultadoOperacionBancaria;
	}
	public void setResultadoOperacionBancaria(String resultadoOperacionBancaria) {
		this.resultadoOperacionBancaria = resultadoOperacionBancaria;
	}
	public String getDescripcionOperacionBancaria() {
		return descripcionOperacionBancaria;
	}
	public void setDescripcionOperacionBancaria(String descripcionOperacionBancaria) {
		this.descripcionOperacionBancaria = descripcionOperacionBancaria;
	}
	public String getFechaOperacionBancaria() {
		return fechaOperacionBancaria;
	}
	public void setFechaOperacionBancaria(String fechaOperacionBancaria) {
		this.fechaOperacionBancaria = fechaOperacionBancaria;
	}
}
