package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Values are kept as given: dates and times as strings, the rate as BigDecimal. Nothing here
 * validates or converts them.
 */
public class Tvt {

	private String tvtCodtri;
	private String tvtSispag;
	private String tvtIndfre;
	private String tvtIndzon;
	/**
	 * BigDecimal equals also compares scale, so 0.18 and 0.180 are not equal. Compare rates with
	 * compareTo.
	 */
	private BigDecimal tvtTasa;
	/**
	 * The validity date is text, so comparing two such strings orders them by character, not by
	 * date, unless their format happens to sort that way.
	 */
	private String tvtFvigta;
	private String tvtUserna;
	private String tvtFecact;
	private String tvtHoract;

	/**
	 * @return the tvtCodtri
	 */
	public String getTvtCodtri() {
		return tvtCodtri;
	}
	/**
	 * @param tvtCodtri the tvtCodtri to set
	 */
	public void setTvtCodtri(String tvtCodtri) {
		this.tvtCodtri = tvtCodtri;
	}
	/**
	 * @return the tvtSispag
	 */
	public String getTvtSispag() {
		return tvtSispag;
	}
	/**
	 * @param tvtSispag the tvtSispag to set
	 */
	public void setTvtSispag(String tvtSispag) {
		this.tvtSispag = tvtSispag;
	}
	/**
	 * @return the tvtIndfre
	 */
	public String getTvtIndfre() {
		return tvtIndfre;
	}
	/**
	 * @param tvtIndfre the tvtIndfre to set
	 */
	public void setTvtIndfre(String tvtIndfre) {
		this.tvtIndfre = tvtIndfre;
	}
	/**
	 * @return the tvtIndzon
	 */
	public String getTvtIndzon() {
		return tvtIndzon;
	}
	/**
	 * @param tvtIndzon the tvtIndzon to set
	 */
	public void setTvtIndzon(String tvtIndzon) {
		this.tvtIndzon = tvtIndzon;
	}
	/**
	 * @return the tvtTasa
	 */
	public BigDecimal getTvtTasa() {
		return tvtTasa;
	}
	/**
	 * @param tvtTasa the tvtTasa to set
	 */
	public void setTvtTasa(BigDecimal tvtTasa) {
		this.tvtTasa = tvtTasa;
	}
	/**
	 * @return the tvtFvigta
	 */
	public String getTvtFvigta() {
		return tvtFvigta;
	}
	/**
	 * @param tvtFvigta the tvtFvigta to set
	 */
	public void setTvtFvigta(String tvtFvigta) {
		this.tvtFvigta = tvtFvigta;
	}
	/**
	 * @return the tvtUserna
	 */
	public String getTvtUserna() {
		return tvtUserna;
	}
	/**
	 * @param tvtUserna the tvtUserna to set
	 */
	public void setTvtUserna(String tvtUserna) {
		this.tvtUserna = tvtUserna;
	}
	/**
	 * @return the tvtFecact
	 */
	public String getTvtFecact() {
		return tvtFecact;
	}
	/**
	 * @param tvtFecact the tvtFecact to set
	 */
	public void setTvtFecact(String tvtFecact) {
		this.tvtFecact = tvtFecact;
	}
	/**
	 * @return the tvtHoract
	 */
	public String getTvtHoract() {
		return tvtHoract;
	}
	/**
	 * @param tvtHoract the tvtHoract to set
	 */
	public void setTvtHoract(String tvtHoract) {
		this.tvtHoract = tvtHoract;
	}
}
