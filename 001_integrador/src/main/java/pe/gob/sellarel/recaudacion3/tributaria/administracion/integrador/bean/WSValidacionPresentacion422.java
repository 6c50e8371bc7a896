/*
 * Error body that adds a top-level msg to RespuestaError. The type argument makes the error
 * payload a list of the nested Errors, each pairing a code with its own message.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Respuesta 422 de la presentacion/pago: {"msg":"...","errors":[{"cod":"42201","msg":"..."}]}.
 */
public class WSValidacionPresentacion422 extends RespuestaError<List<WSValidacionPresentacion422.Errors>> {
	private String msg;

	public String getMsg() {
		return msg;
	}

	public static class Errors {
		private String cod;
		private String msg;

		public String getCod() {
			return cod;
		}

		public String getMsg() {
			return msg;
		}
	}
}
