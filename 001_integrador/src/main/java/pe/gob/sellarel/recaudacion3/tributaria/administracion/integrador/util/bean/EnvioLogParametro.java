package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.Severidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSLoggerDataPersonalizada;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoEscrituraLog;

/**
 * Groups everything needed to write one log event, so the log writer takes a single argument.
 */
public class EnvioLogParametro {

	private TipoEscrituraLog forma_subida;
	private String codVersionFormulario;
	private Exception excepcion;
	private String versionIntegrador;
	private List<WSLoggerDataPersonalizada> dataPersonalizada;
	private Severidad tipoLogger;
	/**
	 * This is the log4j logger of the class that raised the event, not a logger of this class.
	 */
	private Logger LOG;

	/**
	 * Constructor del objeto que incluye los parametros para la escritura
	 * del log
	 * 
	 * @param forma_subida
	 *            el enum que nos indica el tipo de evento
	 * 
	 * @param codVersionFormulario
	 *            el codigo y version del formulario
	 * 
	 * @param excepcion
	 *            : la excepcion capturada
	 * 
	 * @param versionIntegrador
	 *            : la version del Integrador
	 * 
	 * @param dataPersonalizada
	 *            : la lista de data personalizada
	 * 
	 * @param tipoLogger
	 *            : el enum con el tipo de severidad
	 * 
	 * @param LOG
	 *            : el logger log4j de la clase que registra el evento
	 * 
	 */
	public EnvioLogParametro(TipoEscrituraLog forma_subida, String codVersionFormulario, Exception excepcion,
			String versionIntegrador, List<WSLoggerDataPersonalizada> dataPersonalizada, Severidad tipoLogger,
			Logger LOG) {
		// Nothing is checked and every argument may be null. The list is stored by reference, so
		// later changes the caller makes to it show here.
		super();
		this.forma_subida = forma_subida;
		this.codVersionFormulario = codVersionFormulario;
		this.excepcion = excepcion;
		this.versionIntegrador = versionIntegrador;
		this.dataPersonalizada = dataPersonalizada;
		this.tipoLogger = tipoLogger;
		this.LOG = LOG;
	}

	/**
	 * @return the forma_subida
	 */
	public TipoEscrituraLog getForma_subida() {
		return forma_subida;
	}

	/**
	 * @param forma_subida
	 *            the forma_subida to set
	 */
	public void setForma_subida(TipoEscrituraLog forma_subida) {
		this.forma_subida = forma_subida;
	}

	/**
	 * @return the codVersionFormulario
	 */
	public String getCodVersionFormulario() {
		return codVersionFormulario;
	}

	/**
	 * @param codVersionFormulario
	 *            the codVersionFormulario to set
	 */
	public void setCodVersionFormulario(String codVersionFormulario) {
		this.codVersionFormulario = codVersionFormulario;
	}

	/**
	 * @return the excepcion
	 */
	public Exception getExcepcion() {
		return excepcion;
	}

	/**
	 * @param excepcion
	 *            the excepcion to set
	 */
	public void setExcepcion(Exception excepcion) {
		this.excepcion = excepcion;
	}

	/**
	 * @return the versionIntegrador
	 */
	public String getVersionIntegrador() {
		return versionIntegrador;
	}

	/**
	 * @param versionIntegrador
	 *            the versionIntegrador to set
	 */
	public void setVersionIntegrador(String versionIntegrador) {
		this.versionIntegrador = versionIntegrador;
	}

	/**
	 * @return the dataPersonalizada
	 */
	public List<WSLoggerDataPersonalizada> getDataPersonalizada() {
		return dataPersonalizada;
	}

	/**
	 * @param dataPersonalizada
	 *            the dataPersonalizada to set
	 */
	public void setDataPersonalizada(List<WSLoggerDataPersonalizada> dataPersonalizada) {
		this.dataPersonalizada = dataPersonalizada;
	}

	/**
	 * @return the tipoLogger
	 */
	public Severidad getTipoLogger() {
		return tipoLogger;
	}

	/**
	 * @param tipoLogger
	 *            the tipoLogger to set
	 */
	public void setTipoLogger(Severidad tipoLogger) {
		this.tipoLogger = tipoLogger;
	}

	/**
	 * @return the LOG
	 */
	public Logger getLOG() {
		return LOG;
	}

	/**
	 * @param LOG
	 *            the LOG to set
	 */
	public void setLOG(Logger LOG) {
		this.LOG = LOG;
	}

}
