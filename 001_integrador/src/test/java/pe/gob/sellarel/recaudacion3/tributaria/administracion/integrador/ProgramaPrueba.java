package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.EstaticosServicios;

/*
 * El programa como lo arranca su lanzador (IntegradorDesktopApp.main) y lo usa una persona: el
 * login, la ventana principal y el servidor (stand-in) que se cae y vuelve.
 */
public final class ProgramaPrueba {

	public static final FuncionesAuxilares FA = FuncionesAuxilares.INSTANCIA;

	private static final String SERVIDOR = EstaticosServicios.HOST;

	private ProgramaPrueba() {
	}

	/* main del programa en su propio hilo (launch no vuelve); espera el login en pantalla y en linea */
	public static Stage iniciar(String... argumentos) throws Exception {
		AmbientePrueba.iniciarServidor();
		Thread programa = new Thread(() -> IntegradorDesktopApp.main(argumentos), "programa");
		programa.setDaemon(true);
		programa.start();
		AmbientePrueba.esperar(() -> FA.CONS_INTEGRADOR_PRINCIPAL != null && FA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_loggin() != null
				&& FA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_loggin().isShowing() && VariablesGlobales.hayInternet(), 30000);
		return FA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_loggin();
	}

	/* Espera hasta que la condicion, leida en el hilo de JavaFX, se cumpla */
	public static boolean esperarFx(Callable<Boolean> condicion, long milisegundos) throws InterruptedException {
		return AmbientePrueba.esperar(() -> {
			try {
				return AmbientePrueba.enFx(condicion);
			} catch (Exception e) {
				return false;
			}
		}, milisegundos);
	}

	public static String texto(Parent vista, String id) {
		return ((Labeled) nodo(vista, id)).getText();
	}

	public static Parent login() {
		return FA.getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN).getRoot();
	}

	public static Parent principal() {
		return FA.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getRoot();
	}

	public static boolean principalVisible() {
		Stage principal = FA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
		return principal != null && principal.isShowing();
	}

	@SuppressWarnings("unchecked")
	public static <T extends Node> T nodo(Parent vista, String id) {
		return (T) vista.lookup("#" + id);
	}

	/* Clic del raton sobre el nodo (sus manejadores onMouseClicked) */
	public static void clic(Node nodo) {
		nodo.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, true,
				false, false, false, false, false, null));
	}

	/* Filas de una tabla de la base publica (ruc null) o de la del contribuyente */
	public static int filas(String ruc, String tabla) throws Exception {
		String ruta = ruc == null ? Util.getRutaBD_Publica() : Util.getRutaBD_Usuario(ruc);
		try (Connection conexion = DriverManager.getConnection("jdbc:sqlite:" + ruta);
				ResultSet filas = conexion.createStatement().executeQuery("select count(*) from " + tabla)) {
			return filas.getInt(1);
		}
	}

	/* Escribe en el login y pulsa "Iniciar sesion" (en el hilo de JavaFX) */
	public static void ingresar(String ruc, String usuario, String clave) throws Exception {
		AmbientePrueba.enFx(() -> {
			((TextField) nodo(login(), "txtRuc")).setText(ruc);
			((TextField) nodo(login(), "txtUsuario")).setText(usuario);
			((TextField) nodo(login(), "txtPassword")).setText(clave);
			((Button) nodo(login(), "botonIngresar")).fire();
			return null;
		});
	}

	/* Textos que se ven en el mensaje del login (titulo, texto, boton); vacio si no hay mensaje */
	public static List<String> mensajeLogin() throws Exception {
		if (!AmbientePrueba.enFx(() -> nodo(login(), "panelFondoMensaje").isVisible())) {
			return new ArrayList<>();
		}
		esperarPulso(login().getScene());
		return AmbientePrueba.enFx(() -> textos(nodo(login(), "panelContenedorMensaje")));
	}

	/* Espera un pulso de JavaFX en la escena: CSS, medidas y textos dibujados al dia */
	public static void esperarPulso(Scene escena) throws Exception {
		CountDownLatch pulso = new CountDownLatch(2);
		Runnable oyente = pulso::countDown;
		AmbientePrueba.enFx(() -> {
			escena.addPostLayoutPulseListener(oyente);
			Platform.requestNextPulse();
			return null;
		});
		AmbientePrueba.esperar(() -> {
			Platform.requestNextPulse();
			return pulso.getCount() == 0;
		}, 5000);
		AmbientePrueba.enFx(() -> {
			escena.removePostLayoutPulseListener(oyente);
			return null;
		});
	}

	/* Cierra el mensaje del login con su boton Aceptar */
	public static void aceptarMensajeLogin() throws Exception {
		AmbientePrueba.enFx(() -> {
			((Button) nodo(login(), "botonAceptar")).fire();
			return null;
		});
	}

	/* host:puerto donde nadie escucha */
	public static String puertoCerrado() throws Exception {
		try (ServerSocket libre = new ServerSocket(0)) {
			return "127.0.0.1:" + libre.getLocalPort();
		}
	}

	/* El servidor deja de responder (el programa apunta a un puerto cerrado) o vuelve */
	public static void servidorCaido(boolean caido) throws Exception {
		EstaticosServicios.HOST = caido ? puertoCerrado() : SERVIDOR;
		AmbientePrueba.esperar(() -> VariablesGlobales.hayInternet() != caido, 20000);
	}

	/* Nodos de la vista (tambien el contenido de un TitledPane aun sin skin) que cumplen la condicion */
	public static List<Node> buscar(Node raiz, Predicate<Node> condicion) {
		List<Node> encontrados = new ArrayList<>();
		if (condicion.test(raiz)) {
			encontrados.add(raiz);
		}
		if (raiz instanceof TitledPane && ((TitledPane) raiz).getChildrenUnmodifiable().isEmpty()) {
			// sin skin aun: su contenido no esta entre sus hijos
			encontrados.addAll(buscar(((TitledPane) raiz).getContent(), condicion));
		} else if (raiz instanceof Parent) {
			for (Node hijo : ((Parent) raiz).getChildrenUnmodifiable()) {
				encontrados.addAll(buscar(hijo, condicion));
			}
		}
		return encontrados;
	}

	/* Texto que se ve de cada etiqueta visible y medida: el que dibuja su skin ("..." si no cabe) */
	public static List<String> textos(Node raiz) {
		List<String> textos = new ArrayList<>();
		for (Node nodo : buscar(raiz, n -> n instanceof Labeled && visible(n) && n.getLayoutBounds().getHeight() > 0)) {
			Node dibujado = nodo.lookup(".text");
			textos.add((dibujado instanceof Text ? ((Text) dibujado).getText() : ((Labeled) nodo).getText()).trim());
		}
		return textos;
	}

	private static boolean visible(Node nodo) {
		return nodo == null || (nodo.isVisible() && visible(nodo.getParent()));
	}
}
