/*
 * Carries a user's session data: a password, an optional cache id, a UsuarioBean holding the
 * identity, and currency, type and location strings filled in one call by datosEstaticos. RUC,
 * email and SOL user are not stored here but read through the UsuarioBean, and they come back null
 * when no bean is attached. Equality and hashing rest on the password plus the bean's RUC and SOL
 * user. Changing the password or the bean while an instance sits in a hash-based collection
 * therefore changes where it should be found.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.util.Objects;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class WSUsuario implements Serializable {
    //------------------------------------------------------------------------------------------------------------------
    // Variables y/o atributos
    //------------------------------------------------------------------------------------------------------------------
    private String password;
    private String nombreTipoMoneda;
    private String indicadorTipoMoneda;
    private String indicadorSimboloMoneda;
    private String codTipo;
    private String indiDependencia;
    private String indAgente;
    private String ddpUbigeo;
    private String num_zona;
    /**
     * Set only by the three-argument constructor or setIdCache; it plays no part in equals or
     * hashCode.
     */
    private String idCache;
    private String usuarioBean;
    /**
     * The object behind getRUC, getEmail and getUsuarioSol, distinct from the String field
     * usuarioBean, which none of those methods read.
     */
    private UsuarioBean usuarioBeanObjeto;
    /**
     * recursos and mensaje have no constructor parameter and are filled only through their
     * setters.
     */
    private String recursos;
    private String mensaje;
    
    //------------------------------------------------------------------------------------------------------------------
    // Atributos compartidos
    //------------------------------------------------------------------------------------------------------------------
    private static final Logger LOGGER = Logger.getLogger(WSUsuario.class);

    //------------------------------------------------------------------------------------------------------------------
    // Construtores de la clase
    //------------------------------------------------------------------------------------------------------------------
    public WSUsuario(String password, UsuarioBean usuario) {
        // The two-argument constructor leaves idCache and all the currency and location fields
        // null until datosEstaticos or their setters run.
        this.password = password;
        this.usuarioBeanObjeto = usuario;
    }
    
    public WSUsuario(String password, String idCache, UsuarioBean usuarioBeanObjeto) {
        this.password = password;
        this.idCache = idCache;
        this.usuarioBeanObjeto = usuarioBeanObjeto;
    }
    

    //------------------------------------------------------------------------------------------------------------------
    //  Asignacion de Datos Estaticos
    //------------------------------------------------------------------------------------------------------------------
    public void datosEstaticos(String password, 
                                String nombreTipoMoneda, String indicadorTipoMoneda, 
                                String indicadorSimboloMoneda, String codTipo, 
                                String indiDependencia, String indAgente, 
                                String ddpUbigeo, String num_zona) {
        // datosEstaticos overwrites the password given to the constructor as well as the eight
        // descriptive fields, so the value equals and hashCode compare can change here; passing
        // null clears it.
        this.password = password;
        this.nombreTipoMoneda = nombreTipoMoneda;
        this.indicadorTipoMoneda = indicadorTipoMoneda;
        this.indicadorSimboloMoneda = indicadorSimboloMoneda;
        this.codTipo = codTipo;
        this.indiDependencia = indiDependencia;
        this.indAgente = indAgente;
        this.ddpUbigeo = ddpUbigeo;
        this.num_zona = num_zona;
        getUsuarioBeanObjeto();
    }
    
    public String getRUC() {
        // Each of these three accessors checks the bean first, so an instance built with a null
        // UsuarioBean yields null instead of throwing, and hashCode relies on that.
        if (getUsuarioBeanObjeto() != null) {
            return getUsuarioBeanObjeto().getNumRUC();
        }
        return null;
    }
    
    public String getEmail() {
        if (getUsuarioBeanObjeto() != null) {
            return getUsuarioBeanObjeto().getCorreo();
        }
        return null;
    }
    
    public String getUsuarioSol() {
        if (getUsuarioBeanObjeto()!= null) {
            return getUsuarioBeanObjeto().getUsuarioSOL();
        }
        return null;
    }

    public UsuarioBean getUsuarioBeanObjeto() {
        return usuarioBeanObjeto;
    }

    public void setUsuarioBeanObjeto(UsuarioBean usuarioBeanObjeto) {
        this.usuarioBeanObjeto = usuarioBeanObjeto;
    }

    public String getNombreTipoMoneda() {
        return nombreTipoMoneda;
    }

    public void setNombreTipoMoneda(String nombreTipoMoneda) {
        this.nombreTipoMoneda = nombreTipoMoneda;
    }

    public String getUsuarioBean() {
        return usuarioBean;
    }

    public void setUsuarioBean(String usuarioBean) {
        this.usuarioBean = usuarioBean;
    }

    public String getIdCache() {
        return idCache;
    }

    public void setIdCache(String idCache) {
        this.idCache = idCache;
    }
    
    //------------------------------------------------------------------------------------------------------------------
    //  Sobreescritura metodos de Object
    //------------------------------------------------------------------------------------------------------------------
    @Override
    public int hashCode() {
        // The hash mixes password, RUC and SOL user with the usual 7/53 pattern. When
        // all are null the result is 53 * (53 * (53 * 7)) = 1042139.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.password);
        // hashCode goes through getRUC and getUsuarioSol rather than the bean itself, so a missing
        // bean hashes as null values instead of throwing.
        hash = 53 * hash + Objects.hashCode(getRUC());
        hash = 53 * hash + Objects.hashCode(getUsuarioSol());
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        try {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Comparing getClass rather than using instanceof means an instance of a subclass
            // never equals a WSUsuario.
            if (getClass() != obj.getClass()) {
                return false;
            }
            final WSUsuario other = (WSUsuario) obj;
            // Objects.equals lets two null passwords match, so the check moves on to the bean
            // fields.
            if (!Objects.equals(this.password, other.password)) {
                return false;
            }
            // Unlike hashCode, this line dereferences both beans directly. If either bean is null,
            // the NullPointerException is caught below and the method returns false, so two
            // distinct instances without a bean are unequal even when their passwords match.
            return Objects.equals(this.getUsuarioBeanObjeto().getNumRUC(), other.getUsuarioBeanObjeto().getNumRUC())
                        && Objects.equals(this.getUsuarioBeanObjeto().getUsuarioSOL(), other.getUsuarioBeanObjeto().getUsuarioSOL());
        } catch (Exception e) {
            // Any exception is logged as a stack trace and treated as inequality, so equals never
            // passes an exception on to callers such as collections.
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
        
    }

    public String getNum_zona() {
        return num_zona;
    }

    public void setNum_zona(String num_zona) {
        this.num_zona = num_zona;
    }

    public String getCodTipo() {
        return codTipo;
    }

    public void setCodTipo(String codTipo) {
        this.codTipo = codTipo;
    }

    public String getIndiDependencia() {
        return indiDependencia;
    }

    public void setIndiDependencia(String indiDependencia) {
        this.indiDependencia = indiDependencia;
    }

    public String getIndAgente() {
        return indAgente;
    }

    public void setIndAgente(String indAgente) {
        this.indAgente = indAgente;
    }

    public String getDdpUbigeo() {
        return ddpUbigeo;
    }

    public void setDdpUbigeo(String ddpUbigeo) {
        this.ddpUbigeo = ddpUbigeo;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIndicadorTipoMoneda() {
        return indicadorTipoMoneda;
    }

    public void setIndicadorTipoMoneda(String indicadorTipoMoneda) {
        this.indicadorTipoMoneda = indicadorTipoMoneda;
    }

    public String getIndicadorSimboloMoneda() {
        return indicadorSimboloMoneda;
    }

    public void setIndicadorSimboloMoneda(String indicadorSimboloMoneda) {
        this.indicadorSimboloMoneda = indicadorSimboloMoneda;
    }

    public String getRecursos() {
        return recursos;
    }

    public void setRecursos(String recursos) {
        this.recursos = recursos;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }
}
