package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Dato adicional (clave y valor) de un evento de log.
 */
public class WSLoggerDataPersonalizada {
	private String clave;
	private String valor;
}
