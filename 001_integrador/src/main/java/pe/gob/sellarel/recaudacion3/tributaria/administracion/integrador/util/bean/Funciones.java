package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

/**
 * Every hook defaults to a no-op, so implementers override only the ones they need.
 */
public interface Funciones {
	public default void inicializarHilo(){}
	
	/**
	 * Refresca los valores dentro de las variables
	 */
	public default void reiniciarData(){}

    public  default void finalizarHilo(){}
}
