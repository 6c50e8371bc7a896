package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla dato_formulario.
 * 
 */
public class DatoFormulario extends Entidad implements Serializable {
	/**
	 * Column names for dato_formulario. Each value equals the name of its field.
	 */
	public static final String NOMBRE_TABLA					= "dato_formulario";
	/**
	 * Same column name as Bandeja.NUM_DATA_FORMULARIO_COL.
	 */
	public static final String NUM_DAT_FORMULARIO_COL		= "num_dat_formulario";
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_ACTUALIZACION_COL		= "fec_actualizacion";
	public static final String IND_VERSION_COL				= "ind_version";	
	/**
	 * Same column name as Formulario.NUM_FORMULARIO_COL, the identifier column of Formulario.
	 */
	public static final String NUM_FORMULARIO_COL			= "num_formulario";	
	public static final String PER_TRIBUTARIO_COL			= "per_tributario";
	public static final String FEC_REGISTRO_COL				= "fec_registro";						
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	private static final long serialVersionUID = 1L;
	private Integer num_dat_formulario;
	private String arc_contenido;
	/**
	 * The state is an enum and stays null until set, unlike the char states of the other entities.
	 */
	private EstadoDatoFormulario ind_estado;
	private Date fec_actualizacion;
	private String ind_version;
	private Integer num_formulario;
	/**
	 * Held as plain text; nothing here checks its format.
	 */
	private String per_tributario;
    private Date fec_registro;
    
	/**
	 * @param cod_dat_formulario
	 */
    public DatoFormulario(Integer cod_dat_formulario){
    	super(NOMBRE_TABLA);		
		this.num_dat_formulario = cod_dat_formulario;
    }
	/**
	 * Parameters follow neither the field order nor the column order: the state is third and
	 * fecha_registro is last. With two Date and three String parameters, swapping
	 * fec_actualizacion with fecha_registro, or ind_version with per_tributario, still compiles.
	 */
	public DatoFormulario(Integer cod_dat_formulario,String val_contenido,EstadoDatoFormulario num_estado,Date fec_actualizacion,String ind_version,Integer cod_formulario,String per_tributario,Date fecha_registro){
		super(NOMBRE_TABLA);
		this.num_dat_formulario = cod_dat_formulario;
		this.arc_contenido=val_contenido;
		this.ind_estado=num_estado;
		this.fec_actualizacion=fec_actualizacion;
		this.ind_version=ind_version;
		this.num_formulario=cod_formulario;
		this.per_tributario=per_tributario;
		this.fec_registro=fecha_registro;
	}
	/**
	 * @return the num_dat_formulario
	 */
	public Integer getNum_dat_formulario() {
		return num_dat_formulario;
	}
	/**
	 * @param num_dat_formulario the num_dat_formulario to set
	 */
	public void setNum_dat_formulario(Integer num_dat_formulario) {
		this.num_dat_formulario = num_dat_formulario;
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
	 * @return the ind_estado
	 */
	public EstadoDatoFormulario getInd_estado() {
		return ind_estado;
	}
	/**
	 * @param ind_estado the ind_estado to set
	 */
	public void setInd_estado(EstadoDatoFormulario ind_estado) {
		this.ind_estado = ind_estado;
	}	
	/**
	 * @return the fec_actualizacion
	 */
	public Date getFec_actualizacion() {
		return fec_actualizacion;
	}
	/**
	 * @param fec_actualizacion the fec_actualizacion to set
	 */
	public void setFec_actualizacion(Date fec_actualizacion) {
		this.fec_actualizacion = fec_actualizacion;
	}
	/**
	 * @return the ind_version
	 */
	public String getInd_version() {
		return ind_version;
	}
	/**
	 * @param ind_version the ind_version to set
	 */
	public void setInd_version(String ind_version) {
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
	 * @return the per_tributario
	 */
	public String getPer_tributario() {
		return per_tributario;
	}
	/**
	 * @param per_tributario the per_tributario to set
	 */
	public void setPer_tributario(String per_tributario) {
		this.per_tributario = per_tributario;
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

}
