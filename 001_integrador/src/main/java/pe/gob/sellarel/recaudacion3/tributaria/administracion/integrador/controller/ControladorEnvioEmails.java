/*
 * Runs the dialog that emails a preliminary report or a constancia. The address field is prefilled
 * with the user's email plus recommended addresses, which are fetched from a service once and
 * cached in a static field. enviarCorreo removes spaces from the semicolon-separated list and
 * checks every address against a regex. It then opens the loading dialog and branches on the
 * object given to setInformacion. A Map of casillas becomes a JSON request sent on the calling
 * thread. A ParametroEnvioCorreo is sent on a worker thread with at most five addresses. On
 * failure, the two cancel helpers switch the loading dialog to an error state on the FX thread,
 * delete temporary files and close the window.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.EmailBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaVistaPreliminarEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CorreosBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorEnvioEmails extends Controlador {

    @FXML
    private Label lblMensaje;

    @FXML
    private Button botonCancelar;

    @FXML
    private Button botonAceptar;

    @FXML
    private TextField txtEmails;

    @FXML
    private Tooltip tipEmails;

    private Stage stage;

    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    private static final Logger LOGGER = Logger.getLogger(ControladorEnvioEmails.class);

    /**
     * Shared instance created at class load. The closing paths in enviarCorreo reach the
     * controller through ControllerFactory.getControladorEnvioEmails() instead.
     */
    private static final ControladorEnvioEmails INSTANCIA = new ControladorEnvioEmails();
    /**
     * Chooses the sending path in enviarCorreo: a Map holding a "casillas" map, or a
     * ParametroEnvioCorreo. For any other type, the loading dialog opens but nothing is sent.
     */
    private Object mensajeAdjunto;
    private InputStream reporte;
    private static final String NUMERO_FORMULARIO_621 = "0621";
    /**
     * Static cache shared by every instance of this class. It is filled on the first successful
     * fetch and set back to null after a failed one, so the next prefill tries the service again.
     */
    private static CorreosBean correosRecomendados;

    private final static String PATTERN_EMAIL = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
            + "[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$";

    
    public static ControladorEnvioEmails getINSTANCIA() {
        return INSTANCIA;
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        traducirEtiquetas();
    }

    /**
     * Also resets the address field to the default list, which can trigger the recommended-emails
     * fetch.
     */
    public void traducirEtiquetas() {
        lblMensaje.setText(MensajeInformacion.MENSAJE_ENVIO_EMAILS.getDescripcion());
        botonAceptar.setText(funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR"));
        txtEmails.setText(obtenerCorreoUsuario());
        botonCancelar.setText(funcionesAuxilares.getTextoBundle("BOTON_CANCELAR"));
        tipEmails.setText(funcionesAuxilares.getTextoBundle("TOOLTIP_INPUT_ENVIO_EMAIL"));
    }

    private String obtenerCorreoUsuario() {
        String cad = "";
        if (VariablesGlobales.getDatosUsuario().getEmail() != null && !VariablesGlobales.getDatosUsuario().getEmail().isEmpty()) {
            cad = cad.concat(VariablesGlobales.getDatosUsuario().getEmail()).concat(";");
        }
        cargarCorreosRecomendados();
        if (getCorreoRecomendados() != null) {
            if (getCorreoRecomendados().getCorreoPrincipal() != null && !getCorreoRecomendados().getCorreoPrincipal().trim().isEmpty()) {
                cad = cad.concat(getCorreoRecomendados().getCorreoPrincipal()).concat(";");
            }
            if (getCorreoRecomendados().getCorreoSecundario() != null && !getCorreoRecomendados().getCorreoSecundario().trim().isEmpty()) {
                cad = cad.concat(getCorreoRecomendados().getCorreoSecundario()).concat(";");
            }
        }
        return cad;
    }

    private boolean validarCorreo(String correo) {
        System.out.println(":::Validando: " + correo);
        // The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile(PATTERN_EMAIL);
        Matcher matcher = pattern.matcher(correo);
        return matcher.matches();
    }

    private void cargarCorreosRecomendados() {
        if (ControladorEnvioEmails.correosRecomendados == null) {
            try {
                System.out.println("consumiendoCorreos....");
                ControladorEnvioEmails.correosRecomendados = ManejadorConsumoServicios.getServicioRespuesta(FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_OBTENER_CORREOS), new TypeToken<CorreosBean>() {
                });
                System.out.println("correosRecomendados: " + correosRecomendados);
            } catch (Exception e) {
                ControladorEnvioEmails.correosRecomendados = null;
                LOGGER.error("ERROR AL OBTENER CORREOS: " + e.getMessage());
            }
        }
    }

    public CorreosBean getCorreoRecomendados() {
        return correosRecomendados;
    }

    
    @FXML
    private void enviarCorreo() {
        LOGGER.info("Iniciar envio de correo Vista Preliminar");
        System.out.println("\n\n--------");
        // True means the tail after the try block closes the loading dialog and the window. The
        // worker-thread branch sets it to false because it finishes on its own.
        AtomicBoolean autoFinaliza = new AtomicBoolean(true);
        try {
            String cadCorreos = this.txtEmails.getText().replace(" ", "");

            if (cadCorreos.isEmpty()) {
                // The dialog is hidden while the error message shows, and the callback shows it
                // again. Returning here skips the autoFinaliza tail.
                this.getStage().hide();
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_CORRE_VACIO.getDescripcion(),
                        IconoMensaje.ERROR, null, () -> {
                            this.getStage().show();
                            return null;
                        }
                );
                return;
            }
            if (IntegradorDesktopApp.isDebug) {
                LOGGER.debug("Correos:" + cadCorreos);
            }
            if (cadCorreos == null || cadCorreos.isEmpty()) {
                throw new Exception("Debe ingresar correos electronicos");
            }
            // A trailing ';' is ensured, and split drops trailing empty strings, so "a;b" and
            // "a;b;" both give two entries. An inner ";;" gives an empty entry, which fails the
            // regex.
            if (cadCorreos.charAt(cadCorreos.length() - 1) != ';') {
                cadCorreos += ";";
            }
            String[] correos = cadCorreos.trim().split(";");
            boolean esCorreoValido = true;
            // No early exit, so every address is checked even after one has failed.
            for (String vali : correos) {
                if (!validarCorreo(vali)) {
                    esCorreoValido = false;
                }
            }
            if (esCorreoValido) {
                // The loading dialog is opened before branching; every later path must finish or
                // cancel it.
                funcionesAuxilares.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(
                        MensajeInformacion.MENSAJE_ENVIO_CARGANDO.getDescripcion(), FinalizacionCargando.ENVIANDO_EMAIL_PROCESO);
                if (mensajeAdjunto instanceof Map) {
                    System.out.println("map: "+mensajeAdjunto);
                    Map<String, Map<String, String>> mapCasillas = (Map<String, Map<String, String>>) mensajeAdjunto;
                    // Uses every address in the array, without the five-address cap applied in the
                    // ParametroEnvioCorreo branch.
                    String jsonEnvioCorreo = obtenerJsonVistaPrelimina(mapCasillas.get("casillas"), correos);
                    if (IntegradorDesktopApp.isDebug) {
                        LOGGER.debug("Envio de Correos jsonInformacion:" + mensajeAdjunto);
                    }
                    try {
                        System.out.println("enviando correo....");
                        WSEnvioCorreo respuesta = ManejadorConsumoServicios.getServicioRespuesta(FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_REPORTE_PRELIMINAR), jsonEnvioCorreo, new TypeToken<WSEnvioCorreo>() {
                        });

                        System.out.println("respuesta: " + Constantes.MANEJADOR_JSON.toJson(respuesta));
                        if (respuesta == null) {
                            throw new Exception("EJECUCION FALLIDA, RESPUESTA NULL");
                        }
                        // Code "0" means success, and the tail then closes up. Any other code with
                        // a message shows that message in the loading dialog. Any other code with
                        // no message throws, and the catch shows the generic error instead.
                        if (!respuesta.getCodigo().equals("0")) {
                            if (!Util.esTextoNoVacio(respuesta.getMensaje())) {
                                throw new Exception("EJECUCION FALLIDA, MENSAJE NULL, CODIGO = " + respuesta.getCodigo());
                            }
                            cancelarEnvioCorreoErrorServicioInterno(respuesta.getMensaje());
                        }
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                        cancelarEnvioCorreo();
                    }
                } else if (mensajeAdjunto instanceof ParametroEnvioCorreo) {
                    if (IntegradorDesktopApp.isDebug) {
                        LOGGER.debug("Envio de Correos con parametros:");
                    }
                    System.out.println("ParametroEnvioCorreo: " + mensajeAdjunto);
                    // The list comes from the space-free text and keeps at most the first five
                    // addresses.
                    EmailBean emailBean = obtenerListaCorreos(cadCorreos);
                    final ParametroEnvioCorreo param = (ParametroEnvioCorreo) mensajeAdjunto;
                    autoFinaliza.set(false);
                    // The service call runs off the FX thread; all dialog and window updates
                    // inside are posted with Platform.runLater.
                    funcionesAuxilares.hiloEjecutar(() -> {

                        try {
                            WSEnvioCorreo correcto = FuncionesConstancia.consumirServicioEnvioCorreo(param.getServicio(), emailBean, param.getParametrosArray());
                            System.out.println("::: correcto: "+correcto);
                            if (correcto == null) {
                                throw new Exception("EJECUCION FALLIDA, RESPUESTA NULL");
                            }
                            if (!correcto.getCodigo().equals("0")) {
                                if (!Util.esTextoNoVacio(correcto.getMensaje())) {
                                    throw new Exception("EJECUCION FALLIDA, MENSAJE NULL, CODIGO = " + correcto.getCodigo());
                                }
                                cancelarEnvioCorreoErrorServicioInterno(correcto.getMensaje());
                            } else {
                                funcionesAuxilares.stopThread(1000);
                                Platform.runLater(() -> {
                                    FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.ENVIANDO_EMAIL_TERMINO, true);
                                    FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ENVIO_CORRECTO.getDescripcion(), IconoMensaje.INFO, null);
                                    // Closes both the controller returned by ControllerFactory and
                                    // this instance.
                                    ControllerFactory.getControladorEnvioEmails().cerrarVentana();
                                    cerrarVentana();
                                });
                            }
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            cancelarEnvioCorreo();
                        }
                        return null;
                    });
                }
            } else {
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ERROR_FORMATO_EMAILS.getDescripcion(),
                        IconoMensaje.ERROR, null);
            }
        } catch (Exception e) {
            // Catches setup errors such as a "periodo" value without '/'. Because
            // cancelarEnvioCorreo defers its work with Platform.runLater, the tail below runs
            // first, and CANCELADO is set after ENVIANDO_EMAIL_TERMINO when this runs on the FX
            // thread.
            System.out.println("============= error 2");
            LOGGER.error(Util.getStackTraceFromException(e));
            cancelarEnvioCorreo();
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_ENVIO_ERROR.getDescripcion(),
                    IconoMensaje.ERROR, null
            );
        }
        // Skipped only by the worker-thread branch and by the empty-input early return.
        if (autoFinaliza.get()) {
            FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.ENVIANDO_EMAIL_TERMINO);
            ControllerFactory.getControladorEnvioEmails().cerrarVentana();
        }
    }

    /**
     * The keys "ruc", "rs", "periodo", "895" and "tipoMoneda" fill header fields and are kept out
     * of the casillas. Every other key becomes a casilla named "C" plus the key, so key "100" with
     * value "250" gives ("C100", "250"). Key "886" is stored as "1" when its value is "DOLAR" and
     * as "0" otherwise.
     */
    private String obtenerJsonVistaPrelimina(Map<String, String> mapCasillas, String[] correos) {
        ConstanciaVistaPreliminarEnvioCorreo envioCorreo = new ConstanciaVistaPreliminarEnvioCorreo();
        String[] periodo = mapCasillas.get("periodo").split("/");
        // Swaps the two parts around '/', so "x/y" becomes "yx". A value without '/' throws
        // ArrayIndexOutOfBoundsException.
        envioCorreo.setPeriodo(periodo[1].concat(periodo[0]));
        envioCorreo.setNumRuc(mapCasillas.get("ruc"));
        envioCorreo.setRazonSocial(mapCasillas.get("rs"));
        envioCorreo.setTipoDecla(mapCasillas.get("895"));
        envioCorreo.setTipoMoneda(mapCasillas.get("tipoMoneda"));
        envioCorreo.setNumForm(NUMERO_FORMULARIO_621);
        envioCorreo.setCorreos(correos);
        List<ConstanciaVistaPreliminarEnvioCorreo.Casillas> casillas = new ArrayList();
        mapCasillas.entrySet().stream().filter(x -> !x.getKey().equals("ruc") && !x.getKey().equals("rs") && !x.getKey().equals("periodo") && !x.getKey().equals("895") && !x.getKey().equals("tipoMoneda")).forEach(casilla -> {
            if (casilla.getKey().equals("886")) {
                String casilla886 = casilla.getValue().equals("DOLAR") ? "1" : "0";
                casillas.add(new ConstanciaVistaPreliminarEnvioCorreo.Casillas("C".concat(casilla.getKey()), casilla886));
            } else {
                casillas.add(new ConstanciaVistaPreliminarEnvioCorreo.Casillas("C".concat(casilla.getKey()),
                        casilla.getValue()));
            }
        });
        envioCorreo.setCasillas(casillas);
        return Constantes.MANEJADOR_JSON.toJson(envioCorreo);
    }

    /**
     * Runs on the FX thread. It cancels the loading thread, marks the dialog CANCELADO, shows the
     * generic send error, and shows both buttons with only "listo" enabled. Then it deletes
     * temporary files and closes this window.
     */
    private void cancelarEnvioCorreo() {
        Platform.runLater(() -> {
            try {
                FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getHiloCargando().cancel();
                FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.CANCELADO);
                ControladorCargando controladorCargando = FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getControladorCargando();
                controladorCargando.setTextoCargando(MensajeInformacion.MENSAJE_ENVIO_ERROR.getDescripcion());
                controladorCargando.getBtnCFcancelar().setVisible(true);
                controladorCargando.getBtnCFlisto().setVisible(true);
                controladorCargando.getBtnCFcancelar().setDisable(true);
                controladorCargando.getBtnCFlisto().setDisable(false);
                Constantes.eliminarArchivosTemporales();
                cerrarVentana();
            } catch (Exception e) {
                LOGGER.error("Problemas al cancelar envio de correo:" + Util.getStackTraceFromException(e));
            }
        });
    }

    /**
     * Same steps as cancelarEnvioCorreo, but it shows the message returned by the service instead
     * of the generic error.
     */
    private void cancelarEnvioCorreoErrorServicioInterno(String mensaje) {
        Platform.runLater(() -> {
            try {
                FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getHiloCargando().cancel();
                FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.CANCELADO);
                ControladorCargando controladorCargando = FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO.getControladorCargando();
                controladorCargando.setTextoCargando(mensaje);
                controladorCargando.getBtnCFcancelar().setVisible(true);
                controladorCargando.getBtnCFlisto().setVisible(true);
                controladorCargando.getBtnCFcancelar().setDisable(true);
                controladorCargando.getBtnCFlisto().setDisable(false);
                Constantes.eliminarArchivosTemporales();
                cerrarVentana();
            } catch (Exception e) {
                LOGGER.error("Problemas al cancelar envio de correo:" + Util.getStackTraceFromException(e));
            }
        });
    }

    
    @FXML
    private void cerrar() {
        cerrarVentana();
    }

    
    /**
     * Resets the field to the default addresses before closing, so a reopened dialog starts from
     * them again. Errors are only logged.
     */
    public void cerrarVentana() {
        try {
            this.txtEmails.setText(this.obtenerCorreoUsuario());
            Stage escena = (Stage) this.botonAceptar.getScene().getWindow();
            escena.close();
        } catch (Exception e) {
            LOGGER.error("error al cerrar ventana de emails:" + Util.getStackTraceFromException(e));
        }
    }

    
    public Stage getStage() {
        return stage;
    }

    
    /**
     * Must be called before enviarCorreo. The stage is hidden and shown again by the empty-input
     * path, and mensajeAdjunto selects the sending branch.
     */
    public void setInformacion(Stage stage, Object mensajeAdjunto, InputStream reporte) {
        this.mensajeAdjunto = mensajeAdjunto;
        this.reporte = reporte;
        this.stage = stage;
    }

    private EmailBean obtenerListaCorreos(String cadCorreos) {
        List<String> listCorreos = new ArrayList();
        String[] arrayCorreos = cadCorreos.split(";");
        // Caps the list at five, so seven addresses send to the first five only.
        int size = (arrayCorreos.length > 5) ? 5 : arrayCorreos.length;
        for (int i = 0; i < size; i++) {
            listCorreos.add(arrayCorreos[i]);
        }

        EmailBean emailBean = new EmailBean();
        emailBean.setCorreos(listCorreos);
        return emailBean;
    }

}
