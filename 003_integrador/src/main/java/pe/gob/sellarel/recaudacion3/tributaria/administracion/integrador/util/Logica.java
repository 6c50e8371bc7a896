/*
 * Static helpers for the form window. They load the messages properties file once, open and close
 * the popups of the main form controller, and build clickable error entries that switch tabs and
 * focus the matching field. They pass message dialogs on to AppScreen.FUNCIONES_GENERALES and
 * classify a period against the taxpayer's dates. Two pieces of static state are shared: control,
 * the control to refocus when the popup closes, and the presentation date, which is written into
 * that control when it is a Label. Each controller lookup goes through AppScreen.getInterfaz,
 * which needs FXMLDialogo to build the form view.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.Properties;
import java.util.concurrent.Callable;

import javafx.geometry.Insets;
import javafx.geometry.NodeOrientation;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.CMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;

public class Logica {

    private static final Logger LOGGER = Logger.getLogger(Logica.class);

    public static final String PATH_PROP_MENSAJES = "/properties/mensajes.properties";
    /**
     * Set by callers before a popup opens. closePopDialogoPrincipal refocuses it, fills it with
     * the presentation date when it is a Label, and then resets it to null.
     */
    public static Control control = null;
    public static final String TIPO_MONEDA = "";

    /**
     * Read only in closePopDialogoPrincipal, where it is written into a Label control.
     */
    private static LocalDate fecha_presentacion;

    public static void setFechaPresentacion(LocalDate aFecha_presentacion) {
        fecha_presentacion = aFecha_presentacion;
    }

    public static LocalDate getFechaPresentacion() {
        return fecha_presentacion;
    }

    private static Properties props_mensaje = null;

    /**
     * Loaded on the first call and reused afterwards; a missing key returns null. props_mensaje is
     * assigned before loading, so if loading fails the empty Properties is kept and later calls
     * return null instead of retrying.
     */
    public static String getPropertieMensajes(String propiedad) throws IOException {
        if (props_mensaje == null) {
            props_mensaje = new Properties();
            try (InputStream in = Logica.class.getResourceAsStream(PATH_PROP_MENSAJES)) {
                props_mensaje.load(in);
            }
        }
        return props_mensaje.getProperty(propiedad);
    }

    public static void closePopDialogoPrincipal() {
        // The controller is fetched before the control check, so closePopDialog runs at the end
        // whether or not a control was set.
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        if (control != null) {
            control.requestFocus();
            if (control instanceof Label && getFechaPresentacion() != null) {
                Label datePicker = (Label) control;
                // FechasConversor takes a Date, so the LocalDate is turned into the instant at
                // start of day in the system zone.
                Instant ins = getFechaPresentacion().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant();
                Date res = Date.from(ins);
                datePicker.setText(FechasConversor.MMYYYY_SLASH.convertirFechaToString(res));
            }
            // Reset so a later close neither refocuses nor overwrites the same control.
            control = null;
        }
        controller.closePopDialog();
    }

    public static void clearPopDialogoPrincipal() {
        // Both tasks of the message popup are cleared, so the next message starts with no accept
        // or cancel task set.
        CMensaje controller = (CMensaje) AppScreen.getInterfaz(RutasFormulario.PATH_MESSAGE_POP).getController();
        controller.setTaskAceptar(null);
        controller.setTaskCancelar(null);
    }

    public static void openPopDialogoPrincipal(AnchorPane root) {
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        // The content is set before the popup opens, so it shows the new root;
        // openPopDialogoPrincipal2 does the same for the second popup slot.
        controller.setDialogComponent(root);
        controller.openPopDialog();
    }

    public static void openPopDialogoPrincipal2(AnchorPane root) {
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        controller.setDialogComponent2(root);
        controller.openPopDialog2();
    }

    /**
     * Each help text is looked up under "AYUDA" plus the key, so key "100" reads "AYUDA100"; a
     * missing key yields an empty string from getTextoBundle.
     */
    public static void loadActionButtonsHelp(String[] key_casillas, int index, Double width) throws IOException {
        for (String key_casilla : key_casillas) {
            String texto = AppScreen.getTextoBundle("AYUDA" + key_casilla);
            LogicaControls.setEventButtonHelp(key_casilla, index, texto, width);
        }
    }

    /**
     * Keeps year and month and sets the day to 1, so any day of a month maps to the first of that
     * month.
     */
    public static LocalDate getMonthYear(LocalDate date) {
        return LocalDate.of(date.getYear(), date.getMonthValue(), 1);
    }

    /**
     * Builds a bordered box: a first row with a red icon and the start of the message, then a
     * second label with the rest. Clicking either label runs eventoClick. Any exception, including
     * a message too short to split, is logged and returns null.
     */
    public static VBox generarDireccionCasillaFaltante(String mensaje, String casilla, int indice) {
        try {
            VBox cont = new VBox();
            cont.setStyle("-fx-background-color: white; -fx-border-color: #ddd;");
            cont.getStyleClass().add("errorLink");
            cont.setPadding(new Insets(5, 10, 10, 5));
            VBox.setVgrow(cont, Priority.ALWAYS);

            // The message is split at character 39. For example, a 60-character message puts 39
            // characters beside the icon and 21 in the second label. A message shorter than 39
            // characters makes substring throw.
            int NRO_CARACT = 39;

            String mensaje1 = mensaje.substring(0, NRO_CARACT);
            String mensaje2 = mensaje.substring(NRO_CARACT);

            HBox fila1 = new HBox();
            fila1.setMaxHeight(Double.MAX_VALUE);
            fila1.setSpacing(5);

            AnchorPane contIcono = new AnchorPane();
            contIcono.setMaxHeight(15);
            contIcono.setMaxWidth(20);
            contIcono.setMinWidth(20);
            contIcono.setPrefWidth(20);
            contIcono.setStyle("-fx-background-color: white;");
            contIcono.setNodeOrientation(NodeOrientation.RIGHT_TO_LEFT);

            FontAwesomeIcon icono = new FontAwesomeIcon();
            icono.setIcon(FontAwesomeIconName.TIMES_CIRCLE);
            icono.setFill(Paint.valueOf("#ab1440"));
            icono.setSize("1.5em");

            icono.setTranslateX(3);

            AnchorPane.setBottomAnchor(icono, 0d);
            AnchorPane.setLeftAnchor(icono, 0d);
            AnchorPane.setRightAnchor(icono, 0d);
            AnchorPane.setTopAnchor(icono, 0d);

            contIcono.getChildren().add(icono);

            Label textoIcono = new Label(mensaje1);
            textoIcono.setMaxHeight(Double.MAX_VALUE);
            textoIcono.setMaxWidth(Double.MAX_VALUE);
            textoIcono.setWrapText(true);
            textoIcono.getStyleClass().add("labelLink");

            fila1.getChildren().addAll(contIcono, textoIcono);

            Label fila2 = new Label(mensaje2);
            fila2.setMaxHeight(Double.MAX_VALUE);
            fila2.setMaxWidth(Double.MAX_VALUE);
            fila2.getStyleClass().add("labelLink");
            fila2.setWrapText(true);
            VBox.setVgrow(fila2, Priority.ALWAYS);

            cont.getChildren().addAll(fila1, fila2);

            //------------------------------------------------------------------ EVENTOS
            //Evento click en el texto de error
            Callable eventoClick = () -> {
                try {
                    ControladorFormulario controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();

                    // The field is looked up as "C" plus casilla. The rubro value picks the main
                    // tab ("1", "2" or "3"), and for "2" the section value picks the sub-tab. A
                    // null cas throws and is logged by the catch.
                    CasillaGenerica cas = OperacionCasilla.getCasillaGenerica("C" + casilla);
                    //Si esta definido el campo rubro dentro de la definicion de la casilla
                    if (null != cas.getwS_DefinicionCasilla() && null != cas.getwS_DefinicionCasilla().getNumRubCas()) {
                        switch (cas.getwS_DefinicionCasilla().getNumRubCas()) {
                            case "1":
                                controladorFormulario.tab_pane_principal.getSelectionModel().select(controladorFormulario.tab_inf_gen);
                                break;
                            case "2":
                                controladorFormulario.tab_pane_principal.getSelectionModel().select(controladorFormulario.tab_det_dec);
                                if (null != cas.getwS_DefinicionCasilla().getNumSecCas()) {
                                    switch (cas.getwS_DefinicionCasilla().getNumSecCas()) {
                                        case "1":
                                            controladorFormulario.tab_det_dec_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_igv);
                                            controladorFormulario.tab_det_dec_igv_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_igv_ventas);
                                            break;
                                        case "2":
                                            controladorFormulario.tab_det_dec_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_igv);
                                            controladorFormulario.tab_det_dec_igv_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_igv_compras);
                                            break;
                                        case "3":
                                            controladorFormulario.tab_det_dec_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_ivap);
                                            break;
                                        case "4":
                                            controladorFormulario.tab_det_dec_principal.getSelectionModel().select(controladorFormulario.tab_det_dec_renta);
                                            break;
                                        default:
                                            break;
                                    }
                                }

                                break;
                            case "3":
                                controladorFormulario.tab_pane_principal.getSelectionModel().select(controladorFormulario.tab_det_deu);
                                break;
                            default:
                                break;
                        }
                    }
                    // Focus is requested after the tabs are switched, so the field's tab is
                    // already selected when its control takes focus.
                    controladorFormulario.eventoListaErrores();
                    cas.getControlCasilla().requestFocus();
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
                // The Callable is used only for its side effects; its result is ignored.
                return null;
            };

            //Lo ponemos a los dos labels para que cualquier parte del contenido
            //tenga el mismo evento.
            textoIcono.setOnMouseClicked((MouseEvent event) -> {
                try {
                    eventoClick.call();
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            });

            // The icon container has no handler; only the two labels react to clicks.
            fila2.setOnMouseClicked((MouseEvent event) -> {
                try {

                    eventoClick.call();
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            });

            return cont;
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }

    /**
     * Clears the error container, then adds one entry per required field. The text comes from
     * EXC006_1 with "<casilla>" replaced by the name that Util.validar_nombreCasilla derives from
     * the field id. total counts only entries that were built, so setTotalErrores matches the
     * visible count; for example, three fields with one failed build give 2.
     */
    public static void mostrarMensajeRequeridos(TextField... requeridos) {
        try {
            ControladorFormulario controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
            int total = 0;
            controladorFormulario.getContenedorErrores().getChildren().clear();
            for (TextField requerido : requeridos) {
                VBox h = generarDireccionCasillaFaltante(
                        AppScreen.getTextoBundle("EXC006_1").replaceAll("<casilla>", Util.validar_nombreCasilla(requerido.getId())),
                        Util.validar_nombreCasilla(requerido.getId()), total);
                if (h != null) {
                    total++;
                    controladorFormulario.getContenedorErrores().getChildren().add(h);
                }
            }
            controladorFormulario.setTotalErrores(total);
        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
    }

    public static void mostrarMensajeAceptar(String mensaje, IconoMensaje icono) {
        // Passes null button names and no Callables to the four-argument mostrarMensaje.
        mostrarMensaje(mensaje, icono, null);
    }

    public static void mostrarMensajeConIntervalo(String mensaje, IconoMensaje icono, int tiempo) {
        // Every message helper first calls finalizarCargando with SIN_EJECUTAR and true, then
        // hands the message to FUNCIONES_GENERALES.
        AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensaje, icono, tiempo);
    }

    public static void mostrarMensaje(String mensaje, IconoMensaje icono, String[] nombreBotones, Callable... funcionalidad) {
        AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(mensaje, icono, nombreBotones, funcionalidad);
    }

    public static void mostrarMensajeModal(String mensaje, IconoMensaje icono) {
        // Delegates with null button names and no Callables.
        mostrarMensajeModal(mensaje, icono, null);
    }

    public static void mostrarMensajeModal(String mensaje, IconoMensaje icono, String[] nombreBotones, Callable... funcionalidad) {
        AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
        AppScreen.FUNCIONES_GENERALES.mostrarMensajeModal(mensaje, icono, nombreBotones, funcionalidad);
    }

    /**
     * Devuelve un valor numérico de acuerdo al mes y anio de la fecha.
     *
     * Descripcion de los valores - null: si la fecha es null. - devuelve 1: si
     * la fecha es anterior a la fecha minima registrada de los datos del
     * contribuyente. - devuelve 2: si la fecha es posterior a la fecha de
     * vigencia del formulario 621. - devuelve 3: si la fecha es posterior al
     * mes actual. (futuro) - devuelve 4: en cualquier otro caso.
     *
     * @param localdate
     * @return Integer
     */
    public static Integer isMonthValid(LocalDate localdate) {
        // Null input returns null and skips the checks below.
        if (localdate == null) {
            return null;
        }

        // The input and the current date are both set to the first of their month, so only year
        // and month are compared.
        localdate = LocalDate.of(localdate.getYear(), localdate.getMonthValue(), 1);
        LocalDate localdate_max = LocalDate.of(LocalDate.now().getYear(), LocalDate.now().getMonthValue(), 1);

        // The checks run in order, so the first match wins. A month earlier than the minimum date
        // returns 1 even if other checks would also match. A month after both the validity date
        // and the current month returns 2, not 3. If either DataContribuyente date is null, the
        // exception is not caught here.
        if (DataContribuyente.getInstance().getFechaMinima().isAfter(localdate)) {
            return 1;
        } else if (localdate.isAfter(DataContribuyente.getInstance().getFechaVigenciaFormulario621())) {
            /*La fecha tributaria debe ser menor o igual a la fecha de vigencia*/
            return 2;
        } else if (localdate.isAfter(localdate_max)) {
            return 3;
        }
        return 4;
    }
}
