/*
 * A previous declaration with three codes and three lists (declared and paid taxes, boxes, IGV
 * retentions and perceptions), all read-only here. Each getter returns the stored list, which may
 * be null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Declaracion anterior del periodo.
 */
public class WSHistoricoDeclaracion {
	private String codTipfor;
	private String codMedpre;
	private String codIndrec;
	/**
	 * The element types are used as named; this class does not convert between them and the *Body
	 * beans.
	 */
	private List<T7780tributodecpag> tributoDeclaradosPagados;
	private List<WSHistoricoDeclaracionFormatoCasilla> casillasFormularioList;
	private List<RetePercIGVList> retePercIgvList;

	public String getCodTipfor() {
		return codTipfor;
	}

	public String getCodMedpre() {
		return codMedpre;
	}

	public String getCodIndrec() {
		return codIndrec;
	}

	public List<T7780tributodecpag> getTributoDeclaradosPagados() {
		return tributoDeclaradosPagados;
	}

	public List<WSHistoricoDeclaracionFormatoCasilla> getCasillasFormularioList() {
		return casillasFormularioList;
	}

	public List<RetePercIGVList> getRetePercIgvList() {
		return retePercIgvList;
	}
}
