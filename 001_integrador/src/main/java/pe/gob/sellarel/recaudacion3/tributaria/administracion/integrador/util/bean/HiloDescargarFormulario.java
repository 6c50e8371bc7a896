/*
 * Downloads one form or system component named by a WS_Formulario into a local folder, as a JavaFX
 * Task. call runs proceso_descargar, which may first load parameter data through the main
 * controller and then calls descargar to fetch and write the file. For forms, descargar also
 * serializes the form, marked installed, next to the jar. It then sets the shared restart and
 * version flags in FuncionesAuxilares. On success, matching entries go into the static
 * ELEMENTOS_INSTALADOS set. Unless the download is automatic, the loading dialog is told of the
 * end or the error through Platform.runLater.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashSet;
import java.util.Set;

import javafx.application.Platform;
import javafx.concurrent.Task;

import javax.net.ssl.HttpsURLConnection;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.DatosIntegrador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.NombresPropiedades;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class HiloDescargarFormulario extends Task<Boolean> implements Funciones {

	private static final Logger LOGGER = Logger.getLogger(HiloDescargarFormulario.class);

	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	private boolean descargaAutomatica;

	private final WS_Formulario formulario;

	private final String nombreJar;

	private ControladorPrincipal controladorPrincipal;
	
	private final boolean parametriaDescargar;
	
	private boolean ejecutarFuncionActualizarinstalados;

	public HiloDescargarFormulario(final WS_Formulario formulario, final boolean automatico, final boolean parametriaDescargar) {
		// The name is a prefix plus the version, with no extension: a form at version 2.1 gives
		// recaudacion3-tributaria-integrador-formulario-desktop-2.1, and descargar appends .jar.
		this.nombreJar = generarNombreJAR(formulario);
		this.descargaAutomatica = automatico;
		this.formulario = formulario;
		this.parametriaDescargar = parametriaDescargar;
		this.ejecutarFuncionActualizarinstalados = false;
	}
	
	/**
	 * This variant always loads parameter data first and is never automatic, so dialog messages
	 * are shown. It can also refresh the installed state once the download ends.
	 */
	public HiloDescargarFormulario(final WS_Formulario formulario, final boolean ejecutarFuncionActualizarinstalados) {
		this.descargaAutomatica = false;
		this.nombreJar = generarNombreJAR(formulario);
		this.formulario = formulario;
		this.parametriaDescargar = true;
		this.ejecutarFuncionActualizarinstalados = ejecutarFuncionActualizarinstalados;
	}

	private static String NOMBRE_JAR_FORMULARIO = "recaudacion3-tributaria-integrador-formulario-desktop-";
	private static String NOMBRE_JAR_ENTORNO = "recaudacion3-tributaria-integrador-entorno-desktop-";

	private String generarNombreJAR(final WS_Formulario form) {
		return (form.isFormulario()? NOMBRE_JAR_FORMULARIO : NOMBRE_JAR_ENTORNO).concat(form.getVersion());
	}

	@Override
	public void finalizarHilo() {
		// A failure to cancel is only logged and never propagates to the caller.
		try {
			cancel();
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO FINALIZAR HILO:" + Util.getStackTraceFromException(e));
		}
	}

	private boolean descargar() throws Exception {
		LOGGER.info("Iniciando Descarga del Formulario :: " + formulario.getId());
		final boolean esFormulario = this.formulario.isFormulario();
		final String rutaPadre;
		String urlDescarga;
		final String rutaDescarga;
		if (esFormulario) {
			rutaPadre = Util.generadorRutas(Util.getRutaFormularios(), this.formulario.getContenedor(),
					this.formulario.getId(), this.formulario.getVersion());
			urlDescarga = this.formulario.getUrl_descarga();
			// This is a substring test, so a URL with .jar anywhere in it is left unchanged.
			if (!urlDescarga.contains(".jar")) {
				urlDescarga = urlDescarga + ".jar";
			}
			// The local file name comes from nombreJar, not from the URL.
			rutaDescarga = Util.generadorRutas(rutaPadre, nombreJar) + ".jar";
		} else {
			rutaPadre = Util.generadorRutas(Util.getRutaVersionesSistema(), formulario.getVersion());
			final boolean esWindows = DatosIntegrador.INSTANCIA.getVersionSO().toLowerCase().contains("windows");
			final String extension;
			final String sistema;
			if (esWindows) {
				extension = (formulario.getUrl_descarga().contains(".jar") || formulario.getUrl_descarga().contains(".exe")) ? "" : ".exe";
				sistema = "windows";
			} else {
				extension = formulario.getUrl_descarga().contains(".jar") ? "" : ".jar";
				sistema = "otros";
			}
			urlDescarga = formulario.getUrl_descarga().replaceAll("<sistema>", sistema).concat(extension);
			// The file name is the last segment of the raw URL with the same extension, so the
			// <sistema> placeholder is not replaced in the name.
			rutaDescarga = Util.generadorRutas(rutaPadre, new File(formulario.getUrl_descarga()).getName().concat(extension));
			System.out.println("url: " + urlDescarga);
		}
		LOGGER.info("url descarga Formulario: " + urlDescarga);
		final URL url = new URL(urlDescarga);
		final URLConnection conexion = url.openConnection();
		// The target folder must exist before Util.escribirFichero writes into it.
		File crear = new File(rutaPadre);
		if (!crear.exists()) {
			crear.mkdirs();
		}
		final InputStream archivoDescargado;
		// Both branches read the same stream, and the HTTPS cast only changes what is logged.
		if (conexion instanceof HttpsURLConnection) {
			LOGGER.info("conexion https");
			archivoDescargado = ((HttpsURLConnection) conexion).getInputStream();
		} else {
			LOGGER.info("conexion http");
			archivoDescargado = conexion.getInputStream();
		}
		Util.escribirFichero(archivoDescargado, rutaDescarga);
		// The written path is recorded globally in Constantes as the main temporary file.
		Constantes.setArchivoTemporalPrincipal(rutaDescarga);
		if (esFormulario) {
			// The object returned by getObject is marked installed and serialized into the
			// properties file in the same folder as the jar.
			final WS_Formulario aux = this.formulario.getObject();
			aux.setInstalado(true);
			// serialization
			try (final FileOutputStream fout = new FileOutputStream(
					rutaPadre + File.separator + NombresPropiedades.NOMBRE_PROPIEDADES_JAR.getNombrePropiedad());
					final ObjectOutputStream oos = new ObjectOutputStream(fout)) {
				oos.writeObject(aux);
			}
		}
		LOGGER.info("Descarga del Formulario " + this.formulario.getId() + " :: !Correcto¡");
		// A system component requests a restart and records its version, while a form clears both
		// shared values.
		funcionesAuxilares.reiniciarSistema = !esFormulario;
		funcionesAuxilares.versionIntegradorInstalado = esFormulario ? "" : this.formulario.getVersion();
		return true;
	}

	@Override
	protected Boolean call() throws Exception {
		// The refresh runs on the worker thread after the download, whatever its result, and the
		// download result becomes the task value.
		final boolean resultado = proceso_descargar(); 
		if(ejecutarFuncionActualizarinstalados) {
			this.getControladorPrincipal().actualizarEstadoComponentesInstalados();
		}
		return resultado;
	}

	/**
	 * This static set is shared by every instance, and WS_Formulario equality decides duplicates.
	 */
	public static Set<WS_Formulario> ELEMENTOS_INSTALADOS = new HashSet<>();
	
	public boolean proceso_descargar() {
		boolean correcto = false;
		try {
      // If parameter loading returns false, the exception skips descargar entirely and goes to the
      // error path below.
      if (this.parametriaDescargar && !getControladorPrincipal().cargarDatosFormulario("0621", "1.0")) {
        throw new Exception("NO DESCARGO CORRECTAMENTE LA PARAMETRIA");
      }
			correcto = descargar();
			System.out.println("descargado correcto: " + correcto);
			// Only entries in the controller's collection equal to the current form are recorded
			// as installed.
			this.getControladorPrincipal().getMapaFormularios().stream()
					.filter(ele -> ele.equals(this.getControladorPrincipal().getActual_formulario()))
					.forEach(ele -> ELEMENTOS_INSTALADOS.add(ele));
			if (!descargaAutomatica) {
				// Interactive downloads pause 1000 ms before the dialog is told the download
				// ended.
				funcionesAuxilares.stopThread(1000);
				Platform.runLater(()-> funcionesAuxilares.CONS_DIALOGO_CARGANDO
						.setFuncionFinal(FinalizacionCargando.DESCARGA_FORMULARIOS_TERMINO));
			}
		} catch (FileNotFoundException e) {
			LOGGER.error("NO SE ENCUENTRA LA RUTA PARA DESCARGAR EL COMPONENTE URL[" + (formulario != null? formulario.getUrl_descarga(): "") +"]");
			mensajeErrorDescarga();
		} catch (Exception e) {
			LOGGER.error("ERROR AL DESCARGAR COMPONENTE: " + e.getMessage(), e);
			mensajeErrorDescarga();
		}
		// Every exception is caught above, so the thread is deregistered on both success and
		// failure, and correcto stays false on failure.
		funcionesAuxilares.detenerHilo(ClaveHilos.HILO_DESCARGADOR_FORMULARIO);
		return correcto;
	}

	private void mensajeErrorDescarga() {
		if (!descargaAutomatica) {
			// The [-] marker in the error text is replaced with the form id.
			Platform.runLater(() -> funcionesAuxilares.CONS_DIALOGO_CARGANDO.getControladorCargando()
					.setMensajeYCancelar(MensajeInformacion.INSTALACION_FORMULARIO_ERROR_DESCARGA.getDescripcion()
							.replaceAll("\\[-\\]", formulario.getId())));
		}
	}

	public boolean isDescarga_automatica() {
		return descargaAutomatica;
	}

	public void setDescarga_automatica(boolean descargaAutomatica) {
		this.descargaAutomatica = descargaAutomatica;
	}

	/**
	 * The controller is looked up lazily on first use and cached.
	 */
	public ControladorPrincipal getControladorPrincipal() {
		if (controladorPrincipal == null) {
			controladorPrincipal = ControllerFactory.getControladorPrincipal();
		}
		return controladorPrincipal;
	}

	public WS_Formulario getFormulario() {
		return formulario;
	}

}
