/*
 * Names of request headers; toHeader pairs a name with a value for ConsumidorServicios.addHeader,
 * and ejecutar uses CONTENT_TYPE as the body type rather than sending it as a separate header.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;

/**
 * Descripcion: Cabeceras HTTP que se envian a los servicios
 */
public enum HeaderServicios {
	USER_AGENT("User-Agent"),
	IDCACHE("IdCache"),
	IDFORMULARIO("IdFormulario"),
	CONTENT_TYPE("Content-Type"),
	ACCEPT_LANGUAGE("Accept-Language");

	private final String nombre;

	private HeaderServicios(String nombre) {
		this.nombre = nombre;
	}

	public String getNombre() {
		return nombre;
	}

	public WSHeader toHeader(String valor) {
		return new WSHeader(nombre, valor);
	}
}
