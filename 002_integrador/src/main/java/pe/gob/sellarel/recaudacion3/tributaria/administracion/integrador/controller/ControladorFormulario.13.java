package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracionFormatoCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaDecimalFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * JavaFX controller for the form: fills the boxes from the summary, from prior payments and from
 * assistant values, and searches the node tree for text fields.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private TextField txt_casilla_100;
    @FXML
    private TextField txt_casilla_102;
    @FXML
    private TextField txt_casilla_101;
    @FXML
    private TextField txt_casilla_103;
    @FXML
    private TextField txt_casilla_108;
    @FXML
    private TextField txt_casilla_342;
    @FXML
    private TextField txt_casilla_317;
    @FXML
    private TextField txt_casilla_185;
    @FXML
    private TextField txt_casilla_340;
    @FXML
    private TextField txt_casilla_122;
    @FXML
    private TextField txt_casilla_120;
    @FXML
    private TextField txt_casilla_114;
    @FXML
    private TextField txt_casilla_113;
    @FXML
    private TextField txt_casilla_107;
    @FXML
    private TextField txt_casilla_109;
    @FXML
    private TextField txt_casilla_105;
    @FXML
    private TextField txt_casilla_106;
    @FXML
    private TextField txt_casilla_116;
    @FXML
    private TextField txt_casilla_119;
    @FXML
    private TextField txt_casilla_115;
    @FXML
    private TextField txt_casilla_117;
    @FXML
    private TextField txt_casilla_341;

    private int int_casilla889;

    /**
     * Copies the summary amounts into the text fields through valorNotNull. Both branches write
     * the same set of fields.
     */
    private void pintarResumenCasilla() {
        if (int_casilla889 == 2) {
            txt_casilla_100.setText(valorNotNull(getResumenCasillaContenido().getMtoCas100()));
            txt_casilla_101.setText(valorNotNull(getResumenCasillaContenido().getMtoCas101()));
            txt_casilla_102.setText(valorNotNull(getResumenCasillaContenido().getMtoCas102()));
            txt_casilla_103.setText(valorNotNull(getResumenCasillaContenido().getMtoCas103()));
            txt_casilla_105.setText(valorNotNull(getResumenCasillaContenido().getMtoCas105()));
            txt_casilla_106.setText(valorNotNull(getResumenCasillaContenido().getMtoCas106()));
            txt_casilla_109.setText(valorNotNull(getResumenCasillaContenido().getMtoCas109()));
            txt_casilla_340.setText(valorNotNull(getResumenCasillaContenido().getMtoCas340()));
            txt_casilla_341.setText(valorNotNull(getResumenCasillaContenido().getMtoCas341()));
            txt_casilla_107.setText(valorNotNull(getResumenCasillaContenido().getMtoCas107()));
            txt_casilla_108.setText(valorNotNull(getResumenCasillaContenido().getMtoCas108()));
            txt_casilla_113.setText(valorNotNull(getResumenCasillaContenido().getMtoCas113()));
            txt_casilla_114.setText(valorNotNull(getResumenCasillaContenido().getMtoCas114()));
            txt_casilla_115.setText(valorNotNull(getResumenCasillaContenido().getMtoCas115()));
            txt_casilla_116.setText(valorNotNull(getResumenCasillaContenido().getMtoCas116()));
            txt_casilla_117.setText(valorNotNull(getResumenCasillaContenido().getMtoCas117()));
            txt_casilla_119.setText(valorNotNull(getResumenCasillaContenido().getMtoCas119()));
            txt_casilla_120.setText(valorNotNull(getResumenCasillaContenido().getMtoCas120()));
            txt_casilla_122.setText(valorNotNull(getResumenCasillaContenido().getMtoCas122()));
        } else {
            txt_casilla_100.setText(valorNotNull(getResumenCasillaContenido().getMtoCas100()));
            txt_casilla_101.setText(valorNotNull(getResumenCasillaContenido().getMtoCas101()));
            txt_casilla_102.setText(valorNotNull(getResumenCasillaContenido().getMtoCas102()));
            txt_casilla_103.setText(valorNotNull(getResumenCasillaContenido().getMtoCas103()));
            txt_casilla_105.setText(valorNotNull(getResumenCasillaContenido().getMtoCas105()));
            txt_casilla_106.setText(valorNotNull(getResumenCasillaContenido().getMtoCas106()));
            txt_casilla_109.setText(valorNotNull(getResumenCasillaContenido().getMtoCas109()));
            txt_casilla_340.setText(valorNotNull(getResumenCasillaContenido().getMtoCas340()));
            txt_casilla_341.setText(valorNotNull(getResumenCasillaContenido().getMtoCas341()));
            txt_casilla_107.setText(valorNotNull(getResumenCasillaContenido().getMtoCas107()));
            txt_casilla_108.setText(valorNotNull(getResumenCasillaContenido().getMtoCas108()));
            txt_casilla_113.setText(valorNotNull(getResumenCasillaContenido().getMtoCas113()));
            txt_casilla_114.setText(valorNotNull(getResumenCasillaContenido().getMtoCas114()));
            txt_casilla_115.setText(valorNotNull(getResumenCasillaContenido().getMtoCas115()));
            txt_casilla_116.setText(valorNotNull(getResumenCasillaContenido().getMtoCas116()));
            txt_casilla_117.setText(valorNotNull(getResumenCasillaContenido().getMtoCas117()));
            txt_casilla_119.setText(valorNotNull(getResumenCasillaContenido().getMtoCas119()));
            txt_casilla_120.setText(valorNotNull(getResumenCasillaContenido().getMtoCas120()));
            txt_casilla_122.setText(valorNotNull(getResumenCasillaContenido().getMtoCas122()));
        }
    }

    /**
     * Does nothing unless the period data, its result and the payments map are all present; only
     * the listed tax keys with a non-null list are read.
     */
    private void llenarPagosPreviosCasilla() {
        if (getDatosPeriodo() != null
                && getDatosPeriodo().getResultado() != null
                && getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
            //------------------------------ REGIMEN RENTA ---------------------------//
            AtomicReference<List<WSPagosPrevios>> pagosRenta = new AtomicReference(new ArrayList<WSPagosPrevios>());
            //------------------------------------------------------------------------//
            getDatosPeriodo().getResultado().getListPagosPrevios().entrySet().stream().filter(x
                    -> (x.getKey().equals(Tributos.TRIBUTO_IGV.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
                            || x.getKey().equals(Tributos.TRIBUTO_IVAP.toString())) && x.getValue() != null).forEach(x -> {
                // Summed as double, so the text is Java's double format: 100.5 plus 49.5 shows
                // "150.0". For income regimes the sum is computed but not used.
                double val1 = x.getValue().stream().mapToDouble(v -> v.getMtoPag().doubleValue()).sum();
                Tributos tbt = null;
                boolean esRenta = false;
                if (x.getKey().equals(Tributos.TRIBUTO_IGV.toString())) {
                    tbt = Tributos.TRIBUTO_IGV;
                    txt_casilla_185.setText(val1 + "");
                } else if (x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
                        || x.getKey().equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
                    // SUMAR RENTA
                    pagosRenta.get().addAll(x.getValue());
                    esRenta = true;
                } else if (x.getKey().equals(Tributos.TRIBUTO_IVAP.toString())) {
                    tbt = Tributos.TRIBUTO_IVAP;
                    txt_casilla_342.setText(val1 + "");
                }
                // IGV and IVAP each push their own list to the same box 185 dialog controller; a
                // failure there is logged and the loop goes on with the next tax.
                if (!esRenta) {
                    try {
                        CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                        controller.setPagosPrevios(x.getValue(), tbt);
                        controller.llenarTabla_PagosPrevios();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                }
            });
            // RENTA
            if (!pagosRenta.get().isEmpty()) {
                try {
                    // BigDecimal addition keeps exact cents for the income total; AtomicReference
                    // only lets the lambda update the running sum.
                    AtomicReference<BigDecimal> val = new AtomicReference<>(BigDecimal.ZERO);
                    pagosRenta.get().stream().forEach(x -> {
                        val.set(val.get().add(x.getMtoPag()));
                    });
                    
                    // AtomicReference.toString prints the held value, so 100.50 plus 49.50 shows
                    // "150.00".
                    txt_casilla_317.setText(val.toString());
                    CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                    // Every income regime is merged into one list and handed to the dialog once,
                    // always tagged as TRIBUTO_REGIMEN_GENERAL, whichever regimes were present.
                    controller.setPagosPrevios(pagosRenta.get(), Tributos.TRIBUTO_REGIMEN_GENERAL);
                    controller.llenarTabla_PagosPrevios();
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }
        }
    }

    /**
     * Setea los valores obtenidos del asistente en los componentes de texto.
     *
     * @param wS_Hcasilla
     */
    private void setearValorEnCasillaAsistente(WSHistoricoDeclaracionFormatoCasilla wS_Hcasilla) {
        try {
            // The key is "C" plus the box number, e.g. box 100 looks up "C100"; only boxes whose
            // listener is a CasillaDecimalFormatListener get written, all others are left
            // untouched.
            CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C" + wS_Hcasilla.getCasillasFormularioPK().getNumCas());
            String res = wS_Hcasilla.getDesValcas();
            if (cas != null && cas.getEvento() != null && cas.getEvento() instanceof CasillaDecimalFormatListener) {
                TextField textField = (TextField) cas.getControlCasilla();
                // Zero is tested with compareTo, not equals, so "0", "0.00" and "0.0" all count as
                // zero; an editable field then shows blank instead of a formatted zero, while
                // read-only fields keep the formatted zero.
                if (textField.isEditable() && Util.esNumero(res) && new BigDecimal(res).compareTo(BigDecimal.ZERO) == 0) {
                    res = "";
                } else {
                    res = ((CasillaDecimalFormatListener) cas.getEvento()).formatearTexto(res);
                }
                textField.setText(res);
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Busca el componente especificado de manera recursiva sobre un Nodo
     * contenedor.
     *
     * @param contenedor
     * @param buscar
     */
    private boolean buscarExistenciaComponente(Node contenedor, Node buscar) {
        try {
            if (contenedor != null) {

                // Only Pane subclasses are searched; other containers are treated as leaves and
                // never match.
                if (contenedor instanceof Pane) {
                    Pane panelContenedor = ((Pane) contenedor);
                    for (Node tempNodo : panelContenedor.getChildren()) {
                        // Returning at once stops the scan of the remaining siblings.
                        if (buscarExistenciaComponente(tempNodo, buscar)) {// se cumplio la condicion.
                            return true;
                        }
                    }

                } else if (contenedor instanceof TextField) {// encontro el objeto TextField.
                    // A TextField with a null id, or a null target, throws here; the error is
                    // logged and that branch counts as not found.
                    if (contenedor.getId().equalsIgnoreCase(buscar.getId())) {
                        return true;
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return false;
    }
}
