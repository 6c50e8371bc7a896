/*
 * Gets its state only through a constructor, because it has no setters. Readers get the key and
 * the final value; the suggested value, the validity indicator and the period are stored but have
 * no getter here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Valor final (desCasfin) y valor sugerido por los servicios (desCassug) de una casilla.
 */
public class CasillaSugeridaFinalBody {
	private CasillaSugeridaFinalPKBody casillasSugeridasFinalesPK;
	private String indVig;
	private String desCasfin;
	private String desCassug;
	private String perTri;

	public CasillaSugeridaFinalBody() {
	}

	/**
	 * desCasfin and desCassug are adjacent String parameters, so swapping the final and suggested
	 * values compiles without complaint.
	 */
	public CasillaSugeridaFinalBody(CasillaSugeridaFinalPKBody casillasSugeridasFinalesPK, String indVig, String desCasfin, String desCassug, String perTri) {
		this.casillasSugeridasFinalesPK = casillasSugeridasFinalesPK;
		this.indVig = indVig;
		this.desCasfin = desCasfin;
		this.desCassug = desCassug;
		this.perTri = perTri;
	}

	public CasillaSugeridaFinalPKBody getCasillasSugeridasFinalesPK() {
		return casillasSugeridasFinalesPK;
	}

	public String getDesCasfin() {
		return desCasfin;
	}
}
