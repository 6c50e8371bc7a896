package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Respuesta de error de los servicios: {"errors": ...}.
 */
public class RespuestaError<T> {
	private T errors;

	public T getErrors() {
		return errors;
	}
}
