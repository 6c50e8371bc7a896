/*
 * Wraps a single list of forms. The getter returns the stored list itself, which is null until it
 * is set.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Declaraciones que se presentan juntas.
 */
public class DeclaracionesBody {
	private List<FormularioBody> formulario;

	public List<FormularioBody> getFormulario() {
		return formulario;
	}

	public void setFormulario(List<FormularioBody> formulario) {
		this.formulario = formulario;
	}
}
