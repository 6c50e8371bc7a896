package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Declaracion anterior del periodo.
 */
public class WSHistoricoDeclaracion {
	private String codTipfor;
	private String codMedpre;
	private String codIndrec;
	private List<T7780tributodecpag> tributoDeclaradosPagados;
	private List<WSHistoricoDeclaracionFormatoCasilla> casillasFormularioList;
	private List<RetePercIGVList> retePercIgvList;

	public String getCodTipfor() {
		return codTipfor;
	}

	public void setCodTipfor(String codTipfor) {
		this.codTipfor = codTipfor;
	}

	public String getCodMedpre() {
		return codMedpre;
	}

	public void setCodMedpre(String codMedpre) {
		this.codMedpre = codMedpre;
	}

	public String getCodIndrec() {
		return codIndrec;
	}

	public void setCodIndrec(String codIndrec) {
		this.codIndrec = codIndrec;
	}

	public List<T7780tributodecpag> getTributoDeclaradosPagados() {
		return tributoDeclaradosPagados;
	}

	public void setTributoDeclaradosPagados(List<T7780tributodecpag> tributoDeclaradosPagados) {
		this.tributoDeclaradosPagados = tributoDeclaradosPagados;
	}

	public List<WSHistoricoDeclaracionFormatoCasilla> getCasillasFormularioList() {
		return casillasFormularioList;
	}

	public void setCasillasFormularioList(List<WSHistoricoDeclaracionFormatoCasilla> casillasFormularioList) {
		this.casillasFormularioList = casillasFormularioList;
	}

	public List<RetePercIGVList> getRetePercIgvList() {
		return retePercIgvList;
	}

	public void setRetePercIgvList(List<RetePercIGVList> retePercIgvList) {
		this.retePercIgvList = retePercIgvList;
	}
}
