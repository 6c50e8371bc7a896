package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.InteresMoratorioParam;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CalculoInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements
                                                       FuncionesFormulario,
                                                       Serializable {

    // <editor-fold defaultstate="collapsed" desc=" Propiedades ">
    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private TextField txt_casilla_344;
    @FXML
    private TextField txt_casilla_345;
    @FXML
    private TextField txt_casilla_343;
    @FXML
    private TextField txt_casilla_342;
    @FXML
    private TextField txt_casilla_307;
    @FXML
    private TextField txt_casilla_324;
    @FXML
    private TextField txt_casilla_319;
    @FXML
    private TextField txt_casilla_317;
    @FXML
    private TextField txt_casilla_185;
    @FXML
    private TextField txt_casilla_189;
    @FXML
    private TextField txt_casilla_187;
    @FXML
    private TextField txt_casilla_188;
    @FXML
    private TextField txt_casilla_681;
    @FXML
    private TextField txt_casilla_682;
    @FXML
    private TextField txt_casilla_683;
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;

    private String indicadorTipoMoneda;
    private WSHistoricoDeclaracion vectoHistoricoDeclaracion;
    /**
     * Due date of the registered period. It is compared with the server date to decide whether
     * interest applies.
     */
    Date fechaVencimientoPeriodoRegistrado = null;

    /**
     * When true, calcularInteresMoratorio2Plano does not recalculate the total tax debt.
     */
    private boolean clickValidar = false;

    /*
     * Flags de modificación de las casillas.
     */
    private boolean edit_187;
    private boolean edit_343;
    private boolean edit_319;
    /*
     * Caracteristicas de la casilla
     */

    private List<T7792ParamDeta> paramDetaList ;

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Metodos ">

    //<editor-fold defaultstate="collapsed" desc=" Datos Periodo ">
    /**
     * Método que obtiene el histórico de la declaración anterior del periodo.
     * @return la declaración anterior, o null si no existe
     */
    public WSHistoricoDeclaracion getHistoricoDeclaracion() {
        // The value is cached only once it is non-null. A missing previous declaration is looked
        // up again on the next call.
        if (this.vectoHistoricoDeclaracion == null) {
            try {
                //si la respuesta del servicio es correcta
                if (this.getDatosPeriodo() != null &&
                        this.getDatosPeriodo().getResultado() != null &&
                        this.getDatosPeriodo().getResultado().getDeclaracionAnterior() != null) {
                    this.vectoHistoricoDeclaracion = this.getDatosPeriodo().getResultado().getDeclaracionAnterior();
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }

        return this.vectoHistoricoDeclaracion;
    }
    //</editor-fold>


    //<editor-fold defaultstate="collapsed" desc=" TIPO MONEDA ">
    private RespuestaBean<String> consumirIndicadorTipoMoneda() throws Exception {
        RespuestaBean<String> res = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_TIPO_MONEDA), new TypeToken<RespuestaBean<String>>() {
        });
        LOGGER.debug(":::::::::::::::::::::::: Tipo de Moneda = " + Constantes.MANEJADOR_JSON.toJson(res));
        return res;
    }

    private void cargarIndicadorTipoMoneda() {
        try {
            // Without a connection the indicator keeps its previous value, which may be null. A
            // failed call leaves it the same way.
            if (VariablesGlobales.hayInternet()) {
                final RespuestaBean<String> respuesta = consumirIndicadorTipoMoneda();
               this.indicadorTipoMoneda = respuesta.getResultado();
            }
        } catch (Exception e) {
            LOGGER.error("ERROR cargarIndicadorTipoMoneda:" + Util.getStackTraceFromException(e));
        }
    }

    //</editor-fold>
    private List<T7792ParamDeta> getParamDetaList() throws Exception {
        // Loaded once per controller; later changes in the DAO are not seen. Errors are passed on
        // to the caller.
        if(this.paramDetaList == null){
            this.paramDetaList = this.getParamDetaDAO().extraerTodoParamDetasCasteado();
        }
        return this.paramDetaList;
    }
    /**
     * Verifica si una casilla debe de calcular como una tasa variable o una fija.
     * @param casilla número de la casilla
     * @return el parámetro de tasa variable vigente para el periodo, o null si no hay
     */
    public T7792ParamDeta verificarCasillaTasaVariable(String casilla){
        // The period is parsed from its YYYY-MM form and then run through the YYYYMM converter,
        // the same one that parses both validity bounds below.
        final Date periodo = FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION()));
        // Holds the first matching row; the reference lets the stream lambdas write the result.
        AtomicReference<T7792ParamDeta> res = new AtomicReference<>(null);

        try {
                // Rows of table "1131" whose parameter code is longer than 8 characters. Once a
                // match is stored, the res.get() == null check in the filter lets every later row
                // through without checking it.
                this.getParamDetaList()
                .stream()
                .filter(x -> res.get() == null &&
                        x.getT7792paramdetaPK() != null &&
                        x.getT7792paramdetaPK().getCodTabla() != null &&
                        x.getT7792paramdetaPK().getCodTabla().equals("1131") &&
                        x.getT7792paramdetaPK().getCodParam() != null &&
                        x.getT7792paramdetaPK().getCodParam().length() > 8)
                .forEach(x ->{
                    // The parameter code holds the casilla in characters 4 to 6 and the start of
                    // validity from character 7 on. For example, a 13-character code with "188" at
                    // 4 to 6 and "202001" at 7 to 12 means casilla 188 starting at 202001.
                    final String CodParam    = x.getT7792paramdetaPK().getCodParam();
                    final String periodoCodParam   = CodParam.substring(7, CodParam.length());

                    // The value's characters 1 to 6 hold the end of validity. Its "|"-separated
                    // fields 2 and 3 hold the lower and upper percentages used by
                    // calcularTasaVariable.
                    final String valParam    = x.getValParam();
                    final String periodoValParam   = valParam.substring(1, 7);

                    final Date iniVigencia = FechasConversor.YYYYMM.convertirFechaToDate(periodoCodParam);
                    final Date finVigencia = FechasConversor.YYYYMM.convertirFechaToDate(periodoValParam);
                        // Both bounds are inclusive: start <= period <= end.
                        if (x.getT7792paramdetaPK().getCodParam().substring(4, 7).equals(casilla) &&
                                (iniVigencia.before(periodo) || iniVigencia.equals(periodo)) &&
                                (finVigencia.after(periodo) || finVigencia.equals(periodo))) {

                            // This always replaces the current value, because the expected value
                            // passed in is the current one.
                            res.compareAndSet(res.get(), x);

                    }

                });

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return res.get();
    }

    /**
     * Calcula la tasa variable
     * @param casilla_tasa casilla con el valor de la tasa
     * @param casilla_base casilla con la base imponible
     */
    public void calcularTasaVariable(TextField casilla_tasa, TextField casilla_base){
        // Runs later on the JavaFX thread, so the check sees the field values as they are when it
        // runs.
        Platform.runLater(() -> {
            System.out.println(" generica: --> 1.1.1.2 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
            // The generic casilla is looked up by "C" plus the casilla number taken from the field
            // id. It stays non-null unless the value passes the range check.
            CasillaGenerica cg_tasa = OperacionCasilla.getCasillaGenerica("C"+Util.validar_nombreCasilla(casilla_tasa.getId()));
                try {
                    if (!TextFormat.getTextFormat(casilla_base).isEmpty()) {
                        final String casilla = Util.validar_nombreCasilla(casilla_tasa.getId());
                        // The casilla's own formatter, when it has one, is used to round the
                        // bounds the same way the field is displayed. Without it, a value the user
                        // typed in display form could fall just outside an unrounded bound.
                        final CasillaDecimalFormatListener evento = cg_tasa.getEvento() instanceof CasillaDecimalFormatListener ? (CasillaDecimalFormatListener)cg_tasa.getEvento() : null;

                        T7792ParamDeta paramDeta = this.verificarCasillaTasaVariable(casilla);
                        BigDecimal valorActual = new BigDecimal(TextFormat.getTextFormat(casilla_tasa));
                        BigDecimal valorBase = new BigDecimal(TextFormat.getTextFormat(casilla_base));
                        // The bounds are percentages of the base. With base 1000, field 2 equal to
                        // "10" and field 3 equal to "20", the accepted range is 100 to 200
                        // inclusive. Dividing by 100 always ends in a finite decimal, so divide()
                        // doesn't throw here.
                        BigDecimal tasaMayor = new BigDecimal(paramDeta.getValParam().split("\\|")[3]).divide(BigDecimal.valueOf(100)).multiply(valorBase);
                        BigDecimal tasaMenor = new BigDecimal(paramDeta.getValParam().split("\\|")[2]).divide(BigDecimal.valueOf(100)).multiply(valorBase);

                        if(evento != null){
                            tasaMayor = new BigDecimal(evento.formatearTexto(tasaMayor.toString()));
                            tasaMenor = new BigDecimal(evento.formatearTexto(tasaMenor.toString()));
                        }

                        // A value inside the range keeps what the user entered, because clearing
                        // cg_tasa skips the recalculation below. A value outside it shows the
                        // message and then goes on to recalculation.
                        if(valorActual.compareTo(tasaMenor) >= 0 && valorActual.compareTo(tasaMayor) <= 0){
                            cg_tasa = null;
                        } else{
                            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_VALOR_MENOR_A_VALORE_MAYOR_MENOR")
                                    .replaceAll("-CASILLA-", casilla)
                                    .replaceAll("-VALOR1-", tasaMenor.toString())
                                    .replaceAll("-VALOR2-", tasaMayor.toString()) + "\n", IconoMensaje.INFO);
                        }
                    }
                }catch (Exception e){
                    casilla_base.setText("");
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
                // Also reached when the base is empty: the casilla is then recalculated without a
                // range check.
                if(cg_tasa != null) {
                    try {
                        System.out.println(" --> 1.1.1.2 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                        OperacionCasilla.ejecutarExpresion(casilla_tasa, cg_tasa.getExpresion());
                        System.out.println(" --> 1.1.1.3 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                        //Formatea la casilla.
                        calcularFormatoCasilla(casilla_tasa, cg_tasa.getwS_DefinicionCasilla());
                        System.out.println(" --> 1.1.1.4 generica: " + OperacionCasilla.getCasillaGenerica("C188").getControlCasilla() + " = " + ((TextField)OperacionCasilla.getCasillaGenerica("C188").getControlCasilla()).getText());
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
        });
    }


    /** * Calculo de interes moratorio*
         *  */
    private void calcularInteresMoratorio2Plano() {
        // Only soles get automatic interest. Any other currency clears the three interest fields
        // and sets the three amounts to 0 (the else branch at the end).
        final TipoMoneda moneda = this.txt_casilla_886.getValue();
        //Moneda nacional
        if (moneda.getIdentificador().compareTo(Monedas.SOLES.getIdMoneda()) == 0) {
            //-- Controlar que se realice los cálculos de total deuda tributaria --//
            boolean calculaExpresion = true;
            try {
                // If no due date is registered, the date comparisons throw and end in the catch
                // below. Changes already applied to fields stay in place.
                final Date fechaVencimiento = fechaVencimientoPeriodoRegistrado;
                final Date fechaPresentacion = getFechaServidor();
                if (txt_casilla_895.getValue() == TipoDeclaracion.ORIGINAL) {
                    // Interest fields can be edited only when the filing is on time. Late filings
                    // get computed interest instead.
                    final boolean calcularInteres = fechaPresentacion.after(fechaVencimiento);
                    //calcula el interes moratorio en caso la Fecha de Presentacion sea despues que el vencimiento
                    txt_casilla_343.setEditable(!calcularInteres);
                    txt_casilla_319.setEditable(!calcularInteres);
                    txt_casilla_187.setEditable(!calcularInteres);
                    if (calcularInteres) {
                        //Bloquea el interes de los tributos con importe cero
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_681))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_187.setText("0");
                        } else {
                            txt_casilla_187.setDisable(false);
                        }
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_682))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_319.setDisable(true);
                            txt_casilla_319.setText("0");
                        } else {
                            txt_casilla_319.setDisable(false);
                        }
                        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_683))
                                && (new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_343.setDisable(true);
                            txt_casilla_343.setText("0");
                        } else {
                            txt_casilla_343.setDisable(false);
                        }
                        //<editor-fold defaultstate="collapsed" desc=" IGV / IVAP / RENTA ">
                        //Cálculo de definición para el IGV
                        if (!( this.edit_187)) {
                            final InteresMoratorioParam tributoIGV = new InteresMoratorioParam(Tributos.TRIBUTO_IGV.toString(), TextFormat.getTextFormat(txt_casilla_681));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoIGV);
                            if (o != null) {
                                // Once any interest is computed here, the generic total-debt
                                // calculation is skipped. That keeps it from overwriting the
                                // totals written in this method.
                                calculaExpresion = false;
                                // A negative accumulated interest is clamped to 0 before it is
                                // displayed or added.
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_187.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_681 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_681));
                                BigDecimal valor_185 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_185));
                                // The total is amount + interest - casilla 185, floored at 0. It
                                // uses the unrounded interest. For example, 1000 + 35.6 - 200
                                // gives 835.6 before Util.redondearDecimalAentero, while 187 shows
                                // the rounded 35.6.
                                BigDecimal re = valor_681.add(o.getIntAcumulado()).subtract(valor_185);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_188.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_189.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_188 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_188));
                            BigDecimal valor_189 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_189));
                            // With edited interest, 189 may not exceed 188; a larger value is
                            // lowered to 188.
                            if (valor_188.compareTo(valor_189) < 0) {
                                txt_casilla_189.setText(valor_188.toString());
                            }
                        }
                        //Cálculo de definición para el RENTA
                        if (!( this.edit_319) && txt_casilla_895.getValue() == TipoDeclaracion.ORIGINAL) {
                            final InteresMoratorioParam tributoRenta = new InteresMoratorioParam(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), TextFormat.getTextFormat(txt_casilla_682));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoRenta);
                            if (o != null) {
                                calculaExpresion = false;
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_319.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_682 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_682));
                                BigDecimal valor_317 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_317));
                                BigDecimal re = valor_682.add(o.getIntAcumulado()).subtract(valor_317);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_324.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_307.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_324 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_324));
                            BigDecimal valor_307 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_307));
                            // 307 may not exceed 324.
                            if (valor_324.compareTo(valor_307) < 0) {
                                txt_casilla_307.setText(valor_324.toString());
                            }
                        }
                        //Cálculo de definición para el IVAP
                        if (!( this.edit_343)) {
                            final InteresMoratorioParam tributoIvap = new InteresMoratorioParam(Tributos.TRIBUTO_IVAP.toString(), TextFormat.getTextFormat(txt_casilla_683));
                            CalculoInteresMoratorio o = obtenerInteresMoratorio(this.fechaVencimientoPeriodoRegistrado, tributoIvap);
                            if (o != null) {
                                calculaExpresion = false;
                                if (o.getIntAcumulado().compareTo(BigDecimal.ZERO) < 0) {
                                    o.setIntAcumulado(BigDecimal.ZERO);
                                }
                                txt_casilla_343.setText(String.valueOf(Util.redondearDecimalAentero(o.getIntAcumulado())));
                                BigDecimal valor_683 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_683));
                                BigDecimal valor_342 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_342));
                                BigDecimal re = valor_683.add(o.getIntAcumulado()).subtract(valor_342);
                                if (re.compareTo(BigDecimal.ZERO) < 0) {
                                    re = BigDecimal.ZERO;
                                }
                                txt_casilla_344.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                                txt_casilla_345.setText(String.valueOf(Util.redondearDecimalAentero(re)));
                            }
                        } else {
                            BigDecimal valor_344 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_344));
                            BigDecimal valor_345 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_345));
                            // 345 may not exceed 344.
                            if (valor_344.compareTo(valor_345) < 0) {
                                txt_casilla_345.setText(valor_344.toString());
                            }
                        }
                        //</editor-fold>
                    } else {
                        //Interes moratorio sera 0 si se presenta antes del vencimiento
                        if (fechaPresentacion.before(fechaVencimiento)) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_319.setDisable(true);
                            txt_casilla_343.setDisable(true);
                            txt_casilla_187.setText("0");
                            txt_casilla_319.setText("0");
                            txt_casilla_343.setText("0");
                        }
                    }
                } else if (txt_casilla_895.getValue() == TipoDeclaracion.SUSTITUTORIA) {
                    //--------Verifica si es sustitutoria--------
                    if(fechaPresentacion.before(fechaVencimiento)){
                        //La sustitutoria solo se bloquea si la fecha actual es menor a la fecha de vencimiento
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_187.setDisable(true);
                            txt_casilla_187.setText("0");
                        } else {
                            txt_casilla_187.setDisable(true);
                        }
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_319.setDisable(true);
                            txt_casilla_319.setText("0");
                        } else {
                            txt_casilla_319.setDisable(true);
                        }
                        if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                            txt_casilla_343.setDisable(true);
                            txt_casilla_343.setText("0");
                        } else {
                            txt_casilla_343.setDisable(true);
                        }
                    }
                }
                // This runs after the type branches, so a late corrective filing has its fields
                // set here. Zero-amount tributes are locked at 0, and the others are unlocked for
                // manual entry.
                if (txt_casilla_895.getValue() == TipoDeclaracion.RECTIFICATORIA && fechaPresentacion.after(fechaVencimiento)) {

                    //--------Verifica si es rectificatoria--------//
                    //Bloquea el interes de los tributos con importe cero
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_681))).compareTo(BigDecimal.ZERO) == 0) {
                        txt_casilla_187.setDisable(true);
                        txt_casilla_187.setText("0");
                    } else {
                        txt_casilla_187.setDisable(false);
                    }
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_682))).compareTo(BigDecimal.ZERO) == 0) {

                        txt_casilla_319.setDisable(true);
                        txt_casilla_319.setText("0");
                    } else {
                        txt_casilla_319.setDisable(false);
                    }
                    if ((new BigDecimal(TextFormat.getTextFormat(txt_casilla_683))).compareTo(BigDecimal.ZERO) == 0) {
                        txt_casilla_343.setDisable(true);
                        txt_casilla_343.setText("0");
                    } else {
                        txt_casilla_343.setDisable(false);
                    }
                }
            } catch (Exception e){
                // Only a warning is logged, without the stack trace. The total calculation below
                // is still attempted.
                LOGGER.warn("NO SE PUDO LIMPIAR LAS CASILLAS");
            }
            try {
                //no calcular el total deuda tributaria si se esta validando la información
                if ((!clickValidar) && (calculaExpresion)) {
                    calcularTotalDeudaTributaria();
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        } else {
            txt_casilla_187.setText("");
            txt_casilla_319.setText("");
            txt_casilla_343.setText("");
            txt_casilla_189.setText("0");
            txt_casilla_307.setText("0");
            txt_casilla_345.setText("0");

        }
    }

    // </editor-fold>

}
