/*
 * Controls the loading dialog: a progress bar and labels, accept and cancel buttons, and an
 * overlay that can show message dialogs on top. Callers set the button labels and callbacks
 * through iniciarTextoBotones before the user acts. The accept button runs the accept callback, or
 * closes the dialog through CONS_DIALOGO_CARGANDO, and then tidies temporary files according to
 * the current funcionFinal. Cancel stops the background loading thread, shows mensajeCancelado,
 * moves funcionFinal to a cancelled state, deletes temporary files and finally runs the cancel
 * callback. The dialog state lives in the shared
 * FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO, not in this class.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorCargando extends Controlador
{

    private final static Logger LOGGER = Logger.getLogger(ControladorCargando.class);

    @FXML
    private ProgressBar barraCargando;
    @FXML
    private Label progresBarCargando;
    @FXML
    private Label lblMensaje;
    @FXML
    private Label lblEspereCargando;
    @FXML
    private Button btnCFcancelar;
    @FXML
    private Button btnCFlisto;

//--------------------------------------------------------------MENSAJE------------------------------------------------    
    private final ControladorMensaje controladorMensaje;
    @FXML
    private AnchorPane panelFondoMensaje;
    @FXML
    private VBox panelContenedorMensaje;

//--------------------------------------------------------------------------------------------------------------   
    private Callable eventoAceptar;
    private Callable eventoCancelar;
    private String mensajeCancelado;
    private final FuncionesAuxilares funcionesAuxiliares;

    {
        // Runs at construction, before FXML injects the fields, so only non-FXML collaborators can
        // be obtained here.
        controladorMensaje = ControllerFactory.getControladorMensaje();
        funcionesAuxiliares = FuncionesAuxilares.INSTANCIA;
    }

    /**
     * Uses the bundle texts for both buttons and clears both callbacks, so accept falls back to
     * closing the dialog.
     */
    public void iniciarTextoBotones()
    {
        iniciarTextoBotones(funcionesAuxiliares.getTextoBundle("TEXT_LISTO"), funcionesAuxiliares.getTextoBundle("BOTON_CANCELAR"), null, null);
    }

//-------------------------------------------EVENTOS MENSAJE--------------------------------------------------------------------
    private void mostrarMensaje(Node mensaje)
    {
        panelFondoMensaje.setVisible(true);
        panelContenedorMensaje.getChildren().add(mensaje);
    }

    private void cerrarMensaje()
    {
        System.out.println("::::: cerrando mensaje ");
        panelFondoMensaje.setVisible(false);
        // Removes every child, so the next message does not stack on top of an old one.
        panelContenedorMensaje.getChildren().clear();
    }

    /**
     * The callback given to the message controller runs the caller's evento, logs any exception it
     * throws, and then closes the overlay in every case. A failing evento therefore still
     * dismisses the message. It returns null because Callable requires a result.
     */
    public void mostrarMensaje(String mensaje, String titulo, IconoMensaje icono, Callable evento)
    {
        controladorMensaje.setMensaje(mensaje, icono, null, titulo);
        controladorMensaje.setEventos(() ->
                                      {
                                          try
                                          {
                                              if (evento != null)
                                              {
                                                  evento.call();
                                              }
                                          }
                                          catch (Exception e)
                                          {
                                              e.printStackTrace();
                                              LOGGER.error(Util.getStackTraceFromException(e));
                                          }
                                          cerrarMensaje();
                                          return null;
                                      });
        mostrarMensaje(FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot());
    }

    public void mostrarMensaje(String mensaje, String titulo, IconoMensaje icono)
    {
        mostrarMensaje(mensaje, titulo, icono, null);
    }

    /**
     * Single-button mode. eventoCancelar is cleared so a callback from an earlier two-button setup
     * cannot fire, and the cancel button is both hidden and disabled.
     */
    public void iniciarTextoBotones(String boton1, Callable evento1)
    {
        eventoAceptar = evento1;
        eventoCancelar = null;
        btnCFlisto.setText(boton1);
        btnCFlisto.setVisible(true);
        btnCFlisto.setDisable(false);
        btnCFcancelar.setVisible(false);
        btnCFcancelar.setDisable(true);
    }

    public void iniciarTextoBotones(String boton1, String boton2, Callable evento1, Callable evento2)
    {
        System.out.println("\n\n::: INICIAR TEXTO BOTONES");
        eventoAceptar = evento1;
        eventoCancelar = evento2;
        btnCFlisto.setText(boton1);
        btnCFlisto.setVisible(true);
        btnCFcancelar.setVisible(true);
        btnCFlisto.setDisable(false);
        btnCFcancelar.setDisable(false);
        btnCFcancelar.setText(boton2);
    }

    /**
     * A non-null eventoAceptar replaces the default close, so that callback is responsible for
     * closing the dialog. Cleanup then depends on funcionFinal. RESTAURACION_COPIA_SEGURIDAD_FIN
     * deletes the temporary files and then also nulls their references. Every state except
     * DESCARGA_FORMULARIOS_FIN nulls the references, so after a forms download they are kept. Any
     * exception is logged and not rethrown.
     */
    @FXML
    public void cerrarDialogoCargando(ActionEvent e)
    {
        try
        {
            LOGGER.info("Cerrando Dialogo Cargando :: Iniciando");
            if (eventoAceptar != null)
            {
                eventoAceptar.call();
            }
            else
            {
                funcionesAuxiliares.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
            }
            btnCFcancelar.setDisable(false);
            if (funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getFuncionFinal() == FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_FIN)
            {
                Constantes.eliminarArchivosTemporales();
            }
            if (funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getFuncionFinal() != FinalizacionCargando.DESCARGA_FORMULARIOS_FIN)
            {
                Constantes.setNullArchivosTemporales();
            }
            LOGGER.info("Cerrando Dialogo Cargando :: !Correcto¡");
        }
        catch (Exception ex)
        {
            LOGGER.error("Cerrando Dialogo Cargando :: Fallido:" + Util.getStackTraceFromException(ex));
        }
    }

    /**
     * Sets the message first, because the cancel flow shows mensajeCancelado right away.
     */
    public void setMensajeYCancelar(String mensaje)
    {
        setMensajeCancelado(mensaje);
        cancelarCargando();
    }

    /**
     * Cancels from code, not from the button. It re-enables the accept button so the user can
     * still dismiss the dialog after cancelling.
     */
    public void cancelarCargando()
    {
        btnCFlisto.setVisible(true);
        btnCFlisto.setDisable(false);
        cancelarProcesoCargando(null);
    }

    @FXML
    private void cancelarProcesoCargando(ActionEvent event)
    {
        try
        {
            LOGGER.info("Cancelando Proceso Cargando :: Iniciando");
            btnCFcancelar.setDisable(true);
            btnCFlisto.setDisable(false);
            try
            {
                LOGGER.info(":::: deteniendo hilo");
                // A failure to stop the thread is only logged, and the rest of the cancel flow
                // still runs.
                funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getHiloCargando().cancel();
            }
            catch (Exception e)
            {
                LOGGER.error("NO SE PUDO CANCELAR EL HILO CARGANDO:" + Util.getStackTraceFromException(e));
            }
            setTextoCargando(mensajeCancelado);
            System.out.println(":::::::::::::: funcion cargando actual: " + funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getFuncionFinal());
            // The null check is needed because a switch on a null enum throws
            // NullPointerException.
            if (null != funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getFuncionFinal())// Evento que se llama cuando se cancela
            {
                switch (funcionesAuxiliares.CONS_DIALOGO_CARGANDO.getFuncionFinal())
                {
                    // The restoration state keeps its funcionFinal value; only the backup
                    // restoration is cancelled.
                    case RESTAURACION_COPIA_SEGURIDAD_FIN:
                        // aqui se maneja cuando cancela la restauracion del backup
                        funcionesAuxiliares.cancelar_RestauracionBackup();
                        break;
                    // The three installation states all become
                    // INSTALACION_NUEVOS_FORMULARIOS_CANCELADO, and the form list in the main
                    // controller is reloaded.
                    case INSTALACION_NUEVOS_FORMULARIOS_PROCESO:
                    case INSTALACION_NUEVOS_FORMULARIOS_TERMINO:
                    case INSTALACION_NUEVOS_FORMULARIOS_FIN:
                        // aqui se maneja cuando cancelan la instalacion nuevos formularios
                        funcionesAuxiliares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.INSTALACION_NUEVOS_FORMULARIOS_CANCELADO);
                        Constantes.eliminarArchivosTemporales();
                        ControllerFactory.getControladorPrincipal().initFormularios(true);
                        break;
                    default:
                        System.out.println(":::finnnnnn");
                        funcionesAuxiliares.CONS_DIALOGO_CARGANDO.setFuncionFinal(FinalizacionCargando.CANCELADO);
                        break;
                }

            }
            // Runs whatever funcionFinal is, including null, so the installation branch deletes
            // the temporary files a second time.
            Constantes.eliminarArchivosTemporales();

            LOGGER.info("Cancelando Proceso Cargando :: !Correcto¡");
            // The caller's cancel callback runs last, after funcionFinal and the temporary files
            // have been updated.
            if (eventoCancelar != null)
            {
                System.out.println("========= cancelar");
                eventoCancelar.call();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            LOGGER.error("Cancelando Proceso Cargando :: Fallido:" + Util.getStackTraceFromException(e));
        }
    }

    /**
     * Besides setting the message, this resets the wait label and the loading window title from
     * the bundle. Failures, for example a missing window, are only logged.
     */
    public void setTextoCargando(String mensaje)
    {
        try
        {
            lblMensaje.setText(mensaje);
            lblEspereCargando.setText(funcionesAuxiliares.getTextoBundle("CARGANDO_ESPERE_MOMENTO"));
            funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getEscenario().setTitle(funcionesAuxiliares.getTextoBundle("TEXTO_CARGANDO"));
        }
        catch (Exception e)
        {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources)
    {
        lblEspereCargando.setText(funcionesAuxiliares.getTextoBundle("CARGANDO_ESPERE_MOMENTO"));
    }

    public ProgressBar getBarraCargando()
    {
        return barraCargando;
    }

    public void setBarraCargando(ProgressBar barraCargando)
    {
        this.barraCargando = barraCargando;
    }

    public Label getProgresBarCargando()
    {
        return progresBarCargando;
    }

    public void setProgresBarCargando(Label progresBarCargando)
    {
        this.progresBarCargando = progresBarCargando;
    }

    public Label getLblMensaje()
    {
        return lblMensaje;
    }

    public void setLblMensaje(Label lblMensaje)
    {
        this.lblMensaje = lblMensaje;
    }

    public Button getBtnCFcancelar()
    {
        return btnCFcancelar;
    }

    public void setBtnCFcancelar(Button btnCFcancelar)
    {
        this.btnCFcancelar = btnCFcancelar;
    }

    public Button getBtnCFlisto()
    {
        return btnCFlisto;
    }

    public void setBtnCFlisto(Button btnCFlisto)
    {
        this.btnCFlisto = btnCFlisto;
    }

    public String getMensajeCancelado()
    {
        return mensajeCancelado;
    }

    public void setMensajeCancelado(String mensajeCancelado)
    {
        this.mensajeCancelado = mensajeCancelado;
    }

}
