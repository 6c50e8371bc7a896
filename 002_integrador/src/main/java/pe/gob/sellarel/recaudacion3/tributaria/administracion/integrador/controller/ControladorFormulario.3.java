package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.ResourceBundle;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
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
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

/**
 * Controller for the 0621 form window: it wires the main tabs, the month calendar, the
 * information-general fields and the MYPE rules that fill boxes 312, 315 and 380.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);


    @FXML
    public TabPane tab_pane_principal;

    @FXML
    public Tab tab_det_dec;
    @FXML
    public Tab tab_det_deu;
    @FXML
    public Tab tab_inf_gen;

    @FXML
    public Tab tab_det_dec_igv_ventas;
    @FXML
    public Tab tab_det_dec_igv_compras;
    @FXML
    public Tab tab_det_dec_ivap;
    @FXML
    public Tab tab_det_dec_renta;

    @FXML
    private Button btn_importar;
    @FXML
    private Button btn_limpiar;


    @FXML
    private AnchorPane anchor_princ_ventas;
    @FXML
    private AnchorPane anchor_princ_compras;
    @FXML
    private AnchorPane anchor_princ_ivap;
    @FXML
    private AnchorPane anchor_princ_dete_deuda;
    @FXML
    private AnchorPane anchor_princ_renta;
    @FXML
    private AnchorPane anchor_aplicacion_saldo_favor;
    @FXML
    private AnchorPane anchorPane_casilla_0001;

    @FXML
    private ScrollPane scroll_pane;

    @FXML
    private TextField txt_casilla_101;
    @FXML
    private TextField txt_casilla_103;
    @FXML
    private TextField txt_casilla_108;
    @FXML
    private TextField txt_casilla_362;
    @FXML
    private TextField txt_casilla_315;
    @FXML
    private TextField txt_casilla_380;
    @FXML
    private TextField txt_casilla_111;
    @FXML
    private TextField txt_casilla_115;
    @FXML
    private TextField txt_casilla_117;
    @FXML
    private TextField txt_casilla_131;
    @FXML
    private TextField txt_casilla_140;
    @FXML
    private TextField txt_casilla_182;
    @FXML
    private TextField txt_casilla_184;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private TextField txt_casilla_312;
    @FXML
    private TextField txt_casilla_301;
    @FXML
    private TextField txt_casilla_341;
    @FXML
    private TextField txt_casilla_681;
    @FXML
    private VBox informacion_general_vbox;
    @FXML
    private DatePicker txt_casilla_363;
    //**** TAB_DER_INFORMACION_GENERAL
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;
    @FXML
    private RadioButton txt_casilla_861_031101;
    @FXML
    private RadioButton txt_casillla_0001_no;
    @FXML
    private RadioButton txt_casillla_0001_si;

    @FXML
    private ToggleGroup bgr4111121;


    private ObservableList<TipoMoneda> itemsTipoMoneda;
    private final Map<Integer, Node> informacion_general_hidden;

    /**
     * BigDecimal.valueOf(double) goes through Double.toString, so this holds exactly 0.01 (scale
     * 2) rather than the binary approximation of 0.01.
     */
    private BigDecimal tasaMype = BigDecimal.valueOf(0.0100);
    /**
     * Index of the main tab last accepted: 0 information general, 1 determination of the
     * declaration, 2 determination of the debt.
     */
    int tabActivo;
    /**
     * -1 means no redirect is pending; 0, 1 or 2 names the main tab the user must be sent back to
     * because it failed validation.
     */
    private int tabPrincipalSeleccion;

    @FXML
    private FontAwesomeIcon retrocederAnio;
    @FXML
    private FontAwesomeIcon avanzarAnio;
    @FXML
    private Label lblCalEnero;
    @FXML
    private Label lblCalFebrero;
    @FXML
    private Label lblCalMarzo;
    @FXML
    private Label lblCalAbril;
    @FXML
    private Label lblCalMayo;
    @FXML
    private Label lblCalJunio;
    @FXML
    private Label lblCalJulio;
    @FXML
    private Label lblCalAgosto;
    @FXML
    private Label lblCalSeptiembre;
    @FXML
    private Label lblCalOctubre;
    @FXML
    private Label lblCalNoviembre;
    @FXML
    private Label lblCalDiciembre;
    @FXML
    private TextField txt_casilla_007;
    private Label[] mesesCalendario;
    /**
     * Only chooses which warning (NOE008 or NOE009) is shown when information general fails
     * without empty required fields.
     */
    private boolean inicioSeleccion;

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
        scroll_pane.vvalueProperty().addListener((observable, oldscrollpane, newscrollpane) -> _lambda$initialize$0(observable, oldscrollpane, newscrollpane));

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

        txt_casilla_007.setOnMouseClicked(event -> _lambda$initialize$1(event));

        // Agregar clases CSS para el estilo
        agregarClase("calendarioSeleccionado", lblCalEnero, lblCalFebrero, lblCalMarzo, lblCalAbril, lblCalMayo,
                lblCalJunio, lblCalJulio, lblCalAgosto, lblCalSeptiembre, lblCalOctubre,
                lblCalNoviembre, lblCalDiciembre);
        // Configuración de acciones para botones de cambio de año
        retrocederAnio.setOnMouseClicked(event -> _lambda$initialize$2(event));
        avanzarAnio.setOnMouseClicked(event -> _lambda$initialize$3(event));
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
            txt_casilla_362.focusedProperty().addListener((observable, oldValue, newValue) -> _lambda$initialize$7(observable, oldValue, newValue));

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


}
