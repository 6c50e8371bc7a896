/*
 * Builds JavaFX nodes for the integrator's screens and wires their handlers to the main and
 * payment controllers. Tray entries are parsed from JSON stored in each tray row and can show one
 * row per boleta. They leave the tray through eliminarElementoBandeja, either from the edit click
 * once the controller confirms the form runs, or from a confirmed delete. Shared static state: one
 * information panel built on the first call and only relabelled afterwards, and a lazily created
 * DAO. The install button records the current form on the controller, which
 * ejecutarInstalacionFormulario later reads, and the continue-to-pay flow does its network work on
 * a background thread, posting view changes back with Platform.runLater.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.sun.jersey.api.client.ClientResponse;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Separator;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Tooltip;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BandejaAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BoletaBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSEntidadFinanciera;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHoraAtencion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSMedioPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorDeclaracionesGeneradas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPresentePague;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ContenedorHilo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoBanco;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloDescargarFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ListaElemetosSeleccionador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ConsumidorServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.EstaticosServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

/**
 * la clase se utiliza para la generacion de codigo. 
 * Su objetivo principal es crear código de forma dinamica.
 */

public class GeneradorCodigo {

    /**
     * Shared logger; the handlers below log the full stack trace as text through
     * Util.getStackTraceFromException instead of passing the exception object.
     */
    private static final Logger LOGGER = Logger.getLogger(GeneradorCodigo.class);
    /**
     * Starts null and is only assigned inside getDatoFormularioDAO, so read it through that
     * getter; the edit click relies on it.
     */
    private static IDatoFormularioDAO datoFormularioDAO;

    /**
     * One information panel for the whole class: built on the first call to
     * generadorInformacionBandeja and kept from then on, with only its label texts changing.
     */
    private static VBox contenedorInfor;
    /**
     * The value labels are fields so that later calls can rewrite their text in place without
     * rebuilding the panel; they stay null until the first call builds contenedorInfor.
     */
    private static Label lblInforFormulario;
    private static Label lblInforPeriodo;
    private static Label lblInforMonto;
    private static Label lblInforTributo;

    /**
     * descripcion de la boleta.
     */
    private final static String DESCRIPCION_BOLETA_PAGO_VIRTUAL = "Boleta de Pago Virtual";
    
    /**
     * Estilo para el contenedor del elemento del menu.
     */
    private final static String ESTILO_ELEMENTO_BANDEJA = "-fx-border-width: 0px 0px 1px 0px; -fx-border-color: #ccc;";

    /**
     * Verifica si la propiedad contenedorInfor se inicia una vez para luego reutilizar en los demas casos.
     * @param controladorPrincipal 
     * @param codFor
     * @param perTri
     * @param mtoPag
     * @param inforTributo
     * @return VBox 
     */
    public static VBox generadorInformacionBandeja(ControladorPrincipal controladorPrincipal, String codFor, String perTri, String mtoPag, String inforTributo) {
        // The first call builds the panel and its eight labels, and every later call takes the
        // else branch and only sets the four value texts. Styling or layout changes made in this
        // branch therefore take effect once per run of the application, not once per call.
        if (contenedorInfor == null) {
            contenedorInfor = new VBox();

            // Anchors of 5 on every side stretch the panel inside an AnchorPane parent; they have
            // an effect only when the caller places it in one.
            AnchorPane.setBottomAnchor(contenedorInfor, 5.0);
            AnchorPane.setTopAnchor(contenedorInfor, 5.0);
            AnchorPane.setLeftAnchor(contenedorInfor, 5.0);
            AnchorPane.setRightAnchor(contenedorInfor, 5.0);
            contenedorInfor.setSpacing(5.0);

            // Each pair is a black caption followed by a value label styled as a blue rounded
            // badge; the order in the addAll below sets the on-screen order: formulario, periodo,
            // tributo, monto.
            Label lblFormulario = new Label("Formulario:");
            lblFormulario.setStyle("-fx-text-fill: black;");
            lblFormulario.setFont(new Font(13));
            VBox.setVgrow(lblFormulario, Priority.ALWAYS);

            lblInforFormulario = new Label(codFor);
            lblInforFormulario.setStyle("-fx-padding: 3px 5px; -fx-background-color: #337ab7; -fx-border-radius: 10px; -fx-background-radius: 10px;");
            lblInforFormulario.setFont(new Font(12));
            lblInforFormulario.setPadding(new Insets(2, 2, 2, 2));
            VBox.setVgrow(lblInforFormulario, Priority.ALWAYS);

            Label lblPeriodo = new Label("Periodo:");
            lblPeriodo.setStyle("-fx-text-fill: black;");
            lblPeriodo.setFont(new Font(13));
            VBox.setVgrow(lblPeriodo, Priority.ALWAYS);

            lblInforPeriodo = new Label(perTri);
            lblInforPeriodo.setStyle("-fx-padding: 3px 5px; -fx-background-color: #337ab7; -fx-border-radius: 10px; -fx-background-radius: 10px;");
            lblInforPeriodo.setFont(new Font(12));
            lblInforPeriodo.setPadding(new Insets(2, 2, 2, 2));
            VBox.setVgrow(lblInforPeriodo, Priority.ALWAYS);

            Label lblTributo = new Label("Tributo:");
            lblTributo.setStyle("-fx-text-fill: black;");
            lblTributo.setFont(new Font(13));
            VBox.setVgrow(lblTributo, Priority.ALWAYS);

            lblInforTributo = new Label(inforTributo);
            lblInforTributo.setStyle("-fx-padding: 3px 5px; -fx-background-color: #337ab7; -fx-border-radius: 10px; -fx-background-radius: 10px;");
            lblInforTributo.setFont(new Font(12));
            lblInforTributo.setPadding(new Insets(2, 2, 2, 2));
            VBox.setVgrow(lblInforTributo, Priority.ALWAYS);

            Label lblMonto = new Label("Monto:");
            lblMonto.setStyle("-fx-text-fill: black;");
            lblMonto.setFont(new Font(13));
            VBox.setVgrow(lblMonto, Priority.ALWAYS);

            lblInforMonto = new Label(mtoPag);
            lblInforMonto.setStyle("-fx-padding: 3px 5px; -fx-background-color: #337ab7; -fx-border-radius: 10px; -fx-background-radius: 10px;");
            lblInforMonto.setFont(new Font(12));
            lblInforMonto.setPadding(new Insets(2, 2, 2, 2));
            VBox.setVgrow(lblInforMonto, Priority.ALWAYS);

            contenedorInfor.getChildren().addAll(lblFormulario, lblInforFormulario, lblPeriodo, lblInforPeriodo, lblTributo, lblInforTributo, lblMonto, lblInforMonto);

        } else {
            // Reuse path: these labels are non-null here because they are assigned in the same
            // branch that created contenedorInfor.
            lblInforFormulario.setText(codFor);
            lblInforPeriodo.setText(perTri);
            lblInforMonto.setText(mtoPag);
            lblInforTributo.setText(inforTributo);
        }

        // Every call returns the same node, and JavaFX gives a node only one parent, so adding it
        // to another container removes it from the previous one.
        return contenedorInfor;
    }

    /**
     * el metodo se encarga de eliminar elemento de la bandeja.
     * @param controladorPrincipal
     * @param bandeja_eliminar
     * @param contenedorBandeja
     * @param contenidoBandeja
     * @throws Exception 
     */
    private static void eliminarElementoBandeja(ControladorPrincipal controladorPrincipal, BandejaAux bandeja_eliminar, VBox contenedorBandeja, FormularioBodyAux contenidoBandeja) throws Exception {
        //remover de la lectura de bandeja en segundo plano.
        HiloVerificadorBandeja lbf = (HiloVerificadorBandeja) FuncionesAuxilares.INSTANCIA.getImplementadorHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
        // The entry is dropped from the background tray reader's read collection by its tray
        // number, before its node is removed from the view.
        lbf.getBandejaLeida().remove(bandeja_eliminar.getBandeja().getNum_bandeja());

        //elimina de la interfaz
        controladorPrincipal.getContenedorBandeja().getChildren().remove(contenedorBandeja);

        //recalcula los items y el monto del elemento eliminado
        AtomicInteger totalItems = new AtomicInteger(1);
        // Atomic holders are used because the lambda below can only capture effectively final
        // locals. The counter starts at 1, the same as numeroItems in generadorElementoBandeja,
        // which counts the form itself plus each broken-out boleta.
        AtomicReference<BigDecimal> sumaTotal = new AtomicReference<>(BigDecimal.ZERO);

        // Only amounts that Util.esNumero accepts are summed, so a non-numeric mtoPag is skipped
        // instead of making the BigDecimal constructor throw. Every numeric amount, zero included,
        // goes into the sum, but an item is counted only when the amount is positive and
        // numIdReporte is 1. Example: amounts 50, 0 and 30 with numIdReporte 1 give 3 items and
        // 80; with numIdReporte 2 they give 1 item and 80.
        if (contenidoBandeja.getFormularioBody().getBoletas() != null) {
            contenidoBandeja.getFormularioBody().getBoletas().stream()
                    .filter(bol -> Util.esNumero(bol.getMtoPag()))
                    .forEach(bol -> {
                        BigDecimal bd = new BigDecimal(bol.getMtoPag());
                        sumaTotal.set(sumaTotal.get().add(bd));
                        if (bd.compareTo(BigDecimal.ZERO) > 0
                                && contenidoBandeja.getFormularioBody().getNumIdReporte().intValue() == 1) {
                            totalItems.addAndGet(1);
                        }
                    });//boletas iterator
        }
        //agrego al monto total los items.
        controladorPrincipal.agregarBandeja(totalItems.get(), sumaTotal.get());
    }

    /**
     * Oculta la información del tributo dentro de la bandeja.
     * @param controladorPrincipal
     */
    private static void mostrarInformacion(ControladorPrincipal controladorPrincipal) {
        // Hides the panel by delegating with mostrar false, which leaves every other argument
        // unused; each tray item's mouse-exit handler calls it.
        mostrarInformacion(controladorPrincipal, false, null, null, null, null, false);
    }

    /**
     * Muestra la información del tributo dentro de la bandeja.
     * @param controladorPrincipal
     * @param mostrar
     * @param codFor
     * @param perTri
     * @param mtoPag
     * @param inforTributo
     * @param verTributo
     */
    private static void mostrarInformacion(ControladorPrincipal controladorPrincipal, boolean mostrar, String codFor, String perTri, String mtoPag, String inforTributo, boolean verTributo) {
        // When showing, the amount is formatted with Util.formatearMilesEntero before it reaches
        // the controller, and verTributo goes through as the first argument: tray headers pass
        // false and boleta rows pass true. When hiding, only the single-argument variant is
        // called.
        if (mostrar) {
            controladorPrincipal.visibilidadInformacionBandeja(verTributo, codFor, perTri, Util.formatearMilesEntero(mtoPag), inforTributo);
        } else {
            controladorPrincipal.visibilidadInformacionBandeja(false);
        }
    }

    /**
     * Método generadorElementoBandeja.
     * Arquitectura del contenedor principal
     * [-nombreFormulario-][-montoTotal-][-btnEditar-][-btnDeletar-]
     * [-BOLETA 1-][-Monto-]
     * [--BOLETA 2-][-Monto-]
     * [--BOLETA 3-][-Monto-]
     * ...
     * @param controladorPrincipal
     * @param bandeja_eliminar 
     * @return contenedorBandeja elemento de la bandeja  de pagos
     */
    public static VBox generadorElementoBandeja(ControladorPrincipal controladorPrincipal, BandejaAux bandeja_eliminar) {
        // The box is created outside the try so the method always returns a node; if parsing or
        // building fails, the caller gets whatever part was already built, possibly empty, and
        // only a log entry.
        VBox contenedorBandeja = new VBox();

        try {

            // The tray row keeps the form content as JSON in arc_contenido. It is parsed once here
            // and the resulting object is captured by every handler below, so later clicks work on
            // this snapshot and do not read storage again.
            FormularioBodyAux contenidoBandeja = Constantes.MANEJADOR_JSON.fromJson(bandeja_eliminar.getBandeja().getArc_contenido(), FormularioBodyAux.class);

            // numIdReporte selects the layout: 1 gives one row per positive boleta and 0.00 on the
            // header, and any other value gives no rows and the summed amount on the header. The
            // value is unboxed to int here, so a null makes this line throw and the item ends in
            // the catch at the bottom.
            int indicadorDesgloseBoleta = contenidoBandeja.getFormularioBody().getNumIdReporte();

            contenedorBandeja.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            contenedorBandeja.setPadding(new Insets(5, 5, 5, 5));
            contenedorBandeja.setStyle(ESTILO_ELEMENTO_BANDEJA);
            VBox.setVgrow(contenedorBandeja, Priority.ALWAYS);

            HBox contenedorCabecera = new HBox();
            contenedorCabecera.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
            contenedorCabecera.setPrefWidth(200.0);
            contenedorCabecera.setStyle(ESTILO_ELEMENTO_BANDEJA);
            VBox.setVgrow(contenedorCabecera, Priority.ALWAYS);

            // Leaving any part of the item hides the shared information panel, pairing with the
            // mouse-enter handlers on the title and on the boleta labels.
            contenedorBandeja.setOnMouseExited((event) -> {
                mostrarInformacion(controladorPrincipal);
            });

            Label lblTitulo = new Label(contenidoBandeja.getNombreFormulario());
            lblTitulo.setPrefWidth(130.0);
            lblTitulo.setStyle("-fx-text-fill: #494444;");
            lblTitulo.setPadding(new Insets(5, 5, 5, 10));
            lblTitulo.setFont(Font.font(12));

            Label lblPrecio = new Label("");
            lblPrecio.setPrefWidth(70.0);
            lblPrecio.setStyle("-fx-text-fill: #494444;");
            lblPrecio.setWrapText(true);
            lblPrecio.setPadding(new Insets(5, 5, 5, 5));
            lblPrecio.setFont(Font.font(12));

            // Hovering the title shows the form-level code, period and amount; mtoPag is joined to
            // an empty string to make it text, and verTributo is false for the header.
            lblTitulo.setOnMouseEntered((event) -> {
                if (contenidoBandeja.getFormularioBody() != null) {
                    mostrarInformacion(controladorPrincipal, true, contenidoBandeja.getFormularioBody().getCodFor(), contenidoBandeja.getFormularioBody().getPerTri(), contenidoBandeja.getFormularioBody().getMtoPag() + "", TRIBUTO.TRIBUTO_BANDEJA.getValor(), false);
                }
            });

            Label lblBotones_editar = new Label();
            lblBotones_editar.setAlignment(Pos.CENTER);
            lblBotones_editar.setContentDisplay(ContentDisplay.CENTER);

            // The icon is scaled to 15 by 15 keeping its ratio, and pickOnBounds makes a click
            // anywhere inside its bounds count, even on transparent pixels.
            ImageView imgEdit = new ImageView(ConstantesImagenes.getImagenEditar());
            imgEdit.setFitHeight(15.0);
            imgEdit.setFitWidth(15.0);
            imgEdit.setPickOnBounds(true);
            imgEdit.setPreserveRatio(true);
            lblBotones_editar.setGraphic(imgEdit);
            lblBotones_editar.setPadding(new Insets(2.5, 2.5, 2.5, 2.5));
            lblBotones_editar.setCursor(Cursor.HAND);
            // Edit flow: any form already marked as being edited is removed first, then this tray
            // entry and its form are marked EDITANDO and passed to the controller. The entry is
            // removed from the tray only when verificarEjecucionFormulario returns true; otherwise
            // it stays and the edit error is shown.
            lblBotones_editar.setOnMouseClicked((event) -> {
                try {
                    LOGGER.info("EDITANDO BANDEJA...");
                    DatoFormulario datoFormulario = getDatoFormularioDAO().extraerDatoFormularioEditando();

                    LOGGER.info("ya hay una edición? " + (datoFormulario != null));
                    if (datoFormulario != null) {
                        // The earlier editing record is removed from storage before this entry is
                        // marked, so starting an edit here replaces any edit left open.
                        LOGGER.info("dato formulario: " + datoFormulario.getNum_dat_formulario());
                        getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                    }
                    LOGGER.info("BANDEJA: " + bandeja_eliminar.getBandeja().getNum_bandeja());
                    LOGGER.info("DATO FORMULARIO: " + bandeja_eliminar.getBandeja().getNum_dat_formulario());
                    //marcar dato formulario y bandeja en estado de edicion
                    DatoFormulario form = new DatoFormulario(bandeja_eliminar.getBandeja().getNum_dat_formulario());
                    // The new DatoFormulario carries only the tray's form number and the EDITANDO
                    // state, while the tray object is changed in place, so the instance the
                    // controller receives already holds its new state.
                    form.setInd_estado(EstadoDatoFormulario.EDITANDO);
                    bandeja_eliminar.getBandeja().setInd_estado(EstadoBandeja.EDITANDO);

                    LOGGER.info("Editar y acutalizar bandeja y dato formulario...");
                    LOGGER.debug("verificar bandeja: " + Constantes.MANEJADOR_JSON.toJson(bandeja_eliminar.getBandeja()));
                    // The controller gets both the tray row and the form; the debug logs before
                    // and after print the tray as JSON, so any change editarDatoFormulario makes
                    // to it shows up in the log.
                    controladorPrincipal.editarDatoFormulario(bandeja_eliminar.getBandeja(), form);
                    LOGGER.debug("editado bandeja: " + Constantes.MANEJADOR_JSON.toJson(bandeja_eliminar.getBandeja()));

                    // A false result leaves the item in the tray and shows the edit error; the
                    // removal below has its own try, so a failure there is logged apart from edit
                    // failures.
                    if (!controladorPrincipal.verificarEjecucionFormulario(form)) {
                        LOGGER.info("NO SE PUDO EDITAR, VOLVER A INTENTAR.");
                        FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_EDITAR_FORMULARIO_ERROR.getDescripcion(), IconoMensaje.ERROR, null);

                    } else {
                        try {
                            LOGGER.info("ELIMINAR ELEMENTO DE BANDEJA...");
                            // Reuses eliminarElementoBandeja, which removes the node and the
                            // background read entry and passes the recomputed totals to
                            // agregarBandeja; it does not call eliminarBandeja, which only the
                            // delete flow below adds.
                            eliminarElementoBandeja(controladorPrincipal, bandeja_eliminar, contenedorBandeja, contenidoBandeja);
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ELIMINACION_BANDEJA_ERROR.getDescripcion(), IconoMensaje.ERROR, null);
                        }

                    }
                } catch (Exception e) {
                    LOGGER.error("ERROR AL EDITAR FORMULARIO: " + Util.getStackTraceFromException(e));
                    FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ELIMINACION_BANDEJA_ERROR.getDescripcion(), IconoMensaje.ERROR, null);
                }

            });

            Label lblBotones_eliminar = new Label();
            lblBotones_eliminar.setAlignment(Pos.CENTER);
            lblBotones_eliminar.setContentDisplay(ContentDisplay.CENTER);

            ImageView imgElim = new ImageView(ConstantesImagenes.getImagenEliminar());
            imgElim.setFitHeight(15.0);
            imgElim.setFitWidth(15.0);
            imgElim.setPickOnBounds(true);
            imgElim.setPreserveRatio(true);
            lblBotones_eliminar.setGraphic(imgElim);
            lblBotones_eliminar.setPadding(new Insets(2.5, 2.5, 2.5, 2.5));
            lblBotones_eliminar.setCursor(Cursor.HAND);

            //eliminar de la bandeja.
            lblBotones_eliminar.setOnMouseClicked((event) -> {

                // Delete first asks for confirmation, with the form name put in place of the [-]
                // marker in the message (the regex escapes the brackets). The first callback runs
                // on confirm and the second, on cancel, does nothing.
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ELIMINACION_BANDEJA_CONFIRMACION.getDescripcion().replaceAll("\\[-\\]", contenidoBandeja.getNombreFormulario()),
                        IconoMensaje.PREGUNTA, new String[]{FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_CONFIRMAR"),
                            FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_CANCELAR")}, () -> {
                            // The deletion is queued with Platform.runLater, so it runs on the
                            // JavaFX thread after the dialog callback returns, whatever thread
                            // calls that callback.
                            Platform.runLater(() -> {
                                try {
                                    // Local removal runs before
                                    // controladorPrincipal.eliminarBandeja; if the local step
                                    // throws, the controller is not asked to delete and the
                                    // deletion error message is shown instead.
                                    eliminarElementoBandeja(controladorPrincipal, bandeja_eliminar, contenedorBandeja, contenidoBandeja);
                                    controladorPrincipal.eliminarBandeja(bandeja_eliminar.getBandeja());

                                    //cuenta el indice de formulario seleccionado
                                    int indice = 0;
                                    // Finds the position of the first selected entry; when none is
                                    // selected, indice ends equal to the list size. Example:
                                    // selections false, true, false give 1.
                                    for (ListaElemetosSeleccionador ele : controladorPrincipal.getListaElementoSeleccion()) {
                                        if (ele.isSeleccionado()) {
                                            break;
                                        }
                                        indice++;
                                    }
                                    System.out.println(":::: indice " + indice);

                                    // When the entry at position 1 is selected, every open dialog
                                    // whose key contains VistaFormulario.fxml is told to close.
                                    // Any other position, including no selection at all, cancels
                                    // the external jar threads and returns to the seleccione view.
                                    if (indice == 1) {//cerrar dialogos del formulario.
                                        if (FuncionesAuxilares.INSTANCIA.getMapaDialogos() != null) {
                                            FuncionesAuxilares.INSTANCIA.getMapaDialogos().entrySet().stream()
                                                    .filter(d -> d.getKey().contains("VistaFormulario.fxml"))
                                                    .forEach(d -> {
                                                        try {
                                                            // A controller that is not a FuncionesFormulario
                                                            // fails the cast and, like any other error here,
                                                            // only logs a warning, so the remaining dialogs
                                                            // still get the call.
                                                            Controlador cf = d.getValue().getController();
                                                            ((FuncionesFormulario) cf).cerrarDialogoPostAgregado();
                                                        } catch (Exception e) {
                                                            LOGGER.warn("NO SE PUDO CERRAR DIALOGOS");
                                                        }
                                                    });
                                        }

                                    } else {
                                        FuncionesAuxilares.INSTANCIA.cancelarHilos_jarExternos(null);
                                        controladorPrincipal.seleccionarSeleccione();
                                    }
                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));
                                    FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ELIMINACION_BANDEJA_ERROR.getDescripcion(), IconoMensaje.ERROR, null);

                                }
                            });
                            // Returns null at once because the real work runs later on the FX
                            // thread, so its errors are reported inside that runnable and never
                            // reach the dialog.
                            return null;
                        }, () -> {
                            //no se hace nada.
                            return null;
                        });
            });

            // Header order is title, price, edit, delete; the boleta rows built below are appended
            // under it.
            contenedorCabecera.getChildren().addAll(lblTitulo, lblPrecio, lblBotones_editar, lblBotones_eliminar);
            contenedorBandeja.getChildren().addAll(contenedorCabecera);

            //CARGAR DETALLES DEL CONTENIDO(BANDEJA) LAS BOLETAS;
            int numeroItems = 1;
            // numeroItems starts at 1 for the form itself and grows once per displayed boleta,
            // while sumaTotal adds every positive amount whether rows are shown or not.
            BigDecimal sumaTotal = new BigDecimal("0");

            if (contenidoBandeja.getFormularioBody().getBoletas() != null) {
                int max = contenidoBandeja.getFormularioBody().getBoletas().size();
                int cant = 0;
                for (BoletaBodyAux bol : contenidoBandeja.getBoletas()) {
                    // The null check and max read the form body's boleta list, while the loop
                    // walks contenidoBandeja.getBoletas(). Amounts are parsed with new BigDecimal,
                    // so a non-numeric mtoPag throws and sends the whole item to the catch; zero
                    // and negative amounts are skipped, neither summed nor shown.
                    if (new BigDecimal(bol.getBoletaBody().getMtoPag()).doubleValue() > 0) {
                        sumaTotal = sumaTotal.add(new BigDecimal(bol.getBoletaBody().getMtoPag()));

                        // With indicator 1 each positive boleta gets its own row, and a separator
                        // follows a shown row while cant plus 1 is below max. Example: three
                        // positive boletas give three rows with separators after the first two.
                        // The header then reads the symbol plus 0.00; without breakdown it shows
                        // the symbol joined to sumaTotal.toString(), so amounts 100.50 and 20 show
                        // 120.50 after the symbol.
                        if (indicadorDesgloseBoleta == 1) {
                            numeroItems++;
                            HBox contenedorBoleta = new HBox();
                            contenedorBoleta.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
                            contenedorBoleta.setPrefWidth(200.0);
                            contenedorBoleta.setStyle("-fx-background-color: #f4f4f4;");
                            contenedorBoleta.setPadding(new Insets(0, 0, 0, 20));

                            Label lblBoletaNombre = new Label(DESCRIPCION_BOLETA_PAGO_VIRTUAL);
                            lblBoletaNombre.setPrefWidth(120.0);
                            lblBoletaNombre.setStyle("-fx-text-fill: #494444;");
                            lblBoletaNombre.setFont(Font.font(12));

                            // The amount text is the currency symbol directly followed by the
                            // thousands-formatted amount, with no space between them.
                            Label lblBoletaPrecio = new Label(contenidoBandeja.getSimboloMoneda() + "" + Util.formatearMilesEntero(bol.getBoletaBody().getMtoPag()));
                            lblBoletaPrecio.setAlignment(Pos.CENTER_RIGHT);
                            lblBoletaPrecio.setPrefWidth(120.0);
                            lblBoletaPrecio.setStyle("-fx-text-fill: #494444;");
                            lblBoletaPrecio.setFont(Font.font(12));
                            lblBoletaPrecio.setPadding(new Insets(5, 5, 5, 5));

                            // Hovering a boleta row shows that boleta's own form code, amount and
                            // tributo code, but the period of the parent form, with verTributo
                            // true.
                            lblBoletaNombre.setOnMouseEntered((event) -> {
                                if (bol.getBoletaBody() != null) {

                                    String trib = bol.getTributoCodigo();

                                    mostrarInformacion(controladorPrincipal, true, bol.getBoletaBody().getCodFor(), contenidoBandeja.getFormularioBody().getPerTri(), bol.getBoletaBody().getMtoPag() + "", trib, true);
                                }
                            });

                            contenedorBoleta.getChildren().addAll(lblBoletaNombre, lblBoletaPrecio);
                            contenedorBandeja.getChildren().add(contenedorBoleta);

                            //para añadir gap
                            if ((cant + 1) < max) {
                                Separator sep = new Separator();
                                sep.setOpacity(0.32);
                                sep.setPrefWidth(200.0);
                                contenedorBandeja.getChildren().add(sep);
                            }
                            cant++;
                        }
                    }
                }

            }

            //en caso de que sea un indicador 1  - ocultar el precio - 0  precio
            lblPrecio.setText(contenidoBandeja.getSimboloMoneda() + (indicadorDesgloseBoleta == 1 ? " 0.00" : sumaTotal.toString()));
            //agrego al monto total los items.
            controladorPrincipal.agregarMontoEItems(numeroItems, sumaTotal);

        } catch (Exception e) {
            // Any failure above is only logged; agregarMontoEItems is then never reached, so the
            // running total and item count leave this entry out.
            LOGGER.error("ERROR AL MOMENTO DE GENERAR ELEMENTO:" + Util.getStackTraceFromException(e));
        }
        // Returned even after a failure, so the caller always has a node to add.
        return contenedorBandeja;
    }

    /**
     * Método generadorNuevoFormulario.
     */
    public static VBox generadorNuevoFormulario(WS_Formulario form, ControladorPrincipal controladorPrincipal) throws ExceptionFuncionalidad {
        // Builds a catalog card with three rows: the name line, the weight line holding the
        // install button, and the validity date line.
        VBox formulario = new VBox();
        formulario.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        formulario.setPrefHeight(65.0);

        // The name line joins id, nombre and version with spaces; a null or empty version is shown
        // as 1.0.
        Label labelNombre = new Label(form.getId() + " " + form.getNombre() + " " + (form.getVersion() != null && !form.getVersion().isEmpty() ? form.getVersion() : "1.0"));
        labelNombre.setWrapText(true);
        VBox.setVgrow(labelNombre, Priority.ALWAYS);
        labelNombre.setFont(Font.font(14.0));
        labelNombre.setStyle("-fx-text-fill: #494444;");
        labelNombre.setPadding(new Insets(5));

        HBox contenedorInformacion = new HBox();
        contenedorInformacion.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        contenedorInformacion.setPrefHeight(100.0);
        contenedorInformacion.setPrefWidth(200.0);
        VBox.setVgrow(contenedorInformacion, Priority.ALWAYS);

        Label lblPeso = new Label();
        lblPeso.setAlignment(Pos.CENTER_RIGHT);
        lblPeso.setText(FuncionesAuxilares.INSTANCIA.getTextoBundle("PESO_FORMULARIO") + ":");
        lblPeso.setWrapText(true);
        lblPeso.setStyle("-fx-text-fill: #494444;");
        lblPeso.setPadding(new Insets(5));

        Label labelPesoValor = new Label(form.getPeso());
        labelPesoValor.setAlignment(Pos.CENTER_RIGHT);
        labelPesoValor.setWrapText(true);
        labelPesoValor.setFont(Font.font("", FontWeight.BOLD, 12.0));
        labelPesoValor.setStyle("-fx-text-fill: #494444;");
        labelPesoValor.setPadding(new Insets(5));

        // Right-to-left orientation mirrors the pane's coordinates so the button at x 0 sits
        // against its right edge, and Hgrow ALWAYS lets the pane take the free width of the row.
        Pane PanelBtn = new Pane();
        PanelBtn.setMaxHeight(30.0);
        PanelBtn.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        PanelBtn.setPrefHeight(30.0);
        PanelBtn.setPrefWidth(100.0);
        HBox.setHgrow(PanelBtn, Priority.ALWAYS);

        String nombreBoton = FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_INSTALAR");
        // estadoBoton holds the installed state, so an installed form gets a disabled button, and
        // the text below becomes BOTON_INSTALADO for it.
        boolean estadoBoton = form.isInstalado();

        HBox panelFecha = new HBox();
        panelFecha.setNodeOrientation(NodeOrientation.LEFT_TO_RIGHT);
        panelFecha.setPrefHeight(100.0);
        panelFecha.setPrefWidth(200.0);
        VBox.setVgrow(panelFecha, Priority.ALWAYS);

        Label lblFecha = new Label();
        lblFecha.setAlignment(Pos.CENTER_RIGHT);
        lblFecha.setText(FuncionesAuxilares.INSTANCIA.getTextoBundle("FECHA_VIGENCIA") + ":");
        lblFecha.setWrapText(true);
        lblFecha.setStyle("-fx-text-fill: #494444;");
        lblFecha.setPadding(new Insets(5));

        // The date text comes already formatted from getFecha_VigenciaToString, while the
        // availability check below parses the raw getFecha_vigencia value.
        Label labelFechaActualizar = new Label(form.getFecha_VigenciaToString());
        labelFechaActualizar.setAlignment(Pos.CENTER_RIGHT);
        labelFechaActualizar.setWrapText(true);
        labelFechaActualizar.setFont(Font.font("", FontWeight.BOLD, 12.0));
        labelFechaActualizar.setStyle("-fx-text-fill: #494444;");
        labelFechaActualizar.setPadding(new Insets(5));

        // An installed form relabels the button; a form that is neither installed nor isFormulario
        // has both date labels blanked; an installed item keeps its date whatever isFormulario
        // says.
        if (form.isInstalado()) {
            nombreBoton = FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_INSTALADO");
        } else if (!form.isFormulario()) {
            labelFechaActualizar.setText("");
            lblFecha.setText("");
        }

        panelFecha.getChildren().addAll(lblFecha, labelFechaActualizar);

        Button botonDescargar = new Button(nombreBoton);
        botonDescargar.setDisable(estadoBoton);
        // The button is also disabled while the validity date, parsed with
        // FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS, is later than the server time.
        // With no server time known the check is skipped and only the installed state decides.
        if ((controladorPrincipal.getFecha_servidor() != null) && FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToDate(form.getFecha_vigencia())
                .after(controladorPrincipal.getFecha_servidor().getTime())) {
            botonDescargar.setDisable(true);
        }

        // Install click: records this form as the controller's current form, which
        // ejecutarInstalacionFormulario reads later, sets the cancel text and opens the loading
        // dialog. It then stops the thread registered under HILO_DESCARGADOR_FORMULARIO before
        // starting a new downloader for this form under the same key. Failures are only logged.
        botonDescargar.setOnAction(event -> {

            try {
                controladorPrincipal.setActual_formulario(form);

                String mensajeCancelado = MensajeInformacion.INSTALACION_FORMULARIO_CANCELADA.getDescripcion().replaceAll("\\[-\\]", form.getNombre() + "");

                FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getControladorCargando().setMensajeCancelado(mensajeCancelado);

                String mensajeDescargando = MensajeInformacion.INSTALACION_FORMULARIO_DESCARGANDO.getDescripcion().replaceAll("\\[-\\]", form.getNombre() + "");

                FuncionesAuxilares.INSTANCIA.iniciarCargando(mensajeDescargando, FinalizacionCargando.DESCARGA_FORMULARIOS_PROCESO);
                FuncionesAuxilares.INSTANCIA.detenerHilo(ClaveHilos.HILO_DESCARGADOR_FORMULARIO);
                FuncionesAuxilares.INSTANCIA.iniciarHiloSistema(ClaveHilos.HILO_DESCARGADOR_FORMULARIO, new ContenedorHilo(new HiloDescargarFormulario(form, true)));

            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }

        });

        // Mnemonic parsing is off, so an underscore in the bundle text is shown as written instead
        // of marking a shortcut key.
        botonDescargar.setMnemonicParsing(false);
        botonDescargar.setCursor(Cursor.HAND);
        botonDescargar.getStyleClass().add("btnPrincipal");
        PanelBtn.getChildren().add(botonDescargar);

        contenedorInformacion.getChildren().addAll(lblPeso, labelPesoValor, PanelBtn);

        formulario.getChildren().addAll(labelNombre, contenedorInformacion, panelFecha);

        return formulario;
    }

    /**
     * Método elementoMenuDeclaracionesGeneradas.
     * @param controladorPrincipal
     */
    public static Label elementoMenuDeclaracionesGeneradas(ControladorPrincipal controladorPrincipal) {
        // Menu entry that, when clicked, switches the main window to the sent declarations view.
        Label declaracionesGeneradas = new Label("Declaraciones Enviadas");
        declaracionesGeneradas.setStyle("-fx-text-fill: #494444");
        declaracionesGeneradas.setFont(Font.font(11));
        declaracionesGeneradas.setWrapText(true);
        declaracionesGeneradas.setCursor(Cursor.HAND);
        // Click order: select tab 1, where a failure is only warned and the rest continues; hide
        // contenedorMenuPasarela; open the loading dialog; clear the form information; show the
        // declarations panel; enable printing; reset that view's controller; cancel external jar
        // threads. Any failure in the second block disables printing again.
        declaracionesGeneradas.setOnMouseClicked((event) -> {

            //cambio a vista selecionador
            try {
                controladorPrincipal.cambiarSeleccionar(1);
            } catch (Exception e) {
                LOGGER.warn("NO SE PUDO SELECCIONAR TAB SELECCIONE");
            }

            //ocultar el menú pasarela.
            controladorPrincipal.getContenedorMenuPasarela().setVisible(false);

            try {
                FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.MENSAJE_INICIANDO_PRESENTE_PAGUE.getDescripcion(), FinalizacionCargando.PRESENTE_PAGUE_PROCESO);
                controladorPrincipal.setInformaciondeFormularioAIntegrador(null);

                // The root of the declarations view is cast to AnchorPane, so a root of another
                // type raises ClassCastException, which the catch below handles.
                AnchorPane pp = (AnchorPane) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DECLARACIONES_GENERADAS).getRoot();
                controladorPrincipal.mostrarPanel(pp);

                controladorPrincipal.setMenuImprimirDeshabilitar(false);

                ControladorDeclaracionesGeneradas controladorDeclaracionesGeneradas = ControllerFactory.getControladorDeclaracionesGeneradas();
                controladorDeclaracionesGeneradas.ReiniciarDeclaracionesController();

                FuncionesAuxilares.INSTANCIA.cancelarHilos_jarExternos(null);

            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                controladorPrincipal.setMenuImprimirDeshabilitar(true);
            }

        });

        return declaracionesGeneradas;
    }

    /**
     * Método getContenedorMenu_item.
     *
     * @param nombre_contenedor
     * @param elementos
     */
    public static TitledPane getContenedorMenu_item(String nombre_contenedor, List<Label> elementos) {

        // Fixed width 250 and no animation; the title label goes in the graphic slot so its height
        // can be set from the length of the text.
        TitledPane panel = new TitledPane();
        panel.setAnimated(false);
        panel.setMinWidth(250);
        panel.setMaxWidth(250);

        Label titulo = new Label(nombre_contenedor);
        titulo.setMaxWidth(190);
        titulo.getStyleClass().add("tam_13px");
        titulo.getStyleClass().add("bold");
        titulo.setWrapText(true);

        // The default height of 30 is kept only when the name is null.
        BigDecimal altoTitulo = new BigDecimal(30d);

        if (nombre_contenedor != null) {
            // divide(divisor, HALF_UP) rounds half-up and keeps the dividend's scale,
            // which is 0 for a length, so the quotient is rounded to a whole number before
            // scaling. A 42-character title gives 42/21 = 2, times 25 = 50; a 30-character title
            // gives 1.43, rounded to 1, so 25; any title under 11 characters rounds to 0 and gets
            // height 0.
            altoTitulo = (new BigDecimal(nombre_contenedor.length()).divide(new BigDecimal(21), RoundingMode.HALF_UP)).multiply(new BigDecimal(25d));
        }

        // Min, pref and max all take the same value, pinning the label to exactly that height
        // whatever its wrapped text needs.
        titulo.setMinHeight(altoTitulo.doubleValue());
        titulo.setPrefHeight(altoTitulo.doubleValue());
        titulo.setMaxHeight(altoTitulo.doubleValue());

        panel.setGraphic(titulo);
        panel.setStyle("-fx-text-fill: #494444; -fx-background-color: #eee;");
        panel.setWrapText(true);

        VBox contenedorItem = new VBox();
        contenedorItem.setAlignment(Pos.CENTER_LEFT);
        contenedorItem.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);
        contenedorItem.setMinWidth(230);
        contenedorItem.setPrefWidth(230);
        contenedorItem.setMaxWidth(230);

        //llenar subitem del titled.
        if (elementos != null) {
            // Each label is restyled, padded and given a fixed height before being appended in
            // list order; the caller's own Label objects are changed, so they keep the padded text
            // afterwards.
            elementos.stream().forEach((Label ele) -> {

                System.out.println("... elemen: " + ele.getText());
                VBox.setVgrow(ele, Priority.ALWAYS);
                ele.getStyleClass().add("tam_12px");

                BigDecimal altoElemento = new BigDecimal(25d);

                // Non-blank texts shorter than 11 characters are left-padded: cad starts with one
                // space and the loop adds 12 minus the length more, so the result is always 13
                // characters. Example: Hola, 4 characters, gets 9 spaces in front. Blank texts are
                // not padded.
                if (!ele.getText().trim().isEmpty() && ele.getText().length() < 11) {
                    //asignar cadena.
                    String cad = " ";
                    for (int c = ele.getText().length(); c < 12; c++) {
                        cad += " ";
                    }
                    ele.setText(cad + "" + ele.getText());
                }

                if (ele.getText() != null) {
                    // Same half-up rounding at scale 0 as the title, but 20 per line: a padded
                    // 13-character text gives 13/21 = 0.62, rounded to 1, so 20; a 45-character
                    // text gives 2.14, rounded to 2, so 40. Lengths under 11 can only come from
                    // blank texts at this point and give 0.
                    altoElemento = (new BigDecimal(ele.getText().length()).divide(new BigDecimal(21), RoundingMode.HALF_UP)).multiply(new BigDecimal(20d));
                }

                System.out.println("altoElemento: " + altoElemento);

                ele.setMinHeight(altoElemento.doubleValue());
                ele.setPrefHeight(altoElemento.doubleValue());
                ele.setMaxHeight(altoElemento.doubleValue());

                contenedorItem.getChildren().add(ele);

            });
        }

        panel.setContent(contenedorItem);
        VBox.setVgrow(panel, Priority.ALWAYS);

        return panel;
    }

    /**
     * Método generarCodigoElementoBancos.
     * @param controladorPresentePague
     * @param columIndex
     * @param rowIndex
     * @param medioPago
     * @param deshabilitarIVAP 
     * @param entidad
     */
    public static HBox generarCodigoElementoBancos(ControladorPresentePague controladorPresentePague, int columIndex, int rowIndex, WSMedioPago medioPago, WSEntidadFinanciera entidad, boolean deshabilitarIVAP) {

        // Builds one bank cell, a radio button followed by the bank logo, placed at the given grid
        // column and row.
        HBox elemento = new HBox();
        // The ElementoBanco starts with only the payment method and is completed below; it is
        // added to the controller's list only if every step before that succeeds.
        ElementoBanco elemBanco = new ElementoBanco(null, medioPago);

        WSEntidadFinanciera entidadFinanciera = entidad;

        try {

            elemento.setAlignment(Pos.CENTER_LEFT);
            elemento.setPrefHeight(100.0);
            elemento.setPrefWidth(200.0);
            // The grid constraints are stored on the box and take effect when the caller adds it
            // to a GridPane.
            GridPane.setColumnIndex(elemento, columIndex);
            GridPane.setRowIndex(elemento, rowIndex);

            HBox contenedorImg = new HBox();
            contenedorImg.setAlignment(Pos.CENTER_LEFT);
            contenedorImg.setPrefHeight(50.0);
            contenedorImg.setPrefWidth(90.0);
            contenedorImg.getStyleClass().add("limpiarContornoBancos");

            ImageView imagen = new ImageView();
            imagen.setCursor(Cursor.HAND);
            imagen.setFitHeight(50.0);
            imagen.setFitWidth(90.0);
            imagen.setPickOnBounds(true);
            imagen.setPreserveRatio(true);

            //evaluar si la imagen existe
            Image img;
            // Looks for the logo among the bundled resources under /img/pasarela/; the JavaFX
            // Image constructor throws when the resource cannot be resolved, and that is turned
            // into null to trigger the server download.
            try {
                img = new Image("/img/pasarela/" + entidadFinanciera.getDirUrlImg());
            } catch (Exception e) {
                img = null;
            }

            // Fallback: one GET to the image path on the EstaticosServicios host. The body is read
            // as the logo only on status 200 and the response is closed in every case; on any
            // other status the image stays null and the cell is still built.
            if (img == null) {
                //reintenta descargar desde servidor
                URLServicio u = new URLServicio(MetodoConsumo.GET, null, 1, 0, 1, ClientResponse.class, EstaticosServicios.PROTOCOLO + "" + EstaticosServicios.HOST + "/app/recaudacion/tributaria/internet/img/" + entidadFinanciera.getDirUrlImg());

                ClientResponse response = ManejadorConsumoServicios.getServicioRespuestaToFile(new ConsumidorServicios(u));
                try {
                    if (response.getStatus() == 200) {
                        img = new Image(response.getEntity(InputStream.class));
                    }
                } finally {
                    response.close();
                }
            }

            imagen.setImage(img);

            //agregar toltip al img
            imagen.setOnMouseEntered((event) -> {
                // The tooltip appears only when the first opening-hours entry has both a non-blank
                // title and a non-blank description; both pass through
                // Utilitarios.replaceAcutesHTML and are joined by a newline, and a new Tooltip is
                // built on each hover.
                if ((entidadFinanciera.getListHoraAtencioBean() != null && !entidadFinanciera.getListHoraAtencioBean().isEmpty()) && (entidadFinanciera.getListHoraAtencioBean().get(0).getTituloAyuda() != null && entidadFinanciera.getListHoraAtencioBean().get(0).getDescripcionAyuda() != null && entidadFinanciera.getListHoraAtencioBean().get(0).getTituloAyuda().trim().length() > 0 && entidadFinanciera.getListHoraAtencioBean().get(0).getDescripcionAyuda().trim().length() > 0)) {

                    Tooltip tooltip = new Tooltip(Utilitarios.replaceAcutesHTML(entidadFinanciera.getListHoraAtencioBean().get(0).getTituloAyuda()) + "\n" + Utilitarios.replaceAcutesHTML(entidadFinanciera.getListHoraAtencioBean().get(0).getDescripcionAyuda()));
                    tooltip.getStyleClass().add("ttip");

                    // Position uses screen coordinates: x moves left by a twentieth of the image's
                    // left edge, so minX 400 gives 380, and y is the image's bottom edge, so the
                    // tip opens just below it.
                    Bounds boundsInScreen = imagen.localToScreen(imagen.getBoundsInLocal());

                    Utilitarios.agregarToolTip(imagen, tooltip, (boundsInScreen.getMinX() - (boundsInScreen.getMinX() / 20.0)), boundsInScreen.getMaxY());

                }
            });

            contenedorImg.getChildren().add(imagen);

            RadioButton radioButton = new RadioButton();
            radioButton.setMnemonicParsing(false);
            // Exclusive selection without a ToggleGroup: each registered bank's radio is set
            // selected only if it is the one that fired the event, which also clears cells built
            // by other calls.
            radioButton.setOnAction(event -> {
                controladorPresentePague.getListelementoBanco().forEach(rb -> {
                    rb.getRadioButton().setSelected(rb.getRadioButton().equals(event.getSource()));
                });
            });

            //desabilitar si el medio pago esta deshabilitado.
            if (0 == medioPago.getVisible() || deshabilitarIVAP) {
                // A payment method with visible 0, or the deshabilitarIVAP flag, disables both the
                // radio and the logo; the cell is still registered in the list.
                radioButton.setDisable(true);
                imagen.setDisable(true);
            }

            elemBanco.setEntidadFinanciera(entidadFinanciera);
            elemBanco.setRadioButton(radioButton);
            // This list is what the selection handler above walks, so a cell left out of it would
            // never be cleared when another bank is picked.
            controladorPresentePague.getListelementoBanco().add(elemBanco);

            elemento.getChildren().addAll(radioButton, contenedorImg);

        } catch (Exception e) {
            // Failures are only logged and the partly built box is still returned, possibly
            // without having been registered.
            LOGGER.error(Util.getStackTraceFromException(e));
        }

        return elemento;
    }

    /**
     * Método nuevoSeparador.
     *
     * @param ancho
     */
    public static Separator nuevoSeparador(double ancho) {
        // Only the preferred width is set; orientation stays the Separator default, horizontal.
        Separator sep = new Separator();
        sep.setPrefWidth(ancho);
        return sep;
    }

    /**
     * Método ejecutarInstalacionFormulario.
     *
     * @throws Exception
     */
    public static void ejecutarInstalacionFormulario() throws Exception {
        // Expects setActual_formulario to have been called first, as the install button in
        // generadorNuevoFormulario does; every message below reads that form.
        ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();

        // All three messages put id - nombre in place of the [-] marker: the concluded, cancelled
        // and installing texts.
        String mensajePost = MensajeInformacion.INSTALACION_FORMULARIO_CONCLUIDA.getDescripcion().
                replaceAll("\\[-\\]", controladorPrincipal.getActual_formulario().getId() + " - " + controladorPrincipal.getActual_formulario().getNombre());

        String mensajeCancelado = MensajeInformacion.INSTALACION_FORMULARIO_CANCELADA.getDescripcion()
                .replaceAll("\\[-\\]", controladorPrincipal.getActual_formulario().getId() + " - " + controladorPrincipal.getActual_formulario().getNombre());
        FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getControladorCargando().setMensajeCancelado(mensajeCancelado);

        String mensajeInstalando = MensajeInformacion.INSTALACION_FORMULARIO_INSTALADA.getDescripcion().
                replaceAll("\\[-\\]", controladorPrincipal.getActual_formulario().getId() + " - " + controladorPrincipal.getActual_formulario().getNombre());

        // Opens the loading dialog with the installing text and the text for completion, tagged
        // with the INSTALACION_NUEVOS_FORMULARIOS_PROCESO stage.
        FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(mensajeInstalando, mensajePost, FinalizacionCargando.INSTALACION_NUEVOS_FORMULARIOS_PROCESO);
        // For an item that is not a formulario, the dialog's button becomes accept, and pressing
        // it closes the session through cerrarSession.
        if (!controladorPrincipal.getActual_formulario().isFormulario()) {
            System.out.println("reiniciar.....");
            FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setTextoBotones(
                    FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_ACEPTAR"), () -> {
                        System.out.println("reinciiando.......");
                        controladorPrincipal.cerrarSession();
                        return null;
                    });
        }

        // Reloads the form list with initFormularios(true) on the FX thread and only then sets the
        // dialog's final stage to INSTALACION_NUEVOS_FORMULARIOS_FIN, so the end stage follows the
        // reload.
        Platform.runLater(() -> {
            controladorPrincipal.initFormularios(true);
            FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.INSTALACION_NUEVOS_FORMULARIOS_FIN);
        });

    }

    /**
     * Método generarAlertContinuarPresentePague.
     *
     * @param titulo
     * @param montoTotal
     */
    public static void generarAlertContinuarPresentePague(String titulo, BigDecimal montoTotal) {

        // Confirmation dialog: on accept the total decides which payment path runs; on cancel
        // nothing happens.
        FuncionesAuxilares.INSTANCIA.mostrarMensaje(titulo,
                IconoMensaje.PREGUNTA, new String[]{FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_ACEPTAR"),
                    FuncionesAuxilares.INSTANCIA.getTextoBundle("BOTON_CANCELAR")}, () -> {
                    //Presente pague

                    ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();

                    try {
                        // The total is stored on the main controller before branching, so both
                        // paths can read it.
                        controladorPrincipal.setMontoTotal(montoTotal);
                        // doubleValue() == 0.0 treats 0, 0.00 and any other scale as zero, where
                        // BigDecimal.equals would also compare scale. This path skips the internet
                        // check and goes straight to the zero-payment constancy on the FX thread.
                        if (montoTotal.doubleValue() == 0.0) {//Pago Cero                                 

                            if (IntegradorDesktopApp.isDebug) {
                                LOGGER.debug("Pago Cero");
                            }
                            ControladorPresentePague pp = ControllerFactory.getControladorPresentePague();
                            Platform.runLater(() -> {
                                pp.iniciarConstancia(TipoPago.PAGO_CERO);
                            });

                        } else {//mayor a cero.

                            if (IntegradorDesktopApp.isDebug) {
                                LOGGER.debug("Pago mayor Cero");
                            }

                            // A positive total opens the loading dialog, then the work continues
                            // on a background thread from hiloEjecutar, keeping the network calls
                            // off the FX thread.
                            FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.MENSAJE_INICIANDO_PRESENTE_PAGUE.getDescripcion(), FinalizacionCargando.PRESENTE_PAGUE_PROCESO);

                            FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {

                                try {

                                    //verificar si hay internet
                                    if (!VariablesGlobales.hayInternet()) {
                                        // A missing connection is reported by throwing, which
                                        // sends control to the catch below like any other failure.
                                        throw new Exception("NO HAY INTERNET");
                                    }

                                    ControladorPresentePague cp = ControllerFactory.getControladorPresentePague();
                                    // The bank list is loaded here on the background thread; only
                                    // the view setup after it is posted back with
                                    // Platform.runLater.
                                    cp.listaEntidadFinanciera();

                                    Platform.runLater(() -> {

                                        try {
                                            // UI steps in order: load the data into the payment
                                            // controller, get the view root, select tab 3, disable
                                            // printing, show the panel, then recalculate sizes
                                            // once it is shown. A failure in any of them shows the
                                            // no-internet message.
                                            cp.iniciarCargadoDeDatos();
                                            AnchorPane pp = (AnchorPane) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE).getRoot();
                                            controladorPrincipal.cambiarSeleccionar(3);
                                            controladorPrincipal.setMenuImprimirDeshabilitar(true);
                                            controladorPrincipal.mostrarPanel(pp);
                                            cp.recalcularTamaño();

                                        } catch (Exception e2) {
                                            LOGGER.error("presente pague:" + Util.getStackTraceFromException(e2));
                                            controladorPrincipal.callErrorConexionPresentepague(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), true);
                                        }

                                    });

                                } catch (Exception e) {
                                    LOGGER.error(Util.getStackTraceFromException(e));
                                    // Util.retornarErrorPago decides whether this code shows a
                                    // message: only a null result leads to the no-internet
                                    // message, posted to the FX thread because this catch runs on
                                    // the background thread.
                                    Object mensaje = Util.retornarErrorPago(e, null);
                                    if (mensaje == null) {
                                        Platform.runLater(() -> {
                                            controladorPrincipal.callErrorConexionPresentepague(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), true);
                                        });
                                    }

                                }

                                return null;
                            });

                        }
                    } catch (Exception e) {
                        // Catches failures raised before the background work starts, such as
                        // opening the loading dialog, and reports them on the current thread.
                        LOGGER.error(Util.getStackTraceFromException(e));
                        controladorPrincipal.callErrorConexionPresentepague(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), true);

                    }

                    // The accept callback returns null because the Callable must return a value;
                    // the payment work goes on asynchronously after this.
                    return null;
                },
                () -> {
                    //no se hace nada.
                    return null;
                }
        );
    }

    /**
     * Lazy getter: builds the DAO through PersistenciaFactory on the first call and returns the
     * same instance on every later call.
     */
    public static IDatoFormularioDAO getDatoFormularioDAO() {
        if (datoFormularioDAO == null) {
            datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
        }
        return datoFormularioDAO;
    }

}
