package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Pago proyectado de una NPS por tributo y periodo, con sus montos por dia.
 */
public class PagoNpsProyectadoBody {
	private String codTributo;
	private String periodo;
	private List<PagoNpsDiaProyectadoBody> interes;

	public String getCodTributo() {
		return codTributo;
	}

	public String getPeriodo() {
		return periodo;
	}

	public List<PagoNpsDiaProyectadoBody> getInteres() {
		return interes;
	}
}
