/*
 * Carries one expression record as nineteen String fields with direct getters and setters and no
 * other behaviour. The expression is kept in two fields, expCalInfijo and expCalPosfijo, which are
 * set independently: nothing here derives one from the other or checks that they agree.
 * WSDefinicionCasilla refers to one instance through its expresionObjeto field.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Bean que representa las expresiones de contenido
 */
public class WSExpresionesContenido implements Serializable {

	private String codFor;

	/**
	 * Looks numeric but is stored as a String, like numLinExp. Sorting these as text puts "10"
	 * before "9", so callers that order by them must parse the values first.
	 */
	private String numExp;

	private String numLinExp;

	private String indDisPan;

	private String codForExt;

	private String codCasOpe;

	private String expCalInfijo;

	private String expCalPosfijo;

	private String codOpeExt;

	/**
	 * Held as text with no parsing or range check here, so a reader that needs a number must parse
	 * it.
	 */
	private String porOpeExt;

	/**
	 * Kept as a String, like fecFinvigExp, whereas WSEntidadFinanciera holds fecIniVig and
	 * fecFinVig as long; nothing in this code converts between the two formats.
	 */
	private String fecInivigExp;

	private String fecFinvigExp;

	private String indDel;

	private String codUsuregis;

	private String fecRegis;

	private String codUsumodif;

	private String fecModif;
	
	/**
	 * WSDefinicionCasilla has its own codTriAso, and nothing copies the value between them, so the
	 * two can differ.
	 */
	private String codTriAso;

	private String codOpeLin;

	public String getCodFor() {
		return codFor;
	}

	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

	public String getNumExp() {
		return numExp;
	}

	public void setNumExp(String numExp) {
		this.numExp = numExp;
	}

	public String getNumLinExp() {
		return numLinExp;
	}

	public void setNumLinExp(String numLinExp) {
		this.numLinExp = numLinExp;
	}

	public String getIndDisPan() {
		return indDisPan;
	}

	public void setIndDisPan(String indDisPan) {
		this.indDisPan = indDisPan;
	}

	public String getCodForExt() {
		return codForExt;
	}

	public void setCodForExt(String codForExt) {
		this.codForExt = codForExt;
	}

	public String getCodCasOpe() {
		return codCasOpe;
	}

	public void setCodCasOpe(String codCasOpe) {
		this.codCasOpe = codCasOpe;
	}

	public String getExpCalInfijo() {
		return expCalInfijo;
	}

	public void setExpCalInfijo(String expCalInfijo) {
		this.expCalInfijo = expCalInfijo;
	}

	public String getExpCalPosfijo() {
		return expCalPosfijo;
	}

	public void setExpCalPosfijo(String expCalPosfijo) {
		this.expCalPosfijo = expCalPosfijo;
	}

	public String getCodOpeExt() {
		return codOpeExt;
	}

	public void setCodOpeExt(String codOpeExt) {
		this.codOpeExt = codOpeExt;
	}

	public String getPorOpeExt() {
		return porOpeExt;
	}

	public void setPorOpeExt(String porOpeExt) {
		this.porOpeExt = porOpeExt;
	}

	public String getFecInivigExp() {
		return fecInivigExp;
	}

	public void setFecInivigExp(String fecInivigExp) {
		this.fecInivigExp = fecInivigExp;
	}

	public String getFecFinvigExp() {
		return fecFinvigExp;
	}

	public void setFecFinvigExp(String fecFinvigExp) {
		this.fecFinvigExp = fecFinvigExp;
	}

	public String getIndDel() {
		return indDel;
	}

	public void setIndDel(String indDel) {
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

	public String getCodTriAso() {
		return codTriAso;
	}

	public void setCodTriAso(String codTriAso) {
		this.codTriAso = codTriAso;
	}

	public String getCodOpeLin() {
		return codOpeLin;
	}

	public void setCodOpeLin(String codOpeLin) {
		this.codOpeLin = codOpeLin;
	}
	
}
