package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
    @FXML private VBox contenedorErrores;
    @FXML private Label lblNumeroErrores;
    @FXML private Label lblErrores;
    @FXML private FontAwesomeIcon iconoErrores;
    @FXML private AnchorPane ventanaErrores;
    @FXML private AnchorPane node_tab_det_deu_title_pane_extra;
    @FXML private ScrollPane scrollContenedorErrores;
    @FXML private AnchorPane AnchorPane_casilla_362_363_364;
    @FXML private TitledPane tab_det_deu_title_pane;
    @FXML private TextField txt_casilla_362;
    @FXML private TextField txt_casilla_364;
    @FXML private HBox determi_deuda_titulo_hbox_extra;
    @FXML private DatePicker txt_casilla_363;
    @FXML public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML private RadioButton txt_casilla_861_030301;
    @FXML private RadioButton txt_casilla_861_031101;
    @FXML private RadioButton txt_casilla_861_031201;
    @FXML private RadioButton txt_casilla_861_033101;
    @FXML private RadioButton txt_casilla_861_034101;
    @FXML private RadioButton txt_casilla_861_030301C;
    @FXML private ToggleGroup bgr3;
    @FXML private ToggleGroup bgr2;
    @FXML private ToggleGroup bgr1;
    @FXML private  ToggleGroup bgr411;
    private boolean resumen_Casilla=false;
    private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden = new HashMap<>();
    private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden_no_grabadas = new HashMap<>();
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
    private List<String> listTributosAfecto = new ArrayList<>();
    Map<String, Date> mapFechaVencimiento = new HashMap<>();
    private Map<String, BigDecimal> listTasasTributos = new HashMap<>();
    Date fechaVencimientoPeriodoRegistrado = null;
    private boolean tieneRegimenRenta = false;
    private TipoDeclaracion.ElementoTipoDeclaracion declaracionDeterminada;
    RadioButton radioTabRentaSelect = new RadioButton();
    int countTabRenta = 0;
    int countTabCompra = 0;
    int countEdita = 0;
    int countRecuperaPreliminar = 0;
    int countDeclaracionAtenrior = 0;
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
    private BigDecimal tasaMype = BigDecimal.valueOf(0.01);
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

    private boolean editantoRecuperando=false;
    private boolean clickValidar=false;
    private boolean seMostroMensajeMayor300UIT=false;
    private boolean mensajeAfectoIVAP=false;
    private final String KEY_AUTOGUARDADO_FECHA_HORA_REGISTRO;
    private String fechaSistemaRegistro;
    private List<WSPadronParametro> wS_PadronParametroList;
    private int tab_interno_det_deu;
    boolean editando_312;
    private String valor315cache;
    private double ancho_principal;
    private final Map<String, Object> cacheArchivos171;
    private final Map<String, Object> cacheArchivos179;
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
    @FXML private TextField txt_casilla_007;
    private Label[] mesesCalendario;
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
    private boolean edit_315;
    private List<T7792ParamDeta> paramDetaList;
    private final Map<String, List<String>> tributosAlternosAll;

    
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
            Desktop.getDesktop().open(file);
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

    /**
     * Despite its name, this predicate also matches any Pane and any DatePicker, not just text
     * fields.
     */
    private final Predicate<Node> predicadoTextField = (nod) -> nod instanceof TextField || nod instanceof Pane || nod instanceof DatePicker;
}
