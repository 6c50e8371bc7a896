/*
 * Detail-table row in which each cell is a Label built from a string. The tributos Label also gets
 * a Tooltip with the same text, so the full value can be read when the cell is too narrow.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class DetalleConstanciaTabla1Property {
	private final Label tributos ;
	private final Label totalDeuda;
	private final Label montoPago;
	
	public DetalleConstanciaTabla1Property() {
		this(null, null, null);
	}
	
	public DetalleConstanciaTabla1Property( String tributos, String totalDeuda, String montoPago) {
		this.tributos = new Label(tributos);
		// The tooltip repeats the tributos text exactly; totalDeuda and montoPago get no tooltip.
		this.tributos.setTooltip(new Tooltip(tributos));
		this.totalDeuda = new Label(totalDeuda);
		this.montoPago = new Label(montoPago);
	}

	public Label getTributos() {
		return tributos;
	}

	public Label getTotalDeuda() {
		return totalDeuda;
	}

	public Label getMontoPago() {
		return montoPago;
	}
}
