package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Cabecera del coeficiente IGV del periodo (montos de exportacion y ventas).
 */
public class CoeficienteIGVPeriodoBody {
	private String codFor;
	private long numOrd;
	private String codTri;
	private String perTri;
	private String indReccoe;
	private String codEstrec;
	private String indVig;
	private BigDecimal mtoExpdet;
	private BigDecimal mtoVngdet;
	private BigDecimal mtoVnogdet;

	public String getCodFor() {
		return codFor;
	}

	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

	public long getNumOrd() {
		return numOrd;
	}

	public void setNumOrd(long numOrd) {
		this.numOrd = numOrd;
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

	public String getIndReccoe() {
		return indReccoe;
	}

	public void setIndReccoe(String indReccoe) {
		this.indReccoe = indReccoe;
	}

	public String getCodEstrec() {
		return codEstrec;
	}

	public void setCodEstrec(String codEstrec) {
		this.codEstrec = codEstrec;
	}

	public String getIndVig() {
		return indVig;
	}

	public void setIndVig(String indVig) {
		this.indVig = indVig;
	}

	public BigDecimal getMtoExpdet() {
		return mtoExpdet;
	}

	public void setMtoExpdet(BigDecimal mtoExpdet) {
		this.mtoExpdet = mtoExpdet;
	}

	public BigDecimal getMtoVngdet() {
		return mtoVngdet;
	}

	public void setMtoVngdet(BigDecimal mtoVngdet) {
		this.mtoVngdet = mtoVngdet;
	}

	public BigDecimal getMtoVnogdet() {
		return mtoVnogdet;
	}

	public void setMtoVnogdet(BigDecimal mtoVnogdet) {
		this.mtoVnogdet = mtoVnogdet;
	}
}
