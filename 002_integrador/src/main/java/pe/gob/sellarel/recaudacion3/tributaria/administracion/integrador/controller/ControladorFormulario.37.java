package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaError;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionCambioRegimen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorFormulario extends Controlador
        implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER
            = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private TextField txt_casilla_102;

    @FXML
    private TextField txt_casilla_103;

    @FXML
    private TextField txt_casilla_179;

    @FXML
    private TextField txt_casilla_171;

    @FXML
    private TextField txt_casilla_114;

    @FXML
    private TextField txt_casilla_127;

    @FXML
    private TextField txt_casilla_110;

    @FXML
    private TextField txt_casilla_116;

    @FXML
    private TextField txt_casilla_173;

    private IBandejaDAO bandejaDAO;
    private RespuestaError<List<WSValidacionCambioRegimen>> validacionCambioRegimen;

    BigDecimal exportacionesEmbarcadas = null;
    BigDecimal porcentajeRenta = null;

    @FXML
    private TextField txt_casilla_007;

    /*
     * Obtiene los datos del servicio de la lista de validación de cambio de
     * régimen por SUNAT
     * 
     */
    public RespuestaError<List<WSValidacionCambioRegimen>> getValidacionCambioRegimen(String regimen) {

        try {

            // Service parameters go in this order: taxpayer RUC, the form period as YYYYMM, then
            // the regime code. If the call throws, the value stored by the previous call is
            // returned unchanged, which is null if none has succeeded.
            validacionCambioRegimen = (RespuestaError) ManejadorConsumoServicios.getServicioRespuesta(
                    AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_VALIDAR_CAMBIO_REGIMEN,
                            new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                    new TypeToken<RespuestaError<List<WSValidacionCambioRegimen>>>() {
                    },
                    new WSParametro[]{new WSParametro(VariablesGlobales.getDatosUsuario().getRUC()),
                    new WSParametro(this.getFechaPeriodo_YYYYMM()),
                    new WSParametro(regimen)});

            // The response is serialized to JSON only when debug mode is on.
            if ((FuncionesGenerales.isDebug)) {

                LOGGER.debug(":::::::::::::::::::::::: Validacion de Cambio de Régimen = "
                        + Constantes.MANEJADOR_JSON.toJson(validacionCambioRegimen));
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return validacionCambioRegimen;
    }

    /*
     * Obtiene los datos del servicio de exportaciones embarcadas
     * 
     */
    public BigDecimal getServicioExportacionesEmbarcadas() {

        try {

            // The amount is fetched once and then cached for the life of this controller. Later
            // calls return it even if the period changes. While it is still null, each call
            // retries, but only when there is a connection.
            if ((exportacionesEmbarcadas == null) && (VariablesGlobales.hayInternet())) {

                RespuestaBean<BigDecimal> respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                        AppScreen.FUNCIONES_GENERALES
                                .getConsumidorServicio(ClavesServicios.SERVICIO_EXPORTACIONES_EMBARCADAS,
                                        new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                        new TypeToken<RespuestaBean<BigDecimal>>() {
                        },
                        new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM())});
                LOGGER.debug(":::::::::::::::::::::::: exportaciones embarcadas = "
                        + Constantes.MANEJADOR_JSON.toJson(respuestaBean));
                if (respuestaBean != null) {
                    if (respuestaBean.getResultado() != null) {
                        exportacionesEmbarcadas = (BigDecimal) respuestaBean.getResultado();
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // Clearing the cache on failure means the next call queries the service again.
            exportacionesEmbarcadas = null;
        }

        return exportacionesEmbarcadas;
    }

    /*
     * Obtiene los datos del servicio de porcentaje de tasa del impuesto a la
     * renta
     * 
     */
    public BigDecimal getServicioPorcentajeRenta(String codigoRegimen) {

        try {
            // There is no cache check, so each call with a connection queries the service. Without
            // a connection, or when the result is null, the value from the last successful call is
            // returned.
            if ((VariablesGlobales.hayInternet())) {

                RespuestaBean<BigDecimal> respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                        AppScreen.FUNCIONES_GENERALES
                                .getConsumidorServicio(ClavesServicios.SERVICIO_PORCENTAJE_RENTA,
                                        new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                        new TypeToken<RespuestaBean<BigDecimal>>() {
                        },
                        new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM()), new WSParametro(codigoRegimen)});

                LOGGER.debug(":::::::::::::::::::::::: porcentaje renta = "
                        + Constantes.MANEJADOR_JSON.toJson(respuestaBean));
                if (respuestaBean != null) {
                    if (respuestaBean.getResultado() != null) {
                        porcentajeRenta = (BigDecimal) respuestaBean.getResultado();
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            // A failed call wipes the last known rate, so callers must handle null here.
            porcentajeRenta = null;
        }

        return porcentajeRenta;
    }

    /*
     * Obtiene los datos del servicio para obtener el saldo a favor
     * 
     */
    public Map<String, BigDecimal> getServicioSaldoAfavor() {

        // Unlike the other services, this one is called even without a connection.
        RespuestaBean<Map> respuestaBean = null;

        // Starting with an empty map means a missing response or a null result gives an empty map
        // rather than null. Only an exception gives null.
        Map saldoFavor = new HashMap<String, BigDecimal>();

        try {

            respuestaBean = (RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
                    AppScreen.FUNCIONES_GENERALES.getConsumidorServicio(
                            ClavesServicios.SERVICIO_SALDO_A_FAVOR,
                            new WSHeader[]{HeaderServicios.USER_AGENT.toHeader("")}),
                    new TypeToken<RespuestaBean<Map>>() {
                    },
                    new WSParametro[]{new WSParametro(this.getFechaPeriodo_YYYYMM())});

            LOGGER.debug(":::::::::::::::::::::::: Saldos a Favor = "
                    + Constantes.MANEJADOR_JSON.toJson(respuestaBean));

                if (respuestaBean != null) {
                if (respuestaBean.getResultado() != null) {
                    saldoFavor = (Map) respuestaBean.getResultado();

                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            saldoFavor = null;
        }

        return saldoFavor;
    }

    public IBandejaDAO getBandejaDAO() {
        // The DAO is created lazily on first use. A value passed to setBandejaDAO beforehand is
        // kept and replaces the factory one.
        if (bandejaDAO == null) {
            bandejaDAO = PersistenciaFactory.creaBandejaDAO();
        }
        return bandejaDAO;
    }

    public void setBandejaDAO(IBandejaDAO bandejaDAO) {
        this.bandejaDAO = bandejaDAO;
    }

    public TextField getTxt_casilla_171() {
        return txt_casilla_171;
    }

    public TextField getTxt_casilla_173() {
        return txt_casilla_173;
    }

    public TextField getTxt_casilla_102() {
        return txt_casilla_102;
    }

    public TextField getTxt_casilla_103() {
        return txt_casilla_103;
    }

    public TextField getTxt_casilla_179() {
        return txt_casilla_179;
    }

    public TextField getTxt_casilla_127() {
        return txt_casilla_127;
    }

    public TextField getTxt_casilla_110() {
        return txt_casilla_110;
    }

    public TextField getTxt_casilla_114() {
        return txt_casilla_114;
    }

    public TextField getTxt_casilla_116() {
        return txt_casilla_116;
    }

    private static void ocultarTooltip(final Tooltip tooltip,
            final MouseEvent event) {
        tooltip.hide();
    }

    private static void mostrarTooltip(final Node node,
            final Tooltip tooltip, final MouseEvent event) {
        // localToScreen needs the node to be shown in a window to give screen bounds.
        final Bounds boundsInScreen = node.localToScreen(node
                .getBoundsInLocal());
        // The tooltip goes just below the node's bottom edge. Its x is moved left by a twentieth
        // of the node's screen x, so a node at x 400 gets its tooltip at 380.
        tooltip.show(node, boundsInScreen.getMinX() - boundsInScreen.getMinX()
                / 20, boundsInScreen.getMaxY());
    }

    private void alCambiarFoco(final ObservableValue pOv, final Boolean pOldV,
            final Boolean pNewV) {
        // Validation runs only when the field loses focus, not when it gains it. pNewV is unboxed
        // here, so a null value throws.
        if (!pNewV) {
            validacionCorrectaCasilla362();
        }
    }

    private void alSiguienteAnio(final MouseEvent event) {
        siguienteAnio();
    }

    private void alAnteriorAnio(final MouseEvent event) {
        anteriorAnio();
    }

    private void alVerCalendario(final MouseEvent event) {
        verCalendario();
        // After the calendar opens, the field is made read-only, so its value can then be set only
        // through the calendar.
        txt_casilla_007.setEditable(false);
    }

    private void alCambiarVista(final ObservableValue pOv,
            final Number pOldV, final Number pNewV) {
        // Any change in the observed number fires the view-change event, whatever the old and new
        // values are.
        eventoCambioVista(true);
    }

    /**
     * Amounts here are held as text, not BigDecimal, so any arithmetic on them needs parsing
     * first.
     */
    @SuppressWarnings("unused")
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
}
