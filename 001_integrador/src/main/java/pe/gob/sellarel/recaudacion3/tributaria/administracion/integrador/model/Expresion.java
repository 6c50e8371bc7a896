package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla expresion
 * 
 */
public class Expresion extends Entidad implements Serializable {
	/**
	 * Column names for expresion. Each value equals its field name, so a rename must touch both.
	 */
	public static final String NOMBRE_TABLA					= "expresion";
	public static final String NUM_EXPRESION_COL			= "num_expresion";	
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	/**
	 * Changing it breaks deserialization of instances serialized with value 1.
	 */
	private static final long serialVersionUID = 1L;
	private Integer num_expresion;
	private String arc_contenido;
	 private Date fec_registro;
	 private char ind_estado;
	 
	/**
	 * @param exp_id
	 * @param exp_contenido_expresion 
	 * @param exp_fecha_registro
	 * @param exp_estado
	 */
	public Expresion(Integer exp_id,String exp_contenido_expresion,Date exp_fecha_registro,char exp_estado) {
		super(NOMBRE_TABLA);
		this.num_expresion = exp_id;
		this.arc_contenido = exp_contenido_expresion;
		this.fec_registro = exp_fecha_registro;
		this.ind_estado =exp_estado;
	}

	public Expresion(Integer exp_id) {
		super(NOMBRE_TABLA);
		this.num_expresion = exp_id;
	}
	
	public Expresion(Integer exp_id,String exp_contenido_expresion) {
		super(NOMBRE_TABLA);
		this.num_expresion = exp_id;
		this.arc_contenido=exp_contenido_expresion;
	}

	/**
	 * @return the num_expresion
	 */
	public Integer getNum_expresion() {
		return num_expresion;
	}

	/**
	 * @param num_expresion the num_expresion to set
	 */
	public void setNum_expresion(Integer num_expresion) {
		this.num_expresion = num_expresion;
	}

	/**
	 * @return the arc_contenido
	 */
	public String getArc_contenido() {
		return arc_contenido;
	}

	/**
	 * @param arc_contenido the arc_contenido to set
	 */
	public void setArc_contenido(String arc_contenido) {
		this.arc_contenido = arc_contenido;
	}

	/**
	 * @return the fec_registro
	 */
	public Date getFec_registro() {
		return fec_registro;
	}

	/**
	 * @param fec_registro the fec_registro to set
	 */
	public void setFec_registro(Date fec_registro) {
		this.fec_registro = fec_registro;
	}

	/**
	 * @return the ind_estado
	 */
	public char getInd_estado() {
		return ind_estado;
	}

	/**
	 * @param ind_estado the ind_estado to set
	 */
	public void setInd_estado(char ind_estado) {
		this.ind_estado = ind_estado;
	}
}
