package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

import java.io.Serializable;

/**
 * Base de toda entidad de la base local: cada modelo indica el nombre de su tabla.
 */
public abstract class Entidad implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Nombre de la tabla que representa la entidad.
	 */
	private final String nombreTabla;

	protected Entidad(String nombreTabla) {
		this.nombreTabla = nombreTabla;
	}

	public String getNombreTabla() {
		return nombreTabla;
	}
}
