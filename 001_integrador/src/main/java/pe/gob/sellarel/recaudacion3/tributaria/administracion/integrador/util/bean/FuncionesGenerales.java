/*
 * Abstract base for the integrator's shared services, declaring hooks for messages and modal
 * dialogs, loading indicators, email, printing and PDF export, backups, tutorials, a registry of
 * loaded FXMLDialogo views, REST service lookup keyed by ClavesServicios, system threads keyed by
 * ClaveHilos, server dates and zip files. Subclasses supply every behaviour except
 * listTributosAsociadoFormulario, the one concrete method. Besides instance fields, it holds
 * static mutable settings and the static IMPLEMENTACION slot, each with one copy for the whole
 * program.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.stream.Collectors;

import javafx.concurrent.Service;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.FileChooser;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUrlServicio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ConsumidorServicios;

public abstract class FuncionesGenerales {

	public String versionSistema, nombreTitulo;

	public ContenedorIntegrador CONS_INTEGRADOR_PRINCIPAL;
	
	/**
	 * Static, so one value is shared program-wide; it stays null until some code assigns an
	 * implementation.
	 */
	public static FuncionesGenerales IMPLEMENTACION = null;

	public boolean entroComoRUC = true;

	public String URL_CACHE_CHOOSER = null;

	/**
	 * These non-final statics are writable by any class, so isDebug, pathApp, version and
	 * ENCRIPTAR_SISTEMA start at these defaults and hold whatever was assigned last.
	 */
	public static boolean isDebug = false;
	public static String pathApp = "";

	public static String version = "1.7";
	
	public static boolean ENCRIPTAR_SISTEMA = true;

	/**
	 * A compile-time constant, so classes that read it get 50 inlined when compiled and keep the
	 * old value until they are recompiled after a change.
	 */
	public static final int MAXIMO_ELEMENTO_BANDEJA = 50;

	/**
	 * Built once at class initialization and shared; by MouseEvent's constructor order it is a
	 * MOUSE_CLICKED event at x 1, y 2, screen 3 and 4, primary button, click count 5, every
	 * modifier, button-down, synthesized, popup-trigger and still-since-press flag true, and no
	 * pick result.
	 */
	public static final MouseEvent EVENTO_ABRIR_FORMULARIO = new MouseEvent(MouseEvent.MOUSE_CLICKED, 1.0D, 2.0D, 3.0D, 4.0D,
			MouseButton.PRIMARY, 5, true, true, true, true, true, true, true, true, true, true, null);

	public abstract void agregarNombreElementoDescargado(String formulario);

	public abstract String obtenerNombresElementosDescargados();

	public abstract ConstanteIdioma obtenerIdiomaSeleccionado();

	public abstract void cargarPathChooser(FileChooser chooser);

	public abstract void cerrarMensajeModal();

	/**
	 * Variants with and without an IconoMensaje icon; how the label array matches the Callable
	 * varargs is left to the implementation.
	 */
	public abstract void mostrarMensajeModal(String mensaje, IconoMensaje tipo, String[] etiquetas, Callable... metodos);
	public abstract void mostrarMensajeModal(String mensaje, String[] etiquetas, Callable... metodos);

	public abstract void mostrarMensaje(String mensaje, IconoMensaje tipo, String[] etiquetas, Callable... metodos);

	public abstract void mostrarMensaje(String mensaje, IconoMensaje tipo, String[] etiquetas, String clave, Callable... metodos);

	public abstract void mostrarMensajeAsincrono(String mensaje, IconoMensaje tipo, String[] etiquetas, Callable... metodos);

	public abstract void mostrarMensaje(String mensaje, String[] etiquetas, Callable... metodos);

	public abstract void mostrarMensaje(String mensaje, String[] etiquetas, String clave, Callable... metodos);

	/**
	 * Timed variants take an int tiempo in place of labels and callbacks; the overloads with a
	 * String clave add a key.
	 */
	public abstract void mostrarMensaje(String mensaje, IconoMensaje tipo, int tiempo);

	public abstract void mostrarMensaje(String mensaje, IconoMensaje tipo, int tiempo, String clave);

	public abstract void enviarCorreo(Map mapaDatosCorreo);

	public abstract void enviarCorreo(ParametroEnvioCorreo parametro);

	public abstract void enviarCorreo(Object formulario, InputStream arregloPDF);

	public abstract void iniciarCargando(String mensaje, FinalizacionCargando accion);

	public abstract void finalizarCargando(FinalizacionCargando accion);

	public abstract void finalizarCargando(FinalizacionCargando accion, boolean mostrarMensaje);

	public abstract WSUsuario obtenerUsuarioLogin(WSUsuario usuario) throws Exception;

	public abstract Service hiloEjecutar(Callable callable);
	
	public abstract void subirLogger(EnvioLogParametro wsLog);

	public abstract boolean isReiniciarSistema();

	public abstract void setReiniciarSistema(boolean reiniciarSistema);

	public abstract boolean isActualizarTotalBandeja();

	public abstract void setActualizarTotalBandeja(boolean actualizarTotalBandeja);

	public abstract String getTextoBundle(String llave);

	public abstract void restaurarBunde();

	public abstract ResourceBundle getBundleIdiomas();

	public abstract void lectorJarExternos(File existe, Set<String> paginasAceptadas, LinkedHashMap<String, List<Label>> listaOpciones,
			int generacionActual, String clave);

	/**
	 * Declares the checked InterruptedException, so every caller must catch it or propagate it.
	 */
	public abstract void stopThread(int generacionActual) throws InterruptedException;

	public abstract void cancelarHilos_jarExternos(String identificador);

	public abstract void iniciarHilo_jarExternos(String identificador);

	/**
	 * The backup methods throw the checked ExceptionFuncionalidad; restaurarCopiaSeguridad takes
	 * two controllers where generarCopiaSeguridad takes one.
	 */
	public abstract void guardarBackup() throws ExceptionFuncionalidad;

	public abstract void generarCopiaSeguridad(Controlador controlador) throws ExceptionFuncionalidad;

	public abstract void restaurarCopiaSeguridad(Controlador controlador, Controlador controlador2) throws ExceptionFuncionalidad;

	public abstract void cancelarImpresionImagen();

	public abstract void imprimirImagen(Node node) throws ExceptionFuncionalidad;

	public abstract boolean imprimirImagen(File archivoImagen) throws ExceptionFuncionalidad;

	public abstract InputStream consumirExportarPDF(Object formulario) throws Exception;

	public abstract void exportarPDF(Map mapDatosPDF);

	public abstract void exportarPDF(Callable callable);

	public abstract void exportarPDF(Object formulario, InputStream arregloPDF);

	public abstract void reiniciarSistema();

	public abstract void seleccionarTutorial();

	public abstract void seleccionarTutorial(Node seleccionado);

	public abstract void ubicarTutorial(Node origen, AnchorPane tutContenedor, AnchorPane tut, Rutas ruta) ;

	public abstract Map<String, FXMLDialogo> getMapaDialogos();

	public abstract int getInterfaz();

	/**
	 * eliminarInterfaz and eliminarinterfaz differ only in letter case, so they are two separate
	 * methods, not overloads; getInterfaz with no argument returns an int, while
	 * getInterfaz(Rutas) returns a dialog.
	 */
	public abstract void eliminarInterfaz(String... elemento);

	public abstract void eliminarinterfaz(Rutas textoObtenerClase);

	public abstract FXMLDialogo getInterfaz(Rutas key);

	public abstract void limpiarMapaServicios();

	/**
	 * Devuelve el servicio previamente consultado, si no se le indica que se vuelva a buscar
	 * @param clave
	 * @param actualizar
	 * @param arrWSHeader
	 */
	protected abstract WSUrlServicio getServicio(ClavesServicios clave, boolean actualizar, WSHeader... arrWSHeader);

	public abstract ConsumidorServicios getConsumidorServicio(ClavesServicios clave, WSHeader... arrWSHeader);

	public abstract int getSizeServicios();

	/**
	 * Protected hooks are visible to subclasses and to this package; outside callers reach
	 * services through getConsumidorServicio, getSizeServicios and limpiarMapaServicios.
	 */
	protected abstract void crearServicio(ClavesServicios clave, WSUrlServicio infoServicio);

	protected abstract Map<ClavesServicios, WSUrlServicio> getMapaServicios();

	public abstract void getFormulario_Abrir(String nombreFormulario, MouseEvent mouseEvent);

	protected abstract Map<String, Label> getLabelEvents();

	/**
	 * Threads are registered by ClaveHilos, with or without a ContenedorHilo; getImplementadorHilo
	 * infers its Funciones subtype from the caller's assignment.
	 */
	public abstract void iniciarHiloSistema(ClaveHilos clave, ContenedorHilo contenedor);

	public abstract void eliminarHiloSistema(ClaveHilos clavePrincipal);

	public abstract <T extends Funciones> T getImplementadorHilo(ClaveHilos clave);

	public abstract void detenerHilo(ClaveHilos clave);

	public abstract void iniciarHiloSistema(ClaveHilos clave);

	protected abstract Map<ClaveHilos, ContenedorHilo> getHilosSistema();

	public abstract void detenerHilosSistema(ClaveHilos... claves);

	/**
	 * Collects the distinct non-empty getCodTriAso codes in order of first appearance; for example
	 * codes "10", "", "20", "10" give ["10", "20"], and a list rejected by Util.collectionNoVacio
	 * gives an empty list.
	 */
	public List<String> listTributosAsociadoFormulario(List<WSDefinicionCasilla> definicionCasilla) throws Exception{
		List<String> listTributosAsociado = new ArrayList<String>();
		if (Util.collectionNoVacio(definicionCasilla)){
			definicionCasilla.stream().filter((dc)->(Util.esTextoNoVacio(dc.getCodTriAso())))
					.forEach(dc->listTributosAsociado.add(dc.getCodTriAso()));
		}
		// distinct() on this ordered stream keeps the first of any equal Strings, compared with
		// equals, and collects them into a new list.
		return listTributosAsociado.stream().distinct().collect(Collectors.toList());
	}

    public abstract Date getFechaServidor();
    
    public abstract Date getFechaCompletaServidor();

    public abstract Image getLogoSunat();

	public abstract void zipearArchivo(File archivoZipear, File archivoGenerado, String nombreArchivoDentro) throws Exception;
	public abstract File[] descomprimirZIP(File archivoDescomprimir) throws Exception;

	public abstract void mostrarMensajeToaster(String mensaje);
	public abstract void descargarPDFAyunda(String modalidad);
}
