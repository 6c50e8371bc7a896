/*
 * Holds two Runnables and posts each to the JavaFX application thread with Platform.runLater when
 * its exec method is called. The no-argument constructor leaves both null, and Platform.runLater
 * throws NullPointerException for null, so set a task before running it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.application.Platform;

public class ModalFormatListenerException {
    Runnable tarea_menor_minimo;
    Runnable tarea_texto_maximo;
    
    public void setTareaMenorMinimo(Runnable tarea_menor_minimo){
        this.tarea_menor_minimo = tarea_menor_minimo;
    }
    
    public void setTareaTextoMaximo(Runnable tarea_texto_maximo) {
        this.tarea_texto_maximo = tarea_texto_maximo;
    }
    
    public void execTareaMenorMinimo(){
        Platform.runLater(tarea_menor_minimo);
    }
    
    public void execTareaTextoMaximo(){
        Platform.runLater(tarea_texto_maximo);
    }

    public ModalFormatListenerException(Runnable tarea_menor_minimo, Runnable tarea_texto_maximo) {
        this.tarea_menor_minimo = tarea_menor_minimo;
        this.tarea_texto_maximo = tarea_texto_maximo;
    }
    
    public ModalFormatListenerException() {
    }
}
