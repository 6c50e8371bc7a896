/*
 * Checked exception for file errors. Only the message-and-cause constructor logs at error level
 * when the exception is created.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ExceptionArchivos extends Exception implements Serializable {
	public static final Logger LOGGER = Logger.getLogger(ExceptionArchivos.class);

	private static final long serialVersionUID = 1L;

	public ExceptionArchivos() {
		// Goes through the logging constructor, so even this form logs "Error No Identificado"
		// with a null cause.
		this("Error No Identificado", null);
	}

	public ExceptionArchivos(Throwable cause) {
		super(cause);
	}

	public ExceptionArchivos(String message, Throwable cause) {
		super(message, cause);
		LOGGER.error(message, cause);
	}

}
