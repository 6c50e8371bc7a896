package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.IOException;
import java.io.Serializable;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
    @FXML
    private Button btn_principal_siguiente1;

    @FXML
    public TabPane tab_pane_principal;
    @FXML
    private Button btn_recuperar_preliminar;
    @FXML
    private Button btn_importar;
    @FXML
    private Button btn_limpiar;
    @FXML
    private AnchorPane anchorPane_casilla_865;
    @FXML
    private AnchorPane anchorPane_casilla_607;
    @FXML
    private AnchorPane anchorPane_casilla_839_843;
    @FXML
    private AnchorPane AnchorPane_casilla_362_363_364;
    @FXML
    private AnchorPane anchorPane_Casilla_361;
    @FXML
    private AnchorPane anchorPane_casilla_0001;
    @FXML
    private TextField txt_casilla_362;
    @FXML
    private TextField txt_casilla_364;
    @FXML
    private TextField txt_casilla_315;
    @FXML
    private TextField txt_casilla_380;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private TextField txt_casilla_312;
    @FXML
    private TextField txt_casilla_301;

    @FXML
    private DatePicker txt_casilla_363;
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private RadioButton txt_casilla_867_010106;
    @FXML
    private RadioButton txt_casilla_361_no;
    @FXML
    private RadioButton txt_casilla_361_si;
    @FXML
    private RadioButton txt_casilla_839_no;
    @FXML
    private RadioButton txt_casilla_839_si;
    @FXML
    private RadioButton txt_casillla_607_no;
    @FXML
    private RadioButton txt_casillla_607_si;
    @FXML
    private RadioButton txt_casilla_865_si;
    @FXML
    private RadioButton txt_casilla_865_no;
    @FXML
    private RadioButton txt_casillla_0001_no;
    @FXML
    private RadioButton txt_casillla_0001_si;
    @FXML
    private ToggleGroup bgr3;

    private final Map<String, CasillaGenerica> listaNoRequeridosIvap = new HashMap<>();
    private final Map<String, CasillaGenerica> listaNoRequeridosIGV = new HashMap<>();

    private DatoFormulario datoFormulario;

    private boolean tieneRegimenRenta = false;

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

    RadioButton radioTabRentaSelect = new RadioButton();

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

    private boolean editantoRecuperando;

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

    @FXML
    private TextField txt_casilla_007;

    private boolean inicioSeleccion;

    private int tabPrincipalSeleccion;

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

    @FXML
    private void validarBandejaEnter(KeyEvent key) {
        // Only the Enter key triggers validation; other keys are ignored.
        if (key.getCode() == KeyCode.ENTER) {
            validarBandeja();
        }
    }

}
