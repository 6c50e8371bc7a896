package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Clave de un detalle de parametro: tabla y codigo.
 */
public class WSParamDetaPK {
	private String codTabla;
	private String codParam;

	public String getCodTabla() {
		return codTabla;
	}

	public String getCodParam() {
		return codParam;
	}
}
