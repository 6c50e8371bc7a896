/*
 * The period is an Integer such as 202403, so numeric order matches calendar order. Both fields
 * are nullable wrappers.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Ingreso declarado en un periodo (YYYYMM).
 */
public class WSIngreso {
	private Integer periodoDeclarado;
	private BigDecimal ingresoDeclarado;

	public Integer getPeriodoDeclarado() {
		return periodoDeclarado;
	}

	public BigDecimal getIngresoDeclarado() {
		return ingresoDeclarado;
	}
}
