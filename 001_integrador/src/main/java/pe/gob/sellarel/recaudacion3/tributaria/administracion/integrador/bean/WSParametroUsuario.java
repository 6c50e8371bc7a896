/*
 * Mutable holder for user parameters: a text value, a double and an int. Only val_ruc has both a
 * getter and a setter here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Parametros del usuario guardados localmente.
 */
public class WSParametroUsuario {
	private String inf_conDatosAfectacion;
	/**
	 * Primitive double, so an unset value reads as 0.0 rather than null.
	 */
	private double IVAP;
	private int val_ruc;

	public void setInf_conDatosAfectacion(String inf_conDatosAfectacion) {
		this.inf_conDatosAfectacion = inf_conDatosAfectacion;
	}

	public void setIVAP(double IVAP) {
		this.IVAP = IVAP;
	}

	public int getVal_ruc() {
		return val_ruc;
	}

	public void setVal_ruc(int val_ruc) {
		this.val_ruc = val_ruc;
	}
}
