/*
 * Immutable pair of Strings, tributo and importeDeuda, fixed at construction with no setters. The
 * amount stays text, so parsing it into a number is left to the reader.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class InteresMoratorioParam {
	private final String tributo;
	private final String importeDeuda;
	
	public InteresMoratorioParam(String tributo, String importeDeuda) {
		super();
		this.tributo = tributo;
		this.importeDeuda = importeDeuda;
	}

	public String getTributo() {
		return tributo;
	}
	public String getImporteDeuda() {
		return importeDeuda;
	}
	
}
