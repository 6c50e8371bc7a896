/*
 * Event data filled through setters only. It combines a severity from Severidad, a code location
 * from WSLoggerUbicacion, extra key/value pairs and the desktop client block.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Datos de un evento de log.
 */
public class WSLoggerInformacion {
	/**
	 * The timestamp is a plain string whose format is fixed by whoever fills it, not here.
	 */
	private String timestamp;
	private Severidad severidad;
	private String codMsg;
	private String descMsg;
	private String codFormulario;
	private WSLoggerUbicacion ubicacion;
	/**
	 * The stack trace travels as a single string, not as structured frames.
	 */
	private String trace;
	private String vCliente;
	/**
	 * The list is kept by reference, so items the caller adds after setting it are also included.
	 */
	private List<WSLoggerDataPersonalizada> dataPersonalizada;
	private WSLoggerClienteDesktop clienteDesktop;

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setSeveridad(Severidad severidad) {
		this.severidad = severidad;
	}

	public void setCodMsg(String codMsg) {
		this.codMsg = codMsg;
	}

	public void setDescMsg(String descMsg) {
		this.descMsg = descMsg;
	}

	public void setCodFormulario(String codFormulario) {
		this.codFormulario = codFormulario;
	}

	public void setUbicacion(WSLoggerUbicacion ubicacion) {
		this.ubicacion = ubicacion;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public void setvCliente(String vCliente) {
		this.vCliente = vCliente;
	}

	public void setDataPersonalizada(List<WSLoggerDataPersonalizada> dataPersonalizada) {
		this.dataPersonalizada = dataPersonalizada;
	}

	public void setClienteDesktop(WSLoggerClienteDesktop clienteDesktop) {
		this.clienteDesktop = clienteDesktop;
	}
}
