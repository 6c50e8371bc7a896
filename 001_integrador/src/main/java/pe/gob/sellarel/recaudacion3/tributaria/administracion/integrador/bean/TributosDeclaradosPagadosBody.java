/*
 * Serializable bean whose key is a nested TributosDeclaradosPagadosPKBody carrying codTri. It
 * mixes types, keeping mtoImpres, mtoTotDeu, mtoBasimp and perTri as Strings, mtoPagtot as a Long
 * and porTasa as a BigDecimal, so callers convert values themselves.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.math.BigDecimal;

public class TributosDeclaradosPagadosBody implements Serializable {
	
	/**
	 * Must be Serializable for this bean to serialize, which TributosDeclaradosPagadosPKBody is.
	 */
	private TributosDeclaradosPagadosPKBody tributosDeclaradosPagadosPK;
	private String mtoImpres;
	/**
	 * A Long, so this total carries no fractional part, unlike the String amounts and the
	 * BigDecimal rate.
	 */
	private Long mtoPagtot;
	private String indVig;
	private String mtoTotDeu;
	private String mtoBasimp;
	private String perTri;
	private BigDecimal porTasa;
	
	/**
	 * The only constructor, so every instance starts from all eight values; there is no
	 * no-argument form, and null arguments are stored as they are.
	 */
	public TributosDeclaradosPagadosBody(
			TributosDeclaradosPagadosPKBody tributosDeclaradosPagadosPK,
			String mtoImpres, Long mtoPagtot, String indVig, String mtoTotDeu,
			String mtoBasimp, String perTri, BigDecimal porTasa) {
		this.tributosDeclaradosPagadosPK = tributosDeclaradosPagadosPK;
		this.mtoImpres = mtoImpres;
		this.mtoPagtot = mtoPagtot;
		this.indVig = indVig;
		this.mtoTotDeu = mtoTotDeu;
		this.mtoBasimp = mtoBasimp;
		this.perTri = perTri;
		this.porTasa = porTasa;
	}
	public TributosDeclaradosPagadosPKBody getTributosDeclaradosPagadosPK() {
		return tributosDeclaradosPagadosPK;
	}
	public void setTributosDeclaradosPagadosPK(
			TributosDeclaradosPagadosPKBody tributosDeclaradosPagadosPK) {
		this.tributosDeclaradosPagadosPK = tributosDeclaradosPagadosPK;
	}
	public String getMtoImpres() {
		return mtoImpres;
	}
	public void setMtoImpres(String mtoImpres) {
		this.mtoImpres = mtoImpres;
	}
	public Long getMtoPagtot() {
		return mtoPagtot;
	}
	public void setMtoPagtot(Long mtoPagtot) {
		this.mtoPagtot = mtoPagtot;
	}
	public String getIndVig() {
		return indVig;
	}
	public void setIndVig(String indVig) {
		this.indVig = indVig;
	}
	public String getMtoTotDeu() {
		return mtoTotDeu;
	}
	public void setMtoTotDeu(String mtoTotDeu) {
		this.mtoTotDeu = mtoTotDeu;
	}
	public String getMtoBasimp() {
		return mtoBasimp;
	}
	public void setMtoBasimp(String mtoBasimp) {
		this.mtoBasimp = mtoBasimp;
	}
	public String getPerTri() {
		return perTri;
	}
	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}
	public BigDecimal getPorTasa() {
		return porTasa;
	}
	public void setPorTasa(BigDecimal porTasa) {
		this.porTasa = porTasa;
	}
	


}
