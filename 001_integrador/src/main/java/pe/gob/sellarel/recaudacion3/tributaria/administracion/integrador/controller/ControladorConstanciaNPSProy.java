/*
 * Builds the constancia screen shown after a payment, taking its data from the WSRealizarPago
 * handed over through setConstancia. The screen has three tables: per-tax amounts for three
 * projected days, a summary of submitted forms with detail and constancia buttons, and a two-row
 * header of dates and projected totals. inicializarDatos relies on realizarPago already being set,
 * and then clears the backing lists, fills the tables, fills the header labels and sets the bundle
 * texts, in that order. Two containers share one slot in panelContenedorConstancia, and the tab
 * labels swap them. Whichever container is visible decides which report is printed, exported or
 * mailed. The constancia buttons are collected in row order, so a carousel wrapped around an
 * opened dialog can step through them and wrap around at both ends.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PagoNpsDiaProyectadoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PagoNpsProyectadoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaNPSProyProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaNPSResumenProyProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

public class ControladorConstanciaNPSProy extends Controlador implements FuncionesConstancia {

    private static final Logger log = Logger.getLogger(ControladorConstanciaNPSProy.class);

    @FXML
    private VBox contenedorMensajes, contenedorConstancia, contenedorRT, panelContenedorConstancia;

    @FXML
    private AnchorPane panelPrincipal;

    @FXML
    private TableView<ConstanciaNPSResumenProyProperty> tblConstanciaNPSResumenProy;

    @FXML
    private TableView<ConstanciaNPSProyProperty> tblConstanciaNPSProy;

    @FXML
    private TableView<ConstanciaProperty> tblConstanciaResumenTransacciones;

    /**
     * Columns of the two-row header table: one label column and one column per projected day,
     * filled by llenarConstanciaCabecera.
     */
    @FXML
    private TableColumn<ConstanciaNPSResumenProyProperty, String> descripcionColumn, fechaDia1Column, fechaDia2Column,
            fechaDia3Column;

    /**
     * The three montoFecha columns take the projected dates as their header text, and each
     * llenarTablaConstancia call regroups them under a fresh pagoColumn.
     */
    @FXML
    private TableColumn<ConstanciaNPSProyProperty, String> periodoColumn, tributoColumn, tributoAsociadoColumn,
            documentoColumn, montoFecha1Column, montoFecha2Column, montoFecha3Column;

    @FXML
    private TableColumn<ConstanciaProperty, String> idConstanciaColumn1, formularioColumn1, descripcionColumn1;

    @FXML
    private TableColumn<ConstanciaProperty, String> numeroOrdenColumn1, periodoColumn1, tributoColumn1,
            documentoColumn1, montoPagoColumn1;

    /**
     * The button columns show the Button objects stored in each row, looked up by property name
     * through PropertyValueFactory.
     */
    @FXML
    private TableColumn<ConstanciaProperty, String> btnDetalleColumn1, btnConstanciaColumn1;

    @FXML
    private Label countCantidadFormularios, crRuc, crRazonSocial, crNumeroPago, crFechaLimitePago, lblPaso,
            lblPasoDescripcion, lblExportar, lblImprimir, lblEnviar, lblTitulo, lblBtnCOnstancia, lblConstanciaResumen,
            crDiasVigente;

    @FXML
    private Label resRUC, resRazonSocial, resFechaPresentacion, sumMontoPagado1, countCantidadFormularios1;

    /**
     * Replaced by each llenarTablaConstancia call with a new "Pago" group column. The column-order
     * listener reads this field when it fires, so it always restores the latest group.
     */
    @FXML
    private TableColumn<ConstanciaNPSProyProperty, String> pagoColumn;

    /**
     * True while an opened dialog should be wrapped in the left/right carousel. The arrows and the
     * all-constancias button set it, the close handlers reset it, and setComponent reads it.
     */
    private boolean visor = false;
    /**
     * Carousel position inside listaElementosVista. It is reset to 0 on every table fill and wraps
     * at both ends.
     */
    private int indiceElementos;
    /**
     * Holds one constancia button per form row, in row order, so firing element i reopens the
     * dialog of row i.
     */
    private final List<Button> listaElementosVista = new ArrayList<>();

    /**
     * Backing lists of the three tables. limpiarTablas empties them and the fill methods hand the
     * same instances back to setItems, so each refill starts from empty lists.
     */
    private final ObservableList<ConstanciaProperty> constanciaResumenTransaccionesData = FXCollections.observableArrayList();
    private final ObservableList<ConstanciaNPSResumenProyProperty> constanciaNpsDataResumen = FXCollections.observableArrayList();
    private final ObservableList<ConstanciaNPSProyProperty> constanciaNpsData = FXCollections.observableArrayList();

    // ESTAS SON LAS VARIABLES DE CLASE//
    private WSRealizarPago realizarPago;
    /**
     * Taken from realizarPago in setConstancia. realizarPago itself also supplies the NPS number,
     * the validity data and the projected amounts that the fill methods read.
     */
    private WSConstanciaBody constancia;
    private final FuncionesAuxilares funcionesAuxiliares = FuncionesAuxilares.INSTANCIA;
    // FIN//

    private Node contenedorAuxiliar;

    /**
     * Records which dialog was opened last: 0 for details, 1 for boleta, 2 for detail constancia,
     * as set by the three show methods.
     */
    public int dialogMostrado;

    /////////////////////////////////EVENTO DE PANELES////////////////////////////////////////
    @FXML
    private void seleccionConstancia() {

        // Acts only while the constancia tab label's last style class is the unselected one, so
        // clicking the tab that is already selected changes nothing.
        if (lblBtnCOnstancia.getStyleClass().get(lblBtnCOnstancia.getStyleClass().size() - 1).compareToIgnoreCase("btnConstanciaNPS") == 0) {

            // contenedorRT is the node now shown. It is stashed, and the previously stashed
            // constancia container is attached in its place.
            guardarContenedorAuxliar(contenedorRT);

            // Clearing before adding leaves a single style class, which is exactly what the
            // last-class check at the top of both tab handlers reads.
            lblBtnCOnstancia.getStyleClass().clear();
            lblBtnCOnstancia.getStyleClass().add("btnConstanciaNPS_seleccionado");

            lblConstanciaResumen.getStyleClass().clear();
            lblConstanciaResumen.getStyleClass().add("btnConstanciaNPS");

            // Visibility is set recursively as well as by swapping children. Printing, export and
            // mail rely on contenedorConstancia.isVisible() to choose their report.
            cambiarEstadoElementos(contenedorConstancia, true);
            cambiarEstadoElementos(contenedorRT, false);
            lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));
        }
    }

    @FXML
    private void seleccionResumen() {

        // Mirror of seleccionConstancia: it runs only when the summary tab is unselected, and it
        // stashes contenedorConstancia so contenedorRT can be attached.
        if (lblConstanciaResumen.getStyleClass().get(lblConstanciaResumen.getStyleClass().size() - 1).compareToIgnoreCase("btnConstanciaNPS") == 0) {
            guardarContenedorAuxliar(contenedorConstancia);

            lblBtnCOnstancia.getStyleClass().clear();
            lblBtnCOnstancia.getStyleClass().add("btnConstanciaNPS");

            lblConstanciaResumen.getStyleClass().clear();
            lblConstanciaResumen.getStyleClass().add("btnConstanciaNPS_seleccionado");

            cambiarEstadoElementos(contenedorConstancia, false);
            cambiarEstadoElementos(contenedorRT, true);
            lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA_RESUMEN"));
        }
    }

    /**
     * Keeps one of the two containers attached at a time. It appends the stashed node, remembers
     * guardar as the new stash, and removes the child that was last before the append. Callers
     * pass that same shown node as guardar. The method relies on initialize having set
     * contenedorAuxiliar.
     */
    private void guardarContenedorAuxliar(Node guardar) {
        panelContenedorConstancia.getChildren().add(contenedorAuxiliar);
        contenedorAuxiliar = guardar;
        panelContenedorConstancia.getChildren().remove(panelContenedorConstancia.getChildren().size() - 2);
    }

    /**
     * <code>cambiarEstadoElementos</code>
     *
     * Objetivo: cambiar el estado entre los contenedores de la interfaz
     *
     * @param Node
     *          contenedor
     * @param boolean
     *          estado
     *
     */
    private void cambiarEstadoElementos(Node contenedor, boolean estado) {

        // Only Pane nodes are descended into. Any other node, such as a TableView or Label, is
        // just shown or hidden by the setVisible call at the end.
        if (contenedor instanceof Pane) {
            ((Pane) contenedor).getChildren().forEach(nodo -> cambiarEstadoElementos(nodo, estado));
        }
        contenedor.setVisible(estado);
    }
    
    /////////////////////////////////EVENTO DE PANELES////////////////////////////////////////

    // GENERA LA FILA DEL RESUMEN DE FORMULARIOS CON SUS BOTONES DE DETALLE Y CONSTANCIA //
    private ConstanciaProperty generarConstanciaProperty(String idConstancia, String formulario, String descripcion, String periodo,
            String numeroOrden, String tributo, String codigoTributo, String documento, String montoPago, String formaPago,
            WSConstanciaBean constancia) {

        // The detail button and the constancia button both get the form identifier as their id, so
        // a row's two buttons share one id.
        Button botonMostrarDetalle = GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT, "", "1em", "1em",
                ContentDisplay.CENTER);
        botonMostrarDetalle.setId(idConstancia);
        botonMostrarDetalle.setCursor(Cursor.HAND);
        botonMostrarDetalle.getStyleClass().add("fondoTransparente");

        Button botonMostrarConstancia;
        // Form code "1662" gets a different icon here. Further down it also opens the boleta
        // dialog instead of the detail-constancia dialog, and its detail button is hidden.
        if (formulario.equals("1662")) {
            botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE_TEXT, "", "1em", "1em",
                    ContentDisplay.CENTER);
        } else {
            botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE, "", "1em", "1em",
                    ContentDisplay.CENTER);
        }
        botonMostrarConstancia.setId(idConstancia);

        botonMostrarConstancia.setCursor(Cursor.HAND);
        botonMostrarConstancia.getStyleClass().add("fondoTransparente");

        // Button keeps identity equality and the button was just created, so this check always
        // adds it. Each call therefore appends exactly one button, keeping the list aligned with
        // the data rows.
        if (!listaElementosVista.contains(botonMostrarConstancia)) {
            listaElementosVista.add(botonMostrarConstancia);
        }

        if (formulario.equals("1662")) {

            // Each hover builds a new tooltip placed below the button at 95% of its left screen
            // edge. For example, minX 400 gives 400 − 20 = 380. Errors in this branch are
            // swallowed without logging.
            botonMostrarConstancia.setOnMouseEntered(e -> {
                try {
                    Label conceptolabel = new Label("Constancia Boleta");
                    final Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarConstancia.localToScreen(botonMostrarConstancia.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip,
                            (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)), boundsInScreen.getMaxY());
                } catch (Exception e1) {
                }
            });

            // Combines the row's own values with header data from getConstancia(), hands them to
            // the boleta controller, then opens its dialog. Any failure is only logged, so the
            // click then shows nothing.
            botonMostrarConstancia.setOnAction(e -> {
                try {
                    ControllerFactory.getControladorConstanciaBoleta().setDataConstancia(idConstancia, numeroOrden,
                            getConstancia().getResultado().getNumeroRUC(), getConstancia().getResultado().getRazonSocial(),
                            periodo, formaPago, tributo, codigoTributo, montoPago,
                            getConstancia().getResultadoPago(), constancia.getCodigoFormulario(), constancia.getNumeroOrden(),
                            getConstancia().getResultado().getNumeroOperacionSunat(), this);
                    showDialogConstanciaBoleta();
                } catch (Exception ex) {
                    LOGGER.error("error boleta", ex);
                }
            });
            // For boleta rows only the constancia button is visible, so the detail cell appears
            // empty.
            botonMostrarDetalle.setVisible(false);
        } else {

            botonMostrarDetalle.setOnMouseEntered(e -> {
                try {
                    Label conceptolabel = new Label("Detalle");
                    final Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarDetalle.localToScreen(botonMostrarDetalle.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarDetalle, tooltip,
                            (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("error mostrar detalle mouse", ex);
                }
            });

            // Sends the period, header data and the row's WSConstanciaBean to the detail
            // controller before opening the details view. Errors are logged and the dialog is not
            // shown.
            botonMostrarDetalle.setOnAction(e -> {
                try {
                    ControllerFactory.getControladorDetalle().setDataDetalle(periodo,
                            this.getConstancia().getResultado().getNumeroRUC(),
                            this.getConstancia().getResultado().getRazonSocial(),
                            this.getConstancia().getResultado().getNumeroOperacionSunat(), constancia.getNumeroOrden(), this,
                            constancia.getDescripcionFormulario(), constancia);
                    showDialogDetalles();
                } catch (Exception ex) {
                    LOGGER.error("error mostrar detalle mouse", ex);
                }
            });

            botonMostrarConstancia.setOnMouseEntered(e -> {
                try {
                    Label conceptolabel = new Label("Constancia");
                    final Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarConstancia.localToScreen(botonMostrarConstancia.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip,
                            (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("error mostrar constancia mouse", ex);
                }
            });

            // Opens the detail-constancia dialog for the row's WSConstanciaBean, together with the
            // payment result taken from getConstancia().
            botonMostrarConstancia.setOnAction(e -> {
                try {
                    ControllerFactory.getControladorDetalleConstancia().setDataDetalle(
                            this.getConstancia().getResultado().getNumeroRUC(),
                            this.getConstancia().getResultado().getFechaProcesoPresentacion(),
                            this.getConstancia().getResultado().getRazonSocial(), constancia,
                            getConstancia().getResultadoPago(), this, true);
                    showDialogDetalleConstancia();
                } catch (Exception ex) {
                    LOGGER.error("error mostrar constancia action", ex);
                }
            });

            if (!listaElementosVista.contains(botonMostrarConstancia)) {
                listaElementosVista.add(botonMostrarConstancia);
            }

        }

        // The amount is shown as the soles symbol followed by Util.formatearMilesEntero of
        // montoPago, and documento is wrapped in a Label for the lblBoton column. The only caller
        // in this class passes "0" as montoPago.
        return new ConstanciaProperty(idConstancia, formulario, descripcion, periodo, numeroOrden, tributo,
                new Label(documento), Monedas.SOLES.getSimbolo() + Util.formatearMilesEntero(montoPago),
                botonMostrarDetalle, botonMostrarConstancia);
    }

    /**
     * Builds one warning line: the message between two dash labels, all in the same colour and in
     * 12-point font, with a row height capped at 70.
     */
    private HBox generarElementoMensaje(String mensaje) {
        HBox conte = new HBox();
        conte.setMaxHeight(70);

        conte.setSpacing(5);

        Font fuente = new Font(12);

        Label ms1 = new Label("-");
        ms1.setFont(fuente);
        ms1.setTextFill(Paint.valueOf("#8a6d3b"));

        // A 25-pixel left margin on the first dash indents each message line.
        HBox.setMargin(ms1, new Insets(0, 0, 0, 25));

        Label ms2 = new Label(mensaje);
        ms2.setTextFill(Paint.valueOf("#8a6d3b"));
        ms2.setFont(fuente);

        Label ms3 = new Label("-");
        ms3.setFont(fuente);
        ms3.setTextFill(Paint.valueOf("#8a6d3b"));

        conte.getChildren().add(ms1);
        conte.getChildren().add(ms2);
        conte.getChildren().add(ms3);

        return conte;
    }

    //PARA TRANSFORMAR EL TIPO DE TRIBUTOS QUE 2 SE TRANSFORMEN EN UNO SOLO YA QUE TIENEN LOS MISMOS DETALLES AUNQUE CON TRIBUTOS DIFERENTES//
    private String cambiaTributo(String tributo) {

        // Reduces a six-character tax code to characters 1–3 plus character 5, giving the key used
        // in the projected data. For example, "012345" becomes "1235", and "012305" gives the same
        // key. Any other length returns "", and a null code throws.
        if (tributo.length() == 6) {

            tributo = tributo.substring(1, 4) + tributo.substring(5, 6);

            return tributo;

        } else {
            tributo = "";
        }

        return tributo;
    }
    
    //METODO PARA OBTENER DATOS DIA PORYECTADO//
    
    private PagoNpsDiaProyectadoBody obtenerDatosDiaProy(String periodo, String codTributo, int dia) {

        PagoNpsDiaProyectadoBody diaProy;

        // Linear search: the first projected entry matching both period and derived tax code that
        // also holds the requested day wins. If a matching entry lacks that day, the search moves
        // on to later entries.
        for (PagoNpsProyectadoBody npsProy : this.realizarPago.getNps().getPagoProyectado()) {

            if (npsProy.getPeriodo().equals(periodo) && npsProy.getCodTributo().equals(codTributo)) {

                for (PagoNpsDiaProyectadoBody auxDiaProy : npsProy.getInteres()) {

                    if (auxDiaProy.getDia() == dia) {
                        diaProy = auxDiaProy;

                        return diaProy;
                    }
                }
            }
        }
        // Callers call getMonto() on the result directly, so when no period, code and day match,
        // the table fill ends through the catch in llenarTablaConstancia.
        return null;
    }
    
    //METODO PARA OBTENER EL MONTO SUBTOTAL//
    
    private List<PagoNpsDiaProyectadoBody> obtenerMontoSubTotal() {

        // The number of days comes from the first projected entry, so pagoProyectado must not be
        // empty.
        int cntElementos = this.realizarPago.getNps().getPagoProyectado().get(0).getInteres().size();

        final Map<Integer, BigDecimal> montosSubTotales = new HashMap<>(cntElementos);

        for (PagoNpsProyectadoBody p : this.realizarPago.getNps().getPagoProyectado()) {

            for (final PagoNpsDiaProyectadoBody d : p.getInteres()) {

                // Adds each day's amount to the running total for that day number, so entries of
                // any length contribute to the day numbers they contain.
                BigDecimal mtoSubTotal = new BigDecimal(0d);
                mtoSubTotal = mtoSubTotal.add(d.getMonto());

                // For example, two entries with days 1–3 holding 10, 20, 30 and 5, 5, 5 leave the
                // map as {1=15, 2=25, 3=35}. A null amount throws here.
                montosSubTotales.put(d.getDia(), mtoSubTotal.add(montosSubTotales.containsKey(d.getDia())
                        ? montosSubTotales.get(d.getDia()) : new BigDecimal(0d))
                );
            }
        }

        final List<PagoNpsDiaProyectadoBody> listaNpsProySubTotal = new ArrayList<>(cntElementos);

        // The list is rebuilt as days 1..n. Each date comes from the first entry's i-th item and
        // each amount from the map. A day number missing from the map gives a null amount.
        for (int i = 0; i < this.realizarPago.getNps().getPagoProyectado().get(0).getInteres().size(); i++) {

            listaNpsProySubTotal.add(i, new PagoNpsDiaProyectadoBody(i + 1,
                    this.realizarPago.getNps().getPagoProyectado().get(0).getInteres().get(i).getFecha(),
                    montosSubTotales.get(i + 1)));
        }

        return listaNpsProySubTotal;
    }

    /**
     * Objetivo: <code>llenarTablaConstancia</code> Inicializa y llena todas las tablas
     * de constancia que se muestran en la interfaz de constancia
     * 
     * @throws java.lang.Exception
     * 
     */
    private void llenarTablaConstancia() throws Exception {

        // Any exception is logged, shown to the user and then rethrown, so inicializarDatos stops
        // before the header is filled.
        try {

            // BLOQUE MENSAJE IMPRIMIR Y ENVIAR POR CORREO //

            contenedorMensajes.setVisible(false);

            // Message lines from the last fill are cleared before new ones are added. With no
            // message list, the container just stays hidden.
            if (contenedorMensajes != null && getConstancia().getMensajes() != null) {

                if (contenedorMensajes.getChildren().size() > 1) {
                    // remove(from, to) excludes "to", so this keeps only the first child and
                    // drops every message line after it. The new messages are appended after it.
                    contenedorMensajes.getChildren().remove(1, contenedorMensajes.getChildren().size());
                }

                // Only non-empty messages produce a line, and the container becomes visible only
                // when at least one line is added.
                getConstancia().getMensajes().stream().filter(msn -> msn.getMensaje() != null && !msn.getMensaje().isEmpty()).forEach(msn -> {
                    contenedorMensajes.getChildren().add(generarElementoMensaje(msn.getMensaje()));
                    contenedorMensajes.setVisible(true);
                });

            }

            // FIN BLOQUE // 

            //// INICIO DE BLOQUE RESUMEN DE FORMULARIOS//
            final AtomicInteger cantFormRes = new AtomicInteger(0);
            final AtomicInteger cantFormCons = new AtomicInteger(0);

            //BLOQUE QUE CALCULA LA CANTIDAD DE FORMULARIOS //
            if (getConstancia() != null && getConstancia().getConstancias() != null
                    && !getConstancia().getConstancias().isEmpty()) {
                // cantFormRes counts the constancias, which is one summary row each. cantFormCons,
                // further down, counts the rows in the NPS table.
                cantFormRes.set(getConstancia().getConstancias().size());
            }
            //FIN BLOQUE //

            // FIN BLOQUE //
            indiceElementos = 0;
            // Restarting the carousel state together with the rows keeps indiceElementos within
            // the new button list.
            listaElementosVista.clear();

            // METODO QUE OBTIENE LA LISTA DE SUBTOTALES //
            final List<PagoNpsDiaProyectadoBody> listaSubTotales = obtenerMontoSubTotal();
            // FIN //
            montoFecha1Column.setText(listaSubTotales.get(0).getFecha());
            // Reading indices 0 to 2 needs obtenerMontoSubTotal to return at least three days.
            // Otherwise get throws and the fill ends in the catch below.
            montoFecha2Column.setText(listaSubTotales.get(1).getFecha());
            montoFecha3Column.setText(listaSubTotales.get(2).getFecha());

            // ELIMINAR LAS COLUMNAS DE LA TABLA//

            if (tblConstanciaNPSProy.getColumns().size() == 5) {
                // Five columns means an earlier fill already grouped the amounts under a Pago
                // column at index 4. Removing that column frees the three amount columns so they
                // can be regrouped.
                tblConstanciaNPSProy.getColumns().remove(4);
            } else {
                // BORRA 3 VECES LA COLUMNA PARA DESARMAR EL AGRUPAMIENTO //
                tblConstanciaNPSProy.getColumns().remove(4);
                // Otherwise the three amount columns are taken to sit flat at indices 4 to 6. Each
                // removal shifts the next one down into index 4.
                tblConstanciaNPSProy.getColumns().remove(4);
                tblConstanciaNPSProy.getColumns().remove(4);
                // FIN BLOQUE //
            }

            // The amount columns move under a new group column. Column removal and addition are
            // not replacements, so the reorder listener does not undo this.
            pagoColumn = new TableColumn("Pago");
            pagoColumn.getColumns().addAll(montoFecha1Column, montoFecha2Column, montoFecha3Column);

            tblConstanciaNPSProy.getColumns().add(pagoColumn);
            // FIN //

            //// INICIO DE BLOQUE RESUMEN DE FORMULARIOS//
            if (cantFormRes.get() > 0) {

                final AtomicReference<BigDecimal> sumarMonto = new AtomicReference<>(BigDecimal.ZERO);

                List<WSConstanciaBean> listaConstancia = getConstancia().getConstancias();

                // Each constancia adds NPS rows from either its boletas or its tax details, and
                // then adds exactly one summary row.
                for (WSConstanciaBean cons : listaConstancia) {

                    String idConstancia = cons.getIdentificadorFormulario();
                    String formulario = cons.getCodigoFormulario();
                    String descripcion = cons.getDescripcionFormulario();
                    String numeroOrden = cons.getNumeroOrden();
                    String periodo = cons.getPeriodoTributario();
                    String tributo = cons.getDescripcionTributo();

                    // BLOQUE EN EL CUAL SE AGREGARA DETREMINADO TRIBUTO //
                    final AtomicBoolean entraTributo = new AtomicBoolean(true);
                    // FIN BLOQUE //

                    // BLOQUE QUE CALCULA LA INFORMACION DE TRIBUTO - BOLETA//
                    if ((cons.getBoletas() != null && !cons.getBoletas().isEmpty())) {

                        // Boletas with a positive amount take priority: when any such boleta
                        // exists, entraTributo turns false and this constancia's tax details are
                        // skipped.
                        cons.getBoletas().stream().forEach((val) -> {
                            if (val.getMontoPago() != null && val.getMontoPago() > 0) {
                                entraTributo.set(false);

                                sumarMonto.compareAndSet(sumarMonto.get(), sumarMonto.get()
                                        .add(new BigDecimal(val.getMontoPago().toString())));

                                // One NPS row is added per counted boleta, so cantFormCons ends up
                                // equal to the number of data rows in the NPS table.
                                cantFormCons.addAndGet(1);

                                // Row layout: the boleta's own period, then derived code plus
                                // description, then "-", then the order number as a Label, then
                                // the three day amounts. Each amount is the user's currency symbol
                                // plus Util.redondearDecimalAentero and Util.formatearMilesEntero
                                // of the projected amount.
                                constanciaNpsData.add(new ConstanciaNPSProyProperty(val.getPeriodoTributario() + "",
                                        cambiaTributo(val.getCodigoTributo()) + " " + val.getDescripcionTributo(), "-",
                                        new Label(numeroOrden),  VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " " +
                                        Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(val.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 1).getMonto())
                                                .toString()),
                                        VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                                        + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(val.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 2).getMonto())
                                                .toString()),
                                        VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                                        + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(val.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 3).getMonto())
                                                .toString())));
                            }
                        });
                    }
                    // FIN BLOQUE //

                    // BLOQUE QUE CALCULA LA INFORMACION PAR TRIBUTO- CONSTANCIA//
                    if (cons.getDetalleTributos() != null && !cons.getDetalleTributos().isEmpty() && entraTributo.get()) {
                        // Tax details are used only when no boleta had a positive amount. Any
                        // non-null amount counts here, including zero.
                        cons.getDetalleTributos().stream().forEach((val) -> {
                            if (val.getMontoPago() != null) {
                                sumarMonto.compareAndSet(sumarMonto.get(), sumarMonto.get()
                                        .add(new BigDecimal(val.getMontoPago())));
                                cantFormCons.addAndGet(1);

                                // Unlike the boleta rows, these rows take their period from the
                                // constancia, not from the detail entry.
                                constanciaNpsData.add(new ConstanciaNPSProyProperty(cons.getPeriodoTributario() + "",
                                        cambiaTributo(val.getCodigoTributo()) + " " + val.getDescripcionTributo(), "-",
                                        new Label(numeroOrden),  VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " " +
                                        Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(cons.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 1).getMonto())
                                                .toString()),
                                        VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                                        + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(cons.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 2).getMonto())
                                                .toString()),
                                        VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                                        + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                                                obtenerDatosDiaProy(
                                                        String.valueOf(cons.getPeriodoTributario()),
                                                        cambiaTributo(val.getCodigoTributo()), 3).getMonto())
                                                .toString())));

                            }
                        });
                    }
                    // FIN BLOQUE //

                    // SE AGREGAN LAS FILAS DEL RESUMEN DE FORMAULARIOS//
                    constanciaResumenTransaccionesData.add(generarConstanciaProperty(idConstancia, formulario, descripcion,
                            periodo, numeroOrden, tributo, "", cons.getDocumento(), "0",
                            "", cons));
                    // FIN //

                    // SE INICIALIZA LA TABLA CONSTANCIA RESUMEN //
                    tblConstanciaResumenTransacciones.setItems(constanciaResumenTransaccionesData);
                    // FIN //

                    // SE INICIALIZA LA TABLA NPS PROYECTADO
                    tblConstanciaNPSProy.setItems(constanciaNpsData);
                    /// FIN //

                }

                // SE AGREGAN LA ULTIMA FILA DE LA TABLA RESUMEN FORMULARIO-SONSTANCIA //
                // se agrega el monto pagado // 
                sumMontoPagado1.setText(Monedas.SOLES.getSimbolo() + " 0");
                //FIN // 

                Button todasConstancias = GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT, "", "1em", "1em",
                        ContentDisplay.CENTER);
                // Button placed in the "Cantidad de formularios" row. It opens the carousel at its
                // current position.
                todasConstancias.getStyleClass().add("fondoTransparente");
                todasConstancias.setCursor(Cursor.HAND);
                todasConstancias.setOnMouseEntered(e -> {
                    try {
                        Label conceptolabel = new Label("Todas las Constancias");
                        final Tooltip tooltip = new Tooltip(conceptolabel.getText());
                        tooltip.getStyleClass().add("ttipConstancia");
                        Bounds boundsInScreen = todasConstancias.localToScreen(todasConstancias.getBoundsInLocal());
                        Utilitarios.agregarToolTip(todasConstancias, tooltip,
                                (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)), boundsInScreen.getMaxY());
                    } catch (Exception ex) {
                        LOGGER.error("error todas constancias mouse", ex);
                    }
                });

                // This branch has added at least one row, so the button list is not empty. Right
                // after a fill, indiceElementos is 0, so the first row's constancia opens, wrapped
                // in the carousel because visor is now true.
                todasConstancias.setOnMouseClicked(e -> {
                    try {
                        visor = true;
                        listaElementosVista.get(indiceElementos).fire();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LOGGER.error("error todas constancias click", ex);
                    }
                });
                
                // SE INSERTA LOS DATOS VACIOS AL RESUMEN FORMULARIOS - CONSTANCIA //
                constanciaResumenTransaccionesData.add(new ConstanciaProperty("-1", "", "", "", "", "", new Label(""), "",
                        null, null));

                // Together with the "-1" row added to the summary just before, a blank row
                // separates the data rows from the total rows in each table.
                constanciaNpsData.add(new ConstanciaNPSProyProperty("", "", "", new Label(""), "", "", ""));
                // SE CULMINA CON DICHO INSERTE //
                
                // SE INSERTA LA CANTIDAD DE FORMULARIOS DE LA TABLA RESUMEN FORMULARIOS - CONSTANCIA//
                Label res = new Label("Cantidad de formularios");
                // The count row carries the form count in the amount column and the
                // all-constancias button in the constancia column. Its detail cell is null.
                res.getStyleClass().add("bold");
                res.getStyleClass().add("tam_12px");
                constanciaResumenTransaccionesData.add(new ConstanciaProperty("-1", "", "", "", "", "", res,
                        cantFormRes.toString(), null, todasConstancias));
                // FIN //
                
            }

            // The summary page shows the number of forms, while the NPS page shows the number of
            // tax rows.
            countCantidadFormularios1.setText(cantFormRes.toString());
            countCantidadFormularios.setText(cantFormCons.toString());

            // SE INSERTA LA FILA TOTAL A LA TABLA DE NPS PROYECTADO //
            Label res1 = new Label("Total");
            // The Total row is added even when there are no constancias, and it uses the same
            // per-day subtotals as the header's "Monto Proyectado" row.
            res1.getStyleClass().add("bold");
            res1.getStyleClass().add("tam_12px");

            constanciaNpsData.add(new ConstanciaNPSProyProperty("", "", "",
                    res1,
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(0).getMonto())).toString()),
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(1).getMonto())).toString()),
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(2).getMonto())).toString())));
            // FIN // 

            // SE INSTERTA EL MONTO PAGADO //
            Label res = new Label("Monto pagado");
            // The id "-2" tells this row apart from data rows and the "-1" separator and count
            // rows.
            res.getStyleClass().add("bold");
            res.getStyleClass().add("tam_12px");
            // When there are no constancias, the branch above is skipped and sumMontoPagado1 keeps
            // whatever text it already had.
            constanciaResumenTransaccionesData.add(new ConstanciaProperty("-2", "", "", "", "", "", res,
                    sumMontoPagado1.getText(), null, null));
            // FIN // 

            // SE AGREGA EL TABLE VIEW ALTO PARA QUE MUESRE TODAS LAS FILAS //
            tblConstanciaNPSProy.setMinHeight(tblConstanciaNPSProy.getItems().size() * (35d));
            // Each table gets 35 units of minimum height per item so every row shows without
            // scrolling. For example, two boleta rows plus the blank and Total rows give 4 × 35 =
            // 140 for the NPS table.
            tblConstanciaResumenTransacciones.setMinHeight(tblConstanciaResumenTransacciones.getItems().size() * (35d));
            // FIN SE CULMINA EL TABLEVIEW ALTO//
        } catch (final Exception e) {
            // The error is logged and a generic bundle message is shown before the exception is
            // rethrown.
            LOGGER.error(Util.getStackTraceFromException(e));
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(
                    funcionesAuxiliares.getTextoBundle("MENSAJE_CONSTANCIAS_JURADAS_ERROR"),
                    IconoMensaje.ERROR,null);

            throw e;
        }

    }
    // FIN //

    /**
     * Objetivo: inicio de la interfaz con valores desde el properties
     */
    public void iniciarInterfaz() {
        // All texts come from the resource bundle. This also resets the title to the constancia
        // text, whichever tab is selected.
        lblPaso.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO") + " 4:");
        lblPasoDescripcion.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO_4_MENSAJE"));
        lblExportar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_GUARDAR"));
        lblImprimir.setText(funcionesAuxiliares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
        lblEnviar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
        lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));
        lblConstanciaResumen.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA_RESUMEN"));
        lblBtnCOnstancia.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));
    }

    /**
     * Objetivo: <code>inicializarDatosPropiedades</code> Se agregan por celdas los datos
     * encontrados en las variables Property de cada tabla
     */
    private void inicializarDatosPropiedades() {
        try {

            // Text columns bind directly to the observable properties of each row object.
            idConstanciaColumn1
                    .setCellValueFactory(cellData -> cellData.getValue().idConstanciaProperty());
            formularioColumn1
                    .setCellValueFactory(cellData -> cellData.getValue().formularioProperty());
            descripcionColumn1
                    .setCellValueFactory(cellData -> cellData.getValue().descripcionProperty());
            numeroOrdenColumn1.setCellValueFactory(
                    cellData -> cellData.getValue().numeroOrdenProperty());
            periodoColumn1.setCellValueFactory(cellData -> cellData.getValue().periodoProperty());
            tributoColumn1.setCellValueFactory(
                    cellData -> cellData.getValue().tributoProperty());
            // PropertyValueFactory looks up the named getter on the row object by reflection, so
            // the Label and Button objects are shown as the cell values.
            documentoColumn1.setCellValueFactory(new PropertyValueFactory<>("lblBoton"));
            montoPagoColumn1.setCellValueFactory(
                    cellData -> cellData.getValue().montoPagoProperty());
            btnDetalleColumn1.setCellValueFactory(new PropertyValueFactory<>("botonDetalle"));
            btnConstanciaColumn1
                    .setCellValueFactory(new PropertyValueFactory<>("botonConstancia"));

            /// CONSTANCIA RESUMEN PROMEDIO //
            periodoColumn.setCellValueFactory(cellData -> cellData.getValue().getPeriodo());
            tributoColumn.setCellValueFactory(cellData -> cellData.getValue().getTributo());
            tributoAsociadoColumn.setCellValueFactory(
                    cellData -> cellData.getValue().getTributoAsociado());

            descripcionColumn.setCellValueFactory(
                    cellData -> cellData.getValue().getDescripcionColumn());
            fechaDia1Column.setCellValueFactory(cellData -> cellData.getValue().getFechaDia1Column());
            fechaDia2Column.setCellValueFactory(cellData -> cellData.getValue().getFechaDia2Column());
            fechaDia3Column.setCellValueFactory(cellData -> cellData.getValue().getFechaDia3Column());

            documentoColumn.setCellValueFactory(new PropertyValueFactory<>("documento"));

            montoFecha1Column.setCellValueFactory(cellData -> cellData.getValue().getMontoFecha1());
            montoFecha2Column.setCellValueFactory(cellData -> cellData.getValue().getMontoFecha2());
            montoFecha3Column.setCellValueFactory(cellData -> cellData.getValue().getMontoFecha3());

            // Every width is a fraction of the NPS table's width, including the summary table's
            // columns. For example, at 1000 wide, formularioColumn1 gets 500 and each button
            // column gets 60. A factor of 0 hides idConstanciaColumn1.
            idConstanciaColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(0));
            formularioColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.5));
            descripcionColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.1));
            numeroOrdenColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.1));
            periodoColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.1));
            tributoColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.2));
            periodoColumn.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.3));
            tributoColumn.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.8));
            tributoAsociadoColumn.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.3));
            montoPagoColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.5));
            btnDetalleColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.06));
            btnConstanciaColumn1.prefWidthProperty().bind(tblConstanciaNPSProy.widthProperty().multiply(.06));

            // Codes, orders and periods are centred, and all amounts are right-aligned.
            formularioColumn1.setStyle("-fx-alignment: BASELINE_CENTER;");
            numeroOrdenColumn1.setStyle("-fx-alignment: BASELINE_CENTER;");
            periodoColumn1.setStyle("-fx-alignment: BASELINE_CENTER;");
            periodoColumn.setStyle("-fx-alignment: BASELINE_CENTER;");
            montoPagoColumn1.setStyle("-fx-alignment: BASELINE_RIGHT;");

            montoFecha1Column.setStyle("-fx-alignment: BASELINE_RIGHT;");
            montoFecha2Column.setStyle("-fx-alignment: BASELINE_RIGHT;");
            montoFecha3Column.setStyle("-fx-alignment: BASELINE_RIGHT;");

            fechaDia1Column.setStyle("-fx-alignment: BASELINE_CENTER;");
            fechaDia2Column.setStyle("-fx-alignment: BASELINE_CENTER;");
            fechaDia3Column.setStyle("-fx-alignment: BASELINE_CENTER;");
        } catch (final Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {

        // Cell factories and the reorder listeners are set up once here. inicializarDatos only
        // refills data.
        inicializarDatosPropiedades();
        noOrderTablaConstancia();
        contenedorAuxiliar = contenedorRT;
        // Stashes contenedorRT and detaches the last child, so the screen starts with a single
        // container attached, the constancia one.
        panelContenedorConstancia.getChildren().remove(panelContenedorConstancia.getChildren().size() - 1);

        // Each selection is cleared on a later pulse, after the selection change has finished, so
        // rows in all three tables never stay highlighted.
        tblConstanciaNPSResumenProy.getSelectionModel().selectedIndexProperty().addListener(
                (observable, oldValue, newValue) -> Platform.runLater(() -> tblConstanciaNPSResumenProy.getSelectionModel().clearSelection()));
        tblConstanciaNPSProy.getSelectionModel().selectedIndexProperty()
                .addListener((observable, oldValue, newValue) ->
                        Platform.runLater(() -> tblConstanciaNPSProy.getSelectionModel().clearSelection()));
        tblConstanciaResumenTransacciones.getSelectionModel().selectedIndexProperty().addListener(
                (observable, oldValue, newValue) ->
                        Platform.runLater(
                                () -> tblConstanciaResumenTransacciones.getSelectionModel().clearSelection()));
    }

    @FXML
    public void printPantallaController() {

        // The loading indicator is started on the calling thread, and the report request and
        // printing run in hiloEjecutar.
        FuncionesAuxilares.INSTANCIA.iniciarCargando(
                MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
                FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);

        FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
            try {
                File f = null;

                // The visible container chooses between the NPS summary report and the general
                // summary report. Both are requested with the operation number from the constancia
                // result.
                if (contenedorConstancia.isVisible()) {

                    f = consumirServicioExportar(ClavesReportes.RESUMEN_NPS,
                            ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN,
                            new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat()));
                } else {
                    f = consumirServicioExportar(ClavesReportes.RESUMEN,
                            ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
                            new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat()));
                }

                // A missing file is turned into an exception, so it follows the same error path as
                // a service failure.
                if (f == null) {
                    throw new Exception("FALLIDO");
                }

                // When imprimirPantalla returns false, the image print is cancelled instead of
                // being marked as finished.
                if (imprimirPantalla(f)) {
                    FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
                } else {
                    FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
                }

            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error(Util.getStackTraceFromException(e));
                // The loading state is closed first, and stopThread(800) runs before the error
                // message is shown.
                FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
                FuncionesAuxilares.INSTANCIA.stopThread(800);
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(
                        MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(), IconoMensaje.ERROR, null);
            }
            // The task has no result, and null satisfies the Callable signature.
            return null;
        });
    }

    @FXML
    public void clickExportar(MouseEvent e) {

        // Same report choice as printing. The request is wrapped in a Callable so that exportarPDF
        // decides when to call the service.
        if (contenedorConstancia.isVisible()) {
            Callable<File> cal = () -> consumirServicioExportar(ClavesReportes.RESUMEN_NPS,
                    ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN,
                    new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat()));
            exportarPDF(cal);
        } else {
            Callable<File> cal = () -> consumirServicioExportar(ClavesReportes.RESUMEN,
                    ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
                    new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat()));
            exportarPDF(cal);
        }
    }

    @FXML
    public void clickEnviarCorreo(MouseEvent e) {
        // The mail service key follows the visible container, the NPS one or the summary one, and
        // both use the operation number as the parameter.
        if (contenedorConstancia.isVisible()) {
            funcionesAuxiliares.enviarCorreo(new ParametroEnvioCorreo(
                    ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_NPS,
                    new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat())));
        } else {
            funcionesAuxiliares.enviarCorreo(new ParametroEnvioCorreo(
                    ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN,
                    new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat())));
        }
    }

    /**
     * Objetivo: se inicializan todos los datos de la vista constancia
     * 
     * @throws java.lang.Exception
     */
    @Override
    public void inicializarDatos() throws Exception {
        // Order matters: the lists are cleared before the fill appends to them, and
        // llenarTablaConstancia rethrows, which skips the header and texts on failure.
        limpiarTablas();
        llenarTablaConstancia();
        llenarConstanciaCabecera();
        iniciarInterfaz();
    }

    /**
     * Objetivo: LIMPIA TODAS LAS TABLAS
     */
    private void limpiarTablas() {
        // Only the data lists are cleared here. The button list and carousel index are reset
        // inside llenarTablaConstancia.
        constanciaResumenTransaccionesData.clear();
        constanciaNpsData.clear();
        constanciaNpsDataResumen.clear();
    }

    @FXML
    public void closePopDialog() {
        // Resetting visor means the next dialog opens without the carousel unless a carousel
        // control sets it again.
        ControllerFactory.getControladorPrincipal().cerrarModal();
        visor = false;
    }

    @Override
    public void calcularPosicion() {
        try {
            // Zero anchors on all four sides make panelPrincipal fill its AnchorPane parent.
            AnchorPane.setBottomAnchor(panelPrincipal, 0d);
            AnchorPane.setTopAnchor(panelPrincipal, 0d);
            AnchorPane.setLeftAnchor(panelPrincipal, 0d);
            AnchorPane.setRightAnchor(panelPrincipal, 0d);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    @FXML
    public void openPopDialog() {
    }

    /**
     * Wraps a dialog root between two arrow panels with a semi-transparent background, stretched
     * over the whole modal area by zero anchors.
     */
    private HBox generarVisorDeConstancias(AnchorPane parent) {

        HBox cont = new HBox();
        cont.setAlignment(Pos.CENTER);
        cont.setStyle("-fx-background-color: transparent;");

        VBox v1 = new VBox();
        v1.setAlignment(Pos.CENTER);
        v1.setStyle("-fx-background-color: rgba(0,0,0,0.3);");
        v1.setPadding(new Insets(5));

        FontAwesomeIcon izquierda = new FontAwesomeIcon();
        izquierda.setIconName("ANGLE_LEFT");
        izquierda.setSize("5em");
        izquierda.setFill(Paint.valueOf("white"));
        izquierda.setCursor(Cursor.HAND);
        izquierda.setOnMouseClicked((e) -> {
            try {
                // Steps back and wraps to the last button. For example, with 3 buttons, index 0
                // becomes −1 and then 2.
                indiceElementos--;
                if (indiceElementos < 0) {
                    indiceElementos = listaElementosVista.size() - 1;
                }
                // The current modal closes first, then visor is set again so that firing the
                // button reopens the next dialog inside a new carousel. An empty list makes get
                // throw, which is only logged.
                closePopDialog();
                visor = true;
                listaElementosVista.get(indiceElementos).fire();
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }
        });

        v1.getChildren().add(izquierda);

        VBox v2 = new VBox();
        v2.setAlignment(Pos.CENTER);
        v2.setStyle("-fx-background-color: rgba(0,0,0,0.3);");
        v2.setPadding(new Insets(5));

        FontAwesomeIcon derecha = new FontAwesomeIcon();
        derecha.setIconName("ANGLE_RIGHT");
        derecha.setSize("5em");
        derecha.setFill(Paint.valueOf("white"));
        derecha.setCursor(Cursor.HAND);

        derecha.setOnMouseClicked((e) -> {
            try {
                // Steps forward and wraps to 0. For example, with 3 buttons, index 2 becomes 3 and
                // then 0.
                indiceElementos++;
                if (indiceElementos >= listaElementosVista.size()) {
                    indiceElementos = 0;
                }
                closePopDialog();
                visor = true;
                listaElementosVista.get(indiceElementos).fire();
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }
        });

        v2.getChildren().add(derecha);

        // Child order puts the left arrow, then the dialog, then the right arrow.
        cont.getChildren().add(v1);
        cont.getChildren().add(parent);
        cont.getChildren().add(v2);

        AnchorPane.setBottomAnchor(cont, 0d);
        AnchorPane.setLeftAnchor(cont, 0d);
        AnchorPane.setTopAnchor(cont, 0d);
        AnchorPane.setRightAnchor(cont, 0d);

        return cont;
    }

    @Override
    public void setComponent(AnchorPane parent) {
        // Chooses whether the modal gets the bare dialog root or the carousel wrapper, based on
        // visor.
        if (visor) {
            ControllerFactory.getControladorPrincipal().verModal(generarVisorDeConstancias(parent));
        } else {
            ControllerFactory.getControladorPrincipal().verModal(parent);
        }

    }

    @FXML
    public void wsObtenerConstanciaController() {
        // Refreshes only the data tables. A failure is logged here, after llenarTablaConstancia
        // has already shown its own error message.
        try {
            // se llena tabla
            limpiarTablas();
            llenarTablaConstancia();
        } catch (Exception ex) {
            LOGGER.error("NO SE PUEDE LLENAR TABLA CONSTANCIA:"
                    + Util.getStackTraceFromException(ex));
        }
    }

    @FXML
    public void closePop_up_contentup_background() {
        // Same effect as closePopDialog: closes the modal and drops the carousel mode.
        ControllerFactory.getControladorPrincipal().cerrarModal();
        visor = false;
    }

    @FXML
    public void showDialogConstanciaBoleta() throws IOException {

        // The target controller is positioned before its view root is fetched from getInterfaz and
        // shown.
        ControllerFactory.getControladorConstanciaBoleta().calcularPosicion();
        AnchorPane root = (AnchorPane) funcionesAuxiliares
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA).getRoot();

        openPopDialogoPrincipal(root);
        // 1 marks the boleta dialog as the last one opened.
        dialogMostrado = 1;
        calcularPosicion();
    }

    @FXML
    public void showDialogDetalleConstancia() throws IOException {
        ControllerFactory.getControladorDetalleConstancia().calcularPosicion();

        AnchorPane root = (AnchorPane) funcionesAuxiliares
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA).getRoot();

        openPopDialogoPrincipal(root);
        // 2 marks the detail-constancia dialog as the last one opened.
        dialogMostrado = 2;
        calcularPosicion();

    }

    @FXML
    public void showDialogDetalles() throws IOException {
        ControllerFactory.getControladorDetalle().calcularPosicion();
        AnchorPane root = (AnchorPane) funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES).getRoot();
        System.out.println("===>> root: " + root);
        openPopDialogoPrincipal(root);
        // 0 marks the details dialog as the last one opened.
        dialogMostrado = 0;
        calcularPosicion();
    }

    /**
     * setComponent places the root in the modal, with or without the carousel depending on visor,
     * and calcularPosicion then stretches this controller's panel.
     */
    private void openPopDialogoPrincipal(AnchorPane root) {
        setComponent(root);
        openPopDialog();
        calcularPosicion();
    }

    private void noOrderTablaConstancia() {
        // When a column change is reported as a replacement, such as a drag reorder by the user,
        // the listener forces the fixed column order back. The suspended flag ignores the
        // replacement that setAll itself triggers, which would otherwise re-enter this listener
        // without end. Only the first sub-change is inspected. The listeners are registered once,
        // from initialize.
        tblConstanciaResumenTransacciones.getColumns().addListener(new ListChangeListener() {
            public boolean suspended;

            @Override
            public void onChanged(ListChangeListener.Change change) {
                change.next();
                if (change.wasReplaced() && !suspended) {
                    this.suspended = true;
                    tblConstanciaResumenTransacciones.getColumns().setAll(
                            idConstanciaColumn1, formularioColumn1, descripcionColumn1,
                            numeroOrdenColumn1, periodoColumn1, tributoColumn1,
                            documentoColumn1, montoPagoColumn1, btnDetalleColumn1,
                            btnConstanciaColumn1);
                    this.suspended = false;
                }
            }
        });
        
        // pagoColumn is read when the listener fires, so a restore puts back the group column
        // built by the most recent llenarTablaConstancia call.
        this.tblConstanciaNPSProy.getColumns().addListener(new ListChangeListener() {

            public boolean suspended;
            
            @Override
            public void onChanged(ListChangeListener.Change change) {
                 change.next();
                if (change.wasReplaced() && !suspended) {
                    
                    this.suspended = true;
                    // This restores the four flat columns followed by pagoColumn, so after a
                    // reorder the amount columns stay grouped under "Pago".
                    tblConstanciaNPSProy.getColumns().setAll(
                            periodoColumn, tributoColumn,
                            tributoAsociadoColumn, documentoColumn, pagoColumn
                    );
                    this.suspended = false;
                }
            }
        });

    }

    /**
     * @return the constancia
     * @throws Exception
     */
    public WSConstanciaBody getConstancia() throws Exception {
        // Returns null until setConstancia has been called with a non-null realizarPago. The fill
        // methods then fail on their first dereference.
        return constancia;
    }

    @Override
    public void setConstancia(WSRealizarPago realizarPago, boolean estado) {
        // realizarPago is stored even when null, but constancia is replaced only for a non-null
        // payment, so a null call keeps the previous constancia.
        this.realizarPago = realizarPago;
        if (realizarPago != null) {
            this.constancia = this.realizarPago.getConstancia();
        }

    }

    /**
     * <code>llenarConstanciaCabecera</code> <br>
     *
     * Objetivo: Inicializa los datos en la vista de constancia Cabecera, El orden se
     * separa para mejor identificación
     *
     * en el orden de de columnas también <br>
     *
     * @throws Exception
     *
     */
    void llenarConstanciaCabecera() throws Exception {
        final WSConstanciaBody cons;
        String numeroRUC;
        String razonSocial;
        try {
            cons = this.getConstancia();
            // A blank RUC or company name in the result falls back to the logged-in user's data
            // held in VariablesGlobales.
            if (Util.esTextoNoVacio(cons.getResultado().getNumeroRUC())) {
                numeroRUC = cons.getResultado().getNumeroRUC();
            } else {
                numeroRUC = VariablesGlobales.getDatosUsuario().getRUC();
            }
            if (Util.esTextoNoVacio(cons.getResultado().getRazonSocial())) {
                razonSocial = cons.getResultado().getRazonSocial();
            } else {
                razonSocial = VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto();
            }

            crRuc.setText(numeroRUC);
            resRUC.setText(numeroRUC);

            crRazonSocial.setText(razonSocial);
            resRazonSocial.setText(razonSocial);

            resFechaPresentacion.setText(cons.getResultado().getFechaProcesoPresentacion());

            // The NPS number and validity data come from realizarPago, not from the constancia.
            crNumeroPago.setText(this.realizarPago.getNumeroNPS());

            // The NPS body's validity date is preferred, and the payment's own validity date is
            // used when there is no NPS body.
            if (this.realizarPago.getNps() != null) {
                crFechaLimitePago.setText(this.realizarPago.getNps().getFechaVigencia());
            } else {
                crFechaLimitePago.setText(this.realizarPago.getFechaVigenciaNPS());
            }

            crDiasVigente.setText(this.realizarPago.getNps().getDiasVigente() + "");

            // INICIO DE IMPLEMENTAR TABLA DE CABECERA DE NPS PROYECTADO //
            List<PagoNpsDiaProyectadoBody> listaSubTotales = obtenerMontoSubTotal();

            // The first header row holds the three projected dates, in the same order as the
            // amount column headers.
            constanciaNpsDataResumen.add(new ConstanciaNPSResumenProyProperty(
                    "Fecha de Pago",
                    listaSubTotales.get(0).getFecha(),
                    listaSubTotales.get(1).getFecha(),
                    listaSubTotales.get(2).getFecha()

            ));

            // The second header row holds the per-day subtotals, formatted like the Total row of
            // the NPS table, so the two show the same figures.
            constanciaNpsDataResumen.add(new ConstanciaNPSResumenProyProperty(
                    "Monto Proyectado",
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(0).getMonto())).toString()),
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(1).getMonto())).toString()),
                    VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
                    + Util.formatearMilesEntero(Util.redondearDecimalAentero(
                            String.valueOf(listaSubTotales.get(2).getMonto())).toString())

            ));

            // Two rows at 35 each give this table a minimum height of 70.
            this.tblConstanciaNPSResumenProy.setItems(constanciaNpsDataResumen);
            // FIN // 

            this.tblConstanciaNPSResumenProy.setMinHeight(tblConstanciaNPSResumenProy.getItems().size() *
                    (35d));

        } catch (Exception ex) {
            // The exception is rethrown unchanged to inicializarDatos.
            throw ex;
        }
    }

    //////////////// TOOLTIPTEXT//////////////////////////////

    @FXML
    private void toolMensajeEnviarCorreo() {
        try {

            // Each hover over a toolbar label builds a new tooltip through toolTipText.
            toolTipText("Enviar a Correo", lblEnviar);

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    @FXML
    private void toolMensajeImprimirConstancia() {
        try {

            toolTipText("Imprimir", lblImprimir);

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    @FXML
    private void toolMensajeGuardarPDF() {
        try {

            toolTipText("Guardar PDF", lblExportar);

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    private void toolTipText(String Mensaje, Label label) {
        try {
            // The tooltip uses the ttipMensajes style class, unlike the ttipConstancia class used
            // for the row buttons.
            Label conceptolabel = new Label(Mensaje);
            final Tooltip tooltip = new Tooltip(conceptolabel.getText());
            tooltip.getStyleClass().add("ttipMensajes");
            
            // The tooltip is placed below the label at 95% of its left screen edge, the same
            // offset the row buttons use.
            Bounds boundsInScreen = label.localToScreen(label.getBoundsInLocal());
            mostrarMensajeTooltip(label, tooltip,
                    (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)),
                    boundsInScreen.getMaxY());
        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }

    }

    public void mostrarMensajeTooltip(Node node, final Tooltip tooltip, double x, double y) {
        // A drag-over event recomputes the position from the node's current bounds and shows the
        // tooltip again.
        node.setOnMouseDragOver(e -> {
            Bounds boundsInScreen = node.localToScreen(node.getBoundsInLocal());
            tooltip.show(node, (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20)),
                    boundsInScreen.getMaxY());
        });
        // Setting the exit handler replaces any earlier one on the node, so only the newest
        // tooltip is hidden on exit.
        node.setOnMouseExited(e -> tooltip.hide());
        // The tooltip is shown right away unless it is already showing.
        if (!tooltip.isShowing()) {
            tooltip.show(node, x, y);
        }
    }

}
