package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Datos de un evento de log.
 */
public class WSLoggerInformacion {
	private String timestamp;
	private Severidad severidad;
	private String codMsg;
	private String descMsg;
	private String codFormulario;
	private WSLoggerUbicacion ubicacion;
	private String trace;
	private String vCliente;
	private List<WSLoggerDataPersonalizada> dataPersonalizada;
	private WSLoggerClienteDesktop clienteDesktop;

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public Severidad getSeveridad() {
		return severidad;
	}

	public void setSeveridad(Severidad severidad) {
		this.severidad = severidad;
	}

	public String getCodMsg() {
		return codMsg;
	}

	public void setCodMsg(String codMsg) {
		this.codMsg = codMsg;
	}

	public String getDescMsg() {
		return descMsg;
	}

	public void setDescMsg(String descMsg) {
		this.descMsg = descMsg;
	}

	public String getCodFormulario() {
		return codFormulario;
	}

	public void setCodFormulario(String codFormulario) {
		this.codFormulario = codFormulario;
	}

	public WSLoggerUbicacion getUbicacion() {
		return ubicacion;
	}

	public void setUbicacion(WSLoggerUbicacion ubicacion) {
		this.ubicacion = ubicacion;
	}

	public String getTrace() {
		return trace;
	}

	public void setTrace(String trace) {
		this.trace = trace;
	}

	public String getvCliente() {
		return vCliente;
	}

	public void setvCliente(String vCliente) {
		this.vCliente = vCliente;
	}

	public List<WSLoggerDataPersonalizada> getDataPersonalizada() {
		return dataPersonalizada;
	}

	public void setDataPersonalizada(List<WSLoggerDataPersonalizada> dataPersonalizada) {
		this.dataPersonalizada = dataPersonalizada;
	}

	public WSLoggerClienteDesktop getClienteDesktop() {
		return clienteDesktop;
	}

	public void setClienteDesktop(WSLoggerClienteDesktop clienteDesktop) {
		this.clienteDesktop = clienteDesktop;
	}
}
