/*
 * Row model for a table of declarations. Each text column is wrapped in a SimpleStringProperty,
 * exposed by a getter returning its string and, for most fields, an xxxProperty() accessor
 * returning the live property for binding. The Button is kept as passed so row actions stay with
 * the caller. The no-argument constructor gives an empty row whose properties all hold null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;

public class DeclaracionesProperty {
	private final StringProperty idDeclaracion;
	private final StringProperty formulario;
	private final StringProperty periodo;
	private final StringProperty fechaHoraPresentacion;
	private final Button boton;
	private final StringProperty colEstado;
	private final StringProperty colFechaHoraDescarga;
	

	/**
	 * Delegates with seven nulls, so each property wraps null and getBoton() returns null until a
	 * real row is built.
	 */
	public DeclaracionesProperty() {
		this(null, null, null, null, null, null, null);
	}	
	
	

	/**
	 * estado fills colEstado and fecha_estado fills colFechaHoraDescarga; the other arguments map
	 * to their same-named fields.
	 */
	public DeclaracionesProperty(String idDeclaracion,String formulario, String periodo, String fechaHoraPresentacion, Button boton, String estado, String fecha_estado ) {
		this.idDeclaracion = new SimpleStringProperty(idDeclaracion);
		this.formulario = new SimpleStringProperty(formulario);
		this.periodo = new SimpleStringProperty(periodo);
		this.fechaHoraPresentacion = new SimpleStringProperty(fechaHoraPresentacion);
		this.colEstado = new SimpleStringProperty(estado);
		this.colFechaHoraDescarga = new SimpleStringProperty(fecha_estado);

		this.boton = boton;
	}

	public String getIdDeclaracion() {
		return idDeclaracion.get();
	}

	public void setIdDeclaracion(String idDeclaracion) {
		this.idDeclaracion.set(idDeclaracion);
	}

	public StringProperty idDeclaracionProperty() {
		return this.idDeclaracion;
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

	public String getPeriodo() {
		return periodo.get();
	}

	public void setPeriodo(String periodo) {
		this.periodo.set(periodo);
	}

	public StringProperty periodoProperty() {
		return this.periodo;
	}

	public String getFechaHoraPresentacion() {
		return fechaHoraPresentacion.get();
	}

	public void setFechaHoraPresentacion(String fechaHoraPresentacion) {
		this.fechaHoraPresentacion.set(fechaHoraPresentacion);
	}

	
	public String getColFechaHoraDescarga() {
		return colFechaHoraDescarga.get();
	}

	public void setColFechaHoraDescarga(String fechaHoraPresentacion) {
		this.colFechaHoraDescarga.set(fechaHoraPresentacion);
	}

	
	public String getColEstado() {
		return colEstado.get();
	}

	
	
	/**
	 * There is no setColEstado, so the estado value changes only by calling set on the property
	 * returned here.
	 */
	public StringProperty getColEstadoProperty() {
		return colEstado;
	}

	public StringProperty fechaHoraPresentacionProperty() {
		return this.fechaHoraPresentacion;
	}
	public StringProperty colFechaHoraDescargaProperty() {
		return this.colFechaHoraDescarga;
	}

	/**
	 * Returns the same Button given to the constructor, or null for a row built with no arguments.
	 */
	public Button getBoton() {
		return boton;
	}

}
