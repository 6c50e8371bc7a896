/*
 * Wraps a List of WS_Formulario given to its one constructor. With no no-argument constructor,
 * each instance starts from a caller-supplied list, which may be null, and the getter returns that
 * same reference.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class WSFormularioContenedor {

	private List<WS_Formulario> listParametroInstaladorBean;
	
	public WSFormularioContenedor(
			List<WS_Formulario> listParametroInstalador) {
		this.listParametroInstaladorBean = listParametroInstalador;
	}

	public List<WS_Formulario> getListParametroInstaladorBean() {
		return listParametroInstaladorBean;
	}

	public void setListParametroInstaladorBean(
			List<WS_Formulario> listParametroInstaladorBean) {
		this.listParametroInstaladorBean = listParametroInstaladorBean;
	}
	
}
