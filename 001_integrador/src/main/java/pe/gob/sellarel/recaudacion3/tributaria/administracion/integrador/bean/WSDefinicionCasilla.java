/*
 * Describes one casilla definition as a flat set of String attributes, plus its calculation
 * conditions and a linked WSExpresionesContenido, and gives instances a natural order. compareTo
 * parses numRubCas, numSecCas and numLinCas as integers and compares them in that sequence, so a
 * sorted list comes out grouped by the first number, then the second, then the third. If a key
 * that compareTo has to read is null or not an integer, the two definitions compare as equal.
 * Condition data goes in as a whole list but comes back out only as its first element.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Bean que representa los datos de la entidad Definicion Casillas.
 */
public class WSDefinicionCasilla implements Serializable, Comparable<WSDefinicionCasilla> {
	
	private String codFor;  
	
	private String numVerFor;  
	
	private String numCas;  
	
	private String desCas; 
	
	/**
	 * Kept as a String but read as an int in compareTo, where it is the first sort key; "01" and
	 * "1" therefore sort as equal.
	 */
	private String numRubCas; 
	
	/**
	 * The second sort key in compareTo, consulted only when the numRubCas values are equal.
	 */
	private String numSecCas; 
	
	/**
	 * The third and last sort key in compareTo.
	 */
	private String numLinCas; 
	
	private String numColCas; 
	
	private String indAux; 
	
	private String codClaCas; 
	
	private String codTipCam; 
	
	private String valLonMin;
	
	private String valLonMax;
	
	private String cntDec; 
	
	private String indRed; 
	
	private String indValPos; 
	
	private String indValPar; 
	
	private String numTabPar; 
	
	private String codValDir; 
	
	private String codCtaAso; 
	
	private String codErrVal; 
	
	private String indAfe;  
	
	private String codTriAso; 
	
	private String indRegRta;
	
	private String indObl;
	
	private String indEdi; 
	
	private String indRec; 
	
	private String indAlm; 
	
	private String indCal; 
	
	private String indCon; 
	
	private String indAsis; 
	
	private String indDjSim; 
	
	private String indDjSmov; 
	
	private String indLibEle; 
	
	private String numExpCal; 
	
	private String codErrCal; 
	
	private String desAyuCas; 
	
	private String indCasFrec; 
	
	/**
	 * Stores the whole list given to setCondiciones, but getCondiciones exposes only its first
	 * element.
	 */
	private List<WSCondicionCalculo> condiciones;
	
	private WSExpresionesContenido expresionObjeto;
	
	/**
	 * Static, so it is shared by every instance and is not written out when an instance is
	 * serialized.
	 */
	private static final Logger LOGGER = Logger.getLogger(WSDefinicionCasilla.class);

	/**
	 * Obtiene el valor de condiciones
	 * @return el valor de condiciones
	 */
	public WSCondicionCalculo getCondiciones() {
		if(condiciones != null && !condiciones.isEmpty()){
			return condiciones.get(0);
		}
		return null;
	}

	/**
	 * Establece el valor de condiciones
	 * @param condiciones : el valor de condiciones a establecer
	 */
	public void setCondiciones(List<WSCondicionCalculo> condiciones) {
		this.condiciones = condiciones;
	}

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

	public String getNumCas() {
		return numCas;
	}
	/**
	 * Reads the same numCas field as getNumCas, so the two always return the same value.
	 */
	public String getStrCasilla(){
		return numCas;
	}

	public void setNumCas(String numCas) {
		this.numCas = numCas;
	}

	public String getDesCas() {
		return desCas;
	}

	public void setDesCas(String desCas) {
		this.desCas = desCas;
	}

	public String getNumRubCas() {
		return numRubCas;
	}

	public void setNumRubCas(String numRubCas) {
		this.numRubCas = numRubCas;
	}

	public String getNumSecCas() {
		return numSecCas;
	}

	public void setNumSecCas(String numSecCas) {
		this.numSecCas = numSecCas;
	}

	public String getNumLinCas() {
		return numLinCas;
	}

	public void setNumLinCas(String numLinCas) {
		this.numLinCas = numLinCas;
	}

	public String getNumColCas() {
		return numColCas;
	}

	public void setNumColCas(String numColCas) {
		this.numColCas = numColCas;
	}

	public String getIndAux() {
		return indAux;
	}

	public void setIndAux(String indAux) {
		this.indAux = indAux;
	}

	public String getCodClaCas() {
		return codClaCas;
	}

	public void setCodClaCas(String codClaCas) {
		this.codClaCas = codClaCas;
	}

	public String getCodTipCam() {
		return codTipCam;
	}

	public void setCodTipCam(String codTipCam) {
		this.codTipCam = codTipCam;
	}

	public String getValLonMin() {
		return valLonMin;
	}

	public void setValLonMin(String valLonMin) {
		this.valLonMin = valLonMin;
	}

	public String getValLonMax() {
		return valLonMax;
	}

	public void setValLonMax(String valLonMax) {
		this.valLonMax = valLonMax;
	}

	public String getCntDec() {
		return cntDec;
	}

	public void setCntDec(String cntDec) {
		this.cntDec = cntDec;
	}

	public String getIndRed() {
		return indRed;
	}

	public void setIndRed(String indRed) {
		this.indRed = indRed;
	}

	public String getIndValPos() {
		return indValPos;
	}

	public void setIndValPos(String indValPos) {
		this.indValPos = indValPos;
	}

	public String getIndValPar() {
		return indValPar;
	}

	public void setIndValPar(String indValPar) {
		this.indValPar = indValPar;
	}

	public String getNumTabPar() {
		return numTabPar;
	}

	public void setNumTabPar(String numTabPar) {
		this.numTabPar = numTabPar;
	}

	public String getCodValDir() {
		return codValDir;
	}

	public void setCodValDir(String codValDir) {
		this.codValDir = codValDir;
	}

	public String getCodCtaAso() {
		return codCtaAso;
	}

	public void setCodCtaAso(String codCtaAso) {
		this.codCtaAso = codCtaAso;
	}

	public String getCodErrVal() {
		return codErrVal;
	}

	public void setCodErrVal(String codErrVal) {
		this.codErrVal = codErrVal;
	}

	public String getIndAfe() {
		return indAfe;
	}

	public void setIndAfe(String indAfe) {
		this.indAfe = indAfe;
	}

	public String getCodTriAso() {
		return codTriAso;
	}

	public void setCodTriAso(String codTriAso) {
		this.codTriAso = codTriAso;
	}

	public String getIndRegRta() {
		return indRegRta;
	}

	public void setIndRegRta(String indRegRta) {
		this.indRegRta = indRegRta;
	}

	public String getIndObl() {
		return indObl;
	}

	public void setIndObl(String indObl) {
		this.indObl = indObl;
	}

	public String getIndEdi() {
		return indEdi;
	}

	public void setIndEdi(String indEdi) {
		this.indEdi = indEdi;
	}

	public String getIndRec() {
		return indRec;
	}

	public void setIndRec(String indRec) {
		this.indRec = indRec;
	}

	public String getIndAlm() {
		return indAlm;
	}

	public void setIndAlm(String indAlm) {
		this.indAlm = indAlm;
	}

	public String getIndCal() {
		return indCal;
	}

	public void setIndCal(String indCal) {
		this.indCal = indCal;
	}

	public String getIndCon() {
		return indCon;
	}

	public void setIndCon(String indCon) {
		this.indCon = indCon;
	}

	public String getIndAsis() {
		return indAsis;
	}

	public void setIndAsis(String indAsis) {
		this.indAsis = indAsis;
	}

	public String getIndDjSim() {
		return indDjSim;
	}

	public void setIndDjSim(String indDjSim) {
		this.indDjSim = indDjSim;
	}

	public String getIndDjSmov() {
		return indDjSmov;
	}

	public void setIndDjSmov(String indDjSmov) {
		this.indDjSmov = indDjSmov;
	}

	public String getIndLibEle() {
		return indLibEle;
	}

	public void setIndLibEle(String indLibEle) {
		this.indLibEle = indLibEle;
	}

	public String getNumExpCal() {
		return numExpCal;
	}

	public void setNumExpCal(String numExpCal) {
		this.numExpCal = numExpCal;
	}

	public String getCodErrCal() {
		return codErrCal;
	}

	public void setCodErrCal(String codErrCal) {
		this.codErrCal = codErrCal;
	}

	public String getDesAyuCas() {
		return desAyuCas;
	}

	public void setDesAyuCas(String desAyuCas) {
		this.desAyuCas = desAyuCas;
	}

	public String getIndCasFrec() {
		return indCasFrec;
	}

	public void setIndCasFrec(String indCasFrec) {
		this.indCasFrec = indCasFrec;
	}

	public WSExpresionesContenido getExpresionObjeto() {
		return expresionObjeto;
	}

	public void setExpresionObjeto(WSExpresionesContenido expresionObjeto) {
		this.expresionObjeto = expresionObjeto;
	}

	/**
	 * Orders by numRubCas, then numSecCas, then numLinCas, each parsed with Integer.parseInt and
	 * compared by subtracting; the first non-zero difference is returned. Example: this definition
	 * at 2/5/10 against another at 2/3/40 gives rub 0, then sec 5 - 3 = 2, so this one sorts after
	 * the other.
	 */
	@Override
	public int compareTo(WSDefinicionCasilla definicionCasilla) {
		try {
			// A null argument yields 0, so it counts as equal instead of throwing.
			if (definicionCasilla == null)
				return 0;

			int rub = Integer.parseInt(numRubCas) - Integer.parseInt(definicionCasilla.getNumRubCas());

			if(rub != 0)
				return rub;

			// Parsed only when rub is 0. If numRubCas differs, a non-numeric numSecCas or
			// numLinCas is never read and cannot trigger the catch below.
			int sec = Integer.parseInt(numSecCas) - Integer.parseInt(definicionCasilla.getNumSecCas());

			if(sec != 0)
				return sec;

			return Integer.parseInt(numLinCas) - Integer.parseInt(definicionCasilla.getNumLinCas());
		} catch (NumberFormatException ex) {
			// Integer.parseInt throws NumberFormatException for null, empty or non-numeric text on
			// either side, and the comparison then reports 0. A TreeSet or TreeMap keyed by these
			// objects keeps only one of two definitions that compare as 0.
			return 0;
		}
	}
}
