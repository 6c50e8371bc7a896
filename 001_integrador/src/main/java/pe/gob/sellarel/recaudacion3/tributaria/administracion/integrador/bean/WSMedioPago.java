package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Medio de pago de la pasarela con sus entidades financieras.
 */
public class WSMedioPago {
	private String codMedPag;
	private String nomMedPag;
	private String descMedPago;
	private int visible;
	private List<WSEntidadFinanciera> listEntidadFinanciera;

	public String getCodMedPag() {
		return codMedPag;
	}

	public void setCodMedPag(String codMedPag) {
		this.codMedPag = codMedPag;
	}

	public String getNomMedPag() {
		return nomMedPag;
	}

	public void setNomMedPag(String nomMedPag) {
		this.nomMedPag = nomMedPag;
	}

	public String getDescMedPago() {
		return descMedPago;
	}

	public void setDescMedPago(String descMedPago) {
		this.descMedPago = descMedPago;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public List<WSEntidadFinanciera> getListEntidadFinanciera() {
		return listEntidadFinanciera;
	}

	public void setListEntidadFinanciera(List<WSEntidadFinanciera> listEntidadFinanciera) {
		this.listEntidadFinanciera = listEntidadFinanciera;
	}
}
