package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Boleta de la bandeja: el tributo (nombre y codigo) y el cuerpo de la boleta.
 */
public class BoletaBodyAux {
	private String tributoNombre;
	private String tributoCodigo;
	private BoletaBody boletaBody;

	public void setTributoNombre(String tributoNombre) {
		this.tributoNombre = tributoNombre;
	}

	public String getTributoCodigo() {
		return tributoCodigo;
	}

	public void setTributoCodigo(String tributoCodigo) {
		this.tributoCodigo = tributoCodigo;
	}

	public BoletaBody getBoletaBody() {
		return boletaBody;
	}

	public void setBoletaBody(BoletaBody boletaBody) {
		this.boletaBody = boletaBody;
	}
}
