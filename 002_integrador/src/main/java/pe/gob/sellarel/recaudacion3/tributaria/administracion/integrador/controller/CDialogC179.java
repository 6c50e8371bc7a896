/*
 * Controls the popup that builds box 179 from two amounts: box 686, which the user types, and box
 * 687, which is read-only here. Both fields pass their text through Util.redondearDecimalAentero
 * whenever the text changes or focus changes. On accept, the retention bean and the box 687 dialog
 * controller exchange file name, total and rows, depending on that controller's confirmaArchivoR
 * flag. The sum of both boxes is then written into box 179 of the main form controller, and that
 * form's debt expressions are re-run before the popup closes. setData fills box 686 only once,
 * until restaturarVentana clears editado.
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.RetencionesBean;

public class CDialogC179 extends Controlador implements FuncionalidadPercepcionesRetenciones {
    
    private static final Logger LOGGER = Logger.getLogger(CDialogC179.class);

    /**
     * Box 686 is editable and is copied into the bean on accept; box 687 is set non-editable in
     * initialize, so its text changes only through setText.
     */
    @FXML
    TextField txt_casilla_686, txt_casilla_687;

    /**
     * Guards setData: once true, later setData calls leave box 686 untouched until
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

    /**
     * Retention data shared with the box 687 dialog; when null, btnAceptar179 skips all bean and
     * file synchronisation and only recomputes box 179.
     */
    private RetencionesBean retencionesBean;

    public TextField getTxt_casilla_686() {
        return txt_casilla_686;
    }

    public TextField getTxt_casilla_687() {
        return txt_casilla_687;
    }

    public RetencionesBean getRetencionesBean() {
        return retencionesBean;
    }

    public void setRetencionesBean(RetencionesBean retencionesBean) {
        this.retencionesBean = retencionesBean;
    }

    public void iniciarTextos() {
        botonAceptar.setText(AppScreen.getTextoBundle("MENSAJE_ACEPTAR"));
        botonCancelar.setText(AppScreen.getTextoBundle("MENSAJE_SALIR"));
    }

    /**
     * Listeners are attached to both fields, so any later setText on either field, including from
     * setData or btnAceptar179, also passes through the rounding listener.
     */
    public void initialize(URL url, ResourceBundle rb) {

        txt_casilla_687.setAlignment(Pos.CENTER_RIGHT);
        txt_casilla_686.setAlignment(Pos.CENTER_RIGHT);
        
        iniciarTextos();

        txt_casilla_686.focusedProperty().addListener(focoExit(txt_casilla_686));
        txt_casilla_686.textProperty().addListener(focoAdentro(txt_casilla_686));

        txt_casilla_687.focusedProperty().addListener(focoExit(txt_casilla_687));
        txt_casilla_687.textProperty().addListener(focoAdentro(txt_casilla_687));
        txt_casilla_687.setEditable(false);

    }

    /**
     * Fires on both focus gain and focus loss, since newValue is not checked; non-empty formatted
     * text is replaced by its rounded form, and any exception, such as one from unparsable text,
     * leaves "0" in the field and logs the stack trace.
     */
    private ChangeListener<Boolean> focoExit(TextField elemento) {
        return ((ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) -> {
            try {
                if (TextFormat.getTextFormat(elemento) != null && !TextFormat.getTextFormat(elemento).isEmpty()) {
                    elemento.setText(Util.redondearDecimalAentero(TextFormat.getTextFormat(elemento)).toString());
                }
            } catch (Exception e) {
                elemento.setText("0");
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        });
    }

    /**
     * Runs on every text change: null or empty text becomes "", otherwise the new text is rounded
     * and written back; on failure the field shows "0".
     */
    private ChangeListener<String> focoAdentro(TextField elemento) {
        return ((observable, oldValue, newValue) -> {
            try {
                if (newValue == null || newValue.isEmpty()) {
                    elemento.setText("");
                } else {
                    elemento.setText(Util.redondearDecimalAentero(newValue).toString());
                }
            } catch (Exception e) {
                elemento.setText("0");
                LOGGER.error(Util.getStackTraceFromException(e));
            }

        });
    }

    /**
     * Exposes box 686 as the field that the FuncionalidadPercepcionesRetenciones contract works
     * on.
     */
    @Override
    public TextField getCasillaFormato() {
        return txt_casilla_686;
    }

    /**
     * Cancel path: the main form's box 179 file state is reset through resetArchivos179 before the
     * popup closes, and box 179 itself is not recomputed.
     */
    @FXML
    public void closeDialog179() {
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        controller.resetArchivos179();
        cerrarVentana();
    }

    private void cerrarVentana() {
        Logica.closePopDialogoPrincipal();
    }

    /**
     * Re-arms setData so that its next call can write box 686 again.
     */
    @Override
    public void restaturarVentana() {
        editado = false;
    }

    /**
     * Example: setData("500") then setData("700") leaves "500"; after restaturarVentana,
     * setData("700") writes "700".
     */
    public void setData(String valor686) {

        if (!editado) {
            txt_casilla_686.setText(valor686);
            editado = true;
        }

    }

    public void habilitarCasilla() {
        txt_casilla_686.setDisable(false);
    }

    /**
     * Opens the box 686 view as a popup and requests focus on its root so that keyboard input goes
     * to that view.
     */
    @FXML
    public void openCasilla686() {
        AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_686).getRoot();
        Logica.openPopDialogoPrincipal2(root);
        root.requestFocus();

    }

    /**
     * Both label getters look up the box 687 dialog controller through AppScreen on each call and
     * return one of its labels as it stands.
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

    @FXML
    public void btnAceptar179() {

        // The main form controller is fetched before the null check because box 179 is written
        // even when no bean is set.
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        if (retencionesBean != null) {

            // -2. Almacena el valor del importe retenido (686) en los datos de retenciones
            if (TextFormat.getTextFormat(txt_casilla_686) != null && !TextFormat.getTextFormat(txt_casilla_686).equals("")) {
                retencionesBean.setCasilla686(TextFormat.getTextFormat(txt_casilla_686));
            }

            // -1. Almacena los datos del archivo de retenciones de la otra ventana   
            // Verifica si el archivo cargado en la ventana modal, no sea el mismo. Si es el mismo entonce debe recuperar los datos antiguos.
            CDialogC687 c687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
            // A false flag means no new file was confirmed in the box 687 dialog, so its temporary
            // fields are refilled from the bean and any unconfirmed load is discarded.
            if (!c687.confirmaArchivoR) {
                c687.nombreArchivoR_Temp = retencionesBean.getNombreArchivo();
                c687.montoCompRetencionTemp = (retencionesBean.getMontoTotal());
                c687.listaArchivoR_Temp = (retencionesBean.getData());

            } else {
                // 1. Almacena el nombre del archivo
                retencionesBean.setNombreArchivo(c687.nombreArchivoR_Temp);

                // 2. Almacena el Monto del comprobante
                retencionesBean.setMontoTotal(c687.montoCompRetencionTemp);

                // 3. Guarda los datos del archivo
                retencionesBean.setData(c687.listaArchivoR_Temp);

                // Both the field and the bean's 686 value are reset to "0" when a new file is
                // confirmed.
                if (!TextFormat.getTextFormat(txt_casilla_686).equals("")) {
                    txt_casilla_686.setText("0");
                    retencionesBean.setCasilla686("0");
                }
                // Regresa a la normalidad
                c687.confirmaArchivoR = false;
            }

        }

        //Carga el valor a la casilla 179
        if ((txt_casilla_686.getText() != null && !txt_casilla_686.getText().isEmpty()) || (txt_casilla_687.getText() != null && !txt_casilla_687.getText().isEmpty())) {
            BigDecimal c686;
            BigDecimal c687;
            if (TextFormat.getTextFormat(txt_casilla_686) != null && TextFormat.getTextFormat(txt_casilla_686).trim().length() > 0) {
                c686 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_686));
            } else {
                // An empty field counts as zero, so only the other box contributes to the sum.
                c686 = new BigDecimal(0.0);
            }
            if (TextFormat.getTextFormat(txt_casilla_687) != null && TextFormat.getTextFormat(txt_casilla_687).trim().length() > 0) {
                c687 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_687));
            } else {
                c687 = new BigDecimal(0.0);
            }

            // The sum is first rounded to one decimal with HALF_UP, then Math.round yields a whole
            // number: 1200 and 350.45 give 1550.45, then 1550.5, then 1551.
            BigDecimal suma = c686.add(c687).setScale(1, RoundingMode.HALF_UP);
            // compareTo ignores scale, so a sum of 0.0 also takes this branch and writes "0".
            if (suma.compareTo(BigDecimal.ZERO) == 0) {
                controller.getTxt_casilla_179().setText("0");
            } else {
                controller.getTxt_casilla_179().setText(Long.toString(Math.round(suma.doubleValue())));
            }

        } else {
            controller.getTxt_casilla_179().setText("");
        }

        // Runs after box 179 is written, so the main form's DETERMINACION_DEUDA expressions are
        // evaluated with the new value; the popup is closed only afterwards.
        controller.ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA);
        cerrarVentana();
    }

}
