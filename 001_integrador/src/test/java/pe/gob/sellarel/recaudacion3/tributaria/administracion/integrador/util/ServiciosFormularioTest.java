/*
 * Exercises FuncionesGenerales.IMPLEMENTACION, the service object handed to forms, against a main
 * window started once in preparar. The first test covers, in order, PDF preview, zip export, modal
 * and timed messages, the asynchronous notice and the loading dialog. Each is checked by polling
 * the scene with AmbientePrueba.esperar, because the program updates its views later on the FX
 * thread. The second test checks that log upload sends only entries not marked LOCAL, by reading
 * the files the test server writes under the folder named by the stub.almacen system property.
 * Both tests share the static window and service, so preparar must run first.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.stage.Window;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.SesionPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.Severidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.EnvioLogParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/*
 * Los servicios que el formulario pide al programa (FuncionesGenerales, que el plug-in recibe
 * como AppScreen.FUNCIONES_GENERALES) y la subida del log al stand-in.
 */
public class ServiciosFormularioTest {

	private static FuncionesGenerales programa;
	private static Parent principal;

	@BeforeAll
	public static void preparar() throws Exception {
		// This is the root of the main window; the overlay panels are found in it by id.
		principal = SesionPrueba.iniciar().getScene().getRoot();
		programa = FuncionesGenerales.IMPLEMENTACION;
	}

	@Test
	public void vistaPreliminarZipMensajesYCargando() throws Exception {
		// vista preliminar en PDF, con las casillas como las junta ControladorVistaPreliminar
		Map<String, Object> vista = Map.of("casillas", Map.of("rs", "COMERCIAL ANDINA DE PRUEBA S.A.C.", "ruc", "20100066603", "periodo", "10/2026",
				"tipoDecla", "Original", "tipoMoneda", "SOLES", "100", "1,500.00", "101", "270.00"));
		// The extracted PDF text must contain the period and the label of box 100 with its
		// formatted amount; on failure the message shows the whole text.
		try (InputStream pdf = programa.consumirExportarPDF(vista); PDDocument documento = PDDocument.load(pdf)) {
			String texto = new PDFTextStripper().getText(documento);
			assertTrue(texto.contains("Periodo: 10/2026") && texto.contains("Ventas netas gravadas - base imponible 1,500.00"), texto);
		}

		// exportacion: un zip con una sola entrada contenido.sunat
		File contenido = File.createTempFile("contenido", ".tmp");
		Files.write(contenido.toPath(), "datos cifrados del formulario".getBytes(StandardCharsets.UTF_8));
		File zip = File.createTempFile("exportado", ".zip");
		// The third argument is the name of the only entry in the zip.
		programa.zipearArchivo(contenido, zip, "contenido.sunat");
		try (ZipFile archivo = new ZipFile(zip)) {
			// There must be exactly one entry, and its bytes must equal the source file.
			assertEquals(1, archivo.size());
			ZipEntry entrada = archivo.getEntry("contenido.sunat");
			assertArrayEquals(Files.readAllBytes(contenido.toPath()), archivo.getInputStream(entrada).readAllBytes());
		}

		// mensaje con dos botones: cada uno cierra y ejecuta su accion
		AtomicReference<String> elegido = new AtomicReference<>();
		// Button labels pair up in order with the actions, and the second label, "Conservar", is
		// expected on #botonCancelar.
		programa.mostrarMensaje("¿Desea eliminar el borrador?", IconoMensaje.PREGUNTA, new String[] { "Eliminar", "Conservar" },
				() -> elegido.getAndSet("eliminar"), () -> elegido.getAndSet("conservar"));
		// The dialog view is fetched on the FX thread, so the runLater that prepares it has
		// already run.
		Parent mensaje = vista(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot();
		// The wait allows up to 10000 ms because the overlay and button text are set
		// asynchronously.
		assertTrue(AmbientePrueba.esperar(() -> principal.lookup("#panelBackground").isVisible()
				&& "Conservar".equals(((Button) mensaje.lookup("#botonCancelar")).getText()), 10000));
		// Firing must happen on the FX thread; the button must both run the "conservar" action and
		// hide the overlay.
		AmbientePrueba.enFx(() -> { ((Button) mensaje.lookup("#botonCancelar")).fire(); return null; });
		assertEquals("conservar", elegido.get());
		assertFalse(principal.lookup("#panelBackground").isVisible());

		// mensaje con tiempo: se cierra solo
		programa.mostrarMensaje("Datos guardados", IconoMensaje.CORRECTO, 300);
		assertTrue(AmbientePrueba.esperar(() -> principal.lookup("#panelBackground").isVisible(), 10000));
		assertTrue(AmbientePrueba.esperar(() -> !principal.lookup("#panelBackground").isVisible(), 10000));

		// aviso asincrono del autoguardado
		programa.mostrarMensajeAsincrono("Se guardara el formulario en 10 segundos", IconoMensaje.INFO, null);
		Parent asincrono = vista(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO).getRoot();
		assertTrue(AmbientePrueba.esperar(() -> principal.lookup("#panelBackgroundAsincrono").isVisible()
				&& "Se guardara el formulario en 10 segundos".equals(((Label) asincrono.lookup("#lblMensaje")).getText()), 10000));

		// dialogo cargando: se abre con su texto y se cierra al terminar
		programa.iniciarCargando("Cargando datos del formulario", FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);
		// The window is looked up once and then polled until it shows, with the label text checked
		// alongside.
		Window cargando = vista(RutasVistas.RUTA_VENTANA_CARGANDO).getEscenario();
		Parent vistaCargando = vista(RutasVistas.RUTA_VENTANA_CARGANDO).getRoot();
		assertTrue(AmbientePrueba.esperar(() -> cargando.isShowing()
				&& "Cargando datos del formulario".equals(((Label) vistaCargando.lookup("#lblMensaje")).getText()), 10000));
		programa.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
		assertTrue(AmbientePrueba.esperar(() -> !cargando.isShowing(), 10000));
	}

	@Test
	public void logSubeAlServidorSoloSiNoEsLocal() throws Exception {
		// Files left by earlier runs are deleted so an old entry cannot satisfy the wait below.
		Path logs = Paths.get(System.getProperty("stub.almacen"), "logs");
		if (Files.isDirectory(logs)) {
			try (Stream<Path> previos = Files.list(logs)) {
				previos.forEach(a -> a.toFile().delete());
			}
		}
		Logger log = Logger.getLogger(ServiciosFormularioTest.class);
		programa.subirLogger(new EnvioLogParametro(TipoEscrituraLog.LOCAL, "0621-v1", new Exception("solo en el log local"), "Integrador-v1", null,
				Severidad.WARN, log));
		programa.subirLogger(new EnvioLogParametro(TipoEscrituraLog.TODO, "0621-v1", new Exception("casillas del periodo distintas"), "Integrador-v1",
				Collections.emptyList(), Severidad.ERROR, log));
		// The timeout is longer here, 20000 ms, because the upload happens in the background.
		assertTrue(AmbientePrueba.esperar(() -> leer(logs).contains("casillas del periodo distintas"), 20000));
		String registro = leer(logs);
		// The uploaded record carries the quoted form id and the operating-system user name.
		assertTrue(registro.contains("\"0621-v1\"") && registro.contains(System.getProperty("user.name")), registro);
		assertFalse(registro.contains("solo en el log local"));
	}

	/* La vista que el programa ya pidio en el hilo de JavaFX (los runLater anteriores ya corrieron) */
	private static FXMLDialogo vista(RutasVistas ruta) throws Exception {
		// enFx runs the lookup on the FX thread after the runLater calls already queued.
		return AmbientePrueba.enFx(() -> FuncionesAuxilares.INSTANCIA.getInterfaz(ruta));
	}

	/**
	 * Returns "" while the folder does not exist yet, so polling keeps waiting; otherwise it joins
	 * every file's text, and any read error is rethrown unchecked because a stream lambda cannot
	 * throw checked exceptions.
	 */
	private static String leer(Path carpeta) {
		if (!Files.isDirectory(carpeta)) {
			return "";
		}
		StringBuilder todo = new StringBuilder();
		try (Stream<Path> archivos = Files.list(carpeta)) {
			archivos.forEach(a -> {
				try {
					todo.append(Files.readString(a));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return todo.toString();
	}
}
