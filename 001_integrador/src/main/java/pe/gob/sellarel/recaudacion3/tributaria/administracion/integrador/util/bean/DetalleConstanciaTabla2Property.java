/*
 * Detail-table row mixing a Label for tributos with SimpleStringProperty fields for periodo and
 * deuda. The string fields get a getter, a setter and a live xxxProperty() accessor. The tributos
 * text is fixed in its Label at construction and has no setter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;

public class DetalleConstanciaTabla2Property {
	private final StringProperty periodo ;
	private final Label tributos;
	private final StringProperty deuda;
	
	public DetalleConstanciaTabla2Property() {
		this(null, null, null);
	}	
	
	public DetalleConstanciaTabla2Property( String periodo, String tributos, String deuda) {
		this.periodo  = new SimpleStringProperty(periodo);
		// The Label shows the tributos text, and its Tooltip repeats it so long values stay
		// readable when truncated.
		this.tributos = new Label(tributos);
		this.tributos.setTooltip(new Tooltip(tributos));
		this.deuda = new SimpleStringProperty(deuda);
	}


	public Label getTributos() {
		return tributos;
	}

	public String getPeriodo() {
		return periodo.get();
	}

	public void setPeriodo(String periodo) {
		this.periodo.set(periodo);
	}

	public StringProperty periodoProperty() {
		return this.periodo;
	}

	public String getDeuda() {
		return deuda.get();
	}

	public void setDeuda(String deuda) {
		this.deuda.set(deuda);
	}

	public StringProperty deudaProperty() {
		return this.deuda;
	}

	
	
	
}
