package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;
import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.util.StringConverter;
import com.google.gson.reflect.TypeToken;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaSugeridaFinalBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaSugeridaFinalPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CoeficienteIGVPeriodoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetalleCoeficienteIGVBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetallePagoPrevioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetallePagoPrevioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.InteresMoratorioParam;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaError;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetePercIGVList;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetencionesPercepcionesIgvPK;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.Severidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracionFormatoCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngreso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSResumenCasillaContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuarioUbigeo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionCambioRegimen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IErrorFormularioDao;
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CalculoInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EncriptadoAES;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.PadronIgvJusto;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RespuestaFormularioExport;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoEscrituraLog;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TributoTipoCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaAlfanumericoFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaFocusFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoRepetidoPagoPrevio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.EnvioLogParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloAutoguardado;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ListenerCasillas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPerBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPiBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionesBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.RetencionesBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	/**
	 * Static, so it is shared by all instances and is not written out when the controller is
	 * serialized.
	 */
	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

	@FXML
	private VBox contenedorErrores;

	@FXML
	private Label lblNumeroErrores;

	@FXML
	private Label lblErrores;

	@FXML
	private FontAwesomeIcon iconoErrores;

	@FXML
	private AnchorPane ventanaErrores;

	@FXML
	private AnchorPane panel_prorroga;

	@FXML
	private AnchorPane node_tab_det_deu_title_pane_extra;

	@FXML
	private ScrollPane scrollContenedorErrores;

	/**
     * Boton para siguiente pantalla del formulario de la IU principal.
     */
	@FXML
	private Button btn_principal_siguiente1;

	@FXML
	private Label lbltituloAfectacionRegimenRenta, lblNombreFormulario, lblcasilla_839_843;

	@FXML
	private Label lblMensajeINF008, lblSrINF008, lblSrMensajePrincipal, lblMensajePrincipal, lblMensajePrincipalBandeja, label_301;

	/**
	 * These are public, so code outside this class can reach them and replace them after
	 * injection.
	 */
	@FXML
	public TabPane tab_pane_principal, tab_det_dec_igv_principal, tab_det_dec_principal;

	@FXML
	public Tab tab_det_dec, tab_det_deu, tab_inf_gen, tab_det_dec_igv_ventas, tab_det_dec_igv_compras, tab_det_dec_ivap, tab_det_dec_renta, tab_det_dec_igv;

	@FXML
	private Button btn_principal_agregar6, btn_recuperar_preliminar, btn_importar, btn_limpiar, btnMensajeINF008, btnMensajePrincipal;

	@FXML
	private Pane pop_up_background, pop_up_background2;

	@FXML
	private VBox pop_up_content, pop_up_content2;

	@FXML
	private AnchorPane pop_up_content_principal, pop_up_content2_principal, panel_principal, anchor_princ_ventas,
			anchor_princ_compras, anchor_princ_ivap, anchor_princ_simplificada, anchor_princ_dete_deuda,
			anchor_princ_renta, anchor_aplicacion_saldo_favor, anchorPane_casilla_865, anchorPane_casilla_607,
			anchorPane_casilla_839_843, AnchorPane_casilla_362_363_364, anchorPane_Casilla_361,
			anchorPane_casilla_0001, anchorPane105, anchorPane109;

	@FXML
	private ScrollPane scroll_pane;

	@FXML
	private TitledPane tab_det_deu_title_pane;

	@FXML
	private TextField txt_casilla_100, txt_casilla_102, txt_casilla_101, txt_casilla_103, txt_casilla_108,
						txt_casilla_362, txt_casilla_364, txt_casilla_100_s, txt_casilla_101_s, txt_casilla_131_s,
						txt_casilla_107_s, txt_casilla_108_s, txt_casilla_178_s;

	@FXML
	private TextField txt_casilla_172, txt_casilla_179, txt_casilla_326, txt_casilla_176, txt_casilla_327,
						txt_casilla_165, txt_casilla_305, txt_casilla_347, txt_casilla_328, txt_casilla_306,
						txt_casilla_164, txt_casilla_168, txt_casilla_171, txt_casilla_352, txt_casilla_304,
						txt_casilla_351, txt_casilla_303, txt_casilla_145, txt_casilla_353, txt_casilla_302,
						txt_casilla_344, txt_casilla_345, txt_casilla_343, txt_casilla_342, txt_casilla_307,
						txt_casilla_324, txt_casilla_319, txt_casilla_317, txt_casilla_185, txt_casilla_315,
						txt_casilla_380, txt_casilla_340, txt_casilla_178;

	@FXML	private TextField txt_casilla_122, txt_casilla_120, txt_casilla_114, txt_casilla_113, txt_casilla_107,
						txt_casilla_163, txt_casilla_161, txt_casilla_112, txt_casilla_109, txt_casilla_105,
						txt_casilla_127, txt_casilla_106, txt_casilla_110, txt_casilla_111, txt_casilla_116,
						txt_casilla_119, txt_casilla_173, txt_casilla_115, txt_casilla_117, txt_casilla_131,
						txt_casilla_140, txt_casilla_160, txt_casilla_162, txt_casilla_169, txt_casilla_182,
						txt_casilla_189, txt_casilla_184, txt_casilla_187, txt_casilla_188, txt_casilla_312,
						txt_casilla_301, txt_casilla_341, txt_casilla_681, txt_casilla_682, txt_casilla_683;

	@FXML
	private VBox igv_ventas_vbox, igv_compras_vbox, renta_vbox, vbox_principal, impuestos1_vbox,
						impuestos2_vbox, informacion_general_vbox;

	@FXML
	private HBox determi_deuda_titulo_hbox, determi_deuda_titulo_hbox_extra;

	@FXML
	private HBox determi_deuda_row1_hbox, determi_deuda_row2_hbox, determi_deuda_row3_hbox, determi_deuda_row10_hbox,
					determi_deuda_row13_hbox, determi_deuda_row14_hbox, determi_deuda_row15_hbox, determi_deuda_row16_hbox,
					determi_deuda_row17_hbox, determi_deuda_row4_hbox, determi_deuda_row5_hbox, determi_deuda_row6_hbox,
					determi_deuda_row7_hbox, determi_deuda_row8_hbox, determi_deuda_row9_hbox, determi_deuda_row11_hbox,
					determi_deuda_row12_hbox;

	@FXML
	private HBox contenedorMensajeINF008, contenedorMensajePrincipal;

	/**
	 * The txt_ prefix does not mean a TextField: this one is a DatePicker, and casillas 895 and
	 * 886 below are ComboBoxes. Read its value through the control's own type.
	 */
	@FXML
	private DatePicker txt_casilla_363;

	/**
     * Tipo de declaracion seleccionado */
	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;

	/**
     * Casilla886 Tipo de moneda de la declaración.
     */
	@FXML
	private ComboBox<TipoMoneda> txt_casilla_886;

	@FXML
	private RadioButton txt_casilla_888_si, txt_casilla_888_no, txt_casilla_887_010101, txt_casilla_887_010101C,
						txt_casilla_867_010106, txt_casilla_861_030301, txt_casilla_861_031101, txt_casilla_861_031201,
						txt_casilla_861_033101,txt_casilla_861_034101, txt_casilla_861_030301C, txt_casilla_866_si,
						txt_casilla_866_no,		txt_casilla_361_no,	txt_casilla_361_si, txt_casilla_839_no,
						txt_casilla_839_si, txt_casillla_607_no, txt_casillla_607_si, txt_casilla_865_si,
						txt_casilla_865_no, txt_casilla_391_no, txt_casilla_391_si, txt_casillla_0001_no,
						txt_casillla_0001_si;

	/**
	 * Radio buttons exclude each other only within a shared ToggleGroup. A button in none of these
	 * groups can be selected on its own.
	 */
	@FXML
	private ToggleGroup bgr3, bgr2, bgr1, bgr411, bgr412, bgr4111, bgr411111, bgr411112, bgr411113, bgrprorroga,
						bgr4111121;

	/**
	 * Public and true by default: messages are shown unless a caller turns this off.
	 */
	public boolean mostrarMensaje = true;

	/**
	 * Verificador de primer inicio del sistema.
	 **/
	private boolean inicio_sistema = false;

	/**
	 * Counts errors from 0 for this controller instance. It starts at zero again only when a new
	 * instance is built.
	 */
	private int numero_Errores = 0;

    private ObservableList<TipoMoneda> itemsTipoMoneda;

	/**
	 * Starts as an empty string rather than null.
	 */
	private String dj_Completa_Simplificada = "";

	/**
	 * Dialog size and scroll position default to 0.0 until assigned.
	 */
	private double width_dialog, height_dialog, position_scroll;

	/**
     * indicador tipo del moneda.
     */
	private String indicadorTipoMoneda;

	/**
     * Ingresos netos.
     */
	private WSIngresosNetos ingresosNetos;

	/**
	 * LocalDate.now() runs once, when the controller is built, so this date stays fixed for the
	 * controller's whole life and does not roll over at midnight.
	 */
	public LocalDate fechaactual = LocalDate.now();

	/**
	 * These start at 0 until assigned, so 0 cannot be told apart from a value that was never set.
	 */
	private int int_casilla889, int_casilla887, int_casilla861, int_casilla895, int_casilla005, int_casilla867, int_casilla056,
			int_casilla898;

	/**
	 * Despite the int_ prefix these are Strings. int_casilla392 starts as seven zero characters
	 * and int_casilla_391 as an empty string, while int_casilla874 and int_casilla871 start as
	 * null, so checks on them must handle null.
	 */
	private String int_casilla874, int_casilla392 = "0000000", int_casilla_391 = "", int_casilla871;

	/**
	 * Created up front so these maps are never null. Keys are Strings, and putting an existing key
	 * replaces its entry.
	 */
	private final Map<String, CasillaGenerica> listaNoRequeridosIvap = new HashMap<>();
	private final Map<String, CasillaGenerica> listaNoRequeridosIGV = new HashMap<>();
	
	private String ind_retenciones, nombreTributoAfectacion, tipo_declaracion;

	private List<WSErrorFormulario> listErrorFormulario;

	private IDatoFormularioDAO datoFormularioDAO;
	private IFormularioDAO formularioDAO;
	private IBandejaDAO bandejaDAO;
	private IParametroUsuarioDAO parametroUsuarioDAO;
	/**
	 * This field and vectorFiscalParticularDAO below have the same interface type. Each is
	 * assigned on its own, and setting one leaves the other unchanged.
	 */
	private IVectorFiscalParticularDAO parametroVectorFiscalParticularDAO;
	private ICalendarioFechaVencimientoEspecialDAO calendarioFechaVencimientoEspecialDAO;
	private ICalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO;
	private ITasaPorTributoDAO tasaPorTributoDAO;
	private IHistorioTasaTributoDAO historioTasaTributoDAO;
	private IVectorFiscalParticularDAO vectorFiscalParticularDAO;
	private IVectorFiscalGeneralDAO vectorFiscalGeneralDAO;
	private IPadronParametroDAO padronParametroDAO;
	private IErrorFormularioDao errorFormularioDao;
	private IParamConfigDAO paramConfigDAO;
	private IParamDetaDAO paramDetaDAO;
	private ITasaInteresMoratorioDAO tasaInteresMoratorioDAO;
	
	/**
     * Datos completos del periodo.
     */
	private RespuestaBean<WSDatosPeriodo> datosPeriodo;

	/**
     * Datos completos del coeficiente igv.
     */
	private RespuestaBean<List<WSCoeficienteIGV>> coeficienteIGV;

	/**
     * Datos completos del indicador coeficiente.
     */
	private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;

	private RespuestaError<List<WSValidacionCambioRegimen>> validacionCambioRegimen;

	private WSResumenCasillaContenido resumenCasillaContenido;

	private WSParametroUsuario parametroUsuarioContenido;

	private List<WSVectorFiscalContribuyente> VectoFiscalParticular;
	
	private List<WSVectorFiscalGeneral> vectoFiscalGenerals;

	private WSHistoricoDeclaracion vectoHistoricoDeclaracion;
	
	/**
	 * Null until assigned; lookups then return null.
	 */
	private List<WSDefinicionCasilla> wS_DefinicionCasillas;
	
	private WSFormularioContenido formularioServicio;

	private List<WSCalendarioVencimientoEspecial> calendarioVencimientoEspecial;

	/**
     * Form data being edited. When it is non-null, cancelling either UIT dialog removes it through
     * the DAO.
     */
	private DatoFormulario datoFormulario;

	private Formulario formularioBD;

	private Map<String, String> contenidoAutoguardado;

	private HiloAutoguardado hiloAutoguardado;

	/**
     * Reset to 0 by cargandoResumenCasilla and copied into each boleta's IndValLib.
     */
	private int indValLib_interna = 0;

	/**
	 * These start as empty strings, not null, so string operations on them work before any
	 * assignment.
	 */
	private String codTriAlt = "", codTriBaj = "", codTriAlt_aux = "";

	/**
	 * Fixed prompt texts. The wording is shown to the user as written here, so editing these
	 * changes what the user sees.
	 */
	private static final String MENSAJE_PERDIDA_AL_30_ABRIL = "Pérdidas actualizado al 30 de abril de este ejercicio?";
	private static final String MENSAJE_PERDIDA_AL_31_JULIO = "Pérdidas actualizado al 31 de julio para este ejercicio?";
	private static final String MENSAJE_PERDIDA_AL_31_JULIO_SUSPENDE_PAGOS = "Pérdidas actualizado al 31 de julio con el que suspende sus pagos a cuenta?";
    /**
     * When true, a summary of the boxes is available and is used to refill 116, 117 and 119.
     */
    private boolean resumen_Casilla=false;
    private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden = new HashMap<>();
    private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden_no_grabadas = new HashMap<>();
    /**
     * Nodes taken out of igv_compras_vbox, kept by position so they can be shown again.
     */
    private final Map<Integer, Node> igv_compras_vbox_nodes_hidden;
    private final Map<Integer, Node> impuesto_1_hidden;
    private final Map<Integer, Node> impuesto_2_hidden;
    private final Map<Integer, Node> informacion_general_hidden;
    private final Map<Integer, Node> regimen_amazonia_hidden;
    private final Map<Integer, Map<Integer, Node>> determi_deuda_ivap_map = new HashMap<>();
    private final Map<Integer, Map<Integer, Node>> determi_deuda_igv_map = new HashMap<>();
    private final Map<Integer, Map<Integer, Node>> determi_deuda_renta_map = new HashMap<>();
    /**
     * These three formatters differ only in field order and separator: year first with a dash,
     * month first with a dash, and month first with a slash. Parsing a period with the wrong one
     * fails.
     */
    private final DateTimeFormatter formatteryyyyMM = DateTimeFormatter.ofPattern("yyyy-MM");
    private final DateTimeFormatter formatterMMYYYY_GUION = DateTimeFormatter.ofPattern("MM-yyyy");
    private final DateTimeFormatter formatterMMYYYY_SLASH = DateTimeFormatter.ofPattern("MM/yyyy");
    public static String version = "1.7";
    public Informacion INFORMACION_FORMULARIO;
    /**
     * lista de tributos afectos.
     */
    private List<String> listTributosAfecto = new ArrayList<>();
    Map<String, Date> mapFechaVencimiento = new HashMap<>();
    /**
   * Starts empty, so the first completed load fetches the rates. After that they are fetched again
   * only if the map is empty.
   */
    private Map<String, BigDecimal> listTasasTributos = new HashMap<>();
    /**
     * fecha de vencimiento.
     */
    Date fechaVencimientoPeriodoRegistrado = null;
    private boolean tieneRegimenRenta = false;
    /**
     * Value the type combo is restored to when a SUSTITUTORIA or RECTIFICATORIA is rejected by
     * date.
     */
    private TipoDeclaracion.ElementoTipoDeclaracion declaracionDeterminada;
    RadioButton radioTabRentaSelect = new RadioButton();
    int countTabRenta = 0;
    int countTabCompra = 0;
    int countEdita = 0;
    int countRecuperaPreliminar = 0;
    /**
     * Counts calls that found a complete history; the prompt fires only when it reaches 1.
     */
    int countDeclaracionAtenrior = 0;
    /**
     * Value 0 puts the boleta sum into the header amount. The default 1 zeroes the header amount
     * and every declared tribute's mtoPagtot.
     */
    int indicadorDesgloseBoleta = 1;
    boolean entroPercepcionP = false;
    boolean entroPercepcionPI = false;
    BigDecimal exportacionesEmbarcadas = null;
    BigDecimal porcentajeRenta = null;
    /**
     * BigDecimal.valueOf goes through Double.toString. So 0.01 stays exactly 0.01, not the binary
     * approximation new BigDecimal(0.01) would give, and 5E06 becomes 5000000.0 with scale 1.
     */
    private BigDecimal ingresosNetosCalculados = BigDecimal.valueOf(5E06);
    private BigDecimal uit = BigDecimal.valueOf(3950.0);
    /**
     * BigDecimal.valueOf(double) goes through Double.toString, so this holds exactly 0.01 (scale
     * 2) rather than the binary approximation of 0.01.
     */
    private BigDecimal tasaMype = BigDecimal.valueOf(0.01);
    /**
     * Index of the main tab last accepted: 0 information general, 1 determination of the
     * declaration, 2 determination of the debt.
     */
    int tabActivo = 0;
    @FXML private Button btn_principal_atras2;
    @FXML private Button btn_principal_siguiente2;
    @FXML private Button btn_principal_atras3;
    @FXML private Button btn_principal_siguiente3;
    @FXML private Button btn_principal_atras4;
    @FXML private Button btn_principal_siguiente4;
    @FXML private Button btn_principal_atras5;
    @FXML private Button btn_principal_siguiente5;
    @FXML private Button btn_principal_atras6;
    @FXML private Button btn_principal_validar6;
    @FXML private Hyperlink lblTextoRentaEstadoGananciaPerdidaPDT;
    @FXML private Hyperlink lblTextoRentaSuspendioPagos;
    @FXML private Hyperlink lblTextoRentaCoeficientePDT625;
    @FXML private Hyperlink lblTextoRentaPresentadoFormulario625;
    @FXML private Label lblTextoDeterminacionDeudaImpuestoTemporal;
    @FXML private Label lblTextoDeterminacionDeudaOtrosCreditos;
    @FXML private Label lblTextoDeterminacionDeudaPagosPrevios;
    @FXML private Label lblTextoDeterminacionDeudaInteresMoratorio;
    @FXML private Label lblTextoDeterminacionDeudaTotalDeudaTributaria;
    @FXML private Label lblTextoDeterminacionDeudaImportePagar;
    @FXML private Label lblTextoDeterminacionDeudaAcogimientoProrrogaTitulo;
    @FXML private Label lblTextoDeterminacionDeudaAcogimientoProrrogaPregunta;
    @FXML private Label lblTextoDeterminacionDeudaSaldoRetencionesNoAplicadas;
    @FXML private Label lblTextoDeterminacionDeudaCompensacionSaldoFavor;
    @FXML private Label lblTextoDeterminacionDeudaRetenciones;
    @FXML private Label lblTextoDeterminacionDeudaSaldoRetencionesPeriodoAnteriores;
    @FXML private Label lblTextoDeterminacionDeudaImpuestoResultante;
    @FXML private Label lblTextoDeterminacionDeudaSaldoFavor;
    @FXML private Label lblTextoDeterminacionDeudaTributoPagar;
    @FXML private Label lblTextoDeterminacionDeudaPercepconesPeriodo;
    @FXML private Label lblTextoDeterminacionDeudaSaldoPercepcionesPeriodosAnteriores;
    @FXML private Label lblTextoDeterminacionDeudaSaldoPercepcionesNoAplicadas;
    @FXML private Label lblPase2;
    @FXML private Label lblDescripcionPase;
    @FXML private Label lblTabInformacionGeneral;
    @FXML private Label lblTabDetalleDeclaracion;
    @FXML private Label lblTabDeterminacionDeuda;
	@FXML private Label	lblTextoPeriodoTributario;
	@FXML private Label	lblTextoTipoDeclaracion;
	@FXML private Label	lblTextoTipoMoneda;
	@FXML private Label	lblTextoPeriodo;
	@FXML private Label	lblTextoDeclaracion;
	@FXML private Label	lblTextoMoneda;
	@FXML private Label	lblTextoDeclaracionSinMovimiento;
	@FXML private Label	lblTextoTituloIGV;
	@FXML private Label	lblTextoTituloRenta;
	@FXML private Label	lblTextoIVAPRenta;
	@FXML private Label	lblRegimenAmazonia;
	@FXML private Label	lblTextoTituloVentasNoGravadas;
	@FXML private Label	lblTextoPreguntaVentasNoGravadas;
	@FXML private Label	lblTextoVentasNetasGrabadas;
	@FXML private Label	lblTextoVentasDescuentosConcedidos;
	@FXML private Label	lblTextoVentasLey27037;
	@FXML private Label	lblTextoVentasDescuentosDevoluciones;
	@FXML private Label	lblTextoVentasExportacionesFacturadas;
	@FXML private Label	lblTextoVentasExportacionesEmbarcadas;
	@FXML private Label	lblTextoVentasNoGravadasSinExport;
	@FXML private Label	lblTextoVentasNoGravadasSinRatio;
	@FXML private Label	lblTextoVentasOtrasVentas;
	@FXML private Label	lblTextoComprasDestinadasVentasGravadas;
	@FXML private Label	lblTextoComprasDestinadasVentasGravadasNoGravadas;
	@FXML private Label	lblTextoComprasDestinadasVentaNoGravadasExclusivamente;
	@FXML private Label	lblTextoComprasDestinadasVentasGravadasImport;
	@FXML private Label	lblTextoComprasDestinadasVentasGravadasNoGravadasImport;
	@FXML private Label	lblTextoComprasImportadasDestinadasNoGravadas;
	@FXML private Label	lblTextoComprasInternasNoGravadas;
	@FXML private Label	lblTextoComprasImportadasNoGravadas;
	@FXML private Label	lblTextoComprasCreditoFiscal;
	@FXML private Label	lblTextoComprasOtrosCreditos;
	@FXML private Label	lblTextoComprasCoeficiente;
	@FXML private Label	lblTextoIvapVentasNetas;
	@FXML private Label	lblTextoIvapOtrosCreditos;
	@FXML private Label	lblTextoRentaPreguntaResolucionAprobada;
	@FXML private Label	lblTextoRentaNumResInt;
	@FXML private Label	lblTextoRentaFechaNotificacion;
	@FXML private Label	lblTextoRentaCoeficienteSunat;
	@FXML private Label	lblTextoRentaTituloEstadoGananciaPerdida;
	@FXML private Label	lblTextoRentaEstadoGananciaPerdidaPDT_2;
	@FXML private Label	lblTextoRentaSuspendioPagos_2;
	@FXML private Label	lblTextoRentaSuspendioPagos_3;
	@FXML private Label	lblTextoRentaCoeficientePDT625_2;
	@FXML private Label	lblTextoRentaCoeficientePDT625_3;
	@FXML private Label	lblTextoRentaCoeficientePDT625_4;
	@FXML private Label	lblTextoRentaPresentadoFormulario625_2;
	@FXML private Label	lblTextoRentaPresentadoFormulario625_3;
	@FXML private Label	lblTextoRentaCoeficienteArt85;
	@FXML private Label	lblTextoRentaPorcentajeArt85;
	@FXML private Label	lblTextoRentaIngresosNetos;
	@FXML private Label	lblTextoTituloDeterminacionDeudaRenta;

    /**
   * While this flag is true, funcionalidad_Casilla312 returns without recalculating; the
   * radio-change event sets it back to false.
   */
    private boolean editantoRecuperando=false;
    /**
     * When true, calcularInteresMoratorio2Plano does not recalculate the total tax debt.
     */
    private boolean clickValidar=false;
    /**
     * Set to true when the 300–1700 UIT options dialog is shown.
     */
    private boolean seMostroMensajeMayor300UIT=false;
    private boolean mensajeAfectoIVAP=false;
    private final String KEY_AUTOGUARDADO_FECHA_HORA_REGISTRO;
    /**
     * Epoch milliseconds as text. When it is null or empty, the add fetches a fresh system date.
     */
    private String fechaSistemaRegistro;
    private List<WSPadronParametro> wS_PadronParametroList;
    private int tab_interno_det_deu;
    boolean editando_312;
    private String valor315cache;
    private double ancho_principal;
    private final Map<String, Object> cacheArchivos171;
    private final Map<String, Object> cacheArchivos179;
    /**
     * -1 means no redirect is pending; 0, 1 or 2 names the main tab the user must be sent back to
     * because it failed validation.
     */
    private int tabPrincipalSeleccion;
    @FXML private AnchorPane contenedorFechaPeriodo;
    @FXML private AnchorPane fondoContenedorFecha;
    @FXML private FontAwesomeIcon retrocederAnio;
    @FXML private FontAwesomeIcon avanzarAnio;
    @FXML private Label lblAnioCalendario;
    @FXML private Label lblCalEnero;
    @FXML private Label lblCalFebrero;
    @FXML private Label lblCalMarzo;
    @FXML private Label lblCalAbril;
    @FXML private Label lblCalMayo;
    @FXML private Label lblCalJunio;
    @FXML private Label lblCalJulio;
    @FXML private Label lblCalAgosto;
    @FXML private Label lblCalSeptiembre;
    @FXML private Label lblCalOctubre;
    @FXML private Label lblCalNoviembre;
    @FXML private Label lblCalDiciembre;
    /**
     * Casilla 007 del formulario
     */
    @FXML private TextField txt_casilla_007;
    private Label[] mesesCalendario;
    /**
     * Only chooses which warning (NOE008 or NOE009) is shown when information general fails
     * without empty required fields.
     */
    private boolean inicioSeleccion;
    private String periodo_buffer;
    private String anio_actual;
    private DatoFormulario elementoEliminarPreliminar;
    private boolean edit_187;
    private boolean edit_343;
    private boolean edit_319;
    private boolean edit_189;
    private boolean edit_307;
    private boolean edit_345;
    /**
	 * edit_315 and valor315cache are set together when a restored agreement carries a 315 value
	 * other than "2.00".
	 */
    private boolean edit_315;
    private List<T7792ParamDeta> paramDetaList;
    private final Map<String, List<String>> tributosAlternosAll;

    /**
     * Despite its name, this predicate also matches any Pane and any DatePicker, not just text
     * fields.
     */
    private final Predicate<Node> predicadoTextField = (nod) -> nod instanceof TextField || nod instanceof Pane || nod instanceof DatePicker;

    /**
     * The final maps, the key and the cache maps have no initializers, so each must be assigned
     * here exactly once. tab_interno_det_deu starts at -1 and every edit_ flag starts false.
     */
    public ControladorFormulario() {
        igv_compras_vbox_nodes_hidden = new HashMap<>();
        impuesto_1_hidden = new HashMap<>();
        impuesto_2_hidden = new HashMap<>();
        informacion_general_hidden = new HashMap<>();
        regimen_amazonia_hidden = new HashMap<>();
        // This key name is fixed and read wherever the autosaved registration timestamp is stored
        // or restored. Changing it loses access to values saved under the old key.
        KEY_AUTOGUARDADO_FECHA_HORA_REGISTRO = "fecha_sistema_registro";
        fechaSistemaRegistro = null;
        tab_interno_det_deu = -1;
        editando_312 = false;
        valor315cache = null;
        cacheArchivos171 = new HashMap<>();
        cacheArchivos179 = new HashMap<>();
        edit_187 = false;
        edit_343 = false;
        edit_319 = false;
        edit_189 = false;
        edit_307 = false;
        edit_345 = false;
        edit_315 = false;
        tributosAlternosAll = new HashMap<>();
    }

    
    public VBox getContenedorErrores() {
        return contenedorErrores;
    }

    /**
     * This does nothing until lblNumeroErrores has been injected from FXML, so it is safe to call
     * before the view loads. A count of zero or less also clears the error nodes, which hides the
     * panel in eventoListaErrores. Every call also toggles the panel's height.
     */
    public void setTotalErrores(int valor) {
        if(lblNumeroErrores != null) {
            lblNumeroErrores.setText(valor+"");
            if(valor <= 0) {
                contenedorErrores.getChildren().clear();
            }
            eventoListaErrores();
        }
    }
    @FXML
    public void eventoListaErrores(){
        lblErrores.setText(AppScreen.getTextoBundle("MENSAJE_LISTA_ERRORES"));
        // The whole panel is hidden whenever the list has no children, whatever its height.
        ventanaErrores.setVisible(contenedorErrores.getChildren().size() > 0);
        // This runs before the new height is applied, so it reads the old state. The list is shown
        // only when the panel was at 200 or less, which is exactly the case where it is now
        // expanded to 300.
        contenedorErrores.setVisible(!(ventanaErrores.getPrefHeight()>200));
        int alto=30;
        if(ventanaErrores.getPrefHeight()>200){
            iconoErrores.setIcon(FontAwesomeIconName.EXTERNAL_LINK);
        }else{
            alto=300;
            iconoErrores.setIcon(FontAwesomeIconName.MINUS_SQUARE_ALT);
        }
        // Setting max, min and pref to the same value pins the height, so the layout cannot
        // stretch or shrink the panel away from 30 or 300.
        ventanaErrores.setMaxHeight(alto);
        ventanaErrores.setMinHeight(alto);
        ventanaErrores.setPrefHeight(alto);
        eventoCambioVista(false);
    }

	/**
	 * When ocultar is true, the panel is forced to the collapsed 30 height and the list is hidden.
	 * In every case the error list is scrolled back to the top with the shared scroll animation.
	 */
	private void eventoCambioVista(boolean ocultar) {
		if(ocultar){
            ventanaErrores.setMaxHeight(30);
            ventanaErrores.setMinHeight(30);
            ventanaErrores.setPrefHeight(30);
			contenedorErrores.setVisible(!ocultar);
		}
		LogicaControls.animateScroll(scrollContenedorErrores, 0,200).play();
	}

    /**
     * Disabling also clears casillas 362, 363 and 364, so values entered earlier are not kept once
     * the option is turned off.
     */
    private void estadoElementosResolucionAprobada(boolean habilitar) {
        AnchorPane_casilla_362_363_364.setDisable(!habilitar);
        txt_casilla_362.setDisable(!habilitar);
        txt_casilla_363.setDisable(!habilitar);
        txt_casilla_364.setDisable(!habilitar);
        if(!habilitar) {
            txt_casilla_362.setText("");
            txt_casilla_363.setValue(null);
            txt_casilla_364.setText("");
        }
    }
    /**
     * When the titled pane is expanded, the extra header row is hidden and its holder is pinned to
     * height 0. When collapsed, it is shown and pinned to 46.
     */
    @FXML
    public void pruebatule(){
	    if(tab_det_deu_title_pane.isExpanded()){
            determi_deuda_titulo_hbox_extra.setVisible(false);
            node_tab_det_deu_title_pane_extra.setMinHeight(0);
            node_tab_det_deu_title_pane_extra.setMaxHeight(0);
            node_tab_det_deu_title_pane_extra.setPrefHeight(0);
        }else{
            determi_deuda_titulo_hbox_extra.setVisible(true);
            node_tab_det_deu_title_pane_extra.setMinHeight(46);
            node_tab_det_deu_title_pane_extra.setPrefHeight(46);
            node_tab_det_deu_title_pane_extra.setMaxHeight(46);
        }
    }
    @FXML
    public void descargarPDFInformacion(){
        try {
            // A new temporary file is made on every call. deleteOnExit removes it only when the
            // JVM exits, not after the viewer closes it.
            File file = File.createTempFile("SUNAT_AYUDA", ".pdf");
            file.deleteOnExit(); 
            String rutaPdf = "/pdf/ayuda_"+AppScreen.lenguajeUbicacion+".pdf";
            // getResourceAsStream returns null when no PDF exists for the current
            // AppScreen.lenguajeUbicacion. The read then throws, and the catch below logs the
            // error; the user gets no message. Try-with-resources closes and flushes the file
            // before it is opened.
            try(InputStream in = this.getClass().getResourceAsStream(rutaPdf); OutputStream salida = new FileOutputStream(file)) {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, so the loop stops there. A 0 return cannot
                // occur with a non-empty buffer.
                while((len = in.read(buf)) > 0){
                    salida.write(buf, 0, len);
                }
            }
            // The viewer is opened off the JavaFX thread: on Linux (GTK) Desktop.open blocks it.
            AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {
                Desktop.getDesktop().open(file);
                return null;
            });
        } catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
    /** 
     * verifica que la informacion general este completa y que se encuentre seleccionado el tipo de declaracion
     */
    private boolean noCumpleValidacion_InformacionGeneral() {
    	// Java's && binds tighter than ||, so this is four separate failure cases. It fails when
    	// required general-information fields are missing and no selection has begun; or when the
    	// declaration is original and none of the six 861 radios is selected; or when bgr1 has a
    	// choice but bgr411 does not; or when the declaration is not original and bgr1, bgr2 and
    	// bgr3 are all empty. txt_casilla_895 must already hold a value, since getValue() is
    	// dereferenced with no null check.
    	return (OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL) != null && !this.inicioSeleccion) 
        		|| txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL) 
        		&& !txt_casilla_861_033101.isSelected()
				&& !txt_casilla_861_030301C.isSelected()
				&& !txt_casilla_861_031101.isSelected()
				&& !txt_casilla_861_030301.isSelected()
				&& !txt_casilla_861_034101.isSelected()
				&& !txt_casilla_861_031201.isSelected()
        		|| bgr411.getSelectedToggle() == null && bgr1.getSelectedToggle() != null
        		|| (!txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)
        		&& bgr1.getSelectedToggle() == null && bgr2.getSelectedToggle() == null && 
        		bgr3.getSelectedToggle() == null);
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        LOGGER.info("Inicio de Integrador Formulario 0621 Desktop isDebug:" + FuncionesGenerales.isDebug);
        // The error counter starts at zero and is reset again each time a main tab is accepted.
        setTotalErrores(0);
        //TODO ACCIONES PREVIA A LA CARGA EN LA INTERFAZ
        recursivosetFormatTextFieldNode(this.anchor_princ_ventas);
        recursivosetFormatTextFieldNode(this.anchor_princ_compras);
        recursivosetFormatTextFieldNode(this.anchor_princ_ivap);
        recursivosetFormatTextFieldNode(this.anchor_princ_renta);
        recursivosetFormatTextFieldNode(this.anchor_princ_dete_deuda);
        recursivosetFormatTextFieldNode(this.anchor_aplicacion_saldo_favor);
        scroll_pane.vvalueProperty().addListener((observable, oldscrollpane, newscrollpane) -> alCambiarVista(observable, oldscrollpane, newscrollpane));

        try {
            FXMLDialogo appScreen = new FXMLDialogo();
            appScreen.setController(this);
            // Registers this controller under the form route; if building the dialog fails, the
            // error is only logged and initialization continues.
            AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO, appScreen);
        } catch (Exception  ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
        //TODO INICIO CALENDARIO
        mesesCalendario = new Label[]{lblCalEnero, lblCalFebrero, lblCalMarzo, lblCalAbril, lblCalMayo, lblCalJunio,
                lblCalJulio, lblCalAgosto, lblCalSeptiembre, lblCalOctubre, lblCalNoviembre , lblCalDiciembre};

        txt_casilla_007.setOnMouseClicked(event -> alVerCalendario(event));

        // Agregar clases CSS para el estilo
        agregarClase("calendarioSeleccionado", lblCalEnero, lblCalFebrero, lblCalMarzo, lblCalAbril, lblCalMayo,
                lblCalJunio, lblCalJulio, lblCalAgosto, lblCalSeptiembre, lblCalOctubre,
                lblCalNoviembre, lblCalDiciembre);
        // Configuración de acciones para botones de cambio de año
        retrocederAnio.setOnMouseClicked(event -> alAnteriorAnio(event));
        avanzarAnio.setOnMouseClicked(event -> alSiguienteAnio(event));
        //Agregar eventos a los Labels de los meses
        agregarEventoClickMes(mesesCalendario);
        //TODO INICIO PANELES DE GIRAS (TAB)
        try {
            tabPrincipalSeleccion = -1;
            tabActivo = 0;
            // Selection-change handlers run on both the tab being left and the tab being entered,
            // so each of the three handlers reads and writes the shared tabPrincipalSeleccion to
            // decide whether to accept, validate or bounce back.
            tab_inf_gen.setOnSelectionChanged(event -> {
                try {

                    btn_importar.setDisable(true);
                    clickCerrarFondo();
                    // True when another main tab has recorded a failed validation, so this
                    // selection must be undone.
                    boolean tabPrincipalCambiar = tabPrincipalSeleccion == 1 || tabPrincipalSeleccion == 2;

                    // Entered either on a plain selection with no pending redirect, or when going
                    // back from a later tab (tabActivo > 0), which needs no validation.
                    if ((tab_inf_gen.isSelected() &&  tabPrincipalSeleccion == -1) || (tabPrincipalCambiar && tabActivo > 0)) {
                        setTotalErrores(0);
                        tabActivo = 0;
                        selectTabInfGen();
                        ejecutarAllExpresiones2plano(RubroSeccion.INFORMACION_GENERAL);
                    } else if (tabPrincipalCambiar) {
                        // Sends the user back to the tab that failed; consuming the event stops
                        // this change from being treated as accepted.
                        tab_pane_principal.getSelectionModel().select(tabPrincipalSeleccion);
                        event.consume();
                    } else if (noCumpleValidacion_InformacionGeneral()) {
                        TextField[] txt = LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL));
                        if(txt != null && txt.length > 0)
                        {
                            Logica.mostrarMensajeRequeridos(txt);
                        }else{
                            if(!inicioSeleccion){
                                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE008"), IconoMensaje.WARN);
                            }else{
                                System.out.println(":::::::: mensaje 1");
                                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE009"), IconoMensaje.WARN);
                            }
                        }
                        // Recorded so that the handler of the tab being entered redirects back
                        // here.
                        tabPrincipalSeleccion = 0; // tab principal informacion general
                    }else{
                        selectTabDetDec();
                        tabPrincipalSeleccion = -1;
                    }

                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            });

            //**** TAB_DETERMINACION_DECLARACION
            tab_det_dec.setOnSelectionChanged(event -> {
                try {

                    btn_importar.setDisable(true);
                    clickCerrarFondo();
                    boolean tabPrincipalCambiar = tabPrincipalSeleccion == 0 || tabPrincipalSeleccion == 2;

                    // Same rule as information general: going back from the debt tab (tabActivo 2)
                    // is always allowed.
                    if ((tab_det_dec.isSelected() && tabPrincipalSeleccion == -1) || (tabPrincipalCambiar && tabActivo > 1)) {
                        setTotalErrores(0);
                        tabActivo = 1;
                        btn_importar.setDisable(false);
                        selectTabDetDec();

                        // The local rent percentage is only set when the rent subtab is visible
                        // and the 031101 regime is not chosen.
                        if (tab_det_dec_renta.isSelected() && !txt_casilla_861_031101.isSelected()) {
                            setearPorcentajeRentaLocal();
                        }

                        ejecutarAllExpresiones2plano(RubroSeccion.IGV_VENTAS);
                        ejecutarAllExpresiones2plano(RubroSeccion.IGV_COMPRAS);
                        ejecutarAllExpresiones2plano(RubroSeccion.IVAP);
                        ejecutarAllExpresiones2plano(RubroSeccion.RENTA);
                        funcionalidad_Casilla380();
                        funcionalidad_Casilla315();

                        // Box 301 is only recalculated when it already holds text, so an empty
                        // field is not forced through its rules.
                        if( Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)) ) {
                            funcionalidad_casilla301();
                        }

                    } else if (tabPrincipalCambiar) {
                        tab_pane_principal.getSelectionModel().select(tabPrincipalSeleccion);
                        event.consume();
                    } else {
                        TextField[] txt = null;

                        boolean unTabSeleccionado = tab_det_dec_renta.isSelected() ||
                                tab_det_dec_ivap.isSelected() || tab_det_dec_igv_ventas.isSelected() ||
                                tab_det_dec_igv_compras.isSelected();

                        if (unTabSeleccionado){
                            txt = validarCompleto_Tab_det_dec_todos();
                        }

                        // The tabActivo != 1 guard keeps the message from being shown a second
                        // time; tabActivo is set to 1 before the message, so a repeat pass falls
                        // into the else branch.
                        if (txt != null && txt.length > 0 && tabActivo != 1) {
                            tabActivo = 1;
                            Logica.mostrarMensajeRequeridos(txt);
                            tabPrincipalSeleccion = 1; // tab principal determinacion declaracion
                        }else{
                            tabPrincipalSeleccion = -1;
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            });


            //**** TAB_DES_DETERMINACION_DEUDA
            tab_det_deu.setOnSelectionChanged(event -> {
                try {
                    System.out.println("tab_det_deu ::::: tabActivo: " + tabActivo + " = " + tabPrincipalSeleccion);
                    btn_importar.setDisable(true);
                    clickCerrarFondo();
                    boolean tabPrincipalCambiar = tabPrincipalSeleccion == 1 || tabPrincipalSeleccion == 0;

                    // The debt tab is refused when any determination box is missing, or when
                    // coming from information general after it validated, so the user passes
                    // through tab 1 first.
                    if (tab_det_deu.isSelected() && tabPrincipalSeleccion == -1) {
                        btn_importar.setDisable(false);
                        TextField[] txt = validarCompleto_Tab_det_dec_todos();
                        System.out.println("resultado: " + txt);
                        if ((txt != null && txt.length != 0) || (tabActivo != 1 && !noCumpleValidacion_InformacionGeneral())){
                            // The redirect target is whichever main tab was active before this
                            // attempt.
                            if (tabActivo == 1){
                                tabPrincipalSeleccion = 1;
                            }else{
                                tabPrincipalSeleccion = 0;
                            }

                            tabActivo = 2;
                            tab_pane_principal.getSelectionModel().select(tabPrincipalSeleccion);
                        }else{
                            setTotalErrores(0);
                            tabActivo = 2;
                            selectTabDetDeu();
                            casilla171CargarData();
                            casilla179CargarData();
                            ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
                        }

                    } else if (tabPrincipalCambiar) {
                        tab_pane_principal.getSelectionModel().select(tabPrincipalSeleccion);
                        event.consume();
                    } else {
                        // The lookup runs twice; both calls must return the same list for the
                        // check to be consistent.
                        if (getCasillaRequeridasFaltantes(LogicaControls.findEmptys(OperacionCasilla.getCamposRequeridos())) != null &&
                                !getCasillaRequeridasFaltantes(LogicaControls.findEmptys(OperacionCasilla.getCamposRequeridos())).isEmpty()){
                            Logica.mostrarMensajeRequeridos(LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA)));
                            tabPrincipalSeleccion = 2; // tab principal determinacion deuda
                        }else{
                            tabPrincipalSeleccion = -1;
                        }
                    }
                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }

            });
        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
        try {
            //**** TAB_DER_INFORMACION_GENERAL -- INICIO
            txt_casilla_895.getItems().removeAll(txt_casilla_895.getItems());
            txt_casilla_895.getItems().addAll(TipoDeclaracion.SELECCIONAR, TipoDeclaracion.ORIGINAL, TipoDeclaracion.RECTIFICATORIA, TipoDeclaracion.SUSTITUTORIA);
            txt_casilla_895.getSelectionModel().select(TipoDeclaracion.SELECCIONAR);
            txt_casilla_886.setItems(getItemsTipoMoneda());
            // Needs at least one currency; an empty list makes get(0) throw, and the catch below
            // then skips the rest of this setup.
            txt_casilla_886.setValue(itemsTipoMoneda.get(0));
            //**** TAB_DER_INFORMACION_GENERAL -- FIN

            LogicaControls.propsTextFields(new TextField[]{txt_casilla_101, txt_casilla_103, txt_casilla_108, txt_casilla_111, txt_casilla_115, txt_casilla_117,
                    txt_casilla_131, txt_casilla_140, txt_casilla_182, txt_casilla_184, txt_casilla_188, txt_casilla_312, txt_casilla_341, txt_casilla_681}, false, "", null, null, null);

            // The form is cleared before the information-general row at index 1 is hidden, so the
            // hidden node is stored in informacion_general_hidden.
            ejecutarLimpiarFormulario(true);
            LogicaControls.hidenComponentPane(informacion_general_vbox, new int[]{1}, informacion_general_hidden);
            btn_limpiar.setDisable(true);
            // Shows and reads the date as dd/MM/yyyy; empty or null text becomes a null date,
            // while text in another layout makes LocalDate.parse throw DateTimeParseException.
            txt_casilla_363.setConverter(new StringConverter<LocalDate>() {
                DateTimeFormatter dateFormatter = DateTimeFormatter.ofPattern("dd/MM/yyyy");

                @Override
                public String toString(LocalDate date) {
                    if (date != null) {
                        return dateFormatter.format(date);
                    } else {
                        return "";
                    }
                }

                @Override
                public LocalDate fromString(String string) {
                    if (string != null && !string.isEmpty()) {
                        return LocalDate.parse(string, dateFormatter);
                    } else {
                        return null;
                    }
                }
            });

            txt_casilla_301.focusedProperty().addListener(new ChangeListener<Boolean>() {
                @Override
                public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue,
                                    Boolean newValue) {

                    // Runs only on focus loss; with 301 empty the MYPE rules are applied instead
                    // of the 301 calculation.
                    if (!newValue) { // cuando se deja de estar focuseado el nodo

                        if( Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)) )
                            funcionalidad_casilla301();
                        else
                            funcionalidadValidacionMYPE_Agosto();

                    }
                }
            });
            txt_casilla_362.focusedProperty().addListener((observable, oldValue, newValue) -> alCambiarFoco(observable, oldValue, newValue));

        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
    }



    /**
     * Returns false only when the length of box 362 is outside the limits from its definition,
     * after clearing it and warning; any exception, such as non-numeric limits, is logged and the
     * method returns true.
     */
    private boolean validacionCorrectaCasilla362(){
        try {
            WSDefinicionCasilla dc = getDefinicionCasillaPorNumeroCasilla("362");

            if (txt_casilla_362.getText().length() < Integer.parseInt(dc.getValLonMin()) || txt_casilla_362.getText().length() > Integer.parseInt(dc.getValLonMax())) {
                txt_casilla_362.setText("");

                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_NO_CUMPLE_CON_LONGITUD")
                        .replaceAll("<casilla>", "362")
                        .replaceAll("<min>", dc.getValLonMin())
                        .replaceAll("<max>", dc.getValLonMax())
                        , IconoMensaje.WARN);

                return false;
            }
        }catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

        return true;
    }

    /**
     * Applies the MYPE regime rules: question 0001 is enabled only for MYPE with accumulated
     * income at or below 300 UIT, and from August on the answer decides boxes 312 and 380.
     */
    private void funcionalidadValidacionMYPE_Agosto() {
        try {
            String renta = codRegimenSeleccionado();
            // Takes characters 4-5 of YYYYMM as the month, e.g. "202408" gives 8; a shorter value
            // throws and is only logged.
            Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4,6));

            boolean mype = renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && ingresosAcumuladosEsMenorOigualA300uit();

            txt_casillla_0001_si.setDisable(!mype);
            txt_casillla_0001_no.setDisable(!mype);
            anchorPane_casilla_0001.setDisable(!mype);


            if (mype) {

                limpiarControlesRenta();
                // Box 315 is set to 1.0 before the branches below so any funcionalidad_Casilla315
                // call sees it; from August on it is cleared again at the end.
                txt_casilla_315.setText("1.0");

                if (periodo >= Meses.MES_AGOSTO.getNumeroMes()) {

                    // With question 0001 unanswered, box 312 follows its normal rule.
                    if ( bgr4111121.getSelectedToggle() == null){

                        funcionalidad_Casilla312();

                    }else if (txt_casillla_0001_si.isSelected()) {

                        txt_casilla_380.setText("");
                        txt_casilla_380.setDisable(true);
                        txt_casilla_312.setText("0");
                        quitarRequeridoC380(renta);
                        funcionalidad_Casilla315();

                    } else if ( txt_casillla_0001_no.isSelected()) {

                        txt_casilla_380.setText("");
                        txt_casilla_380.setDisable(true);

                        BigDecimal valorCasilla301 = BigDecimal.ZERO;
                        if( Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)) )
                            valorCasilla301 = new BigDecimal( TextFormat.getTextFormat(txt_casilla_301) );

                        // 312 is box 301 times 1% rounded half up to a whole number, e.g. 12345
                        // gives 123.45, shown as 123, and 150 gives 1.50, shown as 2.
                        txt_casilla_312.setText( String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)) );
                        quitarRequeridoC380(renta);
                        funcionalidad_Casilla315();

                    }

                    txt_casilla_315.setText("");

                } else {

                    txt_casilla_380.setText("");
                    txt_casilla_380.setDisable(true);
                    // Set to 0 first so funcionalidad_Casilla315 runs with that value; the 1%
                    // amount then replaces it.
                    txt_casilla_312.setText("0");
                    quitarRequeridoC380(renta);
                    funcionalidad_Casilla315();

                    BigDecimal valorCasilla301 = BigDecimal.ZERO;
                    if( Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)) )
                        valorCasilla301 = new BigDecimal( TextFormat.getTextFormat(txt_casilla_301) );

                    txt_casilla_312.setText( String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)) );

                }

            } else {

                // Outside MYPE the answer to question 0001 is cleared so a stale choice is not
                // kept when the regime changes.
                if (bgr4111121.getSelectedToggle() != null) {
                    bgr4111121.getSelectedToggle().setSelected(false);
                }

            }

            // For the special regime and the stability agreement, the rent questions are hidden
            // whatever the MYPE result was.
            if (renta.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()) || renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
                desaparecerTodasLasPreguntasRenta();
            }

        }catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

  /**
   * <p>Validacion de existencía de la parametria para el tipo y tamaño del contribuyente.
   * </p>
   *
   * @return <code>boolean</code>
   */
  private boolean validacionDataParametria() {
    boolean resultado = true ;
    try {
      WSFormularioContenido contenidoFormulario = this.getFormularioServicio();
      if (contenidoFormulario != null && contenidoFormulario.getIndTam() != null && Util.esNumero(contenidoFormulario.getIndTam()) && Integer.parseInt(contenidoFormulario.getIndTam()) != 0) {
        String mensaje = null;
        int tamanioContribuyenteParametria = Integer.parseInt(contenidoFormulario.getIndTam());
        // An IndTam of 0 or a non-numeric value puts no limit on size. Size 1 accepts parameter 1
        // or 3, and size 3 accepts 2 or 3.
        if (this.getTamanioContribuyente() == 1 && tamanioContribuyenteParametria != 1 && tamanioContribuyenteParametria != 3) {
          resultado = false;
          mensaje = AppScreen.getTextoBundle("MENSAJE_PRINCIPALES_CONTRIBUYENTES");
        } else if (this.getTamanioContribuyente() == 3 && tamanioContribuyenteParametria != 2 && tamanioContribuyenteParametria != 3) {
          resultado = false;
          mensaje = AppScreen.getTextoBundle("MENSAJE_MEDIANOS_PEQUEÑOS_CONTRIBUYENTES");
        }
        // Only a size mismatch sets the result to false. A person-type mismatch below shows its
        // message and schedules cambiarSeleccione, but the result is left unchanged.
        if (mensaje != null) {
          resultado = false ;
          Logica.mostrarMensajeConIntervalo(mensaje, IconoMensaje.INFO, 5000);
          // cambiarSeleccione runs on the Timer's own thread, not the FX thread, after the same
          // 5000 ms the message is shown.
          new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
              cambiarSeleccione() ;
            }
          }, 5000);
        } else if (contenidoFormulario.getIndTipPer() != null && Util.esNumero(contenidoFormulario.getIndTipPer()) && Integer.parseInt(contenidoFormulario.getIndTipPer()) != 0) {
          if (Integer.parseInt(contenidoFormulario.getIndTipPer()) != this.getTipoContribuyente()) {
            Logica.mostrarMensajeConIntervalo(AppScreen.getTextoBundle("MENSAJE_PERSONA_NATURAL_JURIDICA"), IconoMensaje.INFO, 5000);
            new Timer().schedule(new TimerTask() {
              @Override
              public void run() {
                cambiarSeleccione() ;
              }
            }, 5000);
          }
        }
      }
    } catch(Exception e) {
      // When an exception is thrown, the result keeps the value it had reached at that point.
      LOGGER.error(Util.getStackTraceFromException(e));
    }
    return resultado ;
  }

  /**
   * <p>Se muestra la pantalla del cargando.
   * </p>
   */
  private void iniciarCargando() {
    Platform.runLater(() -> {
      try {
        // This is posted to the FX thread, so the reset takes effect only after the calling
        // handler returns.
        this.datosPeriodo = null ;
        AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_INICIAR_CARGANDO"), FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);
      } catch(Exception e2) {
        LOGGER.error(Util.getStackTraceFromException(e2));
      }
    });
  }

  /**
   * <p>Realiza la funcion cuando se termine de cargar el formulario.
   * </p>
   *
   */
  private void funcionPostCargado2plano() {
    /**
     * <p> Se procesa el JSON de definicion de casillas.
     * </p>
     */
    try {
      btn_principal_siguiente1.setDisable(false);
      this.seleccionIVAP() ;
      this.processJsonDefinicionCasilla() ;
      /**
       * <p> Se obtiene la lista de tasas vigentes si aun no se ha cargado.
       * </p>
       */
      if(listTasasTributos == null || listTasasTributos.isEmpty()) {
        // Dashes are removed from the formatted period, so a YYYY-MM value becomes YYYYMM for the
        // rate lookup.
        String periodo = formatteryyyyMM.format(this.getFechaPeriodoTributarioToLocalDate()) ;
        this.listTasasVigentesTributos(this.listTributosAsociadoFormulario(), periodo.replaceAll("-", "")) ;
      }
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
    // Kept in its own try so the loading screen is closed even when casilla processing or the rate
    // lookup fails.
    try {
      AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true) ;
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }

  /**
   * <p>Se invoca la realizacion de la funcion de postprecionado cuando se termine de cargar el formulario
   * </p>
   *
   */
  private void funcionPostCargado() {
    // Defers the post-load work to the FX thread, after the loading screen task queued earlier.
    Platform.runLater(() -> {
      this.funcionPostCargado2plano() ;
    });
  }

  /**
   * <p>Funcion que valida el período tributario vigente almacenado en base a la introducido en la casilla 007.
   * En caso de un error por dato introducido se mostrara el mensaje correspondiente.
   * Tambien se comprueba que el formulario este vigente en el período seleccionado.
   * </p>
   *
   * @return {@code String}
   * @throws Exception
   */
  private String fechaPeriodoVigente() throws Exception {
    try {
      LOGGER.info("VALIDANDO PERIODO VIGENTE");
      WSParamConfig pc = this.getParamConfigDAO().extraerParamConfigs() ;
      LOGGER.debug("PERIODO LOCAL: " + pc.getValParam());
      LOGGER.debug("PERIODO SELECCIONADO: " + this.getFechaPeriodo_YYYY_MM_GUION());
      // The stored parameter is taken as six characters YYYYMM. A dash is inserted to parse it,
      // and the message shows it as MM-YYYY.
      String param = pc.getValParam().substring(0, 4) + "-" + pc.getValParam().substring(4) ;
      if(FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(param)).after(
        FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
      ) {
        return AppScreen.getTextoBundle("MENSAJE_PERIODOS_ANTERIORES") + " " + pc.getValParam().substring(4) + "-" + pc.getValParam().substring(0, 4) + ", " + AppScreen.getTextoBundle("MENSAJE_PRESENTAR_DECLARACION_JURADA") ;
      } else {
        WSFormularioContenido wsform = this.getFormularioServicio() ;
        // SE COMPRUEBA QUE EL FORMULARIO SE ENCUENTRE VIGENTE EN EL PERIODO SELECCIONADO
        if(FechasConversor.YYYYMM.convertirFechaToDate(Long.valueOf(wsform.getFecIniVig())).after(
          FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
        ) {
          // The validity dates come in milliseconds, as cargarProperties reads them.
          return AppScreen.getTextoBundle("MENSAJE_PERIODOS_ANTERIORES") + " " + FechasConversor.MMYYYY_GUION.convertirFechaToString(new Date(Long.valueOf(wsform.getFecIniVig()))) + ", " + AppScreen.getTextoBundle("MENSAJE_PRESENTAR_DECLARACION_JURADA") ;
        } else if(FechasConversor.YYYYMM.convertirFechaToDate(Long.valueOf(wsform.getFecFinVig())).before(
          FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
        ) {
          return AppScreen.getTextoBundle("EXC004") ;
        } else {
          // Null means the period is accepted. The catch below also returns null, so callers go
          // ahead after an error as well.
          return null ;
        }
      }
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e)) ;
      return null ;
    }
  }

  /**
   * <p>Desaparece el elemento seleccionado del formulario.
   * </p>
   *
   * @param panel
   */
  private void desaparecerElemento(Node panel) {
    // The CSS style is what collapses the node to zero height; setVisible(false) alone hides it
    // but leaves its space in the VBox layout.
    panel.maxHeight(0.0);
    panel.minHeight(0.0);
    panel.prefHeight(0.0);
    panel.setVisible(false);
    panel.setStyle("-fx-padding: 0px; -fx-min-height: 0px; -fx-pref-height: 0px; -fx-max-height: 0px; -fx-background-color: red;");
  }

  /**
   * <p>Mediante esta funcion se restauran a su tamaño por defecto los Nodos que contiene las casillas relacionadas al regimen del Impuesto a la Renta.
   * </p>
   *
   */
  private void restaurarTamanoElemento() {
    // Clearing the style drops the zero-height CSS set by desaparecerElemento, and the 15 px
    // bottom margin is restored. Each node has its own try so one failure does not stop the rest.
    try {
      anchorPane_Casilla_361.setStyle("");
      anchorPane_Casilla_361.maxHeight(Double.MAX_VALUE);
      anchorPane_Casilla_361.prefHeight(45.0);
      anchorPane_Casilla_361.minHeight(45.0);
      anchorPane_Casilla_361.setVisible(true);
      VBox.setMargin(anchorPane_Casilla_361, new Insets(0, 0, 15, 0));
    } catch(Exception e) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_Casilla_361");
    }
    try {
      AnchorPane_casilla_362_363_364.setStyle("");
      AnchorPane_casilla_362_363_364.maxHeight(Double.MAX_VALUE);
      AnchorPane_casilla_362_363_364.prefHeight(45.0);
      AnchorPane_casilla_362_363_364.minHeight(45.0);
      AnchorPane_casilla_362_363_364.setVisible(true);
      VBox.setMargin(AnchorPane_casilla_362_363_364, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE AnchorPane_casilla_362_363_364");
    }
    try {
      anchorPane_casilla_839_843.setStyle("");
      anchorPane_casilla_839_843.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_839_843.prefHeight(45.0);
      anchorPane_casilla_839_843.minHeight(45.0);
      anchorPane_casilla_839_843.setVisible(true);
      VBox.setMargin(anchorPane_casilla_839_843, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_839_843");
    }
    try {
      anchorPane_casilla_607.setStyle("");
      anchorPane_casilla_607.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_607.prefHeight(45.0);
      anchorPane_casilla_607.minHeight(45.0);
      anchorPane_casilla_607.setVisible(true);
      VBox.setMargin(anchorPane_casilla_607, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_607");
    }
    try {
      anchorPane_casilla_865.setStyle("");
      anchorPane_casilla_865.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_865.prefHeight(45.0);
      anchorPane_casilla_865.minHeight(45.0);
      anchorPane_casilla_865.setVisible(true);
      VBox.setMargin(anchorPane_casilla_865, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_865");
    }
    try {
      anchorPane_casilla_0001.setStyle("");
      anchorPane_casilla_0001.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_0001.prefHeight(45.0);
      anchorPane_casilla_0001.minHeight(45.0);
      anchorPane_casilla_0001.setVisible(true);
      VBox.setMargin(anchorPane_casilla_0001, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_0001");
    }
  }

  /**
   * <p>Mediante esta funcion modificaremos el mensaje de ejemplo segun el mes seleccionado.
   * </p>
   *
   */
  private void setTextMes_839_843(String mensaje) {
    Platform.runLater(() -> {
      this.lblcasilla_839_843.setText(mensaje) ;
    });
  }

  /**
   * <p>En esta funcion se ocultan las casillas relacionadas al regimen de renta.
   * </p>
   *
   */
  private void desaparecerTodasLasPreguntasRenta() {
    // The margin is cleared first, so a hidden row leaves no 15 px gap.
    VBox.setMargin(this.anchorPane_Casilla_361, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_Casilla_361);
    VBox.setMargin(this.AnchorPane_casilla_362_363_364, Insets.EMPTY);
    desaparecerElemento(this.AnchorPane_casilla_362_363_364);
    VBox.setMargin(this.anchorPane_casilla_839_843, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_839_843);
    VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_607);
    VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_865);
    VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_0001);
  }

  /**
   * <p>Borra las casillas que no corresponden al mes seleccionado
   * </p>
   *
   */
  private void desactivarPreguntasRentaSegunPeriodo() {
    // Everything is restored first, so each month's case starts from all rows visible and only
    // hides its own set. Month 1 hides all six rows; 2-4 keep 361 and 362_363_364; 5-7 also keep
    // 839_843; 8-12 keep 839_843, 607, 865 and 0001. A month outside 1-12 hides nothing.
    try {
      this.restaurarTamanoElemento();
      // The field is read as month/year, so "05/..." gives month 5. Non-numeric text throws, is
      // logged below, and leaves all rows restored.
      String[] per = txt_casilla_007.getText().split("/");
      int mes = Integer.parseInt(per[0]);
      // The label text is set through Platform.runLater, and the FX queue keeps call order, so a
      // later call in the month 8-12 case replaces this default text.
      this.setTextMes_839_843("Pérdidas actualizado al 30 de abril de este ejercicio?");
      switch(mes) {
        case 1:
          this.desaparecerTodasLasPreguntasRenta();
        break;
        case 2:
        case 3:
        case 4:
          VBox.setMargin(this.anchorPane_casilla_839_843, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_839_843);

          VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_607);

          VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_865);

          VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_0001);
        break;
        case 5:
        case 6:
        case 7:
          VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_607);
          VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_865);
          VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_0001);
        break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          try {
            this.setTextMes_839_843("Pérdidas actualizado al 31 de julio para este ejercicio?");
            String codRegimenSeleccionado = this.codRegimenSeleccionado();
            if(codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
              if(this.ingresosAcumuladosEsMenorOigualA300uit()) {
                this.setTextMes_839_843("Pérdidas actualizado al 31 de julio con el que suspende sus pagos a cuenta?");
              }
            }
          } catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
          }
          VBox.setMargin(this.anchorPane_Casilla_361, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_Casilla_361);
          VBox.setMargin(this.AnchorPane_casilla_362_363_364, Insets.EMPTY);
          desaparecerElemento(this.AnchorPane_casilla_362_363_364);
        break;
      }
    } catch(Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }  

  /**
   * <p>Valida el periodo ingresado en la casilla 007 y prepara el formulario para ese periodo.
   * </p>
   *
   * @throws Exception
   */
  @FXML
	private void validateDatePicker007() throws Exception {
	  try {
      // Null means the period passed the stored-period and form-validity checks. Any other value
      // is the message to show.
      String per = this.fechaPeriodoVigente() ;
      if(per == null) {
        boolean esCorrecionPeriodo = true ;
        try {
          LOGGER.info("PERIODO SELECCIONADO: " + this.getFechaPeriodo_YYYY_MM_GUION());
          LOGGER.info("FORMULARIO " + INFORMACION_FORMULARIO.getId() + " version: [" + INFORMACION_FORMULARIO.getVersion() + "] ");
          this.inicioSeleccion = true ;
          
          Platform.runLater(() -> {
          	try {
          		// This reads inicioSeleccion when the FX task runs, after it has been set to true
          		// above.
          		btn_principal_siguiente1.setDisable(!inicioSeleccion);
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController().restaturarVentana() ; // 171
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController().restaturarVentana() ; // 179
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController().restaturarVentana() ; // 380
          	} catch ( Exception e1 ) {
          		LOGGER.error( Util.getStackTraceFromException( e1 ) );
          	}
          });

          Platform.runLater(() -> {
            try {
              this.atributosMensajePrincipal( 40.0 , true);
              
              this.aceptarMensajeINF008() ;
              this.tab_det_dec_igv.getTabPane().getSelectionModel().select( this.tab_det_dec_igv ) ;
              this.limpiarPagosPrevios() ;
            } catch ( Exception e1 ) {
              LOGGER.error( Util.getStackTraceFromException( e1 ) );
            }
          });

          this.finalizarHilo() ;
          // Each accepted period resets tabPrincipalSeleccion to 0.
          this.tabPrincipalSeleccion = 0;
          // A null month aborts through the catch below with esCorrecionPeriodo still true, so
          // neither the row hiding nor funcionPostCargado runs.
          Integer is_valid = Logica.isMonthValid(this.getFechaPeriodoTributarioToLocalDate());
          if(is_valid == null) {
            throw new Exception("NO ES VALIDO");
          }
          // The style classes are rebuilt from scratch, so the green class from an earlier period
          // of 201711 or later does not stay on a later period.
          boolean casilla127Verde = this.getFechaPeriodo_YYYYMM() != null && Integer.parseInt(this.getFechaPeriodo_YYYYMM()) >= 201711;
          Platform.runLater(() -> {
            this.txt_casilla_127.getStyleClass().clear();
            this.txt_casilla_127.getStyleClass().add("text-input");
            this.txt_casilla_127.getStyleClass().add("text-field");
            this.txt_casilla_127.getStyleClass().add("small");
            if(casilla127Verde){
              this.txt_casilla_127.getStyleClass( ).add("system-inputtext-green");
            }
          });
          /**
           * <p>Si los datos ingresados son validos procedemos a correr las operaciones iniciales en el hilo de ejecución.
           * </p>
           */
          if(this.validacionGeneral(is_valid)) {
            // Only a passing validacionGeneral clears this flag, and the flag alone decides
            // whether funcionPostCargado is queued.
            esCorrecionPeriodo = false ;
            // This queues the loading screen on the FX thread ahead of funcionPostCargado's task,
            // which closes it, so open and close run in that order.
            this.iniciarCargando();
            /**
             * <p>Generar la lista de los tributos asociados.
             * </p>
             */
            this.listTributosAsociadoFormulario() ;
            this.iniciarData_SeleccionFecha();
          }
          this.desactivarPreguntasRentaSegunPeriodo();
        } catch (Exception e) {
          e.printStackTrace();
          LOGGER.error(Util.getStackTraceFromException(e));
          if(e.getMessage() != null) {
            // Only an exception whose message is "---" escapes to the outer catch and resets the
            // session. Any other exception is logged and swallowed here.
            if(e.getMessage().compareTo("---") == 0) {
              throw e ;
            }
          }
        }
        if(!esCorrecionPeriodo) {
          // --------------------- PROCESO PRINCIPAL PLANO -----------------
          this.funcionPostCargado();
        }
      } else {
        Platform.runLater(() -> {
					// Once a period has been accepted, a rejected entry puts periodo_buffer back
					// in the field. Before that, the field is cleared.
					if (inicioSeleccion){
						txt_casilla_007.setText(periodo_buffer);
					} else {
						txt_casilla_007.setText("");
					}
				});		
        Logica.mostrarMensajeAceptar(per, IconoMensaje.INFO);
      }
      
      // This check runs after both the valid and the rejected branch. A code of "0" locks the tax
      // panels, the 866 options and the next button.
      if(datosPeriodo != null && datosPeriodo.getCodigo().equals("0")) {
        Platform.runLater(() -> {
          impuestos2_vbox.setDisable(true);
          impuestos1_vbox.setDisable(true);
          txt_casilla_866_no.setDisable(true);
          txt_casilla_866_si.setDisable(true);
          btn_principal_siguiente1.setDisable(true);
        });
      	Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_OTRA_INSTANCIA"), IconoMensaje.WARN);
      }
    } catch (Exception e) {
      e.printStackTrace() ;
      LOGGER.error(Util.getStackTraceFromException(e));
      // Any exception reaching this point resets the session.
      this.reiniciarSession();
    }
	}

    /**
     * Runs when a period is selected. The panels are enabled and per-period state is reset only
     * when the period query answers code "1". datosPeriodo must be non-null after
     * cargarDatosPeriodo, or the code check throws.
     */
    private void iniciarData_SeleccionFecha() throws Exception {
        btn_limpiar.setDisable(false);
        this.cargarDatosPeriodo();

        if (datosPeriodo.getCodigo().equals("1")) {

            impuestos2_vbox.setDisable(false);
            impuestos1_vbox.setDisable(false);
            txt_casilla_866_no.setDisable(false);
            txt_casilla_866_si.setDisable(false);
            btn_principal_siguiente1.setDisable(false);

            // Must run before determinarTipoDeclaracion, because it stores the declaration count
            // read below (0 when the period data has none). It also fills listTributosAfecto,
            // which the regime check further down reads.
            obtenerInformacionGeneral();
            if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null) {
                mostrarCasilla173_sinAsistente(getDatosPeriodo().getResultado().getCoeficienteIGV());
                mostrarNombreZona();
            }
            System.out.println("determinando tipo de declaracion....");
            determinarTipoDeclaracion(VariablesGlobales.getCantidadDeclaraciones(),
                    DataContribuyente.getInstance().hasLibroElectronico());
            obtenerSaldoaFavor();

            cargarCasillasInternarPorDeclaraccionSeleccionada();

            datoFormulario = null;

            //autoguardado
            verificarAutoguardadoPeriodo(getFechaPeriodo_YYYY_MM_GUION());

            // The affected-tax list comes from obtenerInformacionGeneral above, so this check
            // needs that call to have run first.
            if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
                tieneRegimenRenta = true;
            }

            // These counters and caches belong to one period and are cleared on every new
            // selection.
            countTabRenta = 0;
            countRecuperaPreliminar = 0;
            countEdita = 0;
            countTabCompra = 0;
            countDeclaracionAtenrior = 0;
            coeficienteRenta = null;
            vectoHistoricoDeclaracion = null;
            porcentajeRenta = null;

            //INICIO HILO AUTOGUARDADO
            if (hiloAutoguardado == null) {
                inicio_sistema = true;
                inicializarHilo();
            }

            cambiarExpresionContenido();

        }

    }

    /**
     * Substitutes the tax rate for every "T" in the infix expression of the IGV, IVAP and
     * general-regime box definitions. Each substitution starts from the text read before the loop,
     * so when several rate keys match ignoring case, the last one wins. After a pass the
     * expression has no "T" left, so a later call leaves the first rate in place. Errors are only
     * logged, and definitions already rewritten stay rewritten.
     */
    private void cambiarExpresionContenido() {
        try {

            //Definicion de casillas asociados al IGV, IVAP y regimen general
            getwS_DefinicionCasillas().stream().filter(def -> def.getNumCas() != null
                    && def.getCodTriAso() != null
                    && (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString())
                    || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString())
                    || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())))
                    .forEach(def -> {
                        if (def.getExpresionObjeto() != null) {
                            String exp = def.getExpresionObjeto().getExpCalInfijo();

                            // Se remplaza el código T por la tasa del tributo
                            if (listTasasTributos != null) {
                                listTasasTributos.entrySet().stream().filter(tt -> tt.getKey() != null
                                        && tt.getValue() != null
                                        && tt.getKey().equalsIgnoreCase(def.getCodTriAso())
                                ).forEach(tt -> {
                                    String tasa;
                                    // A rate of 1 or more is taken as a percentage: 18 becomes
                                    // "0.1800" (four decimals, HALF_UP). A rate below 1, such as
                                    // 0.18, is used as written.
                                    if (tt.getValue().compareTo(BigDecimal.ONE) >= 0) {
                                        tasa = tt.getValue().divide(new BigDecimal("100"), 4,
                                                RoundingMode.HALF_UP).toString();
                                    } else {
                                        tasa = tt.getValue().toString();
                                    }
                                    // replaceAll takes a regex, and "T" is a literal capital T, so
                                    // every capital T in the expression is replaced, not only a
                                    // standalone token.
                                    def.getExpresionObjeto().setExpCalInfijo(exp.replaceAll("T", tasa));
                                });
                            }
                        }

                    });

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Verifica si existe el resumen de casillas.
     */
    private void verificarResumenCasilla() {
        // indValLib_interna mirrors the summary's presence: 1 when it exists, 0 when it does not.
        this.resumen_Casilla = getResumenCasillaContenido() != null;
        if (resumen_Casilla) {
            DataContribuyente.getInstance().setTipoResumenCasilla(
                    getResumenCasillaContenido().getIndLibro());
            indValLib_interna = 1;
        } else {
            indValLib_interna = 0;
        }
    }

    /**
     * Failures thrown with message "---" (no parameters, no rates, no affected taxes) are rethrown
     * to the caller. Any other exception is logged twice and swallowed, including those from the
     * due-date and box-loading steps after the inner block.
     */
    private void obtenerInformacionGeneral() throws Exception {
        try {

            // Hyphens are stripped from this value before it is used as the rate period and before
            // Integer.parseInt, which would reject them.
            String periodo = formatteryyyyMM.format(getFechaPeriodoTributarioToLocalDate());

            try {
                this.wS_PadronParametroList = getPadronParametroDAO()
                        .extraerTodo();
                if (this.wS_PadronParametroList == null || this.wS_PadronParametroList.isEmpty()) {
                    throw new Exception("---");
                }
                if (!this.listTasasVigentesTributos(listTributosAsociadoFormulario(),
                        periodo.replaceAll("-", ""))) {
                    throw new Exception("---");
                }
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null
                        && this.getDatosPeriodo().getResultado()
                                .getCantidadDeclaracionesJuradas() != null) {
                    VariablesGlobales.setCantidadDeclaraciones(
                            getDatosPeriodo().getResultado().getCantidadDeclaracionesJuradas());
                } else {
                    VariablesGlobales.setCantidadDeclaraciones(0);
                }
                String periodo_consulta = formatterMMYYYY_SLASH
                        .format(getFechaPeriodoTributarioToLocalDate());
                // Day 1 of the period, e.g. "01/03/2024" for period 03/2024, is the reference date
                // for affectation ranges.
                Date fecha_afectacion = FechasConversor.DDMMYYYY_SLASH
                        .convertirFechaToDate("01/" + periodo_consulta);
                if (!this.listTributosAfectos(fecha_afectacion)) {
                    throw new Exception("---");
                }

            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                throw e;
            }

            obtenerDescripcionTributoAfecto();
            fechaVencimientoPeriodoRegistrado = obtenerFechaVencimientoPeriodo(
                    Integer.parseInt(periodo.replaceAll("-", "")));
            this.casilla171CargarData();
            this.casilla179CargarData();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            if (e.getMessage() != null && e.getMessage().compareTo("---") == 0) {
                throw e;
            }
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Prefers the service's IGV due date. Otherwise it takes whichever service entry HashMap
     * iteration yields last, in no set order. Failing that it uses the local calendar. Returns
     * null when the calendar has no record, and the current date when the DB lookup fails or
     * permission is denied. The service map is rebuilt on every call, up to four times here.
     */
    private Date obtenerFechaVencimientoPeriodo(Integer periodo) {
        Date fechaVencimiento = new Date();

        try {
            System.out.println("::::::::::::: obtenerFechaVencimientoPeriodo "
                    + this.obtenerFechaVencimientoService());
            if (this.obtenerFechaVencimientoService() != null) {
                AtomicReference<Date> f = new AtomicReference<>(null);

                if (this.obtenerFechaVencimientoService().get(Tributos.TRIBUTO_IGV.toString()) != null) {
                    return this.obtenerFechaVencimientoService().get(Tributos.TRIBUTO_IGV.toString());
                }
                this.obtenerFechaVencimientoService().forEach((k, v) -> f.set(v)
                );

                if (f.get() != null) {
                    return f.get();
                }
            }

            WSCalendarioVencimiento CalendarioVencimientos
                    = getCalendarioFechaVencimientoDAO().encontrarFechaVecimientoPorRucYPeriodo(periodo,
                            VariablesGlobales.getDatosUsuario().getRUC());
            if (CalendarioVencimientos == null) {
                return null;
            }
            fechaVencimiento = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(CalendarioVencimientos.getFechaVencimiento());
        } catch (ExceptionBD | ExceptionSinPermiso ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
        return fechaVencimiento;
    }

    /**
     * Obtiene los tributos afectos del contribuyente, primero del servicio y si no hay,
     * de la BD local
     *
     * @param fecha_afectacion fecha de afectacion
     * @return booleano
     */
    private boolean listTributosAfectos(Date fecha_afectacion) throws Exception {
        // Returns false only on an exception. An empty local result still returns true with an
        // empty list.
        try {
            LOGGER.info("VERIFICANDO TRIBUTOS AFECTOS");

            List<String> trib = listTributosAfectosService();
            LOGGER.debug("CON SERVICIO: " + trib.size());
            // The service list is fetched twice. The second result is the one stored.
            if (!trib.isEmpty()) {
                this.listTributosAfecto = listTributosAfectosService();
                return true;
            }

            trib = this.listTributosAfectosLocal(fecha_afectacion);
            LOGGER.debug("SIN SERVICIO: " + trib.size());
            this.listTributosAfecto = trib;

            return true;
        } catch (Exception e) {

            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Obtiene tributos afectos por medio del servicio
     *
     * @return listado de strings
     */
    private List<String> listTributosAfectosService() {

        // Never returns null. Returns an empty list when the period data or its flag map is
        // missing or empty, or when any lookup throws.
        try {

            if (getDatosPeriodo() != null
                    && getDatosPeriodo().getResultado() != null
                    && getDatosPeriodo().getResultado()
                            .getAfectacionesTributos() != null) {

                List<String> listaTributo = new ArrayList<>();

                Map<String, Integer> listaTributosMap
                        = getDatosPeriodo()
                                .getResultado().getAfectacionesTributos();

                if (listaTributosMap != null && !listaTributosMap.isEmpty()) {

                    // Each get must find its key. A missing key unboxes null, throws, and drops
                    // the whole service result, so the local fallback is used. Keys are
                    // case-sensitive ("Ind_afe_" vs "ind_afe_").
                    if (listaTributosMap.get("Ind_afe_AGR") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_AMA") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_GEN") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_GENERAL.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_ESP") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_MYPE") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_MYPE.toString());
                    }
                    if (listaTributosMap.get("ind_afe_IGV") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_IGV.toString());
                    }
                    if (listaTributosMap.get("ind_afe_IVAP") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_IVAP.toString());
                    }

                }
                return listaTributo;
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS DESDE EL SERVICIO:" + Util.getStackTraceFromException(e));
        }
        return Collections.emptyList();
    }

    /**
     * Obtiene tributos afectos por medio de la BD local
     *
     * @param fecha_afectacion fecha de afectacion
     * @return listado de strings
     */
    private List<String> listTributosAfectosLocal(Date fecha_afectacion) {
        LOGGER.info("listTributosAfectosLocal");
        System.out.println("fecha_afectacion: " + fecha_afectacion);
        List<String> listAfectacionTributos = this.listAfectacionTributos(fecha_afectacion);
        LOGGER.debug("listTributosAfectosLocal= " + Constantes.MANEJADOR_JSON.toJson(listAfectacionTributos));

        if (!listAfectacionTributos.isEmpty()) {
            try {
                // Flags for the known codes, with the five regime codes among them. Calling put on
                // an existing key inside forEach is not a structural change, so no
                // ConcurrentModificationException occurs.
                Map<String, Integer> afectacionesTributos = new HashMap<>();
                afectacionesTributos.put(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_IGV.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_IVAP.toString(), 0);
                afectacionesTributos.put(Tributos.TRIBUTO_REGIMEN_MYPE.toString(), 0);
                AtomicInteger contadorRegimen = new AtomicInteger(0);

                listAfectacionTributos.stream().forEach(x -> {
                    if (x.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                            || x.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                            || x.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                            || x.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                            || x.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
                        // Counts occurrences, so the same regime code listed twice also counts as
                        // two.
                        contadorRegimen.getAndIncrement();
                    }
                    afectacionesTributos.forEach((k, v) -> {
                        if (x.equals(k)) {
                            afectacionesTributos.put(k, 1);
                        }
                    });
                });

                // Con más de un régimen afecto no se marca ninguno
                if (contadorRegimen.get() > 1) {

                    afectacionesTributos.forEach((k, v) -> {
                        if (k.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                                || k.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                                || k.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                                || k.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                                || k.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
                            afectacionesTributos.put(k, 0);
                        }
                    });
                }

                // Flagged codes are appended to the same list that already holds the raw codes.
                afectacionesTributos.forEach((k, v) -> {
                    if (v.equals(1)) {
                        listAfectacionTributos.add(k);
                    }
                });

            } catch (Exception e) {
                LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS LOCALES:" + Util.getStackTraceFromException(e));
                return Collections.emptyList();
            }
        }
        return listAfectacionTributos;
    }

    /**
     * Keeps vector entries for the user's RUC that apply on the reference date. "01/01/0001" marks
     * an open start or end. Because && binds tighter than ||, an entry also passes when its
     * exemption started and ended before the date, with no check of the affectation range. An
     * exception stops the scan and returns whatever was added so far.
     */
    private List<String> listAfectacionTributos(Date fecha_afectacion) {
        Date fecha_default = FechasConversor.DDMMYYYY_SLASH
                .convertirFechaToDate("01/01/0001");
        List<String> listAfectacionTributos = new ArrayList<>();
        try {

            List<WSVectorFiscalContribuyente> listVectoFiscalParticular = this.getVectorFiscalParticular();

            if (listVectoFiscalParticular != null) {

                listVectoFiscalParticular.stream().filter(
                        vfp -> vfp.getNumRuc().compareToIgnoreCase(
                                VariablesGlobales.getDatosUsuario().getRUC()) == 0
                        && ((FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                vfp.getFecIniAfe()).before(fecha_afectacion)
                                || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniAfe()).equals(fecha_afectacion))
                                && (FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecFinAfe()).after(fecha_afectacion)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecFinAfe()).equals(fecha_afectacion)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecFinAfe()).equals(fecha_default))
                                && (FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).equals(fecha_default)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecIniExo()).after(fecha_afectacion))
                                || !FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).equals(fecha_default)
                                && FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).before(fecha_afectacion)
                                && FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecFinExo()).before(fecha_afectacion))
                ).forEach(vfp -> {
                    listAfectacionTributos.add(vfp.getCodTriAfe());
                });
            }
        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS LOCALES:" + Util.getStackTraceFromException(e));
        }
        return listAfectacionTributos;
    }

    /**
     * Carga las fechas de vencimiento de los tributos, del servicio o de la tabla local
     *
     * @return booleano
     */
    private boolean listFechaVencimientoTributos(Integer periodo, List<String> listTributosAfectos) {

        // The old map is cleared, then replaced by a new instance.
        this.mapFechaVencimiento.clear();
        // Stays true if an exception is thrown, so false means only that both sources returned
        // nothing.
        boolean resultado = true;

        try {
            this.mapFechaVencimiento = obtenerFechaVencimientoService();

            if (mapFechaVencimiento.isEmpty()) {

                mapFechaVencimiento = obtenerFechaVencimientoLocal(periodo, listTributosAfectos);
                if (mapFechaVencimiento.isEmpty()) {
                    resultado = false;
                }
            } else {
                resultado = true;
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LAS FECHAS");
        }
        return resultado;
    }

    /**
     * Obtiene las fechas de vencimiento de los datos del periodo del servicio
     */
    private Map<String, Date> obtenerFechaVencimientoService() {

        // Never returns null. An empty map means the service gave no due dates. A period result
        // without getResultado throws here, which is logged and also yields an empty map.
        Map<String, Long> mapFechaVencimientos = new HashMap<>();
        Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
        try {
            if (getDatosPeriodo() != null && getDatosPeriodo().getResultado().getFecVenTributos() != null) {
                mapFechaVencimientos = getDatosPeriodo().getResultado().getFecVenTributos();
            }

            if (mapFechaVencimientos == null || mapFechaVencimientos.isEmpty()) {
                return mapFechaVencimientoDate;
            }
            mapFechaVencimientos.entrySet().stream().forEach(e -> {
                mapFechaVencimientoDate.put(e.getKey(),
                        FechasConversor.DDMMYYYY_SLASH
                                .convertirFechaToDate(e.getValue()));
            });

        } catch (Exception ex) {
            LOGGER.error("ERROR CON EL SERVICIO FECVENTRIBUTOS:" + Util.getStackTraceFromException(ex));
        }
        return mapFechaVencimientoDate;
    }

    /**
     * Obtiene fecha de vencimiento desde el local
     *
     * @param periodo periodo
     * @param tributos tributos
     * @return fechas de vencimiento por tributo
     */
    private Map<String, Date> obtenerFechaVencimientoLocal(Integer periodo, List<String> tributos) {
        // The special calendar comes first. The general calendar is consulted, and queried twice,
        // only when the special one yields null or nothing.
        Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
        try {

            Map<String, Date> fic = findFechaInCalendarioVencimientoEspecial(tributos, periodo);
            if (fic != null) {
                mapFechaVencimientoDate = fic;
            }
            if (mapFechaVencimientoDate.isEmpty() && findFechaInCalendarioVencimiento(tributos, periodo) != null) {
                mapFechaVencimientoDate = findFechaInCalendarioVencimiento(tributos, periodo);
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL BUSCAR FECHA DE VENCIMIENTO EN LA TABLA LOCAL:"
                    + Util.getStackTraceFromException(e));
        }
        return mapFechaVencimientoDate;
    }

	/**
	 * Each tributo is looked up on its own. A failure is logged and that tributo is left out. The
	 * map holds only tributos with a due date and is never null.
	 */
	private Map<String, Date> findFechaInCalendarioVencimiento(List<String> listTributos, Integer periodo) {
		Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
		try {
			listTributos.forEach((x) -> {
				try {
					WSCalendarioVencimiento CalendarioVencimientos = getCalendarioFechaVencimientoDAO().encontrarFechaVecimiento(periodo, VariablesGlobales.getDatosUsuario().getRUC(), x);
					if (CalendarioVencimientos != null) {
						mapFechaVencimientoDate.put(x, FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(CalendarioVencimientos.getFechaVencimiento()));
					}
				} catch (Exception ex) {
					LOGGER.error(Util.getStackTraceFromException(ex));
				}
			});
			return mapFechaVencimientoDate;
		} catch (Exception e) {
			LOGGER.error("ERROR AL BUSCAR FECHA EN LA TABLA LOCAL CALENDARIO_FECHA_VENCIMIENTO:" + Util.getStackTraceFromException(e));
			return mapFechaVencimientoDate;
		}
	}

	/**
	 * Same rule as the regular calendar. A tributo with no special date is absent, and the map may
	 * be empty.
	 */
	private Map<String, Date> findFechaInCalendarioVencimientoEspecial(List<String> listTributos, Integer periodo) {
		Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
		try {
			listTributos.forEach(x -> {
				try {

					WSCalendarioVencimientoEspecial cfves = getCalendarioFechaVencimientoEspecialDAO()
							.extraerFechaVecimientoEspecialCasteado(VariablesGlobales.getDatosUsuario().getRUC(),
									x, periodo);
					if (cfves != null) {
						mapFechaVencimientoDate.put(x, FechasConversor.DDMMYYYY_SLASH
								.convertirFechaToDate(cfves.getFechaVencimientoEspecial()));
					}
				} catch (ExceptionBD | ExceptionSinPermiso e1) {
					LOGGER.error("ERROR AL BUSCAR FECHA EN LA TABLA LOCAL CALENDARIO_FECHA_VENCIMIENTO_ESPECIAL:"
							+ Util.getStackTraceFromException(e1));
				}
			});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		if (mapFechaVencimientoDate.isEmpty()) {

		}
		return mapFechaVencimientoDate;
	}

	/**
	 * Any failure yields an empty list, so callers find no tributos instead of an exception.
	 */
	private List<String> listTributosAsociadoFormulario() {
		try {
			return AppScreen.FUNCIONES_GENERALES.listTributosAsociadoFormulario(getwS_DefinicionCasillas());
		} catch (Exception e) {
			LOGGER.error("ERROR AL CARGAR LISTA DE TRIBUTOS ASOCIADOS:" + Util.getStackTraceFromException(e));
			return Collections.emptyList();
		}
	}

	/**
	 * Period data from the service wins. The local table is used only when the service gives
	 * nothing. Returns false only when both give nothing. An exception is logged and still returns
	 * true. Null rates are then replaced by the default TASA value.
	 */
	private boolean listTasasVigentesTributos(List<String> tributosAsociados, String periodo) throws Exception {
		listTasasTributos.clear();
		boolean resul = true;
		try {
			listTasasTributos = listTasaVigentesPorTributoService();
			if (listTasasTributos == null || listTasasTributos.isEmpty()) {
				listTasasTributos = listTasaVigentesPorTributoLocal(tributosAsociados, periodo);
				if (listTasasTributos == null || listTasasTributos.isEmpty()) {
					resul = false;
				}
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER INFORMACION DE LAS TASAS:" + Util.getStackTraceFromException(e));
		}
		if (listTasasTributos != null) {
			// BigDecimal.toString never yields an empty string, so only null values are replaced
			// here.
			listTasasTributos.entrySet().stream()
					.filter(x -> x.getValue() == null || x.getValue().toString().isEmpty())
					.forEach(x -> x.setValue(new BigDecimal(VariablesEstaticas.TASA.getValor())));
		}
		return resul;
	}

	public Map<String, BigDecimal> getListTasasTributos() {
		return listTasasTributos;
	}

	/**
	 * An empty map means the caller falls back to the local rate table.
	 */
	private Map<String, BigDecimal> listTasaVigentesPorTributoService() {
		try {
			if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
					&& getDatosPeriodo().getResultado().getTasasTributos() != null) {
				return getDatosPeriodo().getResultado().getTasasTributos();
			}

		} catch (Exception e) {
			LOGGER.error("ERROR CON EL SERVICIO TASAS_TRIBUTOS:" + Util.getStackTraceFromException(e));
		}
		return Collections.emptyMap();
	}

	/**
	 * Rates are keyed by the code on the returned record. A blank code is skipped. A database
	 * error is logged and the loop goes on. The first code with no rate ends the loop and returns
	 * only the rates found so far.
	 */
	private Map<String, BigDecimal> listTasaVigentesPorTributoLocal(List<String> tributosAsociados, String periodo) {
		WSTasaTributo entityTasaTributo;
		Map<String, BigDecimal> listTasaTributos = new HashMap<>();
		for (String codTributoAsociado : tributosAsociados) {
			if (!codTributoAsociado.isEmpty()) {
				try {
					// The zone is '0' when the taxpayer has no zone number. Otherwise it is the
					// first character of the indicator looked up by the user's ubigeo.
					char num_zon;
					if (DataContribuyente.getInstance().getNumeroZona() == null
							|| DataContribuyente.getInstance().getNumeroZona().toString().length() == 0) {
						num_zon = '0';
					} else {
						num_zon = findIndicadorZonaLocal(VariablesGlobales.getDatosUsuario().getDdpUbigeo()).charAt(0);
					}

					WSTasaPorTributo entityTasaPorTributos = getTasaPorTributoDAO()
							.extraerTasaVigentes(num_zon, codTributoAsociado, periodo);
					if (entityTasaPorTributos != null) {
						entityTasaTributo = new WSTasaTributo();
						entityTasaTributo.setCodTributoAsociado(entityTasaPorTributos.getTvtCodtri());
						entityTasaTributo.setTasaTributo(entityTasaPorTributos.getTvtTasa());
						listTasaTributos.put(entityTasaPorTributos.getTvtCodtri(), entityTasaPorTributos.getTvtTasa());
					} else {
						return listTasaTributos;
					}
				} catch (ExceptionBD | ExceptionSinPermiso e) {
					LOGGER.error(
							"ERROR AL TRAER INFORMACION DE LA TABLA LOCAL TASA_TRIBUTO:" + Util.getStackTraceFromException(e));
				}
			}
		}
		return listTasaTributos;
	}

	/**
	 * Boxes 145, 351 and 303 are filled only for contribuyente size 1. Each shows the balance for
	 * the tributo of that box only when it is above zero, and is emptied otherwise. Any other size
	 * empties all three.
	 */
	private void obtenerSaldoaFavor() {
		if (getTamanioContribuyente() == 1) {
			try {
				Map<String, BigDecimal> saldosAFavor = new HashMap<>();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getSaldoAFavorTributo() != null) {
					saldosAFavor = getDatosPeriodo().getResultado().getSaldoAFavorTributo();
				}
				if (!saldosAFavor.isEmpty()) {
					String codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_145.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_145.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_145.setText("");
					}
					codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_351.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_351.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_351.setText("");
					}
					codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_303.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_303.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_303.setText("");
					}

				} else {
					txt_casilla_145.setText("");
					txt_casilla_351.setText("");
					txt_casilla_303.setText("");
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		} else {
			txt_casilla_145.setText("");
			txt_casilla_351.setText("");
			txt_casilla_303.setText("");
		}

	}

	/**
	 * Both fields are reset first, so they stay null when no tributo matches. Only the first entry
	 * whose tributo the taxpayer is affected by is used.
	 */
	private void obtenerDescripcionTributoAfecto() {
		nombreTributoAfectacion = null;
		ind_retenciones = null;
		if (getVectorFiscalGeneral() != null) {
			vectoFiscalGenerals.stream().filter(x -> verificarTributoAfecto(x.getVfgCodtri())).limit(1).forEach(x1 -> {
				nombreTributoAfectacion = x1.getVfgDescor();
				ind_retenciones = x1.getVfgIndret();
			});
		}
	}

	/**
	 * Runs only when no pop-up dialog is open and a code is given. Codes 2 and 3 warn and restore
	 * the buffered period. Any other code can clear the form. Returns true only from the default
	 * branch that clears the form.
	 */
	private boolean validacionGeneral(Integer is_valid) {
		boolean validacioncorrecta = false;
		boolean entraValidacionfechas = false;
		System.out.println("XXXXXXXXXXXXXXXXXX:::: " + is_valid + " ::: " + !isVisiblePopDialog());
		if (!isVisiblePopDialog() && is_valid != null) {
			try {
				switch (is_valid) {
				case 2: {
					Logica.mostrarMensaje(AppScreen.getTextoBundle("EXC004"), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")});
					Logica.control = txt_casilla_007;
					Logica.setFechaPresentacion(getFechaPeriodo_BufferToLocalDate());
					entraValidacionfechas = true;
				}
				break;
				case 3: {
					Logica.mostrarMensaje(AppScreen.getTextoBundle("EXC005") + " " + formatteryyyyMM.format(fechaactual), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")});
					Logica.control = txt_casilla_007;
					Logica.setFechaPresentacion(getFechaPeriodo_BufferToLocalDate());
					entraValidacionfechas = true;
				}
				break;
				default: {
					System.out.println("::::: 895: " + txt_casilla_895.getValue());
					// Only an unselected declaration type clears the form here. A null value
					// throws, and the outer catch logs it, so the method returns false.
					if (txt_casilla_895.getValue().equals(TipoDeclaracion.SELECCIONAR)) {
						Logica.setFechaPresentacion(Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()));
						// Code 4 clears the form with its controls enabled. Any other code clears
						// them disabled.
						boolean disabled = is_valid != 4;
						ejecutarLimpiarFormulario(disabled);
						entraValidacionfechas = false;
						validacioncorrecta = true;
						this.periodo_buffer = null;
					}
				}
				break;

				}
				System.out.println("XXXXXXXXXXXXXXXXXX:: 1 " + this.periodo_buffer + " == " + entraValidacionfechas + " === validacioncorrecta: " + validacioncorrecta);
				LocalDate fechaPeriodo;
				if (this.periodo_buffer != null) {
					fechaPeriodo = getFechaPeriodo_BufferToLocalDate();
				} else {
					fechaPeriodo = Logica.getFechaPresentacion();
				}
				System.out.println("::::: " + Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()));
				System.out.println("::::: " + Logica.getMonthYear(fechaPeriodo));
				// If a date warning was shown, this check is skipped. Otherwise a change of
				// month-year between the tax period and the buffered period (or the presentation
				// date when nothing is buffered) asks for confirmation.
				if (!entraValidacionfechas && !Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()).equals(Logica.getMonthYear(fechaPeriodo))) {
					System.out.println("::::entraaaaa");

					// Both dialog actions defer their work with Platform.runLater, so the controls
					// are touched on the JavaFX thread whenever the dialog calls back. "No" puts
					// the buffered period back into the period field.
					Callable accion_cancelar = () -> {
						Platform.runLater(() -> {
							try {
								setFechaPeriodo(getFechaPeriodo_BufferToLocalDate());
								Logica.clearPopDialogoPrincipal();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						});
						return null;
					};
					// "Yes" drops the buffer, empties every box, resets the declaration type and
					// runs the date selection again, in that order.
					Callable accion_aceptar = () -> {
						Platform.runLater(() -> {
							try {
								Logica.clearPopDialogoPrincipal();
								periodo_buffer = null;
								OperacionCasilla.limpiarCasillas();
								OperacionCasilla.limpiarRubroRequerido();
								ejecutarLimpiarFormulario(false);
								txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
								ejecutarSeleccionFecha();

							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						});
						return null;
					};

					System.out.println(":::::: muestra mensaje......: " + AppScreen.getTextoBundle("NOE001"));
					Logica.mostrarMensaje(AppScreen.getTextoBundle("NOE001"), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO")},
							accion_aceptar, accion_cancelar);

				} else if (entraValidacionfechas) {
					// Puts the buffered period text back into box 007 after a code 2 or 3 warning.
					Platform.runLater(() -> {
						txt_casilla_007.setText(periodo_buffer);
					});
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		}
		return validacioncorrecta;
	}

	private void seleccionarRegimenAfecto() {

		// The checks run in a fixed order: agrarian, Amazonia, special, general, then MYPE, and
		// the first match wins. Only MYPE runs the extra MYPE validation. With no match, no button
		// is selected and codTriAlt_aux keeps its earlier value.
		if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())) {
			System.out.println("::: es agrario");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
			txt_casilla_861_034101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())) {
			System.out.println("::: es amazonia");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
			txt_casilla_861_033101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
			System.out.println("::: es especial");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
			txt_casilla_861_031101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
			System.out.println("::: es general");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
			txt_casilla_861_030301.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
			System.out.println("::: es mype");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
			txt_casilla_861_031201.setSelected(true);
			validacionMYPE();
		}

	}

	/**
	 * Uses the same order as seleccionarRegimenAfecto, so both pick the same code. Keep the two
	 * orders in step.
	 */
	private void cargarTributoAlta() {
		if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
		}


	}

	/**
	 * Returns null when the period data has no current UIT. Example: 300 × 5000 = 1,500,000.
	 */
	private BigDecimal obtenerUitmultiplicada(double cantidad) {
		BigDecimal uitMultiplicada = null;
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getActualUIT() != null) {
			uitMultiplicada = new BigDecimal(cantidad).multiply(getDatosPeriodo().getResultado().getActualUIT());
		}
		return uitMultiplicada;
	}

	/**
	 * Missing accumulated income counts as zero, so the 300 UIT check still runs.
	 */
	private BigDecimal obtenerSumatoriaIngresosNetosEjercicioActual() {
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getIngresosAcumuladosEjercicioActual() != null) {

			return getDatosPeriodo().getResultado().getIngresosAcumuladosEjercicioActual();
		}
		return BigDecimal.ZERO;
	}

	/**
	 * True only when this year's accumulated income plus box 301 is at most 300 UIT. A blank box
	 * 301 counts as zero. Only this true result resets the warning flag. A missing UIT or
	 * unparsable text gives false. Example: UIT 5000 gives a limit of 1,500,000, and 1,400,000 +
	 * 100,000 is equal to it, so the result is true.
	 */
	private boolean ingresosAcumuladosEsMenorOigualA300uit() {
		try {
			BigDecimal valorCasilla301 = BigDecimal.ZERO;
			if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
				valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
			}
			BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300);
			BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();
			if (valorUitMultiplicada != null && ingresosAcumulados != null) {
				BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);
				// BigDecimal.compareTo ignores scale, so 1500000.00 and 1500000 count as equal.
				if (sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == -1
						|| sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == 0) {
					seMostroMensajeMayor300UIT = false;
					return true;
				}
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		}
		System.out.println("mayor a 300uit");
		return false;
	}



    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es menor
     * o igual a 1700 UIT
     */

    private boolean ingresosAcumuladosEsMenorOigualA1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            // An empty casilla 301 counts as zero. Non-numeric text makes the BigDecimal
            // constructor throw, and the catch turns that into false.
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(1700.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            // When the UIT value or the accumulated income is unavailable, this method and
            // ingresosAcumuladosEsMayorA1700uit both return false. They are therefore not
            // complements of each other.
            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // The two tests together mean "less than or equal". Because compareTo ignores scale,
            // 100.0 and 100.00 compare as equal. Example: with a 1700 UIT limit of 8500000, an
            // accumulated 8400000 plus a casilla 301 of 100000 gives exactly 8500000, which
            // returns true here.
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == -1 || /*Ingreso acumulado < 1700 UIT*/
               sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == 0 /*Ingreso acumulado = 1700 UIT*/) {
                return true;
            }

            return false;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 1700 UIT
     */

    private boolean ingresosAcumuladosEsMayorA1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(1700.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // A result other than 1 means the sum is at or below the limit. A sum exactly equal to
            // 1700 UIT is therefore not "greater".
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) != 1) /*Ingreso acumulado > 1700 UIT*/ {
                return false;
            }

            return true;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retonar si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 300 UIT
     */
    private boolean ingresosAcumuladosEsMayorA300uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // A sum exactly equal to 300 UIT returns false.
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) != 1) /*Ingreso acumulado > 300 UIT*/ {
                return false;
            }

            return true;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 300 UIT y menor o igual a 1700 UIT
     */
    private boolean ingresosAcumuladosEsMayorA300uitYmenorIguala1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            BigDecimal valor300uit = obtenerUitmultiplicada(300.0);
            BigDecimal valor1700uit = obtenerUitmultiplicada(1700.0);

            if(valor300uit == null || valor1700uit == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);


             System.out.println("==== ingresos netos acumulador: " + sumIngresoAcumuladosMas301);

            // The range is open at 300 UIT and closed at 1700 UIT. A sum of exactly 300 UIT falls
            // outside, and a sum of exactly 1700 UIT falls inside.
            if(sumIngresoAcumuladosMas301.compareTo(valor300uit) == 1  /*Ingreso acumulado > 300 UIT*/ &&
               (sumIngresoAcumuladosMas301.compareTo(valor1700uit) == -1 /*Ingreso acumulado < 1700 UIT*/ ||
               sumIngresoAcumuladosMas301.compareTo(valor1700uit) == 0) /*Ingreso acumulado = 1700 UIT*/){
                return true;
            } else {
                return false;
            }

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * realizar validación del primer mes superado por la mype.
     */

    private boolean primerPeriodoSuperadoMYPE(){
        boolean  resul= false;
        try{
             System.out.println("..... primerPeriodoSuperadoMYPE");
            // If any link in this chain is null, the loop is skipped and the method returns false.
            if(getDatosPeriodo() != null && getDatosPeriodo().getResultado()!= null &&
               getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null &&
               getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null &&
               getDatosPeriodo().getResultado().getActualUIT() != null) {

                System.out.println("====== primer mes superado mype");

                List<WSIngreso> lstIngresosNetos = getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos();

                System.out.println("==== periodo obtenido: " + getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());

                // Only the first four characters (the year) of the period are kept. A value
                // shorter than four characters throws, which is caught below and gives false.
                String periodoActual = (getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "").substring(0,4);

                BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);

                System.out.println("valorUTI 300: " + valorUitMultiplicada);

                BigDecimal sumatoriaIngresos = BigDecimal.ZERO;

                // The selected period is read as YYYYMM and rebuilt as the first day of that
                // month, so it can be shifted back one month. January of year Y becomes December
                // of Y-1, and the year rolls over correctly.
                String anio = Util.subString(getFechaPeriodo_YYYYMM(),0,4).trim();
                String mes  = Util.subString(getFechaPeriodo_YYYYMM(),4,6).trim();

                String fecha = anio +"/"+ mes + "/01";
                System.out.println("==== periodo seleccionado: " + fecha);

                java.util.Date periodoDate = Util.agregarQuitarMeses(FechasConversor.YYYYMMDD_SLASH.convertirFechaToDate(fecha), -1);
                Integer periodo = Integer.parseInt(FechasConversor.YYYYMM.convertirFechaToString(periodoDate));


                 System.out.println("=== periodo convertido: " + periodo);
                // Entries are summed in list order and only those whose declared year matches
                // periodoActual count. The first entry that pushes the running total past 300 UIT
                // is taken as the crossing month, so the result depends on the order of the list.
                for(WSIngreso lstIngresosNeto : lstIngresosNetos){
                    System.out.println("periodoActual: " + periodoActual + " == " + lstIngresosNeto.getPeriodoDeclarado());
                    if(periodoActual.compareTo((lstIngresosNeto.getPeriodoDeclarado() + "").substring(0,4))== 0) {
                        sumatoriaIngresos = sumatoriaIngresos.add(lstIngresosNeto.getIngresoDeclarado());
                        System.out.println("====> sumatoriaIngresos: " + sumatoriaIngresos);

                        // The comparison is strict, so a running total exactly equal to 300 UIT
                        // does not count as crossing.
                        if( valorUitMultiplicada.compareTo(sumatoriaIngresos) < 0){
                            // The crossing must fall exactly on the month before the selected
                            // period. Any earlier or later crossing leaves the result false.
                            if(periodo.equals(lstIngresosNeto.getPeriodoDeclarado())){
                                resul= true;
                            }
                            // The loop stops at the first crossing, so later entries never change
                            // the result, even when the crossing month is not the one sought.
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Missing data or any exception (bad period text, unparsable date) gives false.
        return resul;
    }

    /* Retorna si el periodo en que los ingresos acumulados del ejercicio superan por primera vez
       las 300 UIT es anterior o igual al mes previo al periodo seleccionado */
    private boolean primerPeriodoSuperadoMYPE_IngresoManual(){
        boolean  resul= false;
        try{
            System.out.println("..... primerPeriodoSuperadoMYPE_IngresoManual");
            if(getDatosPeriodo() != null && getDatosPeriodo().getResultado()!= null &&
                    getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null &&
                    getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null &&
                    getDatosPeriodo().getResultado().getActualUIT() != null) {

                System.out.println("====== primer mes superado mype");

                List<WSIngreso> lstIngresosNetos = getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos();

                System.out.println("==== periodo obtenido: " + getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());

                String periodoActual = (getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "").substring(0,4);

                BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);

                System.out.println("valorUTI 300: " + valorUitMultiplicada);

                BigDecimal sumatoriaIngresos = BigDecimal.ZERO;

                String anio = Util.subString(getFechaPeriodo_YYYYMM(),0,4).trim();
                String mes  = Util.subString(getFechaPeriodo_YYYYMM(),4,6).trim();

                String fecha = anio +"/"+ mes + "/01";
                System.out.println("==== periodo seleccionado: " + fecha);

                java.util.Date periodoDate = Util.agregarQuitarMeses(FechasConversor.YYYYMMDD_SLASH.convertirFechaToDate(fecha), -1);
                Integer periodo = Integer.parseInt(FechasConversor.YYYYMM.convertirFechaToString(periodoDate));


                System.out.println("=== periodo convertido: " + periodo);
                for(WSIngreso lstIngresosNeto : lstIngresosNetos){
                    System.out.println("periodoActual: " + periodoActual + " == " + lstIngresosNeto.getPeriodoDeclarado());
                    if(periodoActual.compareTo((lstIngresosNeto.getPeriodoDeclarado() + "").substring(0,4))== 0) {
                        sumatoriaIngresos = sumatoriaIngresos.add(lstIngresosNeto.getIngresoDeclarado());
                        System.out.println("====> sumatoriaIngresos: " + sumatoriaIngresos);

                        if( valorUitMultiplicada.compareTo(sumatoriaIngresos) < 0){
                            // Unlike primerPeriodoSuperadoMYPE, a crossing in any month up to and
                            // including the month before the selected period counts.
                            if(periodo.intValue() >= lstIngresosNeto.getPeriodoDeclarado().intValue()){
                                resul= true;
                            }
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return resul;
    }

    /**
     * Mostrar opciones para cuando se superan 300 UIT en todo el ejercio
     * @param mensaje texto del mensaje. opciones Aceptar o Cancelar
     */
    private void mostrarOpcionesEntre300UIT_1700UIT(String mensaje){
        try{

            // Each action only queues its work with Platform.runLater, so the controls are changed
            // on the JavaFX application thread whichever thread runs the callable.
            Callable accionAceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        // Accept in the 300–1700 UIT case selects the 031201 option. The 1700 UIT
                        // dialog selects 030301 instead.
                        txt_casilla_861_031201.setSelected(true);

                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            Callable accionCancelar = () -> {
                Platform.runLater(() -> {
                    try {
                        OperacionCasilla.limpiarCasillas();
                        // The stored tab index and the visible tab are both reset to the first
                        // tab.
                        tabPrincipalSeleccion = 0;
                        tab_pane_principal.getSelectionModel().select(0);

                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        btn_recuperar_preliminar.setDisable(true);

                        txt_casilla_007.setText("");
                        // inicioSeleccion must be false before the next line, because the button's
                        // disabled state is derived from it.
                        inicioSeleccion = false;
                        btn_principal_siguiente1.setDisable(!inicioSeleccion);
                        txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        OperacionCasilla.limpiarCasillas();
                        OperacionCasilla.limpiarRubroRequerido();

                        // The reset performed by ejecutarLimpiarFormulario(true) runs after the
                        // casillas and the declaration type have already been cleared.
                        ejecutarLimpiarFormulario(true);

                        // The stored form data is removed only when one exists, and finalizarHilo
                        // runs only in that case.
                        if(datoFormulario != null) {
                            getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                            finalizarHilo();
                        }

                        txt_casilla_007.requestFocus();
                        // The dialog is cleared last, after the form has been reset and focus
                        // returned to casilla 007.
                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            // The flag is set before the dialog appears, so it stays true whichever button is
            // pressed.
            seMostroMensajeMayor300UIT= true;
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accionAceptar, accionCancelar);
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Mostrar opciones para cuando se superan 1700 UIT en todo el ejercio
     * @param mensaje texto del mensaje. opciones Aceptar o Cancelar
     */
    private void mostrarOpcionesMayor1700UIT(String mensaje){
        try{

            Callable accionAceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        // Accept in the above-1700 UIT case selects the 030301 option.
                        txt_casilla_861_030301.setSelected(true);

                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            Callable accionCancelar = () -> {
                Platform.runLater(() -> {
                    try {
                        OperacionCasilla.limpiarCasillas();
                        tabPrincipalSeleccion = 0;
                        tab_pane_principal.getSelectionModel().select(0);

                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        btn_recuperar_preliminar.setDisable(true);

                        txt_casilla_007.setText("");
                        inicioSeleccion = false;
                        btn_principal_siguiente1.setDisable(!inicioSeleccion);
                        txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        OperacionCasilla.limpiarCasillas();
                        OperacionCasilla.limpiarRubroRequerido();

                        ejecutarLimpiarFormulario(true);

                        if(datoFormulario != null) {
                            getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                            finalizarHilo();
                        }

                        txt_casilla_007.requestFocus();
                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };

            // Unlike the 300–1700 UIT dialog, showing this one does not set
            // seMostroMensajeMayor300UIT.
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accionAceptar, accionCancelar);

        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

	// Sets box 380 and the related boxes from the coefficient data, depending on the month of the period.
	private void funcionalidad_Casilla380SinValidacion() {
		System.out.println("::::::::::::::::::::funcionalidad_Casilla380SinValidacion");
		String renta = codRegimenSeleccionado();
		// && binds tighter than ||, so this is true when 861 is selected, or when the tax is
		// affected and the regime is the special one. When true, every optional box is disabled
		// and 380 is forced to zero.
		boolean activo_380 = this.txt_casilla_861_030301C.isSelected() || verificarTributoAfecto(renta)
				&& renta.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString());
		if (!activo_380) {
			// If there is no period, nothing on the screen changes.
			if (getFechaPeriodo_YYYYMM() != null) {
				try {
					// Characters 4 to 6 of the YYYYMM period are the month, for example "202405"
					// gives 5. A shorter or non-numeric period throws, and the catch leaves the
					// screen as it was.
					Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
					WSCoeficienteRenta coeficienteRent = null;
					this.coeficienteRenta = null;
					String regimeSeleccionado = codRegimenSeleccionado();
					if ((getCoeficienteRenta(regimeSeleccionado) != null)
							&& (getCoeficienteRenta(regimeSeleccionado).getResultado() != null)) {
						coeficienteRent = getCoeficienteRenta(regimeSeleccionado).getResultado();
						// setData reads the current text of 380 before line 86 overwrites it, so
						// the dialog gets the previous value. A null getIngNetos() throws here and
						// ends the whole method through the catch.
						CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
								.getController();
						controller.setData(TextFormat.getTextFormat(this.txt_casilla_380), coeficienteRent.getIngCalc(),
								coeficienteRent.getIngNetos().toString());
						this.txt_casilla_380.setText(
								Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
					}

					// Each case sets only some panes, and the ones it does not touch keep the
					// state from an earlier call. Month 0 or 13 falls to default, where 380 may
					// already show the coefficient from line 86.
					switch (periodo.intValue()) {
					case 1:
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_839_843.setDisable(true);
						this.AnchorPane_casilla_362_363_364.setDisable(true);
						this.anchorPane_Casilla_361.setDisable(true);
						break;
					case 2:
					case 3:
					case 4:
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_839_843.setDisable(true);
						this.txt_casilla_380.setDisable(true);

						// With a resolution, 362 to 364 are filled from it and the break leaves
						// 380 disabled, still showing the coefficient set at line 86. Without one,
						// 380 is editable.
						if (coeficienteRent != null) {
							if (coeficienteRent.getTIENERI()) {
								this.txt_casilla_361_si.setSelected(true);
								this.anchorPane_Casilla_361.setDisable(false);
								// The radio is selected first, because the call reads its state.
								// After "no" is chosen this passes false.
								estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
								this.txt_casilla_362.setText(coeficienteRent.getNumRI());
								// getFecNotif() is converted with the DDMMYYYY_SLASH converter and
								// turned into a LocalDate in the system default time zone.
								this.txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif()).toInstant()
										.atZone(ZoneId.systemDefault()).toLocalDate());

								this.txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								this.txt_casilla_364.setDisable(false);
								break;
							}

							this.txt_casilla_361_no.setSelected(true);
							this.anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
							this.txt_casilla_380
									.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));

							this.txt_casilla_380.setDisable(false);
							break;
						}

						// If there is no coefficient data, 361 defaults to "no" and 380 to
						// NUMERO_0_0000, which stays editable.
						this.txt_casilla_361_no.setSelected(true);
						this.txt_casilla_380.setDisable(false);
						this.anchorPane_Casilla_361.setDisable(false);
						estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());

						break;
					case 5:
					case 6:
					case 7:
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_865.setDisable(true);
						this.txt_casilla_380.setDisable(true);

						if (coeficienteRent != null) {
							if (coeficienteRent.getTIENERI()) {
								this.txt_casilla_361_si.setSelected(true);
								this.anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
								this.txt_casilla_362.setText(coeficienteRent.getNumRI());
								this.txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif()).toInstant()
										.atZone(ZoneId.systemDefault()).toLocalDate());
								this.txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());

								this.txt_casilla_364.setDisable(false);
								// From month 5, 839-843 is enabled only when there is no
								// resolution, and 839 then mirrors FORMULARIO625.
								this.anchorPane_casilla_839_843.setDisable(true);
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));

								break;
							}

							this.txt_casilla_361_no.setSelected(true);
							this.anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
							this.anchorPane_casilla_839_843.setDisable(false);
							if (coeficienteRent.getFORMULARIO625()) {
								this.txt_casilla_839_si.setSelected(true);
								
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							} else {
								this.txt_casilla_839_no.setSelected(true);

								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							}

							this.txt_casilla_380.setDisable(false);
							break;
						}

						this.txt_casilla_361_no.setSelected(true);
						this.txt_casilla_380.setDisable(false);
						this.anchorPane_Casilla_361.setDisable(false);
						estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
						this.anchorPane_casilla_839_843.setDisable(false);
						this.txt_casilla_839_no.setSelected(true);
						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());

						break;
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						// In months 8 to 12, 380 is always editable and 361 to 364 are always
						// disabled.
						this.anchorPane_Casilla_361.setDisable(true);
						this.AnchorPane_casilla_362_363_364.setDisable(true);

						this.txt_casilla_380.setDisable(false);
						this.lblcasilla_839_843.setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO"));

						if (coeficienteRent != null) {
							if (coeficienteRent.getFORMULARIO625()) {
								this.txt_casilla_839_si.setSelected(true);
								this.anchorPane_casilla_839_843.setDisable(false);
								this.anchorPane_casilla_607.setDisable(false);
								// 607 mirrors TIENERI, and 865 is enabled only when 607 is "yes".
								// 865 itself mirrors getCoefCalcMenorTabla().
								if (!coeficienteRent.getTIENERI()) {

									this.txt_casillla_607_no.setSelected(true);
									this.anchorPane_casilla_865.setDisable(true);
									this.txt_casilla_380
											.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
									break;
								}

								this.txt_casillla_607_si.setSelected(true);
								this.anchorPane_casilla_607.setDisable(false);
								this.anchorPane_casilla_865.setDisable(false);
								if (coeficienteRent.getCoefCalcMenorTabla()) {
									this.txt_casilla_865_si.setSelected(true);
									this.txt_casilla_380
											.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
									break;
								}

								this.txt_casilla_865_no.setSelected(true);
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
								break;
							}

							this.txt_casilla_839_no.setSelected(true);
							this.anchorPane_casilla_839_843.setDisable(false);

							this.txt_casilla_380
									.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							break;
						}

						// If there is no coefficient data, 607 and 865 are disabled and 839
						// defaults to "no".
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);

						this.txt_casilla_839_no.setSelected(true);
						this.anchorPane_casilla_839_843.setDisable(false);

						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						break;
					default:
						break;
					}

				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		} else {
			this.txt_casilla_380.setDisable(true);

			// This branch uses CERO_0_0000, while the other paths use NUMERO_0_0000.
			this.txt_casilla_380.setText(VariablesEstaticas.CERO_0_0000.getValor());

			this.anchorPane_casilla_865.setDisable(true);
			this.anchorPane_casilla_607.setDisable(true);
			this.anchorPane_casilla_839_843.setDisable(true);
			this.AnchorPane_casilla_362_363_364.setDisable(true);
			this.anchorPane_Casilla_361.setDisable(true);
		}
	}

	/**
	 * Fills the income-tax section from the coefficient service according to the month of the
	 * declared period. Toggle selections in disabled sections are cleared so that they keep no
	 * earlier answer.
	 */
	private void funcionalidad_Casilla380() {
		
		// While editing or recovering, the counter is set to 2. The load below runs only at 1, so
		// it stays skipped while the counter holds 2.
		if (editantoRecuperando) {
			countTabRenta = 2;
			return;
		}
		
		String renta = codRegimenSeleccionado();

		// When this holds, the load is skipped: box 380 is disabled and the renta controls are
		// cleared in the else branch.
		boolean activo_380 = txt_casilla_861_030301C.isSelected() ||
					(verificarTributoAfecto(renta) && renta.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()));

		if (!activo_380) {
			// The counter grows only when validacionFuncionalidad380 returns false. The service
			// values are applied once, on the call that brings it to 1, so later calls do not
			// overwrite what the user entered.
			if( !validacionFuncionalidad380() ) {
				countTabRenta ++;
			}

			if (countTabRenta == 1 && getFechaPeriodo_YYYYMM() != null) {
				
				try {
					WSCoeficienteRenta coeficienteRent = null;

					if (getCoeficienteRenta(renta) != null && getCoeficienteRenta(renta).getResultado() != null) {

						coeficienteRent = getCoeficienteRenta(renta).getResultado();
						// setData receives box 380's current text before the next line replaces it
						// with the service coefficient.
						CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
							controller.setData(TextFormat.getTextFormat(txt_casilla_380), coeficienteRent.getIngCalc(), coeficienteRent.getIngNetos().toString());

							txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
					}

					// Month of the declared period (YYYYMM)
					Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4,6));

					// The month comes from characters 4–5 of YYYYMM, for example "202405" gives 5.
					// A non-numeric or shorter string throws and is logged by the catch below.
					switch (periodo) {

					// In January every renta section is disabled and unanswered.
					case 1:

						anchorPane_casilla_865.setDisable(true);

						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_839_843.setDisable(true);

						if (bgr411111.getSelectedToggle() != null) {
							bgr411111.getSelectedToggle().setSelected(false);
						}

						AnchorPane_casilla_362_363_364.setDisable(true);
						anchorPane_Casilla_361.setDisable(true);
						break;

					case 2:
					case 3:
					case 4:
						System.out.println(":::::::::::::::::::::::"+" entraaaaaaaaaaaaaaaa"+"::::::::");

						anchorPane_casilla_865.setDisable(true);

						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_839_843.setDisable(true);

						if (bgr411111.getSelectedToggle() != null) {
							bgr411111.getSelectedToggle().setSelected(false);
						}

						// Box 380 stays disabled unless a branch below enables it.
						txt_casilla_380.setDisable(true);

						System.out.println("==> "+coeficienteRent);
						if (coeficienteRent != null) {
							System.out.println(":::::::::::::::::::::::" + " coeficienteRent :::::::: "
									+ coeficienteRent.getTIENERI() + "  =>>> "+ fechaVencimientoPeriodoRegistrado);
							if (coeficienteRent.getTIENERI()) {
								txt_casilla_361_si.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_362.setText(coeficienteRent.getNumRI());
								// The resolution date is converted from dd/MM/yyyy to a LocalDate
								// in the system time zone.
								txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
												.convertirFechaToDate(coeficienteRent.getFecNotif())
												.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
								txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								txt_casilla_364.setDisable(false);

								CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380) .getController();

								// fechaVencimientoPeriodoRegistrado must be set before this point.
								// Date.after throws on null, and the catch then logs it, leaving
								// the dialog fields unchanged.
								if (coeficienteRent.getFecNotif() != null &&
										FechasConversor.DDMMYYYY_SLASH .convertirFechaToDate( coeficienteRent.getFecNotif())
										.after(fechaVencimientoPeriodoRegistrado) )
								{
									System.out.println("=============================== >>> entra 1");
									// A resolution notified after the period's due date is not
									// applied. Box 361 flips to "no", the resolution fields are
									// emptied and disabled, and 380 and the dialog take the
									// calculated values.
									txt_casilla_361_no.setSelected(true);
									txt_casilla_380.setDisable(false);
									txt_casilla_380.setText(coeficienteRent.getCoeficiente().toString());
									control.getTxt_casilla_891().setText(coeficienteRent.getIngCalc());
									control.getTxt_casilla_892().setText(coeficienteRent.getIngNetos().toString());
									txt_casilla_362.setText("");
									txt_casilla_363.setValue(null);
									txt_casilla_364.setText("");

									txt_casilla_362.setDisable(true);
									txt_casilla_363.setDisable(true);
									txt_casilla_364.setDisable(true);
								}
								else {
									System.out.println("=============================== >>> entra 2");
									// A resolution notified on or before the due date leaves box
									// 380 at zero and dialog box 891 at "0".
									txt_casilla_380.setText("0.0000");
									control.getTxt_casilla_891().setText("0");
									control.getTxt_casilla_892().setText("");
								}

							} else {
								System.out.println("deshabilitar....");
								txt_casilla_361_no.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
								txt_casilla_380.setDisable(false);
							}

						} else {
							System.out.println("deshabilitar....ssss");
							txt_casilla_361_no.setSelected(true);
							txt_casilla_380.setDisable(false);
							anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
							// With no service result, box 380 is editable and starts at the zero
							// constant.
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}
						break;

					// For May to July, box 839/843 is offered only when there is no approved
					// resolution. In both of its answers, 380 receives the same four-decimal
					// coefficient.
					case 5:
					case 6:
					case 7:

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}
						anchorPane_casilla_865.setDisable(true);
						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						txt_casilla_380.setDisable(true);

						if (coeficienteRent != null) {

							if (coeficienteRent.getTIENERI()) 
							{
								txt_casilla_361_si.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_362.setText(coeficienteRent.getNumRI());
								txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif())
										.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
								txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								txt_casilla_364.setDisable(false);
								anchorPane_casilla_839_843.setDisable(true);

								if (bgr411111.getSelectedToggle() != null) {
									bgr411111.getSelectedToggle().setSelected(false);
								}

								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

							}
							else
							{
								txt_casilla_361_no.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								anchorPane_casilla_839_843.setDisable(false);

								if (coeficienteRent.getFORMULARIO625()) {

									txt_casilla_839_si.setSelected(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								} else {

									txt_casilla_839_no.setSelected(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								}

								txt_casilla_380.setDisable(false);

							}
						} else {
							txt_casilla_361_no.setSelected(true);
							txt_casilla_380.setDisable(false);
							anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
							anchorPane_casilla_839_843.setDisable(false);

							txt_casilla_839_no.setSelected(true);
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}

						break;

					// From August on, the resolution boxes are disabled and 380 is editable. Box
					// 607 opens only when FORMULARIO625 is true, and box 865 only when TIENERI is
					// also true.
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:

						anchorPane_Casilla_361.setDisable(true);
						AnchorPane_casilla_362_363_364.setDisable(true);
						txt_casilla_380.setDisable(false);

						lblcasilla_839_843.setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO"));

						if (coeficienteRent != null) {
							if (coeficienteRent.getFORMULARIO625()) {
								txt_casilla_839_si.setSelected(true);
								anchorPane_casilla_839_843.setDisable(false);
								anchorPane_casilla_607.setDisable(false);

								if (!coeficienteRent.getTIENERI()) {
									txt_casillla_607_no.setSelected(true);
									anchorPane_casilla_865.setDisable(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								} else {

									txt_casillla_607_si.setSelected(true);
									anchorPane_casilla_607.setDisable(false);
									anchorPane_casilla_865.setDisable(false);

									if (coeficienteRent.getCoefCalcMenorTabla()) {
										txt_casilla_865_si.setSelected(true);
										txt_casilla_380.setText( Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

									} else {
										txt_casilla_865_no.setSelected(true);
										txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
									}

								}

							} else {
								txt_casilla_839_no.setSelected(true);
								anchorPane_casilla_839_843.setDisable(false);
								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								anchorPane_casilla_607.setDisable(true);
								if (bgr411112.getSelectedToggle() != null) {
									bgr411112.getSelectedToggle().setSelected(false);
								}
								anchorPane_casilla_865.setDisable(true);
								if (bgr411113.getSelectedToggle() != null) {
									bgr411113.getSelectedToggle().setSelected(false);
								}
							}

						} else {
							anchorPane_casilla_865.setDisable(true);
							if (bgr411113.getSelectedToggle() != null) {
								bgr411113.getSelectedToggle().setSelected(false);
							}
							anchorPane_casilla_607.setDisable(true);
							if (bgr411112.getSelectedToggle() != null) {
								bgr411112.getSelectedToggle().setSelected(false);
							}
							txt_casilla_839_no.setSelected(true);
							anchorPane_casilla_839_843.setDisable(false);
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}
						break;
					// A month outside 1–12 leaves every control as it was.
					default:
						break;
					}

				} catch (Exception e) {
					// Any failure during the load is only logged. Controls keep whatever state
					// they had reached before the exception.
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}

		} else {
			txt_casilla_380.setDisable(true);
			limpiarControlesRenta();
		}
	}
	
	
	/**
	 * Re-enables each section that already holds an answer; sections with no selection keep their
	 * disabled state. Box 380 is disabled when 361 is "yes" and enabled when it is "no". With
	 * neither selected, 380 is left as it is.
	 */
	private void mostrarSeccionesEditar() {
		
			if ( txt_casilla_361_si.isSelected() ) {
				estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
				txt_casilla_380.setDisable(true);

			} else if ( txt_casilla_361_no.isSelected() ) {
				estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
				txt_casilla_380.setDisable(false);
			}

			if( bgr4111.getSelectedToggle() != null ) {
				anchorPane_Casilla_361.setDisable(false);
			}
			
			if( bgr411111.getSelectedToggle() != null ) {
				anchorPane_casilla_839_843.setDisable(false);
			}
			
			if( bgr411112.getSelectedToggle() != null ) {
				anchorPane_casilla_607.setDisable(false);
			}
			
			if( bgr411113.getSelectedToggle() != null ) {
				anchorPane_casilla_865.setDisable(false);
			}
			
			if( txt_casillla_0001_si.isSelected() || txt_casillla_0001_no.isSelected() ) {
				anchorPane_casilla_0001.setDisable(false);
			}
	}


	/**
	 * FXML handler without arguments; delegates to the overload with false.
	 */
	@FXML
	public void funcionalidad_Casilla312() {

		funcionalidad_Casilla312(false);

	}

  /**
   * Calcula la casilla 312 a partir de las casillas 301, 315 y 380
   * segun el regimen seleccionado y el mes del periodo.
   */
  @FXML
  public void funcionalidad_Casilla312(boolean manual) {
    if (editantoRecuperando) {
      return;
    }
    String codRegimenSeleccionado = codRegimenSeleccionado();
    if (tab_det_dec_renta.isSelected()) {
      try {
        // The month is taken from characters 4–6 of the YYYYMM period, e.g. "202408" → 8.
        Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4,6));
        BigDecimal valorCasilla301 = BigDecimal.ZERO;
        BigDecimal valorCasilla380 = BigDecimal.ZERO;
        BigDecimal valorCasilla315 = BigDecimal.ZERO;
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
          valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
        }
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_380))) {
          valorCasilla380 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_380));
        }
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_315))) {
          valorCasilla315 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_315));
        }
        // Box 315 holds a percentage, so it becomes a rate at 4 decimals before it is compared
        // with the 380 coefficient. For example 315 = 1.5 gives 0.0150; if 380 = 0.0120 the
        // maximum is 0.0150, and 301 = 100000 then gives 312 = 1500.
        BigDecimal val315 = valorCasilla315.divide(new BigDecimal(100),4,RoundingMode.HALF_UP);
        BigDecimal valorMax = val315.max(valorCasilla380);
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
          txt_casilla_312.setText(valorCasilla301.multiply(new BigDecimal(VariablesEstaticas.PORCENTAJE_0_015.getValor()))
              .setScale(0,RoundingMode.HALF_UP).toString());
        }
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
          // Dividing by 100 always gives an exact result, so no scale is needed until the
          // setScale(4) that follows.
          txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla315.divide(new BigDecimal("100"))
              .setScale(4,RoundingMode.HALF_UP)).setScale(0,RoundingMode.HALF_UP).toString());
        }
        /**
         * MYPE
         */
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
            && ingresosAcumuladosEsMenorOigualA300uit()) {
          txt_casilla_312.setText(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP).toString());
          // MYPE within 300 UIT uses the flat rate, so no 380 coefficient applies.
          txt_casilla_380.setText("");

          if (!manual && periodo >= Meses.MES_AGOSTO.getNumeroMes()) {
            /** INICIO FUNCIONALIDAD CASILLA 0001 */
            lblcasilla_839_843
                .setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO_SUSPENDE_PAGOS"));
            WSCoeficienteRenta coeficienteRent = null;
            if (getCoeficienteRenta(codRegimenSeleccionado)!=null && getCoeficienteRenta(codRegimenSeleccionado).getResultado()!=null) {
              coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado).getResultado();
            }
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA, "C315");
            anchorPane_casilla_0001.setDisable(false);
            // If a coefficient exists, 380 is locked and FORMULARIO625 decides 312: 0 when true,
            // 1% of 301 otherwise. If no coefficient exists, 0001 is set to "no" and 312 keeps the
            // 1% written above.
            if (coeficienteRent != null) {
              txt_casilla_380.setDisable(true);
              if (coeficienteRent.getFORMULARIO625()) {
                txt_casillla_0001_si.setSelected(true);
                txt_casilla_312.setText("0");
              } else {
                txt_casillla_0001_no.setSelected(true);
                txt_casilla_312.setText(String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)));
              }
            } else {
              txt_casillla_0001_no.setSelected(true);
            }
            /** FIN FUNCIONALIDAD CASILLA 0001 */
          } else {
            funcionalidadValidacionMYPE_Agosto();
          }
        }
        // && binds tighter than ||, so the over-300-UIT condition only limits the MYPE
        // alternative. The general, Amazonia and agrarian regimes always enter.
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && !ingresosAcumuladosEsMenorOigualA300uit()) {
          // January always uses the larger of the two rates, whatever the radios say.
          if (periodo == Meses.MES_ENERO.getNumeroMes()) {
            txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
          } else if (periodo >= Meses.MES_FEBRERO.getNumeroMes()
              && periodo <= Meses.MES_ABRIL.getNumeroMes()) {
            // From February to April, box 361 decides. If neither radio is selected, 312 is left
            // unchanged.
            if (txt_casilla_361_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_361_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            }
          } else if (periodo >= Meses.MES_MAYO.getNumeroMes()
              && periodo <= Meses.MES_JULIO.getNumeroMes()) {
            if (txt_casilla_361_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            } else if (txt_casilla_361_no.isSelected() && txt_casilla_839_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_361_no.isSelected() && txt_casilla_839_si.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            }
          } else if (periodo >= Meses.MES_AGOSTO.getNumeroMes()
              && periodo <= Meses.MES_DICIEMBRE.getNumeroMes()) {
            // From August to December, branches are tried in order 839 → 607 → 865. Only 839, 607
            // and 865 all set to "yes" give 0. With no match, 312 keeps its earlier value.
            if (txt_casilla_839_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_si.isSelected()
                && txt_casilla_865_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_si.isSelected()
                && txt_casilla_865_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            }
          }
        }
      } catch (Exception e) {
        LOGGER.error(Util.getStackTraceFromException(e));
      }
    }
  }

  /**
   * Returns true when saving must stop. This can only happen from February to July with 361 set to
   * "yes": either 362, 364 or the 363 date is missing (a warning is shown), or the 362 check
   * fails. Other months always return false.
   */
  private boolean mensajeValidacion680() {
    Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
    boolean entroValidacion = false;
    switch (periodo) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        if (txt_casilla_361_si.isSelected()) {
          if (TextFormat.getTextFormat(txt_casilla_364).equals("")
              || TextFormat.getTextFormat(txt_casilla_364) == null
              || TextFormat.getTextFormat(txt_casilla_362).equals("")
              || TextFormat.getTextFormat(txt_casilla_362) == null
              || txt_casilla_363.getValue() == null) {
            entroValidacion = true;
            try {
              Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_INGRESO_RI_FECNOTIF_COEFICIENTE"), IconoMensaje.WARN);
            }catch(Exception ex) {
              LOGGER.error(Util.getStackTraceFromException(ex));
            }
          }
          // The 362 check runs only when all three fields are filled, so at most one failure is
          // reported per call.
          if(!entroValidacion) {
            entroValidacion = !validacionCorrectaCasilla362();
          }
        }
        break;
    }
    return entroValidacion;
  }

  /**
   * Does nothing unless a coefficient result exists for the selected regime.
   */
  private void calcular380() {
    String renta = codRegimenSeleccionado();
    if (getCoeficienteRenta(renta)!=null && getCoeficienteRenta(renta).getResultado()!=null) {
      try {
        WSCoeficienteRenta coeficienteRent = getCoeficienteRenta(renta).getResultado();
        CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
        // The factor is reset to 1 on each call, so a regime factor from an earlier call does not
        // carry over.
        controller.factor = BigDecimal.ONE;
        boolean recalcula = true;
        String periodo = txt_casilla_007.getText().substring(0, 2);

        // The regime factor (RG or RM) applies when 839 is "no", when 361 is "no" in months 1–4,
        // or in month 1 in any case. Other regimes keep factor 1.
        if ((txt_casilla_839_no.isSelected()) || ((txt_casilla_361_no.isSelected()
            && (Integer.parseInt(periodo) >= 1 && Integer.parseInt(periodo) <= 4)
            )|| Integer.parseInt(periodo)==1)) {
          String val = null;
          if (coeficienteRent.getParametrosFactor() != null) {
            if (Tributos.TRIBUTO_REGIMEN_GENERAL.toString().equalsIgnoreCase(renta)) {
              val = coeficienteRent.getParametrosFactor().get("RG");
            } else if (Tributos.TRIBUTO_REGIMEN_MYPE.toString().equalsIgnoreCase(renta)) {
              val = coeficienteRent.getParametrosFactor().get("RM");
            }
          }
          if (val != null) {
            controller.factor = new BigDecimal(val);
          }
        } else if (txt_casillla_607_si.isSelected() && coeficienteRent.getFecNotif()!=null) {
          Date fnotif = FechasConversor.DDMMYYYY_GUION.convertirFechaToDate(coeficienteRent.getFecNotif());
          if (fnotif!=null) {
            Integer mes = Integer.parseInt(new SimpleDateFormat("MM").format(fnotif));
            BigDecimal maxCoefi = null;
            BigDecimal coeficiente = new BigDecimal(TextFormat.getTextFormatNumber(txt_casilla_380));
            // The cap depends on the notification month: February 0.0013, March 0.0025, April
            // 0.0038, May–July 0.0050. Other months have no cap, so 865 goes to "no". For example,
            // notification in March with 380 = 0.0020 is below 0.0025, so 865 is set to "yes" and
            // the dialog data is zeroed.
            switch (mes) {
              case 2:
                  maxCoefi = BigDecimal.valueOf(0.0013);
                  break;
              case 3:
                  maxCoefi = BigDecimal.valueOf(0.0025);
                  break;
              case 4:
                  maxCoefi = BigDecimal.valueOf(0.0038);
                  break;
              case 5:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
              case 6:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
              case 7:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
            }
            if (maxCoefi!=null && coeficiente.compareTo(maxCoefi)<0) {
              controller.setData("0", "0", "0");
              txt_casilla_865_si.setSelected(true);
            } else {
              txt_casilla_865_no.setSelected(true);
            }
          }
        }
        else if(txt_casilla_865_si.isSelected()) {
          // si la casilla 865 es Si, el coeficiente debe ser 0 al calcular la casilla_312
          recalcula = false;
          // The dialog recalculation is skipped here because 312 is recomputed directly with a
          // zero coefficient.
          txt_casilla_380.setText("0.0000");
          funcionalidad_Casilla312(true);
        }

        if (recalcula) controller.calcular380(false);
      } catch (Exception e) {
        LOGGER.error(Util.getStackTraceFromException(e));
      }
    }
  }

  @FXML
  private void seleccionarFechaNotificacion() {
    try {
      // LocalDate.toString gives yyyy-MM-dd, which is the hyphenated year-first pattern used for
      // the conversion.
      Date fn = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(txt_casilla_363.getValue() + "");
      Date fv = fechaVencimientoPeriodoRegistrado;
      // When the notification date falls after the period's due date, accepting the message resets
      // 361 to "no" and reruns the radio-change handling for the current month. If no due date is
      // stored, after() throws and the exception is only logged.
      if (fn.after(fv)) {
        Logica.mostrarMensaje(
            AppScreen.getTextoBundle("MENSAJE_FECHA_NOTIFICACION_MAYOR_FECHA_VENCIMIENTO"),
            IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, () -> {
              Platform.runLater(() -> {
                try {
                  txt_casilla_361_no.setSelected(true);
                  Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
                  obtenerEventoSiCambioRadioRenta(periodo).call();
                }catch (Exception e1) {
                  LOGGER.error(Util.getStackTraceFromException(e1));
                }
              });
              return null;
            });
      }
    }catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }

  // accion al cambiar las opciones de renta: habilita o deshabilita las casillas dependientes y recalcula
  private Callable obtenerEventoSiCambioRadioRenta(Integer periodo) {
    // call() only queues the work on the JavaFX thread and returns null. The updates happen
    // afterwards, not during call().
    return () -> {
      Platform.runLater(() -> {
        try {
          editantoRecuperando = false;
          // With 361 set to "yes", the 380 dialog starts from 891 = 0 and an empty 892.
          if (txt_casilla_361_si.isSelected()) {
            CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
                .getController();
            control.getTxt_casilla_891().setText("0");
            control.getTxt_casilla_892().setText("");
          }
          String renta = codRegimenSeleccionado();
          WSCoeficienteRenta coeficienteRent = null;
          if (getCoeficienteRenta(renta)!=null && getCoeficienteRenta(renta).getResultado()!=null) {
            coeficienteRent = getCoeficienteRenta(renta).getResultado();
          }
          // Month 1 has no case, so January only runs the common steps after the switch.
          switch (periodo) {
            case 2:
            case 3:
            case 4:
              reglaGeneralValidacionManual380(periodo, coeficienteRent);
              break;
            case 5:
            case 6:
            case 7:
              reglaGeneralValidacionManual380(periodo, coeficienteRent);
              // If 361 is "yes", the 839–843 block is disabled and cleared. Switching back to "no"
              // re-enables it only if it was disabled, defaulting to "no".
              if (txt_casilla_361_si.isSelected()) {
                anchorPane_casilla_839_843.setDisable(true);
                txt_casilla_839_si.setSelected(false);
                txt_casilla_839_no.setSelected(false);
              } else if (txt_casilla_361_no.isSelected()
                  && anchorPane_casilla_839_843.isDisable()) {
                anchorPane_casilla_839_843.setDisable(false);
                txt_casilla_839_no.setSelected(true);
              }
              break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
              if (txt_casillla_0001_si.isSelected()) {
                txt_casilla_312.setText("0");
              } else if (txt_casillla_0001_no.isSelected()) {
                BigDecimal valorCasilla301 = BigDecimal.ZERO;
                if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
                  valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
                }
                txt_casilla_312.setText(String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)));
              }
              // Only the first matching transition is applied per event. Enabling 607 or 865
              // defaults to "no", and disabling clears the dependent radios.
              if (txt_casilla_839_si.isSelected()
                  && !txt_casilla_839_si.isDisable()
                  && anchorPane_casilla_607.isDisable()) {
                anchorPane_casilla_607.setDisable(false);
                txt_casillla_607_si.setSelected(false);
                txt_casillla_607_no.setSelected(true);
              } else if (txt_casilla_839_no.isSelected()
                  && !txt_casilla_839_no.isDisable()) {
                anchorPane_casilla_607.setDisable(true);
                anchorPane_casilla_865.setDisable(true);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(false);
                txt_casillla_607_si.setSelected(false);
                txt_casillla_607_no.setSelected(false);
              } else if (txt_casillla_607_si.isSelected()
                  && !txt_casillla_607_si.isDisable()
                  && anchorPane_casilla_865.isDisable()) {
                anchorPane_casilla_865.setDisable(false);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(true);
              }  else if (txt_casillla_607_no.isSelected()
                  && !txt_casillla_607_no.isDisable()) {
                anchorPane_casilla_865.setDisable(true);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(false);
              } else if (txt_casilla_865_si.isSelected()) {
                txt_casilla_380.setText("0.0000");
                txt_casilla_380.setDisable(true);
              } else if (txt_casilla_865_no.isSelected()) {
                txt_casilla_380.setDisable(false);

              }

              break;
          }
          countEdita = 0;
          countRecuperaPreliminar = 0;
          Logica.clearPopDialogoPrincipal();
          // Runs after the switch so that it sees the radio and enable states just set.
          calcular380();
        } catch (Exception e) {
          LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Lies outside the try, so the C301 expression is re-evaluated even when the steps above
        // failed.
        CasillaGenerica cg = OperacionCasilla.getCasillaGenerica("C301");
        if (cg != null) {
          ejecutarExpresion(cg);
        }
      });
      return null;
    };
  }

    @FXML
    private void validacionManualRadiosRenta() {
        // Remember the radio opposite to the one just clicked, so that answering No can put the
        // previous answer back. When none of the eight radios has focus, the value from the last
        // call is kept.
        if (obtenerFocoRadioTabRenta() != null) {
            radioTabRentaSelect = obtenerFocoRadioTabRenta();
        }
        // The period is YYYYMM, so characters 4 to 6 hold the month: "202405" gives 5.
        Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
        try {
            Callable accion_si = obtenerEventoSiCambioRadioRenta(periodo);
            Callable accion_no = () -> {
                Platform.runLater(() -> {
                    try {
                        // Undoes the user's click by reselecting the remembered radio. It runs
                        // through runLater because the dialog callback may run off the JavaFX
                        // thread.
                        radioTabRentaSelect.setSelected(true);
                        Logica.clearPopDialogoPrincipal();
                    } catch (Exception e1) {
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                    calcular380();
                });
                return null;
            };
            Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_CAMBIAR_RESPUESTA"), IconoMensaje.INFO,
                    new String[]{AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO")},
                    accion_si, accion_no);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    private void reglaGeneralValidacionManual380(Integer periodo, WSCoeficienteRenta coeficienteRent) {
        try {
            // Only months 2 to 7 (February to July) apply this rule; any other month leaves
            // casilla 380 and the resolution fields unchanged.
            switch (periodo) {
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7: {
                    CDialogC380 controller380 = ((CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController());

                    // With an approved resolution (361 = Yes), the coefficient in 380 is forced to
                    // 0.0000 and locked. The resolution number and notification date are taken
                    // from the web service data when it is present.
                    if (txt_casilla_361_si.isSelected()) {
                        estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
                        txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
                        txt_casilla_380.setDisable(true);
                        if (coeficienteRent != null) {
                            txt_casilla_362.setText(coeficienteRent.getNumRI());
                            // fecNotif is parsed as dd/MM/yyyy and then turned into a LocalDate in
                            // the machine's default time zone.
                            txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(coeficienteRent.getFecNotif()).toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
                        }
                        txt_casilla_364.setDisable(false);
                    } else if (txt_casilla_361_no.isSelected()) {
                        estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
                        txt_casilla_380.setDisable(false);
                        txt_casilla_380.setText("");
                        if (coeficienteRent != null) {
                            txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
                            controller380.setData(TextFormat.getTextFormat(txt_casilla_380), coeficienteRent.getIngCalc(), coeficienteRent.getIngNetos().toString());
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    // Devuelve el radio opuesto al que tiene el foco, para restaurarlo si se cancela el cambio
    private RadioButton obtenerFocoRadioTabRenta() {
        if (txt_casilla_361_si.isFocused()) {
            return txt_casilla_361_no;
        } else if (txt_casilla_361_no.isFocused()) {
            return txt_casilla_361_si;
        } else if (txt_casilla_839_si.isFocused()) {
            return txt_casilla_839_no;
        } else if (txt_casilla_839_no.isFocused()) {
            return txt_casilla_839_si;
        } else if (txt_casillla_607_si.isFocused()) {
            return txt_casillla_607_no;
        } else if (txt_casillla_607_no.isFocused()) {
            return txt_casillla_607_si;
        } else if (txt_casilla_865_si.isFocused()) {
            return txt_casilla_865_no;
        } else if (txt_casilla_865_no.isFocused()) {
            return txt_casilla_865_si;
        }

        return null;
    }

    /**
     * Disables every renta sub-panel. Casilla 0001 is offered only for MYPE, with accumulated
     * income of at most 300 UIT, and from August on. Any error there is logged, and the yes/no
     * radios are still cleared afterwards.
     */
    private void limpiarControlesRenta() {
        anchorPane_Casilla_361.setDisable(true);
        AnchorPane_casilla_362_363_364.setDisable(true);
        anchorPane_casilla_839_843.setDisable(true);
        anchorPane_casilla_607.setDisable(true);
        anchorPane_casilla_865.setDisable(true);
        try {
            String renta = codRegimenSeleccionado();
            String fechaPeriodo = getFechaPeriodo_YYYYMM();
            // With no period entered, the 0001 panel keeps whatever state it already had.
            if (Util.esTextoNoVacio(fechaPeriodo)) {
                Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));

                // renta is "" when no regime is chosen, so equals is false and 0001 stays
                // disabled.
                boolean mype = renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && ingresosAcumuladosEsMenorOigualA300uit() && periodo >= Meses.MES_AGOSTO.getNumeroMes();
                anchorPane_casilla_0001.setDisable(!mype);
                if (!mype) {
                    txt_casillla_0001_no.setSelected(false);
                    txt_casillla_0001_si.setSelected(false);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage());
        }

        txt_casilla_361_si.setSelected(false);
        txt_casilla_361_no.setSelected(false);

        txt_casilla_839_si.setSelected(false);
        txt_casilla_839_no.setSelected(false);

        txt_casillla_607_si.setSelected(false);
        txt_casillla_607_no.setSelected(false);

        txt_casilla_865_si.setSelected(false);
        txt_casilla_865_no.setSelected(false);

    }

    /**
     * Maps the selected regime radio to its tribute code by matching its id, ignoring case,
     * against "txt_casilla_861_" plus the code. Returns "" when nothing is selected or no id
     * matches.
     */
    private String codRegimenSeleccionado() {
        String codigoRegimen = "";
        if (bgr3.getSelectedToggle() != null) {
            Toggle togleRenta = bgr3.getSelectedToggle();
            RadioButton rdbRenta = (RadioButton) togleRenta.getToggleGroup().getSelectedToggle();

            if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
            } else if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString();
            } else if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_MYPE.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
            } else if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
            } else if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_GENERAL.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
            } else if (rdbRenta.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0) {
                codigoRegimen = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
            }
        }
        return codigoRegimen;
    }

    private boolean tieneRegimenRenta() {
        return tieneRegimenRenta;
    }

    @FXML
    private void limpiarFormulario() throws IOException, ExceptionBD, ExceptionSinPermiso {
        // The reset runs only if the user accepts the confirmation. Cancelling runs a no-op
        // callable.
        Callable accion_aceptar = () -> {
            Platform.runLater(() -> {
                try {

                    tabPrincipalSeleccion = 0;
                    tab_pane_principal.getSelectionModel().select(0);
                    btn_limpiar.setDisable(true);
                    btn_importar.setDisable(true);
                    btn_recuperar_preliminar.setDisable(true);
                    txt_casilla_007.setText("");
                    inicioSeleccion = false;
                    btn_principal_siguiente1.setDisable(!inicioSeleccion);
                    txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                    
                    editantoRecuperando = false;
                    

                    OperacionCasilla.limpiarCasillas();
                    OperacionCasilla.limpiarRubroRequerido();
                    ejecutarLimpiarFormulario(true);
                    // Stored form data is removed and the worker thread stopped only when a form
                    // was loaded; a fresh form has nothing to discard.
                    if (datoFormulario != null) {
                        getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                        finalizarHilo();
                    }
                    Logica.clearPopDialogoPrincipal();
                } catch (ExceptionBD | ExceptionSinPermiso e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            });
            return null;
        };

        Logica.mostrarMensaje(AppScreen.getTextoBundle("NOE005"), IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accion_aceptar, () -> null);
    }

    /**
     * Builds the list of required boxes still to be filled. A set drops duplicates, so the order
     * of the result is not that of the input. Null entries are skipped, and a null list yields
     * only the IVAP extras below.
     */
    private List<TextField> getCasillaRequeridasFaltantes(List<TextField> casillas) {
        Set<TextField> txts = new HashSet<>();
        if (casillas != null) {
            casillas.stream().filter(x -> x != null).forEach(casilla -> {
                // Keys in both exclusion maps are "C" plus the validated box name; a box listed in
                // either map is not required.
                String cas = ("C" + Util.validar_nombreCasilla(casilla.getId()));
                if (listaNoRequeridosIvap.get(cas) == null && listaNoRequeridosIGV.get(cas) == null) {
                    txts.add(casilla);
                }
            });
        }
        List<TextField> nuevasCasillas = new ArrayList<TextField>();
        // Without a renta regime selected, the renta boxes 380, 315, 301 and 312 cannot be
        // required.
        if (bgr3.getSelectedToggle() == null) {
            txts.remove(txt_casilla_380);
            txts.remove(txt_casilla_315);
            txts.remove(txt_casilla_301);
            txts.remove(txt_casilla_312);
        }
        // When 867_010106 is ticked, IVAP boxes that are mandatory and still empty are added back,
        // even though they sit in the exclusion map.
        if (txt_casilla_867_010106.isSelected()) {
            listaNoRequeridosIvap.entrySet().stream().forEach(txt -> {
                try {
                    TextField t = (TextField) txt.getValue().getControlCasilla();
                    // A failing entry is logged and skipped, so one bad box does not stop the
                    // remaining checks.
                    if (t != null && TextFormat.getTextFormat(t).isEmpty() && txt.getValue().isObligatorio()) {
                        nuevasCasillas.add(t);
                    }
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            });

        }
        txts.addAll(nuevasCasillas);

        return new ArrayList<>(txts);
    }

    /**
     * Each total is recalculated in its own try block, so a failure in one tribute does not stop
     * the others. Only tributes that are selected are recalculated: C188 for IGV, C324 for renta
     * and C344 for IVAP.
     */
    private void recalcularTotal() {
        System.out.println("recalculando....");
        try {
            System.out.println(".. 1 : ");
            if (isSeleccionadoIGV()) {
                System.out.println("igv: " + TextFormat.getTextFormat(txt_casilla_188));
                ejecutarExpresion(OperacionCasilla.getCasillaGenerica("C188"));
                System.out.println("igv: " + TextFormat.getTextFormat(txt_casilla_188));
            }
        } catch (Exception e) {
            LOGGER.info("NO SE PUDO RECALCULAR CASILLA 188");
        }
        try {
            if (isSeleccionadoRenta()) {
                ejecutarExpresion(OperacionCasilla.getCasillaGenerica("C324"));

            }
        } catch (Exception e) {
            LOGGER.info("NO SE PUDO RECALCULAR CASILLA 324");
        }
        try {
            if (isSeleccionadoIVAP()) {
                ejecutarExpresion(OperacionCasilla.getCasillaGenerica("C344"));
            }
        } catch (Exception e) {
            LOGGER.info("NO SE PUDO RECALCULAR CASILLA 344");
        }
    }

    /**
     * IGV is chosen while a radio of bgr1 (txt_casilla_887_010101 or txt_casilla_887_010101C) is
     * selected.
     */
    private boolean isSeleccionadoIGV() {
        return bgr1.getSelectedToggle() != null;
    }

    private boolean isSeleccionadoIVAP() {
        return txt_casilla_867_010106.isSelected();
    }

    /**
     * Renta is chosen while one of the regime radios of bgr3 (txt_casilla_861_*) is selected.
     */
    private boolean isSeleccionadoRenta() {
        return bgr3.getSelectedToggle() != null;
    }

    /**
     * The IVAP tab follows txt_casilla_867_010106: it is enabled only while IVAP is selected, as
     * paraDeclaracioneOSR does with bgr2.
     */
    private void seleccionIVAP() {
        tab_det_dec_ivap.setDisable(!isSeleccionadoIVAP());
        // Las casillas requeridas del IVAP no se exigen por si solas: getCasillaRequeridasFaltantes
        // vuelve a pedir las obligatorias vacias solo con el IVAP marcado.
        TextField[] txts = OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IVAP);
        for (int i = 0; txts != null && i < txts.length; i++) {
            String casilla = "C" + Util.validar_nombreCasilla(txts[i].getId());
            listaNoRequeridosIvap.put(casilla, OperacionCasilla.getCasillaGenerica(casilla));
        }
    }

    @FXML
    private void validarBandejaEnter(KeyEvent key) {
        // Only the Enter key triggers validation; other keys are ignored.
        if (key.getCode() == KeyCode.ENTER) {
            validarBandeja();
        }
    }


    @FXML
    public boolean validarBandeja(){

        try {
            // The error count is reset and the validate click recorded before any formula runs, so
            // each press starts from zero errors.
            LOGGER.info("INICIANDO VALIDACION DE CASILLAS");
            setTotalErrores(0);
            clickValidar = true;

            //definimos variables de control
            String valor_188 = TextFormat.getTextFormat(txt_casilla_188);
            String valor_324 = TextFormat.getTextFormat(txt_casilla_324);
            String valor_344 = TextFormat.getTextFormat(txt_casilla_344);

            String valor_189 = TextFormat.getTextFormat(txt_casilla_189);
            String valor_307 = TextFormat.getTextFormat(txt_casilla_307);
            String valor_345 = TextFormat.getTextFormat(txt_casilla_345);

            //PARA gRABAR EL VALOR SIN EL PROCRATA
            String val185 = txt_casilla_185.getText();
            // These raw texts are read before the formulas run because the formulas may overwrite
            // these six boxes. They are put back right after the totals are recalculated.
            String val342 = txt_casilla_342.getText();
            String val317 = txt_casilla_317.getText();
            String val187 = txt_casilla_187.getText();
            String val319 = txt_casilla_319.getText();
            String val343 = txt_casilla_343.getText();

            //EJECUTAR FORMULAS
            ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
            // Expressions run with NO_CALCULA_TOTAL, so the total is recalculated here, after
            // every box has its new value.
            recalcularTotal();


            //RESETEO DE VALORES PARA EL CALCULO
            txt_casilla_185.setText(val185);
            txt_casilla_342.setText(val342);
            txt_casilla_317.setText(val317);
            txt_casilla_187.setText(val187);
            txt_casilla_319.setText(val319);
            txt_casilla_343.setText(val343);

            //CASILLAS DE IGV

            //si los valores son distintos regresara la validacion tambien
            if(valor_188!=null && !valor_188.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_188))){
                //CASILLA 189 - PAGO DETERMINADO ALTERNATIVO
                txt_casilla_189.setText(TextFormat.getTextFormat(txt_casilla_188));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_189.setText(valor_189);
            }

            //validando regimen general
            if(valor_324!=null && !valor_324.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_324))){
                txt_casilla_307.setText(TextFormat.getTextFormat(txt_casilla_324));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_307.setText(valor_307);
            }


            //CASILLAS DE IVAP
            if(valor_344!=null && !valor_344.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_344))){
                txt_casilla_345.setText(TextFormat.getTextFormat(txt_casilla_344));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_345.setText(valor_345);
            }



            //VALIDANDO IGV
            if (bgr1.getSelectedToggle() != null) {

                // An empty payment only marks the box as required, and checking goes on. A payment
                // larger than the debt stops validation at once with a message.
                if( TextFormat.getTextFormat(txt_casilla_189).isEmpty() ){
                    OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C189");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_188)).compareTo(
                        new BigDecimal( TextFormat.getTextFormat(txt_casilla_189)) ) < 0 ){

                    // The bundle text has the placeholders 162 and 160. They are swapped for the
                    // real box numbers, payment first and debt second. Neither replacement text
                    // contains the other placeholder, so the order is harmless.
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "189")
                            .replaceAll("160", "188"), IconoMensaje.INFO);
                    return false;
                }
            }



            //VALIDANDO IVAP
            if (bgr2.getSelectedToggle() != null) {

                if( TextFormat.getTextFormat(txt_casilla_345).isEmpty() ){

                    OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C345");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_344)).compareTo(
                        new BigDecimal( TextFormat.getTextFormat(txt_casilla_345)) ) < 0 ){

                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "345")
                            .replaceAll("160", "344"), IconoMensaje.INFO);
                    return false;
                }
            }

            //VALIDANDO RENTA REGIMEN GENERAL
            if (bgr3.getSelectedToggle() != null) {

                if( TextFormat.getTextFormat(txt_casilla_307).isEmpty() ){
                   OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C307");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_324)).compareTo(
                          new BigDecimal( TextFormat.getTextFormat(txt_casilla_307)) ) < 0 ){

                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "307")
                            .replaceAll("160", "324"), IconoMensaje.INFO);
                    return false;
                }
            }


            // The extension question is required only while both options are enabled and neither
            // is selected.
            if(!txt_casilla_391_no.isDisabled() && !txt_casilla_391_si.isDisabled() && !txt_casilla_391_no.isSelected() && !txt_casilla_391_si.isSelected()){

                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_SELECCION_PRORROGA_OBLIGATORIA")
                        , IconoMensaje.INFO);
                return false;
            }

            mostrarCasillasRequeridas();

            // validar casillas que no tienen valor
            List<TextField> nuevasCasillas = getCasillaRequeridasFaltantes(LogicaControls.findEmptys(OperacionCasilla.getCamposRequeridos()) );
            // Only when no required box is empty are duplicate previous payments checked. The form
            // is accepted and the main add button enabled only if that check also passes.
            if(nuevasCasillas == null || nuevasCasillas.isEmpty()){

                if( noHayPagosPreviosRepetidos() ){
                    habilitar_btn_principal_agregar();
                    return  true;
                }
               return  false;
            }else{
                TextField[] arrText  = new TextField[nuevasCasillas.size()];
                arrText  = nuevasCasillas.toArray(arrText);
                Logica.mostrarMensajeRequeridos(arrText);
            }

        } catch (Exception e)  {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Reached when required boxes are missing or an exception was logged. Both cases reject
        // the form.
        return  false;
    }



    /**
     * Groups the previous payments by order number, tax code and form, and returns the first group
     * that appears more than once. Returns null for a null list or when every payment is unique.
     */
    private  ElementoRepetidoPagoPrevio obtenerPagoPrevioRepetido(List<PagoPrevioCheck> listPagosPrevio){

        List<ElementoRepetidoPagoPrevio> repetidos = new ArrayList<>();

        System.out.println("::: listPagosPrevio: "+listPagosPrevio);
        //hay pagos previos
        if(listPagosPrevio!=null ){

            listPagosPrevio.forEach(p-> System.out.println("seleccionado: "+p.isSeleccion()));

           // Null entries are skipped. The form number goes through Integer.parseInt so that
           // "0621" and "621" fall in the same group. A non-numeric form number or a null order
           // number throws.
           listPagosPrevio.stream().filter(p->p != null)
                    .map(p-> new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), Integer.parseInt(p.getFormulario())+""))
                    .forEach(ele->{
                        System.out.println("contiene: "
                                +repetidos.contains(ele)+" --- > "+ele);

                        // Matching relies on the equals method of ElementoRepetidoPagoPrevio. The
                        // first occurrence is stored, and each later match only raises its
                        // counter.
                        if(repetidos.contains(ele)){
                            System.out.println("aumenta.....");
                            repetidos.get(repetidos.indexOf(ele))
                                    .aumentarRepetidos();

                        }else{
                            repetidos.add(ele);
                        }
                    });
        }

        // A counter above zero means at least one extra occurrence. Groups keep first-seen order,
        // so the earliest duplicate is reported.
        return repetidos.stream().filter(v->v.getRepetidos()>0)
                .limit(1).findAny().orElse(null);
    }

    public  void mostrarMensajePagosPreviosRepetidos(ElementoRepetidoPagoPrevio repetidos){

        try {

            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_VALIDACION_PAGOS_PREVIOS_REPETIDOS")
                    .replaceAll("<formulario>", repetidos.getFormulario())
                    .replaceAll("<numero_orden>", repetidos.getNumeroOrden())
                    .replaceAll("<veces>",  (repetidos.getRepetidos()+1)+""), IconoMensaje.INFO);

        }catch (Exception e){
            e.printStackTrace();
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    /**
     * Taxes are checked in the order IGV, general regime, IVAP, and only those with a selection in
     * their group. The first duplicate found shows one message and ends the check.
     */
    private boolean noHayPagosPreviosRepetidos(){

        //LA LOGICA ES LA SIGUIENTE COMO MINIMO DEVEN HBER DOS PAGOS PREVIOS PARA SABER SI SE REPITIO O NO UNO

        System.out.println(":::: verificando pagos previos repetidos.... ");

        //VALDAR PAGOS PREVIOS DE IGV
        if(bgr1.getSelectedToggle() !=null ){
            System.out.println("igv....");
            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }


        //VALIDAR PAGOS PREVIOS DE RG
        if(bgr3.getSelectedToggle() !=null ){


            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }

        //VALIDAR PAGOS PREVIOS DE IVAP
        if(bgr2.getSelectedToggle() !=null ){

            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IVAP);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }

        return true;
    }


    //TOOLTIP
    @FXML
    private void toolMensajeRecuperPreliminar(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_RECUPERAR_PRELIMINAR"), btn_recuperar_preliminar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    @FXML
    private void toolMensajeImportarArchivos(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_EXPORTAR_ARCHIVOS"),btn_importar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    @FXML
    private void toolMensajeLimpiar(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_LIMPIAR_FORMULARIO"),btn_limpiar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    private void validacionesFinales() throws Exception {

        try {

            // Without an IGV selection, the twelve months question is disabled. With one, the 866
            // answer defaults to no when nothing is chosen in its group.
            if( bgr1.getSelectedToggle() == null){
             desactivarPregunta12MesesInicio(true);
            }else{
                if ( bgr411.getSelectedToggle() == null){
                    txt_casilla_866_no.setSelected(true);
                }
            }

            elementoEliminarPreliminar = null;

            btn_recuperar_preliminar.setDisable(false);

            // Answer yes is set only when a summary is being shown and it carries an amount for
            // 116 or 119. Otherwise boxes 110 to 173 are reset and 173 stays read-only.
            if(resumen_Casilla && getResumenCasillaContenido() != null &&
                        (getResumenCasillaContenido().getMtoCas116()!=null ||
                                getResumenCasillaContenido().getMtoCas119()!=null)) {

                    txt_casilla_866_si.setSelected(true);
            }else{

                    LogicaControls.propsTextFields(new TextField[]{
                                    txt_casilla_110, txt_casilla_100_s, txt_casilla_111 , txt_casilla_116, txt_casilla_117, txt_casilla_119, txt_casilla_173
                            },
                            true,"",null,true,null);

                    txt_casilla_173.setEditable(false);
            }

            // Currency handling runs last because changing the currency can clear boxes set above.
            validarTipoDeMoneda();

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    private void validarTipoDeMoneda(){

        System.out.println(":::: valindando tipoMoneda, editando "+editantoRecuperando);

          // The combo is enabled only for the dollar indicator. In every case with an indicator,
          // the first item is selected.
          if(indicadorTipoMoneda != null  && !indicadorTipoMoneda.equals("") ){

              if(indicadorTipoMoneda.equalsIgnoreCase( Monedas.DOLARES.getIdMoneda()) ){
                  txt_casilla_886.setDisable(false);
              }

              txt_casilla_886.setValue(itemsTipoMoneda.get(0));
          }

         // Runs even when there is no indicator, so the currency-dependent state is always
         // refreshed.
         cambioDeMoneda();
     }


     private boolean esDolares(){

        // Dollars means the second item of the currency list is selected. The combo must have a
        // value here. As a side effect, this sets whether the three previous payment boxes can be
        // edited.
        boolean dolares = txt_casilla_886.getValue().equals(getItemsTipoMoneda().get(1));

         //EDITABLES SOLO SI ES EN DOLARES
         txt_casilla_185.setEditable(dolares); //(CASILLAS IGV - PRIMERA CUOTA)
         txt_casilla_342.setEditable(dolares); //(CASILLAS RENTA -CUOTAS MENSUALES DEL EJER)
         txt_casilla_317.setEditable(dolares); //(CASILLAS RENTA -CUOTAS AL CUATRIMESTE)

         return dolares;
     }

     private void limpiarPagosPrevios(){

        try{

            CDialogC185 controller = (CDialogC185) AppScreen
                    .getInterfaz(RutasFormulario.PATH_CASILLA_185)
                    .getController();

            controller.limpiarPagosPrevios(Tributos.TRIBUTO_IGV);
            controller.limpiarPagosPrevios(Tributos.TRIBUTO_IVAP);
            controller.limpiarPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);


        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
     }


     @FXML
     private void cambioDeMoneda(){

        funcionCambioDeMoneda();

        //EN CASO SEA DOLARES LIMPIAR TODAS LAS CASILLAS DE TEXTO EXCEPTO C007
         if( esDolares() &&  OperacionCasilla.getCASILLAS() != null  ){

             // Only text boxes registered in OperacionCasilla are cleared. Any id that contains
             // txt_casilla_007 is kept.
             OperacionCasilla.getCASILLAS().entrySet().stream()
                .filter(x-> x.getValue()!= null && x.getValue().getControlCasilla() !=null &&
                        x.getValue().getControlCasilla() instanceof TextField )
                        .forEach(x->{

                    if(!x.getValue().getControlCasilla().getId().contains("txt_casilla_007")){
                        ((TextField) x.getValue().getControlCasilla()).setText("");
                    }
                });
         }

        // The rent coefficient, percentage and tab counter are reset together so they are reloaded
        // for the new currency.
        coeficienteRenta = null ;
        porcentajeRenta = null  ;
        countTabRenta = 0;

     }



     private void funcionCambioDeMoneda(){

        boolean est = esDolares();

        // In dollars the three payment boxes are locked at zero. Their linked boxes and the
        // previous payments of all three taxes are cleared.
        txt_casilla_345.setDisable(est);
        txt_casilla_189.setDisable(est);
        txt_casilla_307.setDisable(est);

         if(est) {

             txt_casilla_189.setText("0");
             txt_casilla_307.setText("0");
             txt_casilla_345.setText("0");

             txt_casilla_187.setText("");
             txt_casilla_319.setText("");
             txt_casilla_343.setText("");

             txt_casilla_185.setText("");
             txt_casilla_342.setText("");
             txt_casilla_317.setText("");

             limpiarPagosPrevios();
         }
     }

    private  String valorNotNull(Object casilla){

        if(casilla!=null){
            // Trims and uses a dot as the decimal mark, so " 12,50 " becomes "12.50". A null value
            // yields an empty string.
            return casilla.toString().trim().replaceAll(",",".");
        }

       return "";
    }




    private void accionesFinalesenValidacion(){


        int_casilla889 = 1 ;

        // The previous payment boxes start at zero before the online data fills them.
        txt_casilla_317.setText(VariablesEstaticas.NUMERO_0.getValor());
        txt_casilla_342.setText(VariablesEstaticas.NUMERO_0.getValor());
        txt_casilla_185.setText(VariablesEstaticas.NUMERO_0.getValor());

        // Exported shipments and previous payments are loaded only when online. Offline, box 127
        // keeps its current text.
        if( VariablesGlobales.hayInternet() ){

            try{

                CDialogC127 controlador =  (CDialogC127) AppScreen
                        .getInterfaz(RutasFormulario.PATH_CASILLA_127)
                        .getController();


                String valor127 ="";
                if(getDatosPeriodo()!=null &&(getDatosPeriodo()).getResultado()!=null &&
                        (getDatosPeriodo()).getResultado().getExportacionesEmbarcadas() != null &&
                        (getDatosPeriodo()).getResultado().getExportacionesEmbarcadas().intValue() > 0  ){

                    // Only the integer part of the shipments is shown, and only when it is above
                    // zero. Otherwise box 127 is cleared.
                    txt_casilla_127.setText(String.valueOf(getDatosPeriodo()
                            .getResultado().getExportacionesEmbarcadas().intValue()));

                    valor127 = String.valueOf(getDatosPeriodo()
                            .getResultado().getExportacionesEmbarcadas().intValue());

                }else  txt_casilla_127.setText("");

                // The periods compare as YYYYMM numbers, so only 201711 and later pass the value
                // to the 127 dialog.
                if(getFechaPeriodo_YYYY_MM_GUION()!=null && Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711  ){
                    controlador.setData(valor127);
                }

            }catch (Exception e){
                // A failure here is only logged, so previous payments are still loaded below.
                LOGGER.error("ERROR-NO SE PUDO OBTENER INFORMACION DE LAS EXPORTACIONES EMBARCADAS:"+Util.getStackTraceFromException(e));
            }

            llenarPagosPreviosCasilla();

         }


         // The summary is painted last, whether online or not, so its values win over the defaults
         // set above.
         if(resumen_Casilla ){
             pintarResumenCasilla();
         }
     }

    /**
     * Copies the summary amounts into the text fields through valorNotNull. Both branches write
     * the same set of fields.
     */
    private void pintarResumenCasilla() {
        if (int_casilla889 == 2) {
            txt_casilla_100.setText(valorNotNull(getResumenCasillaContenido().getMtoCas100()));
            txt_casilla_101.setText(valorNotNull(getResumenCasillaContenido().getMtoCas101()));
            txt_casilla_102.setText(valorNotNull(getResumenCasillaContenido().getMtoCas102()));
            txt_casilla_103.setText(valorNotNull(getResumenCasillaContenido().getMtoCas103()));
            txt_casilla_105.setText(valorNotNull(getResumenCasillaContenido().getMtoCas105()));
            txt_casilla_106.setText(valorNotNull(getResumenCasillaContenido().getMtoCas106()));
            txt_casilla_109.setText(valorNotNull(getResumenCasillaContenido().getMtoCas109()));
            txt_casilla_340.setText(valorNotNull(getResumenCasillaContenido().getMtoCas340()));
            txt_casilla_341.setText(valorNotNull(getResumenCasillaContenido().getMtoCas341()));
            txt_casilla_107.setText(valorNotNull(getResumenCasillaContenido().getMtoCas107()));
            txt_casilla_108.setText(valorNotNull(getResumenCasillaContenido().getMtoCas108()));
            txt_casilla_113.setText(valorNotNull(getResumenCasillaContenido().getMtoCas113()));
            txt_casilla_114.setText(valorNotNull(getResumenCasillaContenido().getMtoCas114()));
            txt_casilla_115.setText(valorNotNull(getResumenCasillaContenido().getMtoCas115()));
            txt_casilla_116.setText(valorNotNull(getResumenCasillaContenido().getMtoCas116()));
            txt_casilla_117.setText(valorNotNull(getResumenCasillaContenido().getMtoCas117()));
            txt_casilla_119.setText(valorNotNull(getResumenCasillaContenido().getMtoCas119()));
            txt_casilla_120.setText(valorNotNull(getResumenCasillaContenido().getMtoCas120()));
            txt_casilla_122.setText(valorNotNull(getResumenCasillaContenido().getMtoCas122()));
        } else {
            txt_casilla_100.setText(valorNotNull(getResumenCasillaContenido().getMtoCas100()));
            txt_casilla_101.setText(valorNotNull(getResumenCasillaContenido().getMtoCas101()));
            txt_casilla_102.setText(valorNotNull(getResumenCasillaContenido().getMtoCas102()));
            txt_casilla_103.setText(valorNotNull(getResumenCasillaContenido().getMtoCas103()));
            txt_casilla_105.setText(valorNotNull(getResumenCasillaContenido().getMtoCas105()));
            txt_casilla_106.setText(valorNotNull(getResumenCasillaContenido().getMtoCas106()));
            txt_casilla_109.setText(valorNotNull(getResumenCasillaContenido().getMtoCas109()));
            txt_casilla_340.setText(valorNotNull(getResumenCasillaContenido().getMtoCas340()));
            txt_casilla_341.setText(valorNotNull(getResumenCasillaContenido().getMtoCas341()));
            txt_casilla_107.setText(valorNotNull(getResumenCasillaContenido().getMtoCas107()));
            txt_casilla_108.setText(valorNotNull(getResumenCasillaContenido().getMtoCas108()));
            txt_casilla_113.setText(valorNotNull(getResumenCasillaContenido().getMtoCas113()));
            txt_casilla_114.setText(valorNotNull(getResumenCasillaContenido().getMtoCas114()));
            txt_casilla_115.setText(valorNotNull(getResumenCasillaContenido().getMtoCas115()));
            txt_casilla_116.setText(valorNotNull(getResumenCasillaContenido().getMtoCas116()));
            txt_casilla_117.setText(valorNotNull(getResumenCasillaContenido().getMtoCas117()));
            txt_casilla_119.setText(valorNotNull(getResumenCasillaContenido().getMtoCas119()));
            txt_casilla_120.setText(valorNotNull(getResumenCasillaContenido().getMtoCas120()));
            txt_casilla_122.setText(valorNotNull(getResumenCasillaContenido().getMtoCas122()));
        }
    }

    /**
     * Does nothing unless the period data, its result and the payments map are all present; only
     * the listed tax keys with a non-null list are read.
     */
    private void llenarPagosPreviosCasilla() {
        if (getDatosPeriodo() != null
                && getDatosPeriodo().getResultado() != null
                && getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
            //------------------------------ REGIMEN RENTA ---------------------------//
            AtomicReference<List<WSPagosPrevios>> pagosRenta = new AtomicReference(new ArrayList<WSPagosPrevios>());
            //------------------------------------------------------------------------//
            getDatosPeriodo().getResultado().getListPagosPrevios().entrySet().stream().filter(x
                    -> (x.getKey().equals(Tributos.TRIBUTO_IGV.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_IVAP.toString())) && x.getValue() != null).forEach(x -> {
                // Summed as double, so the text is Java's double format: 100.5 plus 49.5 shows
                // "150.0". For income regimes the sum is computed but not used.
                double val1 = x.getValue().stream().mapToDouble(v -> v.getMtoPag().doubleValue()).sum();
                Tributos tbt = null;
                boolean esRenta = false;
                if (x.getKey().equals(Tributos.TRIBUTO_IGV.toString())) {
                    tbt = Tributos.TRIBUTO_IGV;
                    txt_casilla_185.setText(val1 + "");
                } else if (x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
                    // SUMAR RENTA
                    pagosRenta.get().addAll(x.getValue());
                    esRenta = true;
                } else if (x.getKey().equals(Tributos.TRIBUTO_IVAP.toString())) {
                    tbt = Tributos.TRIBUTO_IVAP;
                    txt_casilla_342.setText(val1 + "");
                }
                // IGV and IVAP each push their own list to the same box 185 dialog controller; a
                // failure there is logged and the loop goes on with the next tax.
                if (!esRenta) {
                    try {
                        CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        controller.setPagosPrevios(x.getValue(), tbt);
                        controller.llenarTabla_PagosPrevios();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            });
            // RENTA
            if (!pagosRenta.get().isEmpty()) {
                try {
                    // BigDecimal addition keeps exact cents for the income total; AtomicReference
                    // only lets the lambda update the running sum.
                    AtomicReference<BigDecimal> val = new AtomicReference<>(BigDecimal.ZERO);
                    pagosRenta.get().stream().forEach(x -> {
                        val.set(val.get().add(x.getMtoPag()));
                    });
                    
                    // AtomicReference.toString prints the held value, so 100.50 plus 49.50 shows
                    // "150.00".
                    txt_casilla_317.setText(val.toString());
                    CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                    // Every income regime is merged into one list and handed to the dialog once,
                    // always tagged as TRIBUTO_REGIMEN_GENERAL, whichever regimes were present.
                    controller.setPagosPrevios(pagosRenta.get(), Tributos.TRIBUTO_REGIMEN_GENERAL);
                    controller.llenarTabla_PagosPrevios();
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }
        }
    }

    /**
     * Setea los valores obtenidos del asistente en los componentes de texto.
     *
     * @param wS_Hcasilla
     */
    private void setearValorEnCasillaAsistente(WSHistoricoDeclaracionFormatoCasilla wS_Hcasilla) {
        try {
            // The key is "C" plus the box number, e.g. box 100 looks up "C100"; only boxes whose
            // listener is a CasillaDecimalFormatListener get written, all others are left
            // untouched.
            CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C" + wS_Hcasilla.getCasillasFormularioPK().getNumCas());
            String res = wS_Hcasilla.getDesValcas();
            if (cas != null && cas.getEvento() != null && cas.getEvento() instanceof CasillaDecimalFormatListener) {
                TextField textField = (TextField) cas.getControlCasilla();
                // Zero is tested with compareTo, not equals, so "0", "0.00" and "0.0" all count as
                // zero; an editable field then shows blank instead of a formatted zero, while
                // read-only fields keep the formatted zero.
                if (textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO) == 0) {
                    res = "";
                } else {
                    res = ((CasillaDecimalFormatListener) cas.getEvento()).formatearTexto(res);
                }
                textField.setText(res);
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Busca el componente especificado de manera recursiva sobre un Nodo
     * contenedor.
     *
     * @param contenedor
     * @param buscar
     */
    private boolean buscarExistenciaComponente(Node contenedor, Node buscar) {
        try {
            if (contenedor != null) {

                // Only Pane subclasses are searched; other containers are treated as leaves and
                // never match.
                if (contenedor instanceof Pane) {
                    Pane panelContenedor = ((Pane) contenedor);
                    for (Node tempNodo : panelContenedor.getChildren()) {
                        // Returning at once stops the scan of the remaining siblings.
                        if (buscarExistenciaComponente(tempNodo, buscar)) {// se cumplio la condicion.
                            return true;
                        }
                    }

                } else if (contenedor instanceof TextField) {// encontro el objeto TextField.
                    // A TextField with a null id, or a null target, throws here; the error is
                    // logged and that branch counts as not found.
                    if (contenedor.getId().equalsIgnoreCase(buscar.getId())) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return false;
    }

    /**
     * Offers, once, to load the values of the last presented declaration into the form.
     */
    private void ultima_declaracion() {
        try {
            System.out.println("\n\ncountDeclaracionAtenrior: " + countDeclaracionAtenrior);
            System.out.println("editantoRecuperando: " + editantoRecuperando);
            // The history needs both the declared taxes and the box list; with either missing no
            // prompt is shown.
            if (getHistoricoDeclaracion() != null && getHistoricoDeclaracion().getTributoDeclaradosPagados() != null && getHistoricoDeclaracion().getCasillasFormularioList() != null) {
                countDeclaracionAtenrior++;
                System.out.println("entra 1....");
                // The prompt appears only on the first call that finds a complete history, and
                // never while a declaration is being edited or recovered. Later calls only raise
                // the count.
                if (countDeclaracionAtenrior == 1 && !editantoRecuperando) {
                    System.out.println("entra 2....");
                    // Declining leaves the form empty and only resets the internal book indicator
                    // and closes the dialog.
                    Callable accion_NO = () -> {
                        indValLib_interna = 0;
                        Platform.runLater(() -> Logica.clearPopDialogoPrincipal());
                        //CASILLAS SIN DATOS DE LA ULTIMA PRESENTADA
                        return null;
                    };
                    Callable accion_SI = () -> {
                        // Scene nodes are changed inside Platform.runLater, because JavaFX only
                        // allows that on the application thread.
                        Platform.runLater(() -> {
                            try {
                                WSHistoricoDeclaracion his = getHistoricoDeclaracion();
                                List<WSHistoricoDeclaracionFormatoCasilla> listHcasilla = his.getCasillasFormularioList();
                                indValLib_interna = 0;
                                // The summary check runs only for a non-empty box list and a
                                // taxpayer with electronic books.
                                if (listHcasilla != null && !listHcasilla.isEmpty() && DataContribuyente.getInstance().hasLibroElectronico()) {
                                    verificarResumenCasilla();
                                }
                                // Each box value passes through every map stage before the next
                                // one starts, and the stages run only because forEach ends the
                                // chain. Panels are therefore filled in this order for each box:
                                // sales and purchases, IVAP, income, debt detail, then balance in
                                // favour.
                                listHcasilla.stream().map((wS_Hcasilla) -> {
                                    // The sales and purchases panels are filled only when their
                                    // toggle group has a selection. IVAP and income follow the
                                    // same rule with bgr2 and bgr3. Debt detail and balance in
                                    // favour are always filled.
                                    if (bgr1.getSelectedToggle() != null) {
                                        recursivoGetTextFieldValue(anchor_princ_ventas, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                        recursivoGetTextFieldValue(anchor_princ_compras, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());

                                        CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C" + wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                        // A generic box whose control is in neither main panel
                                        // belongs to an assistant, so its value goes there
                                        // instead.
                                        if (cas != null && (!buscarExistenciaComponente(anchor_princ_ventas, cas.getControlCasilla()) && !buscarExistenciaComponente(anchor_princ_compras, cas.getControlCasilla()))) {
                                            setearValorEnCasillaAsistente(wS_Hcasilla);
                                        } else if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().contains("684")) {
                                            CDialogC171 control1711 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
                                            control1711.getTxt_casilla_684().setText(Util.redondearDecimalAentero(wS_Hcasilla.getDesValcas()).toString());
                                        } else if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().contains("685")) {
                                            CDialogC171 control1711 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
                                            control1711.getTxt_casilla_685().setText(Util.redondearDecimalAentero(wS_Hcasilla.getDesValcas()).toString());
                                            try {
                                                if (his.getRetePercIgvList() != null) {
                                                    for (RetePercIGVList p : his.getRetePercIgvList()) {
                                                        if (p != null) {
                                                            // Names ending in "PI.TXT" never end in "P.TXT", so
                                                            // each file reaches only one of these two branches.
                                                            if (p.getNomArc().toUpperCase().endsWith("P.TXT")) {
                                                                StringBuilder cadena = new StringBuilder();
                                                                // When the submission medium code is "01", the
                                                                // stored file content is a JSON list of maps. It is
                                                                // rebuilt into pipe-separated text with a trailing
                                                                // "|" after every field. Ten fields per entry, e.g.
                                                                // "r|s|n|f|m|t|sp|np|fp|v|", which matches the 10
                                                                // given to obtenerTramas. Any other medium code
                                                                // keeps the stored text as it is.
                                                                if (his.getCodMedpre().equals("01")) {
                                                                    List<Map> lista = Constantes.MANEJADOR_JSON.fromJson(p.getArcImp(), List.class);
                                                                    for (Map mp : lista) {
                                                                        cadena.append(mp.get("ruc")).append("|")
                                                                                .append(mp.get("serieComprobantePercepcion")).append("|")
                                                                                .append(mp.get("numeroComprobantePercepcion")).append("|")
                                                                                .append(mp.get("fechEmiComprobantePercepcion")).append("|")
                                                                                .append(mp.get("montoComprobantePercepcion")).append("|")
                                                                                .append(mp.get("tipoComprobantePago")).append("|")
                                                                                .append(mp.get("serieComprobantePago")).append("|")
                                                                                .append(mp.get("numeroComprobantePago")).append("|")
                                                                                .append(mp.get("fechEmiComprobantePago")).append("|")
                                                                                .append(mp.get("valorTotalComprobantePago")).append("|");
                                                                    }
                                                                } else {
                                                                    cadena.append(p.getArcImp());
                                                                }
                                                                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                                                                obtenerTramas(cadena.toString(), 10, control685.listaArchivoP_Temp);
                                                                // The file name and total amount are kept only when
                                                                // at least one record was parsed; an empty file
                                                                // leaves the earlier temp values untouched.
                                                                if (control685.listaArchivoP_Temp.size() > 0) {
                                                                    control685.nombreArchivoP_Temp = p.getNomArc();
                                                                    control685.montoCompPercepcionTemp = p.getMtoTotCmpr();
                                                                }
                                                            } else if (p.getNomArc().toUpperCase().endsWith("PI.TXT")) {
                                                                StringBuilder cadena = new StringBuilder();
                                                                // Comprobante de pago entries carry six fields, e.g.
                                                                // "r|t|s|n|f|m|", which matches the 6 passed to
                                                                // obtenerTramas below.
                                                                if (his.getCodMedpre().equals("01")) {
                                                                    List<Map> lista = Constantes.MANEJADOR_JSON.fromJson(p.getArcImp(), List.class);
                                                                    for (Map mp : lista) {
                                                                        cadena.append(mp.get("ruc")).append("|")
                                                                                .append(mp.get("tipoComprobantePago")).append("|")
                                                                                .append(mp.get("serieComprobantePago")).append("|")
                                                                                .append(mp.get("numeroComprobantePago")).append("|")
                                                                                .append(mp.get("fechEmiComprobantePago")).append("|")
                                                                                .append(mp.get("montoComprobantePago")).append("|");
                                                                    }
                                                                } else {
                                                                    cadena.append(p.getArcImp());
                                                                }
                                                                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                                                                obtenerTramas(cadena.toString(), 6, control685.listaArchivoPI_Temp);
                                                                if (control685.listaArchivoPI_Temp.size() > 0) {
                                                                    control685.nombreArchivoPI_temp = p.getNomArc();
                                                                    control685.montoCompPagoTemp = p.getMtoTotCmpr();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e2) {
                                                // Any failure while rebuilding the percepcion files
                                                // empties box 685 and both temp file sets, so a
                                                // partly parsed list is not kept alongside a stale
                                                // total.
                                                control1711.getTxt_casilla_685().setText("");
                                                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                                                //PERCEPCION
                                                control685.listaArchivoP_Temp.clear();
                                                control685.nombreArchivoP_Temp = "";
                                                control685.montoCompPercepcionTemp = BigDecimal.ZERO;
                                                //COMPROBANTE PAGO
                                                control685.listaArchivoPI_Temp.clear();
                                                control685.nombreArchivoPI_temp = "";
                                                control685.montoCompPagoTemp = BigDecimal.ZERO;
                                            }
                                        } else if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().contains("686")) {
                                            CDialogC179 control1791 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
                                            control1791.getTxt_casilla_686().setText(Util.redondearDecimalAentero(wS_Hcasilla.getDesValcas()).toString());
                                        } else if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().contains("687")) {
                                            CDialogC179 control1791 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
                                            control1791.getTxt_casilla_687().setText(Util.redondearDecimalAentero(wS_Hcasilla.getDesValcas()).toString());
                                            try {
                                                if (his.getRetePercIgvList() != null) {
                                                    for (RetePercIGVList p : his.getRetePercIgvList()) {
                                                        if (p != null) {
                                                            control1791.getTxt_casilla_686().setText("");
                                                            if (p.getNomArc().toUpperCase().endsWith("R.TXT")) {
                                                                StringBuilder cadena = new StringBuilder();
                                                                if (his.getCodMedpre().equals("01")) {
                                                                    List<Map> lista = Constantes.MANEJADOR_JSON.fromJson(p.getArcImp(), List.class);
                                                                    for (Map mp : lista) {
                                                                        cadena.append(mp.get("ruc")).append("|")
                                                                                .append(mp.get("serieComprobanteRetencion")).append("|")
                                                                                .append(mp.get("numeroComprobanteRetencion")).append("|")
                                                                                .append(mp.get("fechEmiComprobanteRetencion")).append("|")
                                                                                .append(mp.get("montoComprobanteRetencion")).append("|")
                                                                                .append(mp.get("tipoComprobantePago")).append("|")
                                                                                .append(mp.get("serieComprobantePago")).append("|")
                                                                                .append(mp.get("numeroComprobantePago")).append("|")
                                                                                .append(mp.get("fechEmiComprobantePago")).append("|")
                                                                                .append(mp.get("valorTotalComprobantePago")).append("|");
                                                                    }
                                                                } else {
                                                                    cadena.append(p.getArcImp());
                                                                }
                                                                CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
                                                                obtenerTramas(cadena.toString(), 10, control687.listaArchivoR_Temp);
                                                                if (control687.listaArchivoR_Temp.size() > 0) {
                                                                    control687.nombreArchivoR_Temp = p.getNomArc();
                                                                    control687.montoCompRetencionTemp = p.getMtoTotCmpr();
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e2) {
                                                // Same reset for retention data: box 687 is emptied
                                                // and the temp retention list, name and amount go
                                                // back to empty and zero.
                                                control1791.getTxt_casilla_687().setText("");
                                                CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
                                                control687.listaArchivoR_Temp.clear();
                                                control687.nombreArchivoR_Temp = "";
                                                control687.montoCompRetencionTemp = BigDecimal.ZERO;
                                            }
                                        }
                                    }
                                    return wS_Hcasilla;
                                }).map((wS_Hcasilla) -> {
                                    if (bgr2.getSelectedToggle() != null) {
                                        recursivoGetTextFieldValue(anchor_princ_ivap, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                    }
                                    return wS_Hcasilla;
                                }).map((wS_Hcasilla) -> {
                                    if (bgr3.getSelectedToggle() != null) {
                                        recursivoGetTextFieldValue(anchor_princ_renta, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                    }
                                    return wS_Hcasilla;
                                }).map((wS_Hcasilla) -> {
                                    // Boxes 187, 319 and 343 are blanked on the historical bean
                                    // itself. Only the debt-detail and balance-in-favour panels
                                    // see the empty value; the earlier stages already received the
                                    // stored value.
                                    if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().equals("187")) {
                                        wS_Hcasilla.setDesValcas("");
                                    }
                                    if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().equals("319")) {
                                        wS_Hcasilla.setDesValcas("");
                                    }
                                    if (wS_Hcasilla.getCasillasFormularioPK().getNumCas().equals("343")) {
                                        wS_Hcasilla.setDesValcas("");
                                    }
                                    recursivoGetTextFieldValue(anchor_princ_dete_deuda, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                    return wS_Hcasilla;
                                }).forEach((wS_Hcasilla) -> {
                                    recursivoGetTextFieldValue(anchor_aplicacion_saldo_favor, wS_Hcasilla.getDesValcas(), wS_Hcasilla.getCasillasFormularioPK().getNumCas());
                                });

                                // Runs after every panel holds the loaded values.
                                funcionalidad_Casilla312();

                                Logica.clearPopDialogoPrincipal();
                            } catch (Exception e1) {
                                LOGGER.error(Util.getStackTraceFromException(e1));
                            }
                            // This runs even if the load above threw. When both boxes of a pair
                            // hold text after the load, the first box of the pair (684 or 686) is
                            // forced to "0".
                            CDialogC171 control171 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
                            if (!control171.getTxt_casilla_685().getText().equals("") && !control171.getTxt_casilla_684().getText().equals("")) {
                                control171.getTxt_casilla_684().setText("0");
                            }
                            CDialogC179 control179 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
                            if (!control179.getTxt_casilla_687().getText().equals("") && !control179.getTxt_casilla_686().getText().equals("")) {
                                control179.getTxt_casilla_686().setText("0");
                            }
                        });
                        return null;
                    };

                    System.out.println("mensaje... "+AppScreen.getTextoBundle("MENSAJE_DECLARACIONES_JURADAS"));
                    Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_DECLARACIONES_JURADAS"), IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO")}, accion_SI, accion_NO);
                }
            }
        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LA ULTIMA DECLARACION :" + Util.getStackTraceFromException(e));
        }
    }

    /**
     * Handles the yes/no choice for box 866.
     */
    @FXML
    private void actionButtonVentasNoGravIGV() {
        if (txt_casilla_866_si.isSelected()) {

            // With "yes", boxes 116, 117 and 119 are refilled from the summary only when a summary
            // was found.
            if (resumen_Casilla) {
                txt_casilla_116.setText(valorNotNull(getResumenCasillaContenido().getMtoCas116()));
                txt_casilla_117.setText(valorNotNull(getResumenCasillaContenido().getMtoCas117()));
                txt_casilla_119.setText(valorNotNull(getResumenCasillaContenido().getMtoCas119()));
            }

        } else if (txt_casilla_866_no.isSelected()) {
            // With "no", a warning appears only if one of boxes 110, 111, 116, 117, 119 or 173 has
            // a value. If all are empty, nothing changes.
            if (!TextFormat.getTextFormat(txt_casilla_110).equals("") || !TextFormat.getTextFormat(txt_casilla_111).equals("")
                    || !TextFormat.getTextFormat(txt_casilla_116).equals("") || !TextFormat.getTextFormat(txt_casilla_117).equals("")
                    || !TextFormat.getTextFormat(txt_casilla_119).equals("") || !TextFormat.getTextFormat(txt_casilla_173).equals("")) {
                Callable accion_Aceptar = () -> {
                    Platform.runLater(() -> {
                        try {
                            // Accepting hides the non-taxed boxes.
                            desaparecerCasillasNoGravadas12Meses(true);
                            Logica.clearPopDialogoPrincipal();
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                    return null;
                };
                Callable accion_Cancelar = () -> {
                    Platform.runLater(() -> {
                        try {
                            // Cancelling restores "yes", so the radio buttons match the boxes that
                            // stay filled.
                            bgr411.selectToggle(txt_casilla_866_si);
                            Logica.clearPopDialogoPrincipal();
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                    return null;
                };
                try {
                    Logica.mostrarMensaje(AppScreen.getTextoBundle("NOE004"), IconoMensaje.WARN, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accion_Aceptar, accion_Cancelar);
                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            }
        }
    }

    /**
     * Feeds the box 173 assistant with the current form values without opening it.
     */
    private void mostrarCasilla173_sinAsistente(List<WSCoeficienteIGV> lstDetalleCoeficienteIGV) {
        try {
            CDialogC173_Asistente cont = (CDialogC173_Asistente) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getController();
            // Each value is reduced to a whole number before being passed on as text.
            Long valorCasilla105 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_105));
            Long valorCasilla106 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_106));
            Long valorCasilla100 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_100));
            Long valorCasilla160 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_160));
            Long valorCasilla102 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_102));
            Long valorCasilla162 = Util.redondearDecimalAentero(TextFormat.getTextFormat(txt_casilla_162));
            // The arguments go in the order 105, 106, 100, 160, 102, 162, then period and
            // coefficients. Changing the order swaps inputs with no compile error, since all are
            // strings.
            cont.calcularParametros(valorCasilla105.toString(),
                    valorCasilla106.toString(), valorCasilla100.toString(),
                    valorCasilla160.toString(), valorCasilla102.toString(),
                    valorCasilla162.toString(), getFechaPeriodo_YYYYMM(),
                    lstDetalleCoeficienteIGV);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
	
	/* Calculo de la casilla (173) sin el Asistente*/
	private void calcularCasilla173_sinAsistente(Double ventasNacionales, Double exportaciones, Double ventasGrabadas){
		try {
			
			Double A = ventasGrabadas + exportaciones;
			Double B = ventasGrabadas + exportaciones + ventasNacionales;
			if(A.doubleValue()==0){
				this.txt_casilla_173.setText(VariablesEstaticas.NUMERO_0.getValor());
			}else if (B.doubleValue()==0){
				// The total can only be zero with a nonzero numerator when nacionales is negative
				// and cancels the rest exactly. In that case the numerator itself is shown instead
				// of dividing by zero.
				this.txt_casilla_173.setText(Util.formatearDecimales(A+"", 4));
			}else{
				this.txt_casilla_173.setText(Util.formatearDecimales(A / B+"", 4));
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		
	}
	
	@FXML
	private void deseleccionarIVAP(MouseEvent evento){
		// A double click clears the IVAP choice and blanks every casilla whose associated tribute
		// is IVAP. A failing casilla is logged and the rest are still cleared.
		if(evento.getClickCount()==2){
			txt_casilla_867_010106.setSelected(false);
			if(getwS_DefinicionCasillas()!=null){
				getwS_DefinicionCasillas().forEach(x->{
					try {					
						if(Objects.equals(x.getCodTriAso(), Tributos.TRIBUTO_IVAP.toString())){
							CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+x.getStrCasilla());
							((TextField)cas.getControlCasilla()).setText("");
						}
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});	
			}
		}

	}
	
	@FXML
	private void deseleccionarIGV(MouseEvent evento){
		// Unselecting by double click is allowed only for non-ORIGINAL declarations. The combo
		// must already hold a value.
		if(!txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
			if(evento.getClickCount()==2){
				txt_casilla_887_010101.setSelected(false);
				txt_casilla_887_010101C.setSelected(false);
				desactivarPregunta12Meses(true);
				
			}
		}

	}
	
	@FXML
	private void deseleccionarRenta(MouseEvent evento){
		if(!txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
			if(evento.getClickCount()==2){
				txt_casilla_861_034101.setSelected(false);
				txt_casilla_861_030301C.setSelected(false);
				txt_casilla_861_031101.setSelected(false);
				txt_casilla_861_030301.setSelected(false);
				txt_casilla_861_033101.setSelected(false);
				txt_casilla_861_031201.setSelected(false);
			}
		}
	}
	
	@FXML
	private void modificacionAfectacionRegimenRenta() {
		try {
			seMostroMensajeMayor300UIT=false;
			edit_315=false;
			valor315cache=null;
			
			// With no renta radio selected, only the MYPE check and the tab check below run.
			if(bgr3.getSelectedToggle()!=null){
				txt_casilla_380.setDisable(false);
				coeficienteRenta=null;
				porcentajeRenta=null;
				Toggle togleRenta=bgr3.getSelectedToggle();
				RadioButton rdbRenta = (RadioButton) togleRenta.getToggleGroup().getSelectedToggle();
				String renta=this.codRegimenSeleccionado();
				countTabRenta=0;
				boolean valida=true;
				if (!renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
					
					System.out.println(":::::::::::: verificar tributos afectos: "+Constantes.MANEJADOR_JSON.toJson(listTributosAfecto) + " = "+renta);
					boolean estaAfecto = verificarTributoAfecto(renta);
					if (estaAfecto) {
						LOGGER.info("TRIBUTO DE RENTA SELECCIONADO: ESTA AFECTO. NO LLAMA AL METODO DE VALIDACION POR CAMBIO DE REGIMEN");
					} else {
						LOGGER.info("TRIBUTO DE RENTA SELECCIONADO: NO ESTA AFECTO. LLAMA AL METODO DE VALIDACION POR CAMBIO DE REGIMEN");
						
						LogicaControls.propsRegion(new Region[]{txt_casilla_340,txt_casilla_341,txt_casilla_182,txt_casilla_353,txt_casilla_351,txt_casilla_352,txt_casilla_347,txt_casilla_342,txt_casilla_343}, false, null, null);

						RespuestaError<List<WSValidacionCambioRegimen>> valid = getValidacionCambioRegimen(renta);
						
						if(valid!=null && valid.getErrors()!=null){
							AtomicReference<String> mensaje=new AtomicReference<>("");
							AtomicBoolean errorPermite=new AtomicBoolean(false);
							System.out.println("Errores: "+valid.getErrors());
							valid.getErrors().stream().forEach(x->{
								mensaje.set(mensaje.get()+x.getMsg()+"\n");
								// An error with code 42222 lets the regime change stand even
								// though the messages are still collected. Errors with any other
								// code never set this flag.
								if(x.getCod().equals("42222")){
									errorPermite.set(true);
								}
							});
							mensaje.set(mensaje.get()+" ");
							
							// When blocked, the radio is cleared at once. Only after the user
							// accepts the message is the afecto regime reselected, later on the FX
							// thread.
							if(!mensaje.get().isEmpty() && !errorPermite.get()){
								valida=false;	
								rdbRenta.setSelected(false);
								
								AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensaje.get(), IconoMensaje.INFO,
										new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, new Callable[]{()->{	
											
												Platform.runLater(() -> {
													try {
														seleccionarRegimenAfecto();
													} catch (Exception e) {
														LOGGER.error(Util.getStackTraceFromException(e));
													}
												});	
									return null;
								}});
								
							}
						}

				}
				}
				if(valida){
					editantoRecuperando=false;
					txt_casilla_380.setText("");
					txt_casilla_301.setText("");
					txt_casilla_312.setText("");
					txt_casilla_315.setText("");
					
					if (renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
						txt_casilla_312.setDisable(false);
						txt_casilla_312.setEditable(true);
					} else {
						txt_casilla_312.setDisable(true);
					}
					
					quitarRequeridoC380(renta);
					
					if(tieneRegimenRenta){
						// On the first regime change of a period that already has a renta regime,
						// the previous alta code becomes the baja code and the new code is kept as
						// the pending alta. Once codTriBaj is set, later changes leave it alone.
						if(codTriBaj.isEmpty() && (codTriAlt_aux!=null && !codTriAlt_aux.isEmpty())){							
							codTriBaj=codTriAlt_aux;
							codTriAlt_aux=renta;
						}				
						
					}

					codTriAlt=renta;
					
				}

				
			}
			
			validacionMYPE();
			
			// A value of 0 points the main tab back to Información General while any of its
			// required fields is empty. A value of -1 means no redirection.
			if(LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL))!=null){
				tabPrincipalSeleccion = 0;
			} else {
				tabPrincipalSeleccion = -1;
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}		
	}
	
	
	private void quitarRequeridoC380(String renta) throws Exception{

		
		// && binds tighter than ||. MYPE drops the C380 requirement only at or below 300 UIT,
		// while régimen especial and convenio de estabilidad always drop it. Convenio is the only
		// code compared without regard to case.
		if (renta.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
				|| renta.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())
				|| renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && ingresosAcumuladosEsMenorOigualA300uit()) {
			OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA,"C380");
		}else{
			OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.RENTA,"C380");
		}
	}
	
	private void validacionMYPE(){
		if(codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())){
			try {
				if(ingresosAcumuladosEsMenorOigualA300uit()){
					tasaMype = BigDecimal.valueOf(0.01);
					
					if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))){
						// Casilla 312 is casilla 301 times 1%, rounded half-up to whole units. For
						// example, 12350 gives 123.50, which rounds to 124.
						BigDecimal val312 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301)).multiply(tasaMype).setScale(0, RoundingMode.HALF_UP);
						txt_casilla_312.setText(val312.toString());
					}
				}else if(ingresosAcumuladosEsMayorA300uit() && ingresosAcumuladosEsMenorOigualA1700uit() && primerPeriodoSuperadoMYPE()){
					txt_casilla_861_031201.setSelected(true);
					mostrarOpcionesEntre300UIT_1700UIT(AppScreen.getTextoBundle("INF009"));
				}else if(ingresosAcumuladosEsMayorA1700uit()){
					mostrarOpcionesMayor1700UIT(AppScreen.getTextoBundle("MENSAJE_INGRESOS_SUPERAN_1700_UIT"));
				}

				// Whatever income band applied, any selection left in bgr4111121 is cleared.
				if(this.bgr4111121.getSelectedToggle() != null){
					this.bgr4111121.getSelectedToggle().setSelected(false);
				}
				
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		
		// This runs for every regime, not only MYPE.
		funcionalidadValidacionMYPE_Agosto();
	}
	
	
	private String getCodDepend(){
		if(VariablesGlobales.getDatosUsuario()!=null && VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto()!=null){
			return VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend();
		}
		// Null when no user data or user bean is loaded.
		return null;
	}
	
	private void validarTamanioContribuyente() {
		// Offline the combo is always enabled. Online it is enabled only for contribuyente size 3
		// with an ORIGINAL declaration. getValue() must not be null here.
		txt_casilla_895.setDisable(  VariablesGlobales.hayInternet() && ( getTamanioContribuyente()!= 3 || !txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL) ) );
	}
	
	/* Ajusta la afectacion al regimen de renta segun el tipo de declaracion */
	private void validacionAfectacionRegimenRenta() {
		// Deferred to the FX thread, so it runs after the caller returns and reads the combo value
		// as set by then.
		Platform.runLater(()->{
			try {
				mensajeAfectoIVAP=false;
				    validarTamanioContribuyente(); 
					if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
						// The IVAP notice is shown only when the summary carries an amount for 340
						// and IVAP is not among the afecto tributes. IVAP is then preselected.
						if (resumen_Casilla && (this.getResumenCasillaContenido().getMtoCas340()!=null) &&
								!verificarTributoAfecto(Tributos.TRIBUTO_IVAP.toString())) {
							try{
								mensajeAfectoIVAP=true;
								Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF006"),IconoMensaje.INFO);												
								txt_casilla_867_010106.setSelected(true);
								
							}catch(Exception ex){
								LOGGER.error(Util.getStackTraceFromException(ex));
							}
							lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN"));
							
						} 
						
						// For ORIGINAL declarations IGV is always preselected. IVAP is also
						// preselected whenever it is afecto.
						txt_casilla_887_010101.setSelected(true);
						desactivarPregunta12MesesInicio(false);
						if(verificarTributoAfecto(Tributos.TRIBUTO_IVAP.toString())){
							txt_casilla_867_010106.setSelected(true);
						}
						
						System.out.println("::::: listTributosAfecto: "+listTributosAfecto);
						seleccionarRegimenAfecto();
						
						if(mostrarMensaje){
							try {
								mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF007"));
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
						
					}
					else if(txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)||txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)){						
						//Tributo de Alta
						cargarTributoAlta();
						
						lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
						if(mostrarMensaje){
							try {
								mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));
								
							} catch (Exception ex) {
								LOGGER.error(Util.getStackTraceFromException(ex));
							}
						}
					}
					
					validacionesFinales();
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
		
	}
	
	/**Determina tipo de declaración**/
	private void determinarTipoDeclaracion(Integer CantidadDeclaracionesJuradas, Boolean TieneLibroElectronico){
		Platform.runLater(()->{
			try {

				// The type stored in the period data takes precedence over the count of filed
				// declarations. Any stored type other than SUSTITUTORIA or RECTIFICATORIA is
				// treated as ORIGINAL.
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getTipoDeclaracion() != null && getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo() != null) {
					String tipoDeclaracion = getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo();
					TipoDeclaracion.ElementoTipoDeclaracion tipoBD = TipoDeclaracion.toTipoDeclaracion(tipoDeclaracion);

					//#1: El tipo de declaracion viene registrado en los datos del periodo
					if (tipoBD.equals(TipoDeclaracion.SUSTITUTORIA)) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.SUSTITUTORIA);
							declaracionDeterminada = TipoDeclaracion.SUSTITUTORIA;
							cargandoResumenCasilla();
							validacionDeclaracionSustitutoriaRectificatoria();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					} else if (tipoBD.equals(TipoDeclaracion.RECTIFICATORIA)) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.RECTIFICATORIA);
							declaracionDeterminada = TipoDeclaracion.RECTIFICATORIA;
							cargandoResumenCasilla();
							validacionDeclaracionSustitutoriaRectificatoria();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
					} else {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.ORIGINAL);
							declaracionDeterminada = TipoDeclaracion.ORIGINAL;
							cargandoResumenCasilla();
							validacionDeclaracionOriginal();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
					}
				} else if (CantidadDeclaracionesJuradas!= null) {

					//#2: No se ha presentado Declaración Jurada para el periodo seleccionado.
					if (CantidadDeclaracionesJuradas== 0) {
						try {
							txt_casilla_895.setValue(TipoDeclaracion.ORIGINAL);
							declaracionDeterminada = TipoDeclaracion.ORIGINAL;
							cargandoResumenCasilla();
							validacionDeclaracionOriginal();
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}	
	
					//#3: Se ha presentado 1 o más Declaraciones Juradas para el periodo seleccionado.
					} else if (CantidadDeclaracionesJuradas> 0) {
						// fechaVencimientoPeriodoRegistrado must be set before this runs when
						// declarations exist. If it is null, the failure is only logged and no
						// type is set. The conversion uses the machine's time zone.
						LocalDate fechaVencimiento = fechaVencimientoPeriodoRegistrado.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
						LocalDate fechaPresentacion = LocalDate.now();
						
						//#4: Presentación hasta la fecha de vencimiento: sustitutoria
						if (fechaPresentacion.isBefore(fechaVencimiento) || fechaPresentacion.isEqual(fechaVencimiento)) {
							try {
								txt_casilla_895.setValue(TipoDeclaracion.SUSTITUTORIA);
								declaracionDeterminada = TipoDeclaracion.SUSTITUTORIA;
								cargandoResumenCasilla();
								validacionDeclaracionSustitutoriaRectificatoria();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						} else if (fechaPresentacion.isAfter(fechaVencimiento)) {
							//#5: Presentación posterior a la fecha de vencimiento: rectificatoria
							try {
								txt_casilla_895.setValue(TipoDeclaracion.RECTIFICATORIA);
								declaracionDeterminada = TipoDeclaracion.RECTIFICATORIA;
								cargandoResumenCasilla();
								validacionDeclaracionSustitutoriaRectificatoria();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
					}
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		});
	}


    /**
     * Each field holds a casilla key, not an amount. getListaTributosBoleta resolves the keys
     * through getValorCasilla against the autosaved content.
     */
    private class TributosParaDeclarar {

        private String baseImponible;
        private String impuestoResultante;
        private String totalDeuda;
        private String importePagar;

        public String getBaseImponible() {
            return baseImponible;
        }

        public void setBaseImponible(String baseImponible) {
            this.baseImponible = baseImponible;
        }

        public String getImpuestoResultante() {
            return impuestoResultante;
        }

        public void setImpuestoResultante(String impuestoResultante) {
            this.impuestoResultante = impuestoResultante;
        }

        public String getTotalDeuda() {
            return totalDeuda;
        }

        public void setTotalDeuda(String totalDeuda) {
            this.totalDeuda = totalDeuda;
        }

        public String getImportePagar() {
            return importePagar;
        }

        public void setImportePagar(String importePagar) {
            this.importePagar = importePagar;
        }
    }

    /**
     * Resets indValLib_interna and the summary type to "0" first. They keep those defaults when
     * offline, when there is no electronic book, or for non-ORIGINAL declarations. Errors are
     * logged and not rethrown.
     */
    private void cargandoResumenCasilla(){

		try {
			System.out.println("verificando resumen casilla...");
			indValLib_interna=0;
			DataContribuyente.getInstance().setTipoResumenCasilla("0");

			if (VariablesGlobales.hayInternet()) {
				if(DataContribuyente.getInstance().hasLibroElectronico()){
					if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
						verificarResumenCasilla();
					}
				}
			}

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

    /**
     * Maps the selected declaration type to internal codes: ORIGINAL gives 0/0, SUSTITUTORIA 1/1,
     * RECTIFICATORIA 2/1. Any other value, such as SELECCIONAR, leaves the previous codes
     * unchanged.
     */
    private void cargarCasillasInternarPorDeclaraccionSeleccionada() {


        if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
            int_casilla895 = 0;
            int_casilla005 = 0;
        }  else if(txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)){
            int_casilla895 = 1;
            int_casilla005 = 1;
        }  else if(txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)){
            int_casilla895 = 2;
            int_casilla005 = 1;


        }
    }

    @FXML
    private void validarDeclaracionSeleccionada(){

        Integer CantidadDeclaracionesJuradas = VariablesGlobales.getCantidadDeclaraciones();

         // Runs before the disabled check, so the internal codes follow the combo even when it
         // cannot be edited.
         cargarCasillasInternarPorDeclaraccionSeleccionada();

        if (!txt_casilla_895.isDisable()) {
            try {

                TipoDeclaracion.ElementoTipoDeclaracion declaracionSeleccionada = txt_casilla_895.getValue();

                // Nothing is validated until the declaration count is known and a real type is
                // chosen.
                if(CantidadDeclaracionesJuradas == null || declaracionSeleccionada.equals(TipoDeclaracion.SELECCIONAR))
                    return;

                // A null due date throws here. The exception is caught and logged below, and no
                // message is shown.
                LocalDate fechaVencimiento = fechaVencimientoPeriodoRegistrado.toInstant() //Paso Date a Instant
                        .atZone(ZoneId.systemDefault()) // Asigno la zona horaria
                        .toLocalDate();

                LocalDate fechaPresentacion = LocalDate.now();

                // A SUSTITUTORIA is accepted only on or before the due date, and a RECTIFICATORIA
                // only after it. In the rejected case the combo is set back to
                // declaracionDeterminada.
                if (declaracionSeleccionada.equals(TipoDeclaracion.SUSTITUTORIA)) {
                    if (fechaPresentacion.isBefore(fechaVencimiento) || fechaPresentacion.isEqual(fechaVencimiento)) {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_SIN_CONEXION_SUNAT"), IconoMensaje.INFO);

                        lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
                        mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));

                        if (bgr1.getSelectedToggle() != null) {
                            bgr1.getSelectedToggle().setSelected(false);
                            desactivarPregunta12MesesInicio(true);
                        }
                        txt_casilla_867_010106.setSelected(false);
                        if (bgr3.getSelectedToggle() != null) {
                            bgr3.getSelectedToggle().setSelected(false);
                        }

                        limpiarTextField(anchor_princ_ventas);
                        limpiarTextField(anchor_princ_compras);
                        limpiarTextField(anchor_princ_ivap);
                        limpiarTextField(anchor_princ_renta);
                        limpiarTextField(anchor_princ_simplificada);
                        limpiarTextField(anchor_princ_dete_deuda);

                    }else{
                        // Deferred with runLater so the combo is not changed again while its own
                        // selection event is still being handled.
                        Platform.runLater(() -> txt_casilla_895.setValue(declaracionDeterminada));
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC006_2"), IconoMensaje.INFO);
                    }
                } else if (declaracionSeleccionada.equals(TipoDeclaracion.RECTIFICATORIA)) {
                    if (fechaPresentacion.isAfter(fechaVencimiento)) {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_SIN_CONEXION_SUNAT"), IconoMensaje.INFO);

                        lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
                        mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));


                        if (bgr1.getSelectedToggle() != null) {
                            bgr1.getSelectedToggle().setSelected(false);
                            desactivarPregunta12MesesInicio(true);
                        }
                        txt_casilla_867_010106.setSelected(false);
                        if (bgr3.getSelectedToggle() != null) {
                            bgr3.getSelectedToggle().setSelected(false);
                        }

                        limpiarTextField(anchor_princ_ventas);
                        limpiarTextField(anchor_princ_compras);
                        limpiarTextField(anchor_princ_ivap);
                        limpiarTextField(anchor_princ_renta);
                        limpiarTextField(anchor_princ_simplificada);
                        limpiarTextField(anchor_princ_dete_deuda);

                    }else{
                        Platform.runLater(() -> txt_casilla_895.setValue(declaracionDeterminada));
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_RECTIFICATORIA_FECHA_MAYOR_VENCIMIENTO"), IconoMensaje.INFO);
                    }
                }else if (declaracionSeleccionada.equals(TipoDeclaracion.ORIGINAL)) {
                    mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF007"));
                    txt_casilla_887_010101.setSelected(true);
                    desactivarPregunta12MesesInicio(false);
                    // The summary is painted again only when a summary was loaded earlier.
                    if(resumen_Casilla){
                        pintarResumenCasilla();
                    }
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    private void validacionDeclaracionOriginal() throws Exception {
    	// mostrarDeclaracionCompleta is only queued. The steps below run before the panes change.
    	mostrarDeclaracionCompleta();
        validacionAfectacionRegimenRenta();
        cargarCasillasCompletas();
        processJsonDefinicionCasilla();

        accionesFinalesenValidacion();
    }



    private void validacionDeclaracionSustitutoriaRectificatoria() throws Exception {
    	mostrarDeclaracionCompleta();
        validacionAfectacionRegimenRenta();
        cargarCasillasCompletas();
        processJsonDefinicionCasilla();

        accionesFinalesenValidacion();
    }

    /**
     * Registers the boxes of the complete declaration in OperacionCasilla, each under "C" plus the
     * number of its fx:id (txt_casilla_100 is "C100"), so processJsonDefinicionCasilla can attach
     * their definitions. A box already registered with the same control is kept as it is.
     */
    private void cargarCasillasCompletas() {
        TextField[] casillas = new TextField[]{
                txt_casilla_100, txt_casilla_101, txt_casilla_102, txt_casilla_103, txt_casilla_105, txt_casilla_106, txt_casilla_107,
                txt_casilla_108, txt_casilla_109, txt_casilla_110, txt_casilla_111, txt_casilla_112, txt_casilla_113, txt_casilla_114,
                txt_casilla_115, txt_casilla_116, txt_casilla_117, txt_casilla_119, txt_casilla_120, txt_casilla_122, txt_casilla_127,
                txt_casilla_131, txt_casilla_140, txt_casilla_145, txt_casilla_160, txt_casilla_161, txt_casilla_162, txt_casilla_163,
                txt_casilla_164, txt_casilla_165, txt_casilla_168, txt_casilla_169, txt_casilla_171, txt_casilla_172, txt_casilla_173,
                txt_casilla_176, txt_casilla_178, txt_casilla_179, txt_casilla_182, txt_casilla_184, txt_casilla_185, txt_casilla_187,
                txt_casilla_188, txt_casilla_189, txt_casilla_301, txt_casilla_302, txt_casilla_303, txt_casilla_304, txt_casilla_305,
                txt_casilla_306, txt_casilla_307, txt_casilla_312, txt_casilla_315, txt_casilla_317, txt_casilla_319, txt_casilla_324,
                txt_casilla_326, txt_casilla_327, txt_casilla_328, txt_casilla_340, txt_casilla_341, txt_casilla_342, txt_casilla_343,
                txt_casilla_344, txt_casilla_345, txt_casilla_347, txt_casilla_351, txt_casilla_352, txt_casilla_353, txt_casilla_362,
                txt_casilla_364, txt_casilla_380, txt_casilla_681, txt_casilla_682, txt_casilla_683
        };
        for (TextField txt : casillas) {
            try {
                String[] clave = txt.getId().split("_");
                String key = "C" + clave[clave.length - 1];
                CasillaGenerica cg = OperacionCasilla.getCasillaGenerica(key);
                if (cg == null || cg.getControlCasilla() != txt) {
                    OperacionCasilla.putCasillaGenerica(new CasillaGenerica(key, txt));
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    /**
     * Creates the inner map for an index on first use. Later calls return that same instance, so
     * nodes stored in it persist.
     */
    private Map<Integer, Node> getMapa_DeterminacionDeudaIvap(int indice) {
        if (determi_deuda_ivap_map.get(indice) == null) {
            determi_deuda_ivap_map.put(indice, new HashMap<>());
        }
        return determi_deuda_ivap_map.get(indice);
    }

    private Map<Integer, Node> getMapa_DeterminacionDeudaIGV(int indice) {
        if (determi_deuda_igv_map.get(indice) == null) {
            determi_deuda_igv_map.put(indice, new HashMap<>());
        }
        return determi_deuda_igv_map.get(indice);
    }

    private Map<Integer, Node> getMapa_DeterminacionDeudaRenta(int indice) {
        if (determi_deuda_renta_map.get(indice) == null) {
            determi_deuda_renta_map.put(indice, new HashMap<>());
        }
        return determi_deuda_renta_map.get(indice);
    }

    /**
     * Runs later on the FX thread, so tipo_declaracion becomes "S" only after the queued task
     * runs, not when this method returns. It hides the rows that mostrarDeclaracionCompleta shows and disables
     * the IVAP tab.
     */
    private void mostrarDeclaracionSimplificada() {
        Platform.runLater(() -> {
            try {
                txt_casilla_867_010106.setSelected(false);
                seleccionIVAP();
                LogicaControls.showComponentPane(informacion_general_vbox, new int[]{1}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(informacion_general_vbox, new int[]{3}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(impuestos1_vbox, new int[]{6, 3, 2, 1}, impuesto_1_hidden);
                LogicaControls.hidenComponentPane(impuestos2_vbox, new int[]{4, 3, 2}, impuesto_2_hidden);
                determi_deuda_row13_hbox.setPrefWidth(Region.USE_COMPUTED_SIZE);

                this.tab_det_dec_ivap.setDisable(true);
                this.tab_det_dec_ivap.getContent().setVisible(false);
                this.tab_det_dec_igv_principal.setVisible(false);

                this.tipo_declaracion = "S";
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    /**
     * Counterpart of mostrarDeclaracionSimplificada. It shows the same row indexes that mostrarDeclaracionSimplificada hides and sets
     * tipo_declaracion to "C", also asynchronously.
     */
    private void mostrarDeclaracionCompleta() {
        Platform.runLater(() -> {
            try {
                LogicaControls.showComponentPane(informacion_general_vbox, new int[]{3}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(informacion_general_vbox, new int[]{1}, informacion_general_hidden);
                LogicaControls.showComponentPane(impuestos1_vbox, new int[]{1, 2, 3, 6}, impuesto_1_hidden);
                LogicaControls.showComponentPane(impuestos2_vbox, new int[]{2, 3, 4}, impuesto_2_hidden);
                this.tab_det_dec_igv_principal.setVisible(true);
                this.tipo_declaracion = "C";
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    private BoletaBodyAux getBoletaBody(String tributoNombre, String tributoCodigo, String periodo, String monto, List<CasillaFormularioBody> casillasFormularioList, List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList, String fecha, String hora) {
        BoletaBodyAux bol = new BoletaBodyAux();
        bol.setTributoNombre(tributoNombre);
        bol.setTributoCodigo(tributoCodigo);
        bol.setBoletaBody(new BoletaBody());
        bol.getBoletaBody().setNumOrdOri(0);
        bol.getBoletaBody().setIndBan("0");
        bol.getBoletaBody().setNumOrd(0);
        bol.getBoletaBody().setNumRuc(VariablesGlobales.getDatosUsuario().getRUC());
        bol.getBoletaBody().setNumRucSec(VariablesGlobales.getDatosUsuario().getRUC());
        bol.getBoletaBody().setFecPres(hora);
        bol.getBoletaBody().setHorPres(hora);
        bol.getBoletaBody().setPerTri(periodo);
        bol.getBoletaBody().setSemFor("0");
        bol.getBoletaBody().setCodIndRec('0');
        bol.getBoletaBody().setCodOriFor("01");
        bol.getBoletaBody().setCodOriPres("01");
        bol.getBoletaBody().setCodTipFor("21");
        bol.getBoletaBody().setNumValPag(0);
        bol.getBoletaBody().setMtoPag(monto);
        bol.getBoletaBody().setCodTipdetrac("0");
        bol.getBoletaBody().setCodEstado("90");
        String codEtapa;
        // The stage depends on the amount. "150.00" gives "02", while "0", a negative value or
        // non-numeric text gives "01".
        if (Util.esNumero(monto) && Util.toBigdecimal(monto).compareTo(BigDecimal.ZERO) > 0) {
            codEtapa = "02";
        } else {
            codEtapa = "01";
        }
        bol.getBoletaBody().setCodEtapa(codEtapa);
        bol.getBoletaBody().setNumIdConstancia(0);
        bol.getBoletaBody().setNumIdResumen(0);
        bol.getBoletaBody().setNumNabono("");
        bol.getBoletaBody().setNumResrec("");
        // Sent as text, e.g. 0 becomes "0". The value comes from the last cargandoResumenCasilla
        // run.
        bol.getBoletaBody().setIndValLib(indValLib_interna + "");
        bol.getBoletaBody().setNumPedPro("");
        bol.getBoletaBody().setNumPedAnu("");
        bol.getBoletaBody().setIndForAut("1");
        bol.getBoletaBody().setCodEntFin("00");
        bol.getBoletaBody().setNumOpebco("");
        bol.getBoletaBody().setNumBandeja(0);
        bol.getBoletaBody().setNumCargaPdt(0);
        bol.getBoletaBody().setCodMedpag("");
        bol.getBoletaBody().setNomEntFin("");
        bol.getBoletaBody().setFecPago("");
        bol.getBoletaBody().setCodFor("1662");
        bol.getBoletaBody().setNumVerFor(INFORMACION_FORMULARIO.getVersion());
        bol.getBoletaBody().setCasillasFormularioList(casillasFormularioList);
        // Overwrites the rate on every element in place, so the caller's list is mutated. A null
        // list is passed through unchanged.
        if (tributosDeclaradosPagadosList!= null)
            tributosDeclaradosPagadosList
                    .stream()
                    .forEach(x -> x.setPorTasa(BigDecimal.ZERO));
        bol.getBoletaBody().setTributosDeclaradosPagadosList(tributosDeclaradosPagadosList);
        return bol;
    }

    /**
     * Builds the six fixed casillas for the tray entry: 7 holds the period, 600 the tribute, 651
     * the amount, 2 the RUC, 13 the date and 58 the time. Only 600 and 651 have fixed types. The
     * others take their type from the form's parameter table.
     */
    private List<CasillaFormularioBody> getListaDeCasillasBandeja(String tributo, String monto, String fecha, String hora, String periodo) {
        List<CasillaFormularioBody> casillas = new ArrayList<>();
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(7), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "007"), periodo, periodo, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(600), "01", periodo, tributo, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(651), "05", periodo, monto, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(2), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "002"), periodo, VariablesGlobales.getDatosUsuario().getRUC(), "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(13), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "013"), periodo, fecha, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(58), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "058"), periodo, hora, "00"));
        return casillas;
    }

    /**
     * Never returns null. A missing key, or any failure reading the autosaved content, yields
     * VariablesEstaticas.NUMERO_0.
     */
    private String getValorCasilla(String cas) {
        try {
            String valor = getContenidoAutoguardado().get(cas);
            if (valor != null)
                return valor;
            else
                return VariablesEstaticas.NUMERO_0.getValor();
        } catch (Exception e) {
        	LOGGER.error(Util.getStackTraceFromException(e));
            return VariablesEstaticas.NUMERO_0.getValor();
        }
    }

    private List<TributosDeclaradosPagadosBody> getListaTributosBoleta(String tributo, String periodo, TributosParaDeclarar trib) {
        List<TributosDeclaradosPagadosBody> tributos = new ArrayList<>();
        BigDecimal tasa;
        try {
            // Only IGV, IVAP, the MYPE regime and the special regime get a rate. Every other
            // tribute, and any lookup or parse failure, gets zero.
            if (Tributos.TRIBUTO_IGV.toString().equals(tributo) || Tributos.TRIBUTO_IVAP.toString().equals(tributo) || Tributos.TRIBUTO_REGIMEN_MYPE.toString().equals(tributo)
                    || Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString().equals(tributo)) {
                String ts = OperacionCasilla.getTasa(tributo, "T");
                tasa = new BigDecimal(ts);
            } else {
                tasa = BigDecimal.ZERO;
            }
        } catch (Exception e) {
            tasa = BigDecimal.ZERO;
        }
        // The amount to pay must be stored as a whole number. Long.parseLong throws on a decimal
        // or empty value, and that throw is outside the try above. The result is always a list
        // with one element.
        tributos.add(new TributosDeclaradosPagadosBody(new TributosDeclaradosPagadosPKBody(tributo), getValorCasilla(trib.getImpuestoResultante()), Long.parseLong(getValorCasilla(trib.getImportePagar())), "1", getValorCasilla(trib.getTotalDeuda()), getValorCasilla(trib.getBaseImponible()), periodo, tasa));
        return tributos;
    }

    @FXML
    private void agregarBandejaEnter(KeyEvent key) {
        // Only the Enter key adds to the tray. All other keys are ignored.
        if (key.getCode() == KeyCode.ENTER)
            agregarBandeja();
    }

    @FXML
    private void agregarBandeja() {
        // Action for the currency notice's accept button. The tray is added on the FX thread only
        // after the user accepts.
        Callable accion_aceptar = () -> {
            Platform.runLater(() -> {
                funcionalidad_AgregarBandeja();
            });
            return null;
        };
        // Nothing happens unless validarBandeja passes.
        if (validarBandeja()) {
            Platform.runLater(() -> {
                AppScreen.FUNCIONES_GENERALES.cerrarMensajeModal();
            });
            try {
                // Waits 800 after the modal close is queued and before any further message is
                // shown. A failure here is only logged.
                AppScreen.FUNCIONES_GENERALES.stopThread(800);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            // When the second currency option is chosen, the MENSAJE_DECLARACION_DOLARES notice
            // must be accepted first. Any other currency adds straight away.
            if (txt_casilla_886.getValue().equals(getItemsTipoMoneda().get(1))) {
                try {
                    Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_DECLARACION_DOLARES"),
                            IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")},
                            accion_aceptar);
                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            } else {
                funcionalidad_AgregarBandeja();
            }
        }
    }

    // Compares the suggested final boxes with the values currently returned by the services.
    private boolean validarCambiosParaBandeja(List<CasillaSugeridaFinalBody> casillaSugeridaFinalBodyList) {
        boolean resul = false;
        boolean exportacionesIguales = false;
        boolean porcentageRentaIguales = false;
        boolean coefiRenta380Iguales = false;
        boolean coefiRenta891Iguales = false;
        boolean coefiRenta892Iguales = false;
        try {
            boolean saldoFa145Iguales = false;
            boolean saldoFa351Iguales = false;
            boolean saldoFa303Iguales = false;

            BigDecimal exportEmbarcadas = getServicioExportacionesEmbarcadas();
            BigDecimal porcentjeRenta = getServicioPorcentajeRenta(codRegimenSeleccionado());

            // The cached coefficient is cleared before getCoeficienteRenta is called for the
            // selected regime.
            this.coeficienteRenta = null;
            WSCoeficienteRenta coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado()).getResultado();
            for (CasillaSugeridaFinalBody casillaSugeridaFinalBody : casillaSugeridaFinalBodyList) {
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("127")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(exportEmbarcadas.toString())) {
                    exportacionesIguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("315")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(porcentjeRenta.toString())) {
                    porcentageRentaIguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals(VariablesEstaticas.NUMERO_145.getValor())
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get(VariablesEstaticas.NUMERO_145.getValor()))) {
                    saldoFa145Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("351")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get("351"))) {
                    saldoFa351Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("303")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get("303"))) {
                    saldoFa303Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("380")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getCoeficiente().toString())) {
                    coefiRenta380Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("891")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getIngCalc().toString())) {
                    coefiRenta891Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("892")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getIngNetos().toString())) {
                    coefiRenta892Iguales = true;
                }
            }
            // All eight flags must be set. A box that appears twice counts as matching if any one
            // of its entries matches.
            resul = (exportacionesIguales && porcentageRentaIguales && saldoFa145Iguales && saldoFa351Iguales && saldoFa303Iguales && coefiRenta380Iguales && coefiRenta891Iguales && coefiRenta892Iguales);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // The failure is both logged locally and sent through subirLogger, and the method then
            // returns false.
            AppScreen.FUNCIONES_GENERALES.subirLogger(new EnvioLogParametro(TipoEscrituraLog.TODO, "0621-v1", new Exception(e.getMessage()), "Integrador-v1", null, Severidad.ERROR,
                    LOGGER));
        }
        return resul;
    }

    void funcionalidad_AgregarBandeja() {
        // Capacity count for the 50-entry limit. It starts at 1 for the entry being added, then
        // adds each stored tray entry, each of that entry's boletas with MtoPag > 0, and each of
        // boxes 189, 307 and 345 holding a positive number. Example: 3 stored entries with 2
        // positive boletas each, plus 189 and 307 positive, gives 1 + 3 + 6 + 2 = 12.
        int num_elementos = 1;
        try {
            // The duplicate-period check is made before the internet and size checks, so a
            // duplicate is reported even offline or over the limit.
            boolean existe = getBandejaDAO().existeBandejaPeriodo(getFechaPeriodo_YYYYMM());
            List<Bandeja> l = getBandejaDAO().extraerTodoBandeja();
            if (l != null) {
                num_elementos = l.size() + 1;
                for (Bandeja b : l) {
                    FormularioBodyAux ac = Constantes.MANEJADOR_JSON.fromJson(b.getArc_contenido(), FormularioBodyAux.class);
                    if (ac != null) {
                        for (BoletaBodyAux bba : ac.getBoletas()) {
                            if (new BigDecimal(bba.getBoletaBody().getMtoPag()).doubleValue() > 0) {
                                num_elementos++;
                            }
                        }
                    }
                }
            }

            if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_189))
                    && Util.esNumero(TextFormat.getTextFormat(txt_casilla_189))) {
                if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_189)).compareTo(BigDecimal.ZERO) > 0) {
                    num_elementos++;
                }
            }

            if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_307))
                    && Util.esNumero(TextFormat.getTextFormat(txt_casilla_307))) {
                if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_307)).compareTo(BigDecimal.ZERO) > 0) {
                    num_elementos++;
                }
            }

            // Box 345 only counts when txt_casilla_867_010106 is selected, matching how it is
            // blanked further down.
            if (txt_casilla_867_010106.isSelected()) {
                if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_345))
                        && Util.esNumero(TextFormat.getTextFormat(txt_casilla_345))) {
                    if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_345)).compareTo(BigDecimal.ZERO) > 0) {
                        num_elementos++;
                    }
                }
            }

            // A period already in the tray is never added twice; only a message is shown.
            if (existe) {
                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(
                        AppScreen.getTextoBundle("MENSAJE_PERIODO_TRIBUTARIO_DUPLICADO")
                                .replaceAll("\\[-\\]", INFORMACION_FORMULARIO.getNombre()),
                        IconoMensaje.INFO, null, new Callable[0]);
            } else {
                // Without a connection, nothing is added and NOE006 is shown.
                if (VariablesGlobales.hayInternet()) {
                    // At 51 or more the form is not added and MENSAJE_MAXIMO_50 is shown.
                    if (num_elementos <= FuncionesGenerales.MAXIMO_ELEMENTO_BANDEJA) {
                        // Paired with inicializarHilo in the catch block, which runs again if
                        // anything below fails.
                        finalizarHilo();
                        // A form with no DatoFormulario yet gets a fresh one with id 0, marked
                        // AGREGADO.
                        if (this.getDatoFormulario() == null) {
                            this.datoFormulario = new DatoFormulario(0);
                            datoFormulario.setInd_estado(EstadoDatoFormulario.AGREGADO);
                        }
                        AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_AGREGANDO_DATOS_BANDEJA"), FinalizacionCargando.PRESENTE_PAGUE_PROCESO);
                        System.out.println("txt_csilla_188: " + TextFormat.getTextFormat(txt_casilla_188));
                        // Runs before the currency normalisation below, so the saved content holds
                        // the fields as the user left them.
                        setInformacion2Plano();
                        System.out.println("...autoGuardado: " + getContenidoAutoguardado().get("txt_casilla_188"));
                        TipoMoneda moneda = this.txt_casilla_886.getValue();
                        // In soles, only a field that is both blank and non-numeric is set to "0".
                        // In other currencies, 189 and 307 are always forced to "0" and 345 to "0"
                        // when enabled. In both cases, 345 is cleared when txt_casilla_867_010106
                        // is not selected.
                        if (moneda.getIdentificador().compareTo(Monedas.SOLES.getIdMoneda()) == 0) {
                            if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_189)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_189))) {
                                this.txt_casilla_189.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                            if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_307)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_307))) {
                                this.txt_casilla_307.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                            if (!txt_casilla_867_010106.isSelected()) {
                                this.txt_casilla_345.setText("");
                            } else {
                                if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_345)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_345))) {
                                    this.txt_casilla_345.setText(VariablesEstaticas.NUMERO_0.getValor());
                                }
                            }
                        } else {
                            this.txt_casilla_189.setText(VariablesEstaticas.NUMERO_0.getValor());
                            this.txt_casilla_307.setText(VariablesEstaticas.NUMERO_0.getValor());
                            if (!txt_casilla_867_010106.isSelected()) {
                                this.txt_casilla_345.setText("");
                            } else {
                                this.txt_casilla_345.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                        }

                        // A pair stays null when its toggle group has no selection: bgr1 covers
                        // 188/189, bgr3 covers 307/324 and bgr2 covers 344/345. Order in the call
                        // below is 189, 188, 307, 324, 344, 345.
                        String val_189 = null, val_188 = null;
                        String val_307 = null, val_324 = null;
                        String val_344 = null, val_345 = null;

                        if (this.bgr1.getSelectedToggle() != null) {
                            val_188 = TextFormat.getTextFormat(this.txt_casilla_188);
                            val_189 = TextFormat.getTextFormat(this.txt_casilla_189);
                        }
                        if (this.bgr3.getSelectedToggle() != null) {
                            val_307 = TextFormat.getTextFormat(this.txt_casilla_307);
                            val_324 = TextFormat.getTextFormat(this.txt_casilla_324);
                        }
                        if (this.bgr2.getSelectedToggle() != null) {
                            val_344 = TextFormat.getTextFormat(this.txt_casilla_344);
                            val_345 = TextFormat.getTextFormat(this.txt_casilla_345);
                        }
                        funcionalidadAgregado(moneda, num_elementos, val_189, val_188, val_307, val_324, val_344, val_345, this);

                    } else {
                        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(
                                AppScreen.getTextoBundle("MENSAJE_MAXIMO_50"),
                                IconoMensaje.INFO, null, new Callable[0]);
                    }
                } else {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE006"), IconoMensaje.INFO);
                }
            }
        } catch (Exception e) {
            // Any failure, including one before finalizarHilo, ends the loading indicator,
            // restarts the thread and shows the error message. Each step is guarded so one failure
            // does not stop the others.
            LOGGER.error(Util.getStackTraceFromException(e));
            try {
                AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
            } catch (Exception ex) {
                LOGGER.error("NO SE PUDO FINALIZAR EL HILO DE CARGANDO - AGREGANDO A BANDEJA:" + Util.getStackTraceFromException(e));
            }
            this.inicializarHilo();
            try {
                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_REGISTRO_INCORRECTO"),
                        IconoMensaje.ERROR, null, new Callable[0]);
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            LOGGER.error("AGREGANDO A BANDEJA", e);
        }
    }

    public void setwS_DefinicionCasillas(List<WSDefinicionCasilla> def) {
        this.wS_DefinicionCasillas = def;
    }

    /**
     * Matches numCas without regard to case and returns the first hit. Returns null when the list
     * is null or no entry matches.
     */
    private WSDefinicionCasilla getDefinicionCasillaPorNumeroCasilla(String numCas) {
        if (this.getwS_DefinicionCasillas() != null) {
            for (WSDefinicionCasilla dc : this.getwS_DefinicionCasillas()) {
                if (dc.getNumCas().equalsIgnoreCase(numCas)) {
                    return dc;
                }
            }
        }
        return null;
    }

    /**
     * Reads the last character of CodDepend as a digit; for example "0023" gives 3. Returns -1 if
     * the value is missing, empty or ends in a non-digit.
     */
    private int getTamanioContribuyente() {
        int ret = -1;
        try {
            int pos = VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend().length() - 1;
            ret = Integer.parseInt(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend().charAt(pos)
                    + "");
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return ret;
    }

    /**
     * Reads the first digit of the RUC; for example a RUC starting with "20" gives 2. Returns -1
     * when the RUC is missing, empty or starts with a non-digit.
     */
    private int getTipoContribuyente() {
        int tipo = -1;
        try {
            tipo = Integer.parseInt(VariablesGlobales.getDatosUsuario().getRUC().substring(0, 1));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return tipo;
    }

    /**
     * Returns false only when a definition for the box is tied to IGV, IVAP or Régimen General and
     * that tax's toggle group (bgr1, bgr2 or bgr3) has nothing selected. A box with no definition,
     * or with no associated tax, must be declared.
     */
    private boolean seDebeDeclararCasilla(String casilla) {
        for (WSDefinicionCasilla def : this.getwS_DefinicionCasillas()) {
            if (def.getNumCas() != null && def.getNumCas().equalsIgnoreCase(casilla) && def.getCodTriAso() != null) {
                if ((def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString())
                        && this.bgr1.getSelectedToggle() == null)
                        || (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString())
                        && this.bgr2.getSelectedToggle() == null)
                        || (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                        && this.bgr3.getSelectedToggle() == null)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the server date when one is available and falls back to the local clock otherwise.
     */
    private Date getFechaHoraSistema() {
        if (AppScreen.FUNCIONES_GENERALES.getFechaCompletaServidor() != null) {
            return AppScreen.FUNCIONES_GENERALES.getFechaCompletaServidor();
        }
        return new Date();
    }

    /**
     * This re-reads the period data, ubigeo and currency indicator and compares them with what the
     * form was loaded with. Any difference blocks the add and shows the accumulated message.
     * Otherwise it builds the casillas, one boleta per tribute whose debt and paid total are both
     * numeric, and the payment details, then saves the form row and inserts or updates its tray
     * row.
     */
    private void funcionalidadAgregado(TipoMoneda moneda, int num_elementos, String val_189, String val_188, String val_307, String val_324, String val_344, String val_345, ControladorFormulario controladorFormulario) {

        // The work runs on a worker thread through hiloEjecutar, and messages and the final result
        // are posted back with Platform.runLater.
        AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {

            LOGGER.info("AGREGANDO A BANDEJA....");

            boolean correcto = false;
            AnchorPane mostrarPost = null;

            /*manejo de validaciones*/
            AtomicReference<StringBuilder> mensajeErrorValidacion = new AtomicReference<>(new StringBuilder(""));

            try {

                List<DetallePagoPrevioBody> detallePagoPrevioBodys = new ArrayList<>();
                List<BoletaBodyAux> boletasList = new ArrayList<>();
                List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosBodys = new ArrayList<>();

                LOGGER.info("CARGANDO LISTA DE ATRIBUTOS");

                /*lista de tributos para validación*/
                Map<String, TributosParaDeclarar> listTributos = new HashMap<>();

                // Only these three tribute codes get an entry, and the filter below admits
                // definitions of the same codes so that get finds one.
                listTributos.put(Tributos.TRIBUTO_IGV.toString(), new TributosParaDeclarar());
                listTributos.put(Tributos.TRIBUTO_IVAP.toString(), new TributosParaDeclarar());
                listTributos.put(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), new TributosParaDeclarar());

                // When two definitions of one tribute share a role, the later one in the list
                // wins.
                getwS_DefinicionCasillas().stream().filter((def) -> (def.getNumCas() != null && def.getCodTriAso() != null && (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString()) || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())))).forEach((def) -> {
                    String codTipCas = findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), def.getNumCas());
                    if (codTipCas != null) {
                        if (codTipCas.compareTo(TributoTipoCasilla.BASE_IMPONIBLE.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setBaseImponible("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.IMPORTE_PAGAR.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setImportePagar("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.IMPUESTO_RESULTANTE.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setImpuestoResultante("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.TOTAL_DEUDA.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setTotalDeuda("txt_casilla_" + def.getNumCas());
                        }
                    }
                });

                List<CasillaSugeridaFinalBody> casillaSugeridaFinalBodyList = new ArrayList<>();

                // nuevos_datos and impedir_agregado are atomic holders because the casilla stream
                // lambda below reads and sets them, and a lambda can only capture effectively
                // final locals. The message builder is held the same way for the same reason.
                AtomicReference<RespuestaBean<WSDatosPeriodo>> nuevos_datos = new AtomicReference<>();
                RespuestaBean<WSUsuarioUbigeo> informacionUsuario = null;
                RespuestaBean<String> nuevoIndicadorTipoMoneda = null;
                AtomicBoolean impedir_agregado = new AtomicBoolean(false);
                // This is fetched before the checks and is only stored with the tray entry's
                // service responses.
                WSIngresosNetos ingresosNetosMensuales12Meses_nuevo = obtenerDetalleIngresosDeclarados(getFechaPeriodo_YYYYMM(), "3", "1");

                /*consumir servicio que me retorne información a comparar (datos de paneles y otros que afecte el contenido)*/
                try {

                    // A failure fetching the period data or the ubigeo aborts the whole add with
                    // ERROR_COMPARACION_SERVICIOS and shows only the retry text.
                    nuevos_datos.set(consumirServicioDatosPeriodo());

                    LOGGER.info("OBTENIENDO UBIGEO...");
                    informacionUsuario = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_OBTENER_UBIGEO,
                            HeaderServicios.IDCACHE.toHeader(VariablesGlobales.getDatosUsuario().getIdCache()),
                            HeaderServicios.IDFORMULARIO.toHeader("*MENU*")), new TypeToken<RespuestaBean<WSUsuarioUbigeo>>() {
                            });

                    LOGGER.info("UBIGEO: " + informacionUsuario);

                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                    impedir_agregado.set(true);
                    mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(AppScreen.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS")));
                    throw new Exception("ERROR_COMPARACION_SERVICIOS");
                }

                /*verificar las diferencias*/
                mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIAS_INFORMACION_BANDEJA")));

                // The differences heading is appended before any check. It is shown only when
                // something sets impedir_agregado, with each difference adding its own line after
                // it.
                try {

                    LOGGER.info("OBTENIENDO TAMANIO CONTRIBUYENTE...");
                    int tamanioContribuyente = getTamanioContribuyente();
                    LOGGER.info("tamanioContribuyente: " + tamanioContribuyente);

                    /*verificar ubigeo*/
                    if (informacionUsuario != null && informacionUsuario.getResultado() != null
                            && informacionUsuario.getResultado().getDdp() != null
                            && informacionUsuario.getResultado().getDdp().getDdpNumreg() != null
                            && VariablesGlobales.getDatosUsuario().getDdpUbigeo() != null) {

                        //***********verificar tamano contribuyente
                        int ult = informacionUsuario.getResultado().getDdp().getDdpNumreg().length();
                        // The contributor size is the last character of ddpNumreg, so "...3" gives
                        // 3. A non-digit last character or an empty value throws here, and the
                        // catch below then blocks adding.
                        int nuevoTamanioContribuyente = Integer.parseInt(informacionUsuario.getResultado().getDdp().getDdpNumreg().charAt(ult - 1) + "");

                        if (tamanioContribuyente != nuevoTamanioContribuyente) {
                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TAMANO_CONTRIBUYENTE")));
                            tamanioContribuyente = nuevoTamanioContribuyente;
                            impedir_agregado.set(true);

                            validarTamanioContribuyente();
                        }

                        // A ubigeo difference is copied into the global user data and added to the
                        // message. It does not set impedir_agregado, so on its own it does not
                        // stop the add, and its line is shown only when another check blocks.
                        if (!VariablesGlobales.getDatosUsuario().getDdpUbigeo().equalsIgnoreCase(informacionUsuario.getResultado().getDdp().getDdpUbigeo())) {
                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_UBIGEO")));
                            VariablesGlobales.getDatosUsuario().setDdpUbigeo(informacionUsuario.getResultado().getDdp().getDdpUbigeo());
                        }
                    }

                    LOGGER.info("OBTENIENDO INDICADOR TIPO MONEDA....");
                    nuevoIndicadorTipoMoneda = consumirIndicadorTipoMoneda();

                    System.out.println("=====> indicadorTipoMoneda: " + indicadorTipoMoneda);
                    LOGGER.info("indicadorTipoMoneda NUEVO: " + nuevoIndicadorTipoMoneda);
                    LOGGER.info("indicadorTipoMoneda actual: " + indicadorTipoMoneda);

                    /*validar tipo moneda*/
                    if (indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda()) && !indicadorTipoMoneda.equalsIgnoreCase(nuevoIndicadorTipoMoneda.getResultado())) {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TIPO_MONEDA")));
                        indicadorTipoMoneda = nuevoIndicadorTipoMoneda.getResultado();
                        impedir_agregado.set(true);
                    }

                    /*validar listas de tributos afectados*/
                    if (!(getDatosPeriodo().getResultado() == null && nuevos_datos.get().getResultado() != null) && !(getDatosPeriodo().getResultado().getAfectacionesTributos() != null && nuevos_datos.get().getResultado().getAfectacionesTributos() == null)) {

                        for (Map.Entry<String, Integer> mapa : getDatosPeriodo().getResultado().getAfectacionesTributos().entrySet()) {
                            Integer val = nuevos_datos.get().getResultado().getAfectacionesTributos().get(mapa.getKey());
                            // This compares intValue rather than the Integer objects, because !=
                            // on two Integer instances compares references.
                            if (val == null || val.intValue() != mapa.getValue().intValue()) {
                                mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TRIBUTOS_AFECTOS")));
                                datosPeriodo = nuevos_datos.get();
                                impedir_agregado.set(true);
                                break;
                            }
                        }

                    } else {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TRIBUTOS_AFECTOS")));
                        datosPeriodo = nuevos_datos.get();
                        impedir_agregado.set(true);
                    }

                    boolean periodoDistinto = false;
                    // The type of declaration is compared by codigo: both null counts as equal,
                    // one null as different.
                    if (getDatosPeriodo().getResultado().getTipoDeclaracion() != null && nuevos_datos.get().getResultado().getTipoDeclaracion() != null) {
                        if (!nuevos_datos.get().getResultado().getTipoDeclaracion().getCodigo().equals(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo())) {
                            periodoDistinto = true;
                        }
                    } else if ((getDatosPeriodo().getResultado().getTipoDeclaracion() == null && nuevos_datos.get().getResultado().getTipoDeclaracion() != null)
                            || (getDatosPeriodo().getResultado().getTipoDeclaracion() != null && nuevos_datos.get().getResultado().getTipoDeclaracion() == null)) {
                        periodoDistinto = true;
                    }

                    if (periodoDistinto) {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TIPO_DECLARACION")));
                        datosPeriodo = nuevos_datos.get();
                        // The casilla 895 combo takes the new type. If the new type is null, this
                        // throws and the catch still blocks adding.
                        txt_casilla_895.setValue(TipoDeclaracion.toTipoDeclaracion(nuevos_datos.get().getResultado().getTipoDeclaracion().getCodigo()));
                        impedir_agregado.set(true);
                    }

                } catch (Exception e) {
                    LOGGER.error("ERROR VALIDANDO DATOS INICIALES:" + Util.getStackTraceFromException(e));
                    impedir_agregado.set(true);


                    if (nuevoIndicadorTipoMoneda != null && nuevoIndicadorTipoMoneda.getResultado() != null) {
                        this.indicadorTipoMoneda = nuevoIndicadorTipoMoneda.getResultado();
                    }

                    if (nuevos_datos.get() != null) {
                        datosPeriodo = nuevos_datos.get();
                    }
                }

                AtomicBoolean fallidoCasillasInternas = new AtomicBoolean(false);

                System.out.println("\nleyendo casillas ");

                LOGGER.info("LEYENDO CASILLAS");

                List<CasillaFormularioBody> casillasFormularioList = getContenidoAutoguardado().entrySet().stream().filter((cas) -> (Util.esNumero(Util.validar_nombreCasilla(cas.getKey())) && seDebeDeclararCasilla(Util.validar_nombreCasilla(cas.getKey())))).map((cas) -> {
                    String casilla = Util.validar_nombreCasilla(cas.getKey());

                    int num_cas = Integer.parseInt(casilla);

                    String val_ini = null;
                    String val_act = cas.getValue();
                    boolean tieneValorSugerido = true;
                    try {

                        // Only the casillas listed here get a suggested/final record; the default
                        // clears tieneValorSugerido. For 171, 179 and 185/317/342 the initial value may stay
                        // null.
                        switch (num_cas) {
                            case 100:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas100());
                                break;
                            case 101:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas101());
                                break;
                            case 102:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas102());
                                break;
                            case 103:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas103());
                                break;
                            case 105:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas105());
                                break;
                            case 106:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas106());
                                break;
                            case 107:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas107());
                                break;
                            case 108:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas108());
                                break;
                            case 109:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas109());
                                break;
                            case 113:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas113());
                                break;
                            case 114:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas114());
                                break;
                            case 115:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas115());
                                break;
                            case 116:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas116());
                                break;
                            case 117:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas117());
                                break;
                            case 119:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas119());
                                break;
                            case 120:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas120());
                                break;
                            case 122:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas122());
                                break;
                            case 127:
                                val_ini = valorNotNull(getDatosPeriodo().getResultado().getExportacionesEmbarcadas());
                                break;
                            case 145:
                            case 303:
                            case 351:
                                // Saldo a favor is looked up by the tributo code carried by this
                                // casilla's definition.
                                val_ini = valorNotNull(getDatosPeriodo().getResultado().getSaldoAFavorTributo().get(getCodigoTributo_DefinicionCasilla(num_cas + "")));
                                break;

                            // Percepciones are reloaded when their availability changed (one side
                            // null). They are also reloaded when the box still holds the stored
                            // amount but the new service amount differs. Example: stored 500, new
                            // 650 and box 500 reloads. Box 480 counts as a user edit and only sets
                            // the initial value to 500. Amounts are compared as doubles, so 500.00
                            // and 500 are equal.
                            case 171:
                                try {
                                    BigDecimal act = new BigDecimal(cas.getValue());
                                    BigDecimal v1 = getDatosPeriodo().getResultado().getPercepcionesPeriodo();
                                    BigDecimal v2 = nuevos_datos.get().getResultado().getPercepcionesPeriodo();

                                    if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }
                                    if (v1 != null && v2 != null && v1.doubleValue() == act.doubleValue() && v2.doubleValue() != act.doubleValue()) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }

                                    if (getDatosPeriodo().getResultado().getPercepcionesPeriodo() != null) {
                                        val_ini = getDatosPeriodo().getResultado().getPercepcionesPeriodo().toString();
                                    }

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));


                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();
                                    }

                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PERRET") == 0) {
                                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_171")));
                                        impedir_agregado.set(true);

                                        // datosPeriodo must be replaced before
                                        // casilla171CargarData so that the loader and the
                                        // recomputed totals read the new service data.
                                        datosPeriodo = nuevos_datos.get();
                                        casilla171CargarData();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    // Every exception in this case, not only LIMPIAR_PERRET,
                                    // adopts the new data and blocks adding.
                                    impedir_agregado.set(true);
                                }

                                break;
                            // Casilla 179 follows the same rule as casilla 171, applied to
                            // retenciones: reload on changed availability or on a stale box value,
                            // and block adding either way.
                            case 179:
                                try {
                                    BigDecimal act = new BigDecimal(cas.getValue());
                                    BigDecimal v1 = getDatosPeriodo().getResultado().getRetencionesPeriodo();
                                    BigDecimal v2 = nuevos_datos.get().getResultado().getRetencionesPeriodo();

                                    if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }
                                    if (v1 != null && v2 != null && v1.doubleValue() == act.doubleValue() && v2.doubleValue() != act.doubleValue()) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }

                                    if (getDatosPeriodo().getResultado().getRetencionesPeriodo() != null) {
                                        val_ini = getDatosPeriodo().getResultado().getRetencionesPeriodo().toString();
                                    }

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));


                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();
                                    }

                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PERRET") == 0) {
                                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_179")));
                                        impedir_agregado.set(true);

                                        datosPeriodo = nuevos_datos.get();
                                        casilla179CargarData();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    impedir_agregado.set(true);
                                }

                                break;

                            // One branch serves the previous payments of IGV (185), régimen
                            // general renta (317) and IVAP (342). Each picks its own message key
                            // and tributo.
                            case 185:
                            case 317:
                            case 342:
                                try {

                                    String mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_185"));
                                    Tributos trib = Tributos.TRIBUTO_IGV;
                                    if (num_cas == 317) {
                                        mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_317"));
                                        trib = Tributos.TRIBUTO_REGIMEN_GENERAL;
                                    } else if (num_cas == 342) {
                                        mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_342"));
                                        trib = Tributos.TRIBUTO_IVAP;
                                    }

                                    List<WSPagosPrevios> lstPagosPrevios = null;
                                    List<WSPagosPrevios> nuevosPagosPrevios = null;

                                    if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
                                        lstPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios().get(trib.toString());
                                    }
                                    System.out.println(":::::::::::::::::::::::: lstPagosPrevios : " + Constantes.MANEJADOR_JSON.toJson(lstPagosPrevios));

                                    if (nuevos_datos.get() != null && nuevos_datos.get().getResultado() != null && nuevos_datos.get().getResultado().getListPagosPrevios() != null) {
                                        nuevosPagosPrevios = nuevos_datos.get().getResultado().getListPagosPrevios().get(trib.toString());
                                    }

                                    // Empty lists become null so that an empty list and a missing
                                    // one are treated alike. The sum comparison below runs only
                                    // when both sides have payments.
                                    if (lstPagosPrevios != null && lstPagosPrevios.isEmpty()) {
                                        lstPagosPrevios = null;
                                    }
                                    if (nuevosPagosPrevios != null && nuevosPagosPrevios.isEmpty()) {
                                        nuevosPagosPrevios = null;
                                    }

                                    // The casilla 185 dialog controller holds the payments of all
                                    // three tributes, as the getPagosPrevios calls further down
                                    // show.
                                    CDialogC185 c1851 = ((CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController());

                                    System.out.println(":::::::::::::::::::::::: nuevosPagosPrevios : " + Constantes.MANEJADOR_JSON.toJson(nuevosPagosPrevios));

                                    if (lstPagosPrevios != null && nuevosPagosPrevios != null) {
                                        // Null amounts are left out of both sums. Example: stored
                                        // 100 + 50 = 150, box 150 and new 100 + 80 = 180 means the
                                        // box still shows the old payments, so they are cleared
                                        // and reloaded. Without a reload, the initial value is the
                                        // stored sum as text, e.g. "150.0".
                                        double sumActual = lstPagosPrevios.stream().filter((x) -> (x.getMtoPag() != null)).mapToDouble((x) -> x.getMtoPag().doubleValue()).sum();
                                        double sumNuevo = nuevosPagosPrevios.stream().filter((x) -> (x.getMtoPag() != null)).mapToDouble((x) -> x.getMtoPag().doubleValue()).sum();

                                        double valCas = Double.parseDouble(cas.getValue());

                                        if (valCas == sumActual && sumActual != sumNuevo) {
                                            System.out.println(":::Validacion 2");
                                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(mensaje));
                                            impedir_agregado.set(true);


                                            datosPeriodo = nuevos_datos.get();
                                            c1851.setTodosPagosPrevios(null);
                                            throw new Exception("LIMPIAR_PAGOS");
                                        }
                                        val_ini = sumActual + "";
                                    }
                                    System.out.println(":::: llegarrr\n");

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));
                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PAGOS") == 0) {
                                        limpiarPagosPrevios();
                                        llenarPagosPreviosCasilla();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }

                                    // Any exception in this branch, LIMPIAR_PAGOS included, ends
                                    // with the new data adopted, payments reloaded, totals
                                    // recomputed and adding blocked.
                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();


                                        limpiarPagosPrevios();
                                        llenarPagosPreviosCasilla();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    e.printStackTrace();
                                    impedir_agregado.set(true);
                                }

                                break;
                            case 315:
                                val_ini = valorNotNull(Util.formatearDecimales(getServicioPorcentajeRenta(codRegimenSeleccionado()), 2));
                                break;
                            case 340:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas340());
                                break;
                            case 341:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas341());
                                break;
                            case 380:
                                val_ini = getCoeficienteRenta(codRegimenSeleccionado()).getResultado().getCoeficiente().toString();
                                break;
                            case 891:
                                val_ini = getCoeficienteRenta(codRegimenSeleccionado()).getResultado().getIngCalc();
                                break;
                            case 892:
                                val_ini = getCoeficienteRenta(codRegimenSeleccionado()).getResultado().getIngNetos().toString();
                                break;
                            default:
                                tieneValorSugerido = false;
                        }

                    } catch (Exception e) {
                        LOGGER.warn("NO SE PUDO CARGAR LA INFORMACION DE LA CASILLA: " + num_cas);
                    }

                    if (tieneValorSugerido) {
                        if (!Util.esTextoNoVacio(val_ini)) {
                            val_ini = VariablesEstaticas.NUMERO_0.getValor();
                        }

                        if (!Util.esTextoNoVacio(val_act)) {
                            val_act = VariablesEstaticas.NUMERO_0.getValor();
                        }

                        // When the contributor size is 3, casillas 145 and 303 are left out of the
                        // suggested/final records.
                        if (!(getTamanioContribuyente() == 3 && ("145".compareToIgnoreCase(casilla) == 0 || "303".compareToIgnoreCase(casilla) == 0))) {

                            // Both values are rounded to integers unless the casilla definition
                            // asks for no rounding (indRed "0") or has a non-zero decimal count
                            // (cntDec). If the definition lookup fails, the rounded values are
                            // kept.
                            String desValCas_act = Util.redondearDecimalAentero(val_act).toString();
                            String desValCas_ini = Util.redondearDecimalAentero(val_ini).toString();

                            try {
                                CasillaGenerica cg = OperacionCasilla.getCasillaGenerica("C" + casilla);
                                if (cg != null && cg.getwS_DefinicionCasilla() != null) {
                                    WSDefinicionCasilla dc = cg.getwS_DefinicionCasilla();

                                    if ((dc.getIndRed() != null && "0".equalsIgnoreCase(dc.getIndRed())) || (dc.getCntDec() != null && !"0".equalsIgnoreCase(dc.getCntDec()))) {
                                        desValCas_act = val_act;
                                        desValCas_ini = val_ini;
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.error(Util.getStackTraceFromException(e));
                            }

                            casillaSugeridaFinalBodyList.add(new CasillaSugeridaFinalBody(new CasillaSugeridaFinalPKBody(VariablesEstaticas.NUMERO_0.getValor(), casilla), VariablesEstaticas.NUMERO_0.getValor(),
                                    desValCas_act, desValCas_ini, getFechaPeriodo_YYYYMM()));
                        }
                    }

                    String codTipCas = findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), casilla);

                    // cod stays "00" when the casilla has no definition or its codTipCam is empty.
                    WSDefinicionCasilla codTipCam = getDefinicionCasillaPorNumeroCasilla(num_cas + "");

                    String cod = "00";

                    if (codTipCam != null && Util.esTextoNoVacio(codTipCam.getCodTipCam())) {
                        cod = codTipCam.getCodTipCam();
                    }

                    String val1 = cas.getValue();

                    // A two-part casilla 7 value split by "/" or "-" becomes the other part
                    // followed by the two-character part. Both "03/2024" and "2024-03" give
                    // "202403". A value with no separator, or with no two-character part, is kept
                    // as entered.
                    if (num_cas == 7) {
                        String aux = val1.replaceAll("/", "*").replaceAll("-", "*");
                        try {
                            if (!aux.contains("*")) {
                                throw new Exception();
                            }

                            String sep[] = aux.split("\\*");
                            if (sep[0].length() == 2) {
                                val1 = sep[1] + sep[0];
                            } else if (sep[1].length() == 2) {
                                val1 = sep[0] + sep[1];
                            } else {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            val1 = cas.getValue();
                        }
                    }

                    // Casilla 56 must be non-empty and not "0" whenever a renta option in bgr3 is
                    // selected. The flag is raised inside the lambda and acted on after the
                    // stream.
                    if (Integer.parseInt(casilla) == 56 && bgr3.getSelectedToggle() != null && (val1 == null || val1.isEmpty() || "0".equals(val1))) {
                        fallidoCasillasInternas.set(true);
                    }

                    return new CasillaFormularioBody(new CasillaFormularioPKBody(Integer.parseInt(casilla)), codTipCas, getFechaPeriodo_YYYYMM(),
                            val1, cod);
                }).collect(Collectors.toList());

                System.out.println("\n\n mensaje fallido de casilla 56: " + fallidoCasillasInternas.get());
                LOGGER.info("MENSAJE DE LA CASILLA 56: " + fallidoCasillasInternas.get());

                // This check runs before the comparison result, so a missing casilla 56 shows the
                // generic registration error even when differences were also found.
                if (fallidoCasillasInternas.get()) {
                    throw new Exception("MENSAJE_FALLIDO_CASILLA_56");
                }

                if (impedir_agregado.get()) {
                    throw new Exception("ERROR_COMPARACION_SERVICIOS");
                }

                // Duplicates are removed according to CasillaFormularioBody equality. The list
                // order afterwards follows HashSet iteration, not autosave order.
                HashSet<CasillaFormularioBody> hashSet = new HashSet<>(casillasFormularioList);

                casillasFormularioList.clear();
                casillasFormularioList.addAll(hashSet);

                /*obtener fecha del sistema (la guardada o una nueva)*/
                System.out.println("::: verificando fecha obtenida del sistema.... ");
                // A stored presentation date (epoch milliseconds as text) is reused when present.
                // Otherwise the system date is fetched and stored in the autosaved content under
                // fecha_sistema_registro in the same form.
                String f_pres_guardado = fechaSistemaRegistro;

                System.out.println("f_pres_guardado: " + f_pres_guardado);

                Date fechaHoraSistema;
                if (f_pres_guardado != null && !f_pres_guardado.isEmpty()) {
                    fechaHoraSistema = FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(Long.parseLong(f_pres_guardado));
                } else {
                    fechaHoraSistema = getFechaHoraSistema();
                    getContenidoAutoguardado().put("fecha_sistema_registro", String.valueOf(fechaHoraSistema.getTime()));
                }

                System.out.println("fechaHoraSistema: " + fechaHoraSistema);

                BigDecimal sumatoriaBoletas = BigDecimal.ZERO;

                // esPagoCero stays true only if the total of every included tribute is zero.
                boolean esPagoCero = true;
                // Repeated payments are found across all three tributes by order number, tributo
                // code and form. The list keeps growing, and the error is raised only after the
                // boletas check.
                List<ElementoRepetidoPagoPrevio> pagosPreviosRepetidos = new ArrayList<>();
                boolean tienePagosPreviosRepetidos = false;


                /*IGV*/
                if (Util.esNumero(val_189) && Util.esNumero(val_188)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE IGV CON DEUDA= " + val_188 + " ,  TOTAL PAGADO= " + val_189);

                    BigDecimal val = new BigDecimal(val_189);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_185 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_185))) {
                        val_185 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_185));
                    }

                    // Each boleta takes its dates and times from its own new Date(), not from the
                    // presentation date used in the form header.
                    Date f = new Date();

                    // This is the tributo code of casilla 189's definition with every "C" removed,
                    // e.g. "C123" gives "123".
                    String tributo = getCodigoTributo_DefinicionCasilla("189").replaceAll("C", "");

                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_IGV.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));


                    boletasList.add(getBoletaBody("IGV", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));

                    /*agregando pagos previos, detalle para bandeja*/
                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                // A selected payment carries its importePago and flag "1"; an
                                // unselected one carries zero and "0". The original amount comes
                                // from the service record when there is one, else from
                                // importePago. A formulario that is not an integer falls back to
                                // this form's id. The IGV and IVAP keys use the tributo code from
                                // the definitions.
                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), tributo,
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11", VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(),
                                        p.isSeleccion() ? new BigDecimal(p.getImportePago()) : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE), p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }

                    } catch (Exception e) {
                        // A failure here is only logged. The boleta already added stays, without
                        // the remaining payment details.
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }


                /*RENTA*/
                if (Util.esNumero(val_307) && Util.esNumero(val_324)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE RENTA CON DEUDA= " + val_324 + " ,  TOTAL PAGADO= " + val_307);

                    BigDecimal val = new BigDecimal(val_307);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_317 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_317))) {
                        val_317 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_317));
                    }

                    Date f = new Date();

                    String tributo = "";

                    // The renta tributo is taken from the id of the selected option: its last
                    // "_"-separated part with "C" removed, so an id ending in "_C123" gives "123".
                    // An empty result, any failure or no selection falls back to the definition of
                    // casilla 307.
                    if (bgr3.getSelectedToggle() != null) {
                        RadioButton rdbRenta = (RadioButton) bgr3.getSelectedToggle().getToggleGroup().getSelectedToggle();

                        tributo = rdbRenta.getId();

                        try {
                            String var[] = tributo.split("_");
                            tributo = var[var.length - 1].replaceAll("C", "");
                            if (tributo.isEmpty()) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            tributo = getCodigoTributo_DefinicionCasilla("307");
                        }

                    } else {
                        tributo = getCodigoTributo_DefinicionCasilla("307");
                    }


                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_REGIMEN_GENERAL.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));

                    boletasList.add(getBoletaBody("RENTA", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));

                    /*agregando pagos previos, detalle para bandeja*/

                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);

                        System.out.println(":::: tributos: " + Constantes.MANEJADOR_JSON.toJson(listPagosPrevio));

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                // Unlike IGV and IVAP, the renta key uses each payment's own
                                // codTribu.
                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), p.getCodTribu(),
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11",
                                        VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(), p.isSeleccion() ? new BigDecimal(p.getImportePago())
                                        : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE),
                                        p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }


                /*IVAP*/
                if (Util.esNumero(val_345) && Util.esNumero(val_344)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE IVAP CON DEUDA= " + val_344 + " ,  TOTAL PAGADO= " + val_345);
                    BigDecimal val = new BigDecimal(val_345);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_342 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_342))) {
                        val_342 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_342));
                    }

                    Date f = new Date();

                    String tributo = getCodigoTributo_DefinicionCasilla("345");


                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_IVAP.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));

                    boletasList.add(getBoletaBody("IVAP", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));


                    /*agregando pagos previos, detalle para bandeja*/
                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IVAP);

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), tributo,
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11", VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(),
                                        p.isSeleccion() ? new BigDecimal(p.getImportePago()) : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE), p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }

                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }

                }

                LOGGER.info("ES PAGO " + (esPagoCero ? "" : "MAYOR") + " 0");

                /*comprobar los montos a pagotot en 0*/
                boolean errorBoleas = false;

                // When every included total was zero, any boleta with a non-zero mtoPag, or any
                // declared tribute with a non-zero mtoPagtot, fails with ERROR_CREACION_BOLETAS.
                // When some total is non-zero, nothing is checked here.
                for (BoletaBodyAux lbol : boletasList) {
                    BoletaBody bb = lbol.getBoletaBody();

                    if (bb != null) {
                        if (Util.esNumero(bb.getMtoPag()) && esPagoCero && new BigDecimal(bb.getMtoPag()).compareTo(BigDecimal.ZERO) != 0) {
                            errorBoleas = true;
                        } else {
                            if (bb.getTributosDeclaradosPagadosList() != null) {
                                for (TributosDeclaradosPagadosBody td : bb.getTributosDeclaradosPagadosList()) {
                                    if (td.getMtoPagtot() != null) {
                                        if (esPagoCero) {
                                            if (td.getMtoPagtot().longValue() != 0L) {
                                                LOGGER.info("FALLA EN: MONTO=" + td.getMtoPagtot() + " PARA EL TRIBUTO: " + (td.getTributosDeclaradosPagadosPK() != null ? td.getTributosDeclaradosPagadosPK().getCodTri() : ""));
                                                errorBoleas = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                LOGGER.info("VERIFICANDO CREACION DE BOLETAS: " + (errorBoleas ? "ERROR" : "CORRECTO"));

                // Boleta errors are reported ahead of duplicate payments.
                if (errorBoleas) {
                    throw new Exception("ERROR_CREACION_BOLETAS");
                }

                if (tienePagosPreviosRepetidos) {
                    throw new Exception("ERROR_PAGOS_PREVIOS_DUPLICADOS");
                }

                /*agregando a bandeja*/
                FormularioBodyAux bandeja = new FormularioBodyAux();
                bandeja.setSimboloMoneda(moneda.getSimbolo());
                bandeja.setNombreMoneda(moneda.getNombreLargo());
                bandeja.setNombreFormulario(INFORMACION_FORMULARIO.getNombre());

                bandeja.setBoletas(boletasList);

                FormularioBody contenidoBandeja = new FormularioBody();

                contenidoBandeja.setNumRuc(VariablesGlobales.getDatosUsuario().getRUC());
                contenidoBandeja.setPerTri(getFechaPeriodo_YYYYMM());
                contenidoBandeja.setCodFor(INFORMACION_FORMULARIO.getId());
                contenidoBandeja.setNumVerFor(INFORMACION_FORMULARIO.getVersion());
                contenidoBandeja.setFecPres(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(fechaHoraSistema));
                contenidoBandeja.setHorPres(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(fechaHoraSistema));

                // With indicadorDesgloseBoleta 0 the header amount is the sum of the included
                // totals, e.g. IGV 300 plus renta 200 gives 500. Any other value gives zero.
                if (indicadorDesgloseBoleta == 0) {
                    contenidoBandeja.setMtoPag(sumatoriaBoletas);
                } else {
                    contenidoBandeja.setMtoPag(BigDecimal.ZERO);
                }

                contenidoBandeja.setNumBandeja(0);
                contenidoBandeja.setNumRucSec(VariablesGlobales.getDatosUsuario().getRUC());

                if (!boletasList.isEmpty()) {
                    List<BoletaBody> bol = boletasList.stream().map((b) -> b.getBoletaBody()).collect(Collectors.toList());
                    contenidoBandeja.setBoletas(bol);

                    bol.get(0).getMtoPag();
                }

                String uuid = UUID.randomUUID().toString();

                /*indentificador del formulario (numero_aleatorio = numero de consecutivo declaración)*/
                contenidoBandeja.setIdentificadorFormulario(uuid + "=" + num_elementos);
                contenidoBandeja.setNumOrdOri(0);
                contenidoBandeja.setNumOrd(0);
                contenidoBandeja.setCodOriFor("01");
                contenidoBandeja.setCodTipFor("10");
                contenidoBandeja.setDesFor(INFORMACION_FORMULARIO.getNombre());
                contenidoBandeja.setIndValLib(indValLib_interna + "");
                contenidoBandeja.setCodTipdetrac("0");
                contenidoBandeja.setCodEtapa("01");
                contenidoBandeja.setIndForAut("0");
                contenidoBandeja.setNumNabono("");
                contenidoBandeja.setCodEntFin("00");
                contenidoBandeja.setNumPedAnu("");
                contenidoBandeja.setSemFor("0");
                contenidoBandeja.setNumIdResumen(0);
                contenidoBandeja.setNumResrec("");
                contenidoBandeja.setNumValPag(0);
                contenidoBandeja.setNumCargaPdt(0);
                contenidoBandeja.setNumIdConstancia(0);
                contenidoBandeja.setNumOpebco(0);
                // This takes the casilla 895 combo value, which the type-of-declaration check may
                // have replaced. An empty selection throws into the generic error.
                contenidoBandeja.setCodIndRec(txt_casilla_895.getValue().getIdTipoDeclaracion() + "");
                contenidoBandeja.setCodEstado("90");
                contenidoBandeja.setNumResrec("");
                contenidoBandeja.setNumIdReporte(indicadorDesgloseBoleta);
                contenidoBandeja.setNumPedPro("");
                contenidoBandeja.setCodOriPres("01");

                /*poner todos los montos a 0*/
                if (indicadorDesgloseBoleta == 1) {
                    tributosDeclaradosPagadosBodys.forEach((lt1) -> {
                        lt1.setMtoPagtot(0L);
                    });
                }


                // Gson returns null for a missing autosave key, so the header list may be null.
                // The IGV detail is read only when casilla 866 "sí" is selected.
                List<CoeficienteIGVPeriodoBody> cabezeraCoeficienteIgv = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("cabeceraigv"), new TypeToken<List<CoeficienteIGVPeriodoBody>>() {
                }.getType());
                List<DetalleCoeficienteIGVBody> detalleCoeficienteIgv;

                if (txt_casilla_866_si.isSelected()) {
                    detalleCoeficienteIgv = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("detalleigv"), new TypeToken<List<DetalleCoeficienteIGVBody>>() {
                    }.getType());
                } else {
                    detalleCoeficienteIgv = new ArrayList<>();
                }

                // The autosaved content must hold anexasFormularioList. Without it, map is null
                // and forEach throws into the generic error.
                Map map = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("anexasFormularioList"), new TypeToken<Map>() {
                }.getType());
                List<RetePercIGVList> retePercIGVList = new ArrayList<>();

                // There are two levels of JSON here. Each outer value is itself JSON text, and its
                // inner values are serialized and parsed again so that Gson's generic maps become
                // RetePercIGVList beans.
                map.forEach((x, k) -> {
                    String gs = String.valueOf(k);

                    Map mapContenedor = Constantes.MANEJADOR_JSON.fromJson(gs, new TypeToken<Map>() {
                    }.getType());
                    mapContenedor.forEach((a, b) -> {
                        String entity = Constantes.MANEJADOR_JSON.toJson(b);
                        RetePercIGVList entityRetencionesPercepciones = Constantes.MANEJADOR_JSON.fromJson(entity, new TypeToken<RetePercIGVList>() {
                        }.getType());
                        retePercIGVList.add(entityRetencionesPercepciones);
                    });
                });

                if (tributosDeclaradosPagadosBodys != null) {
                    tributosDeclaradosPagadosBodys.stream().forEach((x) -> {
                        try {

                            // A rate of 1 or less is read as a fraction and scaled to a percent:
                            // 0.18 becomes 18, and 1 becomes 100. Larger rates are left as they
                            // are. A null rate throws, is logged and stays null.
                            if (x.getPorTasa().compareTo(BigDecimal.ONE) < 1) {
                                x.setPorTasa(x.getPorTasa().multiply(new BigDecimal("100")));
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });

                }

                contenidoBandeja.setTributosDeclaradosPagadosList(tributosDeclaradosPagadosBodys);
                contenidoBandeja.setRectificatoriasTributoList(new ArrayList<>());
                contenidoBandeja.setCoeficienteIGVPeriodoList(cabezeraCoeficienteIgv);
                contenidoBandeja.setAutoguardadoFormularioList(new ArrayList<>());
                contenidoBandeja.setCasillasSugeridasFinalesList(casillaSugeridaFinalBodyList);
                contenidoBandeja.setDetallePagosPreviosList(detallePagoPrevioBodys);
                contenidoBandeja.setRetePercIGVList(retePercIGVList);
                contenidoBandeja.setDetallesCoeficienteIGVList(detalleCoeficienteIgv);
                contenidoBandeja.setAnexasFormularioList(new ArrayList<>());
                // The fixed casillas are appended after the dedupe above. Casilla 2 carries the
                // RUC, and 13 and 58 carry the date and time of this moment, not the presentation
                // date.
                contenidoBandeja.setCasillasFormularioList(casillasFormularioList);

                /* casillas fijas: 002, 013, 058, 005 (int_casilla005), 509, 510, 511*/

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(2),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "002"), getFechaPeriodo_YYYYMM(),
                        VariablesGlobales.getDatosUsuario().getRUC(), "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(13),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "013"), getFechaPeriodo_YYYYMM(),
                        FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(new Date()), "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(58),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "058"), getFechaPeriodo_YYYYMM(),
                        FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(new Date()), "00"));



                /*ver si ya esta contenida*/
                if (contenidoBandeja.getCasillasFormularioList().stream().noneMatch((x) -> (x.getCasillasFormularioPK() != null && x.getCasillasFormularioPK().getNumCas() != null && x.getCasillasFormularioPK().getNumCas() == 5))) {
                    // Casilla 5 is added only when the autosaved content did not already provide
                    // it. Casillas 2, 13, 58, 509, 510 and 511 are appended without such a check.
                    contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(5), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "005"),
                            getFechaPeriodo_YYYYMM(), this.int_casilla005 + "", "00"));
                }

                // Casilla 509 comes from the casilla 687 dialog; 510 and 511 come from the casilla
                // 685 dialog.
                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(509),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "509"), getFechaPeriodo_YYYYMM(),
                        control687.getCasilla_509() + "", "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(510),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "510"), getFechaPeriodo_YYYYMM(),
                        control685.getCasilla_510() + "", "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(511),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "511"), getFechaPeriodo_YYYYMM(),
                        control685.getCasilla_511() + "", "00"));

                /*validar el tipCas por defecto para las casillas que lo requieren segun su descripción: 600, 651, 5, 889, 898, 895, 861, 56, 874, 392, 871*/
                if (contenidoBandeja.getCasillasFormularioList() != null) {
                    // This forces codTipcas "01" on the listed casillas, replacing the padron
                    // value, and includes the fixed casilla 5.
                    contenidoBandeja.getCasillasFormularioList().stream().filter((x)
                            -> (x != null && x.getCasillasFormularioPK() != null && (x.getCasillasFormularioPK().getNumCas() == 600
                            || x.getCasillasFormularioPK().getNumCas() == 651
                            || x.getCasillasFormularioPK().getNumCas() == 5
                            || x.getCasillasFormularioPK().getNumCas() == 889
                            || x.getCasillasFormularioPK().getNumCas() == 898
                            || x.getCasillasFormularioPK().getNumCas() == 895
                            || x.getCasillasFormularioPK().getNumCas() == 861
                            || x.getCasillasFormularioPK().getNumCas() == 56
                            || x.getCasillasFormularioPK().getNumCas() == 874
                            || x.getCasillasFormularioPK().getNumCas() == 392
                            || x.getCasillasFormularioPK().getNumCas() == 871))).forEach((x) -> {

                                x.setCodTipcas("01");
                            });
                }

                // The list is cleared only after the last padron lookup in this method.
                wS_PadronParametroList = null;

                // This runs before datosPeriodo is serialized into the stored service responses.
                actualizarPagosPreviosSeleccionados_En_DatosPeriodo();

                bandeja.setFormularioBody(contenidoBandeja);
                // The service responses used for this add are stored as JSON with the tray entry.
                bandeja.getServiciosConsumidos().setDatosPeriodo(Constantes.MANEJADOR_JSON.toJson(getDatosPeriodo()));
                bandeja.getServiciosConsumidos().setCoeficienteIGV(Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
                bandeja.getServiciosConsumidos().setCoeficienteRenta(Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
                bandeja.getServiciosConsumidos().setIndicadorTipoMoneda(Constantes.MANEJADOR_JSON.toJson(indicadorTipoMoneda));
                bandeja.getServiciosConsumidos().setIngresosNetosMensuales(Constantes.MANEJADOR_JSON.toJson(ingresosNetosMensuales12Meses_nuevo));
                bandeja.getFormularioBody().setIndBan("0");



                /*codigos de tributo alta y baja, sin la letra "c"*/
                if (codTriAlt != null && codTriAlt.toLowerCase().contains("c")) {
                    codTriAlt = codTriAlt.toLowerCase().replaceAll("c", "");
                }

                if (codTriBaj != null && codTriBaj.toLowerCase().contains("c")) {
                    codTriBaj = codTriBaj.toLowerCase().replaceAll("c", "");
                }

                // The codes are set only when they differ. Equal codes, including both empty,
                // leave both unset.
                if (!Objects.equals(codTriAlt, codTriBaj)) {
                    bandeja.getFormularioBody().setCodTriAlt(codTriAlt);
                    bandeja.getFormularioBody().setCodTriBaj(codTriBaj);
                }

                /*eliminar casillas que no se declaran*/
                Set<String> casillasEliminar = new HashSet<>();

                // Keys are collected first and removed afterwards, because removing from the map
                // while streaming over its entries would break the iteration. The removal is from
                // the autosaved content itself, so these casillas also leave the stored
                // arc_contenido.
                getContenidoAutoguardado().entrySet().stream().filter((cas) -> (Util.esNumero(Util.validar_nombreCasilla(cas.getKey()))
                        && !seDebeDeclararCasilla(Util.validar_nombreCasilla(cas.getKey())))).forEach((cas) -> {
                            casillasEliminar.add(cas.getKey());
                        });

                casillasEliminar.forEach((x) -> {
                    getContenidoAutoguardado().remove(x);
                });


                String contenidoFormulario = Constantes.MANEJADOR_JSON.toJson(getContenidoAutoguardado());
                boolean entra = false;

                // In the editing state, indBan becomes "1" and the existing tray row is updated.
                // This must happen before bandeja is serialized.
                if (getDatoFormulario() != null && getDatoFormulario().getInd_estado().equals(EstadoDatoFormulario.EDITANDO)) {
                    entra = true;

                    bandeja.getFormularioBody().setIndBan("1");
                }

                String contBandeja = Constantes.MANEJADOR_JSON.toJson(bandeja);

                // The form row is marked AGREGADO and saved before the tray row is looked up by
                // it.
                getDatoFormulario().setInd_estado(EstadoDatoFormulario.AGREGADO);
                getDatoFormulario().setArc_contenido(contenidoFormulario);
                getDatoFormularioDAO().actualizarDatoFormular(getDatoFormulario());

                LOGGER.info("REGISTRO EN DATO_FORMULARIO: " + getDatoFormulario().getNum_dat_formulario());

                Bandeja dato = getBandejaDAO().extraerBandejaPorDatoFormulario(getDatoFormulario());

                // When editing finds no tray row, the code falls through to inserting a new one,
                // which also opens the post-add view.
                if (entra && dato != null) {
                    LOGGER.info("ACTUALIZO EN BANDEJA: " + dato.getNum_bandeja());
                    dato.setArc_contenido(contBandeja);
                    dato.setNum_dat_formulario(getDatoFormulario().getNum_dat_formulario());
                    dato.setInd_estado(EstadoBandeja.AGREGADO);

                    getBandejaDAO().actualizarBandeja(dato);
                    if (FuncionesGenerales.isDebug) {
                        LOGGER.debug("JSON Bandeja recuperado de BDInterna: " + Constantes.MANEJADOR_JSON.toJson(dato));
                    }

                    cambiarSeleccione();
                } else {
                    Bandeja datonuevo = new Bandeja(null, contBandeja, getDatoFormulario().getNum_dat_formulario(), new Date(), EstadoBandeja.AGREGADO);

                    getBandejaDAO().agregarBandeja(datonuevo);

                    // The row is read again after the insert to log the number it received.
                    dato = getBandejaDAO().extraerBandejaPorDatoFormulario(getDatoFormulario());
                    LOGGER.info("REGISTRO EN BANDEJA: " + dato.getNum_bandeja());


                    // mostrarPost is set only on insert. After an update it stays null, and the
                    // success handler shows the edit message instead of the popup.
                    mostrarPost = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getRoot();
                    ControladorPostAgregado cpa = ((ControladorPostAgregado) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getController());
                    cpa.setControladorFormulario(controladorFormulario, getContenidoAutoguardado());
                }

                AppScreen.FUNCIONES_GENERALES.setActualizarTotalBandeja(true);

                AppScreen.FUNCIONES_GENERALES.stopThread(7000);

                correcto = true;

            } catch (Exception e) {
                // Loading is ended first, and the message then depends on the exception text. A
                // null message or any other text, MENSAJE_FALLIDO_CASILLA_56 included, shows the
                // generic registration error.
                LOGGER.error("ERROR AL AGREGAR BANDEJA LOCAL:" + Util.getStackTraceFromException(e));
                Platform.runLater(() -> {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
                });

                if ("ERROR_PAGOS_PREVIOS_DUPLICADOS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_ERROR_PAGOS_PREVIOS_DUPLICADOS"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                } else if ("ERROR_CREACION_BOLETAS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_ERROR_CREACION_BOLETAS"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                } else if ("ERROR_COMPARACION_SERVICIOS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();

                            // This shows the accumulated differences. After Accept, the general
                            // information tab is selected and scrolled to the top.
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensajeErrorValidacion.get().toString(), IconoMensaje.ERROR, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")}, () -> {

                                Platform.runLater(() -> {
                                    try {
                                        tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
                                        animateScroll(0);
                                    } catch (Exception ex) {
                                        LOGGER.error(Util.getStackTraceFromException(ex));
                                    }
                                });

                                return null;
                            });
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(ex));
                        }
                    });
                } else {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_REGISTRO_INCORRECTO"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                }
            }

            /*mostrar el resultado en el hilo de la interfaz y terminar la carga*/
            Platform.runLater(new Runnable() {
                // The values come in through setCorrecto because correcto and mostrarPost are
                // reassigned inside the try, so a lambda cannot capture them. The runnable keeps
                // the values they held once the try or its catch had finished.
                boolean correcto;
                AnchorPane mostrarPost;

                public Runnable setCorrecto(boolean correcto, AnchorPane mostrarPost) {
                    this.correcto = correcto;
                    this.mostrarPost = mostrarPost;

                    return this;
                }

                @Override
                public void run() {
                    try {

                        if (this.correcto) {
                            LOGGER.info("FORMULARIO " + INFORMACION_FORMULARIO.getId() + " AGREGADO CORRECTAMENTE, EN LA VERSION " + INFORMACION_FORMULARIO.getVersion() + "] ");

                            if (this.mostrarPost != null) {
                                Logica.openPopDialogoPrincipal(this.mostrarPost);
                                AppScreen.FUNCIONES_GENERALES.mostrarMensajeToaster(AppScreen.getTextoBundle("MENSAJE_AGREGADO_BANDEJA"));
                            } else {
                                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_EDICION_CORRECTO"), IconoMensaje.INFO, null);
                            }
                        }

                        // Loading is ended on success and failure alike.
                        AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            }.setCorrecto(correcto, mostrarPost)
            );

            return null;
        });
    }

    
    /**
     * Rebuilds the period result's previous-payment map from the current state of the casilla 185
     * dialog. Any exception is logged and swallowed, so the map can be left partly refilled after
     * the clear.
     */
    private void actualizarPagosPreviosSeleccionados_En_DatosPeriodo() {
        try {
            CDialogC185 c185 = (CDialogC185) AppScreen
                    .getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            Map<Tributos, List<PagoPrevioCheck>> listPagosPrevio = c185.getTodosPagosPrevios();
            if ((this.getDatosPeriodo() != null) && (this.getDatosPeriodo().getResultado() != null)
                    && (this.getDatosPeriodo().getResultado().getListPagosPrevios() != null) && (listPagosPrevio != null)) {
                // Clearing first drops tributes that are no longer in the dialog, so repeated
                // calls do not accumulate entries.
                this.getDatosPeriodo().getResultado().getListPagosPrevios().clear();
                for (Map.Entry<Tributos, List<PagoPrevioCheck>> val : listPagosPrevio.entrySet()) {
                    // Keys are the Tributos string form, and each key gets one list no matter how
                    // many payments it holds.
                    if (this.getDatosPeriodo().getResultado().getListPagosPrevios().get(val.getKey().toString()) == null) {
                        this.getDatosPeriodo().getResultado().getListPagosPrevios().put(val.getKey().toString(), new ArrayList<>());
                    }
                    for (PagoPrevioCheck ppc : val.getValue()) {
                        // Copies the check row's amount into the payment before storing it, so the
                        // stored object carries the row's current amount.
                        ppc.getwS_PagosPrevios().setMtoPag(new BigDecimal(ppc.getImportePago()));
                        this.getDatosPeriodo().getResultado().getListPagosPrevios().get(val.getKey().toString()).add(ppc.getwS_PagosPrevios());
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(
                    Util.getStackTraceFromException(e));
        }
    }

    /**
     * Falls back to zero for any value BigDecimal cannot parse, including null, e.g. "abc" gives 0
     * and "12.50" gives 12.50.
     */
    private BigDecimal getNumeroFromCadena(String valor) {
        try {
            return new BigDecimal(valor);
        } catch (Exception e) {

            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return BigDecimal.ZERO;
    }

    public void setwS_PadronParametroList(List<WSPadronParametro> wS_PadronParametroList) {
        this.wS_PadronParametroList = wS_PadronParametroList;
    }

    /**
     * Loads the parameter list lazily and keeps it in a field shared with findIndicadorZonaLocal
     * and the setter. If the load throws, the field stays null and the next call retries.
     */
    private String findPadronParametroCodTipCas(String codigoFormulario, String casilla) {
        try {
            if (wS_PadronParametroList == null) {
                wS_PadronParametroList =
                        getPadronParametroDAO().extraerTodo();
            }
            for (WSPadronParametro wpp : wS_PadronParametroList) {
                // Matches the first type 'D' row of table "140" whose argument matches the form
                // code at positions 0 to 4 and the casilla at 4 to 7. It returns characters 9 to
                // 11 of its function text, or "01" when nothing matches or a lookup fails.
                if ((wpp.getT01Numero().compareToIgnoreCase("140") == 0) && (wpp.getT01Tipo() == 'D')
                        && (Util.filtrarArgumento(wpp.getT01Argumento(), codigoFormulario, 0, 4)) && (Util.filtrarArgumento(wpp.getT01Argumento(), casilla, 4, 7))) {
                    return Util.subString(wpp.getT01Funcion(), 9, 11);
                }
            }
        } catch (Exception e) {

            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return "01";
    }

    /**
     * Returns characters 59 to 60 of the function text of the first type 'D' row of table
     * CODIGO_TABLA_001 whose argument equals the ubigeo exactly. It returns "00" when none matches
     * or the lookup fails.
     */
    private String findIndicadorZonaLocal(String ubigeo) {
        try {
            if (wS_PadronParametroList == null) {
                wS_PadronParametroList = getPadronParametroDAO().extraerTodo();
            }
            for (WSPadronParametro wpp : wS_PadronParametroList) {
                if ((wpp.getT01Tipo() == 'D')
                        && ((wpp.getT01Numero().equals(VariablesEstaticas.CODIGO_TABLA_001.getValor())) && (wpp.getT01Argumento().equals(ubigeo)))) {
                    return Util.subString(wpp.getT01Funcion(), 59, 60);
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return "00";
    }

    public void cambiarSeleccione() {
        try {
            Controlador controladorPrincipalRedimension
                    = AppScreen
                    .getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
            // Defers the click to the JavaFX application thread. Errors raised there happen after
            // this method returns, so they need their own catch.
            Platform.runLater(() -> {
                try {
                    controladorPrincipalRedimension.clickSeleccione();
                } catch (Exception e1) {
                    LOGGER.error(
                            Util.getStackTraceFromException(e1));
                }
            });
        } catch (Exception e) {
            LOGGER.error(
                    Util.getStackTraceFromException(e));
        }
    }

    public AnchorPane getPanel_principal() {
        return panel_principal;
    }

    public void selectTabInfGen() {
        // The next button stays disabled until inicioSeleccion is set.
        btn_principal_siguiente1.setDisable(!inicioSeleccion);
        if (tab_inf_gen.isSelected()) {
            if (txt_casilla_895.getValue() != null) {
                btn_recuperar_preliminar.setDisable(false);
            }
        }
    }

    @FXML
    private void selectTabInfGenIgvVentas() {
        if (tab_det_dec_igv_ventas.isSelected()) {
            habilitar_deshabilitar_C172_160_162();
        }
    }

    @FXML
    private void selectTabInfGenIgvCompras() {
        if (tab_det_dec_igv_compras.isSelected()) {
            mostrarCasilla173_sinAsistente(null);
        }
    }

    /**
     * True when ejecutarTab_Det_Dec reports nothing (null) for the pending inner tab index.
     */
    private boolean seguirSeleccion() {
        return ejecutarTab_Det_Dec(tab_interno_det_deu) == null;
    }

    /**
     * tab_interno_det_deu maps 0 to IGV sales, 1 to IGV purchases, 2 to IVAP and 3 to Renta. Any
     * other value selects only the outer IGV tab.
     */
    public void seleccionarTab() {
        switch (tab_interno_det_deu) {
            case 0:
                tab_det_dec_principal.getSelectionModel().select(tab_det_dec_igv);
                tab_det_dec_igv_principal.getSelectionModel().select(tab_det_dec_igv_ventas);
                break;
            case 1:
                tab_det_dec_principal.getSelectionModel().select(tab_det_dec_igv);
                tab_det_dec_igv_principal.getSelectionModel().select(tab_det_dec_igv_compras);
                break;
            case 2:
                tab_det_dec_principal.getSelectionModel().select(tab_det_dec_ivap);
                break;
            case 3:
                tab_det_dec_principal.getSelectionModel().select(tab_det_dec_renta);
                break;
            default:
                tab_det_dec_principal.getSelectionModel().select(tab_det_dec_igv);
                break;
        }
    }

    @FXML
    private void selectTabDetDecIvap() {
        if (tab_det_dec_ivap.isSelected()) {
            setTotalErrores(0);
            // A pending index that belongs to another tab sends the user back to it. Otherwise -1
            // marks that no redirect is pending.
            if ((tab_interno_det_deu > -1) && (tab_interno_det_deu != 2)) {
                seleccionarTab();
            } else {
                tab_interno_det_deu = -1;
            }
        }
    }

    @FXML
    private void selectTabInfGenIgv() {

        if (tab_det_dec_igv.isSelected()) {
            setTotalErrores(0);
            // Indexes 0 and 1 both live under the IGV tab, so neither redirects from here.
            if ((tab_interno_det_deu > -1) && (tab_interno_det_deu != 0) && (tab_interno_det_deu != 1)) {
                seleccionarTab();
            } else {
                tab_interno_det_deu = -1;
            }
        }
    }

    @FXML
    private void selectTabDetDecRenta() {
        if (tab_det_dec_renta.isSelected()) {
            setTotalErrores(0);
            // Once on the Renta tab, the rate, C380, C315, C312 (unless it is being edited) and
            // C301 (only when it has text) are refreshed in that order.
            if ((tab_interno_det_deu > -1) && (tab_interno_det_deu != 3)) {
                seleccionarTab();
            } else {
                tab_interno_det_deu = -1;
            }
            // Per the offline mapping below, this radio is the special regime. The rate lookup is
            // skipped for it.
            if (!txt_casilla_861_031101.isSelected()) {
                setearPorcentajeRentaLocal();
            }
            funcionalidad_Casilla380();
            funcionalidad_Casilla315();
            
            if (!editando_312) {
                funcionalidad_Casilla312(true);
            }
            if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
                funcionalidad_casilla301();
            }
        }
    }

    /**
     * Formats the value through the casilla's CasillaDecimalFormatListener when one is registered
     * under the key, and sets it unformatted otherwise. A null field is ignored.
     */
    private void setTextFormat(TextField casilla, String clave, String val) {
        if (casilla != null) {
            final CasillaGenerica cas = OperacionCasilla.getCasillaGenerica(clave);
            if ((cas != null) && (cas.getEvento() != null) && (cas.getEvento() instanceof CasillaDecimalFormatListener)) {
                CasillaDecimalFormatListener evt = (CasillaDecimalFormatListener) cas.getEvento();
                val = evt.formatearTexto(val);
            }
            casilla.setText(val);
        }
    }

    /**
     * Fills C315 with the regime's rate. It uses the online service when there is a connection. If
     * the service fails or returns no rate, C315 is set to "0.00" and the offline tables are used
     * instead.
     */
    private void setearPorcentajeRentaLocal() {
        System.out.println("obteniento porcentaje de renta local...");
        boolean hay_internet = VariablesGlobales.hayInternet();
        String renta = codRegimenSeleccionado();
        // The cached value is reset on every call and kept only under the stability agreement
        // regime, so funcionalidad_Casilla315 can put the user's own rate back.
        valor315cache = null;
        System.out.println("::: valir de la casilla: " + txt_casilla_315.getText());
        if (rentaEsConConvenio()) {
            valor315cache = txt_casilla_315.getText();
        }
        if (hay_internet) {
            try {
                LOGGER.info("INGRESNADO PORCENTAJE DE RENTA EN CASILLA 315");
                BigDecimal porcentajeR;
                // A MYPE taxpayer above 300 UIT of accumulated income is charged the general
                // regime rate.
                if (renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                        && (!ingresosAcumuladosEsMenorOigualA300uit())) {
                    porcentajeR = getServicioPorcentajeRenta(Tributos.TRIBUTO_REGIMEN_GENERAL.toString());
                } else {
                    porcentajeR = getServicioPorcentajeRenta(codRegimenSeleccionado());
                }

                if (porcentajeR == null) {
                    throw new Exception("NO HAY INFORMACION EN EL SERVICIO");
                }
                setTextFormat(txt_casilla_315, "C315", porcentajeR.toString());

            } catch (Exception e) {
                LOGGER.error(
                        Util.getStackTraceFromException(e));
                hay_internet = false;
                txt_casilla_315.setText("0.00");

            }
        }
        if (!hay_internet) {
            boolean correcto = false;
            Double tasa
                    = (double) 0;
            Date fecActual = null;
            String zona = VariablesEstaticas.NUMERO_0.getValor();
            String codTabla = VariablesEstaticas.CODIGO_TABLA_001.getValor();

            // Expects C007 as "MM?YYYY": month from characters 0 to 1 and year from 3 to 6.
            // "MM/YYYY" gives the period "YYYYMM" and the first day of that month.
            String mes_periodo = TextFormat
                    .getTextFormat(txt_casilla_007).substring(0, 2);
            String anio_periodo = TextFormat
                    .getTextFormat(txt_casilla_007).substring(3, 7);

            final String dia = "01";
            final String periodoSeleccionado = anio_periodo + mes_periodo;
            fecActual = FechasConversor.YYYYMMDD_GUION
                    .convertirFechaToDate(anio_periodo + "-" + mes_periodo + "-" + dia);

            // The zone is looked up only for the agrarian radio. A failed or null lookup leaves
            // zone "0".
            if (txt_casilla_861_033101.isSelected()) {
                try {
                    zona = padronParametroDAO
                            .extraerPadronParametroPorIndZon(codTabla, VariablesGlobales.getDatosUsuario().getDdpUbigeo());
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }
            if (zona == null) {
                zona = VariablesEstaticas.NUMERO_0.getValor();
            }
            // If no regime radio is selected, the tribute code stays empty.
            String codigoTributo = "";
            if (txt_casilla_861_033101.isSelected()) {
                codigoTributo = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
            } else if (txt_casilla_861_031101.isSelected()) {
                codigoTributo = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
            } else if (txt_casilla_861_030301.isSelected()) {
                codigoTributo = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
            } else if (txt_casilla_861_034101.isSelected()) {
                codigoTributo = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
            } else if (txt_casilla_861_031201.isSelected()) {
                // Mirrors the online branch: MYPE above 300 UIT uses the general regime.
                if (!ingresosAcumuladosEsMenorOigualA300uit()) {
                    codigoTributo = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
                } else {
                    codigoTributo = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
                }
            }

            WSTasaPorTributo tasaInteres = null;
            WSHistoricoTasaTributo htasaInteres = null;
            try {
                tasaInteres
                        = getTasaPorTributoDAO().extraerTasaVigentePorPorcentaje(zona.charAt(0), codigoTributo, periodoSeleccionado);
                if (tasaInteres != null) {
                    tasa = tasaInteres.getTvtTasa().doubleValue();
                    correcto = true;
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            // Without a current rate, fall back to the historic rate table
            if ((tasaInteres == null) || ((Object) tasaInteres).equals("")) {
                try {
                    htasaInteres
                            = getHTasaPorTributoDAO()
                            .extraerHTasaVigentePorTributoPorcentaje(zona, codigoTributo, periodoSeleccionado);
                    if (htasaInteres != null) {
                        tasa = htasaInteres.getHttTasa().doubleValue();
                        correcto = true;
                    }
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }
            // "0.00" is written when neither table yields a rate.
            if (correcto) {
                setTextFormat(txt_casilla_315, "C315", tasa.toString());
            } else {
                txt_casilla_315.setText("0.00");
            }
        }
    }

    /**
     * Returns true when C380 and C315 are cleared and disabled, which happens for the special
     * regime or for MYPE with accumulated income up to 300 UIT.
     */
    private boolean validacionFuncionalidad380() {
        boolean casilla380IraVacia = false;
        // The label is reset on each call so a highlight left by an earlier regime does not
        // persist.
        label_301.setStyle("-fx-text-fill:black;");
        label_301.setUnderline(false);
        try {
            System.out.println("======= validacionFuncionalidad380: ");
            String renta = codRegimenSeleccionado();
            if (renta.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                    || (renta.equals(renta.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())))
                    || (
                    (renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                            && ingresosAcumuladosEsMenorOigualA300uit()))) {

                casilla380IraVacia = true;
                limpiarControlesRenta();
                System.out.println("::: 380: disabled");
                txt_casilla_380.setDisable(true);
                txt_casilla_315.setDisable(true);
                txt_casilla_315.setText("");
                txt_casilla_380.setText("");
            }

            if (renta.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
                // The period is "YYYYMM", so characters 4 to 5 are the month, e.g. "201903" gives
                // 3. MYPE periods after January highlight the C301 label.
                Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
                if (periodo > Meses.MES_ENERO.getNumeroMes()) {
                    label_301.setStyle("-fx-text-fill:blue;");
                    label_301.setUnderline(true);
                }
            }
        } catch (Exception e) {

            LOGGER.error(Util.getStackTraceFromException(e));
        }
        System.out.println("casilla380IraVacia: " + casilla380IraVacia);
        return casilla380IraVacia;
    }

    private boolean rentaEsConConvenio() {
        String codRegimenSeleccionado = codRegimenSeleccionado();
        return codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString());
    }

    private void funcionalidad_Casilla315() {
        String codRegimenSeleccionado = codRegimenSeleccionado();
        // C315 is editable only under the stability agreement regime.
        txt_casilla_315.setDisable(!codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString()));
        if (codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                || (codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString()))
                || (codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString()))
                || (codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()))
                || (ingresosAcumuladosEsMayorA300uit() && txt_casilla_861_031201.isSelected())) {

            if ((codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString()))) {
                System.out.println(":::::edit_315: " + edit_315 + " - val: " + valor315cache + " - entra: " + ((!edit_315) || ((edit_315) && ((valor315cache == null) || (valor315cache.isEmpty())))));
                // Under the agreement, C315 defaults to "2.00" unless it was edited and a
                // non-empty cached value exists, in which case that value is restored.
                if ((!edit_315) || ((edit_315) && ((valor315cache == null) || (valor315cache.isEmpty())))) {
                    txt_casilla_315.setText("2.00");
                } else {
                    if ((edit_315) && ((valor315cache != null) && (!valor315cache.isEmpty()))) {
                        txt_casilla_315.setText(valor315cache);
                    }
                }
            } else {
                setearPorcentajeRentaLocal();

            }
            // C315 is required for general, agrarian, agreement and Amazonia, and for MYPE above
            // 300 UIT. It is never required for the special regime.
            OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.RENTA, "C315");
        } else {
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA, "C315");
        }
        if (codRegimenSeleccionado.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA, "C315");
        }
    }

    @FXML
    private void aceptarMensajePrincipal() {
        atributosMensajePrincipal(0, false);
    }

    @FXML
    private void aceptarMensajeINF008() {
        atributosINF008(0, false);
    }

	/**
	 * Fetches the declared net income once and keeps it. Later calls return the kept value
	 * whatever periodo, indicadorIngresos or tipoIngresos they pass. Without internet, or when the
	 * call throws (the error is only logged), the field stays null, null is returned, and the next
	 * call tries again.
	 */
	public WSIngresosNetos obtenerDetalleIngresosDeclarados(String periodo, String indicadorIngresos,
			String tipoIngresos) {
		if(this.ingresosNetos == null){
			if (VariablesGlobales.hayInternet()) {
				try {
					RespuestaBean<WSIngresosNetos> respuesta = ManejadorConsumoServicios.getServicioRespuesta(
							AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_INGRESOS_NETOS),
							new TypeToken<RespuestaBean<WSIngresosNetos>>() {
							}, new WSParametro(INFORMACION_FORMULARIO.getId()),
							new WSParametro(VariablesGlobales.getDatosUsuario().getRUC()), new WSParametro(periodo),
							new WSParametro(indicadorIngresos), new WSParametro(tipoIngresos));
					this.ingresosNetos = respuesta.getResultado();
					LOGGER.debug(":::::::::::::::::::::::: Ingresos Declarados= "
							+ Constantes.MANEJADOR_JSON.toJson(this.ingresosNetos));
					
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		}
		return this.ingresosNetos;
	}

	public TextField getTxt_casilla_301() {
		return txt_casilla_301;
	}

	@FXML
	public void mostrarInformacion301() {
		// Characters 4 to 6 of the YYYYMM period are the month, e.g. "202408" gives 8. The period
		// string must be at least 6 characters long.
		Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6)); // periodo es mes
		// el detalle de ingresos solo se muestra para el Regimen Renta de la MYPE, despues de enero
		if ( (codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) &&
				periodo > Meses.MES_ENERO.getNumeroMes()) {
			try {
				AnchorPane root =(AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_INGRESOS_NETOS).getRoot();
				
				ControladorIngresosNetos controller = (ControladorIngresosNetos) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_INGRESOS_NETOS).getController();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null
						&& getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null) {
					controller.setData(getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos(), getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());
				}		
				Logica.openPopDialogoPrincipal(root);
				
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
	}

	private void funcionalidad_casilla301() {
		// While editantoRecuperando is set, none of the casilla 301 messages are shown.
		if (editantoRecuperando) {
			return;
		}
		try {
			if(tab_det_dec_renta.isSelected()) {
				quitarRequeridoC380(codRegimenSeleccionado());
				Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6)); // periodo es mes
				if ( codRegimenSeleccionado().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
					System.out.println("... validando si es mayor de 300uit y menor de 700uit");
					// The 300–1700 UIT range is tested before the above-1700 case, so at most one
					// of the two dialogs is shown per call.
					if (ingresosAcumuladosEsMayorA300uitYmenorIguala1700uit()) {
						System.out.println("muestra mensaje aceptar de 301");
						mensajeAceptar301();		
					} else if ( ingresosAcumuladosEsMayorA1700uit() ) { 
						// mostrar mensaje aceptar cancelar
						mensajeAceptarCancelar301();		
					}
					//==================  Mostrar Mensaje 4 ===================================
					
					// Este mensaje se muestra para las MYPEs que acumulen ingresos brutos hasta las 300 UITs,
					// con la casilla 0001 marcada en "si", en los periodos de agosto a diciembre.
					String codRegimenSeleccionado = codRegimenSeleccionado();
					// Months 8 to 12 inclusive, and only while accumulated income is at most 300
					// UIT.
					if ( ingresosAcumuladosEsMenorOigualA300uit() &&
							 (periodo >= Meses.MES_AGOSTO.getNumeroMes() && periodo <= Meses.MES_DICIEMBRE.getNumeroMes())) {
						WSCoeficienteRenta coeficienteRent = null;
						if (getCoeficienteRenta(codRegimenSeleccionado) != null && getCoeficienteRenta(codRegimenSeleccionado).getResultado() != null) {
							coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado).getResultado();
						}
						// Three conditions must all hold: the coefficient data has the 625 flag,
						// income is still at most 300 UIT, and casilla 0001 is answered "si".
						if ( coeficienteRent != null &&  coeficienteRent.getFORMULARIO625() &&
								 ingresosAcumuladosEsMenorOigualA300uit() &&
								txt_casillla_0001_si.isSelected()) {
							Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_PRESENTACION_FORMULARIO_625_SUSPENSION_PAGO"), IconoMensaje.INFO  );
						}
					}
					//==================  Mostrar Mensaje 4 [FIN] ===================================
						
				}							
			}	
		}catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		
	}

	private void mensajeAceptar301() {
		try {
			// The flag is set before the dialog is shown, so this message appears at most once per
			// controller instance. It never appears when primerPeriodoSuperadoMYPE_IngresoManual()
			// is true.
			if (!tab_det_dec_renta.isSelected() || seMostroMensajeMayor300UIT || primerPeriodoSuperadoMYPE_IngresoManual()) {
				return;
			}
			seMostroMensajeMayor300UIT = true; // solo mostrara por unica vez
			
			Callable accionAceptar = () -> {
				// The accept action only queues its work with Platform.runLater. The control
				// changes therefore run on the JavaFX application thread, whichever thread invokes
				// the Callable.
				Platform.runLater(() -> {
					try {
						// Both answers of 0001 and of 865 are cleared, so neither pair keeps a
						// choice. Casilla 380 is enabled before 380, 315 and 312 are recalculated.
						anchorPane_casilla_0001.setDisable(true);
						txt_casillla_0001_no.setSelected(false);
						txt_casillla_0001_si.setSelected(false);
						txt_casilla_865_si.setSelected(false);
						txt_casilla_865_no.setSelected(false);
						txt_casilla_380.setDisable(false);
						funcionalidad_Casilla380SinValidacion();
						funcionalidad_Casilla315();
						funcionalidad_Casilla312(true);
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};
					
			Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_1_301"), IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accionAceptar);
			
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}

	private void mensajeAceptarCancelar301() {
		try {
			// Aceptar
			Callable accionAceptar = () -> {

				Platform.runLater(() -> {
					try {
						this.tabPrincipalSeleccion = 0;
						tab_pane_principal.getSelectionModel().select(0);
						tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						// The 861_030301 option is marked before
						// modificacionAfectacionRegimenRenta runs, so that call sees the new
						// selection.
						txt_casilla_861_030301.setSelected(true);
						modificacionAfectacionRegimenRenta();
						animateScroll(0);
						Logica.clearPopDialogoPrincipal();
						
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};

			// Cancelar
			Callable accionCancelar = () -> {
				Platform.runLater(() -> {
					try {
						// Cancel empties 301, resets 312 to "0" and moves to the second main tab,
						// with focus back on 301.
						txt_casilla_301.setText("");
						txt_casilla_301.requestFocus();
						txt_casilla_312.setText("0");
						tab_pane_principal.getSelectionModel().select(1);
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
				return null;
			};

			Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_2_301"), IconoMensaje.INFO,
					new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR"),
							AppScreen.getTextoBundle("MENSAJE_CANCELAR") },
					accionAceptar, accionCancelar);
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
	}

	/**
	 * Setting min, pref and max to the same value fixes the banner's height. Calling with 0 and
	 * false collapses it so it takes no layout space.
	 */
	private void atributosMensajePrincipal(double tam, boolean ver) {
		try {
			contenedorMensajePrincipal.setVisible(ver);

			contenedorMensajePrincipal.setMinHeight(tam);
			contenedorMensajePrincipal.setPrefHeight(tam);
			contenedorMensajePrincipal.setMaxHeight(tam);

			lblSrMensajePrincipal.setVisible(ver);
			lblMensajePrincipal.setVisible(ver);
			lblMensajePrincipalBandeja.setVisible(ver);
			btnMensajePrincipal.setVisible(ver);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Same pattern as the main banner. mostrarMensajeINF008_INF007 opens it at 40.
	 */
	private void atributosINF008(double tam, boolean ver) {
		try {
			contenedorMensajeINF008.setVisible(ver);

			contenedorMensajeINF008.setMinHeight(tam);
			contenedorMensajeINF008.setPrefHeight(tam);
			contenedorMensajeINF008.setMaxHeight(tam);

			lblSrINF008.setVisible(ver);
			lblMensajeINF008.setVisible(ver);
			btnMensajeINF008.setVisible(ver);

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	private void mostrarMensajeINF008_INF007(String mensaje) {
		try {
			atributosINF008(40, true);
			// el texto hasta la primera coma va en la etiqueta de saludo
			int pos = (mensaje.indexOf(",")) + 1;
			lblSrINF008.setText(mensaje.substring(0, pos));
			lblMensajeINF008.setText(mensaje.substring(pos));
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	private void calcularTotal_173() {
		try {
			// Casilla 173 is recalculated only while 866 is answered "si"; otherwise the call does
			// nothing.
			if (!txt_casilla_866_si.isSelected()) {
				return;
			}
			mostrarCasilla173_sinAsistente(null);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Once inicioSeleccion is false the first branch always matches. So whenever the is_valid == 3
	 * test is reached, is_valid has been set. Moving that test above the first branch would unbox
	 * a null Integer.
	 */
	private void selectTabDetDec() throws Exception {
		Integer is_valid = null;
		habilitar_deshabilitar_C172_160_162();
		calcularTotal_173();
		validarConvenio();
		if (inicioSeleccion) {
			is_valid = Logica.isMonthValid(getFechaPeriodoTributarioToLocalDate());
		}
		// The checks run in priority order and only the first failing one shows a message. Each
		// failure sends the user back to the first main tab.
		if (TextFormat.getTextFormat(txt_casilla_007).equals("") || !inicioSeleccion) {
			btn_principal_siguiente1.setDisable(!inicioSeleccion);
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE008"), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(tab_inf_gen);
		} else if (is_valid == 3) {
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC005") + " "+ formatteryyyyMM.format(fechaactual), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(tab_inf_gen);
			Logica.control = txt_casilla_007;
		} else if (LogicaControls.getToggleSelected(txt_casilla_861_031101) == null
				&& txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
			Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE009"), IconoMensaje.WARN);
			tab_pane_principal.getSelectionModel().select(0);
		} else if ((txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)
				|| txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA))
				&& LogicaControls.getToggleSelected(txt_casilla_887_010101) == null
				&& LogicaControls.getToggleSelected(txt_casilla_867_010106) == null
				&& LogicaControls.getToggleSelected(txt_casilla_861_033101) == null) {//si es sustitu/o rect y no tiene algun radio activo
			mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));//entonces muestre el mensaje
			tab_pane_principal.getSelectionModel().select(0);
		} else {
			try {
				// Picks the sub-tab by priority: any bgr1 choice opens IGV sales, then 867 opens
				// IVAP, then a bgr3 choice opens Renta. With none of them the current sub-tab
				// stays selected.
				if (bgr1.getSelectedToggle() != null) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_igv_ventas); 
				} else if (bgr1.getSelectedToggle() == null && txt_casilla_867_010106.isSelected()) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_ivap);
				} else if (bgr1.getSelectedToggle() == null && !txt_casilla_867_010106.isSelected() && bgr3.getSelectedToggle() != null) {
					tab_det_dec_principal.getSelectionModel().select(tab_det_dec_renta);
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			validacionesIGVIvap();
			quitarRequeridoC380(codRegimenSeleccionado());
		}
	}
	
	// Casillas 105, 109, 110, 111, 116, 117, 119 y 173
	private void desaparecerCasillasNoGravadas12Meses(boolean estado, String dato) {
		LogicaControls.propsTextFields(
				new TextField[] { txt_casilla_110, txt_casilla_111, 
						txt_casilla_116, txt_casilla_117, txt_casilla_119, txt_casilla_173,
						txt_casilla_105, txt_casilla_109},
						!estado, dato, null, estado, null);
	}
	/**
	 * Besides the text fields, the parent panes of 105 and 109 are hidden and pinned to height 0.
	 * They are shown again at a fixed 47, so hidden casillas leave no gap.
	 */
	private void desaparecerCasillasNoGravadas12Meses(boolean estado) {
		desaparecerCasillasNoGravadas12Meses(estado, null);
		// ocultar y mostrar componentes padre
		anchorPane105.setVisible(!estado);
		anchorPane109.setVisible(!estado);
		if (estado) {
			anchorPane105.setMinHeight(0);
			anchorPane105.setPrefHeight(0);
			anchorPane105.setMaxHeight(0);
			anchorPane109.setMinHeight(0);
			anchorPane109.setPrefHeight(0);
			anchorPane109.setMaxHeight(0);
		} else {
			anchorPane105.setMinHeight(47);
			anchorPane105.setPrefHeight(47);
			anchorPane105.setMaxHeight(47);
			anchorPane109.setMinHeight(47);
			anchorPane109.setPrefHeight(47);
			anchorPane109.setMaxHeight(47);
		}
	}

    private void validacionesIGVIvap() {
        // Position of the Amazonia node inside igv_compras_vbox. It is shown only when the
        // selected regime is Amazonia.
        int indice_amazonia = 9;
        if (txt_casilla_866_si.isSelected()) {
            desaparecerCasillasNoGravadas12Meses(false);
            txt_casilla_173.setEditable(false);
            // Habilitar campos
            OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS, "C105");
            OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS, "C109");
            OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS, "C110");
            OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS, "C173");
            // Nodes hidden earlier are kept in igv_compras_vbox_nodes_hidden by position, so they
            // can be put back here.
            LogicaControls.showComponentPane(igv_compras_vbox, new int[]{1, 4, 5, 11}, igv_compras_vbox_nodes_hidden);
        } else if (txt_casilla_866_no.isSelected()) {
            desaparecerCasillasNoGravadas12Meses(true);
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS, "C105");
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS, "C109");
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS, "C110");
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS, "C111");
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS, "C173");
            // Same four positions as the show call above, listed from highest to lowest. If nodes
            // are taken out by position, removing the highest first keeps the lower positions
            // pointing at the same nodes. Keep both lists the same set.
            LogicaControls.hidenComponentPane(igv_compras_vbox, new int[]{11, 5, 4, 1}, igv_compras_vbox_nodes_hidden);
        }


        // With no IGV option selected, IGV sales fields, non-calculated IGV purchase fields and
        // column-1 debt fields are collected under their "C"-prefixed codes. Selecting an option
        // empties the collection again.
        if (bgr1.getSelectedToggle() == null) {
            TextField[] txts = OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS);
            if (txts != null)
                for (TextField txt : txts) {
                    // Each field has its own try, so a field whose code or definition cannot be
                    // read is logged and skipped without stopping the rest.
                    try {
                        String casilla = "C" + Util.validar_nombreCasilla(txt.getId());
                        listaNoRequeridosIGV.put(casilla, OperacionCasilla.getCasillaGenerica(casilla));
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            txts = OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS);
            if (txts != null)
                for (TextField txt : txts) {
                    try {
                        String casilla = "C" + Util.validar_nombreCasilla(txt.getId());
                        CasillaGenerica casillaGenerica = OperacionCasilla.getCasillaGenerica(casilla);
                        // Fields marked as calculated are left out of the collection.
                        if (casillaGenerica.getCalculo() == false) {
                            listaNoRequeridosIGV.put(casilla, OperacionCasilla.getCasillaGenerica(casilla));
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            txts = OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA);
            if (txts != null)
                for (TextField txt : txts) {
                    try {
                        String casilla = "C" + Util.validar_nombreCasilla(txt.getId());
                        CasillaGenerica cas = OperacionCasilla.getCasillaGenerica(casilla);
                        if ("1".equalsIgnoreCase(cas.getwS_DefinicionCasilla().getNumColCas())) {
                            listaNoRequeridosIGV.put(casilla, cas);
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
        } else {
            listaNoRequeridosIGV.clear();
        }

        String renta = codRegimenSeleccionado();
        if (renta.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0) {
            LogicaControls.showComponentPane(igv_compras_vbox, new int[]{indice_amazonia}, regimen_amazonia_hidden);
        } else {
            LogicaControls.hidenComponentPane(igv_compras_vbox, new int[]{indice_amazonia}, regimen_amazonia_hidden);
        }
        // The zone label and tab states are refreshed last, after the required-field changes
        // above. The recover-preliminary button ends up disabled on every call.
        mostrarVentasIgvSegunAmazonia();
        validacionDeclaracionSM();
        paraDeclaracioneOSR();
        btn_recuperar_preliminar.setDisable(true);
    }

    private void mostrarNombreZona() {
        // Runs later on the FX application thread. The label is cleared first so a previous zone
        // does not stay visible, and only zones "1" and "2" are shown.
        Platform.runLater(() -> {
            txt_casilla_861_033101.setText("");

            if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getZona() != null) {
                if (getDatosPeriodo().getResultado().getZona().equals("1") || getDatosPeriodo().getResultado().getZona().equals("2")) {
                    txt_casilla_861_033101.setText("- " + AppScreen.getTextoBundle("MENSAJE_ZONA") + " " + getDatosPeriodo().getResultado().getZona());
                }
            }
        });
    }

    private void paraDeclaracioneOSR() {
        mostrarNombreZona();
        // Each group enables its own detail tab: bgr1 for IGV, bgr2 for IVAP, bgr3 for renta.
        if (bgr1.getSelectedToggle() != null) {
            tab_det_dec_igv.setDisable(false);
        } else {
            tab_det_dec_igv.setDisable(true);
        }
        if (bgr2.getSelectedToggle() != null) {
            tab_det_dec_ivap.setDisable(false);
        } else {
            tab_det_dec_ivap.setDisable(true);
        }
        if (bgr3.getSelectedToggle() != null) {
            tab_det_dec_renta.setDisable(false);
        } else {
            tab_det_dec_renta.setDisable(true);
        }
        if (bgr3.getSelectedToggle() != null) {
            Toggle t = bgr3.getSelectedToggle();
            // This is the same toggle as t. The cast assumes bgr3 holds only RadioButtons whose
            // ids are "txt_casilla_861_" followed by a regime code.
            RadioButton radioButton = (RadioButton) t.getToggleGroup().getSelectedToggle();
            if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0) {

                if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null) {
                    // The zone is recorded only for the Amazonia regime. A missing or empty zone
                    // becomes "0". Without period data, the previous value is kept.
                    int_casilla874 = getDatosPeriodo().getResultado().getZona();
                    if (int_casilla874 == null || int_casilla874.isEmpty()) {
                        int_casilla874 = "0";
                    }
                }
                int_casilla056 = 2;
                int_casilla861 = 2;
            } else if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString()) == 0) {
                int_casilla898 = 1;
                int_casilla056 = 6;
                int_casilla861 = 4;
            } else if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()) == 0) {
                int_casilla861 = 1;
                int_casilla056 = 5;
            } else if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_GENERAL.toString()) == 0) {
                int_casilla056 = 4;
                int_casilla861 = 0;
            } else if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_MYPE.toString()) == 0) {
                int_casilla056 = 8;
                int_casilla861 = 6;
            } else if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString()) == 0) {
                int_casilla056 = 1;
                int_casilla861 = 0;
            }

            // The flag is false only for Amazonia. Unlike the comparisons above, this one is
            // case-sensitive.
            LogicaControls.propsRegion(new Region[]{txt_casilla_160, txt_casilla_161, txt_casilla_162, txt_casilla_163, txt_casilla_172},
                    !radioButton.getId().equals("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()),
                    null, null);


        }
        // casilla 871 and the last-declaration lookup apply only to sustitutoria and
        // rectificatoria declarations.
        if (txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA) || txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)) {
            // Indicador de tributos marcados: 1er digito bgr1, 2do digito bgr3, ultimo digito bgr2
            String intCasilla871Temp = "0";
            // Branch order matters: the three-group case must come before the pairs, and the pairs
            // before the single groups. For example, bgr1 and bgr2 selected gives "10001". With no
            // group selected the value stays "0", a single character rather than five.
            if (bgr1.getSelectedToggle() != null && bgr3.getSelectedToggle() != null && bgr2.getSelectedToggle() != null) {
                intCasilla871Temp = "11001";
            } else if (bgr1.getSelectedToggle() != null && bgr2.getSelectedToggle() != null) {
                intCasilla871Temp = "10001";
            } else if (bgr2.getSelectedToggle() != null && bgr3.getSelectedToggle() != null) {
                intCasilla871Temp = "01001";
            } else if (bgr1.getSelectedToggle() != null && bgr3.getSelectedToggle() != null) {
                intCasilla871Temp = "11000";
            } else if (bgr1.getSelectedToggle() != null) {
                intCasilla871Temp = "10000";
            } else if (bgr2.getSelectedToggle() != null) {
                intCasilla871Temp = "00001";
            } else if (bgr3.getSelectedToggle() != null) {
                intCasilla871Temp = "01000";
            }

            int_casilla871 = intCasilla871Temp;

            ultima_declaracion();
        }
    }

    private void validacionDeclaracionSM() {
        // Applies only to the simplified declaration, matched case-insensitively. If neither 888
        // option is selected, the fields are left as they are.
        if (dj_Completa_Simplificada.equalsIgnoreCase("Simplificado")) {
            if (txt_casilla_888_si.isSelected()) {
                // Answer "si" passes true and the value NUMERO_0 to all these fields. Answer "no"
                // passes false and no value.
                LogicaControls.propsRegion(new Region[]{txt_casilla_145, txt_casilla_171, txt_casilla_168, txt_casilla_179, txt_casilla_176,
                                txt_casilla_185, txt_casilla_189, txt_casilla_100_s, txt_casilla_101_s, txt_casilla_131_s, txt_casilla_131_s,
                                txt_casilla_107_s, txt_casilla_107_s, txt_casilla_108_s, txt_casilla_178_s,
                                txt_casilla_315, txt_casilla_312, txt_casilla_301},
                        true, VariablesEstaticas.NUMERO_0.getValor(), null);

            }
            if (txt_casilla_888_no.isSelected()) {
                LogicaControls.propsRegion(new Region[]{txt_casilla_145, txt_casilla_171, txt_casilla_168, txt_casilla_179, txt_casilla_176,
                                txt_casilla_185, txt_casilla_189, txt_casilla_100_s, txt_casilla_101_s, txt_casilla_131_s, txt_casilla_131_s,
                                txt_casilla_107_s, txt_casilla_107_s, txt_casilla_108_s, txt_casilla_178_s,
                                txt_casilla_315, txt_casilla_312, txt_casilla_301},
                        false, null, null);

            }
        }
    }

    private void activarCasilla392() {
        // Every call first resets the extension panel, casilla 392 and the 391 choice. They become
        // available again only if all the checks below pass.
        panel_prorroga.setVisible(false);
        int_casilla392 = "0000000";
        int_casilla_391 = "";
        txt_casilla_391_no.setSelected(false);
        txt_casilla_391_si.setSelected(false);
        txt_casilla_391_no.setDisable(true);
        txt_casilla_391_si.setDisable(true);
        System.out.println("\n\n:::: listTributosAfecto: " + listTributosAfecto);
        System.out.println(":::: verificarTributoAfecto(Tributos.TRIBUTO_IGV.toString()) = " + verificarTributoAfecto(Tributos.TRIBUTO_IGV.toString()));
        System.out.println(":::: fechaVencimientoPeriodoRegistrado: " + fechaVencimientoPeriodoRegistrado);
        System.out.println(":::: txt_casilla_895.getValue(): " + txt_casilla_895.getValue());
        // Requires IGV among the affected taxes, a known due date for the period, and a
        // declaration type other than rectificatoria.
        if (verificarTributoAfecto(Tributos.TRIBUTO_IGV.toString()) && fechaVencimientoPeriodoRegistrado != null
                && !txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)) {
            System.out.println("::::-- : cumple 1");
            Date fechaVencimiento = fechaVencimientoPeriodoRegistrado;
            Date fechaPresentacion = AppScreen.FUNCIONES_GENERALES.getFechaServidor();
            if (fechaPresentacion == null) {
                // If the server date is unavailable, the local clock is used, so the due-date
                // check then depends on the user's machine.
                fechaPresentacion = new Date();
            }

            System.out.println("::::-- : cumple 2: " + fechaPresentacion + " <= " + fechaVencimiento);
            // Presentation on the due date still qualifies. Date.equals compares to the
            // millisecond, so this reads as "not after the due date".
            if (fechaPresentacion.before(fechaVencimiento) || fechaPresentacion.equals(fechaVencimiento)) {
                System.out.println("::::-- : cumple 3");
                if (TextFormat.getTextFormat(txt_casilla_188) != null && !TextFormat.getTextFormat(txt_casilla_188).isEmpty()
                        && TextFormat.getTextFormat(txt_casilla_189) != null && !TextFormat.getTextFormat(txt_casilla_189).isEmpty()) {
                    BigDecimal valorCasilla188 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_188));
                    BigDecimal valorCasilla189 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_189));

                    // BigDecimal.compareTo returns only -1, 0 or 1, so this means casilla 188 is
                    // strictly greater than 189, ignoring scale. For example, 1500 against 1200
                    // enables the extension choice, while 1200.00 against 1200 does not.
                    if (valorCasilla188.compareTo(valorCasilla189) == 1) {
                        txt_casilla_391_no.setDisable(false);
                        txt_casilla_391_si.setDisable(false);
                        panel_prorroga.setVisible(true);
                    }
                }
            }
        }
    }

	/**
	 * Metodo mostrarMensajeAcogimientoProrrogaIgv Mensaje si contribuyente desea acogerse a la prorroga de IGV.<br>
	 */
	@FXML
    private void mostrarMensajeAcogimientoProrrogaIgv() {
        try {
            System.out.println(":::::::::::: mostrarMensajeAcogimientoProrrogaIgv ");
            System.out.println("::::::::::: txt_casilla_391_si.isSelected(): " + txt_casilla_391_si.isSelected());
            AtomicReference<String> mensaje = new AtomicReference<>();
            AtomicBoolean todosSonCeros = new AtomicBoolean(false);
            AtomicBoolean hayMensaje = new AtomicBoolean(false);

            if (txt_casilla_391_si.isSelected()) {
                // "1" for si and NUMERO_0 for no. If neither radio is selected, the previous value
                // is kept.
                int_casilla_391 = "1";
                // Without padron data no dialog is shown, but 391 has already been set to "1".
                if (getDatosPeriodo()!=null && getDatosPeriodo().getResultado()!=null && getDatosPeriodo().getResultado().getDatosPadronIGVJusto()!=null) {
                	Map<String, String> mapResultado = getDatosPeriodo().getResultado().getDatosPadronIGVJusto();
                	// The indicators are compared as the strings "0" and "1". A missing key makes
                	// get() return null, and the NullPointerException is caught by the outer
                	// catch, so no dialog appears.
                	if (mapResultado.get(PadronIgvJusto.IND_ESTADO.toString()).equals("0")) {
            			mensaje.set(AppScreen.getTextoBundle("MENSAJE_NO_PRORROGA_IGV"));
            			if (mapResultado.get(PadronIgvJusto.IND_VTASANUAL.toString()).equals("1")) {
            				hayMensaje.set(true);
            				mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_INGRESOS_MAYORES_1700")));
                        	setearValorCasilla392(0, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DELITOTRIB.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_TITULAR_CONDENADO")));
                       		setearValorCasilla392(1, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_CONCURSAL.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_PROCESO_CONCURSAL")));
                       		setearValorCasilla392(2, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DEUCOACT.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_DEUDAS_EXIGIBLES_COACTIVAMENTE")));
                       		setearValorCasilla392(3, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.INT_DJEXTEMP.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_NO_PLAZO_IGV_PERIODOS")));
                       		setearValorCasilla392(4, "1");
            			}
            			if (mapResultado.get(PadronIgvJusto.IND_DEUVALOR.toString()).equals("1")) {
            				hayMensaje.set(true);
                       		mensaje.set(mensaje.get().concat("\n " + AppScreen.getTextoBundle("MENSAJE_NO_PAGO_IGV_FECHA_LIMITE_SOL_FRACCIONAMIENTO")));
                       		setearValorCasilla392(5, "1");
            			}
            			// The all-zero case still sets hayMensaje, so the dialog shows the
            			// not-registered text plus the two closing lines.
            			if(mapResultado.get(PadronIgvJusto.IND_VTASANUAL.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.INT_DELITOTRIB.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.INT_CONCURSAL.toString()).equals("0") &&
                				mapResultado.get(PadronIgvJusto.INT_DEUCOACT.toString()).equals("0") &&
                				mapResultado.get(PadronIgvJusto.INT_DJEXTEMP.toString()).equals("0") && 
                				mapResultado.get(PadronIgvJusto.IND_DEUVALOR.toString()).equals("0")) {
            				hayMensaje.set(true);
            				todosSonCeros.set(true);
            			}
            			if (todosSonCeros.get()) {
							try {
								mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_NO_INSCRITO_PADRON")));
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						}
                	}
                	
                	// hayMensaje is only set inside the IND_ESTADO "0" branch, so any other state
                	// shows no dialog. Each part of the message starts with a newline and a space.
                	if (hayMensaje.get()) {
                		mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_SUGIERE_REVISAR_OPCION")));
                		mensaje.set(mensaje.get().concat("\n " +AppScreen.getTextoBundle("MENSAJE_CUMPLE_ACOGERSE_EMISION")));
                		mensajeProrrogaIgv(mensaje.get());
                	}
                }
            } else if (txt_casilla_391_no.isSelected()) {
                int_casilla_391 = VariablesEstaticas.NUMERO_0.getValor();
            }
            System.out.println("::::::::::: " + int_casilla392);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
	
	/**
	 * Metodo mensajeProrrogaIgv Mensaje ingreso de SI a prorroga de IGV.<br>
	 * @param mensaje mensaje recibido.
	 */
	private void mensajeProrrogaIgv(String mensaje) {
        try {
            // Runs when the user presses continue. Platform.runLater keeps the toggle change and
            // the dialog clearing on the JavaFX application thread, whatever thread calls the
            // Callable.
            Callable<Void> accionContinuar = () -> {
            	Platform.runLater(() -> {
            		txt_casilla_391_si.setSelected(true);
            		Logica.clearPopDialogoPrincipal();
            	});
            	return null;
            };
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_CONTINUAR")}, accionContinuar);
        } catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
    }
	
	/**
	 * Metodo setearValorCasilla392 Establecer valor segun posición.<br>
	 * @param posicion posición.
	 * @param valor valor a establecer.
	 */
	private void setearValorCasilla392(int posicion, String valor) {
		try {
			StringBuilder builder = new StringBuilder(int_casilla392);
			// Overwrites valor.length() characters starting at posicion. If posicion is past the
			// end, replace throws before the assignment below, so the exception is logged and
			// int_casilla392 keeps its previous value.
			builder.replace(posicion, posicion + valor.length(), valor);
			int_casilla392 = builder.toString();
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
	
	/**
	 * Metodo selectTabDetDeu Valida los datos generales antes de pasar a la pestaña de determinacion de la deuda.<br>
	 */
	private void selectTabDetDeu() {
		cargarCasillasInternarPorDeclaraccionSeleccionada();
		if (tab_det_deu.isSelected()) {
			Integer is_valid = null;
			try {
				// is_valid stays null when inicioSeleccion is false. The check below also requires
				// inicioSeleccion, so is_valid is never null when intValue() is called.
				if (inicioSeleccion) {
					is_valid = Logica.isMonthValid(getFechaPeriodoTributarioToLocalDate());
				}
				if (!TextFormat.getTextFormat(txt_casilla_007).equals("") && inicioSeleccion) {
					// Result 3 is treated as a period earlier than the contributor's minimum date,
					// and that date is shown at local start of day.
					if (is_valid.intValue() == 3) {
						tab_pane_principal.getSelectionModel().select(0);
						txt_casilla_007.requestFocus();
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_PERIODO_MENOR_INICIO_VIGENCIA")
								+ " ("
								+ FechasConversor.DDMMYYYY_GUION_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToString(Date.from(DataContribuyente.getInstance()
										.getFechaMinima().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant())) + ") "
								+ AppScreen.getTextoBundle("MENSAJE_FORMULARIO_FAVOR_INTENTE"), IconoMensaje.WARN);
					} else if (LogicaControls.getToggleSelected(txt_casilla_861_033101) == null
							&& txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
						// Reached for an original declaration with nothing selected in the 861
						// group. The user is sent back to the first tab.
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE009"), IconoMensaje.WARN);
						tab_pane_principal.getSelectionModel().select(0);
					} else if (!txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)
							&& !txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)
							|| LogicaControls.getToggleSelected(txt_casilla_887_010101) != null
							|| LogicaControls.getToggleSelected(txt_casilla_867_010106) != null
							|| LogicaControls.getToggleSelected(txt_casilla_861_033101) != null) {
						// Moves to tab index 1 only when mensajeValidacion680() returns true.
						// Otherwise the current selection stays.
						if (mensajeValidacion680()) {
							tab_pane_principal.getSelectionModel().select(1);
						}
					} else {
						mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));
						tab_pane_principal.getSelectionModel().select(0);
					}
				} else {
					// Reached when box 007 is empty or inicioSeleccion is false. The next button
					// is disabled only in the second case.
					btn_principal_siguiente1.setDisable(!inicioSeleccion);
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE008"), IconoMensaje.WARN);
					tab_pane_principal.getSelectionModel().select(0);
					Logica.control = txt_casilla_007;
				}
				// These run after every branch above, including the ones that return to the first
				// tab, so preliminary recovery stays disabled after any attempt to open the debt
				// tab.
				validacionDeclaracionSM();
				btn_recuperar_preliminar.setDisable(true);
				activarCasilla392();
			} catch (Exception e) {
				LOGGER.error("selectTabDetDeu:" + Util.getStackTraceFromException(e));
			}
		}
	}
	
	/**
	 * Metodo irSiguiente Ir a la pestaña siguiente.<br>
	 */
	@FXML
    private void irSiguiente() {
    			
            // Forward order is general data, IGV sales, IGV purchases, IVAP (only if enabled),
            // renta (only if a bgr3 toggle is selected), then debt. Disabled or unselected steps
            // are skipped.
            if (validarRequeridosPestanaActual()) {
                if (tab_inf_gen.isSelected()) {
                    tab_det_dec.getTabPane().getSelectionModel().select(tab_det_dec);
                    if (bgr1.getSelectedToggle() != null) {
                        tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
                        tab_det_dec_igv_ventas.getTabPane().getSelectionModel().select(tab_det_dec_igv_ventas);
                    }
                } else if (tab_det_dec.isSelected()) {
                    if (tab_det_dec_igv.isSelected()) {
                        if (tab_det_dec_igv_ventas.isSelected()) {
                            tab_det_dec_igv_principal.getSelectionModel().select(tab_det_dec_igv_compras);
                        } else if (tab_det_dec_igv_compras.isSelected()) {
                            if (!tab_det_dec_ivap.isDisabled()) {
                                tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
                            } else if (bgr3.getSelectedToggle()!= null) {
                                tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
                            } else {
                                tab_pane_principal.getSelectionModel().select(tab_det_deu);
                            }
                        }
                    } else if (tab_det_dec_ivap.isSelected()) {
                        if (bgr3.getSelectedToggle()!= null) {
                            tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
                        } else {
                            tab_pane_principal.getSelectionModel().select(tab_det_deu);
                        }
                    } else if (tab_det_dec_renta.isSelected()) {
                        // From the renta tab, the debt tab is reached only when
                        // mensajeValidacion680() returns false.
                        if (!mensajeValidacion680()) {
                            if(funcionalidad_validar_364() != "0")  {
                        	tab_det_deu.getTabPane().getSelectionModel().select(tab_det_deu);
                            }
                        }
                    }
                }
            }
		
		// Totals, box enabling and convenio checks run even when validarRequeridosPestanaActual() fails and no tab
		// changes.
		ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA,ValidacionOperacionCasilla.CALCULA_TOTAL);
		habilitar_deshabilitar_C172_160_162();
		validarConvenio();
		animateScroll(0);
	}
	
	/**
	 * Metodo irAdelanteEnter Llamado mediante enter para ir adelante.<br>
	 * @param key evento al presionar una tecla.
	 */
	@FXML
    private void irAdelanteEnter(KeyEvent key) {
        // Only Enter triggers navigation, and other keys are ignored.
        if (key.getCode() == KeyCode.ENTER) {
            irSiguiente();
        }
    }
	
	/**
	 * Metodo irAtrasEnter llamado mediante enter para ir atras.<br>
	 * @param key evento al presionar una tecla.
	 */
	@FXML
	private void irAtrasEnter(KeyEvent key) {
		if (key.getCode() == KeyCode.ENTER) {
			irAtras();
		}
	}
	
	/**
	 * Metodo irAtras Ir a la pestaña atras.<br>
	 */
	@FXML
	private void irAtras() {
		// Any backward move except from general data resets the error count. From the debt tab the
		// target is renta if bgr3 is selected, else IVAP if 867 is selected, else IGV purchases if
		// bgr1 is selected.
		if (!tab_inf_gen.isSelected()) {
			setTotalErrores(0);
			if (tab_det_deu.isSelected()) {
				tab_det_dec.getTabPane().getSelectionModel().select(tab_det_dec);
				if (bgr3.getSelectedToggle() != null) {
					tab_det_dec_renta.getTabPane().getSelectionModel().select(tab_det_dec_renta);
				} else if (txt_casilla_867_010106.isSelected()) {
					tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
				}
				else if (bgr1.getSelectedToggle() != null) {
					tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
					tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
				}
			} else if (tab_det_dec.isSelected()) {
				if (tab_det_dec_igv.isSelected()) {
					if (tab_det_dec_igv_ventas.isSelected()) {
						tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
					} else if (tab_det_dec_igv_compras.isSelected()) {
						tab_det_dec_igv_ventas.getTabPane().getSelectionModel().select(tab_det_dec_igv_ventas);
					}
				} else if (tab_det_dec_ivap.isSelected()) {
					if (bgr1.getSelectedToggle() != null) {
						tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
					} else {
						tab_pane_principal.getSelectionModel().select(tab_inf_gen);
					}
				} else if (tab_det_dec_renta.isSelected()) {
					if (txt_casilla_867_010106.isSelected()) {
						tab_det_dec_ivap.getTabPane().getSelectionModel().select(tab_det_dec_ivap);
					} else if (bgr1.getSelectedToggle() != null) {
						if (tab_det_dec_igv_compras.isSelected()) {
							tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
							tab_det_dec_igv_compras.getTabPane().getSelectionModel().select(tab_det_dec_igv_compras);
						} else {
							tab_det_dec_igv.getTabPane().getSelectionModel().select(tab_det_dec_igv);
						}
					} else {
						tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
					}
				}
			}
		}
		habilitar_deshabilitar_C172_160_162();
		animateScroll(0);
	}

	/**
	 * @return the ancho_principal
	 */
	public double getAncho_principal() {
		return ancho_principal;
	}

	/**
	 * @param ancho_principal the ancho_principal to set
	 */
	public void setAncho_principal(double ancho_principal) {
		this.ancho_principal = ancho_principal;
	}

	public double getValorHorizontal_Panel() {
		if (panel_principal.getWidth() > 0) {
			// Horizontal offset that centers the dialog. For example, a panel width of 1000 and a
			// width_dialog of 600 give 200. Before layout the width is 0 and the fixed 20 is used.
			// Both branches also store the result in ancho_principal.
			return ancho_principal = (panel_principal.getWidth() - width_dialog) / 2;
		} else {
			return ancho_principal = (20);
		}
	}

	/**
	 * Metodo openDialog173Asistente Metodo para abrir el dialogo asistente en la casilla 173.<br>
	 */
	@FXML
	public void openDialog173Asistente() {
		try {
			AnchorPane root = AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getRoot();
			mostrarCasilla173_sinAsistente(null);
			Logica.openPopDialogoPrincipal(root);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Metodo openPopDialog Metodo para abrir pop-up con sus componentes.<br>
	 */
	@FXML
	public void openPopDialog() {
		position_scroll = scroll_pane.getVvalue();
		pop_up_content_principal.setVisible(true);
		pop_up_background.setVisible(true);
	}

	/**
	* Metodo openPopDialog2 Metodo para abrir pop-up con sus componentes.<br>
	*/
    @FXML
    public void openPopDialog2() {
        position_scroll = scroll_pane.getVvalue();
        pop_up_content2_principal.setVisible(true);
        pop_up_background2.setVisible(true);
    }

	/**
	 * Metodo cerrarDialogoPostAgregado Metodo para cerrar el dialogo post agregado.<br>
	 */
	public void cerrarDialogoPostAgregado() {
		// Each window is closed in its own try, so a failure closing post-agregado does not stop
		// the preliminary view from closing. An interface is removed from AppScreen only after its
		// close call returns.
		try {
			if (AppScreen.existeInterface(RutasFormulario.PATH_VISTA_POST_AGREGADO)) {
				ControladorPostAgregado cpa = (ControladorPostAgregado) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getController();
				cpa.cerrarDialogo();
				AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO.getRuta());
			}
		} catch (Exception e) {
			LOGGER.warn("NO SE PUDO CERRAR VENTANA POST AGREGADO");
		}
		
		try {
			if (AppScreen.existeInterface(RutasFormulario.PATH_VISTA_PRELIMINAR)) {
				ControladorVistaPreliminar cpa = (ControladorVistaPreliminar) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getController();
				cpa.cerrarVentana();
				AppScreen.eliminarInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR.getRuta());
			}
		} catch (Exception e) {
			LOGGER.warn("NO SE PUDO CERRAR VENTANA VISTA PRELIMINAR");
		}		
	}

	/**
	 * Metodo closePopDialog Metodo para cerrar pop-up con sus componentes.<br>
	 */
	@FXML
	public void closePopDialog() {
		// Totals are sent before the pop-up is hidden.
		enviarTotalIntegrador();
		pop_up_content_principal.setVisible(false);
		pop_up_background.setVisible(false);
	}

	private void animateScroll(double new_position) {
		// A new Timer is made on every call. After 50 ms the 500 ms scroll animation is started on
		// the JavaFX thread, and the timer thread never touches scroll_pane itself.
		Timer t = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Platform.runLater(() -> {
					try {
						LogicaControls.animateScroll(scroll_pane, new_position,  500L).play();
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				});
			}
		};
		t.schedule(tt, 50);

	}

@FXML
public void openCasilla102() {
	try {
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_102).getRoot();
		Logica.openPopDialogoPrincipal(root);
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

private void casilla171CargarData() {
	CDialogC171 control = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
	try {
		control.habilitarCasilla();
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getPercepcionesPeriodo() != null) {
			control.setData(getDatosPeriodo().getResultado().getPercepcionesPeriodo().toString());
		} else
			control.setData("");
	} catch (Exception e) {
		// Any failure while loading sets the box to NUMERO_0 instead of leaving it empty.
		control.setData(VariablesEstaticas.NUMERO_0.getValor());
		LOGGER.error("error casilla 171:"+Util.getStackTraceFromException(e));

	}
	// Runs outside the try, so the box is accepted even when loading failed and NUMERO_0 was set
	// as a fallback.
	control.btnAceptar();
}

public void resetArchivos171() {
	try {
		CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		
		System.out.println("==============>< reset: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos171));
		// Both confirmation flags go back to false, so the restored temp files count as
		// unconfirmed until the user accepts again.
		control685.confirmaArchivoP = false;

		control685.confirmaArchivoPI = false;
		control685.listaArchivoP_Temp = (List) cacheArchivos171.get("listaArchivoP_Temp");
		control685.nombreArchivoP_Temp = (String) cacheArchivos171.get("nombreArchivoP_Temp");
		control685.montoCompPercepcionTemp = (BigDecimal) cacheArchivos171.get("montoCompPercepcionTemp");

		control685.listaArchivoPI_Temp = (List) cacheArchivos171.get("listaArchivoPI_Temp");
		control685.nombreArchivoPI_temp = (String) cacheArchivos171.get("nombreArchivoPI_temp");
		control685.montoCompPagoTemp = (BigDecimal) cacheArchivos171.get("montoCompPagoTemp");

		CDialogC171 control171 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171)
				.getController();
		control171.getTxt_casilla_684().setText(cacheArchivos171.get("c684").toString());
		control171.getTxt_casilla_685().setText(cacheArchivos171.get("c685").toString());
		
		CDialogC685 c685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		c685.setInformacionAceptadosRechazados(cacheArchivos171.get("aceptados").toString(),cacheArchivos171.get("rechazados").toString() );
		
		// The cache is cleared only after every field has been restored. A second reset with no
		// new snapshot gets null from the map, and the first toString() throws; that is caught and
		// only logged.
		cacheArchivos171.clear();
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}

}

private void cachearArchivos171() {
	try {
		CDialogC171 control171 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
		CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		
		// The map stores the same list and BigDecimal references held by control685, not copies of
		// them.
		cacheArchivos171.clear();
		cacheArchivos171.put("nombreArchivoP_Temp", control685.nombreArchivoP_Temp);
		cacheArchivos171.put("montoCompPercepcionTemp", control685.montoCompPercepcionTemp);
		cacheArchivos171.put("listaArchivoP_Temp", control685.listaArchivoP_Temp);
		// If either temp list is null, size() throws here. The rest of the snapshot is skipped,
		// the map stays partly filled and the error is only logged.
		String archivoP = "nombreArchivo: "+control685.nombreArchivoP_Temp+", monto: "+control685.montoCompPercepcionTemp+", cantidadComp: "+control685.listaArchivoP_Temp.size();

		cacheArchivos171.put("c684", control171.getTxt_casilla_684().getText());
		cacheArchivos171.put("c685", control171.getTxt_casilla_685().getText());

		// Beans are built only when absent, so an existing PercepcionesBean and its per/pi parts
		// are kept across openings.
		if(control171.getPercepcionesBean() == null) {control171.setPercepcionesBean(new PercepcionesBean(control171.getTxt_casilla_684().getText()));}
		if(control171.getPercepcionesBean().getPer() == null ) {
			PercepcionPerBean perBean  = new PercepcionPerBean(control685.nombreArchivoP_Temp, control685.montoCompPercepcionTemp, control685.listaArchivoP_Temp);
			control171.getPercepcionesBean().setPer(perBean);
			
		}
		
		cacheArchivos171.put("nombreArchivoPI_temp", control685.nombreArchivoPI_temp);
		cacheArchivos171.put("montoCompPagoTemp", control685.montoCompPagoTemp);
		cacheArchivos171.put("listaArchivoPI_Temp", control685.listaArchivoPI_Temp);
		String archivoPI = "nombreArchivo: "+control685.nombreArchivoPI_temp+", monto: "+control685.montoCompPagoTemp+", cantidadComp: "+control685.listaArchivoPI_Temp.size();

		if(control171.getPercepcionesBean().getPi() == null ) {
			PercepcionPiBean piBean = new PercepcionPiBean(control685.nombreArchivoPI_temp, control685.montoCompPagoTemp, control685.listaArchivoPI_Temp);
			control171.getPercepcionesBean().setPi(piBean);
		}
		
		cacheArchivos171.put("aceptados", control171.getValorRegistCargados().getText());
		cacheArchivos171.put("rechazados", control171.getValorRegistRechazados().getText());
		
		System.out.println("==============>< cache: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos171));
		System.out.println(archivoP);
		for (int i = 0; i < control685.listaArchivoP_Temp.size(); i++) {
			System.out.println("====="+control685.listaArchivoP_Temp.get(i));
		}
		System.out.println("------------------------------------------------------------------");
		System.out.println(archivoPI);
		for (int i = 0; i < control685.listaArchivoPI_Temp.size(); i++) {
			System.out.println("====="+control685.listaArchivoPI_Temp.get(i));
		}
		
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

public void resetArchivos179() {
	try {
		CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		System.out.println("==============>< reset: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos179));
		control687.confirmaArchivoR = false;
		control687.listaArchivoR_Temp = (List) cacheArchivos179.get("listaArchivoR_Temp");
		control687.nombreArchivoR_Temp = (String) cacheArchivos179.get("nombreArchivoR_Temp");
		control687.montoCompRetencionTemp = (BigDecimal) cacheArchivos179.get("montoCompRetencionTemp");
		
		CDialogC179 control179 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		control179.getTxt_casilla_686().setText(cacheArchivos179.get("c686").toString());
		control179.getTxt_casilla_687().setText(cacheArchivos179.get("c687").toString());

		CDialogC687 c687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		c687.setInformacionAceptadosRechazados(cacheArchivos179.get("aceptados").toString(),cacheArchivos179.get("rechazados").toString() );
		cacheArchivos179.clear();
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

private void cachearArchivos179() {
	try {
		CDialogC179 control179 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		cacheArchivos179.clear();
		cacheArchivos179.put("listaArchivoR_Temp", control687.listaArchivoR_Temp);
		cacheArchivos179.put("nombreArchivoR_Temp", control687.nombreArchivoR_Temp);
		cacheArchivos179.put("montoCompRetencionTemp", control687.montoCompRetencionTemp);
		
		if(control179.getRetencionesBean()==null) {
			RetencionesBean retBean = new RetencionesBean(control179.getTxt_casilla_686().getText(),control687.nombreArchivoR_Temp, 
					 control687.montoCompRetencionTemp, control687.listaArchivoR_Temp); 
			control179.setRetencionesBean(retBean);
		}
		
		cacheArchivos179.put("c686", control179.getTxt_casilla_686().getText());
		cacheArchivos179.put("c687", control179.getTxt_casilla_687().getText());
		cacheArchivos179.put("aceptados", control179.getValorRegistCargados().getText());
		cacheArchivos179.put("rechazados", control179.getValorRegistRechazados().getText());
		
		System.out.println("==============>< cache: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos179));
		String archivoR = "nombreArchivo: "+control687.nombreArchivoR_Temp+", monto: "+control687.montoCompRetencionTemp+", cantidadComp: "+control687.listaArchivoR_Temp.size();
		System.out.println(archivoR);
		for (int i = 0; i < control687.listaArchivoR_Temp.size(); i++) {
			System.out.println("====="+control687.listaArchivoR_Temp.get(i));
		}
		
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}
	
	@FXML
	public void openCasilla171() {
		casilla171CargarData();
		// The snapshot is taken after casilla171CargarData has run btnAceptar, so it holds the
		// accepted state of boxes 684 and 685 and their files. It is taken before the dialog
		// opens, so resetArchivos171 can put that state back if the user leaves without
		// confirming.
		cachearArchivos171();
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getRoot();
		Logica.openPopDialogoPrincipal(root);
	}
	
	@FXML
	public void openCasilla127() {
		// Box 127 opens only for periods from 201711 on. For example, "201712" parses to 201712,
		// which is at least 201711. The null check is on the hyphenated period, but the compact
		// form is the one parsed. There is no try here, so a NumberFormatException would escape
		// this handler.
		if (getFechaPeriodo_YYYY_MM_GUION() != null && Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711) {
			CDialogC127 c = (CDialogC127) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getController();
			AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getRoot();
			c.abrirVentana();
			Logica.openPopDialogoPrincipal(root);
			// Focus is requested after the pop-up is opened.
			c.getTxt_casilla_183().requestFocus();
		}
	}
	
	private void casilla179CargarData() {
		CDialogC179 control = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		try {

			control.habilitarCasilla();
			if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
					&& getDatosPeriodo().getResultado().getRetencionesPeriodo() != null)
				control.setData(getDatosPeriodo().getResultado().getRetencionesPeriodo().toString());
			else
				control.setData("");
		} catch (Exception e) {
			control.setData(VariablesEstaticas.NUMERO_0.getValor());
			LOGGER.error("error casilla 179:"+Util.getStackTraceFromException(e));

		}

		// Runs whether loading succeeded or fell back to NUMERO_0.
		control.btnAceptar179();

	}
	
	@FXML
	public void openCasilla179() {
		casilla179CargarData();
		// As in openCasilla171, the data is loaded and accepted first and cached next, so
		// resetArchivos179 restores the state the dialog was opened with.
		cachearArchivos179();
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getRoot();
		Logica.openPopDialogoPrincipal(root);
	}
	
	/**
	 * Returns the tribute code of the first definition whose number equals numCasilla. Returns
	 * null when no definitions are loaded or none matches.
	 */
	public String getCodigoTributo_DefinicionCasilla(String numCasilla) {
		if(wS_DefinicionCasillas!=null)
			for (WSDefinicionCasilla dc : wS_DefinicionCasillas) {
				if (dc.getNumCas().compareTo(numCasilla)==0) {
					return dc.getCodTriAso();
				}
			}
		return null;
	}

	@FXML
	public void openCasilla185() {
		try {
			// Boxes 185, 317 and 342 do nothing when the form is in dollars.
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getRoot();
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				// Stays null when the period has no pagos-previos map or no IGV entry. The
				// controller receives that null as is.
				List<WSPagosPrevios> listPagosPrevios = null;
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
					listPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios()
							.get(Tributos.TRIBUTO_IGV.toString());
				}
				controller.setPagosPrevios(listPagosPrevios, Tributos.TRIBUTO_IGV);
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}

	@FXML
	public void openCasilla317() {
		try {
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_317).getRoot();
				// Box 317 shows its own root but fills the controller of box 185, so both boxes
				// share one pagos-previos table.
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				// Starts empty rather than null, so the controller always gets a list, even with
				// no period data.
				List<WSPagosPrevios> listPagosPrevios = new ArrayList<>();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {

					// Gathers the previous payments of every regime tribute
					getDatosPeriodo().getResultado().getListPagosPrevios().forEach((x, y) -> {
						if (x.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
							listPagosPrevios.addAll(y);
						}

					});

				}
				// The tribute passed is the selected regime, whichever regime lists were merged
				// above.
				controller.setPagosPrevios(listPagosPrevios, Tributos.toTributo(codRegimenSeleccionado()));
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}

	@FXML
	public void openCasilla380() {
		try {
			// Box 380 does nothing while option 861_031101 is selected.
			if (!txt_casilla_861_031101.isSelected()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getRoot();
				CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
						.getController();
				Logica.openPopDialogoPrincipal(root);
				// Calculation runs after the dialog is opened, and cacheInformacion runs after it,
				// so the cache holds the computed values.
				calcular380();
				controller.cacheInformacion();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

	}
	
	public void mostrarVentasIgvSegunAmazonia() {
		if (txt_casilla_861_033101.isSelected()) {
			// Positions 2 and 3 of igv_ventas_vbox are shown when option 861_033101 is selected
			// and hidden otherwise. Both calls share igv_ventas_vbox_nodes_hidden. Hiding passes
			// the positions in reverse order.
			LogicaControls.showComponentPane(igv_ventas_vbox, new int[] { 2, 3 }, igv_ventas_vbox_nodes_hidden);
		} else {
			LogicaControls.hidenComponentPane(igv_ventas_vbox, new int[] { 3, 2 }, igv_ventas_vbox_nodes_hidden);
		}
	}
	
	@FXML
	public void openCasilla342() {
		try {
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_342).getRoot();
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				List<WSPagosPrevios> listPagosPrevios = null;
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
					listPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios()
							.get(Tributos.TRIBUTO_IVAP.toString());
				}
				controller.setPagosPrevios(listPagosPrevios, Tributos.TRIBUTO_IVAP);
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}

    /**
     * Each load sets the edit flags back to false, then parses the breakdown indicator, checks and
     * sorts the definitions, registers every box, and finally orders the boxes.
     */
    public void processJsonDefinicionCasilla() {
        edit_187 = false;
        edit_319 = false;
        edit_343 = false;
        edit_189 = false;
        edit_307 = false;
        edit_345 = false;

        try {
            // A non-numeric or unparsable service value falls back to 1, and so does an
            // overflowing integer, through the catch.
            indicadorDesgloseBoleta = Util.esNumero(getFormularioServicio().getIndDesBol())
                    ? Integer.parseInt(getFormularioServicio().getIndDesBol())
                    : 1;
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            indicadorDesgloseBoleta = 1;
        }

        try {
            // A null or empty list restarts the session. An exception here nulls the field.
            List<WSDefinicionCasilla> x = getwS_DefinicionCasillas();
            if (x == null || x.isEmpty()) {
                reiniciarSession();
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            wS_DefinicionCasillas = null;
        }

        if (getwS_DefinicionCasillas() != null) {
            try {
                // Sorting needs WSDefinicionCasilla to be Comparable. A failure is only logged,
                // and the list keeps its current order.
                Collections.sort(wS_DefinicionCasillas);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            // The required-field registry is cleared before the loop refills it through
            // putCampoRequeridoRubroSeccion.
            OperacionCasilla.limpiarRubroRequerido();
            for (WSDefinicionCasilla wS_DefinicionCasilla : getwS_DefinicionCasillas()) {
                try {
                    // Codes are matched with contains, so any code holding 183 or 186 as a
                    // substring (for example 1830 or 2186) is skipped too. The throw lands in the
                    // outer catch, so these boxes get no help button, listeners or required entry.
                    if (wS_DefinicionCasilla.getStrCasilla().contains("183")
                            || wS_DefinicionCasilla.getStrCasilla().contains("186")) {
                        throw new Exception("LA VALIDACION ESTA AGREGADA MANUALMENTE");
                    }

                    // A box is required only when IndObl trims to exactly 1. A non-numeric value
                    // throws and skips this box.
                    if (wS_DefinicionCasilla.getIndObl() != null) {
                        if (Integer.parseInt(wS_DefinicionCasilla.getIndObl().trim()) == 1) {
                            OperacionCasilla.putCampoRequeridoRubroSeccion(
                                    RubroSeccion.toRubroSeccion("" + wS_DefinicionCasilla.getNumRubCas(),
                                            "" + wS_DefinicionCasilla.getNumSecCas()),
                                    "C" + wS_DefinicionCasilla.getStrCasilla());
                        }
                    }

                    // Control keys are "C" followed by the box code, for example "C100". Help is
                    // registered even for boxes that are not text fields.
                    LogicaControls.setEventButtonHelp("C" + wS_DefinicionCasilla.getStrCasilla(), 2,
                            wS_DefinicionCasilla.getDesAyuCas(), 250.0);

                    TextField txt = null;
                    // Only TextField controls are wired below, so combos and radios get help only.
                    if (OperacionCasilla.getControlCasilla("C" + wS_DefinicionCasilla.getStrCasilla()) instanceof TextField)
                        txt = (TextField) OperacionCasilla.getControlCasilla("C" + wS_DefinicionCasilla.getStrCasilla());

                    if (txt != null) {
                        CasillaGenerica cg = null;
                        // If any step here throws, the later setters do not run, so cg may be null
                        // or lack its control, but wiring still goes on. In setCalculo and
                        // setObligatorio, any parsed value other than 0 counts as true.
                        try {
                            cg = OperacionCasilla.getCasillaGenerica("C" + wS_DefinicionCasilla.getStrCasilla());
                            cg.setwS_DefinicionCasilla(wS_DefinicionCasilla);
                            cg.setCalculo(Integer.parseInt(wS_DefinicionCasilla.getIndCal()) == 0 ? false : true);
                            cg.setObligatorio(Integer.parseInt(wS_DefinicionCasilla.getIndObl()) == 0 ? false : true);

                            cargarAsociadosCasilla(cg);

                            cg.setControlCasilla(txt);
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }

                        boolean habilitar;
                        // A box with a variable rate is always editable. Otherwise it is editable
                        // only when IndEdi trims to exactly 1, and a null IndEdi leaves it
                        // read-only.
                        habilitar = verificarCasillaTasaVariable(wS_DefinicionCasilla.getStrCasilla()) != null;

                        if (!habilitar) {
                            habilitar = wS_DefinicionCasilla.getIndEdi() != null
                                    && Integer.parseInt(wS_DefinicionCasilla.getIndEdi().trim()) == 1;
                        }

                        txt.setEditable(habilitar);

                        // The handler gets cg through setCasilla instead of capturing it, because
                        // cg is reassigned inside the try above and so is not effectively final.
                        // The loop variable wS_DefinicionCasilla is effectively final, so the
                        // handler reads it directly.
                        txt.setOnKeyReleased(new EventHandler<KeyEvent>() {

                            private CasillaGenerica cg;

                            public EventHandler setCasilla(CasillaGenerica cg) {
                                this.cg = cg;
                                return this;
                            }

                            @Override
                            public void handle(KeyEvent event) {
                                clickValidar = false;
                                ejecutarExpresion(cg);
                                // editando_312 is reassigned on every key release, so typing in
                                // any other box sets it back to false. The other edit flags below
                                // only ever become true here and are reset only by
                                // processJsonDefinicionCasilla.
                                editando_312 = wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("312");
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("315")) {
                                    edit_315 = true;
                                }
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("187")) {
                                    edit_187 = true;
                                    calcularTotalDeudaTributaria();
                                }
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("319")) {
                                    edit_319 = true;
                                    calcularTotalDeudaTributaria();
                                }
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("343")) {
                                    edit_343 = true;
                                    calcularTotalDeudaTributaria();
                                }

                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("172"))
                                    funcionalidad_casilla_172();

                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("189")) {
                                    edit_189 = true;
                                    activarCasilla392();
                                }
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("307")) {
                                    edit_307 = true;
                                }

                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("345")) {
                                    edit_345 = true;
                                }
                                // This runs only when the 861 radio is selected. For example, with
                                // 160 = 500 and 162 = 600, box 162 is emptied and the message is
                                // shown. Equal values pass.
                                if ((wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("162")
                                        || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("160"))
                                        && txt_casilla_861_034101.isSelected()) {
                                    try {
                                        BigDecimal val160 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_160));
                                        BigDecimal val162 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_162));

                                        if (val162.compareTo(val160) > 0) {
                                            txt_casilla_162.setText("");
                                            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160"),
                                                    IconoMensaje.INFO);
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error(Util.getStackTraceFromException(e));
                                    }
                                }
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("161")
                                        || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("163")
                                        || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("160")
                                        || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("162")) {
                                    try {
                                        // Typing in 161 or 163 compares them; typing in 160 or 162
                                        // compares those, as 161 and 163 are recomputed from them
                                        // only after this check.
                                        boolean editaIgv = wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("161")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("163");
                                        BigDecimal val161 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(editaIgv ? txt_casilla_161 : txt_casilla_160));
                                        BigDecimal val163 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(editaIgv ? txt_casilla_163 : txt_casilla_162));

                                        System.out.println(":val161 : " + val161);
                                        System.out.println(":val163 : " + val163);

                                        System.out.println("---== " + val163.compareTo(val161));
                                        if (val163.compareTo(val161) > 0) {
                                            txt_casilla_163.setText("");
                                            txt_casilla_162.setText("");
                                            // This reuses the 162/160 message with the box numbers
                                            // swapped. replaceAll takes a regex, but plain digits
                                            // match literally, and every occurrence in the text is
                                            // replaced.
                                            Logica.mostrarMensajeAceptar(
                                                    AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                                                            .replaceAll("162", "163").replaceAll("160", "161"),
                                                    IconoMensaje.INFO);
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error(Util.getStackTraceFromException(e));
                                    }
                                }

                                // 101 , 103
                                 if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("101")
                                    || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("103")) {
                                    try {
                                        BigDecimal val101 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_101));
                                        BigDecimal val103 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_103));

                                        // compareTo ignores scale, so 100.0 and 100.00 count as
                                        // equal. With 101 = 1000.00 and 103 = 1000.01, only 103 is
                                        // emptied.
                                        if (val103.compareTo(val101) > 0) {
                                            txt_casilla_103.setText("");

                                            Logica.mostrarMensajeAceptar(
                                                    AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                                                            .replaceAll("162", "103").replaceAll("160", "101"),
                                                    IconoMensaje.INFO);
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error(Util.getStackTraceFromException(e));
                                    }
                                }

                                 //CASILLA 102 NO MEYOR AL 100
                                if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("100")
                                        || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("102")) {
                                    try {
                                        BigDecimal val100 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_100));
                                        BigDecimal val102 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_102));

                                        // Only 102 is cleared when it exceeds 100, and 100 is left
                                        // as typed.
                                        if (val102.compareTo(val100) > 0) {
                                            txt_casilla_102.setText("");

                                            Logica.mostrarMensajeAceptar(
                                                    AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                                                            .replaceAll("162", "102").replaceAll("160", "100"), IconoMensaje.INFO);
                                        }
                                    } catch (Exception e) {
                                        LOGGER.error(Util.getStackTraceFromException(e));
                                    }
                                }

                                // Total 173 is recalculated after every key release except in
                                // boxes 891 and 892.
                                if (!wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("891")
                                        && !wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("892"))
                                    calcularTotal_173();
                            }

                        }.setCasilla(cg));

                        // IndValPar picks the listener kind and must parse as an integer after
                        // trimming. Values without a case (5, 6 or others) attach nothing, and a
                        // null value attaches nothing.
                        if (wS_DefinicionCasilla.getIndValPar() != null) {
                            ListenerCasillas listenerCasilla;

                            switch (Integer.parseInt(wS_DefinicionCasilla.getIndValPar().trim())) {
                                case 0:
                                case 1:
                                    listenerCasilla = getListenerTipoDato(txt, wS_DefinicionCasilla, cg);
                                    if (listenerCasilla != null) {

                                        // For these six boxes the listener's service callback also
                                        // recalculates the moratorium interest. The lambda returns
                                        // null because the callback type expects a value.
                                        if (wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("681")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("185")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("682")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("317")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("683")
                                                || wS_DefinicionCasilla.getStrCasilla().equalsIgnoreCase("342")) {
                                            listenerCasilla.setConsumidorServicio(() -> {
                                                calcularInteresMoratorio2Plano();
                                                return null;
                                            });
                                        }

                                        // The focus listener handles formatting when focus
                                        // changes, and the text listener reacts to each change of
                                        // text.
                                        txt.focusedProperty().addListener(new CasillaFocusFormatListener(listenerCasilla));
                                        txt.textProperty().addListener(listenerCasilla.getChangeListener());
                                    }
                                    break;
                                case 2:
                                    EventHandler eh = getEventoMouseValidacionPadronParametro(txt, wS_DefinicionCasilla);

                                    txt.setOnMouseClicked(eh);

                                    break;
                                case 3:
                                    OperacionCasilla.getCasillaGenerica("C" + wS_DefinicionCasilla.getStrCasilla())
                                            .getCasillaGenericaListener()
                                            .setCondiciones_registro_casilla(false);
                                    break;
                                
                               case 4:
                                    ListenerCasillas listenerCasillaCaso4 = getListenerTipoDato(txt, wS_DefinicionCasilla, cg);
                                    txt.focusedProperty().addListener(new CasillaFocusFormatListener(listenerCasillaCaso4));
                                    txt.textProperty().addListener(listenerCasillaCaso4.getChangeListener());
                                   
                                    break;


                                case 7:
                                    ListenerCasillas listenerCasilla7 = getListenerTipoDato(txt, wS_DefinicionCasilla, cg);
                                    if (listenerCasilla7 != null) {
                                        CasillaFocusFormatListener focus_listener = new CasillaFocusFormatListener(listenerCasilla7);

                                        // A minimum length applies only when ValLonMin is present,
                                        // and it must parse as an integer.
                                        if (wS_DefinicionCasilla.getValLonMin() != null) {
                                            focus_listener.setMinLenght(
                                                    Integer.parseInt(wS_DefinicionCasilla.getValLonMin().trim()));
                                        }

                                        // The formatter is prepared before the listeners are
                                        // added, so their first event already has it.
                                        listenerCasilla7.prepararFormatter();

                                        txt.focusedProperty().addListener(focus_listener);
                                        txt.textProperty().addListener(listenerCasilla7.getChangeListener());

                                    }

                                    // The text is set after the listeners are attached, so the
                                    // initial value also passes through the change listener.
                                    txt.setText(wS_DefinicionCasilla.getIndValPos() + "");

                                    break;
                                case 8:
                                    ListenerCasillas listenerCasilla8 = getListenerTipoDato(txt, wS_DefinicionCasilla, cg);
                                    if (listenerCasilla8 != null) {
                                        CasillaFocusFormatListener focus_listener = new CasillaFocusFormatListener(listenerCasilla8);

                                        if (wS_DefinicionCasilla.getValLonMin() != null) {
                                            focus_listener.setMinLenght(
                                                    Integer.parseInt(wS_DefinicionCasilla.getValLonMin().trim()));
                                        }

                                        listenerCasilla8.prepararFormatter();

                                        txt.focusedProperty().addListener(focus_listener);
                                        txt.textProperty().addListener(listenerCasilla8.getChangeListener());

                                    }

                                    txt.setText(wS_DefinicionCasilla.getIndValPos() + "");

                                    if (Integer.parseInt(wS_DefinicionCasilla.getIndCon().trim()) == 1
                                            && Integer.parseInt(wS_DefinicionCasilla.getIndCal().trim()) == 0) {
                                        OperacionCasilla.getCasillaGenerica("C" + wS_DefinicionCasilla.getStrCasilla())
                                                .getCasillaGenericaListener()
                                                .setCondiciones_registro_casilla(false);
                                    } else {
                                        OperacionCasilla.getCasillaGenerica("C" + wS_DefinicionCasilla.getStrCasilla())
                                                .getCasillaGenericaListener()
                                                .setCondiciones_registro_casilla(false);
                                    }

                                    break;
                                case 9:

                                    ListenerCasillas listenerCasillaCaso9 = getListenerTipoDato(txt, wS_DefinicionCasilla, cg);
                                    txt.textProperty().addListener(listenerCasillaCaso9.getChangeListener());
                                    txt.focusedProperty().addListener(new CasillaFocusFormatListener(listenerCasillaCaso9));


                                    break;

                            }
                        }
                    }

                } catch (Exception e) {
                    // Any failure for one box, including the deliberate throw for 183 and 186, is
                    // logged as a warning and the loop moves on to the next box.
                    LOGGER.warn("NO SE PUDO CARGAR INFORMACION Y DEFINICION DE CASILLA ["
                            + (wS_DefinicionCasilla != null ? wS_DefinicionCasilla.getStrCasilla() : "") + "]  porque: "
                            + e.getMessage());
                }
            }

            // This runs once, after every box has been registered.
            OperacionCasilla.ordenarCasillas();
        } else {
            // Without definitions no box is wired, and the session is restarted.
            LOGGER.error("NO CUENTA CON DEFINICION DE CASILLA");
            reiniciarSession();
            System.out.println("\n\nNO TIENE INFORMACION DE CASILLAS");
        }

    }

    /**
     * Links to cg every box whose calculation expression uses it, so operarCasillaAsociadas
     * recalculates them when cg changes. Keys are compared as whole tokens, so "C101" does not
     * match "C1010".
     */
    private void cargarAsociadosCasilla(CasillaGenerica cg) {
        for (WSDefinicionCasilla def : getwS_DefinicionCasillas()) {
            String key = "C" + def.getStrCasilla();
            if (def.getExpresionObjeto() == null || def.getExpresionObjeto().getExpCalInfijo() == null
                    || key.equals(cg.getKeyCasilla())) {
                continue;
            }
            for (String token : def.getExpresionObjeto().getExpCalInfijo().split("[^A-Za-z0-9]+")) {
                if (token.equals(cg.getKeyCasilla())) {
                    cg.putKeyAsociado(key);
                    break;
                }
            }
        }
    }

    /**
     * This rounds the box text HALF_UP to CntDec decimals, or to 0 decimals when IndRed is 1. With
     * CntDec 2, "12.345" becomes "12.35"; with IndRed 1, "12.5" becomes "13". On any failure the
     * text stays unchanged.
     */
    public void calcularFormatoCasilla(TextField txt, WSDefinicionCasilla wS_DefinicionCasilla) {
        try {
            int decimales = Integer.parseInt(wS_DefinicionCasilla.getCntDec().trim());
            if (Integer.parseInt(wS_DefinicionCasilla.getIndRed().trim()) == 1) {
                decimales = 0;
            }
            BigDecimal numero = new BigDecimal(TextFormat.getTextFormatNumber(txt));

            numero = numero.setScale(decimales, BigDecimal.ROUND_HALF_UP);
            txt.setText(numero.toString());
        } catch (Exception e) {
            LOGGER.warn("NO SE PUDO DAR FORMATO A LA CASILLA");
        }
    }

    /**
     * This returns true when the 867 radio is selected, or when the expression is null or empty.
     * Otherwise it returns true only if the expression mentions none of C340, C341 or C182,
     * matched as substrings, so "C3401" also counts.
     */
    public boolean ivapSeleccionado(String expre) {
        if (txt_casilla_867_010106.isSelected()) {
            return true;
        } else if (expre != null && !expre.isEmpty()) {
            return !expre.contains("C340") && !expre.contains("C341") && !expre.contains("C182");
        }
        return true; // si esta vacia continua el flujo
    }

    public RadioButton getRadio_gv_convenio() {
        return txt_casilla_887_010101C;
    }

    /**
     * This runs on the FX thread because it reads controls and updates another window. Non-numeric
     * boxes are left out of the sum. For example, 189 = 100.5, 307 empty and 345 = 20 give 120.50
     * before thousands formatting.
     */
    public void enviarTotalIntegrador() {
        Platform.runLater(() -> {
            try {
                String val_189 = TextFormat.getTextFormat(txt_casilla_189);
                String val_307 = TextFormat.getTextFormat(txt_casilla_307);
                String val_345 = TextFormat.getTextFormat(txt_casilla_345);

                BigDecimal tot = new BigDecimal(VariablesEstaticas.NUMERO_0.getValor());

                if (Util.esNumero(val_189)) {
                    tot = tot.add(new BigDecimal(val_189));
                }

                if (Util.esNumero(val_307)) {
                    tot = tot.add(new BigDecimal(val_307));
                }

                if (Util.esNumero(val_345)) {
                    tot = tot.add(new BigDecimal(val_345));
                }

                // If no currency is selected, getValue is null, and the exception is caught and
                // logged, so no total is sent.
                setInformacionTotalAIntegrador(txt_casilla_886.getValue().getSimbolo() + " " + Util
                        .formatearMilesEntero((tot).setScale(2, BigDecimal.ROUND_HALF_UP).toString()));
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    /**
     * The total string goes to the main window's controller.
     */
    private void setInformacionTotalAIntegrador(String total) {
        Controlador fi = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
        fi.setInformaciondeFormularioAIntegrador(total);
    }

    /**
     * Caps casilla 189 at 188, 307 at 324 and 345 at 344. For example, 188 = 500 and 189 = 700
     * leaves 189 as "500". Each pair has its own try, so an unparsable or empty field in one pair
     * is only logged and does not stop the other pairs.
     */
    private void validarTotalesMayores() {

        try {
            BigDecimal valor_188 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_188));
            BigDecimal valor_189 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_189));
            if (valor_188.compareTo(valor_189) < 0) {
                txt_casilla_189.setText(valor_188.toString());
            }
        } catch (Exception e) {
            LOGGER.warn("NO SE PUDO RECALULAR LA CASILLA 189");
        }

        try {
            BigDecimal valor_324 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_324));
            BigDecimal valor_307 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_307));
            if (valor_324.compareTo(valor_307) < 0) {
                txt_casilla_307.setText(valor_324.toString());
            }
        } catch (Exception e) {
            LOGGER.warn("NO SE PUDO RECALULAR LA CASILLA 307");
        }

        try {
            BigDecimal valor_344 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_344));
            BigDecimal valor_345 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_345));
            if (valor_344.compareTo(valor_345) < 0) {
                txt_casilla_345.setText(valor_344.toString());
            }
        } catch (Exception e) {
            LOGGER.warn("NO SE PUDO RECALULAR LA CASILLA 345");
        }
    }

    /**
     * Para todas las casillas
     */
    public void ejecutarExpresion(CasillaGenerica actual) {
        Platform.runLater(this::seleccionIVAP);
        if (actual != null) {
            Platform.runLater(() -> {
                try {
                    // Casilla 127 is disabled as soon as 305 or 347 holds non-blank text, and
                    // enabled again when both are blank.
                    boolean casilla_con_dato = (TextFormat.getTextFormat(txt_casilla_305) != null
                            && TextFormat.getTextFormat(txt_casilla_305).trim().length() > 0)
                            || (TextFormat.getTextFormat(txt_casilla_347) != null
                            && TextFormat.getTextFormat(txt_casilla_347).trim().length() > 0);
                    txt_casilla_127.setDisable(casilla_con_dato);

                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
                // Casillas c110 and c116 (matched case-insensitively) are only accepted when
                // casilla 173 has text. Otherwise a warning is shown and the edited field is
                // cleared.
                if ((!actual.getKeyCasilla().equalsIgnoreCase("c110") && !actual.getKeyCasilla().equalsIgnoreCase("c116"))
                        || !TextFormat.getTextFormat(txt_casilla_173).isEmpty()) {
                    try {
                        boolean entra = true;
                        // While the 887_010101C option is selected, casillas 101, 103, 108, 111,
                        // 115, 117, 161, 163, 169 and 341 do not propagate to their associated
                        // casillas. Instead, the expressions of C131, C178 and C341 are re-run in
                        // that order. NumCas must parse as an integer; otherwise the exception is
                        // logged and nothing is recalculated.
                        if (txt_casilla_887_010101C.isSelected()) {
                            entra = Integer.parseInt(actual.
                                    getwS_DefinicionCasilla().getNumCas().trim()) != 101
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 103
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 161
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 163
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 108
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 111
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 115
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 117
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 169
                                    && Integer.parseInt(actual.
                                            getwS_DefinicionCasilla().getNumCas().trim()) != 341;
                        }
                        if (entra) {
                            actual.operarCasillaAsociadas();
                        } else {
                            CasillaGenerica cg131 = OperacionCasilla.getCasillaGenerica("C131");
                            if (cg131 != null) {
                                OperacionCasilla.ejecutarExpresion(cg131.getControlCasilla(), cg131.getExpresion());
                            }
                            CasillaGenerica cg178 = OperacionCasilla.getCasillaGenerica("C178");
                            if (cg178 != null) {
                                OperacionCasilla.ejecutarExpresion(cg178.getControlCasilla(), cg178.getExpresion());
                            }
                            CasillaGenerica cg341 = OperacionCasilla.getCasillaGenerica("C341");
                            if (cg341 != null) {
                                OperacionCasilla.ejecutarExpresion(cg341.getControlCasilla(), cg341.getExpresion());
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                } else {
                    try {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC002_1"), IconoMensaje.WARN);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                    ((TextField) actual.getControlCasilla()).setText("");

                }
                enviarTotalIntegrador();
                validarTotalesMayores();
            });
        }

        Platform.runLater(() -> {
            try {
                /**
                 * ************** VALIDACION MANUAL **********
                 */
                validacionManualCasillas();
                validarConvenio();
                /**
                 * ************** VALIDACION MANUAL FIN **********
                 */
                if (actual == null || !actual.getKeyCasilla().equalsIgnoreCase("c312")) {
                    if (actual != null
                            && (actual.getKeyCasilla().equalsIgnoreCase("c301")
                            || actual.getKeyCasilla().equalsIgnoreCase("c380")
                            || actual.getKeyCasilla().equalsIgnoreCase("c891")
                            || actual.getKeyCasilla().equalsIgnoreCase("c892"))) {
                        // Editing c301, c380, c891 or c892 clears the recovering flag before the
                        // 312 logic runs.
                        editantoRecuperando = false;
                    }
                    //ejecutar funcionalidad casilla 312
                    funcionalidad_Casilla312(true);
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });

    }

    /**
     * For DETERMINACION_DEUDA a pass that does not calculate totals runs first. The pass that does
     * calculate totals always runs afterwards.
     */
    public void ejecutarAllExpresiones2plano(RubroSeccion rubSec) {
        if (rubSec == RubroSeccion.DETERMINACION_DEUDA) {
            ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
        }
        ejecutarAllExpresiones2plano(rubSec, ValidacionOperacionCasilla.CALCULA_TOTAL);
    }

    public void ejecutarAllExpresiones2plano(RubroSeccion rubSec, ValidacionOperacionCasilla validacion) {
        // Nothing is recalculated until the casilla definitions are loaded and the period in
        // casilla 007 has text. seleccionIVAP and the DETERMINACION_DEUDA block below still run in
        // that case.
        if (getwS_DefinicionCasillas() != null && !TextFormat.getTextFormat(txt_casilla_007).isEmpty()) {
            try {
                // Only casillas with a definition whose rubro and sección both match rubSec
                // (ignoring case) are selected.
                List<TextField> casillasActuales = OperacionCasilla.getCASILLAS().entrySet().stream().filter((cas)
                        -> (cas.getValue().getwS_DefinicionCasilla() != null)
                        && (cas.getValue().getwS_DefinicionCasilla().
                                getNumRubCas().equalsIgnoreCase(rubSec.getRubro()))
                        && (cas.getValue().getwS_DefinicionCasilla().
                                getNumSecCas().equalsIgnoreCase(rubSec.getSeccion()))
                ).map((cas) -> (TextField) cas.getValue().getControlCasilla()
                ).collect(Collectors.toList());
                if (casillasActuales != null) {
                    casillasActuales.forEach((TextField txt) -> {
                        try {
                            // A failure on one casilla, including a missing CasillaGenerica, is
                            // only logged and the loop continues with the rest.
                            String cas = Util.validar_nombreCasilla(txt.getId());
                            CasillaGenerica cg = OperacionCasilla.getCasillaGenerica("C" + cas);
                            cg.operarCasillaIndividual(validacion);
                        } catch (Exception e1) {
                            LOGGER.warn("NO SE PUDO CALCULAR EL VALOR DE LCA ");
                        }
                    });
                }
                enviarTotalIntegrador();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            funcionCambioDeMoneda();
        }
        seleccionIVAP();
        if (rubSec == RubroSeccion.DETERMINACION_DEUDA) {
            // Unless the currency is the second entry of the currency list, previous-payment sums
            // are recomputed separately for each selected tributo (IGV, IVAP, Renta). The total is
            // recomputed after all of them.
            if (!txt_casilla_886.getValue().equals(getItemsTipoMoneda().get(1))) {
                CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                if (isSeleccionadoIGV()) {
                    controller.calcularSumatoriaPagosPrevios(esDolares(), Tributos.TRIBUTO_IGV);
                }
                if (isSeleccionadoIVAP()) {
                    controller.calcularSumatoriaPagosPrevios(esDolares(), Tributos.TRIBUTO_IVAP);
                }
                if (isSeleccionadoRenta()) {
                    controller.calcularSumatoriaPagosPrevios(esDolares(), Tributos.TRIBUTO_REGIMEN_GENERAL);
                }
                recalcularTotal();
            }
        }
    }

    /**
     * Builds a click handler for a casilla. If IndValPos is 0, the casilla's help text is shown.
     * Otherwise the padrón parameter "125" is looked up with the argument "<form
     * id>-<StrCasilla>-<IndValPos>", for example form id F, casilla 100, indicator 1 gives
     * "F-100-1".
     */
    private EventHandler getEventoMouseValidacionPadronParametro(TextField txt, WSDefinicionCasilla wS_DefinicionCasilla) {
        return (EventHandler<MouseEvent>) (MouseEvent event) -> {
            if (Integer.parseInt(wS_DefinicionCasilla.getIndValPos().trim()) != 0) {
                try {
                    WSPadronParametro wpp = getPadronParametroDAO().
                            extraerPadronParametroPorNumeroYArgumento("125",
                                    INFORMACION_FORMULARIO.getId() + "-"
                                    + wS_DefinicionCasilla.getStrCasilla() + "-"
                                    + wS_DefinicionCasilla.getIndValPos());
                    if (wpp != null) {
                        ListenerCasillas listenerPadron = setListenerAlfanumerico(txt, 15, Integer.parseInt(wS_DefinicionCasilla.getCodTipCam().trim()));
                        if (listenerPadron != null) {
                            CasillaFocusFormatListener focus_listener = new CasillaFocusFormatListener(listenerPadron);
                            focus_listener.setMinLenght(Integer.parseInt(wS_DefinicionCasilla.getValLonMin().trim()));
                            listenerPadron.prepararFormatter();
                            txt.focusedProperty().addListener(focus_listener);
                            txt.textProperty().addListener(listenerPadron.getChangeListener());
                        }
                        // The handler removes itself once the parameter is found, so the
                        // formatting listeners are attached only once. When the parameter is not
                        // found, the handler stays and the next click checks again.
                        txt.setOnMouseClicked(null);
                    } else {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CONTRIBUYENTE_CASILLA") + " "
                                + wS_DefinicionCasilla.getStrCasilla() + " " + AppScreen.getTextoBundle("MENSAJE_VALOR_INVALIDO_VERIFIQUE"),
                                IconoMensaje.WARN);
                    }
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            } else {
                Logica.mostrarMensajeAceptar(wS_DefinicionCasilla.getDesAyuCas(),
                        IconoMensaje.WARN);
            }
        };
    }

    private CasillaFocusFormatListener getCasillaFocusFormat(ListenerCasillas listenerCasilla, WSDefinicionCasilla wS_DefinicionCasilla) {
        CasillaFocusFormatListener focus_listener = new CasillaFocusFormatListener(listenerCasilla);
        focus_listener.setMinLenght(Integer.parseInt(wS_DefinicionCasilla.getValLonMin().trim()));
        return focus_listener;
    }

    private ListenerCasillas getListenerTipoDato(TextField txt, WSDefinicionCasilla wS_DefinicionCasilla, CasillaGenerica cg) {

        // CodTipCam selects the formatter. Code 1 is alphanumeric with a maximum of 15 characters.
        // Codes 6 to 11 are numeric, using rounding, length and decimals from the definition. Any
        // other code returns null, so no listener is attached. Non-numeric definition fields throw
        // NumberFormatException to the caller.
        switch (Integer.parseInt(wS_DefinicionCasilla.getCodTipCam().trim())) {
            case 1:
                int max_lenght = 15;
                //si es la casilla numerico la validacion es desde base de datos variavble
                if (txt.getId().contains("362")) {
                    //se agrega setvalormax casilla 362
                    max_lenght = Integer.parseInt(wS_DefinicionCasilla.getValLonMax().trim());
                }
                return setListenerAlfanumerico(txt, max_lenght, Integer.parseInt(wS_DefinicionCasilla.getCodTipCam().trim()));
            case 6:
            case 7:
            case 8:
                return setListenerNumerico(txt, Integer.parseInt(wS_DefinicionCasilla.getIndRed().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getValLonMax().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getCntDec().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getCodTipCam().trim()), cg);

            case 9:
            case 10:
            case 11:
                return setListenerNumerico(txt, Integer.parseInt(wS_DefinicionCasilla.getIndRed().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getValLonMax().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getCntDec().trim()),
                        Integer.parseInt(wS_DefinicionCasilla.getCodTipCam().trim()), cg);
            default:
                return null;
        }
    }

    private CasillaDecimalFormatListener setListenerNumerico(TextField txt, int indicador_redondeo,
            int max_length, int numero_decimales, int tipo_campo, CasillaGenerica cg) {
        CasillaDecimalFormatListener decimal_format_listener =
                new CasillaDecimalFormatListener(txt, max_length, numero_decimales, indicador_redondeo, cg);
        decimal_format_listener.setTipo_campo(tipo_campo);
        return decimal_format_listener;
    }

    private CasillaAlfanumericoFormatListener setListenerAlfanumerico(TextField txt, int max_length, int tipo_campo) {
        CasillaAlfanumericoFormatListener alfanumericoFormatListener
                = new CasillaAlfanumericoFormatListener(txt, max_length);
        alfanumericoFormatListener.setTipo_campo(tipo_campo);
        return alfanumericoFormatListener;
    }

    /**
     * Conditions 1 to 5 compare against valor_casilla_condicion: 1 is <, 2 is <=, 3 is >, 4 is >=
     * and 5 is equal. Conditions 6 to 10 compare against zero and ignore the second value: 6 is >
     * 0, 7 is >= 0, 8 is < 0, 9 is <= 0 and 10 is = 0. compareTo ignores scale, so 1.0 equals
     * 1.00. Unknown codes return false.
     */
    public boolean cumpleListaCondicion(BigDecimal valor_casilla, BigDecimal valor_casilla_condicion, int condicion) {

        switch (condicion) {
            case 1:
                return valor_casilla.compareTo(valor_casilla_condicion) == -1;
            case 2:
                return valor_casilla.compareTo(valor_casilla_condicion) == -1 || valor_casilla.compareTo(valor_casilla_condicion) == 0;
            case 3:
                return valor_casilla.compareTo(valor_casilla_condicion) == 1;
            case 4:
                return valor_casilla.compareTo(valor_casilla_condicion) == 1 || valor_casilla.compareTo(valor_casilla_condicion) == 0;
            case 5:
                return valor_casilla.compareTo(valor_casilla_condicion) == 0;
            case 6:
                return valor_casilla.compareTo(BigDecimal.ZERO) == 1;
            case 7:
                return valor_casilla.compareTo(BigDecimal.ZERO) == 1 || valor_casilla.compareTo(BigDecimal.ZERO) == 0;
            case 8:
                return valor_casilla.compareTo(BigDecimal.ZERO) == -1;
            case 9:
                return valor_casilla.compareTo(BigDecimal.ZERO) == -1 || valor_casilla.compareTo(BigDecimal.ZERO) == 0;
            case 10:
                return valor_casilla.compareTo(BigDecimal.ZERO) == 0;
            default:
                return false;
        }
    }

    /**
     * The list is loaded on first use and kept. If loading throws, the field stays null and the
     * next call tries again. Callers get a read-only view.
     */
    public List<WSErrorFormulario> getListErrorFormulario() throws Exception {
        if (listErrorFormulario == null) {
            listErrorFormulario = getErrorFormularioDao().extraerTodoErrorFormulariosCasteado();
        }
        return Collections.unmodifiableList(listErrorFormulario);
    }

    /**
     * Returns the description of the first error whose CodErr equals indice, or null when there is
     * no match. One non-numeric CodErr ends the search with null, even if a later entry would
     * match.
     */
    public String getMensajeErrorAsociado(int indice) {
        try {
            for (WSErrorFormulario ef : getListErrorFormulario()) {
                if (Integer.parseInt(ef.getCodErr()) == indice) {
                    return ef.getDesErr();
                }
            }
        } catch (ExceptionBD | NumberFormatException e) {
            LOGGER.error("NO EXISTEN DATOS PARA :ERROR FORMULARIO:" + Util.getStackTraceFromException(e));
        } catch (Exception e) {
            LOGGER.error("ERROR AL PROCESAR INFORMACION EN DATA DE LA TABLA :ERROR FORMULARIO:" + Util.getStackTraceFromException(e));
        }
        return null;
    }

    /**
     * Turns a period "MM/YYYY" into "YYYY-MM". Any text without exactly one slash gives null.
     */
    private String getFechaPeriodo_YYYY_MM_GUION() {
        String[] fecha = TextFormat.getTextFormat(txt_casilla_007).split("/");
        if (fecha != null && fecha.length == 2) {
            return fecha[1] + "-" + fecha[0];
        }
        return null;
    }

    /**
     * Same split as above, but the result has no separator: "MM/YYYY" becomes "YYYYMM".
     */
    public String getFechaPeriodo_YYYYMM() {
        String[] fecha = TextFormat.getTextFormat(txt_casilla_007).split("/");
        if (fecha != null && fecha.length == 2) {
            return fecha[1] + "" + fecha[0];
        }
        return null;
    }

    /**
     * Reading the period can write it. An empty casilla 007 is filled with the month before the
     * current system date and avanzarAnio is hidden. Calendar.add rolls the year back, so in
     * January the field is set to December of the previous year.
     */
    private Date getFechaPeriodoTributario() {
        String fecha = TextFormat.getTextFormat(txt_casilla_007);
        if (fecha == null || fecha.trim().length() == 0) {
            Calendar f = GregorianCalendar.getInstance();
            f.setTime(new Date());
            f.add(Calendar.MONTH, -1);
            fecha = FechasConversor.MMYYYY_SLASH.convertirFechaToString(f.getTime());
            txt_casilla_007.setText(fecha);
            avanzarAnio.setVisible(false);
        }
        return FechasConversor.MMYYYY_SLASH.convertirFechaToDate(fecha);
    }

    private void setFechaPeriodo(LocalDate fecha) {
        // Uses the start of the day in the system zone so that formatting back in the same zone
        // keeps the same month.
        Instant ins = fecha.atStartOfDay().atZone(ZoneId.systemDefault()).toInstant();
        Date res = Date.from(ins);
        txt_casilla_007.setText(FechasConversor.MMYYYY_SLASH.convertirFechaToString(res));
    }

    private LocalDate getFechaPeriodo_BufferToLocalDate() {
        Date fecha = FechasConversor.MMYYYY_SLASH.convertirFechaToDate(periodo_buffer);
        return fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private LocalDate getFechaPeriodoTributarioToLocalDate() {
        Date fecha = getFechaPeriodoTributario();
        return fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private void seleccionarMesCalendario(int mes, boolean selccionMes) {

        if (selccionMes) {
            contenedorFechaPeriodo.setVisible(false);
            fondoContenedorFecha.setVisible(false);
        }

        String[] f = getFechaPeriodo_YYYY_MM_GUION().split("-");
        String anio;
        if (f != null && f.length > 1) {
            anio = f[0];
        } else {
            anio = anio_actual;
        }

        // Months are 1-based here: month 1 reads label index 0, so callers must pass 1 to 12.
        Label actual = mesesCalendario[mes - 1];

        // The same month already marked, in the same year, with a stored period, means nothing
        // changed, so the field is not rewritten and the validation does not run again.
        if (actual.getStyleClass().get(0).compareToIgnoreCase("calendarioSeleccionado_seleccionado") == 0
                && anio_actual.compareTo(anio) == 0 && periodo_buffer != null) {
            return;
        } else {
            // Keeps the field's previous text before it is overwritten with the new period.
            periodo_buffer = TextFormat.getTextFormat(txt_casilla_007);

            agregarClase("calendarioSeleccionado", mesesCalendario);

            StringBuilder fecha = new StringBuilder();
            // Pads to two digits, so month 3 gives "03/" followed by the year label and month 11
            // gives "11/".
            if (mes < 10) {
                fecha.append(VariablesEstaticas.NUMERO_0.getValor());
            }

            fecha.append(mes).append("/").append(lblAnioCalendario.getText());
            txt_casilla_007.setText(fecha.toString());
        }

        agregarClase("calendarioSeleccionado_seleccionado", actual);
        if (selccionMes) {
            try {

                // Without a connection, validation waits until the user accepts the notice; with
                // one, it runs at once.
                if (!VariablesGlobales.hayInternet()) {
                    try {
                        Callable accion_aceptar = () -> {
                            ejecutarSeleccionFecha();
                            return null;
                        };
                        Logica.mostrarMensaje(AppScreen.getTextoBundle("INF001"), IconoMensaje.INFO,
                                new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_aceptar);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }

                } else {
                    ejecutarSeleccionFecha();
                }

            } catch (Exception e) {
                LOGGER.error("ERROR AL VALIDAR LA FECHA SELECCIONADA:" + Util.getStackTraceFromException(e));
            }

        }

    }

    private void ejecutarSeleccionFecha() {
        // Runs on a worker thread; on failure the loading indicator is closed through
        // Platform.runLater because controls may only be touched on the JavaFX thread.
        AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {
            try {
                validateDatePicker007();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                Platform.runLater(() -> {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO,
                            true);
                });
            }
            return null;
        });
    }

    private void agregarClase(String clase, Label... lbl) {

        for (Label l : lbl) {
            // Clearing first leaves exactly one style class, so index 0 is the selection marker
            // read by seleccionarMesCalendario and activarMes.
            l.getStyleClass().clear();
            l.getStyleClass().add(clase);
        }
    }

    private void agregarEventoClickMes(Label... lbl) {
        // Starts at 1 so the first label passed maps to month 1.
        int c = 1;
        for (Label l : lbl) {
            // An anonymous handler with setMes stores each label's own month; a lambda could not
            // capture c because c changes in the loop.
            l.setOnMouseClicked(new EventHandler<MouseEvent>() {
                int mes = 1;

                private EventHandler setMes(int mes) {
                    this.mes = mes;
                    return this;
                }

                @Override
                public void handle(MouseEvent event) {
                    seleccionarMesCalendario(mes, true);
                }
            }.setMes(c));
            c++;
        }
    }

    private void siguienteAnio() {
        int anio_nuevo = Integer.parseInt(lblAnioCalendario.getText()) + 1;
        Calendar cal = new GregorianCalendar();

        // The year never goes past the current one; reaching it hides the forward arrow and limits
        // months to those up to the current month.
        if (anio_nuevo >= cal.get(Calendar.YEAR)) {
            avanzarAnio.setVisible(false);
            anio_nuevo = cal.get(Calendar.YEAR);
            activarMes(cal.get(Calendar.MONTH), anio_nuevo);
        } else {
            avanzarAnio.setVisible(true);
        }

        anio_actual = anio_nuevo + "";
        lblAnioCalendario.setText(anio_actual);
    }

    private void activarMes(int limite, int anio_nuevo) {
        // years before the current one have every month enabled
        Calendar f = GregorianCalendar.getInstance();
        if (anio_nuevo < f.get(Calendar.YEAR)) {
            // A limit of 12 enables all twelve labels, indexes 0 to 11.
            limite = 12;
            avanzarAnio.setVisible(true);
        } else {
            avanzarAnio.setVisible(false);
        }

        int c = 0;
        for (Label mes : mesesCalendario) {
            // Index c is 0-based and compared with a 0-based month, so with limite 2 (March from
            // Calendar.MONTH) labels 0 to 2 are enabled and the rest are greyed.
            mes.setDisable(c > limite);

            if (c <= limite) {
                if (mes.getStyleClass().get(0) != null
                        && mes.getStyleClass().get(0).compareTo("calendarioSeleccionado_seleccionado") == 0) {
                    mes.setStyle("-fx-text-fill: white;");
                } else {
                    mes.setStyle("-fx-text-fill: black;");
                }
            } else {
                mes.setStyle("-fx-text-fill: #ccc; ");
            }
            c++;
        }

    }

    private void anteriorAnio() {
        avanzarAnio.setVisible(true);
        activarMes(12, Integer.parseInt(lblAnioCalendario.getText()) - 1);
        anio_actual = "" + (Integer.parseInt(lblAnioCalendario.getText()) - 1);
        lblAnioCalendario.setText(anio_actual);

    }

    private void verCalendario() {
        boolean inicia = false;
        if (TextFormat.getTextFormat(txt_casilla_007).isEmpty()) {
            inicia = true;
        }

        String fecha = FechasConversor.MMYYYY_SLASH.convertirFechaToString(getFechaPeriodoTributario());

        String anio = fecha.split("/")[1];
        String mes = fecha.split("/")[0];

        anio_actual = anio;
        lblAnioCalendario.setText(anio);

        // Passing false marks the month without hiding the popup or starting validation.
        seleccionarMesCalendario(Integer.parseInt(mes), false);

        activarMes(GregorianCalendar.getInstance().get(Calendar.MONTH), Integer.parseInt(anio));

        // Must follow the month selection, which sets periodo_buffer; an empty field leaves it
        // null so the early return in seleccionarMesCalendario does not apply.
        if (inicia) {
            periodo_buffer = null;
        } else {
            periodo_buffer = fecha;
        }

        Bounds pos = txt_casilla_007.getBoundsInParent();

        fondoContenedorFecha.setVisible(true);
        contenedorFechaPeriodo.setVisible(true);
        // Places the popup at the field's lower-right corner, 30 px further down.
        contenedorFechaPeriodo.setTranslateX(pos.getMaxX());
        contenedorFechaPeriodo.setTranslateY(pos.getMaxY() + 30);
    }

    @FXML
    public void clickCerrarFondo() {
        fondoContenedorFecha.setVisible(false);
        contenedorFechaPeriodo.setVisible(false);
        // Closing without a confirmed selection empties the period field.
        if (!inicioSeleccion) {
            txt_casilla_007.setText("");
        }
    }

    private void cargarProperties() {

        try {
            getFormularioServicio();
            System.out.println("::::: INFORMACION_FORMULARIO: " + Constantes.MANEJADOR_JSON.toJson(INFORMACION_FORMULARIO));
            System.out.println(":::::::: " + Constantes.MANEJADOR_JSON.toJson(getFormularioServicio()));

            // Validity dates arrive as numbers and are turned into LocalDate in the system time
            // zone.
            LocalDate fecha_fin_vigencia = FechasConversor.YYYYMMDD_SLASH
                    .convertirFechaToDate(Long.valueOf(getFormularioServicio().getFecFinVig())).toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate fecha_inicio_version = FechasConversor.YYYYMMDD_SLASH
                    .convertirFechaToDate(Long.valueOf(getFormularioServicio().getFecIniVig())).toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();

            // A non-zero indicator means true; a non-numeric value throws and ends in
            // reiniciarSession.
            DataContribuyente.getInstance().setLibroElectronico(Integer.parseInt(getFormularioServicio().getIndValLe()) != 0);
            DataContribuyente.getInstance().setValidacion_ruc(getParametroUsuarioContenido().getVal_ruc() != 0);
            DataContribuyente.getInstance().setNumeroZona(Integer.parseInt(VariablesGlobales.getDatosUsuario().getNum_zona()));
            DataContribuyente.getInstance().setFechaVigenciaFormulario621(fecha_fin_vigencia);

            // fecha para determinar el calendarioMinimo
            // actualmente se obtiene por la fecha de inicio vigencia
            DataContribuyente.getInstance().setFechaMinima(fecha_inicio_version);
            DataContribuyente.getInstance().setTipo(VariablesGlobales.getDatosUsuario().getCodTipo());
            DataContribuyente.getInstance().setInf_conUbigeo(VariablesGlobales.getDatosUsuario().getDdpUbigeo());
            DataContribuyente.getInstance().setDependencia(VariablesGlobales.getDatosUsuario().getIndiDependencia());
            DataContribuyente.getInstance().setIndicadorAgente(VariablesGlobales.getDatosUsuario().getIndAgente());

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            reiniciarSession();
        }

    }

    private void reiniciarSession() {
        // Everything runs on the JavaFX thread: loading is closed before the modal is shown, and
        // closing the session is queued again only after the user accepts.
        Platform.runLater(() -> {
            AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);

            Callable accion_aceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController().cerrarSession();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });

                return null;
            };

            try {
                Logica.mostrarMensajeModal(AppScreen.getTextoBundle("MENSAJE_NO_CARGADO_CORRECTAMENTE_SESSION"),
                        IconoMensaje.WARN, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_aceptar);
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }

        });

    }

    private boolean verificarTributoAfecto(String tributo) {
        AtomicBoolean estaAfecto = new AtomicBoolean(false);
        try {
            // Comparison ignores case and stops at the first match; an exception is logged and the
            // result stays false.
            listTributosAfecto.stream().filter((regimenTributo) -> {
                return tributo.equalsIgnoreCase(regimenTributo);
            }).limit(1).forEach((reg) -> {
                estaAfecto.set(true);
            });
        } catch (Exception e) {
            LOGGER.error("-------------error verificando tributo afecto:" + Util.getStackTraceFromException(e));
        }
        return estaAfecto.get();
    }

    private void toolTipText(String Mensaje, Button button) {
        try {

            Label conceptolabel = new Label(Mensaje);
            Tooltip tooltip = new Tooltip(conceptolabel.getText());
            tooltip.getStyleClass().add("ttipMensajes");

            Bounds boundsInScreen = button.localToScreen(button.getBoundsInLocal());
            // Left edge moved in by a twentieth of its own value, so minX 400 gives 380; the top
            // is the button's bottom edge.
            mostrarMensajeTooltip(button, tooltip, boundsInScreen.getMinX() - boundsInScreen.getMinX() / 20,
                    boundsInScreen.getMaxY());

        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
    }

    public void mostrarMensajeTooltip(final Node node, final Tooltip tooltip, double x, double y) {

        // These setters replace any handler already on the node; while dragging, the tooltip
        // appears 4 px right of and below the pointer, in screen coordinates built from scene,
        // scene-in-window and window offsets.
        node.setOnMouseDragOver((MouseEvent evento) -> {
            if (!tooltip.isShowing()) {
                double mouseSceneX = evento.getSceneX();
                double mouseSceneY = evento.getSceneY();
                double posX = mouseSceneX + node.getScene().getX() + node.getScene().getWindow().getX();
                double posY = mouseSceneY + node.getScene().getY() + node.getScene().getWindow().getY();
                tooltip.show(node, posX + 4, posY + 4);
            }
        });

        node.setOnMouseExited((MouseEvent evento) -> {
            tooltip.hide();
        });

        // Shown at once at the given screen position unless already visible.
        if (!tooltip.isShowing()) {
            tooltip.show(node, x, y);
        }
    }

    public boolean isVisiblePopDialog() {
        // Reports only the first popup; the second has its own container.
        return pop_up_content_principal.isVisible();
    }

    public void ejecutarLimpiarFormulario(boolean disabled) {

        limpiarTextField(anchor_princ_ventas);
        limpiarTextField(anchor_princ_compras);
        limpiarTextField(anchor_princ_ivap);
        limpiarTextField(anchor_princ_renta);
        limpiarTextField(anchor_princ_simplificada);
        limpiarTextField(anchor_princ_dete_deuda);

        resumenCasillaContenido = null;

        resumen_Casilla = false;
        edit_315 = false;

        valor315cache = null;
        fechaSistemaRegistro = null;
        ingresosNetos = null;

        // The map is final, so it is emptied rather than replaced.
        tributosAlternosAll.clear();

        LogicaControls.propsRegion(new Region[] { txt_casilla_888_si, txt_casilla_888_no, txt_casilla_887_010101, txt_casilla_887_010101C,
                txt_casilla_867_010106, txt_casilla_861_030301, txt_casilla_861_031101, txt_casilla_861_034101, txt_casilla_861_033101,
                txt_casilla_861_030301C, txt_casilla_866_si, txt_casilla_866_no, txt_casilla_861_031201 }, disabled, null, null);

        // limpiar ************grupo pregunta 1 de inicio de actividades
        if (bgr1.getSelectedToggle() != null) {
            bgr1.getSelectedToggle().setSelected(false);
            desactivarPregunta12MesesInicio(true);
        }

        if (bgr2.getSelectedToggle() != null) {
            bgr2.getSelectedToggle().setSelected(false);
        }

        if (bgr3.getSelectedToggle() != null) {
            bgr3.getSelectedToggle().setSelected(false);
        }

        if (bgr411.getSelectedToggle() != null) {
            bgr411.getSelectedToggle().setSelected(false);
        }

        limpiarControlesRenta();

        txt_casilla_895.setDisable(true);
        txt_casilla_886.setDisable(true);

        aceptarMensajeINF008();

        try {
            // Cached views for these boxes are dropped so they load again; failures are only
            // logged.
            AppScreen.eliminarInterfaz(RutasFormulario.PATH_CASILLA_685.getRuta());
            AppScreen.eliminarInterfaz(RutasFormulario.PATH_CASILLA_687.getRuta());

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void setDialogComponent(AnchorPane parent) {
        // The popup holds a single child; any earlier one is removed.
        pop_up_content.getChildren().clear();
        pop_up_content.getChildren().add(parent);
    }

    public void setDialogComponent2(AnchorPane parent) {
        pop_up_content2.getChildren().clear();
        pop_up_content2.getChildren().add(parent);
    }

    @FXML
    public void closePopDialog2() {
        pop_up_content2_principal.setVisible(false);
        pop_up_background2.setVisible(false);
    }

    public void mensajeBotonAnterior() {

        String s189 = TextFormat.getTextFormat(txt_casilla_189);
        String s345 = TextFormat.getTextFormat(txt_casilla_345);
        String s307 = TextFormat.getTextFormat(txt_casilla_307);

        boolean b189 = Util.esDouble(s189);
        boolean b345 = Util.esDouble(s345);
        boolean b307 = Util.esDouble(s307);

        if (tab_det_dec_igv.isSelected()) {
            if (!b189) {
                try {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_189_OBLIGATORIA"), IconoMensaje.WARN);
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }

        } else if (tab_det_dec_ivap.isSelected()) {
            if (!b345) {
                try {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_345_OBLIGATORIA"), IconoMensaje.WARN);
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }

        } else if (tab_det_dec_renta.isSelected() && !b307) {
            try {
                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_307_OBLIGATORIA"), IconoMensaje.WARN);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    private void mostrarCasillasRequeridas() {
        System.out.println("\n\ncasillasRequeridas");
        LOGGER.info("VERIFICANDO CASSILLAS REQUERIDAS");
        // A null list is reported as zero required boxes.
        if (OperacionCasilla.getCamposRequeridos() != null) {
            LOGGER.info("TOTAL DE REQUERIDOS: " + OperacionCasilla.getCamposRequeridos().length);
        } else {
            LOGGER.info("TOTAL DE REQUERIDOS: 0");
        }

    }
	
	
	/**
	 * Removes the backup that was offered for recovery. The reference is cleared only after a
	 * successful removal, so a failed call can be retried and a repeated call does nothing.
	 */
	public void eliminarElementoDatoFormularioPreliminar()
	{
		if(elementoEliminarPreliminar!=null)
		{
			try
			{
				getDatoFormularioDAO().removerDatoFormulario(elementoEliminarPreliminar);
				elementoEliminarPreliminar = null;
			}
			catch (Exception e)
			{
				LOGGER.error("NO SE PUDO ELIMINAR EL AUTOGUARDADO");
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@FXML
	private void recuperarPreliminar()
	{
		mostrarCasillasRequeridas();
		if (datoFormulario != null)
		{
			try
			{
				// Disabled as soon as a backup exists for the form. This method never enables it
				// again.
				btn_recuperar_preliminar.setDisable(true);
				DatoFormulario df = new DatoFormulario(0);
				df.setInd_estado(EstadoDatoFormulario.COPIA_SEGURIDAD);
				df.setPer_tributario(this.getFechaPeriodo_YYYY_MM_GUION());
				System.out.println("... recuperando preliminar... ");
				// Looks up the backup copy for the current period. The DAO method name says it
				// also drops older copies, so only one is offered.
				final DatoFormulario elementoExistenteRecuperarPreliminar = getDatoFormularioDAO().extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(df);
				if (elementoExistenteRecuperarPreliminar != null)
				{
					Callable<Void> accion_no = () ->
					{
						// Declining only clears the dialog. The backup stays in place and the
						// button stays disabled.
						Platform.runLater(() -> Logica.clearPopDialogoPrincipal());
						return null;
					};

					Callable<Void> accion_si = () ->
					{
						// The accepted recovery is started from a worker task, but all UI work is
						// posted back to the FX thread.
						AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() ->
						{
							Platform.runLater(() ->
							{
								try
								{
									AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_RECUPERACION_PRELIMINAL"), FinalizacionCargando.EXPORTANDO_PDF_PROCESO);
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								boolean diferencias = false;
								// Set before any comparison runs, so the backup is marked for
								// removal even when differences are found and nothing is loaded.
								elementoEliminarPreliminar = elementoExistenteRecuperarPreliminar;
								Map<String, String> infor = (Map<String, String>) Constantes.MANEJADOR_JSON.fromJson(elementoExistenteRecuperarPreliminar.getArc_contenido(), new TypeToken<Map<String, String>>()
								{
								}.getType());
								RespuestaBean<WSUsuarioUbigeo> informacionUsuario = null;
								RespuestaBean<WSDatosPeriodo> dat_per = null;
								String nuevoIndicadorTipoMoneda = null;
								try
								{
									if (infor.get("datos_periodo") != null)
									{
										dat_per = (RespuestaBean<WSDatosPeriodo>) Constantes.MANEJADOR_JSON.fromJson(infor.get("datos_periodo"), new TypeToken<RespuestaBean<WSDatosPeriodo>>()
										{
										}.getType());
									} 
									// Null-mismatch test: this fails only when exactly one side is
									// null. Both null or both present passes.
									if (dat_per == null ? getDatosPeriodo() != null : getDatosPeriodo() == null)
									{
										throw new Exception("DIFERENCIA");
									}

									List<String> tributosActuales = null, tributosRecuperados = null;

									if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null)
									{
										tributosActuales = listTributosAfecto;
									}

									if (infor.get("tributo_afectacion") != null)
									{
										String val_tamanio = getContenidoAutoguardado().get("tamano");
										tributosRecuperados = (List<String>) Constantes.MANEJADOR_JSON.fromJson(infor.get("tributo_afectacion"), List.class);
									}

									if (tributosActuales == null ? tributosRecuperados != null : tributosRecuperados == null)
									{
										throw new Exception("DIFERENCIA");
									}
									// Every current tribute must appear in the recovered list,
									// compared case-insensitively. Extra recovered tributes are
									// tolerated. For example, current [A,B] against recovered
									// [a,b,c] passes, but current [A,D] fails.
									if(tributosRecuperados!=null)
									{
										for (String t1 : tributosActuales)
										{
											boolean existe = false;
											for (String t2 : tributosRecuperados)
											{
												if (t1.equalsIgnoreCase(t2))
												{
													existe = true;
												}
											}
											if (!existe)
											{
												throw new Exception("DIFERENCIA");
											}
										}
									}

									// If the currency service throws, the new indicator stays
									// null. That counts as a difference whenever a current
									// indicator is set.
									try
									{
										nuevoIndicadorTipoMoneda = consumirIndicadorTipoMoneda().getResultado();
									}
									catch (Exception e1)
									{
										LOGGER.error(Util.getStackTraceFromException(e1));
									}

									if (indicadorTipoMoneda == null ? nuevoIndicadorTipoMoneda != null : nuevoIndicadorTipoMoneda == null)
									{
										throw new Exception("DIFERENCIA");
									} 
									else
									{
										if (nuevoIndicadorTipoMoneda != null)
										{
											// A changed indicator only counts as a difference when
											// the current currency is dollars. Other currencies
											// only need both sides to be non-null.
											if (indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda()))
											{
												if(!indicadorTipoMoneda.equalsIgnoreCase(nuevoIndicadorTipoMoneda))
												{
													throw new Exception("DIFERENCIA");
												}
											} 
										}
									}

									// When either declaration type is null, both must be the same
									// reference. Otherwise their codes must match, ignoring case.
									if (getDatosPeriodo().getResultado().getTipoDeclaracion() == null || dat_per.getResultado().getTipoDeclaracion() == null)
									{
										if (dat_per.getResultado().getTipoDeclaracion() != getDatosPeriodo().getResultado().getTipoDeclaracion()
												|| (dat_per.getResultado().getTipoDeclaracion().getCodigo() == null ? getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo() != null : !dat_per.getResultado().getTipoDeclaracion().getCodigo().equalsIgnoreCase(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo())))
										{
											throw new Exception("DIFERENCIA");
										}
									} 
									else
									{
										if (dat_per.getResultado().getTipoDeclaracion().getCodigo() == null ? getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo() != null : !dat_per.getResultado().getTipoDeclaracion().getCodigo().equalsIgnoreCase(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo()))
										{
											throw new Exception("DIFERENCIA");
										}
									}
									// A failure here is only logged. With no response, the size
									// and ubigeo checks below are skipped.
									try
									{
										informacionUsuario = ManejadorConsumoServicios.getServicioRespuesta(
												AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_UBIGEO, new WSHeader[]
												{ HeaderServicios.IDCACHE.toHeader(VariablesGlobales.getDatosUsuario().getIdCache()),
														HeaderServicios.IDFORMULARIO.toHeader("*MENU*") }),
												new TypeToken<RespuestaBean<WSUsuarioUbigeo>>()
												{
												}, new WSParametro[0]);
									}
									catch (Exception e1)
									{
										LOGGER.error(Util.getStackTraceFromException(e1));
									}
									int tamanioContribuyente = getTamanioContribuyente();
									if (informacionUsuario != null && informacionUsuario.getResultado() != null && informacionUsuario.getResultado().getDdp() != null && informacionUsuario.getResultado().getDdp().getDdpNumreg() != null
											&& VariablesGlobales.getDatosUsuario().getDdpUbigeo() != null)
									{

										// The contributor size is the last digit of DdpNumreg. For
										// example, "10203" gives 3. This must equal the current
										// size and the ubigeo must match, ignoring case.
										int ult = informacionUsuario.getResultado().getDdp().getDdpNumreg().length();
										int nuevoTamanioContribuyente = Integer.parseInt(informacionUsuario.getResultado().getDdp().getDdpNumreg().charAt(ult - 1) + "");
										if (tamanioContribuyente != nuevoTamanioContribuyente)
										{
											throw new Exception("DIFERENCIA");
										} 
										else if (!VariablesGlobales.getDatosUsuario().getDdpUbigeo().equalsIgnoreCase(informacionUsuario.getResultado().getDdp().getDdpUbigeo()))
										{
											throw new Exception("DIFERENCIA");
										}
									}
								}
								catch (Exception e1)
								{
									// Only the "DIFERENCIA" marker turns on the warning. Any other
									// exception is only logged, and the recovery goes ahead with
									// diferencias false.
									if ("DIFERENCIA".equalsIgnoreCase(e1.getMessage()))
									{
										diferencias = true;
									}
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								try
								{
									if (diferencias)
									{
										Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_INFORMACION_PRE_GRABADA"), IconoMensaje.WARN);
									} 
									else
									{
										// The recovered JSON replaces the form content before
										// cargarInformacion reloads the fields from it.
										getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(infor));
										cargarInformacion(true);
										editantoRecuperando = true;
										System.out.println("::: edtandoRecuperando: "+editantoRecuperando);
										System.out.println("=== "+txt_casilla_886.getValue());

										seleccionarMoneda_validacionRecuperacionEdicion();
										
										txt_casilla_866_si.requestFocus();
										btn_recuperar_preliminar.setDisable(true);
										countRecuperaPreliminar = 1;
										processJsonDefinicionCasilla();
										Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_RECUPERACION_PRELIMINAL_FIN"), IconoMensaje.INFO);
									}
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
								try
								{
									// Runs on every path, so the loading indicator opened above is
									// always closed.
									AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.EXPORTANDO_PDF_TERMINO, true);
								}
								catch (Exception e1)
								{
									LOGGER.error(Util.getStackTraceFromException(e1));
								}
							});
							return null;
						});
						return null;
					};
					if(elementoExistenteRecuperarPreliminar!=null)
					{
						// "[-]" is escaped for replaceAll. The placeholder in the message becomes
						// the backup's last update time.
						Logica.mostrarMensaje(AppScreen.getTextoBundle("INF009_SI").replaceAll("\\[-\\]", FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(elementoExistenteRecuperarPreliminar.getFec_actualizacion())), IconoMensaje.WARN, new String[]
						{ AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO") }, accion_si, accion_no);
					}
					else
					{
						Logica.mostrarMensaje(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN, new String[]
						{ AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_no);
					}
				} 
				else
				{
					try
					{
						Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN);
					}
					catch (Exception e)
					{
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				}
			}
			catch (Exception e)
			{
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		} 
		else
		{
			try
			{
				Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("INF009_NO"), IconoMensaje.WARN);
			}
			catch (Exception e)
			{
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
	}
	
	/**
	 * Loads the saved content into the shared autosave map. Returns true when the declaration
	 * type, ubigeo, size and retention flag all match and at least one saved tribute passes
	 * verificarTributoAfecto. The map is cleared only on true. An empty list, missing tributes or
	 * any exception gives false.
	 */
	@SuppressWarnings("unchecked")
	private boolean validarInformacionPreGrabada(DatoFormulario datoFormulario)
	{
		try
		{
			getContenidoAutoguardado().clear();
			setContenidoAutoguardado((Map<String, String>) Constantes.MANEJADOR_JSON.fromJson(datoFormulario.getArc_contenido(), new TypeToken<Map<String, String>>()
			{
			}.getType()));
			String ltributos = getContenidoAutoguardado().get("tributo_afectacion");
			if (ltributos != null)
			{
				String val_tamanio = getContenidoAutoguardado().get("tamano");
				List<String> listTribAfecto = (List<String>) Constantes.MANEJADOR_JSON.fromJson(ltributos, List.class);
				if (listTribAfecto != null && !listTribAfecto.isEmpty())
				{
					// Computed once because it does not depend on the tribute. A missing "tamano"
					// makes it false, and a non-numeric value throws.
					boolean otra_validacion = tipo_declaracion.equalsIgnoreCase(getContenidoAutoguardado().get("tipo_declaracion")) && VariablesGlobales.getDatosUsuario().getDdpUbigeo().equals(getContenidoAutoguardado().get("ubigeo")) && val_tamanio != null
							&& getTamanioContribuyente() == Integer.parseInt(val_tamanio) && ind_retenciones.equals(getContenidoAutoguardado().get("retencion"));
					for (String tri : listTribAfecto)
					{
						if (verificarTributoAfecto(tri) && otra_validacion)
						{
							/* Un tributo validado sale de la logica y se procede a true */
							getContenidoAutoguardado().clear();
							return true;
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			LOGGER.error("PROBLEMAS AL VALIDAR LA INFORMACION PRE GRABADA:" + Util.getStackTraceFromException(e));
		}
		return false;
	}
	
	/**
	 * Moves all autosaves into backup state and prunes older backups for the period before loading
	 * memory state. If no form data results, an empty autosave record is stored and read back so
	 * that datoFormulario is set.
	 */
	private void verificarAutoguardadoPeriodo(String periodo)
	{
		try
		{
			// Must run before the lookup so the latest autosave is counted among the backups that
			// get pruned.
			getDatoFormularioDAO().actualizarTodoAutoguardadosEnCopiaDeSeguridad();
			DatoFormulario df = new DatoFormulario(0);
			df.setInd_estado(EstadoDatoFormulario.COPIA_SEGURIDAD);
			df.setPer_tributario(periodo);
			getDatoFormularioDAO().extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(df);
			setInformacioninMemoria();
			// No existe información en autoguardado - se procede a crear el registro
			if (datoFormulario == null)
			{
				/* Agregar nuevo */
				String json = ""; 
				getDatoFormularioDAO().agregarDatoFormulario(new DatoFormulario(null, json, EstadoDatoFormulario.AUTOGUARDADO, new Date(), getFormularioBD().getInd_version(), getFormularioBD().getNum_formulario(), periodo, new Date()), null);
				datoFormulario = getDatoFormularioDAO().extraerDatoFormularioInactivo();
			}

		} catch (Exception e)
		{
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
	
		
	@FXML
    private void exportarFormulario() {
        // Stays null unless the user picks a target file, so a cancelled dialog skips both the
        // success reset and the failure message below.
        Controlador fi = null;
        boolean error = false;
        try {
            // Parts joined with "_": form id, RUC, period YYYYMM, current timestamp with its "_"
            // and ":" removed, then the declaration type value; ".zip" is added when it is offered
            // as the file name.
            String defaultFileName = this.INFORMACION_FORMULARIO.getId() + "_" + VariablesGlobales.getDatosUsuario().getRUC() + "_" + this.getFechaPeriodo_YYYYMM() + "_" + FechasConversor.DDMMYYYY_GUION_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToString(new Date()).replaceAll("_", "").replaceAll(":", "") + "_" +this.txt_casilla_895.getValue();
            FileChooser fileChooser = new FileChooser();
            AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooser);
            fileChooser.setTitle("EXPORTAR");
            fileChooser.setInitialFileName(defaultFileName + ".zip");
            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Zip", "*.zip"));
            File arc = fileChooser.showSaveDialog(AppScreen.getEscenerioPrincipal());
            if (arc != null) {
                AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = arc.getAbsolutePath();
                // Stops autosave and clears the thread reference; inicializarHilo only starts a
                // new one while that reference is null.
                this.finalizarHilo();
                fi = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
                AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_EXPORTANDO_DATOS_ESPERE"), FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_PROCESO);
                Constantes.setArchivoTemporalPrincipal(arc.getAbsolutePath());
                
                // Order matters: pending previous payments and the flattened form data must be in
                // the autosave map before it is serialized, stored and read back for the export.
                this.actualizarPagosPreviosSeleccionados_En_DatosPeriodo();
                
                this.setInformacion2Plano();
                this.getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(this.getContenidoAutoguardado()));
                this.getDatoFormulario().setFec_actualizacion(new Date());
                this.getDatoFormularioDAO().actualizarDatoFormular(this.getDatoFormulario());
                Map<String, String> inforCasillas = new HashMap<String, String>();
                // A failing entry is logged and skipped, so the remaining casillas are still
                // exported.
                this.getContenidoAutoguardado().forEach((x, y) -> {
                    try {
                        // The prefix is stripped and a numeric rest is reparsed to drop leading
                        // zeros, e.g. "txt_casilla_007" becomes key "7"; a non-numeric rest is
                        // kept as is.
                        if (x.contains("txt_casilla_")) {
                            String cas = x.replaceAll("txt_casilla_", "");
                            if (Util.esNumero(cas)) {
                                cas = (Integer.parseInt(cas) + "");
                            }
                            inforCasillas.put(cas, y);
                        } else if (x.equalsIgnoreCase("tipo_declaracion")) {
                            inforCasillas.put(x, y);
                        }
                    } catch (Exception e) {
                    	LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });
                // Total debt is the sum of casillas 189, 307 and 345; empty or non-numeric ones
                // are skipped, e.g. 100 + 50.5 + empty gives 150.5. An exception keeps whatever
                // was summed before it.
                BigDecimal tot = new BigDecimal(VariablesEstaticas.NUMERO_0.getValor());
                try {
                    String val_189 = TextFormat.getTextFormat(this.txt_casilla_189);
                    String val_307 = TextFormat.getTextFormat(this.txt_casilla_307);
                    String val_345 = TextFormat.getTextFormat(this.txt_casilla_345);
                    if (Util.esNumero(val_189)) {
                    	tot = tot.add(new BigDecimal(val_189));
                    }
                    if (Util.esNumero(val_307)) {
                    	tot = tot.add(new BigDecimal(val_307));
                    }
                    if (Util.esNumero(val_345)) {
                    	tot = tot.add(new BigDecimal(val_345));
                    }
                } catch (Exception e) {
                	LOGGER.error(Util.getStackTraceFromException(e));
                }
                inforCasillas.put("totalDeuda", tot.toString());
                inforCasillas.put("detalleigv", this.getContenidoAutoguardado().get("detalleigv"));
                inforCasillas.put("tamanioContribuyente", this.getTamanioContribuyente() + "");
                String tipoDeclaracion = null;
                // Any missing link in the chain leaves the value null, and the key is still added
                // with that null.
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null && this.getDatosPeriodo().getResultado().getTipoDeclaracion() != null) {
                    tipoDeclaracion = this.getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo();
                }
                inforCasillas.put("tipoDeclaracion", tipoDeclaracion);
                inforCasillas.put("txt_casilla_861", this.codRegimenSeleccionado());
                
                // "pagosPreviosOriginal" is only present when the period data carries a payment
                // list.
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null && this.getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
                    inforCasillas.put("pagosPreviosOriginal", Constantes.MANEJADOR_JSON.toJson(this.getDatosPeriodo().getResultado().getListPagosPrevios()));
                }
                Map<String, Object> mapPagosPrevios = new HashMap<String, Object>();
                
                // IGV counts as selected when any toggle in bgr1 is chosen, regardless of which
                // one.
                boolean seleccionIgv = this.bgr1.getSelectedToggle() != null;
                boolean seleccionIvap = this.txt_casilla_867_010106.isSelected();
                boolean seleccionRenta = this.bgr3.getSelectedToggle() != null;
                
                // IGV payments are read from the casilla 185 dialog only when IGV is selected and
                // that casilla has text.
                if(seleccionIgv && TextFormat.getTextFormat(this.txt_casilla_185) != null && !TextFormat.getTextFormat(this.txt_casilla_185).isEmpty()) {
                	 CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                	 List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);
                	 mapPagosPrevios.put(Tributos.TRIBUTO_IGV.toString(), listPagosPrevio);
                }
                
                if(seleccionRenta && TextFormat.getTextFormat(this.txt_casilla_317) != null && !TextFormat.getTextFormat(this.txt_casilla_317).isEmpty()) {
                	CDialogC185 c317 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_317).getController();
               	 	List<PagoPrevioCheck> listPagosPrevio = c317.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);
               	 	mapPagosPrevios.put(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), listPagosPrevio);
                }
                
                // IVAP payments come from the casilla 342 dialog, keyed by the IVAP tribute.
                if(seleccionIvap && TextFormat.getTextFormat(this.txt_casilla_342) != null && !TextFormat.getTextFormat(this.txt_casilla_342).isEmpty()) {
                	CDialogC185 c342 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_342).getController();
               	 	List<PagoPrevioCheck> listPagosPrevio = c342.getPagosPrevios(Tributos.TRIBUTO_IVAP);
               	 	mapPagosPrevios.put(Tributos.TRIBUTO_IVAP.toString(), listPagosPrevio);
                }
                
                // Keyed by the tribute's toString; with no selection an empty map is serialized.
                inforCasillas.put("pagosPreviosFinal", Constantes.MANEJADOR_JSON.toJson(mapPagosPrevios));
                inforCasillas.put("tipo_moneda", this.indicadorTipoMoneda);
                Map<String, String> datosUsuario = new HashMap<String, String>();
                datosUsuario.put("numRUC", VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNumRUC());
                datosUsuario.put("ddpUbigeo", VariablesGlobales.getDatosUsuario().getDdpUbigeo());
                RespuestaFormularioExport<Map<String, String>> respuestaFormularioExport = new RespuestaFormularioExport<Map<String, String>>(datosUsuario, this.INFORMACION_FORMULARIO, inforCasillas);
                
                // The exported content is encrypted with a key derived from the RUC and form id, then zipped
                File tmp = File.createTempFile("tmp_exp", ".sunat");
                // The temporary file is removed only when the JVM exits, not after zipping.
                tmp.deleteOnExit();
                String[] claves = EncriptadoAES.getKey(VariablesGlobales.getDatosUsuario().getRUC(), this.INFORMACION_FORMULARIO.getId());
                try (FileWriter f = new FileWriter(tmp)) {
                    f.write(EncriptadoAES.encriptar(claves[0], claves[1], Constantes.MANEJADOR_JSON.toJson(respuestaFormularioExport)));
                }
                // The zip holds a single entry named "contenido.sunat".
                AppScreen.FUNCIONES_GENERALES.zipearArchivo(tmp, arc, "contenido.sunat");
                // The state becomes EXPORTADO only after the zip is written; an earlier exception
                // leaves the stored state unchanged.
                if (this.datoFormulario != null) {
                    this.datoFormulario.setInd_estado(EstadoDatoFormulario.EXPORTADO);
                    this.datoFormulario.setFec_actualizacion(new Date());
                    this.getDatoFormularioDAO().actualizarDatoFormular(this.datoFormulario);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the export path ends in the failure message instead of the reset.
            error = true;
            LOGGER.error("NO SE PUDO EXPORTAR LA INFORMACION:" + Util.getStackTraceFromException(e));
        }
        try {
            if (!error) {
                // The reset runs only when a file was chosen and no exception occurred.
                if (fi != null) {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_TERMINO, true);
                    // UI changes are queued to the JavaFX thread after the loading screen is
                    // closed; an exception there is only logged.
                    Platform.runLater(() -> {
                    	try {
                        this.cambiarTabaSinValidar(this.tab_inf_gen, 0);
                        this.ejecutarLimpiarFormulario(true);
                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        this.btn_recuperar_preliminar.setDisable(true);
                      
                        this.txt_casilla_007.setText("");
                        // With the selection flag cleared the first "next" button is disabled
                        // until a new selection is made.
                        this.inicioSeleccion = false;
                        this.btn_principal_siguiente1.setDisable(!this.inicioSeleccion);
                        
                        // Hides child index 1 of the general information box, keeping it in
                        // informacion_general_hidden.
                        LogicaControls.hidenComponentPane(this.informacion_general_vbox, new int[]{1}, this.informacion_general_hidden);
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_EXPORTO_CORRECTAMENTE_FORMULARIO"), IconoMensaje.CORRECTO);
                        this.txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        this.setInformacionTotalAIntegrador(null);
                    	}catch (Exception e) {
                    		LOGGER.error(Util.getStackTraceFromException(e));
						}
                    });
                }
            	
            } else {
                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_EXPORTO_FALLIDO_FORMULARIO"), IconoMensaje.ERROR);
            }
        }
        catch (Exception ex) {
            LOGGER.error("NO SE PUDO FINALIZAR CARGANDO:" + Util.getStackTraceFromException(ex));
        }
    }

	/**
	 * Moves to the tab without any validation and records the given index as the current main tab.
	 */
	private void cambiarTabaSinValidar(Tab pane, int indice_tab) throws Exception {
		this.tabPrincipalSeleccion = indice_tab;
		pane.getTabPane().getSelectionModel().select(pane);
	}

	public void eliminarInterfaces() {
		AppScreen.limpiarInterfaces();
	}

	/**
	 * Errors while stopping are logged; the reference is nulled either way so a later
	 * inicializarHilo can create a new thread.
	 */
	public void finalizarHilo() {
		try {
			if (this.hiloAutoguardado != null) {
				this.hiloAutoguardado.finalizarHilo();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		this.hiloAutoguardado = null;
	}

	public void reiniciarData() {}

	/**
	 * A non-numeric autosave indicator throws NumberFormatException, which is logged and no thread
	 * is started; the call does nothing before inicio_sistema is set.
	 */
	public void inicializarHilo() {
		try {
			// Autosave only runs when the form service enables it
			if (this.inicio_sistema && this.hiloAutoguardado == null && Integer.parseInt(this.getFormularioServicio().getIndAutograb()) == 1) {
				this.getHiloAutoguardado().inicializarHilo();
			}
		} catch (NumberFormatException e) {
			LOGGER.error("ERROR AL INICIALIZAR HILO :: NUMBERFORMAT:" + Util.getStackTraceFromException(e));
		} catch (Exception ex) {
			LOGGER.error("ERROR AL INICIALIZAR HILO ::" + Util.getStackTraceFromException(ex));
		}
	}

	/**
	 * Only visible fields with non-empty text are stored, keyed by control id; a hidden or emptied
	 * field leaves any earlier entry for that id in the map.
	 */
	private void setDatoTextInMap(TextField txt) {
		try {
			if (txt.isVisible() && Util.esTextoNoVacio(TextFormat.getTextFormat(txt))) {
				this.getContenidoAutoguardado().put(txt.getId(), TextFormat.getTextFormat(txt));
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO EXTRAER LA INFORMACION E INGRESARLO EN MEMORIA:" + Util.getStackTraceFromException(e));
		}
	}
	
	// Vuelca los valores actuales del formulario y de sus dialogos al mapa de autoguardado
	private void setInformacion2Plano() {
		try {
			// The map is rebuilt from scratch on every call, so keys from a branch that no longer
			// applies (simplified versus complete, regime not chosen, 867 not selected) do not
			// survive from an earlier save.
			getContenidoAutoguardado().clear();
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			if (txt_casilla_895.getValue()!=null)
				getContenidoAutoguardado().put(txt_casilla_895.getId(), txt_casilla_895.getValue().getIdTipoDeclaracion()+"");
			if (txt_casilla_886.getValue()!=null)
			getContenidoAutoguardado().put(txt_casilla_886.getId(), txt_casilla_886.getValue().getIdentificador());
			
			getContenidoAutoguardado().put(txt_casilla_007.getId(), TextFormat.getTextFormat(txt_casilla_007));
			// This key is always written with the fixed value "02", whatever the form state.
			getContenidoAutoguardado().put("txt_casilla_896", "02");
			
			// A radio group is recorded only when one of its buttons is selected; the value is "1"
			// when the "si" button is chosen and "0" otherwise.
			if (bgr411.getSelectedToggle() != null) {
				String valor866 = "0";
				if (txt_casilla_866_si.isSelected()) {
					valor866 = "1";
				}
				setputRadiosButton(bgr411, null, valor866);
			}
			
			if (bgr1.getSelectedToggle() != null) {
				String valor887 = "0";
				if (txt_casilla_887_010101C.isSelected()) {
					valor887 = "1";
				}
				setputRadiosButton(bgr1, null, valor887);	
			}
			
			if (bgr2.getSelectedToggle() != null) {
				setputRadiosButton(bgr2, "txt_casilla_867_010106", "1");	
			}
			
			if (bgr3.getSelectedToggle() != null) {
				// The 861 group is recorded with the current int_casilla861 value, not with a flag
				// derived from the selected button.
				setputRadiosButton(bgr3, "txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), int_casilla861+"");
			
				try {
					// Getting the group back from the selected toggle and asking it again returns
					// the same toggle already held by bgr3.
					RadioButton radioButton = (RadioButton) this.bgr3.getSelectedToggle().getToggleGroup().getSelectedToggle();
					// Box 874 is stored only when the selected regime button is the Amazonia one.
					// If reading the button throws, 874 is stored anyway.
					if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0) {
						getContenidoAutoguardado().put("txt_casilla_874", int_casilla874);
					}
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));			
					getContenidoAutoguardado().put("txt_casilla_874", int_casilla874);
				}
			}
			
			if (bgr4111.getSelectedToggle() != null) {
				String valor361 = "0";
				if (txt_casilla_361_si.isSelected()) {
					valor361 = "1";
				}
				setputRadiosButton(bgr4111, null, valor361);
			}

			if (bgr411111.getSelectedToggle() != null) {
				String valor839 = "0";
				if (txt_casilla_839_si.isSelected()) {
					valor839 = "1";
				}
				String cas = "839";
				if(this.lblcasilla_839_843.getText()!= null && this.lblcasilla_839_843.getText().length()>0){
					//Se obtiene el valor de la cadena si fuese el caso del mes de julio para setear la casilla 843
					if(this.lblcasilla_839_843.getText().toLowerCase().contains("julio"))cas="843";
				}
				setputRadiosButton(bgr411111, null, valor839);
			}
			
			if (bgr411112.getSelectedToggle() != null) {
				String valor607 = "0";
				if (txt_casillla_607_si.isSelected()) {
					valor607 = "1";
				}
				setputRadiosButton(bgr411112, null, valor607);
			}
			
			// Unlike the other groups, this one may be absent and is null-checked. The key is the
			// id of whichever button is chosen, always with value "1", so the saved key itself
			// tells which option was picked.
			if (bgr4111121 != null && bgr4111121.getSelectedToggle() != null) {
				String id = txt_casillla_0001_no.getId();
				if (txt_casillla_0001_si.isSelected()) {
					id = txt_casillla_0001_si.getId();
				}
				getContenidoAutoguardado().put(id, "1");
			}
			
			if (bgr411113.getSelectedToggle() != null) {
				String valor865 = "0";
				if (txt_casilla_865_si.isSelected()) {
					valor865 = "1";
				}
				setputRadiosButton(bgr411113, null, valor865);
			}
			

			// The simplified and complete layouts fill the same boxes (100, 101, 131, 107, 108)
			// from different fields. The "_s" fields are used only when the mode string equals
			// "Simplificado", ignoring case. Box 178 is saved in both branches.
			if (dj_Completa_Simplificada != null 
					&& dj_Completa_Simplificada.equalsIgnoreCase("Simplificado")) {
				setDatoTextInMap(txt_casilla_100_s);
				setDatoTextInMap(txt_casilla_101_s);
				setDatoTextInMap(txt_casilla_131_s);
				setDatoTextInMap(txt_casilla_107_s);
				setDatoTextInMap(txt_casilla_108_s);
				setDatoTextInMap(txt_casilla_178);
			} else {
				setDatoTextInMap(txt_casilla_100);
				setDatoTextInMap(txt_casilla_101);
				setDatoTextInMap(txt_casilla_131);
				setDatoTextInMap(txt_casilla_107);
				setDatoTextInMap(txt_casilla_108);
				setDatoTextInMap(txt_casilla_178);
			}
			setDatoTextInMap(txt_casilla_102);
			setDatoTextInMap(txt_casilla_160);
			setDatoTextInMap(txt_casilla_162);
			setDatoTextInMap(txt_casilla_106);
			setDatoTextInMap(txt_casilla_105);
			setDatoTextInMap(txt_casilla_109);
			setDatoTextInMap(txt_casilla_112);
			setDatoTextInMap(txt_casilla_103);
			setDatoTextInMap(txt_casilla_161);
			setDatoTextInMap(txt_casilla_163);
			setDatoTextInMap(txt_casilla_110);
			setDatoTextInMap(txt_casilla_113);
			setDatoTextInMap(txt_casilla_114);
			setDatoTextInMap(txt_casilla_116);
			setDatoTextInMap(txt_casilla_119);
			setDatoTextInMap(txt_casilla_120);
			setDatoTextInMap(txt_casilla_122);
			setDatoTextInMap(txt_casilla_111);
			setDatoTextInMap(txt_casilla_115);
			setDatoTextInMap(txt_casilla_117);
			setDatoTextInMap(txt_casilla_172);
			setDatoTextInMap(txt_casilla_169);
			setDatoTextInMap(txt_casilla_173);			
			// The date is stored as four-digit year, two-digit month and two-digit day joined by
			// hyphens, and only when a date has been picked.
			if (txt_casilla_363.getValue() != null) {
				getContenidoAutoguardado().put(txt_casilla_363.getId(), formatter.format(txt_casilla_363.getValue()));			
			}
				setDatoTextInMap(txt_casilla_362);			
			setDatoTextInMap(txt_casilla_364);
			setDatoTextInMap(txt_casilla_380);
			// Each dialog is read in its own try, so a dialog that fails to load loses only its
			// own entries and the rest of the map is still filled.
			try {			
				CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
				setDatoTextInMap(control.getTxt_casilla_891());
				setDatoTextInMap(control.getTxt_casilla_892());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}

	
			try {			
				// Box 127 is saved for every period. Only the dialog boxes 183 and 186 depend on
				// the period.
				setDatoTextInMap(txt_casilla_127);

				//Se valida periodo tributario desde 201711
				if( getFechaPeriodo_YYYY_MM_GUION() != null
						&& Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711) 
				{
					// Periods are compared as YYYYMM integers: "201711" gives 201711 and loads the
					// dialog, while "201710" skips it. A period that fails to parse is caught
					// locally.
					CDialogC127 control = (CDialogC127) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getController();
					setDatoTextInMap(control.getTxt_casilla_183());
					setDatoTextInMap(control.getTxt_casilla_186());
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			setDatoTextInMap(txt_casilla_315);
			setDatoTextInMap(txt_casilla_301);
			setDatoTextInMap(txt_casilla_312);
			setDatoTextInMap(txt_casilla_681);
			
			setDatoTextInMap(txt_casilla_185);
			setDatoTextInMap(txt_casilla_187);
			setDatoTextInMap(txt_casilla_188);
			setDatoTextInMap(txt_casilla_189);

			setDatoTextInMap(txt_casilla_140);

			// The regime boxes below are saved only when the selected regime code differs from an
			// empty string.
			if (codRegimenSeleccionado() != "") {
				setDatoTextInMap(txt_casilla_302);
				setDatoTextInMap(txt_casilla_303);
				setDatoTextInMap(txt_casilla_304);
				setDatoTextInMap(txt_casilla_326);
				setDatoTextInMap(txt_casilla_327);
				setDatoTextInMap(txt_casilla_305);
				setDatoTextInMap(txt_casilla_328);
				setDatoTextInMap(txt_casilla_306);
				setDatoTextInMap(txt_casilla_682);
				
				setDatoTextInMap(txt_casilla_317);
				setDatoTextInMap(txt_casilla_319);
				setDatoTextInMap(txt_casilla_324);
				setDatoTextInMap(txt_casilla_307);
			}
			setDatoTextInMap(txt_casilla_145);
			setDatoTextInMap(txt_casilla_184);
			setDatoTextInMap(txt_casilla_171);
			setDatoTextInMap(txt_casilla_179);
			try {			
				CDialogC171 control = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
				setDatoTextInMap(control.getTxt_casilla_684());
				setDatoTextInMap(control.getTxt_casilla_685());			
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}

			try {			
				CDialogC179 control = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
				setDatoTextInMap(control.getTxt_casilla_686());
				setDatoTextInMap(control.getTxt_casilla_687());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
						
			// Only NumberFormatException is caught here. Any other exception from this block, for
			// example with no declaration type chosen, reaches the outer catch and stops every
			// entry after this point.
			try {			
				CDialogC173_Asistente control = (CDialogC173_Asistente) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getController();
				CoeficienteIGVPeriodoBody cabeceraFormIgv = new CoeficienteIGVPeriodoBody();
				cabeceraFormIgv.setCodFor(INFORMACION_FORMULARIO.getId());
				// The order number is taken from NUMERO_0 and parsed as a long.
				cabeceraFormIgv.setNumOrd(Long.parseLong(VariablesEstaticas.NUMERO_0.getValor()));
				cabeceraFormIgv.setCodTri(Tributos.TRIBUTO_IGV.toString());
				cabeceraFormIgv.setPerTri(getFechaPeriodo_YYYYMM());
				// Indicator "0" marks an original declaration. Every other declaration type gets
				// "1".
				if (txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
					cabeceraFormIgv.setIndReccoe("0");							
				} else {
					cabeceraFormIgv.setIndReccoe("1");
				}
				cabeceraFormIgv.setCodEstrec(VariablesEstaticas.NUMERO_0.getValor());
				cabeceraFormIgv.setIndVig("1");
				// Amounts are normalised by getTextFormatNumber and then parsed as BigDecimal. If
				// the text is not numeric, both IGV entries are left out.
				cabeceraFormIgv.setMtoExpdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_exportacion())));
				cabeceraFormIgv.setMtoVngdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_ventas_gravadas())));
				cabeceraFormIgv.setMtoVnogdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_venta_nacional())));
				// The single header is wrapped in a list so it is serialised as a JSON array, like
				// the detail entry.
				List<CoeficienteIGVPeriodoBody> lstCoeficienteCabezera = new ArrayList<CoeficienteIGVPeriodoBody>();
				lstCoeficienteCabezera.add(cabeceraFormIgv);
				getContenidoAutoguardado().put("cabeceraigv", Constantes.MANEJADOR_JSON.toJson(lstCoeficienteCabezera));
				getContenidoAutoguardado().put("detalleigv", Constantes.MANEJADOR_JSON.toJson(control.getdetalleCoeficienteIgv()));
			} catch (NumberFormatException e) {				
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			try {
				CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
				getContenidoAutoguardado().put("pagosPrevios", Constantes.MANEJADOR_JSON.toJson(c185.getTodosPagosPrevios()));
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			try {			
				CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
				CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
				getContenidoAutoguardado().remove("anexasFormularioList");
				// The percepciones and retenciones annexes come from the temporary lists, names
				// and amounts held by the 685 and 687 dialogs and are serialised as one JSON
				// entry.
				getContenidoAutoguardado().put("anexasFormularioList", Constantes.MANEJADOR_JSON.toJson(guardarPercepcionesRetencionesEnMemoria(control685.listaArchivoP_Temp, control685.listaArchivoPI_Temp, control685.nombreArchivoP_Temp, control685.nombreArchivoPI_temp, control685.montoCompPercepcionTemp, control685.montoCompPagoTemp, control687.listaArchivoR_Temp, control687.nombreArchivoR_Temp, control687.montoCompRetencionTemp)));
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			setDatoTextInMap(txt_casilla_168);
			setDatoTextInMap(txt_casilla_164);
			setDatoTextInMap(txt_casilla_176);
			setDatoTextInMap(txt_casilla_165);
		
			// These boxes are saved only while the 867 button is selected.
			if (txt_casilla_867_010106.isSelected()) {
				setDatoTextInMap(txt_casilla_352);
				setDatoTextInMap(txt_casilla_353);
				setDatoTextInMap(txt_casilla_351);
				setDatoTextInMap(txt_casilla_342);
				setDatoTextInMap(txt_casilla_343);
				setDatoTextInMap(txt_casilla_344);
				setDatoTextInMap(txt_casilla_345);
				setDatoTextInMap(txt_casilla_347);
				setDatoTextInMap(txt_casilla_683);
				setDatoTextInMap(txt_casilla_340);
				setDatoTextInMap(txt_casilla_341);

				setDatoTextInMap(txt_casilla_182);
			}
			getContenidoAutoguardado().put("txt_casilla_005", int_casilla005 + "");
			getContenidoAutoguardado().put("txt_casilla_889", int_casilla889 + "");
			// Box 871 is written only when it holds a non-empty value.
			if (int_casilla871 != null && !int_casilla871.isEmpty()) {
				getContenidoAutoguardado().put("txt_casilla_871", int_casilla871 + "");
			}
			
			// Boxes 056 and 861 depend on the regime group having a selection, the same condition
			// used for the 861 radio entry above.
			if (bgr3.getSelectedToggle() != null) {
				getContenidoAutoguardado().put("txt_casilla_056", int_casilla056 + "");
				getContenidoAutoguardado().put("txt_casilla_861", int_casilla861 + "");
			}
			if (listTributosAfecto != null) {
				getContenidoAutoguardado().put("tributo_afectacion", Constantes.MANEJADOR_JSON.toJson(listTributosAfecto));
			}
			getContenidoAutoguardado().put("tipo_declaracion", tipo_declaracion);
			getContenidoAutoguardado().put("ubigeo", VariablesGlobales.getDatosUsuario().getDdpUbigeo());
			getContenidoAutoguardado().put("tamano",  getTamanioContribuyente()+ "");
			getContenidoAutoguardado().put("retencion",  ind_retenciones);
			getContenidoAutoguardado().put("datos_periodo", Constantes.MANEJADOR_JSON.toJson(getDatosPeriodo()));
			getContenidoAutoguardado().put("tipo_moneda", indicadorTipoMoneda);
			// Boxes 391 and 392 are stored only while the 391 button is enabled. Box 391 is "1"
			// when its "si" option is selected, "0" otherwise.
			if (!txt_casilla_391_si.isDisable()) {
				getContenidoAutoguardado().put("txt_casilla_391", txt_casilla_391_si.isSelected() ? "1" : "0");
				getContenidoAutoguardado().put("txt_casilla_392", int_casilla392);
			}
			
			// The period, coefficient and income objects are stored as JSON strings, so reading
			// them back requires the same JSON handler.
			getContenidoAutoguardado().put("fechaVencimientoPeriodoRegistrado", Constantes.MANEJADOR_JSON.toJson(fechaVencimientoPeriodoRegistrado));
			getContenidoAutoguardado().put("codTriBaj", codTriBaj);
			getContenidoAutoguardado().put("codTriAlt", codTriAlt);
			getContenidoAutoguardado().put("coeficienteIGV", Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
			getContenidoAutoguardado().put("coeficienteRenta", Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
			getContenidoAutoguardado().put("ingresosNetos", Constantes.MANEJADOR_JSON.toJson(ingresosNetos));
		} catch (Exception e) {	
			LOGGER.error(Util.getStackTraceFromException(e));	
		}
	}
	

	private void setInformacioninMemoria() {
		// Returns at once, and the copy into the auxiliary map runs later on the JavaFX thread.
		Platform.runLater(() -> setInformacion2Plano());
	}

	/**
	 * GUARDAR EN MEMORIA: arma por cada lista no vacia (P, PI, R) el JSON del archivo
	 * de percepciones o retenciones y lo agrega al mapa devuelto.
	 */
	private Map guardarPercepcionesRetencionesEnMemoria(List<Map> listPercepcionesP, List<Map> listPercepcionesPI, String nombreArchivoP_Temp, String nombreArchivoPI_Temp, BigDecimal montoCompPercepcionTemp, BigDecimal montoCompPercepcionPITemp, List<Map> listaArchivoR_Temp, String nombreArchivoR_Temp, BigDecimal montoCompRetencionTemp) {
		Map mapP = new HashMap();
		Map mapPI = new HashMap();
		Map mapR = new HashMap();
		Map mapPercepciones = new HashMap();
		RetencionesPercepcionesIgvPK igvPK;
		try {
			// The correlative counts only the lists that are present, so with P empty the PI and R
			// files get 1 and 2.
			int numCorArc = 1;
			if (listPercepcionesP.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				// The period text must parse as an int, or NumberFormatException falls to the
				// catch.
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("P");
				retePercIGVList.setNomArc(nombreArchivoP_Temp);
				retePercIGVList.setCntReg(listPercepcionesP.size());
				retePercIGVList.setMtoTotCmpr(montoCompPercepcionTemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listPercepcionesP));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapP.put("P", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				// Each result entry is itself a one-key map, for example "P" mapped to a map of
				// "P" to the JSON text.
				mapPercepciones.put("P", mapP);
			}
			if (listPercepcionesPI.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("P");
				retePercIGVList.setNomArc(nombreArchivoPI_Temp);
				retePercIGVList.setCntReg(listPercepcionesPI.size());
				retePercIGVList.setMtoTotCmpr(montoCompPercepcionPITemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listPercepcionesPI));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapPI.put("PI", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				mapPercepciones.put("PI", mapPI);
			}
			if (listaArchivoR_Temp.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("R");
				retePercIGVList.setNomArc(nombreArchivoR_Temp);
				retePercIGVList.setCntReg(listaArchivoR_Temp.size());
				retePercIGVList.setMtoTotCmpr(montoCompRetencionTemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listaArchivoR_Temp));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapR.put("R", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				mapPercepciones.put("R", mapR);
			}
		} catch (Exception e) {
			// The error is only logged, and the map comes back holding whatever entries were built
			// before the failure, so a null list or a non-numeric period leaves later entries out.
			LOGGER.error("PROBLEMAS AL GUARDAR LAS PERCEPCIONES:" + Util.getStackTraceFromException(e));
		}
		System.out.println("guardarPercepcionesRetencionesEnMemoria "+ mapPercepciones);
		return mapPercepciones;
	}

	private String getcontenidoArchivoTexto(List<Map> mapList) {
		AtomicReference<String> contenido = new AtomicReference<>("");
		try {
			mapList.forEach(map -> {
				map.get("");
				// Values are joined with no separator, in the order each map iterates; a null
				// value throws and the caught error returns only the text built so far.
				map.forEach((c, v) -> contenido.set(contenido.get().concat(v.toString())));
			});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return contenido.get();
	}

	private void setputRadiosButton(ToggleGroup group, String tributoAux, String valor) {
		try {
			// With no group or no selection, "0" is stored under the tributo key, and nothing is
			// stored when that key is null.
			if (group == null || group.getSelectedToggle() == null) {
				if (tributoAux != null) {
					getContenidoAutoguardado().put(tributoAux, "0");
				}
			} else {
				// With a selection the value is stored under the selected radio's id, never under
				// tributoAux.
				if (!valor.isEmpty()) {//SI EL VALOR SELCCIONADO ES VACIO , NO SE PUEDE ASIGNAR
					RadioButton radioButton = (RadioButton) group.getSelectedToggle().getToggleGroup()
							.getSelectedToggle();
					getContenidoAutoguardado().put(radioButton.getId(), valor);
				}
			}

		} catch (Exception e) {
			LOGGER.error("ERROR PUT RADIO BUTTON:" + Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Funcion que guarda/actualiza EL FORMULARIO
	 */
	public void autoGuardado() {
		try {
			Platform.runLater(() -> {
				try {
					// ESTO ACTUALIZA EL AUXILIAR EN MEMORIA
					setInformacion2Plano();
					// SI NO HAY DATO DEL FORMULARIO SE CREA UNO NUEVO
					if (getDatoFormulario() == null)
						crearNuevodatoformulario();
					// SE AGREGA EL CONTENIDO AL AUXILIAR DE DATOS DEL FORMULARIO
					getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(getContenidoAutoguardado()));
					// The content is serialized to a string before the clear below, so clearing
					// the map does not change what is saved.
					getDatoFormulario().setFec_actualizacion(new Date());
					// SE GUARDA EN UN HILO APARTE
					AppScreen.FUNCIONES_GENERALES
							.hiloEjecutar(() -> {
								try {
									// Runs off the JavaFX thread, and a failed update is only
									// logged.
									getDatoFormularioDAO().actualizarDatoFormular(getDatoFormulario());
								} catch (Exception e2) {
									LOGGER.error(Util.getStackTraceFromException(e2));
								}
								return null;
							});
					// SE LIMPIA EL CONTENENIDO TEMPORAL DEL MAPA QUE MANEJA EL AUTOGUARDADO
					getContenidoAutoguardado().clear();
				} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
				}
			});
		} catch (Exception e) {
			LOGGER.error("ERROR DE AUTOGUARDADO:" + Util.getStackTraceFromException(e));
		}
	}

    /**
     * metodo para cargar la informacion.
     *
     * @param cargarCasillascompletas si se cargan las casillas completas
     */
    @SuppressWarnings("unchecked")
    public void cargarInformacion(boolean cargarCasillascompletas) {
        try {
            // The autosaved JSON is parsed first, because every later step reads from this map.
            // Any failure outside the inner try blocks ends up in the final catch and stops the
            // rest of the restore.
            setContenidoAutoguardado(Constantes.MANEJADOR_JSON.fromJson(getDatoFormulario().getArc_contenido(), new TypeToken < Map < String, String >> () {}.getType()));
            // Clears the form before restoring, so values left from an earlier session do not mix
            // with the saved ones.
            ejecutarLimpiarFormulario(false);
            btn_limpiar.setDisable(false);
            // A missing "tipo_declaracion" key throws here and aborts the whole load. Only "C" and
            // "S" change the visible screen.
            String tipoDeclaracion = getContenidoAutoguardado().get("tipo_declaracion");
            if (tipoDeclaracion.equals("C")) {
                mostrarDeclaracionCompleta();
                if (cargarCasillascompletas) { 
                    cargarCasillasCompletas();
                }

            } else if (tipoDeclaracion.equals("S")) {
                mostrarDeclaracionSimplificada();
            }
            txt_casilla_895.setValue(TipoDeclaracion.toTipoDeclaracion(getContenidoAutoguardado()
                    .get(txt_casilla_895.getId())));
            inicioSeleccion = true;
            // Inicio is marked as selected, so the next button is enabled after a restore.
            btn_principal_siguiente1.setDisable(!inicioSeleccion);
            String combo = getContenidoAutoguardado().get(txt_casilla_886.getId());
            if (combo != null) {
                // Matching is case-insensitive. If several items match, the last one stays
                // selected.
                getItemsTipoMoneda().stream()
                        .filter(x -> x.getIdentificador().equalsIgnoreCase(combo))
                        .forEach(x -> txt_casilla_886.setValue(x));
            }
            getputRadiosButton(getContenidoAutoguardado(), bgr1, bgr2, bgr3, bgr412, bgr411, bgr411113, bgr4111, bgr411111, bgr411112, bgr4111121);
            recursivoGetTextFieldNode(anchor_princ_ventas, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_princ_compras, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_princ_ivap, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_princ_renta, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_princ_dete_deuda, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_aplicacion_saldo_favor, getContenidoAutoguardado());
            recursivoGetTextFieldNode(anchor_princ_simplificada, getContenidoAutoguardado());

            // Each dialog is restored in its own try, so one failing dialog does not stop the
            // others.
            try {
                CDialogC171 control = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
                // The dialog receives its data before its text fields are filled.
                control.setData(getContenidoAutoguardado().get(control.getTxt_casilla_684().getId()));
                control.getTxt_casilla_684().setText(getContenidoAutoguardado().get(control.getTxt_casilla_684().getId()));
                control.getTxt_casilla_685().setText(getContenidoAutoguardado().get(control.getTxt_casilla_685().getId()));
            } catch (Exception e) {
                LOGGER.error("NO SE PUDO CARGAR INFORMACION A LAS CASILLAS DE LAS 171:" + Util.getStackTraceFromException(e));
            }
            try {
                CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                if (getContenidoAutoguardado().get("pagosPrevios") != null) {
                    Map<String, List<PagoPrevioCheck>> m = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("pagosPrevios"), new TypeToken<Map<String, List<PagoPrevioCheck>>>() {
                    }.getType());
                    Map<Tributos, List<PagoPrevioCheck>> res = new HashMap<>();
                    m.entrySet().forEach(x -> {
                        // Map keys arrive as strings from JSON and are converted back to Tributos.
                        res.put(Tributos.toTributo(x.getKey()), x.getValue());
                    });
                    c185.setTodosPagosPrevios(res);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                CDialogC179 control = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
                control.setData(getContenidoAutoguardado().get(control.getTxt_casilla_686().getId()));
                control.getTxt_casilla_686().setText(getContenidoAutoguardado().get(control.getTxt_casilla_686().getId()));
                control.getTxt_casilla_687().setText(getContenidoAutoguardado().get(control.getTxt_casilla_687().getId()));
            } catch (Exception e) {
                LOGGER.error("NO SE PUDO CARGAR INFORMACION A LAS CASILLAS DE LAS 179");
            }
            try {
                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
                Map<String, Map<String, String>> mapaAnexas = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("anexasFormularioList"), new TypeToken<Map<String, Map<String, String>>>() {
                }.getType());
                if (mapaAnexas != null) {
                    for (Map.Entry<String, Map<String, String>> m : mapaAnexas.entrySet()) {
                        if (m.getValue() != null && !m.getValue().isEmpty()) {
                            // Each outer key (P, PI, R) is also the key of its own JSON entry
                            // inside the inner map.
                            RetePercIGVList retePercIGVList = Constantes.MANEJADOR_JSON.fromJson(m.getValue().get(m.getKey()), RetePercIGVList.class);
                            if (retePercIGVList != null) {
                                StringTokenizer stringTokenizer = new StringTokenizer(retePercIGVList.getArcImp(), "|");
                                System.out.println("archivo a cargar:" + retePercIGVList.getNomArc());
                                System.out.println(retePercIGVList.getArcImp());
                                String cadena = retePercIGVList.getArcImp();
                                if (m.getKey().equalsIgnoreCase("P")) {
                                    if (control685.listaArchivoP_Temp == null) {
                                        control685.listaArchivoP_Temp = new ArrayList<>();
                                    }
                                    // "P" and "R" rows have 10 fields and "PI" rows have 6. The
                                    // lists are created only when null, so rows are appended to
                                    // whatever the dialog already holds.
                                    obtenerTramas(cadena, 10, control685.listaArchivoP_Temp);
                                    System.out.println(control685.listaArchivoP_Temp);
                                    control685.nombreArchivoP_Temp = retePercIGVList.getNomArc();
                                    control685.montoCompPercepcionTemp = retePercIGVList.getMtoTotCmpr();
                                } else if (m.getKey().equalsIgnoreCase("PI")) {
                                    if (control685.listaArchivoPI_Temp == null) {
                                        control685.listaArchivoPI_Temp = new ArrayList<>();
                                    }
                                    obtenerTramas(cadena, 6, control685.listaArchivoPI_Temp);
                                    System.out.println(control685.listaArchivoPI_Temp);
                                    control685.nombreArchivoPI_temp = retePercIGVList.getNomArc();
                                    control685.montoCompPagoTemp = retePercIGVList.getMtoTotCmpr();
                                } else if (m.getKey().equalsIgnoreCase("R")) {
                                    if (control687.listaArchivoR_Temp == null) {
                                        control687.listaArchivoR_Temp = new ArrayList<>();
                                    }
                                    obtenerTramas(cadena, 10, control687.listaArchivoR_Temp);
                                    System.out.println("monto " + retePercIGVList.getMtoTotCmpr());
                                    System.out.println(control687.listaArchivoR_Temp);
                                    control687.nombreArchivoR_Temp = retePercIGVList.getNomArc();
                                    control687.montoCompRetencionTemp = retePercIGVList.getMtoTotCmpr();
                                }

                            }
                        }
                    }
                }
                // These fields share the try block with the annex parsing, so an error there
                // leaves them unrestored. A missing key sets null and replaces the initial
                // "0000000".
                int_casilla392 = getContenidoAutoguardado().get("txt_casilla_392");
                fechaVencimientoPeriodoRegistrado = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("fechaVencimientoPeriodoRegistrado"), Date.class);
                String lta = getContenidoAutoguardado().get("tributo_afectacion");
                if (lta != null) {
                    listTributosAfecto = Constantes.MANEJADOR_JSON.fromJson(lta, new TypeToken<List<String>>() {
                    }.getType());
                }
                codTriBaj = getContenidoAutoguardado().get("codTriBaj");
                codTriAlt = getContenidoAutoguardado().get("codTriAlt");
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error("CARGAR LAS PERCEPCIONES ", e);
            }
            // Obtained outside the try, so a failure here propagates to the outer catch and skips
            // everything after it.
            CDialogC173_Asistente control173 = (CDialogC173_Asistente) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getController();
            try {
                txt_casilla_173.setText(getContenidoAutoguardado().get("txt_casilla_173"));

                // Without "detalleigv" this is null, and forEach throws. The error is only logged,
                // and casilla 173 keeps the text already set.
                List<DetalleCoeficienteIGVBody> lstDetalleCoeficienteIGV = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("detalleigv"), new TypeToken<List<DetalleCoeficienteIGVBody>>() {
                }.getType());

                List<WSCoeficienteIGV> lstCoeficiente = new ArrayList<>();
                lstDetalleCoeficienteIGV.forEach(x -> {
                    lstCoeficiente.add(new WSCoeficienteIGV(x.getDetallesCoeficienteIGVPK().getNumOrd() + "", "", x.getCodTri(), x.getPerTri(), x.getMtoVngdet() + "", x.getMtoExpdet() + "", x.getMtoVnogdet() + "", "", "", ""));
                });

                // This may be replaced further down when a saved "coeficienteIGV" entry exists.
                coeficienteIGV = new RespuestaBean("", "", lstCoeficiente);
                // Must run after the text fields were restored above, because it reads casillas
                // 105, 106, 100, 160, 102 and 162 from the screen.
                control173.calcularParametros(TextFormat.getTextFormat(txt_casilla_105), TextFormat.getTextFormat(txt_casilla_106), TextFormat.getTextFormat(txt_casilla_100), TextFormat.getTextFormat(txt_casilla_160), TextFormat.getTextFormat(txt_casilla_102), TextFormat.getTextFormat(txt_casilla_162), getFechaPeriodo_YYYYMM(), lstCoeficiente);
                control173.calcularPosicion();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            if (getContenidoAutoguardado().get("txt_casilla_056") != null) {
                // A non-numeric saved value throws NumberFormatException. That skips casilla 380,
                // dialog 127, the currency indicator and the saved period and coefficient data.
                int_casilla056 = Integer.parseInt(getContenidoAutoguardado().get("txt_casilla_056"));
            }
            if (getContenidoAutoguardado().get("txt_casilla_895") != null) {
                int_casilla895 = Integer.parseInt(getContenidoAutoguardado().get("txt_casilla_895"));
            }
            if (getContenidoAutoguardado().get("txt_casilla_005") != null) {
                int_casilla005 = Integer.parseInt(getContenidoAutoguardado().get("txt_casilla_005"));
            }
            if (getContenidoAutoguardado().get("txt_casilla_889") != null) {
                int_casilla889 = Integer.parseInt(getContenidoAutoguardado().get("txt_casilla_889"));
            }
            if (getContenidoAutoguardado().get("txt_casilla_871") != null) {
                int_casilla871 = getContenidoAutoguardado().get("txt_casilla_871");
            }
            try {
                CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
                // Formatted to 4 decimals before the dialog reads it back through TextFormat.
                txt_casilla_380.setText(Util.formatearDecimales(getContenidoAutoguardado().get(txt_casilla_380.getId()), 4));
                control.setData(TextFormat.getTextFormat(txt_casilla_380), getContenidoAutoguardado().get(control.getTxt_casilla_891().getId()), getContenidoAutoguardado().get(control.getTxt_casilla_892().getId()));
                control.getTxt_casilla_891().setText(getContenidoAutoguardado().get(control.getTxt_casilla_891().getId()));
                control.getTxt_casilla_892().setText(getContenidoAutoguardado().get(control.getTxt_casilla_892().getId()));
            } catch (Exception e) {
                LOGGER.error("NO SE PUDO CARGAR LAS CASILLA DE LAS 171:" + Util.getStackTraceFromException(e));
            }
            try {
                // The period is compared as a number, for example 201712 >= 201711.
                if (getFechaPeriodo_YYYY_MM_GUION() != null && Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711) {
                    // Casillas del dialogo 127, solo desde el periodo 201711
                    CDialogC127 control = (CDialogC127) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getController();
                    control.getTxt_casilla_183().setText(getContenidoAutoguardado().get(control.getTxt_casilla_183().getId()));
                    control.getTxt_casilla_186().setText(getContenidoAutoguardado().get(control.getTxt_casilla_186().getId()));
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            indicadorTipoMoneda = getContenidoAutoguardado().get("tipo_moneda");
            // These fields are only overwritten when their key exists. Otherwise they keep their
            // current values.
            if (getContenidoAutoguardado().get("datos_periodo") != null) {
                datosPeriodo = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("datos_periodo"), new TypeToken<RespuestaBean<WSDatosPeriodo>>() {
                }.getType());
            }
            if (getContenidoAutoguardado().get("coeficienteIGV") != null) {
                coeficienteIGV = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("coeficienteIGV"), new TypeToken<RespuestaBean<List<WSCoeficienteIGV>>>() {
                }.getType());
            }
            if (getContenidoAutoguardado().get("coeficienteRenta") != null) {
                coeficienteRenta = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("coeficienteRenta"), new TypeToken<RespuestaBean<WSCoeficienteRenta>>() {
                }.getType());
            }
            if (getContenidoAutoguardado().get("ingresosNetos") != null) {
                ingresosNetos = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("ingresosNetos"), new TypeToken<WSIngresosNetos>() {
                }.getType());
            }
        } catch (Exception e) {
            LOGGER.error("ERROR AL CARGAR INFORMACION PARA EL AUTOGUARDADO :" + Util.getStackTraceFromException(e));
        }
    }

    /**
     * Cuts the pipe-separated text into rows of exactly tamanioTrama fields, each stored under
     * "fila" with a trailing "|", and appends them to the given list. Example: "a|b|c|d|e" with
     * size 2 gives "a|b|" and "c|d|"; the leftover "e" never fills a row and is dropped. Trailing
     * empty fields are lost by split, so they never count toward a row.
     */
    private void obtenerTramas(String cadena, int tamanioTrama, List<Map> lista) {
        int cnt = 0;
        boolean errorEnFila = false;
        StringBuilder sbl = new StringBuilder();
        String[] data = cadena.split("\\|");
        Map mpTemp;
        for (int i = 0; i < data.length; i++) {
            // Always true, because cnt goes back to 0 as soon as it reaches tamanioTrama.
            if (cnt <= tamanioTrama) {
                sbl.append(data[i]).append("|");
                cnt++;
                if (cnt == tamanioTrama) {
                    mpTemp = new HashMap<>();
                    mpTemp.put("fila", sbl.toString());
                    // Overwritten for every finished row, so only the last complete row decides
                    // the clear below. A row that begins with "|" has an empty first field.
                    errorEnFila = sbl.toString().startsWith("|");
                    lista.add(mpTemp);
                    cnt = 0;
                    sbl = new StringBuilder();
                }
            }
        }
        if (errorEnFila) {
            // Clears the whole list, including any rows it held before this call, not only the
            // rows added here.
            lista.clear();
        }
    }

    /**
     * A radio button is selected when its id is present as a key, whatever the value. Any key
     * containing "843" also selects every radio whose id contains "_839". Toggles that are not
     * RadioButton make the cast fail, and the outer catch then skips every remaining group.
     */
    public void getputRadiosButton(Map<String, String> map, ToggleGroup... group) {
        try {
            System.out.println("::::::::::::: cargando radios.... ");
            for (ToggleGroup toggleGroup : group) {
                ObservableList<Toggle> list = toggleGroup.getToggles();
                // AtomicBoolean because a local flag changed inside the lambda must be effectively
                // final. It records whether any toggle in this group was matched.
                AtomicBoolean entra = new AtomicBoolean(false);
                list.forEach(radioButton -> {
                    map.entrySet().stream()
                            .filter(e -> {
                                return ((e.getKey().equals(((RadioButton) radioButton).getId()))
                                        || (e.getKey().contains("843") && ((RadioButton) radioButton).getId().contains("_839")));
                            })
                            .forEach(e -> {
                                /* SI ENCUENTRA LA CLAVE EN EL MAPA
                                SELECCIONA EL RADIO BUTTON*/

                                radioButton.setSelected(true);
                                entra.set(true);
                            });
                });
                // Only groups with a restored selection are enabled again, together with the
                // grandparent container when the radio sits in a GridPane.
                if (entra.get()) {
                    list.forEach(radioButton -> {
                        ((RadioButton) radioButton).setDisable(false);
                        try {
                            if (((RadioButton) radioButton).getParent() instanceof GridPane) {
                                ((RadioButton) radioButton).getParent().getParent().setDisable(false);
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });

                }

            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * limpiar todos los texto field de un pane
     *
     * @param nodo nodo a limpiar
     */
    public void limpiarTextField(Node nodo) {
        // Depth-first. It only descends into Pane subclasses, so text fields inside non-Pane
        // containers are not reached. A null node is ignored.
        if (nodo != null) {
            if (nodo instanceof TextField) {
                TextField textField = (TextField) nodo;
                textField.clear();

            } else if (nodo instanceof Pane) {
                ((Pane) nodo).getChildren()
                        .forEach(x -> {
                            limpiarTextField(x);
                        });
            }
        }
    }

	/**
	 * Right-aligns every TextField in the subtree.
	 */
	public void recursivosetFormatTextFieldNode(final Node nodo) {
		if (nodo != null) {
			if (nodo instanceof TextField) {
				final TextField textField = (TextField) nodo;
				textField.setAlignment(Pos.CENTER_RIGHT);
			}
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().stream().filter(predicadoTextField)
						.forEach(this::recursivosetFormatTextFieldNode);
		}
	}

	/**
	 * Fills the TextFields and DatePickers of the subtree from map, keyed by fx:id. A field whose
	 * id is absent from the map gets null text.
	 */
	public void recursivoGetTextFieldNode(final Node nodo, final Map<String, String> map) {
		if (nodo != null) {
			try {
				if (nodo instanceof TextField) {
					final TextField textField = (TextField) nodo;
					// The box number is the last "_"-separated part of the fx:id, so
					// "txt_casilla_681" looks up casilla "C681". The map is still keyed by the
					// full fx:id.
					final String[] clave = textField.getId().split("_");
					final String id = clave[clave.length - 1];
					final CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+id);
					String res=map.get(textField.getId());
					if(cas!=null && cas.getEvento()!=null && cas.getEvento() instanceof CasillaDecimalFormatListener ){
						// In a decimal-format box the user can edit, a numeric zero such as "0.00"
						// is shown empty. Read-only boxes and non-zero values go through the
						// formatter instead.
						if(textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO)==0)
							res = "";
						else
							res=((CasillaDecimalFormatListener)cas.getEvento()).formatearTexto(map.get(textField.getId()));
					}
					textField.setText(res);
				}else if ( nodo instanceof DatePicker ){
					try {
						DatePicker f=(DatePicker)nodo;
						// LocalDate.parse expects the ISO yyyy-MM-dd form. A missing or malformed
						// value is logged and the picker keeps its previous date.
						f.setValue(LocalDate.parse(map.get(f.getId())));
					}catch(Exception e){
						LOGGER.error("problemas al setear la fecha:"+Util.getStackTraceFromException(e));
					}
				}
			}catch( Exception e ) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			// Only children accepted by predicadoTextField are visited, so a container it rejects
			// is not descended into.
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().filtered(predicadoTextField).forEach(x -> recursivoGetTextFieldNode(x, map));
		}
	}

	/**
	 * Writes value into every TextField of the subtree whose id matches box id, formatted as in
	 * recursivoGetTextFieldNode.
	 */
	public void recursivoGetTextFieldValue(final Node nodo, final String value,final String id) {
		if (nodo != null) {
			try {
				if (nodo instanceof TextField) {
					final TextField textField = (TextField) nodo;
					// Matching is by substring, so an id of "18" also fills "txt_casilla_187". The
					// walk goes on through the whole tree and does not stop at the first match.
					if(textField.getId()!=null && textField.getId().contains("txt_casilla_"+id)) {
						final CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C"+id);
						String res=value;
						if(cas!=null && cas.getEvento()!=null && cas.getEvento() instanceof CasillaDecimalFormatListener ){
							if(textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO)==0)
								res = "";
							else
								res=((CasillaDecimalFormatListener)cas.getEvento()).formatearTexto(value);
						}
						textField.setText(res);
					}
				}
			}catch( Exception e ) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			if (nodo instanceof Pane)
				((Pane) nodo).getChildren().stream().filter(predicadoTextField).forEach(nod -> recursivoGetTextFieldValue(nod, value,id));
		}
	}



	private void crearNuevodatoformulario() {
		try {
			// Stores an empty autosaved record for the current form version and number, then
			// reloads it as the inactive record. On a database or permission error, datoFormulario
			// keeps its previous value.
			getDatoFormularioDAO()
					.agregarDatoFormulario(new DatoFormulario(null, "", EstadoDatoFormulario.AUTOGUARDADO, new Date(),
							getFormularioBD().getInd_version(), getFormularioBD().getNum_formulario(), null,
							new Date()), null);
			datoFormulario = getDatoFormularioDAO().extraerDatoFormularioInactivo();
		} catch (final ExceptionBD | ExceptionSinPermiso e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}



	public void cambiarIdioma(String idioma) {
		// Reset first, for the same reason as in setInformacionPrincipal.
		AppScreen.reiniciarIdioma(idioma);
		cargarIdioma();
	}

	private void cargarIdioma() {
		// All labels share one try block, so a failing lookup leaves every label after it with its
		// old text.
		try {

			lblPase2.setText(AppScreen.getTextoBundle("MENSAJE_PASO")+" 2:");
			lblDescripcionPase.setText(AppScreen.getTextoBundle("MENSAJE_DESCRIPCION_PASO"));

			btn_recuperar_preliminar.setText(AppScreen.getTextoBundle("MENSAJE_RECUPERAR"));
			btn_importar.setText(AppScreen.getTextoBundle("MENSAJE_EXPORTAR"));
			btn_limpiar.setText(AppScreen.getTextoBundle("MENSAJE_LIMPIAR"));

			lblSrMensajePrincipal.setText(AppScreen.getTextoBundle("MENSAJE_SR_CONTRIBUYENTE")+", ");
			lblMensajePrincipal.setText(AppScreen.getTextoBundle("MENSAJE_PRINCIPAL_FORMULARIO"));
			lblMensajePrincipalBandeja.setText(AppScreen.getTextoBundle("MENSAJE_BANDEJA").toLowerCase());

			lblTabInformacionGeneral.setText(AppScreen.getTextoBundle("MENSAJE_INFORMACION_GENERAL"));
			lblTabDetalleDeclaracion.setText(AppScreen.getTextoBundle("MENSAJE_DETALLE_DECLARACION"));
			lblTabDeterminacionDeuda.setText(AppScreen.getTextoBundle("MENSAJE_DETERMINACION_DEUDA"));

			System.out.println("::::: idiomaaaaa:->"+AppScreen.getTextoBundle("MENSAJE_TEXTO_PERIODO_TRIBUTARIO")+"<---");

			btn_principal_siguiente1.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));

			btn_principal_atras2.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente2.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras3.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente3.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras4.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente4.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras5.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_siguiente5.setText(AppScreen.getTextoBundle("MENSAJE_SIGUIENTE"));
			btn_principal_atras6.setText(AppScreen.getTextoBundle("MENSAJE_ANTRAS"));
			btn_principal_agregar6.setText(AppScreen.getTextoBundle("MENSAJE_AGREGAR_BANDEJA"));
			btn_principal_validar6.setText(AppScreen.getTextoBundle("MENSAJE_VALIDAR"));

		}catch(Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Obtener la informacion del formulario
	 */
	public void setInformacionPrincipal(final FXMLDialogo ventanaPrincipal, final FXMLDialogo ventanaFormulario,
			final FuncionesGenerales funcionesGenerales, final  boolean mensaje_editando, final WS_Formulario informacionFormulario, String idioma) {
		LOGGER.info("INICIANDO FORMULARIO "+informacionFormulario.getId()+" version: ["+informacionFormulario.getVersion()+"] inicio vigencia: "+informacionFormulario.getFecha_vigencia());

		// The bundle must be reset before cargarIdioma, or the labels load in the previous
		// language.
		AppScreen.reiniciarIdioma(idioma);

		cargarIdioma();


		try {
			INFORMACION_FORMULARIO = new Informacion(informacionFormulario.getNombre(),informacionFormulario.getId(),informacionFormulario.getVersion(),VariablesEstaticas.MEDIO_PRESENTACION_0621.getValor());
		}catch(Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			// Fallback values used when the web service bean cannot supply name, id or version.
			INFORMACION_FORMULARIO = new Informacion("IGV RENTA-MENSUAL","0621","v1.0.0",VariablesEstaticas.MEDIO_PRESENTACION_0621.getValor());
		}
		cargarProperties();
		try {
			// Queued with runLater, so the message runs after the current FX event finishes.
			Platform.runLater(this::aceptarMensajeINF008);
			AppScreen.FUNCIONES_GENERALES = funcionesGenerales;
			AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL, ventanaPrincipal);
		} catch (final Exception e) {
			LOGGER.error("ERROR INGRESAR INFORMACION DEL CONTROLADOR PRINCIPAL DEL INTEGRADOR:"
					+ Util.getStackTraceFromException(e));
		}
		try {
			// The first form window registered is kept, while the main window is replaced on every
			// call.
			if (AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO) == null) {
				AppScreen.putInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO, ventanaFormulario);
			}
			// inicializarHilo runs only when a saved form record exists. Closing the loading
			// indicator sits in its own try, so it happens even when initialization fails.
			AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {
				try {
					if(getDatoFormulario()!=null) {
						// Set before inicializarHilo runs on the startup task.
						inicio_sistema=true;
						inicializarHilo();
					}
				}catch (final Exception e1) {
					LOGGER.error(Util.getStackTraceFromException(e1));
				}
				try {
					AppScreen.FUNCIONES_GENERALES.finalizarCargando(
							FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
					if (mensaje_editando)
						Platform.runLater(() -> {
							try {
								Logica.mostrarMensajeAceptar(
										AppScreen.getTextoBundle("MENSAJE_EDITANDO_TERMINE_EDICION"), IconoMensaje.INFO);
							} catch (final Exception e2) {
								LOGGER.error(Util.getStackTraceFromException(e2));
							}
						});
				}catch (final Exception e1) {
					LOGGER.error(Util.getStackTraceFromException(e1));
				}
				return null;
			});
		} catch (final Exception e) {
			LOGGER.error("ERROR INGRESAR INFORMACION DEL CONTROLADOR PRINCIPAL DEL FORMULARIO:"
					+ Util.getStackTraceFromException(e));
		}
		System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,, fin");

		validacionDataParametria();

		System.out.println(",,,,,,,,,,,,,,,,,,,,,,,,,,,,, termina");
	}

	private TextField[] ejecutarTab_Det_Dec(int accion) {
		try {
			// 0 is IGV ventas, 1 IGV compras, 2 IVAP and 3 renta. A section whose selector is not
			// set returns null without being checked.
			switch (accion) {
			case 0 :
				if (bgr1.getSelectedToggle() != null)
					return LogicaControls .findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_VENTAS));
				break;
			case 1 :
				if (bgr1.getSelectedToggle() != null)
					return LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IGV_COMPRAS));
				break;
			case 2 :
				if (txt_casilla_867_010106.isSelected())
					return LogicaControls .findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.IVAP));
				break;
			case 3 :
				if (bgr3.getSelectedToggle() != null)
					return LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.RENTA));
				break;
			// Any other accion chains the sections in that order, and each section counts only
			// when its selector is active.
			default:
				// Revisa las secciones en orden hasta encontrar casillas vacias
				TextField[] txt = ejecutarTab_Det_Dec(0);
				if (txt == null) {
					txt = ejecutarTab_Det_Dec(1);
					if (txt == null) {
						txt = ejecutarTab_Det_Dec(2);
						if (txt != null && txt_casilla_867_010106.isSelected())
							return txt;
						txt = ejecutarTab_Det_Dec(3);
					}
				}
				return txt;
			}
		} catch (final Exception e) {
			// An error while checking returns null, and validarRequeridosPestanaActual reads null as no empty
			// required boxes.
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return null;
	}

	private TextField[] validarCompleto_Tab_det_dec_todos() {
		TextField[] res = null;

		if (bgr1.getSelectedToggle() != null) {
			res = ejecutarTab_Det_Dec(0);
			// An empty array is treated like null, so the next active section is still checked.
			if ((res == null || res.length == 0))
				res = ejecutarTab_Det_Dec(1);
		}
		if ((res == null || res.length == 0)) {
			if (txt_casilla_867_010106.isSelected())
				res = ejecutarTab_Det_Dec(2);
			if ((res == null || res.length == 0) && bgr3.getSelectedToggle() != null)
				res = ejecutarTab_Det_Dec(3);
		}
		return res;

	}

	private TextField[] validarCompleto_Tab_det_dec() {
		// Only the sub-tab on screen is checked. Within the IGV tab, ventas is checked when its
		// sub-tab is selected and compras otherwise.
		if (tab_det_dec_igv.isSelected() && bgr1.getSelectedToggle() != null) {
			if (tab_det_dec_igv_ventas.isSelected())
				return ejecutarTab_Det_Dec(0);
			else
				return ejecutarTab_Det_Dec(1);
		}

		if (tab_det_dec_ivap.isSelected() && txt_casilla_867_010106.isSelected())
			return ejecutarTab_Det_Dec(2);

		if (tab_det_dec_renta.isSelected() && bgr3.getSelectedToggle() != null)
			return ejecutarTab_Det_Dec(3);

		return null;
	}

	/**
	 * Checks only the required boxes of the main tab now selected. Returns true when none is
	 * empty, and false after listing the missing boxes or on any error.
	 */
	public boolean validarRequeridosPestanaActual() {
		setTotalErrores(0);
		TextField[] casilla =null;
		try {
			if (tab_inf_gen.isSelected())
				casilla = LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.INFORMACION_GENERAL));
			else if (tab_det_dec.isSelected())
				casilla = validarCompleto_Tab_det_dec();
			else if (tab_det_deu.isSelected())
				casilla = LogicaControls.findEmpty(OperacionCasilla.getCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA));

			if (casilla == null)
				return true;

			Logica.mostrarMensajeRequeridos(casilla);
			return false;

		} catch (final Exception e) {
			LOGGER.error("validarRequeridosPestanaActual ==>" + Util.getStackTraceFromException(e));
			return false;
		}
	}



	@FXML
	void validacionManualCasillas() {

		validarCasilla_187();
		validarCasilla_343();
		validarCasilla_319();
	}

	@FXML
	public void validarCasilla_343() {
		/*
		 * La casilla 343 se habilita solo si la casilla 683 es mayor que cero.
		 */

		String sC683 = TextFormat.getTextFormat(txt_casilla_683);
		int cont = 0;
		if (!Util.esDouble(sC683)) {
			++cont;
		}
		if (cont == 0) {
			try {
				Double cas682 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_683));
				if (cas682 > 0) {
					txt_casilla_343.setEditable(true);

				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_343.setEditable(false);
				txt_casilla_343.setText("");
			}
		}
	}


	public boolean estaEditando189() {return edit_189;}

	public boolean estaEditando307() {return edit_307;}

	public boolean estaEditando345() {return edit_345;}

	@FXML
	public void validarCasilla_187() {
		String sC681 = TextFormat.getTextFormat(txt_casilla_681);
		int cont = 0;

		if (!Util.esDouble(sC681))
			++cont;

		if (cont == 0) {
			try {
				final Double cas681 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_681));
				// Same rule as box 343. 187 becomes editable when 681 is above zero, and it is
				// disabled and cleared only when parsing throws.
				if (cas681 > 0) {
					txt_casilla_187.setEditable(true);
				}
			} catch (final Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_187.setEditable(false);
				txt_casilla_187.setText("");
			}
		}

	}

	@FXML
	public void validarCasilla_319() {
		String sC682 = TextFormat.getTextFormat(txt_casilla_682);
		int cont = 0;

		if (!Util.esDouble(sC682))
			++cont;

		if (cont == 0) {
			try {
				final Double cas682 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_682));
				// 319 follows 682 the same way. Zero or a non-numeric 682 leaves 319 unchanged.
				if (cas682 > 0) {
					txt_casilla_319.setEditable(true);

				}
			} catch (final Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
				txt_casilla_319.setEditable(false);
				txt_casilla_319.setText("");
			}
		}
	}

	@FXML
	public void habilitar_btn_principal_agregar() {
		// Reset on every call. Nothing else in this method changes it, so the success branches
		// depend only on the field checks.
		numero_Errores = 0;

		String sC189 = TextFormat.getTextFormat(txt_casilla_189);
		String sC345 = TextFormat.getTextFormat(txt_casilla_345);
		String sC307 = TextFormat.getTextFormat(txt_casilla_307);
		boolean bC189 = Util.esDouble(sC189);
		boolean bC345_select = txt_casilla_867_010106.isSelected();
		boolean bC345 = Util.esDouble(sC345);
		boolean bC307 = Util.esDouble(sC307);

		// Compared ignoring case. Any other value, including the initial "", shows no message at
		// all.
		if (dj_Completa_Simplificada.equalsIgnoreCase("Completo")) {
			// Completa considerar 189,345 y 307
			// 345 solo se valida si txt_casilla_867_010106 esta seleccionado; en caso contrario
			// omitir.
			if (bC189 && (bC345 || !bC345_select) && bC307) {
				// Caso 189,345 y 307 con valores correctos
				Double cas189 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_189));
				// When 867_010106 is not selected, 345 stays 0 and passes the non-negative check
				// without being read.
				Double cas345 = 0.0;
				Double cas307 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_307));
				if (bC345_select) {
					cas345 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_345));
				}

				// A value that parses but is negative gets no message, because only the success
				// message is shown here.
				if (cas189 >= 0 && cas345 >= 0 && cas307 >= 0) {
					if (numero_Errores == 0) {
						try {
							Logica.mostrarMensajeAceptar(
									AppScreen.getTextoBundle("MENSAJE_CASILLAS_LLENADAS_CORRECTAMENTE"), IconoMensaje.CORRECTO);
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					}
				}
			} else {
				// Builds a list of the failing casillas, e.g. "189, 307" with num = 2. num chooses
				// the singular or plural bundle message.
				int num = 0;
				String casillas = "";

				// 189
				if (!bC189) {
					casillas += "189";
					num += 1;
				}
				// 345
				if (!bC345 && bC345_select) {
					if (casillas.length() > 0) {
						casillas += ", ";
					}
					casillas += "345";
					num += 1;
				}
				// 307
				if (!bC307) {
					if (casillas.length() > 0) {
						casillas += ", ";
					}
					casillas += "307";
					num += 1;
				}

				String mensaje = "";
				if (num == 1) {
					try {
						mensaje = AppScreen.getTextoBundle("MENSAJE_LA_CASILLA") + " " + casillas + " " + AppScreen.getTextoBundle("MENSAJE_NO_VALOR_NEGATIVO_VACIO");
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				} else {
					try {
						mensaje = AppScreen.getTextoBundle("MENSAJE_LAS_CASILLAS") + " " + casillas + " " + AppScreen.getTextoBundle("MENSAJE_NO_VALORES_NEGATIVOS_VACIOS");
					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
				}

				// If a bundle lookup failed, mensaje is still "" and an empty warning is shown.
				Logica.mostrarMensajeAceptar(mensaje, IconoMensaje.WARN);
			}
		} else if (dj_Completa_Simplificada.equalsIgnoreCase("Simplificado")) {
			// Simplificado considerar solo 189 y 307
			if (bC189 && bC307) {
				// Caso 189 y 307 con valores correctos
				Double cas189 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_189));
				Double cas307 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_307));

				if (cas189 >= 0 && cas307 >= 0) {
					if (numero_Errores == 0) {
						try {
							Logica.mostrarMensajeAceptar(
									AppScreen.getTextoBundle("MENSAJE_CASILLAS_LLENADAS_CORRECTAMENTE"), IconoMensaje.CORRECTO);
						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
					}
				}
			} else {
				try {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLAS_189_307_NO_VALORES_NEG_VAC"), IconoMensaje.WARN);
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		}

	}

	/*
	 * Habilita 172, 160 y 162 si txt_casilla_861_033101 esta seleccionado; si no, las pone en 0 y las deshabilita.
	 */
	public void habilitar_deshabilitar_C172_160_162() {
		// Runs later on the FX application thread, so callers on other threads are allowed, but
		// the change has not happened yet when this method returns.
		Platform.runLater(()->{ 
			try{
				if (txt_casilla_861_033101.isSelected()) {
					txt_casilla_172.setDisable(false);
					txt_casilla_160.setDisable(false);
					txt_casilla_162.setDisable(false);
				} else {
					// Each field is zeroed before it is disabled, so a disabled field keeps no
					// earlier amount.
					txt_casilla_172.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_172.setDisable(true);
					txt_casilla_160.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_160.setDisable(true);
					txt_casilla_162.setText(VariablesEstaticas.NUMERO_0.getValor());
					txt_casilla_162.setDisable(true);
				}
			}catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
	}

	private void setEditableTXT(TextField txt,boolean estado){
		if(txt!=null){
			txt.setEditable(estado);
		}
	}

	
	private void desactivarPregunta12MesesInicio(boolean estado) {
		txt_casilla_866_no.setDisable(estado);
		txt_casilla_866_si.setDisable(estado);
		// Disabling also forces "no", so the question still holds an answer.
		if(estado){
			txt_casilla_866_no.setSelected(true);
		}
	}
	private void desactivarPregunta12Meses(boolean estado){
		desactivarPregunta12MesesInicio(estado);
		// Passes true for every value of estado.
		desaparecerCasillasNoGravadas12Meses(true,"");
	}
	@FXML
	public void btnRadioGvConvenio() {
		// With no toggle selected in bgr1, the 12-month question is disabled.
		desactivarPregunta12Meses(bgr1.getSelectedToggle() == null);
		validarConvenio();
	}
	
	private void validarConvenio(){
		try{
			// Each field is editable if the convenio radio is selected or a variable rate exists
			// for that casilla. An exception on one line skips all the lines after it.
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C101"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("101") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C103"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("103") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C161"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("161") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C163"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("163") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C108"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("108") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C111"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("111") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C115"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("115") != null);
			setEditableTXT((TextField)OperacionCasilla.getControlCasilla("C117"),txt_casilla_887_010101C.isSelected() || verificarCasillaTasaVariable("117") != null);
		}catch(Exception e){
			LOGGER.error("ERROR AL CARGAR RADIO CONVENIO:"+Util.getStackTraceFromException(e));
		}
	}
	
	public void deshabilitarCasillas_101_103_108_111() {
		// This only locks the fields. Making them editable again is done in validarConvenio.
		if (!txt_casilla_887_010101C.isSelected()) {
			txt_casilla_101.setEditable(false);
			txt_casilla_103.setEditable(false);

			txt_casilla_108.setEditable(false);
			txt_casilla_111.setEditable(false);
		}
	}
	
	
	@FXML
	public void llenarPagosPrevios()throws Exception{}	
	@FXML
	private void funcionalidad_casilla_172() {
		// Both fields must hold parseable numbers. A parse error is not caught here.
		Double c_172 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_172));
		Double c_161 = Double.parseDouble(TextFormat.getTextFormatNumber(txt_casilla_161));
		// Example: c_161 = 1000 gives limits of 500 (50%) and 250 (25%).
		Double comparador_50 = c_161 * (50.00 / 100);
		Double comparador_25 = c_161 * (25.00 / 100);
		
		String ddpubigeo = VariablesGlobales.getDatosUsuario().getDdpUbigeo();
		// A missing ubigeo matches no list entry, so the 25% limit applies.
		if (ddpubigeo == null || ddpubigeo == "") {
			ddpubigeo = null;
		}
		String[] lista_ubigeo = this.funcion_lista_ubigeo();

		/**
		 * LISTA DE UBIGEO EMPRESAS
		 */
		int lista_ubigeo_length = this.funcion_lista_ubigeo().length;
		boolean encontro = false;
		// No early exit. encontro only records whether any entry matched.
		for (int i = 0; i < lista_ubigeo_length; i++) {
			if (lista_ubigeo[i].equals(ddpubigeo) == true) {
				encontro = true;
			}
		}

		// PRIMERO RECORRER PARA VERIFICAR SI EL UBIGEO PERTENECE A LA LISTA
		// MENCIONADA.
		if (encontro == true) {
			// A listed ubigeo allows up to 50% of 161. All others allow up to 25%. If the limit is
			// exceeded, 172 is cleared even when showing the message failed.
			if (c_172 > comparador_50) {
				try {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_172_NO_MAYOR_50_162"), IconoMensaje.WARN);
				} catch (Exception e) {
				}
				txt_casilla_172.setText("");

				return;
			}

		}

		else if (c_172 > comparador_25) {
			try {
				Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_172_NO_MAYOR_25_162"), IconoMensaje.WARN);
			} catch (Exception e) {
			}
			txt_casilla_172.setText("");
			return;

		}

	}

	private String[] funcion_lista_ubigeo() {

		// Six-digit ubigeo codes compared by exact string equality.
		String[] lista = new String[] { "160101", "160102", "160103", "160104", "160105", "160106", "160107", "160108",
				"160110", "160112", "160113", "160201", "160202", "160205", "160206", "160210", "160211", "160301",
				"160302", "160303", "160304", "160305", "160401", "160402", "160403", "160404", "160501", "160502",
				"160503", "160504", "160505", "160506", "160507", "160508", "160509", "160510", "160511", "160601",
				"160602", "160603", "160604", "160605", "160606", "160701", "160702", "160703", "160704", "160705",
				"160706", "160801", "160802", "160803", "160804", "170101", "170102", "170103", "170104", "170201",
				"170202", "170203", "170204", "170301", "170302", "170303", "250103", "250104", "250201", "250202",
				"250203", "250204", "250401" };

		return lista;

	}

	/**
	 * Valida el coeficiente de la casilla 364 segun el mes del periodo (casilla 007).
	 * Devuelve "0" si el valor no es valido y "1" en otro caso.
	 */
	private String funcionalidad_validar_364() {
		// "1" means valid. It is also the result when 361 "si" is not selected or the month has no
		// range.
		String flag = "1";

		try{
		Double val_364 = null;
		// The first two characters of 007 are taken as the month. Shorter text throws and ends in
		// the catch.
		String periodo_MES = TextFormat.getTextFormat(txt_casilla_007).substring(0, 2);

		if (txt_casilla_361_si.isSelected()) {
			if (!"".equals(TextFormat.getTextFormat(txt_casilla_364)) || TextFormat.getTextFormat(txt_casilla_364) != null) {
				val_364 = Double.parseDouble(TextFormat.getTextFormat(txt_casilla_364));
			}

			// Example: month "03" accepts 0.0001 to 0.0025 inclusive. The upper bound grows by
			// month and is the same for "05" to "07". Any other month is not checked.
			switch (periodo_MES) {

			case "02":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0013)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_13"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}

				break;
			case "03":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0025)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_25"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}

				break;
			case "04":
				if (!(val_364 >= 0.0001 && val_364 <= 0.0038)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_38"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}
				break;
			case "05":
			case "06":
			case "07":
				if (!(val_364 >= 0.0001 && val_364 <= 0.005)) {
					Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_COEFICIENTE_NO_1_50"), IconoMensaje.WARN);
					txt_casilla_364.setText("");
					flag = VariablesEstaticas.NUMERO_0.getValor();
				}
				break;
			default:
				break;
			}

		}
		}catch(Exception e){
			// Any failure, such as an empty or non-numeric 364 or a short 007, returns "0" without
			// a message.
			flag=VariablesEstaticas.NUMERO_0.getValor();
		}
		return flag;
	}

    /**
     * Created on first use and reused afterwards. The same applies to the two getters below.
     */
    public IParamDetaDAO getParamDetaDAO() {
		if(paramDetaDAO==null){
			paramDetaDAO=PersistenciaFactory.crearParamDetaDAO();
		}
		return paramDetaDAO;
	}
    public IParamConfigDAO getParamConfigDAO(){
    	if(paramConfigDAO==null){
    		paramConfigDAO=PersistenciaFactory.crearParamConfigDAO();
    	}
    	return paramConfigDAO;
    }
    public IErrorFormularioDao getErrorFormularioDao() {
		if(errorFormularioDao==null){
			errorFormularioDao=PersistenciaFactory.crearErrorFormularioDao();
		}
		return errorFormularioDao;
	}

	public List<WSDefinicionCasilla> getwS_DefinicionCasillas() {
		try{
			// Loaded and linked only once. Later calls return the cached list, even if linking
			// stopped partway.
			if(wS_DefinicionCasillas==null){
			wS_DefinicionCasillas=PersistenciaFactory.crearDefinicionCasillaDAO().obtenerDefinicionCasillas(AppScreen.FUNCIONES_GENERALES.obtenerIdiomaSeleccionado());
		
			// Restarts the session and throws to the outer catch, so this call returns null.
			if(wS_DefinicionCasillas==null){
				reiniciarSession();
				throw new Exception("NO EXISTE DEFINICION DE CASILLA");
			}
			if(OperacionCasilla.getExpresionesContenidos()==null){
				// Expressions are fetched only when not already loaded. They are shared across all
				// definitions.
				OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
			}
			if(OperacionCasilla.getExpresionesContenidos()==null){
				reiniciarSession();
			}
			for(WSDefinicionCasilla dc:wS_DefinicionCasillas){
				// For each definition, every expression is scanned, and the calculation,
				// condition, "yes" and "no" expressions are attached by numeric match. parseInt
				// makes "007" and "7" equal.
				OperacionCasilla.getExpresionesContenidos().stream().map(ec->{
					// These map steps do their work as side effects. They only run because the
					// stream ends in forEachOrdered, so that terminal step must stay. Each
					// expression passes through all three maps before the filter.
					if(Integer.parseInt(dc.getNumExpCal())==Integer.parseInt(ec.getNumExp())){
						dc.setExpresionObjeto(ec);
					}
					return ec;
				}).map(ec->{
					// A missing condition or an unparseable number skips only this link for this
					// expression.
					try{
						if(dc.getCondiciones()!=null){
						if(Integer.parseInt(dc.getCondiciones().getNumExpCon().trim())==Integer.parseInt(ec.getNumExp())){
							dc.getCondiciones().setExpresionesCalculoObjecto(ec);
						}
						}
					}catch(Exception e){
					}
					return ec;
				}).map(ec -> {
					try{
					if(dc.getCondiciones()!=null){
					if(Integer.parseInt(dc.getCondiciones().getNumExpSi().trim())==Integer.parseInt(ec.getNumExp())){
						dc.getCondiciones().setExpresionesSiCumpleObjeto(ec);
					}
					}
					}catch(Exception e){
					}
					return ec;
				}).filter(ec -> (dc.getCondiciones()!=null&&dc.getCondiciones()!=null && dc.getCondiciones().getNumExpNo()!=null
						&&Integer.parseInt(dc.getCondiciones().getNumExpNo().trim())==Integer.parseInt(ec.getNumExp()))).forEachOrdered(ec -> {
					dc.getCondiciones().setExpresionesNoCumpleObjeto(ec);
				});
			}
			}
		}catch(Exception exception){
			exception.printStackTrace();
			LOGGER.error("ERROR AL CARGAR DEFINCION DE CASILLA", exception);
		}
		return wS_DefinicionCasillas;
	}

	public VBox getPop_up_content2() {
		return pop_up_content2;
	}

	public TextField getTxt_casilla_342() {
		return txt_casilla_342;
	}

	public TextField getTxt_casilla_317() {
		return txt_casilla_317;
	}

	public TextField getTxt_casilla_185() {
		return txt_casilla_185;
	}

	/**
	 * The title is the form id and name. complemento is not read. On failure the label keeps its
	 * text.
	 */
	private void setNombreTituloFormulario(String complemento) {
		try {
			lblNombreFormulario.setText(INFORMACION_FORMULARIO.getId() + " "
					+ INFORMACION_FORMULARIO.getNombre());
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	public ObservableList<TipoMoneda> getItemsTipoMoneda() {
		// Built once from Monedas. Later calls return the same list instance.
		if(itemsTipoMoneda==null){
			itemsTipoMoneda=FXCollections.observableArrayList();
			itemsTipoMoneda.addAll(Monedas.toArray());
		}
		return itemsTipoMoneda;
	}
	
	/**
	 * Lazily loads the record being edited and, if one exists, restores it. The three
	 * Platform.runLater blocks run on the FX thread in the order they are queued. So the period
	 * field is set first, then the fields are loaded, then the currency check runs. Everything
	 * outside those blocks (marking the record deleted, removing the tray item, restoring the
	 * consumed services) runs on the calling thread. When the caller is the FX thread, that work
	 * finishes before any queued block runs.
	 */
	public DatoFormulario getDatoFormulario() {
		if (datoFormulario == null) {
			try {
				finalizarHilo();
				getFormularioBD(); // Actualizamos formulario
				datoFormulario = getDatoFormularioDAO().extraerDatoFormularioEditando();
				if (datoFormulario != null) {
					mostrarMensaje = false;
					// per_tributario is expected as "YYYY-MM"; it is shown as "MM/YYYY". A value
					// without "-" leaves fecha with one element.
					String fecha[] = datoFormulario.getPer_tributario().split("-");
					Platform.runLater(() -> {
						txt_casilla_007.setText(fecha[1] + "/" + fecha[0]);
						btn_limpiar.setDisable(false);
					});

					Platform.runLater(() -> {
						try {
							// countEdita = 1 marks that this load is a restore of an existing
							// edit.
							countEdita = 1;
							cargarCasillasCompletas();
							funcionPostCargado2plano();
							System.out.println(":cargando informacion....");
							cargarInformacion(false);
							desactivarPreguntasRentaSegunPeriodo();
							System.out.println(":::: tipoMoneda: " + txt_casilla_886.getValue().getNombreLargo());
							// mostrarMensaje stays false from the moment a record is found until
							// the restore load ends.
							mostrarMensaje = true;
							// Set before the third queued block runs, so
							// seleccionarMoneda_validacionRecuperacionEdicion takes its restore
							// branch and skips validarTipoDeMoneda.
							editantoRecuperando = true;
							closePopDialog();
							closePopDialog2();
							btn_limpiar.setDisable(false);
							
							// arc_contenido is read as a flat string map; fechaSistemaRegistro is
							// null when the key is absent.
							Map<String,String> res = Constantes.MANEJADOR_JSON.fromJson(datoFormulario.getArc_contenido(), new TypeToken<Map<String,String>>() {
							}.getType());
							System.out.println("informacion: :::::: "+res.get("fecha_sistema_registro"));
							fechaSistemaRegistro=res.get("fecha_sistema_registro");
							
							// Only when cell 861 has a value and cell 315 holds something other
							// than "2.00" is that value cached. In that case cell 380 is disabled.
							String conConvenio = getContenidoAutoguardado().get("txt_casilla_861_030301C");
							if(conConvenio!=null && !conConvenio.isEmpty()) {
								String v315 = getContenidoAutoguardado().get("txt_casilla_315");
								if(v315!=null && !v315.isEmpty() && !v315.equals("2.00")) {
									valor315cache=v315;
									edit_315=true;
									txt_casilla_380.setDisable(true);
								}
							}
							
							cerrarCargando();
						} catch (Exception e1) {
							LOGGER.error(Util.getStackTraceFromException(e1));
						}
					});
					// The order matters. The state is set to ELIMINADO and persisted before the
					// tray item is removed. The in-memory state is then switched to EDITANDO, so
					// only ELIMINADO reaches the store here.
					try {
						// Eliminando qaf_edit
						datoFormulario.setInd_estado(EstadoDatoFormulario.ELIMINADO);
						// A failure deleting the autosaves is only logged; the state update and
						// tray removal still run.
						try {
							getDatoFormularioDAO().eliminarTodoAutoguardados(datoFormulario);

						} catch (Exception e) {
							LOGGER.error(Util.getStackTraceFromException(e));
						}
						getDatoFormularioDAO().actualizarEstadoDatoFormulario(datoFormulario);
						// Removiendo de la bandeja y vinculación del qaf_edit
						Bandeja bandeja = getBandejaDAO().extraerBandejaPorDatoFormulario(datoFormulario);
						bandejaDAO.removerBandeja(bandeja);
						// Estableciendo estado "Editando" para programación de comportamiento del
						// Fin edición.
						datoFormulario.setInd_estado(EstadoDatoFormulario.EDITANDO);
						// Actualizando Total bandeja.
						AppScreen.FUNCIONES_GENERALES.setActualizarTotalBandeja(true);

						// The service responses are rebuilt from the JSON stored in the tray item
						// instead of being queried again. Any parse failure skips the rest of this
						// block, including the currency step.
						FormularioBodyAux ban = Constantes.MANEJADOR_JSON.fromJson(bandeja.getArc_contenido(),
								FormularioBodyAux.class);
						// Servicios consumidos guardados en el item de bandeja vinculado al qaf_edit
						datosPeriodo = Constantes.MANEJADOR_JSON.fromJson(ban.getServiciosConsumidos().getDatosPeriodo(),
								new TypeToken<RespuestaBean<WSDatosPeriodo>>() {
								}.getType());
						coeficienteIGV = Constantes.MANEJADOR_JSON.fromJson(
								ban.getServiciosConsumidos().getCoeficienteIGV(),
								new TypeToken<RespuestaBean<List<WSCoeficienteIGV>>>() {
								}.getType());
						coeficienteRenta = Constantes.MANEJADOR_JSON.fromJson(
								ban.getServiciosConsumidos().getCoeficienteRenta(),
								new TypeToken<RespuestaBean<WSCoeficienteRenta>>() {
								}.getType());
						indicadorTipoMoneda = Constantes.MANEJADOR_JSON
								.fromJson(ban.getServiciosConsumidos().getIndicadorTipoMoneda(), String.class);
						ingresosNetos = Constantes.MANEJADOR_JSON
								.fromJson(ban.getServiciosConsumidos().getIngresosNetosMensuales(), WSIngresosNetos.class);
						Platform.runLater(() -> {
							seleccionarMoneda_validacionRecuperacionEdicion();
						});

					} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
					}
					// The period cannot be changed once a record is restored.
					txt_casilla_007.setDisable(true);
				}
				// The autosave thread is started only when none exists. inicio_sistema is set
				// before it starts.
				if (hiloAutoguardado == null) {
					inicio_sistema = true;
					inicializarHilo();
				}
			} catch (Exception e) {
				LOGGER.error("EXTRACCION DE DATOS DE FORMULARIO :: FALLIDO:" + Util.getStackTraceFromException(e));
			}
			// Runs whether or not extraction succeeded, so the loading indicator always ends. The
			// restore block calls it again later.
			cerrarCargando();
		}
		return datoFormulario;
	}

	/**
	 * When not restoring, the currency is validated normally. When restoring, the currency combo
	 * is enabled only for dollars. Then the restored renta coefficient, percentage and tab counter
	 * are cleared after the currency change is applied.
	 */
	private void seleccionarMoneda_validacionRecuperacionEdicion() {
		// Validaciones
		if (!editantoRecuperando) {
			validarTipoDeMoneda();
		} else {
			if (indicadorTipoMoneda != null && !indicadorTipoMoneda.equals("")
					&& indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda())) {
				txt_casilla_886.setDisable(false);
			}
			funcionCambioDeMoneda();
			coeficienteRenta = null;
			porcentajeRenta = null;
			countTabRenta = 0;
		}
	}

	/**
	 * finalizarCargando is called in both branches so the loading state ends even if the first
	 * call throws.
	 */
	private void cerrarCargando() {
		try {
			System.out.println(":::: fiinalizando cargadoooooooooooooooooooooooooooooooooooooooooo");
			AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
		} catch (Exception e) {
			AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);
			LOGGER.error("NO SE PUDO FINALIZAR CARGANDO:" + Util.getStackTraceFromException(e));
		}
	}

	/**
	 * The form is read by INFORMACION_FORMULARIO's id. On failure the field stays null and the
	 * next call tries again.
	 */
	public Formulario getFormularioBD() {
		if (formularioBD == null) {
			try {
				formularioBD = getFormularioDAO().extraerFormularioPorID(INFORMACION_FORMULARIO.getId());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		return formularioBD;
	}

	public void setFormularioBD(Formulario formularioBD) {
		this.formularioBD = formularioBD;
	}

	public void setDatosFormulario(DatoFormulario datosFormulario) {
		this.datoFormulario = datosFormulario;
	}

	/**
	 * Never returns null; an empty map is created on first use.
	 */
	public Map<String, String> getContenidoAutoguardado() {
		if (contenidoAutoguardado == null) {
			contenidoAutoguardado = new HashMap<>();
		}
		return contenidoAutoguardado;
	}

	public void setContenidoAutoguardado(Map<String, String> contenidoAutoguardado) {
		this.contenidoAutoguardado = contenidoAutoguardado;
	}

	/**
	 * Creates the thread object on first use. getDatoFormulario checks the field directly, so
	 * calling this getter first means inicializarHilo is not called from there.
	 */
	public HiloAutoguardado getHiloAutoguardado() {
		if (hiloAutoguardado == null) {
			hiloAutoguardado = new HiloAutoguardado(this);
		}
		return hiloAutoguardado;
	}

	public void setHiloAutoguardado(HiloAutoguardado hiloAutoguardado) {
		this.hiloAutoguardado = hiloAutoguardado;
	}

	public IDatoFormularioDAO getDatoFormularioDAO() {
		if (this.datoFormularioDAO == null) {
			datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
		}
		return this.datoFormularioDAO;
	}

	public void setDatoFormularioDAO(IDatoFormularioDAO datoFormularioDAO) {
		this.datoFormularioDAO = datoFormularioDAO;
	}
	
	public ICalendarioFechaVencimientoEspecialDAO getCalendarioFechaVencimientoEspecialDAO() {
		if (this.calendarioFechaVencimientoEspecialDAO == null) {
			calendarioFechaVencimientoEspecialDAO = PersistenciaFactory.crearCalendarioFechaVencimientoEspecialDAO();
		}
		return this.calendarioFechaVencimientoEspecialDAO;
	}

	public IFormularioDAO getFormularioDAO() {
		if (formularioDAO == null) {
			formularioDAO = PersistenciaFactory.crearFormularioDAO();
		}
		return formularioDAO;
	}

	public void setFormularioDAO(IFormularioDAO formularioDAO) {
		this.formularioDAO = formularioDAO;
	}

	/**
	 * Parsed from the stored form's arc_contenido on first use. The result stays null while the
	 * form or its content is null, and the parse is retried on the next call.
	 */
	public WSFormularioContenido getFormularioServicio() throws Exception {
		if (formularioServicio == null && (getFormularioBD() != null && getFormularioBD().getArc_contenido() != null)) {
			formularioServicio = Constantes.MANEJADOR_JSON.fromJson(getFormularioBD().getArc_contenido(),
					WSFormularioContenido.class);
		}
		return formularioServicio;
	}

	public void setFormularioServicio(WSFormularioContenido formularioServicio) {
		this.formularioServicio = formularioServicio;
	}
	
	public ITasaInteresMoratorioDAO getTasaInteresMoratorioDAO() {
		if (this.tasaInteresMoratorioDAO == null) {
			tasaInteresMoratorioDAO = PersistenciaFactory.crearTasaInteresMoratorioDAO();
		}
		return this.tasaInteresMoratorioDAO;
	}
	
	public IPadronParametroDAO getPadronParametroDAO() {
		if (this.padronParametroDAO == null) {
			padronParametroDAO = PersistenciaFactory.crearPadronParametroDAO();
		}
		return this.padronParametroDAO;
	}

	public IParametroUsuarioDAO getIParametroUsuarioDAO() {
		if (this.parametroUsuarioDAO == null) {
			parametroUsuarioDAO = PersistenciaFactory.crearDAOParametroUsuarioDAO();
		}
		return this.parametroUsuarioDAO;
	}

	public IVectorFiscalParticularDAO getIVectorFiscalParticularDAO() {
		if (this.parametroVectorFiscalParticularDAO == null) {
			parametroVectorFiscalParticularDAO = PersistenciaFactory.crearVectorFiscalParticularDAO();
		}
		return this.parametroVectorFiscalParticularDAO;
	}

	public ICalendarioFechaVencimientoDAO getCalendarioFechaVencimientoDAO() {
		if (this.calendarioFechaVencimientoDAO == null) {
			calendarioFechaVencimientoDAO = PersistenciaFactory.crearCalendarioFechaVencimientoDAO();
		}
		return this.calendarioFechaVencimientoDAO;
	}

	public ITasaPorTributoDAO getTasaPorTributoDAO() {
		if (this.tasaPorTributoDAO == null) {
			tasaPorTributoDAO = PersistenciaFactory.crearTasaPorTributoDAO();
		}
		return this.tasaPorTributoDAO;
	}
	
	public IHistorioTasaTributoDAO getHTasaPorTributoDAO() {
		if (this.historioTasaTributoDAO == null) {
			historioTasaTributoDAO = PersistenciaFactory.crearHistorioTasaTributoDAO();
		}
		return this.historioTasaTributoDAO;
	}

	public IVectorFiscalParticularDAO getVectorFiscalParticularDAO() {
		if (this.vectorFiscalParticularDAO == null) {
			vectorFiscalParticularDAO = PersistenciaFactory.crearVectorFiscalParticularDAO();
		}
		return this.vectorFiscalParticularDAO;
	}

	public IVectorFiscalGeneralDAO getVectorFiscalGeneralDAO() {
		if (this.vectorFiscalGeneralDAO == null) {
			vectorFiscalGeneralDAO = PersistenciaFactory.crearVectorFiscalGeneralDAO();
		}
		return this.vectorFiscalGeneralDAO;
	}

	/**
	 * The service is consulted only when there is connectivity and nothing is cached yet. The
	 * parameter is the period in YYYYMM form. Offline, on a null response or on error, the result
	 * is null (or the earlier cached value), and the next call tries again.
	 */
	public WSResumenCasillaContenido getResumenCasillaContenido() {
		try {
			if (resumenCasillaContenido == null && VariablesGlobales.hayInternet()) {
				String jsonDefinicionCasilla = ManejadorConsumoServicios.getServicioRespuestaToJSON(
						AppScreen.FUNCIONES_GENERALES
								.getConsumidorServicio(ClavesServicios.SERVICIO_RESUMEN_CASILLA, new WSHeader[0]),
						new WSParametro[] { new WSParametro(getFechaPeriodo_YYYYMM()) });
				LOGGER.debug(":::::::::::::::::::::::: Resumen de Casilla = "
						+ Constantes.MANEJADOR_JSON.toJson(jsonDefinicionCasilla));
				if (jsonDefinicionCasilla != null) {
					RespuestaBean<WSResumenCasillaContenido> resp = Constantes.MANEJADOR_JSON.fromJson(
							jsonDefinicionCasilla, new TypeToken<RespuestaBean<WSResumenCasillaContenido>>() {
							}.getType());

					resumenCasillaContenido = resp.getResultado();
				}
			}
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}

		return resumenCasillaContenido;
	}

	/**
	 * Cached after the first successful read; on error the failure is logged and null is returned
	 * until a later call succeeds.
	 */
	public WSParametroUsuario getParametroUsuarioContenido() {
		try {
			if (parametroUsuarioContenido == null) {
				parametroUsuarioContenido = getIParametroUsuarioDAO().obtenerParametroUsuarioContenido();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

		return parametroUsuarioContenido;
	}

	/**
	 * Same lazy pattern: a failed read leaves the list null and is retried on the next call.
	 */
	public List<WSVectorFiscalContribuyente> getVectorFiscalParticular() {
		try {
			if (VectoFiscalParticular == null) {
				VectoFiscalParticular = getIVectorFiscalParticularDAO().obtenerVectoFiscalParticularContenido();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return VectoFiscalParticular;
	}

	/**
	 * Same lazy pattern as the other lists; null is returned while the read keeps failing.
	 */
	public List<WSVectorFiscalGeneral> getVectorFiscalGeneral() {
		try {
			if (this.vectoFiscalGenerals == null) {
				vectoFiscalGenerals = getVectorFiscalGeneralDAO().extraerTodoVectorFiscalGeneralCasteado();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return vectoFiscalGenerals;
	}

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Metodos ">

    //<editor-fold defaultstate="collapsed" desc=" Datos Periodo ">
    /**
     * Método que obtiene el histórico de la declaración anterior del periodo.
     * @return la declaración anterior, o null si no existe
     */
    public WSHistoricoDeclaracion getHistoricoDeclaracion() {
        // The value is cached only once it is non-null. A missing previous declaration is looked
        // up again on the next call.
        if (this.vectoHistoricoDeclaracion == null) {
            try {
                //si la respuesta del servicio es correcta
                if (this.getDatosPeriodo() != null &&
                        this.getDatosPeriodo().getResultado() != null &&
                        this.getDatosPeriodo().getResultado().getDeclaracionAnterior() != null) {
                    this.vectoHistoricoDeclaracion = this.getDatosPeriodo().getResultado().getDeclaracionAnterior();
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }

        return this.vectoHistoricoDeclaracion;
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc=" TIPO MONEDA ">
    private RespuestaBean<String> consumirIndicadorTipoMoneda() throws Exception {
        RespuestaBean<String> res = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_TIPO_MONEDA), new TypeToken<RespuestaBean<String>>() {
        });
        LOGGER.debug(":::::::::::::::::::::::: Tipo de Moneda = " + Constantes.MANEJADOR_JSON.toJson(res));
        return res;
    }

    private void cargarIndicadorTipoMoneda() {
        try {
            // Without a connection the indicator keeps its previous value, which may be null. A
            // failed call leaves it the same way.
            if (VariablesGlobales.hayInternet()) {
                final RespuestaBean<String> respuesta = consumirIndicadorTipoMoneda();
               this.indicadorTipoMoneda = respuesta.getResultado();
            }
        } catch (Exception e) {
            LOGGER.error("ERROR cargarIndicadorTipoMoneda:" + Util.getStackTraceFromException(e));
        }
    }

    //</editor-fold>
    private List<T7792ParamDeta> getParamDetaList() throws Exception {
        // Loaded once per controller; later changes in the DAO are not seen. Errors are passed on
        // to the caller.
        if(this.paramDetaList == null){
            this.paramDetaList = this.getParamDetaDAO().extraerTodoParamDetasCasteado();
        }
        return this.paramDetaList;
    }
    /**
     * Verifica si una casilla debe de calcular como una tasa variable o una fija.
     * @param casilla número de la casilla
     * @return el parámetro de tasa variable vigente para el periodo, o null si no hay
     */
    public T7792ParamDeta verificarCasillaTasaVariable(String casilla){
        // The period is parsed from its YYYY-MM form and then run through the YYYYMM converter,
        // the same one that parses both validity bounds below.
        final Date periodo = FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION()));
        // Holds the first matching row; the reference lets the stream lambdas write the result.
        AtomicReference<T7792ParamDeta> res = new AtomicReference<>(null);

        try {
                // Rows of table "1131" whose parameter code is longer than 8 characters. Once a
                // match is stored, the res.get() == null check in the filter lets every later row
                // through without checking it.
                this.getParamDetaList()
                .stream()
                .filter(x -> res.get() == null &&
                        x.getT7792paramdetaPK() != null &&
                        x.getT7792paramdetaPK().getCodTabla() != null &&
                        x.getT7792paramdetaPK().getCodTabla().equals("1131") &&
                        x.getT7792paramdetaPK().getCodParam() != null &&
                        x.getT7792paramdetaPK().getCodParam().length() > 8)
                .forEach(x ->{
                    // The parameter code holds the casilla in characters 4 to 6 and the start of
                    // validity from character 7 on. For example, a 13-character code with "188" at
                    // 4 to 6 and "202001" at 7 to 12 means casilla 188 starting at 202001.
                    final String CodParam    = x.getT7792paramdetaPK().getCodParam();
                    final String periodoCodParam   = CodParam.substring(7, CodParam.length());

                    // The value's characters 1 to 6 hold the end of validity. Its "|"-separated
                    // fields 2 and 3 hold the lower and upper percentages used by
                    // calcularTasaVariable.
                    final String valParam    = x.getValParam();
                    final String periodoValParam   = valParam.substring(1, 7);

                    final Date iniVigencia = FechasConversor.YYYYMM.convertirFechaToDate(periodoCodParam);
                    final Date finVigencia = FechasConversor.YYYYMM.convertirFechaToDate(periodoValParam);
                        // Both bounds are inclusive: start <= period <= end.
                        if (x.getT7792paramdetaPK().getCodParam().substring(4, 7).equals(casilla) &&
                                (iniVigencia.before(periodo) || iniVigencia.equals(periodo)) &&
                                (finVigencia.after(periodo) || finVigencia.equals(periodo))) {

                            // This always replaces the current value, because the expected value
                            // passed in is the current one.
                            res.compareAndSet(res.get(), x);

                    }

                });

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return res.get();
    }

    /**
     * Calcula la tasa variable
     * @param casilla_tasa casilla con el valor de la tasa
     * @param casilla_base casilla con la base imponible
     */
    public void calcularTasaVariable(TextField casilla_tasa, TextField casilla_base){
        // Runs later on the JavaFX thread, so the check sees the field values as they are when it
        // runs.
        Platform.runLater(() -> {
            System.out.println(" generica: --> 1.1.1.2 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
            // The generic casilla is looked up by "C" plus the casilla number taken from the field
            // id. It stays non-null unless the value passes the range check.
            CasillaGenerica cg_tasa = OperacionCasilla.getCasillaGenerica("C"+Util.validar_nombreCasilla(casilla_tasa.getId()));
                try {
                    if (!TextFormat.getTextFormat(casilla_base).isEmpty()) {
                        final String casilla = Util.validar_nombreCasilla(casilla_tasa.getId());
                        // The casilla's own formatter, when it has one, is used to round the
                        // bounds the same way the field is displayed. Without it, a value the user
                        // typed in display form could fall just outside an unrounded bound.
                        final CasillaDecimalFormatListener evento = cg_tasa.getEvento() instanceof CasillaDecimalFormatListener ? (CasillaDecimalFormatListener)cg_tasa.getEvento() : null;

                        T7792ParamDeta paramDeta = this.verificarCasillaTasaVariable(casilla);
                        BigDecimal valorActual = new BigDecimal(TextFormat.getTextFormat(casilla_tasa));
                        BigDecimal valorBase = new BigDecimal(TextFormat.getTextFormat(casilla_base));
                        // The bounds are percentages of the base. With base 1000, field 2 equal to
                        // "10" and field 3 equal to "20", the accepted range is 100 to 200
                        // inclusive. Dividing by 100 always ends in a finite decimal, so divide()
                        // doesn't throw here.
                        BigDecimal tasaMayor = new BigDecimal(paramDeta.getValParam().split("\\|")[3]).divide(BigDecimal.valueOf(100)).multiply(valorBase);
                        BigDecimal tasaMenor = new BigDecimal(paramDeta.getValParam().split("\\|")[2]).divide(BigDecimal.valueOf(100)).multiply(valorBase);

                        if(evento != null){
                            tasaMayor = new BigDecimal(evento.formatearTexto(tasaMayor.toString()));
                            tasaMenor = new BigDecimal(evento.formatearTexto(tasaMenor.toString()));
                        }

                        // A value inside the range keeps what the user entered, because clearing
                        // cg_tasa skips the recalculation below. A value outside it shows the
                        // message and then goes on to recalculation.
                        if(valorActual.compareTo(tasaMenor) >= 0 && valorActual.compareTo(tasaMayor) <= 0){
                            cg_tasa = null;
                        } else{
                            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_VALOR_MENOR_A_VALORE_MAYOR_MENOR")
                                    .replaceAll("-CASILLA-", casilla)
                                    .replaceAll("-VALOR1-", tasaMenor.toString())
                                    .replaceAll("-VALOR2-", tasaMayor.toString()) + "\n", IconoMensaje.INFO);
                        }
                    }
                }catch (Exception e){
                    casilla_base.setText("");
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
                // Also reached when the base is empty: the casilla is then recalculated without a
                // range check.
                if(cg_tasa != null) {
                    try {
                        System.out.println(" --> 1.1.1.2 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                        OperacionCasilla.ejecutarExpresion(casilla_tasa, cg_tasa.getExpresion());
                        System.out.println(" --> 1.1.1.3 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                        //Formatea la casilla.
                        calcularFormatoCasilla(casilla_tasa, cg_tasa.getwS_DefinicionCasilla());
                        System.out.println(" --> 1.1.1.4 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
        });
    }


    /** * Calculo de interes moratorio*
         *  */
    private void calcularInteresMoratorio2Plano() {
        // Only soles get automatic interest. Any other currency clears the three interest fields
        // and sets the three amounts to 0 (the else branch at the end).
        final TipoMoneda moneda = this.txt_casilla_886.getValue();
        //Moneda nacional
        if (moneda.getIdentificador().compareTo(Monedas.SOLES.getIdMoneda()) == 0) {
            //-- Controlar que se realice los cálculos de total deuda tributaria --//
            boolean calculaExpresion = true;
            try {
                // If no due date is registered, the date comparisons throw and end in the catch
                // below. Changes already applied to fields stay in place.
                final Date fechaVencimiento = fechaVencimientoPeriodoRegistrado;
                final Date fechaPresentacion = getFechaServidor();
                if (txt_casilla_895.getValue() == TipoDeclaracion.ORIGINAL) {
                    // Interest fields can be edited only when the filing is on time. Late filings
                    // get computed interest instead.
                    final boolean calcularInteres = fechaPresentacion.after(fechaVencimiento);
                    //calcula el interes moratorio en caso la Fecha de Presentacion sea despues que el vencimiento
                    txt_casilla_343.setEditable(!calcularInteres);
                    txt_casilla_319.setEditable(!calcularInteres);
                    txt_casilla_187.setEditable(!calcularInteres);
                    if (calcularInteres) {
                        //Bloquea el interes de los tributos con importe cero
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_681))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_187.setText("0");
                        } else {
                            txt_casilla_187.setDisable(false);
                        }
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_682))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_319.setDisable(true);
                            txt_casilla_319.setText("0");
                        } else {
                            txt_casilla_319.setDisable(false);
                        }
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_683))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_343.setDisable(true);
                            txt_casilla_343.setText("0");
                        } else {
                            txt_casilla_343.setDisable(false);
                        }
                        //<editor-fold defaultstate="collapsed" desc=" IGV / IVAP / RENTA ">
                        //Cálculo de definición para el IGV
                        if (!( this.edit_187)) {
                            final InteresMoratorioParam tributoIGV = new InteresMoratorioParam(Tributos.TRIBUTO_IGV.toString(), TextFormat.getTextFormat(txt_casilla_681));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoIGV);
                            if (o != null) {
                                // Once any interest is computed here, the generic total-debt
                                // calculation is skipped. That keeps it from overwriting the
                                // totals written in this method.
                                calculaExpresion = false;
                                // A negative accumulated interest is clamped to 0 before it is
                                // displayed or added.
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_187.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_681 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_681));
                                BigDecimal valor_185 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_185));
                                // The total is amount + interest - casilla 185, floored at 0. It
                                // uses the unrounded interest. For example, 1000 + 35.6 - 200
                                // gives 835.6 before Util.redondearDecimalAentero, while 187 shows
                                // the rounded 35.6.
                                BigDecimal re = valor_681.add(o.getIntAcumulado()).subtract(valor_185);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_188.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_189.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_188 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_188));
                            BigDecimal valor_189 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_189));
                            // With edited interest, 189 may not exceed 188; a larger value is
                            // lowered to 188.
                            if (valor_188.compareTo(valor_189) < 0) {
                                txt_casilla_189.setText(valor_188.toString());
                            }
                        }
                        //Cálculo de definición para el RENTA
                        if (!( this.edit_319) && txt_casilla_895.getValue() == TipoDeclaracion.ORIGINAL) {
                            final InteresMoratorioParam tributoRenta = new InteresMoratorioParam(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), TextFormat.getTextFormat(txt_casilla_682));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoRenta);
                            if (o != null) {
                                calculaExpresion = false;
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_319.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_682 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_682));
                                BigDecimal valor_317 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_317));
                                BigDecimal re = valor_682.add(o.getIntAcumulado()).subtract(valor_317);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_324.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_307.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_324 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_324));
                            BigDecimal valor_307 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_307));
                            // 307 may not exceed 324.
                            if (valor_324.compareTo(valor_307) < 0) {
                                txt_casilla_307.setText(valor_324.toString());
                            }
                        }
                        //Cálculo de definición para el IVAP
                        if (!( this.edit_343)) {
                            final InteresMoratorioParam tributoIvap = new InteresMoratorioParam(Tributos.TRIBUTO_IVAP.toString(), TextFormat.getTextFormat(txt_casilla_683));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoIvap);
                            if (o != null) {
                                calculaExpresion = false;
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_343.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_683 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_683));
                                BigDecimal valor_342 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_342));
                                BigDecimal re = valor_683.add(o.getIntAcumulado()).subtract(valor_342);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_344.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_345.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_344 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_344));
                            BigDecimal valor_345 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_345));
                            // 345 may not exceed 344.
                            if (valor_344.compareTo(valor_345) < 0) {
                                txt_casilla_345.setText(valor_344.toString());
                            }
                        }
                        //</editor-fold>
                    } else {
                        //Interes moratorio sera 0 si se presenta antes del vencimiento
                        if (fechaPresentacion.before(fechaVencimiento)) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_319.setDisable(true);
                            txt_casilla_343.setDisable(true);
                            txt_casilla_187.setText("0");
                            txt_casilla_319.setText("0");
                            txt_casilla_343.setText("0");
                        }
                    }
                } else if (txt_casilla_895.getValue() == TipoDeclaracion.SUSTITUTORIA) {
                    //--------Verifica si es sustitutoria--------
                    if(fechaPresentacion.before(fechaVencimiento)){
                        //La sustitutoria solo se bloquea si la fecha actual es menor a la fecha de vencimiento
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_187.setText("0");
                        } else {
                            txt_casilla_187.setDisable(true);
                        }
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_319.setDisable(true);
                            txt_casilla_319.setText("0");
                        } else {
                            txt_casilla_319.setDisable(true);
                        }
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_343.setDisable(true);
                            txt_casilla_343.setText("0");
                        } else {
                            txt_casilla_343.setDisable(true);
                        }
                    }
                }
                // This runs after the type branches, so a late corrective filing has its fields
                // set here. Zero-amount tributes are locked at 0, and the others are unlocked for
                // manual entry.
                if (txt_casilla_895.getValue() == TipoDeclaracion.RECTIFICATORIA && fechaPresentacion.after(fechaVencimiento)) {

                    //--------Verifica si es rectificatoria--------//
                    //Bloquea el interes de los tributos con importe cero
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                        txt_casilla_187.setDisable(true);
                        txt_casilla_187.setText("0");
                    } else {
                        txt_casilla_187.setDisable(false);
                    }
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {

                        txt_casilla_319.setDisable(true);
                        txt_casilla_319.setText("0");
                    } else {
                        txt_casilla_319.setDisable(false);
                    }
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                        txt_casilla_343.setDisable(true);
                        txt_casilla_343.setText("0");
                    } else {
                        txt_casilla_343.setDisable(false);
                    }
                }
            } catch (Exception e){
                // Only a warning is logged, without the stack trace. The total calculation below
                // is still attempted.
                LOGGER.warn("NO SE PUDO LIMPIAR LAS CASILLAS");
            }
            try {
                //no calcular el total deuda tributaria si se esta validando la información
                if ((!clickValidar) && (calculaExpresion)) {
                    calcularTotalDeudaTributaria();
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        } else {
            txt_casilla_187.setText("");
            txt_casilla_319.setText("");
            txt_casilla_343.setText("");
            txt_casilla_189.setText("0");
            txt_casilla_307.setText("0");
            txt_casilla_345.setText("0");

        }
    }

    // </editor-fold>


    /**
     * Invoca al método {@link #calcularInteresMoratorio2Plano()} en el hilo
     * de JavaFX.
     */
    private void calcularInteresMoratorio() {
        // Runs later on the JavaFX thread, so this method returns before the calculation has
        // happened.
        Platform.runLater(() -> {
            calcularInteresMoratorio2Plano();
        });
    }

    /**
     * Recalcula el total de deuda tributaria (Casillas 188, 324 y 344).
     */
    private void calcularTotalDeudaTributaria() {
        // Each box is optional in a form; boxes that are absent are skipped, and the rest are
        // totalled in this fixed order.
        if (OperacionCasilla.getCasillaGenerica("C188") != null) {
            OperacionCasilla.getCasillaGenerica("C188").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
        if (OperacionCasilla.getCasillaGenerica("C324") != null) {
            OperacionCasilla.getCasillaGenerica("C324").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
        if (OperacionCasilla.getCasillaGenerica("C344") != null) {
            OperacionCasilla.getCasillaGenerica("C344").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
    }

    /**
     * Obtiene la fecha del servidor; si no está disponible, la fecha del
     * sistema
     *
     * @return Date fecha del servidor o del sistema
     */
    private Date getFechaServidor() {
        try {
            if (AppScreen.FUNCIONES_GENERALES.getFechaServidor() == null) {
                // Throwing here sends a missing server date down the same logged fallback path as
                // a conversion failure.
                throw new Exception();
            }
            return FechasConversor.DDMMYYYY.convertirFechaToDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor());
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Falls back to the local clock, which may differ from the server date used for interest.
        return new Date();
    }

    /**
     * Busca en la lista de parámetros de padrón por número 035, que devuelve el
     * listado de tributos alternos. El resultado se guarda por tributo.
     *
     * @param tributo código del tributo para buscar alternos
     * @return tributos alternos del tributo
     */
    private List<String> getTributosAlternos(String tributo) {
        try {
            if (tributosAlternosAll.get(tributo) == null) {
                List<String> resultado = new ArrayList<>();

                // Only the first matching row is used. Its function text must be at least 34
                // characters: five 6-character codes, each followed by one separator character, at
                // offsets 0, 7, 14, 21 and 28.
                wS_PadronParametroList.stream()
                        .filter(x -> (x.getT01Numero().compareToIgnoreCase(VariablesEstaticas.T01_TIPO_35.getValor()) == 0) && (x.getT01Tipo() == 'D') && (x.getT01Argumento().compareToIgnoreCase(tributo) == 0) && (x.getT01Funcion() != null) && (x.getT01Funcion().length() >= 34))
                        .limit(1)
                        .forEach(x -> {
                            resultado.add(x.getT01Funcion().substring(0, 6));
                            resultado.add(x.getT01Funcion().substring(7, 13));
                            resultado.add(x.getT01Funcion().substring(14, 20));
                            resultado.add(x.getT01Funcion().substring(21, 27));
                            resultado.add(x.getT01Funcion().substring(28, 34));
                        });

                // An empty result is cached too, so the search is not repeated for that tributo.
                // After an exception nothing is cached and an empty list is returned.
                tributosAlternosAll.put(tributo, resultado);
            }

            return tributosAlternosAll.get(tributo);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return Collections.emptyList();
    }

    /**
     * Calcula interés moratorio para las casillas de importe de deuda de los
     * tributos.
     *
     * @param fechasVencimiento fecha de vencimiento del tributo
     * @param interesParam paramteros de importe deuda
     * @return saldo de deuda e interés moratorio calculados, o null si no se
     * puede calcular
     */
    private CalculoInteresMoratorio obtenerInteresMoratorio(Date fechasVencimiento, InteresMoratorioParam interesParam) throws Exception {
        try {
            BigDecimal importeDeuda = Util.esTextoNoVacio(interesParam.getImporteDeuda())
                    ? new BigDecimal(interesParam.getImporteDeuda()) : BigDecimal.ZERO;

            // This result keeps the original amount with zero interest. It is returned when
            // interest cannot start yet or when earlier payments cancel the debt exactly.
            CalculoInteresMoratorio resultado = new CalculoInteresMoratorio(importeDeuda, BigDecimal.ZERO);

            // A missing due date or a non-numeric amount yields null, the same as any exception in
            // this method.
            if (fechasVencimiento == null || !Util.esNumero(interesParam.getImporteDeuda())) {
                return null;
            }

            BigDecimal saldoDeuda = new BigDecimal(interesParam.getImporteDeuda());
            Date fecVenc = fechasVencimiento;
            Calendar fecIni = Calendar.getInstance();
            fecIni.setTime(fecVenc);
            // Interest starts on the day after the due date, so paying on the due date itself
            // accrues nothing.
            fecIni.add(Calendar.DAY_OF_YEAR, 1);
            Date fecInicioCalc = fecIni.getTime();

            AtomicReference<Date> fecInicioCalcExtra = new AtomicReference<>();
            fecInicioCalcExtra.set(fecInicioCalc);

            Date fecHasta = getFechaServidor();
            // A due date that has not passed yet by server time produces no interest.
            if (fecHasta.before(fecInicioCalc)) {
                return resultado;
            }
            BigDecimal sumaPP = BigDecimal.ZERO;
            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevioSeparados = c185.getPagosPrevios(Tributos.toTributo(interesParam.getTributo()));
            List<PagoPrevioCheck> listPagosPrevio = new ArrayList<>();     //Contiene las fecha sumas si son misma fecha de pago.
            List<PagoPrevioCheck> pagosPreviosMayoresAlVencimiento = new ArrayList<>();
            //sumaPagosPrevio
            Map<Date, PagoPrevioCheck> ll = new LinkedHashMap<>();

            // Selected payments are merged by presentation date, keeping the first-seen order of
            // dates. Clones are stored so that adding amounts never changes the objects owned by
            // the dialog.
            if (listPagosPrevioSeparados != null && !listPagosPrevioSeparados.isEmpty()) {
                //Recorro la lista:
                for (PagoPrevioCheck lpp : listPagosPrevioSeparados) {
                    //Si está seleccionado.
                    if (lpp.isSeleccion()) {
                        //Si no existe la clave(fecha) lo agrego
                        if (ll.get(lpp.toFechaPresDate(FechasConversor.DDMMYYYY)) == null) {      //Agregandolo.
                            ll.put(lpp.toFechaPresDate(FechasConversor.DDMMYYYY), (PagoPrevioCheck) lpp.clone());
                        } else {
                            //si ya esxiste lo sumo:
                            PagoPrevioCheck ppc = ll.get(lpp.toFechaPresDate(FechasConversor.DDMMYYYY));
                            ppc.setImportePago(ppc.toImportePagoManual().add(lpp.toImportePagoManual()).toString());
                            ll.put(lpp.toFechaPresDate(FechasConversor.DDMMYYYY), (PagoPrevioCheck) ppc.clone());
                        }
                    }
                }
                //presentar en una listas.
                ll.forEach((k, v) -> {
                    listPagosPrevio.add(v);
                });
                for (PagoPrevioCheck lpp : listPagosPrevio) {
                    // Payments presented before the first interest day reduce the debt directly.
                    // Every other merged payment, including one whose amount is not numeric, goes
                    // to the list handled after the due date.
                    if (lpp.isSeleccion() == true && Util.esNumero(lpp.getImportePago()) && lpp.toFechaPresDate(FechasConversor.DDMMYYYY).before(fecInicioCalcExtra.get())) {
                        sumaPP = sumaPP.add(new BigDecimal(lpp.getImportePago()));
                    } else {
                        pagosPreviosMayoresAlVencimiento.add(lpp);
                    }
                }
            }

            saldoDeuda = saldoDeuda.subtract(sumaPP);
            // Only an exact zero returns early. A negative balance goes on to the interest steps.
            if (saldoDeuda.compareTo(BigDecimal.ZERO) == 0) {
                return resultado;
            }

            WSTasaInteresMoratorio tasaInteres = getTasaInteresMoratorioDAO().getUltimoTIM(fecHasta);
            // A missing rate is replaced by zero, so interest comes out as zero instead of the
            // calculation failing.
            if (tasaInteres == null || tasaInteres.getTasTim() == null) {
                tasaInteres = new WSTasaInteresMoratorio();
                tasaInteres.setTasTim(BigDecimal.ZERO);
            }

            BigDecimal saldoInteres = BigDecimal.ZERO;
            long nroDias;
            BigDecimal intMoratorio;

            if (pagosPreviosMayoresAlVencimiento.isEmpty()) {
                //Calcular desde fecInicioCalc hasta el servidor.
                nroDias = TimeUnit.DAYS.convert(FechasConversor.DDMMYYYY.convertirFechaToDate(fecHasta.getTime()).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                // The rate is divided by 30 * 100, treating it as a monthly percentage spread over
                // 30 days, and rounded here to 5 decimals. Example: debt 10000, rate 1.2 gives 1.2
                // / 3000 = 0.0004, so 4 per day, and 10 days give 40. Interest is rounded to whole
                // units.
                intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 5, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                saldoInteres = saldoInteres.add(intMoratorio);
                return new CalculoInteresMoratorio(saldoDeuda, saldoInteres);
            }
            // Payments dated on or after the first interest day are applied one by one in list
            // order. Each payment first pays the interest accrued up to its date, and only the
            // excess reduces the debt. The next stretch then starts the day after that payment.
            for (PagoPrevioCheck pp : pagosPreviosMayoresAlVencimiento) {
                //Pagos previos realizados desde el día siguiente al vencimiento
                if (pp.isSeleccion() && (pp.toFechaPresDate(FechasConversor.DDMMYYYY).after(fecInicioCalcExtra.get()) || pp.toFechaPresDate(FechasConversor.DDMMYYYY).equals(fecInicioCalcExtra.get()))) {
                    //El vencimiento es menor a la fecha de presentación
                    nroDias = TimeUnit.DAYS.convert(pp.toFechaPresDate(FechasConversor.DDMMYYYY).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                    // Here the daily rate keeps 10 decimals, not the 5 used when there are no
                    // later payments. The two paths can therefore differ slightly for the same
                    // inputs.
                    intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 10, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                    saldoInteres = saldoInteres.add(intMoratorio);
                    // When a payment does not exceed the accrued interest, the debt stays the same
                    // and only the interest balance falls. Interest for later stretches is still
                    // computed on the unchanged debt.
                    if (pp.toImportePagoManual().compareTo(saldoInteres) > 0) {
                        BigDecimal pago = pp.toImportePagoManual().subtract(saldoInteres);
                        saldoInteres = BigDecimal.ZERO;
                        saldoDeuda = saldoDeuda.subtract(pago);
                        // An overpayment leaves the debt at zero and stops the loop, so later
                        // payments are ignored.
                        if (saldoDeuda.compareTo(BigDecimal.ZERO) < 0) {
                            saldoDeuda = BigDecimal.ZERO;
                            break;
                        }
                    } else {
                        saldoInteres = saldoInteres.subtract(pp.toImportePagoManual());
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(pp.toFechaPresDate(FechasConversor.DDMMYYYY));
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    fecInicioCalc = cal.getTime();
                }
            }
            //Interés del saldo restante hasta la fecha del servidor
            if (saldoDeuda.compareTo(BigDecimal.ZERO) > 0 && (fecHasta.after(fecInicioCalc) || fecHasta.equals(fecInicioCalc))) {
                nroDias = TimeUnit.DAYS.convert(FechasConversor.DDMMYYYY.convertirFechaToDate(fecHasta.getTime()).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 10, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                saldoInteres = saldoInteres.add(intMoratorio);
            }
            return new CalculoInteresMoratorio(saldoDeuda, saldoInteres);
        } catch (Exception e) {
            LOGGER.error("ERROR AL CALCULAR INTERES MORATORIO:" + Util.getStackTraceFromException(e));
        }
        return null;
    }

    /**
     * Obtiene los datos del periodo desde WS y procesa de forma secundaria: 1.
     * Descarga coeficiente IGV y lo deja como referencia en la lista de
     * coeficientes del período, 2. Suma todos los ingresos acumulados para el
     * mismo año
     */
    private void cargarDatosPeriodo() {
        try {
            if (VariablesGlobales.hayInternet()) {
                // This call fills the coeficienteIGV field before the null check below reads it.
                getCoeficienteIGV();
                cargarIndicadorTipoMoneda();
                /*Datos del WS*/
                datosPeriodo = consumirServicioDatosPeriodo();

                /*Guardamos la lista de coeficientes IGV*/
                if (coeficienteIGV == null || coeficienteIGV.getResultado() == null) {
                    datosPeriodo.getResultado().setCoeficienteIGV(null);
                } else {
                    datosPeriodo.getResultado().setCoeficienteIGV(getCoeficienteIGV().getResultado());
                }
                //Validamos la informacion
                if (datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getIngresosNetosEjercicioActual() != null && datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null) {
                    AtomicReference<BigDecimal> sumatoriaIngresosNetosEjercicioAtual = new AtomicReference<>(BigDecimal.ZERO);
                    List<WSIngreso> lstIngresos = datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getListaIngresos();
                    //Año del periodo: sus primeros 4 dígitos
                    AtomicReference<String> anioPeriodo = new AtomicReference<>(datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "");
                    if (anioPeriodo.get() != null && Util.esNumero(anioPeriodo.get())) {
                        anioPeriodo.set(anioPeriodo.get().substring(0, 4));
                    }
                    // An income entry that fails, for example a period shorter than four
                    // characters, is logged and skipped without stopping the sum.
                    lstIngresos.stream().forEach(lstIngreso -> {
                        try {
                            String perLista = lstIngreso.getPeriodoDeclarado() + "";
                            if (perLista.substring(0, 4).compareTo(anioPeriodo.get()) == 0) {
                                //Si estan dentro del periodo tributario sumamos.
                                sumatoriaIngresosNetosEjercicioAtual.set(sumatoriaIngresosNetosEjercicioAtual.get().add(lstIngreso.getIngresoDeclarado()));
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                    datosPeriodo.getResultado().setIngresosAcumuladosEjercicioActual(sumatoriaIngresosNetosEjercicioAtual.get());
                } else {
                    datosPeriodo.getResultado().setIngresosAcumuladosEjercicioActual(null);
                }
            } else {
                // The offline mode does nothing, so datosPeriodo keeps whatever it held before.
                modoSinConexion();
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            modoSinConexion();
        }
    }

    /**
     * Consume el servicio de datos del período, agrega al WSDatosPeriodo la
     * lista de pagos previos agrupada por código de tributo y devuelve la clase
     * RespuestaBean{@code <WSDatosPeriodo>} obtenida.
     *
     * @return clase con el resultado del servicio
     * @throws Exception si falla en la invocación al WS de datos del período
     */
    private RespuestaBean<WSDatosPeriodo> consumirServicioDatosPeriodo() throws Exception {
        // A failure in this main call propagates to the caller. A failure fetching previous
        // payments below is only logged, and the response is returned without them.
        RespuestaBean<WSDatosPeriodo> res = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.OBTENER_DATOS_PERIODO),
                new TypeToken<RespuestaBean<WSDatosPeriodo>>() {
        }, new WSParametro(INFORMACION_FORMULARIO.getId()), new WSParametro(getFechaPeriodo_YYYYMM()));
        try {
            LOGGER.info(":::::::::::::::::::::::: Datos Periodo = " + Constantes.MANEJADOR_JSON.toJson(res));
            RespuestaBean<List<WSPagosPrevios>> pp = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_PAGOS_PREVIOS),
                    new TypeToken<RespuestaBean<List<WSPagosPrevios>>>() {
            }, new WSParametro(getFechaPeriodo_YYYYMM()), new WSParametro(INFORMACION_FORMULARIO.getId()));
            LOGGER.debug(":::::::::::::::::::::::: Pagos Previos = " + Constantes.MANEJADOR_JSON.toJson(pp));
            if (pp != null) {
                List<WSPagosPrevios> aux = pp.getResultado();
                if (aux != null) {
                    final Map<String, List<WSPagosPrevios>> resPP = new HashMap<>();
                    aux.stream()
                            .filter(x -> {
                                // Entries without a tax code, or with a blank one, are dropped.
                                // The untrimmed code is used as the grouping key.
                                return x != null && x.getDetallePagosPreviosPK() != null && x.getDetallePagosPreviosPK().getCodTriPag() != null && !x.getDetallePagosPreviosPK().getCodTriPag().trim().isEmpty();
                            })
                            .map(x -> {
                                if (resPP.get(x.getDetallePagosPreviosPK().getCodTriPag()) == null) {
                                    resPP.put(x.getDetallePagosPreviosPK().getCodTriPag(), new ArrayList<>());
                                }
                                return x;
                            })
                            .forEachOrdered(x -> {
                                resPP.get(x.getDetallePagosPreviosPK().getCodTriPag()).add(x);
                            });
                    res.getResultado().setListPagosPrevios(resPP);
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return res;
    }

    /**
     * Sin conexión no se realiza ninguna acción.
     */
    private void modoSinConexion() {

    }

    /**
     * Obtiene los datos del período obtenidos del servicio WS.
     *
     * @return RespuestaBean<WSDatosPeriodo>
     */
    public RespuestaBean<WSDatosPeriodo> getDatosPeriodo() {
        return datosPeriodo;
    }

    /**
     * Invoca al servicio para devolver el listado de coeficientes de IGV; la
     * respuesta se guarda tras la primera consulta.
     *
     * @return Lista de coeficientes
     */
    public RespuestaBean<List<WSCoeficienteIGV>> getCoeficienteIGV() {
        try {
            // Only a non-null response is cached, and the period used is the one at first fetch.
            // Without internet this returns null and retries on the next call.
            if (coeficienteIGV == null) {
                if (VariablesGlobales.hayInternet()) {
                    coeficienteIGV = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_COEFICIENTE_IGV),
                            new TypeToken<RespuestaBean<List<WSCoeficienteIGV>>>() {
                    }, new WSParametro(getFechaPeriodo_YYYYMM()));
                    LOGGER.debug(":::::::::::::::::::::::: Coeficiente IGV = " + Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            coeficienteIGV = null;
        }
        return coeficienteIGV;
    }

    /**
     * Coeficiente de renta para el período y el régimen pertinente
     *
     * @param codigoRegimen codigo del régimen del formulario
     * @return coeficiente de renta
     */
    public RespuestaBean<WSCoeficienteRenta> getCoeficienteRenta(final String codigoRegimen) {
        try {
            // The cache is not keyed by codigoRegimen, so after the first success every call
            // returns that response whatever regime is passed.
            if (coeficienteRenta == null) {
                if (VariablesGlobales.hayInternet()) {
                    coeficienteRenta = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_COEFICIENTE_RENTA, HeaderServicios.USER_AGENT.toHeader("")),
                            new TypeToken<RespuestaBean<WSCoeficienteRenta>>() {
                    }, new WSParametro(getFechaPeriodo_YYYYMM()), new WSParametro(codigoRegimen));
                    LOGGER.debug(":::::::::::::::::::::::::::::::::: Coeficiente de Renta: " + Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // After a failure the field is reset, so the next call queries the service again.
            coeficienteRenta = null;
        }
        return coeficienteRenta;
    }

    /*
     * Obtiene los datos del servicio de la lista de validación de cambio de
     * régimen por SUNAT
     * 
     */
    public RespuestaError<List<WSValidacionCambioRegimen>> getValidacionCambioRegimen(String regimen) {

        try {

            // Service parameters go in this order: taxpayer RUC, the form period as YYYYMM, then
            // the regime code. If the call throws, the value stored by the previous call is
            // returned unchanged, which is null if none has succeeded.
            validacionCambioRegimen = (RespuestaError) ManejadorConsumoServicios.getServicioRespuesta(
                    AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_VALIDAR_CAMBIO_REGIMEN,
                            new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                    new TypeToken<RespuestaError<List<WSValidacionCambioRegimen>>>() {
                    },
                    new WSParametro[]{new WSParametro(VariablesGlobales.getDatosUsuario().getRUC()),
                    new WSParametro(this.getFechaPeriodo_YYYYMM()),
                    new WSParametro(regimen)});

            // The response is serialized to JSON only when debug mode is on.
            if ((FuncionesGenerales.isDebug)) {

                LOGGER.debug(":::::::::::::::::::::::: Validacion de Cambio de Régimen = "
                        + Constantes.MANEJADOR_JSON.toJson(validacionCambioRegimen));
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return validacionCambioRegimen;
    }

    /*
     * Obtiene los datos del servicio de exportaciones embarcadas
     * 
     */
    public BigDecimal getServicioExportacionesEmbarcadas() {

        try {

            // The amount is fetched once and then cached for the life of this controller. Later
            // calls return it even if the period changes. While it is still null, each call
            // retries, but only when there is a connection.
            if ((exportacionesEmbarcadas == null) && (VariablesGlobales.hayInternet())) {

                RespuestaBean<BigDecimal> respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                        AppScreen.FUNCIONES_GENERALES
                                .getConsumidorServicio(ClavesServicios.SERVICIO_EXPORTACIONES_EMBARCADAS,
                                        new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                        new TypeToken<RespuestaBean<BigDecimal>>() {
                        },
                        new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM())});
                LOGGER.debug(":::::::::::::::::::::::: exportaciones embarcadas = "
                        + Constantes.MANEJADOR_JSON.toJson(respuestaBean));
                if (respuestaBean != null) {
                    if (respuestaBean.getResultado() != null) {
                        exportacionesEmbarcadas = respuestaBean.getResultado();
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // Clearing the cache on failure means the next call queries the service again.
            exportacionesEmbarcadas = null;
        }

        return exportacionesEmbarcadas;
    }

    /*
     * Obtiene los datos del servicio de porcentaje de tasa del impuesto a la
     * renta
     * 
     */
    public BigDecimal getServicioPorcentajeRenta(String codigoRegimen) {

        try {
            // There is no cache check, so each call with a connection queries the service. Without
            // a connection, or when the result is null, the value from the last successful call is
            // returned.
            if ((VariablesGlobales.hayInternet())) {

                RespuestaBean<BigDecimal> respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                        AppScreen.FUNCIONES_GENERALES
                                .getConsumidorServicio(ClavesServicios.SERVICIO_PORCENTAJE_RENTA,
                                        new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                        new TypeToken<RespuestaBean<BigDecimal>>() {
                        },
                        new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM()), new WSParametro(codigoRegimen)});

                LOGGER.debug(":::::::::::::::::::::::: porcentaje renta = "
                        + Constantes.MANEJADOR_JSON.toJson(respuestaBean));
                if (respuestaBean != null) {
                    if (respuestaBean.getResultado() != null) {
                        porcentajeRenta = respuestaBean.getResultado();
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // A failed call wipes the last known rate, so callers must handle null here.
            porcentajeRenta = null;
        }

        return porcentajeRenta;
    }

    /*
     * Obtiene los datos del servicio para obtener el saldo a favor
     * 
     */
    public Map<String, BigDecimal> getServicioSaldoAfavor() {

        // Unlike the other services, this one is called even without a connection.
        RespuestaBean<Map> respuestaBean = null;

        // Starting with an empty map means a missing response or a null result gives an empty map
        // rather than null. Only an exception gives null.
        Map saldoFavor = new HashMap<String, BigDecimal>();

        try {

            respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                    AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_SALDO_A_FAVOR,
                            new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                    new TypeToken<RespuestaBean<Map>>() {
                    },
                    new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM())});

            LOGGER.debug(":::::::::::::::::::::::: Saldos a Favor = "
                    + Constantes.MANEJADOR_JSON.toJson(respuestaBean));

                if (respuestaBean != null) {
                if (respuestaBean.getResultado() != null) {
                    saldoFavor = respuestaBean.getResultado();

                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            saldoFavor = null;
        }

        return saldoFavor;
    }

    public IBandejaDAO getBandejaDAO() {
        // The DAO is created lazily on first use. A value passed to setBandejaDAO beforehand is
        // kept and replaces the factory one.
        if (bandejaDAO == null) {
            bandejaDAO = PersistenciaFactory.creaBandejaDAO();
        }
        return bandejaDAO;
    }

    public void setBandejaDAO(IBandejaDAO bandejaDAO) {
        this.bandejaDAO = bandejaDAO;
    }

    public TextField getTxt_casilla_171() {
        return txt_casilla_171;
    }

    public TextField getTxt_casilla_173() {
        return txt_casilla_173;
    }

    public TextField getTxt_casilla_102() {
        return txt_casilla_102;
    }

    public TextField getTxt_casilla_103() {
        return txt_casilla_103;
    }

    public TextField getTxt_casilla_179() {
        return txt_casilla_179;
    }

    public TextField getTxt_casilla_127() {
        return txt_casilla_127;
    }

    public TextField getTxt_casilla_110() {
        return txt_casilla_110;
    }

    public TextField getTxt_casilla_114() {
        return txt_casilla_114;
    }

    public TextField getTxt_casilla_116() {
        return txt_casilla_116;
    }

    private static void ocultarTooltip(final Tooltip tooltip,
            final MouseEvent event) {
        tooltip.hide();
    }

    private static void mostrarTooltip(final Node node,
            final Tooltip tooltip, final MouseEvent event) {
        // localToScreen needs the node to be shown in a window to give screen bounds.
        final Bounds boundsInScreen = node.localToScreen(node
                .getBoundsInLocal());
        // The tooltip goes just below the node's bottom edge. Its x is moved left by a twentieth
        // of the node's screen x, so a node at x 400 gets its tooltip at 380.
        tooltip.show(node, boundsInScreen.getMinX() - boundsInScreen.getMinX()
                / 20, boundsInScreen.getMaxY());
    }

    private void alCambiarFoco(final ObservableValue pOv, final Boolean pOldV,
            final Boolean pNewV) {
        // Validation runs only when the field loses focus, not when it gains it. pNewV is unboxed
        // here, so a null value throws.
        if (!pNewV) {
            validacionCorrectaCasilla362();
        }
    }

    private void alSiguienteAnio(final MouseEvent event) {
        siguienteAnio();
    }

    private void alAnteriorAnio(final MouseEvent event) {
        anteriorAnio();
    }

    private void alVerCalendario(final MouseEvent event) {
        verCalendario();
        // After the calendar opens, the field is made read-only, so its value can then be set only
        // through the calendar.
        txt_casilla_007.setEditable(false);
    }

    private void alCambiarVista(final ObservableValue pOv,
            final Number pOldV, final Number pNewV) {
        // Any change in the observed number fires the view-change event, whatever the old and new
        // values are.
        eventoCambioVista(true);
    }
}
