package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Error de la validacion de cambio de regimen (cod 42222 permite el cambio).
 */
public class WSValidacionCambioRegimen {
	private String cod;
	private String msg;

	public String getCod() {
		return cod;
	}

	public void setCod(String cod) {
		this.cod = cod;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
