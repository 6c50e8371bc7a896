package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.InteresMoratorioParam;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngreso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CalculoInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    //WS's
    /*wsCoeficientes*/
    private RespuestaBean<WSDatosPeriodo> datosPeriodo;
    private RespuestaBean<List<WSCoeficienteIGV>> coeficienteIGV;
    private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
    public Informacion INFORMACION_FORMULARIO;
    private List<WSPadronParametro> wS_PadronParametroList;
    /*TRIBUTOS ALTERNOS*/
    private final Map<String, List<String>> tributosAlternosAll;

    /**
     * Invoca al método {@link #calcularInteresMoratorio2Plano()} en el hilo
     * de JavaFX.
     */
    private void calcularInteresMoratorio() {
        // Runs later on the JavaFX thread, so this method returns before the calculation has
        // happened.
        Platform.runLater(() -> {
            calcularInteresMoratorio2Plano();
        });
    }

    /**
     * Recalcula el total de deuda tributaria (Casillas 188, 324 y 344).
     */
    private void calcularTotalDeudaTributaria() {
        // Each box is optional in a form; boxes that are absent are skipped, and the rest are
        // totalled in this fixed order.
        if (OperacionCasilla.getCasillaGenerica("C188") != null) {
            OperacionCasilla.getCasillaGenerica("C188").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
        if (OperacionCasilla.getCasillaGenerica("C324") != null) {
            OperacionCasilla.getCasillaGenerica("C324").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
        if (OperacionCasilla.getCasillaGenerica("C344") != null) {
            OperacionCasilla.getCasillaGenerica("C344").operarCasillaIndividual(ValidacionOperacionCasilla.CALCULA_TOTAL);
        }
    }

    /**
     * Obtiene la fecha del servidor; si no está disponible, la fecha del
     * sistema
     *
     * @return Date fecha del servidor o del sistema
     */
    private Date getFechaServidor() {
        try {
            if (AppScreen.FUNCIONES_GENERALES.getFechaServidor() == null) {
                // Throwing here sends a missing server date down the same logged fallback path as
                // a conversion failure.
                throw new Exception();
            }
            return FechasConversor.DDMMYYYY.convertirFechaToDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor());
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Falls back to the local clock, which may differ from the server date used for interest.
        return new Date();
    }

    /**
     * Busca en la lista de parámetros de padrón por número 035, que devuelve el
     * listado de tributos alternos. El resultado se guarda por tributo.
     *
     * @param tributo código del tributo para buscar alternos
     * @return tributos alternos del tributo
     */
    private List<String> getTributosAlternos(String tributo) {
        try {
            if (tributosAlternosAll.get(tributo) == null) {
                List<String> resultado = new ArrayList<>();

                // Only the first matching row is used. Its function text must be at least 34
                // characters: five 6-character codes, each followed by one separator character, at
                // offsets 0, 7, 14, 21 and 28.
                wS_PadronParametroList.stream()
                        .filter(x -> (x.getT01Numero().compareToIgnoreCase("035") == 0) && (x.getT01Tipo() == 'D') && (x.getT01Argumento().compareToIgnoreCase(tributo) == 0) && (x.getT01Funcion() != null) && (x.getT01Funcion().length() >= 34))
                        .limit(1)
                        .forEach(x -> {
                            resultado.add(x.getT01Funcion().substring(0, 6));
                            resultado.add(x.getT01Funcion().substring(7, 13));
                            resultado.add(x.getT01Funcion().substring(14, 20));
                            resultado.add(x.getT01Funcion().substring(21, 27));
                            resultado.add(x.getT01Funcion().substring(28, 34));
                        });

                // An empty result is cached too, so the search is not repeated for that tributo.
                // After an exception nothing is cached and an empty list is returned.
                tributosAlternosAll.put(tributo, resultado);
            }

            return tributosAlternosAll.get(tributo);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return Collections.emptyList();
    }

    /**
     * Calcula interés moratorio para las casillas de importe de deuda de los
     * tributos.
     *
     * @param fechasVencimiento fecha de vencimiento del tributo
     * @param interesParam paramteros de importe deuda
     * @return saldo de deuda e interés moratorio calculados, o null si no se
     * puede calcular
     */
    private CalculoInteresMoratorio obtenerInteresMoratorio(Date fechasVencimiento, InteresMoratorioParam interesParam) throws Exception {
        try {
            BigDecimal importeDeuda = Util.esTextoNoVacio(interesParam.getImporteDeuda())
                    ? new BigDecimal(interesParam.getImporteDeuda()) : BigDecimal.ZERO;

            // This result keeps the original amount with zero interest. It is returned when
            // interest cannot start yet or when earlier payments cancel the debt exactly.
            CalculoInteresMoratorio resultado = new CalculoInteresMoratorio(importeDeuda, BigDecimal.ZERO);

            // A missing due date or a non-numeric amount yields null, the same as any exception in
            // this method.
            if (fechasVencimiento == null || !Util.esNumero(interesParam.getImporteDeuda())) {
                return null;
            }

            BigDecimal saldoDeuda = new BigDecimal(interesParam.getImporteDeuda());
            Date fecVenc = fechasVencimiento;
            Calendar fecIni = Calendar.getInstance();
            fecIni.setTime(fecVenc);
            // Interest starts on the day after the due date, so paying on the due date itself
            // accrues nothing.
            fecIni.add(Calendar.DAY_OF_YEAR, 1);
            Date fecInicioCalc = fecIni.getTime();

            AtomicReference<Date> fecInicioCalcExtra = new AtomicReference<>();
            fecInicioCalcExtra.set(fecInicioCalc);

            Date fecHasta = getFechaServidor();
            // A due date that has not passed yet by server time produces no interest.
            if (fecHasta.before(fecInicioCalc)) {
                return resultado;
            }
            BigDecimal sumaPP = BigDecimal.ZERO;
            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevioSeparados = c185.getPagosPrevios(Tributos.toTributo(interesParam.getTributo()));
            List<PagoPrevioCheck> listPagosPrevio = new ArrayList<>();     //Contiene las fecha sumas si son misma fecha de pago.
            List<PagoPrevioCheck> pagosPreviosMayoresAlVencimiento = new ArrayList<>();
            //sumaPagosPrevio
            Map<Date, PagoPrevioCheck> ll = new LinkedHashMap<>();

            // Selected payments are merged by presentation date, keeping the first-seen order of
            // dates. Clones are stored so that adding amounts never changes the objects owned by
            // the dialog.
            if (listPagosPrevioSeparados != null && !listPagosPrevioSeparados.isEmpty()) {
                //Recorro la lista:
                for (PagoPrevioCheck lpp : listPagosPrevioSeparados) {
                    //Si está seleccionado.
                    if (lpp.isSeleccion()) {
                        //Si no existe la clave(fecha) lo agrego
                        if (ll.get(lpp.toFechaPresDate(FechasConversor.DDMMYYYY)) == null) {      //Agregandolo.
                            ll.put(lpp.toFechaPresDate(FechasConversor.DDMMYYYY), (PagoPrevioCheck) lpp.clone());
                        } else {
                            //si ya esxiste lo sumo:
                            PagoPrevioCheck ppc = ll.get(lpp.toFechaPresDate(FechasConversor.DDMMYYYY));
                            ppc.setImportePago(ppc.toImportePagoManual().add(lpp.toImportePagoManual()).toString());
                            ll.put(lpp.toFechaPresDate(FechasConversor.DDMMYYYY), (PagoPrevioCheck) ppc.clone());
                        }
                    }
                }
                //presentar en una listas.
                ll.forEach((k, v) -> {
                    listPagosPrevio.add(v);
                });
                for (PagoPrevioCheck lpp : listPagosPrevio) {
                    // Payments presented before the first interest day reduce the debt directly.
                    // Every other merged payment, including one whose amount is not numeric, goes
                    // to the list handled after the due date.
                    if (lpp.isSeleccion() == true && Util.esNumero(lpp.getImportePago()) && lpp.toFechaPresDate(FechasConversor.DDMMYYYY).before(fecInicioCalcExtra.get())) {
                        sumaPP = sumaPP.add(new BigDecimal(lpp.getImportePago()));
                    } else {
                        pagosPreviosMayoresAlVencimiento.add(lpp);
                    }
                }
            }

            saldoDeuda = saldoDeuda.subtract(sumaPP);
            // Only an exact zero returns early. A negative balance goes on to the interest steps.
            if (saldoDeuda.compareTo(BigDecimal.ZERO) == 0) {
                return resultado;
            }

            WSTasaInteresMoratorio tasaInteres = getTasaInteresMoratorioDAO().getUltimoTIM(fecHasta);
            // A missing rate is replaced by zero, so interest comes out as zero instead of the
            // calculation failing.
            if (tasaInteres == null || tasaInteres.getTasTim() == null) {
                tasaInteres = new WSTasaInteresMoratorio();
                tasaInteres.setTasTim(BigDecimal.ZERO);
            }

            BigDecimal saldoInteres = BigDecimal.ZERO;
            long nroDias;
            BigDecimal intMoratorio;

            if (pagosPreviosMayoresAlVencimiento.isEmpty()) {
                //Calcular desde fecInicioCalc hasta el servidor.
                nroDias = TimeUnit.DAYS.convert(FechasConversor.DDMMYYYY.convertirFechaToDate(fecHasta.getTime()).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                // The rate is divided by 30 * 100, treating it as a monthly percentage spread over
                // 30 days, and rounded here to 5 decimals. Example: debt 10000, rate 1.2 gives 1.2
                // / 3000 = 0.0004, so 4 per day, and 10 days give 40. Interest is rounded to whole
                // units.
                intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 5, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                saldoInteres = saldoInteres.add(intMoratorio);
                return new CalculoInteresMoratorio(saldoDeuda, saldoInteres);
            }
            // Payments dated on or after the first interest day are applied one by one in list
            // order. Each payment first pays the interest accrued up to its date, and only the
            // excess reduces the debt. The next stretch then starts the day after that payment.
            for (PagoPrevioCheck pp : pagosPreviosMayoresAlVencimiento) {
                //Pagos previos realizados desde el día siguiente al vencimiento
                if (pp.isSeleccion() && (pp.toFechaPresDate(FechasConversor.DDMMYYYY).after(fecInicioCalcExtra.get()) || pp.toFechaPresDate(FechasConversor.DDMMYYYY).equals(fecInicioCalcExtra.get()))) {
                    //El vencimiento es menor a la fecha de presentación
                    nroDias = TimeUnit.DAYS.convert(pp.toFechaPresDate(FechasConversor.DDMMYYYY).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                    // Here the daily rate keeps 10 decimals, not the 5 used when there are no
                    // later payments. The two paths can therefore differ slightly for the same
                    // inputs.
                    intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 10, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                    saldoInteres = saldoInteres.add(intMoratorio);
                    // When a payment does not exceed the accrued interest, the debt stays the same
                    // and only the interest balance falls. Interest for later stretches is still
                    // computed on the unchanged debt.
                    if (pp.toImportePagoManual().compareTo(saldoInteres) > 0) {
                        BigDecimal pago = pp.toImportePagoManual().subtract(saldoInteres);
                        saldoInteres = BigDecimal.ZERO;
                        saldoDeuda = saldoDeuda.subtract(pago);
                        // An overpayment leaves the debt at zero and stops the loop, so later
                        // payments are ignored.
                        if (saldoDeuda.compareTo(BigDecimal.ZERO) < 0) {
                            saldoDeuda = BigDecimal.ZERO;
                            break;
                        }
                    } else {
                        saldoInteres = saldoInteres.subtract(pp.toImportePagoManual());
                    }
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(pp.toFechaPresDate(FechasConversor.DDMMYYYY));
                    cal.add(Calendar.DAY_OF_YEAR, 1);
                    fecInicioCalc = cal.getTime();
                }
            }
            //Interés del saldo restante hasta la fecha del servidor
            if (saldoDeuda.compareTo(BigDecimal.ZERO) > 0 && (fecHasta.after(fecInicioCalc) || fecHasta.equals(fecInicioCalc))) {
                nroDias = TimeUnit.DAYS.convert(FechasConversor.DDMMYYYY.convertirFechaToDate(fecHasta.getTime()).getTime() - FechasConversor.DDMMYYYY.convertirFechaToDate(fecInicioCalc.getTime()).getTime(), TimeUnit.MILLISECONDS) + 1;
                intMoratorio = saldoDeuda.multiply(tasaInteres.getTasTim().divide(BigDecimal.valueOf(30d * 100d), 10, RoundingMode.HALF_UP)).multiply(BigDecimal.valueOf(nroDias)).setScale(0, RoundingMode.HALF_UP);
                saldoInteres = saldoInteres.add(intMoratorio);
            }
            return new CalculoInteresMoratorio(saldoDeuda, saldoInteres);
        } catch (Exception e) {
            LOGGER.error("ERROR AL CALCULAR INTERES MORATORIO:" + Util.getStackTraceFromException(e));
        }
        return null;
    }

    /**
     * Obtiene los datos del periodo desde WS y procesa de forma secundaria: 1.
     * Descarga coeficiente IGV y lo deja como referencia en la lista de
     * coeficientes del período, 2. Suma todos los ingresos acumulados para el
     * mismo año
     */
    private void cargarDatosPeriodo() {
        try {
            if (VariablesGlobales.hayInternet()) {
                // This call fills the coeficienteIGV field before the null check below reads it.
                getCoeficienteIGV();
                cargarIndicadorTipoMoneda();
                /*Datos del WS*/
                datosPeriodo = consumirServicioDatosPeriodo();

                /*Guardamos la lista de coeficientes IGV*/
                if (coeficienteIGV == null || coeficienteIGV.getResultado() == null) {
                    datosPeriodo.getResultado().setCoeficienteIGV(null);
                } else {
                    datosPeriodo.getResultado().setCoeficienteIGV(getCoeficienteIGV().getResultado());
                }
                //Validamos la informacion
                if (datosPeriodo != null && datosPeriodo.getResultado() != null && datosPeriodo.getResultado().getIngresosNetosEjercicioActual() != null && datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null) {
                    AtomicReference<BigDecimal> sumatoriaIngresosNetosEjercicioAtual = new AtomicReference<>(BigDecimal.ZERO);
                    List<WSIngreso> lstIngresos = datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getListaIngresos();
                    //Año del periodo: sus primeros 4 dígitos
                    AtomicReference<String> anioPeriodo = new AtomicReference<>(datosPeriodo.getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "");
                    if (anioPeriodo.get() != null && Util.esNumero(anioPeriodo.get())) {
                        anioPeriodo.set(anioPeriodo.get().substring(0, 4));
                    }
                    // An income entry that fails, for example a period shorter than four
                    // characters, is logged and skipped without stopping the sum.
                    lstIngresos.stream().forEach(lstIngreso -> {
                        try {
                            String perLista = lstIngreso.getPeriodoDeclarado() + "";
                            if (perLista.substring(0, 4).compareTo(anioPeriodo.get()) == 0) {
                                //Si estan dentro del periodo tributario sumamos.
                                sumatoriaIngresosNetosEjercicioAtual.set(sumatoriaIngresosNetosEjercicioAtual.get().add(lstIngreso.getIngresoDeclarado()));
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                    datosPeriodo.getResultado().setIngresosAcumuladosEjercicioActual(sumatoriaIngresosNetosEjercicioAtual.get());
                } else {
                    datosPeriodo.getResultado().setIngresosAcumuladosEjercicioActual(null);
                }
            } else {
                // The offline mode does nothing, so datosPeriodo keeps whatever it held before.
                modoSinConexion();
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            modoSinConexion();
        }
    }

    /**
     * Consume el servicio de datos del período, agrega al WSDatosPeriodo la
     * lista de pagos previos agrupada por código de tributo y devuelve la clase
     * RespuestaBean{@code <WSDatosPeriodo>} obtenida.
     *
     * @return clase con el resultado del servicio
     * @throws Exception si falla en la invocación al WS de datos del período
     */
    private RespuestaBean<WSDatosPeriodo> consumirServicioDatosPeriodo() throws Exception {
        // A failure in this main call propagates to the caller. A failure fetching previous
        // payments below is only logged, and the response is returned without them.
        RespuestaBean<WSDatosPeriodo> res = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.OBTENER_DATOS_PERIODO),
                new TypeToken<RespuestaBean<WSDatosPeriodo>>() {
        }, new WSParametro(INFORMACION_FORMULARIO.getId()), new WSParametro(getFechaPeriodo_YYYYMM()));
        try {
            LOGGER.info(":::::::::::::::::::::::: Datos Periodo = " + Constantes.MANEJADOR_JSON.toJson(res));
            RespuestaBean<List<WSPagosPrevios>> pp = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_PAGOS_PREVIOS),
                    new TypeToken<RespuestaBean<List<WSPagosPrevios>>>() {
            }, new WSParametro(getFechaPeriodo_YYYYMM()), new WSParametro(INFORMACION_FORMULARIO.getId()));
            LOGGER.debug(":::::::::::::::::::::::: Pagos Previos = " + Constantes.MANEJADOR_JSON.toJson(pp));
            if (pp != null) {
                List<WSPagosPrevios> aux = pp.getResultado();
                if (aux != null) {
                    final Map<String, List<WSPagosPrevios>> resPP = new HashMap<>();
                    aux.stream()
                            .filter(x -> {
                                // Entries without a tax code, or with a blank one, are dropped.
                                // The untrimmed code is used as the grouping key.
                                return x != null && x.getDetallePagosPreviosPK() != null && x.getDetallePagosPreviosPK().getCodTriPag() != null && !x.getDetallePagosPreviosPK().getCodTriPag().trim().isEmpty();
                            })
                            .map(x -> {
                                if (resPP.get(x.getDetallePagosPreviosPK().getCodTriPag()) == null) {
                                    resPP.put(x.getDetallePagosPreviosPK().getCodTriPag(), new ArrayList<>());
                                }
                                return x;
                            })
                            .forEachOrdered(x -> {
                                resPP.get(x.getDetallePagosPreviosPK().getCodTriPag()).add(x);
                            });
                    res.getResultado().setListPagosPrevios(resPP);
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return res;
    }

    /**
     * Sin conexión no se realiza ninguna acción.
     */
    private void modoSinConexion() {

    }

    /**
     * Obtiene los datos del período obtenidos del servicio WS.
     *
     * @return RespuestaBean<WSDatosPeriodo>
     */
    public RespuestaBean<WSDatosPeriodo> getDatosPeriodo() {
        return datosPeriodo;
    }

    /**
     * Invoca al servicio para devolver el listado de coeficientes de IGV; la
     * respuesta se guarda tras la primera consulta.
     *
     * @return Lista de coeficientes
     */
    public RespuestaBean<List<WSCoeficienteIGV>> getCoeficienteIGV() {
        try {
            // Only a non-null response is cached, and the period used is the one at first fetch.
            // Without internet this returns null and retries on the next call.
            if (coeficienteIGV == null) {
                if (VariablesGlobales.hayInternet()) {
                    coeficienteIGV = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_COEFICIENTE_IGV),
                            new TypeToken<RespuestaBean<List<WSCoeficienteIGV>>>() {
                    }, new WSParametro(getFechaPeriodo_YYYYMM()));
                    LOGGER.debug(":::::::::::::::::::::::: Coeficiente IGV = " + Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            coeficienteIGV = null;
        }
        return coeficienteIGV;
    }

    /**
     * Coeficiente de renta para el período y el régimen pertinente
     *
     * @param codigoRegimen codigo del régimen del formulario
     * @return coeficiente de renta
     */
    public RespuestaBean<WSCoeficienteRenta> getCoeficienteRenta(final String codigoRegimen) {
        try {
            // The cache is not keyed by codigoRegimen, so after the first success every call
            // returns that response whatever regime is passed.
            if (coeficienteRenta == null) {
                if (VariablesGlobales.hayInternet()) {
                    coeficienteRenta = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_COEFICIENTE_RENTA, HeaderServicios.USER_AGENT.toHeader("")),
                            new TypeToken<RespuestaBean<WSCoeficienteRenta>>() {
                    }, new WSParametro(getFechaPeriodo_YYYYMM()), new WSParametro(codigoRegimen));
                    LOGGER.debug(":::::::::::::::::::::::::::::::::: Coeficiente de Renta: " + Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // After a failure the field is reset, so the next call queries the service again.
            coeficienteRenta = null;
        }
        return coeficienteRenta;
    }

}
