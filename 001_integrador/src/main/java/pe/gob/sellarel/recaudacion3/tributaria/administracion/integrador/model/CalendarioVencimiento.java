package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla calendario_vencimiento
 * 
 */
public class CalendarioVencimiento extends Entidad implements Serializable {
	/**
	 * Column names for calendario_vencimiento. Each value equals its field name, so keep them
	 * aligned when renaming.
	 */
	public static final String NOMBRE_TABLA					= "calendario_vencimiento";
	public static final String NUM_CAL_VENC_COL				= "num_cal_venc";	
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	/**
	 * Changing it breaks deserialization of instances serialized with value 1.
	 */
	private static final long serialVersionUID = 1L;
   	private Integer num_cal_venc;
   	private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;
    	
	/**
	 * @param calven_id
	 * @param calven_contenido
	 * @param calven_fecha_registro
	 * @param calven_estado
	 */
	public CalendarioVencimiento(Integer calven_id,String calven_contenido,Date calven_fecha_registro,char calven_estado) {
		super(NOMBRE_TABLA);
		this.num_cal_venc =	calven_id;
		this.arc_contenido = calven_contenido;
		this.fec_registro = calven_fecha_registro;
		this.ind_estado =calven_estado;
	}
	
	/**
	 * @param calven_id
	 */
	public CalendarioVencimiento(Integer calven_id) {
		super(NOMBRE_TABLA);
		this.num_cal_venc =	calven_id;
	}
	/**
	 * @param calven_id
	 * @param calven_contenido
	 */
	public CalendarioVencimiento(Integer calven_id,String calven_contenido) {
		super(NOMBRE_TABLA);
		this.num_cal_venc =	calven_id;
		this.arc_contenido = calven_contenido;
	}

	/**
	 * @return the num_cal_venc
	 */
	public Integer getNum_cal_venc() {
		return num_cal_venc;
	}

	/**
	 * @param num_cal_venc the num_cal_venc to set
	 */
	public void setNum_cal_venc(Integer num_cal_venc) {
		this.num_cal_venc = num_cal_venc;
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
