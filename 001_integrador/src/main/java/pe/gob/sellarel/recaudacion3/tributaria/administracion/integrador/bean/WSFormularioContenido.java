/*
 * Twelve String fields, each with only a getter and no setter or argument constructor. Every value
 * therefore stays null unless filled without setters, and nothing is validated or converted here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Datos del formulario que da el servicio SERVICIO_FORMULARIO. Fechas de vigencia en milisegundos (texto).
 */
public class WSFormularioContenido {
	private String codFor;
	private String desFor;
	private String codTipFor;
	private String numVerFor;
	/**
	 * The validity dates are millisecond counts held as text, so comparing them needs
	 * Long.parseLong(getFecIniVig()). A null or empty value throws NumberFormatException there.
	 */
	private String fecIniVig;
	private String fecFinVig;
	private String indTam;
	private String indTipPer;
	private String indValLe;
	private String indDesBol;
	private String indAutograb;
	/**
	 * The autosave seconds value is text, so callers using it as an interval must parse it to a
	 * number first.
	 */
	private String numSegAutograb;

	public String getCodFor() {
		return codFor;
	}

	public String getDesFor() {
		return desFor;
	}

	public String getCodTipFor() {
		return codTipFor;
	}

	public String getNumVerFor() {
		return numVerFor;
	}

	public String getFecIniVig() {
		return fecIniVig;
	}

	public String getFecFinVig() {
		return fecFinVig;
	}

	public String getIndTam() {
		return indTam;
	}

	public String getIndTipPer() {
		return indTipPer;
	}

	public String getIndValLe() {
		return indValLe;
	}

	public String getIndDesBol() {
		return indDesBol;
	}

	public String getIndAutograb() {
		return indAutograb;
	}

	public String getNumSegAutograb() {
		return numSegAutograb;
	}
}
