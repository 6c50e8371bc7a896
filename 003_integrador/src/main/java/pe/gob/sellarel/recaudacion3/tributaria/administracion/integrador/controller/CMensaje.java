package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.GlyphIconName;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;

import java.util.Arrays;
import java.util.TimerTask;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

/**
 * Shared message dialog. Text, icon, styles, buttons and actions are set per use through setProps
 * and persist until changed.
 */
public class CMensaje extends Controlador {
	
	@FXML
	VBox dialog_mensaje_vbox;
	
	@FXML
	FontAwesomeIcon dialog_mensaje_icon;
	
	@FXML
	HBox dialogo_mensaje_hbox;
	
	@FXML
	Button btn_aceptar;
	
	@FXML
	Button btn_cancelar;
	
	private TimerTask task_cancelar = null;
	private TimerTask task_aceptar = null;

	public void setTaskAceptar(TimerTask task_aceptar) {
		this.task_aceptar = task_aceptar;
	}

	public void setTaskCancelar(TimerTask task_cancelar) {
		this.task_cancelar = task_cancelar;
	}

	public void setTextAceptar(String text) {
		// Null leaves the button unchanged; an empty string keeps the text but hides the button.
		if (text != null) {
			btn_aceptar.setText(text);
			btn_aceptar.setVisible(!text.isEmpty());
		}
	}

	public void setTextCancelar(String text) {
		if (text != null) {
			btn_cancelar.setText(text);
			btn_cancelar.setVisible(!text.isEmpty());
		}
	}
	
	/**
	 * Index 0 is the cancel button, 1 the accept button; any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setTextBtn(int ind, String text, Boolean visible) {

		Button[] btns = { btn_cancelar, btn_aceptar };
		text = text == null ? btns[ind].getText() : text;
		visible = visible == null ? btns[ind].isVisible() : visible;

		btns[ind].setText(text);
		btns[ind].setVisible(visible);

	}

	@FXML
	public void cancelarDialog() {
		LogicaControls.ejecutarTask(task_cancelar, 100L);
		Logica.closePopDialogoPrincipal();
		
		// Restores default captions and visibility because this dialog is reused and setProps only
		// changes what it is given.
		setTextBtn(0, "Cancelar", true);
		setTextBtn(1, "Aceptar", true);
	}

	@FXML
	public void aceptarDialog() {
		LogicaControls.ejecutarTask(task_aceptar, 100L);
		Logica.closePopDialogoPrincipal();
		
		setTextBtn(0, "Cancelar", true);
		setTextBtn(1, "Aceptar", true);
	}
	
	/**
	 * Muestra un mensaje personalizado
	 * @param lineas - Array de Cadenas, cada elemento sera una linea del mensaje
	 * @param icon - Identificador del icono a usar
	 * @param class_pane - Clase para el panel del dialogo
	 * @param class_icon - Clase para el icono que irá a la izquierda
	 * @param acciones - Arreglo de TimerTasks que se corren ({cancelar,[aceptar]})
	 * @param text_buttons - Nombres para los botones ({cancelar,[aceptar]})
	 */
	public void setProps(String[] lineas,GlyphIconName icon,String class_pane,String class_icon,TimerTask[] acciones,String[] text_buttons) {
		
		/*PROCESAR LAS LINEAS*/
		if(lineas!=null) {
			
			/*Vaciar los elementos existentes y procesar lineas */
			dialog_mensaje_vbox.getChildren().clear();
			for(String linea:lineas) {
				Label label = new Label(linea);
				label.setWrapText(true);
				dialog_mensaje_vbox.getChildren().add(label);
			}
			
		}
		
		/*PROCESAR ICONO*/
		if(icon!=null) {
			
			dialog_mensaje_icon.setIcon(icon);
			
		}
		
		/*PROCESAR CLASES DE PANEL*/
		if(class_pane!=null) {
			
			/*Vaciar la clase existente*/
			dialogo_mensaje_hbox.getStyleClass().clear();
			dialogo_mensaje_hbox.
			getStyleClass().addAll(Arrays.asList("panel", class_pane));
			
		}
		
		/*PROCESAR CLASES DE ICONO*/
		if(class_icon!=null) {
			
			/*Vaciar la clase existente*/
			dialog_mensaje_icon.getStyleClass().clear();
			dialog_mensaje_icon.
			getStyleClass().addAll(Arrays.asList("icon", class_icon));
			
		}
		
		/*PROCESAR ACCIONES*/
		if(acciones!=null) {
			
			// Fall-through: two tasks set accept (index 1) and then cancel (index 0); one task
			// sets only cancel. Other lengths change nothing.
			switch(acciones.length) {
				case 2:
					setTaskAceptar(acciones[1]);
					//No hay break, continuar con el siguiente
				case 1:
					setTaskCancelar(acciones[0]);
					break;
			}
			
		}
		
		/*PROCESAR NOMBRES*/
		if(text_buttons!=null) {
		
			switch(text_buttons.length) {
				case 2:
					// Fall-through as above. Visibility follows Util.esTextoNoVacio, so a blank
					// name hides its button.
					setTextBtn(1, text_buttons[1],Util.esTextoNoVacio(text_buttons[1]));
				case 1:
					setTextBtn(0, text_buttons[0],Util.esTextoNoVacio(text_buttons[0]));
					break;
				default:
					return;
			}
			
		}
		
		
	}

}
