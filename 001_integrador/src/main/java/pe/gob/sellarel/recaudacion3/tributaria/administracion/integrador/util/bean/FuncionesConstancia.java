/*
 * Contract for views that show a WSRealizarPago receipt: implementers receive a pane and the
 * receipt with a read-only flag, then load it in inicializarDatos. Default helpers hand printing
 * and PDF export to FuncionesAuxilares.INSTANCIA and download a report into a temporary PDF, and a
 * static helper posts an EmailBean as JSON and maps the reply to WSEnvioCorreo.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import com.sun.jersey.api.client.ClientResponse;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.EmailBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public interface FuncionesConstancia {
	/**
	 * Interface fields are implicitly public static final, so this single logger serves every
	 * default and static method below.
	 */
	public static final Logger LOGGER = Logger.getLogger(FuncionesConstancia.class);

	public void setComponent(AnchorPane componente);

	/**
	 * Metodo que sera llamado para inicializar los componentes
	 * @param constancia
	 */
	public void setConstancia(WSRealizarPago constancia, boolean soloLectura);
	/**
	 * Llamado a cargar los datos de la constancia enviada
	 * @throws Exception 
	 */
	public void inicializarDatos() throws Exception;
	
	/**
	 * Returns false when FuncionesAuxilares reports an ExceptionFuncionalidad, after logging it;
	 * unchecked exceptions still reach the caller.
	 */
	public default boolean imprimirPantalla(File anchorpane){
		try {
			return FuncionesAuxilares.INSTANCIA.imprimirImagen(anchorpane);
		} catch (ExceptionFuncionalidad e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		}
	}
	
	/**
	 * Dispatch by runtime type, Callable tested first: an object that is both a Callable and a Map
	 * takes the Callable path, and null or any other type throws UnsupportedOperationException.
	 */
	public default void exportarPDF(Object evento){
		if(evento instanceof Callable){
			FuncionesAuxilares.INSTANCIA.exportarPDF((Callable)evento);
		} else if(evento instanceof Map){
			FuncionesAuxilares.INSTANCIA.exportarPDF((Map)evento);
		} else{
			throw new UnsupportedOperationException("Funcion no implementada");
		}
	}
	
	/**
	 * Returns the downloaded file only on HTTP 200; any other status gives null, as does any
	 * exception, which is logged rather than thrown.
	 */
	public default File consumirServicioExportar(ClavesReportes claveReporte,ClavesServicios clave, WSParametro... parametros){
		try {
			LOGGER.info("OBTENIENDO SERVICIO PARA EXPORTAR: " + clave.getClave());
			File arch = null;
			ClientResponse response = ManejadorConsumoServicios.getServicioRespuestaToFile(
					FuncionesAuxilares.INSTANCIA.getConsumidorServicio(clave), parametros);
			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_CASILLAS:" + response);
			}
			try {
				if (response.getStatus() == 200) {
					String nombre = "-descarga.pdf";
					// Temporary file named reporte, a random part, then -descarga.pdf, deleted at
					// normal JVM exit.
					arch = File.createTempFile("reporte", nombre);
					arch.deleteOnExit();
					Util.escribirFichero(response.getEntity(InputStream.class),arch.getAbsolutePath());
				}
			} finally {
				// Closes the response even when writing the file fails, before the outer catch
				// logs the error.
				response.close();
			}
			return arch;
		} catch (Exception ex) {
			LOGGER.error(Util.getStackTraceFromException(ex));
		}
		return null;
	}
	
	/**
	 * Serialization and the service call may throw to the caller; only reading or parsing the
	 * reply body is caught.
	 */
	public static WSEnvioCorreo consumirServicioEnvioCorreo(ClavesServicios clave, EmailBean emailBean, WSParametro... parametros) throws Exception {
		String jsonBody = Constantes.MANEJADOR_JSON.toJson(emailBean);
		if(IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Body de envio de correo:" + jsonBody);	
		}
		
		ClientResponse response = ManejadorConsumoServicios.getServicioRespuestaToFile(
				FuncionesAuxilares.INSTANCIA.getConsumidorServicio(clave), jsonBody, parametros);
		
		try {
			String respuesta = response.getEntity(String.class);
			System.out.println("respuesta: "+ respuesta);
			return Constantes.MANEJADOR_JSON.fromJson(respuesta, WSEnvioCorreo.class);
		}
		catch (Exception e) {
			LOGGER.warn("OBJETO DE RESPUESTA, NO SE PUDO CONVERTIR");
			if(IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Respuesta del envio de correo:" + response);
			}
			// Fallback when the body is not a WSEnvioCorreo: status 200 gives a result built with
			// "0", any other status one built with "1".
			return new WSEnvioCorreo(response.getStatus() == 200 ? "0" : "1");
		}
	}
}
