package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable  {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

	@FXML private Label lbltituloAfectacionRegimenRenta;


	@FXML public TabPane tab_det_dec_igv_principal;
	@FXML public Tab tab_det_dec_ivap;
    @FXML private AnchorPane anchor_princ_ventas;
    @FXML private AnchorPane anchor_princ_compras;
    @FXML private AnchorPane anchor_princ_ivap;
    @FXML private AnchorPane anchor_princ_simplificada;
    @FXML private AnchorPane anchor_princ_dete_deuda;
    @FXML private AnchorPane anchor_princ_renta;
    @FXML private VBox impuestos1_vbox;
    @FXML private VBox impuestos2_vbox;
    @FXML private VBox informacion_general_vbox;
    @FXML private HBox determi_deuda_row13_hbox;

	@FXML public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
	@FXML private RadioButton txt_casilla_887_010101;
	@FXML private RadioButton txt_casilla_867_010106;
    @FXML private ToggleGroup bgr3;
    @FXML private ToggleGroup bgr1;


    /**
     * When true, choosing ORIGINAL repaints the casilla summary.
     */
    private boolean resumen_Casilla;
    private int int_casilla895;
    private int int_casilla005;
    private final Map<Integer, Node> impuesto_1_hidden;
    private final Map<Integer, Node> impuesto_2_hidden;
    private final Map<Integer, Node> informacion_general_hidden;
    private final Map<Integer, Map<Integer, Node>> determi_deuda_ivap_map;
    private final Map<Integer, Map<Integer, Node>> determi_deuda_igv_map;
    private final Map<Integer, Map<Integer, Node>> determi_deuda_renta_map;
    private String tipo_declaracion;
    /**
     * Reset to 0 by cargandoResumenCasilla and copied into each boleta's IndValLib.
     */
    private int indValLib_interna = 0;
    public Informacion INFORMACION_FORMULARIO;
    Date fechaVencimientoPeriodoRegistrado = null;

    /**
     * Value the type combo is restored to when a SUSTITUTORIA or RECTIFICATORIA is rejected by
     * date.
     */
    private TipoDeclaracion.ElementoTipoDeclaracion declaracionDeterminada;


    /**
     * Each field holds a casilla key, not an amount. getListaTributosBoleta resolves the keys
     * through getValorCasilla against the autosaved content.
     */
    private class TributosParaDeclarar {

        private String baseImponible;
        private String impuestoResultante;
        private String totalDeuda;
        private String importePagar;

        public String getBaseImponible() {
            return baseImponible;
        }

        public void setBaseImponible(String baseImponible) {
            this.baseImponible = baseImponible;
        }

        public String getImpuestoResultante() {
            return impuestoResultante;
        }

        public void setImpuestoResultante(String impuestoResultante) {
            this.impuestoResultante = impuestoResultante;
        }

        public String getTotalDeuda() {
            return totalDeuda;
        }

        public void setTotalDeuda(String totalDeuda) {
            this.totalDeuda = totalDeuda;
        }

        public String getImportePagar() {
            return importePagar;
        }

        public void setImportePagar(String importePagar) {
            this.importePagar = importePagar;
        }
    }

    /**
     * Resets indValLib_interna and the summary type to "0" first. They keep those defaults when
     * offline, when there is no electronic book, or for non-ORIGINAL declarations. Errors are
     * logged and not rethrown.
     */
    private void cargandoResumenCasilla(){

		try {
			System.out.println("verificando resumen casilla...");
			indValLib_interna=0;
			DataContribuyente.getInstance().setTipoResumenCasilla("0");

			if (VariablesGlobales.hayInternet()) {
				if(DataContribuyente.getInstance().hasLibroElectronico()){
					if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
						verificarResumenCasilla();
					}
				}
			}

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

    /**
     * Maps the selected declaration type to internal codes: ORIGINAL gives 0/0, SUSTITUTORIA 1/1,
     * RECTIFICATORIA 2/1. Any other value, such as SELECCIONAR, leaves the previous codes
     * unchanged.
     */
    private void cargarCasillasInternarPorDeclaraccionSeleccionada() {


        if(txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)){
            int_casilla895 = 0;
            int_casilla005 = 0;
        }  else if(txt_casilla_895.getValue().equals(TipoDeclaracion.SUSTITUTORIA)){
            int_casilla895 = 1;
            int_casilla005 = 1;
        }  else if(txt_casilla_895.getValue().equals(TipoDeclaracion.RECTIFICATORIA)){
            int_casilla895 = 2;
            int_casilla005 = 1;


        }
    }

    @FXML
    private void validarDeclaracionSeleccionada(){

        Integer CantidadDeclaracionesJuradas = VariablesGlobales.getCantidadDeclaraciones();

         // Runs before the disabled check, so the internal codes follow the combo even when it
         // cannot be edited.
         cargarCasillasInternarPorDeclaraccionSeleccionada();

        if (!txt_casilla_895.isDisable()) {
            try {

                TipoDeclaracion.ElementoTipoDeclaracion declaracionSeleccionada = txt_casilla_895.getValue();

                // Nothing is validated until the declaration count is known and a real type is
                // chosen.
                if(CantidadDeclaracionesJuradas == null || declaracionSeleccionada.equals(TipoDeclaracion.SELECCIONAR))
                    return;

                // A null due date throws here. The exception is caught and logged below, and no
                // message is shown.
                LocalDate fechaVencimiento = fechaVencimientoPeriodoRegistrado.toInstant() //Paso Date a Instant
                        .atZone(ZoneId.systemDefault()) // Asigno la zona horaria
                        .toLocalDate();

                LocalDate fechaPresentacion = LocalDate.now();

                // A SUSTITUTORIA is accepted only on or before the due date, and a RECTIFICATORIA
                // only after it. In the rejected case the combo is set back to
                // declaracionDeterminada.
                if (declaracionSeleccionada.equals(TipoDeclaracion.SUSTITUTORIA)) {
                    if (fechaPresentacion.isBefore(fechaVencimiento) || fechaPresentacion.isEqual(fechaVencimiento)) {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_SIN_CONEXION_SUNAT"), IconoMensaje.INFO);

                        lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
                        mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));

                        if (bgr1.getSelectedToggle() != null) {
                            bgr1.getSelectedToggle().setSelected(false);
                            desactivarPregunta12MesesInicio(true);
                        }
                        txt_casilla_867_010106.setSelected(false);
                        if (bgr3.getSelectedToggle() != null) {
                            bgr3.getSelectedToggle().setSelected(false);
                        }

                        limpiarTextField(anchor_princ_ventas);
                        limpiarTextField(anchor_princ_compras);
                        limpiarTextField(anchor_princ_ivap);
                        limpiarTextField(anchor_princ_renta);
                        limpiarTextField(anchor_princ_simplificada);
                        limpiarTextField(anchor_princ_dete_deuda);

                    }else{
                        // Deferred with runLater so the combo is not changed again while its own
                        // selection event is still being handled.
                        Platform.runLater(() -> txt_casilla_895.setValue(declaracionDeterminada));
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC006_2"), IconoMensaje.INFO);
                    }
                } else if (declaracionSeleccionada.equals(TipoDeclaracion.RECTIFICATORIA)) {
                    if (fechaPresentacion.isAfter(fechaVencimiento)) {
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_SIN_CONEXION_SUNAT"), IconoMensaje.INFO);

                        lbltituloAfectacionRegimenRenta.setText(Logica.getPropertieMensajes("MENSAJE_AFECTACION_REGIMEN_TRIBUTOS"));
                        mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF008"));


                        if (bgr1.getSelectedToggle() != null) {
                            bgr1.getSelectedToggle().setSelected(false);
                            desactivarPregunta12MesesInicio(true);
                        }
                        txt_casilla_867_010106.setSelected(false);
                        if (bgr3.getSelectedToggle() != null) {
                            bgr3.getSelectedToggle().setSelected(false);
                        }

                        limpiarTextField(anchor_princ_ventas);
                        limpiarTextField(anchor_princ_compras);
                        limpiarTextField(anchor_princ_ivap);
                        limpiarTextField(anchor_princ_renta);
                        limpiarTextField(anchor_princ_simplificada);
                        limpiarTextField(anchor_princ_dete_deuda);

                    }else{
                        Platform.runLater(() -> txt_casilla_895.setValue(declaracionDeterminada));
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_RECTIFICATORIA_FECHA_MAYOR_VENCIMIENTO"), IconoMensaje.INFO);
                    }
                }else if (declaracionSeleccionada.equals(TipoDeclaracion.ORIGINAL)) {
                    mostrarMensajeINF008_INF007(AppScreen.getTextoBundle("INF007"));
                    txt_casilla_887_010101.setSelected(true);
                    desactivarPregunta12MesesInicio(false);
                    // The summary is painted again only when a summary was loaded earlier.
                    if(resumen_Casilla){
                        pintarResumenCasilla();
                    }
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    private void validacionDeclaracionOriginal() throws Exception {
    	// mostrarIU02 is only queued. The steps below run before the panes change.
    	mostrarIU02();
        validacionAfectacionRegimenRenta();
        cargarCasillasCompletas();
        processJsonDefinicionCasilla();

        accionesFinalesenValidacion();
    }



    private void validacionDeclaracionSustitutoriaRectificatoria() throws Exception {
    	mostrarIU02();
        validacionAfectacionRegimenRenta();
        cargarCasillasCompletas();
        processJsonDefinicionCasilla();

        accionesFinalesenValidacion();
    }

    /**
     * Creates the inner map for an index on first use. Later calls return that same instance, so
     * nodes stored in it persist.
     */
    private Map<Integer, Node> getMapa_DeterminacionDeudaIvap(int indice) {
        if (determi_deuda_ivap_map.get(indice) == null) {
            determi_deuda_ivap_map.put(indice, new HashMap<>());
        }
        return determi_deuda_ivap_map.get(indice);
    }

    private Map<Integer, Node> getMapa_DeterminacionDeudaIGV(int indice) {
        if (determi_deuda_igv_map.get(indice) == null) {
            determi_deuda_igv_map.put(indice, new HashMap<>());
        }
        return determi_deuda_igv_map.get(indice);
    }

    private Map<Integer, Node> getMapa_DeterminacionDeudaRenta(int indice) {
        if (determi_deuda_renta_map.get(indice) == null) {
            determi_deuda_renta_map.put(indice, new HashMap<>());
        }
        return determi_deuda_renta_map.get(indice);
    }

    /**
     * Runs later on the FX thread, so tipo_declaracion becomes "S" only after the queued task
     * runs, not when this method returns. It hides the rows that mostrarIU02 shows and disables
     * the IVAP tab.
     */
    private void mostrarIU03() {
        Platform.runLater(() -> {
            try {
                txt_casilla_867_010106.setSelected(false);
                seleccionIVAP();
                LogicaControls.showComponentPane(informacion_general_vbox, new int[]{1}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(informacion_general_vbox, new int[]{3}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(impuestos1_vbox, new int[]{6, 3, 2, 1}, impuesto_1_hidden);
                LogicaControls.hidenComponentPane(impuestos2_vbox, new int[]{4, 3, 2}, impuesto_2_hidden);
                determi_deuda_row13_hbox.setPrefWidth(Region.USE_COMPUTED_SIZE);

                this.tab_det_dec_ivap.setDisable(true);
                this.tab_det_dec_ivap.getContent().setVisible(false);
                this.tab_det_dec_igv_principal.setVisible(false);

                this.tipo_declaracion = "S";
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    /**
     * Counterpart of mostrarIU03. It shows the same row indexes that IU03 hides and sets
     * tipo_declaracion to "C", also asynchronously.
     */
    private void mostrarIU02() {
        Platform.runLater(() -> {
            try {
                LogicaControls.showComponentPane(informacion_general_vbox, new int[]{3}, informacion_general_hidden);
                LogicaControls.hidenComponentPane(informacion_general_vbox, new int[]{1}, informacion_general_hidden);
                LogicaControls.showComponentPane(impuestos1_vbox, new int[]{1, 2, 3, 6}, impuesto_1_hidden);
                LogicaControls.showComponentPane(impuestos2_vbox, new int[]{2, 3, 4}, impuesto_2_hidden);
                this.tab_det_dec_igv_principal.setVisible(true);
                this.tipo_declaracion = "C";
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    private BoletaBodyAux getBoletaBody(String tributoNombre, String tributoCodigo, String periodo, String monto, List<CasillaFormularioBody> casillasFormularioList, List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosList, String fecha, String hora) {
        BoletaBodyAux bol = new BoletaBodyAux();
        bol.setTributoNombre(tributoNombre);
        bol.setTributoCodigo(tributoCodigo);
        bol.setBoletaBody(new BoletaBody());
        bol.getBoletaBody().setNumOrdOri(0);
        bol.getBoletaBody().setIndBan("0");
        bol.getBoletaBody().setNumOrd(0);
        bol.getBoletaBody().setNumRuc(VariablesGlobales.getDatosUsuario().getRUC());
        bol.getBoletaBody().setNumRucSec(VariablesGlobales.getDatosUsuario().getRUC());
        bol.getBoletaBody().setFecPres(hora);
        bol.getBoletaBody().setHorPres(hora);
        bol.getBoletaBody().setPerTri(periodo);
        bol.getBoletaBody().setSemFor("0");
        bol.getBoletaBody().setCodIndRec('0');
        bol.getBoletaBody().setCodOriFor("01");
        bol.getBoletaBody().setCodOriPres("01");
        bol.getBoletaBody().setCodTipFor("21");
        bol.getBoletaBody().setNumValPag(0);
        bol.getBoletaBody().setMtoPag(monto);
        bol.getBoletaBody().setCodTipdetrac("0");
        bol.getBoletaBody().setCodEstado("90");
        String codEtapa;
        // The stage depends on the amount. "150.00" gives "02", while "0", a negative value or
        // non-numeric text gives "01".
        if (Util.esNumero(monto) && Util.toBigdecimal(monto).compareTo(BigDecimal.ZERO) > 0) {
            codEtapa = "02";
        } else {
            codEtapa = "01";
        }
        bol.getBoletaBody().setCodEtapa(codEtapa);
        bol.getBoletaBody().setNumIdConstancia(0);
        bol.getBoletaBody().setNumIdResumen(0);
        bol.getBoletaBody().setNumNabono("");
        bol.getBoletaBody().setNumResrec("");
        // Sent as text, e.g. 0 becomes "0". The value comes from the last cargandoResumenCasilla
        // run.
        bol.getBoletaBody().setIndValLib(indValLib_interna + "");
        bol.getBoletaBody().setNumPedPro("");
        bol.getBoletaBody().setNumPedAnu("");
        bol.getBoletaBody().setIndForAut("1");
        bol.getBoletaBody().setCodEntFin("00");
        bol.getBoletaBody().setNumOpebco("");
        bol.getBoletaBody().setNumBandeja(0);
        bol.getBoletaBody().setNumCargaPdt(0);
        bol.getBoletaBody().setCodMedpag("");
        bol.getBoletaBody().setNomEntFin("");
        bol.getBoletaBody().setFecPago("");
        bol.getBoletaBody().setCodFor("1662");
        bol.getBoletaBody().setNumVerFor(INFORMACION_FORMULARIO.getVersion());
        bol.getBoletaBody().setCasillasFormularioList(casillasFormularioList);
        // Overwrites the rate on every element in place, so the caller's list is mutated. A null
        // list is passed through unchanged.
        if (tributosDeclaradosPagadosList!= null)
            tributosDeclaradosPagadosList
                    .stream()
                    .forEach(x -> x.setPorTasa(BigDecimal.ZERO));
        bol.getBoletaBody().setTributosDeclaradosPagadosList(tributosDeclaradosPagadosList);
        return bol;
    }

    /**
     * Builds the six fixed casillas for the tray entry: 7 holds the period, 600 the tribute, 651
     * the amount, 2 the RUC, 13 the date and 58 the time. Only 600 and 651 have fixed types. The
     * others take their type from the form's parameter table.
     */
    private List<CasillaFormularioBody> getListaDeCasillasBandeja(String tributo, String monto, String fecha, String hora, String periodo) {
        List<CasillaFormularioBody> casillas = new ArrayList<>();
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(7), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "007"), periodo, periodo, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(600), "01", periodo, tributo, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(651), "05", periodo, monto, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(2), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "002"), periodo, VariablesGlobales.getDatosUsuario().getRUC(), "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(13), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "013"), periodo, fecha, "00"));
        casillas.add(new CasillaFormularioBody(new CasillaFormularioPKBody(58), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "058"), periodo, hora, "00"));
        return casillas;
    }

    /**
     * Never returns null. A missing key, or any failure reading the autosaved content, yields
     * VariablesEstaticas.NUMERO_0.
     */
    private String getValorCasilla(String cas) {
        try {
            String valor = getContenidoAutoguardado().get(cas);
            if (valor != null)
                return valor;
            else
                return VariablesEstaticas.NUMERO_0.getValor();
        } catch (Exception e) {
        	LOGGER.error(Util.getStackTraceFromException(e));
            return VariablesEstaticas.NUMERO_0.getValor();
        }
    }

    private List<TributosDeclaradosPagadosBody> getListaTributosBoleta(String tributo, String periodo, TributosParaDeclarar trib) {
        List<TributosDeclaradosPagadosBody> tributos = new ArrayList<>();
        BigDecimal tasa;
        try {
            // Only IGV, IVAP, the MYPE regime and the special regime get a rate. Every other
            // tribute, and any lookup or parse failure, gets zero.
            if (Tributos.TRIBUTO_IGV.toString().equals(tributo) || Tributos.TRIBUTO_IVAP.toString().equals(tributo) || Tributos.TRIBUTO_REGIMEN_MYPE.toString().equals(tributo)
                    || Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString().equals(tributo)) {
                String ts = OperacionCasilla.getTasa(tributo, "T");
                tasa = new BigDecimal(ts);
            } else {
                tasa = BigDecimal.ZERO;
            }
        } catch (Exception e) {
            tasa = BigDecimal.ZERO;
        }
        // The amount to pay must be stored as a whole number. Long.parseLong throws on a decimal
        // or empty value, and that throw is outside the try above. The result is always a list
        // with one element.
        tributos.add(new TributosDeclaradosPagadosBody(new TributosDeclaradosPagadosPKBody(tributo), getValorCasilla(trib.getImpuestoResultante()), Long.parseLong(getValorCasilla(trib.getImportePagar())), "1", getValorCasilla(trib.getTotalDeuda()), getValorCasilla(trib.getBaseImponible()), periodo, tasa));
        return tributos;
    }

    @FXML
    private void agregarBandejaEnter(KeyEvent key) {
        // Only the Enter key adds to the tray. All other keys are ignored.
        if (key.getCode() == KeyCode.ENTER)
            agregarBandeja();
    }
}
