/*
 * Row model for a table of constancias with text columns, a Label and two action Buttons. Text
 * values live in SimpleStringProperty fields, each exposed through a plain getter and setter plus
 * an xxxProperty() accessor that returns the live property for binding. Several accessor names
 * differ from the field they touch, so go by the field each one reads or writes. The Label and
 * Buttons are stored as given, so any handlers on them are set up by whoever builds the row.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

public class ConstanciaProperty {
	private final StringProperty idConstancia;
	private final StringProperty formulario;
	private final StringProperty descripcion;
	private final StringProperty numeroOrden;
	private final StringProperty periodo;
	private final StringProperty tributo;
	private final Label lblBoton;
	private final StringProperty montoPago;
	private final Button botonDetalle;
	private final Button botonConstancia;

	/**
	 * Note the argument order: periodo comes before numeroOrden. The Label parameter documento is
	 * stored in lblBoton.
	 */
	public ConstanciaProperty(String idConstancia,String formulario, String descripcion ,String periodo,  String numeroOrden, String tributo, Label documento, String montoPago, Button botonDetalle, Button botonConstancia) {
		this.idConstancia = new SimpleStringProperty(idConstancia);
		this.formulario = new SimpleStringProperty(formulario);
		this.descripcion = new SimpleStringProperty(descripcion);
		this.periodo = new SimpleStringProperty(periodo);
		this.numeroOrden = new SimpleStringProperty(numeroOrden);
		this.tributo = new SimpleStringProperty(tributo);				
		this.montoPago = new SimpleStringProperty(montoPago);
		this.lblBoton = documento;
		this.botonDetalle = botonDetalle;
		this.botonConstancia = botonConstancia;
	}	
	
	public Label getLblBoton() {
		return lblBoton;
	}

	/**
	 * Reads and writes the idConstancia property, which idConstanciaProperty() also returns.
	 */
	public String getIdDeclaracion() {
		return idConstancia.get();
	}

	public void setIdDeclaracion(String idConstancia) {
		this.idConstancia.set(idConstancia);
	}

	public StringProperty idConstanciaProperty() {
		return this.idConstancia;
	}

	public String getFormulario() {
		return formulario.get();
	}

	public void setFormulario(String formulario) {
		this.formulario.set(formulario);
	}

	public StringProperty formularioProperty() {
		return this.formulario;
	}

	public String getDescripcion() {
		return descripcion.get();
	}

	public void setDescripcion(String descripcion) {
		this.descripcion.set(descripcion);
	}

	public StringProperty descripcionProperty() {
		return this.descripcion;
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

	/**
	 * This getter and its setter operate on the numeroOrden property, the same one
	 * numeroOrdenProperty() returns.
	 */
	public String getFechaHoraPresentacion() {
		return numeroOrden.get();
	}

	public void setFechaHoraPresentacion(String numeroOrden) {
		this.numeroOrden.set(numeroOrden);
	}

	public StringProperty numeroOrdenProperty() {
		return this.numeroOrden;
	}

	/**
	 * getEstado and setEstado read and write the tributo property exposed by tributoProperty().
	 */
	public String getEstado() {
		return tributo.get();
	}

	public void setEstado(String tributo) {
		this.tributo.set(tributo);
	}

	public StringProperty tributoProperty() {
		return this.tributo;
	}

	/**
	 * getFechaHoraDescarga and setFechaHoraDescarga read and write the montoPago property exposed
	 * by montoPagoProperty().
	 */
	public String getFechaHoraDescarga() {
		return montoPago.get();
	}

	public void setFechaHoraDescarga(String montoPago) {
		this.montoPago.set(montoPago);
	}

	public StringProperty montoPagoProperty() {
		return this.montoPago;
	}
	
	/**
	 * Both buttons are returned as the same instances passed to the constructor, so listeners
	 * attached by the caller stay in place.
	 */
	public Button getBotonDetalle() {
		return this.botonDetalle;
	}
	
	public Button getBotonConstancia() {
		return this.botonConstancia;
	}
}
