/*
 * Serializable user data. The RUC and SOL user can be set, while the name, email and dependency
 * code have only getters here and stay null unless filled without setters.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Datos del usuario autenticado (RUC, usuario SOL, nombre, correo y dependencia).
 */
public class UsuarioBean implements Serializable {
	private String numRUC;
	private String usuarioSOL;
	private String nombreCompleto;
	private String correo;
	private String codDepend;

	public UsuarioBean() {
	}

	public String getNumRUC() {
		return numRUC;
	}

	public void setNumRUC(String numRUC) {
		this.numRUC = numRUC;
	}

	public String getUsuarioSOL() {
		return usuarioSOL;
	}

	public void setUsuarioSOL(String usuarioSOL) {
		this.usuarioSOL = usuarioSOL;
	}

	public String getNombreCompleto() {
		return nombreCompleto;
	}

	public String getCorreo() {
		return correo;
	}

	public String getCodDepend() {
		return codDepend;
	}
}
