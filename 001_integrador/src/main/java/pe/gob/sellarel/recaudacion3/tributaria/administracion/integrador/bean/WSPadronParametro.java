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

	public void setT01Numero(String t01Numero) {
		this.t01Numero = t01Numero;
	}

	public char getT01Tipo() {
		return t01Tipo;
	}

	public void setT01Tipo(char t01Tipo) {
		this.t01Tipo = t01Tipo;
	}

	public String getT01Argumento() {
		return t01Argumento;
	}

	public void setT01Argumento(String t01Argumento) {
		this.t01Argumento = t01Argumento;
	}

	public String getT01Funcion() {
		return t01Funcion;
	}

	public void setT01Funcion(String t01Funcion) {
		this.t01Funcion = t01Funcion;
	}

	public String getT01Factualiz() {
		return t01Factualiz;
	}

	public void setT01Factualiz(String t01Factualiz) {
		this.t01Factualiz = t01Factualiz;
	}
}
