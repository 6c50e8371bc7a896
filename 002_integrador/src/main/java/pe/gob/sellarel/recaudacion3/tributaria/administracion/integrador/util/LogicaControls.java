/*
 * Static helpers that apply state to groups of JavaFX controls. They include batch setters for
 * disable, text, prompt and visibility, where a null argument leaves that property unchanged, and
 * hide/show of a pane's children by index, sharing a history map the caller owns. They also
 * provide a scroll animation, a help tooltip wired to a button beside a field, and lookups of the
 * selected toggle and of empty text fields. Numbers in fields are read through TextFormat, which
 * strips thousands commas. A single static tooltip is shared by every button set up through
 * setEventButtonHelp.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javafx.animation.Animation;
import javafx.animation.Transition;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;

public class LogicaControls {

	private static final org.apache.log4j.Logger LOGGER = Logger.getLogger(LogicaControls.class);

	/**
	 * Created by the first setEventButtonHelp call that reaches it, with that call's text and
	 * width; later calls reuse it and only change its text when it is shown.
	 */
	private static Tooltip inforCasilla;

	/**
	 * Each call creates its own Timer. The second task, scheduled with the same delay, cancels
	 * that timer so its background thread ends instead of staying alive. A null task schedules
	 * nothing.
	 */
	public static void ejecutarTask(TimerTask task,long time){
		if(task!=null) {
			final Timer timer = new Timer();
			timer.schedule(task, time);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
				}
			}, time);
		}
	}

	/**
	 * Commas are removed before parsing, so "1,234.50" becomes 1234.5. An empty or null field
	 * yields "", and Double.valueOf throws NumberFormatException.
	 */
	public static BigDecimal getBigdecimal(TextField txt)throws NumberFormatException{
      return BigDecimal.valueOf(Double.valueOf(TextFormat.getTextFormat(txt)));
	}

	/**
	 * APLICA EL ESTADO DESHABILITADO AL CONTENEDOR PADRE DE CADA CONTROL
	 */
	public static void propsRegionParents(Region[] controles, Boolean disabled){
		for(Region control :controles){
			// A control without a parent throws NullPointerException here, which stops the loop.
			control.getParent().setDisable(disabled);
		}
	}


	public static void propsRegion(Region[] controles, Boolean disabled,String value,Boolean visible){
		// Any exception stops the loop and leaves later controls unchanged; only a fixed message
		// is logged.
		try {
			for(Region control :controles) {
				if (disabled != null) {
					control.setDisable(disabled);
				}
				if (value != null && control instanceof TextField){
					((TextField)control).setText(value);
				}
				if(visible != null){
						control.setVisible(visible);
				}
			}
		}
		catch(Exception e){
			LOGGER.error("NO SE PUDO REALIZAR LA OPERACION EN LA REGION");
		}
	}


	public static void propsTabs(Tab[] controles, Boolean disable, String text){
		for(Tab control : controles) {
			if (disable != null) {
				control.setDisable(disable);
			}
			if (text != null) {
				control.setText(text);
			}
		}
	}

	public static void propsTextFields(TextField[] controles, Boolean editable, String value, String prompText, Boolean disable, Boolean visible){
		for(TextField control :controles) {
			if (editable != null) {
				control.setEditable(editable);
			}

			if (value != null) {
				control.setText(value);
			}

			if (prompText != null) {
				control.setPromptText(prompText);
			}

			if (disable != null) {
				control.setDisable(disable);
			}

			if (visible != null) {
				control.setVisible(visible);
			}
		}
	}



	/**
	 * Hides the children at the given indexes and records them in history so showComponentPane can
	 * restore them. Indexes already in history are skipped and leave null in the returned array.
	 * An out-of-range index is logged, and the array comes back with only the slots filled before
	 * it.
	 */
	public static Node[] hidenComponentPane(Pane pane, int[] index_node, Map<Integer,Node> history){
		Node[] nodes = new Node[index_node.length];
		try {
			for(int i=0;i<index_node.length;i++) {
				if(!history.containsKey(index_node[i])) {
					nodes[i] = pane.getChildren().get(index_node[i]);
					visibilidadRecursivo(nodes[i],false);
					history.put(index_node[i],nodes[i]);
				}
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return nodes;
	}

	/*
		GESTIONAR LA VISIBILIDAD DE LOS COMPONENTES
	 */
	private static void visibilidadRecursivo(Node nodo, boolean estado) {
		// Children are handled first, then the pane's min, pref and max heights are pinned. They
		// are set to 0 when hiding so the pane takes no space, and to 47 for an AnchorPane or 27
		// for other panes when showing.
		if (nodo instanceof Pane) {
			((Pane) nodo).getChildren().forEach(n -> visibilidadRecursivo(n,estado));
			int tam = 0;
			if(estado) {
				if( nodo instanceof AnchorPane)
					tam =  47;
				else
					tam =  27;
			}
			((Pane) nodo).setMinHeight(tam);
			((Pane) nodo).setPrefHeight(tam);
			((Pane) nodo).setMaxHeight(tam);
		}
		else if(nodo instanceof TextField){
			// Hiding clears the text, so showing the field again does not bring the old value
			// back.
			if(!estado)
				((TextField)nodo).setText("");
		}
		nodo.setVisible(estado);
	}

	/**
	 * Only indexes found in history are shown and removed from it. The node is taken again from
	 * the pane's children, so the indexes must still point at the same children.
	 */
	public static void showComponentPane(Pane pane, int[] index_node, Map<Integer,Node> history){
		for(int i=0;i<index_node.length;i++) {
			if(history.containsKey(index_node[i])) {
				visibilidadRecursivo(pane.getChildren().get(index_node[i]),true);
				history.remove(index_node[i]);
			}
		}
	}

	/*
	 * METODO QUE HACE EL SCROLL POR LA INTERFAZ DE MANERA INTERPOLADA
	 * @parm sp
	 * @parm new_position - posicion vertical de destino del scroll
	 * @parm duration la duracion en milisegundos del recorrido
	 *
	 */
	public static Animation animateScroll(ScrollPane sp,double new_position, long duration) {
		// The start position is captured now, not when the animation plays, and the caller must
		// call play. Example: scrolling from Vvalue 0.2 to 0.8 puts it at 0.5 when fraction is
		// 0.5.
		double old_position = sp.getVvalue();
		double dif = new_position - old_position;
		Animation transition = new Transition(){
			{
				setCycleDuration( Duration.millis(duration));
			}

			protected void  interpolate (double fraction){
				sp.setVvalue(old_position+(fraction * dif));
			}
		};
		return transition;


	}

	/**
	 * Attaches help tooltip handlers to a button near the field registered under key_casilla in
	 * OperacionCasilla. Nothing is done when texto is null or empty or when no field is found for
	 * the key.
	 */
	public static void setEventButtonHelp(String key_casilla,int index_button,final String texto,Double width){
		if(texto!=null&&!texto.isEmpty()&&OperacionCasilla.getControlCasilla(key_casilla)!=null) {
			HBox hbox = (HBox) OperacionCasilla.getControlCasilla(key_casilla).getParent();

			// When the field's HBox has at most two children, the buttons are looked for in the
			// HBox above it.
			if(hbox.getChildren().size()<=2)
				hbox = (HBox)hbox.getParent();

			//SI EL INDICE PASA EL VALOR DEL ARREGLO RETORNA SIN ENCAPSULAR LOS EVENTOS AL BUTTON
			if(hbox.getChildren().size()-1<index_button)
				return;
			//OBTENER EL BUTTON
			Button btn;
			// If the child at index_button is not a Button, the button is taken from the same
			// index in the parent HBox.
			if(hbox.getChildren().get(index_button)!=null &&hbox.getChildren().get(index_button) instanceof Button)
				btn = (Button)hbox.getChildren().get(index_button);
			else

				btn = (Button)((HBox)hbox.getParent()).getChildren().get(index_button);

			if(inforCasilla==null){
				inforCasilla= new Tooltip(texto);
				inforCasilla.setWrapText(true);//HABILITAR MULTILINE TEXT
				inforCasilla.getStyleClass().add("panel");
				inforCasilla.getStyleClass().add("warning_panel");
				inforCasilla.setMaxWidth(width);
			}

			//AGREGAR EVENTO MOUSECLICK
			Node icono = btn.getGraphic();
			icono.setOnMouseClicked(event -> {
				try {
					inforCasilla.setText(texto.trim());
					Bounds position = btn.localToScreen(btn.getBoundsInLocal());
					double ubicacion = position.getMaxX() + inforCasilla.getWidth();
					Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
					double x = position.getMaxX();

					// The tooltip goes at the button's right edge, or moves left when it would
					// reach within 10 pixels of the screen width. Example: with a screen 1366
					// wide, edge 1200 and tooltip 300 wide, 1500 ≥ 1356, so x = 1200 - 320 = 880.
					// The vertical position is the mouse pointer's.
					if (ubicacion >= (dm.getWidth()-10)) {
						x = x - (inforCasilla.getWidth() + 20);
					}

					Point p = MouseInfo.getPointerInfo().getLocation();
					inforCasilla.show(btn, x, p.getY());
				}catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			});

			// Losing focus hides the tooltip, as does the mouse leaving the button below.
			btn.focusedProperty().addListener((observable, oldValue, newValue) -> {
				if(!newValue){
					try {
						inforCasilla.hide();
					}catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				}
			});

			//EVENTO KEYRELEASED
			btn.setOnKeyReleased(event -> {
				// ENTER or SPACE opens the same tooltip from the keyboard, placed the same way as
				// on a click.
				if(event.getCode() == KeyCode.ENTER || event.getCode() == KeyCode.SPACE) {
					try {
						inforCasilla.setText(texto.trim());
						Bounds position = btn.localToScreen(btn.getBoundsInLocal());
						double ubicacion = position.getMaxX() + inforCasilla.getWidth();
						Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
						double x = position.getMaxX();

						if (ubicacion >= (dm.getWidth() - 10)) {
							x = x - (inforCasilla.getWidth() + 20);
						}
						Point p = MouseInfo.getPointerInfo().getLocation();
						inforCasilla.show(btn, x, p.getY());
					} catch (Exception e) {
						LOGGER.error("error tooltip \n" + Util.getStackTraceFromException(e));
					}
				}
			});

			//AGREGAR EVENTO MOUSECLICK
			btn.setOnMouseClicked(event->{
				try {
					inforCasilla.setText(texto.trim());
					Bounds position =btn.localToScreen(btn.getBoundsInLocal());
					double ubicacion = position.getMaxX() + inforCasilla.getWidth();
					Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
					double x = position.getMaxX();

					if(ubicacion >= (dm.getWidth()-10)){
						x = x-(inforCasilla.getWidth()+20);
					}

					Point p = MouseInfo.getPointerInfo().getLocation();
					inforCasilla.show(btn, x, p.getY());
				}catch (Exception e) {
					LOGGER.error("error tooltip \n"+Util.getStackTraceFromException(e));
				}
			});

			btn.setOnMouseExited(event->{
				try {
					inforCasilla.hide();
				}catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			});
		}
	}


	/*
		METODO QUE RETORNA EL VALOR SELECCIONAO
	 */
	@SuppressWarnings(value = "unchecked")
	public static <T> T getToggleSelected(ToggleButton group) {
		// Searches the whole toggle group of the given button and returns the first selected
		// toggle, or null when none is selected. The cast to T is unchecked, so a wrong type fails
		// at the caller's assignment. A button without a group throws NullPointerException.
		ObservableList<Toggle> toggles = group.getToggleGroup().getToggles();

		for (Toggle bt : toggles) {
			if (bt != null) {
				if (bt.isSelected()) {
					return (T) bt;
				}
			}
		}
		return null;
	}

	public static TextField[] findEmpty(TextField[] textfields){

		List<TextField> lista = new ArrayList<>();
		if(textfields!=null&&textfields.length>0) {
			for (TextField textfield : textfields) {
				if (textfield != null) {
					// Null entries are skipped, and emptiness is judged on the comma-stripped text
					// by Util.esTextoNoVacio.
					if (!Util.esTextoNoVacio(TextFormat.getTextFormat(textfield)))
						lista.add(textfield);
				}
			}
		}
		// Returns null, not an empty array, when no field is empty or when the input is null or
		// empty.
		return (lista.isEmpty())?null:lista.toArray(new TextField[lista.size()]);
	}

	public static List<TextField> findEmptys(TextField[] textfields){

		// Unlike findEmpty, this returns an empty list rather than null, and it does not skip null
		// entries; getTextFormat turns them into an empty string before the check.
		List<TextField> txt_vacios = new ArrayList<>();

		if(textfields!=null) {
			for(TextField textfield:textfields){
				if(!Util.esTextoNoVacio(TextFormat.getTextFormat(textfield)))
					txt_vacios.add(textfield);
			}
		}
		return txt_vacios;
	}
}
