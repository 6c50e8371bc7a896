package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Clave de una casilla de la declaracion: su numero.
 */
public class CasillaFormularioPKBody {
	private Integer numCas;

	public CasillaFormularioPKBody() {
	}

	public CasillaFormularioPKBody(Integer numCas) {
		this.numCas = numCas;
	}

	public Integer getNumCas() {
		return numCas;
	}
}
