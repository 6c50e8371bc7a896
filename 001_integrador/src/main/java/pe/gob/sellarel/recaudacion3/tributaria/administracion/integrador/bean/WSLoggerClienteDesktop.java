/*
 * Holds only the client's Java properties block, which can be set but not read back in this class.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Datos del cliente de escritorio.
 */
public class WSLoggerClienteDesktop {
	private WSLoggerJavaProperties javaProperties;

	public void setJavaProperties(WSLoggerJavaProperties javaProperties) {
		this.javaProperties = javaProperties;
	}
}
