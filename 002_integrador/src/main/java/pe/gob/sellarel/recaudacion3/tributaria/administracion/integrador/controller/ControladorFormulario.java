package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaError;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSResumenCasillaContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionCambioRegimen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloAutoguardado;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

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

	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;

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

	private boolean resumen_Casilla;

	private String indicadorTipoMoneda;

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
     * Being final with no initializer, each of these maps must be assigned exactly once in every
     * constructor. final fixes only the reference: entries can still be added and removed later.
     */
    private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden, igv_ventas_vbox_nodes_hidden_no_grabadas,
			igv_compras_vbox_nodes_hidden, impuesto_1_hidden, impuesto_2_hidden, informacion_general_hidden, regimen_amazonia_hidden;

    /**
     * Nested maps: an Integer key selects an inner Integer-to-Node map. Like the maps above, these
     * are final and must be set once in each constructor.
     */
    private final Map<Integer, Map<Integer, Node>> determi_deuda_ivap_map, determi_deuda_igv_map, determi_deuda_renta_map;

	/**
	 * Created up front so these maps are never null. Keys are Strings, and putting an existing key
	 * replaces its entry.
	 */
	private final Map<String, CasillaGenerica> listaNoRequeridosIvap = new HashMap<>();
	private final Map<String, CasillaGenerica> listaNoRequeridosIGV = new HashMap<>();

	/**
	 * DateTimeFormatter is immutable and thread-safe, so one instance per pattern can be shared by
	 * every method and thread.
	 */
	private final DateTimeFormatter formatteryyyyMM, formatterMMYYYY_GUION,
											formatterMMYYYY_SLASH;
	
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
	
	private RespuestaBean<WSDatosPeriodo> datosPeriodo;

	private RespuestaBean<List<WSCoeficienteIGV>> coeficienteIGV;

	private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;

	private RespuestaError<List<WSValidacionCambioRegimen>> validacionCambioRegimen;

	private WSResumenCasillaContenido resumenCasillaContenido;

	private WSParametroUsuario parametroUsuarioContenido;

	private List<WSVectorFiscalContribuyente> VectoFiscalParticular;
	
	private List<WSVectorFiscalGeneral> vectoFiscalGenerals;

	private WSHistoricoDeclaracion vectoHistoricoDeclaracion;
	
	private List<WSDefinicionCasilla> wS_DefinicionCasillas;
	
	private WSFormularioContenido formularioServicio;

	private List<WSCalendarioVencimientoEspecial> calendarioVencimientoEspecial;

	private DatoFormulario datoFormulario;

	private Formulario formularioBD;

	private Map<String, String> contenidoAutoguardado;

	private HiloAutoguardado hiloAutoguardado;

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

}
