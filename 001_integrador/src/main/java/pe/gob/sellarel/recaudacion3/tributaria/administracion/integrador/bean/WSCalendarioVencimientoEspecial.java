package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Dates are Strings. vesFecvto and fechaVencimientoEspecial are stored separately, and neither is
 * derived from the other here.
 */
public class WSCalendarioVencimientoEspecial  implements Serializable {

	
	private String vesNumruc;
	private String vesCodtri;
	private String vesPerpag ;
	/**
	 * Primitive short, so an unset value reads 0 while the String fields read null. Values outside
	 * -32768 to 32767 cannot be stored.
	 */
	private short vesFormul ;
	private String vesFecvto ;
	private String fechaVencimientoEspecial;

	/**
	 * @return the vesNumruc
	 */
	public String getVesNumruc() {
		return vesNumruc;
	}
	/**
	 * @param vesNumruc the vesNumruc to set
	 */
	public void setVesNumruc(String vesNumruc) {
		this.vesNumruc = vesNumruc;
	}
	/**
	 * @return the vesCodtri
	 */
	public String getVesCodtri() {
		return vesCodtri;
	}
	/**
	 * @param vesCodtri the vesCodtri to set
	 */
	public void setVesCodtri(String vesCodtri) {
		this.vesCodtri = vesCodtri;
	}
	/**
	 * @return the vesPerpag
	 */
	public String getVesPerpag() {
		return vesPerpag;
	}
	/**
	 * @param vesPerpag the vesPerpag to set
	 */
	public void setVesPerpag(String vesPerpag) {
		this.vesPerpag = vesPerpag;
	}
	/**
	 * @return the vesFormul
	 */
	public short getVesFormul() {
		return vesFormul;
	}
	/**
	 * @param vesFormul the vesFormul to set
	 */
	public void setVesFormul(short vesFormul) {
		this.vesFormul = vesFormul;
	}
	/**
	 * @return the vesFecvto
	 */
	public String getVesFecvto() {
		return vesFecvto;
	}
	/**
	 * @param vesFecvto the vesFecvto to set
	 */
	public void setVesFecvto(String vesFecvto) {
		this.vesFecvto = vesFecvto;
	}
	/**
	 * @return the fechaVencimientoEspecial
	 */
	public String getFechaVencimientoEspecial() {
		return fechaVencimientoEspecial;
	}
	/**
	 * @param fechaVencimientoEspecial the fechaVencimientoEspecial to set
	 */
	public void setFechaVencimientoEspecial(String fechaVencimientoEspecial) {
		this.fechaVencimientoEspecial = fechaVencimientoEspecial;
	}

}
