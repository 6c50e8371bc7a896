/*
 * A write-only header: every field has a setter and none has a getter in this class. It holds the
 * same three amounts as the monthly detail, but as BigDecimal instead of Long.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Cabecera del coeficiente IGV del periodo (montos de exportacion y ventas).
 */
public class CoeficienteIGVPeriodoBody {
	private String codFor;
	/**
	 * numOrd is a primitive long, so it reads 0 when never set, unlike the nullable wrapper fields
	 * in the other beans.
	 */
	private long numOrd;
	private String codTri;
	private String perTri;
	private String indReccoe;
	private String codEstrec;
	private String indVig;
	/**
	 * BigDecimal keeps decimals, while DetalleCoeficienteIGVBody holds the same three amounts as
	 * Long. Copying between the two means rounding: 1250.60 becomes 1251 with HALF_UP or 1250 with
	 * DOWN, and the choice is made by the caller.
	 */
	private BigDecimal mtoExpdet;
	private BigDecimal mtoVngdet;
	private BigDecimal mtoVnogdet;

	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

	public void setNumOrd(long numOrd) {
		this.numOrd = numOrd;
	}

	public void setCodTri(String codTri) {
		this.codTri = codTri;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public void setIndReccoe(String indReccoe) {
		this.indReccoe = indReccoe;
	}

	public void setCodEstrec(String codEstrec) {
		this.codEstrec = codEstrec;
	}

	public void setIndVig(String indVig) {
		this.indVig = indVig;
	}

	public void setMtoExpdet(BigDecimal mtoExpdet) {
		this.mtoExpdet = mtoExpdet;
	}

	public void setMtoVngdet(BigDecimal mtoVngdet) {
		this.mtoVngdet = mtoVngdet;
	}

	public void setMtoVnogdet(BigDecimal mtoVnogdet) {
		this.mtoVnogdet = mtoVnogdet;
	}
}
