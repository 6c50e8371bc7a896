/*
 * Holds thirteen String fields and a nested TramaQABody, each with a plain getter and setter. No
 * value is parsed, validated or derived, so every field carries exactly what the caller set, or
 * null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class RealizarPagoBody {
	private String numTransApliCli;
	/**
	 * numPas is a String here while ParametriaPasarelaBody keeps numPas as an int. Moving a value
	 * between them needs explicit conversion: String.valueOf(7) gives "7" for this side, and
	 * Integer.parseInt("7") gives 7 for the other, which throws NumberFormatException on
	 * non-numeric text.
	 */
	private String numPas;
	private String numMedPagPas;
	private String codTipmon;
	private String codMedpag;
	/**
	 * Same name and String type as codEntFin in FormularioBody, so the value can be copied across
	 * directly without conversion.
	 */
	private String codEntFin;
	private String tipoOperacion;
	private String codTipSer;
	/**
	 * Kept as text, so its format, such as scale or decimal separator, is whatever the caller puts
	 * in; nothing here parses or checks it.
	 */
	private String mtoOpe;
	/**
	 * habilitaQA and tipoTrama are plain Strings with no link enforced to tramaQA, so the nested
	 * body can be set or null whatever their values are.
	 */
	private String habilitaQA;
	private String codMedPre;
	private String codAplCli;
	private String tipoTrama;
	private TramaQABody tramaQA;
	public TramaQABody getTramaQA() {
		return tramaQA;
	}
	public void setTramaQA(TramaQABody tramaQA) {
		this.tramaQA = tramaQA;
	}
	
	public String getNumTransApliCli() {
		return numTransApliCli;
	}
	public void setNumTransApliCli(String numTransApliCli) {
		this.numTransApliCli = numTransApliCli;
	}
	public String getNumPas() {
		return numPas;
	}
	public void setNumPas(String numPas) {
		this.numPas = numPas;
	}
	public String getNumMedPagPas() {
		return numMedPagPas;
	}
	public void setNumMedPagPas(String numMedPagPas) {
		this.numMedPagPas = numMedPagPas;
	}
	public String getCodTipmon() {
		return codTipmon;
	}
	public void setCodTipmon(String codTipmon) {
		this.codTipmon = codTipmon;
	}
	public String getCodMedpag() {
		return codMedpag;
	}
	public void setCodMedpag(String codMedpag) {
		this.codMedpag = codMedpag;
	}
	public String getCodEntFin() {
		return codEntFin;
	}
	public void setCodEntFin(String codEntFin) {
		this.codEntFin = codEntFin;
	}
	public String getTipoOperacion() {
		return tipoOperacion;
	}
	public void setTipoOperacion(String tipoOperacion) {
		this.tipoOperacion = tipoOperacion;
	}
	public String getCodTipSer() {
		return codTipSer;
	}
	public void setCodTipSer(String codTipSer) {
		this.codTipSer = codTipSer;
	}
	public String getMtoOpe() {
		return mtoOpe;
	}
	public void setMtoOpe(String mtoOpe) {
		this.mtoOpe = mtoOpe;
	}
	public String getHabilitaQA() {
		return habilitaQA;
	}
	public void setHabilitaQA(String habilitaQA) {
		this.habilitaQA = habilitaQA;
	}
	public String getCodMedPre() {
		return codMedPre;
	}
	public void setCodMedPre(String codMedPre) {
		this.codMedPre = codMedPre;
	}
	public String getCodAplCli() {
		return codAplCli;
	}
	public void setCodAplCli(String codAplCli) {
		this.codAplCli = codAplCli;
	}
	public String getTipoTrama() {
		return tipoTrama;
	}
	public void setTipoTrama(String tipoTrama) {
		this.tipoTrama = tipoTrama;
	}

	
	
}
