package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import java.io.Serializable;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngresosNetos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSResumenCasillaContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {
    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    public Tab tab_det_dec_ivap;
    @FXML
    public Tab tab_det_dec_renta;
    @FXML
    public Tab tab_det_dec_igv;
    @FXML
    private Pane pop_up_background2;
    @FXML
    private VBox pop_up_content;
    @FXML
    private VBox pop_up_content2;
    @FXML
    private AnchorPane pop_up_content_principal;
    @FXML
    private AnchorPane pop_up_content2_principal;

    @FXML
    private AnchorPane anchor_princ_ventas;
    @FXML
    private AnchorPane anchor_princ_compras;
    @FXML
    private AnchorPane anchor_princ_ivap;
    @FXML
    private AnchorPane anchor_princ_simplificada;
    @FXML
    private AnchorPane anchor_princ_dete_deuda;
    @FXML
    private AnchorPane anchor_princ_renta;

    @FXML
    private TextField txt_casilla_345;
    @FXML
    private TextField txt_casilla_307;
    @FXML
    private TextField txt_casilla_189;
    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;
    @FXML
    private RadioButton txt_casilla_888_si;
    @FXML
    private RadioButton txt_casilla_888_no;
    @FXML
    private RadioButton txt_casilla_887_010101;
    @FXML
    private RadioButton txt_casilla_887_010101C;
    @FXML
    private RadioButton txt_casilla_867_010106;
    @FXML
    private RadioButton txt_casilla_861_030301;
    @FXML
    private RadioButton txt_casilla_861_031101;
    @FXML
    private RadioButton txt_casilla_861_031201;
    @FXML
    private RadioButton txt_casilla_861_033101;
    @FXML
    private RadioButton txt_casilla_861_034101;
    @FXML
    private RadioButton txt_casilla_861_030301C;
    @FXML
    private RadioButton txt_casilla_866_si;
    @FXML
    private RadioButton txt_casilla_866_no;
    @FXML
    private ToggleGroup bgr3;
    @FXML
    private ToggleGroup bgr2;
    @FXML
    private ToggleGroup bgr1;
    @FXML
    private ToggleGroup bgr411;

    private boolean resumen_Casilla;
    private WSIngresosNetos ingresosNetos;
    private WSResumenCasillaContenido resumenCasillaContenido;
    public Informacion INFORMACION_FORMULARIO;
    private List<String> listTributosAfecto = new ArrayList<>();
    private String fechaSistemaRegistro;
    private String valor315cache;

    @FXML
    private AnchorPane contenedorFechaPeriodo, fondoContenedorFecha;
    @FXML
    private FontAwesomeIcon avanzarAnio;
    @FXML
    private Label lblAnioCalendario;
    @FXML
    private TextField txt_casilla_007;

    private Label[] mesesCalendario;
    private boolean inicioSeleccion;
    private String periodo_buffer;
    private String anio_actual;
    private boolean edit_315;

    private final Map<String, List<String>> tributosAlternosAll;

    private void seleccionarMesCalendario(int mes, boolean selccionMes) {

        if (selccionMes) {
            contenedorFechaPeriodo.setVisible(false);
            fondoContenedorFecha.setVisible(false);
        }

        String[] f = getFechaPeriodo_YYYY_MM_GUION().split("-");
        String anio;
        if (f != null && f.length > 1) {
            anio = f[0];
        } else {
            anio = anio_actual;
        }

        // Months are 1-based here: month 1 reads label index 0, so callers must pass 1 to 12.
        Label actual = mesesCalendario[mes - 1];

        // The same month already marked, in the same year, with a stored period, means nothing
        // changed, so the field is not rewritten and the validation does not run again.
        if (actual.getStyleClass().get(0).compareToIgnoreCase("calendarioSeleccionado_seleccionado") == 0
                && anio_actual.compareTo(anio) == 0 && periodo_buffer != null) {
            return;
        } else {
            // Keeps the field's previous text before it is overwritten with the new period.
            periodo_buffer = TextFormat.getTextFormat(txt_casilla_007);

            agregarClase("calendarioSeleccionado", mesesCalendario);

            StringBuilder fecha = new StringBuilder();
            // Pads to two digits, so month 3 gives "03/" followed by the year label and month 11
            // gives "11/".
            if (mes < 10) {
                fecha.append(VariablesEstaticas.NUMERO_0.getValor());
            }

            fecha.append(mes).append("/").append(lblAnioCalendario.getText());
            txt_casilla_007.setText(fecha.toString());
        }

        agregarClase("calendarioSeleccionado_seleccionado", actual);
        if (selccionMes) {
            try {

                // Without a connection, validation waits until the user accepts the notice; with
                // one, it runs at once.
                if (!VariablesGlobales.hayInternet()) {
                    try {
                        Callable accion_aceptar = () -> {
                            ejecutarSeleccionFecha();
                            return null;
                        };
                        Logica.mostrarMensaje(AppScreen.getTextoBundle("INF001"), IconoMensaje.INFO,
                                new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_aceptar);
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }

                } else {
                    ejecutarSeleccionFecha();
                }

            } catch (Exception e) {
                LOGGER.error("ERROR AL VALIDAR LA FECHA SELECCIONADA:" + Util.getStackTraceFromException(e));
            }

        }

    }

    private void ejecutarSeleccionFecha() {
        // Runs on a worker thread; on failure the loading indicator is closed through
        // Platform.runLater because controls may only be touched on the JavaFX thread.
        AppScreen.FUNCIONES_GENERALES.hiloEjecutar(() -> {
            try {
                validateDatePicker007();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                Platform.runLater(() -> {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO,
                            true);
                });
            }
            return null;
        });
    }

    private void agregarClase(String clase, Label... lbl) {

        for (Label l : lbl) {
            // Clearing first leaves exactly one style class, so index 0 is the selection marker
            // read by seleccionarMesCalendario and activarMes.
            l.getStyleClass().clear();
            l.getStyleClass().add(clase);
        }
    }

    private void agregarEventoClickMes(Label... lbl) {
        // Starts at 1 so the first label passed maps to month 1.
        int c = 1;
        for (Label l : lbl) {
            // An anonymous handler with setMes stores each label's own month; a lambda could not
            // capture c because c changes in the loop.
            l.setOnMouseClicked(new EventHandler<MouseEvent>() {
                int mes = 1;

                private EventHandler setMes(int mes) {
                    this.mes = mes;
                    return this;
                }

                @Override
                public void handle(MouseEvent event) {
                    seleccionarMesCalendario(mes, true);
                }
            }.setMes(c));
            c++;
        }
    }

    private void siguienteAnio() {
        int anio_nuevo = Integer.parseInt(lblAnioCalendario.getText()) + 1;
        Calendar cal = new GregorianCalendar();

        // The year never goes past the current one; reaching it hides the forward arrow and limits
        // months to those up to the current month.
        if (anio_nuevo >= cal.get(Calendar.YEAR)) {
            avanzarAnio.setVisible(false);
            anio_nuevo = cal.get(Calendar.YEAR);
            activarMes(cal.get(Calendar.MONTH), anio_nuevo);
        } else {
            avanzarAnio.setVisible(true);
        }

        anio_actual = anio_nuevo + "";
        lblAnioCalendario.setText(anio_actual);
    }

    private void activarMes(int limite, int anio_nuevo) {
        // years before the current one have every month enabled
        Calendar f = GregorianCalendar.getInstance();
        if (anio_nuevo < f.get(Calendar.YEAR)) {
            // A limit of 12 enables all twelve labels, indexes 0 to 11.
            limite = 12;
            avanzarAnio.setVisible(true);
        } else {
            avanzarAnio.setVisible(false);
        }

        int c = 0;
        for (Label mes : mesesCalendario) {
            // Index c is 0-based and compared with a 0-based month, so with limite 2 (March from
            // Calendar.MONTH) labels 0 to 2 are enabled and the rest are greyed.
            mes.setDisable(c > limite);

            if (c <= limite) {
                if (mes.getStyleClass().get(0) != null
                        && mes.getStyleClass().get(0).compareTo("calendarioSeleccionado_seleccionado") == 0) {
                    mes.setStyle("-fx-text-fill: white;");
                } else {
                    mes.setStyle("-fx-text-fill: black;");
                }
            } else {
                mes.setStyle("-fx-text-fill: #ccc; ");
            }
            c++;
        }

    }

    private void anteriorAnio() {
        avanzarAnio.setVisible(true);
        activarMes(12, Integer.parseInt(lblAnioCalendario.getText()) - 1);
        anio_actual = "" + (Integer.parseInt(lblAnioCalendario.getText()) - 1);
        lblAnioCalendario.setText(anio_actual);

    }

    private void verCalendario() {
        boolean inicia = false;
        if (TextFormat.getTextFormat(txt_casilla_007).isEmpty()) {
            inicia = true;
        }

        String fecha = FechasConversor.MMYYYY_SLASH.convertirFechaToString(getFechaPeriodoTributario());

        String anio = fecha.split("/")[1];
        String mes = fecha.split("/")[0];

        anio_actual = anio;
        lblAnioCalendario.setText(anio);

        // Passing false marks the month without hiding the popup or starting validation.
        seleccionarMesCalendario(Integer.parseInt(mes), false);

        activarMes(GregorianCalendar.getInstance().get(Calendar.MONTH), Integer.parseInt(anio));

        // Must follow the month selection, which sets periodo_buffer; an empty field leaves it
        // null so the early return in seleccionarMesCalendario does not apply.
        if (inicia) {
            periodo_buffer = null;
        } else {
            periodo_buffer = fecha;
        }

        Bounds pos = txt_casilla_007.getBoundsInParent();

        fondoContenedorFecha.setVisible(true);
        contenedorFechaPeriodo.setVisible(true);
        // Places the popup at the field's lower-right corner, 30 px further down.
        contenedorFechaPeriodo.setTranslateX(pos.getMaxX());
        contenedorFechaPeriodo.setTranslateY(pos.getMaxY() + 30);
    }

    @FXML
    public void clickCerrarFondo() {
        fondoContenedorFecha.setVisible(false);
        contenedorFechaPeriodo.setVisible(false);
        // Closing without a confirmed selection empties the period field.
        if (!inicioSeleccion) {
            txt_casilla_007.setText("");
        }
    }

    private void cargarProperties() {

        try {
            getFormularioServicio();
            System.out.println("::::: INFORMACION_FORMULARIO: " + Constantes.MANEJADOR_JSON.toJson(INFORMACION_FORMULARIO));
            System.out.println(":::::::: " + Constantes.MANEJADOR_JSON.toJson(getFormularioServicio()));

            // Validity dates arrive as numbers and are turned into LocalDate in the system time
            // zone.
            LocalDate fecha_fin_vigencia = FechasConversor.YYYYMMDD_SLASH
                    .convertirFechaToDate(Long.valueOf(getFormularioServicio().getFecFinVig())).toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();
            LocalDate fecha_inicio_version = FechasConversor.YYYYMMDD_SLASH
                    .convertirFechaToDate(Long.valueOf(getFormularioServicio().getFecIniVig())).toInstant()
                    .atZone(ZoneId.systemDefault()).toLocalDate();

            // A non-zero indicator means true; a non-numeric value throws and ends in
            // reiniciarSession.
            DataContribuyente.getInstance().setLibroElectronico(Integer.parseInt(getFormularioServicio().getIndValLe()) != 0);
            DataContribuyente.getInstance().setValidacion_ruc(getParametroUsuarioContenido().getVal_ruc() != 0);
            DataContribuyente.getInstance().setNumeroZona(Integer.parseInt(VariablesGlobales.getDatosUsuario().getNum_zona()));
            DataContribuyente.getInstance().setFechaVigenciaFormulario621(fecha_fin_vigencia);

            // fecha para determinar el calendarioMinimo
            // actualmente se obtiene por la fecha de inicio vigencia
            DataContribuyente.getInstance().setFechaMinima(fecha_inicio_version);
            DataContribuyente.getInstance().setTipo(VariablesGlobales.getDatosUsuario().getCodTipo());
            DataContribuyente.getInstance().setInf_conUbigeo(VariablesGlobales.getDatosUsuario().getDdpUbigeo());
            DataContribuyente.getInstance().setDependencia(VariablesGlobales.getDatosUsuario().getIndiDependencia());
            DataContribuyente.getInstance().setIndicadorAgente(VariablesGlobales.getDatosUsuario().getIndAgente());

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            reiniciarSession();
        }

    }

    private void reiniciarSession() {
        // Everything runs on the JavaFX thread: loading is closed before the modal is shown, and
        // closing the session is queued again only after the user accepts.
        Platform.runLater(() -> {
            AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true);

            Callable accion_aceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController().cerrarSession();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });

                return null;
            };

            try {
                Logica.mostrarMensajeModal(AppScreen.getTextoBundle("MENSAJE_NO_CARGADO_CORRECTAMENTE_SESSION"),
                        IconoMensaje.WARN, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, accion_aceptar);
            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }

        });

    }

    private boolean verificarTributoAfecto(String tributo) {
        AtomicBoolean estaAfecto = new AtomicBoolean(false);
        try {
            // Comparison ignores case and stops at the first match; an exception is logged and the
            // result stays false.
            listTributosAfecto.stream().filter((regimenTributo) -> {
                return tributo.equalsIgnoreCase(regimenTributo);
            }).limit(1).forEach((reg) -> {
                estaAfecto.set(true);
            });
        } catch (Exception e) {
            LOGGER.error("-------------error verificando tributo afecto:" + Util.getStackTraceFromException(e));
        }
        return estaAfecto.get();
    }

    private void toolTipText(String Mensaje, Button button) {
        try {

            Label conceptolabel = new Label(Mensaje);
            Tooltip tooltip = new Tooltip(conceptolabel.getText());
            tooltip.getStyleClass().add("ttipMensajes");

            Bounds boundsInScreen = button.localToScreen(button.getBoundsInLocal());
            // Left edge moved in by a twentieth of its own value, so minX 400 gives 380; the top
            // is the button's bottom edge.
            mostrarMensajeTooltip(button, tooltip, boundsInScreen.getMinX() - boundsInScreen.getMinX() / 20,
                    boundsInScreen.getMaxY());

        } catch (Exception ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
        }
    }

    public void mostrarMensajeTooltip(final Node node, final Tooltip tooltip, double x, double y) {

        // These setters replace any handler already on the node; while dragging, the tooltip
        // appears 4 px right of and below the pointer, in screen coordinates built from scene,
        // scene-in-window and window offsets.
        node.setOnMouseDragOver((MouseEvent evento) -> {
            if (!tooltip.isShowing()) {
                double mouseSceneX = evento.getSceneX();
                double mouseSceneY = evento.getSceneY();
                double posX = mouseSceneX + node.getScene().getX() + node.getScene().getWindow().getX();
                double posY = mouseSceneY + node.getScene().getY() + node.getScene().getWindow().getY();
                tooltip.show(node, posX + 4, posY + 4);
            }
        });

        node.setOnMouseExited((MouseEvent evento) -> {
            tooltip.hide();
        });

        // Shown at once at the given screen position unless already visible.
        if (!tooltip.isShowing()) {
            tooltip.show(node, x, y);
        }
    }

    public boolean isVisiblePopDialog() {
        // Reports only the first popup; the second has its own container.
        return pop_up_content_principal.isVisible();
    }

    public void ejecutarLimpiarFormulario(boolean disabled) {

        limpiarTextField(anchor_princ_ventas);
        limpiarTextField(anchor_princ_compras);
        limpiarTextField(anchor_princ_ivap);
        limpiarTextField(anchor_princ_renta);
        limpiarTextField(anchor_princ_simplificada);
        limpiarTextField(anchor_princ_dete_deuda);

        resumenCasillaContenido = null;

        resumen_Casilla = false;
        edit_315 = false;

        valor315cache = null;
        fechaSistemaRegistro = null;
        ingresosNetos = null;

        // The map is final, so it is emptied rather than replaced.
        tributosAlternosAll.clear();

        LogicaControls.propsRegion(new Region[] { txt_casilla_888_si, txt_casilla_888_no, txt_casilla_887_010101, txt_casilla_887_010101C,
                txt_casilla_867_010106, txt_casilla_861_030301, txt_casilla_861_031101, txt_casilla_861_034101, txt_casilla_861_033101,
                txt_casilla_861_030301C, txt_casilla_866_si, txt_casilla_866_no, txt_casilla_861_031201 }, disabled, null, null);

        // limpiar ************grupo pregunta 1 de inicio de actividades
        if (bgr1.getSelectedToggle() != null) {
            bgr1.getSelectedToggle().setSelected(false);
            desactivarPregunta12MesesInicio(true);
        }

        if (bgr2.getSelectedToggle() != null) {
            bgr2.getSelectedToggle().setSelected(false);
        }

        if (bgr3.getSelectedToggle() != null) {
            bgr3.getSelectedToggle().setSelected(false);
        }

        if (bgr411.getSelectedToggle() != null) {
            bgr411.getSelectedToggle().setSelected(false);
        }

        limpiarControlesRenta();

        txt_casilla_895.setDisable(true);
        txt_casilla_886.setDisable(true);

        aceptarMensajeINF008();

        try {
            // Cached views for these boxes are dropped so they load again; failures are only
            // logged.
            AppScreen.eliminarInterfaz(RutasFormulario.PATH_CASILLA_685.getRuta());
            AppScreen.eliminarInterfaz(RutasFormulario.PATH_CASILLA_687.getRuta());

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void setDialogComponent(AnchorPane parent) {
        // The popup holds a single child; any earlier one is removed.
        pop_up_content.getChildren().clear();
        pop_up_content.getChildren().add(parent);
    }

    public void setDialogComponent2(AnchorPane parent) {
        pop_up_content2.getChildren().clear();
        pop_up_content2.getChildren().add(parent);
    }

    @FXML
    public void closePopDialog2() {
        pop_up_content2_principal.setVisible(false);
        pop_up_background2.setVisible(false);
    }

    public void mensajeBotonAnterior() {

        String s189 = TextFormat.getTextFormat(txt_casilla_189);
        String s345 = TextFormat.getTextFormat(txt_casilla_345);
        String s307 = TextFormat.getTextFormat(txt_casilla_307);

        boolean b189 = Util.esDouble(s189);
        boolean b345 = Util.esDouble(s345);
        boolean b307 = Util.esDouble(s307);

        if (tab_det_dec_igv.isSelected()) {
            if (!b189) {
                try {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_189_OBLIGATORIA"), IconoMensaje.WARN);
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }

        } else if (tab_det_dec_ivap.isSelected()) {
            if (!b345) {
                try {
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_345_OBLIGATORIA"), IconoMensaje.WARN);
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                }
            }

        } else if (tab_det_dec_renta.isSelected() && !b307) {
            try {
                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_CASILLA_307_OBLIGATORIA"), IconoMensaje.WARN);
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    private void mostrarCasillasRequeridas() {
        System.out.println("\n\ncasillasRequeridas");
        LOGGER.info("VERIFICANDO CASSILLAS REQUERIDAS");
        // A null list is reported as zero required boxes.
        if (OperacionCasilla.getCamposRequeridos() != null) {
            LOGGER.info("TOTAL DE REQUERIDOS: " + OperacionCasilla.getCamposRequeridos().length);
        } else {
            LOGGER.info("TOTAL DE REQUERIDOS: 0");
        }

    }

}
