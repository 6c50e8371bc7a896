/*
 * Built empty or through the full constructor. After that only mtoPag can change, so mtoOriPag
 * keeps the amount given at construction while mtoPag is adjusted. The type of payment, RUC,
 * period and selection indicator are stored but have no getter here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Pago previo considerado en la declaracion: monto tomado (mtoPag), monto original (mtoOriPag) e indicador de seleccion.
 */
public class DetallePagoPrevioBody {
	private DetallePagoPrevioPKBody detallePagosPreviosPK;
	private String codTipPag;
	private String numRuc;
	private String perTri;
	/**
	 * Compare these amounts with compareTo rather than equals: new BigDecimal("10.0").equals(new
	 * BigDecimal("10.00")) is false because the scales differ, while compareTo returns 0.
	 */
	private BigDecimal mtoPag;
	private String indSel;
	private String fecPag;
	private BigDecimal mtoOriPag;

	public DetallePagoPrevioBody() {
	}

	public DetallePagoPrevioBody(DetallePagoPrevioPKBody detallePagosPreviosPK, String codTipPag, String numRuc, String perTri, BigDecimal mtoPag, String indSel, String fecPag, BigDecimal mtoOriPag) {
		this.detallePagosPreviosPK = detallePagosPreviosPK;
		this.codTipPag = codTipPag;
		this.numRuc = numRuc;
		this.perTri = perTri;
		this.mtoPag = mtoPag;
		this.indSel = indSel;
		this.fecPag = fecPag;
		this.mtoOriPag = mtoOriPag;
	}

	public DetallePagoPrevioPKBody getDetallePagosPreviosPK() {
		return detallePagosPreviosPK;
	}

	public BigDecimal getMtoPag() {
		return mtoPag;
	}

	/**
	 * This is the only mutator, and mtoOriPag has no setter.
	 */
	public void setMtoPag(BigDecimal mtoPag) {
		this.mtoPag = mtoPag;
	}

	public String getFecPag() {
		return fecPag;
	}

	public BigDecimal getMtoOriPag() {
		return mtoOriPag;
	}
}
