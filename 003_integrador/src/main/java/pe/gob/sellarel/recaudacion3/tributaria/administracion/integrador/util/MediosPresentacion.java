/*
 * Pairs presentation channels and presentation types with two-digit string codes.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum MediosPresentacion {
	MEDIO_PRESENTACION_WEB("01"),
	MEDIO_PRESENTACION_DESKTOP("02"),
	MEDIO_PRESENTACION_MOVIL("03"),
	TIPO_PRESENTACION_SIMPLIFICADO("11"),
	TIPO_PRESENTACION_COMPLETO("10");
	
	private final String  mediosPresentacion;

	private MediosPresentacion(String mediosPresentacion) {
		this.mediosPresentacion = mediosPresentacion;
	}

	/**
	 * Returns the code rather than the constant name, so concatenation yields, for example, "02".
	 */
	public String toString() {
		return mediosPresentacion;
	}

}
