/*
 * Holds one constancia entry as mutable data. It groups String fields such as codigoFormulario,
 * numeroOrden, periodoTributario and montoPago with four lists of child beans:
 * WSConstanciaBeanDetalleTributos, WSConstanciaBeanPagoPendiente, WSConstanciaBeanBoleta and
 * WSConstanciaBeanDeclaracionProveedor. Every field is null until its setter runs, and no member
 * checks, copies or derives anything, so each getter returns exactly what the last setter stored.
 * All scalar fields except the Integer numIdReporte are Strings.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class WSConstanciaBean {
	private String identificadorFormulario;
	private String codigoFormulario;
	private String descripcionFormulario;
	private String numeroOrden;
	/**
	 * fechaProcesoOrden, periodoTributario and semana are kept as text that nothing here parses,
	 * so their format is whatever the producer supplies.
	 */
	private String fechaProcesoOrden;
	private String periodoTributario;
	private String descripcionTributo;
	/**
	 * montoPago is text here, while WSConstanciaBeanBoleta stores its montoPago as a Double, so
	 * copying a value between the two needs an explicit conversion and a rule for null.
	 */
	private String montoPago;
	private String semana;
	private String formaPago;
	private String rectificatoria;
	/**
	 * The list fields start null, not empty, so code reading them must check for null before
	 * iterating, and an empty list that a caller sets stays distinct from an unset one.
	 */
	private List<WSConstanciaBeanDetalleTributos> detalleTributos;
	private List<WSConstanciaBeanPagoPendiente> pagoPendientes;
	private List<WSConstanciaBeanBoleta> boletas;
	private List<WSConstanciaBeanDeclaracionProveedor> declaracionProveedores;
	private String documento;
	/**
	 * Despite its name, this field holds a single String, not a List.
	 */
	private String anexasFormularioList;
	/**
	 * This is an Integer rather than an int, so it reads as null until set, and unboxing an unset
	 * value throws NullPointerException.
	 */
	private Integer numIdReporte;
	
	/**
	 * The fields from codTriAlt to numTrabajador are independent Strings, and nothing here links
	 * them or checks their content.
	 */
	private String codTriAlt;
	private String codTriBaj;
	private String flagPDT;
	private String numCuartaCategoria;
	private String numModFormativa;
	private String numNorEspecial;
	private String numPensionista;
	private String numTercero;
	private String numTrabajador;

	public String getAnexasFormularioList() {
		return anexasFormularioList;
	}

	public void setAnexasFormularioList(String anexasFormularioList) {
		this.anexasFormularioList = anexasFormularioList;
	}
	
	public String getIdentificadorFormulario() {
		return identificadorFormulario;
	}

	public void setIdentificadorFormulario(String identificadorFormulario) {
		this.identificadorFormulario = identificadorFormulario;
	}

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

	public String getNumeroOrden() {
		return numeroOrden;
	}

	public void setNumeroOrden(String numeroOrden) {
		this.numeroOrden = numeroOrden;
	}

	public String getFechaProcesoOrden() {
		return fechaProcesoOrden;
	}

	public void setFechaProcesoOrden(String fechaProcesoOrden) {
		this.fechaProcesoOrden = fechaProcesoOrden;
	}

	public String getPeriodoTributario() {
		return periodoTributario;
	}

	public void setPeriodoTributario(String periodoTributario) {
		this.periodoTributario = periodoTributario;
	}

	public String getDescripcionTributo() {
		return descripcionTributo;
	}

	public void setDescripcionTributo(String descripcionTributo) {
		this.descripcionTributo = descripcionTributo;
	}

	public String getMontoPago() {
		return montoPago;
	}

	public void setMontoPago(String montoPago) {
		this.montoPago = montoPago;
	}

	public String getSemana() {
		return semana;
	}

	public void setSemana(String semana) {
		this.semana = semana;
	}

	public String getFormaPago() {
		return formaPago;
	}

	public void setFormaPago(String formaPago) {
		this.formaPago = formaPago;
	}

	public String getRectificatoria() {
		return rectificatoria;
	}

	public void setRectificatoria(String rectificatoria) {
		this.rectificatoria = rectificatoria;
	}

	public List<WSConstanciaBeanDetalleTributos> getDetalleTributos() {
		return detalleTributos;
	}

	/**
	 * This setter stores the caller's list itself, not a copy, so adding or removing items through
	 * either reference changes what getDetalleTributos returns.
	 */
	public void setDetalleTributos(
			List<WSConstanciaBeanDetalleTributos> detalleTributos) {
		this.detalleTributos = detalleTributos;
	}

	public List<WSConstanciaBeanPagoPendiente> getPagoPendientes() {
		return pagoPendientes;
	}

	public void setPagoPendientes(
			List<WSConstanciaBeanPagoPendiente> pagoPendientes) {
		this.pagoPendientes = pagoPendientes;
	}

	public List<WSConstanciaBeanDeclaracionProveedor> getDeclaracionProveedores() {
		return declaracionProveedores;
	}

	public void setDeclaracionProveedores(List<WSConstanciaBeanDeclaracionProveedor> declaracionProveedores) {
		this.declaracionProveedores = declaracionProveedores;
	}

	public List<WSConstanciaBeanBoleta> getBoletas() {
		return boletas;
	}

	public void setBoletas(List<WSConstanciaBeanBoleta> boletas) {
		this.boletas = boletas;
	}

	public String getDocumento() {
		return documento;
	}

	public void setDocumento(String documento) {
		this.documento = documento;
	}
	
	public String getCodTriAlt() {
		return codTriAlt;
	}

	public void setCodTriAlt(String codTriAlt) {
		this.codTriAlt = codTriAlt;
	}

	public String getCodTriBaj() {
		return codTriBaj;
	}

	public void setCodTriBaj(String codTriBaj) {
		this.codTriBaj = codTriBaj;
	}

	public String getFlagPDT() {
		return flagPDT;
	}

	public void setFlagPDT(String flagPDT) {
		this.flagPDT = flagPDT;
	}

	public String getNumCuartaCategoria() {
		return numCuartaCategoria;
	}

	public void setNumCuartaCategoria(String numCuartaCategoria) {
		this.numCuartaCategoria = numCuartaCategoria;
	}

	public String getNumModFormativa() {
		return numModFormativa;
	}

	public void setNumModFormativa(String numModFormativa) {
		this.numModFormativa = numModFormativa;
	}

	public String getNumNorEspecial() {
		return numNorEspecial;
	}

	public void setNumNorEspecial(String numNorEspecial) {
		this.numNorEspecial = numNorEspecial;
	}

	public String getNumPensionista() {
		return numPensionista;
	}

	public void setNumPensionista(String numPensionista) {
		this.numPensionista = numPensionista;
	}

	public String getNumTercero() {
		return numTercero;
	}

	public void setNumTercero(String numTercero) {
		this.numTercero = numTercero;
	}

	public String getNumTrabajador() {
		return numTrabajador;
	}

	public void setNumTrabajador(String numTrabajador) {
		this.numTrabajador = numTrabajador;
	}

	public Integer getNumIdReporte() {
		return numIdReporte;
	}

	public void setNumIdReporte(Integer numIdReporte) {
		this.numIdReporte = numIdReporte;
	}
}
