/*
 * One monthly row keyed by DetalleCoeficienteIGVPKBody, which holds the order number and the
 * detail period. It adds a tax code, a period and three whole-number amounts, and every field has
 * both a getter and a setter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Detalle mensual del coeficiente IGV (montos redondeados a enteros).
 */
public class DetalleCoeficienteIGVBody {
	private DetalleCoeficienteIGVPKBody detallesCoeficienteIGVPK;
	private String codTri;
	private String perTri;
	/**
	 * The amounts are Long wrappers, so a missing amount is null. Unboxing it, as in
	 * getMtoExpdet() + 1, throws NullPointerException.
	 */
	private Long mtoExpdet;
	private Long mtoVngdet;
	private Long mtoVnogdet;

	public DetalleCoeficienteIGVPKBody getDetallesCoeficienteIGVPK() {
		return detallesCoeficienteIGVPK;
	}

	public void setDetallesCoeficienteIGVPK(DetalleCoeficienteIGVPKBody detallesCoeficienteIGVPK) {
		this.detallesCoeficienteIGVPK = detallesCoeficienteIGVPK;
	}

	public String getCodTri() {
		return codTri;
	}

	public void setCodTri(String codTri) {
		this.codTri = codTri;
	}

	public String getPerTri() {
		return perTri;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public Long getMtoExpdet() {
		return mtoExpdet;
	}

	public void setMtoExpdet(Long mtoExpdet) {
		this.mtoExpdet = mtoExpdet;
	}

	public Long getMtoVngdet() {
		return mtoVngdet;
	}

	public void setMtoVngdet(Long mtoVngdet) {
		this.mtoVngdet = mtoVngdet;
	}

	public Long getMtoVnogdet() {
		return mtoVnogdet;
	}

	public void setMtoVnogdet(Long mtoVnogdet) {
		this.mtoVnogdet = mtoVnogdet;
	}
}
