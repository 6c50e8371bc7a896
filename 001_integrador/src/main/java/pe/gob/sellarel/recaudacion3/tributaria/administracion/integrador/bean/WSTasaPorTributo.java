/*
 * Extends Tvt with a validity date kept as text. The full constructor fills the inherited fields
 * through Tvt's setters and keeps only fechaVigencia here; the empty one leaves every field at its
 * default.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Tasa vigente de un tributo (registro Tvt) con su fecha de vigencia en texto.
 */
public class WSTasaPorTributo extends Tvt {
	private String fechaVigencia;

	public WSTasaPorTributo() {
	}

	public WSTasaPorTributo(String tvtCodtri, String tvtSispag, String tvtIndfre, String tvtIndzon, BigDecimal tvtTasa, String fechaVigencia,
			String tvtUserna, String tvtFecact, String tvtHoract) {
		setTvtCodtri(tvtCodtri);
		setTvtSispag(tvtSispag);
		setTvtIndfre(tvtIndfre);
		setTvtIndzon(tvtIndzon);
		setTvtTasa(tvtTasa);
		// fechaVigencia is the sixth constructor argument and sits between the rate and the user
		// name, so callers must pass it in that position.
		this.fechaVigencia = fechaVigencia;
		setTvtUserna(tvtUserna);
		setTvtFecact(tvtFecact);
		setTvtHoract(tvtHoract);
	}

	public String getFechaVigencia() {
		return fechaVigencia;
	}
}
