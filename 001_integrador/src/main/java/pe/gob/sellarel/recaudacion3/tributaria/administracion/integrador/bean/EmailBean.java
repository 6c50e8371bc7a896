package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Correos a los que se envia una constancia.
 */
public class EmailBean {
	private List<String> correos;

	public void setCorreos(List<String> correos) {
		this.correos = correos;
	}
}
