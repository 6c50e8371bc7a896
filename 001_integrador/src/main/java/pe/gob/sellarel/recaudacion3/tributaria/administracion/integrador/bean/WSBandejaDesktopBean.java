/*
 * Carries one bandeja entry: its number, tax period and form code, plus the form content as a
 * DatoFormulario and a form description. The transient modifier splits these in two: a serializer
 * that honors it writes only the first three values, so a rebuilt copy has the content and
 * description null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;

public class WSBandejaDesktopBean {
	
	private Long numBandeja; 			 // Numero de bandeja
	private Integer perTri; 			 // Periodo tributario
	private String codFor; 				 // Codigo de formulario
	/**
	 * Transient, so it is left out wherever the modifier is honored and must be set again after
	 * such a round trip.
	 */
	private transient DatoFormulario contenido;     //Contenido
	private transient String desFor;
	
	public WSBandejaDesktopBean(Long numBandeja, Integer perTri,
			String codFor, DatoFormulario contenido, String desFor) {
		super();
		this.numBandeja = numBandeja;
		this.perTri = perTri;
		this.codFor = codFor;
		this.contenido = contenido;
		this.desFor = desFor;
	}
	
	/**
	 * Leaves every field null; the setters fill it afterwards.
	 */
	public WSBandejaDesktopBean() {}
	
	public String getDesFor() {
		return desFor;
	}
	public void setDesFor(String desFor) {
		this.desFor = desFor;
	}
	public DatoFormulario getContenido() {
		return contenido;
	}

	public void setContenido(DatoFormulario contenido) {
		this.contenido = contenido;
	}

	public Long getNumBandeja() {
		return numBandeja;
	}
	public void setNumBandeja(Long numBandeja) {
		this.numBandeja = numBandeja;
	}
	public Integer getPerTri() {
		return perTri;
	}
	public void setPerTri(Integer perTri) {
		this.perTri = perTri;
	}
	public String getCodFor() {
		return codFor;
	}
	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

}
