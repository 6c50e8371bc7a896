/*
 * Base for casilla input listeners: the afanumerica flag is fixed at construction, subclasses
 * share max_lenght and an optional Callable, and each subclass supplies its type check and the
 * ChangeListener to attach.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.concurrent.Callable;

import javafx.beans.value.ChangeListener;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CondicionCasilla;

public abstract class ListenerCasillas {
    protected int max_lenght;
    
    private final boolean afanumerica;
    
    protected Callable consumidorServicio;
    
    public ListenerCasillas(boolean afanumerica){
        this.afanumerica = afanumerica;
    }
    
    public void setConsumidorServicio(Callable consumidorServicio) {
        this.consumidorServicio = consumidorServicio;
    }

    protected abstract CondicionCasilla isCorrectoTipoCampo(String valor);
    
    /**
     * Empty by default; subclasses override it when they need a formatter.
     */
    public void prepararFormatter(){}

    public abstract ChangeListener getChangeListener();
}
