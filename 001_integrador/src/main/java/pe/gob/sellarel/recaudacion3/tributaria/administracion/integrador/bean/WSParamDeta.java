/*
 * Wraps one list of T7792ParamDeta; the getter hands back the field itself, so it is null when
 * never filled.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

/**
 * Detalles de parametros del servicio SERVICIO_PARAMDETA.
 */
public class WSParamDeta {
	private List<T7792ParamDeta> t7792paramdetaList;

	public List<T7792ParamDeta> getT7792paramdetaList() {
		return t7792paramdetaList;
	}
}
