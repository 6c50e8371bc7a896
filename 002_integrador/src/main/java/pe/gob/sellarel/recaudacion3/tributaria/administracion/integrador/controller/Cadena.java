package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import org.apache.log4j.Logger;

/**
 * Resultado de separar una trama "numero + tipo + monto" de un comprobante (ver Test.evalCadena):
 * esCompro queda en false mientras no se haya reconocido un comprobante.
 */
public class Cadena {

	private static final Logger LOGGER = Logger.getLogger(Cadena.class);

	private String nroOrden;
	private boolean esCompro;
	private String nro;
	private String tipo;
	private String monto;

	public void setNroOrden(String nroOrden) {
		this.nroOrden = nroOrden;
	}

	public boolean isEsCompro() {
		return esCompro;
	}

	public void setEsCompro(boolean esCompro) {
		this.esCompro = esCompro;
	}

	public String getNro() {
		return nro;
	}

	public void setNro(String nro) {
		this.nro = nro;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getMonto() {
		return monto;
	}

	public void setMonto(String monto) {
		this.monto = monto;
	}
}
