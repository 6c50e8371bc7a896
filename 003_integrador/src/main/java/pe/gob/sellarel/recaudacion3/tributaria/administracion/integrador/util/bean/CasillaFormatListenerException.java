/*
 * Holds a minimum-length and a maximum-length Runnable and posts each to the JavaFX thread with
 * Platform.runLater; each task must be set first, since runLater rejects null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.application.Platform;

public class CasillaFormatListenerException {
    Runnable tarea_min_lenght;
    Runnable tarea_max_lenght;
    
    public void setTareaMinLength(Runnable tarea_min_lenght){
        this.tarea_min_lenght = tarea_min_lenght;
    }
    
    public void setTareaMaxLength(Runnable tarea_max_lenght) {
        this.tarea_max_lenght = tarea_max_lenght;
    }
    
    public void execTareaMenorMinimo(){
        Platform.runLater(tarea_min_lenght);
    }
    
    public void execTareaTextoMaximo(){
        Platform.runLater(tarea_max_lenght);
    }
}
