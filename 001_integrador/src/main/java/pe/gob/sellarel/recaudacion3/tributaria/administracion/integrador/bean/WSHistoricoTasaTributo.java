/*
 * Thirteen fields with getters only, holding the validity period twice: once as millisecond text
 * and once as MM/YYYY text.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Tasa historica de un tributo. Vigencia (httFinvit/httFfivit) en milisegundos como texto; fechaInicio/fechaFin en MM/YYYY.
 */
public class WSHistoricoTasaTributo {
	private String httCodtri;
	private String httSispag;
	private String httIndfre;
	private String httIndzon;
	/**
	 * The rate is kept as BigDecimal, so no precision is lost in transit.
	 */
	private BigDecimal httTasa;
	/**
	 * Convert these with new Date(Long.parseLong(getHttFinvit())) before comparing; a null value
	 * throws NumberFormatException when parsed.
	 */
	private String httFinvit;
	private String httFfivit;
	private String httUserna;
	private String httFecact;
	private String httHoract;
	/**
	 * MM/YYYY strings do not sort chronologically as text: "12/2019".compareTo("01/2020") is
	 * positive, so a later month by text can be an earlier month by date.
	 */
	private String fechaInicio;
	private String fechaFin;
	private String fechaActualizacion;

	public String getHttCodtri() {
		return httCodtri;
	}

	public String getHttSispag() {
		return httSispag;
	}

	public String getHttIndfre() {
		return httIndfre;
	}

	public String getHttIndzon() {
		return httIndzon;
	}

	public BigDecimal getHttTasa() {
		return httTasa;
	}

	public String getHttFinvit() {
		return httFinvit;
	}

	public String getHttFfivit() {
		return httFfivit;
	}

	public String getHttUserna() {
		return httUserna;
	}

	public String getHttFecact() {
		return httFecact;
	}

	public String getHttHoract() {
		return httHoract;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public String getFechaActualizacion() {
		return fechaActualizacion;
	}
}
