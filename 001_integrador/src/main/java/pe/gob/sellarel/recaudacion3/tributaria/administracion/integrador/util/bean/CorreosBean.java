package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

/**
 * Correos registrados del contribuyente.
 */
public class CorreosBean {
	private String correoPrincipal;
	private String correoSecundario;

	public String getCorreoPrincipal() {
		return correoPrincipal;
	}

	public void setCorreoPrincipal(String correoPrincipal) {
		this.correoPrincipal = correoPrincipal;
	}

	public String getCorreoSecundario() {
		return correoSecundario;
	}

	public void setCorreoSecundario(String correoSecundario) {
		this.correoSecundario = correoSecundario;
	}
}
