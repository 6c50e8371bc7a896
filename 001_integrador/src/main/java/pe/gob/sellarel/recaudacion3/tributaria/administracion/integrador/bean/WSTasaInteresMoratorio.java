package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Tasa de interes moratorio (TIM) con sus fechas en milisegundos.
 */
public class WSTasaInteresMoratorio {
	private BigDecimal tasTim;
	private long tasFecini;
	private BigDecimal tasFecact;

	public BigDecimal getTasTim() {
		return tasTim;
	}

	public void setTasTim(BigDecimal tasTim) {
		this.tasTim = tasTim;
	}

	public long getTasFecini() {
		return tasFecini;
	}

	public BigDecimal getTasFecact() {
		return tasFecact;
	}
}
