package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Every value, including date, time, amount and RUC, is held as a String with no format or length
 * check. Parsing and validation fall to the caller.
 */
public class TramaQABody {
	
	private String numeroPago;
	private String codEntFinan;
	private String tipoOpera;
	private String numOperaBanco;
	/**
	 * Date and time arrive as separate strings, and either can be null independently of the other.
	 */
	private String fechaPago;
	private String horaPago;
	private String numRuc;
	/**
	 * The amount is text. Converting it with new BigDecimal keeps its exact decimal digits, which
	 * a double would not.
	 */
	private String impPago;
	private String codRespBanco;
	private String tipoServicio;
	
	/**
	 * @return the numeroPago
	 */
	public String getNumeroPago() {
		return numeroPago;
	}
	/**
	 * @param numeroPago the numeroPago to set
	 */
	public void setNumeroPago(String numeroPago) {
		this.numeroPago = numeroPago;
	}
	/**
	 * @return the codEntFinan
	 */
	public String getCodEntFinan() {
		return codEntFinan;
	}
	/**
	 * @param codEntFinan the codEntFinan to set
	 */
	public void setCodEntFinan(String codEntFinan) {
		this.codEntFinan = codEntFinan;
	}
	/**
	 * @return the tipoOpera
	 */
	public String getTipoOpera() {
		return tipoOpera;
	}
	/**
	 * @param tipoOpera the tipoOpera to set
	 */
	public void setTipoOpera(String tipoOpera) {
		this.tipoOpera = tipoOpera;
	}
	/**
	 * @return the numOperaBanco
	 */
	public String getNumOperaBanco() {
		return numOperaBanco;
	}
	/**
	 * @param numOperaBanco the numOperaBanco to set
	 */
	public void setNumOperaBanco(String numOperaBanco) {
		this.numOperaBanco = numOperaBanco;
	}
	/**
	 * @return the fechaPago
	 */
	public String getFechaPago() {
		return fechaPago;
	}
	/**
	 * @param fecPago the fechaPago to set
	 */
	public void setFechaPago(String fecPago) {
		this.fechaPago = fecPago;
	}
	/**
	 * @return the horaPago
	 */
	public String getHoraPago() {
		return horaPago;
	}
	/**
	 * @param horaPago the horaPago to set
	 */
	public void setHoraPago(String horaPago) {
		this.horaPago = horaPago;
	}
	/**
	 * @return the numRuc
	 */
	public String getNumRuc() {
		return numRuc;
	}
	/**
	 * @param numRuc the numRuc to set
	 */
	public void setNumRuc(String numRuc) {
		this.numRuc = numRuc;
	}
	/**
	 * @return the impPago
	 */
	public String getImpPago() {
		return impPago;
	}
	/**
	 * @param impPago the impPago to set
	 */
	public void setImpPago(String impPago) {
		this.impPago = impPago;
	}
	/**
	 * @return the codRespBanco
	 */
	public String getCodRespBanco() {
		return codRespBanco;
	}
	/**
	 * @param codRespBanco the codRespBanco to set
	 */
	public void setCodRespBanco(String codRespBanco) {
		this.codRespBanco = codRespBanco;
	}
	/**
	 * @return the tipoServicio
	 */
	public String getTipoServicio() {
		return tipoServicio;
	}
	/**
	 * @param tipoServicio the tipoServicio to set
	 */
	public void setTipoServicio(String tipoServicio) {
		this.tipoServicio = tipoServicio;
	}
	
	
	
}
