/*
 * Acts as the desktop client's single shared helper, reached through INSTANCIA, which the
 * controllers call for work that cuts across screens. It builds the form menu from jar folders on
 * disk and opens a form by loading its jar through a class loader of its own. It also makes and
 * restores SQLite backups, prints and exports PDFs, restarts the application, and shows message
 * and loading dialogs. Lazily created maps hold the shared state: loaded FXML dialogs keyed by
 * route or URL, REST consumers keyed by service key, system threads keyed by ClaveHilos, and menu
 * labels keyed by form id. Long work runs on background JavaFX Services from hiloEjecutar, and
 * results come back to the UI through Platform.runLater and the shared CONS_DIALOGO_CARGANDO
 * loading dialog. Backup restore relies on a strict order: snapshot the live databases to
 * temporary files, overwrite them, and copy the snapshots back if the import fails.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.core.util.MultivaluedMapImpl;

import java.awt.Desktop;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.SnapshotParameters;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageable;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CodigoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PropiedadesJava;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.UsuarioBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLogger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLoggerClienteDesktop;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLoggerInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLoggerJavaProperties;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLoggerUbicacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUrlServicio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuarioUbigeo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WsFechaServidor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorEnvioEmails;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensajeAsincrono;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensajeModal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IAutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ContenedorHilo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DialogoCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.EnvioLogParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Funciones;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesTutorial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Rutas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VistaPremilinarBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ConsumidorServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

/**
 * Singleton helper: the constructor is private, so every caller shares the one INSTANCIA and
 * therefore the same dialog, service, thread and label maps declared below.
 */
public class FuncionesAuxilares extends FuncionesGenerales {

	private static final Logger LOGGER = Logger.getLogger(FuncionesAuxilares.class);

	/**
	 * The only instance, created when the class loads. Methods in this class also reach it by
	 * name, as in INSTANCIA.URL_CACHE_CHOOSER and INSTANCIA.finalizarCargando, so those calls act
	 * on the same object as this.
	 */
	public static FuncionesAuxilares INSTANCIA = new FuncionesAuxilares();

	private WSParametroUsuario parametroUsuario;

	/**
	 * Lazily builds a default user-parameter bean the first time it is asked for: an afectación
	 * text, an IVAP of 0.0 and an RUC value of 0. Later calls return that same object, so changes
	 * a caller makes to it stay visible to every other caller.
	 */
	public WSParametroUsuario getParametroUsuario() {
        if (this.parametroUsuario == null) {
            this.parametroUsuario = new WSParametroUsuario();
            this.parametroUsuario.setInf_conDatosAfectacion("AFECTACION");
            this.parametroUsuario.setIVAP(0.0);
            this.parametroUsuario.setVal_ruc(0);
        }
        return this.parametroUsuario;
    }

	/**
	 * Loading dialog shared by the backup, print, export and form-opening flows. It is assigned
	 * from outside this class, and most of the methods here dereference it without a null check,
	 * so it must be set before any of them runs.
	 */
	public DialogoCargando CONS_DIALOGO_CARGANDO;

	/**
	 * Highlight border style. CSS_LIMPIAR below has the same insets, radius, width and style and
	 * differs only in colour, so swapping one string for the other toggles the highlight without
	 * changing the node's layout.
	 */
	public final String CSS_ESTILO = "-fx-border-color: #34b0d1;\n" + "-fx-border-insets: 5;\n" + "-fx-border-radius: 5px;\n"
			+ "-fx-border-width: 2;\n" + "-fx-border-style: solid;\n";

	public final String CSS_LIMPIAR = "-fx-border-color: #ffffff;\n" + "-fx-border-insets: 5;\n" + "-fx-border-radius: 5px;\n"
			+ "-fx-border-width: 2;\n" + "-fx-border-style: solid;\n";

	public final String CSS_TITULO_LABEL = "-fx-text-fill: black;\n";

	/**
	 * Minimum size of the main window in pixels: 970 wide by 650 high.
	 */
	public final double minimo_anchoVentanaPrincipal = 970d;

	public final double minimo_altoVentanaPrincipal = 650d;
	// bundle
	public String lenguajeUbicacion = ConstanteIdioma.ESPANOL.getIdioma();

	/**
	 * Plain flags that are read and written only through the is/set accessors further down.
	 * Callers use them to ask for a tray total refresh or a system restart.
	 */
	public boolean actualizarTotalBandeja, reiniciarSistema;

	public String versionIntegradorInstalado;

	/**
	 * Threads registered by key. It is created lazily by getHilosSistema, and iniciarHiloSistema
	 * keeps only the first container stored under each key.
	 */
	private Map<ClaveHilos, ContenedorHilo> hilosSistema;

	/**
	 * REST endpoints by service key. Each entry is created on first use by getConsumidorServicio
	 * and gets its ConsumidorServicios lazily in getServicio.
	 */
	private Map<ClavesServicios, WSUrlServicio> mapaServicios;

	/**
	 * Cache of loaded FXML dialogs. Keys are either a RutasVistas route string or, for forms
	 * loaded from external jars, the external form of the jar URL that points at the form's FXML.
	 */
	private Map<String, FXMLDialogo> mapaDialogos;

	/**
	 * Menu labels of the forms found in the jars, keyed by form id. getFormulario_Abrir fires a
	 * label's click handler to open that form from code.
	 */
	private Map<String, Label> labelEvents;

	/**
	 * Language bundle cache. It is built from lenguajeUbicacion on first access and rebuilt after
	 * restaurarBunde sets it back to null.
	 */
	private ResourceBundle bundleIdiomas;

	private Locale localizacion;

	/**
	 * Relative path, so the file is resolved against the process working directory rather than the
	 * install folder.
	 */
	private static final String NOMBRE_ARCHIVO_FORMULARIOS_DESCARGADOS = "formDescargado.info";

	private FuncionesAuxilares() {
	}

	/**
	 * Appends the given name as raw bytes in the platform default charset and creates the file if
	 * needed. No separator is written, so the caller's text must end with its own line break for
	 * obtenerNombresElementosDescargados to list each name apart. Any failure is only logged.
	 */
	@Override
	public void agregarNombreElementoDescargado(final String nombre) {
		try {
			File f = new File(NOMBRE_ARCHIVO_FORMULARIOS_DESCARGADOS);
			if (!f.exists()) {
				f.createNewFile();
			}
			Files.write(f.toPath(), nombre.getBytes(), StandardOpenOption.APPEND);
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	@Override
	public String obtenerNombresElementosDescargados() {
		// Reads the list once and consumes it: every non-empty line becomes "\n* " plus the line,
		// and the file is then deleted. For example, the lines "A", "" and "B" give "\n* A\n* B".
		// The result is empty when the file is missing or unreadable.
		String resul = "";
		try {
			File f = new File(NOMBRE_ARCHIVO_FORMULARIOS_DESCARGADOS);
			if (f.exists()) {

				try (BufferedReader lector = new BufferedReader(new FileReader(f));) {
					String lectura;
					while ((lectura = lector.readLine()) != null) {
						if (lectura != null && !lectura.isEmpty()) {
							resul = resul.concat("\n* ").concat(lectura);
						}
					}
				}
				f.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return resul;
	}

	@Override
	public ConstanteIdioma obtenerIdiomaSeleccionado() {
		// Maps the current language code held in lenguajeUbicacion to its ConstanteIdioma value.
		return ConstanteIdioma.toIdiomaObjeto(this.lenguajeUbicacion);
	}

	@Override
	public String getTextoBundle(final String clave) {
		// Returns an empty string instead of throwing when the key is missing or the bundle cannot
		// load, so the UI shows blank text rather than failing.
		try {
			return this.getBundleIdiomas().getString(clave);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return "";
		}
	}

	@Override
	public void restaurarBunde() {
		// Drops the cached bundle so the next getBundleIdiomas call reloads it. Set
		// lenguajeUbicacion first and then call this, or the old language stays cached.
		this.bundleIdiomas = null;
	}

	@Override
	public ResourceBundle getBundleIdiomas() {
		// The Locale is built from lenguajeUbicacion only at this moment, so later changes to that
		// field have no effect until restaurarBunde clears the cache.
		if (this.bundleIdiomas == null) {
			this.localizacion = new Locale(this.lenguajeUbicacion);
			this.bundleIdiomas = ResourceBundle.getBundle("idioma/Idioma", this.localizacion);
		}
		return this.bundleIdiomas;
	}
//FIN BUNDLE
//FORMULARIOS
	/*
	 * Este metodo carga un formulario .jar
	 */
	@Override
	public void lectorJarExternos(final File jars, final Set<String> agregados, final LinkedHashMap<String, List<Label>> menuElementos,
			final int nivel, String contenedor) {
		// Walks the form folder tree recursively. At level 0 each subfolder becomes a menu
		// heading; at level 2 only the highest-version folder is followed; at any other level
		// subfolders are walked and each jar is turned into a clickable menu label. Only the
		// top-level call (nivel 0) puts the collected headings on screen. Failures on one jar are
		// logged and the walk continues with the next entry.
		try {

			// Obtained once here; every click handler created below captures this controller.
			ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
			if (jars != null) {

				// Picks the highest version among subfolders that contain something, with every
				// "v" removed from the name before comparing. For example, v1.0 and v1.2 with
				// files and an empty v2.0 give ver "1.0", then "1.2" once
				// Utilitarios.compararVersiones returns a positive value, and v2.0 is skipped. If
				// no folder qualifies, null is passed on and the nested call adds nothing.
				if (nivel == 2) { // VERSION
					File versionCarpetaMayor = null;
					String ver = null;
					for (File f : jars.listFiles()) {
						if (ver == null && f.listFiles().length > 0) {
							ver = f.getName().replaceAll("v", "");
							versionCarpetaMayor = f;
						} else {
							if (f.listFiles().length > 0 && Utilitarios.compararVersiones(f.getName().replaceAll("v", ""), ver) > 0) {
								versionCarpetaMayor = f;
								ver = f.getName().replaceAll("v", "");
							}
						}
					}
					lectorJarExternos(versionCarpetaMayor, agregados, menuElementos, nivel + 1, contenedor);
				} else {

					for (File aux : jars.listFiles()) {
						// Text after the last dot. "form.jar" gives "jar", and a name with no dot
						// gives the whole name, since lastIndexOf returns -1.
						String nom_aux = aux.getName().substring(aux.getName().lastIndexOf(".") + 1);

						if (aux.isDirectory()) {
							// A folder at level 0 opens a new heading and becomes the contenedor
							// that every jar beneath it is filed under; folders at deeper levels
							// inherit the contenedor passed in.
							if (nivel == 0) {
								menuElementos.put(aux.getName(), new ArrayList<Label>());
								contenedor = aux.getName();
							}
							lectorJarExternos(aux, agregados, menuElementos, nivel + 1, contenedor);
						} else if (nom_aux.equalsIgnoreCase("jar")) {

							try {
								// CARGANDO DATOS DEL FORMULARIO
								AtomicReference<WS_Formulario> formulario_dato = new AtomicReference<WS_Formulario>();
								// The form's metadata is a serialized WS_Formulario in a
								// fixed-name file next to the jar, not inside it. A jar without
								// that file throws here and is skipped by the catch around it.
								try (FileInputStream fin = new FileInputStream(aux.getParent() + "/" + NombresPropiedades.NOMBRE_PROPIEDADES_JAR.getNombrePropiedad());
										ObjectInputStream ois = new ObjectInputStream(fin);) {
									formulario_dato.set((WS_Formulario) ois.readObject());
								}
								try {
									// Renames one container title to another so forms carrying
									// either title are stored with the same container value.
									// Registration happens even when the jar ends up with no menu
									// heading.
									if (formulario_dato.get().getContenedor().compareToIgnoreCase("Declaraciones Juradas Determinativas") == 0) {
										formulario_dato.get().setContenedor("Declara Fácil");
									}
									controladorPrincipal.getMapaFormularios().add(formulario_dato.get());
								} catch (Exception e1) {
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								// FIN DATOS FORMULARIO
								// elemento menu
								if (formulario_dato.get() != null) {
									// Builds the menu entry. Its click handler, set below, runs
									// each time the user opens this form.
									Label elemento = new Label(formulario_dato.get().getNombre());
									elemento.setStyle("-fx-text-fill: #494444;");
									elemento.setWrapText(true);
									elemento.setFont(Font.font(11));
									VBox.setMargin(elemento, new Insets(3, 15, 3, 3));
									elemento.setCursor(Cursor.HAND);
									elemento.setOnMouseClicked(evento -> {// se ejecuta al iniciar un formulario

										try {
											// The work of opening the form. It runs directly when
											// the internet is available and otherwise as the
											// accept event of the offline warning dialog.
											Callable funcion = () -> {
												try {

													// The file URL of this jar. It feeds the class
													// loader below and is the basis of the jar URL used
													// to locate the form's FXML.
													URL url = new URL("file:///" + aux.getAbsolutePath());
													// Java 9+: no addURL on the system loader; the jar gets its own loader, child of the app's one
													URLClassLoader classLoader = new URLClassLoader(new URL[] { url }, FuncionesAuxilares.class.getClassLoader());
													// FXMLLoader and the thread context must both use
													// the new loader so the FXML and the controller
													// classes inside the jar can be resolved. Each click
													// creates a fresh loader.
													FXMLLoader.setDefaultClassLoader(classLoader);
													Thread.currentThread().setContextClassLoader(classLoader);

													try {
														// Clears the form info the main controller holds and
														// calls the DAO's
														// actualizarTodoAutoguardadosEnCopiaDeSeguridad
														// before the new form opens. A failure is logged and
														// does not stop the opening.
														controladorPrincipal.setInformaciondeFormularioAIntegrador(null);
														IDatoFormularioDAO datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
														datoFormularioDAO.actualizarTodoAutoguardadosEnCopiaDeSeguridad();
													} catch (Exception error) {
														LOGGER.error("NO SE PUDO CAMBIAR ESTADOS:" + Util.getStackTraceFromException(error));
													}

													try {
														// Stops the background work of every form dialog
														// already loaded, then shows the "select" tutorial
														// beside the selection node and switches the main
														// view to selection 2.
														this.cancelarHilos_jarExternos(null);
														ubicarTutorial(controladorPrincipal.getSelTexto(),
																controladorPrincipal.getPanelTutorial(), controladorPrincipal.getFondoTutorial(),
																RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_SELECCIONE);
														controladorPrincipal.cambiarSeleccionar(2);
													} catch (Exception error) {
														LOGGER.error(Util.getStackTraceFromException(error));
													}

													// Opens the loading dialog. The finalizarCargando
													// call after the handler closes it whether the
													// opening succeeds or fails.
													this.iniciarCargando(getTextoBundle("TEXTO_SE_ESTAN_CARGANDO_DATOS"),
															FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);

													// Looks up the form FXML through the jar's loader,
													// with the route's leading "/" removed as
													// ClassLoader.getResource expects.
													URL arch = classLoader.getResource(RutasVistas.RUTA_VENTANA_FORMULARIO.getRuta().substring(1)); // arch.tostring
																													// +"!/"+fxml

													String nueva = url.getFile();

													// Builds the part of a jar URL after "jar:", namely
													// "file:" + jar path + "!" + FXML route. A path such
													// as "/opt/f/a.jar" becomes "file:/opt/f/a.jar!"
													// followed by the route. The value is left as it is
													// only when it already starts with "file:" and ends
													// in "fxml", and any parsing error falls back to the
													// same default.
													try {
														String[] x = nueva.split(":");

														if (x != null && x.length > 0) {
															if (x[0].equalsIgnoreCase("file")) {
																if (!x[1]
																		.substring(x[1].length() - 4, x[1].length())
																		.equalsIgnoreCase("fxml")) {
																	nueva = url.getFile() + "!" + RutasVistas.RUTA_VENTANA_FORMULARIO.getRuta();
																}
															} else {
																nueva = "file:" + url.getFile() + "!" + RutasVistas.RUTA_VENTANA_FORMULARIO.getRuta();
															}
														}
													} catch (Exception error) {
														nueva = "file:" + url.getFile() + "!" + RutasVistas.RUTA_VENTANA_FORMULARIO.getRuta();
														LOGGER.error(Util.getStackTraceFromException(error));
													}

													URL nuevo;

													// When the FXML was found inside a jar, a new jar
													// URL is built with the rewritten file part;
													// otherwise the URL found by the loader is used as
													// it is.
													if ("jar".equals(arch.getProtocol())) {
														// modifica la ruta del protocolo archivo y lo dirige hacia ventanaformulario
														nuevo = new URL(arch.getProtocol(), arch.getHost(), arch.getPort(), nueva, null);
													} else {
														nuevo = arch;
													}

													boolean primero = false;
													// The cache entry for this URL is removed first, so
													// the dialog is rebuilt on every click and primero
													// ends up true whenever construction succeeds.
													this.eliminarInterfaz(nuevo.toExternalForm());
													if (this.getMapaDialogos().get(nuevo.toExternalForm()) == null) {
														try {
															System.out.println("dialogo: " + nuevo.toExternalForm());
															System.out.println("nuevo: " + nuevo);
															primero = true;
															this.getMapaDialogos().put(nuevo.toExternalForm(), new FXMLDialogo(nuevo));
														} catch (Exception error) {
															LOGGER.error(
																	"ERROR AL CARGAR LA INTERFAZ DEL FORMULARIO:" + Util.getStackTraceFromException(error));
														}
													}

													Boolean mensaje_editando = false;
													System.out.println("mostrando....................");
													// Stops the threads of every loaded form dialog,
													// including the one just built, before the new
													// controller is wired up.
													this.cancelarHilos_jarExternos(nuevo.toExternalForm());
													// The controller is given the main dialog, its own
													// dialog, this helper, the not-editing flag, the
													// form metadata and the current language.
													// finalizarHilo stops any earlier thread before
													// iniciarHilo_jarExternos calls reiniciarData and
													// inicializarHilo on it.
													Controlador controlador = this.getMapaDialogos().get(nuevo.toExternalForm()).getController();
													((FuncionesFormulario) controlador).setInformacionPrincipal(
															this.getMapaDialogos().get(RutasVistas.RUTA_VENTANA_PRINCIPAL.getRuta()),
															this.getMapaDialogos().get(nuevo.toExternalForm()), FuncionesAuxilares.INSTANCIA,
															mensaje_editando, formulario_dato.get(), this.lenguajeUbicacion);
													((FuncionesFormulario) controlador).finalizarHilo();// finaliza cualquier hilo previo del formulario
													this.iniciarHilo_jarExternos(nuevo.toExternalForm());
													Parent parent = this.getMapaDialogos().get(nuevo.toExternalForm()).getRoot();

													// The FXML root must be an AnchorPane. Anchoring all
													// four sides to 0 makes the form fill the host area.
													AnchorPane panel = (AnchorPane) parent;
													AnchorPane.setBottomAnchor(panel, 0d);
													AnchorPane.setTopAnchor(panel, 0d);
													AnchorPane.setLeftAnchor(panel, 0d);
													AnchorPane.setRightAnchor(panel, 0d);
													try {
														// Replaces any stylesheets the form brought with the
														// bundled one. If the resource is missing, only a
														// warning is logged and the form keeps no
														// stylesheet.
														String f = FuncionesAuxilares.class.getResource("/css/f621/estilo.css").toExternalForm();
														panel.getStylesheets().clear();
														panel.getStylesheets().add(f);
													} catch (Exception error) {
														LOGGER.warn("NO SE PUDO ASIGNAR EL ESTILO AL FORMULARIO");
													}
													controladorPrincipal.mostrarPanel(panel);
													controladorPrincipal.setMenuImprimirDeshabilitar(false);
													// On a freshly built dialog the panel is anchored
													// and shown a second time.
													if (primero) {
														panel = (AnchorPane) parent;
														AnchorPane.setBottomAnchor(panel, 0d);
														AnchorPane.setTopAnchor(panel, 0d);
														AnchorPane.setLeftAnchor(panel, 0d);
														AnchorPane.setRightAnchor(panel, 0d);
														controladorPrincipal.mostrarPanel(panel);
													}

												} catch (Exception error) {
													LOGGER.error(Util.getStackTraceFromException(error));
													// Any failure while opening leaves the print menu
													// disabled, so printing stays off for a form that
													// did not load.
													controladorPrincipal.setMenuImprimirDeshabilitar(true);
												}
												return null;
											};

											// Offline, the user first sees a warning built by
											// replacing "<>" with the form version and
											// "<dd/mm/yyyy>" with its download date. The opening
											// then runs only if the user accepts; the second
											// callable closes the loading dialog.
											if (!VariablesGlobales.hayInternet()) {
												LOGGER.info("FORMULARIO CARGADO: " + Constantes.MANEJADOR_JSON.toJson(formulario_dato.get()));
												String mensaje = MensajeInformacion.REGISTRO_FORMULARIO_SIN_INTERNET.getDescripcion()
														.replaceAll("<>", formulario_dato.get().getVersion())
														.replaceAll("<dd/mm/yyyy>", FechasConversor.DDMMYYYY_SLASH
																.convertirFechaToString(formulario_dato.get().getFecha_descarga()));
												mostrarMensaje(mensaje, null, funcion, () -> {
													finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO);
													return null;
												});
											} else {
												funcion.call();
											}
										} catch (IOException e) {
											LOGGER.error(Util.getStackTraceFromException(e));
											controladorPrincipal.setMenuImprimirDeshabilitar(true);
										} catch (Exception e) {
											LOGGER.error(Util.getStackTraceFromException(e));
											controladorPrincipal.setMenuImprimirDeshabilitar(true);
										}

										try {
											// Runs after both branches and after errors, so the
											// loading dialog always gets its final state.
											finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO);
										} catch (Exception e) {
											LOGGER.error("NO SE PUDO FINALIZAR CARGANDO...:" + Util.getStackTraceFromException(e));
										}
									});
									// Keyed by form id, which lets getFormulario_Abrir later find
									// this label and fire its click handler.
									this.getLabelEvents().put(formulario_dato.get().getId(), elemento);
									// A label is filed and its key recorded in agregados only when
									// a heading exists; jars found with no contenedor get a label
									// but appear in no menu.
									if (contenedor != null) {
										if (menuElementos.get(contenedor) == null) {
											menuElementos.put(contenedor, new ArrayList<Label>());
										}
										menuElementos.get(contenedor).add(elemento);
										agregados.add(formulario_dato.get().generarKey());
									}
								}
							} catch (Exception e1) {
								LOGGER.error("Lectura de JAR par Formularios :: !Fallido¡:" + Util.getStackTraceFromException(e1));
							}
						}
					}
				}
			}

			// Only the outermost call reaches this block. It marks as installed the forms whose
			// generarKey appears in agregados, adds one menu block per heading in insertion order,
			// since menuElementos is a LinkedHashMap, and then appends the fixed "Declaraciones
			// Enviadas" block.
			if (nivel == 0) { // CUANDO TERMINA LA CARGA COMPLETAMENTE MUESTRA LOS FORMULARIOS
				if (controladorPrincipal.getMapaFormularios() != null) {
					controladorPrincipal.getMapaFormularios().stream().filter(form -> agregados.contains(form.generarKey()))
							.forEach(form -> form.setInstalado(true));
				}

				if (menuElementos != null) {
					menuElementos.entrySet().stream().forEach(
							cont -> controladorPrincipal.getContenedor_Menus().getChildren().add(GeneradorCodigo.getContenedorMenu_item(cont.getKey(), cont.getValue())));
				}

				// SE AGREGA DECLARACION A CONTENDEDOR
				List<Label> dec = new ArrayList<>();
				// The sent-declarations entry always comes last, after every form heading.
				dec.add(GeneradorCodigo.elementoMenuDeclaracionesGeneradas(controladorPrincipal));
				controladorPrincipal.getContenedor_Menus().getChildren().add(GeneradorCodigo.getContenedorMenu_item("Declaraciones Enviadas", dec));
				controladorPrincipal.seleccionarSeleccione();

			}
		} catch (Exception e1) {
			LOGGER.error("Lectura de JAR par Formularios :: !Fallido¡:" + Util.getStackTraceFromException(e1));
		}
	}

	@Override
	public void stopThread(int tiempo) {
		// Blocks the calling thread for the given number of milliseconds. An interruption is only
		// logged, so the caller cannot tell a full pause from a cut-short one.
		try {
			Thread.sleep(tiempo);
		} catch (Exception e) {
			LOGGER.warn("EL TIEMPO DE INTERRUPCION, NO SE PUDO EFECTUAR");
		}
	}

	@Override
	public void cancelarHilos_jarExternos(final String url) {
		try {
			// Acts on every cached dialog whose controller is a FuncionesFormulario, stopping its
			// thread and calling eliminarInterfaces. The url argument is not read.
			this.getMapaDialogos().entrySet().stream()
					.filter(inter -> inter.getValue().getController() instanceof FuncionesFormulario).forEachOrdered(inter -> {
						((FuncionesFormulario) inter.getValue().getController()).finalizarHilo();
						((FuncionesFormulario) inter.getValue().getController()).eliminarInterfaces();
					});
		} catch (Exception e) {
			LOGGER.error("ERROR AL CANCELAR HILOS DE LOS FORMULARIOS:" + Util.getStackTraceFromException(e));
		}
	}

	@Override
	public void iniciarHilo_jarExternos(final String url) {
		try {
			// Fetches the controller of the dialog cached under url. If no dialog is cached there,
			// the resulting exception is logged rather than thrown.
			Funciones fn = (Funciones) this.getMapaDialogos().get(url).getController();
			if (fn != null) {
				fn.reiniciarData();
				fn.inicializarHilo();
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDIERON INICIAR EL HILO DE UNO DE LOS FORMULARIOS:" + Util.getStackTraceFromException(e));
		}
	}
	// FIN FORMULARIOS

	// COPIA DE SEGURIDAD

	@Override
	public void guardarBackup() throws ExceptionFuncionalidad {
		try {
			// Copies the bundled empty public database byte by byte into the temporary principal
			// file, which generarCopiaSeguridad points at the user's chosen destination, and then
			// InstanceTables.generarBackup runs. I/O and database errors are wrapped in
			// ExceptionFuncionalidad.
			try (InputStream bdinicial = FuncionesAuxilares.class.getResourceAsStream(NombresPropiedades.NOMBRE_BD_INICIAL_USUARIO_PUBLICA.getNombrePropiedad());
					FileOutputStream tempPrincipal = new FileOutputStream(Constantes.getArchivoTemporalPrincipal());) {
				int c;
				while ((c = bdinicial.read()) != -1) {
					tempPrincipal.write(c);
				}
			}
			InstanceTables.generarBackup();
		} catch (IOException | ExceptionBD e) {
			throw new ExceptionFuncionalidad(e);
		}
	}

	@Override
	public void zipearArchivo(final File archivo, final File destino, final String nombreArchivo) throws Exception {// Metodo para
																																// ZIP
		try (InputStream archivoEntrada = new FileInputStream(archivo);
				ZipOutputStream zipSalida = new ZipOutputStream(new FileOutputStream(destino));) {
			ZipEntry zipEntrada = new ZipEntry(nombreArchivo);
			zipSalida.putNextEntry(zipEntrada);
			final byte[] buffer = new byte[1024];
			int count;
			while ((count = archivoEntrada.read(buffer)) > 0) {
				zipSalida.write(buffer, 0, count);
			}
		}
	}

	@Override
	public void generarCopiaSeguridad(final Controlador controlador) throws ExceptionFuncionalidad {
		try {
			// The suggested name carries the current date and time from Util.fechaHora, so
			// repeated backups do not collide.
			String defaultFileName = "integrador" + Util.fechaHora() + ".sqlite";
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(getTextoBundle("CHOOSER_GUARDAR_BACKUP"));
			fileChooser.setInitialFileName(defaultFileName);
			fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("SqlLite", "*.sqlite"));
			cargarPathChooser(fileChooser);
			File archivoDestino = fileChooser.showSaveDialog(CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
			// el usuario cancelo el dialogo de guardado
			if (archivoDestino == null) {
				return;
			}
			// Sets the shared temporary principal path to the destination so that guardarBackup,
			// run below, writes the backup there.
			Constantes.setArchivoTemporalPrincipal(archivoDestino.getAbsolutePath());

			if (Constantes.getArchivoTemporalPrincipal() != null) {
				// Remembering the path makes the next file chooser open in the same folder; see
				// cargarPathChooser.
				INSTANCIA.URL_CACHE_CHOOSER = Constantes.getArchivoTemporalPrincipal();

				this.CONS_DIALOGO_CARGANDO.getControladorCargando()
						.setMensajeCancelado(MensajeInformacion.BACKUP_GENERACION_CANCELADO.getDescripcion());
				this.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(MensajeInformacion.BACKUP_GENERACION_PROCESO.getDescripcion(),
						MensajeInformacion.BACKUP_GENERACION_FINALIZADO.getDescripcion(), FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_PROCESO);

				// The copy runs off the JavaFX thread, while every dialog update goes back through
				// Platform.runLater. On success the dialog moves to the finished state; on failure
				// it shows the error message and cancels.
				this.hiloEjecutar(() -> {
					try {
						System.out.println("::::::::::::::: generando copia de seguridad");
						this.guardarBackup();
						System.out.println("============== BACKUP CORRECTO");
						Platform.runLater(() -> {
							try {
								System.out.println("::::::::::::::::::finalizando");
								this.CONS_DIALOGO_CARGANDO
										.setFuncionFinal(FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_TERMINO);
							} catch (Exception e2) {
								LOGGER.error("NO SE CAMBIAR DE ESTADO LA BARRA DE PROGRESO:" + Util.getStackTraceFromException(e2));
							}
						});
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
						Platform.runLater(() -> {
							System.out.println(":::::::::::: final");
							this.CONS_DIALOGO_CARGANDO.getControladorCargando()
									.setMensajeYCancelar(MensajeInformacion.BACKUP_GENERACION_ERROR.getDescripcion());
						});
					}
					return null;
				});
			}
		} catch (Exception e) {
			throw new ExceptionFuncionalidad(e);
		}
	}

	public void cancelar_RestauracionBackup(final boolean mensajeDefault) throws ExceptionFuncionalidad {
		try {
			// Rolls back a failed restore by copying the two snapshots taken in
			// restaurarCopiaSeguridad over the live public and user databases; the user database
			// path depends on the logged-in RUC. This needs both temporary paths set and the files
			// present, or it throws before any message is shown.
			try (FileInputStream tempPrincipal = new FileInputStream(Constantes.getArchivoTemporalPrincipal());
					FileOutputStream bdPublica = new FileOutputStream(new File(Util.getRutaBD_Publica()));) {
				int c;
				while ((c = tempPrincipal.read()) != -1) {
					bdPublica.write(c);
				}
			}
			try (FileInputStream tempSecundario = new FileInputStream(Constantes.getArchivoTemporalSecundario());
					FileOutputStream bdUsuario = new FileOutputStream(new File(Util.getRutaBD_Usuario(VariablesGlobales.getDatosUsuario().getRUC())));) {
				int c;
				while ((c = tempSecundario.read()) != -1) {
					bdUsuario.write(c);
				}
			}
			// the dialog is cancelled once the bases are back: cancelling deletes the temporary copies
			if (mensajeDefault) {
				this.CONS_DIALOGO_CARGANDO.getControladorCargando().setMensajeYCancelar(MensajeInformacion.BACKUP_RESTAURAR_ERROR.getDescripcion());
			} else {
				this.CONS_DIALOGO_CARGANDO.getControladorCargando().cancelarCargando();
			}
			Constantes.eliminarArchivosTemporales();
		} catch (Exception e) {
			throw new ExceptionFuncionalidad(e);
		}
	}

	public void cancelar_RestauracionBackup() throws ExceptionFuncionalidad {
		// Rollback with the generic error message.
		this.cancelar_RestauracionBackup(true);
	}

	private void restaurarBackup(final File archivo_seleccionado, final Controlador controlador) throws ExceptionFuncionalidad {
		try {
			ControladorCargando controladorCargando = (ControladorCargando) controlador;
			// Overwrites the user and public databases with the bundled empty ones before
			// InstanceTables.restaurarBackup imports the chosen file, so the import starts from
			// blank tables. Any failure is wrapped, and the caller then rolls back from the
			// snapshots.
			try (InputStream bdinicialUsuario = FuncionesAuxilares.class.getResourceAsStream("/bdinicial/usuario.sqlite");
					FileOutputStream bdUsuario = new FileOutputStream(new File(Util.getRutaBD_Usuario(VariablesGlobales.getDatosUsuario().getRUC())));) {
				int c;
				while ((c = bdinicialUsuario.read()) != -1) {
					bdUsuario.write(c);
				}
			}

			try (InputStream bdinicialPublica = FuncionesAuxilares.class.getResourceAsStream("/bdinicial/integrador.sqlite");
					FileOutputStream bdPublica = new FileOutputStream(new File(Util.getRutaBD_Publica()));) {
				int c;
				while ((c = bdinicialPublica.read()) != -1) {
					bdPublica.write(c);
				}
			}
			InstanceTables.restaurarBackup(archivo_seleccionado, controladorCargando);
		} catch (IOException | ExceptionBD e) {
			throw new ExceptionFuncionalidad(e);
		} catch (Exception ex) {
			throw new ExceptionFuncionalidad(ex);
		}
	}

	@Override
	public File[] descomprimirZIP(final File zip) throws Exception {
		return null;
	}

	@Override
	public void restaurarCopiaSeguridad(final Controlador ctrPrincipal, final Controlador ctrCargando) throws ExceptionFuncionalidad {
		try {
			ControladorCargando controladorCargando = (ControladorCargando) ctrCargando;
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(getTextoBundle("CHOOSER_RESTAURAR_BACKUP"));
			fileChooser.getExtensionFilters().addAll(new ExtensionFilter("SqlLite", "*.sqlite"));
			cargarPathChooser(fileChooser);
			// Does nothing if the user closes the chooser. A file not ending in .sqlite only
			// produces an error message; nothing is copied.
			File archivoGuardado = fileChooser.showOpenDialog(CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());

			if (archivoGuardado != null) {
				INSTANCIA.URL_CACHE_CHOOSER = archivoGuardado.getAbsolutePath();
				String extension = Util.getExtensionArchivo(archivoGuardado);
				if (extension.equalsIgnoreCase("sqlite")) {// si es un correcto achivo backup

					// Returns the main view to the selection screen before the databases are
					// replaced underneath it.
					ControllerFactory.getControladorPrincipal().seleccionarSeleccione();

					this.CONS_DIALOGO_CARGANDO.getControladorCargando()
							.setMensajeCancelado(MensajeInformacion.BACKUP_RESTAURAR_CANCELADO.getDescripcion());
					this.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(MensajeInformacion.BACKUP_RESTAURAR_PROCESO.getDescripcion(),
							MensajeInformacion.BACKUP_RESTAURAR_FINALIZADO.getDescripcion(), FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_PROCESO);

					// The order matters: first snapshot the live public and user databases to
					// temporary files in the parent folder, then restore. If anything fails, those
					// snapshots are what cancelar_RestauracionBackup copies back.
					this.hiloEjecutar(() -> {
						try {
							Constantes.setArchivoTemporalPrincipal(
									Util.getRutaPadre() + File.separator + NombresPropiedades.NOMBRE_BD_TEMPORAL_PUBLICA.getNombrePropiedad());
							try (FileInputStream bdPublica = new FileInputStream(new File(Util.getRutaBD_Publica()));
									FileOutputStream tempPrincipal = new FileOutputStream(Constantes.getArchivoTemporalPrincipal());) {
								int c;
								while ((c = bdPublica.read()) != -1) {
									tempPrincipal.write(c);
								}
							}

							Constantes.setArchivoTemporalSecundario(
									Util.getRutaPadre() + File.separator + NombresPropiedades.NOMBRE_BD_TEMPORAL_USUARIO.getNombrePropiedad());
							try (FileInputStream bdUsuario = new FileInputStream(new File(Util.getRutaBD_Usuario(VariablesGlobales.getDatosUsuario().getRUC())));
									FileOutputStream tempSecundario = new FileOutputStream(Constantes.getArchivoTemporalSecundario());) {
								int c;
								while ((c = bdUsuario.read()) != -1) {
									tempSecundario.write(c);
								}
							}
							this.restaurarBackup(archivoGuardado, controladorCargando);
							Platform.runLater(() -> {
								try {
									this.CONS_DIALOGO_CARGANDO
											.setFuncionFinal(FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_TERMINO);
								} catch (Exception excepcionFinal) {
									LOGGER.error("NO SE PUDO CAMBIAR DE ESTADO LA BARRA DE PROGRESO:" + Util.getStackTraceFromException(excepcionFinal));
								}
							});
						} catch (Exception excepcionRestauracion) {
							LOGGER.error("Error en la restauracion1:" + Util.getStackTraceFromException(excepcionRestauracion));
							System.out.println("::::::: errror al procesar");
							System.out.println(":::::::: " + excepcionRestauracion.getMessage());
							// A failure whose message contains ERROR_RUC_DIFERENTE rolls back with
							// the cancel message set above; any other failure rolls back with the
							// generic error. Both run on the JavaFX thread.
							if (excepcionRestauracion != null && excepcionRestauracion.getMessage() != null
									&& excepcionRestauracion.getMessage().contains("ERROR_RUC_DIFERENTE")) {
								Platform.runLater(() -> {
									try {
										System.out.println("::: mensaje: " + this.CONS_DIALOGO_CARGANDO.getControladorCargando().getMensajeCancelado());
										this.cancelar_RestauracionBackup(false);
									} catch (ExceptionFuncionalidad ex) {
										LOGGER.error("Error en la restauracion2:" + Util.getStackTraceFromException(excepcionRestauracion));
										ex.printStackTrace();
									}
								});
							} else {
								Platform.runLater(() -> {
									try {
										this.cancelar_RestauracionBackup();
									} catch (ExceptionFuncionalidad ex) {
										LOGGER.error("Error en la restauracion2:" + Util.getStackTraceFromException(excepcionRestauracion));
										ex.printStackTrace();
									}
								});
							}
						}
						return null;
					});
				} else {
					ControllerFactory.getControladorCargando().mostrarMensaje(MensajeInformacion.BACKUP_RESTAURAR_ARCHIVO_INCORRECTO.getDescripcion(), null,
							IconoMensaje.ERROR);
				}
			}
		} catch (Exception e) {
			LOGGER.error("Error en la restauracion3:" + Util.getStackTraceFromException(e));
			e.printStackTrace();
			throw new ExceptionFuncionalidad(e);
		}
	}
//FIN COPIA DE SEGURIDAD

	@Override
	public void imprimirImagen(final Node nodo) throws ExceptionFuncionalidad {
		try {

			// Takes the snapshot before the chooser opens, so the image shows the node as it was
			// when the call was made.
			WritableImage image = nodo.snapshot(new SnapshotParameters(), null);
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(getTextoBundle("CHOOSER_CAPTURA_PANTALLA"));
			fileChooser.setInitialFileName(
					"nueva_imagen_" + FechasConversor.DDMMYYYY_GUION_HHMMSS_GUION_12HORAS.convertirFechaToString(new Date()) + ".png");
			fileChooser.getExtensionFilters().addAll(new ExtensionFilter("png", "*.png"));
			cargarPathChooser(fileChooser);
			File archivoGuardado = fileChooser.showSaveDialog(CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
			if (archivoGuardado != null) {
				INSTANCIA.URL_CACHE_CHOOSER = archivoGuardado.getAbsolutePath();
				// The loading dialog opens and reaches its final state on the calling thread,
				// around a synchronous PNG write done through SwingFXUtils and ImageIO.
				this.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
						FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
				ImageIO.write(SwingFXUtils.fromFXImage(image, null), "png", archivoGuardado);
				this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
			}
		} catch (Exception e) {
			// Sets the final dialog state even on failure, then wraps and rethrows the error.
			this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
			throw new ExceptionFuncionalidad("Imprimiendo Mensaje :: Fallido", e);
		}
	}

	@Override
	public void cancelarImpresionImagen() {
		// Closes the loading dialog without a final action, then waits 800 ms on the calling
		// thread.
		INSTANCIA.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
		INSTANCIA.stopThread(800);
	}

	@Override
	public boolean imprimirImagen(final File nodo) throws ExceptionFuncionalidad {
		// Prints a PDF through the system print dialog. It returns false when the user cancels the
		// dialog and true after job.print returns. The document is closed in the finally block,
		// and any error sets the dialog's final state before it is rethrown as
		// ExceptionFuncionalidad.
		PDDocument documento = null;
		try {
			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Imprimir Vista Preliminar");
			}
			try (InputStream entrada = new FileInputStream(nodo);) {
				documento = PDDocument.load(entrada);
				PrinterJob job = PrinterJob.getPrinterJob();
				// PDPageable is PDFBox's adapter that lets java.awt PrinterJob print the
				// document's pages.
				job.setPageable(new PDPageable(documento, job));
				boolean res = job.printDialog();
				if (res) {
					// The loading modal is closed on the JavaFX thread before printing starts,
					// since job.print blocks this thread until the job has been sent.
					cerrarModalImpresion();
					try {
						job.print();
					} catch (Exception ex) {
						LOGGER.error("ERROR IMPRIMIENDO Vista Preliminar:" + Util.getStackTraceFromException(ex));
						cerrarModalImpresion();
						throw ex;
					}
				} else {
					job.cancel();
					return false;

				}
			} catch (Exception e) {
				LOGGER.error("ERROR IMPRIMIENDO Vista Preliminar:" + Util.getStackTraceFromException(e));
				throw e;
			} finally {
				if (documento != null) {
					documento.close();
				}
			}
			System.out.println("IMPRIMIENDO.....: true");
			return true;
		} catch (Exception e) {
			LOGGER.error("ERROR IMPRIMIENDO Vista Preliminar:" + Util.getStackTraceFromException(e));
			this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
			throw new ExceptionFuncionalidad("ERROR IMPRIMIENDO Vista Preliminar :: Fallido", e);
		}

	}

	private void cerrarModalImpresion() {
		// Runs on the JavaFX thread, so it is safe to call from the printing thread.
		Platform.runLater(() -> {
			try {
				System.out.println("::::::::::::::::::: cerrandoooo");
				this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.SIN_EJECUTAR);
				this.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
	}

	// EXPORTAR
	@Override
	public void exportarPDF(final Map informacion) {
		this.exportarPDF(informacion, null);
	}

	@Override
	public void exportarPDF(final Callable evento) {
		this.exportarPDF(evento, null);
	}

	@Override
	public InputStream consumirExportarPDF(final Object nodo) throws Exception {
		// Turns the form's casillas map into the JSON body of the preview service. The keys "rs",
		// "ruc" and "periodo" match without regard to case, while the other named keys must match
		// exactly. A numeric key k becomes a VistaPremilinarBean named "C" + k. For example,
		// {"rs": "X", "105": "200"} gives razonSocial X and casillas [C105=200], and any other key
		// is dropped.
		Map<String, Object> body = new HashMap<String, Object>();
		Set<VistaPremilinarBean> cas = new HashSet<>();
		Map<String, String> casillas = (Map<String, String>) ((Map) nodo).get("casillas");

		casillas.forEach((w, y) -> {
			if (w.compareToIgnoreCase("rs") == 0) {
				body.put("razonSocial", y);
			} else if (w.compareToIgnoreCase("ruc") == 0) {
				body.put("numRuc", y);
			} else if (w.compareToIgnoreCase("periodo") == 0) {
				body.put("periodo", y);
			} else if (w.compareTo("tipoDecla") == 0) {
				body.put("tipoDecla", y);
			} else if (w.compareTo("tipoMoneda") == 0) {
				body.put("tipoMoneda", y);
			} else if (w.compareTo("numeroOrden") == 0) {
				body.put("numeroOrden", y);
			} else if (w.compareTo("fechaPresentacion") == 0) {
				body.put("fechaPresentacion", y);
			} else if (Util.esNumero(w)) {
				cas.add(new VistaPremilinarBean("C" + w, y));
			}
		});

		body.put("casillas", cas);
		// The form number is fixed at "0621" whatever form sent the data.
		body.put("numForm", "0621");

		System.out.println(Constantes.MANEJADOR_JSON.toJson(body));
		ClientResponse response = ManejadorConsumoServicios.getServicioRespuestaToFile(
				INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_GENERAR_PDF_PRELIMINAR, new WSHeader("Content-Type", "application/json")),
				Constantes.MANEJADOR_JSON.toJson(body));

		// On HTTP 200 the response body stream is returned for the caller to write out; any other
		// status closes the response and throws.
		if (response.getStatus() == 200) {
			String nombre = "-descarga.pdf";
			File arch = File.createTempFile("reporte", nombre);
			arch.deleteOnExit();
			return response.getEntity(InputStream.class);
		} else {
			response.close();
			throw new Exception("NO SE OBTUVO RESPUESTA");
		}
	}

	@Override
	public void exportarPDF(final Object nodo, final InputStream reporte) {
		try {

			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle(getTextoBundle("CHOOSER_EXPORTAR_PDF"));
			fileChooser.setInitialFileName(
					"nuevo_pdf_" + FechasConversor.DDMMYYYY_GUION_HHMMSS_GUION_12HORAS.convertirFechaToString(new Date()) + ".pdf");
			fileChooser.getExtensionFilters().addAll(new ExtensionFilter("pdf", "*.pdf"));
			cargarPathChooser(fileChooser);
			File archivoGuardado = fileChooser.showSaveDialog(CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
			if (archivoGuardado != null) {
				INSTANCIA.URL_CACHE_CHOOSER = archivoGuardado.getAbsolutePath();
				this.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(MensajeInformacion.MENSAJE_EXPORTACION_CARGANDO.getDescripcion(),
						FinalizacionCargando.EXPORTANDO_PDF_PROCESO);

				// A Map is sent to the preview service; anything else is cast to a Callable that
				// must return a ready File. Either way the result is written to the chosen path on
				// a background Service, and failures end in the error message.
				if (nodo instanceof Map) {
					this.hiloEjecutar(() -> {
						try {
							Util.escribirFichero(this.consumirExportarPDF(nodo), archivoGuardado.getAbsolutePath());
							this.finalizarExportacionPDF();
						} catch (Exception e1) {
							LOGGER.error(Util.getStackTraceFromException(e1));
							this.cancelarExportacionPDF();
						}
						return null;
					});
				} else {
					this.hiloEjecutar(() -> {
						try {
							System.out.println("::: ejecutando un evento");
							File arc = (File) ((Callable) nodo).call();
							if (arc == null) {
								throw new NullPointerException("No hay archivo");
							}
							Util.escribirFichero(new FileInputStream(arc), archivoGuardado.getAbsolutePath());
							this.finalizarExportacionPDF();
						} catch (Exception e1) {
							LOGGER.error(Util.getStackTraceFromException(e1));
							this.cancelarExportacionPDF();
						}
						return null;
					});
				}
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			this.cancelarExportacionPDF();
		}
	}

	/*
	 * Cuando termine de exportar el formulario .pdf
	 */
	private void finalizarExportacionPDF() {
		// Runs on the JavaFX thread: sets the final dialog state, waits 3 seconds through
		// stopThread, then shows the success message.
		Platform.runLater(() -> {
			this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.EXPORTANDO_PDF_TERMINO);
			this.stopThread(3000);
			INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_EXPORTACION_CORRECTO.getDescripcion(), IconoMensaje.INFO, null,
					new Callable[] {});
		});
	}

	private void cancelarExportacionPDF() {
		// Same sequence as finalizarExportacionPDF, ending in the export error message.
		Platform.runLater(() -> {
			this.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.EXPORTANDO_PDF_TERMINO);
			this.stopThread(3000);
			this.mostrarMensaje(MensajeInformacion.MENSAJE_EXPORTACION_ERROR.getDescripcion(), IconoMensaje.ERROR, null,
					new Callable[] {});
		});
	}

	/*
	 * Vuelve a lanzar el ejecutor del sistema y termina el proceso actual
	 */
	@Override
	public void reiniciarSistema() {
		try {
			System.out.println("::::::::::: reiniciando... ");
			// Relaunches every file in the install folder whose lower-cased name contains the
			// executor name. A jar is run with "java -jar". The arguments passed are the path,
			// "RUC#usuarioSol" and 0 if the user entered with RUC or 1 otherwise.
			File carpeta = Util.getRutaPadre().toFile();
			System.out.println(":::: carpeta: " + carpeta);
			for (File f : carpeta.listFiles()) {
				System.out.println(":::: archivo");
				if (f.isFile()) {
					System.out.println("::: nombre :: " + f.getName());
					if (f.getName().toLowerCase().contains(NombresPropiedades.NOMBRE_ARCHIVO_EJECUTOR_SISTEMA.getNombrePropiedad())) {
						System.out.println("::::::::::::: ejecutando");
						String usu = VariablesGlobales.getDatosUsuario().getRUC() + "#" + VariablesGlobales.getDatosUsuario().getUsuarioSol();
						System.out.println(":::: usuario: " + usu);
						List<String> comando = new ArrayList<>();
						if (f.getName().contains("jar")) {
							comando.addAll(Arrays.asList("java", "-jar"));// jar
						}
						System.out.println("::::: modo de ingreso: " + (INSTANCIA.entroComoRUC ? 0 : 1));
						comando.addAll(Arrays.asList(Util.getRutaPadre() + "/" + f.getName(), usu, String.valueOf(INSTANCIA.entroComoRUC ? 0 : 1)));
						Runtime.getRuntime().exec(comando.toArray(new String[0]));
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO REINICIAR EL SISTEMA:" + Util.getStackTraceFromException(e));
		}
		// The current process exits even when no launcher was found or the launch failed.
		System.exit(0);
	}

	@Override
	public void seleccionarTutorial() {
		this.seleccionarTutorial(null);
	}

	@Override
	public void seleccionarTutorial(final Node cuerpo) {
		ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
		// Highlights only the entry whose text node is cuerpo and clears the border on every other
		// entry; a null cuerpo clears them all.
		controladorPrincipal.getListaElementoSeleccion().forEach(ll -> {
			if (cuerpo != null && ll.getTexto().equals(cuerpo)) {
				ll.bordeSeleccionar();
			} else {
				ll.bordeDeseleccionar();
			}
		});
	}

	/*
	 * Ubica el panel de tutorial junto al nodo seleccionado
	 */
	@Override
	public void ubicarTutorial(final Node selTexto, final AnchorPane panelTutorial, final AnchorPane fondoTutorial, final Rutas rutaFXML) {
		try {
			// Places the panel 50 px left of the node's right edge at the node's top. If the
			// node's right edge plus the tutorial's preferred width passes the window width, the
			// panel flips to the left side. For example, maxX 900, width 300 and a window of 1000
			// give 1200 > 1000, so translateX becomes minX - 270 and the arrow points right.
			RutasVistas ruta = (RutasVistas) rutaFXML;
			this.seleccionarTutorial(selTexto);
			Bounds position = selTexto.localToScene(selTexto.getBoundsInLocal());

			panelTutorial.setTranslateX(position.getMaxX() - 50);
			panelTutorial.setTranslateY(position.getMinY());
			fondoTutorial.setVisible(true);
			panelTutorial.setVisible(true);
			panelTutorial.getChildren().clear();
			if (this.getMapaDialogos().get(ruta.getRuta()) == null) {
				this.getMapaDialogos().put(ruta.getRuta(), new FXMLDialogo(ruta));
			}
			// The tutorial dialog is cached by route and reused. Its root is moved into
			// panelTutorial after the panel's previous children are cleared.
			AnchorPane tut = (AnchorPane) this.getMapaDialogos().get(ruta.getRuta()).getRoot();
			FuncionesTutorial ft = (FuncionesTutorial) this.getMapaDialogos().get(ruta.getRuta()).getController();
			ft.iniciarIdioma();
			panelTutorial.getChildren().add(tut);

			AnchorPane.setTopAnchor(tut, 1.5d);
			AnchorPane.setLeftAnchor(tut, 1.5d);

			double posicion = position.getMaxX() + tut.getPrefWidth();
			if (posicion > CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().getWidth()) {
				panelTutorial.setTranslateX(position.getMinX() - (tut.getPrefWidth() - 30));
				ft.addFlechaDerecha();
			} else {
				ft.addFlechaIzquierda();
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO UBICAR LA INTERFAZ DE TUTORIAL\n " + Util.getStackTraceFromException(e));
		}

	}
	// INTERFAZ LAYOUT

	@Override
	public Map<String, FXMLDialogo> getMapaDialogos() {
		// Lazily created plain HashMap, meant to be used from the JavaFX thread.
		if (this.mapaDialogos == null) {
			this.mapaDialogos = new HashMap<>();
		}
		return this.mapaDialogos;
	}

	@Override
	public int getInterfaz() {
		// Number of cached dialogs.
		return this.getMapaDialogos().size();
	}

	@Override
	public void eliminarInterfaz(final String... ruta) {
		// Removes each given key from the dialog cache; null or no keys does nothing.
		if (ruta != null && ruta.length > 0) {
			for (String r : ruta) {
				this.getMapaDialogos().remove(r);
			}
		}
	}

	@Override
	public void eliminarinterfaz(final Rutas rutaFXML) {
		if (rutaFXML != null) {
			RutasVistas ruta = (RutasVistas) rutaFXML;
			// Keeps only the dialog cached under the given route and removes every other entry.
			Iterator<Entry<String, FXMLDialogo>> it = this.getMapaDialogos().entrySet().iterator();
			while (it.hasNext()) {
				Entry<String, FXMLDialogo> entry = it.next();
				if (!entry.getKey().equals(ruta.getRuta())) {
					it.remove();
				}
			}
		}
	}

	@Override
	public FXMLDialogo getInterfaz(final Rutas rutaFXML) {
		try {
			// Loads and caches the dialog on first request, so later calls return the same
			// FXMLDialogo and controller. A failure is logged and returns null.
			RutasVistas rutaInterfaz = (RutasVistas) rutaFXML;
			if (this.getMapaDialogos().get(rutaInterfaz.getRuta()) == null) {
				this.getMapaDialogos().put(rutaInterfaz.getRuta(), new FXMLDialogo(rutaInterfaz));
			}
			return this.getMapaDialogos().get(rutaInterfaz.getRuta());
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO EXTRAER LA INTERFAZ:" + Util.getStackTraceFromException(e));
		}
		return null;
	}
//FIN
	// SERVICIOS
	@Override
	public void limpiarMapaServicios() {
		this.getMapaServicios().clear();
	}

	@Override
	protected WSUrlServicio getServicio(final ClavesServicios rutaServicio, final boolean addConsumidor, final WSHeader... headers) {
		// A known service gets its consumer on first request when addConsumidor is true. Every
		// later request calls addHeader on that same cached consumer, so the headers given here go
		// onto the consumer shared by all callers.
		if (this.getMapaServicios().get(rutaServicio) != null) {
			if (this.getMapaServicios().get(rutaServicio).getConsumidorServicios() == null && addConsumidor) {
				this.getMapaServicios().get(rutaServicio)
						.setConsumidorServicios(new ConsumidorServicios(this.getMapaServicios().get(rutaServicio).getUrl(), headers));
			} else {
				this.getMapaServicios().get(rutaServicio).getConsumidorServicios().addHeader(headers);
			}
		}
		return this.getMapaServicios().get(rutaServicio);
	}

	@Override
	public ConsumidorServicios getConsumidorServicio(final ClavesServicios clave, final WSHeader... headers) {
		// The entry is created from the key's own URL on first use, and getServicio then supplies
		// the consumer.
		if (this.getMapaServicios().get(clave) == null) {
			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("CONSUMIENDO:" + clave.getUrl().getUrl().toString());
			}
			this.crearServicio(clave, new WSUrlServicio(clave.getUrl()));
		}
		return this.getServicio(clave, true, headers).getConsumidorServicios();
	}

	@Override
	public int getSizeServicios() {
		return this.getMapaServicios().size();
	}

	@Override
	protected void crearServicio(final ClavesServicios clave, final WSUrlServicio valor) {
		this.getMapaServicios().put(clave, valor);
	}

	@Override
	protected Map<ClavesServicios, WSUrlServicio> getMapaServicios() {
		if (this.mapaServicios == null) {
			this.mapaServicios = new HashMap<>();
		}
		return this.mapaServicios;
	}
	// FIN

	@Override
	public void getFormulario_Abrir(final String rutaFormulario, final MouseEvent evento) {
		try {
			// Waits 3 seconds on the calling thread, then fires the form label's click handler on
			// the JavaFX thread. An unknown form id ends in the catch, which closes the loading
			// dialog and returns the view to selection 1.
			this.stopThread(3000);
			Platform.runLater(() -> {
				try {
					this.getLabelEvents().get(rutaFormulario).fireEvent(evento);
				} catch (Exception excepcion) {
					LOGGER.error(Util.getStackTraceFromException(excepcion));
					try {
						this.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
						ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
						controladorPrincipal.cambiarSeleccionar(1);
					} catch (Exception ex) {
						LOGGER.error(Util.getStackTraceFromException(excepcion));
					}
				}
			});
		} catch (Exception e) {
			LOGGER.error("ERROR AL EJECUTAR EL EVENTO DE ABRIR FORMULARIO:" + Util.getStackTraceFromException(e));
		}
	}

	@Override
	protected Map<String, Label> getLabelEvents() {
		if (this.labelEvents == null) {
			this.labelEvents = new HashMap<>();
		}
		return this.labelEvents;
	}

	// HILOS
	@Override
	public void iniciarHiloSistema(final ClaveHilos claveHilos, final ContenedorHilo contenedorHilo) {
		// Only the first container stored for a key is kept, and a later one is ignored, but the
		// start is tried every time.
		if (this.getHilosSistema().get(claveHilos) == null) {
			this.getHilosSistema().put(claveHilos, contenedorHilo);
		}
		this.iniciarHiloSistema(claveHilos);
	}

	@Override
	public void eliminarHiloSistema(final ClaveHilos claveHilos) {
		try {
			this.getHilosSistema().remove(claveHilos);
		} catch (Exception e) {
			LOGGER.error("ERROR AL ELIMINAR HILO DE LA LISTA :" + claveHilos + ":" + Util.getStackTraceFromException(e));
		}
	}

	@Override
	public <T extends Funciones> T getImplementadorHilo(final ClaveHilos claveHilos) {
		if (this.getHilosSistema().get(claveHilos) != null) {
			return (T) this.getHilosSistema().get(claveHilos).getImplementador();
		}
		return null;
	}

	@Override
	public void detenerHilo(final ClaveHilos claveHilos) {
		try {
			// The key is removed from the registry even when finalizing its thread fails.
			if (this.getHilosSistema() != null && this.getHilosSistema().get(claveHilos) != null) {

				this.getHilosSistema().get(claveHilos).finalizarHilo();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		this.eliminarHiloSistema(claveHilos);
	}

	@Override
	public void iniciarHiloSistema(final ClaveHilos claveHilos) {
		try {
			// Any exception from start, including one on a missing key, is logged as a
			// duplicate-start warning and swallowed.
			this.getHilosSistema().get(claveHilos).getHiloContenedor().start();
		} catch (Exception e) {
			LOGGER.warn("DUPLICIDAD INICIANDO HILO :: " + claveHilos);
		}
	}

	@Override
	protected Map<ClaveHilos, ContenedorHilo> getHilosSistema() {
		if (this.hilosSistema == null) {
			this.hilosSistema = new HashMap<>();
		}
		return this.hilosSistema;
	}

	@Override
	public void detenerHilosSistema(final ClaveHilos... claveHilos) {
		// With no keys given, every registered thread is finalized and the registry cleared. With
		// keys given, those threads keep running, the others are finalized, and the registry keeps
		// all entries. In both cases the form dialog threads are stopped afterwards.
		boolean clear = false;
		for (Entry<ClaveHilos, ContenedorHilo> ch : this.getHilosSistema().entrySet()) {
			try {
				boolean elimina = true;
				if (claveHilos != null && claveHilos.length > 0) {
					for (ClaveHilos cl : claveHilos) {
						if (ch.getKey() == cl) {
							elimina = false;
							break;
						}
					}
				} else {// elimina todos porque claveHilos es null
					clear = true;
				}
				if (elimina) {
					ch.getValue().finalizarHilo();
				}
			} catch (Exception e) {
				LOGGER.warn("NO SE PUDO CANCELAR EL HILO");
			}
		}
		if (clear) {// limpia la lista completa
			this.getHilosSistema().clear();
		}
		this.cancelarHilos_jarExternos(null);
	}
	// FIN

	@Override
	public boolean isActualizarTotalBandeja() {
		return this.actualizarTotalBandeja;
	}

	@Override
	public void setActualizarTotalBandeja(final boolean actualizarTotalBandeja) {
		this.actualizarTotalBandeja = actualizarTotalBandeja;
	}

	@Override
	public boolean isReiniciarSistema() {
		return this.reiniciarSistema;
	}

	@Override
	public void setReiniciarSistema(final boolean reiniciarSistema) {
		this.reiniciarSistema = reiniciarSistema;
	}

	// LOGGER
	public void escribirLogger(final EnvioLogParametro envioLogParametro) {
		try {
			// INFO and WARN log only the exception message; any other level logs the message
			// together with the exception, which includes its stack trace.
			switch (envioLogParametro.getTipoLogger()) {
			case INFO:
				envioLogParametro.getLOG().info(envioLogParametro.getExcepcion().getMessage());
				break;
			case WARN:
				envioLogParametro.getLOG().warn(envioLogParametro.getExcepcion().getMessage());
				break;
			default:
				envioLogParametro.getLOG().error(envioLogParametro.getExcepcion().getMessage(), envioLogParametro.getExcepcion());
				break;
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	@Override
	public Service hiloEjecutar(final Callable evento) {
		// Builds a new JavaFX Service for each call whose task runs the Callable and logs any
		// exception instead of failing the task. The task always returns null. JavaFX requires a
		// Service to be started from the JavaFX application thread.
		Service serv = new Service() {
			@Override
			protected Task createTask() {
				return new Task() {
					@Override
					protected Object call() throws Exception {
						try {
							evento.call();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
						return null;
					}
				};
			}
		};
		serv.restart();
		return serv;
	}

	private void eventoSubirLog(final EnvioLogParametro envioLogParametro) {
		try {
			// A mode other than SERVICIO logs locally and a mode other than LOCAL sends to the
			// server, so any further mode does both.
			if (envioLogParametro.getForma_subida() != TipoEscrituraLog.SERVICIO) {
				this.escribirLogger(envioLogParametro);
			}
			if (envioLogParametro.getForma_subida() != TipoEscrituraLog.LOCAL) {
				WSLoggerInformacion wS_Logger_Informacion = new WSLoggerInformacion();
				wS_Logger_Informacion.setTimestamp(FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(new Date()));
				wS_Logger_Informacion.setSeveridad(envioLogParametro.getTipoLogger());
				wS_Logger_Informacion.setCodMsg(CodigoMensaje.CODIGO1.getValor());
				wS_Logger_Informacion.setDescMsg(envioLogParametro.getExcepcion().getMessage());
				wS_Logger_Informacion.setCodFormulario(envioLogParametro.getCodVersionFormulario());
				WSLoggerUbicacion wS_Logger_Ubicacion = new WSLoggerUbicacion();
				// Only the top stack frame is reported, as class, method and line; the column and
				// full trace are sent as null.
				StackTraceElement[] trazas = envioLogParametro.getExcepcion().getStackTrace();
				if (trazas != null && trazas.length > 0) {
					wS_Logger_Ubicacion.setClase(trazas[0].getClassName());
					wS_Logger_Ubicacion.setMetodo(trazas[0].getMethodName());
					wS_Logger_Ubicacion.setLinea(trazas[0].getLineNumber() + "");
					wS_Logger_Ubicacion.setColumna(null);
				}
				wS_Logger_Informacion.setUbicacion(wS_Logger_Ubicacion);
				wS_Logger_Informacion.setTrace(null);
				wS_Logger_Informacion.setvCliente(envioLogParametro.getVersionIntegrador());
				wS_Logger_Informacion.setDataPersonalizada(envioLogParametro.getDataPersonalizada());
				WSLoggerClienteDesktop clienteDesktop = new WSLoggerClienteDesktop();
				WSLoggerJavaProperties javaProperties = new WSLoggerJavaProperties();
				javaProperties.setJavaVersion(System.getProperty(PropiedadesJava.JAVA_VERSION.getValor()));
				javaProperties.setJavaVmName(System.getProperty(PropiedadesJava.JAVA_VM_NAME.getValor()));
				javaProperties.setJavaVendor(System.getProperty(PropiedadesJava.JAVA_VENDOR.getValor()));
				javaProperties.setJavaRuntimeVersion(System.getProperty(PropiedadesJava.JAVA_RUNTIME_VERSION.getValor()));
				javaProperties.setUserLanguage(System.getProperty(PropiedadesJava.USER_LANGUAGE.getValor()));
				javaProperties.setUserCountryFormat(System.getProperty(PropiedadesJava.USER_COUNTRY_FORMAT.getValor()));
				javaProperties.setOsArch(System.getProperty(PropiedadesJava.OS_ARCH.getValor()));
				javaProperties.setOsName(System.getProperty(PropiedadesJava.OS_NAME.getValor()));
				javaProperties.setOsVersion(System.getProperty(PropiedadesJava.OS_VERSION.getValor()));
				javaProperties.setUserDir(System.getProperty(PropiedadesJava.USER_DIR.getValor()));
				javaProperties.setUserHome(System.getProperty(PropiedadesJava.USER_HOME.getValor()));
				javaProperties.setUserName(System.getProperty(PropiedadesJava.USER_NAME.getValor()));
				clienteDesktop.setJavaProperties(javaProperties);
				wS_Logger_Informacion.setClienteDesktop(clienteDesktop);
				WSLogger log = new WSLogger(wS_Logger_Informacion);
				// Sends the log payload as JSON to the log service through a consumer created on
				// first use.
				ManejadorConsumoServicios.getServicioRespuestaToJSON(
						this.getConsumidorServicio(ClavesServicios.SERVICIO_REGISTRAR_LOG),
						Constantes.MANEJADOR_JSON.toJson(log)
						);
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO ENVIAR EL LOGGER");
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	@Override
	public void subirLogger(final EnvioLogParametro envioLogParametro) {
		// Sending runs on a background Service so a slow log service does not block the caller.
		this.hiloEjecutar(() -> {
			eventoSubirLog(envioLogParametro);
			return null;
		});
	}
	// FIN LOGGER

	@Override
	public Date getFechaServidor() {
		try {
			ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
			// Parses the dd/mm/yyyy text of the main screen's server-date label, so the time of
			// day is lost. It returns null if the label is empty or cannot be parsed.
			return FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(controladorPrincipal.getLblFechaServidor().getText());
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return null;
	}
	
	@Override
	public Date getFechaCompletaServidor() {
		try {
			return ControllerFactory.getControladorPrincipal().getFechaServidorDate();
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return null;
	}

	@Override
	public WSUsuario obtenerUsuarioLogin(final WSUsuario usuario) throws Exception {

		// Form-encoded login request. rucUsuario is the RUC followed directly by the SOL user with
		// no separator.
		MultivaluedMapImpl formData = new MultivaluedMapImpl();
		formData.add("plataforma", "desktop");
		formData.add("rucUsuario", usuario.getUsuarioBeanObjeto().getNumRUC() + usuario.getUsuarioBeanObjeto().getUsuarioSOL());
		formData.add("password", usuario.getPassword());
		formData.add("tipoOperacion", "4");
		formData.add("idFormulario", "03");
		formData.add("recurso", "/plataformaUnica");

		Map<String, Object> map = new HashMap<>();

		WSUsuario usu = ManejadorConsumoServicios.getServicioRespuestaLogin(this.getConsumidorServicio(ClavesServicios.SERVICIO_AUTENTICADOR), map, formData,
				WSUsuario.class);

		// The service fills map with the raw usuarioBean text. The substring drops the
		// 14-character "usuarioBean": key, the two characters after it and the last character, and
		// Gson parses what remains.
		if (!map.isEmpty()) {
			String usuarioBean = (String) map.get("usuarioBean");
			usuarioBean = usuarioBean.substring(("\"usuarioBean\":").length() + 2, usuarioBean.length() - 1);
			UsuarioBean usuarioBeanObjeto = Constantes.MANEJADOR_JSON.fromJson(usuarioBean, UsuarioBean.class);
			usu.setUsuarioBeanObjeto(usuarioBeanObjeto);
		}
		return usu;
	}

	/*
	 * Inicia sesion contra los servicios con el usuario dado y guarda sus datos
	 * en la base local; devuelve true si la sesion se inicio.
	 */
	public boolean inicioSessionConConexion(final WSUsuario usuario) throws ExceptionSinPermiso {
		try {
			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Iniciar inicioSessionConConexion EntornoDesktop");
			}
			// Returns false at once when offline, without touching the database or the services.
			if (!VariablesGlobales.hayInternet()) {
				return false;
			}
			// inicio
			IAutenticadorDAO autenticadorDAO = PersistenciaFactory
					.crearAutenticadorDAO();
			// Looks up the stored authenticator in the database of this RUC before calling the
			// server, so the record can be updated or created afterwards.
			Connection conexion = ManejadorConexion.getInstance().getConexion(Autenticador.class, usuario.getUsuarioBeanObjeto().getNumRUC());
			Autenticador entra = autenticadorDAO.existeAutenticador(usuario, conexion);
			WSUsuario usu = this.obtenerUsuarioLogin(usuario);
			Date fecha_actual = new Date();
			String ubigeo = "";
			String numero_zona = "0";
			if (usu != null && usu.getUsuarioBeanObjeto() != null) {
				try {
					// Sets the user globally for the language and ubigeo calls that follow; it is
					// set back to null once the session has been saved.
					VariablesGlobales.setDatosUsuario(usu);
					String json = ManejadorConsumoServicios.getServicioRespuestaToJSON(
							this.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_MULTI_IDIOMA, HeaderServicios.IDCACHE.toHeader(usu.getIdCache()),
									HeaderServicios.IDFORMULARIO.toHeader("*MENU*")));
					if (IntegradorDesktopApp.isDebug) {
						LOGGER.debug("SERVICIO_OBTENER_MULTI_IDIOMA:" + json);
					}
					 // Builds the language map from the service's parameter rows. A failure is
					 // logged and login carries on with the previous map.
					 T7792ParamDeta[] arrayIdioma = new Gson().fromJson(json, T7792ParamDeta[].class);
					 Map<String, Object> mapIdioma = new HashMap<>();
					 for(T7792ParamDeta t7792ParamDeta: arrayIdioma) {
						 mapIdioma.put(t7792ParamDeta.getValParam(), t7792ParamDeta.getValParam());
					 }
					 VariablesGlobales.setMapIdioma(mapIdioma);
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}

				try {
					if (isDebug) {
						LOGGER.debug("CONSUMIENDO:" + ClavesServicios.SERVICIO_OBTENER_UBIGEO.getUrl().getUrl().toString());
					}
					// Calls limpiarCaberas on the cached ubigeo consumer before new headers are
					// added, because getServicio adds headers to that same shared consumer.
					this.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_UBIGEO).limpiarCaberas();
					RespuestaBean<WSUsuarioUbigeo> jsonUsuarioUbigeo = ManejadorConsumoServicios
							.getServicioRespuesta(
									this.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_UBIGEO, HeaderServicios.IDCACHE.toHeader(usu.getIdCache()),
											HeaderServicios.IDFORMULARIO.toHeader("*MENU*")),
									new TypeToken<RespuestaBean<WSUsuarioUbigeo>>() {
									});
					if (jsonUsuarioUbigeo != null) {
						ubigeo = jsonUsuarioUbigeo.getResultado().getDdp().getDdpUbigeo();
					}
				} catch (Exception e) {
					LOGGER.error("NO SE CARGÓ UBIGEO CORRECTAMENTE: " + e.getMessage());
				}

				// Fills the session with fixed defaults (soles, dependency, withholding, zone "0")
				// together with the ubigeo found, which stays empty if the lookup failed.
				usu.datosEstaticos(usuario.getPassword(), Monedas.SOLES.get().getNombreLargo(), "1", Monedas.SOLES.get().getSimbolo(), "0", "DEPENDENCIA 1",
						"RETENCION", ubigeo, numero_zona);

				// Inserts a new authenticator holding the user JSON on first login, or updates the
				// JSON and date of the existing one.
				if (entra == null) {
					entra = autenticadorDAO.agregarAutenticador(new Autenticador(Constantes.MANEJADOR_JSON.toJson(usu), fecha_actual, '0'), conexion);
				} else {
					entra.setArc_contenido(Constantes.MANEJADOR_JSON.toJson(usu));
					entra.setFec_registro(fecha_actual);
					autenticadorDAO.actualizarAutenticador(entra, conexion);
				}
				VariablesGlobales.setG_imgConexion(ConstantesImagenes.getImagenCorrecto());// es para autenticar con servicios
				VariablesGlobales.setEstadoConexion(EstadoConexionServicios.CONECTADO_SERVICIO);
				VariablesGlobales.setAutenticador(entra);
				VariablesGlobales.setDatosUsuario(null);
				System.out.println("iniciandoooooooooooooooooooooooooooooooo");
				try {
					// Refreshes the server date. Login counts as successful even if this fails.
					WsFechaServidor f = ConexionInternet.getUrlServicios();
					if (FuncionesGenerales.isDebug) {
						LOGGER.debug("Fecha del Servidor:" + Constantes.MANEJADOR_JSON.toJson(f));
					}
					if (ConexionInternet.getFecha_servidor() != null && ConexionInternet.getFecha_servidor().getHora_actual() != null) {
						fecha_actual = ConexionInternet.getFecha_servidor().getHora_actual();
					}
					return true;
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
					return true;
				}
			} else {
				LOGGER.error("NO SE PUDO INICIAR SESION");
				return false;
			}
		} catch (ExceptionArchivos | ExceptionBD | ExceptionFuncionalidad e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		} catch (ExceptionSinPermiso e) {
			throw e;
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		}
	}
	// FIN INICIO DE SESION
	/**
	 ******************                       DIALOGO CARGANDO                ************/

	@Override
	public void iniciarCargando(final String mensaje, final FinalizacionCargando funcion) {
		try {
			// Opens the shared loading dialog; any error, such as the dialog not being set yet, is
			// only logged.
			this.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(mensaje, funcion);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	@Override
	public void finalizarCargando(final FinalizacionCargando funcion) {
		this.finalizarCargando(funcion, false);
	}

	@Override
	public void finalizarCargando(final FinalizacionCargando funcion, final boolean cerrar) {
		try {
			// Sets the dialog's final state and closes it only when cerrar is true; otherwise the
			// dialog decides how to finish.
			this.CONS_DIALOGO_CARGANDO.setFuncionFinal(funcion);
			if (cerrar) {
				this.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
			}
		} catch (Exception e) {
			LOGGER.warn("DIALOGO CARGANDO, NO SE PUDO FINALIZAR");
		}
	}
	/**************************           ENVIO DE EMAIL                                   ***************/

	@Override
	public void enviarCorreo(final Map informacion) {
		this.enviarCorreo(informacion, null);
	}

	@Override
	public void enviarCorreo(final ParametroEnvioCorreo evento) {
		this.enviarCorreo(evento, null);
	}

	@Override
	public void enviarCorreo(final Object mensaje, InputStream rep) {
		// A Map without a report gets the default casillas-detail report stream.
		if (mensaje instanceof Map && rep == null) {
			rep = RutasVistas.RUTA_REPORTE_DETALLE_CASILLAS.getInputStream();
		}
		// rep is reassigned above, so a lambda could not capture it; the anonymous Runnable
		// instead carries it in a field set through setReporte.
		Platform.runLater(new Runnable() {

			private InputStream reporte;

			public Runnable setReporte(final InputStream reporte) {
				this.reporte = reporte;
				return this;
			}

			@Override
			public void run() {
				try {
					// Opens the mail dialog as a modal over the main window and waits until it
					// closes, with the message and report handed to its controller.
					FXMLDialogo ventana = FuncionesAuxilares.this.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_ENVIO_CORREO);
					Stage dialogo = ventana.getEscenario();
					dialogo.alwaysOnTopProperty();
					ventana.setEstiloModal(CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
					dialogo.setScene(ventana.getScene());
					ControladorEnvioEmails controller = (ControladorEnvioEmails) ventana.getController();
					controller.setInformacion(dialogo, mensaje, this.reporte);
					dialogo.showAndWait();
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		}.setReporte(rep));
	}

	
	/****************         DIALOGO CON MENSAJE DE INFORMACION                   **************/
	@Override
	public void mostrarMensaje(final String mensaje, final IconoMensaje icono, final String[] nombres,
			final Callable... eventos) {
		this.mostrarMensaje(mensaje, icono, nombres, (String) null, eventos);
	}
	
	@Override
	public void mostrarMensaje( final String mensaje ,  final IconoMensaje icono , final String[] nombres ,final String titulo, final Callable ... eventos ){ 	
			// Always runs on the JavaFX thread, so it can be called from background tasks. A null
			// message shows the default text and drops the events; otherwise the text, icon,
			// button names, title and one event per button are set.
			Platform.runLater(()->{ 
				ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal(); 		
				try {
					ControladorMensaje controladorMensaje = ControllerFactory.getControladorMensaje();	
					if( mensaje == null ){
						controladorMensaje.setMensajeDefault();
					}else{
						controladorMensaje.setMensaje(mensaje, icono, nombres, titulo);
						controladorMensaje.setEventos(eventos);
					} 
					controladorPrincipal.verModal( (Pane) this.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot() );
				}catch( Exception e ){
					LOGGER.error("Mostrando Ventana Secundaria :: Fallido:"+Util.getStackTraceFromException(e)); 
					controladorPrincipal.cerrarModal(); 
				} 
			}); 
		
	}
	
	@Override
	public void mostrarMensaje(String mensaje, IconoMensaje icono, int tiempo) {
		this.mostrarMensaje( mensaje, icono, tiempo, null );
	}

	@Override
	public void mostrarMensaje( final String mensaje ,  final IconoMensaje icono , final int tiempo , final String titulo ){ 	
			// Same as the other runLater variant, but ejecutarTiempo runs after the dialog is
			// shown, using the time set on the controller.
			Platform.runLater(()->{ 
				ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal(); 		
				try {
					ControladorMensaje controladorMensaje = ControllerFactory.getControladorMensaje();	
					controladorMensaje.setMensaje( mensaje, icono, null, titulo );
					controladorMensaje.setTiempo(tiempo);
					controladorPrincipal.verModal( (Pane) this.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot() );
					controladorMensaje.ejecutarTiempo();
				}catch( Exception e ){
					LOGGER.error("Mostrando Ventana Secundaria :: Fallido:"+Util.getStackTraceFromException(e));
					controladorPrincipal.cerrarModal();
				}
			}); 
		
	}
	
	@Override
	public void cerrarMensajeModal() {
		ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
		controladorPrincipal.cerrarModal();
	}

	@Override
	public void mostrarMensaje(String mensaje, String[] nombres, Callable... eventos) {
		this.mostrarMensaje(mensaje, nombres, (String)null, eventos);
	}

	@Override
	public void mostrarMensajeAsincrono( final String mensaje,  final IconoMensaje icono , final String[] nombres, final Callable ... eventos ){ 	
			// Uses the separate asynchronous message dialog. Button names and title are always
			// null, and events are set only when given.
			Platform.runLater(()->{ 
				ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal(); 		
				try {
					ControladorMensajeAsincrono controladorMensaje = ControllerFactory.getControladorMensajeAsincrono();	
					controladorMensaje.setMensaje( mensaje, icono, null ,null );
					if( eventos != null ){
						controladorMensaje.setEventos(eventos);
					} 
					controladorPrincipal.verModalAsincrono( (Pane) this.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO).getRoot() );
				}catch( Exception e ){
					LOGGER.error("Mostrando Ventana Secundaria :: Fallido:"+Util.getStackTraceFromException(e));
					controladorPrincipal.cerrarModalAsincrono( );
				}
			}); 
		
	}

	@Override
	public void mostrarMensaje( final String mensaje,  final String[] nombres, final String titulo,final Callable ... eventos ){ 	
		mostrarMensaje( mensaje, IconoMensaje.INFO, nombres, titulo, eventos);
	}
 
	//Mostrar varios Mensajes
	@Override
	public void mostrarMensajeModal( final String mensaje,  final IconoMensaje icono, final String [] nombres, final Callable ... eventos ){
		// Runs on the calling thread and blocks in showAndWait, so it must be called on the JavaFX
		// thread.
		ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
		try {
			ControladorMensajeModal controladorMensaje = ControllerFactory.getControladorMensajeModal();
			if( mensaje == null ){
				controladorMensaje.setMensajeDefault();
			}else{
				controladorMensaje.setMensaje(mensaje, icono, nombres );
				controladorMensaje.setEventos(eventos);
			}
			controladorPrincipal.verModal();

			Stage dialogStage = this.getInterfaz ( RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_MODAL ).getEscenario();
			dialogStage.alwaysOnTopProperty();

			// A fresh stage reports NONE and gets modality, owner and undecorated style here.
			// After the first run it reports APPLICATION_MODAL and skips this step, because JavaFX
			// forbids these init calls once the stage has been shown.
			if (dialogStage.getModality() == null || dialogStage.getModality() == Modality.APPLICATION_MODAL) {

			} else {
				dialogStage.initModality ( Modality.APPLICATION_MODAL );
				dialogStage.initOwner( CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal() );
				dialogStage.initStyle( StageStyle.UNDECORATED );
			}
			dialogStage.setScene ( this.getInterfaz ( RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_MODAL).getScene() );

			controladorMensaje.setStage( dialogStage );
			dialogStage.showAndWait ();
		}catch( Exception e ){
			LOGGER.error( "Mostrando Ventana Secundaria :: Fallido:"+ Util.getStackTraceFromException(e) );
			controladorPrincipal.cerrarModal();
		}
	}

	@Override
	public void mostrarMensajeModal( final String mensaje , final String [] nombres, final Callable... eventos) {
		this.mostrarMensajeModal( mensaje, IconoMensaje.INFO, nombres, eventos );
		
	}
	
	@Override
	public Image getLogoSunat() {
		return ConstantesImagenes.getImagenLogoSunat();
	}

	// Mostrar Toaster
	@Override
	public void mostrarMensajeToaster( final String mensaje ){
		ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
		controladorPrincipal.mostrarMensajeToastr(mensaje);
	}

	@Override
	public void cargarPathChooser ( final FileChooser fileChooser ) {
		try {
			// After a path has been remembered, the chooser opens in that file's folder, or in the
			// folder itself if the path is a directory. A path that no longer exists leaves the
			// default location.
			if( INSTANCIA.URL_CACHE_CHOOSER != null ){
				FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter( "TEXT files (*.txt)", "*.txt");
				fileChooser.getExtensionFilters().add( extFilter);
				File f = new File( INSTANCIA.URL_CACHE_CHOOSER );
				if( f.exists() ){
					if( f.isFile() ){
						fileChooser.setInitialDirectory( f.getParentFile() );
					}else{
						fileChooser.setInitialDirectory( f );
					}
				}
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
 
	@Override
	public void descargarPDFAyunda( final String ruta) {
		try {
			// Copies the classpath PDF to a temporary file that is deleted when the JVM exits,
			// since the desktop viewer needs a real file rather than a resource inside the jar.
			File file = File.createTempFile("SUNAT_AYUDA", ".pdf");
    		file.deleteOnExit();
    		String rutaPdf = ruta;
    		try( InputStream entrada = this.getClass().getResourceAsStream(rutaPdf);
    				OutputStream salida = new FileOutputStream(file);) {
    			byte[] buf = new byte[1024];
    			int len;
    			while ((len = entrada.read(buf)) > 0) {
    				salida.write(buf, 0, len);
    			}
    		}
    		// el visor se abre fuera del hilo de JavaFX: en Linux (GTK) Desktop.open lo bloquea
    		hiloEjecutar(() -> {
    			Desktop.getDesktop().open(file);
    			return null;
    		});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
}
