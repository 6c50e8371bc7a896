package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Severidad de un evento de log enviado al servicio de registro.
 */
public enum Severidad {
	INFO,
	ERROR,
	WARN;
}
