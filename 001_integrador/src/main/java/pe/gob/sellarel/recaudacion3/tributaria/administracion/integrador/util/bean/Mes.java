package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

/**
 * Mes para los filtros de declaraciones (id 1-12 y nombre).
 */
public class Mes {
	private int id;
	private String nombre;

	public Mes() {
	}

	public Mes(int id, String nombre) {
		this.id = id;
		this.nombre = nombre;
	}

	public int getId() {
		return id;
	}

	@Override
	public String toString() {
		return nombre;
	}
}
