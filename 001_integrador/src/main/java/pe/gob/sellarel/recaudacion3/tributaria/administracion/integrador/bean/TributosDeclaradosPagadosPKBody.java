/*
 * Serializable key holding only codTri, set through the single-argument constructor or the setter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

public class TributosDeclaradosPagadosPKBody implements Serializable {
	
	private String codTri;
	
	public TributosDeclaradosPagadosPKBody(String codTri) {
		super();
		this.codTri = codTri;
	}

	public String getCodTri() {
		return codTri;
	}

	public void setCodTri(String codTri) {
		this.codTri = codTri;
	}
	
}
