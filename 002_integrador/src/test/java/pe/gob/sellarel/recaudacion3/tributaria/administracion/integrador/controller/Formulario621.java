package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.awt.Robot;
import java.io.File;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * El formulario 0621 abierto como lo abre el programa: login del contribuyente de prueba contra el
 * stand-in, carga inicial (que descarga e instala el jar del formulario) y apertura del jar con
 * FuncionesAuxilares.getFormulario_Abrir; luego el periodo elegido en el calendario.
 */
final class Formulario621 {

	static final String RUC = "20100066603";

	static Parent raiz;
	static ControladorFormulario controlador;

	private Formulario621() {
	}

	static ControladorFormulario abrir(String mes) throws Exception {
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		AmbientePrueba.enFx(() -> {
			new IntegradorDesktopApp().start(new Stage());
			return null;
		});
		AmbientePrueba.esperar(VariablesGlobales::hayInternet, 30000);
		AmbientePrueba.enFx(() -> {
			ControllerFactory.getControladorLogin().setTexto(RUC, "PRUEBA01");
			Parent login = FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN).getRoot();
			((TextField) login.lookup("#txtPassword")).setText("clave123");
			((Button) login.lookup("#botonIngresar")).fire();
			return null;
		});
		esperar("ventana principal", () -> {
			Stage principal = FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
			return principal != null && principal.isShowing();
		});
		FuncionesAuxilares.INSTANCIA.getFormulario_Abrir("0621", clicEvento());
		esperar("formulario", () -> FuncionesAuxilares.INSTANCIA.getMapaDialogos().values().stream()
				.anyMatch(d -> d.getController() instanceof ControladorFormulario));
		AmbientePrueba.enFx(() -> {
			FuncionesAuxilares.INSTANCIA.getMapaDialogos().values().stream()
					.filter(d -> d.getController() instanceof ControladorFormulario).findFirst()
					.ifPresent(d -> raiz = d.getRoot());
			controlador = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
			clic(nodo("#txt_casilla_007"));
			clic(nodo(mes));
			return null;
		});
		esperar("datos del periodo", () -> controlador.getDatosPeriodo() != null
				&& !nodo("#btn_principal_siguiente1").isDisabled());
		Thread.sleep(1500);
		return controlador;
	}

	/**
	 * Llena la declaracion como el usuario, pestana por pestana con "Siguiente": ventas 20000 y
	 * compras 8000 (IGV), ingresos netos 20000 (renta MYPE), hasta la determinacion de la deuda.
	 */
	static void llenarDeclaracion() throws Exception {
		String[][] pasos = { { "#btn_principal_siguiente1", null, null }, { "#btn_principal_siguiente2", "#txt_casilla_100", "20000" },
				{ "#btn_principal_siguiente3", "#txt_casilla_107", "8000" }, { "#btn_principal_siguiente4", "#txt_casilla_301", "20000" },
				{ "#btn_principal_siguiente5", null, null } };
		for (String[] paso : pasos) {
			AmbientePrueba.enFx(() -> {
				if (paso[1] != null) {
					escribir(raiz, paso[1], paso[2]);
				}
				((Button) nodo(paso[0])).fire();
				return null;
			});
			Thread.sleep(300);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T nodo(String selector) {
		return (T) raiz.lookup(selector);
	}

	static MouseEvent clicEvento() {
		return new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false,
				true, false, false, false, false, false, null);
	}

	static void clic(Node n) {
		n.fireEvent(clicEvento());
	}

	/** El boton "..." que abre el asistente de la casilla (va junto a su campo). */
	static Button boton(String casilla) {
		return (Button) nodo("#txt_casilla_" + casilla).getParent().getChildrenUnmodifiable().stream()
				.filter(n -> n instanceof Button && "...".equals(((Button) n).getText())).findFirst().get();
	}

	/** Escribe en el campo como al teclear: el texto y la tecla soltada. */
	static void escribir(Parent dialogo, String selector, String texto) {
		TextField campo = (TextField) dialogo.lookup(selector);
		campo.setText(texto);
		campo.fireEvent(new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DIGIT0, false, false, false, false));
	}

	/** Pulsa el boton del dialogo que tiene ese texto. */
	static void pulsar(Parent dialogo, String texto) {
		dialogo.lookupAll(".button").stream().filter(n -> texto.equals(((Button) n).getText())).findFirst()
				.map(Button.class::cast).orElseThrow(() -> new AssertionError("Sin boton " + texto)).fire();
	}

	/** Espera el mensaje del programa que empieza con el texto de esa clave y lo cierra con Aceptar. */
	static void mensaje(String clave) throws Exception {
		String texto = AppScreen.getTextoBundle(clave);
		Parent vista = FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot();
		esperar("mensaje " + texto, () -> ((javafx.scene.control.Label) vista.lookup("#lblMensaje")).getText()
				.startsWith(texto.substring(0, Math.min(texto.length(), 30))));
		AmbientePrueba.enFx(() -> {
			((Button) vista.lookup("#botonAceptar")).fire();
			return null;
		});
	}

	/** Hay un asistente abierto sobre el formulario. */
	static boolean emergenteAbierto() {
		return nodo("#pop_up_content_principal").isVisible();
	}

	static void esperar(String que, java.util.function.BooleanSupplier condicion) throws Exception {
		if (!AmbientePrueba.esperar(() -> {
			try {
				return AmbientePrueba.enFx(condicion::getAsBoolean);
			} catch (Exception e) {
				return false;
			}
		}, 60000)) {
			throw new AssertionError("No se llego a: " + que);
		}
	}

	static void dialogoArchivo(Button boton, File archivo) throws Exception {
		dialogoArchivo(boton::fire, archivo, java.awt.event.KeyEvent.VK_ENTER);
	}

	/**
	 * Ejecuta la accion que abre el dialogo nativo de archivos y lo responde con el teclado: la ruta
	 * del archivo (si se da, pegada en el campo de ubicacion) y la tecla final (Enter acepta,
	 * Escape cancela). Reintenta hasta que el dialogo se cierra.
	 */
	static void dialogoArchivo(Runnable accion, File archivo, int teclaFinal) throws Exception {
		AmbientePrueba.soltarFoco();
		if (archivo != null) {
			AmbientePrueba.enFx(() -> javafx.scene.input.Clipboard.getSystemClipboard()
					.setContent(java.util.Map.of(javafx.scene.input.DataFormat.PLAIN_TEXT, archivo.getAbsolutePath())));
		}
		java.util.concurrent.atomic.AtomicBoolean hecho = new java.util.concurrent.atomic.AtomicBoolean();
		javafx.application.Platform.runLater(() -> {
			try {
				accion.run();
			} finally {
				hecho.set(true);
			}
		});
		Robot robot = new Robot();
		java.awt.Dimension pantalla = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		for (int intento = 0; intento < 10 && !hecho.get(); intento++) {
			robot.delay(1500);
			robot.mouseMove(pantalla.width / 2, pantalla.height / 2);
			if (archivo != null) {
				control(robot, java.awt.event.KeyEvent.VK_L);
				control(robot, java.awt.event.KeyEvent.VK_V);
			}
			tecla(robot, teclaFinal);
			AmbientePrueba.esperar(hecho::get, 5000);
		}
		if (!hecho.get()) {
			throw new AssertionError("El dialogo de archivos no se cerro");
		}
	}

	private static void control(Robot robot, int codigo) {
		robot.keyPress(java.awt.event.KeyEvent.VK_CONTROL);
		tecla(robot, codigo);
		robot.keyRelease(java.awt.event.KeyEvent.VK_CONTROL);
		robot.delay(300);
	}

	private static void tecla(Robot robot, int codigo) {
		robot.keyPress(codigo);
		robot.keyRelease(codigo);
		robot.delay(20);
	}
}
