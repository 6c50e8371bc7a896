/*
 * Represents one padron_parametro row as a serializable bean: an Integer key, a String content, a
 * Date and a state char. Every constructor sends NOMBRE_TABLA to Entidad before setting fields, so
 * each instance is tied to that table name. The constants under it name the four columns with the
 * same spelling as the fields. The accessors are plain pass-throughs with no checks.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class PadronParametro extends Entidad implements Serializable {

    public static final String NOMBRE_TABLA = "padron_parametro";

    public static final String NUM_PAD_PARAMETRO_COL = "num_pad_parametro";
    public static final String ARC_CONTENIDO_COL = "arc_contenido";
    public static final String FEC_REGISTRO_COL = "fec_registro";
    public static final String IND_ESTADO_COL = "ind_estado";

    private static final long serialVersionUID = 1L;

    private Integer num_pad_parametro;
    private String arc_contenido;
    private Date fec_registro;
    private char ind_estado;

    /**
     * Sets all four fields, and the Integer id may be null here.
     */
    public PadronParametro(Integer padpar_id, String padpar_contenido, Date padpar_fecha_registro, char padpar_estado) {
        super(NOMBRE_TABLA);
        this.num_pad_parametro = padpar_id;
        this.arc_contenido = padpar_contenido;
        this.fec_registro = padpar_fecha_registro;
        this.ind_estado = padpar_estado;
    }

    /**
     * Only the key is filled; content and date remain null.
     */
    public PadronParametro(Integer padpar_id) {
        super(NOMBRE_TABLA);
        this.num_pad_parametro = padpar_id;
    }
    
    public PadronParametro(Integer padpar_id, String padpar_contenido) {
        super(NOMBRE_TABLA);
        this.num_pad_parametro = padpar_id;
        this.arc_contenido = padpar_contenido;
    }

    public Integer getNum_pad_parametro() {
        return num_pad_parametro;
    }

    public void setNum_pad_parametro(Integer num_pad_parametro) {
        this.num_pad_parametro = num_pad_parametro;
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
