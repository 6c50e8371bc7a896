package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    /**
     * Attributos de AnchorPane
     **/
    @FXML
    private AnchorPane panel_prorroga;
    /**
     * Attributos de Tab
     **/
    @FXML
    public Tab tab_det_dec_ivap;
    @FXML
    public Tab tab_det_dec_renta;
    @FXML
    public Tab tab_det_dec_igv;
    /**
     * Attributos de Button
     **/
    @FXML
    private Button btn_recuperar_preliminar;
    /**
     * Attributos de TextFields
     **/
    @FXML
    private TextField txt_casilla_100_s;
    @FXML
    private TextField txt_casilla_101_s;
    @FXML
    private TextField txt_casilla_131_s;
    @FXML
    private TextField txt_casilla_107_s;
    @FXML
    private TextField txt_casilla_108_s;
    @FXML
    private TextField txt_casilla_178_s;
    @FXML
    private TextField txt_casilla_172;
    @FXML
    private TextField txt_casilla_179;
    @FXML
    private TextField txt_casilla_176;
    @FXML
    private TextField txt_casilla_168;
    @FXML
    private TextField txt_casilla_171;
    @FXML
    private TextField txt_casilla_145;
    @FXML
    private TextField txt_casilla_185;
    @FXML
    private TextField txt_casilla_315;
    @FXML
    private TextField txt_casilla_163;
    @FXML
    private TextField txt_casilla_161;
    @FXML
    private TextField txt_casilla_173;
    @FXML
    private TextField txt_casilla_160;
    @FXML
    private TextField txt_casilla_162;
    @FXML
    private TextField txt_casilla_189;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private TextField txt_casilla_312;
    @FXML
    private TextField txt_casilla_301;
    /**
     * Attributos de VBox
     **/
    @FXML
    private VBox igv_compras_vbox;
    /**
     * Attributos de ComboBox
     **/
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    /**
     * Attributos de RadioButton
     **/
    @FXML
    private RadioButton txt_casilla_888_si;
    @FXML
    private RadioButton txt_casilla_888_no;
    @FXML
    private RadioButton txt_casilla_861_033101;
    @FXML
    private RadioButton txt_casilla_866_si;
    @FXML
    private RadioButton txt_casilla_866_no;
    @FXML
    private RadioButton txt_casilla_391_no;
    @FXML
    private RadioButton txt_casilla_391_si;
    /**
     * Attributos de ToggleGroup
     **/
    @FXML
    private ToggleGroup bgr3;
    @FXML
    private ToggleGroup bgr2;
    @FXML
    private ToggleGroup bgr1;

    /**
     * Compared case-insensitively with "Simplificado" to select the simplified-declaration rules.
     */
    private String dj_Completa_Simplificada = "";
    private int int_casilla861, int_casilla056, int_casilla898;
    private String int_casilla874;
    /**
     * Reset to this same value each time activarCasilla392 runs.
     */
    private String int_casilla392 = "0000000";
    private String int_casilla_391 = "";
    private String int_casilla871;

    /**
     * Nodes taken out of igv_compras_vbox, kept by position so they can be shown again.
     */
    private final Map<Integer, Node> igv_compras_vbox_nodes_hidden;
    private final Map<Integer, Node> regimen_amazonia_hidden;
    private final Map<String, CasillaGenerica> listaNoRequeridosIGV = new HashMap<>();
    private List<String> listTributosAfecto = new ArrayList<>();
    Date fechaVencimientoPeriodoRegistrado = null;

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
        validCU008();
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

}
