/*
 * Mutable bean with nine values whose key part is kept in a nested RetencionesPercepcionesIgvPK.
 * It is built either empty and filled through setters, or in one step by the nine-argument
 * constructor. Getters return the stored references as they are, so the nested key object is
 * shared with whoever set it, and no field is derived from another.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

public class RetePercIGVList {
	
	private Integer perTri;
	private String codTipDec;
	private String codTipArc;
	private String codTipPer;
	private String nomArc;
	private Integer cntReg;
	private BigDecimal mtoTotCmpr;
	private String arcImp;
	/**
	 * Holds the numOrd and numCorArc pair. Its getters unbox to primitives, so reading them
	 * through this bean fails while this key or its fields are null.
	 */
	private RetencionesPercepcionesIgvPK retencionesPercepcionesIgvPK;
	
	public RetePercIGVList()
	{
		
	}

	/**
	 * Assigns each argument as given, with no null or range checks and no copying of the key
	 * object.
	 */
	public RetePercIGVList(Integer perTri, String codTipDec, String codTipArc, String codTipPer, String nomArc, Integer cntReg, BigDecimal mtoTotCmpr, String arcImp, RetencionesPercepcionesIgvPK retencionesPercepcionesIgvPK)
	{
		this.perTri = perTri;
		this.codTipDec = codTipDec;
		this.codTipArc = codTipArc;
		this.codTipPer = codTipPer;
		this.nomArc = nomArc;
		this.cntReg = cntReg;
		this.mtoTotCmpr = mtoTotCmpr;
		this.arcImp = arcImp;
		this.retencionesPercepcionesIgvPK = retencionesPercepcionesIgvPK;
	}

	public Integer getPerTri()
	{
		return perTri;
	}

	public void setPerTri(Integer perTri)
	{
		this.perTri = perTri;
	}

	public String getCodTipDec()
	{
		return codTipDec;
	}

	public void setCodTipDec(String codTipDec)
	{
		this.codTipDec = codTipDec;
	}

	public String getCodTipArc()
	{
		return codTipArc;
	}

	public void setCodTipArc(String codTipArc)
	{
		this.codTipArc = codTipArc;
	}

	public String getCodTipPer()
	{
		return codTipPer;
	}

	public void setCodTipPer(String codTipPer)
	{
		this.codTipPer = codTipPer;
	}

	public String getNomArc()
	{
		return nomArc;
	}

	public void setNomArc(String nomArc)
	{
		this.nomArc = nomArc;
	}

	public Integer getCntReg()
	{
		return cntReg;
	}

	public void setCntReg(Integer cntReg)
	{
		this.cntReg = cntReg;
	}

	public BigDecimal getMtoTotCmpr()
	{
		return mtoTotCmpr;
	}

	public void setMtoTotCmpr(BigDecimal mtoTotCmpr)
	{
		this.mtoTotCmpr = mtoTotCmpr;
	}

	public String getArcImp()
	{
		return arcImp;
	}

	public void setArcImp(String arcImp)
	{
		this.arcImp = arcImp;
	}

	public RetencionesPercepcionesIgvPK getRetencionesPercepcionesIgvPK()
	{
		return retencionesPercepcionesIgvPK;
	}

	public void setRetencionesPercepcionesIgvPK(RetencionesPercepcionesIgvPK retencionesPercepcionesIgvPK)
	{
		this.retencionesPercepcionesIgvPK = retencionesPercepcionesIgvPK;
	}
}
