package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyEvent;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaFocusFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ListenerCasillas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private TextField txt_casilla_100;

    @FXML
    private TextField txt_casilla_102;
    
    @FXML
    private TextField txt_casilla_101;

    @FXML
    private TextField txt_casilla_103;

    @FXML
    private TextField txt_casilla_345;

    @FXML
    private TextField txt_casilla_307;

    @FXML
    private TextField txt_casilla_163;

    @FXML
    private TextField txt_casilla_160;

    @FXML
    private TextField txt_casilla_162;

    @FXML
    private TextField txt_casilla_189;

    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;

    @FXML
    private RadioButton txt_casilla_887_010101C;

    @FXML
    private RadioButton txt_casilla_867_010106;


    @FXML
    private RadioButton txt_casilla_861_034101;

    private List<WSDefinicionCasilla> wS_DefinicionCasillas;

    /**
     * This defaults to 1 and is set again on each load.
     */
    int indicadorDesgloseBoleta = 1;
    
    private boolean clickValidar;
   

    boolean editando_312;

    private boolean edit_187;
    private boolean edit_343;
    private boolean edit_319;

    private boolean edit_189;

    private boolean edit_307;

    private boolean edit_345;

    private boolean edit_315;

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
                                        BigDecimal val161 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_160));
                                        BigDecimal val163 = Util
                                                .toBigdecimal(TextFormat.getTextFormat(txt_casilla_162));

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

}
