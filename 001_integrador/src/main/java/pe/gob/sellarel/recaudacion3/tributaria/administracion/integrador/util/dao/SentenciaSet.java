package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

/**
 * Una asignacion de la clausula SET. Sin valor deja un "?" que enlaza quien ejecuta la sentencia;
 * con valor, el texto se escribe tal cual y no consume ningun parametro.
 */
public final class SentenciaSet {

	private final String asignacion;

	private SentenciaSet(String asignacion) {
		this.asignacion = asignacion;
	}

	/**
	 * "columna = ?"
	 */
	public static SentenciaSet getNew(String columna, ComparadorSet comparador) {
		return new SentenciaSet(columna + " " + comparador.getOperador() + " ?");
	}

	/**
	 * "columna = valor"
	 */
	public static SentenciaSet getNew(String columna, ComparadorSet comparador, String valor) {
		return new SentenciaSet(columna + " " + comparador.getOperador() + " " + valor);
	}

	public String getAsignacion() {
		return asignacion;
	}
}
