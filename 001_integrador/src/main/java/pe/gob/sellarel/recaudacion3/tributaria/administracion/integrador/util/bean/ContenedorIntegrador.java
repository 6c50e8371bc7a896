/*
 * Contract for components that hold and swap the main and login JavaFX Stage windows.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.stage.Stage;

public interface ContenedorIntegrador {
	public Stage getEscenario_principal();
	
	public void  setEscenario_principal( Stage escenario);
	
	public Stage getEscenario_loggin();	
	
	public void setEscenario_loggin(Stage escenario_loggin);
}
