package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Clave del detalle del coeficiente IGV: orden y periodo del detalle.
 */
public class DetalleCoeficienteIGVPKBody {
	private long numOrd;
	private String codPerdet;

	public long getNumOrd() {
		return numOrd;
	}

	public void setNumOrd(long numOrd) {
		this.numOrd = numOrd;
	}

	public void setCodPerdet(String codPerdet) {
		this.codPerdet = codPerdet;
	}
}
