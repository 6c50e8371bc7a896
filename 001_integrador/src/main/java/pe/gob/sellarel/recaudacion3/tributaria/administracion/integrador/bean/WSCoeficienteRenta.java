package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;
import java.util.Map;

/**
 * Result holder. BigDecimal, Long and Map fields are null until set, and the boolean flags start
 * false.
 */
public class WSCoeficienteRenta {

	/*** Coeficiente calculado ***/
	private BigDecimal coeficiente;
	
	/*** Ingresos netos calculados ***/
	private BigDecimal ingNetos;
	
	/*** Ingreso Calculado ***/
	private String ingCalc;
	
	/*** Numero de Registro de Intendencia RI ***/
	private String numRI;
	
	/*** Fecha notificacion de previo registrado */
	private Long fecNotif;
	
	/** Coeficiente Aprobado */
	private BigDecimal coefiAprobado;
	
	/** Flags si existe NRI  */
	private boolean TIENERI;
	
	/** Flags si el coeficiente calculado por el sistema es menor a GACCO  */
	private boolean coefCalcMenorTabla;
	
	/** Flags si el Contribuyente ha presentado el 625 antes de presentar el 614 */
	private boolean FORMULARIO625;
	
	/**
	 * Set separately from parametrosFactor; nothing here derives one from the other.
	 */
	private BigDecimal PARAMETRO_FACTOR;
	
	private Map<String, String> parametrosFactor;
	
	/**
	 * TIENERI, coefCalcMenorTabla and FORMULARIO625 have getters but no setters. After this
	 * constructor they stay false unless assigned through field access.
	 */
	public WSCoeficienteRenta() { }
	
	/**
	 * @return the TIENERI
	 */
	public boolean getTIENERI() {
		return this.TIENERI;
	}
	
	public BigDecimal getPARAMETRO_FACTOR() {
		return PARAMETRO_FACTOR;
	}

	/**
	 * The parameter differs from the field only in case, so the unqualified assignment targets the
	 * field. Renaming the parameter to match exactly would make it assign to itself.
	 */
	public void setPARAMETRO_FACTOR(BigDecimal paRAMETRO_FACTOR) {
		PARAMETRO_FACTOR = paRAMETRO_FACTOR;
	}

	/**
	 * @return the coefCalcMenorTabla
	 */
	public boolean getCoefCalcMenorTabla() {
		return this.coefCalcMenorTabla;
	}
	
	/**
	 * @return the FORMULARIO625
	 */
	public boolean getFORMULARIO625() {
		return FORMULARIO625;
	}
	
	/**
	 * @return the coeficiente
	 */
	public BigDecimal getCoeficiente() {
		return coeficiente;
	}
	/**
	 * @param coeficiente the coeficiente to set
	 */
	public void setCoeficiente(BigDecimal coeficiente) {
		this.coeficiente = coeficiente;
	}
	/**
	 * @return the ingNetos
	 */
	public BigDecimal getIngNetos() {
		return ingNetos;
	}
	/**
	 * @param ingNetos the ingNetos to set
	 */
	public void setIngNetos(BigDecimal ingNetos) {
		this.ingNetos = ingNetos;
	}
	/**
	 * @return the ingCalc
	 */
	public String getIngCalc() {
		return ingCalc;
	}
	/**
	 * @param ingCalc the ingCalc to set
	 */
	public void setIngCalc(String ingCalc) {
		this.ingCalc = ingCalc;
	}
	/**
	 * @return the numRI
	 */
	public String getNumRI() {
		return numRI;
	}
	/**
	 * @param numRI the numRI to set
	 */
	public void setNumRI(String numRI) {
		this.numRI = numRI;
	}
	/**
	 * @return the fecNotif
	 */
	public Long getFecNotif() {
		return fecNotif;
	}
	/**
	 * @param fecNotif the fecNotif to set
	 */
	public void setFecNotif(Long fecNotif) {
		this.fecNotif = fecNotif;
	}
	/**
	 * @return the coefiAprobado
	 */
	public BigDecimal getCoefiAprobado() {
		return coefiAprobado;
	}
	/**
	 * @param coefiAprobado the coefiAprobado to set
	 */
	public void setCoefiAprobado(BigDecimal coefiAprobado) {
		this.coefiAprobado = coefiAprobado;
	}

	/**
	 * @return the parametrosFactor
	 */
	public Map<String, String> getParametrosFactor() {
		return parametrosFactor;
	}

	/**
	 * @param parametrosFactor the parametrosFactor to set
	 */
	public void setParametrosFactor(Map<String, String> parametrosFactor) {
		// The map is stored and returned as the same reference, with no copy. Later changes made
		// by the caller show through this object.
		this.parametrosFactor = parametrosFactor;
	}
}
