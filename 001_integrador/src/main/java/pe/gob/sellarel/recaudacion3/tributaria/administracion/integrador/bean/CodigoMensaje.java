package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Codigos de mensaje del servicio de registro de log.
 */
public enum CodigoMensaje {
	CODIGO1("1");

	private final String valor;

	private CodigoMensaje(String valor) {
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}
}
