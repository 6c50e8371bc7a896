/*
 * Holds one row of the autenticador table as a plain serializable object. Public constants give
 * the table and column names, and the private fields mirror those columns one to one. Each
 * constructor hands the table name to Entidad before filling whichever fields it takes, and fields
 * it skips stay null, or the zero char for the state. Getters and setters read and write the
 * fields directly with no checks.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entidad que representa la tabla autenticador.
 * 
 */
public class Autenticador extends Entidad implements Serializable {
	public static final String NOMBRE_TABLA					= "autenticador";
	public static final String NUM_AUTENTICADOR_COL			= "num_autenticador";
	public static final String ARC_CONTENIDO_COL			= "arc_contenido";		
	public static final String FEC_REGISTRO_COL				= "fec_registro";
	public static final String IND_ESTADO_COL				= "ind_estado";	
	
	private static final long serialVersionUID = 1L;
	/**
	 * Integer, so it can stay null; the content, date and state constructor and the content-only
	 * constructor both leave it unset.
	 */
	private Integer num_autenticador;
   	private String arc_contenido;
    private Date fec_registro;
    /**
     * Primitive char, so a constructor that skips it leaves the zero char rather than null, and a
     * null check cannot detect an unset state.
     */
    private char ind_estado;
    	
	/**
	 * constructor mapeo objeto relacional
	 */ 
	public Autenticador(Integer aut_id){
		super(NOMBRE_TABLA);
		num_autenticador=aut_id;
	}
	/**
	 * Builds a row without a number: num_autenticador stays null while content, date and state are
	 * filled.
	 */
	public Autenticador(String val_contenido,Date fec_registro,char num_estado){
		super(NOMBRE_TABLA);
		this.arc_contenido=val_contenido;
		this.fec_registro=fec_registro;
		this.ind_estado=num_estado;
	}
	public Autenticador(Integer cod_autenticador,String val_contenido){
		super(NOMBRE_TABLA);
		this.num_autenticador = cod_autenticador;
		this.arc_contenido=val_contenido;
	}	
	public Autenticador(Integer cod_autenticador,String val_contenido,Date fec_registro,char numestado) {
		super(NOMBRE_TABLA);
		this.num_autenticador = cod_autenticador;
		this.arc_contenido=val_contenido;
		this.fec_registro=fec_registro;
		this.ind_estado=numestado;
	}
	public Autenticador(String val_contenido){
		super(NOMBRE_TABLA);
		this.arc_contenido=val_contenido;
	}	
	/**
	 * @return the num_autenticador
	 */
	public Integer getNum_autenticador() {
		return num_autenticador;
	}
	/**
	 * @param num_autenticador the num_autenticador to set
	 */
	public void setNum_autenticador(Integer num_autenticador) {
		this.num_autenticador = num_autenticador;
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
