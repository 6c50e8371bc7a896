/*
 * Checked exception for permission errors. It logs at error level only when built with both a
 * message and a cause; the other two constructors do not log.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ExceptionSinPermiso extends Exception implements Serializable {
	public static final Logger LOGGER = Logger.getLogger(ExceptionSinPermiso.class);

	public ExceptionSinPermiso() {
		super();
	}

	public ExceptionSinPermiso(String message, Throwable cause) {
		super(message, cause);
		LOGGER.error(message, cause);
	}

	public ExceptionSinPermiso(Throwable cause) {
		super(cause);
	}

}
