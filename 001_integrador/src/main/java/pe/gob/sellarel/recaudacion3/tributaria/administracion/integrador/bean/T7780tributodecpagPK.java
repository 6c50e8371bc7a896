/*
 * Serializable key of a primitive long numOrd, which reads 0 until set, and a String codTri.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

public class T7780tributodecpagPK implements  Serializable
{
	private long numOrd;
	private String codTri;
	
	public long getNumOrd() {
		return numOrd;
	}
	public void setNumOrd(long numOrd) {
		this.numOrd = numOrd;
	}
	public String getCodTri() {
		return codTri;
	}
	public void setCodTri(String codTri) {
		this.codTri = codTri;
	}
}
