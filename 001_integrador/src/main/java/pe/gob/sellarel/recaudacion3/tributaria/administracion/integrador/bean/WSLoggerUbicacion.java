/*
 * Class, method, line and column are all strings set through setters. A numeric line such as 42
 * must be converted first, for example with String.valueOf(42).
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Lugar del codigo donde ocurrio el evento.
 */
public class WSLoggerUbicacion {
	private String clase;
	private String metodo;
	private String linea;
	private String columna;

	public void setClase(String clase) {
		this.clase = clase;
	}

	public void setMetodo(String metodo) {
		this.metodo = metodo;
	}

	public void setLinea(String linea) {
		this.linea = linea;
	}

	public void setColumna(String columna) {
		this.columna = columna;
	}
}
