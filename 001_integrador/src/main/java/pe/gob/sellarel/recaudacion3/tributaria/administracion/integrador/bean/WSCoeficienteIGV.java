/*
 * Holds one record of ten string values, with a no-arg constructor for filling it field by field
 * and a full constructor for creating it in one step. Every field is public, so code can read or
 * assign it directly, and the getters and setters are not the only path to the data; they add no
 * checks. Amounts such as mtoVngdet are kept as text, so any arithmetic needs the caller to parse
 * them.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSCoeficienteIGV{

	public String numOrd;
	public String codFor;
	public String codTri;
	public String perTri;
	public String mtoVngdet;
	public String mtoExpdet;
	public String mtoVnogdet;
	public String indReccoe;
	public String codEstrec;
	public String indVig;
	
	/**
	 * Leaves all ten fields null until they are set.
	 */
	public WSCoeficienteIGV(){		
	}
	
	/**
	 * Arguments map to fields in declaration order. All are Strings, so a swapped pair, for
	 * example mtoExpdet and mtoVnogdet, still compiles.
	 */
	public WSCoeficienteIGV(String numOrd, String codFor, String codTri,
			String perTri, String mtoVngdet, String mtoExpdet,
			String mtoVnogdet, String indReccoe, String codEstrec, String indVig) {
		super();
		this.numOrd = numOrd;
		this.codFor = codFor;
		this.codTri = codTri;
		this.perTri = perTri;
		this.mtoVngdet = mtoVngdet;
		this.mtoExpdet = mtoExpdet;
		this.mtoVnogdet = mtoVnogdet;
		this.indReccoe = indReccoe;
		this.codEstrec = codEstrec;
		this.indVig = indVig;
	}
	
	public String getNumOrd() {
		return numOrd;
	}
	public void setNumOrd(String numOrd) {
		this.numOrd = numOrd;
	}
	public String getCodFor() {
		return codFor;
	}
	public void setCodFor(String codFor) {
		this.codFor = codFor;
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
	public String getMtoVngdet() {
		return mtoVngdet;
	}
	public void setMtoVngdet(String mtoVngdet) {
		this.mtoVngdet = mtoVngdet;
	}
	public String getMtoExpdet() {
		return mtoExpdet;
	}
	public void setMtoExpdet(String mtoExpdet) {
		this.mtoExpdet = mtoExpdet;
	}
	public String getMtoVnogdet() {
		return mtoVnogdet;
	}
	public void setMtoVnogdet(String mtoVnogdet) {
		this.mtoVnogdet = mtoVnogdet;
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
	
}
