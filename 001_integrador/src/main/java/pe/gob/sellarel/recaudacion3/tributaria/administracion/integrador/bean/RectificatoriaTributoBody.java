package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Plain holder with no checks. Every field starts null and every setter accepts null, so readers
 * must handle null for each value.
 */
public class RectificatoriaTributoBody {
	
	/**
	 * The key object is held by reference, so changing it after setting also changes what this
	 * body returns.
	 */
	private RectificatoriaTributoPKBody rectificatoriasTributoPK;
	/**
	 * Kept as text here, while other beans in this package hold perTri as an Integer. Convert when
	 * copying between them.
	 */
	private String perTri;
	/**
	 * Amounts are BigDecimal, whose equals also compares scale, so 10.0 and 10.00 are not equal.
	 * Compare values with compareTo.
	 */
	private BigDecimal mtoImpres;
	private String codForant;
	private String indVig;
	private BigDecimal mtoImpresAnt;
	private String codOrirec;
	private String codEstrec;
	private String codInduci;
	private String codTipver;
	/**
	 * Held as a String while numOrdant is an Integer, so the two cannot be compared without
	 * conversion.
	 */
	private String numOrdori;
	private String codTri;
	/**
	 * Boxed Long, so unboxing it into a long throws NullPointerException when unset.
	 */
	private Long fecVer;
	private String codForori;
	private Integer numOrdant;
	
	/**
	 * @return the rectificatoriasTributoPK
	 */
	public RectificatoriaTributoPKBody getRectificatoriasTributoPK() {
		return rectificatoriasTributoPK;
	}
	/**
	 * @param rectificatoriasTributoPK the rectificatoriasTributoPK to set
	 */
	public void setRectificatoriasTributoPK(
			RectificatoriaTributoPKBody rectificatoriasTributoPK) {
		this.rectificatoriasTributoPK = rectificatoriasTributoPK;
	}
	/**
	 * @return the perTri
	 */
	public String getPerTri() {
		return perTri;
	}
	/**
	 * @param perTri the perTri to set
	 */
	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}
	/**
	 * @return the mtoImpres
	 */
	public BigDecimal getMtoImpres() {
		return mtoImpres;
	}
	/**
	 * @param mtoImpres the mtoImpres to set
	 */
	public void setMtoImpres(BigDecimal mtoImpres) {
		this.mtoImpres = mtoImpres;
	}
	/**
	 * @return the codForant
	 */
	public String getCodForant() {
		return codForant;
	}
	/**
	 * @param codForant the codForant to set
	 */
	public void setCodForant(String codForant) {
		this.codForant = codForant;
	}
	/**
	 * @return the indVig
	 */
	public String getIndVig() {
		return indVig;
	}
	/**
	 * @param indVig the indVig to set
	 */
	public void setIndVig(String indVig) {
		this.indVig = indVig;
	}
	/**
	 * @return the mtoImpresAnt
	 */
	public BigDecimal getMtoImpresAnt() {
		return mtoImpresAnt;
	}
	/**
	 * @param mtoImpresAnt the mtoImpresAnt to set
	 */
	public void setMtoImpresAnt(BigDecimal mtoImpresAnt) {
		this.mtoImpresAnt = mtoImpresAnt;
	}
	/**
	 * @return the codOrirec
	 */
	public String getCodOrirec() {
		return codOrirec;
	}
	/**
	 * @param codOrirec the codOrirec to set
	 */
	public void setCodOrirec(String codOrirec) {
		this.codOrirec = codOrirec;
	}
	/**
	 * @return the codEstrec
	 */
	public String getCodEstrec() {
		return codEstrec;
	}
	/**
	 * @param codEstrec the codEstrec to set
	 */
	public void setCodEstrec(String codEstrec) {
		this.codEstrec = codEstrec;
	}
	/**
	 * @return the codInduci
	 */
	public String getCodInduci() {
		return codInduci;
	}
	/**
	 * @param codInduci the codInduci to set
	 */
	public void setCodInduci(String codInduci) {
		this.codInduci = codInduci;
	}
	/**
	 * @return the codTipver
	 */
	public String getCodTipver() {
		return codTipver;
	}
	/**
	 * @param codTipver the codTipver to set
	 */
	public void setCodTipver(String codTipver) {
		this.codTipver = codTipver;
	}
	/**
	 * @return the numOrdori
	 */
	public String getNumOrdori() {
		return numOrdori;
	}
	/**
	 * @param numOrdori the numOrdori to set
	 */
	public void setNumOrdori(String numOrdori) {
		this.numOrdori = numOrdori;
	}
	/**
	 * @return the codTri
	 */
	public String getCodTri() {
		return codTri;
	}
	/**
	 * @param codTri the codTri to set
	 */
	public void setCodTri(String codTri) {
		this.codTri = codTri;
	}
	/**
	 * @return the fecVer
	 */
	public Long getFecVer() {
		return fecVer;
	}
	/**
	 * @param fecVer the fecVer to set
	 */
	public void setFecVer(Long fecVer) {
		this.fecVer = fecVer;
	}
	/**
	 * @return the codForori
	 */
	public String getCodForori() {
		return codForori;
	}
	/**
	 * @param codForori the codForori to set
	 */
	public void setCodForori(String codForori) {
		this.codForori = codForori;
	}
	/**
	 * @return the numOrdant
	 */
	public Integer getNumOrdant() {
		return numOrdant;
	}
	/**
	 * @param numOrdant the numOrdant to set
	 */
	public void setNumOrdant(Integer numOrdant) {
		this.numOrdant = numOrdant;
	}
	
}
