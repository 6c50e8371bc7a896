package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloAutoguardado;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * JavaFX controller for the declaration form. When a tax period is selected it loads that period's
 * data and works out the affected taxes, their rates, the due dates and the autosave state.
 */
public class ControladorFormulario extends Controlador
        implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private Button btn_principal_siguiente1;
    @FXML
    private Button btn_limpiar;
    @FXML
    private VBox impuestos1_vbox;
    @FXML
    private VBox impuestos2_vbox;

    @FXML
    private RadioButton txt_casilla_866_si;

    @FXML
    private RadioButton txt_casilla_866_no;

    private boolean inicio_sistema = false;
    private boolean resumen_Casilla;
    private final DateTimeFormatter formatteryyyyMM;
    private final DateTimeFormatter formatterMMYYYY_SLASH;
    private RespuestaBean<WSDatosPeriodo> datosPeriodo;
    private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
    private WSHistoricoDeclaracion vectoHistoricoDeclaracion;
    private DatoFormulario datoFormulario;
    private HiloAutoguardado hiloAutoguardado;
    private int indValLib_interna = 0;
    private List<String> listTributosAfecto = new ArrayList<>();
    Map<String, Date> mapFechaVencimiento = new HashMap<>();
    private Map<String, BigDecimal> listTasasTributos = new HashMap<>();
    Date fechaVencimientoPeriodoRegistrado = null;
    private boolean tieneRegimenRenta = false;
    int countTabRenta = 0;
    int countTabCompra = 0;
    int countEdita = 0;
    int countRecuperaPreliminar = 0;
    int countDeclaracionAtenrior = 0;
    BigDecimal porcentajeRenta = null;
    private List<WSPadronParametro> wS_PadronParametroList;

    /**
     * Runs when a period is selected. The panels are enabled and per-period state is reset only
     * when the period query answers code "1". datosPeriodo must be non-null after
     * cargarDatosPeriodo, or the code check throws.
     */
    private void iniciarData_SeleccionFecha() throws Exception {
        btn_limpiar.setDisable(false);
        this.cargarDatosPeriodo();

        if (datosPeriodo.getCodigo().equals("1")) {

            impuestos2_vbox.setDisable(false);
            impuestos1_vbox.setDisable(false);
            txt_casilla_866_no.setDisable(false);
            txt_casilla_866_si.setDisable(false);
            btn_principal_siguiente1.setDisable(false);

            // Must run before determinarTipoDeclaracion, because it stores the declaration count
            // read below (0 when the period data has none). It also fills listTributosAfecto,
            // which the regime check further down reads.
            obtenerInformacionGeneral();
            if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null) {
                mostrarCasilla173_sinAsistente(getDatosPeriodo().getResultado().getCoeficienteIGV());
                mostrarNombreZona();
            }
            System.out.println("determinando tipo de declaracion....");
            determinarTipoDeclaracion(VariablesGlobales.getCantidadDeclaraciones(),
                    DataContribuyente.getInstance().hasLibroElectronico());
            obtenerSaldoaFavor();

            cargarCasillasInternarPorDeclaraccionSeleccionada();

            datoFormulario = null;

            //autoguardado
            verificarAutoguardadoPeriodo(getFechaPeriodo_YYYY_MM_GUION());

            // The affected-tax list comes from obtenerInformacionGeneral above, so this check
            // needs that call to have run first.
            if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                    || verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
                tieneRegimenRenta = true;
            }

            // These counters and caches belong to one period and are cleared on every new
            // selection.
            countTabRenta = 0;
            countRecuperaPreliminar = 0;
            countEdita = 0;
            countTabCompra = 0;
            countDeclaracionAtenrior = 0;
            coeficienteRenta = null;
            vectoHistoricoDeclaracion = null;
            porcentajeRenta = null;

            //INICIO HILO AUTOGUARDADO
            if (hiloAutoguardado == null) {
                inicio_sistema = true;
                inicializarHilo();
            }

            cambiarExpresionContenido();

        }

    }

    /**
     * Substitutes the tax rate for every "T" in the infix expression of the IGV, IVAP and
     * general-regime box definitions. Each substitution starts from the text read before the loop,
     * so when several rate keys match ignoring case, the last one wins. After a pass the
     * expression has no "T" left, so a later call leaves the first rate in place. Errors are only
     * logged, and definitions already rewritten stay rewritten.
     */
    private void cambiarExpresionContenido() {
        try {

            //Definicion de casillas asociados al IGV, IVAP y regimen general
            getwS_DefinicionCasillas().stream().filter(def -> def.getNumCas() != null
                    && def.getCodTriAso() != null
                    && (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString())
                    || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString())
                    || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())))
                    .forEach(def -> {
                        if (def.getExpresionObjeto() != null) {
                            String exp = def.getExpresionObjeto().getExpCalInfijo();

                            // Se remplaza el código T por la tasa del tributo
                            if (listTasasTributos != null) {
                                listTasasTributos.entrySet().stream().filter(tt -> tt.getKey() != null
                                        && tt.getValue() != null
                                        && tt.getKey().equalsIgnoreCase(def.getCodTriAso())
                                ).forEach(tt -> {
                                    String tasa;
                                    // A rate of 1 or more is taken as a percentage: 18 becomes
                                    // "0.1800" (four decimals, HALF_UP). A rate below 1, such as
                                    // 0.18, is used as written.
                                    if (tt.getValue().compareTo(BigDecimal.ONE) >= 0) {
                                        tasa = tt.getValue().divide(new BigDecimal("100"), 4,
                                                RoundingMode.HALF_UP).toString();
                                    } else {
                                        tasa = tt.getValue().toString();
                                    }
                                    // replaceAll takes a regex, and "T" is a literal capital T, so
                                    // every capital T in the expression is replaced, not only a
                                    // standalone token.
                                    def.getExpresionObjeto().setExpCalInfijo(exp.replaceAll("T", tasa));
                                });
                            }
                        }

                    });

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Verifica si existe el resumen de casillas.
     */
    private void verificarResumenCasilla() {
        // indValLib_interna mirrors the summary's presence: 1 when it exists, 0 when it does not.
        this.resumen_Casilla = getResumenCasillaContenido() != null;
        if (resumen_Casilla) {
            DataContribuyente.getInstance().setTipoResumenCasilla(
                    getResumenCasillaContenido().getIndLibro());
            indValLib_interna = 1;
        } else {
            indValLib_interna = 0;
        }
    }

    /**
     * Failures thrown with message "---" (no parameters, no rates, no affected taxes) are rethrown
     * to the caller. Any other exception is logged twice and swallowed, including those from the
     * due-date and box-loading steps after the inner block.
     */
    private void obtenerInformacionGeneral() throws Exception {
        try {

            // Hyphens are stripped from this value before it is used as the rate period and before
            // Integer.parseInt, which would reject them.
            String periodo = formatteryyyyMM.format(getFechaPeriodoTributarioToLocalDate());

            try {
                this.wS_PadronParametroList = getPadronParametroDAO()
                        .extraerTodo();
                if (this.wS_PadronParametroList == null || this.wS_PadronParametroList.isEmpty()) {
                    throw new Exception("---");
                }
                if (!this.listTasasVigentesTributos(listTributosAsociadoFormulario(),
                        periodo.replaceAll("-", ""))) {
                    throw new Exception("---");
                }
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null
                        && this.getDatosPeriodo().getResultado()
                                .getCantidadDeclaracionesJuradas() != null) {
                    VariablesGlobales.setCantidadDeclaraciones(
                            getDatosPeriodo().getResultado().getCantidadDeclaracionesJuradas());
                } else {
                    VariablesGlobales.setCantidadDeclaraciones(0);
                }
                String periodo_consulta = formatterMMYYYY_SLASH
                        .format(getFechaPeriodoTributarioToLocalDate());
                // Day 1 of the period, e.g. "01/03/2024" for period 03/2024, is the reference date
                // for affectation ranges.
                Date fecha_afectacion = FechasConversor.DDMMYYYY_SLASH
                        .convertirFechaToDate("01/" + periodo_consulta);
                if (!this.listTributosAfectos(fecha_afectacion)) {
                    throw new Exception("---");
                }

            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                throw e;
            }

            obtenerDescripcionTributoAfecto();
            fechaVencimientoPeriodoRegistrado = obtenerFechaVencimientoPeriodo(
                    Integer.parseInt(periodo.replaceAll("-", "")));
            this.casilla171CargarData();
            this.casilla179CargarData();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            if (e.getMessage() != null && e.getMessage().compareTo("---") == 0) {
                throw e;
            }
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Prefers the service's IGV due date. Otherwise it takes whichever service entry HashMap
     * iteration yields last, in no set order. Failing that it uses the local calendar. Returns
     * null when the calendar has no record, and the current date when the DB lookup fails or
     * permission is denied. The service map is rebuilt on every call, up to four times here.
     */
    private Date obtenerFechaVencimientoPeriodo(Integer periodo) {
        Date fechaVencimiento = new Date();

        try {
            System.out.println("::::::::::::: obtenerFechaVencimientoPeriodo "
                    + this.obtenerFechaVencimientoService());
            if (this.obtenerFechaVencimientoService() != null) {
                AtomicReference<Date> f = new AtomicReference<>(null);

                if (this.obtenerFechaVencimientoService().get(Tributos.TRIBUTO_IGV.toString()) != null) {
                    return this.obtenerFechaVencimientoService().get(Tributos.TRIBUTO_IGV.toString());
                }
                this.obtenerFechaVencimientoService().forEach((k, v) -> f.set(v)
                );

                if (f.get() != null) {
                    return f.get();
                }
            }

            WSCalendarioVencimiento CalendarioVencimientos
                    = getCalendarioFechaVencimientoDAO().encontrarFechaVecimientoPorRucYPeriodo(periodo,
                            VariablesGlobales.getDatosUsuario().getRUC());
            if (CalendarioVencimientos == null) {
                return null;
            }
            fechaVencimiento = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(CalendarioVencimientos.getFechaVencimiento());
        } catch (ExceptionBD | ExceptionSinPermiso ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
        return fechaVencimiento;
    }

    /**
     * Obtiene los tributos afectos del contribuyente, primero del servicio y si no hay,
     * de la BD local
     *
     * @param fecha_afectacion fecha de afectacion
     * @return booleano
     */
    private boolean listTributosAfectos(Date fecha_afectacion) throws Exception {
        // Returns false only on an exception. An empty local result still returns true with an
        // empty list.
        try {
            LOGGER.info("VERIFICANDO TRIBUTOS AFECTOS");

            List<String> trib = listTributosAfectosService();
            LOGGER.debug("CON SERVICIO: " + trib.size());
            // The service list is fetched twice. The second result is the one stored.
            if (!trib.isEmpty()) {
                this.listTributosAfecto = listTributosAfectosService();
                return true;
            }

            trib = this.listTributosAfectosLocal(fecha_afectacion);
            LOGGER.debug("SIN SERVICIO: " + trib.size());
            this.listTributosAfecto = trib;

            return true;
        } catch (Exception e) {

            LOGGER.error(e.getMessage(), e);
            return false;
        }
    }

    /**
     * Obtiene tributos afectos por medio del servicio
     *
     * @return listado de strings
     */
    private List<String> listTributosAfectosService() {

        // Never returns null. Returns an empty list when the period data or its flag map is
        // missing or empty, or when any lookup throws.
        try {

            if (getDatosPeriodo() != null
                    && getDatosPeriodo().getResultado() != null
                    && getDatosPeriodo().getResultado()
                            .getAfectacionesTributos() != null) {

                List<String> listaTributo = new ArrayList<>();

                Map<String, Integer> listaTributosMap
                        = getDatosPeriodo()
                                .getResultado().getAfectacionesTributos();

                if (listaTributosMap != null && !listaTributosMap.isEmpty()) {

                    // Each get must find its key. A missing key unboxes null, throws, and drops
                    // the whole service result, so the local fallback is used. Keys are
                    // case-sensitive ("Ind_afe_" vs "ind_afe_").
                    if (listaTributosMap.get("Ind_afe_AGR") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_AMA") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_GEN") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_GENERAL.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_ESP") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString());
                    }

                    if (listaTributosMap.get("Ind_afe_MYPE") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_REGIMEN_MYPE.toString());
                    }
                    if (listaTributosMap.get("ind_afe_IGV") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_IGV.toString());
                    }
                    if (listaTributosMap.get("ind_afe_IVAP") == 1) {
                        listaTributo.add(Tributos.TRIBUTO_IVAP.toString());
                    }

                }
                return listaTributo;
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS DESDE EL SERVICIO:" + Util.getStackTraceFromException(e));
        }
        return Collections.emptyList();
    }

    /**
     * Obtiene tributos afectos por medio de la BD local
     *
     * @param fecha_afectacion fecha de afectacion
     * @return listado de strings
     */
    private List<String> listTributosAfectosLocal(Date fecha_afectacion) {
        LOGGER.info("listTributosAfectosLocal");
        System.out.println("fecha_afectacion: " + fecha_afectacion);
        List<String> listAfectacionTributos = this.listAfectacionTributos(fecha_afectacion);
        LOGGER.debug("listTributosAfectosLocal= " + Constantes.MANEJADOR_JSON.toJson(listAfectacionTributos));

        if (!listAfectacionTributos.isEmpty()) {
            try {
                // Flags for the known codes, with the five regime codes among them. Calling put on
                // an existing key inside forEach is not a structural change, so no
                // ConcurrentModificationException occurs.
                Map<String, Integer> afectacionesTributos = new HashMap<>();
                afectacionesTributos.put("033101", 0);
                afectacionesTributos.put("034101", 0);
                afectacionesTributos.put("030301", 0);
                afectacionesTributos.put("031101", 0);
                afectacionesTributos.put("010101", 0);
                afectacionesTributos.put("010106", 0);
                afectacionesTributos.put("031201", 0);
                AtomicInteger contadorRegimen = new AtomicInteger(0);

                listAfectacionTributos.stream().forEach(x -> {
                    if (x.equals("033101")
                            || x.equals("034101")
                            || x.equals("030301")
                            || x.equals("031101")
                            || x.equals("031201")) {
                        // Counts occurrences, so the same regime code listed twice also counts as
                        // two.
                        contadorRegimen.getAndIncrement();
                    }
                    afectacionesTributos.forEach((k, v) -> {
                        if (x.equals(k)) {
                            afectacionesTributos.put(k, 1);
                        }
                    });
                });

                // Con más de un régimen afecto no se marca ninguno
                if (contadorRegimen.get() > 1) {

                    afectacionesTributos.forEach((k, v) -> {
                        if (k.equals("033101")
                                || k.equals("034101")
                                || k.equals("030301")
                                || k.equals("031101")
                                || k.equals("031201")) {
                            afectacionesTributos.put(k, 0);
                        }
                    });
                }

                // Flagged codes are appended to the same list that already holds the raw codes.
                afectacionesTributos.forEach((k, v) -> {
                    if (v.equals(1)) {
                        listAfectacionTributos.add(k);
                    }
                });

            } catch (Exception e) {
                LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS LOCALES:" + Util.getStackTraceFromException(e));
                return Collections.emptyList();
            }
        }
        return listAfectacionTributos;
    }

    /**
     * Keeps vector entries for the user's RUC that apply on the reference date. "01/01/0001" marks
     * an open start or end. Because && binds tighter than ||, an entry also passes when its
     * exemption started and ended before the date, with no check of the affectation range. An
     * exception stops the scan and returns whatever was added so far.
     */
    private List<String> listAfectacionTributos(Date fecha_afectacion) {
        Date fecha_default = FechasConversor.DDMMYYYY_SLASH
                .convertirFechaToDate("01/01/0001");
        List<String> listAfectacionTributos = new ArrayList<>();
        try {

            List<WSVectorFiscalContribuyente> listVectoFiscalParticular = this.getVectorFiscalParticular();

            if (listVectoFiscalParticular != null) {

                listVectoFiscalParticular.stream().filter(
                        vfp -> vfp.getNumRuc().compareToIgnoreCase(
                                VariablesGlobales.getDatosUsuario().getRUC()) == 0
                        && ((FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                vfp.getFecIniAfe()).before(fecha_afectacion)
                                || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniAfe()).equals(fecha_afectacion))
                                && (FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecFinAfe()).after(fecha_afectacion)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecFinAfe()).equals(fecha_afectacion)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecFinAfe()).equals(fecha_default))
                                && (FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).equals(fecha_default)
                                        || FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                                vfp.getFecIniExo()).after(fecha_afectacion))
                                || !FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).equals(fecha_default)
                                && FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecIniExo()).before(fecha_afectacion)
                                && FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(
                                        vfp.getFecFinExo()).before(fecha_afectacion))
                ).forEach(vfp -> {
                    listAfectacionTributos.add(vfp.getCodTriAfe());
                });
            }
        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LOS TRIBUTOS AFECTOS LOCALES:" + Util.getStackTraceFromException(e));
        }
        return listAfectacionTributos;
    }

    /**
     * Carga las fechas de vencimiento de los tributos, del servicio o de la tabla local
     *
     * @return booleano
     */
    private boolean listFechaVencimientoTributos(Integer periodo, List<String> listTributosAfectos) {

        // The old map is cleared, then replaced by a new instance.
        this.mapFechaVencimiento.clear();
        // Stays true if an exception is thrown, so false means only that both sources returned
        // nothing.
        boolean resultado = true;

        try {
            this.mapFechaVencimiento = obtenerFechaVencimientoService();

            if (mapFechaVencimiento.isEmpty()) {

                mapFechaVencimiento = obtenerFechaVencimientoLocal(periodo, listTributosAfectos);
                if (mapFechaVencimiento.isEmpty()) {
                    resultado = false;
                }
            } else {
                resultado = true;
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL TRAER LAS FECHAS");
        }
        return resultado;
    }

    /**
     * Obtiene las fechas de vencimiento de los datos del periodo del servicio
     */
    private Map<String, Date> obtenerFechaVencimientoService() {

        // Never returns null. An empty map means the service gave no due dates. A period result
        // without getResultado throws here, which is logged and also yields an empty map.
        Map<String, Long> mapFechaVencimientos = new HashMap<>();
        Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
        try {
            if (getDatosPeriodo() != null && getDatosPeriodo().getResultado().getFecVenTributos() != null) {
                mapFechaVencimientos = getDatosPeriodo().getResultado().getFecVenTributos();
            }

            if (mapFechaVencimientos == null || mapFechaVencimientos.isEmpty()) {
                return mapFechaVencimientoDate;
            }
            mapFechaVencimientos.entrySet().stream().forEach(e -> {
                mapFechaVencimientoDate.put(e.getKey(),
                        FechasConversor.DDMMYYYY_SLASH
                                .convertirFechaToDate(e.getValue()));
            });

        } catch (Exception ex) {
            LOGGER.error("ERROR CON EL SERVICIO FECVENTRIBUTOS:" + Util.getStackTraceFromException(ex));
        }
        return mapFechaVencimientoDate;
    }

    /**
     * Obtiene fecha de vencimiento desde el local
     *
     * @param periodo periodo
     * @param tributos tributos
     * @return fechas de vencimiento por tributo
     */
    private Map<String, Date> obtenerFechaVencimientoLocal(Integer periodo, List<String> tributos) {
        // The special calendar comes first. The general calendar is consulted, and queried twice,
        // only when the special one yields null or nothing.
        Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
        try {

            Map<String, Date> fic = findFechaInCalendarioVencimientoEspecial(tributos, periodo);
            if (fic != null) {
                mapFechaVencimientoDate = fic;
            }
            if (mapFechaVencimientoDate.isEmpty() && findFechaInCalendarioVencimiento(tributos, periodo) != null) {
                mapFechaVencimientoDate = findFechaInCalendarioVencimiento(tributos, periodo);
            }

        } catch (Exception e) {
            LOGGER.error("ERROR AL BUSCAR FECHA DE VENCIMIENTO EN LA TABLA LOCAL:"
                    + Util.getStackTraceFromException(e));
        }
        return mapFechaVencimientoDate;
    }

}
