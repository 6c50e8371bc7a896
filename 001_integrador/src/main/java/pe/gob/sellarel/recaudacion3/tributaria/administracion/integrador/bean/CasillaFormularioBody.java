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

	public void setCasillasFormularioPK(CasillaFormularioPKBody casillasFormularioPK) {
		this.casillasFormularioPK = casillasFormularioPK;
	}

	public String getCodTipcas() {
		return codTipcas;
	}

	public void setCodTipcas(String codTipcas) {
		this.codTipcas = codTipcas;
	}

	public String getPerTri() {
		return perTri;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public String getDesValcas() {
		return desValcas;
	}

	public void setDesValcas(String desValcas) {
		this.desValcas = desValcas;
	}

	public String getCodTipcam() {
		return codTipcam;
	}

	public void setCodTipcam(String codTipcam) {
		this.codTipcam = codTipcam;
	}
}
