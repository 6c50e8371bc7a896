/*
 * Read-only data with getters only. The list is returned as stored and may be null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Medio de pago de la pasarela con sus entidades financieras.
 */
public class WSMedioPago {
	private String codMedPag;
	private String nomMedPag;
	private String descMedPago;
	/**
	 * A primitive int rather than a boolean, so it reads 0 when never filled.
	 */
	private int visible;
	private List<WSEntidadFinanciera> listEntidadFinanciera;

	public String getCodMedPag() {
		return codMedPag;
	}

	public String getNomMedPag() {
		return nomMedPag;
	}

	public String getDescMedPago() {
		return descMedPago;
	}

	public int getVisible() {
		return visible;
	}

	public List<WSEntidadFinanciera> getListEntidadFinanciera() {
		return listEntidadFinanciera;
	}
}
