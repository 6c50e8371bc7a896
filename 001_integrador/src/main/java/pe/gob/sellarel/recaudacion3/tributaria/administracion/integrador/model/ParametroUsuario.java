/*
 * Carries one parametro_usuario row as a serializable bean: an Integer key, a String content, a
 * Date and a one-char state. Each constructor hands NOMBRE_TABLA to Entidad first. The parameter
 * names differ from the fields, but each argument lands in the field of the same position. The
 * column constants use the field spellings.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class ParametroUsuario extends Entidad implements Serializable {

    public static final String NOMBRE_TABLA = "parametro_usuario";
    
    public static final String NUM_PARAM_USUARIO_COL = "num_param_usuario";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";
    
	private static final long serialVersionUID = 1L;
	
    private Integer num_param_usuario;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;    
	
	/**
	 * Sets the key only; everything else keeps its default.
	 */
	public ParametroUsuario(Integer parusu_id){
        super(NOMBRE_TABLA);
        this.num_param_usuario = parusu_id;
    }
	
    /**
     * cod_param_usuario fills num_param_usuario and val_contenido fills arc_contenido.
     */
    public ParametroUsuario(Integer cod_param_usuario, String val_contenido) {
        super(NOMBRE_TABLA);
        this.num_param_usuario = cod_param_usuario;
        this.arc_contenido = val_contenido;
    }

    /**
     * The num_estado argument is stored in ind_estado, so despite its name it carries the state
     * char.
     */
    public ParametroUsuario(Integer cod_param_usuario, String val_contenido, Date fec_registro, char num_estado) {
        super(NOMBRE_TABLA);
        this.num_param_usuario = cod_param_usuario;
        this.arc_contenido = val_contenido;
        this.fec_registro = fec_registro;
        this.ind_estado = num_estado;
    }

    public Integer getNum_param_usuario() {
        return num_param_usuario;
    }

    public void setNum_param_usuario(Integer num_param_usuario) {
        this.num_param_usuario = num_param_usuario;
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
