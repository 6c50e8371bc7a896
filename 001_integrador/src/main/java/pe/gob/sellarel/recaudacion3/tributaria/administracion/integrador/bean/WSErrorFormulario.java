/*
 * Holds one WSErrorFormulario record as eleven String fields, each with a plain getter and setter
 * and no checks. Fields such as indDisPan, indDisRep and indDel, and the fecRegis and fecModif
 * values, are all kept as text, so any parsing or comparison of them falls to the caller.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Bean que representa los datos de la entidad Error Formulario.
 */
public class WSErrorFormulario implements Serializable {
	
	/**
	 * codFor and numVerFor are also fields of WSDefinicionCasilla. Nothing in this class links a
	 * record to a definition, so matching them is left to callers.
	 */
	private String codFor;  
	
	private String numVerFor;  
	
	private String codErr;  
	
	private String desErr; 
	
	private String indDisPan; 
	
	private String indDisRep; 
	
	/**
	 * Only stored here; no method in this class reads indDel, so setting it changes nothing else
	 * in the class.
	 */
	private String indDel; 
	
	private String codUsuregis;
	
	private String fecRegis;
	
	private String codUsumodif; 
	
	private String fecModif;
	
	public String getCodFor() {
		return codFor;
	}
	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}
	public String getNumVerFor() {
		return numVerFor;
	}
	public void setNumVerFor(String numVerFor) {
		this.numVerFor = numVerFor;
	}
	public String getCodErr() {
		return codErr;
	}
	public void setCodErr(String codErr) {
		this.codErr = codErr;
	}
	public String getDesErr() {
		return desErr;
	}
	public void setDesErr(String desErr) {
		this.desErr = desErr;
	}
	public String getIndDisPan() {
		return indDisPan;
	}
	public void setIndDisPan(String indDisPan) {
		this.indDisPan = indDisPan;
	}
	public String getIndDisRep() {
		return indDisRep;
	}
	public void setIndDisRep(String indDisRep) {
		this.indDisRep = indDisRep;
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

	
}
