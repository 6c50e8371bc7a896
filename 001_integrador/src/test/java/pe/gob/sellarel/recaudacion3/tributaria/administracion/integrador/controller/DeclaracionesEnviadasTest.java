/*
 * Seeds one 0621 form and four saved declarations in different states and periods, plus the JSON
 * the declaration store holds for the October one, and then drives the sent-declarations screens
 * on the JavaFX thread through AmbientePrueba.enFx. The first test walks through several steps:
 * listing, capturing the shown panel, filtering by period, opening a detail and sending mail. Mail
 * requests are seen only as new .json files in the correos folder under the stub.almacen
 * directory, so each send compares a snapshot taken before it with the listing after it. Both
 * tests share the principal controller and the FA singleton, whose fields URL_CACHE_CHOOSER and
 * lenguajeUbicacion they change.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.stage.Window;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.SesionPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.FormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.GeneradorCodigo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DeclaracionesProperty;

/*
 * Lista de declaraciones enviadas (numeros de orden de SERVICIO_VALIDAR_BANDEJA, filtro por
 * periodo), su detalle y envio por correo, la captura del panel mostrado (Imprimir) y el PDF de ayuda.
 */
public class DeclaracionesEnviadasTest {

	/**
	 * A single shared instance, so fields the tests set on it stay set for later tests in the same
	 * JVM.
	 */
	private static final FuncionesAuxilares FA = FuncionesAuxilares.INSTANCIA;
	/* los combos ofrecen el anio en curso y los cuatro anteriores */
	private static final int ANIO = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Set once in preparar and read by both tests: it supplies the menu and the scene that holds
	 * the print menu.
	 */
	private static ControladorPrincipal principal;

	@BeforeAll
	public static void preparar() throws Exception {
		// The session must exist before the factory hands out the main controller and before the
		// DAOs ask ManejadorConexion for connections.
		SesionPrueba.iniciar();
		principal = ControllerFactory.getControladorPrincipal();
		// Form id 1 and version "1.0" are the same values guardar passes to each DatoFormulario,
		// so the four declarations hang off this form.
		FormularioDAO.INSTANCE.insertar(new Formulario(1, "{\"codFor\":\"0621\",\"desFor\":\"IGV - RENTA MENSUAL\"}", new Date(), new Date(), '1', "1", "1.0"),
				ManejadorConexion.getInstance().getConexion(Formulario.class));
		// One connection is reused for all four inserts below.
		Connection usuario = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
		// The states map to the table texts checked later: PAGADO shows as ENVIADO, AGREGADO as
		// GENERADO and EXPORTADO as DESCARGADO. October carries only an operation number,
		// September carries both an operation number and an order number, and the other two carry
		// neither.
		guardar(usuario, EstadoDatoFormulario.PAGADO, ANIO + "-10", ",\"numeroOperacionSUNAT\":\"60000101\"");
		guardar(usuario, EstadoDatoFormulario.PAGADO, ANIO + "-09", ",\"numeroOperacionSUNAT\":\"60000102\",\"numeroOrdenSUNAT\":\"750000050\"");
		guardar(usuario, EstadoDatoFormulario.AGREGADO, ANIO + "-11", "");
		guardar(usuario, EstadoDatoFormulario.EXPORTADO, (ANIO - 1) + "-12", "");
		// lo que el stand-in guardo al presentar la de octubre
		Path declaraciones = Paths.get(System.getProperty("stub.almacen"), "declaraciones", "20100066603");
		// createDirectories does not fail when the folder already exists, so a rerun over the same
		// store still works.
		Files.createDirectories(declaraciones);
		// The operation number 60000101 matches the October row, and the file name matches
		// numeroOrden. The listing uses that match to write the order number 750000101 into the
		// saved row, as the first test asserts.
		Files.writeString(declaraciones.resolve("750000101.json"), "{\"numeroOrden\":750000101,\"numeroOperacion\":\"60000101\",\"ruc\":\"20100066603\",\"periodo\":\"" + ANIO + "10\","
				+ "\"codFor\":\"0621\",\"fechaPresentacion\":\"10/11/2026 10:15:00\",\"formaPago\":\"PAGO CERO\",\"montoPagar\":0,\"boletas\":[],\"formulario\":{\"codIndRec\":\"0\"}}");
	}

	/**
	 * periodo is "YYYY-MM". Box 007 gets it as month/year, so for ANIO-10 the content starts with
	 * "10/" followed by the year. extra is either empty or begins with a comma, which keeps the
	 * JSON object valid.
	 */
	private static void guardar(Connection c, EstadoDatoFormulario estado, String periodo, String extra) throws Exception {
		String contenido = "{\"txt_casilla_007\":\"" + periodo.substring(5) + "/" + periodo.substring(0, 4)
				+ "\",\"txt_casilla_895\":\"0\",\"txt_casilla_886\":\"0\",\"txt_casilla_100\":\"1500\"" + extra + "}";
		// The id is left null for the insert to fill.
		DatoFormularioDAO.INSTANCE.insertar(new DatoFormulario(null, contenido, estado, new Date(), "1.0", 1, periodo, new Date()), c);
	}

	@Test
	public void listaFiltraDetallaYEnviaPorCorreo() throws Exception {
		// Fires the menu entry's click handler with a null event, just as a user click would open
		// the list, then takes the controller that the open registered in the factory.
		ControladorDeclaracionesGeneradas lista = AmbientePrueba.enFx(() -> {
			GeneradorCodigo.elementoMenuDeclaracionesGeneradas(principal).getOnMouseClicked().handle(null);
			return ControllerFactory.getControladorDeclaracionesGeneradas();
		});
		// The view is the cached one that the menu just opened, so the lookups below see the live
		// table.
		Parent vista = FA.getInterfaz(RutasVistas.RUTA_VENTANA_DECLARACIONES_GENERADAS).getRoot();
		TableView<DeclaracionesProperty> tabla = (TableView<DeclaracionesProperty>) buscar(vista, "#declaracionesTable");
		// filas sorts its output, so the check does not depend on the table's own order; the four
		// states appear with their display texts.
		assertEquals(List.of((ANIO - 1) + "-12 DESCARGADO", ANIO + "-09 ENVIADO", ANIO + "-10 ENVIADO", ANIO + "-11 GENERADO"), filas(tabla));
		// The listing itself wrote the order number back: the row found by its operation number
		// now holds 750000101, taken from the stored JSON.
		String guardada = PersistenciaFactory.crearDatoFormularioDAO().extraerTodoDatoFormulario().stream().map(DatoFormulario::getArc_contenido)
				.filter(c -> c.contains("60000101")).findFirst().get();
		assertTrue(guardada.contains("\"numeroOrdenSUNAT\":\"750000101\""), guardada);

		// Imprimir se habilita; su item guarda la captura del contenido del panel en el PNG que se
		// acepta en el dialogo de archivos (el nombre que propone el programa, en la ultima carpeta)
		Scene escena = principal.getContenedorTitulo().getScene();
		// A fresh temp folder guarantees that the PNG count below sees only this capture.
		File carpeta = Files.createTempDirectory("capturas").toFile();
		// The file chooser opens in this folder, and accepting its proposed name saves there.
		FA.URL_CACHE_CHOOSER = carpeta.getAbsolutePath();
		MenuItem imprimir = AmbientePrueba.enFx(() -> {
			assertFalse(escena.lookup("#menuImprimir").isDisabled());
			// The print entry is a Menu whose graphic is the #menuImprimir node, so the Menu is
			// matched by that graphic and its first item is the one that captures.
			return ((MenuBar) escena.lookup("#menuBarOpciones")).getMenus().stream()
					.filter(m -> m.getGraphic() == escena.lookup("#menuImprimir")).findFirst().get().getItems().get(0);
		});
		// The item opens a native save dialog that blocks the FX thread, so it runs through the
		// helper that presses Enter from AWT.
		aceptarDialogoArchivo(imprimir::fire);
		// Only names the program proposes count, and exactly one must be there.
		File[] png = carpeta.listFiles((d, n) -> n.startsWith("nueva_imagen_") && n.endsWith(".png"));
		assertEquals(1, png.length);
		// The expected size is the layout bounds of the scroll pane's content, which can exceed
		// the visible viewport.
		Bounds contenido = AmbientePrueba.enFx(() -> ((ScrollPane) escena.lookup("#panelContenedorInformacion").lookup(".scroll-pane")).getContent().getLayoutBounds());
		BufferedImage imagen = ImageIO.read(png[0]);
		// The tolerance of 1 covers the rounding of fractional bounds to whole pixels.
		assertEquals(Math.ceil(contenido.getWidth()), imagen.getWidth(), 1);
		assertEquals(Math.ceil(contenido.getHeight()), imagen.getHeight(), 1);

		// filtro de agosto a octubre; antes, un rango al reves que el programa rechaza
		elegirRango(vista, 10, 2, 8, 2);
		AmbientePrueba.enFx(() -> { lista.filtrarTablaController(); return null; });
		assertTrue(esperarMensaje(FA.getTextoBundle("MENSAJE_FECHA_MAYOR")));
		assertEquals(4, tabla.getItems().size());
		// With the existing comment's reading of August to October of ANIO, only September and
		// October fall inside; December of the year before and November drop out.
		elegirRango(vista, 8, 1, 10, 1);
		AmbientePrueba.enFx(() -> { lista.filtrarTablaController(); return null; });
		assertEquals(List.of(ANIO + "-09 ENVIADO", ANIO + "-10 ENVIADO"), filas(tabla));

		// detalle de la de octubre y su envio con numero de orden
		abrirDetalle(tabla, ANIO + "-10");
		Parent detalle = FA.getInterfaz(RutasVistas.RUTA_VENTANA_DETALLE_DECLARACIONES_GENERADAS).getRoot();
		// The detail shows the order number that the listing took from the stored JSON.
		assertEquals("750000101", ((Label) buscar(detalle, "#lblnumorden")).getText());
		// This snapshot is taken before sending, so that nuevo can pick out the one request file
		// the send adds.
		List<String> antes = correos();
		AmbientePrueba.enFx(() -> { ControllerFactory.getControladorDetalleDeclaracionesGeneradas().clickEnviarCorreo(null); return null; });
		enviarCorreoA("contabilidad@comercialandina.pe");
		// Sending is asynchronous, so the test waits up to 20 s for a new request file.
		assertTrue(AmbientePrueba.esperar(() -> correos().size() > antes.size(), 20000));
		String pedido = Files.readString(Paths.get(System.getProperty("stub.almacen"), "correos", nuevo(antes)));
		// With an order number the request is of type CASILLAS and lists the order number and the
		// operation number, in that order.
		assertTrue(pedido.contains("\"tipo\":\"CASILLAS\"") && pedido.contains("[\"750000101\",\"60000101\"]"), pedido);
		// The mail window closes on its own after a good send.
		assertTrue(AmbientePrueba.esperar(() -> ventanaCorreo() == null, 10000));

		// la generada no tiene numero de orden: va la vista preliminar; un correo mal escrito no sale
		AmbientePrueba.enFx(() -> { lista.ReiniciarDeclaracionesController(); return null; });
		abrirDetalle(tabla, ANIO + "-11");
		List<String> previos = correos();
		AmbientePrueba.enFx(() -> { ControllerFactory.getControladorDetalleDeclaracionesGeneradas().clickEnviarCorreo(null); return null; });
		// One malformed address in the semicolon-separated list is enough for the format error;
		// the window closes and no file is added.
		enviarCorreoA("contabilidad@comercialandina.pe;correo-malo");
		assertTrue(esperarMensaje(MensajeInformacion.MENSAJE_ERROR_FORMATO_EMAILS.getDescripcion()));
		assertTrue(AmbientePrueba.esperar(() -> ventanaCorreo() == null, 10000));
		// The window has to be opened again, because the failed attempt closed it.
		AmbientePrueba.enFx(() -> { ControllerFactory.getControladorDetalleDeclaracionesGeneradas().clickEnviarCorreo(null); return null; });
		enviarCorreoA("gerencia@comercialandina.pe");
		assertTrue(AmbientePrueba.esperar(() -> correos().size() > previos.size(), 20000));
		String preliminar = nuevo(previos);
		// A declaration without an order number is sent as a preliminary view: the request file
		// name ends in PRELIMINAR.json.
		assertTrue(preliminar.endsWith("PRELIMINAR.json"));
		// The attached PDF has the same base name with .pdf; try-with-resources closes it after
		// its text is checked.
		try (PDDocument adjunto = PDDocument.load(new File(System.getProperty("stub.almacen"), "correos/" + preliminar.replace(".json", ".pdf")))) {
			assertTrue(new PDFTextStripper().getText(adjunto).contains("Tipo de declaracion: Original"));
		}
	}

	@Test
	public void ayudaEnPdfDelIdioma() throws Exception {
		// The list controller is fetched on the FX thread and is not opened here; the download is
		// called directly.
		ControladorDeclaracionesGeneradas lista = AmbientePrueba.enFx(ControllerFactory::getControladorDeclaracionesGeneradas);
		for (String idioma : new String[] { "es", "en" }) {
			// The help PDF follows this language, so each pass expects a different resource.
			FA.lenguajeUbicacion = idioma;
			// The 1 s margin allows for coarse file timestamps, so a copy written right away still
			// counts as new.
			long inicio = System.currentTimeMillis() - 1000;
			lista.descargarPDFInformacion();
			File copia;
			// Among SUNAT_AYUDA files in the temp folder written since inicio, the newest is
			// taken; older copies from earlier runs are ignored. Closing the stream releases the
			// directory handle.
			try (Stream<Path> s = Files.list(Paths.get(System.getProperty("java.io.tmpdir")))) {
				copia = s.map(Path::toFile).filter(f -> f.getName().startsWith("SUNAT_AYUDA") && f.lastModified() >= inicio)
						.max((a, b) -> Long.compare(a.lastModified(), b.lastModified())).get();
			}
			// The copy must match the bundled /pdf/ayuda_<lang>.pdf byte for byte.
			assertArrayEquals(getClass().getResourceAsStream("/pdf/ayuda_" + idioma + ".pdf").readAllBytes(), Files.readAllBytes(copia.toPath()));
		}
		// Resets the language so later tests see Spanish again.
		FA.lenguajeUbicacion = "es";
	}

	/* lookup recorre las pieles, que se crean con el CSS de la ventana que muestra la vista */
	private static Node buscar(Parent vista, String selector) throws Exception {
		// CSS is applied on the FX thread, and lookup runs right after it.
		return AmbientePrueba.enFx(() -> {
			vista.applyCss();
			return vista.lookup(selector);
		});
	}

	/**
	 * Each row is turned into "period state". Periods are YYYY-MM, so the sort is also
	 * chronological.
	 */
	private static List<String> filas(TableView<DeclaracionesProperty> tabla) {
		return tabla.getItems().stream().map(d -> d.getPeriodo() + " " + d.getColEstado()).sorted().collect(Collectors.toList());
	}

	/**
	 * The arguments are selection indexes in the four combos, not month or year values.
	 */
	private static void elegirRango(Parent vista, int mesInicio, int anioInicio, int mesFin, int anioFin) throws Exception {
		AmbientePrueba.enFx(() -> {
			((ComboBox<?>) vista.lookup("#mesInicio")).getSelectionModel().select(mesInicio);
			((ComboBox<?>) vista.lookup("#anioInicio")).getSelectionModel().select(anioInicio);
			((ComboBox<?>) vista.lookup("#mesFin")).getSelectionModel().select(mesFin);
			((ComboBox<?>) vista.lookup("#anioFin")).getSelectionModel().select(anioFin);
			return null;
		});
	}

	private static void abrirDetalle(TableView<DeclaracionesProperty> tabla, String periodo) throws Exception {
		AmbientePrueba.enFx(() -> {
			// The first row with this period is used; if no row has it, get throws and the test
			// fails.
			Button boton = tabla.getItems().stream().filter(d -> d.getPeriodo().equals(periodo)).findFirst().get().getBoton();
			boton.fire();
			return null;
		});
	}

	/* Escribe los correos en la ventana de envio (abierta con showAndWait) y pulsa Aceptar */
	private static void enviarCorreoA(String correos) throws Exception {
		// The mail window opens asynchronously, so the test waits up to 10 s for it.
		assertTrue(AmbientePrueba.esperar(() -> ventanaCorreo() != null, 10000));
		AmbientePrueba.enFx(() -> {
			Parent ventana = ventanaCorreo();
			((TextField) ventana.lookup("#txtEmails")).setText(correos);
			((Button) ventana.lookup("#botonAceptar")).fire();
			return null;
		});
	}

	private static Parent ventanaCorreo() {
		// The window is recognised by its #txtEmails field; if no showing window has one, null is
		// returned, which the callers use both to wait for the window to open and to wait for it
		// to close.
		return Window.getWindows().stream().filter(v -> v.isShowing() && v.getScene().getRoot().lookup("#txtEmails") != null)
				.map(v -> v.getScene().getRoot()).findFirst().orElse(null);
	}

	private static boolean esperarMensaje(String texto) throws Exception {
		// The message dialog is a cached view, read once; the wait below polls the same root.
		Parent mensaje = AmbientePrueba.enFx(() -> FA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot());
		// The dialog counts as shown when its root is attached, the container above it is visible
		// and the label holds exactly the expected text.
		return AmbientePrueba.esperar(() -> mensaje.getParent() != null && mensaje.getParent().getParent().isVisible()
				&& texto.equals(((Label) mensaje.lookup("#lblMensaje")).getText()), 10000);
	}

	/*
	 * Corre la accion, que abre el dialogo nativo de archivos, y lo acepta con Enter. Sin gestor de
	 * ventanas el teclado va a la ventana bajo el puntero, una vez que una ventana de paso devuelve
	 * el foco a la raiz. El robot es el de AWT: el hilo de JavaFX queda en el dialogo.
	 */
	private static void aceptarDialogoArchivo(Runnable accion) throws Exception {
		// Focus is released first, so the Enter reaches the dialog that is about to open.
		AmbientePrueba.soltarFoco();
		AtomicBoolean hecho = new AtomicBoolean();
		// runLater does not wait, so this thread stays free while the dialog blocks the FX thread.
		// The flag is set in finally, so an exception in the action still ends the loop.
		Platform.runLater(() -> {
			try {
				accion.run();
			} finally {
				hecho.set(true);
			}
		});
		Robot robot = new Robot();
		Dimension pantalla = Toolkit.getDefaultToolkit().getScreenSize();
		// There are at most 10 rounds, each waiting 1.5 s, moving the pointer to the centre of the
		// screen, pressing Enter and waiting up to 5 s, so about 65 s in the worst case.
		for (int intento = 0; intento < 10 && !hecho.get(); intento++) {
			robot.delay(1500);
			robot.mouseMove(pantalla.width / 2, pantalla.height / 2);
			robot.keyPress(KeyEvent.VK_ENTER);
			robot.keyRelease(KeyEvent.VK_ENTER);
			AmbientePrueba.esperar(hecho::get, 5000);
		}
		assertTrue(hecho.get(), "El dialogo de archivos no se cerro");
	}

	private static List<String> correos() {
		// list returns null when the folder does not exist yet, that is before the first mail.
		String[] archivos = new File(System.getProperty("stub.almacen"), "correos").list((d, n) -> n.endsWith(".json"));
		return archivos == null ? new ArrayList<>() : List.of(archivos);
	}

	private static String nuevo(List<String> antes) {
		// The first name absent from the snapshot is taken, on the assumption that one send adds
		// one file; if no file was added, get throws.
		return correos().stream().filter(n -> !antes.contains(n)).findFirst().get();
	}
}
