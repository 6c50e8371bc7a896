package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Parametria de la pasarela: medios de pago y mensajes de cabecera y pie.
 */
public class WSPasarelaPago {
	private List<WSMedioPago> listMediosPago;
	private String msjCabecera;
	private String msjPie;

	public List<WSMedioPago> getListMediosPago() {
		return listMediosPago;
	}

	public String getMsjCabecera() {
		return msjCabecera;
	}

	public String getMsjPie() {
		return msjPie;
	}
}
