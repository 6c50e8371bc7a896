/*
 * Controller for a JavaFX dialog where previous payments are listed, added and ticked for one
 * tribute, and their total is written into a box of the main form. Payments are kept per tribute
 * in a shared map. Every income-regime tribute is stored under the general-regime key, so those
 * regimes share one list. setPagosPrevios loads the web-service data and sets the current tribute,
 * and llenarTabla_PagosPrevios copies it into the table. sumarCasillaSeleccionados validates the
 * rows, stores the table back into the map and writes the sum of the ticked amounts to box C185,
 * C317 or C342. calcularSumatoriaPagosPrevios recomputes those boxes from the stored lists without
 * opening the dialog.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoRepetidoPagoPrevio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagosPreviosProperty;

/**
 * The table works on PagosPreviosProperty rows, and the map keeps PagoPrevioCheck entries. Each
 * copy between them goes through toPagosPreviosProperty or toPagoPrevioCheck.
 */
public class CDialogC185 extends Controlador {

    private static final Logger LOGGER = Logger.getLogger(CDialogC185.class);

    //---- Variables para la tabla ----
    @FXML
    private Button agregarPago;
    @FXML
    private TableView<PagosPreviosProperty> pagosPreviosTable;
    @FXML
    private TableColumn<PagosPreviosProperty, String> idCasillaColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> formularioColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> numOrdenColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> codTribuColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> fechPresColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> importePagoColumn;
    @FXML
    private TableColumn<PagosPreviosProperty, String> seleccionColumn;

    // ---- Observabe list para almacenar todo los datos del objeto PagosPreviosProperty ----
    private final ObservableList<PagosPreviosProperty> pagosPreviosData = FXCollections.observableArrayList();
    /**
     * Keys are always passed through getTributo before use, so the income regimes share the
     * TRIBUTO_REGIMEN_GENERAL entry. A key may map to null after calcularSumatoriaPagosPrevios in
     * dollars, and get then treats it as absent.
     */
    private final Map<Tributos, List<PagoPrevioCheck>> pagosPrevios = new LinkedHashMap<>();

    /**
     * Set only by setPagosPrevios, so that call must come before agregarPago,
     * llenarTabla_PagosPrevios or sumarCasillaSeleccionados. Those methods call toString on it or
     * use it as a key.
     */
    private Tributos tributoActual;

    @FXML
    private Label lblTituloPagoPrevios;

    @FXML
    private Button btnAgregaPago;
    @FXML
    private Button botonAceptar;
    @FXML
    private Button botonCancelar;

    /**
     * Matched as exact strings against what the user typed, so "0621" and "621" are both listed to
     * accept either form of that code.
     */
    private final String[] listaFormulariosPermitidos = {"1052", "1252", "1260", "1661", "1672", "1663", "1662", "0621", "621"};

    /**
     * FUNCIONALIDAD PARA CAMBIAR LOS TEXTOS DE LA INTERFAZ DE PAGOS PREVIOS
     * SEGUN EL IDIOMA
     */
    public void iniciarTextos() {
        btnAgregaPago.setText(AppScreen.getTextoBundle("MENSAJE_AGREGAR_PAGO"));
        botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
        botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
    }

    /**
     * Some columns use lambdas on the property accessors. The others use PropertyValueFactory,
     * which finds the property by its name through reflection, so renaming a property in
     * PagosPreviosProperty silently empties that column.
     */
    public void initialize(URL location, ResourceBundle resources) {
        // ---- Inicializa las columnas de la tabla de pagos previos ---
        idCasillaColumn.setCellValueFactory(cellData -> cellData.getValue().idCasillaProperty());
        formularioColumn.setCellValueFactory(new PropertyValueFactory<>("formulario"));
        numOrdenColumn.setCellValueFactory(new PropertyValueFactory<>("numOrden"));
        codTribuColumn.setCellValueFactory(cellData -> cellData.getValue().codTribuProperty());
        fechPresColumn.setCellValueFactory(new PropertyValueFactory<>("fechPres"));
        importePagoColumn.setCellValueFactory(new PropertyValueFactory<>("importePago"));
        seleccionColumn.setCellValueFactory(new PropertyValueFactory<>("seleccion"));

        // A factor of zero keeps the id column at no width, so the id stays in the row model but
        // is not visible. The other factors add up to 0.90 of the table width.
        idCasillaColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.0000000000000000000000000000000000));
        formularioColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.15));
        numOrdenColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.15));
        codTribuColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.15));
        fechPresColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.25));
        importePagoColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.15));
        seleccionColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0.05));

        idCasillaColumn.setResizable(false);
        formularioColumn.setResizable(false);
        numOrdenColumn.setResizable(false);
        codTribuColumn.setResizable(false);
        fechPresColumn.setResizable(false);
        importePagoColumn.setResizable(false);
        seleccionColumn.setResizable(false);

        //Inicia los textos de las etiquetas e imagenes de la interfaz de pagos previos
        iniciarTextos();

        pagosPreviosTable.setSelectionModel(null); // no permite seleccionar filas de la tabla
    }

    /**
     * Removing the entry lets the next setPagosPrevios call for the same tribute load fresh data
     * instead of keeping the old list.
     */
    public void limpiarPagosPrevios(Tributos tributo) {
        if (pagosPrevios.get(getTributo(tributo)) != null) {
            pagosPrevios.remove(getTributo(tributo));
        }
    }

    @FXML
    public void agregarPago() {
        // The id "-1" marks a row typed by the user, and validarNuevasFilas applies the full
        // checks only to rows with that id. The row starts ticked, dated today, with amount "0"
        // and no source bean. It appears in the table only once the table is bound to
        // pagosPreviosData.
        PagosPreviosProperty pp = new PagoPrevioCheck("-1", "", 0L, tributoActual.toString(), FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(new Date()), "0", true, null, String.valueOf(Double.MAX_VALUE)).toPagosPreviosProperty();
        pp.setDebeValidar(false);
        pagosPreviosData.add(pp);
    }

    /**
     * Drops the payments of every tribute, so each later setPagosPrevios call reloads its data.
     */
    public void reiniciarElementos() {
        try {
            pagosPrevios.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads data only when the tribute has no stored list yet. Later calls with new data leave the
     * stored list, including any user edits, unchanged. Still, tributoActual is updated on every
     * call.
     */
    public void setPagosPrevios(List<WSPagosPrevios> pp, Tributos tributo) {
        tributoActual = tributo;
        if (pagosPrevios.get(getTributo(tributo)) == null) {
            pagosPrevios.put(getTributo(tributo), new ArrayList<>());
            if (pp != null) {
                // A local counter cannot be changed inside the lambda, so an AtomicInteger holds
                // it. Ids run 1, 2, 3 in list order.
                AtomicInteger con = new AtomicInteger(1);
                pp.stream().forEach(x -> {
                    try {
                        String fechPres = "";
                        if (x.getFecPag() != null) {
                            // The service date is converted to dd/MM/yyyy. A null or unparsable
                            // date leaves the presentation date as an empty string.
                            Date fecha = FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(x.getFecPag());
                            if (fecha != null) {
                                fechPres = FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(fecha);
                            }
                        }
                        // The counter moves only after a successful add. An element that throws is
                        // logged and skipped without using up an id.
                        pagosPrevios.get(getTributo(tributo)).add(new PagoPrevioCheck(con.get() + "", x.getDetallePagosPreviosPK().getCodForPre() + "", x.getDetallePagosPreviosPK().getNumOrdPre(), x.getDetallePagosPreviosPK().getCodTriPag(), fechPres, x.getMtoPag().toString(), true, x, x.getMtoPag().toString()));
                        con.addAndGet(1);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });
            }
        }
    }

    /**
     * Sorts the stored list in place by presentation date, oldest first, so the caller and the map
     * see the same order. Returns null when the tribute has no entry.
     */
    public List<PagoPrevioCheck> getPagosPrevios(Tributos tributo) {
        if (pagosPrevios != null && pagosPrevios.get(getTributo(tributo)) != null && !pagosPrevios.get(getTributo(tributo)).isEmpty()) {
            // Dates are parsed again on each comparison. Collections.sort is stable, so payments
            // with the same date keep their load order.
            Collections.sort(pagosPrevios.get(getTributo(tributo)), (o1, o2) -> {
                if (o1.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH).equals(o2.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH))) {
                    return 0;
                } else if (o1.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH).after(o2.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH))) {
                    return 1;
                }
                return -1;
            });
        }
        return pagosPrevios.get(getTributo(tributo));
    }

    /**
     * Returns the live map, so changes made by the caller also change this controller's state.
     */
    public Map<Tributos, List<PagoPrevioCheck>> getTodosPagosPrevios() {
        return pagosPrevios;
    }

    /**
     * The map is cleared and then filled from the argument. The lists themselves are shared with
     * the caller, not copied. A null argument leaves the map empty.
     */
    public void setTodosPagosPrevios(Map<Tributos, List<PagoPrevioCheck>> pagosPrevios) {
        this.pagosPrevios.clear();
        if (pagosPrevios != null) {
            this.pagosPrevios.putAll(pagosPrevios);
        }
    }

    /**
     * Closes the dialog without rebuilding the stored list from the table, which only
     * sumarCasillaSeleccionados does.
     */
    @FXML
    public void closeDialog() {
        Logica.closePopDialogoPrincipal();
    }

    @FXML
    public void llenarTabla_PagosPrevios() {
        try {
            // Once the table is bound to pagosPreviosData, clearing the table items clears that
            // same list, so reopening does not duplicate rows.
            elimnarFilasTabla();
            System.out.println(".....pagosprevios");
            // If the current tribute has no entry, get returns null and the NullPointerException
            // is caught and logged. The table is then left empty.
            pagosPrevios.get(getTributo(tributoActual)).stream().forEach(x -> {
                pagosPreviosData.add(x.toPagosPreviosProperty());
            });
            pagosPreviosTable.setItems(pagosPreviosData);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Metodo que elimina todas las filas de la tabla
     */
    public void elimnarFilasTabla() {
        pagosPreviosTable.getItems().clear();
    }

    /**
     * Valida que el numero ingresado en numero de orden no sea 0
     *
     * @param numeroOrden Numero de la orden de pago
     * @return false: si el numero de orden es 0, true: caso contrario
     */
    private boolean validarNumeroOrdenMayorDe0(String numeroOrden) {
        // An empty order number passes. Any numeric text equal to zero, such as "0" or "000",
        // shows the warning and returns false.
        if (Util.esTextoNoVacio(numeroOrden)
                && new BigDecimal(numeroOrden).compareTo(BigDecimal.ZERO) == 0) {
            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_NUMERO_ORDEN_CERO"), IconoMensaje.WARN);
            return false;
        }
        return true;
    }

    /**
     * Builds a key from order number, tribute code and normalized form code for every row, ticked
     * or not. A repeated key increases the counter of the first matching key. contains and indexOf
     * rely on the equals method of ElementoRepetidoPagoPrevio.
     */
    private ElementoRepetidoPagoPrevio obtenerPagoPrevioRepetido() {
        List<ElementoRepetidoPagoPrevio> repetidos = new ArrayList<>();
        pagosPreviosData.stream().filter(p -> p != null)
                .map(p -> new ElementoRepetidoPagoPrevio(p.getNumOrdenText(), p.getCodTribu(), normalizarFormulario(p.getFormularioText()))).forEach(ele -> {
            System.out.println("contiene: " + repetidos.contains(ele) + " --- > " + ele + "");
            if (repetidos.contains(ele)) {
                System.out.println("aumenta.....");
                repetidos.get(repetidos.indexOf(ele)).aumentarRepetidos();
            } else {
                repetidos.add(ele);
            }
        });
        // Returns the first key whose repeat counter is above zero, or null when no row repeats.
        return repetidos.stream().filter(v -> v.getRepetidos() > 0).limit(1).findAny().orElse(null);
    }

    /**
     * Removes leading zeros from numeric form codes, so "0621" and "621" give the same duplicate
     * key. Non-numeric text is returned as it is.
     */
    private String normalizarFormulario(String formulario) {
        try {
            return Integer.parseInt(formulario) + "";
        } catch (NumberFormatException e) {
            return formulario;
        }
    }

    /**
     * Función que permite validar, si las nuevas filas creadas son válidas
     *
     * @return true: Si todas las filas son correctas, false: Caso contrario
     */
    private boolean validarNuevasFilas() {
        // Checks stop at the first failing row, and one warning is shown for it. The duplicate
        // check runs only after every row has passed.
        if (pagosPreviosData != null) {
            // The server date is the upper limit for new payment dates. The local clock is used
            // when the server date is not available.
            Date fechaPresentacion = AppScreen.FUNCIONES_GENERALES.getFechaServidor();
            if (fechaPresentacion == null) {
                fechaPresentacion = new Date();
            }
            for (PagosPreviosProperty ppp : pagosPreviosData) {
                // User-added rows that are ticked get the full checks. Loaded rows and unticked
                // new rows get only the order-number check.
                if (Objects.equals(ppp.getIdCasilla(), "-1") && ppp.getSeleccion().isSelected()) {

                    if (Util.esTextoNoVacio(ppp.getFormularioText()) && Util.esTextoNoVacio(ppp.getNumOrdenText())
                            && ppp.getFechPresValue() != null
                            && Util.esNumero(ppp.getImportePago().getText())) {
                        if (Arrays.asList(listaFormulariosPermitidos).contains(ppp.getFormularioText())) {
                            // For example, a date of 15/03 against a server date of 14/03 is after
                            // it and fails, and the date is put into the <fecha> placeholder of
                            // the message.
                            if (!Util.convertirLocalDateToDate(ppp.getFechPresValue()).after(fechaPresentacion)) {
                                if (new BigDecimal(ppp.getImportePago().getText()).compareTo(BigDecimal.ZERO) <= 0) {
                                    Logica.mostrarMensajeAceptar(AppScreen
                                            .getTextoBundle("MENSAJE_MONTO_PAGO_MAYOR_0"), IconoMensaje.WARN);
                                    return false;
                                }
                                if (!validarNumeroOrdenMayorDe0(ppp.getNumOrdenText())) {
                                    return false;
                                }
                            } else {
                                //mostrar un mensaje la fecha no puede ser mayor a la fecha actual
                                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_FECHA_PAGO_MAYOR_A_ACTUAL")
                                        .replaceAll("<fecha>",
                                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(Util.convertirLocalDateToDate(ppp.getFechPresValue()))),
                                        IconoMensaje.WARN);
                                return false;
                            }
                        } else {
                            // Reached when the form code is not in listaFormulariosPermitidos. The
                            // typed code is put into the <formulario> placeholder.
                            Logica.mostrarMensajeAceptar(AppScreen
                                    .getTextoBundle("MENSAJE_PAGO_REPETIDO").replaceAll("<formulario>", ppp.getFormularioText()),
                                    IconoMensaje.WARN);
                            return false;
                        }
                    } else {
                        Logica.mostrarMensajeAceptar(AppScreen
                                .getTextoBundle("MENSAJE_ELEMENTOS_OBLIGATORIOS"),
                                IconoMensaje.WARN);
                        return false;
                    }
                } else {
                    if (!validarNumeroOrdenMayorDe0(ppp.getNumOrdenText())) {
                        return false;
                    }
                }
            }
            ElementoRepetidoPagoPrevio ele = obtenerPagoPrevioRepetido();
            if (ele != null) {
                getControladorFormulario().mostrarMensajePagosPreviosRepetidos(ele);
                return false;
            }
        }
        return true;
    }

    /**
     * Maps every income regime to TRIBUTO_REGIMEN_GENERAL and returns any other tribute unchanged.
     */
    private Tributos getTributo(Tributos tributo) {
        return esRenta(tributo.toString()) ? Tributos.TRIBUTO_REGIMEN_GENERAL : tributo;
    }

    /**
     * Función que permite realizar la sumatoria de todas las filas marcadas de la
     * tabla
     */
    @FXML
    public void sumarCasillaSeleccionados() {
        //1. Validar que las nuevas filas ingresadas tienen los datos obligatorios
        if (validarNuevasFilas()) {
            // Lambdas need effectively final locals, so the running total sits in an
            // AtomicReference.
            AtomicReference<BigDecimal> sumImporte = new AtomicReference<>(BigDecimal.ZERO);
            List<PagoPrevioCheck> res = new ArrayList<>();
            pagosPreviosTable.getItems().stream().forEach(x -> {
                // Every row is stored, ticked or not, so unticked payments stay available when the
                // dialog is opened again. Only ticked rows with a numeric amount are added to the
                // total.
                res.add(x.toPagoPrevioCheck());
                if (Util.esNumero(TextFormat.getTextFormat(x.getImportePago())) && x.getSeleccion().isSelected()) {
                    sumImporte.compareAndSet(sumImporte.get(), sumImporte.get().add(new BigDecimal(TextFormat.getTextFormat(x.getImportePago()))));
                }
            });
            Tributos ta = getTributo(tributoActual);
            // Replaces the stored list with the table contents, so edits and new rows persist
            // under the normalized key.
            pagosPrevios.put(ta, res);
            ControladorFormulario controller
                    = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
            CasillaGenerica cg = null;
            // IGV goes to box C185, any income regime to C317 and IVAP to C342. Other tributes set
            // no box, and cg stays null.
            if (tributoActual.toString().compareToIgnoreCase(Tributos.TRIBUTO_IGV.toString()) == 0) {
                cg = OperacionCasilla.getCasillaGenerica("C185");
                controller.getTxt_casilla_185().setText(sumImporte.get() + "");
            } else if (esRenta(tributoActual.toString())) {
                cg = OperacionCasilla.getCasillaGenerica("C317");
                controller.getTxt_casilla_317().setText(sumImporte.get() + "");
            } else if (tributoActual.toString().compareToIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) == 0) {
                cg = OperacionCasilla.getCasillaGenerica("C342");
                controller.getTxt_casilla_342().setText(sumImporte.get() + "");
            }
            // Runs after the box text is set, so the recalculation of DETERMINACION_DEUDA works on
            // the new total.
            controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
            // The dialog closes before the length check, so an oversized total is only logged and
            // stays in the box.
            Logica.closePopDialogoPrincipal();
            if (cg != null) {
                if (cg.getwS_DefinicionCasilla() != null) {
                    if (cg.getwS_DefinicionCasilla().getValLonMax() != null) {
                        if (sumImporte.get() != null) {
                            // For example, with a maximum length of "6" and a total of 1234.56,
                            // the text "1234.56" has 7 characters, so the warning is logged.
                            if (Util.esNumero(cg.getwS_DefinicionCasilla().getValLonMax()) && new BigDecimal(cg.getwS_DefinicionCasilla().getValLonMax()).intValueExact() < sumImporte.get().toString().length()) {
                                LOGGER.warn("EL MONTO [" + sumImporte.get() + "] QUE INTENTA INGREGAR A LA CASILLA [" + cg.getwS_DefinicionCasilla().getStrCasilla() + "] DE PAGOS PREVIOS, excede el tamaño de [" + cg.getwS_DefinicionCasilla().getValLonMax() + "]");
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the tribute text, ignoring case, against the seven income-regime constants.
     */
    private boolean esRenta(String tributo) {
        return tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString()) == 0
                || tributo.compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) == 0;

    }

    /**
     * Recomputes the boxes from the stored lists, not from the table. Tributes with no stored list
     * leave their box untouched.
     */
    public void calcularSumatoriaPagosPrevios(boolean dolares, Tributos... tributos) {
        if (tributos != null) {
            for (Tributos tri : tributos) {
                if (dolares) {
                    // In dollars the entry is set to null and the box to zero, so the block below
                    // is skipped. A later setPagosPrevios reloads the data, because get returns
                    // null for that key.
                    pagosPrevios.put(getTributo(tri), null);
                    setValorCasilla(tri, BigDecimal.ZERO);
                }
                if (pagosPrevios.get(getTributo(tri)) != null) {
                    AtomicReference<BigDecimal> sumImporte = new AtomicReference<>(BigDecimal.ZERO);
                    // Only ticked payments count, and an amount that is not numeric adds zero. For
                    // example, ticked amounts "100.50", "abc" and "20" give 120.50.
                    pagosPrevios.get(getTributo(tri)).stream().filter(x -> x.isSeleccion()).forEach(x -> {
                        BigDecimal val = BigDecimal.ZERO;
                        if (Util.esNumero(x.getImportePago())) {
                            val = new BigDecimal(x.getImportePago());
                        }
                        sumImporte.set(sumImporte.get().add(val));
                    });
                    setValorCasilla(tri, sumImporte.get());
                }
            }
        }
    }

    /**
     * Uses the same tribute-to-box mapping as sumarCasillaSeleccionados. For any other tribute,
     * nothing is written.
     */
    private void setValorCasilla(Tributos tributos, BigDecimal sumImporte) {
        ControladorFormulario controller
                = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        if (tributos.toString().compareToIgnoreCase(Tributos.TRIBUTO_IGV.toString()) == 0) {
            controller.getTxt_casilla_185().setText(sumImporte.toString());
        } else if (esRenta(tributos.toString())) {
            controller.getTxt_casilla_317().setText(sumImporte.toString());
        } else if (tributos.toString().compareToIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) == 0) {
            controller.getTxt_casilla_342().setText(sumImporte.toString());
        }
    }

    /**
     * Looks up the main form controller again on each call instead of keeping a reference.
     */
    private ControladorFormulario getControladorFormulario() {
        return (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
    }
}
