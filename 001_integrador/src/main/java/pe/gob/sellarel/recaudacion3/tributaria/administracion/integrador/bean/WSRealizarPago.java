package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Resultado del pago: constancia y, para NPS, su numero, vigencia y detalle.
 */
public class WSRealizarPago {
	private WSConstanciaBody constancia;
	private String numeroNPS;
	private String fechaVigenciaNPS;
	private NpsBody nps;

	public WSConstanciaBody getConstancia() {
		return constancia;
	}

	public void setConstancia(WSConstanciaBody constancia) {
		this.constancia = constancia;
	}

	public String getNumeroNPS() {
		return numeroNPS;
	}

	public String getFechaVigenciaNPS() {
		return fechaVigenciaNPS;
	}

	public NpsBody getNps() {
		return nps;
	}
}
