/*
 * Drives a JavaFX login window that checks a taxpayer number, user and password, then signs in on
 * a background task and opens the main window. The form has two modes: in RUC mode the number
 * field is capped at 11 digits and the user box is shown, while in DNI mode the cap is 8 and the
 * user box is hidden. The mode is read back from the text of the number label. The sign-in first
 * tries an online check and, only if that returns false, looks up stored credentials through the
 * DAO as an offline fallback. A usoLoggin flag blocks a second submit while one is running, and
 * every widget change after the background work is posted with Platform.runLater.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Service;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.UsuarioBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IAutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConexionInternet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ContenedorHilo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorConexionInternet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * FXML Controller class
 *
 */
public class ControladorLogin extends Controlador {

    private static final Logger LOGGER = Logger.getLogger(ControladorLogin.class);
    /**
     * Looks up stored credentials for the offline sign-in path; the instance comes from the
     * persistence factory in the constructor.
     */
    private final IAutenticadorDAO autenticadorDAO;
    private final FuncionesAuxilares funcionesAuxilares;
    /**
     * Created on the first sign-in and restarted on later ones, so only one sign-in task object
     * exists per controller.
     */
    private Service servicioInicioSession;
    /**
     * rucSession and usuarioSession hold the values of the latest submit; the sign-in task reads
     * these fields rather than captured arguments, so a restart sees the new values.
     */
    private String rucSession;
    private String usuarioSession;
    /**
     * Shared dialog controller whose view is placed into the message overlay by
     * mostrarMensajeLogin.
     */
    private final ControladorMensaje controladorMensaje;

    @FXML
    private TextField txtRuc;

    @FXML
    private TextField txtUsuario;

    @FXML
    private TextField txtPassword;

    @FXML
    private ComboBox comboIdioma;

    @FXML
    private Label lblConectandoServidor;

    @FXML
    private Label lblConectadoServices;

    @FXML
    private Label lblTituloLoggin;

    @FXML
    private Label lblLogginRUC;

    @FXML
    private Label lblLogginUsuario;

    @FXML
    private Label lblLogginContrasena;

    @FXML
    private Label lblLogginIdioma;

    @FXML
    private Label lblModoIngresoDNI;

    @FXML
    private Label lblModoIngresoRUC;

    @FXML
    private ImageView imgConectadoservices;

    @FXML
    private Button botonIngresar;

    @FXML
    private AnchorPane panelFondoMensaje;

    @FXML
    private VBox panelContenedorMensaje;

    @FXML
    private VBox contenedorUsuario;

    /**
     * Inline CSS for the active mode tab. The <borde> placeholder is filled in with per-tab corner
     * radii before use; deseleccionado below is the same for the inactive tab.
     */
    private final String seleccionado = "-fx-background-color: #cecece; -fx-border-radius: <borde>; -fx-background-radius: <borde>; -fx-border-color: #ccc; -fx-border-width: 1px;";

    private final String deseleccionado = "-fx-background-color: white; -fx-border-radius: <borde>; -fx-background-radius: <borde>; -fx-border-color: #ccc; -fx-border-width: 1px;";

    /**
     * Holds the single length-limit listener currently on txtRuc, so it can be removed before
     * another limit is installed.
     */
    private ChangeListener eventoRUC;

    /**
     * Guard against double submission: set true when validation starts and reset to false on every
     * validation or sign-in failure path.
     */
    boolean usoLoggin = false;

    /**
     * All collaborators are taken from factories or the shared FuncionesAuxilares singleton, not
     * passed in.
     */
    public ControladorLogin() {
        this.autenticadorDAO = PersistenciaFactory.crearAutenticadorDAO();
        this.funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
        this.controladorMensaje = ControllerFactory.getControladorMensaje();
    }

    /**
     * Refills every label and prompt from the current language bundle and resets the form to RUC
     * mode. cambioIdioma is passed on as the idioma flag, so a language switch keeps typed values,
     * while the first call from initialize clears them. antConectadoServices chooses which
     * connection-status text to show, because the old label text cannot be matched once the bundle
     * has changed.
     */
    private void iniciarTextos(boolean antConectadoServices, boolean cambioIdioma) {
        seleccionRUCManual(cambioIdioma);
        lblTituloLoggin.setText(funcionesAuxilares.getTextoBundle("LOGGIN_TITULO_SUNAT") + " " + funcionesAuxilares.versionSistema);
        lblLogginRUC.setText(funcionesAuxilares.getTextoBundle("LOGGIN_RUC"));
        lblLogginUsuario.setText(funcionesAuxilares.getTextoBundle("LOGGIN_USUARIO"));
        txtUsuario.setPromptText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESE") + " " + lblLogginUsuario.getText());
        
        this.lblModoIngresoDNI.setText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESA_POR") +" "+funcionesAuxilares.getTextoBundle("LOGGIN_DNI"));
        this.lblModoIngresoRUC.setText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESA_POR") +" "+funcionesAuxilares.getTextoBundle("LOGGIN_RUC"));
        lblLogginContrasena.setText(funcionesAuxilares.getTextoBundle("LOGGIN_CONTRASENA"));
        txtPassword.setPromptText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESE") + " " + lblLogginContrasena.getText());
        lblLogginIdioma.setText(funcionesAuxilares.getTextoBundle("LOGGIN_IDIOMA"));
        botonIngresar.setText(funcionesAuxilares.getTextoBundle("BOTON_INICIAR_SESSION"));
        lblConectandoServidor.setText(funcionesAuxilares.getTextoBundle("LOGGIN_CONECTANDO_AL_SERVIDOR"));
        if (antConectadoServices) {
            lblConectadoServices.setText(funcionesAuxilares.getTextoBundle("CONEXION_SERVICIOS_CONECTADO"));
        } else {
            lblConectadoServices.setText(funcionesAuxilares.getTextoBundle("CONEXION_SERVICIOS_DESCONECTADO"));

        }

        // Updates the shared window title text so that it also follows the selected language.
        funcionesAuxilares.nombreTitulo = funcionesAuxilares.getBundleIdiomas().getString("PRINCIPAL_NOMBRE_SISTEMA") + " " + funcionesAuxilares.versionSistema;
    }

    /**
     * Mode test that relies on the number label's text: DNI mode holds only while the LOGGIN_DNI
     * text contains "dni" ignoring case and the LOGGIN_RUC text does not.
     */
    private boolean estaValidandoDNI() {
        return lblLogginRUC.getText().toLowerCase().contains("dni");
    }

    /**
     * Shows or collapses the user box by fixing min, pref and max height together: 59 px when
     * shown, 0 when hidden, so no empty gap is left. Fields are cleared unless the call comes from
     * a language change.
     */
    private void visualizarUsuario(boolean estado, boolean idioma) {
        this.contenedorUsuario.setVisible(estado);

        int alto = 0;
        if (estado) {
            alto = 59;
        }

        this.contenedorUsuario.setMinHeight(alto);
        this.contenedorUsuario.setPrefHeight(alto);
        this.contenedorUsuario.setMaxHeight(alto);

        if (!idioma) {
            txtRuc.setText("");
            txtUsuario.setText("");
            txtPassword.setText("");
        }
        txtRuc.requestFocus();
    }

    /**
     * The listener cuts the text back to maxLength. For example, typing a 12th digit into an
     * 11-digit RUC gives substring(0, 11), and that setText fires the listener again with length
     * 11, which changes nothing.
     */
    private ChangeListener getEventoRUC(TextField tf, int maxLength) {
        eventoRUC = (ChangeListener<String>) (ov, oldValue, newValue) -> {
            if (tf.getText().length() > maxLength) {
                String s = tf.getText().substring(0, maxLength);
                tf.setText(s);
            }
        };
        return eventoRUC;
    }

    /**
     * Removes the previous limiter before adding the new one. Without this, switching from RUC
     * (11) to DNI (8) would leave both listeners attached. The listener is always attached to
     * txtRuc, whatever tf is.
     */
    private void addEventoRUC(TextField tf, int maxLength) {
        if (this.eventoRUC != null) {
            txtRuc.textProperty().removeListener(eventoRUC);
        }
        txtRuc.textProperty().addListener(getEventoRUC(tf, maxLength));
    }

    @FXML
    private void seleccionarDNI() {
        seleccionDNIManual(null);
    }

    /**
     * Switches to DNI mode: highlights the left tab, relabels the number field, limits it to 8
     * characters and hides the user box. A null idioma counts as false, so clicks from the view
     * clear the fields.
     */
    private void seleccionDNIManual(Boolean idioma) {
        this.lblModoIngresoRUC.setStyle(deseleccionado.replaceAll("<borde>", "0px 5px 5px 0px"));
        this.lblModoIngresoDNI.setStyle(seleccionado.replaceAll("<borde>", "5px 0px 0px 5px"));
        lblLogginRUC.setText(funcionesAuxilares.getTextoBundle("LOGGIN_DNI"));
        txtRuc.setPromptText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESE") + " " + lblLogginRUC.getText());
        // Lowering the limit also cuts any longer text already present, because the text changes
        // when visualizarUsuario clears it or on the next edit.
        this.addEventoRUC(txtRuc, 8);
        this.visualizarUsuario(false, (idioma != null && idioma));
    }

    @FXML
    private void seleccionarRUC() {
        seleccionRUCManual(null);
    }

    /**
     * Switches to RUC mode, the mirror of seleccionDNIManual, with an 11-character limit and the
     * user box shown at full height.
     */
    private void seleccionRUCManual(Boolean idioma) {
        this.lblModoIngresoRUC.setStyle(seleccionado.replaceAll("<borde>", "0px 5px 5px 0px"));
        this.lblModoIngresoDNI.setStyle(deseleccionado.replaceAll("<borde>", "5px 0px 0px 5px"));
        lblLogginRUC.setText(funcionesAuxilares.getTextoBundle("LOGGIN_RUC"));
        txtRuc.setPromptText(funcionesAuxilares.getTextoBundle("TEXTO_INGRESE") + " " + lblLogginRUC.getText());
        this.addEventoRUC(txtRuc, 11);
        this.visualizarUsuario(true, (idioma != null && idioma));
    }

    /**
     * Both exit handlers end the whole JVM at once, not just this window.
     */
    @FXML
    private void clickSalir(ActionEvent event) {
        System.exit(0);
    }

    @FXML
    private void clickSalir_label(MouseEvent event) {
        System.exit(0);
    }

    /**
     * Shows a dialog by making the overlay pane visible and appending the dialog node to its
     * container.
     */
    private void mostrarMensaje(Node mensaje) {

        panelFondoMensaje.setVisible(true);
        panelContenedorMensaje.getChildren().add(mensaje);
    }

    /**
     * Hides the overlay and removes every child, so the next mostrarMensaje starts from an empty
     * container.
     */
    private void cerrarMensaje() {
        System.out.println("::::: cerrando mensaje ");
        panelFondoMensaje.setVisible(false);
        panelContenedorMensaje.getChildren().clear();
    }

    @FXML
    private void seleccionIdioma(ActionEvent e) {

        // Must be worked out before restaurarBunde, because it compares the label with the text of
        // the language still loaded; after the switch the two would no longer match.
        boolean antCadenaServicesEstado = (lblConectadoServices.getText().compareToIgnoreCase(funcionesAuxilares.getTextoBundle("CONEXION_SERVICIOS_CONECTADO")) == 0);
        // The combo value is lowercased before being mapped to a language constant.
        funcionesAuxilares.lenguajeUbicacion = ConstanteIdioma.toIdioma(comboIdioma.getValue().toString().toLowerCase());
        funcionesAuxilares.restaurarBunde();
        iniciarTextos(antCadenaServicesEstado, true);
    }

    /**
     * Restores a previous login's mode and values. The mode switch clears the fields (null
     * idioma), so the values must be set after it.
     */
    public void setTexto(String ruc, String usuario) {
        if (FuncionesAuxilares.INSTANCIA.entroComoRUC) {
            this.seleccionarRUC();
        } else {
            this.seleccionarDNI();
        }
        txtRuc.setText(ruc);
        txtUsuario.setText(usuario);
    }

    /**
     * Starts the internet-connection checker as a registered system thread under its fixed key.
     */
    public void inicializar() {

        funcionesAuxilares.iniciarHiloSistema(ClaveHilos.HILO_VERIFICADOR_CONEXION_INTERNET, new ContenedorHilo(HiloVerificadorConexionInternet.getINSTANCIA()));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        LOGGER.info("Inicio de Integrador Entorno Entidades Desktop" + " Version:" + FuncionesGenerales.version);
        FuncionesGenerales.isDebug = IntegradorDesktopApp.isDebug;
        FuncionesGenerales.pathApp = IntegradorDesktopApp.pathApp;

        LOGGER.info("Inicio de Integrador Entorno Entidades Desktop" + " Debug:" + FuncionesGenerales.isDebug);

        // El sistema se encripta salvo que exista el archivo enc.enc
        try {
            File f = new File("enc.enc");
            FuncionesGenerales.ENCRIPTAR_SISTEMA = (!f.exists());
        } catch (Exception e) {
            FuncionesGenerales.ENCRIPTAR_SISTEMA = true;
            LOGGER.error(Util.getStackTraceFromException(e));
        }

        // First text fill: status shown as connected, and the fields are cleared because
        // cambioIdioma is false.
        iniciarTextos(true, false);

        ObservableList<String> items = FXCollections.observableArrayList();
        items.addAll("Español", "Inglés");

        comboIdioma.setItems(items);
        comboIdioma.setValue("Español");

        // The form opens in RUC mode, so the number field starts with the 11-character limit that
        // seleccionRUCManual also installs.
        addEventoRUC(txtRuc, 11);
        Util.noEspacioMayusculas(txtUsuario, 10);
        Util.addTextLimiter(txtPassword, 12);

        Util.solonumeros(txtRuc);

        // Starts in the idle state, with the button enabled and the connecting label collapsed.
        estadoBotonIngresar(false);

        inicializar();
    }

    /**
     * true means busy: the button is disabled and the connecting label is shown at 30 px. false
     * re-enables the button and collapses the label to 0 px.
     */
    public void estadoBotonIngresar(boolean estado) {
        lblConectandoServidor.setVisible(estado);
        this.botonIngresar.setDisable(estado);

        int alto = 0;
        if (estado) {
            alto = 30;
        }
        lblConectandoServidor.setMinHeight(alto);
        lblConectandoServidor.setPrefHeight(alto);
        lblConectandoServidor.setMaxHeight(alto);
    }

    public void setUsoLoggin(boolean usoLoggin) {
        this.usoLoggin = usoLoggin;
    }

    /**
     * Validates the form, then starts sign-in. The checks run in order (number, user, password,
     * language) and each failure overwrites the header, description and focus. The dialog
     * therefore reports the last failing check: for example, a 7-digit DNI with an empty password
     * shows only the password message.
     */
    @FXML
    private void verifyUserData() {

        try {
            // A second Enter or click during a running attempt is ignored because the flag is
            // already true.
            if (!usoLoggin) {
                setUsoLoggin(true);
                estadoBotonIngresar(true);
                String cabecera = "";
                String descripcion = "";
                boolean error = false;

                if (txtRuc.getText().trim().length() == 0) {
                    error = true;
                    if (!estaValidandoDNI()) {
                        cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFICAR_RUC");
                    } else {
                        cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFICAR_DNI");
                    }
                    descripcion = funcionesAuxilares.getTextoBundle("TEXTO_CASILLA_VACIA");
                    txtRuc.requestFocus();
                } else {
                    if (estaValidandoDNI()) {
                        if (txtRuc.getText().trim().length() != 8) {
                            error = true;
                            cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFICAR_DNI");
                            descripcion = funcionesAuxilares.getTextoBundle("ALERT_VALIDACION_TAMANO_DNI");
                        }
                    } else {
                        if (txtRuc.getText().trim().length() != 11) {
                            error = true;
                            cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFICAR_RUC");
                            descripcion = funcionesAuxilares.getTextoBundle("ALERT_VALIDACION_TAMANO_RUC");
                            txtRuc.requestFocus();
                        }
                    }
                }

                if (!estaValidandoDNI()) {
                    if (txtUsuario.getText().trim().length() == 0) {
                        error = true;
                        cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFICAR_USUARIO");
                        descripcion = funcionesAuxilares.getTextoBundle("TEXTO_CASILLA_VACIA");
                        txtUsuario.requestFocus();
                    }
                } else {
                    // In DNI mode the user field is emptied, so the credentials built later carry
                    // an empty user.
                    txtUsuario.setText("");
                }

                if (txtPassword.getText().trim().length() == 0) {
                    error = true;
                    cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFIQUE_CONTRASENA");
                    descripcion = funcionesAuxilares.getTextoBundle("TEXTO_CASILLA_VACIA");
                    txtPassword.requestFocus();
                }
                if (comboIdioma.getValue().equals("Seleccione")) {
                    error = true;
                    cabecera = funcionesAuxilares.getTextoBundle("ALERT_CABECERA_VERIFIQUE_IDIOMA");
                    descripcion = funcionesAuxilares.getTextoBundle("ALERT_DEBE_SELECCIONAR_IDIOMA");
                    comboIdioma.requestFocus();
                }

                // On error this re-enables the button; on success the busy state set above stays
                // until the background task ends.
                estadoBotonIngresar(!error);

                if (error) {
                    setUsoLoggin(false);
                    mostrarMensajeLogin(descripcion, cabecera, IconoMensaje.ERROR);
                } else {
                    if (IntegradorDesktopApp.isDebug) {
                        LOGGER.error("Iniciando Session");
                    }
                    this.iniciarSession(this.txtRuc.getText(), this.txtUsuario.getText());
                }

            }
        } catch (Exception e) {
            // The exception path restores the button but leaves usoLoggin unchanged.
            estadoBotonIngresar(false);
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    /**
     * Fills the shared dialog and wires its action: the optional callback runs first and any
     * exception it throws is only logged, then the overlay is always closed.
     */
    public void mostrarMensajeLogin(String mensaje, String titulo, IconoMensaje icono, Callable evento) {

        controladorMensaje.setMensaje(mensaje, icono, null, titulo);

        controladorMensaje.setEventos(() -> {
            try {
                if (evento != null) {
                    evento.call();
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
            cerrarMensaje();
            return null;
        });

        mostrarMensaje(FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot());
    }

    public void mostrarMensajeLogin(String mensaje, String titulo, IconoMensaje icono) {
        mostrarMensajeLogin(mensaje, titulo, icono, null);
    }

    /**
     * The lambda runs in the Service built by hiloEjecutar. Online sign-in is tried first, and the
     * offline lookup runs only when the online call returns false without throwing. Any exception
     * clears the guard flag and, on the FX thread, re-enables the button. It shows a no-permission
     * notice for ExceptionSinPermiso and a generic failure message for anything else.
     */
    private void iniciarSession(String ruc, String usuario) {
        this.rucSession = ruc;
        this.usuarioSession = usuario;

        if (this.servicioInicioSession == null) {
            this.servicioInicioSession = FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
                try {
                    if (!operacionesConConexion(this.rucSession, this.usuarioSession)) {
                        operacionesSinConexion(this.rucSession, this.usuarioSession);
                    }
                } catch (Exception e) {
                    setUsoLoggin(false);
                    LOGGER.error(Util.getStackTraceFromException(e));
                    Platform.runLater(() -> {
                        estadoBotonIngresar(false);
                        if (e instanceof ExceptionSinPermiso) {
                            mostrarMensajeLogin(funcionesAuxilares.getTextoBundle("MENSAJE_ACCESO_SIN_PERMISO"), null, IconoMensaje.INFO);
                        } else {
                            FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.FALLO_OPERACION.getDescripcion(), IconoMensaje.ERROR, null);
                        }
                    });
                }
                return null;
            });
        } else {
            // Later submits reuse the same task; it reads the session fields updated just above.
            this.servicioInicioSession.restart();
        }
    }

    /**
     * Offline path, run on the sign-in task's thread. It looks up a stored Autenticador using a
     * connection chosen by the RUC. When one is found, the UI-bound steps (set globals, mark the
     * services disconnected, open the main window) are posted to the FX thread and the method
     * returns true before they run. When none is found, it clears the guard and shows the
     * wrong-data alert.
     */
    public boolean operacionesSinConexion(String ruc, String usuario) throws ExceptionFuncionalidad, ExceptionArchivos, ExceptionBD, ExceptionSinPermiso {

        WSUsuario u = generatorUsuario();
        Autenticador autenticadorbd = autenticadorDAO.existeAutenticador(u, ManejadorConexion.getInstance().getConexion(Autenticador.class, ruc));
        if (autenticadorbd != null) {
            //PERMITE INGRESAR COMO OFFLINE SI EXISTE LA INFORMACION EN EL SISTEMA.
            Platform.runLater(() -> {

                try {
                    VariablesGlobales.setAutenticador(autenticadorbd);

                    VariablesGlobales.setEstadoConexion(EstadoConexionServicios.DESCONECTADO_SERVICIO);
                    VariablesGlobales.setG_imgConexion(ConstantesImagenes.getImagenFallo());
                    mostrarScene();
                } catch (Exception e) {
                    setUsoLoggin(false);
                    LOGGER.error(Util.getStackTraceFromException(e));
                    generarAlertErroConexion();
                }

            });
            return true;
        } else {
            setUsoLoggin(false);
            generarAlertErroConexion();

        }
        return false;
    }

    /**
     * Posts to the FX thread because callers run on the background task.
     */
    private void generarAlertErroConexion() {
        Platform.runLater(() -> {
            mostrarMensajeLogin(MensajeInformacion.LOGGIN_DATOS_INCORRECTOS.getDescripcion(),funcionesAuxilares.getTextoBundle("ALERT_VERIFIQUE_INFORMACION"), IconoMensaje.INFO);
            estadoBotonIngresar(false);
        });
    }

    /**
     * Online path: delegates to inicioSessionConConexion and opens the main window only when that
     * returns true, returning the same flag so that iniciarSession can decide on the offline
     * fallback.
     */
    public boolean operacionesConConexion(String ruc, String usuario) throws Exception {

        WSUsuario u = generatorUsuario();
        boolean mostrarEscenario = funcionesAuxilares.inicioSessionConConexion(u);
        if (mostrarEscenario) {
            mostrarScene();
        }
        return mostrarEscenario;
    }

    public IAutenticadorDAO getAutenticadorDAO() {
        return autenticadorDAO;
    }

    /**
     * Lets Enter in the form submit through the same validation as the button.
     */
    @FXML
    public void accionEnter(KeyEvent e) {
        /**
         * Enviar el Submit al pulsar enter
         */
        if (e.getCode() == KeyCode.ENTER) {
            verifyUserData();
        }
    }

    /**
     * Builds the credentials from the current field values, sending the password only as the
     * output of Util.getHash. In DNI mode the number field holds the DNI and is still stored
     * through setNumRUC.
     */
    public WSUsuario generatorUsuario() {
        String passencode = Util.getHash(txtPassword.getText());
        UsuarioBean usu = new UsuarioBean();
        usu.setNumRUC(txtRuc.getText());
        usu.setUsuarioSOL(txtUsuario.getText());
        return new WSUsuario(passencode, usu);
    }

    /**
     * Opens the main window. The system-date check is started and a separate task runs
     * stopThread(800). Stage setup is posted to the FX thread, where the login mode is recorded, a
     * new Stage is built with the main scene and the login stage is closed. Only exceptions thrown
     * before the runLater returns are wrapped in ExceptionFuncionalidad; failures inside the
     * posted block are not caught here.
     */
    private void mostrarScene() throws ExceptionFuncionalidad {
        try {
            ConexionInternet.getFechaSistema.start();
            LOGGER.info("INCIANDO VENTANA PRINCIPAL......");
            ControladorPrincipal controladorPrincipal = ControllerFactory.getControladorPrincipal();
            
            FuncionesAuxilares.INSTANCIA.hiloEjecutar(()->{
                FuncionesAuxilares.INSTANCIA.stopThread(800);
                return null;

            }
            );
            
            Platform.runLater(() -> {

                // entroComoRUC records the mode used for this login, and setTexto later uses it
                // to restore the mode.
                FuncionesAuxilares.INSTANCIA.entroComoRUC = !this.estaValidandoDNI();
                controladorPrincipal.iniciarPrincipal();
                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.setEscenario_principal(new Stage());

                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setTitle(funcionesAuxilares.getTextoBundle("PRINCIPAL_NOMBRE_SISTEMA"));

                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setScene(funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getScene());

                // Closing the main window ends the JVM.
                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().setOnCloseRequest(event -> {

                    System.exit(0);
                });
                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().initStyle(StageStyle.UNDECORATED);
                // The second initStyle call replaces the first, so the stage ends up TRANSPARENT.
                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().initStyle(StageStyle.TRANSPARENT);

                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().getIcons().add(ConstantesImagenes.getImagenLogoSunat());
                FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_loggin().close();

            }
            );
        } catch (Exception e) {
            throw new ExceptionFuncionalidad("Error Mostrar Ventana Principal", e);
        }

    }

    /**
     * Called from outside to refresh the status label and icon. The global connection value is
     * used as a bundle key, so the label follows the selected language.
     */
    public void actualizarEstadoConexion() {
        lblConectadoServices.setText(funcionesAuxilares.getTextoBundle(VariablesGlobales.getValorConexion()));
        imgConectadoservices.setImage(VariablesGlobales.getG_imgConexion());

        
    }
}
