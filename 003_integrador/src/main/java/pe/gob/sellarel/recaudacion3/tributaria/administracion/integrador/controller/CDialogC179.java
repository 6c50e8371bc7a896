/*
 * Drives a dialog where the user fills box 686 and views box 687, and writes their rounded total
 * into box 179 of the main form. Both fields get two listeners. One fires on focus changes and one
 * on every text edit, and each rewrites the text through Util.redondearDecimalAentero. On accept,
 * the two values are added and written to the form's box 179, the form's DETERMINACION_DEUDA
 * expressions are re-run, and the popup closes. setData fills 686 only once until
 * restaturarVentana clears the editado flag, so callers should reset before loading new data.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXML;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionalidadPercepcionesRetenciones;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class CDialogC179 extends Controlador implements FuncionalidadPercepcionesRetenciones {

    private static final Logger LOGGER = Logger.getLogger(CDialogC179.class);

    @FXML
    TextField txt_casilla_686;

    @FXML
    TextField txt_casilla_687;

    /**
     * Guards setData. It is true after the first value is written into 686 and stays true until
     * restaturarVentana sets it back to false.
     */
    private boolean editado;

    @FXML
    private Label lblTextoTituloAsistente;

    @FXML
    private Label lblTituloCasilla;

    @FXML
    private Label lblTituloImporte;

    @FXML
    private Label lblTextoRetencionPeriodo;

    @FXML
    private Label lblTextoRetencionNoDeclarada;

    @FXML
    private Button botonAceptar;

    @FXML
    private Button botonCancelar;

    public TextField getTxt_casilla_686() {
        return txt_casilla_686;
    }

    public TextField getTxt_casilla_687() {
        return txt_casilla_687;
    }

    public void iniciarTextos() {
        botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
        botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
    }

    /**
     * Aligns both fields right, sets the button texts and attaches the formatting listeners to
     * both fields. Box 687 is read-only, so it only changes through code.
     */
    public void initialize(URL url, ResourceBundle rb) {
        txt_casilla_687.setAlignment(Pos.CENTER_RIGHT);
        txt_casilla_686.setAlignment(Pos.CENTER_RIGHT);
        iniciarTextos();
        // The focus listener reformats on both focus gain and focus loss, because it ignores the
        // old and new focus values.
        txt_casilla_686.focusedProperty().addListener(focoExit(txt_casilla_686));
        txt_casilla_686.textProperty().addListener(focoAdentro(txt_casilla_686));
        txt_casilla_687.focusedProperty().addListener(focoExit(txt_casilla_687));
        txt_casilla_687.textProperty().addListener(focoAdentro(txt_casilla_687));
        txt_casilla_687.setEditable(false);
    }

    /**
     * Builds a focus listener that rewrites the field with the rounded form of the value
     * TextFormat.getTextFormat returns for it. If that value is null or empty, the field is left
     * as is.
     */
    private ChangeListener<? super Boolean> focoExit(TextField elemento) {
        return (ChangeListener<Boolean>) (observable, oldValue, newValue) -> {
            try {
                if (TextFormat.getTextFormat(elemento) != null && !TextFormat.getTextFormat(elemento).isEmpty()) {

                    elemento.setText(Util.redondearDecimalAentero(TextFormat.getTextFormat(elemento)).toString());

                }
            } catch (Exception e) {
                // Any failure while rounding, such as non-numeric input, replaces the field text
                // with "0" and logs the stack trace.
                elemento.setText("0");
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        };
    }

    /**
     * Builds a text listener that rounds each new value as it is typed. A null or empty value
     * becomes the empty string rather than "0", so an empty box stays empty.
     */
    private ChangeListener<? super String> focoAdentro(TextField elemento) {
        return (observable, oldValue, newValue) -> {
            try {
                if (newValue != null && !newValue.isEmpty()) {
                    elemento.setText(Util.redondearDecimalAentero(newValue).toString());
                } else {
                    elemento.setText("");
                }
            } catch (Exception e) {
                elemento.setText("0");
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        };
    }

    public TextField getCasillaFormato() {
        return txt_casilla_686;
    }

    /**
     * Cancel path: the main form controller is looked up and told to reset its 179 files before
     * the popup closes, so the form keeps no partial state from this dialog.
     */
    @FXML
    public void closeDialog179() {
        ControladorFormulario controller = (ControladorFormulario) AppScreen
                .getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        controller.resetArchivos179();
        cerrarVentana();
    }

    private void cerrarVentana() {
        Logica.closePopDialogoPrincipal();
    }

    public void restaturarVentana() {
        this.editado = false;
    }

    /**
     * Only the first call after restaturarVentana takes effect. Later calls are ignored, so text
     * the user typed is not overwritten.
     */
    public void setData(String valor686) {
        if (!this.editado) {
            txt_casilla_686.setText(valor686);
            this.editado = true;
        }
    }

    public void habilitarCasilla() {
        txt_casilla_686.setDisable(false);
    }

    /**
     * Opens the box 686 view as a second popup and gives focus to its root pane.
     */
    @FXML
    public void openCasilla686() {
        AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_686).getRoot();
        Logica.openPopDialogoPrincipal2(root);
        root.requestFocus();
    }

    /**
     * Reads the loaded-record label held by the box 687 dialog controller, which it looks up
     * through AppScreen on each call. getValorRegistRechazados does the same for the
     * rejected-record label.
     */
    public Label getValorRegistCargados() {
        CDialogC687 c687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
        return c687.getLblRegistCargados();
    }

    public Label getValorRegistRechazados() {
        CDialogC687 c687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
        return c687.getLblRegistRechazados();
    }

    @FXML
    public void openCasilla687() {
        AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getRoot();
        Logica.openPopDialogoPrincipal2(root);
    }

    /**
     * Accept path: writes the total of 686 and 687 into box 179 of the main form, re-runs the debt
     * section expressions and closes the popup.
     */
    @FXML
    public void btnAceptar179() {
        ControladorFormulario controller = (ControladorFormulario) AppScreen
                .getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

        // Box 179 gets a number only when at least one of the two fields has text. Otherwise it is
        // cleared to "".
        if ((txt_casilla_686.getText() != null && !txt_casilla_686.getText().isEmpty())
                || (txt_casilla_687.getText() != null && !txt_casilla_687.getText().isEmpty())) {

            BigDecimal c686;
            // A blank or whitespace-only value counts as zero, so a total is produced even when
            // only one field is filled.
            if (TextFormat.getTextFormat(txt_casilla_686) != null
                    && TextFormat.getTextFormat(txt_casilla_686).trim().length() > 0) {
                c686 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_686));
            } else {
                c686 = new BigDecimal(0);
            }
            BigDecimal c687;
            if (TextFormat.getTextFormat(txt_casilla_687) != null
                    && TextFormat.getTextFormat(txt_casilla_687).trim().length() > 0) {
                c687 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_687));
            } else {
                c687 = new BigDecimal(0);
            }            
            // The sum is first cut to one decimal with HALF_EVEN and then rounded to a whole
            // number. For example, 12.45 + 0 becomes 12.4 and then 12, and 10.4 + 5.3 = 15.7
            // becomes 16.
            BigDecimal suma = c686.add(c687).setScale(1, RoundingMode.HALF_EVEN);            
            // A zero total is written as "0" rather than cleared, so an explicit zero is kept
            // apart from the empty case.
            if(suma.compareTo(BigDecimal.ZERO) == 0){
                controller.getTxt_casilla_179().setText("0");
            }else{
                controller.getTxt_casilla_179().setText(Long.toString(Math.round(suma.doubleValue())));
            } 

        } else {
            controller.getTxt_casilla_179().setText("");
        }
        controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
        cerrarVentana();
    }

}
