/*
 * Mutable carrier for one form's data. It holds scalar String, Integer and BigDecimal fields,
 * eleven lists of nested body objects, and a single nested CargaPdtBody, each reached through a
 * plain getter and setter. Nothing is computed, validated or defaulted here. Every field starts
 * null and holds whatever was last set. Lists are kept by reference, so the caller and this object
 * share the same list. The transient serviciosConsumidos field lives only in memory and is left
 * out by serializers that honour transient, such as Gson with its default settings.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;
import java.util.List;

/**
 * @descripcion: Obtiene informacion de un formulario
 * */
public class FormularioBody{
	/**
	 * None of the fields has an initializer and all are reference types, so an unset value reads
	 * as null rather than 0, false or an empty string; a form built field by field may therefore
	 * be only partly filled.
	 */
	private String identificadorFormulario;
	private String indBan;
	private String desFor;
	private String codTriBaj;
	private String codTriAlt;
	private Integer numOrdOri;
	private Integer numOrd;
	private String numRuc;
	private String perTri;
	private String codFor;
	private String numVerFor;
	private String fecPres;
	private String horPres;
	/**
	 * BigDecimal keeps the exact decimal scale of the value it receives, so compare amounts with
	 * compareTo: equals treats 10.0 and 10.00 as different because their scales differ, while
	 * compareTo returns 0 for them.
	 */
	private BigDecimal mtoPag;
	private Integer numBandeja;
	private String codOriFor;
	private String codTipFor;
	private String indValLib;
	private String codTipdetrac;
	private String codEtapa;
	private String indForAut;
	private String numNabono;
	private String codEntFin;
	private String numPedAnu;
	private String semFor;
	private Integer numIdResumen;
	private String numRucSec;
	private Integer numValPag;
	private Integer numCargaPdt;
	private Integer numIdConstancia;
	private Integer numOpebco;
	private String codIndRec;
	private String codEstado;
	private String numResrec;
	private Integer numIdReporte;
	private String numPedPro;
	private String codOriPres; 
	/**
	 * Each list has no empty default, so a form with no boletas (or no entries in any other list)
	 * returns null from its getter, not an empty list; iterate only after a null check.
	 */
	private List<BoletaBody> boletas;
	private List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList;
	private List<RectificatoriaTributoBody> rectificatoriasTributoList;
	private List<CoeficienteIGVPeriodoBody> coeficienteIGVPeriodoList;
	/**
	 * cargaPdt is a single nested object, while numCargaPdt is a separate Integer; the two setters
	 * are independent, so setting one leaves the other as it was.
	 */
	private CargaPdtBody cargaPdt;
	private List<AutoguardadoFormularioBody> autoguardadoFormularioList;
	private List<CasillaFormularioBody> casillasFormularioList;
	private List<CasillaSugeridaFinalBody> casillasSugeridasFinalesList;
	private List<DetallePagoPrevioBody> detallePagosPreviosList;
	private List<RetePercIGVList> retePercIGVList;
	private List<AnexaFormularioBody> anexasFormularioList;
	private List<DetalleCoeficienteIGVBody> detallesCoeficienteIGVList;
	/**
	 * Marked transient, so Java serialization skips it, and so does Gson with default settings;
	 * after a round trip through either, this field comes back null and must be set again in
	 * memory.
	 */
	private transient ActualServicioConsumido serviciosConsumidos;
	
	/**
	 * Returns null when never set; unlike FormularioBodyAux, this getter does not create an
	 * instance on demand.
	 */
	public ActualServicioConsumido getServiciosConsumidos() {
		return serviciosConsumidos;
	}
	public void setServiciosConsumidos(ActualServicioConsumido serviciosConsumidos) {
		this.serviciosConsumidos = serviciosConsumidos;
	}
	public String getIdentificadorFormulario() {
		return identificadorFormulario;
	}
	public void setIdentificadorFormulario(String identificadorFormulario) {
		this.identificadorFormulario = identificadorFormulario;
	}
	/**
	 * The value is boxed; assigning an unset numOrd to an int auto-unboxes null and throws
	 * NullPointerException, so check for null first. The same applies to every Integer getter
	 * here.
	 */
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
	public String getPerTri() {
		return perTri;
	}
	public void setPerTri(String perTri) {
		this.perTri = perTri;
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
	public BigDecimal getMtoPag() {
		return mtoPag;
	}
	public void setMtoPag(BigDecimal mtoPag) {
		this.mtoPag = mtoPag;
	}
	public Integer getNumBandeja() {
		return numBandeja;
	}
	public void setNumBandeja(Integer numBandeja) {
		this.numBandeja = numBandeja;
	}
	public String getCodOriFor() {
		return codOriFor;
	}
	public void setCodOriFor(String codOriFor) {
		this.codOriFor = codOriFor;
	}
	public String getCodTipFor() {
		return codTipFor;
	}
	public void setCodTipFor(String codTipFor) {
		this.codTipFor = codTipFor;
	}
	public String getIndValLib() {
		return indValLib;
	}
	public void setIndValLib(String indValLib) {
		this.indValLib = indValLib;
	}
	public String getCodTipdetrac() {
		return codTipdetrac;
	}
	public void setCodTipdetrac(String codTipdetrac) {
		this.codTipdetrac = codTipdetrac;
	}
	public String getCodEtapa() {
		return codEtapa;
	}
	public void setCodEtapa(String codEtapa) {
		this.codEtapa = codEtapa;
	}
	public String getIndForAut() {
		return indForAut;
	}
	public void setIndForAut(String indForAut) {
		this.indForAut = indForAut;
	}
	public String getNumNabono() {
		return numNabono;
	}
	public void setNumNabono(String numNabono) {
		this.numNabono = numNabono;
	}
	public String getCodEntFin() {
		return codEntFin;
	}
	public void setCodEntFin(String codEntFin) {
		this.codEntFin = codEntFin;
	}
	public String getNumPedAnu() {
		return numPedAnu;
	}
	public void setNumPedAnu(String numPedAnu) {
		this.numPedAnu = numPedAnu;
	}
	public String getSemFor() {
		return semFor;
	}
	public void setSemFor(String semFor) {
		this.semFor = semFor;
	}
	public Integer getNumIdResumen() {
		return numIdResumen;
	}
	public void setNumIdResumen(Integer numIdResumen) {
		this.numIdResumen = numIdResumen;
	}
	public String getNumRucSec() {
		return numRucSec;
	}
	public void setNumRucSec(String numRucsec) {
		this.numRucSec = numRucsec;
	}
	public Integer getNumValPag() {
		return numValPag;
	}
	public void setNumValPag(Integer numValPag) {
		this.numValPag = numValPag;
	}
	public Integer getNumCargaPdt() {
		return numCargaPdt;
	}
	public void setNumCargaPdt(Integer numCargaPdt) {
		this.numCargaPdt = numCargaPdt;
	}
	public Integer getNumIdConstancia() {
		return numIdConstancia;
	}
	public void setNumIdConstancia(Integer numIdConstancia) {
		this.numIdConstancia = numIdConstancia;
	}
	public Integer getNumOpebco() {
		return numOpebco;
	}
	public void setNumOpebco(Integer numOpebco) {
		this.numOpebco = numOpebco;
	}
	public String getCodIndRec() {
		return codIndRec;
	}
	public void setCodIndRec(String codIndRec) {
		this.codIndRec = codIndRec;
	}
	public String getCodEstado() {
		return codEstado;
	}
	public void setCodEstado(String codEstado) {
		this.codEstado = codEstado;
	}
	public String getNumResrec() {
		return numResrec;
	}
	public void setNumResrec(String numResrec) {
		this.numResrec = numResrec;
	}
	public Integer getNumIdReporte() {
		return numIdReporte;
	}
	public void setNumIdReporte(Integer numIdReporte) {
		this.numIdReporte = numIdReporte;
	}
	public String getNumPedPro() {
		return numPedPro;
	}
	public void setNumPedPro(String numPedPro) {
		this.numPedPro = numPedPro;
	}
	public String getCodOriPres() {
		return codOriPres;
	}
	public void setCodOriPres(String codOriPres) {
		this.codOriPres = codOriPres;
	}
	public List<BoletaBody> getBoletas() {
		return boletas;
	}
	/**
	 * The list passed in becomes this object's list without a copy, so later adds or removes made
	 * by the caller, or through getBoletas, change this form's contents too; the same holds for
	 * every list setter below.
	 */
	public void setBoletas(List<BoletaBody> boletas) {
		this.boletas = boletas;
	}
	public List<TributosDeclaradosPagadosBody> getTributosDeclaradosPagadosList() {
		return tributosDeclaradosPagadosList;
	}
	public void setTributosDeclaradosPagadosList(
			List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList) {
		this.tributosDeclaradosPagadosList = tributosDeclaradosPagadosList;
	}
	public List<RectificatoriaTributoBody> getRectificatoriasTributoList() {
		return rectificatoriasTributoList;
	}
	public void setRectificatoriasTributoList(
			List<RectificatoriaTributoBody> rectificatoriasTributoList) {
		this.rectificatoriasTributoList = rectificatoriasTributoList;
	}
	public List<CoeficienteIGVPeriodoBody> getCoeficienteIGVPeriodoList() {
		return coeficienteIGVPeriodoList;
	}
	public void setCoeficienteIGVPeriodoList(
			List<CoeficienteIGVPeriodoBody> coeficienteIGVPeriodoList) {
		this.coeficienteIGVPeriodoList = coeficienteIGVPeriodoList;
	}
	public CargaPdtBody getCargaPdt() {
		return cargaPdt;
	}
	public void setCargaPdt(CargaPdtBody cargaPdt) {
		this.cargaPdt = cargaPdt;
	}
	public List<AutoguardadoFormularioBody> getAutoguardadoFormularioList() {
		return autoguardadoFormularioList;
	}
	public void setAutoguardadoFormularioList(
			List<AutoguardadoFormularioBody> autoguardadoFormularioList) {
		this.autoguardadoFormularioList = autoguardadoFormularioList;
	}
	public List<CasillaFormularioBody> getCasillasFormularioList() {
		return casillasFormularioList;
	}
	public void setCasillasFormularioList(
			List<CasillaFormularioBody> casillasFormularioList) {
		this.casillasFormularioList = casillasFormularioList;
	}
	public List<CasillaSugeridaFinalBody> getCasillasSugeridasFinalesList() {
		return casillasSugeridasFinalesList;
	}
	public void setCasillasSugeridasFinalesList(
			List<CasillaSugeridaFinalBody> casillasSugeridasFinalesList) {
		this.casillasSugeridasFinalesList = casillasSugeridasFinalesList;
	}
	public List<DetallePagoPrevioBody> getDetallePagosPreviosList() {
		return detallePagosPreviosList;
	}
	public void setDetallePagosPreviosList(
			List<DetallePagoPrevioBody> detallePagosPreviosList) {
		this.detallePagosPreviosList = detallePagosPreviosList;
	}
	public List<DetalleCoeficienteIGVBody> getDetallesCoeficienteIGVList() {
		return detallesCoeficienteIGVList;
	}
	public void setDetallesCoeficienteIGVList(
			List<DetalleCoeficienteIGVBody> detallesCoeficienteIGVList) {
		this.detallesCoeficienteIGVList = detallesCoeficienteIGVList;
	}
	/**
	 * numOrdOri and numOrd are set independently; nothing in this class copies one into the other
	 * or keeps them consistent.
	 */
	public Integer getNumOrdOri() {
		return numOrdOri;
	}
	public void setNumOrdOri(Integer numOrdOri) {
		this.numOrdOri = numOrdOri;
	}
	public List<RetePercIGVList> getRetePercIGVList() {
		return retePercIGVList;
	}
	public void setRetePercIGVList(List<RetePercIGVList> retePercIGVList) {
		this.retePercIGVList = retePercIGVList;
	}
	public List<AnexaFormularioBody> getAnexasFormularioList() {
		return anexasFormularioList;
	}
	public void setAnexasFormularioList(
			List<AnexaFormularioBody> anexasFormularioList) {
		this.anexasFormularioList = anexasFormularioList;
	}
	public String getIndBan() {
		return indBan;
	}
	public void setIndBan(String indBan) {
		this.indBan = indBan;
	}
	public String getCodTriBaj() {
		return codTriBaj;
	}
	public void setCodTriBaj(String codTriBaj) {
		this.codTriBaj = codTriBaj;
	}
	public String getCodTriAlt() {
		return codTriAlt;
	}
	public void setCodTriAlt(String codTriAlt) {
		this.codTriAlt = codTriAlt;
	}
	public String getDesFor() {
		return desFor;
	}
	public void setDesFor(String desFor) {
		this.desFor = desFor;
	}

	
}
