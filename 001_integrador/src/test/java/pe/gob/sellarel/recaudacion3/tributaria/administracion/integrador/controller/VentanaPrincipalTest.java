/*
 * Starts one session with SesionPrueba, keeps the main Stage and its scene root, and then drives
 * the help images, the four-step tutorial and the window controls by firing menu items, buttons
 * and synthetic mouse events on the FX thread. The window's size and position carry over between
 * tests, and so do the cached dialog views from FuncionesAuxilares.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Toolkit;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.SesionPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;

/*
 * En la ventana principal: ayuda en imagenes, tutorial de cuatro pasos y controles de
 * la ventana (mover, redimensionar sin bajar de 970x650, maximizar, minimizar, menu lateral).
 */
public class VentanaPrincipalTest {

	/**
	 * Stage of the main window, used to read and check its position, size and iconified state.
	 */
	private static Stage ventana;
	/**
	 * Scene root, the starting point of every lookup.
	 */
	private static Parent raiz;

	@BeforeAll
	public static void preparar() throws Exception {
		// The single session opened here serves all three tests.
		ventana = SesionPrueba.iniciar();
		raiz = ventana.getScene().getRoot();
	}

	@Test
	public void ayudaEnImagenesConFlechas() throws Exception {
		// The menu item is found through its graphic's id; the help view is the first child of
		// #contenedorMensaje.
		VBox vista = AmbientePrueba.enFx(() -> {
			itemDeMenu("lblAyudaGeneralEntornoServicio").fire();
			return (VBox) ((VBox) raiz.lookup("#contenedorMensaje")).getChildren().get(0);
		});
		// Child 1 of the view is the HBox of controls. Index 2 moves to the next image, index 0 to
		// the previous one and index 1 closes.
		List<Node> botones = ((HBox) vista.getChildren().get(1)).getChildren();
		assertTrue(imagen(vista).endsWith("/img/ayuda/3_1_es.png"));
		AmbientePrueba.enFx(() -> { clic(botones.get(2)); return null; });
		assertTrue(imagen(vista).endsWith("3_2_es.png"));
		// From 3_2 two steps back go to 3_1 and then wrap round to 3_6, the last image.
		AmbientePrueba.enFx(() -> { clic(botones.get(0)); clic(botones.get(0)); return null; });
		assertTrue(imagen(vista).endsWith("3_6_es.png"));
		AmbientePrueba.enFx(() -> { clic(botones.get(1)); return null; });
		// Closing hides the dark background behind the help.
		assertFalse(raiz.lookup("#panelBackground").isVisible());

		// una sola imagen: sin flechas
		VBox todo = AmbientePrueba.enFx(() -> {
			itemDeMenu("lblAyudaTotal").fire();
			return (VBox) ((VBox) raiz.lookup("#contenedorMensaje")).getChildren().get(0);
		});
		assertTrue(imagen(todo).endsWith("total_es.png"));
		// A one-image help keeps a single control (just close) and has no arrows.
		assertEquals(1, ((HBox) todo.getChildren().get(1)).getChildren().size());
	}

	@Test
	public void tutorialDeCuatroPasos() throws Exception {
		// The tutorial panel shows one step view at a time, as its child 0.
		AnchorPane panel = (AnchorPane) raiz.lookup("#panelTutorial");
		// This item is matched by its text and not by a graphic id.
		AmbientePrueba.enFx(() -> { itemDeMenu("Tutorial").fire(); return null; });
		assertEquals(RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_SELECCIONE, paso(panel));
		for (RutasVistas siguiente : new RutasVistas[] { RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_COMPLETE, RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_PRESENTE_PAGUE,
				RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_CONSTANCIA }) {
			// Each next step is looked up again inside the current child, because every step is a
			// different view.
			AmbientePrueba.enFx(() -> { ((Button) panel.getChildren().get(0).lookup("#btnsiguiente")).fire(); return null; });
			assertEquals(siguiente, paso(panel));
		}
		// From the fourth step, back returns to the third.
		AmbientePrueba.enFx(() -> { ((Button) panel.getChildren().get(0).lookup("#btnanterior")).fire(); return null; });
		assertEquals(RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_PRESENTE_PAGUE, paso(panel));
		// The .enlace link closes the tutorial, both its panel and its backdrop.
		AmbientePrueba.enFx(() -> { clic(panel.getChildren().get(0).lookup(".enlace")); return null; });
		assertFalse(panel.isVisible());
		assertFalse(raiz.lookup("#fondoTutorial").isVisible());
	}

	@Test
	public void controlesDeVentana() throws Exception {
		// mover: arrastre de la barra de titulo
		double x = ventana.getX(), y = ventana.getY();
		Node titulo = raiz.lookup("#contenedorTitulo");
		AmbientePrueba.enFx(() -> {
			// The press is at scene (100, 10), which is screen (x+100, y+10). Dragging to screen
			// (x+180, y+50) should move the window by (80, 40).
			raton(titulo, MouseEvent.MOUSE_PRESSED, 100, 10, x + 100, y + 10);
			raton(titulo, MouseEvent.MOUSE_DRAGGED, 100, 10, x + 180, y + 50);
			return null;
		});
		// The position is compared exactly, so the move must keep the same offset as the press.
		assertTrue(AmbientePrueba.esperar(() -> ventana.getX() == x + 80 && ventana.getY() == y + 40, 5000));

		// redimensionar por la esquina: crece, pero no baja de 970x650
		Node esquina = raiz.lookup("#panelDerechaAbajo");
		AmbientePrueba.enFx(() -> {
			// The press is on the corner at the window's current bottom right, in screen
			// coordinates.
			raton(esquina, MouseEvent.MOUSE_PRESSED, 0, 0, ventana.getX() + ventana.getWidth(), ventana.getY() + ventana.getHeight());
			// Dragging to (x+1250, y+760) should make the size 1250 by 760, that is the pointer
			// minus the window origin.
			raton(esquina, MouseEvent.MOUSE_DRAGGED, 0, 0, ventana.getX() + 1250, ventana.getY() + 760);
			return null;
		});
		assertTrue(AmbientePrueba.esperar(() -> ventana.getWidth() == 1250 && ventana.getHeight() == 760, 5000));
		AmbientePrueba.enFx(() -> {
			// 900 by 600 is under the 970 by 650 minimum. The drag is ignored, not clamped, so the
			// size stays 1250 by 760.
			raton(esquina, MouseEvent.MOUSE_DRAGGED, 0, 0, ventana.getX() + 900, ventana.getY() + 600);
			return null;
		});
		// No change is expected, so there is nothing to wait on; a fixed pause gives a late resize
		// time to show up.
		Thread.sleep(500);
		assertEquals(1250, ventana.getWidth());
		assertEquals(760, ventana.getHeight());

		// menu lateral: se cierra y se vuelve a abrir
		Node acordeon = raiz.lookup("#acordionMenu");
		// Closing the side menu hides the accordion and shows the label that reopens it.
		AmbientePrueba.enFx(() -> { clic(raiz.lookup("#lblCerrarMenu")); return null; });
		assertFalse(acordeon.isVisible());
		assertTrue(raiz.lookup("#lblMostrarMenu").isVisible());
		AmbientePrueba.enFx(() -> { clic(raiz.lookup("#lblMostrarMenu")); return null; });
		assertTrue(acordeon.isVisible());

		// maximizar (pantalla menos 45 px de alto) y minimizar
		List<Button> botones = raiz.lookupAll(".botonVentana").stream().map(b -> (Button) b).collect(Collectors.toList());
		AmbientePrueba.enFx(() -> { botones.get(1).fire(); return null; });
		java.awt.Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		// Maximizing fills the screen width from x = 0 and leaves 45 px off the height.
		assertTrue(AmbientePrueba.esperar(() -> ventana.getX() == 0 && ventana.getWidth() == pantalla.getWidth()
				&& ventana.getHeight() == pantalla.getHeight() - 45, 5000));
		// Minimizing is checked on the FX thread right after the fire.
		assertTrue(AmbientePrueba.enFx(() -> { botones.get(0).fire(); return ventana.isIconified(); }));
	}

	/**
	 * Searches the items of every menu in the first .menu-bar and matches either the text or the
	 * graphic's id; get throws if nothing matches.
	 */
	private static MenuItem itemDeMenu(String idOTexto) {
		MenuBar barra = (MenuBar) raiz.lookup(".menu-bar");
		return barra.getMenus().stream().flatMap(m -> m.getItems().stream())
				.filter(i -> idOTexto.equals(i.getText()) || (i.getGraphic() != null && idOTexto.equals(i.getGraphic().getId()))).findFirst().get();
	}

	private static String imagen(VBox vista) {
		// The image sits as the first child of the pane inside the view's first child, a
		// ScrollPane; the URL is read to identify the page.
		Pane hoja = (Pane) ((ScrollPane) vista.getChildren().get(0)).getContent();
		return ((ImageView) hoja.getChildren().get(0)).getImage().getUrl();
	}

	/**
	 * Returns the first route whose cached dialog root is shown in the panel, or null when the
	 * panel is hidden or shows none of them.
	 */
	private static RutasVistas paso(AnchorPane panel) {
		for (RutasVistas ruta : RutasVistas.values()) {
			FXMLDialogo dialogo = FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta());
			if (panel.isVisible() && dialogo != null && panel.getChildren().contains(dialogo.getRoot())) {
				return ruta;
			}
		}
		return null;
	}

	private static void clic(Node nodo) {
		// Coordinates do not matter for a click; only the event type and the button do.
		raton(nodo, MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1);
	}

	private static void raton(Node nodo, javafx.event.EventType<MouseEvent> tipo, double xEscena, double yEscena, double xPantalla, double yPantalla) {
		// The event is built with the primary button held and a click count of 1, and is sent
		// straight to the node with Event.fireEvent, so no OS input or focus is needed.
		Event.fireEvent(nodo, new MouseEvent(tipo, xEscena, yEscena, xPantalla, yPantalla, MouseButton.PRIMARY, 1, false, false, false, false, true, false,
				false, false, false, false, null));
	}
}
