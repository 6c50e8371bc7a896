package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IPadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Controller for the declaration form screen. It steers tab navigation between the IGV, IVAP and
 * Renta detail tabs, and it fills and enables the Renta rate field C315 from the selected regime.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private final static Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    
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

    @FXML
    private Button btn_principal_siguiente1;
    @FXML
    private Label label_301;
    @FXML
    public TabPane tab_det_dec_igv_principal;
    @FXML
    public TabPane tab_det_dec_principal;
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
    public Tab tab_det_dec_igv;
    @FXML
    private Button btn_recuperar_preliminar;
    @FXML
    private AnchorPane panel_principal;

    @FXML
    private TextField txt_casilla_315, txt_casilla_380, txt_casilla_301;
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private RadioButton txt_casilla_861_030301, txt_casilla_861_031101,
            txt_casilla_861_031201, txt_casilla_861_033101,
            txt_casilla_861_034101;
    private IPadronParametroDAO padronParametroDAO;
    private int tab_interno_det_deu;
    boolean editando_312;
    @FXML
    private TextField txt_casilla_007;
    private boolean inicioSeleccion;
    private boolean edit_315;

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

    private List<WSPadronParametro> wS_PadronParametroList;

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
                CasillaDecimalFormatListener evt = (CasillaDecimalFormatListener) (CasillaDecimalFormatListener) cas.getEvento();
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

    private String valor315cache;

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

}
