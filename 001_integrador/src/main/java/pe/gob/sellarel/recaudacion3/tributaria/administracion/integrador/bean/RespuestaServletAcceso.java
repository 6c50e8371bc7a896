package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * All four values are plain strings, including usuarioBean and recursos. Nothing here parses or
 * checks them, and each is null until set.
 */
public class RespuestaServletAcceso {
	private String idCache;
	private String usuarioBean;
	private String recursos;
	private String mensaje;
	
	
	/**
	 * @return the idCache
	 */
	public String getIdCache() {
		return idCache;
	}
	/**
	 * @param idCache the idCache to set
	 */
	public void setIdCache(String idCache) {
		this.idCache = idCache;
	}
	/**
	 * @return the usuarioBean
	 */
	public String getUsuarioBean() {
		return usuarioBean;
	}
	/**
	 * @param usuarioBean the usuarioBean to set
	 */
	public void setUsuarioBean(String usuarioBean) {
		this.usuarioBean = usuarioBean;
	}
	/**
	 * @return the recursos
	 */
	public String getRecursos() {
		return recursos;
	}
	/**
	 * @param recursos the recursos to set
	 */
	public void setRecursos(String recursos) {
		this.recursos = recursos;
	}
	/**
	 * @return the mensaje
	 */
	public String getMensaje() {
		return mensaje;
	}
	/**
	 * @param mensaje the mensaje to set
	 */
	public void setMensaje(String mensaje) {
		this.mensaje = mensaje;
	}
}
