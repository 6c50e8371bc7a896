/*
 * Tutorial hooks: add right and left arrows; iniciarIdioma defaults empty.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

public interface FuncionesTutorial {
	void addFlechaDerecha();
	void addFlechaIzquierda();
	default void iniciarIdioma(){}
}
