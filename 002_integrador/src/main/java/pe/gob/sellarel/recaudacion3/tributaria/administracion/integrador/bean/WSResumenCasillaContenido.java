/*
 * Carries one period's amounts per casilla as BigDecimal values, one field per casilla number in
 * its name, plus a book indicator string. The class declares only getters and a default
 * constructor and never assigns its fields itself. A getter therefore returns null for any value
 * left unfilled, and callers that add or compare the amounts must handle null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Resumen de casillas del periodo (libro electronico) que sugiere montos.
 */
public class WSResumenCasillaContenido {
	/**
	 * The indicator is kept as received; no values are checked or mapped here.
	 */
	private String indLibro;
	/**
	 * Amounts keep the scale they arrive with. compareTo treats 1.0 and 1.00 as equal, but
	 * BigDecimal.equals does not.
	 */
	private BigDecimal mtoCas100;
	private BigDecimal mtoCas101;
	private BigDecimal mtoCas102;
	private BigDecimal mtoCas103;
	private BigDecimal mtoCas105;
	private BigDecimal mtoCas106;
	private BigDecimal mtoCas107;
	private BigDecimal mtoCas108;
	private BigDecimal mtoCas109;
	private BigDecimal mtoCas113;
	private BigDecimal mtoCas114;
	private BigDecimal mtoCas115;
	private BigDecimal mtoCas116;
	private BigDecimal mtoCas117;
	private BigDecimal mtoCas119;
	private BigDecimal mtoCas120;
	private BigDecimal mtoCas122;
	private BigDecimal mtoCas340;
	private BigDecimal mtoCas341;

	public String getIndLibro() {
		return indLibro;
	}

	public BigDecimal getMtoCas100() {
		return mtoCas100;
	}

	public BigDecimal getMtoCas101() {
		return mtoCas101;
	}

	public BigDecimal getMtoCas102() {
		return mtoCas102;
	}

	public BigDecimal getMtoCas103() {
		return mtoCas103;
	}

	public BigDecimal getMtoCas105() {
		return mtoCas105;
	}

	public BigDecimal getMtoCas106() {
		return mtoCas106;
	}

	public BigDecimal getMtoCas107() {
		return mtoCas107;
	}

	public BigDecimal getMtoCas108() {
		return mtoCas108;
	}

	public BigDecimal getMtoCas109() {
		return mtoCas109;
	}

	public BigDecimal getMtoCas113() {
		return mtoCas113;
	}

	public BigDecimal getMtoCas114() {
		return mtoCas114;
	}

	public BigDecimal getMtoCas115() {
		return mtoCas115;
	}

	public BigDecimal getMtoCas116() {
		return mtoCas116;
	}

	public BigDecimal getMtoCas117() {
		return mtoCas117;
	}

	public BigDecimal getMtoCas119() {
		return mtoCas119;
	}

	public BigDecimal getMtoCas120() {
		return mtoCas120;
	}

	public BigDecimal getMtoCas122() {
		return mtoCas122;
	}

	public BigDecimal getMtoCas340() {
		return mtoCas340;
	}

	public BigDecimal getMtoCas341() {
		return mtoCas341;
	}
}
