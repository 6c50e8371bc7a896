package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Cabecera HTTP (nombre y valor) que se envia a un servicio.
 */
public class WSHeader implements Serializable {
	private String nombre;
	private String valor;

	public WSHeader() {
	}

	public WSHeader(String nombre, String valor) {
		this.nombre = nombre;
		this.valor = valor;
	}

	public String getNombre() {
		return nombre;
	}

	public String getValor() {
		return valor;
	}
}
