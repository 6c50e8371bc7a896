package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Holds only numRectif, as text, and it stays null until set.
 */
public class RectificatoriaTributoPKBody {
	private String numRectif;

	/**
	 * @return the numRectif
	 */
	public String getNumRectif() {
		return numRectif;
	}

	/**
	 * @param numRectif the numRectif to set
	 */
	public void setNumRectif(String numRectif) {
		this.numRectif = numRectif;
	}
}
