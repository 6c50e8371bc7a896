package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

/**
 * Una condicion de la clausula WHERE. Sin valor deja un "?" que enlaza quien ejecuta la
 * sentencia; con valor, el texto del valor se escribe tal cual en la sentencia (los textos llegan
 * ya entre comillas) y no consume ningun parametro.
 */
public final class SentenciaWhere {

	private final String condicion;

	private SentenciaWhere(String condicion) {
		this.condicion = condicion;
	}

	/**
	 * "columna operador ?"
	 */
	public static SentenciaWhere getNew(String columna, ComparadorWhere comparador) {
		return new SentenciaWhere(columna + " " + comparador.getOperador() + " ?");
	}

	/**
	 * "columna operador valor"
	 */
	public static SentenciaWhere getNew(String columna, ComparadorWhere comparador, String valor) {
		return new SentenciaWhere(columna + " " + comparador.getOperador() + " " + valor);
	}

	public String getCondicion() {
		return condicion;
	}
}
