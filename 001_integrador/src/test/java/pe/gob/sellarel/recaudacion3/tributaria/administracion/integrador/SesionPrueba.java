/*
 * Drives the desktop program through a test session against the local server started by
 * AmbientePrueba. iniciarSesion() starts the app on the JavaFX thread, logs in through the login
 * view's fields and waits for the main window, while iniciar() logs in by calling
 * FuncionesAuxilares directly and shows the main window itself. agregarDeclaracion writes a
 * declaration straight into local persistence (a dato_formulario row promoted to AGREGADO plus a
 * bandeja row holding the serialized FormularioBodyAux) and flags the bandeja total for refresh.
 * The remaining helpers read the main view by node id, accept its messages and fire mouse events;
 * they rely on one of the two start methods having filled FuncionesAuxilares.INSTANCIA first.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.event.Event;
import javafx.event.EventType;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;
import javafx.stage.StageStyle;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.UsuarioBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DialogoCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/*
 * Sesion del contribuyente de prueba en el programa (inicio como el main, login por la vista) y
 * declaraciones puestas en la bandeja como las deja el formulario al "agregar a la bandeja".
 * El stand-in corre con un dia fijo (stub.fecha) para que los vencimientos no dependan del dia.
 */
public final class SesionPrueba {

	/**
	 * Contribuyente used for every boleta and formulario that agregarDeclaracion builds and for
	 * the view login in iniciarSesion(); iniciar() passes the same literal on its own.
	 */
	public static final String RUC = "20100066603";
	/* con el dia fijo, 202605 vence el 17/06 (en plazo) y 202604 vencio el 15/05 */
	public static final String DIA_SERVIDOR = "2026-06-10";

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private SesionPrueba() {
	}

	/**
	 * Both system properties are set before limpiarDatos and iniciarServidor, so they are already
	 * in place when the server starts.
	 */
	public static void iniciarSesion() throws Exception {
		// Fixing the server day keeps the due dates of the test periods the same whatever day the
		// tests run.
		System.setProperty("stub.fecha", DIA_SERVIDOR);
		// almacen propio del stand-in: las declaraciones de otras clases de prueba no cuentan
		System.setProperty("stub.almacen", Files.createTempDirectory(Paths.get(System.getProperty("stub.almacen")).getParent(), "almacen").toString());
		// The order matters: the server must answer before the app's connection thread looks for
		// it, and the toolkit must run before any enFx call.
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		AmbientePrueba.enFx(() -> {
			// start is called directly on a new Stage instead of through main, because
			// Application.launch can run only once per JVM and the toolkit is already up.
			new IntegradorDesktopApp().start(new Stage());
			return null;
		});
		// el login entra en linea solo cuando el hilo de conexion ya vio el servidor
		AmbientePrueba.esperar(VariablesGlobales::hayInternet, 30000);
		// All four steps run in one enFx call, so the fields already hold their text when the
		// botonIngresar handler reads them.
		AmbientePrueba.enFx(() -> {
			Parent login = FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN).getRoot();
			((TextInputControl) login.lookup("#txtRuc")).setText(RUC);
			((TextInputControl) login.lookup("#txtUsuario")).setText("PRUEBA01");
			((TextInputControl) login.lookup("#txtPassword")).setText("clave123");
			((ButtonBase) login.lookup("#botonIngresar")).fire();
			return null;
		});
		// principal() is null until the login registers the main stage, hence the null check
		// before isShowing; the wait allows up to 120 s for the login round trip.
		if (!AmbientePrueba.esperar(() -> principal() != null && principal().isShowing(), 120000)) {
			throw new IllegalStateException("No se mostro la ventana principal");
		}
		// Clears any message the main window opens with; aceptarMensaje does nothing when none is
		// showing.
		aceptarMensaje();
		// el hilo de la bandeja borra lo que quedo agregado 2 s despues de arrancar
		Thread.sleep(3000);
	}

	/* Inicio de sesion con el stand-in; deja al contribuyente en VariablesGlobales */
	public static boolean iniciarSesion(String ruc, String usuario, String clave) throws Exception {
		// The connection state is set to CONECTADO_SERVICIO by hand instead of waiting for the
		// connection thread, and the password reaches inicioSessionConConexion only as
		// Util.getHash(clave).
		UsuarioBean bean = new UsuarioBean();
		bean.setNumRUC(ruc);
		bean.setUsuarioSOL(usuario);
		VariablesGlobales.setEstadoConexion(EstadoConexionServicios.CONECTADO_SERVICIO);
		return FuncionesAuxilares.INSTANCIA.inicioSessionConConexion(new WSUsuario(Util.getHash(clave), bean));
	}

	/* Sesion del primer contribuyente de prueba y ventana principal mostrada */
	public static Stage iniciar() throws Exception {
		// Fills by hand the FuncionesAuxilares fields that other code reads (implementation,
		// version text, app object, loading dialog) without calling start, so no login window is
		// ever shown.
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		FuncionesAuxilares fa = FuncionesAuxilares.INSTANCIA;
		FuncionesGenerales.IMPLEMENTACION = fa;
		fa.versionSistema = "v" + FuncionesGenerales.version;
		fa.CONS_INTEGRADOR_PRINCIPAL = new IntegradorDesktopApp();
		fa.CONS_DIALOGO_CARGANDO = new DialogoCargando();
		// A false result from the server's login is turned into an exception so the test stops
		// here.
		if (!iniciarSesion("20100066603", "PRUEBA01", "clave123")) {
			throw new IllegalStateException("el stand-in no acepto la sesion");
		}
		// Stage creation and show must run on the JavaFX thread; the stage is registered as
		// escenario_principal before show so principal() and the app find it, and initStyle must
		// precede show or JavaFX throws IllegalStateException.
		return AmbientePrueba.enFx(() -> {
			Stage principal = new Stage();
			fa.CONS_INTEGRADOR_PRINCIPAL.setEscenario_principal(principal);
			principal.initStyle(StageStyle.UNDECORATED);
			principal.setScene(fa.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getScene());
			principal.show();
			return principal;
		});
	}

	/**
	 * Returns null until some start path has registered a main stage.
	 */
	private static Stage principal() {
		return FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
	}

	/*
	 * Declaracion 0621 (version del formulario dada) en la bandeja como la deja el formulario:
	 * dato_formulario AGREGADO con las casillas (txt_casilla_nnn) y fila de bandeja con el
	 * FormularioBodyAux. montos: tributo -> importe de su boleta; casillas: numero -> valor.
	 */
	public static void agregarDeclaracion(String periodo, String version, Map<String, String> montos, Map<Integer, String> casillas) throws Exception {
		// One BoletaBodyAux per montos entry, in the map's order; the tributo code is also used as
		// its name.
		List<BoletaBodyAux> boletas = new ArrayList<>();
		for (Map.Entry<String, String> monto : montos.entrySet()) {
			BoletaBodyAux aux = new BoletaBodyAux();
			aux.setTributoCodigo(monto.getKey());
			aux.setTributoNombre(monto.getKey());
			BoletaBody boleta = new BoletaBody();
			boleta.setCodFor("1662");
			boleta.setNumVerFor("1.0");
			boleta.setNumRuc(RUC);
			boleta.setPerTri(periodo);
			boleta.setCodIndRec('0');
			boleta.setMtoPag(monto.getValue());
			List<TributosDeclaradosPagadosBody> tributos = new ArrayList<>();
			// The long amount is the BigDecimal truncated: "250.75" gives 250, while the string
			// fields keep "250.75"; a non-numeric amount throws NumberFormatException.
			tributos.add(new TributosDeclaradosPagadosBody(new TributosDeclaradosPagadosPKBody(monto.getKey()), monto.getValue(),
					new BigDecimal(monto.getValue()).longValue(), "1", monto.getValue(), "0", periodo, BigDecimal.ZERO));
			boleta.setTributosDeclaradosPagadosList(tributos);
			aux.setBoletaBody(boleta);
			boletas.add(aux);
		}
		// The formulario carries the same BoletaBody objects as the aux list, and its own MtoPag
		// is zero.
		FormularioBody formulario = new FormularioBody();
		formulario.setNumRuc(RUC);
		formulario.setPerTri(periodo);
		formulario.setCodFor("0621");
		formulario.setNumVerFor(version);
		formulario.setCodIndRec("0");
		formulario.setNumIdReporte(1);
		formulario.setMtoPag(BigDecimal.ZERO);
		List<BoletaBody> cuerpos = new ArrayList<>();
		boletas.forEach(b -> cuerpos.add(b.getBoletaBody()));
		formulario.setBoletas(cuerpos);
		List<CasillaFormularioBody> lista = new ArrayList<>();
		Map<String, String> autoguardado = new HashMap<>();
		autoguardado.put("tipo_declaracion", "C");
		autoguardado.put("txt_casilla_895", "0");
		// periodo is read as four year characters then the month, and casilla 007 gets month/year;
		// a shorter periodo throws StringIndexOutOfBoundsException.
		autoguardado.put("txt_casilla_007", periodo.substring(4) + "/" + periodo.substring(0, 4));
		for (Map.Entry<Integer, String> casilla : casillas.entrySet()) {
			// Each casilla goes both into the body list and into autoguardado, keyed with a
			// three-digit zero-padded number: casilla 7 becomes "txt_casilla_007". Entries for 7
			// or 895 in casillas overwrite the defaults put above.
			lista.add(new CasillaFormularioBody(new CasillaFormularioPKBody(casilla.getKey()), "01", periodo, casilla.getValue(), "00"));
			autoguardado.put(String.format("txt_casilla_%03d", casilla.getKey()), casilla.getValue());
		}
		formulario.setCasillasFormularioList(lista);

		FormularioBodyAux bandeja = new FormularioBodyAux();
		bandeja.setSimboloMoneda("S/");
		bandeja.setNombreMoneda("SOLES");
		bandeja.setNombreFormulario("Formulario Virtual 621 IGV - Renta Mensual");
		bandeja.setBoletas(boletas);
		bandeja.setFormularioBody(formulario);
		// The period data is fetched from the running server at this moment, so the server must
		// already be answering.
		bandeja.getServiciosConsumidos().setDatosPeriodo(ManejadorConsumoServicios.getServicioRespuestaToJSON(
				FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.OBTENER_DATOS_PERIODO), new WSParametro("0621"),
				new WSParametro(periodo)));
		// The periodo is spliced in without quotes, so it appears in the JSON as a number; the
		// declared income is always 10000.
		bandeja.getServiciosConsumidos().setIngresosNetosMensuales(
				"{\"periodo\":" + periodo + ",\"listaIngresos\":[{\"periodoDeclarado\":" + periodo + ",\"ingresoDeclarado\":10000}]}");

		IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();
		// Takes the first formulario stored locally; an empty list throws
		// IndexOutOfBoundsException.
		Formulario form = PersistenciaFactory.crearFormularioDAO().extraerTodosFormularios().get(0);
		// The row is inserted as AUTOGUARDADO and read back with extraerDatoFormularioInactivo to
		// obtain its generated number, then promoted to AGREGADO with the autoguardado JSON as
		// content.
		datos.agregarDatoFormulario(new DatoFormulario(null, "", EstadoDatoFormulario.AUTOGUARDADO, new Date(), form.getInd_version(),
				form.getNum_formulario(), periodo.substring(0, 4) + "-" + periodo.substring(4), new Date()), null);
		DatoFormulario dato = datos.extraerDatoFormularioInactivo();
		dato.setInd_estado(EstadoDatoFormulario.AGREGADO);
		dato.setArc_contenido(Constantes.MANEJADOR_JSON.toJson(autoguardado));
		datos.actualizarDatoFormular(dato);
		// The bandeja row is tied to the dato by num_dat_formulario and stores the whole
		// FormularioBodyAux as JSON.
		PersistenciaFactory.creaBandejaDAO().agregarBandeja(
				new Bandeja(null, Constantes.MANEJADOR_JSON.toJson(bandeja), dato.getNum_dat_formulario(), new Date(), EstadoBandeja.AGREGADO));
		// Asks the main window to recount the bandeja so esperarBandeja can see the new element.
		FuncionesAuxilares.INSTANCIA.setActualizarTotalBandeja(true);
	}

	/**
	 * Arguments come in tributo, amount pairs: montos("A", "10", "B", "5") gives two entries in
	 * that order. An odd count throws ArrayIndexOutOfBoundsException, and a repeated tributo keeps
	 * its first position with the last amount.
	 */
	public static Map<String, String> montos(String... tributoMonto) {
		Map<String, String> montos = new java.util.LinkedHashMap<>();
		for (int i = 0; i < tributoMonto.length; i += 2) {
			montos.put(tributoMonto[i], tributoMonto[i + 1]);
		}
		return montos;
	}

	/* Espera a que la bandeja de la ventana principal muestre esa cantidad de elementos */
	public static boolean esperarBandeja(int elementos) throws Exception {
		// Polls for up to 20 s until the label reads exactly, for 2 elements, "2 item(s)"; the
		// label is read from the calling thread.
		return AmbientePrueba.esperar(() -> texto(principalRaiz(), "lblTotalElementos").equals(elementos + " item(s)"), 20000);
	}

	public static Parent principalRaiz() {
		return FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getRoot();
	}

	/**
	 * A missing or non-Labeled node gives ""; a null label text becomes "null" through
	 * String.valueOf.
	 */
	public static String texto(Parent raiz, String id) {
		Node nodo = raiz.lookup("#" + id);
		return nodo instanceof Labeled ? String.valueOf(((Labeled) nodo).getText()) : "";
	}

	/* Texto del mensaje que muestra la ventana principal, o null si no hay ninguno */
	public static String mensaje() {
		// The asynchronous dialog wins when its panel is visible; the normal dialog counts only
		// when the background panel is visible and the dialog root shares that panel's scene,
		// otherwise null.
		Node fondo = principalRaiz().lookup("#panelBackground");
		Node asincrono = principalRaiz().lookup("#panelBackgroundAsincrono");
		if (asincrono.isVisible()) {
			return texto(FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO).getRoot(), "lblMensaje");
		}
		Parent dialogo = FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot();
		return fondo.isVisible() && dialogo.getScene() == fondo.getScene() ? texto(dialogo, "lblMensaje") : null;
	}

	/* Espera un mensaje que contenga el texto dado y lo acepta */
	public static boolean esperarMensaje(String contiene) throws Exception {
		// Polls mensaje() for up to 60 s and only presses Aceptar when a matching message was
		// seen.
		boolean visto = AmbientePrueba.esperar(() -> {
			String mensaje = mensaje();
			return mensaje != null && mensaje.contains(contiene);
		}, 60000);
		if (visto) {
			aceptarMensaje();
		}
		return visto;
	}

	/* Pulsa "Aceptar" del mensaje a la vista (asincrono o normal), si hay uno */
	public static void aceptarMensaje() throws Exception {
		AmbientePrueba.enFx(() -> {
			// Picks the dialog by the same rule as mensaje(), and fires its Aceptar only when
			// mensaje() reports a message.
			RutasVistas vista = principalRaiz().lookup("#panelBackgroundAsincrono").isVisible() ? RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO
					: RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE;
			if (mensaje() != null) {
				((ButtonBase) FuncionesAuxilares.INSTANCIA.getInterfaz(vista).getRoot().lookup("#botonAceptar")).fire();
			}
			return null;
		});
	}

	public static ControladorPrincipal controladorPrincipal() {
		return ControllerFactory.getControladorPrincipal();
	}

	/* Fila de titulo del elemento n de la bandeja: titulo, importe, editar, eliminar */
	public static Pane cabecera(int elemento) throws Exception {
		// elemento is a zero-based index into contenedorBandeja's children, and each element's
		// first child is taken as its header row.
		return AmbientePrueba.enFx(() -> {
			List<Node> elementos = ((Pane) principalRaiz().lookup("#contenedorBandeja")).getChildren();
			return (Pane) ((Pane) elementos.get(elemento)).getChildren().get(0);
		});
	}

	public static void raton(Node nodo, EventType<MouseEvent> tipo) throws Exception {
		AmbientePrueba.enFx(() -> {
			// Fired at local and screen point (5, 5) with the primary button held down, one click,
			// no modifier keys, and the event marked as synthesized, on the JavaFX thread.
			Event.fireEvent(nodo, new MouseEvent(tipo, 5, 5, 5, 5, MouseButton.PRIMARY, 1, false, false, false, false, true, false, false,
					true, false, false, null));
			return null;
		});
	}
}
