package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Boleta de pago (formulario 1662) que acompana a una declaracion. El monto viaja como texto.
 */
public class BoletaBody {
	private Integer numOrdOri;
	private String indBan;
	private Integer numOrd;
	private String numRuc;
	private String numRucSec;
	private String fecPres;
	private String horPres;
	private String perTri;
	private String semFor;
	private Character codIndRec;
	private String codOriFor;
	private String codOriPres;
	private String codTipFor;
	private Integer numValPag;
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
	private String fecPago;
	private String codFor;
	private String numVerFor;
	private List<CasillaFormularioBody> casillasFormularioList;
	private List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList;

	public Integer getNumOrdOri() {
		return numOrdOri;
	}

	public void setNumOrdOri(Integer numOrdOri) {
		this.numOrdOri = numOrdOri;
	}

	public String getIndBan() {
		return indBan;
	}

	public void setIndBan(String indBan) {
		this.indBan = indBan;
	}

	public Integer getNumOrd() {
		return numOrd;
	}

	public void setNumOrd(Integer numOrd) {
		this.numOrd = numOrd;
	}

	public String getNumRuc() {
		return numRuc;
	}

	public void setNumRuc(String numRuc) {
		this.numRuc = numRuc;
	}

	public String getNumRucSec() {
		return numRucSec;
	}

	public void setNumRucSec(String numRucSec) {
		this.numRucSec = numRucSec;
	}

	public String getFecPres() {
		return fecPres;
	}

	public void setFecPres(String fecPres) {
		this.fecPres = fecPres;
	}

	public String getHorPres() {
		return horPres;
	}

	public void setHorPres(String horPres) {
		this.horPres = horPres;
	}

	public String getPerTri() {
		return perTri;
	}

	public void setPerTri(String perTri) {
		this.perTri = perTri;
	}

	public String getSemFor() {
		return semFor;
	}

	public void setSemFor(String semFor) {
		this.semFor = semFor;
	}

	public Character getCodIndRec() {
		return codIndRec;
	}

	public void setCodIndRec(Character codIndRec) {
		this.codIndRec = codIndRec;
	}

	public String getCodOriFor() {
		return codOriFor;
	}

	public void setCodOriFor(String codOriFor) {
		this.codOriFor = codOriFor;
	}

	public String getCodOriPres() {
		return codOriPres;
	}

	public void setCodOriPres(String codOriPres) {
		this.codOriPres = codOriPres;
	}

	public String getCodTipFor() {
		return codTipFor;
	}

	public void setCodTipFor(String codTipFor) {
		this.codTipFor = codTipFor;
	}

	public Integer getNumValPag() {
		return numValPag;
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

	public String getCodTipdetrac() {
		return codTipdetrac;
	}

	public void setCodTipdetrac(String codTipdetrac) {
		this.codTipdetrac = codTipdetrac;
	}

	public String getCodEstado() {
		return codEstado;
	}

	public void setCodEstado(String codEstado) {
		this.codEstado = codEstado;
	}

	public String getCodEtapa() {
		return codEtapa;
	}

	public void setCodEtapa(String codEtapa) {
		this.codEtapa = codEtapa;
	}

	public Integer getNumIdConstancia() {
		return numIdConstancia;
	}

	public void setNumIdConstancia(Integer numIdConstancia) {
		this.numIdConstancia = numIdConstancia;
	}

	public Integer getNumIdResumen() {
		return numIdResumen;
	}

	public void setNumIdResumen(Integer numIdResumen) {
		this.numIdResumen = numIdResumen;
	}

	public String getNumNabono() {
		return numNabono;
	}

	public void setNumNabono(String numNabono) {
		this.numNabono = numNabono;
	}

	public String getNumResrec() {
		return numResrec;
	}

	public void setNumResrec(String numResrec) {
		this.numResrec = numResrec;
	}

	public String getIndValLib() {
		return indValLib;
	}

	public void setIndValLib(String indValLib) {
		this.indValLib = indValLib;
	}

	public String getNumPedPro() {
		return numPedPro;
	}

	public void setNumPedPro(String numPedPro) {
		this.numPedPro = numPedPro;
	}

	public String getNumPedAnu() {
		return numPedAnu;
	}

	public void setNumPedAnu(String numPedAnu) {
		this.numPedAnu = numPedAnu;
	}

	public String getIndForAut() {
		return indForAut;
	}

	public void setIndForAut(String indForAut) {
		this.indForAut = indForAut;
	}

	public String getCodEntFin() {
		return codEntFin;
	}

	public void setCodEntFin(String codEntFin) {
		this.codEntFin = codEntFin;
	}

	public String getNumOpebco() {
		return numOpebco;
	}

	public void setNumOpebco(String numOpebco) {
		this.numOpebco = numOpebco;
	}

	public Integer getNumBandeja() {
		return numBandeja;
	}

	public void setNumBandeja(Integer numBandeja) {
		this.numBandeja = numBandeja;
	}

	public Integer getNumCargaPdt() {
		return numCargaPdt;
	}

	public void setNumCargaPdt(Integer numCargaPdt) {
		this.numCargaPdt = numCargaPdt;
	}

	public String getCodMedpag() {
		return codMedpag;
	}

	public void setCodMedpag(String codMedpag) {
		this.codMedpag = codMedpag;
	}

	public String getNomEntFin() {
		return nomEntFin;
	}

	public void setNomEntFin(String nomEntFin) {
		this.nomEntFin = nomEntFin;
	}

	public String getFecPago() {
		return fecPago;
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

	public String getNumVerFor() {
		return numVerFor;
	}

	public void setNumVerFor(String numVerFor) {
		this.numVerFor = numVerFor;
	}

	public List<CasillaFormularioBody> getCasillasFormularioList() {
		return casillasFormularioList;
	}

	public void setCasillasFormularioList(List<CasillaFormularioBody> casillasFormularioList) {
		this.casillasFormularioList = casillasFormularioList;
	}

	public List<TributosDeclaradosPagadosBody> getTributosDeclaradosPagadosList() {
		return tributosDeclaradosPagadosList;
	}

	public void setTributosDeclaradosPagadosList(List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList) {
		this.tributosDeclaradosPagadosList = tributosDeclaradosPagadosList;
	}
}
