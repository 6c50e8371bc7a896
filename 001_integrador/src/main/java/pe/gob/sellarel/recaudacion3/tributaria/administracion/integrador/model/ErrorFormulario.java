package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla error_formulario
 * 
 */
public class ErrorFormulario extends Entidad implements Serializable {
	/**
	 * Column names for error_formulario. Each value equals its field name, so keep them aligned
	 * when renaming.
	 */
	public static final String NOMBRE_TABLA					= "error_formulario";
	public static final String NUM_ERROR_FORM_COL			= "num_error_form";	
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	/**
	 * Changing it breaks deserialization of instances serialized with value 1.
	 */
	private static final long serialVersionUID = 1L;
	private Integer num_error_form;
	private String arc_contenido;
	 private Date fec_registro;
	 private char ind_estado;
	 
	/**
	 * @param tasintmor_id
	 * @param tasintmor_contenido
	 */
	public ErrorFormulario(Integer tasintmor_id,String tasintmor_contenido) {
		super(NOMBRE_TABLA);
		this.num_error_form = tasintmor_id;
		this.arc_contenido = tasintmor_contenido;
	}

	/**
	 * @param tasintmor_id
	 * @param tasintmor_contenido
	 * @param tasintmor_fecha_registro
	 * @param tasintmor_estado
	 */
	public ErrorFormulario(Integer tasintmor_id, String tasintmor_contenido,
			Date tasintmor_fecha_registro, char tasintmor_estado) {
		super(NOMBRE_TABLA);
		this.num_error_form = tasintmor_id;
		this.arc_contenido = tasintmor_contenido;
		this.fec_registro  = tasintmor_fecha_registro;
		this.ind_estado    = tasintmor_estado;
	}
	
	/**
	 * @param tasintmor_id
	 */
	public ErrorFormulario(Integer tasintmor_id) {
		super(NOMBRE_TABLA);
		this.num_error_form  = tasintmor_id;
	}

	/**
	 * @return the num_error_form
	 */
	public Integer getNum_error_form() {
		return num_error_form;
	}

	/**
	 * @param num_error_form the num_error_form to set
	 */
	public void setNum_error_form(Integer num_error_form) {
		this.num_error_form = num_error_form;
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
