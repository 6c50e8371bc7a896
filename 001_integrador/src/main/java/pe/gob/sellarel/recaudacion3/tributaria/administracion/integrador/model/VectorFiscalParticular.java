/*
 * Holds one vector_fiscal_particular row as a serializable bean with an Integer key, a String
 * content, a Date and a state char. The constructors pass NOMBRE_TABLA to Entidad and then assign
 * the arguments they receive. The cod_ and val_ parameter names map to the num_ and arc_ fields.
 * The column constants match the fields.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class VectorFiscalParticular extends Entidad implements Serializable {

    public static final String NOMBRE_TABLA = "vector_fiscal_particular";
    
    public static final String NUM_VEC_FIS_PAR_COL = "num_vec_fis_par";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";
    
	private static final long serialVersionUID = 1L;
	
    private Integer num_vec_fis_par;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * The num_estado argument fills ind_estado, and fec_registro comes in under its own name.
     */
    public VectorFiscalParticular(Integer cod_vec_fis_par, String val_contenido, Date fec_registro, char num_estado) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_par = cod_vec_fis_par;
        this.arc_contenido = val_contenido;
        this.fec_registro = fec_registro;
        this.ind_estado = num_estado;
    }

    /**
     * Key-only, so the other three fields keep their Java defaults.
     */
    public VectorFiscalParticular(Integer cod_vec_fis_par) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_par = cod_vec_fis_par;
    }

    /**
     * The date remains null after this constructor.
     */
    public VectorFiscalParticular(Integer cod_vec_fis_par, String val_contenido) {
        super(NOMBRE_TABLA);
        this.num_vec_fis_par = cod_vec_fis_par;
        this.arc_contenido = val_contenido;
    }

    public Integer getNum_vec_fis_par() {
        return num_vec_fis_par;
    }

    public void setNum_vec_fis_par(Integer num_vec_fis_par) {
        this.num_vec_fis_par = num_vec_fis_par;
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
