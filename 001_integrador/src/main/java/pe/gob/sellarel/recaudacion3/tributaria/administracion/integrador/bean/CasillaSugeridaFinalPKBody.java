package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Clave de una casilla sugerida: numero de orden y numero de casilla.
 */
public class CasillaSugeridaFinalPKBody {
	private String numOrd;
	private String numCas;

	public CasillaSugeridaFinalPKBody() {
	}

	public CasillaSugeridaFinalPKBody(String numOrd, String numCas) {
		this.numOrd = numOrd;
		this.numCas = numCas;
	}

	public String getNumCas() {
		return numCas;
	}
}
