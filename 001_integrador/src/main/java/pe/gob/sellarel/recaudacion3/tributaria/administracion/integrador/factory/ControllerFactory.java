/*
 * Gives typed access to the controllers of the application's views. Each static getter asks
 * FuncionesAuxilares.INSTANCIA for the view registered under one RutasVistas path, takes its
 * controller, and casts it with Class.cast to the expected controller class. Each method fixes its
 * own pairing of path constant and class. If the view at a path gets another controller class, the
 * cast throws ClassCastException when the getter is called, not at compile time. A null controller
 * passes through Class.cast as null. Whether a call builds a new view or reuses one is decided by
 * getInterfaz.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargandoVISA;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorConstanciaBoleta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorConstanciaNPS;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorConstanciaNPSProy;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorDeclaracionesGeneradas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorDetalle;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorDetalleConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorDetalleDeclaracionesGeneradas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorEnvioEmails;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorLogin;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensajeAsincrono;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorMensajeModal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPresentePague;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;

public class ControllerFactory{

    /**
     * Every member is static, so callers never need an instance to reach them.
     */
    public ControllerFactory(){
        super();
    }
    
    /**
     * The view at RUTA_VENTANA_DIALOG_ENVIO_CORREO must carry a ControladorEnvioEmails or this
     * cast fails.
     */
    public static ControladorEnvioEmails getControladorEnvioEmails(){
        return ControladorEnvioEmails.class
                .cast(FuncionesAuxilares.INSTANCIA
                        .getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_ENVIO_CORREO)
                        .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_LOGIN; the cast fails if that view holds another controller type.
     */
    public static ControladorLogin getControladorLogin(){
        return ControladorLogin.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_PRINCIPAL and expects a ControladorPrincipal there.
     */
    public static ControladorPrincipal getControladorPrincipal(){
        return ControladorPrincipal.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_PRESENTE_PAGUE and expects a ControladorPresentePague there.
     */
    public static ControladorPresentePague getControladorPresentePague(){
        return ControladorPresentePague.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE)
                .getController());
    }

    /**
     * The boleta controller comes from the detail-of-constancia-boleta path, not from
     * RUTA_VENTANA_CONSTANCIA.
     */
    public static ControladorConstanciaBoleta getControladorConstanciaBoleta(){
        return ControladorConstanciaBoleta.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA)
                .getController());
    }
    
    /**
     * ControladorDetalle is read from RUTA_VENTANA_CONSTANCIA_DETALLES, a different path from the
     * one used by getControladorDetalleConstancia.
     */
    public static ControladorDetalle getControladorDetalle(){
        return ControladorDetalle.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES)
                .getController());
    }
    
    /**
     * Reads RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA, which differs from the boleta path only by
     * its suffix; the two must not be swapped.
     */
    public static ControladorDetalleConstancia getControladorDetalleConstancia(){
        return ControladorDetalleConstancia.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_CONSTANCIA and expects a ControladorConstancia there.
     */
    public static ControladorConstancia getControladorConstancia(){
        return ControladorConstancia.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA)
                .getController());
    }
    
    /**
     * The NPS and NPS-proy controllers each come from their own path constant, so each view keeps
     * its own controller.
     */
    public static ControladorConstanciaNPS getControladorConstanciaNPS(){
        return ControladorConstanciaNPS.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_CONSTANCIA_NPS_PROY and expects a ControladorConstanciaNPSProy there.
     */
    public static ControladorConstanciaNPSProy getControladorConstanciaNPSProy(){
        return ControladorConstanciaNPSProy.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS_PROY)
                .getController());
    }
    
    /**
     * Detail view of generated declarations; its path is separate from the list view read by the
     * next getter.
     */
    public static ControladorDetalleDeclaracionesGeneradas getControladorDetalleDeclaracionesGeneradas(){
        return ControladorDetalleDeclaracionesGeneradas.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_DETALLE_DECLARACIONES_GENERADAS)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_DECLARACIONES_GENERADAS and expects a
     * ControladorDeclaracionesGeneradas there.
     */
    public static ControladorDeclaracionesGeneradas getControladorDeclaracionesGeneradas(){
        return ControladorDeclaracionesGeneradas.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_DECLARACIONES_GENERADAS)
                .getController());   
    }
    
    /**
     * The VISA loading view has its own path, apart from RUTA_VENTANA_CARGANDO used by
     * getControladorCargando.
     */
    public static ControladorCargandoVISA getControladorCargandoVISA(){
        return ControladorCargandoVISA.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO_VISA)
                .getController());
    }
    
    /**
     * Each of the three message dialogs (plain, asynchronous, modal) has its own path and
     * controller class.
     */
    public static ControladorMensaje getControladorMensaje(){
        return ControladorMensaje.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO and expects a ControladorMensajeAsincrono
     * there.
     */
    public static ControladorMensajeAsincrono getControladorMensajeAsincrono(){
        return ControladorMensajeAsincrono.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_DIALOG_MENSAJE_MODAL and expects a ControladorMensajeModal there.
     */
    public static ControladorMensajeModal getControladorMensajeModal(){
        return ControladorMensajeModal.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_MODAL)
                .getController());
    }
    
    /**
     * Bound to RUTA_VENTANA_CARGANDO and expects a ControladorCargando there.
     */
    public static ControladorCargando getControladorCargando(){
        return ControladorCargando.class.cast(FuncionesAuxilares.INSTANCIA
                .getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO)
                .getController());
    }
    
}
