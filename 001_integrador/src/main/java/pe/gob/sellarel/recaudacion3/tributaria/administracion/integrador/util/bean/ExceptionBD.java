/*
 * Checked exception for database errors. It logs the message and cause at error level only when
 * built with both; the other constructors log nothing.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import org.apache.log4j.Logger;

public class ExceptionBD extends Exception implements Serializable {
	public static final Logger log = Logger.getLogger(ExceptionBD.class);

	public ExceptionBD() {
		super();
	}

	public ExceptionBD(String message, Throwable cause) {
		super(message, cause);
		log.error(message, cause);
	}

	public ExceptionBD(Throwable cause) {
		super(cause);
	}
}
