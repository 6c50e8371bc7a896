/*
 * Read-only holder for one t01 row: a number, a one-character type, an argument, a function and
 * t01Factualiz. It has getters and no setters; t01Tipo reads as '\0' while unset.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Fila del padron de parametros (tabla t01).
 */
public class WSPadronParametro {
	private String t01Numero;
	private char t01Tipo;
	private String t01Argumento;
	private String t01Funcion;
	private String t01Factualiz;

	public String getT01Numero() {
		return t01Numero;
	}

	public char getT01Tipo() {
		return t01Tipo;
	}

	public String getT01Argumento() {
		return t01Argumento;
	}

	public String getT01Funcion() {
		return t01Funcion;
	}

	public String getT01Factualiz() {
		return t01Factualiz;
	}
}
