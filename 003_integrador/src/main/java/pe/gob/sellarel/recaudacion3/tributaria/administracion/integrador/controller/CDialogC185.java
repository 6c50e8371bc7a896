/*
 * Keeps the prior-payment lists for several tax types and shows the list of the current type in an
 * editable table whose selected amounts fill one box of the main form. setPagosPrevios sets the
 * current tax type and loads its list once from service records. llenarTabla_PagosPrevios copies
 * that list into the table. sumarCasillaSeleccionados checks the rows the user added, stores the
 * table back into the map and writes the sum of the selected amounts.
 * calcularSumatoriaPagosPrevios recomputes the same boxes from the map without the table. The map,
 * the current tax type and the table's backing list are the state these methods share.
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagosPreviosProperty;

public class CDialogC185 extends Controlador
{

    private static final Logger LOGGER = Logger.getLogger(CDialogC185.class);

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

    /**
     * Backing list of the table. Once the table has been given this list, clearing the table's
     * items empties this same list.
     */
    private final ObservableList<PagosPreviosProperty> pagosPreviosData = FXCollections.observableArrayList();

    /**
     * Prior payments per tax type, kept in insertion order. An absent key or a key mapped to null
     * means the list is reloaded on the next setPagosPrevios call.
     */
    private final Map<Tributos, List<PagoPrevioCheck>> pagosPrevios = new LinkedHashMap<>();

    /**
     * Tax type currently shown. It is set only by setPagosPrevios, and new rows, the fill and the
     * sum all depend on it.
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
     * Form codes a user-added row may carry. Both "0621" and "621" are listed, so either spelling
     * passes validation.
     */
    private final String[] listaFormulariosPermitidos={"1052","1252","1260","1661","1672","1663","1662","0621","621"};

    public void iniciarTextos()
    {
        btnAgregaPago.setText(AppScreen.getTextoBundle("MENSAJE_AGREGAR_PAGO"));
        botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
        botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));

    }

    public void initialize(URL location, ResourceBundle resources)
    {
        idCasillaColumn.setCellValueFactory(cellData -> cellData.getValue().idCasillaProperty());
        formularioColumn.setCellValueFactory(new PropertyValueFactory("formulario"));
        numOrdenColumn.setCellValueFactory(new PropertyValueFactory("numOrden"));
        codTribuColumn.setCellValueFactory(cellData -> cellData.getValue().codTribuProperty());
        fechPresColumn.setCellValueFactory(new PropertyValueFactory("fechPres"));
        importePagoColumn.setCellValueFactory(new PropertyValueFactory("importePago"));
        seleccionColumn.setCellValueFactory(new PropertyValueFactory("seleccion"));

        // The id column is bound to zero width, which hides it while the row id stays in the
        // model. The other columns take 90% of the table width in total.
        idCasillaColumn.prefWidthProperty().bind(pagosPreviosTable.widthProperty().multiply(0));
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

        iniciarTextos();
        // Removing the selection model turns off row selection. Rows are marked through their
        // seleccion control instead.
        pagosPreviosTable.setSelectionModel(null);

    }

    /**
     * Dropping the entry makes the next setPagosPrevios call for this tax type load the service
     * list again.
     */
    public void limpiarPagosPrevios(Tributos tributo)
    {
        if (pagosPrevios.get(tributo) != null)
        {
            pagosPrevios.remove(tributo);
        }

    }

    @FXML
    public void agregarPago()
    {
        // A new row has id "-1", which validarNuevasFilas uses to tell user-added rows from loaded
        // ones. It starts with an empty form code, order 0, today's date, amount "0" and is
        // selected. tributoActual must already be set, or this throws.
        pagosPreviosData.add(new PagoPrevioCheck("-1", "", 0L, tributoActual.toString(),
                FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(new Date()), "0", true, null)
                        .toPagosPreviosProperty());
    }

    public void reiniciarElementos()
    {
        try
        {
            pagosPrevios.clear();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Always makes the tax type current, but loads rows only when the map has no list for it yet,
     * so later calls keep earlier edits. A null pp leaves an empty list.
     */
    public void setPagosPrevios(List<WSPagosPrevios> pp, Tributos tributo)
    {
        tributoActual = tributo;
        if (pagosPrevios.get(tributo) == null)
        {
            pagosPrevios.put(tributo, new ArrayList<>());
            if (pp != null)
            {
                // Row ids are numbered from 1 in service order.
                AtomicInteger con = new AtomicInteger(1);
                pp.stream().forEach(x ->
                {
                    try
                    {
                        String fechPres = "";
                        if (x.getFecPag() != null)
                        {
                            // The service date is parsed with the timezone pattern and re-written
                            // as dd/MM/yyyy. If it is missing or fails to parse, the date text
                            // stays "".
                            Date fecha = FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE
                                    .convertirFechaToDate(x.getFecPag());
                            if (fecha != null)
                            {
                                fechPres = FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(fecha);
                            }
                        }

                        pagosPrevios.get(tributo).add(new PagoPrevioCheck(con.get() + "",
                                x.getDetallePagosPreviosPK().getCodForPre() + "",
                                x.getDetallePagosPreviosPK().getNumOrdPre(), x.getDetallePagosPreviosPK().getCodTriPag(),
                                fechPres, x.getMtoPag().toString(), true, x));
                        // The counter advances only after a successful add. A record that throws
                        // is logged and skipped without using up a number.
                        con.addAndGet(1);
                    } catch (Exception e)
                    {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }

                });
            }
        }
    }

    /**
     * Sorts the stored list in place by ascending presentation date, so the map itself is
     * reordered. Returns null when the tax type has no entry.
     */
    public List<PagoPrevioCheck> getPagosPrevios(Tributos tributo)
    {
        if (pagosPrevios != null && pagosPrevios.get(tributo) != null && !pagosPrevios.get(tributo).isEmpty())
        {
            Collections.sort(pagosPrevios.get(tributo), (PagoPrevioCheck o1, PagoPrevioCheck o2) ->
            {
                if (o1.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH)
                        .equals(o2.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH)))
                {
                    return 0;
                }

                if (o1.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH)
                        .after(o2.toFechaPresDate(FechasConversor.DDMMYYYY_SLASH)))
                {
                    return 1;
                } else
                {
                    return -1;
                }
            });
        }
        return pagosPrevios.get(tributo);
    }

    public Map<Tributos, List<PagoPrevioCheck>> getTodosPagosPrevios()
    {
        return pagosPrevios;
    }

    /**
     * Replaces the map's contents with the given entries rather than keeping the given map. A null
     * argument leaves the map empty.
     */
    public void setTodosPagosPrevios(Map<Tributos, List<PagoPrevioCheck>> pagosPrevios)
    {
        this.pagosPrevios.clear();
        if (pagosPrevios != null)
            this.pagosPrevios.putAll(pagosPrevios);
    }

    @FXML
    public void closeDialog()
    {
        Logica.closePopDialogoPrincipal();
    }

    /**
     * Rebuilds the table from the current tax type's stored list. If that list is missing, the
     * exception is caught and logged and the table is left empty.
     */
    @FXML
    public void llenarTabla_PagosPrevios()
    {
        try
        {
            elimnarFilasTabla();
            pagosPrevios.get(tributoActual).stream()
                    .forEach((PagoPrevioCheck x) ->
            {
                pagosPreviosData.add(x.toPagosPreviosProperty());
            });
            pagosPreviosTable.setItems(pagosPreviosData);
        } catch (Exception e)
        {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void elimnarFilasTabla()
    {
        pagosPreviosTable.getItems().clear();
    }

    /**
     * Checks only rows with id "-1" that are selected, stopping at the first failure with a
     * warning and returning false. A row passes if it has a form code and an order number, the
     * code is in the allowed list, the form-order pair is new, the date is not after the server
     * date, and the amount is numeric and above zero.
     */
    private boolean validarNuevasFilas()
    {
        if (pagosPreviosData != null)
        {
            // pairs already seen, stored as "|formulario-orden"
            String formularioOrden = "";
            // Uses the server date when there is one and falls back to the local clock otherwise.
            Date fechaPresentacion = AppScreen.FUNCIONES_GENERALES.getFechaServidor();

            if (fechaPresentacion == null)
            {
                fechaPresentacion = new Date();
            }

            for (PagosPreviosProperty ppp : pagosPreviosData)
            {
                if (Objects.equals(ppp.getIdCasilla(), "-1") && ppp.getSeleccion().isSelected())
                {
                    if (!Util.esTextoNoVacio(ppp.getFormularioText()) || !Util.esTextoNoVacio(ppp.getNumOrdenText())
                            || ppp.getFechPresValue() == null
                            || !Util.esNumero(ppp.getImportePago().getText()))
                    {
                        Logica.mostrarMensajeAceptar(
                                AppScreen.getTextoBundle("MENSAJE_ELEMENTOS_OBLIGATORIOS"), IconoMensaje.WARN);
                        return false;
                    } else if (!Arrays.asList(listaFormulariosPermitidos).contains(ppp.getFormularioText()))
                    {
                        Logica.mostrarMensajeAceptar(
                                AppScreen.getTextoBundle("MENSAJE_PAGO_REPETIDO").replaceAll("<formulario>",
                                        ppp.getFormularioText()), IconoMensaje.WARN);
                        return false;
                    } else if ((formularioOrden + "|")
                            .contains("|" + ppp.getFormularioText() + "-" + ppp.getNumOrdenText() + "|"))
                    {
                        // Duplicates are found by searching the seen string with a "|" appended.
                        // After 1052-5 and 0621-7 the text is "|1052-5|0621-7|", so a second
                        // 1052-5 matches "|1052-5|". A pair such as 1052-50 does not match,
                        // because of the closing bar.
                        Logica.mostrarMensajeAceptar(
                                AppScreen
                                        .getTextoBundle("MENSAJE_PAGO_REPETIDO").replaceAll("<pago>",
                                                ppp.getFormularioText() + " - " + ppp.getNumOrdenText()),
                                IconoMensaje.WARN);
                        return false;
                    } else
                    {
                        formularioOrden += "|" + ppp.getFormularioText() + "-" + ppp.getNumOrdenText();
                    }

                    if (Util.convertirLocalDateToDate(ppp.getFechPresValue()).after(fechaPresentacion))
                    {
                        Logica.mostrarMensajeAceptar(AppScreen
                                .getTextoBundle("MENSAJE_FECHA_PAGO_MAYOR_A_ACTUAL")
                                .replaceAll("<fecha>", FechasConversor.DDMMYYYY_SLASH
                                        .convertirFechaToString(Util.convertirLocalDateToDate(ppp.getFechPresValue()))),
                                IconoMensaje.WARN);
                        return false;

                    }

                    // Equality with zero also fails here, so a new row needs a strictly positive
                    // amount.
                    if (new BigDecimal(ppp.getImportePago().getText()).compareTo(BigDecimal.ZERO) <= 0)
                    {
                        Logica.mostrarMensajeAceptar(
                                AppScreen.getTextoBundle("MENSAJE_MONTO_PAGO_MAYOR_0"),
                                IconoMensaje.WARN);
                        return false;
                    }

                }
            }
        }
        return true;
    }

    /**
     * Accept path. It does nothing when validation fails, so the popup stays open for correction.
     */
    @FXML
    public void sumarCasillaSeleccionados()
    {
        if (validarNuevasFilas())
        {
            AtomicReference<BigDecimal> sumImporte = new AtomicReference<>(BigDecimal.ZERO);
            List<PagoPrevioCheck> res = new ArrayList<>();
            pagosPreviosTable.getItems().stream().forEach(x ->
            {
                // Every table row is stored, selected or not, so unselected rows are kept for the
                // next time the dialog opens.
                res.add(x.toPagoPrevioCheck());
                // Only selected rows with a numeric amount add to the BigDecimal total.
                if (Util.esNumero(TextFormat.getTextFormat(x.getImportePago())) && x.getSeleccion().isSelected())
                {
                    sumImporte.compareAndSet(sumImporte.get(), sumImporte.get()
                            .add(new BigDecimal(TextFormat.getTextFormat(x.getImportePago()))));
                }
            });
            // Replaces the stored list for the current tax type with the table contents, including
            // new rows.
            pagosPrevios.put(tributoActual, res);

            ControladorFormulario controller = (ControladorFormulario) AppScreen
                    .getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO)
                    .getController();
            // IGV writes box 185, REGIMEN_GENERAL box 317 and IVAP box 342. Any other tax type
            // writes no box, but the expressions are still re-run.
            if (tributoActual.toString().compareToIgnoreCase(Tributos.TRIBUTO_IGV.toString()) == 0)
            {
                controller.getTxt_casilla_185().setText(sumImporte.get() + "");
            } else
            {
                if (tributoActual.toString().compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString()) == 0)
                {
                    controller.getTxt_casilla_317().setText(sumImporte.get() + "");
                } else if (tributoActual.toString().compareToIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) == 0)
                {
                    controller.getTxt_casilla_342().setText(sumImporte.get() + "");
                }
            }

            controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);

            Logica.closePopDialogoPrincipal();
        }

    }

    /**
     * Recomputes the boxes from the stored lists, without opening the dialog. For example,
     * selected amounts "100" and "50.5" give 150.5. Non-numeric amounts count as 0. A tax type
     * with no stored list leaves its box unchanged.
     */
    public void calcularSumatoriaPagosPrevios(boolean dolares, Tributos... tributos)
    {
        if (tributos != null)
        {

            for (Tributos tri : tributos)
            {
                if (dolares)
                {
                    // In dollar mode the tax type's list is set to null and its box to 0.0. The
                    // check below then skips the sum, and the next setPagosPrevios reloads the
                    // list.
                    pagosPrevios.put(tri, null);
                    setValorCasilla(tri, 0.0);
                }
                if (pagosPrevios.get(tri) != null)
                {
                    AtomicReference<Double> sumImporte = new AtomicReference<>(0.0);
                    pagosPrevios.get(tri).stream()
                            .filter(x -> x.isSeleccion())
                            .forEach(x ->
                    {
                        double val = 0.0;
                        if (Util.esNumero(x.getImportePago()))
                        {
                            val = Double.parseDouble(x.getImportePago());
                        }
                        sumImporte.compareAndSet(sumImporte.get(), val + sumImporte.get());
                    });
                    // The double is written with string concatenation, so whole sums appear with
                    // one decimal, such as 150.0.
                    setValorCasilla(tri, sumImporte.get());
                }
            }

        }
    }

    /**
     * Looks up the main form controller and writes the sum into the box for the given tax type,
     * using the same mapping as the accept path. Other tax types are ignored.
     */
    private void setValorCasilla(Tributos tributos, double sumImporte)
    {
        ControladorFormulario controller = (ControladorFormulario) AppScreen
                .getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO)
                .getController();

        if (tributos.toString().compareToIgnoreCase(Tributos.TRIBUTO_IGV.toString()) == 0)
        {
            controller.getTxt_casilla_185().setText(sumImporte + "");
        } else
        {
            if (tributos.toString().compareToIgnoreCase(Tributos.TRIBUTO_REGIMEN_GENERAL.toString()) == 0)
            {
                controller.getTxt_casilla_317().setText(sumImporte + "");
            } else if (tributos.toString().compareToIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) == 0)
            {
                controller.getTxt_casilla_342().setText(sumImporte + "");
            }
        }
    }

}
