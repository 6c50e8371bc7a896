/*
 * Represents one version_formulario row as a serializable bean with only three values: an Integer
 * key, a String content and a registration Date. Unlike the sibling model classes, it has no state
 * column or field. Five constructors each pass NOMBRE_TABLA to Entidad. Two of them take no key,
 * so num_ver_formulario stays null in those. The constants name the three columns with the field
 * spellings.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model;

import java.io.Serializable;
import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

public class VersionFormulario extends Entidad implements Serializable {
    
    public static final String NOMBRE_TABLA            = "version_formulario";    
    /**
     * The constant name says VERSION, but its value and the field both read num_ver_formulario.
     */
    public static final String NUM_VERSION_FORMULARIO_COL = "num_ver_formulario";
    public static final String ARC_CONTENIDO_COL          = "arc_contenido";
    public static final String FEC_REGISTRO_COL           = "fec_registro";
    
	private static final long serialVersionUID = 1L;
	
	/**
	 * Null whenever the instance is built by either constructor that takes no key.
	 */
	private Integer num_ver_formulario;
    private String arc_contenido;
    private Date fec_registro;

    public VersionFormulario(Integer num_ver_formulario) {
        super(NOMBRE_TABLA);
        this.num_ver_formulario = num_ver_formulario;
    }

	/**
	 * No key argument: num_ver_formulario is left null and only content and date are set.
	 */
	public VersionFormulario(String val_contenido, Date fec_registro) {
        super(NOMBRE_TABLA);
        this.arc_contenido      = val_contenido;
        this.fec_registro       = fec_registro;
    }

    public VersionFormulario(Integer num_ver_formulario, String val_contenido) {
        super(NOMBRE_TABLA);
        this.num_ver_formulario = num_ver_formulario;
        this.arc_contenido = val_contenido;
    }

    public VersionFormulario(Integer num_ver_formulario, String val_contenido, Date fec_registro) {
        super(NOMBRE_TABLA);
        this.num_ver_formulario = num_ver_formulario;
        this.arc_contenido      = val_contenido;
        this.fec_registro       = fec_registro;
    }

    /**
     * Content-only: both the key and fec_registro stay null.
     */
    public VersionFormulario(String val_contenido) {
        super(NOMBRE_TABLA);
        this.arc_contenido = val_contenido;
    }

	public Integer getNum_ver_formulario() {
		return num_ver_formulario;
	}

	public void setNum_ver_formulario(Integer num_ver_formulario) {
		this.num_ver_formulario = num_ver_formulario;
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



}
