package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.Labeled;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.stage.Stage;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;

/*
 * El formulario 0621 abierto como lo abre el programa: login del contribuyente de prueba, carga
 * inicial (el jar se descarga del stand-in a <datos>/formularios) y clic en el formulario del menu
 * lateral. Los pasos del usuario van por los nodos de la vista (fx:id) y sus manejadores.
 */
final class FormularioAbierto {

	static final FuncionesAuxilares FA = FuncionesAuxilares.INSTANCIA;
	static final String[] MESES = { "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre",
			"Octubre", "Noviembre", "Diciembre" };

	static Parent principal;
	static Parent dialogo;
	static ControladorFormulario cf;
	private static Map<String, Object> vista;

	private FormularioAbierto() {
	}

	static void abrir() throws Exception {
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		enFx(() -> {
			new IntegradorDesktopApp().start(new Stage());
			return null;
		});
		Parent login = enFx(() -> FA.getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN).getRoot());
		esperar(() -> login.lookup("#lblConectadoServices").isVisible(), 20000);
		enFx(() -> {
			((TextField) login.lookup("#txtRuc")).setText("20100066603");
			((TextField) login.lookup("#txtUsuario")).setText("PRUEBA01");
			((TextField) login.lookup("#txtPassword")).setText("clave123");
			((ButtonBase) login.lookup("#botonIngresar")).fire();
			return null;
		});
		principal = enFx(() -> FA.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getRoot());
		dialogo = enFx(() -> FA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot());
		Label[] etiqueta = new Label[1];
		if (!esperar(() -> (etiqueta[0] = etiquetaFormulario()) != null, 120000)) {
			throw new AssertionError("el formulario no se instalo");
		}
		// aviso de los formularios descargados: el usuario lo cierra con su boton
		if (!esperar(() -> mensaje() != null && botonVisible(), 10000)) {
			throw new AssertionError("el aviso de los formularios descargados no muestra su boton");
		}
		responder(true);
		abrirDelMenu(etiqueta[0]);
	}

	/* Clic en el formulario del menu lateral; espera la vista nueva del jar */
	static void abrirDelMenu(Label etiqueta) throws Exception {
		FXMLDialogo anterior = dialogoFormulario();
		clic(etiqueta);
		FXMLDialogo[] nuevo = new FXMLDialogo[1];
		if (!esperar(() -> (nuevo[0] = dialogoFormulario()) != null && nuevo[0] != anterior, 60000)) {
			throw new AssertionError("el formulario no se abrio");
		}
		cf = nuevo[0].getController();
		vista = nuevo[0].getFxmlLoader().getNamespace();
		esperarFx();
	}

	static Label etiquetaFormulario() {
		try {
			return fx(() -> principal.lookupAll(".label").stream()
					.filter(n -> n.getOnMouseClicked() != null && ((Label) n).getText().startsWith("Formulario Virtual 621"))
					.map(n -> (Label) n).findFirst().orElse(null));
		} catch (Exception e) {
			return null;
		}
	}

	private static FXMLDialogo dialogoFormulario() {
		return FA.getMapaDialogos().entrySet().stream().filter(e -> e.getKey().endsWith("/view/VistaFormulario.fxml"))
				.map(Map.Entry::getValue).findFirst().orElse(null);
	}

	static <T> T fx(Callable<T> tarea) throws Exception {
		return enFx(tarea);
	}

	/* Deja correr lo que el formulario encolo en el hilo de JavaFX */
	static void esperarFx() throws Exception {
		for (int i = 0; i < 3; i++) {
			Thread.sleep(100);
			enFx(() -> null);
		}
	}

	/* Objeto de la vista por su fx:id (nodos, pestanas, grupos) */
	@SuppressWarnings("unchecked")
	static <T> T n(String id) {
		return (T) vista.get(id);
	}

	static String texto(String id) throws Exception {
		return fx(() -> {
			Object o = n(id);
			return o instanceof TextInputControl ? ((TextInputControl) o).getText()
					: o instanceof Labeled ? ((Labeled) o).getText() : String.valueOf(((ComboBox<?>) o).getValue());
		});
	}

	static String casilla(String numero) throws Exception {
		return texto("txt_casilla_" + numero);
	}

	static void clic(Node nodo) throws Exception {
		enFx(() -> {
			Event.fireEvent(nodo, new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false,
					false, false, true, false, false, false, false, false, null));
			return null;
		});
		esperarFx();
	}

	static void clic(String id) throws Exception {
		clic((Node) n(id));
	}

	static void pulsar(String id) throws Exception {
		fx(() -> {
			((ButtonBase) n(id)).fire();
			return null;
		});
		esperarFx();
	}

	/* Escribe en la casilla como el usuario: foco, texto y la tecla soltada */
	static void escribir(String numero, String valor) throws Exception {
		fx(() -> {
			TextField campo = n("txt_casilla_" + numero);
			campo.requestFocus();
			campo.setText(valor);
			Event.fireEvent(campo, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.DIGIT0, false, false, false, false));
			return null;
		});
		esperarFx();
	}

	/* Enter sobre el boton con el foco, como el teclado: la tecla pulsada y soltada */
	static void enter(String id) throws Exception {
		fx(() -> {
			Node boton = n(id);
			boton.requestFocus();
			Event.fireEvent(boton, new KeyEvent(KeyEvent.KEY_PRESSED, "", "", KeyCode.ENTER, false, false, false, false));
			Event.fireEvent(boton, new KeyEvent(KeyEvent.KEY_RELEASED, "", "", KeyCode.ENTER, false, false, false, false));
			return null;
		});
		esperarFx();
	}

	/* Pasa el foco a otro control (por ejemplo el boton de la seccion) */
	static void foco(String id) throws Exception {
		fx(() -> {
			((Node) n(id)).requestFocus();
			return null;
		});
		esperarFx();
	}

	static void pestana(String id) throws Exception {
		fx(() -> {
			Tab tab = n(id);
			tab.getTabPane().getSelectionModel().select(tab);
			return null;
		});
		esperarFx();
	}

	static String pestanaActual() throws Exception {
		return fx(() -> {
			Tab principal = ((Tab) n("tab_inf_gen")).getTabPane().getSelectionModel().getSelectedItem();
			if (!principal.getId().equals("tab_det_dec")) {
				return principal.getId();
			}
			Tab detalle = ((Tab) n("tab_det_dec_igv")).getTabPane().getSelectionModel().getSelectedItem();
			return detalle.getId().equals("tab_det_dec_igv")
					? ((Tab) n("tab_det_dec_igv_ventas")).getTabPane().getSelectionModel().getSelectedItem().getId()
					: detalle.getId();
		});
	}

	/*
	 * Elige el periodo en el calendario de la casilla 007: anio con las flechas y clic en el mes.
	 * Si el formulario pregunta por el cambio de periodo, responde que si. Espera la carga.
	 */
	static void periodo(int anio, int mes) throws Exception {
		Object antes = cf.getDatosPeriodo();
		// la casilla 007 esta en la pestana de informacion general
		pestana("tab_inf_gen");
		clic("txt_casilla_007");
		while (Integer.parseInt(texto("lblAnioCalendario")) > anio) {
			clic("retrocederAnio");
		}
		while (Integer.parseInt(texto("lblAnioCalendario")) < anio) {
			clic("avanzarAnio");
		}
		clic("lblCal" + MESES[mes - 1]);
		if (esperar(() -> mensaje() != null || cf.getDatosPeriodo() != antes, 20000) && mensaje() != null) {
			responder(true);
		}
		if (!esperar(() -> cf.getDatosPeriodo() != null && cf.getDatosPeriodo() != antes
				&& FA.CONS_DIALOGO_CARGANDO.getFuncionFinal() == FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, 30000)) {
			throw new AssertionError("no cargo el periodo " + mes + "/" + anio);
		}
		esperarFx();
	}

	/* Texto del mensaje que muestra el programa (dialogo de la ventana principal), o null */
	static String mensaje() {
		try {
			return fx(() -> principal.lookup("#panelBackground").isVisible() ? ((Label) dialogo.lookup("#lblMensaje")).getText() : null);
		} catch (Exception e) {
			return null;
		}
	}

	private static boolean botonVisible() {
		try {
			return fx(() -> ((Region) dialogo.lookup("#botonAceptar")).getWidth() > 0);
		} catch (Exception e) {
			return false;
		}
	}

	static void responder(boolean aceptar) throws Exception {
		fx(() -> {
			((ButtonBase) dialogo.lookup(aceptar ? "#botonAceptar" : "#botonCancelar")).fire();
			return null;
		});
		esperarFx();
	}

	/* Lista de errores del formulario (casillas obligatorias vacias) */
	static List<String> errores() throws Exception {
		return fx(() -> ((Pane) n("contenedorErrores")).getChildren().stream().map(error -> error.lookupAll(".label").stream()
				.map(l -> ((Label) l).getText()).collect(Collectors.joining())).collect(Collectors.toList()));
	}
}
