package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.List;

/**
 * Cuerpo del envio por correo de la vista preliminar: cabecera de la declaracion, correos y
 * casillas ("C" + numero y valor).
 */
public class ConstanciaVistaPreliminarEnvioCorreo {
	private String periodo;
	private String numRuc;
	private String razonSocial;
	private String tipoDecla;
	private String tipoMoneda;
	private String numForm;
	private String[] correos;
	private List<Casillas> casillas;

	public String getPeriodo() {
		return periodo;
	}

	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}

	public void setNumRuc(String numRuc) {
		this.numRuc = numRuc;
	}

	public void setRazonSocial(String razonSocial) {
		this.razonSocial = razonSocial;
	}

	public void setTipoDecla(String tipoDecla) {
		this.tipoDecla = tipoDecla;
	}

	public void setTipoMoneda(String tipoMoneda) {
		this.tipoMoneda = tipoMoneda;
	}

	public void setNumForm(String numForm) {
		this.numForm = numForm;
	}

	public void setCorreos(String[] correos) {
		this.correos = correos;
	}

	public void setCasillas(List<Casillas> casillas) {
		this.casillas = casillas;
	}

	/**
	 * Casilla enviada: mismos datos que las casillas de la vista preliminar en PDF.
	 */
	public static class Casillas extends VistaPremilinarBean {

		public Casillas(String casilla, String valor) {
			super(casilla, valor);
		}
	}
}
