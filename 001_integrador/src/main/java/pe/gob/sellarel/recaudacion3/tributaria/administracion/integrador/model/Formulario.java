/*
 * Holds one row of the formulario table. Besides content, registration date and state, it carries
 * a type code, an update date and a version. Constants name the table and its seven columns, and
 * the seven private fields mirror them one to one. Both constructors pass the table name to
 * Entidad: the id-only one leaves every other field null and the char state zero, and the full one
 * fills all seven fields. Accessors read and write the fields with no checks.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla formulario
 * 
 */
public class Formulario extends Entidad implements Serializable {
	public static final String NOMBRE_TABLA					= "formulario";
	public static final String NUM_FORMULARIO_COL			= "num_formulario";	
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";
	public static final String COD_TIP_FORMULARIO_COL       = "cod_tip_formulario";
	public static final String FEC_ACTUALIZACION_COL        = "fec_actualizacion";
	public static final String IND_VERSION_COL              = "ind_version";	
		
	
	private static final long serialVersionUID = 1L;
	private Integer num_formulario;
	private String arc_contenido;
	 private Date fec_registro;
	 private char ind_estado;
	 private String cod_tip_formulario;
	 private Date fec_actualizacion;
	 private String ind_version;
	 
	/**
	 * Sets the number alone; content, both dates, type code and version stay null, and ind_estado
	 * stays the zero char.
	 */
	public Formulario(Integer for_id) {
		super(NOMBRE_TABLA);
		this.num_formulario = for_id;
	}

	/**
	 * @param for_id
	 * @param for_contenido_formulario
	 * @param for_fecha_registro
	 * @param for_fecha_actualizacion
	 * @param for_estado
	 * @param for_tipo_formulario
	 * @param ind_version
	 */
	public Formulario(Integer for_id,String for_contenido_formulario,Date for_fecha_registro,Date for_fecha_actualizacion, char for_estado, String for_tipo_formulario,String ind_version) {
		// Argument order differs from field order: the registration date comes before the update
		// date, and the char state comes before the String type code. Two Date arguments swapped
		// by a caller still compile and land in the wrong columns.
		super(NOMBRE_TABLA);
		this.num_formulario = for_id;
		this.arc_contenido = for_contenido_formulario;
		this.fec_registro = for_fecha_registro;
		this.fec_actualizacion = for_fecha_actualizacion;
		this.ind_estado = for_estado;
		this.cod_tip_formulario = for_tipo_formulario;
		this.ind_version = ind_version;
	}

	/**
	 * @return the num_formulario
	 */
	public Integer getNum_formulario() {
		return num_formulario;
	}

	/**
	 * @param num_formulario the num_formulario to set
	 */
	public void setNum_formulario(Integer num_formulario) {
		this.num_formulario = num_formulario;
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

	public String getCod_tip_formulario() {
		return cod_tip_formulario;
	}

	public void setCod_tip_formulario(String cod_tip_formulario) {
		this.cod_tip_formulario = cod_tip_formulario;
	}

	public Date getFec_actualizacion() {
		return fec_actualizacion;
	}

	/**
	 * Set independently of fec_registro, and nothing here requires the update date to fall after
	 * the registration date.
	 */
	public void setFec_actualizacion(Date fec_actualizacion) {
		this.fec_actualizacion = fec_actualizacion;
	}

	public String getInd_version() {
		return ind_version;
	}

	/**
	 * The version is held as free text, so no format or ordering is enforced here.
	 */
	public void setInd_version(String ind_version) {
		this.ind_version = ind_version;
	}

	
}
