package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaSugeridaFinalBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.Severidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoEscrituraLog;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.EnvioLogParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    public Informacion INFORMACION_FORMULARIO;
    @FXML
    private TextField txt_casilla_344;
    @FXML
    private TextField txt_casilla_345;
    @FXML
    private TextField txt_casilla_307;
    @FXML
    private TextField txt_casilla_324;

    @FXML

    private TextField txt_casilla_189;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;
    @FXML
    private RadioButton txt_casilla_867_010106;
    @FXML
    private ToggleGroup bgr3;
    @FXML

    private ToggleGroup bgr2;
    @FXML
    private ToggleGroup bgr1;
    private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
    private List<WSDefinicionCasilla> wS_DefinicionCasillas;
    private DatoFormulario datoFormulario;

    @FXML
    private void agregarBandeja() {
        // Action for the currency notice's accept button. The tray is added on the FX thread only
        // after the user accepts.
        Callable accion_aceptar = () -> {
            Platform.runLater(() -> {
                funcionalidad_AgregarBandeja();
            });
            return null;
        };
        // Nothing happens unless validarBandeja passes.
        if (validarBandeja()) {
            Platform.runLater(() -> {
                AppScreen.FUNCIONES_GENERALES.cerrarMensajeModal();
            });
            try {
                // Waits 800 after the modal close is queued and before any further message is
                // shown. A failure here is only logged.
                AppScreen.FUNCIONES_GENERALES.stopThread(800);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            // When the second currency option is chosen, the MENSAJE_DECLARACION_DOLARES notice
            // must be accepted first. Any other currency adds straight away.
            if (txt_casilla_886.getValue().equals(getItemsTipoMoneda().get(1))) {
                try {
                    Logica.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_DECLARACION_DOLARES"),
                            IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")},
                            accion_aceptar);
                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            } else {
                funcionalidad_AgregarBandeja();
            }
        }
    }

    // Compares the suggested final boxes with the values currently returned by the services.
    private boolean validarCambiosParaBandeja(List<CasillaSugeridaFinalBody> casillaSugeridaFinalBodyList) {
        boolean resul = false;
        boolean exportacionesIguales = false;
        boolean porcentageRentaIguales = false;
        boolean coefiRenta380Iguales = false;
        boolean coefiRenta891Iguales = false;
        boolean coefiRenta892Iguales = false;
        try {
            boolean saldoFa145Iguales = false;
            boolean saldoFa351Iguales = false;
            boolean saldoFa303Iguales = false;

            BigDecimal exportEmbarcadas = getServicioExportacionesEmbarcadas();
            BigDecimal porcentjeRenta = getServicioPorcentajeRenta(codRegimenSeleccionado());

            // The cached coefficient is cleared before getCoeficienteRenta is called for the
            // selected regime.
            this.coeficienteRenta = null;
            WSCoeficienteRenta coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado()).getResultado();
            for (CasillaSugeridaFinalBody casillaSugeridaFinalBody : casillaSugeridaFinalBodyList) {
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("127")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(exportEmbarcadas.toString())) {
                    exportacionesIguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("315")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(porcentjeRenta.toString())) {
                    porcentageRentaIguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals(VariablesEstaticas.NUMERO_145.getValor())
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get(VariablesEstaticas.NUMERO_145.getValor()))) {
                    saldoFa145Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("351")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get("351"))) {
                    saldoFa351Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("303")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(getServicioSaldoAfavor().get("303"))) {
                    saldoFa303Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("380")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getCoeficiente().toString())) {
                    coefiRenta380Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("891")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getIngCalc().toString())) {
                    coefiRenta891Iguales = true;
                }
                if (casillaSugeridaFinalBody.getCasillasSugeridasFinalesPK().getNumCas().equals("892")
                        && casillaSugeridaFinalBody.getDesCasfin().equals(coeficienteRent.getIngNetos().toString())) {
                    coefiRenta892Iguales = true;
                }
            }
            // All eight flags must be set. A box that appears twice counts as matching if any one
            // of its entries matches.
            resul = (exportacionesIguales && porcentageRentaIguales && saldoFa145Iguales && saldoFa351Iguales && saldoFa303Iguales && coefiRenta380Iguales && coefiRenta891Iguales && coefiRenta892Iguales);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // The failure is both logged locally and sent through subirLogger, and the method then
            // returns false.
            AppScreen.FUNCIONES_GENERALES.subirLogger(new EnvioLogParametro(TipoEscrituraLog.TODO, "0621-v1", new Exception(e.getMessage()), "Integrador-v1", null, Severidad.ERROR,
                    LOGGER));
        }
        return resul;
    }

    void funcionalidad_AgregarBandeja() {
        // Capacity count for the 50-entry limit. It starts at 1 for the entry being added, then
        // adds each stored tray entry, each of that entry's boletas with MtoPag > 0, and each of
        // boxes 189, 307 and 345 holding a positive number. Example: 3 stored entries with 2
        // positive boletas each, plus 189 and 307 positive, gives 1 + 3 + 6 + 2 = 12.
        int num_elementos = 1;
        try {
            // The duplicate-period check is made before the internet and size checks, so a
            // duplicate is reported even offline or over the limit.
            boolean existe = getBandejaDAO().existeBandejaPeriodo(getFechaPeriodo_YYYYMM());
            List<Bandeja> l = getBandejaDAO().extraerTodoBandeja();
            if (l != null) {
                num_elementos = l.size() + 1;
                for (Bandeja b : l) {
                    FormularioBodyAux ac = Constantes.MANEJADOR_JSON.fromJson(b.getArc_contenido(), FormularioBodyAux.class);
                    if (ac != null) {
                        for (BoletaBodyAux bba : ac.getBoletas()) {
                            if (new BigDecimal(bba.getBoletaBody().getMtoPag()).doubleValue() > 0) {
                                num_elementos++;
                            }
                        }
                    }
                }
            }

            if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_189))
                    && Util.esNumero(TextFormat.getTextFormat(txt_casilla_189))) {
                if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_189)).compareTo(BigDecimal.ZERO) > 0) {
                    num_elementos++;
                }
            }

            if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_307))
                    && Util.esNumero(TextFormat.getTextFormat(txt_casilla_307))) {
                if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_307)).compareTo(BigDecimal.ZERO) > 0) {
                    num_elementos++;
                }
            }

            // Box 345 only counts when txt_casilla_867_010106 is selected, matching how it is
            // blanked further down.
            if (txt_casilla_867_010106.isSelected()) {
                if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_345))
                        && Util.esNumero(TextFormat.getTextFormat(txt_casilla_345))) {
                    if (new BigDecimal(TextFormat.getTextFormat(txt_casilla_345)).compareTo(BigDecimal.ZERO) > 0) {
                        num_elementos++;
                    }
                }
            }

            // A period already in the tray is never added twice; only a message is shown.
            if (existe) {
                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(
                        AppScreen.getTextoBundle("MENSAJE_PERIODO_TRIBUTARIO_DUPLICADO")
                                .replaceAll("\\[-\\]", INFORMACION_FORMULARIO.getNombre()),
                        IconoMensaje.INFO, null, new Callable[0]);
            } else {
                // Without a connection, nothing is added and NOE006 is shown.
                if (VariablesGlobales.hayInternet()) {
                    FuncionesGenerales generales = AppScreen.FUNCIONES_GENERALES;
                    // At 51 or more the form is not added and MENSAJE_MAXIMO_50 is shown.
                    if (num_elementos <= 50) {
                        // Paired with inicializarHilo in the catch block, which runs again if
                        // anything below fails.
                        finalizarHilo();
                        // A form with no DatoFormulario yet gets a fresh one with id 0, marked
                        // AGREGADO.
                        if (this.getDatoFormulario() == null) {
                            this.datoFormulario = new DatoFormulario(0);
                            datoFormulario.setInd_estado(EstadoDatoFormulario.AGREGADO);
                        }
                        AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_AGREGANDO_DATOS_BANDEJA"), FinalizacionCargando.PRESENTE_PAGUE_PROCESO);
                        System.out.println("txt_csilla_188: " + TextFormat.getTextFormat(txt_casilla_188));
                        // Runs before the currency normalisation below, so the saved content holds
                        // the fields as the user left them.
                        setInformacion2Plano();
                        System.out.println("...autoGuardado: " + getContenidoAutoguardado().get("txt_casilla_188"));
                        TipoMoneda moneda = this.txt_casilla_886.getValue();
                        // In soles, only a field that is both blank and non-numeric is set to "0".
                        // In other currencies, 189 and 307 are always forced to "0" and 345 to "0"
                        // when enabled. In both cases, 345 is cleared when txt_casilla_867_010106
                        // is not selected.
                        if (moneda.getIdentificador().compareTo(Monedas.SOLES.getIdMoneda()) == 0) {
                            if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_189)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_189))) {
                                this.txt_casilla_189.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                            if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_307)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_307))) {
                                this.txt_casilla_307.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                            if (!txt_casilla_867_010106.isSelected()) {
                                this.txt_casilla_345.setText("");
                            } else {
                                if (!Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_345)) && !Util.esNumero(TextFormat.getTextFormat(txt_casilla_345))) {
                                    this.txt_casilla_345.setText(VariablesEstaticas.NUMERO_0.getValor());
                                }
                            }
                        } else {
                            this.txt_casilla_189.setText(VariablesEstaticas.NUMERO_0.getValor());
                            this.txt_casilla_307.setText(VariablesEstaticas.NUMERO_0.getValor());
                            if (!txt_casilla_867_010106.isSelected()) {
                                this.txt_casilla_345.setText("");
                            } else {
                                this.txt_casilla_345.setText(VariablesEstaticas.NUMERO_0.getValor());
                            }
                        }

                        // A pair stays null when its toggle group has no selection: bgr1 covers
                        // 188/189, bgr3 covers 307/324 and bgr2 covers 344/345. Order in the call
                        // below is 189, 188, 307, 324, 344, 345.
                        String val_189 = null, val_188 = null;
                        String val_307 = null, val_324 = null;
                        String val_344 = null, val_345 = null;

                        if (this.bgr1.getSelectedToggle() != null) {
                            val_188 = TextFormat.getTextFormat(this.txt_casilla_188);
                            val_189 = TextFormat.getTextFormat(this.txt_casilla_189);
                        }
                        if (this.bgr3.getSelectedToggle() != null) {
                            val_307 = TextFormat.getTextFormat(this.txt_casilla_307);
                            val_324 = TextFormat.getTextFormat(this.txt_casilla_324);
                        }
                        if (this.bgr2.getSelectedToggle() != null) {
                            val_344 = TextFormat.getTextFormat(this.txt_casilla_344);
                            val_345 = TextFormat.getTextFormat(this.txt_casilla_345);
                        }
                        funcionalidadAgregado(moneda, num_elementos, val_189, val_188, val_307, val_324, val_344, val_345, this);

                    } else {
                        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(
                                AppScreen.getTextoBundle("MENSAJE_MAXIMO_50"),
                                IconoMensaje.INFO, null, new Callable[0]);
                    }
                } else {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("NOE006"), IconoMensaje.INFO);
                }
            }
        } catch (Exception e) {
            // Any failure, including one before finalizarHilo, ends the loading indicator,
            // restarts the thread and shows the error message. Each step is guarded so one failure
            // does not stop the others.
            LOGGER.error(Util.getStackTraceFromException(e));
            try {
                AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
            } catch (Exception ex) {
                LOGGER.error("NO SE PUDO FINALIZAR EL HILO DE CARGANDO - AGREGANDO A BANDEJA:" + Util.getStackTraceFromException(e));
            }
            this.inicializarHilo();
            try {
                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_REGISTRO_INCORRECTO"),
                        IconoMensaje.ERROR, null, new Callable[0]);
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            LOGGER.error("AGREGANDO A BANDEJA", e);
        }
    }

    public void setwS_DefinicionCasillas(List<WSDefinicionCasilla> def) {
        this.wS_DefinicionCasillas = def;
    }

    /**
     * Matches numCas without regard to case and returns the first hit. Returns null when the list
     * is null or no entry matches.
     */
    private WSDefinicionCasilla getDefinicionCasillaPorNumeroCasilla(String numCas) {
        if (this.getwS_DefinicionCasillas() != null) {
            for (WSDefinicionCasilla dc : this.getwS_DefinicionCasillas()) {
                if (dc.getNumCas().equalsIgnoreCase(numCas)) {
                    return dc;
                }
            }
        }
        return null;
    }

    /**
     * Reads the last character of CodDepend as a digit; for example "0023" gives 3. Returns -1 if
     * the value is missing, empty or ends in a non-digit.
     */
    private int getTamanioContribuyente() {
        int ret = -1;
        try {
            int pos = VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend().length() - 1;
            ret = Integer.parseInt(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getCodDepend().charAt(pos)
                    + "");
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return ret;
    }

    /**
     * Reads the first digit of the RUC; for example a RUC starting with "20" gives 2. Returns -1
     * when the RUC is missing, empty or starts with a non-digit.
     */
    private int getTipoContribuyente() {
        int tipo = -1;
        try {
            tipo = Integer.parseInt(VariablesGlobales.getDatosUsuario().getRUC().substring(0, 1));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return tipo;
    }

    /**
     * Returns false only when a definition for the box is tied to IGV, IVAP or Régimen General and
     * that tax's toggle group (bgr1, bgr2 or bgr3) has nothing selected. A box with no definition,
     * or with no associated tax, must be declared.
     */
    private boolean seDebeDeclararCasilla(String casilla) {
        for (WSDefinicionCasilla def : this.getwS_DefinicionCasillas()) {
            if (def.getNumCas() != null && def.getNumCas().equalsIgnoreCase(casilla) && def.getCodTriAso() != null) {
                if ((def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString())
                        && this.bgr1.getSelectedToggle() == null)
                        || (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString())
                        && this.bgr2.getSelectedToggle() == null)
                        || (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                        && this.bgr3.getSelectedToggle() == null)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Uses the server date when one is available and falls back to the local clock otherwise.
     */
    private Date getFechaHoraSistema() {
        if (AppScreen.FUNCIONES_GENERALES.getFechaCompletaServidor() != null) {
            return AppScreen.FUNCIONES_GENERALES.getFechaCompletaServidor();
        }
        return new Date();
    }

}
