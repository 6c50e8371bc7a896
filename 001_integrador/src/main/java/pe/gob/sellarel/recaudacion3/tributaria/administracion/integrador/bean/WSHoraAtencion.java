package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

/**
 * Horario de atencion de una entidad financiera, con su ayuda.
 */
public class WSHoraAtencion implements Serializable {
	private String tituloAyuda;
	private String descripcionAyuda;

	public String getTituloAyuda() {
		return tituloAyuda;
	}

	public String getDescripcionAyuda() {
		return descripcionAyuda;
	}
}
