/*
 * Models a vector_fiscal_general row as a serializable bean: an Integer key, a String content, a
 * Date and a one-char state. Every constructor first registers NOMBRE_TABLA with Entidad and then
 * sets either all four fields, only the key, or the key and content. The column constants equal
 * the field names. The getters and setters pass values through unchanged.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class VectorFiscalGeneral extends Entidad implements Serializable {

    public static final String NOMBRE_TABLA = "vector_fiscal_general";
    
    public static final String NUM_VEC_FIS_GEN_COL = "num_vec_fis_gen";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";
    
	/**
	 * Deserialization rejects data whose stored value differs from this one.
	 */
	private static final long serialVersionUID = 1L;
	
    private Integer num_vec_fis_gen;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * The full form, which sets every field from its argument in the order key, content, date,
     * state.
     */
    public VectorFiscalGeneral(Integer vecfisgen_id, String vecfisgen_contenido, Date vecfisgen_fecha_registro,
            char vecfisgen_estado) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_gen = vecfisgen_id;
        this.arc_contenido = vecfisgen_contenido;
        this.fec_registro = vecfisgen_fecha_registro;
        this.ind_estado = vecfisgen_estado;
    }

    /**
     * Content and date stay null here.
     */
    public VectorFiscalGeneral(Integer vecfisgen_id) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_gen = vecfisgen_id;
    }

    public VectorFiscalGeneral(Integer vecfisgen_id, String vecfisgen_contenido) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_gen = vecfisgen_id;
        this.arc_contenido = vecfisgen_contenido;
    }

    public Integer getNum_vec_fis_gen() {
        return num_vec_fis_gen;
    }

    public void setNum_vec_fis_gen(Integer num_vec_fis_gen) {
        this.num_vec_fis_gen = num_vec_fis_gen;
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
