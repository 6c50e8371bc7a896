package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

/**
 * Casilla (codigo "C" + numero y valor) enviada para generar la vista preliminar en PDF.
 */
public class VistaPremilinarBean {
	private String casilla;
	private String valor;

	public VistaPremilinarBean() {
	}

	public VistaPremilinarBean(String casilla, String valor) {
		this.casilla = casilla;
		this.valor = valor;
	}
}
