/*
 * Holds one row of a JavaFX table as two observable strings, a row label and its detail, exposed
 * through get/set methods and property accessors so table columns can bind to them.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

public class PercepcionesProperty {
    private final StringProperty fila;
    private final StringProperty detalle;

    public PercepcionesProperty(){
        this(null,null);
    }

    public PercepcionesProperty(String fila,String detalle){
        this.fila = new SimpleStringProperty(fila);
        this.detalle = new SimpleStringProperty(detalle);
    }

    public String getFila() {
        return fila.get();
    }

    public void setFila(String fila) {
        this.fila.set(fila);
    }

    /**
     * Returns the live property, so a cell bound to it updates when setFila is called.
     */
    public StringProperty filaProperty() {
        return fila;
    }

    public String getDetalle(){
        return detalle.get();
    }

    public void setDetalle(String detalle){
        this.detalle.set(detalle);
    }

    public StringProperty detalleProperty(){
        return detalle;
    }
}
