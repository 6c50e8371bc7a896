/*
 * Runs a JavaFX dialog that computes box C380 from boxes 891 and 892 and writes the result into
 * the C380 field that OperacionCasilla looks up. setData fills the two inputs and cacheInformacion
 * takes a snapshot of them, so closeDialog can put that snapshot back when the user cancels.
 * initialize registers both inputs with OperacionCasilla under the keys "891" and "892".
 * btnAceptar runs calcular380, which divides 891 by 892 to four decimals, multiplies by factor
 * when it is set, notifies the form controller, and can close the popup.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.WebServiceFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC380 extends Controlador {

    private final static org.apache.log4j.Logger LOGGER =
            org.apache.log4j.Logger.getLogger(CDialogC380.class);

    private ControladorFormulario controladorFormulario;

    @FXML
    public TextField txt_casilla_891;
    @FXML
    public TextField txt_casilla_892;

    /**
     * Optional multiplier applied after the division; when null, calcular380 writes the plain
     * four-decimal quotient.
     */
    public BigDecimal factor;

    /**
     * Snapshot taken by cacheInformacion; closeDialog writes it back so edits made after the
     * snapshot are discarded on cancel.
     */
    private String val891;
    private String val892;

    @FXML
    private Label lblTextoTituloAsistente;
    @FXML
    private Label lblTextoImpuestoCalculado;
    @FXML
    private Label lblTextoIngresosNetos;
    @FXML
    private Button botonAceptar;
    @FXML
    private Button botonCancelar;


    /**
     * Recibe los datos ingresados en la casilla principal.
     *
     * @param dato      nombre del valor a capturar.
     * @param valor_891 valor de la casilla 891.
     * @param valor_892 valor de la casilla 892.
     */
    public void setData(String dato, String valor_891, String valor_892) {
        // Only the inputs are filled here; C380 is not recalculated until calcular380 runs.
        this.txt_casilla_891.setText(valor_891);
        this.txt_casilla_892.setText(valor_892);
    }

    public void cacheInformacion() {
        val891 = this.txt_casilla_891.getText();
        val892 = this.txt_casilla_892.getText();
    }

    @FXML
    public void closeDialog() {
        // Restores the cached values before closing, so calling cacheInformacion beforehand
        // decides what the fields revert to.
        this.txt_casilla_891.setText(val891);
        this.txt_casilla_892.setText(val892);
        cerrarVentana();
    }

    private void cerrarVentana() {
        Logica.closePopDialogoPrincipal();
    }

    @FXML
    public void btnAceptar() {
        calcular380(true);
    }

    /**
     * Calcula el valor de la casilla 380 acorde a
     * el resultado de operación siguiente:
     * CASILLAS_380 = REDONDEAR(CASILLAS_891/CASILLAS_892);4),
     * multiplicado por el factor cuando este existe.
     * Se debe comparar CASILLAS_892 con 0 = igual
     * verificar si es cero el valor es 1.
     *
     * @param cerrar indica si se cierra la ventana luego del cálculo.
     */
    public void calcular380(boolean cerrar) {
        try {
            // When 891 or 892 is empty the C380 field is cleared and nothing is computed, so the
            // dialog stays open even if cerrar is true.
            if ((txt_casilla_891.getText() == null || txt_casilla_891.getText().isEmpty())
                    || (txt_casilla_892.getText() == null || txt_casilla_892.getText().isEmpty())) {
                // getControlCasilla can return null when no C380 control is registered, so every
                // write to it in this method is guarded.
                if (OperacionCasilla.getControlCasilla("C380") != null)
                    ((TextField) OperacionCasilla.getControlCasilla("C380")).setText("");
            } else {
                // A text that BigDecimal cannot parse throws here, and the catch below logs it,
                // leaving C380 unchanged.
                BigDecimal cas891 = new BigDecimal(TextFormat.getTextFormatNumber(txt_casilla_891));
                BigDecimal cas892 = new BigDecimal(TextFormat.getTextFormatNumber(txt_casilla_892));
                // A zero divisor is replaced by 1 to avoid an ArithmeticException, so 891 = 0 and
                // 892 = 0 yields 0 / 1 = 0.0000.
                if (cas892.compareTo(BigDecimal.ZERO) == 0) {
                    cas892 = new BigDecimal(1);
                }
                // BigDecimal.compareTo returns 1 when 891 exceeds 892; then only an info message
                // appears, nothing is written and the dialog stays open, e.g. 891 = 5 and 892 = 0
                // becomes 5 against 1.
                if (cas891.compareTo(cas892) == 1) {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("EXC001_2"),
                            IconoMensaje.INFO);
                } else {
                    if (factor != null) {
                        // The quotient is rounded before the multiplication, e.g. 1 / 3 = 0.3333,
                        // times factor 2 gives 0.6666, not 0.6667.
                        BigDecimal calculo = cas891
                                .divide(cas892, 4, RoundingMode.HALF_UP)
                                .multiply(factor)
                                .setScale(4, RoundingMode.HALF_UP);
                        if (OperacionCasilla.getControlCasilla("C380") != null)
                            ((TextField) OperacionCasilla.getControlCasilla("C380")).setText(calculo.toString());
                    } else {
                        // Without a factor the result is the rounded quotient, e.g. 2 / 3 = 0.6667
                        // (HALF_UP at four decimals).
                        BigDecimal calculo = cas891
                                .divide(cas892, 4, RoundingMode.HALF_UP)
                                .setScale(4, RoundingMode.HALF_UP);
                        if (OperacionCasilla.getControlCasilla("C380") != null)
                            ((TextField) OperacionCasilla.getControlCasilla("C380")).setText(calculo.toString());
                    }
                    // Focus moves to C380 so the user sees the value just written.
                    if (OperacionCasilla.getControlCasilla("C380") != null)
                        ((TextField) OperacionCasilla.getControlCasilla("C380")).requestFocus();
                    // The form controller is fetched from AppScreen on each call and told to run
                    // its box 312 logic after C380 changes.
                    ControladorFormulario controller = ((ControladorFormulario) (AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController()));
                    controller.funcionalidad_Casilla312(true);
                    // With cerrar false the popup stays open after a successful calculation.
                    if (cerrar) {
                        cerrarVentana();
                    }
                }

            }
        } catch (Exception e) {
            // Any failure in the calculation is only logged; the dialog and C380 keep their
            // current state.
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void iniciarTextos() {
        this.botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
        this.botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // The FXML fields are already injected when initialize runs, so they can be set up here.
        this.txt_casilla_891.setAlignment(Pos.CENTER_RIGHT);
        this.txt_casilla_892.setAlignment(Pos.CENTER_RIGHT);
        this.txt_casilla_891.requestFocus();
        iniciarTextos();

        // The registration lets OperacionCasilla resolve boxes 891 and 892 by code, like it
        // resolves C380.
        OperacionCasilla.putCasillaGenerica(new CasillaGenerica("891", this.txt_casilla_891));
        OperacionCasilla.putCasillaGenerica(new CasillaGenerica("892", this.txt_casilla_892));
        OperacionCasilla.setExpresionesContenidos(WebServiceFactory.getInstance().getExpresiones());
    }

    public ControladorFormulario getControladorFormulario() {
        if (this.controladorFormulario == null) {
            // The form controller is looked up once and then cached in the field.
            this.controladorFormulario = ((ControladorFormulario) (AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController()));
        }
        return this.controladorFormulario;
    }

    public TextField getTxt_casilla_891() {
        return txt_casilla_891;
    }

    public TextField getTxt_casilla_892() {
        return txt_casilla_892;
    }
}
