/*
 * Holds one row of the calendario_vencimiento_especial table. Constants name the table and
 * columns, and fields mirror them one to one. Each of the three constructors passes the table name
 * to Entidad and always sets num_cal_ven_esp. They differ only in whether content, date and state
 * follow; skipped fields stay null and the char state stays zero. Accessors are direct reads and
 * writes.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla calendario_vencimiento_especial
 * 
 */
public class CalendarioFechaVencimientoEspecial extends Entidad implements Serializable {
	public static final String NOMBRE_TABLA						= "calendario_vencimiento_especial";
	public static final String NUM_CAL_VEN_ESP_COL				= "num_cal_ven_esp";	
	public static final String ARC_CONTENIDO_COL				= "arc_contenido";		
	public static final String FEC_REGISTRO_COL					= "fec_registro";
	public static final String IND_ESTADO_COL					= "ind_estado";	
	
	private static final long serialVersionUID = 1L;
	private Integer num_cal_ven_esp;
   	private String arc_contenido;
    private Date fec_registro;
    /**
     * Primitive char: the id-only and id-plus-content constructors leave it as the zero char,
     * which must not be taken for a stored state.
     */
    private char ind_estado;
    	
	/**
	 * constructor mapeo objeto relacional
	 */ 
	public CalendarioFechaVencimientoEspecial(Integer cod_cal_ven_esp,String val_contenido,Date fec_registro,char num_estado){
		super(NOMBRE_TABLA);
		this.num_cal_ven_esp = cod_cal_ven_esp;
		this.arc_contenido=val_contenido;
		this.fec_registro=fec_registro;
		this.ind_estado=num_estado;
	}		
	
	public CalendarioFechaVencimientoEspecial(Integer cod_cal_ven_esp){
		super(NOMBRE_TABLA);
		this.num_cal_ven_esp = cod_cal_ven_esp;
	}	
	
	/**
	 * Fills number and content only, leaving fec_registro null and ind_estado as the zero char.
	 */
	public CalendarioFechaVencimientoEspecial(Integer cod_cal_ven_esp,String val_contenido) {
		super(NOMBRE_TABLA);
		this.num_cal_ven_esp = cod_cal_ven_esp;
		this.arc_contenido=val_contenido;
	}

	/**
	 * @return the num_cal_ven_esp
	 */
	public Integer getNum_cal_ven_esp() {
		return num_cal_ven_esp;
	}

	/**
	 * @param num_cal_ven_esp the num_cal_ven_esp to set
	 */
	public void setNum_cal_ven_esp(Integer num_cal_ven_esp) {
		this.num_cal_ven_esp = num_cal_ven_esp;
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
