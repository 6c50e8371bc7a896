package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla definicion_casilla
 * 
 */
public class DefinicionCasilla extends Entidad implements Serializable {
	/**
	 * Column names for definicion_casilla. Each value equals its field name, so a rename must
	 * touch both.
	 */
	public static final String NOMBRE_TABLA					= "definicion_casilla";
	public static final String NUM_DEF_CASILLA_COL			= "num_def_casilla";	
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	/**
	 * Changing it breaks deserialization of instances serialized with value 1.
	 */
	private static final long serialVersionUID = 1L;
	private Integer num_def_casilla;
	private String arc_contenido;
	 private Date fec_registro;
	 private char ind_estado;
	 
	/**
	 * @param defcas_id
	 * @param defcas_contenido
	 * @param defcas_fecha_registro
	 * @param defcas_estado
	 */
	public DefinicionCasilla(Integer defcas_id,String defcas_contenido,Date defcas_fecha_registro,char defcas_estado) {
		super(NOMBRE_TABLA);
		this.num_def_casilla = defcas_id;	
		this.arc_contenido=defcas_contenido;
		this.fec_registro = defcas_fecha_registro;
		this.ind_estado =defcas_estado;
	}
	
	public DefinicionCasilla(Integer defcas_id) {
		super(NOMBRE_TABLA);
		this.num_def_casilla = defcas_id;
	}

	public DefinicionCasilla(Integer defcas_id,String defcas_contenido) {
		super(NOMBRE_TABLA);	
		this.num_def_casilla = defcas_id;
		this.arc_contenido=defcas_contenido;	
	}

	/**
	 * @return the num_def_casilla
	 */
	public Integer getNum_def_casilla() {
		return num_def_casilla;
	}

	/**
	 * @param num_def_casilla the num_def_casilla to set
	 */
	public void setNum_def_casilla(Integer num_def_casilla) {
		this.num_def_casilla = num_def_casilla;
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
