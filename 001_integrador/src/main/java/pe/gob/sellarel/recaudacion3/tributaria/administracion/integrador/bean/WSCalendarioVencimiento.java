/*
 * Holds one calendar row as plain strings and can be passed around as a Serializable value. Each
 * date comes in two fields, a cve-prefixed one and a longer-named one (cveFecven and
 * fechaVencimiento, cveFecact and fechaActualizacion, cveFecfin and fechaFin, cveFecini and
 * fechaInicio). The class never derives one from the other, so whoever fills it must keep each
 * pair consistent. No parsing or checking takes place, and null or empty values are stored as
 * given.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

public class WSCalendarioVencimiento implements Serializable {
	
	private String cveSemana;
	private String cveTerruc;
	private String cveFecven;
	private String fechaVencimiento;
	private String cveFecact;
	private String fechaActualizacion;
	private String cveFecfin;
	private String fechaFin;
	private String cveFecini;
	private String fechaInicio;
	private String cveHoract;
	private String cveUserna;
	private String cveCodtri;
	private String cvePeriod;
	
	/**
	 * This is the only constructor, so every instance starts from all fourteen values. Because all
	 * of them are Strings, a swapped argument still compiles. The arguments must follow the order
	 * of the field declarations; for example, the fifth becomes cveFecact and the sixth
	 * fechaActualizacion.
	 */
	public WSCalendarioVencimiento(String cveSemana, String cveTerruc,  
			String cveFecven, String fechaVencimiento, String cveFecact,
			String fechaActualizacion, String cveFecfin, String fechaFin, String cveFecini,
			String fechaInicio, String cveHoract, String cveUserna, String cveCodtri, String cvePeriod) {
		super();
		this.cveSemana = cveSemana;
		this.cveTerruc = cveTerruc;
		this.cveFecven = cveFecven;
		this.fechaVencimiento = fechaVencimiento;
		this.cveFecact = cveFecact;
		this.fechaActualizacion = fechaActualizacion;
		this.cveFecfin = cveFecfin;
		this.fechaFin = fechaFin;
		this.cveFecini = cveFecini;
		this.fechaInicio = fechaInicio;
		this.cveHoract = cveHoract;
		this.cveUserna = cveUserna;
		this.cveCodtri = cveCodtri;
		this.cvePeriod = cvePeriod;
	}
	
	public String getCveSemana() {
		return cveSemana;
	}
	public void setCveSemana(String cveSemana) {
		this.cveSemana = cveSemana;
	}
	public String getCveTerruc() {
		return cveTerruc;
	}
	public void setCveTerruc(String cveTerruc) {
		this.cveTerruc = cveTerruc;
	}
	public String getCveFecven() {
		return cveFecven;
	}


	/**
	 * Updates only cveFecven; fechaVencimiento keeps its previous text until setFechaVencimiento
	 * is also called.
	 */
	public void setCveFecven(String cveFecven) {
		this.cveFecven = cveFecven;
	}


	/**
	 * @return the fechaVencimiento
	 */
	public String getFechaVencimiento() {
		return fechaVencimiento;
	}


	/**
	 * @param fechaVencimiento the fechaVencimiento to set
	 */
	public void setFechaVencimiento(String fechaVencimiento) {
		this.fechaVencimiento = fechaVencimiento;
	}


	public String getCveFecact() {
		return cveFecact;
	}
	
	public void setCveFecact(String cveFecact) {
		this.cveFecact = cveFecact;
	}
	
	
	public String getFechaActualizacion() {
		return fechaActualizacion;
	}


	public void setFechaActualizacion(String fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}


	public String getCveFecfin() {
		return cveFecfin;
	}
	
	/**
	 * As with the other date pairs, changing cveFecfin leaves fechaFin untouched.
	 */
	public void setCveFecfin(String cveFecfin) {
		this.cveFecfin = cveFecfin;
	}
	
	
	
	public String getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getCveFecini() {
		return cveFecini;
	}
	
	public void setCveFecini(String cveFecini) {
		this.cveFecini = cveFecini;
	}
	
	
	public String getFechaInicio() {
		return fechaInicio;
	}


	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}


	public String getCveHoract() {
		return cveHoract;
	}
	
	/**
	 * Stored alone: unlike the dates, cveHoract has no longer-named companion to keep in step.
	 */
	public void setCveHoract(String cveHoract) {
		this.cveHoract = cveHoract;
	}
	
	public String getCveUserna() {
		return cveUserna;
	}
	
	public void setCveUserna(String cveUserna) {
		this.cveUserna = cveUserna;
	}
	
	public String getCveCodtri() {
		return cveCodtri;
	}
	
	public void setCveCodtri(String cveCodtri) {
		this.cveCodtri = cveCodtri;
	}
	
	public String getCvePeriod() {
		return cvePeriod;
	}

	public void setCvePeriod(String cvePeriod) {
		this.cvePeriod = cvePeriod;
	}

}
