/*
 * Stores one tasa_interes_moratorio row as a serializable bean made of an Integer key, a String
 * content, a Date and a state char. All three constructors call Entidad with NOMBRE_TABLA before
 * assigning fields. They are ordered key-plus-content, full, then key-only, but they fill the same
 * fields in the same way as the sibling model classes. The column constants repeat the field names
 * exactly.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class TasaInteresMoratorio extends Entidad implements Serializable {

    public static final String NOMBRE_TABLA = "tasa_interes_moratorio";

    public static final String NUM_TAS_INT_MORAT_COL = "num_tas_int_morat";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";

    /**
     * Serialization checks this value, so altering it breaks reading instances serialized before
     * the change.
     */
    private static final long serialVersionUID = 1L;

    private Integer num_tas_int_morat;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * Leaves the date null and the state at its default char.
     */
    public TasaInteresMoratorio(Integer tasintmor_id, String tasintmor_contenido) {
        super(NOMBRE_TABLA);
        this.num_tas_int_morat = tasintmor_id;
        this.arc_contenido = tasintmor_contenido;
    }

    public TasaInteresMoratorio(Integer tasintmor_id, String tasintmor_contenido, Date tasintmor_fecha_registro, char tasintmor_estado) {
        super(NOMBRE_TABLA);
        this.num_tas_int_morat = tasintmor_id;
        this.arc_contenido = tasintmor_contenido;
        this.fec_registro = tasintmor_fecha_registro;
        this.ind_estado = tasintmor_estado;
    }

    /**
     * A key-only instance: content and date are null.
     */
    public TasaInteresMoratorio(Integer tasintmor_id) {
        super(NOMBRE_TABLA);
        this.num_tas_int_morat = tasintmor_id;
    }

    public Integer getNum_tas_int_morat() {
        return num_tas_int_morat;
    }

    public void setNum_tas_int_morat(Integer num_tas_int_morat) {
        this.num_tas_int_morat = num_tas_int_morat;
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
