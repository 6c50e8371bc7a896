/*
 * Supplies the SQL keyword that getSentenceSelect appends after the ORDER BY column; only
 * descending is defined.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

/**
 * Sentido del ORDER BY.
 */
public enum Orden {

	DESCENDENTE("DESC");

	private final String sentido;

	Orden(String sentido) {
		this.sentido = sentido;
	}

	public String getSentido() {
		return sentido;
	}
}
