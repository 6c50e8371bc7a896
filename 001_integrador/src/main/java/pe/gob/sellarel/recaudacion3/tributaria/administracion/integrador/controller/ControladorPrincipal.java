/*
 * Drives the integrator's main window. At startup iniciarPrincipal localises the labels and
 * registers three background workers. When online it then runs iniciarPrograma on a worker, which
 * refreshes the list of form versions, the definition of form 0621 and a series of parametria
 * tables from REST services into local DAOs, downloads pending forms or a newer desktop build, and
 * then either opens the main stage or offers cancel and retry. Other methods keep the
 * pending-install list built from mapaFormularios or its filtered copy, accumulate the payment
 * tray's item count and amount, build the PresentePagueBody from stored tray rows, and handle
 * moving, resizing, help, language and backup actions. Much of the shared state lives in the
 * FuncionesAuxilares singleton, including the loading dialog, whose final-action value also marks
 * when the form list is being filtered.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.awt.Dimension;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BandejaAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DeclaracionesBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PresentePagueBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSActualizacionParametriaFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSExpresionesContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDefinicionCasillaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IExpresionDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IHistorioTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IPadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVersionFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Expresion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.HistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.PadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VersionFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConexionInternet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.DatosIntegrador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.GeneradorCodigo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ContenedorHilo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloDescargarFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloLectorNuevosFormularios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorConexionInternet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ListaElemetosSeleccionador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

/**
 * Controlador que contiene los metodos para la vista de inicio del integrador.
 */
public class ControladorPrincipal extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(ControladorPrincipal.class);

	
	@FXML
	private Label lblTituloInterface;
	@FXML
	private Label lblUsuario;
	@FXML
	private Label lblConectado;
	@FXML
	private Label lblFechaServidor;
	@FXML
	private Label lblCerrarMenu;
	@FXML
	private Label lblMostrarMenu;
	@FXML
	private Label lblNumDescargas;
	@FXML
	private Label ppTexto;
	@FXML
	private Label selTexto;
	@FXML
	private Label comTexto;
	@FXML
	private Label consTexto;
	@FXML
	private Label lblNotiBandeja;
	@FXML
	private Label lblBandejaTotal;
	@FXML
	private Label lblTotalElementos;
	@FXML
	private Label lblBandejaPago;
	@FXML
	private Label lblMontoTotalBandeja;
	@FXML
	private Label lblImprimir;
	@FXML
	private Label lblSeguridad;
	@FXML
	private Label lblCopia;
	@FXML
	private Label lblRestaurar;
	@FXML
	private Label lblInstalar;
	@FXML
	private Label lblCerrarSession;
	@FXML
	private Label lblMisDeclaraciones;
	
	@FXML
	private Label lblInformacionUsuario;
	
	/**
	 * Shows the text passed to setInformaciondeFormularioAIntegrador, with lbl_870 as its caption.
	 * Both are blanked when that method receives null, which is what seleccionarSeleccione and
	 * clickEmpezarPresentePague pass.
	 */
	@FXML
	private Label txt_casilla_870;
	
	@FXML
	private Label lbl_870;
	@FXML
	private Label lblFormulario;
	@FXML
	private Label lblPeriodo;
	@FXML
	private Label lblTributo;
	@FXML
	private Label lblMonto;
	@FXML
	private Label txtFormulario;
	@FXML
	private Label txtPeriodo;
	@FXML
	private Label txtTributo;
	@FXML
	private Label txtMonto;
	@FXML
	private Label itemImprimir;

	/**
	 * The help labels serve as MenuItem graphics. mostrarAyuda finds which help entry was clicked
	 * by comparing the item's graphic with each of these labels, so replacing a label node in the
	 * FXML would stop that entry from matching.
	 */
	@FXML
	private Label lblAyudaGeneral;
	@FXML
	private Label lblAyudaGeneralIntroduccion;
	@FXML
	private Label lblAyudaGeneralIngresoServicio;
	@FXML
	private Label lblAyudaGeneralEntornoServicio;
	@FXML
	private Label lblAyudaGeneralElaboracionFormulario;
	@FXML
	private Label lblAyudaGeneralFraccionamientoDeuda;
	@FXML
	private Label lblAyudaTotal;
	@FXML
	private Label lblAyudaGeneralDeclaracionesGeneradas;
	@FXML
	private Label lblMensajeAgregadoBandeja;
	

	@FXML
	private AnchorPane acordionMenu;
	@FXML
	private AnchorPane panelContenedorInformacion;
	@FXML
	private AnchorPane contenedorTitulo;
	@FXML
	private AnchorPane anchorPaneMenuPasarela;
	@FXML
	private AnchorPane panelTutorial;
	@FXML
	private AnchorPane fondoTutorial;
	@FXML
	private AnchorPane panelBackground;
	/**
	 * Second modal layer, shown and hidden by verModalAsincrono and cerrarModalAsincrono. It works
	 * independently of panelBackground, so one modal can stay open while the other is in use.
	 */
	@FXML
	private AnchorPane panelBackgroundAsincrono;
	/**
	 * Becomes the graphic of the toolInformacio tooltip on the first call to
	 * visibilidadInformacionBandeja, and its visibility follows whether details are being shown.
	 */
	@FXML
	private AnchorPane panelBackgroundInformacionBandeja;
	/**
	 * Toast area: mostrarMensajeToastr shows it with a message, and a worker hides it again after
	 * about five seconds.
	 */
	@FXML
	private AnchorPane contenedorMensajesToastr;
	/**
	 * Language picker panel, toggled by verOpcionesMultiidioma. Every resize press and drag
	 * handler hides it.
	 */
	@FXML
	private AnchorPane contenedorMultiidioma;

	/**
	 * Rebuilt by initFormularios with one generated node for each entry still to be installed,
	 * with separators between them. limpiarParaNuevosItems empties it first.
	 */
	@FXML
	private VBox contInstaladorFormularios;
	@FXML
	private VBox panelContenedorMenu;
	@FXML
	private VBox panelContenedorMenu_datos;
	@FXML
	private VBox contenedorMenus;
	/**
	 * Receives one generated node per tray entry from agregarBandeja. It is cleared when the tray
	 * becomes empty and by eliminarBandejaErrorPago.
	 */
	@FXML
	private VBox contenedorBandeja;
	@FXML
	private VBox contenedorPasarela;
	@FXML
	private VBox contenedorMensaje;
	@FXML
	private VBox contenedorMensajeAsincrono;

	@FXML
	private HBox contenedorMenu;
	@FXML
	private HBox contenedorBienvenida;
	@FXML
	private HBox menuImprimir;

	@FXML
	private TextField txtFiltrarFormularios;

	@FXML
	private ImageView imgConectado;
	@FXML
	private ImageView lblCerrarMenu_icono;
	
	/**
	 * Each step of the progress bar at the top is drawn from a tail image, a body image, a tip
	 * image and a label. getListaElementoSeleccion groups them into four selectable steps.
	 */
	@FXML
	private ImageView ppColaSeleccion;
	@FXML
	private ImageView ppCuerpoSeleccion;
	@FXML
	private ImageView ppPuntaSeleccion;
	@FXML
	private ImageView selColaSeleccion;
	@FXML
	private ImageView selCuerpoSeleccion;
	@FXML
	private ImageView selPuntaSeleccion;
	@FXML
	private ImageView comColaSeleccion;
	@FXML
	private ImageView comCuerpoSeleccion;
	@FXML
	private ImageView comPuntaSeleccion;
	@FXML
	private ImageView consColaSeleccion;
	@FXML
	private ImageView consCuerpoSeleccion;
	@FXML
	private ImageView consPuntaSeleccion;
	
	@FXML
	private Pane panelContenedorMenu_verificacion;
	@FXML
	private Pane panelArriba;
	@FXML
	private Pane panelIzquierda;
	@FXML
	private Pane panelIzquierdaArriba;
	@FXML
	private Pane panelDerechaArriba;
	@FXML
	private Pane panelDerechaAbajo;
	@FXML
	private Pane panelIzquierdaAbajo;
	@FXML
	private Pane panelDerecha;
	@FXML
	private Pane panelAbajo;

	@FXML
	private HBox contenedorMenuPasarela;

	/**
	 * agregarBandeja enables this button when the tray worker has read entries and disables it
	 * when there are none.
	 */
	@FXML
	private Button btnBotonPresentePague;
	@FXML
	private Button btnFiltrarFormularios;

	@FXML
	private ScrollPane scrollContenedorBandeja;

	/**
	 * Singleton shared across the application. It owns the loading dialog (CONS_DIALOGO_CARGANDO),
	 * the worker registry, the text bundles, the current language and the restart flag that this
	 * controller reads and writes.
	 */
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	/**
	 * Insertion-ordered set of forms (isFormulario true) and desktop builds (isFormulario false);
	 * duplicates collapse by WS_Formulario.equals. This class never adds to it: it reads entries,
	 * flips their installed flag, and hands out the live set through getMapaFormularios.
	 */
	private final Set<WS_Formulario> mapaFormularios = new LinkedHashSet<>();
	/**
	 * Mapa Formulario despues del filtro
	 */
	private final Set<WS_Formulario> mapaFormularios_filtro = new LinkedHashSet<>();

	/**
	 * Built lazily by getListaElementoSeleccion. Its order fixes the step numbers used by
	 * cambiarSeleccionar.
	 */
	private List<ListaElemetosSeleccionador> listaElementoSeleccion;

	/**
	 * Created on the first call to visibilidadInformacionBandeja and reused for every later show
	 * and hide.
	 */
	private Tooltip toolInformacio;

	/**
	 * Actual formulario
	 */
	private WS_Formulario actual_formulario;

	/**
	 * Fecha del servidor
	 */
	private Calendar fecha_servidor;

	/**
	 * Variable que almacena la Coordenada X de la ventana
	 */
	private double xVentana;

	/**
	 * Variable que almacena la Coordenada Y de la ventana
	 */
	private double yVentana;

	/**
	 * Variable que almacena la Altura de la ventana
	 */
	private double hVentana;

	/**
	 * Variable que almacena el Ancho de la ventana
	 */
	private double wVentana;

	/**
	 * Running tray amount. It stays null until the first add, clear or read, which is why
	 * agregarMontoEItems, restarMontoEItems, getMontoTotal and clickEmpezarPresentePague replace
	 * null with zero before use. agregarBandeja rounds it to two decimals for display.
	 */
	private BigDecimal montoTotal;
	
	/**
	 * Body para prersente pague
	 */
	public PresentePagueBody presentePagueBody;

	/**
	 * Total de boletas o items de la bandeja
	 */
	private int totalItems;

	/**
	 * Each DAO is created once, when the controller is constructed, through PersistenciaFactory,
	 * and is reused by every method below.
	 */
	private final IDatoFormularioDAO datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();

	private final IFormularioDAO formularioDAO = PersistenciaFactory.crearFormularioDAO();

	private final IBandejaDAO bandejaDAO = PersistenciaFactory.creaBandejaDAO();

	private final IExpresionDao expresionDao = PersistenciaFactory.crearDAOExpresion();

	private final IDefinicionCasillaDAO definicionCasillaDAO = PersistenciaFactory.crearDefinicionCasillaDAO();

	private final IParametroUsuarioDAO parametroUsuarioDAO = PersistenciaFactory.crearDAOParametroUsuarioDAO();

	private final ICalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO = PersistenciaFactory
			.crearCalendarioFechaVencimientoDAO();

	private final ITasaPorTributoDAO tasaPorTributoDAO = PersistenciaFactory.crearTasaPorTributoDAO();
	private final IErrorFormularioDao errorFormularioDAO = PersistenciaFactory.crearErrorFormularioDao();
	private final IHistorioTasaTributoDAO historioTasaTributoDAO = PersistenciaFactory.crearHistorioTasaTributoDAO();
	private final IVectorFiscalGeneralDAO vectorFiscalGeneralDAO = PersistenciaFactory.crearVectorFiscalGeneralDAO();
	private final IPadronParametroDAO padronParametroDAO = PersistenciaFactory.crearPadronParametroDAO();
	private final ITasaInteresMoratorioDAO tasaInteresMoratorioDAO = PersistenciaFactory.crearTasaInteresMoratorioDAO();
	private final ICalendarioFechaVencimientoEspecialDAO calendarioFechaVencimientoEspecialDAO = PersistenciaFactory
			.crearCalendarioFechaVencimientoEspecialDAO();
	private final IVectorFiscalParticularDAO vectorFiscalParticularDAO = PersistenciaFactory.crearVectorFiscalParticularDAO();
	private final IParamConfigDAO paramConfigDAO = PersistenciaFactory.crearParamConfigDAO();
	private final IParamDetaDAO paramDetaDAO = PersistenciaFactory.crearParamDetaDAO();

	private final IVersionFormularioDAO versionFormularioDAO = PersistenciaFactory.crearVersionForularioDAO();

	/**
	 * Response of the update-dates service. It is fetched on the first
	 * validarRegistroSegunFechaVencimiento call and reused by all later calls, even those passing
	 * a different form number or version. If the fetch yields null, it is tried again on the next
	 * call.
	 */
	private WSActualizacionParametriaFormulario actualizacionParametria;
    @FXML
    private ToggleGroup grupoIdiomas;
    @FXML
    private RadioButton radioIdiomaIngles;
    @FXML
    private RadioButton radioIdiomaEspanol;
    @FXML
    private MenuBar menuBarOpciones;

	/**
	 * Updated every second by the clock worker started in updateFechaSistema. It stays null until
	 * that clock has ticked once.
	 */
	private Date fechaServidorDate = null;
	
	public ControladorPrincipal() {
	}

	/**
	 * Copies every caption from the current language bundle (lblBandejaPago keeps a fixed text),
	 * disables printing, rebuilds the window title from the system name and versionSistema, and
	 * rebuilds the install list with a full rescan. It runs at startup and again after a language
	 * change, so every step here must tolerate being repeated.
	 */
	public void iniciarInterfaz() {
		lblFormulario.setText(funcionesAuxilares.getTextoBundle("TEXTO_FROMULARIO")+":");
		lblPeriodo.setText(funcionesAuxilares.getTextoBundle("TEXTO_PERIODO"));
		lblTributo.setText(funcionesAuxilares.getTextoBundle("TEXTO_TRIBUTO"));
		lblMonto.setText(funcionesAuxilares.getTextoBundle("TEXTO_MONTO")+":");
		lblMontoTotalBandeja.setText(funcionesAuxilares.getTextoBundle("TEXTO_MONTO_TOTAL"));
		// Set from a literal rather than the bundle, so this caption does not change when the
		// language changes.
		lblBandejaPago.setText("Bandeja de Presentación/Pagos");
		btnBotonPresentePague.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_BOTON_PRESENTE_PAGUE"));

		lblImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
		itemImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
		lblSeguridad.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_SEGURIDAD"));
		lblCopia.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_SEGURIDAD_GENERAR_COPIA"));
		lblRestaurar.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_SEGURIDAD_RESTAURAR_COPIA"));
		lblInstalar.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_INSTALAR"));

		lblAyudaGeneral.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_AYUDA_GENERAL"));
		lblAyudaGeneralIntroduccion.setText(funcionesAuxilares.getTextoBundle("TEXTO_INTRODUCCION"));
		lblAyudaGeneralIngresoServicio.setText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESO_SERVICIO"));
		lblAyudaGeneralEntornoServicio.setText(funcionesAuxilares.getTextoBundle("TEXTO_ENTORNO_SERVICIO"));
		lblAyudaGeneralElaboracionFormulario.setText(funcionesAuxilares.getTextoBundle("TEXTO_ELABORACION_FORMULARIO"));
		lblAyudaGeneralFraccionamientoDeuda.setText(funcionesAuxilares.getTextoBundle("TEXTO_FRACCIONAMIENTO_DEUDA"));
		lblAyudaTotal.setText(funcionesAuxilares.getTextoBundle("VER_TODO"));
		lblAyudaGeneralDeclaracionesGeneradas.setText(funcionesAuxilares.getTextoBundle("TEXTO_DECLARACIONES_GENERADAS"));

		btnFiltrarFormularios.setText(funcionesAuxilares.getTextoBundle("BOTON_BUSCAR"));
		txtFiltrarFormularios.setPromptText(funcionesAuxilares.getTextoBundle("INPUT_FILTRO"));

		lblCerrarSession.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_CERRAR_SESION"));
		lblConectado.setText(funcionesAuxilares.getTextoBundle("CONEXION_INTERNET_CONECTADO"));

		selTexto.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_TEXTO_SELECCIONE"));
		comTexto.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_TEXTO_COMPLETE"));
		ppTexto.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_TEXTO_PRESENTE_PAGUE"));
		consTexto.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_TEXTO_CONSTANCIA"));

		// Printing is disabled on every initialisation; only a later
		// setMenuImprimirDeshabilitar(false) enables it again.
		setMenuImprimirDeshabilitar(true);

		funcionesAuxilares.nombreTitulo =
				funcionesAuxilares.getBundleIdiomas().getString("PRINCIPAL_NOMBRE_SISTEMA")
				+ " " + funcionesAuxilares.versionSistema;
		// Unlike the labels above, the title label is null-checked, both here and at the end of
		// iniciarPrincipal.
		if (lblTituloInterface != null) {
			lblTituloInterface.setText(funcionesAuxilares.nombreTitulo);
		}

		initFormularios(true);
	}

	
	/**
	 * Order matters here. iniciarInterfaz, and the initFormularios call inside it, run before the
	 * three workers are registered under their ClaveHilos keys. iniciarPrograma, which looks the
	 * reader worker up again, starts only after those registrations.
	 */
	public void iniciarPrincipal() {
		panelTutorial.setVisible(false);
		fondoTutorial.setVisible(false);
		lblNotiBandeja.setVisible(false);
		iniciarInterfaz();

		funcionesAuxilares.iniciarHiloSistema(ClaveHilos.HILO_VERIFICADOR_BANDEJA,
				new ContenedorHilo(HiloVerificadorBandeja.getINSTANCIA()));
		
		funcionesAuxilares.iniciarHiloSistema(ClaveHilos.HILO_LECTOR_NUEVOS_FORMULARIOS,
				new ContenedorHilo(HiloLectorNuevosFormularios.getINSTANCIA()));
		
		funcionesAuxilares.iniciarHiloSistema(ClaveHilos.HILO_VERIFICADOR_CONEXION_INTERNET,
				new ContenedorHilo(HiloVerificadorConexionInternet.getINSTANCIA()));

		seleccionarSeleccione();

		setNumeroDescargasFormularios(0);

		String mensaje;
		FinalizacionCargando finalizacion;
		// Online, the background refresh starts first and the loading dialog is shown with the
		// NUEVOS_ELEMENTOS_PARA_DESCARGAR_PROCESO final action. Offline, only the initialisation
		// message is shown and nothing is downloaded.
		if(VariablesGlobales.hayInternet()) {
			mensaje = MensajeInformacion.ACTUALIZACION_PARAMETROS.getDescripcion();
			finalizacion = FinalizacionCargando.NUEVOS_ELEMENTOS_PARA_DESCARGAR_PROCESO;
			iniciarPrograma();

		}else {
			mensaje = MensajeInformacion.INICIALIZANDO_SISTEMA.getDescripcion();
			finalizacion = FinalizacionCargando.INICIALIZACION_SISTEMA_PROCESO;
		}


		funcionesAuxilares.iniciarCargando(mensaje,
				finalizacion);

		/** Si sigue en proceso de inicializacion, marca su termino */
		if (funcionesAuxilares.CONS_DIALOGO_CARGANDO
				.getFuncionFinal() == FinalizacionCargando.INICIALIZACION_SISTEMA_PROCESO) {
			// In the offline branch the final action is still INICIALIZACION_SISTEMA_PROCESO, and
			// moving it to TERMINO marks initialisation as finished. The online final action is
			// left for iniciarPrograma to replace.
			funcionesAuxilares.CONS_DIALOGO_CARGANDO
			.setFuncionFinal(FinalizacionCargando.INICIALIZACION_SISTEMA_TERMINO);
		}

		if (lblTituloInterface != null) {
			lblTituloInterface.setText(funcionesAuxilares.nombreTitulo);
		}
	}

	/**
	 * Shows one info message listing the forms that descargarFormularios recorded through
	 * agregarNombreElementoDescargado. Nothing is shown when no name was recorded, and any failure
	 * is only logged.
	 */
	public void mostrarMensajeFormulariosDescargados() {
		try {
			final String msj = funcionesAuxilares.obtenerNombresElementosDescargados();
			System.out.println("mensaje: " + msj);
			if (msj != null && !msj.isEmpty()) {
				FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_ACTUALIZACION_FORMULARIOS")
						.concat(msj), IconoMensaje.INFO, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error("PROBLEMA EN OBTENER CANTIDAD DE FORMULARIOS DESCARGADOS Y/O ACTUALIZADOS", e);
		}
	}

	/**
	 * Replaces the whole content area with the given node. A null node, or a content area not yet
	 * injected, leaves the current content untouched.
	 */
	@Override
	public void mostrarPanel(Node panel) {
		if (panel != null && panelContenedorInformacion != null) {
			panelContenedorInformacion.getChildren().clear();
			panelContenedorInformacion.getChildren().add(panel);
		}
	}

	/**
	 * The message is shown at once on the calling thread; a worker then sleeps 5000 ms and hides
	 * the area on the FX thread. Each call starts its own timer.
	 */
	public void mostrarMensajeToastr(String mensaje) {
		contenedorMensajesToastr.setVisible(true);
		lblMensajeAgregadoBandeja.setText(mensaje);
		funcionesAuxilares.hiloEjecutar(() -> {
			funcionesAuxilares.stopThread(5000);
			Platform.runLater(() -> {
				contenedorMensajesToastr.setVisible(false);
			});
			return null;
		});
	}

	@Override
	/**
	 * Setea formularios al integrador
	 */
	public void setInformaciondeFormularioAIntegrador(String informacion) {
		// Null clears both the value and its caption. Any other text is shown next to the
		// localised total-to-pay caption.
		if (informacion == null) {
			txt_casilla_870.setText("");
                         
			lbl_870.setText("");
			
		} else {
			txt_casilla_870.setText(informacion);
                        
			lbl_870.setText(funcionesAuxilares.getTextoBundle("TEXTO_IMPORTE_TOTAL_PAGAR")+" ");
		}

	}

	
	/**
	 * Runs the online startup on a worker thread, in this order: load new forms from the services;
	 * fetch and store the form-version list; work out the version of form 0621; rebuild the
	 * install list; load that form's definition and, if it loaded, download pending items; handle
	 * a pending restart; download the parametria tables; and finally open the main window or offer
	 * cancel and retry. Each stage catches its own errors, so one failing stage does not prevent
	 * the next from running.
	 */
	private void iniciarPrograma(){
		funcionesAuxilares.hiloEjecutar(() -> {
			
			try{
				HiloLectorNuevosFormularios lbf = (HiloLectorNuevosFormularios) funcionesAuxilares
						.getImplementadorHilo(ClaveHilos.HILO_LECTOR_NUEVOS_FORMULARIOS);
				lbf.cargarNuevosFormularios();
			}catch(Exception e){
				LOGGER.error("HUBO UN PROBLEMA AL TRAER LOS NUEVOS FORMULARIOS DE LOS SERVICIOS:"+e.getMessage());
			}
			
			/**
			 * Obteniendo servicio versiones formulario
			 * Si hubo error la variable resultadoParametros se queda con un valor [null]
			 */
			List<T7792ParamDeta> resultadoParametros = null;
			try {
				resultadoParametros = ManejadorConsumoServicios.getServicioRespuesta(
						funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_VERSIONES_FORMULARIO),
						new TypeToken<List<T7792ParamDeta>>() {
						});
				// The fetched list is persisted as JSON. When the service call fails, the branch
				// below reads the version back through obtenerVersionFormularioBD instead.
				versionFormularioDAO.actualizarVersionFormulario(new VersionFormulario(Constantes.MANEJADOR_JSON.toJson(resultadoParametros)));
			} catch (Exception e) {
				LOGGER.error("NO SE PUDO OBTENER VERSIONES DEL FORMULARIO");
				// A failure while storing also discards a list that was fetched successfully, so
				// the version then comes from the database as well.
				resultadoParametros = null;
			}
			
			
			String version;
			try {
				if (resultadoParametros == null) {
					if (IntegradorDesktopApp.isDebug) {
						LOGGER.debug("obtenerVersionFormularioBD");
					}
					// With no fresh list, the version of form 0621 is taken from the database.
					// Otherwise obtenerVersionFormulario picks it out of the list just fetched.
					version = versionFormularioDAO
							.obtenerVersionFormularioBD("0621");
				} else {
					if (IntegradorDesktopApp.isDebug) {
						LOGGER.debug("obtenerVersionFormulario");
					}
					version = versionFormularioDAO.obtenerVersionFormulario(
							"0621", resultadoParametros);
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				// If neither lookup works, version 1.0 is assumed so that the form and parametria
				// downloads below can still run.
				version = "1.0";
			}
			LOGGER.info("***VERSION GENERADA****-- > " + version);

			// Rebuilds the install list, including a rescan of the forms folder, now that
			// cargarNuevosFormularios has run.
			initFormularios(true);

			boolean sin_error_formulario = cargarDatosFormulario("0621",
					version);
			
			// Pending forms and desktop builds are downloaded only when the form definition and
			// its parametria loaded without error.
			if (sin_error_formulario) {
				descargarFormularios();
			}
	
			if(IntegradorDesktopApp.isDebug){
				LOGGER.debug("funcionesAuxilares.reiniciarSistema:"+funcionesAuxilares.reiniciarSistema);
			}
			System.out.println("::::: reiniciarSitema: "+funcionesAuxilares.reiniciarSistema);
			System.out.println("version descargada: "+funcionesAuxilares.versionIntegradorInstalado);
			// When the shared restart flag is set, the loading dialog is ended without a final
			// action. It is replaced by a notice naming versionIntegradorInstalado, whose only
			// button restarts the program.
			if (funcionesAuxilares.reiniciarSistema) {
	
					funcionesAuxilares.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR);
					Platform.runLater(() -> funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando().mostrarMensaje(
							funcionesAuxilares.getTextoBundle("MENSAJE_NUEVA_ACTUALIZACION_SISTEMA2")
							.replaceAll("<version>",funcionesAuxilares.versionIntegradorInstalado),
							funcionesAuxilares.getTextoBundle("ALERT_NUEVA_ACTUALIZACION"),
							IconoMensaje.INFO, () -> {
								funcionesAuxilares.reiniciarSistema();
								return null;
					}));
	
			}
			
			LOGGER.debug("DESCARGANDO DATOS DE PARAMETRIA...... ");
			// Parametria is downloaded even when a restart is pending, so the local tables are
			// current before the restart.
			boolean sin_error_parametria = datosParametria("0621", version);
			LOGGER.debug("¿Descargar  Parametria? "+sin_error_formulario);
			// Con el aviso de reinicio abierto no se abre la pantalla principal: su boton reinicia el
			// programa, que la abre despues del siguiente inicio de sesion.
			if (funcionesAuxilares.reiniciarSistema) {
				return null;
			}

			// Shared success action. On the FX thread it closes the loading dialog, rebuilds the
			// install list, shows the main stage, resets the download badge and refreshes the
			// connection indicator.
			Callable eventoCorrecto = () -> {
				Platform.runLater(() -> {
					try {
						iniciarInterfazDespuesDeLogin();
						setNumeroDescargasFormularios(0);
						actualizarEstadoConexion();
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
				return null;
			};

			System.out.println("============>>> sin_error_formulario: "+sin_error_formulario+" ::: sin_error_parametria: "+sin_error_parametria);
			// Both loads succeeded: the dialog shows the success text with a ready button wired to
			// eventoCorrecto. eventoCorrecto is also called right away, so the main window opens
			// without waiting for the click.
			if (sin_error_formulario && sin_error_parametria) {
				Platform.runLater(() -> {
					ejecutarEventoDescargaParametria(funcionesAuxilares.getTextoBundle("MENSAJE_ACTUALIZACION_PARAMETROS_CORRECTO"), 
									funcionesAuxilares.getTextoBundle("TEXT_LISTO"), eventoCorrecto, null,FinalizacionCargando.SIN_EJECUTAR);
					try {
						eventoCorrecto.call();
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
			}else{
				// At least one load failed: the dialog shows the failure text. Cancel calls
				// cerrarSession, which restarts the program; Retry shows the loading dialog again
				// and reruns this whole method from the start.
				Platform.runLater(() -> {
					ejecutarEventoDescargaParametria(funcionesAuxilares.getTextoBundle("MENSAJE_DESCARGA_PARAMETROS_FALLIDO"), 
							funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"), () -> {
							cerrarSession();
							return null;
							}, () -> {
								FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.ACTUALIZACION_PARAMETROS.getDescripcion(), FinalizacionCargando.NUEVOS_ELEMENTOS_PARA_DESCARGAR_PROCESO);
								iniciarPrograma();
								return null;
							}, null);
				});
			}
			
			return null;
		});
	}
	
	
	/**
	 * Reconfigures the shared loading dialog for the outcome of the parametria download. With a
	 * finalizer it sets the loading text and the final action; with null it switches to
	 * message-and-cancel mode. With no second event it offers one button; otherwise it adds a
	 * retry button bound to evento2. Errors are only logged.
	 */
	private void ejecutarEventoDescargaParametria(String mensajeCargando, String botonCorrecto,
			Callable evento1, Callable evento2,FinalizacionCargando finalizador) {
		try {
			System.out.println("::::: finalizador: "+finalizador);
			if (finalizador != null) {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando().setTextoCargando(mensajeCargando);
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(finalizador);
			}else {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando().setMensajeYCancelar(mensajeCargando);
			}
	
			if (evento2 == null) {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.setTextoBotones(botonCorrecto, evento1);
			} else {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.setTextoBotones(botonCorrecto, 
						funcionesAuxilares.getTextoBundle("TEXTO_REINTENTAR"), evento1, evento2);
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Moves from the loading dialog to the main window in this order: close the dialog, rebuild
	 * the install list with a rescan, show the stage, greet the user, list the downloaded forms,
	 * then empty the install container again.
	 */
	public void iniciarInterfazDespuesDeLogin() throws Exception {
		FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
		initFormularios(true);
		funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().show();
		// The greeting uses the full name when a user bean is loaded and falls back to
		// getUsuarioSol otherwise.
		if (VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto() != null) {
			setUsuarioConectado(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto());
		} else {
			setUsuarioConectado(VariablesGlobales.getDatosUsuario().getUsuarioSol());
		}

		mostrarMensajeFormulariosDescargados();
		limpiarParaNuevosItems(false);
	}

	/**
	 * Calcula el total de formulario sin instalar
	 * 
	 * @throws Exception
	 */
	public void calcularTotalFormularioSinInstalar() throws Exception {
		// Counts the entries of the full set, not the filtered one, that are not yet installed,
		// and shows that count on the download badge; zero hides the badge. The AtomicLong only
		// holds the stream count before it is turned into an int.
		final AtomicLong sin_instalar = new AtomicLong(0L);
		sin_instalar.set(
				mapaFormularios.stream()
				.filter(form -> !form.isInstalado())
				.count());



		setNumeroDescargasFormularios(
				Integer.parseInt(sin_instalar.get()+""));
	}

	/**
	 * Marks as installed every set entry that equals an item in the static
	 * HiloDescargarFormulario.ELEMENTOS_INSTALADOS. This method only turns the flag on, never off,
	 * and an empty static list changes nothing.
	 */
	public void actualizarEstadoComponentesInstalados() {
		
		if (!HiloDescargarFormulario.ELEMENTOS_INSTALADOS.isEmpty()) {
			for (WS_Formulario f : HiloDescargarFormulario.ELEMENTOS_INSTALADOS) {
				mapaFormularios.stream().filter(a -> a.equals(f) && !a.isInstalado()).forEach(a -> {
					a.setInstalado(true);
				});
			}
		}
	
	}
	
	/**
	 * Inicia la lista de formularios por instalar; si todo es verdadero tambien
	 * limpia los menus y vuelve a leer los elementos instalados.
	 * 
	 * @param todo
	 */
	public void initFormularios(boolean todo) {
		// Clears the containers, asks the reader worker for new forms unless filtering, optionally
		// rescans installed items, and applies downloaded ones. It then rebuilds
		// contInstaladorFormularios from either the filtered or the full set and refreshes the
		// badge. Filtering mode means the loading dialog's final action is FILTRANDO_FORMULARIOS;
		// initFiltroFormularios and filtrarFormularios set and clear it. Any error is logged and
		// leaves the list as far as it was built.
		try {
			limpiarParaNuevosItems(todo);

			final HiloLectorNuevosFormularios lbf = (HiloLectorNuevosFormularios) funcionesAuxilares
					.getImplementadorHilo(ClaveHilos.HILO_LECTOR_NUEVOS_FORMULARIOS);

			/**
			 * Actualiza los nuevos formularios si no se esta filtrando
			 */
			if (lbf != null 
					&& funcionesAuxilares.CONS_DIALOGO_CARGANDO
					.getFuncionFinal() != FinalizacionCargando.FILTRANDO_FORMULARIOS) {
				try{

					// Skipped while filtering. A failed refresh is logged and does not stop the
					// rebuild.
					lbf.actualizarNuevosFormularios();
				}catch(Exception e){
					LOGGER.error(":: no se pudo traer los nuevos formularios:"+Util.getStackTraceFromException(e));
				}
			}
		

			// Full mode resets the main temporary file and rescans the forms folder. Each
			// desktop-build entry is then marked installed exactly when its version is among the
			// installed integrator versions, so this step can also turn a flag off.
			if (todo) {
				/**
				 * Verifica la cantidad de formulario instalado
				 */
				Constantes.setArchivoTemporalPrincipal(null);
				funcionesAuxilares.lectorJarExternos(new File(Util.getRutaFormularios()), new HashSet<>(),
						new LinkedHashMap<>(), 0, null);
				
				final List<String> versiones = Utilitarios.getVersionesIntegrador();
				if (mapaFormularios != null) {
					mapaFormularios.stream().filter(form -> !form.isFormulario())
							.forEach(form -> form.setInstalado(versiones.contains(form.getVersion())));
				}

			}
			
			// separar counts every visited entry, installed or not, so a separator precedes each
			// listed node unless that node is the first entry of the set. Example: with the set [A
			// installed, B pending], separar is 1 at B, so the list starts with a separator and
			// then B.
			int separar = 0;
			
			actualizarEstadoComponentesInstalados();
			
			final Set<WS_Formulario> aux_map;
			if (funcionesAuxilares.CONS_DIALOGO_CARGANDO
					.getFuncionFinal() == FinalizacionCargando.FILTRANDO_FORMULARIOS) {
				aux_map = getMapaFormularios_filtro();
			} else {
				aux_map = mapaFormularios;
			}
			for (final WS_Formulario aux : aux_map) {

				if (!aux.isInstalado()) {
					// A desktop build whose version is at or below the running version is flagged
					// installed instead of listed. The running version has its v characters
					// removed first, so v2.1 is compared as 2.1. Forms and newer builds each get a
					// generated install node.
					if (!aux.isFormulario() && Utilitarios.compararVersiones(aux.getVersion(), 
							FuncionesGenerales.IMPLEMENTACION.versionSistema.replaceAll("v", "")) <= 0) {
						aux.setInstalado(true);
					} else {
						if (separar > 0) {
							contInstaladorFormularios.getChildren().addAll(new Node[] { GeneradorCodigo.nuevoSeparador(200) });
						}
						contInstaladorFormularios.getChildren()
						.addAll(new Node[] { GeneradorCodigo.generadorNuevoFormulario(aux, this) });
					}
				}
				separar++;
			}
			// The badge always reflects the full set, even when only filtered entries were listed.
			calcularTotalFormularioSinInstalar();
			
		} catch (Exception e) {
			LOGGER.error("::: no se pudo inicializar los formularios:"+Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Downloads, synchronously on the calling worker, every pending form whose validity date is
	 * not after the server date. It then downloads at most one desktop build: the highest eligible
	 * version, and only if it is newer than the running system. Afterwards it re-applies installed
	 * items, rebuilds the list without rescanning and refreshes the badge. Errors outside the form
	 * loop are logged and end the method.
	 */
	private void descargarFormularios() {
		try {
			// When no server date is held yet, it is seeded from ConexionInternet. If neither has
			// one, the date comparisons below throw as soon as a pending entry is checked, and
			// those downloads are skipped.
			if(getFecha_servidor()==null &&
					ConexionInternet.getFecha_servidor()!= null){
				fecha_servidor = GregorianCalendar.getInstance();
				fecha_servidor.setTime(ConexionInternet.getFecha_servidor().getHora_actual());
			}
			if(IntegradorDesktopApp.isDebug){
				LOGGER.debug("DescargarFormulario: "+Constantes.MANEJADOR_JSON.toJson(mapaFormularios));
			}
			
			/**
			 * Descargando formularios
			 */
			try{

				// A form qualifies when it is a form, is not installed, and its validity date is
				// not after the server date, so a form valid from exactly the server time is
				// downloaded. Any exception inside the stream ends the loop for the remaining
				// forms.
				mapaFormularios
				.stream()
				.filter(form ->{
					return form!= null && form.isFormulario() && !form.isInstalado() && 
							!(FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS
									.convertirFechaToDate(form.getFecha_vigencia())
									.after(getFecha_servidor().getTime()));
				}
						)
				.map(form -> new HiloDescargarFormulario(form, true, false))
				.forEach(des -> {
						System.out.println(".... .descargando formulario: "+des.getFormulario().getNombre());
						boolean descargado = des.proceso_descargar();
						// Only successful downloads are recorded, as "id name [ version ]", with
						// 1.0 when the version is blank, for mostrarMensajeFormulariosDescargados.
						if(descargado){
							final String nombre = des.getFormulario().getId()+" "+des.getFormulario().getNombre()+" [ "+((des.getFormulario().getVersion()!=null && 
									!des.getFormulario().getVersion().isEmpty())?des.getFormulario().getVersion():"1.0")+" ]\n";
							funcionesAuxilares.agregarNombreElementoDescargado(nombre);
						}
				});
			}catch(Exception e){
				LOGGER.warn("ERROR AL DESCARGAR INFORMACION DEL MAP FORMULARIO");
			}

			/**
			 * Verificación del integrador 
			 */

			System.out.println("\n\n::::::: verificar integrador desktop");
			final AtomicReference<WS_Formulario> integradorDesktop = new AtomicReference<>(null);
			mapaFormularios
			.stream()
			.filter(form -> 
			form!= null 
			&& !form.isFormulario()
			&& !form.isInstalado() 
			&& !(FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS
					.convertirFechaToDate(form.getFecha_vigencia())
					.after(getFecha_servidor().getTime()))
					)
			.forEach(form -> {
				// Keeps the highest version seen so far and flags any entry at or below it as
				// installed. Example with versions 2.0, 2.3, 2.1 in set order: 2.0 is held, 2.3
				// replaces it, 2.1 is flagged installed, and 2.0 keeps its flag unchanged.
				if (integradorDesktop.get() != null 
						&& Utilitarios.compararVersiones(integradorDesktop.get().getVersion(), 
								form.getVersion())>=0) {
					form.setInstalado(true);
				}else{
					integradorDesktop.set(form);
				}
			});
			
			// The chosen build becomes actual_formulario and is downloaded only if its version is
			// greater than versionSistema with its v removed; otherwise nothing is downloaded.
			if (integradorDesktop.get() != null &&
					Utilitarios.compararVersiones(integradorDesktop.get().getVersion(), 
							FuncionesGenerales.IMPLEMENTACION.versionSistema.replaceAll("v", ""))>0) {
				setActual_formulario(integradorDesktop.get());
				Platform.runLater(() -> funcionesAuxilares.CONS_DIALOGO_CARGANDO
						.getControladorCargando().setTextoCargando("Sr. Contribuyente, se esta descargando la versión "
								+ integradorDesktop.get().getVersion() 
								+ " del "+(integradorDesktop.get().isFormulario()?"formulario":"aplicativo desktop")+", espere un momento por favor."));

				new HiloDescargarFormulario(integradorDesktop.get(), true, false).proceso_descargar();
			}
			System.out.println("..... elementos instaldos: "+HiloDescargarFormulario.ELEMENTOS_INSTALADOS);
			// Re-applies what the download threads recorded, then rebuilds the list without a
			// folder rescan and refreshes the badge.
			actualizarEstadoComponentesInstalados();
			initFormularios(false);
			calcularTotalFormularioSinInstalar();
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Valida el registro segun el caso para determinar si la tabla en la bd local
	 * se debe actualizar o no dependiendo de la fech_vigencia
	 */
	private boolean validarRegistroSegunFechaVencimiento(IndiceTablaFechas tabla, List elementoComparador, String numFormulario,
			String version) {
		// Decides whether a local table should be downloaded again. It returns true when the local
		// list is empty, when the update-dates service gave nothing, when either date cannot be
		// worked out, or on any error. Otherwise it returns true only when the service date is
		// strictly after the local one. For the JSON tables, the local date is the newest update
		// date among the entries stored in the first row.
		try {
			if (actualizacionParametria == null) {
				actualizacionParametria = ManejadorConsumoServicios.getServicioRespuesta(
						funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_FECHAS_ACTUALIZACION),
						WSActualizacionParametriaFormulario.class, new WSParametro(numFormulario),
						new WSParametro(version));
			}

			// The empty-list check comes after the service call, so even this case can fill the
			// cached response.
			if (!Util.collectionNoVacio(elementoComparador)) {
				return true;
			}

			if (actualizacionParametria == null) {
				return true;
			}
			// Holds the newest date found so far. It is an AtomicReference because the lambdas
			// below can only capture effectively final variables.
			final AtomicReference<Date> fec_aux = new AtomicReference<>(null);
			Date fecha_servicio = null;
			Date fecha_bd = null;
			switch (tabla) {
			// Form table: the first row's own update date is compared with the service's
			// start-of-validity date, which is passed through both the day-first and the
			// year-first converters.
			case formulario:
				final Formulario formulario = (Formulario) elementoComparador.get(0);
				fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(formulario.getFec_actualizacion());
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(FechasConversor.DDMMYYYY_GUION.convertirFechaToDate(
								actualizacionParametria.getFechaIniVigFormulario()));
				break;
			case vector_fiscal_general:

				final VectorFiscalGeneral vectorFiscalGeneral = (VectorFiscalGeneral) elementoComparador.get(0);
				final List<WSVectorFiscalGeneral> vectores = Constantes.MANEJADOR_JSON
						.fromJson(vectorFiscalGeneral.getArc_contenido(),
								new TypeToken<List<WSVectorFiscalGeneral>>() {
								}.getType());

				// Parses each entry's update date and keeps the latest; an entry that fails to
				// parse is logged and skipped. The same pattern repeats for the other tables
				// below.
				vectores.stream().forEach(x -> {
					try {
						final Date fa = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(x.getVfgFecact());
						if (fec_aux.get() == null || fec_aux.get().before(fa)) {
							fec_aux.set(fa);
						}
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
				fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(actualizacionParametria.getFechaMaxVFG());
				break;
			case tasa_tributo:
				final TasaTributo tasaTributo = (TasaTributo) elementoComparador.get(0);
				final List<WSTasaPorTributo> tasas = Constantes.MANEJADOR_JSON.fromJson(tasaTributo.getArc_contenido(),
						new TypeToken<List<WSTasaPorTributo>>() {
						}.getType());

				tasas.stream().forEach(x -> {
					try {
						final Date fa = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(x.getTvtFecact());
						if (fec_aux.get() == null || fec_aux.get().before(fa)) {
							fec_aux.set(fa);
						}
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
				fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(actualizacionParametria.getFechaMaxTVT());
				break;

			case tasa_interes_moratorio:

				final TasaInteresMoratorio tasaInteresMoratorio = (TasaInteresMoratorio) elementoComparador.get(0);
				final List<WSTasaInteresMoratorio> tasaInteresMoratorios = Constantes.MANEJADOR_JSON
						.fromJson(tasaInteresMoratorio.getArc_contenido(),
								new TypeToken<List<WSTasaInteresMoratorio>>() {
								}.getType());

				tasaInteresMoratorios.stream().forEach(x -> {
					try {
						// Here the update date is numeric. longValueExact throws for a value with
						// a fractional part or one beyond long range, and that entry is then
						// skipped.
						final Date fa = FechasConversor.YYYYMMDD_GUION
								.convertirFechaToDate(Long.valueOf(x.getTasFecact().longValueExact()));
						if (fec_aux.get() == null || fec_aux.get().before(fa)) {
							fec_aux.set(fa);
						}
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
				fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(actualizacionParametria.getFechaMaxTAS());
				break;

			case historico_tasa_tributo:

				final HistoricoTasaTributo historicoTasaTributo = (HistoricoTasaTributo) elementoComparador.get(0);
				final List<WSHistoricoTasaTributo> historicoTasaTributos = Constantes.MANEJADOR_JSON
						.fromJson(historicoTasaTributo.getArc_contenido(),
								new TypeToken<List<WSHistoricoTasaTributo>>() {
								}.getType());

				historicoTasaTributos.stream().forEach(x -> {
					try {
						final Date fa = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(x.getHttFecact());
						if (fec_aux.get() == null || fec_aux.get().before(fa)) {
							fec_aux.set(fa);
						}
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});
				fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(actualizacionParametria.getFechaMaxHTT());
				break;

			case calendario_vencimiento:

				final CalendarioVencimiento calendarioVencimiento = (CalendarioVencimiento) elementoComparador.get(0);
				final List<WSCalendarioVencimiento> calendarioVencimientos = Constantes.MANEJADOR_JSON
						.fromJson(calendarioVencimiento.getArc_contenido(),
								new TypeToken<List<WSCalendarioVencimiento>>() {
								}.getType());

				// If the stored JSON parses to null, both dates stay null and the method returns
				// true.
				if(calendarioVencimientos!=null) {
					calendarioVencimientos.stream().forEach(x -> {
						try {
							final Date fa = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(x.getCveFecact());
							if (fec_aux.get() == null || fec_aux.get().before(fa)) {
								fec_aux.set(fa);
							}
						} catch (Exception e1) {
							LOGGER.error(Util.getStackTraceFromException(e1));
						}
					});
					fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
					fecha_servicio = FechasConversor.YYYYMMDD_GUION
							.convertirFechaToDate(actualizacionParametria.getFechaMaxCVE());
				}
				break;
			case padron_parametro:

				final PadronParametro padronParametro = (PadronParametro) elementoComparador.get(0);
				final List<WSPadronParametro> padronParametros = Constantes.MANEJADOR_JSON.fromJson(
						padronParametro.getArc_contenido(), new TypeToken<List<WSPadronParametro>>() {
						}.getType());

				padronParametros.stream().forEach(x -> {
					try {
						Date fa = null;
						// A blank update date leaves fa null. That null is stored only while the
						// holder is still empty; once a date is held, before(null) throws, and the
						// entry is logged and skipped.
						if (x.getT01Factualiz() != null && !x.getT01Factualiz().isEmpty()) {
							fa = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(x.getT01Factualiz());
						}
						if (fec_aux.get() == null || fec_aux.get().before(fa)) {
							fec_aux.set(fa);
						}
					} catch (Exception e1) {
						LOGGER.error(Util.getStackTraceFromException(e1));
					}
				});

				// If no entry had a date, the local date stays null, which makes the method return
				// true.
				if (fec_aux.get() != null) {
					fecha_bd = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fec_aux.get());
				}
				/*
				 * si la fecha tomada de la parametria es mayor a la fecha de padron_parametro
				 * en la bd se procede a descargar nuevamente lo que contiene el servicio.
				 */
				fecha_servicio = FechasConversor.YYYYMMDD_GUION
						.convertirFechaToDate(actualizacionParametria.getFechaMaxParametros());
				break;

			}
			if (fecha_servicio == null || fecha_bd == null) {
				return true;
			}
			// Strictly after: equal dates mean the local copy is current and nothing is
			// downloaded. A service date one day after the local one returns true.
			return fecha_servicio.after(fecha_bd);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		// Reached only after an exception, so any failure leads to a fresh download.
		return true;
	}

	/**
	 * Refreshes the stored definition of the given form. When validarRegistroSegunFechaVencimiento
	 * reports the local rows as current, it returns true without calling the service. Otherwise it
	 * fetches the content, loads the form's parametria and may insert a new row. It returns false
	 * on any exception or when the parametria failed.
	 */
	public boolean cargarDatosFormulario(String formulario, String version) {
		boolean sin_error_formulario = true;
		try {
			Formulario formularioMax = formularioDAO.maxFormulario();
			if (formularioMax == null) {
				// On an empty table, a placeholder numbered 0 stands in, so the first stored row
				// gets number 1.
				formularioMax = new Formulario(0);
			}
			

			final List<Formulario> listaFormularios = formularioDAO.extraerTodosFormularios(); 
			
			if (validarRegistroSegunFechaVencimiento(IndiceTablaFechas.formulario, listaFormularios, formulario,
					version)) {
				final WSFormularioContenido wS_FormularioContenido = ManejadorConsumoServicios.getServicioRespuesta(
						funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_FORMULARIO),
						WSFormularioContenido.class, new WSParametro(formulario), new WSParametro(version));

				if (IntegradorDesktopApp.isDebug) {
					LOGGER.debug("Obtencion de FORMULARIO:" + Constantes.MANEJADOR_JSON.toJson(wS_FormularioContenido)
					+ " , fecha bd local: "
					+ FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(formularioMax.getFec_actualizacion()));
				}
				// The service's start-of-validity value is read as a number before conversion, so
				// a non-numeric value throws and the method returns false.
				Date f_vigencia = FechasConversor.YYYYMMDD_SLASH
						.convertirFechaToDate(Long.valueOf(wS_FormularioContenido.getFecIniVig()));

				LOGGER.debug("CONSUMIENDO PARAMETRIA");
				/**
				 * Obteniendo lo paremetros para el formulario
				 */
				sin_error_formulario = cargarParametriaFormulario();
				LOGGER.debug("CONSUMIENDO PARAMETRIA: "+sin_error_formulario);

				// A new local row is written only when the newest local row has no date, or its
				// date differs from the service start-of-validity date, and only once the form's
				// parametria arrived (the row's date is what later skips the parametria).
				// Reloading the same validity date adds nothing.
				boolean entra = formularioMax.getFec_actualizacion() == null ||
						!(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(formularioMax.getFec_actualizacion())
								.equals(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(f_vigencia)));

				if (entra && sin_error_formulario) {
					final Calendar cal = Calendar.getInstance();

					// The new row number is the current maximum plus one, so a maximum of 4 gives
					// 5. The row stores the raw content as JSON, today's date, the validity date,
					// the character '1', the form type and the form version, and is then passed to
					// actualizarVigencia.
					final Formulario formularioEntidad = new Formulario(formularioMax.getNum_formulario() + 1,
							Constantes.MANEJADOR_JSON.toJson(wS_FormularioContenido),
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(cal.getTime()),
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(f_vigencia),
							'1', wS_FormularioContenido.getCodTipFor(),
							wS_FormularioContenido.getNumVerFor());
					formularioDAO.agregarFormulario(formularioEntidad);
					formularioDAO.actualizarVigencia(formularioEntidad);
				}

			}
		} catch (Exception e) {
			sin_error_formulario = false;
			LOGGER.error("Obtencion de FORMULARIO:: !Fallido¡:" + Util.getStackTraceFromException(e));
		}
		return sin_error_formulario;
	}

	/**
	 * Downloads the box definitions for the selected language, making up to three attempts with no
	 * pause between them. An attempt succeeds only when the response parses to a non-empty list,
	 * and the raw JSON is then stored under the language code. An empty list or an exception uses
	 * up one attempt, and the method returns false after the third. The language switch also calls
	 * it.
	 */
	private boolean consumirDefinicionCasilla() {
		/** Definicion Casilla **/
		int intentosIncorrectos = 3;
		String jsonDefinicionCasilla;
		List<WSDefinicionCasilla> wS_DefinicionCasillas;
		while (intentosIncorrectos > 0) {
			try {
				System.out.println("intento restantes al consumir definicion de casilla: "+intentosIncorrectos);
				jsonDefinicionCasilla = ManejadorConsumoServicios
						.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_DEFINICION_CASILLA));
				wS_DefinicionCasillas = Constantes.MANEJADOR_JSON.fromJson(jsonDefinicionCasilla,
						new TypeToken<List<WSDefinicionCasilla>>() {
				}.getType());
				if (wS_DefinicionCasillas != null && !wS_DefinicionCasillas.isEmpty()) {
					definicionCasillaDAO.registrarActualizar(
							new DefinicionCasilla(funcionesAuxilares.obtenerIdiomaSeleccionado().getCodigo(), jsonDefinicionCasilla),
							funcionesAuxilares.obtenerIdiomaSeleccionado());
					return true;
				}
			} catch (Exception e) {
				LOGGER.error("Obtencion de DEFINICION CASILLA :: !Fallido¡:" + Util.getStackTraceFromException(e));
			}
			intentosIncorrectos--;
		}
		return false;
	}
	
	
	/**
	 * Same three-attempt scheme as consumirDefinicionCasilla. A non-empty list of expressions is
	 * stored through registrarActualizar as row 1.
	 */
	private boolean consumirExpresiones() {
		/** Expresiones **/
		int intentosIncorrectos = 3;
		String jsonExpresiones;
		List<WSExpresionesContenido> wS_ExpresionesContenidos;
		while (intentosIncorrectos > 0) {
			try {
				System.out.println("intento restantes al consumir expressiones: "+intentosIncorrectos);
				jsonExpresiones = ManejadorConsumoServicios
						.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_EXPRESION));
				wS_ExpresionesContenidos = Constantes.MANEJADOR_JSON.fromJson(jsonExpresiones,
						new TypeToken<List<WSExpresionesContenido>>() {
				}.getType());
				if (wS_ExpresionesContenidos != null && !wS_ExpresionesContenidos.isEmpty()) {
					expresionDao.registrarActualizar(new Expresion(1, jsonExpresiones));
					return true;
				}
			} catch (Exception e) {
				LOGGER.error("Obtencion de EXPRESIONES :: !Fallido¡:" + Util.getStackTraceFromException(e));
			}
			intentosIncorrectos--;
		}
		return false;
	}
	
	
	/**
	 * Loads the form parametria as a chain: expressions, then box definitions, then the error
	 * catalogue. A failure stops the chain and makes the result false. A null error catalogue is
	 * not stored but still counts as success.
	 */
	private boolean cargarParametriaFormulario() {
		String jsonErrorFormulario;
		boolean sin_error = consumirExpresiones();

		if(sin_error){
			/** Definicion Casilla **/
			sin_error = consumirDefinicionCasilla();
	
			/** Error Formulario **/
			if (sin_error) {
				try {
					jsonErrorFormulario = ManejadorConsumoServicios.getServicioRespuestaToJSON(
							funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_ERROR_FORMULARIO));

					if (jsonErrorFormulario != null) {
						errorFormularioDAO
						.registrarActualizar(new ErrorFormulario(0, jsonErrorFormulario));
					}
				} catch (Exception e) {
					sin_error = false;
					LOGGER.error("Obtencion de ERROR FORMULARIO :: !Fallido¡:" + Util.getStackTraceFromException(e));
				}
			}
		}
		return sin_error;
	}

	/**
	 * Refreshes the parametria tables, each in its own try block so that one failure does not stop
	 * the others; a failure only turns the result to false. The calendar, both rate tables, the
	 * general vector, the registry parameters and the late-interest rates are downloaded only when
	 * their local copy is empty or stale. User parameters, special calendar, particular vector,
	 * ParamConfig and ParamDeta are written every time, each as row 1.
	 */
	private boolean datosParametria(String numFormulario, String version) {

		boolean sin_error = true;
		String jsonTemp;

		/** Parametro Usuario */

		try {
			// User parameters come from memory, not from a service, and are stored as JSON
			// whenever serialisation yields a value.
			jsonTemp = Constantes.MANEJADOR_JSON.toJson(funcionesAuxilares.getParametroUsuario());
			if (jsonTemp != null) {
				parametroUsuarioDAO.registrarActualizar(new ParametroUsuario(1, jsonTemp));
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de PARAMETRO USUARIO :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/** Calendario Vencimiento **/
		try {
			final List<CalendarioVencimiento> calendario = calendarioFechaVencimientoDAO.extraerTodo();
			// The || short-circuits, so an empty local table is downloaded without calling
			// validarRegistroSegunFechaVencimiento.
			if (calendario == null || calendario.isEmpty()
					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.calendario_vencimiento, calendario,
							numFormulario, version)) {
				jsonTemp = ManejadorConsumoServicios.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(
						ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_2));

				if (jsonTemp != null) {
					calendarioFechaVencimientoDAO.registrarActualizar(new CalendarioVencimiento(1, jsonTemp));
				}
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de CALENDARIO VENCIMIENTO :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/** Tasa Tributo **/
		try {
			final List<TasaTributo> tasaTributo = tasaPorTributoDAO.extraerTodo();
			if (tasaTributo == null || tasaTributo.isEmpty()
					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.tasa_tributo, tasaTributo, numFormulario,
							version)) {

				jsonTemp = ManejadorConsumoServicios
						.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_TASA_TRIBUTO));

				if (jsonTemp != null) {
					tasaPorTributoDAO.registrarActualizar(new TasaTributo(1, jsonTemp));
				}
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de TASA TRIBUTO :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/** Historico Tasa Tributo **/
		try {
			final List<HistoricoTasaTributo> historicoTasaTributo = historioTasaTributoDAO.extraerTodo();
			if (historicoTasaTributo == null || historicoTasaTributo.isEmpty()
					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.historico_tasa_tributo,
							historicoTasaTributo, numFormulario, version)) {
				jsonTemp = ManejadorConsumoServicios.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(
						ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_HISTORICO_TASA_TRIBUTO));

				if (jsonTemp != null) {
					historioTasaTributoDAO.registrarActualizar(new HistoricoTasaTributo(1, jsonTemp));
				}
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de HITORICO TASA DE TRIBUTO :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/** Vector Fiscal General **/
		try {
			final List<VectorFiscalGeneral> vectorFiscalGenerals = vectorFiscalGeneralDAO.extraerTodoVectorFiscalGenerales();
			if (vectorFiscalGenerals == null || vectorFiscalGenerals.isEmpty()
					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.vector_fiscal_general, vectorFiscalGenerals,
							numFormulario, version)) {

				jsonTemp = ManejadorConsumoServicios.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(
						ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_VECTOR_FISCAL_GENERAL));

				if (jsonTemp != null) {
					vectorFiscalGeneralDAO.registrarActualizarVectorFiscalGeneral(new VectorFiscalGeneral(1, jsonTemp));
				}
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de VECTOR FISCAL GENERAL :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/**
		 * Padron Parametro declaración para ser usada en el catch en caso exista un
		 * error
		 **/

		/** Padron Parametro **/
		String jsonPadronParametro = "";
		// The download decision is kept apart from the download, so a failure reading the local
		// table forces a download instead of counting as an error.
		boolean descargarPadronParametros;
		try {
			final List<PadronParametro> padronParametros = padronParametroDAO.extraerTodoPadronParametro();

			descargarPadronParametros = padronParametros == null || padronParametros.isEmpty()

					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.padron_parametro, padronParametros,
							numFormulario, version);
		} catch (Exception e) {
			descargarPadronParametros = true;
		}
		try {
			if (descargarPadronParametros) {
				LOGGER.info("\n\nObteniendo PADRON PARAMETRO");
				jsonPadronParametro = ManejadorConsumoServicios.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(
						ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_PADRON_PARAMETRO));

				if (jsonPadronParametro != null) {
					final List<WSPadronParametro> lpp = Constantes.MANEJADOR_JSON.fromJson(jsonPadronParametro,
							new TypeToken<List<WSPadronParametro>>() {
					}.getType());
					// Only a response that parses to a non-empty list replaces the stored
					// parameters. An empty response keeps the old copy and is not counted as an
					// error.
					if(lpp!= null && !lpp.isEmpty()){
						padronParametroDAO.registrarActualizar(new PadronParametro(1, jsonPadronParametro));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			sin_error = false;
			LOGGER.error("Obtencion de PADRON PARAMETRO :: !Fallido¡:" + Util.getStackTraceFromException(e));
			LOGGER.error("jsonPadronParametro:" + jsonPadronParametro + ":");
		}

		/** Tasa Interes Moratorio **/
		String jsonTasaInteresMoratorio = "";
		try {
			final List<TasaInteresMoratorio> tasaInteresMoratorios = tasaInteresMoratorioDAO.extraerTodoTasaInteresMoratorio();
			if (tasaInteresMoratorios == null || tasaInteresMoratorios.isEmpty()
					|| validarRegistroSegunFechaVencimiento(IndiceTablaFechas.tasa_interes_moratorio,
							tasaInteresMoratorios, numFormulario, version)) {

				jsonTasaInteresMoratorio = ManejadorConsumoServicios.getServicioRespuestaToJSON(funcionesAuxilares.getConsumidorServicio(
						ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_TASA_INTERES_MORATORIO));

				if (jsonTasaInteresMoratorio != null) {
					tasaInteresMoratorioDAO.registrarActualizar(new TasaInteresMoratorio(1, jsonTasaInteresMoratorio));
				}
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de TASA DE INTERES MORATORIO :: !Fallido¡:" + Util.getStackTraceFromException(e));
			LOGGER.error("jsonTasaInteresMoratorio:" + jsonTasaInteresMoratorio);
		}

		/** Calendario Fecha Vencimiento Especial **/
		try {
			// The special calendar is requested for the user's RUC with a user-agent header, then
			// stored re-serialised as JSON.
			final List<CalendarioFechaVencimientoEspecial> jsonCalendarioVenciEspecial = ManejadorConsumoServicios
					.getServicioRespuesta(
							funcionesAuxilares.getConsumidorServicio(
									ClavesServicios.SERVICIO_PARAMETRIA_PARAMETRO_CALENDARIO_VENCIMIENTO_ESPECIAL,
									HeaderServicios.USER_AGENT.toHeader("")),
									new TypeToken<List<CalendarioFechaVencimientoEspecial>>() {
									}, new WSParametro(VariablesGlobales.getDatosUsuario().getRUC()));

			if (jsonCalendarioVenciEspecial != null) {
				calendarioFechaVencimientoEspecialDAO.registrarActualizar(new CalendarioFechaVencimientoEspecial(1,
						Constantes.MANEJADOR_JSON.toJson(jsonCalendarioVenciEspecial)));
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error(
					"Obtencion de CALENDARIO VENCIMIENTO ESPECIAL :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		/** Vector Contribuyente **/
		String jsonVectorFiscalParticular = "";
		try {

			jsonVectorFiscalParticular = ManejadorConsumoServicios.getServicioRespuestaToJSON(
					funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_VECTOR_FISCAL_PARTICULAR));

			if (jsonVectorFiscalParticular != null) {
				vectorFiscalParticularDAO.registrarActualizar(new VectorFiscalParticular(1, jsonVectorFiscalParticular));
				
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de VECTOR FISCAL PARTICULAR :: !Fallido¡:" + Util.getStackTraceFromException(e));
			LOGGER.error("jsonVectorFiscalParticular:" + jsonVectorFiscalParticular);
		}


		/** ParamConfig **/
		try {
			// ParamConfig is requested with the parameter 0001 and stored only when the response
			// carries a result.
			final RespuestaBean<WSParamConfig> jsonParamConfig = ManejadorConsumoServicios
					.getServicioRespuesta(funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMCONFIG),
							new TypeToken<RespuestaBean<WSParamConfig>>() {},
							new WSParametro("0001") );

			if (jsonParamConfig != null && jsonParamConfig.getResultado() != null) {
				paramConfigDAO.registrarActualizar(new ParamConfig(1,
						Constantes.MANEJADOR_JSON.toJson(jsonParamConfig.getResultado())));
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error(
					"Obtencion de PARAMCONFIG :: !Fallido:" + Util.getStackTraceFromException(e));
		}
		
		/** ParamDeta **/
		try {

			final RespuestaBean<WSParamDeta> jsonParamDeta = ManejadorConsumoServicios
					.getServicioRespuesta( funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMDETA),
							new TypeToken<RespuestaBean<WSParamDeta>>() {});


			if (jsonParamDeta != null && jsonParamDeta.getResultado() != null) {
				paramDetaDAO.registrarActualizar(new ParamDeta(1,
						Constantes.MANEJADOR_JSON.toJson(jsonParamDeta.getResultado())));
			}
		} catch (Exception e) {
			sin_error = false;
			LOGGER.error("Obtencion de PARAMDETA :: !Fallido¡:" + Util.getStackTraceFromException(e));
		}

		
		// True only if every block above ran without an exception.
		return sin_error;
	}

	/**
	 * Muestra informacion de la bandeja
	 * 
	 * @param verTributo
	 * @param datos
	 *            [formulario,periodo,monto,tributo]
	 */
	public void visibilidadInformacionBandeja(boolean verTributo, String... datos) {

		// Exactly four values (formulario, periodo, monto, tributo) show the floating details; any
		// other count, including none, hides them. The texts are assigned in that order, so
		// datos[2] is the amount and datos[3] the tax.
		boolean ver = datos != null && datos.length == 4;
		panelBackgroundInformacionBandeja.setVisible(ver);

		if (toolInformacio == null) {
			toolInformacio = new Tooltip();
			toolInformacio.setGraphic(panelBackgroundInformacionBandeja);
			toolInformacio.setStyle("-fx-background-color: transparent;");
		}

		if (ver) {
			// The tooltip is placed 40 px left of the tray's right screen edge and 10 px above the
			// pointer, so it sits beside the row under the mouse.
			final Point p = MouseInfo.getPointerInfo().getLocation();
			final Bounds position = scrollContenedorBandeja.localToScreen(scrollContenedorBandeja.getBoundsInLocal());

			lblFormulario.setStyle("-fx-text-fill: black;");
			lblPeriodo.setStyle("-fx-text-fill: black;");
			lblTributo.setStyle("-fx-text-fill: black;");
			lblMonto.setStyle("-fx-text-fill: black;");

			lblTributo.setVisible(verTributo);
			txtTributo.setVisible(verTributo);
			// Without a tax, the tax rows get zero minimum and maximum heights so they take no
			// space.
			if (verTributo) {
				lblTributo.setMinHeight(18);
				txtTributo.setMinHeight(30);
			} else {
				lblTributo.setMinHeight(0);
				txtTributo.setMinHeight(0);
				lblTributo.setMaxHeight(0);
				txtTributo.setMaxHeight(0);
			}

			txtFormulario.setText(datos[0]);
			txtPeriodo.setText(datos[1]);
			txtMonto.setText(datos[2]);
			txtTributo.setText(datos[3]);

			toolInformacio.show(scrollContenedorBandeja, position.getMaxX() - 40, p.getY() - 10);

		} else {
			toolInformacio.hide();
		}

	}

	/**
	 * ******************************** CONTROL DE VENTANA ********************
	 * *******************************
	 */

	/**
	 * Cerrar Sesión
	 */
	@FXML
	@Override
	public void cerrarSession() {
		// Closing the session is done by restarting the whole program through reiniciarSistema.
		funcionesAuxilares.reiniciarSistema();
	}

	@FXML
	public void maximizarVentana(MouseEvent e) {
		// Only a double click maximises; single clicks are ignored.
		if (e.getClickCount() == 2) {
			System.out.println("maximizar");
			clickMaximizar(null);
		}
	}

	@FXML
	public void moverVentana(MouseEvent e) {
		// Keeps the point grabbed at press time under the pointer: the new X is the screen X minus
		// the scene offset stored by moverVentanaPresion. Example: with the press 30 px into the
		// scene and the pointer at 530, the window moves to X 500.
		final Stage stage = (Stage) funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().getScene().getWindow();
		stage.setX(e.getScreenX() - xVentana);
		stage.setY(e.getScreenY() - yVentana);
	}

	/**
	 * Metodo para capturar las coordenadas X e Y de la ventana
	 * 
	 * @param evt
	 */
	@FXML
	private void moverVentanaPresion(MouseEvent evt) {
		final Stage stage = (Stage) funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal()
				.getScene().getWindow();
		// Stores the press offset inside the scene, which moverVentana subtracts while dragging.
		// The resize handlers reuse these fields for stage coordinates.
		xVentana = evt.getSceneX();
		yVentana = evt.getSceneY();
	}

	@FXML
	private void clickMaximizar(ActionEvent event) {
		try {
			// Maximising is done by hand: the stage covers the full screen width and the screen
			// height minus 45. On macOS it starts 25 px down instead of at 0.
			int posY = 0;
			if (Util.isMac()) {
				posY = 25;
			}

			funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setX(0);
			funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setY(posY);
			final Dimension dm = Toolkit.getDefaultToolkit().getScreenSize();
			funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setWidth(dm.getWidth());
			funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setHeight((dm.getHeight() - 45));
		} catch (Exception e) {
			LOGGER.error("no se puede maximizar el sistema:" + Util.getStackTraceFromException(e));
		}

	}

	@FXML
	private void clickMinimizar(ActionEvent event) {
		funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setIconified(true);
	}

	@FXML
	private void clickSalir(ActionEvent event) {
		try {
			// A null key stops every registered worker, and the process exits even if stopping
			// fails.
			funcionesAuxilares.detenerHilosSistema((ClaveHilos) null);
		} catch (Exception e) {
			LOGGER.error("Cerrar Sesión :: Fallido:" + Util.getStackTraceFromException(e));

		}
		System.exit(0);
	}

	/**
	 * Click para mostrar el menu auxular
	 */
	@FXML
	private void clickMostrarMenu() {

		// Restores the side menu to its open width. Widths are set both through properties and
		// through inline CSS, and the CSS fixes min, pref and max at 260 px.
		lblMostrarMenu.setVisible(false);
		lblCerrarMenu_icono.setImage(ConstantesImagenes.getImagenFlechaIzquierda());
		lblCerrarMenu.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_CERRAR_MENU"));
		lblCerrarMenu.setPrefWidth(129);

		panelContenedorMenu_datos.setVisible(true);
		panelContenedorMenu_verificacion.setVisible(true);
		panelContenedorMenu.setMinWidth(250);
		panelContenedorMenu.setPrefWidth(250);
		panelContenedorMenu.setStyle(
				"-fx-min-width: 260px; -fx-pref-width: 260px; -fx-max-width: 260px; -fx-background-color: #F4F4F4; -fx-border-width: "
						+ " 0px 1px 1px 0px; -fx-border-color: #dddddd; ");

		acordionMenu.setVisible(true);
		acordionMenu.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		acordionMenu.setMinSize(250, 0);

	}

	/**
	 * Cerrar el menu auxilar
	 * 
	 * @param evento
	 */
	@FXML
	private void clickCerrarMenu(MouseEvent evento) {
		// Collapses the side menu to zero width in both ways, so neither the properties nor the
		// CSS keep it open.
		lblMostrarMenu.setVisible(true);

		acordionMenu.setVisible(false);
		panelContenedorMenu.setMinWidth(0);
		panelContenedorMenu
				.setStyle("-fx-min-width: 0px; -fx-pref-width: 0px; -fx-max-width: 0px;");

		panelContenedorMenu_datos.setVisible(false);
		panelContenedorMenu_verificacion.setVisible(false);
		lblCerrarMenu_icono.setImage(ConstantesImagenes.getImagenFlechaDerecha());
		lblCerrarMenu.setText("");
		lblCerrarMenu.setPrefWidth(0);
		panelContenedorMenu.setPrefWidth(0);

		acordionMenu.setMaxSize(0, 0);
		acordionMenu.setMinSize(0, 0);
	}

	/**
	 * ********************************** PASARELLA ********************************
	 */
	public List<ListaElemetosSeleccionador> getListaElementoSeleccion() {
		// The list order defines the step numbers: 1 select, 2 complete, 3 present and pay, 4
		// receipt.
		if (listaElementoSeleccion == null) {
			listaElementoSeleccion = new ArrayList<>();
			listaElementoSeleccion
					.add(new ListaElemetosSeleccionador(selColaSeleccion, selCuerpoSeleccion, selPuntaSeleccion, selTexto));
			listaElementoSeleccion
					.add(new ListaElemetosSeleccionador(comColaSeleccion, comCuerpoSeleccion, comPuntaSeleccion, comTexto));
			listaElementoSeleccion
					.add(new ListaElemetosSeleccionador(ppColaSeleccion, ppCuerpoSeleccion, ppPuntaSeleccion, ppTexto));
			listaElementoSeleccion.add(new ListaElemetosSeleccionador(consColaSeleccion, consCuerpoSeleccion,
					consPuntaSeleccion, consTexto));
		}

		return listaElementoSeleccion;

	}

	/**
	 * Selecciona el elemento de la pasarela segun la posicion recibida
	 * (empezando en 1) y deselecciona los demas.
	 * 
	 * @param seleccion
	 * @throws Exception
	 */
	public void cambiarSeleccionar(int seleccion) throws Exception {
		// Highlights the step at the given 1-based position and clears the others, then empties
		// the content area so the caller can add that step's view. A position outside 1 to 4
		// leaves every step unselected.
		getContenedorMenuPasarela().setVisible(true);

		int c = 1;
		for (final ListaElemetosSeleccionador ele : getListaElementoSeleccion()) {
			if (c == seleccion) {
				ele.seleccionar();
			} else {
				ele.deseleccionar();
			}
			c++;
		}
		panelContenedorInformacion.getChildren().clear();
	}

	/**
	 * Abrir modal multiidioma
	 */
	@FXML
	private void verOpcionesMultiidioma() {

		// The picker toggles only when the language map has more than one entry and both Spanish
		// and English map to their own codes. Whenever it ends up visible, it is anchored left of
		// the options menu bar and the radio button for the current language is selected.
		final Map<String, Object> mapIdioma = VariablesGlobales.getMapIdioma();

		if (mapIdioma != null && mapIdioma.size() > 1) {		
			final boolean isEspanol = ConstanteIdioma.ESPANOL.getIdioma()
					.equals(mapIdioma.get(ConstanteIdioma.ESPANOL.getIdioma()));
			final boolean isIngles = ConstanteIdioma.INGLES.getIdioma()
					.equals(mapIdioma.get(ConstanteIdioma.INGLES.getIdioma()));
            
			if(isEspanol && isIngles) {
				contenedorMultiidioma.setVisible(!contenedorMultiidioma.isVisible());
			}

			if (contenedorMultiidioma.isVisible()) {
				AnchorPane.setRightAnchor(contenedorMultiidioma, menuBarOpciones.getWidth());
				
				if(!funcionesAuxilares.lenguajeUbicacion.equalsIgnoreCase(ConstanteIdioma.INGLES.getIdioma())) {
					radioIdiomaEspanol.setSelected(true);
				}else {
					radioIdiomaIngles.setSelected(true);
				}
			}
		}
	}

	/**
	 * Selecciona el Idioma en el Multiidioma Controller con la vista.
	 */
	@FXML
	private void seleccionarIdiomaPrincipal() {
		// Nothing happens until a language radio button is selected. Accept switches the language
		// and tries to download box definitions for it, falling back to definitions already stored
		// for that language. On success every label here and in three other controllers is
		// retranslated; otherwise the previous language is restored and an error is shown. Cancel
		// only hides the picker.
		if (grupoIdiomas.getSelectedToggle() != null) {

			funcionesAuxilares.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_CAMBIO_IDIOMA"),
					new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"),
					funcionesAuxilares.getTextoBundle("BOTON_CANCELAR") },
					new Callable[] { () -> {
						// Kept so the previous language can be restored if no definitions are
						// available for the new one.
						final String cacheIdioma = funcionesAuxilares.lenguajeUbicacion;
						if(radioIdiomaIngles.equals(grupoIdiomas.getSelectedToggle())) {
							funcionesAuxilares.lenguajeUbicacion = ConstanteIdioma.INGLES.getIdioma();
						}else{
							funcionesAuxilares.lenguajeUbicacion = ConstanteIdioma.ESPANOL.getIdioma();
						}
						boolean consumirIdioma;
						try {
							consumirIdioma = consumirDefinicionCasilla();

						}catch(Exception e){
							LOGGER.error(Util.getStackTraceFromException(e));
							consumirIdioma = false;
						}
						if(!consumirIdioma){
							try {
								// Falls back to definitions stored earlier for the new language; a
								// missing or empty list counts as failure.
								List<WSDefinicionCasilla> lista = definicionCasillaDAO
										.obtenerDefinicionCasillas(ConstanteIdioma.toIdiomaObjeto(funcionesAuxilares.lenguajeUbicacion));
								if(lista == null || lista.isEmpty()) {
									throw new Exception();
								}
								consumirIdioma = true;
							}catch(Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
								consumirIdioma = false;
							}
						}

						contenedorMultiidioma.setVisible(false);
						// TipoDeclaracion and the bundle are switched first, so that
						// iniciarInterfaz and the step view then read their texts in the new
						// language.
						if(consumirIdioma){
							TipoDeclaracion.cambiarIdioma(funcionesAuxilares.lenguajeUbicacion);
							funcionesAuxilares.restaurarBunde();
							iniciarInterfaz();
							seleccionarSeleccione();
							
							ControllerFactory.getControladorDeclaracionesGeneradas().traducirEtiquetas();
							
							ControllerFactory.getControladorDetalleDeclaracionesGeneradas().traducirEtiquetas();
							
							ControllerFactory.getControladorEnvioEmails().traducirEtiquetas();
						}else{
							funcionesAuxilares.lenguajeUbicacion = cacheIdioma;
							funcionesAuxilares.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_ERROR_SELECCIONAR_IDIOMA"),
									new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR") }, new Callable[] { () -> {
										return null;
									} });
						}


						return null;
					}, () -> {
						contenedorMultiidioma.setVisible(false);
						return null;
					} });

		}
	}

	/**
	 * ********************************** TUTORIAL ********************************
	 */

	/**
	 * Cierra el tutorial de bienvenida
	 * 
	 * @param me
	 */
	@FXML
	private void cerrarTutorial(MouseEvent me) {
		terminarTutorial();
	}

	@FXML
	private void iniciarTutorial() {
		// Positions the tutorial relative to the select step's label and loads the select-step
		// tutorial view into it.
		funcionesAuxilares.ubicarTutorial(getSelTexto(), panelTutorial, fondoTutorial,
				RutasVistas.RUTA_VENTANA_VISTA_TUTORIAL_SELECCIONE);
	}

	/**
	 * Click del panel selecccion o pasarela seleccione
	 */
	@Override
	@FXML
	public void clickSeleccione() {
		seleccionarSeleccione();
	}

	/**
	 * Se colorea Panel Seleccionar
	 */
	public void seleccionarSeleccione() {
		// Selects step 1, clears the total-to-pay text, prepares the form filter view's combo and
		// texts, and adds that view stretched to all four edges of the content area. Errors are
		// logged and can leave the content area empty, because cambiarSeleccionar cleared it
		// first.
		try {
			cambiarSeleccionar(1);
			final FXMLDialogo fxml = funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_FILTRO_FORMULARIO);
			if (fxml != null) {
				setInformaciondeFormularioAIntegrador(null);
				final ControladorFiltroFormularios controladorFiltroFormularios = 
						(ControladorFiltroFormularios) fxml.getController();
				if(controladorFiltroFormularios!=null){
					controladorFiltroFormularios.iniciarCombo();
					controladorFiltroFormularios.cargarTextoIdioma();
				}
				
				final AnchorPane pp = (AnchorPane) fxml.getRoot();
				if(pp!=null){
					AnchorPane.setTopAnchor(pp, 0D);
					AnchorPane.setBottomAnchor(pp, 0D);
					AnchorPane.setLeftAnchor(pp, 0D);
					AnchorPane.setRightAnchor(pp, 0D);
					panelContenedorInformacion.getChildren().add(pp);
				}
			}
		} catch (Exception e) {
			LOGGER.error("PROBLEMAS AL SELECCIONAR :: SELECCIONE ::" + Util.getStackTraceFromException(e));
		}

	}

	private void finalizarCargandoAgregandoBandeja() throws Exception {
		// Ends the loading dialog without a final action, then waits 800 ms on the calling thread.
		funcionesAuxilares.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
		funcionesAuxilares.stopThread(800);
	}

	@Override
	@FXML
	public void clickEmpezarPresentePague() {

		if(IntegradorDesktopApp.isDebug){
			LOGGER.debug("Empieza presenta pague");
		}

		// Starts present-and-pay: the loading dialog is shown and the rest runs on a worker. After
		// a fixed 5000 ms wait it stops if a form is still being edited. Offline, it explains and
		// returns to step 1. Online, it picks the message for a zero or non-zero amount, builds
		// presentePagueBody and shows the confirmation alert. Errors end with the no-internet
		// message and a return to step 1.
		try {
			funcionesAuxilares.iniciarCargando(funcionesAuxilares.getTextoBundle("TEXTO_SE_ESTAN_CARGANDO_DATOS"),
					FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);

			funcionesAuxilares.hiloEjecutar(() -> {

				try {
					/**
					 * Se inicializa para evitar cargar el dato del anterior envío
					 */
					presentePagueBody = null;

					// Removes the previous present-and-pay view so that the next one is built from
					// the new body.
					funcionesAuxilares.eliminarInterfaz(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE.getRuta());

					funcionesAuxilares.stopThread(5000);

					final DatoFormulario df = datoFormularioDAO.extraerDatoFormularioEditando();
					if (df != null) {
						finalizarCargandoAgregandoBandeja();
						FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_FORMULARIO_EN_EDICION.getDescripcion(), IconoMensaje.INFO, null);
						return null;
					}
					if (VariablesGlobales.hayInternet()) {
						if (montoTotal == null) {
							montoTotal = new BigDecimal(BigInteger.ZERO);
						}
						String mensaje;
						// Compared as a double, so 0 and 0.00 both count as zero.
						if (montoTotal.doubleValue() == 0) {
							mensaje = MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion();
						} else {
							mensaje = MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_MAYOR_CERO.getDescripcion();
						}

						LOGGER.info("SE ESTA EMPEZANDO PRESENTE PAGUE CON UN MONTO TOTAL DE: [" + montoTotal + "]");
						Platform.runLater(() -> {
							setInformaciondeFormularioAIntegrador(null);
						});
						// The body is built before the loading dialog is closed and the alert is
						// shown.
						cargarInformacionPresentePagueBody();

						finalizarCargandoAgregandoBandeja();
						GeneradorCodigo.generarAlertContinuarPresentePague(mensaje, montoTotal);
					} else {
						finalizarCargandoAgregandoBandeja();
						FuncionesAuxilares.INSTANCIA.mostrarMensaje("Sr. Contribuyente en este momento no cuenta con "
								+ "acceso a Internet, vuelva a intentar la presentación en otro momento o podrá descargar el formulario registrado "
								+ "e importarlo a través de la opción de Presentación de Declaraciones de la Web SUNAT para que el mismo sea verificado y presentado por dicho canal",
								IconoMensaje.INFO, null);
						Platform.runLater(() -> {
							seleccionarSeleccione();
						});
					}

				} catch (Exception e1) {
					finalizarCargandoAgregandoBandeja();
					LOGGER.error(Util.getStackTraceFromException(e1));
					callErrorConexionPresentepague(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), true);
				}
				return null;
			});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			callErrorConexionPresentepague(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), true);
		}
	}

	private void cargarInformacionPresentePagueBody() throws Exception {
		LOGGER.info("PREPARANDO BODY - PRESENTE PAGUE");
		presentePagueBody = new PresentePagueBody();
		// One random UUID identifies the whole submission and also prefixes each form's
		// identifier.
		final String uuid = UUID.randomUUID().toString();
		final DatosIntegrador di = DatosIntegrador.INSTANCIA;
		di.loadData();
		presentePagueBody.setIdentificadorPresentacion(uuid);
		presentePagueBody.setVersionBrowser(di.getVersionBrowser());
		presentePagueBody.setVersionSO(di.getVersionSO());
		presentePagueBody.setDireccionIP(di.getDireccionIP());
		presentePagueBody.setRuc(VariablesGlobales.getDatosUsuario().getRUC());
		presentePagueBody.setRazonSocial(VariablesGlobales.getDatosUsuario().getUsuarioSol());
		presentePagueBody.setNumMacAdr(di.getMacAddress());
		// The form count comes from the running totalItems counter, not from the rows read below.
		presentePagueBody.setCantidadFormularios(totalItems + "");
		LOGGER.info("MONTO TOTAL BANDEJA: [" + montoTotal + "]");
		// Receives montoTotal.intValue(), which drops the fraction, so 150.75 is sent as 150.
		presentePagueBody.setMontoTotalPagar(montoTotal.intValue());

		if (montoTotal.doubleValue() == 0) {
			// A zero amount also sets the presentation medium code to 02.
			presentePagueBody.setCodigoMedioPresentacion("02");
		}

		presentePagueBody.setFechaEnvio(
				FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToString(di.getFechaEnvio()));

		final DeclaracionesBody declaraciones = new DeclaracionesBody();
		final List<FormularioBody> formularios = new ArrayList<>();
		final AtomicReference<BigDecimal> sumaMontoTotal = new AtomicReference<>(BigDecimal.ZERO);

		// Each stored tray row holds a FormularioBodyAux as JSON. Forms are numbered in the order
		// the DAO returns them, giving the identifiers uuid=1, uuid=2 and so on.
		final List<Bandeja> bandeja = bandejaDAO.extraerTodaBandejasAgregadas();
		if (bandeja != null && !bandeja.isEmpty()) {
			LOGGER.info("TOTAL BANDEJAS DE BD: [" + bandeja.size() + "]");
			final AtomicInteger c = new AtomicInteger(1);

			bandeja.forEach(x -> {
				LOGGER.info(":BANDEJA [" + x.getNum_bandeja() + "] :");

				final FormularioBodyAux form = Constantes.MANEJADOR_JSON
						.fromJson(x.getArc_contenido(), FormularioBodyAux.class);
				form.getFormularioBody().setIdentificadorFormulario(uuid + "=" + c.intValue());
				c.incrementAndGet();

				// Consumed-service data is copied into the form only when it carries period data.
				if (form.getServiciosConsumidos().getDatosPeriodo() != null) {
					form.getFormularioBody().setServiciosConsumidos(form.getServiciosConsumidos());
				}

				formularios.add(form.getFormularioBody());

				// The numeric payment amounts of all receipts are added up and logged; the sum is
				// not written into the body.
				if (form.getFormularioBody() != null && form.getFormularioBody().getBoletas() != null) {
					form.getFormularioBody().getBoletas().forEach(bl -> {
						if (Util.esNumero(bl.getMtoPag())) {
							sumaMontoTotal.set(sumaMontoTotal.get().add(new BigDecimal(bl.getMtoPag())));
						}

						final TributosDeclaradosPagadosBody tri = bl.getTributosDeclaradosPagadosList() != null
								&& !bl.getTributosDeclaradosPagadosList().isEmpty()
								? bl.getTributosDeclaradosPagadosList().get(0)
										: null;
								if (tri != null && tri.getTributosDeclaradosPagadosPK() != null) {
									LOGGER.info("TRIBUTO: " + tri.getTributosDeclaradosPagadosPK().getCodTri()
									+ " MONTO DEUDA: " + tri.getMtoTotDeu() + " MONTO PAGADO: " + tri.getMtoPagtot()
									+ " - MONTO BOLETA=[" + bl.getMtoPag() + "]");
								}
					});
				}
			});
		}

		LOGGER.info("MONTO TOTAL RECALCULADO: " + sumaMontoTotal.get());

		declaraciones.setFormulario(formularios);
		presentePagueBody.setDeclaraciones_objeto(declaraciones);
	}

	public void callErrorConexionPresentepague(String mensaje, boolean cambiarTab) {
		// Runs on the FX thread: marks the loading dialog finished with PRESENTE_PAGUE_FIN, shows
		// the message and closes the dialog. With cambiarTab it also returns to step 1 and removes
		// the present-and-pay and receipt views so they are rebuilt next time.
		Platform.runLater(() -> {
			try {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO
				.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_FIN);

				FuncionesAuxilares.INSTANCIA.mostrarMensaje(mensaje, IconoMensaje.INFO, null);

				funcionesAuxilares.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
				if(cambiarTab){
					ControladorPrincipal.this.seleccionarSeleccione();

					funcionesAuxilares.eliminarInterfaz(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE.getRuta(),
							RutasVistas.RUTA_VENTANA_CONSTANCIA.getRuta(),
							RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES.getRuta(),
							RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA.getRuta(),
							RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA.getRuta());
				}
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
	}

	/**
	 * ********************************** TAB PRESENTE PAGUE
	 * ********************************
	 */
	/**
	 * Filtra los formularios al presionar ENTER o al escribir mas de dos
	 * caracteres; si el texto queda vacio muestra todos los formularios.
	 * 
	 * @param event
	 */

	@FXML
	private void filtrarFormularios(KeyEvent event) {
		// Enter, or more than two non-blank characters, applies the filter; clearing the text
		// leaves filtering mode and rebuilds the full list. One or two characters without Enter do
		// nothing. Example: typing abc filters at the third letter.
		if (event.getCode().equals(KeyCode.ENTER) || txtFiltrarFormularios.getText().trim().length() > 2) {
			initFiltroFormularios();
		} else if(txtFiltrarFormularios.getText().trim().length() == 0) {
			funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.SIN_EJECUTAR);
			initFormularios(false);
		}


	}
	
	@FXML
	private void filtrarFormularios_click(ActionEvent event) {
		// The button filters on any non-blank text, with no minimum length.
		if(txtFiltrarFormularios.getText().trim().length() > 0) {

			initFiltroFormularios();
		}

	}

	/**
	 * ********************************** TAB AYUDA ********************************
	 */
	/**
	 * Genera la lista de las imagenes para generar la vista en ayuda
	 * 
	 * @param img
	 * @return
	 * @throws Exception
	 */
	private VBox generarVistaAyuda(ImageView... img) throws Exception {
		// Builds a help viewer that shows one image at a time, with a close icon and, when there
		// is more than one image, arrows that wrap around. The first image is added at once, so
		// the array must not be empty.
		final AtomicInteger indice = new AtomicInteger(0);

		final VBox cont = new VBox();
		final ScrollPane scrollPane = new ScrollPane();

		scrollPane.setFitToWidth(true);
		scrollPane.setStyle("-fx-background-color: white;");

		final AnchorPane pane = new AnchorPane();
		pane.setMinHeight(0);
		pane.setMinWidth(0);
		pane.setStyle("-fx-background-color: white;");
		pane.setPadding(new Insets(20));

		for (final ImageView i : img) {
			i.setPickOnBounds(true);
			i.setPreserveRatio(true);
			AnchorPane.setBottomAnchor(i, 5D);
			AnchorPane.setLeftAnchor(i, 5D);
			AnchorPane.setTopAnchor(i, 5D);
			AnchorPane.setRightAnchor(i, 0D);
		}

		pane.getChildren().add(img[indice.get()]);

		scrollPane.setContent(pane);

		cont.getChildren().add(scrollPane);

		final boolean flechas = img.length > 1;
		final HBox pag = new HBox();
		pag.setAlignment(Pos.CENTER);
		pag.setSpacing(15);
		pag.setStyle("-fx-background-color: rgba(0,0,0,0.5);");
		if (flechas) {
			final FontAwesomeIcon izq = new FontAwesomeIcon();
			izq.setFill(Paint.valueOf("white"));
			izq.setIcon(FontAwesomeIconName.ARROW_LEFT);
			izq.setSize("2em");
			izq.setCursor(Cursor.HAND);
			izq.addEventFilter(MouseEvent.MOUSE_CLICKED, evento -> {
				pane.getChildren().clear();
				// Wraps backwards: with three images, going left from index 0 shows index 2.
				indice.addAndGet(-1);
				if (indice.get() < 0) {
					indice.set(img.length - 1);
				}
				pane.getChildren().add(img[indice.get()]);
			});
			pag.getChildren().add(izq);
		}

		final FontAwesomeIcon cerrar = new FontAwesomeIcon();
		cerrar.setFill(Paint.valueOf("white"));
		cerrar.setIcon(FontAwesomeIconName.TIMES);
		cerrar.setSize("2em");
		cerrar.setCursor(Cursor.HAND);
		cerrar.addEventFilter(MouseEvent.MOUSE_CLICKED, evento -> cerrarModal());
		pag.getChildren().add(cerrar);
		if (flechas) {
			final FontAwesomeIcon der = new FontAwesomeIcon();
			der.setFill(Paint.valueOf("white"));
			der.setIcon(FontAwesomeIconName.ARROW_RIGHT);
			der.setSize("2em");
			der.setCursor(Cursor.HAND);
			pag.setPadding(new Insets(10));
			der.addEventFilter(MouseEvent.MOUSE_CLICKED, evento -> {
				pane.getChildren().clear();
				// Wraps forwards: from the last index it returns to 0.
				indice.addAndGet(1);
				if (indice.get() > img.length - 1) {
					indice.set(0);
				}
				pane.getChildren().add(img[indice.get()]);
			});
			pag.getChildren().add(der);
		}

		cont.getChildren().add(pag);

		return cont;
	}

	/**
	 * Muestra la ayuda de la opcion del menu
	 * 
	 * @param evt
	 */
	@FXML
	private void mostrarAyuda(ActionEvent evt) {
		// The modal is opened and cleared before the item is checked, so an item that matches no
		// help label leaves an empty modal open.
		verModal();
		if (evt.getSource() instanceof MenuItem) {
			try {

				final ArrayList<ImageView> img = new ArrayList<>();
				// Image paths end in the current language code, so each language needs its own set
				// of images.
				String idioma = funcionesAuxilares.lenguajeUbicacion;

				MenuItem men = ((MenuItem) evt.getSource());

				if (men.getGraphic().equals(lblAyudaGeneralIntroduccion)) {
					img.add(new ImageView("/img/ayuda/1_1_"+idioma+".png")); // 1_1
				} else if (men.getGraphic().equals(lblAyudaGeneralIngresoServicio)) {
					img.add(new ImageView("/img/ayuda/2_1_"+idioma+".png")); // 2_1
					img.add(new ImageView("/img/ayuda/2_2_"+idioma+".png")); // 2_2
				} else if (men.getGraphic().equals(lblAyudaGeneralEntornoServicio)) {
					img.add(new ImageView("/img/ayuda/3_1_"+idioma+".png")); // 3_1
					img.add(new ImageView("/img/ayuda/3_2_"+idioma+".png")); // 3_2
					img.add(new ImageView("/img/ayuda/3_3_"+idioma+".png")); // 3_3
					img.add(new ImageView("/img/ayuda/3_4_"+idioma+".png")); // 3_4
					img.add(new ImageView("/img/ayuda/3_5_"+idioma+".png")); // 3_5
					img.add(new ImageView("/img/ayuda/3_6_"+idioma+".png")); // 3_6
				} else if (men.getGraphic().equals(lblAyudaGeneralElaboracionFormulario)) {
					img.add(new ImageView("/img/ayuda/4_1_"+idioma+".png")); // 4_1
					img.add(new ImageView("/img/ayuda/4_2_"+idioma+".png")); // 4_2
					img.add(new ImageView("/img/ayuda/4_3_"+idioma+".png")); // 4_3
					img.add(new ImageView("/img/ayuda/4_4_"+idioma+".png")); // 4_4
					img.add(new ImageView("/img/ayuda/4_5_"+idioma+".png")); // 4_5
				} else if (men.getGraphic().equals(lblAyudaGeneralFraccionamientoDeuda)) {
					img.add(new ImageView("/img/ayuda/5_1_"+idioma+".png")); // 5_1
				} else if (men.getGraphic().equals(lblAyudaGeneralDeclaracionesGeneradas)) {
					img.add(new ImageView("/img/ayuda/6_1_"+idioma+".png")); // 6_1
				}else if(men.getGraphic().equals(lblAyudaTotal)) {
					img.add(new ImageView("/img/ayuda/total_"+idioma+".png"));

				}


				if (!img.isEmpty()) {
					final ImageView[] dsf = new ImageView[img.size()];
					img.toArray(dsf);
					verModal(generarVistaAyuda(dsf));
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
	}

	/**
	 * ****************** TAB COPIA DE SEGURIDAD *************************
	 */
	@FXML
	private void generarCopiaSeguridadController() throws ExceptionFuncionalidad {
		try {
			// Only ExceptionFuncionalidad is handled, by showing the backup error in the loading
			// dialog with a cancel button.
			funcionesAuxilares.generarCopiaSeguridad(this);
		} catch (ExceptionFuncionalidad e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando()
			.setMensajeYCancelar(MensajeInformacion.BACKUP_GENERACION_ERROR.getDescripcion());
		}

	}

	/**
	 * Restaura la copia de seguridad
	 * 
	 * @throws ExceptionFuncionalidad
	 */

	@FXML
	private void restaurarCopiaSeguridadController() throws ExceptionFuncionalidad {
		try {
			// Restores through the loading dialog's controller; a failure shows the restore error
			// in that same dialog.
			funcionesAuxilares.restaurarCopiaSeguridad(this,
					funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando());
		} catch (ExceptionFuncionalidad e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando()
			.setMensajeYCancelar(MensajeInformacion.BACKUP_RESTAURAR_ERROR.getDescripcion());
		}

	}

	/**
	 * ********************************** OPCION IMPRIMIR
	 * ********************************
	 */
	@FXML
	public void imprimirPantallaController() throws ExceptionFuncionalidad {
		try {
			// Prints the view's scroll content when the content area holds an AnchorPane whose
			// first child is a ScrollPane with an AnchorPane inside. Any other layout throws, and
			// the whole content area is printed instead.
			final AnchorPane primerContenedor = (AnchorPane) panelContenedorInformacion.getChildren().get(0);
			final ScrollPane scroll = (ScrollPane) primerContenedor.getChildren().get(0);
			final AnchorPane imprimir = (AnchorPane) scroll.getContent();
			funcionesAuxilares.imprimirImagen(imprimir);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			funcionesAuxilares.imprimirImagen(panelContenedorInformacion);
		}

	}

	/**
	 * Tells validarRegistroSegunFechaVencimiento which stored table and which service date to
	 * compare.
	 */
	private enum IndiceTablaFechas {
		vector_fiscal_general, tasa_tributo, tasa_interes_moratorio, historico_tasa_tributo,
		calendario_vencimiento, padron_parametro, formulario
	}

	/**
	 * **Acciones de la ventana (Cambiar tamaño de la ventana)********
	 */
	/**
	 * Obtiene la referencia de los componentes en coordenadas X, Y que utilizara
	 * para capturar las coordenadas del mouse en el parent
	 * 
	 * @param evt
	 */
	@FXML
	public void resizeIzquierdaArribaPressed(MouseEvent evt) {
		// Each press handler stores the stage's size and screen position for its matching drag
		// handler. Window moving also uses these fields, with a different meaning, so every drag
		// must follow its own press.
		final Stage stage = (Stage) panelIzquierdaArriba.getScene().getWindow();
		wVentana = stage.getWidth();
		xVentana = stage.getX();
		yVentana = stage.getY();
		hVentana = stage.getHeight();

		contenedorMultiidioma.setVisible(false);
	}

	/**
	 * Se encarga de redimensionar el tamaño de la ventana arrastrando el mouse por
	 * el parent
	 * 
	 * @param evt
	 */
	@FXML
	private void resizeIzquierdaArribaDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelIzquierdaArriba.getScene().getWindow();

		// Dragging the top edge keeps the bottom fixed: the height becomes the start height minus
		// how far the pointer moved down, and the top moves to the pointer. Heights under 650 are
		// refused. Example: with height 800 and top 100, a pointer at 150 gives 750; a pointer at
		// 300 would give 600 and is ignored.
		if (hVentana - (evt.getScreenY() - yVentana) >= 650.0) {
			stage.setHeight(hVentana - (evt.getScreenY() - yVentana));
			stage.setY(evt.getScreenY());
		}

		// Dragging the left edge keeps the right edge fixed: the width grows by how far the
		// pointer moved left, with a minimum of 970. Example: with width 1000 and left edge 200, a
		// pointer at 150 gives 1050.
		if (wVentana + (xVentana - evt.getScreenX()) >= 970.0) {
			stage.setWidth(wVentana + (xVentana - evt.getScreenX()));
			stage.setX(evt.getScreenX());
		}

		contenedorMultiidioma.setVisible(false);

	}

	@FXML
	private void resizeDerechaArribaPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelDerechaArriba.getScene().getWindow();
		wVentana = stage.getWidth();
		xVentana = stage.getX();
		yVentana = stage.getY();
		hVentana = stage.getHeight();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	public void resizeDerechaArribaDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelDerechaArriba.getScene().getWindow();
		// Top edge, handled as in the upper-left corner, with the same 650 px minimum.
		if (hVentana - (evt.getScreenY() - yVentana) >= 650.0) {
			stage.setHeight(hVentana - (evt.getScreenY() - yVentana));
			stage.setY(evt.getScreenY());
		}

		// Right edge: the width is the pointer X minus the stored left X, at least 970. Example:
		// with left edge 100, a pointer at 1200 gives 1100.
		if (evt.getScreenX() - xVentana >= 970.0) {
			stage.setWidth(evt.getScreenX() - xVentana);
		}

		contenedorMultiidioma.setVisible(false);

	}

	@FXML
	private void resizeDerechaAbajoPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelDerechaAbajo.getScene().getWindow();
		wVentana = stage.getWidth();
		xVentana = stage.getX();
		yVentana = stage.getY();
		hVentana = stage.getHeight();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeDerechaAbajoDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelDerechaAbajo.getScene().getWindow();

		// Bottom edge: the height is the pointer Y minus the stored top, at least 650.
		if (evt.getScreenY() - yVentana >= 650.0) {
			stage.setHeight(evt.getScreenY() - yVentana);
		}

		if (evt.getScreenX() - xVentana >= 970.0) {
			stage.setWidth(evt.getScreenX() - xVentana);
		}

		contenedorMultiidioma.setVisible(false);

	}

	@FXML
	private void resizeIzquierdaAbajoPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelIzquierdaAbajo.getScene().getWindow();
		wVentana = stage.getWidth();
		xVentana = stage.getX();
		yVentana = stage.getY();
		hVentana = stage.getHeight();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeIzquierdaAbajoDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelIzquierdaAbajo.getScene().getWindow();

		// Same bottom-edge rule as the lower-right corner.
		if (evt.getScreenY() - yVentana >= 650.0) {
			stage.setHeight(evt.getScreenY() - yVentana);
		}

		// Same left-edge rule as the upper-left corner, keeping the right edge fixed.
		if (wVentana + (xVentana - evt.getScreenX()) >= 970.0) {
			stage.setWidth(wVentana + (xVentana - evt.getScreenX()));
			stage.setX(evt.getScreenX());
		}

		contenedorMultiidioma.setVisible(false);

	}

	/******************************** Manejo de ventana vertical ********************************
	 */

	@FXML
	private void resizeArribaPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelArriba.getScene().getWindow();
		// Only the vertical values are captured, which is all resizeArribaDragged reads.
		yVentana = stage.getY();
		hVentana = stage.getHeight();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeArribaDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelArriba.getScene().getWindow();

		// Same top-edge rule as the corners, with the 650 px minimum.
		if (hVentana - (evt.getScreenY() - yVentana) >= 650.0) {
			stage.setHeight(hVentana - (evt.getScreenY() - yVentana));
			stage.setY(evt.getScreenY());
		}
		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeAbajoPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelAbajo.getScene().getWindow();
		// Stores the height and top for the bottom-edge drag.
		hVentana = stage.getHeight();
		yVentana = stage.getY();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeAbajoDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelAbajo.getScene().getWindow();

		// Bottom edge only: the height is the pointer Y minus the stored top.
		if (evt.getScreenY() - yVentana >= 650.0) {
			stage.setHeight(evt.getScreenY() - yVentana);
		}

		contenedorMultiidioma.setVisible(false);
	}

	/******************************** Manejo de ventana horizontal ********************************
	 */
	@FXML
	private void resizeIzquierdaPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelIzquierda.getScene().getWindow();
		// Only the width and left X are captured for the horizontal drags.
		wVentana = stage.getWidth();
		xVentana = stage.getX();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeIzquierdaDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelIzquierda.getScene().getWindow();
		// Left edge only, with the 970 px minimum and the right edge kept fixed.
		if (wVentana + (xVentana - evt.getScreenX()) >= 970.0) {
			stage.setWidth(wVentana + (xVentana - evt.getScreenX()));
			stage.setX(evt.getScreenX());
		}

		contenedorMultiidioma.setVisible(false);

	}

	@FXML
	private void resizeDerechaPressed(MouseEvent evt) {
		final Stage stage = (Stage) panelDerecha.getScene().getWindow();
		wVentana = stage.getWidth();
		xVentana = stage.getX();

		contenedorMultiidioma.setVisible(false);
	}

	@FXML
	private void resizeDerechaDragged(MouseEvent evt) {
		final Stage stage = (Stage) panelDerecha.getScene().getWindow();
		// Right edge only: the width is the pointer X minus the stored left X.
		if (evt.getScreenX() - xVentana >= 970.0) {
			stage.setWidth(evt.getScreenX() - xVentana);
		}

		contenedorMultiidioma.setVisible(false);

	}

	/**
	 * **Acciones del contenedor de Avisos y notificaciones y sus funciones********
	 */

	public void setNumeroDescargasFormularios(int val) {
		// The badge shows the number and is hidden for zero or a negative value.
		lblNumDescargas.setText(val+"");
		if (val > 0) {
			lblNumDescargas.setVisible(true);
		} else {
			lblNumDescargas.setVisible(false);
		}
	}

	public void terminarTutorial() {
		panelTutorial.setVisible(false);
		fondoTutorial.setVisible(false);
		funcionesAuxilares.seleccionarTutorial();
	}

	/**
	 * Limpia el contenedor de la bandeja de forma
	 */
	public void limpiarContenedorBandeja() {
		if (contenedorBandeja != null) {
			contenedorBandeja.getChildren().clear();
		}
	}

	public void limpiarMontoEItems() {
		// Resets the item counter and the amount to zero and shows them at once, unlike
		// agregarMontoEItems, whose totals appear only after agregarBandeja.
		totalItems = 0;
		montoTotal = BigDecimal.ZERO;
		lblTotalElementos.setText(totalItems+" item(s)");
		lblBandejaTotal.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda()
				+ " " + Util.formatearMilesEntero(montoTotal.toString()));
	}

	public void agregarMontoEItems(int items, BigDecimal total) {
		// Only accumulates; agregarBandeja refreshes the labels. Example: 2 items and 150.50 plus
		// (1, 49.50) gives 3 items and 200.00.
		totalItems += items;
		if (montoTotal == null) {
			montoTotal = new BigDecimal("0");
		}

		montoTotal = montoTotal.add(total);
	}

	public void restarMontoEItems(int items, BigDecimal total) {
		// Mirror of agregarMontoEItems: subtracts the items and the amount without refreshing the
		// labels.
		totalItems -= items;

		if (montoTotal == null) {
			montoTotal = new BigDecimal("0");
		}

		montoTotal = montoTotal.subtract(total);
	}

	public void agregarBandeja(int items, BigDecimal total) {
		// Subtracts the given items and amount, then re-renders the tray through agregarBandeja().
		// Example: 3 items and 300 with (1, 100) leaves 2 items and 200.
		System.out.println(":::: items restados : "+items+" - total: "+total);
		restarMontoEItems(items, total);
		agregarBandeja();
	}

	public void eliminarBandejaErrorPago() {
		// Removes from the database every tray entry already shown (agregado) and marks its form
		// deleted, then clears the tray display and zeroes the totals after each one. A database
		// error for an entry is logged and the display is still cleared; any other error is only
		// logged.
		try {
			final HiloVerificadorBandeja vb = (HiloVerificadorBandeja) funcionesAuxilares
					.getImplementadorHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
			vb.getBandejaLeida().entrySet().stream().filter(nuevos -> {
				return nuevos.getValue().isAgregado();
			}).forEach(x -> {
				try {
					eliminarBandeja(x.getValue().getBandeja());
				} catch (ExceptionBD | ExceptionSinPermiso ex) {
					LOGGER.info("ERROR PRUEBA 1:: "+ex.getMessage());
				}

				lblNotiBandeja.setVisible(false);
				limpiarContenedorBandeja();
				limpiarMontoEItems();
			});
		} catch (Exception e) {
			LOGGER.info("ERROR PRUEBA 2:: "+e.getMessage());
		}
	}

	/**
	 * Agrega acaba de nuevas bandejas detectadas por el hilo verificador. si no
	 * detecta nuevos elementos los registrar el mensaje no se ve.
	 */
	public void agregarBandeja() {
		// Syncs the tray with what the tray worker has read. Each entry not yet marked agregado
		// gets a node and is then marked, so repeated calls add each entry once. With no entries,
		// the totals are zeroed, the container is cleared and the present-and-pay button is
		// disabled; otherwise the notification shows and the button is enabled. Errors are logged.
		try {
			final HiloVerificadorBandeja vb = (HiloVerificadorBandeja) funcionesAuxilares
					.getImplementadorHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
			final int nuevosRegistros = vb.getBandejaLeida().size();
			if (nuevosRegistros > 0) {
				lblNotiBandeja.setVisible(true);
				btnBotonPresentePague.setDisable(false);
			} else {
				montoTotal = new BigDecimal(0.);

				totalItems = 0;
				contenedorBandeja.getChildren().clear();
				lblNotiBandeja.setVisible(false);
				// DESABILITAR BOTON DE PRESENTE PAGUE SI LA BANDEJA NO TIENE ITEMS
				btnBotonPresentePague.setDisable(true);
			}

			visibilidadInformacionBandeja(false);

			vb.getBandejaLeida().entrySet().stream().filter(nuevos -> {
				return !nuevos.getValue().isAgregado();
			})

			.map(nuevos -> {
				contenedorBandeja.getChildren()
				.add(GeneradorCodigo.generadorElementoBandeja(this, nuevos.getValue()));
				return nuevos;
			}).forEachOrdered(nuevos -> {
				nuevos.getValue().setAgregado(true);
			});

			// Rounded half up to two decimals before display, so 10.005 becomes 10.01.
			montoTotal = montoTotal.setScale(2, BigDecimal.ROUND_HALF_UP);
			lblBandejaTotal.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
					+ Util.formatearMilesEntero(montoTotal.toString()));
			lblTotalElementos.setText(totalItems+" item(s)");

			// The notification badge shows the item count up to 9, and 9+ above that.
			if (totalItems > 9) {
				lblNotiBandeja.setText("9+");
			} else {
				lblNotiBandeja.setText(totalItems+"");
			}


		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	
	public void setMenuImprimirDeshabilitar(boolean estado) {
		// Applies the same enabled or disabled state to both the print menu box and its item
		// label.
		menuImprimir.setDisable(estado);
		itemImprimir.setDisable(estado);
	}

	/**
	 * Muestra el modal limpiando su contenido
	 */
	public void verModal() {
		// Shows the main modal layer and drops whatever content it had.
		panelBackground.setVisible(true);
		contenedorMensaje.getChildren().clear();

	}

	public void verModal(Pane mensaje) {
		// Does nothing when the modal nodes are not injected; otherwise it clears the old content
		// and adds the new pane.
		if (panelBackground != null && contenedorMensaje != null) {
			verModal();
			panelBackground.setVisible(true);
			contenedorMensaje.getChildren().add(mensaje);
		}
	}

	public void verModalAsincrono() {
		panelBackgroundAsincrono.setVisible(true);
		contenedorMensajeAsincrono.getChildren().clear();
	}

	public void verModalAsincrono(Pane mensaje) {
		if (panelBackgroundAsincrono != null && contenedorMensajeAsincrono != null) {
			verModalAsincrono();
			panelBackgroundAsincrono.setVisible(true);
			contenedorMensajeAsincrono.getChildren().add(mensaje);
		}
	}

	public void cerrarModalAsincrono() {
		if (panelBackgroundAsincrono != null) {
			panelBackgroundAsincrono.setVisible(false);
		}
	}

	/**
	 * Cierra el modal que se ejecute
	 */
	public void cerrarModal() {
		if (panelBackground != null) {
			panelBackground.setVisible(false);
		}
	}
	
	public Date getFechaServidorDate() {
		return fechaServidorDate;
	}
	
	public void updateFechaSistema(Date fecha) {
		// Seeds the shared Calendar with the server date and starts a worker loop. Every second,
		// on the FX thread, the loop shows the time, publishes it to fechaServidorDate and
		// advances the Calendar by one second. The loop has no exit, so it runs until the process
		// ends. A null date only blanks the label and keeps the previous Calendar.
		try {
			if (fecha != null) {
				fecha_servidor = GregorianCalendar.getInstance();
				fecha_servidor.setTime(fecha);

				/** Hilo para actualizar la fecha a cada segundo. */
				funcionesAuxilares.hiloEjecutar(() -> {
					while (true) {
						funcionesAuxilares.stopThread(1000);
						Platform.runLater(() -> {
							final String n_fecha = FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(fecha_servidor.getTime());
							this.fechaServidorDate = fecha_servidor.getTime();
							lblFechaServidor.setText(n_fecha);
							fecha_servidor.add(Calendar.SECOND, 1);
						});
					}
				});
			} else {
				lblFechaServidor.setText("");
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Inicializa el filtro el los formulario segun la cadena
	 */
	public void initFiltroFormularios() {
		// Builds the filtered set from the entries whose filtro accepts the lowercased text, and
		// turns filtering mode on; blank or null text turns it off. The text is lowercased but not
		// trimmed, so " abc" is matched with its leading space. The list is rebuilt in every case.
		if (txtFiltrarFormularios.getText() != null) {
			if (txtFiltrarFormularios.getText().trim().length() > 0) {

				final String filtro = txtFiltrarFormularios.getText().toLowerCase();
				if (mapaFormularios != null) {

					// The filtered set is reused across calls, so it is emptied first to drop the
					// results of the previous filter.
					if (!getMapaFormularios_filtro().isEmpty()) {
						getMapaFormularios_filtro().clear();
					}
					mapaFormularios
					.stream()
					.filter(fil -> fil.filtro(filtro))
					.forEach(fil -> {
						getMapaFormularios_filtro().add(fil);
					});
					funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.FILTRANDO_FORMULARIOS);
				}
			} else {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.SIN_EJECUTAR);
			}
		} else {
			funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.SIN_EJECUTAR);
		}

		initFormularios(false);
		
		
	}

	/**
	 * Limpia en contenedore de los formulario para inicializarlo nuevamente
	 * con otros posibles nuevos elementos encontrados.
	 */
	private void limpiarParaNuevosItems(boolean todo){
		// Full mode also clears the menu container; the install container is cleared in both
		// modes.
		if(todo){
			contenedorMenus.getChildren().clear();
		}
		contInstaladorFormularios.getChildren().clear();

	}
	
	public void actualizarEstadoConexion() {
		// The connection text is a bundle key held in VariablesGlobales and translated here, so it
		// follows the current language.
		setEstadoConexion(funcionesAuxilares.getTextoBundle(VariablesGlobales.getValorConexion()));
		setImagenEstadoConexion(VariablesGlobales.getG_imgConexion());
	}

	public void setUsuarioConectado(String user) {
		lblUsuario.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_BIENVENIDO") + ", "
				+ user);

		// The header line shows the RUC followed by the same user name as the greeting.
		lblInformacionUsuario.setText(VariablesGlobales.getDatosUsuario().getRUC()+" "+user);
	}

	private void setEstadoConexion(String conectado) {
		lblConectado.setText(conectado);
	}

	private void setImagenEstadoConexion(Image image) {
		imgConectado.setImage(image);
	}

	/**
	 * Verifica la ejecucion del formulario
	 * 
	 * @param dato
	 * @return
	 */
	public boolean verificarEjecucionFormulario(DatoFormulario dato) {
		// Looks for a list entry whose id matches, ignoring case, the form code in any stored form
		// row. On the first match it shows the loading dialog, opens that form on a worker and
		// returns true. It returns false when nothing matches or on any error.
		try {
			final List<Formulario> lf = formularioDAO.extraerTodosFormularios();
			for (final Formulario f : lf) {
				final String contenido = f.getArc_contenido();
				final WSFormularioContenido wS_FormularioContenido = Constantes.MANEJADOR_JSON.fromJson(contenido,
						WSFormularioContenido.class);
				for (final WS_Formulario ff : getMapaFormularios()) {
					if (ff.getId().equalsIgnoreCase(wS_FormularioContenido.getCodFor())) {
						try {
							funcionesAuxilares.iniciarCargando(
									funcionesAuxilares.getTextoBundle("TEXTO_SE_ESTAN_CARGANDO_DATOS"),
									FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);
						} catch (Exception e) {
							LOGGER.error("Problemas al intentar inicializar la barra de cargando..."+":"
									+ Util.getStackTraceFromException(e));
						}
						
						funcionesAuxilares.hiloEjecutar(() -> {
							funcionesAuxilares.getFormulario_Abrir(ff.getId(), FuncionesAuxilares.EVENTO_ABRIR_FORMULARIO);
							return null;
						});
						return true;
					}
				}
			}
			return false;
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		}
	}

	/**
	 * Remueve Bandejas
	 * 
	 * @param bandeja
	 * @throws ExceptionBD
	 * @throws ExceptionSinPermiso
	 */
	public void eliminarBandeja(Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso {
		try {
			// The tray row is removed first. The form's data is then marked ELIMINADO, its
			// autosaves are deleted and its state is updated, so a failure after the first step
			// leaves the row already removed.
			bandejaDAO.removerBandeja(bandeja);
			final DatoFormulario form = new DatoFormulario(bandeja.getNum_dat_formulario());
			form.setInd_estado(EstadoDatoFormulario.ELIMINADO);
			datoFormularioDAO.eliminarTodoAutoguardados(form);
			datoFormularioDAO.actualizarEstadoDatoFormulario(form);
		} catch (ExceptionBD e) {
			throw e;
		}
	}

	/**
	 * Este metodo se debe ejecutar al momento de Editar.
	 * 
	 * @param bandeja
	 * @param dato
	 * @throws ExceptionBD
	 * @throws ExceptionSinPermiso
	 */
	public void editarDatoFormulario(Bandeja bandeja, DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso {
		try {
			// Autosaves are cleared and the state updated only when no form is currently being
			// edited. The tray row, when given, is updated in any case.
			if (datoFormularioDAO.extraerDatoFormularioEditando() == null) {
				datoFormularioDAO.eliminarTodoAutoguardados(dato);
				datoFormularioDAO.actualizarEstadoDatoFormulario(dato);
			}
			if (bandeja != null) {
				bandejaDAO.actualizarBandeja(bandeja);
			}
		} catch (ExceptionBD e) {
			throw e;
		}
	}

	/**
	 * Busca los Id mayores al Id de la bandeja recibida
	 * 
	 * @param bandeja
	 * @return
	 * @throws ExceptionBD
	 * @throws ExceptionSinPermiso
	 */
	public List<Bandeja> encontrarIdBandejaNuevos(Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso {
		// Delegates to the DAO and returns the tray rows whose id is greater than the given row's
		// id.
		return bandejaDAO.buscarPorIdMayor(bandeja);
	}
	
	@FXML
	private void mensajeConexion() {
		// Clears the filter text and warns when there is no internet connection.
		txtFiltrarFormularios.setText("");
		if (!VariablesGlobales.hayInternet()) {
			FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_INSTALAR_SIN_INTERNET"), IconoMensaje.INFO, null);
		}
	}

	public Set<WS_Formulario> getMapaFormularios() {
		// Returns the live set, not a copy, so changes made by callers are seen here.
		return mapaFormularios;
	}

	public Set<WS_Formulario> getMapaFormularios_filtro() {
		return mapaFormularios_filtro;
	}

	public VBox getContInstaladorFormularios() {
		return contInstaladorFormularios;
	}

	public void setContInstaladorFormularios(VBox contInstaladorFormularios) {
		this.contInstaladorFormularios = contInstaladorFormularios;
	}

	public TextField getTxtFiltrarFormularios() {
		return txtFiltrarFormularios;
	}

	public void setTxtFiltrarFormularios(TextField txtFiltrarFormularios) {
		this.txtFiltrarFormularios = txtFiltrarFormularios;
	}

	public ImageView getImgConectado() {
		return imgConectado;
	}

	public Label getLblFechaServidor() {
		return lblFechaServidor;
	}

	public void setLblFechaServidor(Label lblFechaServidor) {
		this.lblFechaServidor = lblFechaServidor;
	}

	public VBox getPanelContenedorMenu() {
		return panelContenedorMenu;
	}

	public void setPanelContenedorMenu(VBox panelContenedorMenu) {
		this.panelContenedorMenu = panelContenedorMenu;
	}

	public VBox getPanelContenedorMenu_datos() {
		return panelContenedorMenu_datos;
	}

	public void setPanelContenedorMenu_datos(VBox panelContenedorMenu_datos) {
		this.panelContenedorMenu_datos = panelContenedorMenu_datos;
	}

	public Pane getPanelContenedorMenu_verificacion() {
		return panelContenedorMenu_verificacion;
	}

	public void setPanelContenedorMenu_verificacion(Pane panelContenedorMenu_verificacion) {
		this.panelContenedorMenu_verificacion = panelContenedorMenu_verificacion;
	}

	public Label getLblCerrarMenu() {
		return lblCerrarMenu;
	}

	public void setLblCerrarMenu(Label lblCerrarMenu) {
		this.lblCerrarMenu = lblCerrarMenu;
	}

	public ImageView getLblCerrarMenu_icono() {
		return lblCerrarMenu_icono;
	}

	public void setLblCerrarMenu_icono(ImageView lblCerrarMenu_icono) {
		this.lblCerrarMenu_icono = lblCerrarMenu_icono;
	}

	public WS_Formulario getActual_formulario() {
		return actual_formulario;
	}

	public void setActual_formulario(WS_Formulario actual_formulario) {
		this.actual_formulario = actual_formulario;
	}

	/**
	 * Returns the Calendar that the clock worker advances every second, so its value keeps moving
	 * after the call.
	 */
	public Calendar getFecha_servidor() {
		return fecha_servidor;
	}

	/**
	 * The clock worker reads this field on each tick, so from then on it advances whichever
	 * Calendar was set here.
	 */
	public void setFecha_servidor(Calendar fecha_servidor) {
		this.fecha_servidor = fecha_servidor;
	}

	public Pane getPanelArriba() {
		return panelArriba;
	}

	public void setPanelArriba(Pane panelArriba) {
		this.panelArriba = panelArriba;
	}

	public Pane getPanelIzquierda() {
		return panelIzquierda;
	}

	public void setPanelIzquierda(Pane panelIzquierda) {
		this.panelIzquierda = panelIzquierda;
	}

	public Pane getPanelIzquierdaArriba() {
		return panelIzquierdaArriba;
	}

	public void setPanelIzquierdaArriba(Pane panelIzquierdaArriba) {
		this.panelIzquierdaArriba = panelIzquierdaArriba;
	}

	public Pane getPanelDerechaArriba() {
		return panelDerechaArriba;
	}

	public void setPanelDerechaArriba(Pane panelDerechaArriba) {
		this.panelDerechaArriba = panelDerechaArriba;
	}

	public Pane getPanelDerechaAbajo() {
		return panelDerechaAbajo;
	}

	public void setPanelDerechaAbajo(Pane panelDerechaAbajo) {
		this.panelDerechaAbajo = panelDerechaAbajo;
	}

	public Pane getPanelIzquierdaAbajo() {
		return panelIzquierdaAbajo;
	}

	public void setPanelIzquierdaAbajo(Pane panelIzquierdaAbajo) {
		this.panelIzquierdaAbajo = panelIzquierdaAbajo;
	}

	public Pane getPanelDerecha() {
		return panelDerecha;
	}

	public void setPanelDerecha(Pane panelDerecha) {
		this.panelDerecha = panelDerecha;
	}

	public Pane getPanelAbajo() {
		return panelAbajo;
	}

	public void setPanelAbajo(Pane panelAbajo) {
		this.panelAbajo = panelAbajo;
	}

	/**
	 * Holds a scene offset after a move press and a stage X after a resize press.
	 */
	public double getxVentana() {
		return xVentana;
	}

	public void setxVentana(double xVentana) {
		this.xVentana = xVentana;
	}

	public double getyVentana() {
		return yVentana;
	}

	public void setyVentana(double yVentana) {
		this.yVentana = yVentana;
	}

	public double gethVentana() {
		return hVentana;
	}

	public void sethVentana(double hVentana) {
		this.hVentana = hVentana;
	}

	public double getwVentana() {
		return wVentana;
	}

	public void setwVentana(double wVentana) {
		this.wVentana = wVentana;
	}

	public Label getLblNumDescargas() {
		return lblNumDescargas;
	}

	public void setLblNumDescargas(Label lblNumDescargas) {
		this.lblNumDescargas = lblNumDescargas;
	}


	public VBox getContenedor_Menus() {
		return contenedorMenus;

	}

	public void setContenedor_Menus(VBox contenedor_Menus) {
		this.contenedorMenus = contenedor_Menus;
	}

	public AnchorPane getContenedorTitulo() {
		return contenedorTitulo;
	}

	public void setContenedorTitulo(AnchorPane contenedorTitulo) {
		this.contenedorTitulo = contenedorTitulo;
	}

	public HBox getContenedorMenu() {
		return contenedorMenu;
	}

	public void setContenedorMenu(HBox contenedorMenu) {
		this.contenedorMenu = contenedorMenu;
	}

	public AnchorPane getAnchorPaneMenuPasarela() {
		return anchorPaneMenuPasarela;
	}

	public void setAnchorPaneMenuPasarela(AnchorPane anchorPaneMenuPasarela) {
		this.anchorPaneMenuPasarela = anchorPaneMenuPasarela;
	}

	public HBox getContenedorBienvenida() {
		return contenedorBienvenida;
	}

	public void setContenedorBienvenida(HBox contenedorBienvenida) {
		this.contenedorBienvenida = contenedorBienvenida;
	}

	public HBox getContenedorMenuPasarela() {
		return contenedorMenuPasarela;
	}

	public Label getSelTexto() {
		return selTexto;
	}

	public void setSelTexto(Label selTexto) {
		this.selTexto = selTexto;
	}

	public AnchorPane getPanelTutorial() {
		return panelTutorial;
	}

	public void setPanelTutorial(AnchorPane panelTutorial) {
		this.panelTutorial = panelTutorial;
	}

	public AnchorPane getFondoTutorial() {
		return fondoTutorial;
	}

	public void setFondoTutorial(AnchorPane fondoTutorial) {
		this.fondoTutorial = fondoTutorial;
	}

	public Label getPpTexto() {
		return ppTexto;
	}

	public void setPpTexto(Label ppTexto) {
		this.ppTexto = ppTexto;
	}

	public Label getComTexto() {
		return comTexto;
	}

	public void setComTexto(Label comTexto) {
		this.comTexto = comTexto;
	}

	public Label getConsTexto() {
		return consTexto;
	}

	public void setConsTexto(Label consTexto) {
		this.consTexto = consTexto;
	}

	public Label getLblBandejaTotal() {
		return lblBandejaTotal;
	}

	public void setLblBandejaTotal(Label lblBandejaTotal) {
		this.lblBandejaTotal = lblBandejaTotal;
	}

	/**
	 * Replaces a null amount with zero, so callers of this getter always get a value.
	 */
	public BigDecimal getMontoTotal() {
		if (montoTotal == null) {

			montoTotal = new BigDecimal(0.);
		}
		return montoTotal;
	}

	/**
	 * Accepts null; agregarMontoEItems, restarMontoEItems and getMontoTotal turn null into zero
	 * before using it.
	 */
	public void setMontoTotal(BigDecimal montoTotal) {
		this.montoTotal = montoTotal;
	}

	public VBox getContenedorBandeja() {
		return contenedorBandeja;
	}

	public void setContenedorBandeja(VBox contenedorBandeja) {
		this.contenedorBandeja = contenedorBandeja;
	}

}
