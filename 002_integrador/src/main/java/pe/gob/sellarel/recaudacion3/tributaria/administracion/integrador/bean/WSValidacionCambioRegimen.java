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

	public String getMsg() {
		return msg;
	}
}
