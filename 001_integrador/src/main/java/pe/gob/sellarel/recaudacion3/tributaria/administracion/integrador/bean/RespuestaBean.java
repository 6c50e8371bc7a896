package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Respuesta comun de los servicios: {"cod":"0","msg":"...","resultado":...}. Los campos se
 * declaran en ese orden porque la validacion de presentacion lee el codigo en el 9no caracter del
 * JSON. Codigo de exito "0".
 */
public class RespuestaBean<T> {
	private String cod;
	private String msg;
	private T resultado;

	public RespuestaBean() {
	}

	public RespuestaBean(String codigo, String mensaje, T resultado) {
		this.cod = codigo;
		this.msg = mensaje;
		this.resultado = resultado;
	}

	public String getCodigo() {
		return cod;
	}

	public String getMensaje() {
		return msg;
	}

	public T getResultado() {
		return resultado;
	}
}
