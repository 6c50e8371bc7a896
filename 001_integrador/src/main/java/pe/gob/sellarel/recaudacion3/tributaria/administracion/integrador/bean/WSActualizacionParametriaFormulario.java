package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Carries seven date values as plain Strings. Nothing here parses or compares them, so their
 * format and their order relative to each other are not checked.
 */
public class WSActualizacionParametriaFormulario {

	/**
	 * Each field is null until its setter runs, because no constructor fills them.
	 * fechaIniVigFormulario is set independently of the fechaMax values.
	 */
	private String fechaMaxParametros;
	private String fechaMaxTVT;
	private String fechaMaxCVE;
	private String fechaMaxTAS;
	private String fechaMaxVFG;
	private String fechaMaxHTT;
	private String fechaIniVigFormulario;


	
	/**
	 * @return the fechaMaxParametros
	 */
	public String getFechaMaxParametros() {
		return fechaMaxParametros;
	}
	/**
	 * @param fechaMaxParametros the fechaMaxParametros to set
	 */
	public void setFechaMaxParametros(String fechaMaxParametros) {
		this.fechaMaxParametros = fechaMaxParametros;
	}
	/**
	 * @return the fechaMaxTVT
	 */
	public String getFechaMaxTVT() {
		return fechaMaxTVT;
	}
	/**
	 * @param fechaMaxTVT the fechaMaxTVT to set
	 */
	public void setFechaMaxTVT(String fechaMaxTVT) {
		this.fechaMaxTVT = fechaMaxTVT;
	}
	/**
	 * @return the fechaMaxCVE
	 */
	public String getFechaMaxCVE() {
		return fechaMaxCVE;
	}
	/**
	 * @param fechaMaxCVE the fechaMaxCVE to set
	 */
	public void setFechaMaxCVE(String fechaMaxCVE) {
		this.fechaMaxCVE = fechaMaxCVE;
	}
	/**
	 * @return the fechaMaxTAS
	 */
	public String getFechaMaxTAS() {
		return fechaMaxTAS;
	}
	/**
	 * @param fechaMaxTAS the fechaMaxTAS to set
	 */
	public void setFechaMaxTAS(String fechaMaxTAS) {
		this.fechaMaxTAS = fechaMaxTAS;
	}
	/**
	 * @return the fechaMaxVFG
	 */
	public String getFechaMaxVFG() {
		return fechaMaxVFG;
	}
	/**
	 * @param fechaMaxVFG the fechaMaxVFG to set
	 */
	public void setFechaMaxVFG(String fechaMaxVFG) {
		this.fechaMaxVFG = fechaMaxVFG;
	}
	/**
	 * @return the fechaMaxHTT
	 */
	public String getFechaMaxHTT() {
		return fechaMaxHTT;
	}
	/**
	 * @param fechaMaxHTT the fechaMaxHTT to set
	 */
	public void setFechaMaxHTT(String fechaMaxHTT) {
		this.fechaMaxHTT = fechaMaxHTT;
	}
	/**
	 * @return the fechaIniVigFormulario
	 */
	public String getFechaIniVigFormulario() {
		return fechaIniVigFormulario;
	}
	/**
	 * @param fechaIniVigFormulario the fechaIniVigFormulario to set
	 */
	public void setFechaIniVigFormulario(String fechaIniVigFormulario) {
		this.fechaIniVigFormulario = fechaIniVigFormulario;
	}
	
}
