/*
 * Carries the data of one payment slip and is almost write-only. Nearly every field has only a
 * setter; just the amount, the form code and the list of declared and paid taxes can be read back.
 * The slip embeds its own box list and tax list in the same shape a declaration uses. No field
 * gets a default or a check, so anything never set stays null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Boleta de pago (formulario 1662) que acompana a una declaracion. El monto viaja como texto.
 */
public class BoletaBody {
	/**
	 * Numeric identifiers use Integer rather than int, so an order number that was never set reads
	 * as null instead of 0.
	 */
	private Integer numOrdOri;
	private String indBan;
	private Integer numOrd;
	private String numRuc;
	private String numRucSec;
	private String fecPres;
	private String horPres;
	private String perTri;
	private String semFor;
	/**
	 * A single Character, not a String, so it holds exactly one character or null.
	 */
	private Character codIndRec;
	private String codOriFor;
	private String codOriPres;
	private String codTipFor;
	private Integer numValPag;
	/**
	 * The amount is text, so code that adds or compares amounts must parse it, for example with
	 * new BigDecimal(getMtoPag()). A null or badly formatted value throws at that point, not here.
	 */
	private String mtoPag;
	private String codTipdetrac;
	private String codEstado;
	private String codEtapa;
	private Integer numIdConstancia;
	private Integer numIdResumen;
	private String numNabono;
	private String numResrec;
	private String indValLib;
	private String numPedPro;
	private String numPedAnu;
	private String indForAut;
	private String codEntFin;
	private String numOpebco;
	private Integer numBandeja;
	private Integer numCargaPdt;
	private String codMedpag;
	private String nomEntFin;
	/**
	 * Dates and times, such as the presentation date and hour kept in separate fields, are plain
	 * strings with no format enforced by this class.
	 */
	private String fecPago;
	/**
	 * The form code and its version are separate strings, and only the code has a getter.
	 */
	private String codFor;
	private String numVerFor;
	/**
	 * Both lists are stored by reference without copying, so later changes the caller makes to a
	 * list passed in are visible through this slip.
	 */
	private List<CasillaFormularioBody> casillasFormularioList;
	private List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList;

	public void setNumOrdOri(Integer numOrdOri) {
		this.numOrdOri = numOrdOri;
	}

	public void setIndBan(String indBan) {
		this.indBan = indBan;
	}

	public void setNumOrd(Integer numOrd) {
		this.numOrd = numOrd;
	}

	public void setNumRuc(String numRuc) {
		this.numRuc = numRuc;
	}

	public void setNumRucSec(String numRucSec) {
		this.numRucSec = numRucSec;
	}

	public void setFecPres(String fecPres) {
		this.fecPres = fecPres;
	}

	public void setHorPres(String horPres) {
		this.horPres = horPres;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public void setSemFor(String semFor) {
		this.semFor = semFor;
	}

	public void setCodIndRec(Character codIndRec) {
		this.codIndRec = codIndRec;
	}

	public void setCodOriFor(String codOriFor) {
		this.codOriFor = codOriFor;
	}

	public void setCodOriPres(String codOriPres) {
		this.codOriPres = codOriPres;
	}

	public void setCodTipFor(String codTipFor) {
		this.codTipFor = codTipFor;
	}

	public void setNumValPag(Integer numValPag) {
		this.numValPag = numValPag;
	}

	public String getMtoPag() {
		return mtoPag;
	}

	public void setMtoPag(String mtoPag) {
		this.mtoPag = mtoPag;
	}

	public void setCodTipdetrac(String codTipdetrac) {
		this.codTipdetrac = codTipdetrac;
	}

	public void setCodEstado(String codEstado) {
		this.codEstado = codEstado;
	}

	public void setCodEtapa(String codEtapa) {
		this.codEtapa = codEtapa;
	}

	public void setNumIdConstancia(Integer numIdConstancia) {
		this.numIdConstancia = numIdConstancia;
	}

	public void setNumIdResumen(Integer numIdResumen) {
		this.numIdResumen = numIdResumen;
	}

	public void setNumNabono(String numNabono) {
		this.numNabono = numNabono;
	}

	public void setNumResrec(String numResrec) {
		this.numResrec = numResrec;
	}

	public void setIndValLib(String indValLib) {
		this.indValLib = indValLib;
	}

	public void setNumPedPro(String numPedPro) {
		this.numPedPro = numPedPro;
	}

	public void setNumPedAnu(String numPedAnu) {
		this.numPedAnu = numPedAnu;
	}

	public void setIndForAut(String indForAut) {
		this.indForAut = indForAut;
	}

	public void setCodEntFin(String codEntFin) {
		this.codEntFin = codEntFin;
	}

	public void setNumOpebco(String numOpebco) {
		this.numOpebco = numOpebco;
	}

	public void setNumBandeja(Integer numBandeja) {
		this.numBandeja = numBandeja;
	}

	public void setNumCargaPdt(Integer numCargaPdt) {
		this.numCargaPdt = numCargaPdt;
	}

	public void setCodMedpag(String codMedpag) {
		this.codMedpag = codMedpag;
	}

	public void setNomEntFin(String nomEntFin) {
		this.nomEntFin = nomEntFin;
	}

	public void setFecPago(String fecPago) {
		this.fecPago = fecPago;
	}

	public String getCodFor() {
		return codFor;
	}

	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

	public void setNumVerFor(String numVerFor) {
		this.numVerFor = numVerFor;
	}

	/**
	 * The box list has a setter but no getter in this class.
	 */
	public void setCasillasFormularioList(List<CasillaFormularioBody> casillasFormularioList) {
		this.casillasFormularioList = casillasFormularioList;
	}

	/**
	 * Returns the stored list itself, or null if it was never set, so callers iterating over it
	 * must handle null.
	 */
	public List<TributosDeclaradosPagadosBody> getTributosDeclaradosPagadosList() {
		return tributosDeclaradosPagadosList;
	}

	public void setTributosDeclaradosPagadosList(List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList) {
		this.tributosDeclaradosPagadosList = tributosDeclaradosPagadosList;
	}
}
