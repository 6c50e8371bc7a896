/*
 * Represents one tasa_tributo row as a serializable bean with an Integer key, a String content, a
 * registration Date and a state char. Each constructor passes NOMBRE_TABLA to Entidad and then
 * copies the arguments it was given. The column constants have the same spelling as the fields
 * they describe. The accessors simply get and set the fields.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class TasaTributo extends Entidad implements Serializable {
    
    public static final String NOMBRE_TABLA = "tasa_tributo";
    
    public static final String NUM_TASA_TRIBUTO_COL = "num_tasa_tributo";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";
    
	private static final long serialVersionUID = 1L;
	
    private Integer num_tasa_tributo;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * Assigns all four values, and a null Integer id is accepted.
     */
    public TasaTributo(Integer tastri_id, String tastri_contenido, Date tastri_fecha_registro, char tastri_estado) {
        super(NOMBRE_TABLA);
        this.num_tasa_tributo = tastri_id;
        this.arc_contenido = tastri_contenido;
        this.fec_registro = tastri_fecha_registro;
        this.ind_estado = tastri_estado;
    }

    /**
     * Only the key is set; content, date and state stay at their defaults.
     */
    public TasaTributo(Integer tastri_id) {
        super(NOMBRE_TABLA);
        this.num_tasa_tributo = tastri_id;
    }

    /**
     * fec_registro is still null after this constructor.
     */
    public TasaTributo(Integer tastri_id, String tastri_contenido) {
        super(NOMBRE_TABLA);
        this.num_tasa_tributo = tastri_id;
        this.arc_contenido = tastri_contenido;
    }

    public Integer getNum_tasa_tributo() {
        return num_tasa_tributo;
    }

    public void setNum_tasa_tributo(Integer num_tasa_tributo) {
        this.num_tasa_tributo = num_tasa_tributo;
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
