package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;

/**
 * Extends Funciones, so the thread and data-reset hooks come with no-op defaults.
 */
public interface FuncionesFormulario extends Funciones {
	/**
	 * Tambien se agrega un listener para ver cuando se cambie el tamaño de la ventana
	 * y de esta manera saber la posicion exacta
	 */
	public void setInformacionPrincipal(FXMLDialogo dialogoMenuPrincipal, 
													FXMLDialogo dialogomenuLateral, 
													FuncionesGenerales implementadorGen, 
													boolean entroComoRUC,
													WS_Formulario formularioCargar, String titulo);

	/**
	 * Los componentes son obligados a eliminar todos los listener de las interfaces que hayan generado
	 */
	public void eliminarInterfaces();

	/**
	 * Todos los componentes implementados deberan ajustar los textos de acuerdo al idioma escogido
	 * @param prefijo
	 */
	public void cambiarIdioma(String prefijo);

	/**
	 * Se llama al finalizar un proceso como importacion, generacion de interclave o agregado de linea
	 */
	public void cerrarDialogoPostAgregado();
}
