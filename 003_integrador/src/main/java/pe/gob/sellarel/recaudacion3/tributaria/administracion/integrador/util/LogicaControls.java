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
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.util.Duration;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;

public class LogicaControls {

    private static final Logger LOGGER = Logger.getLogger(LogicaControls.class);
    private static Tooltip inforCasilla;

    /**
     * Permite ejecutar un hilo con las siguientes características
     *
     * @param task tarea a realizar
     * @param time delay en milisegundo
     */
    public static void ejecutarTask(TimerTask task, long time) {
        // Each call starts a new Timer with its own thread, and the task runs on that thread, not
        // the JavaFX application thread. A null task schedules nothing.
        if (task != null) {
            new Timer().schedule(task, time);
        }
    }

    /**
     * Permite obtener un bigdecimal dado un TextField formatea el valor
     * segun@code getTextFormat({@link TextFormat}) a diferencia de
     * {@link  Util.getBigdecimal(String)}
     *
     * @param txt
     * @return BigDecimal
     * @throws java.lang.NumberFormatException
     */
    public static BigDecimal getBigdecimal(TextField txt) throws NumberFormatException {
        // The value passes through a double, so its scale comes from Double.toString. For example,
        // text "5" gives 5.0 with scale 1. Non-numeric text throws NumberFormatException.
        return BigDecimal.valueOf(Double.valueOf(TextFormat.getTextFormat(txt)));

    }

    /**
     * Permite Desabilitar los padres de una región
     *
     * @param controles Nodos representados por arreglo @code controles Region
     * a modificar
     * @param disabled si o no
     */
    public static void propsRegionParents(Region[] controles, Boolean disabled) {
        // Every region must have a parent and disabled must not be null. Neither case is caught
        // here.
        for (Region control : controles) {
            control.getParent().setDisable(disabled);
        }
    }

    /**
     * Permite modificar controles de un arreglo de regiones
     *
     * @param controles Nodos representados por arreglo @code controles Region
     * a modificar
     * @param disabled desabilitar o no
     * @param value valor a modificar @code value Node si no es textfield será
     * ignorado
     * @param visible Visible o no
     */
    public static void propsRegion(Region[] controles, Boolean disabled, String value, Boolean visible) {
        // Any exception stops the loop, so later controls stay unchanged and only a message is
        // logged.
        try {
            for (Region control : controles) {
                // A null argument leaves that property as it is. propsTabs and propsTextFields
                // follow the same rule.
                if (disabled != null) {
                    control.setDisable(disabled);
                }
                if (value != null && control instanceof TextField) {
                    ((TextField) control).setText(value);
                }

                if (visible != null) {
                    control.setVisible(visible);
                }

            }
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO REALIZAR LA OPERACION EN LA REGION");
        }
    }

    /**
     * Permite modificar controles de un arreglo de pestañas
     *
     * @param controles Nodos representados por arreglo @code controles Tab a
     * modificar
     * @param disable desabilitar o no
     * @param text texto de la pestaña
     */
    public static void propsTabs(Tab[] controles, Boolean disable, String text) {
        for (Tab control : controles) {
            if (disable != null) {
                control.setDisable(disable);
            }
            if (text != null) {
                control.setText(text);
            }

        }
    }

    /**
     * Permite modificar controles de un arreglo de TextField
     *
     * @param controles Nodos representados por arreglo @code controles
     * TextField a modificar
     * @param disable desabilitar o no
     * @param editable editable o no
     * @param value valor a modificar
     * @param prompText prompText
     * @param visible visible
     */
    public static void propsTextFields(TextField[] controles, Boolean editable, String value, String prompText, Boolean disable, Boolean visible) {
        for (TextField control : controles) {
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
     * Oculta varios componentes de un pane dado un indice y agrega a un historial de nodos y evitar su visibilidad
     *
     * @param pane pane contenedor
     * @param index_node indices de los nodos a ocultar
     * @param history history historia de los nodos escondidos
     * @return arreglo de nodos del tamaño de index_node
     */
    public static Node[] hidenComponentPane(Pane pane, int[] index_node, Map<Integer, Node> history) {
        // Only the keys of history are read, through containsKey in showComponentPane. An index
        // already in history is skipped, so hiding it twice does nothing.
        Node[] nodes = new Node[index_node.length];
        try {

            // An index out of range is caught and logged. Indices handled before it stay hidden.
            for (int i = 0; i < index_node.length; i++) {
                if (!history.containsKey(index_node[i])) {
                    nodes[i] = pane.getChildren().get(index_node[i]);
                    visibilidadRecursivo(nodes[i], false);
                    history.put(index_node[i], nodes[i]);
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

        return nodes;
    }

    /**
     * Children are handled before the node itself. Hiding sets every nested Pane to height 0.
     * Showing sets a fixed 47 for AnchorPane and 27 for other panes, whatever the earlier size
     * was.
     */
    private static void visibilidadRecursivo(Node nodo, boolean estado) {
        if (nodo instanceof Pane) {
            ((Pane) nodo).getChildren().forEach(n -> visibilidadRecursivo(n, estado));
            int tam = 0;
            if (estado) {
                if (nodo instanceof AnchorPane) {
                    tam = 47;
                } else {
                    tam = 27;

                }
            }
            ((Pane) nodo).setMinHeight(tam);
            ((Pane) nodo).setPrefHeight(tam);
            ((Pane) nodo).setMaxHeight(tam);
        } else {
            // Text cleared on hide is not restored on show.
            if (nodo instanceof TextField && !estado) {
                ((TextField) nodo).setText("");
            }
        }
        nodo.setVisible(estado);
    }

    /**
     * Muestra varios componentes de un pane dado un indice y elimina del historial
     *
     * @param pane pane contenedor
     * @param index_node indices de los nodos a mostrar
     * @param history history historia de los nodos escondidos
     */
    public static void showComponentPane(Pane pane, int[] index_node, Map<Integer, Node> history) {
        // Unlike hidenComponentPane, an index out of range is not caught here.
        for (int i = 0; i < index_node.length; i++) {
            if (history.containsKey(index_node[i])) {
                visibilidadRecursivo(pane.getChildren().get(index_node[i]), true);
                history.remove(index_node[i]);
            }
        }
    }

    /**
     * Permite deslizar el panel de scroll
     *
     * @param sp ScrollPane a mover
     * @param new_position nueva posición
     * @param duration duración de la animación en milisegundos
     * @return Animation animación agregada a scrollpane
     */
    public static Animation animateScroll(ScrollPane sp, double new_position, long duration) {
        // The start value is read now, not when the animation is played. The animation is returned
        // unstarted, so the caller must play it. For example, going from 0.2 to 0.8, a fraction of
        // 0.5 gives 0.5.
        final double old_position = sp.getVvalue();
        final double dif = new_position - old_position;
        Animation transition = new Transition() {
            {
                setCycleDuration(Duration.millis(duration));
            }

            @Override
            protected void interpolate(double fraction) {
                sp.setVvalue(old_position + (fraction * dif));
            }
        };
        return transition;
    }

    /**
     * Permite agregar un tooltip para cada casilla
     *
     * @param key_casilla clave casilla
     * @param index_button indice de button
     * @param texto texto a ingresar
     * @param width tamaño máximo de la ventana mensaje
     */
    public static void setEventButtonHelp(String key_casilla, int index_button, String texto, Double width) {
        // The control must sit in an HBox. If that HBox has two or fewer children, the search
        // moves up to its parent.
        if (texto != null && !texto.isEmpty()) {
            HBox hbox = (HBox) OperacionCasilla.getControlCasilla(key_casilla).getParent();
            if (hbox.getChildren().size() <= 2) {
                hbox = (HBox) hbox.getParent();
            }
            if (hbox.getChildren().size() - 1 >= index_button) {
                final Button btn;
                // If the child at that index is not a Button, the button at the same index of the
                // grandparent HBox is used. A failed cast there is not caught.
                if (hbox.getChildren().get(index_button) != null && hbox.getChildren().get(index_button) instanceof Button) {
                    btn = (Button) hbox.getChildren().get(index_button);
                } else {
                    btn = (Button) (((HBox) hbox.getParent())).getChildren().get(index_button);
                }

                // The tooltip is shared by all boxes. Its width comes only from the first call,
                // and each click replaces its text.
                if (inforCasilla == null) {
                    inforCasilla = new Tooltip(texto);
                    inforCasilla.setWrapText(true);
                    inforCasilla.getStyleClass().add("panel");
                    inforCasilla.getStyleClass().add("warning_panel");
                    inforCasilla.setMaxWidth(width);
                }

                // The button's graphic gets the same handler as the button, so it must not be
                // null.
                Node icono = btn.getGraphic();
                icono.setOnMouseClicked(event -> {
                    try {
                        inforCasilla.setText(texto.trim());
                        Bounds position = btn.localToScreen(btn.getBoundsInLocal());
                        double ubicacion = (position.getMaxX() + inforCasilla.getWidth());
                        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
                        double x = position.getMaxX();
                        // The tooltip moves to the left of the button when its right edge would
                        // come within 10 px of the screen width. For example, with an edge at
                        // 1800, a 200 px tooltip and a 1920 px screen, 2000 ≥ 1910, so x = 1580.
                        // Before the first show its width may still be 0.
                        if (ubicacion >= dm.getWidth() - 10) {
                            x -= (inforCasilla.getWidth() + 20.0);
                        }
                        Point p = MouseInfo.getPointerInfo().getLocation();
                        inforCasilla.show(btn, x, p.getY());
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });
                btn.setOnMouseClicked(event -> {
                    try {
                        inforCasilla.setText(texto.trim());
                        Bounds position = btn.localToScreen(btn.getBoundsInLocal());
                        double ubicacion = (position.getMaxX() + inforCasilla.getWidth());
                        Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
                        double x = position.getMaxX();
                        if (ubicacion >= dm.getWidth() - 10) {
                            x -= (inforCasilla.getWidth() + 20.0);
                        }
                        Point p = MouseInfo.getPointerInfo().getLocation();
                        inforCasilla.show(btn, x, p.getY());
                    } catch (Exception e) {
                        LOGGER.error("error tooltip \n" + Util.getStackTraceFromException(e));
                    }
                });

                // The tooltip hides only when the pointer leaves the button, not the graphic.
                btn.setOnMouseExited(event -> {
                    try {
                        inforCasilla.hide();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });
            }
        }
    }


    /**
     * Obtiene el botón seleccionado del grupo
     *
     * @param group Grupo Toggle
     * @return botón seleccionado o null si no hay ninguno
     */
    public static <T> T getToggleSelected(ToggleButton group) {
        // The button must belong to a ToggleGroup. T is unchecked, so a wrong type fails in the
        // caller.
        ObservableList<Toggle> toggles = group.getToggleGroup().getToggles();
        for (Toggle bt : toggles) {
            if (bt != null && bt.isSelected()) {
                return (T) bt;
            }
        }
        return null;
    }

    /**
     * Busca en arreglo de Textfield los que están vacíos
     *
     * @param textfields arreglo
     * @return textfields vacíos, o null si no hay ninguno
     */
    public static TextField[] findEmpty(TextField[] textfields) {
        // Returns null both for a null array and when none is empty. findEmptys returns an empty
        // list instead.
        List<TextField> lista = new ArrayList<>();
        if (textfields != null) {
            for (TextField textfield : textfields) {
                if (!Util.esTextoNoVacio(TextFormat.getTextFormat(textfield))) {
                    lista.add(textfield);
                }
            }
        }

        if (lista.isEmpty()) {
            return null;
        } else {
            return lista.toArray(new TextField[lista.size()]);
        }

    }

    /**
     * retorna todos los textfield que están vacíos
     *
     * @param textfields arreglo
     * @return todos los textfield que están vacíos
     */
    public static List<TextField> findEmptys(TextField[] textfields) {
        List<TextField> txt_vacios = new ArrayList<>();
        if (textfields != null) {
            for (TextField textfield : textfields) {
                if (!Util.esTextoNoVacio(TextFormat.getTextFormat(textfield))) {
                    txt_vacios.add(textfield);
                }
            }
        }

        return txt_vacios;
    }

}
