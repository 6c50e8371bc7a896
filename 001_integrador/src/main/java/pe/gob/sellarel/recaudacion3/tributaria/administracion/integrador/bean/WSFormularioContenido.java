package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Datos del formulario que da el servicio SERVICIO_FORMULARIO. Fechas de vigencia en milisegundos (texto).
 */
public class WSFormularioContenido {
	private String codFor;
	private String desFor;
	private String codTipFor;
	private String numVerFor;
	private String fecIniVig;
	private String fecFinVig;
	private String indTam;
	private String indTipPer;
	private String indValLe;
	private String indDesBol;
	private String indAutograb;
	private String numSegAutograb;

	public String getCodFor() {
		return codFor;
	}

	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}

	public String getDesFor() {
		return desFor;
	}

	public void setDesFor(String desFor) {
		this.desFor = desFor;
	}

	public String getCodTipFor() {
		return codTipFor;
	}

	public void setCodTipFor(String codTipFor) {
		this.codTipFor = codTipFor;
	}

	public String getNumVerFor() {
		return numVerFor;
	}

	public void setNumVerFor(String numVerFor) {
		this.numVerFor = numVerFor;
	}

	public String getFecIniVig() {
		return fecIniVig;
	}

	public void setFecIniVig(String fecIniVig) {
		this.fecIniVig = fecIniVig;
	}

	public String getFecFinVig() {
		return fecFinVig;
	}

	public void setFecFinVig(String fecFinVig) {
		this.fecFinVig = fecFinVig;
	}

	public String getIndTam() {
		return indTam;
	}

	public void setIndTam(String indTam) {
		this.indTam = indTam;
	}

	public String getIndTipPer() {
		return indTipPer;
	}

	public void setIndTipPer(String indTipPer) {
		this.indTipPer = indTipPer;
	}

	public String getIndValLe() {
		return indValLe;
	}

	public void setIndValLe(String indValLe) {
		this.indValLe = indValLe;
	}

	public String getIndDesBol() {
		return indDesBol;
	}

	public void setIndDesBol(String indDesBol) {
		this.indDesBol = indDesBol;
	}

	public String getIndAutograb() {
		return indAutograb;
	}

	public void setIndAutograb(String indAutograb) {
		this.indAutograb = indAutograb;
	}

	public String getNumSegAutograb() {
		return numSegAutograb;
	}

	public void setNumSegAutograb(String numSegAutograb) {
		this.numSegAutograb = numSegAutograb;
	}
}
