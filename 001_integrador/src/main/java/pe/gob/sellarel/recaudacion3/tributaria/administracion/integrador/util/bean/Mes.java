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

	public void setId(int id) {
		this.id = id;
	}

	public String getNombre() {
		return nombre;
	}

	public void setNombre(String nombre) {
		this.nombre = nombre;
	}

	@Override
	public String toString() {
		return nombre;
	}
}
