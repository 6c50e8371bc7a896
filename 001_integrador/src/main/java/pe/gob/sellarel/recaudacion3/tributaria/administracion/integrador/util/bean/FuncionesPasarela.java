package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.scene.Node;

/**
 * Both click hooks default to no-ops, so implementers override only what they use. Controlador
 * gives the other methods empty bodies.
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
	/**
	 * ubica los elementos de la vista segun el tamano de la ventana
	 */
	public void calcularPosicion();
	/**
	 * devuelve la ventana a su estado anterior
	 */
	public void restaturarVentana();
	/**
	 * muestra el panel en el contenedor de informacion
	 */
	public void mostrarPanel(Node node);
	/**
	 * muestra en el integrador la informacion del formulario (importe total a pagar)
	 */
	public void setInformaciondeFormularioAIntegrador(String idFormulario);
	/**
	 * cierra la sesion del usuario
	 */
	public void cerrarSession();
}
