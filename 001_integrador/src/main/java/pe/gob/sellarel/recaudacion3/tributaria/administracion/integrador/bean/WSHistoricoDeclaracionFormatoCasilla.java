package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Casilla de una declaracion anterior (registro T7779: clave orden/numero de casilla y valor).
 */
public class WSHistoricoDeclaracionFormatoCasilla implements Serializable {
	private T7779casillaformPK casillasFormularioPK;
	private String desValcas;

	public T7779casillaformPK getCasillasFormularioPK() {
		return casillasFormularioPK;
	}

	public String getDesValcas() {
		return desValcas;
	}

	public void setDesValcas(String desValcas) {
		this.desValcas = desValcas;
	}
}
