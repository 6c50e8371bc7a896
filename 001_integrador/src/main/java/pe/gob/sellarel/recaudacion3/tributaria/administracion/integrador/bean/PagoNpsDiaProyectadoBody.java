/*
 * One day's projected amount, set only through the constructor and read through getters.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Monto proyectado de una NPS para un dia.
 */
public class PagoNpsDiaProyectadoBody {
	/**
	 * dia is a primitive int, so the no-argument constructor leaves it at 0 while fecha and monto
	 * stay null.
	 */
	private int dia;
	private String fecha;
	private BigDecimal monto;

	public PagoNpsDiaProyectadoBody() {
	}

	public PagoNpsDiaProyectadoBody(int dia, String fecha, BigDecimal monto) {
		this.dia = dia;
		this.fecha = fecha;
		this.monto = monto;
	}

	public int getDia() {
		return dia;
	}

	public String getFecha() {
		return fecha;
	}

	public BigDecimal getMonto() {
		return monto;
	}
}
