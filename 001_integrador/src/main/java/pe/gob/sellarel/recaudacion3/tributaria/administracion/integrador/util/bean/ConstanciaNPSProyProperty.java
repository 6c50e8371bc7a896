/*
 * Row model for a projection table holding a period, a tributo, an associated tributo, a document
 * Label and three amount columns. The constructor wraps each text argument in a
 * SimpleStringProperty once. The getters hand back those same property objects, so a cell or
 * caller that sets them updates this row in place.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

public class ConstanciaNPSProyProperty {
	private final StringProperty periodo;
	private final StringProperty tributo;
	private final StringProperty tributoAsociado;
	private final Label documento;
	private final StringProperty montoFecha1;
	private final StringProperty montoFecha2;
	private final StringProperty montoFecha3;

	/**
	 * The last three arguments fill montoFecha1, montoFecha2 and montoFecha3 in that order, so
	 * callers must pass the amounts in column order; the Label is kept by reference, not copied.
	 */
	public ConstanciaNPSProyProperty( String periodo, String tributo, String tributoAsociado, Label documento,
			String montoFecha1,  String montoFecha2, String montoFecha3) {
		this.periodo = new SimpleStringProperty(periodo);
		this.tributo = new SimpleStringProperty(tributo);
		this.tributoAsociado = new SimpleStringProperty(tributoAsociado);
		this.documento = documento;
		this.montoFecha1 = new SimpleStringProperty(montoFecha1);
		this.montoFecha2 = new SimpleStringProperty(montoFecha2);
		this.montoFecha3 = new SimpleStringProperty(montoFecha3);
	}
	
	public StringProperty getPeriodo() {
		return periodo;
	}
	public StringProperty getTributo() {
		return tributo;
	}
	public StringProperty getTributoAsociado() {
		return tributoAsociado;
	}
	public Label getDocumento() {
		return documento;
	}
	public StringProperty getMontoFecha1() {
		return montoFecha1;
	}
	public StringProperty getMontoFecha2() {
		return montoFecha2;
	}
	public StringProperty getMontoFecha3() {
		return montoFecha3;
	}
	
	

}
