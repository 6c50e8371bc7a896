package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Ingresos netos del ejercicio: periodo consultado y los ingresos por periodo.
 */
public class WSIngresosNetos {
	private Integer periodo;
	private List<WSIngreso> listaIngresos;

	public Integer getPeriodo() {
		return periodo;
	}

	public List<WSIngreso> getListaIngresos() {
		return listaIngresos;
	}
}
