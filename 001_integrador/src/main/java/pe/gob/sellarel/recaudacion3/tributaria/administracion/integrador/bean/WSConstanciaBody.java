/*
 * Joins the pieces of one result: a WSConstanciaResultado, a WSConstanciaResultadoPago, a list of
 * WSConstanciaBean entries, a list of WSConstanciaMensaje items and the estadoRespuesta text. It
 * only stores references, so each part is null until set and is shared, not copied, with whoever
 * passes it in or reads it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.List;

public class WSConstanciaBody {
	private WSConstanciaResultado resultado;
	private WSConstanciaResultadoPago resultadoPago;
	/**
	 * An unset list is null, which code must keep distinct from an empty list.
	 */
	private List<WSConstanciaBean> constancias;
	private List<WSConstanciaMensaje> mensajes;
	private String estadoRespuesta;

	public List<WSConstanciaMensaje> getMensajes() {
		return mensajes;
	}

	public void setMensajes(List<WSConstanciaMensaje> mensajes) {
		this.mensajes = mensajes;
	}

	public WSConstanciaResultado getResultado() {
		return resultado;
	}

	public void setResultado(WSConstanciaResultado resultado) {
		this.resultado = resultado;
	}

	public WSConstanciaResultadoPago getResultadoPago() {
		return resultadoPago;
	}

	public void setResultadoPago(WSConstanciaResultadoPago resultadoPago) {
		this.resultadoPago = resultadoPago;
	}

	public List<WSConstanciaBean> getConstancias() {
		return constancias;
	}

	public void setConstancias(List<WSConstanciaBean> constancias) {
		this.constancias = constancias;
	}

	public String getEstadoRespuesta() {
		return estadoRespuesta;
	}

	public void setEstadoRespuesta(String estadoRespuesta) {
		this.estadoRespuesta = estadoRespuesta;
	}
}
