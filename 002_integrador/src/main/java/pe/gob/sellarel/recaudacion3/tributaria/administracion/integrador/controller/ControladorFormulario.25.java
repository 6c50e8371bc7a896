package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaAlfanumericoFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaFocusFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ListenerCasillas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
    @FXML
    private TextField txt_casilla_305;
    @FXML
    private TextField txt_casilla_347;
    @FXML
    private TextField txt_casilla_344;
    @FXML
    private TextField txt_casilla_345;
    @FXML
    private TextField txt_casilla_307;
    @FXML
    private TextField txt_casilla_324;
    @FXML
    private TextField txt_casilla_127;
    @FXML
    private TextField txt_casilla_173;
    @FXML
    private TextField txt_casilla_189;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;
    @FXML
    private RadioButton txt_casilla_887_010101C;
    private boolean editantoRecuperando;
    @FXML
    private TextField txt_casilla_007;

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
    private List<WSErrorFormulario> listErrorFormulario;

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

    public Informacion INFORMACION_FORMULARIO;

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
    @FXML
    private FontAwesomeIcon avanzarAnio;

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

    private String periodo_buffer;

    private LocalDate getFechaPeriodo_BufferToLocalDate() {
        Date fecha = FechasConversor.MMYYYY_SLASH.convertirFechaToDate(periodo_buffer);
        return fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private LocalDate getFechaPeriodoTributarioToLocalDate() {
        Date fecha = getFechaPeriodoTributario();
        return fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

}
