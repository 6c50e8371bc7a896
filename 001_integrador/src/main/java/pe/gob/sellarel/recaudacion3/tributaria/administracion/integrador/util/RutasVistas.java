/*
 * Maps each screen, the stylesheet and one report template to a classpath resource path, and
 * offers that path as a string, a URL or a stream. Both lookups log any exception through Util and
 * return null. The standard lookups also return null when the resource is absent, so callers must
 * check the result before using it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Rutas;

public enum RutasVistas implements Rutas
{    
    RUTA_VENTANA_LOGIN("/view/VistaLogin.fxml"),
    RUTA_VENTANA_PRINCIPAL("/view/VistaPrincipal.fxml"),
    RUTA_VENTANA_CARGANDO("/view/VistaCargando.fxml"),
    RUTA_VENTANA_DIALOG_MENSAJE("/view/VistaDialogoMensaje.fxml"),
    RUTA_VENTANA_DIALOG_MENSAJE_ASINCRONO("/view/VistaDialogoMensajeAsincrono.fxml"),
    RUTA_VENTANA_DIALOG_MENSAJE_MODAL("/view/VistaDialogoMensajeModal.fxml"),
    RUTA_VENTANA_DIALOG_ENVIO_CORREO("/view/VistaDialogoAgregarCorreos.fxml"),
    RUTA_VENTANA_PRESENTE_PAGUE("/view/VistaPresentePague.fxml"),
    RUTA_VENTANA_PRESENTE_PAGUE_DETALLE("/view/VistaDetallePresentePague.fxml"),
    RUTA_VENTANA_DECLARACIONES_GENERADAS("/view/VistaDeclaracionesGeneradas.fxml"),
    RUTA_VENTANA_DETALLE_DECLARACIONES_GENERADAS("/view/VistaDetalleDeclaracionesGeneradas.fxml"),
    RUTA_VENTANA_FILTRO_FORMULARIO("/view/VistaFiltroFormularios.fxml"),
    RUTA_VENTANA_CARGANDO_VISA("/view/VistaCargandoVISA.fxml"),
    RUTA_VENTANA_VISTA_TUTORIAL_COMPLETE("/view/VistaTutorialComplete.fxml"),
    RUTA_VENTANA_VISTA_TUTORIAL_CONSTANCIA("/view/VistaTutorialConstancia.fxml"),
    RUTA_VENTANA_VISTA_TUTORIAL_PRESENTE_PAGUE("/view/VistaTutorialPresentePague.fxml"),
    RUTA_VENTANA_VISTA_TUTORIAL_SELECCIONE("/view/VistaTutorialSeleccione.fxml"),    
    RUTA_VENTANA_FORMULARIO("/view/VistaFormulario.fxml"),
    RUTA_VENTANA_CSS("/css/estilo.css"),
    RUTA_VENTANA_CONSTANCIA("/view/VistaConstancia.fxml"),
    RUTA_VENTANA_CONSTANCIA_NPS("/view/VistaConstanciaNPS.fxml"),
    RUTA_VENTANA_CONSTANCIA_NPS_PROY("/view/VistaConstanciaNPSProy.fxml"),
    RUTA_VENTANA_CONSTANCIA_DETALLES("/view/VistaDetalles.fxml"),
    RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA("/view/VistaDetalleConstanciaBoleta.fxml"),
    RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA("/view/VistaDetalleConstancia.fxml"),
    RUTA_REPORTE_DETALLE_CASILLAS("reporte/DetalleCasillas.jrxml");

    
    private static final Logger LOGGER = Logger.getLogger(RutasVistas.class);
    
    private String ruta;
    
    private RutasVistas (String ruta)
    {
        this.ruta = ruta;
    }

    public String getRuta()
    {
        return ruta;
    }
    
    /**
     * Class.getResource treats a leading "/" as the classpath root and resolves a path without it
     * relative to this enum's package. A path such as "reporte/DetalleCasillas.jrxml" is therefore
     * searched for under the util package directory.
     */
    public URL getRutaURL()
    {
        try
        {
            return getClass().getResource(ruta);
        }
        catch(Exception e)
        {
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }
    
    /**
     * ClassLoader.getResourceAsStream always resolves from the classpath root and does not strip a
     * leading "/", so the same string can resolve differently here than in getRutaURL. The caller
     * owns the returned stream and must close it.
     */
    public InputStream getInputStream()
    {
        try
        {
            return getClass().getClassLoader().getResourceAsStream(ruta);
        }
        catch(Exception e)
        {
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }

    /**
     * Changes the path of this constant for the whole JVM, because enum constants are singletons;
     * later getRutaURL and getInputStream calls use the new value.
     */
    public void setRuta(String ruta)
    {
        this.ruta = ruta;
    }
    
    public String getRutaString()
    {
        return getRuta();
    }
    
}
