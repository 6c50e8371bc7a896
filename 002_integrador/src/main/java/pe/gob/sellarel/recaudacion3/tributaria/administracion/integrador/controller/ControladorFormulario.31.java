package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.atomic.AtomicBoolean;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetalleCoeficienteIGVBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetePercIGVList;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

/**
 * Controller of the main form screen. It restores an autosaved declaration into its fields, radio
 * groups and casilla dialogs.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    /**
     * log de la clase
     */
    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
 
    /**
     * Boton para siguiente pantalla del formulario de la IU principal.
     */
    @FXML
    private Button btn_principal_siguiente1;

    /**
     * boton de limpiar.
     */
    @FXML
    private Button btn_limpiar;

    /**
     * Anchor pane a la primra vista Ventas.
     */
    @FXML
    private AnchorPane anchor_princ_ventas;

    /**
     * Anchor pane a la primera vista Compras.
     */
    @FXML
    private AnchorPane anchor_princ_compras;

    /**
     * Anchor pane a la primera vista Ivap.
     */
    @FXML
    private AnchorPane anchor_princ_ivap;

    /**
     * Anchor pane a la primera vista Simplificada.
     */
    @FXML
    private AnchorPane anchor_princ_simplificada;

    /**
     * Anchor pane a la primera vista Detrac.
     */
    @FXML
    private AnchorPane anchor_princ_dete_deuda;

    /**
     * Anchor pane a la primera vista Renta.
     */
    @FXML
    private AnchorPane anchor_princ_renta;

    /**
     * Anchor pane a la primera vista Aplicacion Saldo Favor.
     */
    @FXML
    private AnchorPane anchor_aplicacion_saldo_favor;

    /**
     * TextField[casilla100] IGV del período.
     */
    @FXML
    private TextField txt_casilla_100;

    /**
     * TextField[casilla102] Ventas gravadas.
     */
    @FXML
    private TextField txt_casilla_102;

    /**
     * TextField[casilla380] Tasa de renta de tercera cat. personas naturales. O
     * de servicios.
     */
    @FXML
    private TextField txt_casilla_380;

    /**
     * TextField[casilla105] Compras IGV.
     */
    @FXML
    private TextField txt_casilla_105;

    /**
     * TextField[casilla106] Base imp. destinado a operaciones gravadas.
     */
    @FXML
    private TextField txt_casilla_106;

    /**
     * TextField[casilla173] IGV e IPM de los bienes manufacturados del periodo
     * a deducir.
     */
    @FXML
    private TextField txt_casilla_173;

    /**
     * TextField[casilla160] Base imponible de operaciones gravadas.
     */
    @FXML
    private TextField txt_casilla_160;

    /**
     * TextField[casilla162] Base imponible de operaciones no gravadas.
     */
    @FXML
    private TextField txt_casilla_162;

    /**
     * Casilla895 tipo de declaracion. Input correspondiente a la IU principal
     * del formulario.
     */
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;

    /**
     * Casilla886 Tipo de moneda de la declaración.
     */
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;

    /**
     * Radio groups that cargarInformacion restores by matching the ids of their radio buttons
     * against the autosaved keys.
     */
    @FXML
    private ToggleGroup bgr3;

    @FXML
    private ToggleGroup bgr2;

    @FXML
    private ToggleGroup bgr1;

    @FXML
    private ToggleGroup bgr411;

    @FXML
    private ToggleGroup bgr412;

    @FXML
    private ToggleGroup bgr4111;

    @FXML
    private ToggleGroup bgr411111;

    @FXML
    private ToggleGroup bgr411112;

    @FXML
    private ToggleGroup bgr411113;

    @FXML
    private ToggleGroup bgr4111121;

    /**
     * indicador tipo del moneda.
     */
    private String indicadorTipoMoneda;

    /**
     * Ingresos netos.
     */
    private WSIngresosNetos ingresosNetos;

    /**
     * Tributo tasa de No estan afectos o no gravadas
     */
    private int int_casilla889;

    /**
     * Tributo tasa de deudas tributaria
     */
    private int int_casilla895;

    /**
     * Tributo tasa de operaciones no onerosas
     */
    private int int_casilla005;

    /**
     * Tributo tasa de operaciones gravadas
     */
    private int int_casilla056;

    /**
     * Tributo tasa de impuesto por exportaciones 392
     */
    private String int_casilla392 = "0000000";

    /**
     * Tributo tasa de regimen de percepciones 871
     */
    private String int_casilla871;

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

    /**
     * cadena con altas.
     */
    private String codTriAlt = "";

    /**
     * cadena con bajas.
     */
    private String codTriBaj = "";

    /**
     * lista de tributos afectos.
     */
    private List<String> listTributosAfecto = new ArrayList<>();

    /**
     * fecha de vencimiento.
     */
    Date fechaVencimientoPeriodoRegistrado = null;
    
    /**
     * Flag para saber si ya se seleccionó alguna opción o no.
     */
    private boolean inicioSeleccion;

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
                mostrarIU02();
                if (cargarCasillascompletas) { 
                    cargarCasillasCompletas();
                }

            } else if (tipoDeclaracion.equals("S")) {
                mostrarIU03();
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
                control.setData(TextFormat.getTextFormat(txt_casilla_380), (String) getContenidoAutoguardado().get(control.getTxt_casilla_891().getId()), getContenidoAutoguardado().get(control.getTxt_casilla_892().getId()));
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

}
