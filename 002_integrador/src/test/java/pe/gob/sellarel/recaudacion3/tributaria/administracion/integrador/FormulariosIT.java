/*
 * Ordered end-to-end tests of form installation. All five steps share one logged-in program and
 * one principal controller, so each test starts from what the previous one left. Writing CATALOGO
 * publishes new forms to the program. pendientes reads the install list, filtrar drives its
 * filter, and descargarYCerrar presses every download button and dismisses the loading dialog.
 * formularioAbierto checks which version the main panel shows. The sequence runs from the version
 * downloaded at login, to a newer one that turns pending and is installed, to one whose file
 * cannot be fetched, and ends by opening the installed version.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.FA;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.buscar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.esperarFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.nodo;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.principal;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.Pane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFiltroFormularios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloLectorNuevosFormularios;

/*
 * Formularios con el jar del plug-in que arma el build, servido por el stand-in: descarga al
 * ingresar, menu y pendientes, nuevo formulario en el catalogo, filtro de pendientes,
 * instalacion con "Descargar" y apertura desde el menu y desde el paso 1.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FormulariosIT {

	private static final String NOMBRE = "Formulario Virtual 621 IGV - Renta Mensual";

	/**
	 * Catalog file in the directory named by the stub.almacen system property. Its contents decide
	 * which forms are offered as new.
	 */
	private static final File CATALOGO = new File(System.getProperty("stub.almacen"), "catalogo.json");

	private static ControladorPrincipal principalControlador;

	/**
	 * Data is cleared and the catalog removed before the program starts, so login only has the
	 * current version to download. The new-forms reader interval of 1000 is also set before
	 * iniciar.
	 */
	@BeforeAll
	static void ingresar() throws Exception {
		AmbientePrueba.limpiarDatos();
		Files.deleteIfExists(CATALOGO.toPath());
		HiloLectorNuevosFormularios.getINSTANCIA().setTiempo(1000);
		ProgramaPrueba.iniciar();
		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave123");
		assertTrue(esperar(ProgramaPrueba::principalVisible, 90000));
		principalControlador = ControllerFactory.getControladorPrincipal();
	}

	/**
	 * Removes the catalog so that what this class published does not remain on disk.
	 */
	@AfterAll
	static void limpiar() throws Exception {
		Files.deleteIfExists(CATALOGO.toPath());
	}

	/**
	 * Each version installs into its own folder, for example ".../0621/1.1". The jar and
	 * config.dll checks look there.
	 */
	private static File carpeta(String version) {
		return new File(Util.getRutaFormularios(), "DECLARACIONES JURADAS/0621/" + version);
	}

	/* Entradas de la lista de formularios por instalar (menu Instalar) */
	private static List<String> pendientes() {
		return principalControlador.getContInstaladorFormularios().getChildren().stream()
				.filter(n -> n instanceof Pane && !((Pane) n).getChildren().isEmpty() && ((Pane) n).getChildren().get(0) instanceof Label)
				.map(n -> ((Label) ((Pane) n).getChildren().get(0)).getText()).collect(Collectors.toList());
	}

	/**
	 * Both steps run on the FX thread. The text is set, and then a KEY_RELEASED event with tecla
	 * is fired, as typing would produce.
	 */
	private static void filtrar(String texto, KeyCode tecla) throws Exception {
		enFx(() -> {
			principalControlador.getTxtFiltrarFormularios().setText(texto);
			principalControlador.getTxtFiltrarFormularios()
					.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", tecla, false, false, false, false));
			return null;
		});
	}

	/**
	 * Throws IndexOutOfBoundsException if the menu holds no label with NOMBRE.
	 */
	private static Label etiquetaDelMenu() {
		return (Label) buscar(principalControlador.getContenedor_Menus(), n -> n instanceof Label && NOMBRE.equals(((Label) n).getText())).get(0);
	}

	/**
	 * True only when the first child of the information panel has the id panel_principal, and some
	 * dialog registered in FA has that node as root, a ControladorFormulario as controller, and
	 * the given version.
	 */
	private static boolean formularioAbierto(String version) {
		Pane panel = nodo(principal(), "panelContenedorInformacion");
		if (panel.getChildren().isEmpty() || !"panel_principal".equals(panel.getChildren().get(0).getId())) {
			return false;
		}
		return FA.getMapaDialogos().values().stream().anyMatch(d -> d.getRoot() == panel.getChildren().get(0)
				&& d.getController() instanceof ControladorFormulario
				&& version.equals(((ControladorFormulario) d.getController()).INFORMACION_FORMULARIO.getVersion()));
	}

	/* El formulario vigente se descarga al ingresar, se avisa y queda en el menu */
	@Test
	@Order(1)
	void descargaAlIngresarYListaLoInstalado() throws Exception {
		// The 1.0 jar and its config.dll come from the download done at login in @BeforeAll.
		assertTrue(new File(carpeta("1.0"), "recaudacion3-tributaria-integrador-formulario-desktop-1.0.jar").isFile());
		assertTrue(new File(carpeta("1.0"), "config.dll").isFile());
		// The login message must end by listing the installed form as "* 0621 name [ 1.0 ]".
		assertTrue(esperarFx(() -> ProgramaPrueba.texto(principal(), "lblMensaje").endsWith("* 0621 " + NOMBRE + " [ 1.0 ]"), 10000));
		for (String etiqueta : List.of("DECLARACIONES JURADAS", NOMBRE, "Declaraciones Enviadas")) {
			assertTrue(enFx(() -> !buscar(principalControlador.getContenedor_Menus(),
					n -> n instanceof Labeled && etiqueta.equals(((Labeled) n).getText())).isEmpty()), etiqueta);
		}
		// With no catalog file, nothing is pending and the download counter stays hidden.
		assertTrue(enFx(FormulariosIT::pendientes).isEmpty());
		assertFalse(enFx(() -> nodo(principal(), "lblNumDescargas").isVisible()));
	}

	/* El formulario que agrega el servidor aparece como pendiente, con su aviso; el
	 * filtro busca por nombre o codigo entre los pendientes */
	@Test
	@Order(2)
	void muestraYFiltraElFormularioNuevo() throws Exception {
		// Publishes version 1.1 without an "archivo" field. The program must show the counter at
		// "1" within 20000.
		Files.write(CATALOGO.toPath(), ("[{\"id\":\"0621\",\"nombre\":\"" + NOMBRE + "\",\"version\":\"1.1\","
				+ "\"contenedor\":\"DECLARACIONES JURADAS\",\"publicado\":\"2025-12-15\"}]").getBytes(StandardCharsets.UTF_8));
		assertTrue(esperarFx(() -> "1".equals(ProgramaPrueba.texto(principal(), "lblNumDescargas"))
				&& nodo(principal(), "lblNumDescargas").isVisible(), 20000));
		assertEquals(List.of("0621 " + NOMBRE + " 1.1"), enFx(FormulariosIT::pendientes));

		// "zzz" matches nothing and "renta" matches the name ignoring case. "06" matches part of
		// the code, and an empty text shows the entry again.
		filtrar("zzz", KeyCode.ENTER);
		assertTrue(enFx(FormulariosIT::pendientes).isEmpty());
		filtrar("renta", KeyCode.A);
		assertEquals(1, enFx(FormulariosIT::pendientes).size());
		filtrar("06", KeyCode.ENTER);
		assertEquals(1, enFx(FormulariosIT::pendientes).size());
		filtrar("", KeyCode.BACK_SPACE);
		assertEquals(1, enFx(FormulariosIT::pendientes).size());
	}

	private static String cargando() {
		return ProgramaPrueba.texto(FA.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getRoot(), "lblMensaje");
	}

	/**
	 * Fires every button in the install list and waits up to 60000 for the loading dialog to show
	 * mensajeFinal. It then closes that dialog with btnCFlisto. With one pending entry this means
	 * a single download.
	 */
	private static void descargarYCerrar(String mensajeFinal) throws Exception {
		enFx(() -> {
			buscar(principalControlador.getContInstaladorFormularios(), n -> n instanceof Button).forEach(b -> ((Button) b).fire());
			return null;
		});
		assertTrue(esperarFx(() -> cargando().equals(mensajeFinal), 60000), mensajeFinal);
		enFx(() -> {
			((Button) nodo(FA.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getRoot(), "btnCFlisto")).fire();
			return null;
		});
	}

	/* "Descargar" instala con el hilo descargador el jar y su config.dll; el pendiente se va */
	@Test
	@Order(3)
	void instalaConDescargar() throws Exception {
		// The success message must match exactly, accents included.
		descargarYCerrar("El formulario 0621 - " + NOMBRE + " se instaló correctamente.");
		assertTrue(new File(carpeta("1.1"), "recaudacion3-tributaria-integrador-formulario-desktop-1.1.jar").isFile());
		assertTrue(new File(carpeta("1.1"), "config.dll").isFile());
		// The entry and the counter go away asynchronously, hence the wait instead of a direct
		// check.
		assertTrue(esperarFx(() -> pendientes().isEmpty() && !nodo(principal(), "lblNumDescargas").isVisible(), 10000));
	}

	/* Si el archivo no se puede descargar, el dialogo lo dice y el formulario sigue pendiente;
	 * la carpeta vacia que deja no tapa la version instalada */
	@Test
	@Order(4)
	void avisaSiLaDescargaFalla() throws Exception {
		// Version 1.2 points to "no-existe.jar", which cannot be downloaded.
		Files.write(CATALOGO.toPath(), ("[{\"id\":\"0621\",\"nombre\":\"" + NOMBRE + "\",\"version\":\"1.2\",\"archivo\":\"no-existe.jar\","
				+ "\"contenedor\":\"DECLARACIONES JURADAS\",\"publicado\":\"2025-12-16\"}]").getBytes(StandardCharsets.UTF_8));
		assertTrue(esperarFx(() -> pendientes().equals(List.of("0621 " + NOMBRE + " 1.2")), 20000));
		descargarYCerrar("No se pudo descargar el formulario 0621.");
		// The failed download leaves no config.dll in the 1.2 folder. The next test still expects
		// version 1.1 to open.
		assertFalse(new File(carpeta("1.2"), "config.dll").exists());
		assertEquals(List.of("0621 " + NOMBRE + " 1.2"), enFx(FormulariosIT::pendientes));
	}

	/* El formulario instalado se abre desde el menu y desde el combo del paso 1, dentro de la
	 * ventana principal, con su ControladorFormulario preparado por setInformacionPrincipal */
	@Test
	@Order(5)
	void abreElFormularioInstalado() throws Exception {
		enFx(() -> {
			ProgramaPrueba.clic(etiquetaDelMenu());
			return null;
		});
		assertTrue(esperarFx(() -> formularioAbierto("1.1"), 30000));
		// Opening a form must keep FA the same instance as AppScreen.FUNCIONES_GENERALES.
		assertSame(FA, AppScreen.FUNCIONES_GENERALES);

		enFx(() -> {
			// clickSeleccione takes the panel away from the form. The form comes back by choosing
			// the first item of the step 1 combo.
			principalControlador.clickSeleccione();
			return null;
		});
		assertFalse(enFx(() -> formularioAbierto("1.1")));
		enFx(() -> {
			ComboBox<Object> combo = ((ControladorFiltroFormularios) FA.getInterfaz(RutasVistas.RUTA_VENTANA_FILTRO_FORMULARIO).getController())
					.getComboFormulario();
			combo.setValue(combo.getItems().get(0));
			return null;
		});
		assertTrue(esperarFx(() -> formularioAbierto("1.1"), 30000));
	}
}
