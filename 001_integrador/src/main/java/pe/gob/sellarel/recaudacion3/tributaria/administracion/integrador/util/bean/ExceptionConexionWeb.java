/*
 * Checked exception for web connection errors. It logs at error level only when created with both
 * a message and a cause.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ExceptionConexionWeb extends Exception implements Serializable {
	private static final Logger log = Logger.getLogger(ExceptionConexionWeb.class);

	public ExceptionConexionWeb() {
		// Resolves to the Throwable constructor with a null cause, so the message is null and
		// nothing is logged.
		this(null);
	}

	public ExceptionConexionWeb(Throwable cause) {
		super(cause);
	}

	public ExceptionConexionWeb(String message, Throwable cause) {
		super(message, cause);
		log.error(message, cause);
	}

}
