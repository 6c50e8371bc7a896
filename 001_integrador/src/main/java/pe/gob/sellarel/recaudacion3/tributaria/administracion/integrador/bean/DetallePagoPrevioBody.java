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

	public void setDetallePagosPreviosPK(DetallePagoPrevioPKBody detallePagosPreviosPK) {
		this.detallePagosPreviosPK = detallePagosPreviosPK;
	}

	public String getCodTipPag() {
		return codTipPag;
	}

	public void setCodTipPag(String codTipPag) {
		this.codTipPag = codTipPag;
	}

	public String getNumRuc() {
		return numRuc;
	}

	public void setNumRuc(String numRuc) {
		this.numRuc = numRuc;
	}

	public String getPerTri() {
		return perTri;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public BigDecimal getMtoPag() {
		return mtoPag;
	}

	public void setMtoPag(BigDecimal mtoPag) {
		this.mtoPag = mtoPag;
	}

	public String getIndSel() {
		return indSel;
	}

	public void setIndSel(String indSel) {
		this.indSel = indSel;
	}

	public String getFecPag() {
		return fecPag;
	}

	public void setFecPag(String fecPag) {
		this.fecPag = fecPag;
	}

	public BigDecimal getMtoOriPag() {
		return mtoOriPag;
	}

	public void setMtoOriPag(BigDecimal mtoOriPag) {
		this.mtoOriPag = mtoOriPag;
	}
}
