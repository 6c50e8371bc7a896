/*
 * Checked exception for functional errors. Only the message-and-cause constructor writes an error
 * log entry; the message-only, cause-only and no-argument forms log nothing.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ExceptionFuncionalidad extends Exception implements Serializable {
	public static final Logger log = Logger.getLogger(ExceptionFuncionalidad.class);

	public ExceptionFuncionalidad() {
		super();
	}

	public ExceptionFuncionalidad(String message) {
		super(message);
	}

	public ExceptionFuncionalidad(String message, Throwable cause) {
		super(message, cause);
		log.error(message, cause);
	}

	public ExceptionFuncionalidad(Throwable cause) {
		super(cause);
	}
}
