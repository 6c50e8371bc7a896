/*
 * Middle level of the ParametriaPasarela tree: one form code with its list of
 * ParametriaPasarelaTributoBody.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class ParametriaPasarelaFormularioBody {
	private String codigoFormulario;
	private List<ParametriaPasarelaTributoBody> tributos;
	
	/**
	 * The only constructor takes both values, so there is no no-argument constructor. The list is
	 * kept as passed, not copied, and both fields can still be replaced through setters.
	 */
	public ParametriaPasarelaFormularioBody(String codigoFormulario,
			List<ParametriaPasarelaTributoBody> tributos) {
		super();
		this.codigoFormulario = codigoFormulario;
		this.tributos = tributos;
	}

	public String getCodigoFormulario() {
		return codigoFormulario;
	}

	public void setCodigoFormulario(String codigoFormulario) {
		this.codigoFormulario = codigoFormulario;
	}

	public List<ParametriaPasarelaTributoBody> getTributos() {
		return tributos;
	}

	public void setTributos(List<ParametriaPasarelaTributoBody> tributos) {
		this.tributos = tributos;
	}

	
}
