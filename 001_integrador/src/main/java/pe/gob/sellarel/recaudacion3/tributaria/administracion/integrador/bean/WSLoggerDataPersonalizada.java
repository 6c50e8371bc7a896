package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Dato adicional (clave y valor) de un evento de log.
 */
public class WSLoggerDataPersonalizada {
	private String clave;
	private String valor;

	public String getClave() {
		return clave;
	}

	public void setClave(String clave) {
		this.clave = clave;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}
}
