package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Evento de log que se envia al servicio SERVICIO_REGISTRAR_LOG.
 */
public class WSLogger {
	private WSLoggerInformacion informacion;

	public WSLogger() {
	}

	public WSLogger(WSLoggerInformacion informacion) {
		this.informacion = informacion;
	}
}
