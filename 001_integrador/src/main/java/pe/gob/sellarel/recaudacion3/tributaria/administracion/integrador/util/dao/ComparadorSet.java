package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

/**
 * Operadores de asignacion de una clausula SET.
 */
public enum ComparadorSet {

	IGUAL("=");

	private final String operador;

	ComparadorSet(String operador) {
		this.operador = operador;
	}

	public String getOperador() {
		return operador;
	}
}
