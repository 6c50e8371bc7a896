/*
 * Read-only pair of texts, a code and a type, exposed only through getters.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Tipo de declaracion del periodo.
 */
public class WSTipoDeclaracion {
	private String codigo;
	private String tipo;

	public String getCodigo() {
		return codigo;
	}

	public String getTipo() {
		return tipo;
	}
}
