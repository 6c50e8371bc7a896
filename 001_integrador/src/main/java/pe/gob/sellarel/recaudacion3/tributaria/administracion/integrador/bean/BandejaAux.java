package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;

/**
 * Elemento de la bandeja leido de la base, con la marca de si ya se agrego a la vista.
 */
public class BandejaAux {
	private Bandeja bandeja;
	private boolean agregado;

	public BandejaAux(Bandeja bandeja) {
		this.bandeja = bandeja;
	}

	public Bandeja getBandeja() {
		return bandeja;
	}

	public boolean isAgregado() {
		return agregado;
	}

	public void setAgregado(boolean agregado) {
		this.agregado = agregado;
	}
}
