/*
 * Holds one row of the bandeja table. Constants name the table and its columns, fields mirror them
 * one to one, and both constructors pass the table name to Entidad before setting fields. The
 * state is an EstadoBandeja rather than a char, so it is null, not zero, when only the id is
 * given.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla bandeja.
 * 
 */
public class Bandeja  extends Entidad implements Serializable {
	
	public static final String NOMBRE_TABLA					= "bandeja";
	public static final String NUM_BANDEJA_COL				= "num_bandeja";
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";	
	public static final String NUM_DATA_FORMULARIO_COL		= "num_dat_formulario";			
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";
	
	private static final long serialVersionUID = 1L;
	
	private Integer num_bandeja;
	private String arc_contenido;
	/**
	 * Its column string is the same one DatoFormulario uses for its key column, so both tables
	 * share the name num_dat_formulario.
	 */
	private Integer num_dat_formulario;    	
	private Date fec_registro;
	private EstadoBandeja ind_estado;
	
	
	/**
	 * constructor
	 */ 
	public Bandeja(Integer ban_id){
		super(NOMBRE_TABLA);
		num_bandeja=ban_id;
	}
	/**
	 * Fills every field in declaration order and stores each argument as given, with no null
	 * checks.
	 */
	public Bandeja(Integer ban_id,String ban_contenido_bandeja,Integer ban_datfor_id,Date fecha_registro,EstadoBandeja ban_estado){
		super(NOMBRE_TABLA);
		this.num_bandeja=ban_id;
		this.arc_contenido=ban_contenido_bandeja;
		this.num_dat_formulario=ban_datfor_id;
		this.fec_registro=fecha_registro;
		this.ind_estado=ban_estado;
	}
	public Integer getNum_bandeja() {
		return num_bandeja;
	}
	public void setNum_bandeja(Integer num_bandeja) {
		this.num_bandeja = num_bandeja;
	}
	public String getArc_contenido() {
		return arc_contenido;
	}
	public void setArc_contenido(String arc_contenido) {
		this.arc_contenido = arc_contenido;
	}
	public Integer getNum_dat_formulario() {
		return num_dat_formulario;
	}
	public void setNum_dat_formulario(Integer num_dat_formulario) {
		this.num_dat_formulario = num_dat_formulario;
	}
	public Date getFec_registro() {
		return fec_registro;
	}
	public void setFec_registro(Date fec_registro) {
		this.fec_registro = fec_registro;
	}
	public EstadoBandeja getInd_estado() {
		return ind_estado;
	}
	public void setInd_estado(EstadoBandeja ind_estado) {
		this.ind_estado = ind_estado;
	}		
	}
