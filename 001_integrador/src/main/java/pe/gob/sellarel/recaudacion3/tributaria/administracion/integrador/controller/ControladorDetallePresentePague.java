/*
 * Shows a payment-detail window built from the forms the tray-checker thread has read.
 * cargarInformacion parses each tray entry's JSON into a form, adds the amounts of any attached
 * boletas to the form's own amount, and lists one row per form. It then shows a grand total
 * rounded to two decimals, the user's RUC and the bank passed in. On any error, limpiarDetalle
 * resets the window and disables accepting. Accept and cancel both go through cerrar, but accept
 * also shows a paid message and asks the factory's ControladorPresentePague to start the
 * constancia for a value payment.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.JsonSyntaxException;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BandejaAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorDetallePresentePague extends Controlador {

    private static final Logger LOGGER = Logger.getLogger(ControladorDetallePresentePague.class);

    @FXML
    private VBox contenedorDetalle;

    @FXML
    private Button botonAceptar;

    @FXML
    private Button botonCancelar;

    @FXML
    private Label lblTitulo, lblRUC, lblTotal, lblBanco, lblItemBanco;

    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

    public void iniciarInterfaz() {
        lblTitulo.setText(funcionesAuxilares.getTextoBundle("TEXTO_PASARELA_PAGO"));
        botonAceptar.setText(funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"));
        botonCancelar.setText(funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"));
        lblItemBanco.setText(funcionesAuxilares.getTextoBundle("TEXTO_BANCO"));
    }

    
    /**
     * Rebuilds the list from the tray read by the tray-checker thread. On any failure the error is
     * logged, the rows and the total, RUC and bank labels are cleared, and accepting is disabled.
     */
    public void cargarInformacion(String banco) {
        try {
            contenedorDetalle.getChildren().clear();
            // Running grand total, starting at zero; each form's total is added to it after its
            // row is built.
            BigDecimal bd = new BigDecimal(0);
            HiloVerificadorBandeja vb = (HiloVerificadorBandeja) funcionesAuxilares.getImplementadorHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
            for (Map.Entry<Integer, BandejaAux> ele : vb.getBandejaLeida().entrySet()) {
                FormularioBodyAux cont = Constantes.MANEJADOR_JSON.fromJson(ele.getValue().getBandeja().getArc_contenido(), FormularioBodyAux.class);
                BigDecimal tot;
                // The form's own amount is the starting point. For example, a form for 100.00 with
                // boletas of 20 and 5 gives a row total of 125.00.
                tot = cont.getFormularioBody().getMtoPag();
                if (cont.getFormularioBody().getBoletas() != null && !cont.getFormularioBody().getBoletas().isEmpty()) {
                    for (BoletaBodyAux bol : cont.getBoletas()) {
                        tot = tot.add(new BigDecimal(bol.getBoletaBody().getMtoPag()));
                    }
                }
                // A row shows the name, the currency symbol and the unscaled form total; only the
                // grand total below is rounded.
                contenedorDetalle.getChildren().add(getElemento(cont.getNombreFormulario() + " " + cont.getSimboloMoneda() + " " + tot));
                bd = bd.add(tot);
            }
            // Rounds half up to cents, so a sum of 12.005 is shown as 12.01.
            bd = bd.setScale(2, RoundingMode.HALF_UP);
            lblTotal.setText(bd + "");
            lblRUC.setText(VariablesGlobales.getDatosUsuario().getRUC());
            lblBanco.setText(banco);
            // Accept is enabled only once every entry has parsed and the labels are filled; the
            // catch paths leave it disabled.
            botonAceptar.setDisable(false);
        } catch (JsonSyntaxException e) {
            LOGGER.error("NO SE PUDO CARGAR LA INFORMACION:" + Util.getStackTraceFromException(e));
            limpiarDetalle();
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO CARGAR LA INFORMACION:" + Util.getStackTraceFromException(e));
            limpiarDetalle();
        }
    }

    
    /**
     * Builds one wrapping 12-point row label for the detail list.
     */
    private Label getElemento(String texto) {
        Label lbl = new Label(texto);
        lbl.setWrapText(true);
        lbl.setFont(new Font(12));
        return lbl;
    }

    private void limpiarDetalle() {
        contenedorDetalle.getChildren().clear();
        lblTotal.setText("");
        lblRUC.setText("");
        lblBanco.setText("");
        botonAceptar.setDisable(true);
    }

    
    /**
     * The window is closed and the message shown before the constancia starts. A failure while
     * starting the constancia is only logged, so the user has already seen the paid message.
     */
    @FXML
    public void funcionAceptar() {
        cerrar();
        FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_PAGADO.getDescripcion(),
                IconoMensaje.INFO, null);
        try {
            ControladorPresentePague controladorPresentePague = ControllerFactory.getControladorPresentePague();
            controladorPresentePague.iniciarConstancia(TipoPago.PAGO_VALOR);
        } catch (Exception e) {
            LOGGER.error("ERROR AL ACEPTAR LA OPCION:" + Util.getStackTraceFromException(e));
        }
    }

    
    @FXML
    public void funcionCancelar() {
        cerrar();
    }

    private void cerrar() {
        // Clears the scene held for the detail view before the stage itself is closed.
        funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE_DETALLE).setEscenario(null);
        Stage escena = (Stage) this.botonCancelar.getScene().getWindow();
        escena.close();
    }
}
