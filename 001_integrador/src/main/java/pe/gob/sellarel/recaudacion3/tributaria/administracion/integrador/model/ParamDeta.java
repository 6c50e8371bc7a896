/*
 * Holds a paramdeta row as a serializable bean with an Integer key, String content, Date and state
 * char. Each constructor passes NOMBRE_TABLA up to Entidad and then assigns a prefix of the four
 * values: the key alone, the key and content, or all four. Column constants match the field names
 * one to one. The accessors do no validation.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class ParamDeta extends Entidad implements Serializable {
	
	public static final String NOMBRE_TABLA = "paramdeta";
	
	public static final String NUM_PARAMDETA_COL = "num_paramdeta";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";	
	
	private static final long serialVersionUID = 1L;
	
	private Integer num_paramdeta;
	private String arc_contenido;
	private Date fec_registro;
	private char ind_estado;

	/**
	 * Content, date and state keep their Java defaults.
	 */
	public ParamDeta(Integer num_paramdeta) {
		super(NOMBRE_TABLA);
		this.num_paramdeta = num_paramdeta;
	}
	
	/**
	 * fec_registro remains null after this constructor.
	 */
	public ParamDeta(Integer num_paramdeta, String arc_contenido) {
		super(NOMBRE_TABLA);
		this.num_paramdeta = num_paramdeta;
		this.arc_contenido = arc_contenido;
	}

	public ParamDeta(Integer num_paramdeta, String arc_contenido, Date fec_registro, char ind_estado) {
		super(NOMBRE_TABLA);
		this.num_paramdeta = num_paramdeta;
		this.arc_contenido = arc_contenido;
		this.fec_registro = fec_registro;
		this.ind_estado = ind_estado;
	}

	public Integer getNum_paramdeta() {
		return num_paramdeta;
	}

	public void setNum_paramdeta(Integer num_paramdeta) {
		this.num_paramdeta = num_paramdeta;
	}

	public String getArc_contenido() {
		return arc_contenido;
	}

	public void setArc_contenido(String arc_contenido) {
		this.arc_contenido = arc_contenido;
	}

	public Date getFec_registro() {
		return fec_registro;
	}

	public void setFec_registro(Date fec_registro) {
		this.fec_registro = fec_registro;
	}

	public char getInd_estado() {
		return ind_estado;
	}

	public void setInd_estado(char ind_estado) {
		this.ind_estado = ind_estado;
	}
	
	
}
