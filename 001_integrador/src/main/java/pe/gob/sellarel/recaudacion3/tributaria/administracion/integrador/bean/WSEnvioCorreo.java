package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Respuesta del envio de una constancia por correo (codigo "0" = enviado).
 */
public class WSEnvioCorreo {
	private String codigo;
	private String mensaje;

	public WSEnvioCorreo() {
	}

	public WSEnvioCorreo(String codigo) {
		this.codigo = codigo;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}
}
