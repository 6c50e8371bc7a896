/*
 * Holds five service responses as raw strings, one per field, each stored and returned as given
 * through plain accessors. Nothing here parses or validates them, and any field never set stays
 * null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Respuestas de servicios (en JSON) usadas al armar el formulario de la bandeja, para recuperarlo sin volver a consultarlos.
 */
public class ActualServicioConsumido {
	/**
	 * Each field keeps the response text exactly as passed to its setter, so nothing here checks
	 * that it is valid JSON.
	 */
	private String datosPeriodo;
	private String coeficienteIGV;
	private String coeficienteRenta;
	private String indicadorTipoMoneda;
	private String ingresosNetosMensuales;

	public String getDatosPeriodo() {
		return datosPeriodo;
	}

	public void setDatosPeriodo(String datosPeriodo) {
		this.datosPeriodo = datosPeriodo;
	}

	public String getCoeficienteIGV() {
		return coeficienteIGV;
	}

	public void setCoeficienteIGV(String coeficienteIGV) {
		this.coeficienteIGV = coeficienteIGV;
	}

	public String getCoeficienteRenta() {
		return coeficienteRenta;
	}

	public void setCoeficienteRenta(String coeficienteRenta) {
		this.coeficienteRenta = coeficienteRenta;
	}

	public String getIndicadorTipoMoneda() {
		return indicadorTipoMoneda;
	}

	public void setIndicadorTipoMoneda(String indicadorTipoMoneda) {
		this.indicadorTipoMoneda = indicadorTipoMoneda;
	}

	public String getIngresosNetosMensuales() {
		return ingresosNetosMensuales;
	}

	public void setIngresosNetosMensuales(String ingresosNetosMensuales) {
		this.ingresosNetosMensuales = ingresosNetosMensuales;
	}
}
