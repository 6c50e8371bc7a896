/*
 * Drives the open 0621 form through the shared FormularioAbierto helpers to check, in a fixed
 * order, the periodic autosave into dato_formulario, recovery of that saved copy after reopening
 * the form, the help tooltips and main notice, and the information PDF written to the temp
 * directory. One window and form are opened once for the whole class, so each test depends on what
 * the previous one left: test 2 recovers what test 1 saved, and test 3 keeps working on the period
 * test 2 left selected.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.FormularioAbierto.*;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.stage.Window;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;

/*
 * El formulario: autoguardado en dato_formulario, recuperar el borrador,
 * ayudas y avisos, y el PDF de informacion.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FormularioBorradorIT {

	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir();
	}

	private static List<DatoFormulario> borradores() throws Exception {
		// Reads every saved row, not just the current period, so callers filter by period and
		// state themselves.
		return PersistenciaFactory.crearDatoFormularioDAO().extraerTodoDatoFormulario();
	}

	@Test
	@Order(1)
	void guardaElFormularioSolo() throws Exception {
		periodo(2026, 3);
		pulsar("btn_principal_siguiente1");
		escribir("100", "10000");
		escribir("102", "500");
		// el stand-in pide guardar cada 60 segundos
		assertTrue(esperar(() -> {
			// Any exception from the read counts as not yet saved, so esperar keeps polling until
			// its 100-second limit.
			try {
				// The saved content holds the raw typed values ("10000"), not the
				// thousands-formatted text shown in the box.
				return borradores().stream().anyMatch(d -> "2026-03".equals(d.getPer_tributario())
						&& d.getInd_estado() == EstadoDatoFormulario.AUTOGUARDADO && d.getArc_contenido().contains("\"txt_casilla_100\":\"10000\"")
						&& d.getArc_contenido().contains("\"txt_casilla_102\":\"500\""));
			} catch (Exception e) {
				return false;
			}
		}, 100000));
		// y avisa una vez que guarda solo
		Parent aviso = fx(() -> FA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO).getRoot());
		// The automatic-save notice uses its own asynchronous panel, which mensaje() does not look
		// at because it only checks #panelBackground.
		assertTrue(fx(() -> principal.lookup("#panelBackgroundAsincrono").isVisible()));
		assertTrue(fx(() -> ((Label) aviso.lookup("#lblMensaje")).getText()).contains("cada 60 segundos"));
	}

	@Test
	@Order(2)
	void recuperaElBorradorAlVolverAlFormulario() throws Exception {
		// abrirDelMenu waits for a dialog object different from the previous one, so cf and n()
		// now point at the fresh, empty view.
		abrirDelMenu(etiquetaFormulario());
		periodo(2026, 3);
		// An empty box 100 shows the saved copy is not loaded until the user asks for it.
		assertEquals("", casilla("100"));
		pulsar("btn_recuperar_preliminar");
		assertTrue(mensaje().startsWith("Existe una copia del formulario guardada el "), mensaje());
		responder(true);
		assertTrue(esperar(() -> "La información guardada se recuperó correctamente.".equals(mensaje()), 20000));
		responder(true);
		// Box 101 is 18 % of box 100: 10,000 gives 1,800.
		assertEquals("10,000", casilla("100"));
		assertEquals("500", casilla("102"));
		assertEquals("1,800", casilla("101"));

		// error: un periodo sin copia guardada
		periodo(2026, 1);
		// Test 1 saved only 2026-03, so 2026-01 has no copy and the program answers with the error
		// message.
		pulsar("btn_recuperar_preliminar");
		assertEquals("No existe información guardada del formulario para recuperar.", mensaje());
		responder(true);
	}

	private static Node ayuda(String casilla) throws Exception {
		// Assumes each box sits in an HBox whose third child is a Labeled whose graphic is the
		// help icon that gets clicked.
		return fx(() -> ((Labeled) ((HBox) ((Node) n("txt_casilla_" + casilla)).getParent()).getChildren().get(2)).getGraphic());
	}

	private static Set<String> ayudasVisibles() throws Exception {
		// Tooltips are Windows of their own, so the shown ones are found among all open windows
		// and compared by text.
		return fx(() -> Window.getWindows().stream().filter(w -> w instanceof Tooltip && w.isShowing())
				.map(w -> ((Tooltip) w).getText()).collect(Collectors.toSet()));
	}

	@Test
	@Order(3)
	void muestraAyudasYAvisos() throws Exception {
		pulsar("btn_principal_siguiente1");
		clic(ayuda("100"));
		assertTrue(ayudasVisibles().contains("Valor de las ventas gravadas con IGV del periodo, sin el impuesto."));
		pestana("tab_det_dec_renta");
		clic(ayuda("301"));
		assertTrue(ayudasVisibles().contains("Ingresos netos del mes para el pago a cuenta del impuesto a la renta."));
		// al pasar sobre Limpiar
		fx(() -> {
			// A synthetic MOUSE_ENTERED on Limpiar is what makes its hover tooltip show.
			Event.fireEvent((Node) n("btn_limpiar"), new MouseEvent(MouseEvent.MOUSE_ENTERED, 0, 0, 0, 0, MouseButton.NONE, 0,
					false, false, false, false, false, false, false, false, false, false, null));
			return null;
		});
		esperarFx();
		assertTrue(ayudasVisibles().contains("Borrar toda la información ingresada en el formulario"));
		// el aviso principal se cierra con Aceptar
		assertTrue(fx(() -> ((Node) n("contenedorMensajePrincipal")).isVisible()));
		pulsar("btnMensajePrincipal");
		assertFalse(fx(() -> ((Node) n("contenedorMensajePrincipal")).isVisible()));
	}

	@Test
	@Order(4)
	void abreElPdfDeInformacion() throws Exception {
		// de agosto a diciembre la MYPE responde si determino coeficiente en el Formulario 625
		periodo(2025, 8);
		File temporal = new File(System.getProperty("java.io.tmpdir"));
		// Names already present are recorded so that only files created by the click are counted.
		Set<String> antes = Set.of(temporal.list());
		pulsar("lblTextoRentaCoeficientePDT625");
		File[] nuevos = temporal.listFiles(f -> f.getName().startsWith("SUNAT_AYUDA") && !antes.contains(f.getName()));
		assertEquals(1, nuevos.length, Arrays.toString(nuevos));
		try (InputStream pdf = getClass().getResourceAsStream("/pdf/ayuda_es.pdf")) {
			// The written file must be byte-for-byte the bundled /pdf/ayuda_es.pdf.
			assertArrayEquals(pdf.readAllBytes(), Files.readAllBytes(nuevos[0].toPath()));
		}
		// cada clic abre una copia nueva
		pulsar("lblTextoRentaCoeficientePDT625");
		// Counted against the same snapshot, a second press must leave exactly two new files.
		assertEquals(2, temporal.listFiles(f -> f.getName().startsWith("SUNAT_AYUDA") && !antes.contains(f.getName())).length);
	}
}
