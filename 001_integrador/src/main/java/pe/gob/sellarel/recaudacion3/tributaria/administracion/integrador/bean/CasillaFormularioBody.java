/*
 * Pairs a box key with its value text and two type codes. The full constructor sets all five
 * fields and the empty one leaves them null. Afterwards only the box type can change, and readers
 * get just the key and the value.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Casilla de la declaracion con su valor (desValcas) y sus tipos de casilla y de campo.
 */
public class CasillaFormularioBody {
	private CasillaFormularioPKBody casillasFormularioPK;
	private String codTipcas;
	private String perTri;
	private String desValcas;
	private String codTipcam;

	public CasillaFormularioBody() {
	}

	/**
	 * Assigns the arguments in order with no checks. Both type codes are Strings, so passing them
	 * in the wrong order still compiles.
	 */
	public CasillaFormularioBody(CasillaFormularioPKBody casillasFormularioPK, String codTipcas, String perTri, String desValcas, String codTipcam) {
		this.casillasFormularioPK = casillasFormularioPK;
		this.codTipcas = codTipcas;
		this.perTri = perTri;
		this.desValcas = desValcas;
		this.codTipcam = codTipcam;
	}

	public CasillaFormularioPKBody getCasillasFormularioPK() {
		return casillasFormularioPK;
	}

	public void setCodTipcas(String codTipcas) {
		this.codTipcas = codTipcas;
	}

	public String getDesValcas() {
		return desValcas;
	}
}
