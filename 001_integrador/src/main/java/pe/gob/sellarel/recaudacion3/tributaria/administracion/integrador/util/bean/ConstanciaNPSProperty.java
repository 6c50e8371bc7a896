/*
 * Row model for a JavaFX table of constancias. The constructor wraps each text value in its own
 * SimpleStringProperty and keeps the given Label as passed. Every getter returns the live property
 * or that same Label rather than a copied value, so setting a returned property changes this row
 * directly.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Label;

public class ConstanciaNPSProperty {
	private final StringProperty idConstancia;
	private final StringProperty periodo;
	private final StringProperty tributo;
	private final StringProperty tributoAsociado;
	/**
	 * Stored by reference; a JavaFX node has a single parent, so a Label shared between rows shows
	 * in only one cell at a time.
	 */
	private final Label documento;
	private final StringProperty montoPago;

	public ConstanciaNPSProperty(String idConstancia, String periodo, String tributo, String tributoAsociado, Label documento, String montoPago) {
		this.idConstancia = new SimpleStringProperty(idConstancia);
		this.periodo = new SimpleStringProperty(periodo);
		this.tributo = new SimpleStringProperty(tributo);
		this.tributoAsociado = new SimpleStringProperty(tributoAsociado);
		this.documento = documento;
		this.montoPago = new SimpleStringProperty(montoPago);
	}
	
	public StringProperty getIdConstancia() {
		return idConstancia;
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
	public StringProperty getMontoPago() {
		return montoPago;
	}



}
