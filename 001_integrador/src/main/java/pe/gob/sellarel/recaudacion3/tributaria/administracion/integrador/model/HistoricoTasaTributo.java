/*
 * Holds one row of the historico_tasa_tributo table as a serializable bean with an Integer key, a
 * String content, a registration Date and a one-character state flag. Each constructor first
 * passes NOMBRE_TABLA to the Entidad superclass and then copies only the values it receives. The
 * column constants spell exactly the field names, so a column name and its property name are the
 * same. The accessors read and write the fields directly, with no validation or copying.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class HistoricoTasaTributo extends Entidad implements Serializable {
    
    public static final String NOMBRE_TABLA = "historico_tasa_tributo";
    
    public static final String NUM_HIST_TASA_TRIB_COL  = "num_hist_tasa_trib"; 
    public static final String ARC_CONTENIDO_COL       = "arc_contenido";
    public static final String FEC_REGISTRO_COL        = "fec_registro";
    public static final String IND_ESTADO_COL          = "ind_estado";
    
	private static final long serialVersionUID = 1L;
	
	private Integer num_hist_tasa_trib;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * Only the key is set here; content and date stay null and the state keeps its default char.
     */
    public HistoricoTasaTributo(Integer histastri_id) {
        super(NOMBRE_TABLA);
        this.num_hist_tasa_trib = histastri_id;
        
    }

    /**
     * The id is a primitive int that is autoboxed into the Integer field, so a null key cannot
     * enter through this constructor, unlike the other two.
     */
    public HistoricoTasaTributo(int histastri_id,String histastri_contenido,Date histastri_fecha_registro,char histastri_estado) {
        super(NOMBRE_TABLA);
        this.num_hist_tasa_trib = histastri_id;
        this.arc_contenido = histastri_contenido;
        this.fec_registro = histastri_fecha_registro;
        this.ind_estado = histastri_estado;
    }

    public HistoricoTasaTributo(Integer histastri_id, String histastri_contenido) {
        super(NOMBRE_TABLA);
        this.num_hist_tasa_trib = histastri_id;
        this.arc_contenido = histastri_contenido;
    }
    
    public Integer getNum_hist_tasa_trib() {
        return num_hist_tasa_trib;
    }

    public void setNum_hist_tasa_trib(Integer num_hist_tasa_trib) {
        this.num_hist_tasa_trib = num_hist_tasa_trib;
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
