package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Parametro posicional de un servicio; se envia como segmento de la ruta.
 */
public class WSParametro implements Serializable {
	private String valor;

	public WSParametro() {
	}

	public WSParametro(String valor) {
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}
}
