/*
 * Holds the values of an NPS: String, BigDecimal and int scalars plus a list of
 * PagoNpsProyectadoBody, each with a plain getter and setter. Nothing is derived or checked here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.List;

/**
 * @descripcion: Obtiene Datos de la NPS
 * */
public class NpsBody{
	private String nro;
	private String indProceso;
	private String fechaVigencia;
	private BigDecimal monto;
	/**
	 * A primitive int, so when the source data omits it the value stays 0, which cannot be told
	 * apart from an explicit zero.
	 */
	private int diasVigente;
	
	/**
	 * Pins the JSON key to pagoProyectado, the same as the field name, so renaming the Java field
	 * will not change the key Gson reads or writes.
	 */
	@SerializedName(value = "pagoProyectado")
	private List<PagoNpsProyectadoBody> pagoProyectado;
	
	public String getNro() {
		return nro;
	}
	public void setNro(String nro) {
		this.nro = nro;
	}
	public String getIndProceso() {
		return indProceso;
	}
	public void setIndProceso(String indProceso) {
		this.indProceso = indProceso;
	}
	public String getFechaVigencia() {
		return fechaVigencia;
	}
	public void setFechaVigencia(String fechaVigencia) {
		this.fechaVigencia = fechaVigencia;
	}
	public BigDecimal getMonto() {
		return monto;
	}
	public void setMonto(BigDecimal monto) {
		this.monto = monto;
	}
	
	public List<PagoNpsProyectadoBody> getPagoProyectado() {
		return pagoProyectado;
	}
	public void setPagoProyectado(List<PagoNpsProyectadoBody> pagoProyectado) {
		this.pagoProyectado = pagoProyectado;
	}
	public int getDiasVigente() {
		return diasVigente;
	}
	public void setDiasVigente(int diasVigente) {
		this.diasVigente = diasVigente;
	}
	

	
	
}
