/*
 * Summary row for the projection view: one description plus three per-date values. Each value is
 * wrapped once in a SimpleStringProperty at construction, and each getter returns that live
 * property rather than its string.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class ConstanciaNPSResumenProyProperty {
	private final StringProperty descripcionColumn;
	private final StringProperty fechaDia1Column;
	private final StringProperty fechaDia2Column;
	private final StringProperty fechaDia3Column;

	/**
	 * Arguments map positionally to fechaDia1Column, fechaDia2Column and fechaDia3Column; a null
	 * argument yields a property holding null.
	 */
	public ConstanciaNPSResumenProyProperty(String descripcionColumn, String fechaDia1Column,		String fechaDia2Column, String fechaDia3Column) {
		this.descripcionColumn = new SimpleStringProperty(descripcionColumn);
		this.fechaDia1Column  = new SimpleStringProperty(fechaDia1Column);
		this.fechaDia2Column  = new SimpleStringProperty(fechaDia2Column);
		this.fechaDia3Column  = new SimpleStringProperty(fechaDia3Column);

	}

	public StringProperty getDescripcionColumn() {
		return descripcionColumn;
	}

	public StringProperty getFechaDia1Column() {
		return fechaDia1Column;
	}

	public StringProperty getFechaDia2Column() {
		return fechaDia2Column;
	}

	public StringProperty getFechaDia3Column() {
		return fechaDia3Column;
	}
	

}
