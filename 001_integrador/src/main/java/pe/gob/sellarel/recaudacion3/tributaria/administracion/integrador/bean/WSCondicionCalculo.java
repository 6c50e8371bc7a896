/*
 * Holds one calculation condition as mutable data. Every field starts null and changes only
 * through its own getter/setter pair, with no validation, defaults or derived values. Besides the
 * flat String fields and one boxed Character, it links three WSExpresionesContenido objects, one
 * for each expression slot. Because it is Serializable, Java serialization can write the whole
 * object graph, provided each linked object allows it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Java serialization writes every field, including the three WSExpresionesContenido references, so
 * writing an instance fails with NotSerializableException unless each of those is null or belongs
 * to a serializable class.
 */
public class WSCondicionCalculo implements Serializable{
	private String codFor;
	private String numVerFor;
	private String numCas;
	private String numCon;
	private String codCon;
	/**
	 * These two dates, like fecRegis and fecModif further down, are plain Strings that nothing in
	 * this class parses or compares, so their format is whatever callers supply.
	 */
	private String fecInivigCon;
	private String fecVigCon;
	private String valConEva;
	private String numExpCon;
	private String codTriEva;
	/**
	 * The Si and No groups match field for field (indAcc, numExp, codErr), so a change to one
	 * side's getters or setters usually needs the same change on the other side.
	 */
	private String indAccSi;
	private String numExpSi;
	private String codErrSi;
	private String indAccNo;
	private String numExpNo;
	private String codErrNo;
	/**
	 * This is a boxed Character, so it stays null until set, and unboxing an unset value into a
	 * char throws NullPointerException.
	 */
	private Character indDel;
	private String codUsuregis;
	private String fecRegis;
	private String codUsumodif;
	private String fecModif;
	/**
	 * The setters store the given reference as it is, so the caller and this bean share one
	 * WSExpresionesContenido object and see each other's later changes.
	 */
	private WSExpresionesContenido expresionesCalculoObjecto;
	private WSExpresionesContenido expresionesSiCumpleObjeto;
	private WSExpresionesContenido expresionesNoCumpleObjeto;
	
	public String getNumVerFor() {
		return numVerFor;
	}
	public void setNumVerFor(String numVerFor) {
		this.numVerFor = numVerFor;
	}
	
	public String getCodFor() {
		return codFor;
	}
	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}	
	public String getNumCas() {
		return numCas;
	}
	public void setNumCas(String numCas) {
		this.numCas = numCas;
	}
	public String getNumCon() {
		return numCon;
	}
	public void setNumCon(String numCon) {
		this.numCon = numCon;
	}
	public String getCodCon() {
		return codCon;
	}
	public void setCodCon(String codCon) {
		this.codCon = codCon;
	}
	public String getFecInivigCon() {
		return fecInivigCon;
	}
	public void setFecInivigCon(String fecInivigCon) {
		this.fecInivigCon = fecInivigCon;
	}
	public String getFecVigCon() {
		return fecVigCon;
	}
	public void setFecVigCon(String fecVigCon) {
		this.fecVigCon = fecVigCon;
	}
	public String getValConEva() {
		return valConEva;
	}
	public void setValConEva(String valConEva) {
		this.valConEva = valConEva;
	}
	public String getNumExpCon() {
		return numExpCon;
	}
	public void setNumExpCon(String numExpCon) {
		this.numExpCon = numExpCon;
	}
	public String getCodTriEva() {
		return codTriEva;
	}
	public void setCodTriEva(String codTriEva) {
		this.codTriEva = codTriEva;
	}
	public String getIndAccSi() {
		return indAccSi;
	}
	public void setIndAccSi(String indAccSi) {
		this.indAccSi = indAccSi;
	}
	public String getNumExpSi() {
		return numExpSi;
	}
	public void setNumExpSi(String numExpSi) {
		this.numExpSi = numExpSi;
	}
	public String getCodErrSi() {
		return codErrSi;
	}
	public void setCodErrSi(String codErrSi) {
		this.codErrSi = codErrSi;
	}
	public String getIndAccNo() {
		return indAccNo;
	}
	public void setIndAccNo(String indAccNo) {
		this.indAccNo = indAccNo;
	}
	public String getNumExpNo() {
		return numExpNo;
	}
	public void setNumExpNo(String numExpNo) {
		this.numExpNo = numExpNo;
	}
	public String getCodErrNo() {
		return codErrNo;
	}
	public void setCodErrNo(String codErrNo) {
		this.codErrNo = codErrNo;
	}
	public Character getIndDel() {
		return indDel;
	}
	public void setIndDel(Character indDel) {
		this.indDel = indDel;
	}
	public String getCodUsuregis() {
		return codUsuregis;
	}
	public void setCodUsuregis(String codUsuregis) {
		this.codUsuregis = codUsuregis;
	}
	public String getFecRegis() {
		return fecRegis;
	}
	public void setFecRegis(String fecRegis) {
		this.fecRegis = fecRegis;
	}
	public String getCodUsumodif() {
		return codUsumodif;
	}
	public void setCodUsumodif(String codUsumodif) {
		this.codUsumodif = codUsumodif;
	}
	public String getFecModif() {
		return fecModif;
	}
	public void setFecModif(String fecModif) {
		this.fecModif = fecModif;
	}
	
	public WSExpresionesContenido getExpresionesCalculoObjecto() {
		return expresionesCalculoObjecto;
	}
	public void setExpresionesCalculoObjecto(
			WSExpresionesContenido expresionesCalculoObjecto) {
		this.expresionesCalculoObjecto = expresionesCalculoObjecto;
	}
	public WSExpresionesContenido getExpresionesSiCumpleObjeto() {
		return expresionesSiCumpleObjeto;
	}
	public void setExpresionesSiCumpleObjeto(
			WSExpresionesContenido expresionesSiCumpleObjeto) {
		this.expresionesSiCumpleObjeto = expresionesSiCumpleObjeto;
	}
	public WSExpresionesContenido getExpresionesNoCumpleObjeto() {
		return expresionesNoCumpleObjeto;
	}
	public void setExpresionesNoCumpleObjeto(
			WSExpresionesContenido expresionesNoCumpleObjeto) {
		this.expresionesNoCumpleObjeto = expresionesNoCumpleObjeto;
	}

}
