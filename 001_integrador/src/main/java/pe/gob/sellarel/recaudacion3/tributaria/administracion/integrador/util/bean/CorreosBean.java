/*
 * Holds the contributor's registered main and secondary email addresses, exposed only through
 * getters; either stays null until something sets it.
 */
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

	public String getCorreoSecundario() {
		return correoSecundario;
	}
}
