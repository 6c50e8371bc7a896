/*
 * Wraps a FormularioBody together with text for currency and form name, its own list of
 * BoletaBodyAux, and an ActualServicioConsumido. The wrapped body and the boletas list here are
 * separate references, so filling one does not fill the other.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class FormularioBodyAux{
	private String simboloMoneda;
	private String nombreMoneda;
	private String nombreFormulario;
	private List<BoletaBodyAux> boletas;
	private FormularioBody formularioBody; 
	/**
	 * Unlike the field of the same name in FormularioBody, this one is not transient, so it takes
	 * part when this wrapper is serialized.
	 */
	private ActualServicioConsumido serviciosConsumidos;
	
	public ActualServicioConsumido getServiciosConsumidos() {
		// Lazily creates an empty ActualServicioConsumido on the first read, so callers can use
		// the result without a null check. The same instance is then returned until the setter
		// replaces it. After setServiciosConsumidos(null), the next get creates a fresh one.
		if(serviciosConsumidos == null) serviciosConsumidos = new ActualServicioConsumido();
		return serviciosConsumidos;
	}
	public void setServiciosConsumidos(ActualServicioConsumido serviciosConsumidos) {
		this.serviciosConsumidos = serviciosConsumidos;
	}
	public List<BoletaBodyAux> getBoletas() {
		return boletas;
	}
	public void setBoletas(List<BoletaBodyAux> boletas) {
		this.boletas = boletas;
	}
	public String getSimboloMoneda() {
		return simboloMoneda;
	}
	public void setSimboloMoneda(String simboloMoneda) {
		this.simboloMoneda = simboloMoneda;
	}
	public String getNombreMoneda() {
		return nombreMoneda;
	}
	public void setNombreMoneda(String nombreMoneda) {
		this.nombreMoneda = nombreMoneda;
	}
	public String getNombreFormulario() {
		return nombreFormulario;
	}
	public void setNombreFormulario(String nombreFormulario) {
		this.nombreFormulario = nombreFormulario;
	}
	public FormularioBody getFormularioBody() {
		return formularioBody;
	}
	public void setFormularioBody(FormularioBody formularioBody) {
		this.formularioBody = formularioBody;
	}
	
}
