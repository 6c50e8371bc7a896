package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

/**
 * Operadores de comparacion de una condicion WHERE.
 */
public enum ComparadorWhere {

	IGUAL("="),
	DIFERENTE("<>"),
	MAYOR(">");

	private final String operador;

	ComparadorWhere(String operador) {
		this.operador = operador;
	}

	public String getOperador() {
		return operador;
	}
}
