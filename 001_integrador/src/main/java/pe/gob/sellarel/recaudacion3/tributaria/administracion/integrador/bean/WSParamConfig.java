package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Parametro de configuracion (valParam: periodo vigente YYYYMM).
 */
public class WSParamConfig {
	private String valParam;

	public String getValParam() {
		return valParam;
	}
}
