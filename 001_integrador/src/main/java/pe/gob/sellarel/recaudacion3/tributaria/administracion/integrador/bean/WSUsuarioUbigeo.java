/*
 * Groups a nested UsuarioBody with three flat strings for a name, a RUC number and a state. All
 * four are mutable and null until set, and the class relies on the implicit no-argument
 * constructor.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSUsuarioUbigeo {
    /**
     * ddp holds the UsuarioBody object; the ddp-prefixed strings below are separate fields and are
     * not read from it.
     */
    private UsuarioBody ddp;
    private String ddpNombre;
    private String ddpNumruc;
    private String ddpEstado;

    public UsuarioBody getDdp() {
        return ddp;
    }

    public void setDdp(UsuarioBody ddp) {
        this.ddp = ddp;
    }

    public String getDdpNombre() {
        return ddpNombre;
    }

    public void setDdpNombre(String ddpNombre) {
        this.ddpNombre = ddpNombre;
    }

    public String getDdpNumruc() {
        return ddpNumruc;
    }

    public void setDdpNumruc(String ddpNumruc) {
        this.ddpNumruc = ddpNumruc;
    }

    public String getDdpEstado() {
        return ddpEstado;
    }

    public void setDdpEstado(String ddpEstado) {
        this.ddpEstado = ddpEstado;
    }
    
}
