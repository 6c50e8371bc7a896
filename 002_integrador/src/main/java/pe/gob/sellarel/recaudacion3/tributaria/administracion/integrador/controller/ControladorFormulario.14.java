package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetePercIGVList;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracionFormatoCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * Main form controller. It loads the last submitted declaration into its panels and assistant
 * dialogs and drives the box 866 and box 173 logic.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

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
    private TextField txt_casilla_100, txt_casilla_102, txt_casilla_105, txt_casilla_106, txt_casilla_110, txt_casilla_111, txt_casilla_116, txt_casilla_119, txt_casilla_173, txt_casilla_117, txt_casilla_160, txt_casilla_162;
    @FXML
    private RadioButton txt_casilla_866_si, txt_casilla_866_no;
    @FXML
    private ToggleGroup bgr3, bgr2, bgr1, bgr411;

    /**
     * When true, a summary of the boxes is available and is used to refill 116, 117 and 119.
     */
    private boolean resumen_Casilla;

    private int indValLib_interna = 0;
    /**
     * Counts calls that found a complete history; the prompt fires only when it reaches 1.
     */
    int countDeclaracionAtenrior = 0;

    /**
     * While true, the prompt to load the last declaration is suppressed.
     */
    private boolean editantoRecuperando;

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
}
