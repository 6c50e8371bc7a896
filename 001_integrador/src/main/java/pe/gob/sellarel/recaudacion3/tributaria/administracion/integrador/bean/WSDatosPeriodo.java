/*
 * Gathers the data of one period into a mutable holder with no logic of its own: every field
 * starts as null and changes only through its setter. Each getter hands back the stored object
 * itself, so a list or map passed in stays shared with the caller, and later changes on either
 * side show through. Several values sit in maps keyed by String, where a lookup on a key that was
 * never put returns null rather than zero. Unlike four of the other beans here, it does not
 * implement Serializable.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

public class WSDatosPeriodo {
	
	/**
	 * A single WSHistoricoDeclaracion, not a list; it stays null until setDeclaracionAnterior is
	 * called.
	 */
	private WSHistoricoDeclaracion declaracionAnterior;
	
	/**
	 * Each String key maps to its own List of WSPagosPrevios, so one key can carry several
	 * entries, and an absent key yields null, not an empty list.
	 */
	private Map<String, List<WSPagosPrevios>> listPagosPrevios;
	
	/**
	 * Held as BigDecimal, like retencionesPeriodo below, so sums keep exact decimal digits, unlike
	 * the Double fields further down.
	 */
	private BigDecimal percepcionesPeriodo;
	
	private BigDecimal retencionesPeriodo;
	
	/**
	 * Boxed Double, so an unset value reads back as null, and unboxing it into a primitive double
	 * throws NullPointerException; the same holds for coeficienteRenta, porcentajeRenta and the
	 * Integer cantidadDeclaracionesJuradas.
	 */
	private Double exportacionesEmbarcadas;
	
	private Double coeficienteRenta;
	
	private Double porcentajeRenta;
	
	private Integer cantidadDeclaracionesJuradas;
	
	/**
	 * A list of WSCoeficienteIGV objects rather than a single number.
	 */
	private List<WSCoeficienteIGV> coeficienteIGV;
	
	private WSTipoDeclaracion tipoDeclaracion;
	
	/**
	 * The field name begins with a capital L, but the bean property seen through
	 * getListAfectoTributo and setListAfectoTributo is still listAfectoTributo.
	 */
	private List<String> ListAfectoTributo;
	
	private Map<String, BigDecimal> saldoAFavorTributo;
		
	/**
	 * Holds Integer values per String key, kept apart from ListAfectoTributo; nothing here keeps
	 * the two in step.
	 */
	private Map<String, Integer> afectacionesTributos;
	
	private List<WSVectorFiscalContribuyente> vecFisCon;
	
	private Map<String, BigDecimal>  tasasTributos;
	
	/**
	 * Holds Long values per String key; the class stores them without interpreting them.
	 */
	private Map<String, Long> fecVenTributos;
	
	private BigDecimal actualUIT;
	
	private WSIngresosNetos ingresosNetosEjercicioActual;
	
	/**
	 * Set through setIngresosAcumuladosEjercicioActual. Nothing here derives it from
	 * ingresosNetosEjercicioActual, so the two agree only if the caller keeps them that way.
	 */
	private BigDecimal ingresosAcumuladosEjercicioActual;

	private Map<String, String> datosPadronIGVJusto;
	
	private String ubigeoContribuyente;
	
	private String tamanioContribuyente;
	
	private String zona;
	
	public String getZona() {
		return zona;
	}

	public void setZona(String zona) {
		this.zona = zona;
	}

	public String getUbigeoContribuyente() {
		return ubigeoContribuyente;
	}

	public void setUbigeoContribuyente(String ubigeoContribuyente) {
		this.ubigeoContribuyente = ubigeoContribuyente;
	}

	public String getTamanioContribuyente() {
		return tamanioContribuyente;
	}

	public void setTamanioContribuyente(String tamanioContribuyente) {
		this.tamanioContribuyente = tamanioContribuyente;
	}

	public BigDecimal getIngresosAcumuladosEjercicioActual() {
		return ingresosAcumuladosEjercicioActual;
	}

	public void setIngresosAcumuladosEjercicioActual(
			BigDecimal sumatoriaIngresosNetosEjercicioActual) {
		this.ingresosAcumuladosEjercicioActual = sumatoriaIngresosNetosEjercicioActual;
	}

	public WSHistoricoDeclaracion getDeclaracionAnterior() {
		return declaracionAnterior;
	}

	public void setDeclaracionAnterior(WSHistoricoDeclaracion declaracionAnterior) {
		this.declaracionAnterior = declaracionAnterior;
	}

	/**
	 * Returns the live map, not a copy, so adding a key through the result changes this object.
	 */
	public Map<String, List<WSPagosPrevios>> getListPagosPrevios() {
		return listPagosPrevios;
	}

	public void setListPagosPrevios(
			Map<String, List<WSPagosPrevios>> listPagosPrevios) {
		this.listPagosPrevios = listPagosPrevios;
	}

	public BigDecimal getPercepcionesPeriodo() {
		return percepcionesPeriodo;
	}

	public void setPercepcionesPeriodo(BigDecimal percepcionesPeriodo) {
		this.percepcionesPeriodo = percepcionesPeriodo;
	}

	public BigDecimal getRetencionesPeriodo() {
		return retencionesPeriodo;
	}

	public void setRetencionesPeriodo(BigDecimal retencionesPeriodo) {
		this.retencionesPeriodo = retencionesPeriodo;
	}

	/**
	 * @return the exportacionesEmbarcadas
	 */
	public Double getExportacionesEmbarcadas() {
		return exportacionesEmbarcadas;
	}

	/**
	 * @param exportacionesEmbarcadas the exportacionesEmbarcadas to set
	 */
	public void setExportacionesEmbarcadas(Double exportacionesEmbarcadas) {
		this.exportacionesEmbarcadas = exportacionesEmbarcadas;
	}

	
	public Double getCoeficienteRenta() {
		return coeficienteRenta;
	}

	public void setCoeficienteRenta(Double coeficienteRenta) {
		this.coeficienteRenta = coeficienteRenta;
	}

	public Double getPorcentajeRenta() {
		return porcentajeRenta;
	}

	public void setPorcentajeRenta(Double porcentajeRenta) {
		this.porcentajeRenta = porcentajeRenta;
	}

	public Integer getCantidadDeclaracionesJuradas() {
		return cantidadDeclaracionesJuradas;
	}

	public void setCantidadDeclaracionesJuradas(Integer cantidadDeclaracionesJuradas) {
		this.cantidadDeclaracionesJuradas = cantidadDeclaracionesJuradas;
	}

	public List<WSCoeficienteIGV> getCoeficienteIGV() {
		return coeficienteIGV;
	}

	public void setCoeficienteIGV(List<WSCoeficienteIGV> coeficienteIGV) {
		this.coeficienteIGV = coeficienteIGV;
	}

	public WSTipoDeclaracion getTipoDeclaracion() {
		return tipoDeclaracion;
	}

	public void setTipoDeclaracion(WSTipoDeclaracion tipoDeclaracion) {
		this.tipoDeclaracion = tipoDeclaracion;
	}

	public List<String> getListAfectoTributo() {
		return ListAfectoTributo;
	}

	/**
	 * Assigns the capital-L field without this. That works because the parameter starts with a
	 * lower-case l; renaming the parameter to ListAfectoTributo would turn the line into a
	 * self-assignment that leaves the field null.
	 */
	public void setListAfectoTributo(List<String> listAfectoTributo) {
		ListAfectoTributo = listAfectoTributo;
	}

	/**
	 * @return the afectacionesTributos
	 */
	public Map<String, Integer> getAfectacionesTributos() {
		return afectacionesTributos;
	}

	/**
	 * @param afectacionesTributos the afectacionesTributos to set
	 */
	public void setAfectacionesTributos(
			Map<String, Integer> afectacionesTributos) {
		this.afectacionesTributos = afectacionesTributos;
	}

	/**
	 * @return the vecFisCon
	 */
	public List<WSVectorFiscalContribuyente> getVecFisCon() {
		return vecFisCon;
	}

	/**
	 * @param vecFisCon the vecFisCon to set
	 */
	public void setVecFisCon(List<WSVectorFiscalContribuyente> vecFisCon) {
		this.vecFisCon = vecFisCon;
	}

	public Map<String, BigDecimal> getTasasTributos() {
		return tasasTributos;
	}

	public void setTasasTributos(Map<String, BigDecimal> tasasTributos) {
		this.tasasTributos = tasasTributos;
	}

	/**
	 * @return the fecVenTributos
	 */
	public Map<String, Long> getFecVenTributos() {
		return fecVenTributos;
	}

	/**
	 * @param fecVenTributos the fecVenTributos to set
	 */
	public void setFecVenTributos(Map<String, Long> fecVenTributos) {
		this.fecVenTributos = fecVenTributos;
	}

	public Map<String, BigDecimal> getSaldoAFavorTributo() {
		return saldoAFavorTributo;
	}

	public void setSaldoAFavorTributo(Map<String, BigDecimal> saldoAFavorTributo) {
		this.saldoAFavorTributo = saldoAFavorTributo;
	}

	public BigDecimal getActualUIT() {
		return actualUIT;
	}

	public void setActualUIT(BigDecimal actualUIT) {
		this.actualUIT = actualUIT;
	}

	public WSIngresosNetos getIngresosNetosEjercicioActual() {
		return ingresosNetosEjercicioActual;
	}

	public void setIngresosNetosEjercicioActual(
			WSIngresosNetos ingresosNetosEjercicioActual) {
		this.ingresosNetosEjercicioActual = ingresosNetosEjercicioActual;
	}

	/**
	 * @return the datosPadronIGVJusto
	 */
	public Map<String, String> getDatosPadronIGVJusto() {
		return datosPadronIGVJusto;
	}

	/**
	 * @param datosPadronIGVJusto the datosPadronIGVJusto to set
	 */
	public void setDatosPadronIGVJusto(Map<String, String> datosPadronIGVJusto) {
		this.datosPadronIGVJusto = datosPadronIGVJusto;
	}

}
