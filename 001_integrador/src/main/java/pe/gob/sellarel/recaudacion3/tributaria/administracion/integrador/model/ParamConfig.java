/*
 * Models one paramconfig row as a serializable bean keyed by an Integer, with a String content, a
 * registration Date and a state char. The three constructors differ only in how many of these four
 * values they set, and each one first gives NOMBRE_TABLA to Entidad. The column constants equal
 * the field names. The getters and setters copy the values straight through.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class ParamConfig extends Entidad implements Serializable {
	
	public static final String NOMBRE_TABLA = "paramconfig";
	
	public static final String NUM_PARAMCONFIG_COL = "num_paramconfig";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";
	
	
	/**
	 * Java serialization compares this value when it deserializes, so changing it makes instances
	 * serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;
	
	private Integer num_paramconfig;
	private String arc_contenido;
	private Date fec_registro;
	private char ind_estado;	
	
	public ParamConfig(Integer num_paramconfig) {
		super(NOMBRE_TABLA);
		this.num_paramconfig = num_paramconfig;
	}
	
	/**
	 * Sets the key and content only; the date stays null.
	 */
	public ParamConfig(Integer num_paramconfig, String arc_contenido) {
		super(NOMBRE_TABLA);
		this.num_paramconfig = num_paramconfig;
		this.arc_contenido = arc_contenido;
	}
	
	public ParamConfig(Integer num_paramconfig, String arc_contenido, Date fec_registro, char ind_estado) {
		super(NOMBRE_TABLA);
		this.num_paramconfig = num_paramconfig;
		this.arc_contenido = arc_contenido;
		this.fec_registro = fec_registro;
		this.ind_estado = ind_estado;
	}

	public Integer getNum_paramconfig() {
		return num_paramconfig;
	}

	public void setNum_paramconfig(Integer num_paramconfig) {
		this.num_paramconfig = num_paramconfig;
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
