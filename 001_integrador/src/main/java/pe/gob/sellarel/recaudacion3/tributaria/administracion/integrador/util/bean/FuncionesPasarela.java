package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

/**
 * Both hooks default to no-ops, so implementers override only what they use.
 */
public interface FuncionesPasarela {
	/**
	 * llamar cuando ya haya generado la transaccion
	 */
	public default void clickEmpezarPresentePague(){}
	/**
	 * llamar cuando ya haya seleccionado un banco o tarjeta
	 */
	public default void clickSeleccione(){}
}
