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
	private BigDecimal httTasa;
	private String httFinvit;
	private String httFfivit;
	private String httUserna;
	private String httFecact;
	private String httHoract;
	private String fechaInicio;
	private String fechaFin;
	private String fechaActualizacion;

	public String getHttCodtri() {
		return httCodtri;
	}

	public void setHttCodtri(String httCodtri) {
		this.httCodtri = httCodtri;
	}

	public String getHttSispag() {
		return httSispag;
	}

	public void setHttSispag(String httSispag) {
		this.httSispag = httSispag;
	}

	public String getHttIndfre() {
		return httIndfre;
	}

	public void setHttIndfre(String httIndfre) {
		this.httIndfre = httIndfre;
	}

	public String getHttIndzon() {
		return httIndzon;
	}

	public void setHttIndzon(String httIndzon) {
		this.httIndzon = httIndzon;
	}

	public BigDecimal getHttTasa() {
		return httTasa;
	}

	public void setHttTasa(BigDecimal httTasa) {
		this.httTasa = httTasa;
	}

	public String getHttFinvit() {
		return httFinvit;
	}

	public void setHttFinvit(String httFinvit) {
		this.httFinvit = httFinvit;
	}

	public String getHttFfivit() {
		return httFfivit;
	}

	public void setHttFfivit(String httFfivit) {
		this.httFfivit = httFfivit;
	}

	public String getHttUserna() {
		return httUserna;
	}

	public void setHttUserna(String httUserna) {
		this.httUserna = httUserna;
	}

	public String getHttFecact() {
		return httFecact;
	}

	public void setHttFecact(String httFecact) {
		this.httFecact = httFecact;
	}

	public String getHttHoract() {
		return httHoract;
	}

	public void setHttHoract(String httHoract) {
		this.httHoract = httHoract;
	}

	public String getFechaInicio() {
		return fechaInicio;
	}

	public void setFechaInicio(String fechaInicio) {
		this.fechaInicio = fechaInicio;
	}

	public String getFechaFin() {
		return fechaFin;
	}

	public void setFechaFin(String fechaFin) {
		this.fechaFin = fechaFin;
	}

	public String getFechaActualizacion() {
		return fechaActualizacion;
	}

	public void setFechaActualizacion(String fechaActualizacion) {
		this.fechaActualizacion = fechaActualizacion;
	}
}
