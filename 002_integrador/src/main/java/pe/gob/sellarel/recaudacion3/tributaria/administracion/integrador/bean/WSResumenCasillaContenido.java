package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.math.BigDecimal;

/**
 * Resumen de casillas del periodo (libro electronico) que sugiere montos.
 */
public class WSResumenCasillaContenido {
	private String indLibro;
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

	public void setIndLibro(String indLibro) {
		this.indLibro = indLibro;
	}

	public BigDecimal getMtoCas100() {
		return mtoCas100;
	}

	public void setMtoCas100(BigDecimal mtoCas100) {
		this.mtoCas100 = mtoCas100;
	}

	public BigDecimal getMtoCas101() {
		return mtoCas101;
	}

	public void setMtoCas101(BigDecimal mtoCas101) {
		this.mtoCas101 = mtoCas101;
	}

	public BigDecimal getMtoCas102() {
		return mtoCas102;
	}

	public void setMtoCas102(BigDecimal mtoCas102) {
		this.mtoCas102 = mtoCas102;
	}

	public BigDecimal getMtoCas103() {
		return mtoCas103;
	}

	public void setMtoCas103(BigDecimal mtoCas103) {
		this.mtoCas103 = mtoCas103;
	}

	public BigDecimal getMtoCas105() {
		return mtoCas105;
	}

	public void setMtoCas105(BigDecimal mtoCas105) {
		this.mtoCas105 = mtoCas105;
	}

	public BigDecimal getMtoCas106() {
		return mtoCas106;
	}

	public void setMtoCas106(BigDecimal mtoCas106) {
		this.mtoCas106 = mtoCas106;
	}

	public BigDecimal getMtoCas107() {
		return mtoCas107;
	}

	public void setMtoCas107(BigDecimal mtoCas107) {
		this.mtoCas107 = mtoCas107;
	}

	public BigDecimal getMtoCas108() {
		return mtoCas108;
	}

	public void setMtoCas108(BigDecimal mtoCas108) {
		this.mtoCas108 = mtoCas108;
	}

	public BigDecimal getMtoCas109() {
		return mtoCas109;
	}

	public void setMtoCas109(BigDecimal mtoCas109) {
		this.mtoCas109 = mtoCas109;
	}

	public BigDecimal getMtoCas113() {
		return mtoCas113;
	}

	public void setMtoCas113(BigDecimal mtoCas113) {
		this.mtoCas113 = mtoCas113;
	}

	public BigDecimal getMtoCas114() {
		return mtoCas114;
	}

	public void setMtoCas114(BigDecimal mtoCas114) {
		this.mtoCas114 = mtoCas114;
	}

	public BigDecimal getMtoCas115() {
		return mtoCas115;
	}

	public void setMtoCas115(BigDecimal mtoCas115) {
		this.mtoCas115 = mtoCas115;
	}

	public BigDecimal getMtoCas116() {
		return mtoCas116;
	}

	public void setMtoCas116(BigDecimal mtoCas116) {
		this.mtoCas116 = mtoCas116;
	}

	public BigDecimal getMtoCas117() {
		return mtoCas117;
	}

	public void setMtoCas117(BigDecimal mtoCas117) {
		this.mtoCas117 = mtoCas117;
	}

	public BigDecimal getMtoCas119() {
		return mtoCas119;
	}

	public void setMtoCas119(BigDecimal mtoCas119) {
		this.mtoCas119 = mtoCas119;
	}

	public BigDecimal getMtoCas120() {
		return mtoCas120;
	}

	public void setMtoCas120(BigDecimal mtoCas120) {
		this.mtoCas120 = mtoCas120;
	}

	public BigDecimal getMtoCas122() {
		return mtoCas122;
	}

	public void setMtoCas122(BigDecimal mtoCas122) {
		this.mtoCas122 = mtoCas122;
	}

	public BigDecimal getMtoCas340() {
		return mtoCas340;
	}

	public void setMtoCas340(BigDecimal mtoCas340) {
		this.mtoCas340 = mtoCas340;
	}

	public BigDecimal getMtoCas341() {
		return mtoCas341;
	}

	public void setMtoCas341(BigDecimal mtoCas341) {
		this.mtoCas341 = mtoCas341;
	}
}
