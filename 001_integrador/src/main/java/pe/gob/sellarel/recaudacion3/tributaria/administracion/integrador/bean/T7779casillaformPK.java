/*
 * Serializable key pairing an int numOrd with a String numCas.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

public class T7779casillaformPK implements Serializable 
{

	/**
	 * Primitive, so it reads 0 until set, while numCas stays null.
	 */
	private int numOrd;
	private String numCas;

	public int getNumOrd() {
		return numOrd;
	}

	public void setNumOrd(int numOrd) {
		this.numOrd = numOrd;
	}

	public String getNumCas() {
		return numCas;
	}

	public void setNumCas(String numCas) {
		this.numCas = numCas;
	}
}
