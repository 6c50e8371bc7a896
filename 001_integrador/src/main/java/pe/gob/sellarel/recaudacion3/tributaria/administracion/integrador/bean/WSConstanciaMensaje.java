/*
 * Pairs a codFor value with a mensaje text to form the items of WSConstanciaBody.mensajes, and
 * neither String is checked.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaMensaje {
	private String codFor;
	private String mensaje;
	
	public String getCodFor() {
		return codFor;
	}
	public void setCodFor(String codFor) {
		this.codFor = codFor;
	}
	public String getMensaje() {
		return mensaje;
	}
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}

}
