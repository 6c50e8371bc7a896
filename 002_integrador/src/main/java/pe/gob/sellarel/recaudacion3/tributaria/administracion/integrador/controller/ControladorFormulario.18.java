package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaFormularioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaSugeridaFinalBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CasillaSugeridaFinalPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CoeficienteIGVPeriodoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetalleCoeficienteIGVBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetallePagoPrevioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DetallePagoPrevioPKBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetePercIGVList;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteIGV;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSResumenCasillaContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuarioUbigeo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TributoTipoCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoRepetidoPagoPrevio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

/**
 * FXML controller of the form. It checks the autosaved values against fresh service data and adds
 * the result to the local tray.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable

{

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    public Tab tab_inf_gen;

    /**
     * Holds, per tribute, the FXML ids ("txt_casilla_" plus the casilla number) of its base
     * imponible, impuesto resultante, total deuda and importe a pagar boxes. These are control
     * ids, not amounts, and a role with no matching definition stays null.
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
     * This re-reads the period data, ubigeo and currency indicator and compares them with what the
     * form was loaded with. Any difference blocks the add and shows the accumulated message.
     * Otherwise it builds the casillas, one boleta per tribute whose debt and paid total are both
     * numeric, and the payment details, then saves the form row and inserts or updates its tray
     * row.
     */
    private void funcionalidadAgregado(TipoMoneda moneda, int num_elementos, String val_189, String val_188, String val_307, String val_324, String val_344, String val_345, ControladorFormulario controladorFormulario) {

        // The work runs on a worker thread through hiloEjecutar, and messages and the final result
        // are posted back with Platform.runLater.
        AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {

            LOGGER.info("AGREGANDO A BANDEJA....");

            boolean correcto = false;
            AnchorPane mostrarPost = null;

            /*manejo de validaciones*/
            AtomicReference<StringBuilder> mensajeErrorValidacion = new AtomicReference<>(new StringBuilder(""));

            try {

                List<DetallePagoPrevioBody> detallePagoPrevioBodys = new ArrayList<>();
                List<BoletaBodyAux> boletasList = new ArrayList<>();
                List<TributosDeclaradosPagadosBody> tributosDeclaradosPagadosBodys = new ArrayList<>();

                LOGGER.info("CARGANDO LISTA DE ATRIBUTOS");

                /*lista de tributos para validación*/
                Map<String, TributosParaDeclarar> listTributos = new HashMap<>();

                // Only these three tribute codes get an entry, and the filter below admits
                // definitions of the same codes so that get finds one.
                listTributos.put(Tributos.TRIBUTO_IGV.toString(), new TributosParaDeclarar());
                listTributos.put(Tributos.TRIBUTO_IVAP.toString(), new TributosParaDeclarar());
                listTributos.put(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), new TributosParaDeclarar());

                // When two definitions of one tribute share a role, the later one in the list
                // wins.
                getwS_DefinicionCasillas().stream().filter((def) -> (def.getNumCas() != null && def.getCodTriAso() != null && (def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IGV.toString()) || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) || def.getCodTriAso().equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())))).forEach((def) -> {
                    String codTipCas = findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), def.getNumCas());
                    if (codTipCas != null) {
                        if (codTipCas.compareTo(TributoTipoCasilla.BASE_IMPONIBLE.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setBaseImponible("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.IMPORTE_PAGAR.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setImportePagar("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.IMPUESTO_RESULTANTE.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setImpuestoResultante("txt_casilla_" + def.getNumCas());
                        } else if (codTipCas.compareTo(TributoTipoCasilla.TOTAL_DEUDA.toString()) == 0) {
                            listTributos.get(def.getCodTriAso()).setTotalDeuda("txt_casilla_" + def.getNumCas());
                        }
                    }
                });

                List<CasillaSugeridaFinalBody> casillaSugeridaFinalBodyList = new ArrayList<>();

                // nuevos_datos and impedir_agregado are atomic holders because the casilla stream
                // lambda below reads and sets them, and a lambda can only capture effectively
                // final locals. The message builder is held the same way for the same reason.
                AtomicReference<RespuestaBean<WSDatosPeriodo>> nuevos_datos = new AtomicReference<>();
                RespuestaBean<WSUsuarioUbigeo> informacionUsuario = null;
                RespuestaBean<String> nuevoIndicadorTipoMoneda = null;
                AtomicBoolean impedir_agregado = new AtomicBoolean(false);
                // This is fetched before the checks and is only stored with the tray entry's
                // service responses.
                WSIngresosNetos ingresosNetosMensuales12Meses_nuevo = obtenerDetalleIngresosDeclarados(getFechaPeriodo_YYYYMM(), "3", "1");

                /*consumir servicio que me retorne información a comparar (datos de paneles y otros que afecte el contenido)*/
                try {

                    // A failure fetching the period data or the ubigeo aborts the whole add with
                    // ERROR_COMPARACION_SERVICIOS and shows only the retry text.
                    nuevos_datos.set(consumirServicioDatosPeriodo());

                    LOGGER.info("OBTENIENDO UBIGEO...");
                    informacionUsuario = ManejadorConsumoServicios.getServicioRespuesta(AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_OBTENER_UBIGEO,
                            HeaderServicios.IDCACHE.toHeader(VariablesGlobales.getDatosUsuario().getIdCache()),
                            HeaderServicios.IDFORMULARIO.toHeader("*MENU*")), new TypeToken<RespuestaBean<WSUsuarioUbigeo>>() {
                            });

                    LOGGER.info("UBIGEO: " + informacionUsuario);

                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                    impedir_agregado.set(true);
                    mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(AppScreen.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS")));
                    throw new Exception("ERROR_COMPARACION_SERVICIOS");
                }

                /*verificar las diferencias*/
                mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIAS_INFORMACION_BANDEJA")));

                // The differences heading is appended before any check. It is shown only when
                // something sets impedir_agregado, with each difference adding its own line after
                // it.
                try {

                    LOGGER.info("OBTENIENDO TAMANIO CONTRIBUYENTE...");
                    int tamanioContribuyente = getTamanioContribuyente();
                    LOGGER.info("tamanioContribuyente: " + tamanioContribuyente);

                    /*verificar ubigeo*/
                    if (informacionUsuario != null && informacionUsuario.getResultado() != null
                            && informacionUsuario.getResultado().getDdp() != null
                            && informacionUsuario.getResultado().getDdp().getDdpNumreg() != null
                            && VariablesGlobales.getDatosUsuario().getDdpUbigeo() != null) {

                        //***********verificar tamano contribuyente
                        int ult = informacionUsuario.getResultado().getDdp().getDdpNumreg().length();
                        // The contributor size is the last character of ddpNumreg, so "...3" gives
                        // 3. A non-digit last character or an empty value throws here, and the
                        // catch below then blocks adding.
                        int nuevoTamanioContribuyente = Integer.parseInt(informacionUsuario.getResultado().getDdp().getDdpNumreg().charAt(ult - 1) + "");

                        if (tamanioContribuyente != nuevoTamanioContribuyente) {
                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TAMANO_CONTRIBUYENTE")));
                            tamanioContribuyente = nuevoTamanioContribuyente;
                            impedir_agregado.set(true);

                            validarTamanioContribuyente();
                        }

                        // A ubigeo difference is copied into the global user data and added to the
                        // message. It does not set impedir_agregado, so on its own it does not
                        // stop the add, and its line is shown only when another check blocks.
                        if (!VariablesGlobales.getDatosUsuario().getDdpUbigeo().equalsIgnoreCase(informacionUsuario.getResultado().getDdp().getDdpUbigeo())) {
                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_UBIGEO")));
                            VariablesGlobales.getDatosUsuario().setDdpUbigeo(informacionUsuario.getResultado().getDdp().getDdpUbigeo());
                        }
                    }

                    LOGGER.info("OBTENIENDO INDICADOR TIPO MONEDA....");
                    nuevoIndicadorTipoMoneda = consumirIndicadorTipoMoneda();

                    System.out.println("=====> indicadorTipoMoneda: " + indicadorTipoMoneda);
                    LOGGER.info("indicadorTipoMoneda NUEVO: " + nuevoIndicadorTipoMoneda);
                    LOGGER.info("indicadorTipoMoneda actual: " + indicadorTipoMoneda);

                    /*validar tipo moneda*/
                    if (indicadorTipoMoneda.equalsIgnoreCase(Monedas.DOLARES.getIdMoneda()) && !indicadorTipoMoneda.equalsIgnoreCase(nuevoIndicadorTipoMoneda.getResultado())) {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TIPO_MONEDA")));
                        indicadorTipoMoneda = nuevoIndicadorTipoMoneda.getResultado();
                        impedir_agregado.set(true);
                    }

                    /*validar listas de tributos afectados*/
                    if (!(getDatosPeriodo().getResultado() == null && nuevos_datos.get().getResultado() != null) && !(getDatosPeriodo().getResultado().getAfectacionesTributos() != null && nuevos_datos.get().getResultado().getAfectacionesTributos() == null)) {

                        for (Map.Entry<String, Integer> mapa : getDatosPeriodo().getResultado().getAfectacionesTributos().entrySet()) {
                            Integer val = (Integer) nuevos_datos.get().getResultado().getAfectacionesTributos().get(mapa.getKey());
                            // This compares intValue rather than the Integer objects, because !=
                            // on two Integer instances compares references.
                            if (val == null || val.intValue() != mapa.getValue().intValue()) {
                                mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TRIBUTOS_AFECTOS")));
                                datosPeriodo = nuevos_datos.get();
                                impedir_agregado.set(true);
                                break;
                            }
                        }

                    } else {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TRIBUTOS_AFECTOS")));
                        datosPeriodo = nuevos_datos.get();
                        impedir_agregado.set(true);
                    }

                    boolean periodoDistinto = false;
                    // The type of declaration is compared by codigo: both null counts as equal,
                    // one null as different.
                    if (getDatosPeriodo().getResultado().getTipoDeclaracion() != null && nuevos_datos.get().getResultado().getTipoDeclaracion() != null) {
                        if (!nuevos_datos.get().getResultado().getTipoDeclaracion().getCodigo().equals(getDatosPeriodo().getResultado().getTipoDeclaracion().getCodigo())) {
                            periodoDistinto = true;
                        }
                    } else if ((getDatosPeriodo().getResultado().getTipoDeclaracion() == null && nuevos_datos.get().getResultado().getTipoDeclaracion() != null)
                            || (getDatosPeriodo().getResultado().getTipoDeclaracion() != null && nuevos_datos.get().getResultado().getTipoDeclaracion() == null)) {
                        periodoDistinto = true;
                    }

                    if (periodoDistinto) {
                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_TIPO_DECLARACION")));
                        datosPeriodo = nuevos_datos.get();
                        // The casilla 895 combo takes the new type. If the new type is null, this
                        // throws and the catch still blocks adding.
                        txt_casilla_895.setValue(TipoDeclaracion.toTipoDeclaracion(nuevos_datos.get().getResultado().getTipoDeclaracion().getCodigo()));
                        impedir_agregado.set(true);
                    }

                } catch (Exception e) {
                    LOGGER.error("ERROR VALIDANDO DATOS INICIALES:" + Util.getStackTraceFromException(e));
                    impedir_agregado.set(true);


                    if (nuevoIndicadorTipoMoneda != null && nuevoIndicadorTipoMoneda.getResultado() != null) {
                        this.indicadorTipoMoneda = nuevoIndicadorTipoMoneda.getResultado();
                    }

                    if (nuevos_datos.get() != null) {
                        datosPeriodo = nuevos_datos.get();
                    }
                }

                AtomicBoolean fallidoCasillasInternas = new AtomicBoolean(false);

                System.out.println("\nleyendo casillas ");

                LOGGER.info("LEYENDO CASILLAS");

                List<CasillaFormularioBody> casillasFormularioList = getContenidoAutoguardado().entrySet().stream().filter((cas) -> (Util.esNumero(Util.validar_nombreCasilla(cas.getKey())) && seDebeDeclararCasilla(Util.validar_nombreCasilla(cas.getKey())))).map((cas) -> {
                    String casilla = Util.validar_nombreCasilla(cas.getKey());

                    int num_cas = Integer.parseInt(casilla);

                    String val_ini = null;
                    String val_act = cas.getValue();
                    boolean entra1 = true;
                    try {

                        // Only the casillas listed here get a suggested/final record; the default
                        // clears entra1. For 171, 179 and 185/317/342 the initial value may stay
                        // null.
                        switch (num_cas) {
                            case 100:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas100());
                                break;
                            case 101:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas101());
                                break;
                            case 102:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas102());
                                break;
                            case 103:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas103());
                                break;
                            case 105:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas105());
                                break;
                            case 106:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas106());
                                break;
                            case 107:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas107());
                                break;
                            case 108:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas108());
                                break;
                            case 109:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas109());
                                break;
                            case 113:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas113());
                                break;
                            case 114:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas114());
                                break;
                            case 115:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas115());
                                break;
                            case 116:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas116());
                                break;
                            case 117:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas117());
                                break;
                            case 119:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas119());
                                break;
                            case 120:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas120());
                                break;
                            case 122:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas122());
                                break;
                            case 127:
                                val_ini = valorNotNull(getDatosPeriodo().getResultado().getExportacionesEmbarcadas());
                                break;
                            case 145:
                            case 303:
                            case 351:
                                // Saldo a favor is looked up by the tributo code carried by this
                                // casilla's definition.
                                val_ini = valorNotNull(getDatosPeriodo().getResultado().getSaldoAFavorTributo().get(getCodigoTributo_DefinicionCasilla(num_cas + "")));
                                break;

                            // Percepciones are reloaded when their availability changed (one side
                            // null). They are also reloaded when the box still holds the stored
                            // amount but the new service amount differs. Example: stored 500, new
                            // 650 and box 500 reloads. Box 480 counts as a user edit and only sets
                            // the initial value to 500. Amounts are compared as doubles, so 500.00
                            // and 500 are equal.
                            case 171:
                                try {
                                    BigDecimal act = new BigDecimal(cas.getValue());
                                    BigDecimal v1 = getDatosPeriodo().getResultado().getPercepcionesPeriodo();
                                    BigDecimal v2 = nuevos_datos.get().getResultado().getPercepcionesPeriodo();

                                    if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }
                                    if (v1 != null && v2 != null && v1.doubleValue() == act.doubleValue() && v2.doubleValue() != act.doubleValue()) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }

                                    if (getDatosPeriodo().getResultado().getPercepcionesPeriodo() != null) {
                                        val_ini = getDatosPeriodo().getResultado().getPercepcionesPeriodo().toString();
                                    }

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));


                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();
                                    }

                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PERRET") == 0) {
                                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_171")));
                                        impedir_agregado.set(true);

                                        // datosPeriodo must be replaced before
                                        // casilla171CargarData so that the loader and the
                                        // recomputed totals read the new service data.
                                        datosPeriodo = nuevos_datos.get();
                                        casilla171CargarData();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    // Every exception in this case, not only LIMPIAR_PERRET,
                                    // adopts the new data and blocks adding.
                                    impedir_agregado.set(true);
                                }

                                break;
                            // Casilla 179 follows the same rule as casilla 171, applied to
                            // retenciones: reload on changed availability or on a stale box value,
                            // and block adding either way.
                            case 179:
                                try {
                                    BigDecimal act = new BigDecimal(cas.getValue());
                                    BigDecimal v1 = getDatosPeriodo().getResultado().getRetencionesPeriodo();
                                    BigDecimal v2 = nuevos_datos.get().getResultado().getRetencionesPeriodo();

                                    if ((v1 == null && v2 != null) || (v1 != null && v2 == null)) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }
                                    if (v1 != null && v2 != null && v1.doubleValue() == act.doubleValue() && v2.doubleValue() != act.doubleValue()) {
                                        throw new Exception("LIMPIAR_PERRET");
                                    }

                                    if (getDatosPeriodo().getResultado().getRetencionesPeriodo() != null) {
                                        val_ini = getDatosPeriodo().getResultado().getRetencionesPeriodo().toString();
                                    }

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));


                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();
                                    }

                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PERRET") == 0) {
                                        mensajeErrorValidacion.set(mensajeErrorValidacion.get().append("\n ").append(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_179")));
                                        impedir_agregado.set(true);

                                        datosPeriodo = nuevos_datos.get();
                                        casilla179CargarData();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    impedir_agregado.set(true);
                                }

                                break;

                            // One branch serves the previous payments of IGV (185), régimen
                            // general renta (317) and IVAP (342). Each picks its own message key
                            // and tributo.
                            case 185:
                            case 317:
                            case 342:
                                try {

                                    String mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_185"));
                                    Tributos trib = Tributos.TRIBUTO_IGV;
                                    if (num_cas == 317) {
                                        mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_317"));
                                        trib = Tributos.TRIBUTO_REGIMEN_GENERAL;
                                    } else if (num_cas == 342) {
                                        mensaje = "\n ".concat(AppScreen.getTextoBundle("MENSAJE_DIFERENCIA_BANDEJA_CASILLA_342"));
                                        trib = Tributos.TRIBUTO_IVAP;
                                    }

                                    List<WSPagosPrevios> lstPagosPrevios = null;
                                    List<WSPagosPrevios> nuevosPagosPrevios = null;

                                    if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null && getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
                                        lstPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios().get(trib.toString());
                                    }
                                    System.out.println(":::::::::::::::::::::::: lstPagosPrevios : " + Constantes.MANEJADOR_JSON.toJson(lstPagosPrevios));

                                    if (nuevos_datos.get() != null && nuevos_datos.get().getResultado() != null && nuevos_datos.get().getResultado().getListPagosPrevios() != null) {
                                        nuevosPagosPrevios = nuevos_datos.get().getResultado().getListPagosPrevios().get(trib.toString());
                                    }

                                    // Empty lists become null so that an empty list and a missing
                                    // one are treated alike. The sum comparison below runs only
                                    // when both sides have payments.
                                    if (lstPagosPrevios != null && lstPagosPrevios.isEmpty()) {
                                        lstPagosPrevios = null;
                                    }
                                    if (nuevosPagosPrevios != null && nuevosPagosPrevios.isEmpty()) {
                                        nuevosPagosPrevios = null;
                                    }

                                    // The casilla 185 dialog controller holds the payments of all
                                    // three tributes, as the getPagosPrevios calls further down
                                    // show.
                                    CDialogC185 c1851 = ((CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController());

                                    System.out.println(":::::::::::::::::::::::: nuevosPagosPrevios : " + Constantes.MANEJADOR_JSON.toJson(nuevosPagosPrevios));

                                    if (lstPagosPrevios != null && nuevosPagosPrevios != null) {
                                        // Null amounts are left out of both sums. Example: stored
                                        // 100 + 50 = 150, box 150 and new 100 + 80 = 180 means the
                                        // box still shows the old payments, so they are cleared
                                        // and reloaded. Without a reload, the initial value is the
                                        // stored sum as text, e.g. "150.0".
                                        double sumActual = lstPagosPrevios.stream().filter((x) -> (x.getMtoPag() != null)).mapToDouble((x) -> x.getMtoPag().doubleValue()).sum();
                                        double sumNuevo = nuevosPagosPrevios.stream().filter((x) -> (x.getMtoPag() != null)).mapToDouble((x) -> x.getMtoPag().doubleValue()).sum();

                                        double valCas = Double.parseDouble(cas.getValue());

                                        if (valCas == sumActual && sumActual != sumNuevo) {
                                            System.out.println(":::Validacion 2");
                                            mensajeErrorValidacion.set(mensajeErrorValidacion.get().append(mensaje));
                                            impedir_agregado.set(true);


                                            datosPeriodo = nuevos_datos.get();
                                            c1851.setTodosPagosPrevios(null);
                                            throw new Exception("LIMPIAR_PAGOS");
                                        }
                                        val_ini = sumActual + "";
                                    }
                                    System.out.println(":::: llegarrr\n");

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));
                                    if (e.getMessage().compareToIgnoreCase("LIMPIAR_PAGOS") == 0) {
                                        limpiarPagosPrevios();
                                        llenarPagosPreviosCasilla();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }

                                    // Any exception in this branch, LIMPIAR_PAGOS included, ends
                                    // with the new data adopted, payments reloaded, totals
                                    // recomputed and adding blocked.
                                    if (nuevos_datos.get() != null) {
                                        datosPeriodo = nuevos_datos.get();


                                        limpiarPagosPrevios();
                                        llenarPagosPreviosCasilla();
                                        ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.CALCULA_TOTAL);
                                    }
                                    e.printStackTrace();
                                    impedir_agregado.set(true);
                                }

                                break;
                            case 315:
                                val_ini = valorNotNull(Util.formatearDecimales(getServicioPorcentajeRenta(codRegimenSeleccionado()), 2));
                                break;
                            case 340:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas340());
                                break;
                            case 341:
                                val_ini = valorNotNull(resumenCasillaContenido.getMtoCas341());
                                break;
                            case 380:
                                val_ini = ((WSCoeficienteRenta) getCoeficienteRenta(codRegimenSeleccionado()).getResultado()).getCoeficiente().toString();
                                break;
                            case 891:
                                val_ini = ((WSCoeficienteRenta) getCoeficienteRenta(codRegimenSeleccionado()).getResultado()).getIngCalc();
                                break;
                            case 892:
                                val_ini = ((WSCoeficienteRenta) getCoeficienteRenta(codRegimenSeleccionado()).getResultado()).getIngNetos().toString();
                                break;
                            default:
                                entra1 = false;
                        }

                    } catch (Exception e) {
                        LOGGER.warn("NO SE PUDO CARGAR LA INFORMACION DE LA CASILLA: " + num_cas);
                    }

                    if (entra1) {
                        if (!Util.esTextoNoVacio(val_ini)) {
                            val_ini = VariablesEstaticas.NUMERO_0.getValor();
                        }

                        if (!Util.esTextoNoVacio(val_act)) {
                            val_act = VariablesEstaticas.NUMERO_0.getValor();
                        }

                        // When the contributor size is 3, casillas 145 and 303 are left out of the
                        // suggested/final records.
                        if (!(getTamanioContribuyente() == 3 && ("145".compareToIgnoreCase(casilla) == 0 || "303".compareToIgnoreCase(casilla) == 0))) {

                            // Both values are rounded to integers unless the casilla definition
                            // asks for no rounding (indRed "0") or has a non-zero decimal count
                            // (cntDec). If the definition lookup fails, the rounded values are
                            // kept.
                            String desValCas_act = Util.redondearDecimalAentero(val_act).toString();
                            String desValCas_ini = Util.redondearDecimalAentero(val_ini).toString();

                            try {
                                CasillaGenerica cg = OperacionCasilla.getCasillaGenerica("C" + casilla);
                                if (cg != null && cg.getwS_DefinicionCasilla() != null) {
                                    WSDefinicionCasilla dc = cg.getwS_DefinicionCasilla();

                                    if ((dc.getIndRed() != null && "0".equalsIgnoreCase(dc.getIndRed())) || (dc.getCntDec() != null && !"0".equalsIgnoreCase(dc.getCntDec()))) {
                                        desValCas_act = val_act;
                                        desValCas_ini = val_ini;
                                    }
                                }
                            } catch (Exception e) {
                                LOGGER.error(Util.getStackTraceFromException(e));
                            }

                            casillaSugeridaFinalBodyList.add(new CasillaSugeridaFinalBody(new CasillaSugeridaFinalPKBody(VariablesEstaticas.NUMERO_0.getValor(), casilla), VariablesEstaticas.NUMERO_0.getValor(),
                                    desValCas_act, desValCas_ini, getFechaPeriodo_YYYYMM()));
                        }
                    }

                    String codTipCas = findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), casilla);

                    // cod stays "00" when the casilla has no definition or its codTipCam is empty.
                    WSDefinicionCasilla codTipCam = getDefinicionCasillaPorNumeroCasilla(num_cas + "");

                    String cod = "00";

                    if (codTipCam != null && Util.esTextoNoVacio(codTipCam.getCodTipCam())) {
                        cod = codTipCam.getCodTipCam();
                    }

                    String val1 = cas.getValue();

                    // A two-part casilla 7 value split by "/" or "-" becomes the other part
                    // followed by the two-character part. Both "03/2024" and "2024-03" give
                    // "202403". A value with no separator, or with no two-character part, is kept
                    // as entered.
                    if (num_cas == 7) {
                        String aux = val1.replaceAll("/", "*").replaceAll("-", "*");
                        try {
                            if (!aux.contains("*")) {
                                throw new Exception();
                            }

                            String sep[] = aux.split("\\*");
                            if (sep[0].length() == 2) {
                                val1 = sep[1] + sep[0];
                            } else if (sep[1].length() == 2) {
                                val1 = sep[0] + sep[1];
                            } else {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            val1 = cas.getValue();
                        }
                    }

                    // Casilla 56 must be non-empty and not "0" whenever a renta option in bgr3 is
                    // selected. The flag is raised inside the lambda and acted on after the
                    // stream.
                    if (Integer.parseInt(casilla) == 56 && bgr3.getSelectedToggle() != null && (val1 == null || val1.isEmpty() || "0".equals(val1))) {
                        fallidoCasillasInternas.set(true);
                    }

                    return new CasillaFormularioBody(new CasillaFormularioPKBody(Integer.parseInt(casilla)), codTipCas, getFechaPeriodo_YYYYMM(),
                            val1, cod);
                }).collect(Collectors.toList());

                System.out.println("\n\n mensaje fallido de casilla 56: " + fallidoCasillasInternas.get());
                LOGGER.info("MENSAJE DE LA CASILLA 56: " + fallidoCasillasInternas.get());

                // This check runs before the comparison result, so a missing casilla 56 shows the
                // generic registration error even when differences were also found.
                if (fallidoCasillasInternas.get()) {
                    throw new Exception("MENSAJE_FALLIDO_CASILLA_56");
                }

                if (impedir_agregado.get()) {
                    throw new Exception("ERROR_COMPARACION_SERVICIOS");
                }

                // Duplicates are removed according to CasillaFormularioBody equality. The list
                // order afterwards follows HashSet iteration, not autosave order.
                HashSet<CasillaFormularioBody> hashSet = new HashSet<>(casillasFormularioList);

                casillasFormularioList.clear();
                casillasFormularioList.addAll(hashSet);

                /*obtener fecha del sistema (la guardada o una nueva)*/
                System.out.println("::: verificando fecha obtenida del sistema.... ");
                // A stored presentation date (epoch milliseconds as text) is reused when present.
                // Otherwise the system date is fetched and stored in the autosaved content under
                // fecha_sistema_registro in the same form.
                String f_pres_guardado = fechaSistemaRegistro;

                System.out.println("f_pres_guardado: " + f_pres_guardado);

                Date fechaHoraSistema;
                if (f_pres_guardado != null && !f_pres_guardado.isEmpty()) {
                    fechaHoraSistema = FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(Long.parseLong(f_pres_guardado));
                } else {
                    fechaHoraSistema = getFechaHoraSistema();
                    getContenidoAutoguardado().put("fecha_sistema_registro", String.valueOf(fechaHoraSistema.getTime()));
                }

                System.out.println("fechaHoraSistema: " + fechaHoraSistema);

                BigDecimal sumatoriaBoletas = BigDecimal.ZERO;

                // esPagoCero stays true only if the total of every included tribute is zero.
                boolean esPagoCero = true;
                // Repeated payments are found across all three tributes by order number, tributo
                // code and form. The list keeps growing, and the error is raised only after the
                // boletas check.
                List<ElementoRepetidoPagoPrevio> pagosPreviosRepetidos = new ArrayList<>();
                boolean tienePagosPreviosRepetidos = false;


                /*IGV*/
                if (Util.esNumero(val_189) && Util.esNumero(val_188)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE IGV CON DEUDA= " + val_188 + " ,  TOTAL PAGADO= " + val_189);

                    BigDecimal val = new BigDecimal(val_189);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_185 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_185))) {
                        val_185 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_185));
                    }

                    // Each boleta takes its dates and times from its own new Date(), not from the
                    // presentation date used in the form header.
                    Date f = new Date();

                    // This is the tributo code of casilla 189's definition with every "C" removed,
                    // e.g. "C123" gives "123".
                    String tributo = getCodigoTributo_DefinicionCasilla("189").replaceAll("C", "");

                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_IGV.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));


                    boletasList.add(getBoletaBody("IGV", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));

                    /*agregando pagos previos, detalle para bandeja*/
                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                // A selected payment carries its importePago and flag "1"; an
                                // unselected one carries zero and "0". The original amount comes
                                // from the service record when there is one, else from
                                // importePago. A formulario that is not an integer falls back to
                                // this form's id. The IGV and IVAP keys use the tributo code from
                                // the definitions.
                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), tributo,
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11", VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(),
                                        p.isSeleccion() ? new BigDecimal(p.getImportePago()) : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE), p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }

                    } catch (Exception e) {
                        // A failure here is only logged. The boleta already added stays, without
                        // the remaining payment details.
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }


                /*RENTA*/
                if (Util.esNumero(val_307) && Util.esNumero(val_324)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE RENTA CON DEUDA= " + val_324 + " ,  TOTAL PAGADO= " + val_307);

                    BigDecimal val = new BigDecimal(val_307);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_317 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_317))) {
                        val_317 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_317));
                    }

                    Date f = new Date();

                    String tributo = "";

                    // The renta tributo is taken from the id of the selected option: its last
                    // "_"-separated part with "C" removed, so an id ending in "_C123" gives "123".
                    // An empty result, any failure or no selection falls back to the definition of
                    // casilla 307.
                    if (bgr3.getSelectedToggle() != null) {
                        RadioButton rdbRenta = (RadioButton) bgr3.getSelectedToggle().getToggleGroup().getSelectedToggle();

                        tributo = rdbRenta.getId();

                        try {
                            String var[] = tributo.split("_");
                            tributo = var[var.length - 1].replaceAll("C", "");
                            if (tributo.isEmpty()) {
                                throw new Exception();
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            tributo = getCodigoTributo_DefinicionCasilla("307");
                        }

                    } else {
                        tributo = getCodigoTributo_DefinicionCasilla("307");
                    }


                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_REGIMEN_GENERAL.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));

                    boletasList.add(getBoletaBody("RENTA", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));

                    /*agregando pagos previos, detalle para bandeja*/

                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);

                        System.out.println(":::: tributos: " + Constantes.MANEJADOR_JSON.toJson(listPagosPrevio));

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                // Unlike IGV and IVAP, the renta key uses each payment's own
                                // codTribu.
                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), p.getCodTribu(),
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11",
                                        VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(), p.isSeleccion() ? new BigDecimal(p.getImportePago())
                                        : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE),
                                        p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }


                /*IVAP*/
                if (Util.esNumero(val_345) && Util.esNumero(val_344)) {
                    LOGGER.info("SE ESTA REGISTRANDO TRIBUTO DE IVAP CON DEUDA= " + val_344 + " ,  TOTAL PAGADO= " + val_345);
                    BigDecimal val = new BigDecimal(val_345);
                    if (val.compareTo(BigDecimal.ZERO) != 0) {
                        esPagoCero = false;
                    }
                    sumatoriaBoletas = sumatoriaBoletas.add(val);

                    BigDecimal val_342 = new BigDecimal(0);

                    if (Util.esNumero(TextFormat.getTextFormat(txt_casilla_342))) {
                        val_342 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_342));
                    }

                    Date f = new Date();

                    String tributo = getCodigoTributo_DefinicionCasilla("345");


                    /*casillas del tributo para los tributos declarados de la boleta*/
                    TributosParaDeclarar tb = listTributos.get(Tributos.TRIBUTO_IVAP.toString());

                    List<TributosDeclaradosPagadosBody> lt = getListaTributosBoleta(tributo, getFechaPeriodo_YYYYMM(), tb);

                    tributosDeclaradosPagadosBodys.addAll(Util.clonarLista(lt));

                    boletasList.add(getBoletaBody("IVAP", tributo, getFechaPeriodo_YYYYMM(), val.toString(),
                            getListaDeCasillasBandeja(tributo, val.toString(), FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(f),
                                    FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(f), getFechaPeriodo_YYYYMM()),
                            lt, FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f), FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(f)));


                    /*agregando pagos previos, detalle para bandeja*/
                    try {
                        CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IVAP);

                        if (listPagosPrevio != null) {
                            for (PagoPrevioCheck p : listPagosPrevio) {
                                ElementoRepetidoPagoPrevio ele = new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), p.getFormulario());

                                if (pagosPreviosRepetidos.contains(ele)) {
                                    tienePagosPreviosRepetidos = true;
                                }
                                pagosPreviosRepetidos.add(ele);

                                detallePagoPrevioBodys.add(new DetallePagoPrevioBody(new DetallePagoPrevioPKBody(p.getnOrden().intValue(), tributo,
                                        Util.esNumeroEntero(p.getFormulario()) ? Integer.parseInt(p.getFormulario()) : Integer.parseInt(INFORMACION_FORMULARIO.getId())), "11", VariablesGlobales.getDatosUsuario().getRUC(), getFechaPeriodo_YYYYMM(),
                                        p.isSeleccion() ? new BigDecimal(p.getImportePago()) : BigDecimal.ZERO, p.isSeleccion() ? "1" : "0", p.toFechaPresString(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE), p.getwS_PagosPrevios() != null ? p.getwS_PagosPrevios().getMtoOriPag() : new BigDecimal(p.getImportePago())));
                            }
                        }

                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }

                }

                LOGGER.info("ES PAGO " + (esPagoCero ? "" : "MAYOR") + " 0");

                /*comprobar los montos a pagotot en 0*/
                boolean errorBoleas = false;

                // When every included total was zero, any boleta with a non-zero mtoPag, or any
                // declared tribute with a non-zero mtoPagtot, fails with ERROR_CREACION_BOLETAS.
                // When some total is non-zero, nothing is checked here.
                for (BoletaBodyAux lbol : boletasList) {
                    BoletaBody bb = lbol.getBoletaBody();

                    if (bb != null) {
                        if (Util.esNumero(bb.getMtoPag()) && esPagoCero && new BigDecimal(bb.getMtoPag()).compareTo(BigDecimal.ZERO) != 0) {
                            errorBoleas = true;
                        } else {
                            if (bb.getTributosDeclaradosPagadosList() != null) {
                                for (TributosDeclaradosPagadosBody td : bb.getTributosDeclaradosPagadosList()) {
                                    if (td.getMtoPagtot() != null) {
                                        if (esPagoCero) {
                                            if (td.getMtoPagtot().longValue() != 0L) {
                                                LOGGER.info("FALLA EN: MONTO=" + td.getMtoPagtot() + " PARA EL TRIBUTO: " + (td.getTributosDeclaradosPagadosPK() != null ? td.getTributosDeclaradosPagadosPK().getCodTri() : ""));
                                                errorBoleas = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                LOGGER.info("VERIFICANDO CREACION DE BOLETAS: " + (errorBoleas ? "ERROR" : "CORRECTO"));

                // Boleta errors are reported ahead of duplicate payments.
                if (errorBoleas) {
                    throw new Exception("ERROR_CREACION_BOLETAS");
                }

                if (tienePagosPreviosRepetidos) {
                    throw new Exception("ERROR_PAGOS_PREVIOS_DUPLICADOS");
                }

                /*agregando a bandeja*/
                FormularioBodyAux bandeja = new FormularioBodyAux();
                bandeja.setSimboloMoneda(moneda.getSimbolo());
                bandeja.setNombreMoneda(moneda.getNombreLargo());
                bandeja.setNombreFormulario(INFORMACION_FORMULARIO.getNombre());

                bandeja.setBoletas(boletasList);

                FormularioBody contenidoBandeja = new FormularioBody();

                contenidoBandeja.setNumRuc(VariablesGlobales.getDatosUsuario().getRUC());
                contenidoBandeja.setPerTri(getFechaPeriodo_YYYYMM());
                contenidoBandeja.setCodFor(INFORMACION_FORMULARIO.getId());
                contenidoBandeja.setNumVerFor(INFORMACION_FORMULARIO.getVersion());
                contenidoBandeja.setFecPres(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(fechaHoraSistema));
                contenidoBandeja.setHorPres(FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToString(fechaHoraSistema));

                // With indicadorDesgloseBoleta 0 the header amount is the sum of the included
                // totals, e.g. IGV 300 plus renta 200 gives 500. Any other value gives zero.
                if (indicadorDesgloseBoleta == 0) {
                    contenidoBandeja.setMtoPag(sumatoriaBoletas);
                } else {
                    contenidoBandeja.setMtoPag(BigDecimal.ZERO);
                }

                contenidoBandeja.setNumBandeja(0);
                contenidoBandeja.setNumRucSec(VariablesGlobales.getDatosUsuario().getRUC());

                if (!boletasList.isEmpty()) {
                    List<BoletaBody> bol = boletasList.stream().map((b) -> b.getBoletaBody()).collect(Collectors.toList());
                    contenidoBandeja.setBoletas(bol);

                    bol.get(0).getMtoPag();
                }

                String uuid = UUID.randomUUID().toString();

                /*indentificador del formulario (numero_aleatorio = numero de consecutivo declaración)*/
                contenidoBandeja.setIdentificadorFormulario(uuid + "=" + num_elementos);
                contenidoBandeja.setNumOrdOri(0);
                contenidoBandeja.setNumOrd(0);
                contenidoBandeja.setCodOriFor("01");
                contenidoBandeja.setCodTipFor("10");
                contenidoBandeja.setDesFor(INFORMACION_FORMULARIO.getNombre());
                contenidoBandeja.setIndValLib(indValLib_interna + "");
                contenidoBandeja.setCodTipdetrac("0");
                contenidoBandeja.setCodEtapa("01");
                contenidoBandeja.setIndForAut("0");
                contenidoBandeja.setNumNabono("");
                contenidoBandeja.setCodEntFin("00");
                contenidoBandeja.setNumPedAnu("");
                contenidoBandeja.setSemFor("0");
                contenidoBandeja.setNumIdResumen(0);
                contenidoBandeja.setNumResrec("");
                contenidoBandeja.setNumValPag(0);
                contenidoBandeja.setNumCargaPdt(0);
                contenidoBandeja.setNumIdConstancia(0);
                contenidoBandeja.setNumOpebco(0);
                // This takes the casilla 895 combo value, which the type-of-declaration check may
                // have replaced. An empty selection throws into the generic error.
                contenidoBandeja.setCodIndRec(txt_casilla_895.getValue().getIdTipoDeclaracion() + "");
                contenidoBandeja.setCodEstado("90");
                contenidoBandeja.setNumResrec("");
                contenidoBandeja.setNumIdReporte(indicadorDesgloseBoleta);
                contenidoBandeja.setNumPedPro("");
                contenidoBandeja.setCodOriPres("01");

                /*poner todos los montos a 0*/
                if (indicadorDesgloseBoleta == 1) {
                    tributosDeclaradosPagadosBodys.forEach((lt1) -> {
                        lt1.setMtoPagtot(0L);
                    });
                }


                // Gson returns null for a missing autosave key, so the header list may be null.
                // The IGV detail is read only when casilla 866 "sí" is selected.
                List<CoeficienteIGVPeriodoBody> cabezeraCoeficienteIgv = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("cabeceraigv"), new TypeToken<List<CoeficienteIGVPeriodoBody>>() {
                }.getType());
                List<DetalleCoeficienteIGVBody> detalleCoeficienteIgv;

                if (txt_casilla_866_si.isSelected()) {
                    detalleCoeficienteIgv = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("detalleigv"), new TypeToken<List<DetalleCoeficienteIGVBody>>() {
                    }.getType());
                } else {
                    detalleCoeficienteIgv = new ArrayList<>();
                }

                // The autosaved content must hold anexasFormularioList. Without it, map is null
                // and forEach throws into the generic error.
                Map map = Constantes.MANEJADOR_JSON.fromJson(getContenidoAutoguardado().get("anexasFormularioList"), new TypeToken<Map>() {
                }.getType());
                List<RetePercIGVList> retePercIGVList = new ArrayList<>();

                // There are two levels of JSON here. Each outer value is itself JSON text, and its
                // inner values are serialized and parsed again so that Gson's generic maps become
                // RetePercIGVList beans.
                map.forEach((x, k) -> {
                    String gs = String.valueOf(k);

                    Map mapContenedor = Constantes.MANEJADOR_JSON.fromJson(gs, new TypeToken<Map>() {
                    }.getType());
                    mapContenedor.forEach((a, b) -> {
                        String entity = Constantes.MANEJADOR_JSON.toJson(b);
                        RetePercIGVList entityRetencionesPercepciones = Constantes.MANEJADOR_JSON.fromJson(entity, new TypeToken<RetePercIGVList>() {
                        }.getType());
                        retePercIGVList.add(entityRetencionesPercepciones);
                    });
                });

                if (tributosDeclaradosPagadosBodys != null) {
                    tributosDeclaradosPagadosBodys.stream().forEach((x) -> {
                        try {

                            // A rate of 1 or less is read as a fraction and scaled to a percent:
                            // 0.18 becomes 18, and 1 becomes 100. Larger rates are left as they
                            // are. A null rate throws, is logged and stays null.
                            if (x.getPorTasa().compareTo(BigDecimal.ONE) < 1) {
                                x.setPorTasa(x.getPorTasa().multiply(new BigDecimal("100")));
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });

                }

                contenidoBandeja.setTributosDeclaradosPagadosList(tributosDeclaradosPagadosBodys);
                contenidoBandeja.setRectificatoriasTributoList(new ArrayList<>());
                contenidoBandeja.setCoeficienteIGVPeriodoList(cabezeraCoeficienteIgv);
                contenidoBandeja.setAutoguardadoFormularioList(new ArrayList<>());
                contenidoBandeja.setCasillasSugeridasFinalesList(casillaSugeridaFinalBodyList);
                contenidoBandeja.setDetallePagosPreviosList(detallePagoPrevioBodys);
                contenidoBandeja.setRetePercIGVList(retePercIGVList);
                contenidoBandeja.setDetallesCoeficienteIGVList(detalleCoeficienteIgv);
                contenidoBandeja.setAnexasFormularioList(new ArrayList<>());
                // The fixed casillas are appended after the dedupe above. Casilla 2 carries the
                // RUC, and 13 and 58 carry the date and time of this moment, not the presentation
                // date.
                contenidoBandeja.setCasillasFormularioList(casillasFormularioList);

                /* casillas fijas: 002, 013, 058, 005 (int_casilla005), 509, 510, 511*/

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(2),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "002"), getFechaPeriodo_YYYYMM(),
                        VariablesGlobales.getDatosUsuario().getRUC(), "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(13),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "013"), getFechaPeriodo_YYYYMM(),
                        FechasConversor.MMDDYYYY_SLASH.convertirFechaToString(new Date()), "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(58),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "058"), getFechaPeriodo_YYYYMM(),
                        FechasConversor.HHMMSS_DOSPUNTOS_24HORAS.convertirFechaToString(new Date()), "00"));



                /*ver si ya esta contenida*/
                if (contenidoBandeja.getCasillasFormularioList().stream().noneMatch((x) -> (x.getCasillasFormularioPK() != null && x.getCasillasFormularioPK().getNumCas() != null && x.getCasillasFormularioPK().getNumCas() == 5))) {
                    // Casilla 5 is added only when the autosaved content did not already provide
                    // it. Casillas 2, 13, 58, 509, 510 and 511 are appended without such a check.
                    contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(5), findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "005"),
                            getFechaPeriodo_YYYYMM(), this.int_casilla005 + "", "00"));
                }

                // Casilla 509 comes from the casilla 687 dialog; 510 and 511 come from the casilla
                // 685 dialog.
                CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
                CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(509),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "509"), getFechaPeriodo_YYYYMM(),
                        control687.getCasilla_509() + "", "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(510),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "510"), getFechaPeriodo_YYYYMM(),
                        control685.getCasilla_510() + "", "00"));

                contenidoBandeja.getCasillasFormularioList().add(new CasillaFormularioBody(new CasillaFormularioPKBody(511),
                        findPadronParametroCodTipCas(INFORMACION_FORMULARIO.getId(), "511"), getFechaPeriodo_YYYYMM(),
                        control685.getCasilla_511() + "", "00"));

                /*validar el tipCas por defecto para las casillas que lo requieren segun su descripción: 600, 651, 5, 889, 898, 895, 861, 56, 874, 392, 871*/
                if (contenidoBandeja.getCasillasFormularioList() != null) {
                    // This forces codTipcas "01" on the listed casillas, replacing the padron
                    // value, and includes the fixed casilla 5.
                    contenidoBandeja.getCasillasFormularioList().stream().filter((x)
                            -> (x != null && x.getCasillasFormularioPK() != null && (x.getCasillasFormularioPK().getNumCas() == 600
                            || x.getCasillasFormularioPK().getNumCas() == 651
                            || x.getCasillasFormularioPK().getNumCas() == 5
                            || x.getCasillasFormularioPK().getNumCas() == 889
                            || x.getCasillasFormularioPK().getNumCas() == 898
                            || x.getCasillasFormularioPK().getNumCas() == 895
                            || x.getCasillasFormularioPK().getNumCas() == 861
                            || x.getCasillasFormularioPK().getNumCas() == 56
                            || x.getCasillasFormularioPK().getNumCas() == 874
                            || x.getCasillasFormularioPK().getNumCas() == 392
                            || x.getCasillasFormularioPK().getNumCas() == 871))).forEach((x) -> {

                                x.setCodTipcas("01");
                            });
                }

                // The list is cleared only after the last padron lookup in this method.
                wS_PadronParametroList = null;

                // This runs before datosPeriodo is serialized into the stored service responses.
                actualizarPagosPreviosSeleccionados_En_DatosPeriodo();

                bandeja.setFormularioBody(contenidoBandeja);
                // The service responses used for this add are stored as JSON with the tray entry.
                bandeja.getServiciosConsumidos().setDatosPeriodo(Constantes.MANEJADOR_JSON.toJson(getDatosPeriodo()));
                bandeja.getServiciosConsumidos().setCoeficienteIGV(Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
                bandeja.getServiciosConsumidos().setCoeficienteRenta(Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
                bandeja.getServiciosConsumidos().setIndicadorTipoMoneda(Constantes.MANEJADOR_JSON.toJson(indicadorTipoMoneda));
                bandeja.getServiciosConsumidos().setIngresosNetosMensuales(Constantes.MANEJADOR_JSON.toJson(ingresosNetosMensuales12Meses_nuevo));
                bandeja.getFormularioBody().setIndBan("0");



                /*codigos de tributo alta y baja, sin la letra "c"*/
                if (codTriAlt != null && codTriAlt.toLowerCase().contains("c")) {
                    codTriAlt = codTriAlt.toLowerCase().replaceAll("c", "");
                }

                if (codTriBaj != null && codTriBaj.toLowerCase().contains("c")) {
                    codTriBaj = codTriBaj.toLowerCase().replaceAll("c", "");
                }

                // The codes are set only when they differ. Equal codes, including both empty,
                // leave both unset.
                if (!Objects.equals(codTriAlt, codTriBaj)) {
                    bandeja.getFormularioBody().setCodTriAlt(codTriAlt);
                    bandeja.getFormularioBody().setCodTriBaj(codTriBaj);
                }

                /*eliminar casillas que no se declaran*/
                Set<String> casillasEliminar = new HashSet<>();

                // Keys are collected first and removed afterwards, because removing from the map
                // while streaming over its entries would break the iteration. The removal is from
                // the autosaved content itself, so these casillas also leave the stored
                // arc_contenido.
                getContenidoAutoguardado().entrySet().stream().filter((cas) -> (Util.esNumero(Util.validar_nombreCasilla(cas.getKey()))
                        && !seDebeDeclararCasilla(Util.validar_nombreCasilla(cas.getKey())))).forEach((cas) -> {
                            casillasEliminar.add(cas.getKey());
                        });

                casillasEliminar.forEach((x) -> {
                    getContenidoAutoguardado().remove(x);
                });


                String contenidoFormulario = Constantes.MANEJADOR_JSON.toJson(getContenidoAutoguardado());
                boolean entra = false;

                // In the editing state, indBan becomes "1" and the existing tray row is updated.
                // This must happen before bandeja is serialized.
                if (getDatoFormulario() != null && getDatoFormulario().getInd_estado().equals(EstadoDatoFormulario.EDITANDO)) {
                    entra = true;

                    bandeja.getFormularioBody().setIndBan("1");
                }

                String contBandeja = Constantes.MANEJADOR_JSON.toJson(bandeja);

                // The form row is marked AGREGADO and saved before the tray row is looked up by
                // it.
                getDatoFormulario().setInd_estado(EstadoDatoFormulario.AGREGADO);
                getDatoFormulario().setArc_contenido(contenidoFormulario);
                getDatoFormularioDAO().actualizarDatoFormular(getDatoFormulario());

                LOGGER.info("REGISTRO EN DATO_FORMULARIO: " + getDatoFormulario().getNum_dat_formulario());

                Bandeja dato = getBandejaDAO().extraerBandejaPorDatoFormulario(getDatoFormulario());

                // When editing finds no tray row, the code falls through to inserting a new one,
                // which also opens the post-add view.
                if (entra && dato != null) {
                    LOGGER.info("ACTUALIZO EN BANDEJA: " + dato.getNum_bandeja());
                    dato.setArc_contenido(contBandeja);
                    dato.setNum_dat_formulario(getDatoFormulario().getNum_dat_formulario());
                    dato.setInd_estado(EstadoBandeja.AGREGADO);

                    getBandejaDAO().actualizarBandeja(dato);
                    if (FuncionesGenerales.isDebug) {
                        LOGGER.debug("JSON Bandeja recuperado de BDInterna: " + Constantes.MANEJADOR_JSON.toJson(dato));
                    }

                    cambiarSeleccione();
                } else {
                    Bandeja datonuevo = new Bandeja(null, contBandeja, getDatoFormulario().getNum_dat_formulario(), new Date(), EstadoBandeja.AGREGADO);

                    getBandejaDAO().agregarBandeja(datonuevo);

                    // The row is read again after the insert to log the number it received.
                    dato = getBandejaDAO().extraerBandejaPorDatoFormulario(getDatoFormulario());
                    LOGGER.info("REGISTRO EN BANDEJA: " + dato.getNum_bandeja());


                    // mostrarPost is set only on insert. After an update it stays null, and the
                    // success handler shows the edit message instead of the popup.
                    mostrarPost = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getRoot();
                    ControladorPostAgregado cpa = ((ControladorPostAgregado) AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getController());
                    cpa.setControladorFormulario(controladorFormulario, getContenidoAutoguardado());
                }

                AppScreen.FUNCIONES_GENERALES.setActualizarTotalBandeja(true);

                AppScreen.FUNCIONES_GENERALES.stopThread(7000);

                correcto = true;

            } catch (Exception e) {
                // Loading is ended first, and the message then depends on the exception text. A
                // null message or any other text, MENSAJE_FALLIDO_CASILLA_56 included, shows the
                // generic registration error.
                LOGGER.error("ERROR AL AGREGAR BANDEJA LOCAL:" + Util.getStackTraceFromException(e));
                Platform.runLater(() -> {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
                });

                if ("ERROR_PAGOS_PREVIOS_DUPLICADOS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_ERROR_PAGOS_PREVIOS_DUPLICADOS"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                } else if ("ERROR_CREACION_BOLETAS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_ERROR_CREACION_BOLETAS"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                } else if ("ERROR_COMPARACION_SERVICIOS".equalsIgnoreCase(e.getMessage())) {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();

                            // This shows the accumulated differences. After Accept, the general
                            // information tab is selected and scrolled to the top.
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensajeErrorValidacion.get().toString(), IconoMensaje.ERROR, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")}, () -> {

                                Platform.runLater(() -> {
                                    try {
                                        tab_inf_gen.getTabPane().getSelectionModel().select(tab_inf_gen);
                                        animateScroll(0);
                                    } catch (Exception ex) {
                                        LOGGER.error(Util.getStackTraceFromException(ex));
                                    }
                                });

                                return null;
                            });
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(ex));
                        }
                    });
                } else {
                    Platform.runLater(() -> {
                        try {
                            this.inicializarHilo();
                            AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_REGISTRO_INCORRECTO"), IconoMensaje.ERROR, null);
                        } catch (Exception ex) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                        }
                    });
                }
            }

            /*mostrar el resultado en el hilo de la interfaz y terminar la carga*/
            Platform.runLater(new Runnable() {
                // The values come in through setCorrecto because correcto and mostrarPost are
                // reassigned inside the try, so a lambda cannot capture them. The runnable keeps
                // the values they held once the try or its catch had finished.
                boolean correcto;
                AnchorPane mostrarPost;

                public Runnable setCorrecto(boolean correcto, AnchorPane mostrarPost) {
                    this.correcto = correcto;
                    this.mostrarPost = mostrarPost;

                    return this;
                }

                @Override
                public void run() {
                    try {

                        if (this.correcto) {
                            LOGGER.info("FORMULARIO " + INFORMACION_FORMULARIO.getId() + " AGREGADO CORRECTAMENTE, EN LA VERSION " + INFORMACION_FORMULARIO.getVersion() + "] ");

                            if (this.mostrarPost != null) {
                                Logica.openPopDialogoPrincipal(this.mostrarPost);
                                AppScreen.FUNCIONES_GENERALES.mostrarMensajeToaster(AppScreen.getTextoBundle("MENSAJE_AGREGADO_BANDEJA"));
                            } else {
                                AppScreen.FUNCIONES_GENERALES.mostrarMensaje(AppScreen.getTextoBundle("MENSAJE_EDICION_CORRECTO"), IconoMensaje.INFO, null);
                            }
                        }

                        // Loading is ended on success and failure alike.
                        AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.PRESENTE_PAGUE_TERMINO, true);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            }.setCorrecto(correcto, mostrarPost)
            );

            return null;
        });
    }

    @FXML
    private TextField txt_casilla_342;
    @FXML
    private TextField txt_casilla_317;
    @FXML
    private TextField txt_casilla_185;

    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private RadioButton txt_casilla_866_si;
    @FXML
    private ToggleGroup bgr3;

    public boolean mostrarMensaje = true;
    private String indicadorTipoMoneda;
    /**
     * Used for casilla 5 only when the autosaved content does not provide it.
     */
    private int int_casilla005;
    private RespuestaBean<WSDatosPeriodo> datosPeriodo;
    private RespuestaBean<List<WSCoeficienteIGV>> coeficienteIGV;
    private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;
    private WSResumenCasillaContenido resumenCasillaContenido;

    private int indValLib_interna = 0;

    /**
     * Both codes start equal, so they are sent only after one of them changes.
     */
    private String codTriAlt = "";
    private String codTriBaj = "";

    public Informacion INFORMACION_FORMULARIO;


    /**
     * Value 0 puts the boleta sum into the header amount. The default 1 zeroes the header amount
     * and every declared tribute's mtoPagtot.
     */
    int indicadorDesgloseBoleta = 1;


    /**
     * Epoch milliseconds as text. When it is null or empty, the add fetches a fresh system date.
     */
    private String fechaSistemaRegistro;

    private List<WSPadronParametro> wS_PadronParametroList;

}
