/*
 * Builds the final summary screen of a payment result. setConstancia supplies a response body, and
 * inicializarDatos then rebuilds everything from it: the service messages, the affected-tax rows,
 * a table with one row per filed form and one per slip with a positive amount, the totals and the
 * header labels. Each row holds icon buttons that pass their data to another controller from
 * ControllerFactory and then open that controller's view as a modal. The constancia buttons are
 * also stored in order, so an arrow viewer can step through them. The shared visor flag decides
 * whether setComponent wraps a modal in that viewer; the print, save and e-mail actions call
 * report services keyed by the result's operation number.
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
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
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
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

import org.apache.log4j.Logger;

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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

/**
 * Controller for the FXML summary view; it overrides the lifecycle hooks inicializarDatos,
 * setComponent, calcularPosicion and setConstancia from its supertypes.
 */
public class ControladorConstancia extends Controlador implements FuncionesConstancia {

    private static final Logger LOGGER = Logger.getLogger(ControladorConstancia.class);

    @FXML
    private VBox contenedorMensajes;

    @FXML
    private VBox contenedorDetalle;

    @FXML
    private VBox contenedorDetallePago;

    @FXML
    private VBox vbprincipal;

    @FXML
    private VBox contenedorTributosAfectos;

    @FXML
    private AnchorPane panelPrincipal;

    @FXML
    private TableView<ConstanciaProperty> constanciaTable;

    @FXML
    private TableColumn<ConstanciaProperty, String> idConstanciaColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> formularioColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> descripcionColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> numeroOrdenColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> periodoColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> tributoColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> documentoColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> montoPagoColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> btnDetalleColumn;
    @FXML
    private TableColumn<ConstanciaProperty, String> btnConstanciaColumn;

    @FXML
    private Label countCantidadFormularios;
    @FXML
    private Label sumMontoPagado;

    @FXML
    private Label crRuc;
    @FXML
    private Label crRazonSocial;
    @FXML
    private Label crFechaPresentacion;
    @FXML
    private Label crBanco;
    @FXML
    private Label crNumeroOperacion;
    @FXML
    private Label crMedioPago;
    @FXML
    private Label crFechaPago;
    @FXML
    private Label crFechaOperacionBancaria;
    @FXML
    private Label lblSrContribuyente;
    @FXML
    private Label lblPaso;
    @FXML
    private Label lblPasoDescripcion;
    @FXML
    private Label lblExportar;
    @FXML
    private Label lblImprimir;
    @FXML
    private Label lblEnviar;
    @FXML
    private Label lblTitulo;
    @FXML
    private Label lblDatosGenerales;
    @FXML
    private Label lblDetallePago;
    @FXML
    private Label lblCantidadFormularios;
    @FXML
    private Label lblMontoPagado;
    @FXML
    private Label lblRazonSocial;  
    @FXML
    private Label lblFechaPresentacion;    
    @FXML
    private Label lblBanco;
    @FXML
    private Label lblNumeroOperacion;
    @FXML
    private Label lblMedioPago;
    @FXML
    private Label lblFechaPago; 
    @FXML
    private Label lblFechaOperacion;
     @FXML
    private Label lblInformacionModificacionTributos;
    @FXML
    private Label bajaTributoColum;
    @FXML
    private Label altaTributoColum;
    @FXML
    private Label periodoVigenciaColum;

    @FXML
    private Label crMsjContribuyente;

    /**
     * When true, setComponent wraps the next modal in the arrow viewer; every path that fires a
     * stored button sets it first, and both close handlers reset it.
     */
    private boolean visor = false;

    /**
     * Position in listaElementosVista of the constancia the viewer is on; reset to 0 on each table
     * fill and held within 0..size-1 by the arrow handlers.
     */
    private int indiceElementos;

    /**
     * Constancia buttons in row-creation order, one per row built by generarConstanciaProperty;
     * the viewer fires them by index to open the previous or next constancia.
     */
    private final List<Button> listaElementosVista = new ArrayList<>();

    /**
     * Makes noOrderTablaConstancia attach its column listener only once, although inicializarDatos
     * can run many times.
     */
    private boolean ordenColumnasRegistrado = false;

    /**
     * Backing list for constanciaTable, cleared by limpiarTablas and refilled by
     * llenarTablaConstancia; its size drives the table's bound height.
     */
    private final ObservableList<ConstanciaProperty> constanciaData = FXCollections.observableArrayList();
    private WSRealizarPago realizarPago;
    /**
     * Response body read by the rows, the header and the report actions; replaced only when
     * setConstancia receives a non-null one.
     */
    private WSConstanciaBody constancia;
    private final FuncionesAuxilares funcionesAuxiliares = FuncionesAuxilares.INSTANCIA;
    /**
     * Records which dialog was opened last: 0 for details, 1 for the slip constancia, 2 for the
     * form constancia.
     */
    public int dialogMostrado;

    /**
     * Builds one message line as dash, text, dash, all in a 12-point font with the same text
     * colour, indented 25 px from the left.
     */
    private HBox generarElementoMensaje(String mensaje) {
        HBox conte = new HBox();
        conte.setMaxHeight(70);

        conte.setSpacing(5);
        Font fuente = new Font(12);

        Label ms1 = new Label("-");
        ms1.setFont(fuente);
        ms1.setTextFill(Paint.valueOf("#8a6d3b"));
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

    /**
     * Builds one table row with its two icon buttons. Form code "1662" gets a text-file icon that
     * opens the slip constancia dialog, and its detail button is hidden; any other code gets a
     * visible detail button plus a plain file icon that opens the form constancia dialog.
     * codigoTributo and formaPago are read only in the "1662" branch. The amount is shown as the
     * soles symbol followed by formatearMilesEntero of montoPago.
     */
    private ConstanciaProperty generarConstanciaProperty(String idConstancia,
            String formulario,
            String descripcion,
            String periodo,
            String numeroOrden,
            String tributo,
            String codigoTributo,
            String documento,
            String montoPago,
            String formaPago,
            WSConstanciaBean constancia) {

        LOGGER.info("Iniciar los botones de la pantalla Resumen de Transacciones");

        // Both buttons take idConstancia as their node id and use the transparent style, so only
        // the icon shows.
        Button botonMostrarDetalle = GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT, "",
                "1em", "1em", ContentDisplay.CENTER);
        botonMostrarDetalle.setId(idConstancia);
        botonMostrarDetalle.setCursor(Cursor.HAND);
        botonMostrarDetalle.getStyleClass().add("fondoTransparente");

        Button botonMostrarConstancia;

        if (formulario.equals("1662"))
        {
            botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE_TEXT, "",
                    "1em", "1em", ContentDisplay.CENTER);
        } else {
            botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE, "",
                    "1em", "1em", ContentDisplay.CENTER);
        }

        botonMostrarConstancia.setId(idConstancia);
        botonMostrarConstancia.setCursor(Cursor.HAND);
        botonMostrarConstancia.getStyleClass().add("fondoTransparente");

        // Records the constancia button in creation order, which is the order the viewer arrows
        // step through.
        if (!listaElementosVista.contains(botonMostrarConstancia)) {
            listaElementosVista.add(botonMostrarConstancia);
        }

        if (formulario.equals("1662")) {

            // The tooltip sits under the button, shifted left by a twentieth of its screen x: a
            // button at x=400 gets its tooltip at x=380.
            botonMostrarConstancia.setOnMouseEntered((MouseEvent e) -> {
                try {
                    Label conceptolabel = new Label("Constancia Boleta");
                    Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarConstancia.localToScreen(botonMostrarConstancia.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip, boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnMouseEntered Constancia Boleta:", ex);
                }
            });
            botonMostrarConstancia.setOnAction((ActionEvent e) -> {
                try {

                    // getConstancia() is read at click time, not when the row is built, so the
                    // current constancia is used. The data reaches the slip controller before its
                    // dialog is loaded and shown.
                    ControllerFactory.getControladorConstanciaBoleta().setDataConstancia(idConstancia,
                            numeroOrden,
                            this.getConstancia().getResultado().getNumeroRUC(),
                            this.getConstancia().getResultado().getRazonSocial(),
                            periodo,
                            formaPago,
                            tributo,
                            codigoTributo,
                            montoPago,
                            this.getConstancia().getResultadoPago(),
                            constancia.getCodigoFormulario(),
                            constancia.getNumeroOrden(),
                            this.getConstancia().getResultadoPago().getNumeroOperacionSunat(),
                            this);
                    showDialogConstanciaBoleta();

                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnAction de la constancia Boleta", ex);
                }
            });

            // Rows with this form code have no detail view, so the detail button stays in the row
            // but is hidden.
            botonMostrarDetalle.setVisible(false);

        } else {
            botonMostrarDetalle.setOnMouseEntered(e -> {
                try {
                    Label conceptolabel = new Label("Detalle");
                    Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarDetalle.localToScreen(botonMostrarDetalle.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarDetalle, tooltip, boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnMouseEntered en el Detalle de la DJ:", ex);
                }
            });

            // Passes the period, RUC, company name, operation number, order number and form bean
            // to ControladorDetalle, then opens its dialog.
            botonMostrarDetalle.setOnAction((ActionEvent e) -> {
                try {
                    ControllerFactory.getControladorDetalle().setDataDetalle(periodo, this.getConstancia().getResultado().getNumeroRUC(), this.getConstancia().getResultado().getRazonSocial(), this.getConstancia().getResultado().getNumeroOperacionSunat(), constancia.getNumeroOrden(), this, constancia.getDescripcionFormulario(), constancia);
                    showDialogDetalles();
                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnAction en el Detalle de la DJ:", ex);
                }
            });

            botonMostrarConstancia.setOnMouseEntered((MouseEvent e) -> {
                try {
                    Label conceptolabel = new Label("Constancia");
                    Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipConstancia");
                    Bounds boundsInScreen = botonMostrarConstancia.localToScreen(botonMostrarConstancia.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip, boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnMouseEntered en la Constancia de la  DJ", ex);
                }
            });

            // Passes the header data, the form bean, the payment result and this controller to
            // ControladorDetalleConstancia, with a final false argument, then opens its dialog.
            botonMostrarConstancia.setOnAction((ActionEvent e) -> {
                try {
                    ControllerFactory.getControladorDetalleConstancia().setDataDetalle(this.getConstancia().getResultado().getNumeroRUC(), this.getConstancia().getResultado().getFechaProcesoPresentacion(), this.getConstancia().getResultado().getRazonSocial(), constancia, this.getConstancia().getResultadoPago(), this, false);
                    showDialogDetalleConstancia();
                } catch (Exception ex) {
                    LOGGER.error("ERROR en OnAction en la Constancia de la  DJ", ex);
                }
            });

            if (!listaElementosVista.contains(botonMostrarConstancia)) {
                listaElementosVista.add(botonMostrarConstancia);
            }

        }

        // documento is wrapped in a Label, the same slot the summary rows use for their bold
        // captions.
        return new ConstanciaProperty(
                idConstancia,
                formulario,
                descripcion,
                periodo,
                numeroOrden,
                tributo,
                new Label(documento),
                Monedas.SOLES.getSimbolo() + Util.formatearMilesEntero(montoPago),
                botonMostrarDetalle,
                botonMostrarConstancia
        );
    }

    /**
     * Builds one affected-tax row from three fixed 200 px labels, so the rows line up as columns.
     * The children go in the order baja, alta, periodo, although the parameters list alta first.
     */
    private HBox obtenerElementoTributoAfecto(String tribAlt, String tribBaj, String periodo) {
        HBox trib = new HBox();
        trib.setSpacing(10);
         trib.setPadding(new Insets(5));
        Label baja = new Label(tribBaj);
        baja.setMaxWidth(200);
        baja.setMinWidth(200);
        Label alta = new Label(tribAlt);
        alta.setMaxWidth(200);
        alta.setMinWidth(200);
        Label per = new Label(periodo);
        per.setMaxWidth(200);
        per.setMinWidth(200);
        trib.getChildren().addAll(baja, alta, per);
        return trib;
    }

    /**
     * Fills the messages box, the affected-tax box, the rows and the totals from the current
     * constancia. A form with slips adds its own row plus one per positive slip, and only those
     * slip amounts go into the total; a form without slips adds its own montoPago. Example: form A
     * with no slips and 200, plus form B with slips 100.4, 50.3 and 0, give a count of 2+2=4 and a
     * total of 350.7, shown as 351. Any exception is logged, shown to the user and rethrown.
     */
    private void llenarTablaConstancia() throws Exception {
        try {
            
            
            contenedorMensajes.setVisible(true);
            if (this.contenedorMensajes != null && this.getConstancia().getMensajes() != null) {
                // Only the first child of contenedorMensajes is kept; every later child is a
                // message row from an earlier fill and is removed before the current messages are
                // added.
                if (this.contenedorMensajes.getChildren().size() > 1) {
                    this.contenedorMensajes.getChildren().remove(1, this.contenedorMensajes.getChildren().size());
                }
                // Only messages with non-empty text become rows; null or empty ones are skipped.
                this.getConstancia().getMensajes().stream().filter((msn) -> (msn.getMensaje() != null && !msn.getMensaje().isEmpty())).forEach((msn) -> {
                    this.contenedorMensajes.getChildren().add(generarElementoMensaje(msn.getMensaje()));
                    this.contenedorMensajes.setVisible(true);
                });
            }
            

            // Starts at the number of forms, and each positive slip adds one below. It is an
            // AtomicInteger because the lambda in the slip stream must update it.
            AtomicInteger cantForm = new AtomicInteger(0);
            if (this.getConstancia() != null
                    && this.getConstancia().getConstancias() != null
                    && !this.getConstancia().getConstancias().isEmpty()) {
                cantForm.set(this.getConstancia().getConstancias().size());
            }
            
            // Resetting the index and the button list keeps the viewer in step with the rows
            // rebuilt below. The total label starts at zero, so it is already right when there are
            // no forms.
            this.indiceElementos = 0;
            this.listaElementosVista.clear();
            sumMontoPagado.setText(Monedas.SOLES.getSimbolo() + Util.formatearMilesEntero("0"));
            if(cantForm.get()>0){
                
                // Holds the amounts that make up the total: positive slip amounts, or a form's own
                // amount when the form has no slips.
                LinkedList<BigDecimal> sumarMonto2 = new LinkedList<>();
                 boolean verTributosAfectos=false;
                
                // the first two children are the section header rows
                while(contenedorTributosAfectos.getChildren().size()>2){
                    contenedorTributosAfectos.getChildren().remove(2);
                }
                    
                List<WSConstanciaBean> listaConstancia = this.getConstancia().getConstancias();
                for (WSConstanciaBean cons : listaConstancia) {
                    String idConstancia = cons.getIdentificadorFormulario();
                    String formulario = cons.getCodigoFormulario();
                    String descripcion = cons.getDescripcionFormulario();
                    String numeroOrden = cons.getNumeroOrden();
                    String periodo = cons.getPeriodoTributario();
                    String tributo = cons.getDescripcionTributo();
                    
                    
                    // A form adds an affected-tax row only when its alta code is non-empty, and
                    // doing so also makes the section visible.
                    if(cons.getCodTriAlt() != null && !cons.getCodTriAlt().isEmpty()){
                         verTributosAfectos=true;
                         contenedorTributosAfectos.getChildren().add(this.obtenerElementoTributoAfecto(cons.getCodTriAlt(), cons.getCodTriBaj(), periodo));
                    }
                    
                    // report id 1 is shown with a zero amount
                    String montoPago = cons.getNumIdReporte().intValue() == 1 ? "0" : cons.getMontoPago();
                    constanciaData.add(generarConstanciaProperty(idConstancia,
                            formulario,
                            descripcion,
                            periodo,
                            numeroOrden,
                            tributo,
                            "",
                            cons.getDocumento(),
                            montoPago,
                            "",
                            cons));

                    if (cons.getBoletas() != null && !cons.getBoletas().isEmpty()) {
                        // Slips with a null or non-positive amount get no row and add nothing to
                        // the count or the total.
                        cons.getBoletas().stream()
                                .filter((val) -> (val.getMontoPago() != null && Double.parseDouble(val.getMontoPago().toString()) > 0.0))
                                .forEach((val) -> {
                                    if (val.getMontoPago() != null) {
                                        sumarMonto2.add(BigDecimal.valueOf(val.getMontoPago().doubleValue()));
                                        cantForm.addAndGet(1);
                                    }
                                    constanciaData.add(
                                            generarConstanciaProperty(
                                                    val.getCodigoFormulario(),
                                                    val.getCodigoFormulario(),
                                                    "BOLETA DE PAGO - VIRTUAL",
                                                    val.getPeriodoTributario() + "",
                                                    val.getNumeroOrden() + "",
                                                    val.getDescripcionTributo(),
                                                    val.getCodigoTributo(),
                                                    cons.getDocumento(),
                                                    BigDecimal.valueOf(val.getMontoPago().doubleValue()).setScale(0, BigDecimal.ROUND_HALF_UP) + "",
                                                    cons.getFormaPago(),
                                                    cons));
                                });
                    } else {
                        // new BigDecimal parses the form's amount string; a null or non-numeric
                        // value throws and ends the fill through the catch block.
                        sumarMonto2.add(new BigDecimal(cons.getMontoPago()));
                    }
                    constanciaTable.setItems(constanciaData);
                }
                
                // With no affected-tax rows the section is hidden and its height pinned to zero,
                // so it takes no space in the layout.
                contenedorTributosAfectos.setVisible(verTributosAfectos);
                
                  if(!verTributosAfectos){
                    contenedorTributosAfectos.setMaxHeight(0);
                    contenedorTributosAfectos.setMinHeight(0);
                  }
                 
                 // Reserves 30 px for each counted row plus three summary rows: a count of 4 gives
                 // a minimum height of (4+3)*30 = 210.
                 vbprincipal.setMinHeight((cantForm.get()+3)*30);


                // Sums the amounts as doubles, rounds half-up to whole units, then formats the
                // result with thousands separators behind the soles symbol.
                sumMontoPagado.setText(Monedas.SOLES.getSimbolo() + Util.formatearMilesEntero(
                        new BigDecimal(sumarMonto2.stream().mapToDouble(BigDecimal::doubleValue).sum())
                                .setScale(0, BigDecimal.ROUND_HALF_UP).toString()));

                // Viewer button placed in the count summary row; it opens the arrow viewer at the
                // current index.
                Button todasConstancias = GlyphsDude.createIconButton(FontAwesomeIconName.FILES_ALT, "",
                        "1em", "1em", ContentDisplay.CENTER);
                todasConstancias.getStyleClass().add("fondoTransparente");
                todasConstancias.getStyleClass().add("botonConstancia");
                todasConstancias.setCursor(Cursor.HAND);
                todasConstancias.setOnMouseEntered((MouseEvent e) -> {
                    try {
                        Label conceptolabel = new Label("Todas las Constancias");
                        Tooltip tooltip = new Tooltip(conceptolabel.getText());
                        tooltip.getStyleClass().add("ttipConstancia");
                        Bounds boundsInScreen = todasConstancias.localToScreen(todasConstancias.getBoundsInLocal());
                        Utilitarios.agregarToolTip(todasConstancias, tooltip, boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20), boundsInScreen.getMaxY());
                    } catch (Exception ex) {
                        LOGGER.error("ERROR en todas constancias:", ex);
                    }
                });

                // visor is set before firing, so setComponent wraps the opened dialog in the arrow
                // viewer. Right after a fill the index is 0, so this opens the first constancia.
                todasConstancias.setOnMouseClicked((MouseEvent e) -> {
                    try {
                        this.visor = true;
                        this.listaElementosVista.get(indiceElementos).fire();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        LOGGER.error("ERROR en todas constancias mouse click:", ex);
                    }
                });
                
                
                // Blank spacer row. Id "-1" marks this row and the next as summary rows, not
                // forms, and their null buttons leave those cells empty.
                constanciaData.add(new ConstanciaProperty(
                        "-1",
                        "",
                        "",
                        "",
                        "",
                        "",
                        new Label(""),
                        "",
                        null,
                        null)
                );

                Label res = new Label("Cantidad de formularios");
                res.getStyleClass().add("bold");
                res.getStyleClass().add("tam_12px");
                // The form count is shown in the amount column, and the viewer button in the
                // constancia column.
                constanciaData.add(
                        new ConstanciaProperty(
                                "-1",
                                "",
                                "",
                                "",
                                "",
                                "",
                                res,
                                cantForm.toString(),
                                null,
                                todasConstancias));
            }
            
            countCantidadFormularios.setText(cantForm.toString());

            Label res = new Label("Monto pagado");
            res.getStyleClass().add("bold");
            res.getStyleClass().add("tam_12px");
            // The total row is added even when there are no forms. It copies sumMontoPagado's
            // current text, which is set above and is zero when no form exists.
            constanciaData.add(
                    new ConstanciaProperty(
                            "-2",
                            "",
                            "",
                            "",
                            "",
                            "",
                            res,
                            sumMontoPagado.getText(),
                            null,
                            null)
            );

            
            
            
            
            // The height follows the row count because Bindings.size observes the item list. With
            // fixed 25 px cells, 6 rows give 25 * (6 + 2.1) = 202.5 px.
            constanciaTable.prefHeightProperty().bind(constanciaTable.fixedCellSizeProperty().multiply(Bindings.size(constanciaTable.getItems()).add(2.1)));

        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error(Util.getStackTraceFromException(e));
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(
                    funcionesAuxiliares.getTextoBundle("MENSAJE_CONSTANCIAS_JURADAS_ERROR"),
                    IconoMensaje.ERROR,
                    null);
            // Rethrowing makes inicializarDatos fail for its caller after the user has already
            // seen the error message.
            throw e;
        }
    }

     /**
      * Sets the step, action and title labels from the resource bundle; the step label reads the
      * TEXTO_PASO text followed by " 4:".
      */
     public void iniciarInterfaz() {
         lblPaso.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO")+" 4:");
         lblPasoDescripcion.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO_4_MENSAJE"));
         lblExportar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_GUARDAR"));
         lblImprimir.setText(funcionesAuxiliares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
         lblEnviar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
         lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA_RESUMEN"));
     }

    /**
     * Wires each column to its ConstanciaProperty value, sizes the columns as fractions of the
     * table width, and fixes their widths and alignment. The label and button columns use
     * PropertyValueFactory, which looks up the named property or getter by reflection. Renaming
     * those ConstanciaProperty members leaves the cells empty.
     */
    private void inicializarDatosPropiedades() {
        idConstanciaColumn.setCellValueFactory(cellData -> cellData.getValue().idConstanciaProperty());
        formularioColumn.setCellValueFactory(cellData -> cellData.getValue().formularioProperty());
        descripcionColumn.setCellValueFactory(cellData -> cellData.getValue().descripcionProperty());
        numeroOrdenColumn.setCellValueFactory(cellData -> cellData.getValue().numeroOrdenProperty());
        periodoColumn.setCellValueFactory(cellData -> cellData.getValue().periodoProperty());
        tributoColumn.setCellValueFactory(cellData -> cellData.getValue().tributoProperty());
        documentoColumn.setCellValueFactory(new PropertyValueFactory<>("lblBoton"));
        montoPagoColumn.setCellValueFactory(cellData -> cellData.getValue().montoPagoProperty());
        btnDetalleColumn.setCellValueFactory(new PropertyValueFactory<>("botonDetalle"));
        btnConstanciaColumn.setCellValueFactory(new PropertyValueFactory<>("botonConstancia"));

        // A zero factor holds the id column at zero width, so the id stays in the row data without
        // taking space. The documento column has no binding and keeps its own width.
        idConstanciaColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0));
        formularioColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.10));
        descripcionColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.20));
        numeroOrdenColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.1));
        periodoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.10));
        tributoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.2));
        montoPagoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.5));
        btnDetalleColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.06));
        btnConstanciaColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.06));

        // Resizing is turned off so that dragging cannot override the bound widths.
        idConstanciaColumn.setResizable(false);
        formularioColumn.setResizable(false);
        descripcionColumn.setResizable(false);
        numeroOrdenColumn.setResizable(false);
        periodoColumn.setResizable(false);
        tributoColumn.setResizable(false);
        documentoColumn.setResizable(false);
        montoPagoColumn.setResizable(false);

        btnDetalleColumn.setResizable(false);
        btnConstanciaColumn.setResizable(false);

        // Codes and periods are centred. Amounts are right-aligned so the figures line up by their
        // last digit.
        formularioColumn.setStyle("-fx-alignment: BASELINE_CENTER;");
        numeroOrdenColumn.setStyle("-fx-alignment: BASELINE_CENTER;");
        periodoColumn.setStyle("-fx-alignment: BASELINE_CENTER;");        
        montoPagoColumn.setStyle("-fx-alignment: BASELINE_RIGHT;");
    }

    /**
     * Runs once the FXML fields are injected. It sets up the columns and the fixed 25 px row
     * height that the height binding in llenarTablaConstancia multiplies.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        inicializarDatosPropiedades();
        // Any selection is cleared on a later pulse through Platform.runLater, so rows never stay
        // highlighted. Deferring keeps the clear from running inside the selection change it
        // reacts to.
        constanciaTable.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> constanciaTable.getSelectionModel().clearSelection()));

        constanciaTable.setFixedCellSize(25);
    }

    /**
     * Shows a loading indicator, then inside hiloEjecutar requests the summary PDF for the
     * operation number and prints it. A null file is turned into an exception, so it takes the
     * same cancel-and-error path as a service failure. A print that returns false cancels without
     * an error message.
     */
    @FXML
    public void printPantallaController() {
        FuncionesAuxilares.INSTANCIA.iniciarCargando(
                MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
                FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
        FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
            try {
                File arch = consumirServicioExportar(ClavesReportes.RESUMEN,
                        ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
                        new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
                if (arch == null) {
                    throw new Exception("FALLIDO");
                }
                if (imprimirPantalla(arch)) {
                    FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
                } else {
                    FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error(Util.getStackTraceFromException(e));
                FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(),
                        IconoMensaje.ERROR,
                        null);
            }
            // The callable returns null because only its side effects matter.
            return null;
        });
    }

    /**
     * Logs the operation number and the RUC from getRuc, then hands exportarPDF a Callable; the
     * report service is called only when exportarPDF invokes it.
     */
    @FXML
    public void clickExportar(MouseEvent e) {
        LOGGER.info("EXPORTANDO CONSTANCIA, NUMERO_OPERACION_SUNAT=[" + this.constancia.getResultado().getNumeroOperacionSunat() + "] , CONTRIBUYENTE: [" + this.getRuc() + "]");
        Callable<File> cal = () -> consumirServicioExportar(ClavesReportes.RESUMEN,
                ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
                new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
        exportarPDF(cal);
    }

    @FXML
    public void clickEnviarCorreo(MouseEvent e) {
        // Sends the summary report by e-mail, keyed by the operation number of the current
        // constancia.
        funcionesAuxiliares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN, new WSParametro(this.constancia.getResultado().getNumeroOperacionSunat())));
    }

    /**
     * Rebuilds the whole screen in order: clear the rows, register the column-order listener once,
     * fill the table, then the header and the texts. setConstancia must have supplied a constancia
     * first, since the fill reads it immediately. An exception from the fill skips the remaining
     * steps.
     */
    @Override
    public void inicializarDatos() throws Exception {
        this.limpiarTablas();

        noOrderTablaConstancia();
        llenarTablaConstancia();
        llenarConstanciaCabecera();
        iniciarInterfaz();
        
        
    }

    /**
     * Clears only the rows; message rows, tax rows and the button list are reset inside
     * llenarTablaConstancia.
     */
    private void limpiarTablas() {
        this.constanciaData.clear();
    }

    /**
     * Closes the modal and turns the viewer off, so the next dialog opens without arrows.
     */
    @FXML
    public void closePopDialog() {
        ControllerFactory.getControladorPrincipal().cerrarModal();
        visor = false;
    }

    /**
     * Pins panelPrincipal to all four edges of its AnchorPane parent so that it fills the parent.
     */
    @Override
    public void calcularPosicion() {
        try {
            AnchorPane.setBottomAnchor(panelPrincipal, 0.0);
            AnchorPane.setTopAnchor(panelPrincipal, 0.0);
            AnchorPane.setLeftAnchor(panelPrincipal, 0.0);
            AnchorPane.setRightAnchor(panelPrincipal, 0.0);
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("ERROR CALCULAR POSICION CONSTANCIA:" + Util.getStackTraceFromException(e));
        }
    }

    @FXML
    public void openPopDialog() {
    }

    /**
     * Wraps a dialog root between two semi-transparent arrow panels. Left goes to the previous
     * constancia and right to the next. Each move closes the current modal and fires the stored
     * button, which reopens through setComponent inside this viewer.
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
        izquierda.setOnMouseClicked(
                e -> {
                    try {

                        // At the first item the index drops to -1, is set back to 0 and nothing
                        // reopens. Otherwise the current modal closes and the previous one opens.
                        indiceElementos--;
                        if (indiceElementos < 0) {
                            indiceElementos = 0;
                        } else {
                            // closePopDialog clears visor, so visor must be set again after it and
                            // before fire(); in the other order the next dialog would appear
                            // without arrows.
                            closePopDialog();
                            this.visor = true;
                            this.listaElementosVista.get(indiceElementos).fire();
                        }

                    } catch (Exception ex) {
                        LOGGER.error(Util.getStackTraceFromException(ex));
                    }
                }
        );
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
        derecha.setOnMouseClicked(
                e -> {
                    try {
                        // Past the last item the index is pulled back to size-1 and nothing
                        // reopens: with 3 constancias at index 2, a click gives 3, then 2 again.
                        indiceElementos++;
                        if (indiceElementos >= this.listaElementosVista.size()) {
                            indiceElementos = this.listaElementosVista.size() - 1;
                        } else {
                            closePopDialog();
                            this.visor = true;
                            this.listaElementosVista.get(indiceElementos).fire();
                        }

                    } catch (Exception ex) {
                        LOGGER.error(Util.getStackTraceFromException(ex));
                    }
                }
        );
        v2.getChildren().add(derecha);
        cont.getChildren().add(v1);
        cont.getChildren().add(parent);
        cont.getChildren().add(v2);

        return cont;
    }

    /**
     * Shows a dialog root in the main window's modal, wrapped in the arrow viewer when visor is
     * true.
     */
    @Override
    public void setComponent(AnchorPane parent) {
        if (visor) {
            ControllerFactory.getControladorPrincipal().verModal(generarVisorDeConstancias(parent));
        } else {
            ControllerFactory.getControladorPrincipal().verModal(parent);
        }
    }

    /**
     * Rebuilds only the rows, messages and totals. Unlike the call in inicializarDatos, a failure
     * here is logged and not rethrown.
     */
    @FXML
    public void wsObtenerConstanciaController() {
        try {
            LOGGER.info("Iniciar la tabla de Constancia Resumen de Transacciones - wsObtenerConstanciaController");
            this.limpiarTablas();
            llenarTablaConstancia();
        } catch (Exception ex) {
            LOGGER.error("NO SE PUEDE LLENAR TABLA CONSTANCIA:" + Util.getStackTraceFromException(ex));
        }
    }

    /**
     * Same effect as closePopDialog: closes the modal and clears visor.
     */
    @FXML
    public void closePop_up_contentup_background() {
        ControllerFactory.getControladorPrincipal().cerrarModal();
        visor=false;
    }

    /**
     * Opens the slip constancia view. The slip controller positions itself first, then its FXML
     * root comes from getInterfaz and is shown as a modal. After that dialogMostrado is set to 1
     * and this panel is re-anchored.
     */
    @FXML
    public void showDialogConstanciaBoleta() throws IOException {
        ControladorConstanciaBoleta cb = ControllerFactory.getControladorConstanciaBoleta();
        cb.calcularPosicion();
        AnchorPane root = funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA).getRoot();
        openPopDialogoPrincipal(root);
        dialogMostrado = 1;
        calcularPosicion();
    }

    /**
     * Opens the form constancia view and records 2 in dialogMostrado. Unlike the other two
     * dialogs, it does not call the target controller's calcularPosicion first.
     */
    @FXML
    public void showDialogDetalleConstancia() throws IOException {
        AnchorPane root = funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA).getRoot();
        openPopDialogoPrincipal(root);
        dialogMostrado = 2;
        calcularPosicion();
    }

    /**
     * Opens a form's details view after its controller positions itself, and records 0 in
     * dialogMostrado.
     */
    @FXML
    public void showDialogDetalles() throws IOException {
        ControladorDetalle cd = ControllerFactory.getControladorDetalle();
        cd.calcularPosicion();
        AnchorPane root = funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES).getRoot();
        openPopDialogoPrincipal(root);
        dialogMostrado = 0;
        calcularPosicion();
    }

    /**
     * setComponent puts the root in the modal, plain or inside the viewer according to visor;
     * openPopDialog runs afterwards.
     */
    private void openPopDialogoPrincipal(AnchorPane root) {
        setComponent(root);
        openPopDialog();
    }

    // restores the original column order whenever the user drags a column
    private void noOrderTablaConstancia() {
        // Returns at once after the first call, so repeated inicializarDatos calls do not stack
        // listeners.
        if (ordenColumnasRegistrado) {
            return;
        }
        ordenColumnasRegistrado = true;
        constanciaTable.getColumns().addListener(new ListChangeListener() {
            // Set while setAll runs, because setAll itself fires a replaced change that would
            // otherwise re-enter this listener.
            public boolean suspended;

            @Override
            public void onChanged(Change change) {
                // Only the first sub-change is examined. A column drag shows up as a replacement,
                // which triggers the reset to the fixed order below.
                change.next();
                if (change.wasReplaced() && !suspended) {
                    this.suspended = true;
                    constanciaTable.getColumns().setAll(
                            idConstanciaColumn,
                            formularioColumn,
                            descripcionColumn,
                            numeroOrdenColumn,
                            periodoColumn,
                            tributoColumn,
                            documentoColumn,
                            montoPagoColumn,
                            btnDetalleColumn,
                            btnConstanciaColumn
                    );
                    this.suspended = false;
                }
            }
        });
    }

    /**
     * Shows or hides the payment detail section; setConstancia calls it with its estado flag.
     */
    private void visibilidadDetallePago(boolean estado) {
        contenedorDetallePago.setVisible(estado);
    }

    public WSConstanciaBody getConstancia() {
        return this.constancia;
    }

    /**
     * Stores the payment result and, when it carries a constancia, replaces the current one. A
     * null argument or a null constancia leaves the previous constancia in place. The estado flag
     * is applied to the payment detail section either way.
     */
    @Override
    public void setConstancia(WSRealizarPago realizarPago, boolean estado) {
        visibilidadDetallePago(estado);
        this.realizarPago = realizarPago;
        if (realizarPago != null && realizarPago.getConstancia() != null) {
            this.constancia = this.realizarPago.getConstancia();
        }
    }
    
     /**
      * Prefers the RUC in the constancia's result, and falls back to the session user's RUC when
      * the constancia, its result or that text is missing or empty. Both values are logged.
      */
     private String getRuc(){
        LOGGER.info("RUC SESION: ["+VariablesGlobales.getDatosUsuario().getRUC()+"]");
        if(this.getConstancia() != null && this.getConstancia().getResultado() != null && Util.esTextoNoVacio(this.getConstancia().getResultado().getNumeroRUC()))
       {
            LOGGER.info("RUC CONSTANCIA: ["+this.getConstancia().getResultado().getNumeroRUC()+"]");
            return this.getConstancia().getResultado().getNumeroRUC();
        }
         else
        {
            return VariablesGlobales.getDatosUsuario().getRUC();
        }
    }

    
    
    /**
     * Fills the header labels. The RUC and company name fall back to the session user's data when
     * they are empty in the result. The bank, operation and date labels come from the payment
     * result and are left as they were when that result is null.
     */
    void llenarConstanciaCabecera() throws Exception {
        try {

            WSConstanciaBody cons = this.getConstancia();

            if (cons != null) {
                if (cons.getResultado() != null) {
                    
                    String numeroRUC=Util.esTextoNoVacio(cons.getResultado().getNumeroRUC()) ? cons.getResultado().getNumeroRUC():VariablesGlobales.getDatosUsuario().getRUC();
                    String razonSocial=Util.esTextoNoVacio(cons.getResultado().getRazonSocial()) ? cons.getResultado().getRazonSocial() : VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto();
                    
                    crRuc.setText(numeroRUC);
                    crRazonSocial.setText(razonSocial);
                    crFechaPresentacion.setText(cons.getResultado().getFechaProcesoPresentacion());
                }

                if (cons.getResultadoPago() != null) {
                    crBanco.setText(cons.getResultadoPago().getDescripcionBanco());
                    crNumeroOperacion.setText(cons.getResultadoPago().getNumeroOperacionBancaria());
                    crMedioPago.setText(cons.getResultadoPago().getDesMedPag());
                    crFechaPago.setText(cons.getResultadoPago().getFechaOperacionBancaria());
                    crFechaOperacionBancaria.setText(cons.getResultadoPago().getFechaOperacionBancaria());
                }
            }

        } catch (Exception ex) {
            // Rethrows the exception unchanged, so inicializarDatos stops before iniciarInterfaz.
            throw ex;
        }
    }
    
      
    
    /**
     * FXML handler that shows the e-mail action's tooltip under lblEnviar; errors are only logged.
     */
    @FXML
    private void toolMensajeEnviarCorreo() {
        try {
            toolTipText("Enviar a Correo", lblEnviar);
           
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }


      
    /**
     * FXML handler that shows the print action's tooltip under lblImprimir; errors are only
     * logged.
     */
    @FXML
    private void toolMensajeImprimirConstancia() {
        try {
            toolTipText("Imprimir", lblImprimir);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
    
    /**
     * FXML handler that shows the save action's tooltip under lblExportar; errors are only logged.
     */
    @FXML
    private void toolMensajeGuardarPDF() {
        try {
            toolTipText("Guardar PDF", lblExportar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
    
    /**
     * Creates a tooltip with the ttipMensajes style and shows it under the label. Like the row
     * button tooltips, it is shifted left by a twentieth of the label's screen x.
     */
    private void toolTipText(String Mensaje, Label label){
        try {
                Label conceptolabel = new Label(Mensaje);
                Tooltip tooltip = new Tooltip(conceptolabel.getText());
                tooltip.getStyleClass().add("ttipMensajes");
              
                Bounds boundsInScreen=label.localToScreen(label.getBoundsInLocal());
                mostrarMensajeTooltip(label,tooltip,boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),boundsInScreen.getMaxY());
            
        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
    }
      
    /**
     * Shows the tooltip at (x, y) unless it is already showing, and installs two handlers on the
     * node: a drag over the node shows it again under the node, and leaving the node hides it. The
     * setOn* calls replace any earlier handlers for those events, so only the latest tooltip's
     * handlers remain.
     */
    public void mostrarMensajeTooltip(Node node, Tooltip tooltip, double x, double y)
    {
        node.setOnMouseDragOver((MouseEvent e) -> {
            Bounds boundsInScreen=node.localToScreen(node.getBoundsInLocal());
            tooltip.show(node, boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),boundsInScreen.getMaxY());
        });
        node.setOnMouseExited((MouseEvent e) -> {
            tooltip.hide();
        });
        if (!tooltip.isShowing()) {
            tooltip.show(node, x, y);
        }
    }
}
