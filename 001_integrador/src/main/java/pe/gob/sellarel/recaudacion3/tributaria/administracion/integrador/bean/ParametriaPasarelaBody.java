/*
 * Top of a three-level tree. It holds numPas and numAplPas with a list of
 * ParametriaPasarelaFormularioBody, each of which lists its ParametriaPasarelaTributoBody entries.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class ParametriaPasarelaBody {
	/**
	 * Primitive int: reads 0 until set, with no way to tell an unset value from zero.
	 */
	private int numPas;
	private String numAplPas;
	private List<ParametriaPasarelaFormularioBody> formularios;

	public int getNumPas() {
		return numPas;
	}

	public void setNumPas(int numPas) {
		this.numPas = numPas;
	}

	public String getNumAplPas() {
		return numAplPas;
	}

	public void setNumAplPas(String numAplPas) {
		this.numAplPas = numAplPas;
	}

	public List<ParametriaPasarelaFormularioBody> getFormularios() {
		return formularios;
	}

	public void setFormularios(List<ParametriaPasarelaFormularioBody> formularios) {
		this.formularios = formularios;
	}

	

}
