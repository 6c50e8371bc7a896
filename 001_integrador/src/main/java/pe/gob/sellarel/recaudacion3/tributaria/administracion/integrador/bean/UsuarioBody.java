package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Flat holder for one contribuyente record. No field is validated or derived here: each setter
 * stores its argument as given, including null or empty strings, and each getter returns it
 * unchanged.
 */
public class UsuarioBody {

    private String ddpLllttt;

    /**
     * Primitive int, so a record whose sequence was never set reads 0, not null. Callers cannot
     * tell an unset value from a real 0.
     */
    private int ddpSecuen; // Numero de secuencia del contribuyente

    private String ddpNombre; // Nombre o razón social del contribuyente

    /**
     * Kept as a String, so leading zeros and the exact length arrive as supplied. Nothing here
     * checks the digit count or format.
     */
    private String ddpNumruc; // Número del RUC del contribuyente

    private String ddpNumreg; // Número de registro del contribuyente

    private String ddpTpoemp; // Tipo de empresa

    private String ddpTamano; // Tamaño de la empresa

    private String ddpIdenti; // Tipo de identificación

    private String ddpCiiu; // Código CIIU del contribuyente

    private String ddpUbigeo; // Código de ubigeo del contribuyente.

    private String ddpNomvia; // Descripción de la vía de contribuyente

    private String ddpNumer1; // Número de domicilio fiscal

    private String ddpInter1; // Dirección interior del domicilio fiscal

    private String ddpNomzon; // Descripción dirección zonal del domicilio fiscal.

    private String ddpRefer1; // Referencia de la dirección fiscal

    private String ddpFlag22;

    private String ddpEstado; // Estado del contribuyente

    /**
     * The three dates ddpFecalt, ddpFecbaj and ddpFecact are primitive long. An unset date
     * therefore reads 0, and a missing date cannot be carried as null, so consumers must treat 0
     * as its own case.
     */
    private long ddpFecalt; // Fecha de registro del contribuyente

    private long ddpFecbaj; // Fecha de baja del contribuyente

    private String ddpTipvia; // Codigo del tipo de vía

    private String ddpTipzon; // Codigo del tipo de zona

    private String ddpDoble;

    private String ddpMclase;

    /**
     * Unlike the long dates, this one is a String. Its format is whatever the source sent, and it
     * reads null when unset.
     */
    private String ddpReacti; // Fecha de reactivación del contribuyente

    private String ddpUserna; // Usuario sunat que ingreso el registro.

    /**
     * Set independently of ddpFecalt and ddpFecbaj. No ordering between the three dates is
     * enforced.
     */
    private long ddpFecact; // Fecha de actualización del contribuyente


    public String getDdpLllttt() {
        return ddpLllttt;
    }

    public void setDdpLllttt(String ddpLllttt) {
        this.ddpLllttt = ddpLllttt;
    }

    public int getDdpSecuen() {
        return ddpSecuen;
    }

    public void setDdpSecuen(int ddpSecuen) {
        this.ddpSecuen = ddpSecuen;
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

    public String getDdpNumreg() {
        return ddpNumreg;
    }

    public void setDdpNumreg(String ddpNumreg) {
        this.ddpNumreg = ddpNumreg;
    }

    public String getDdpTpoemp() {
        return ddpTpoemp;
    }

    public void setDdpTpoemp(String ddpTpoemp) {
        this.ddpTpoemp = ddpTpoemp;
    }

    public String getDdpTamano() {
        return ddpTamano;
    }

    public void setDdpTamano(String ddpTamano) {
        this.ddpTamano = ddpTamano;
    }

    public String getDdpIdenti() {
        return ddpIdenti;
    }

    public void setDdpIdenti(String ddpIdenti) {
        this.ddpIdenti = ddpIdenti;
    }

    public String getDdpCiiu() {
        return ddpCiiu;
    }

    public void setDdpCiiu(String ddpCiiu) {
        this.ddpCiiu = ddpCiiu;
    }

    public String getDdpUbigeo() {
        return ddpUbigeo;
    }

    public void setDdpUbigeo(String ddpUbigeo) {
        this.ddpUbigeo = ddpUbigeo;
    }

    public String getDdpNomvia() {
        return ddpNomvia;
    }

    public void setDdpNomvia(String ddpNomvia) {
        this.ddpNomvia = ddpNomvia;
    }

    public String getDdpNumer1() {
        return ddpNumer1;
    }

    public void setDdpNumer1(String ddpNumer1) {
        this.ddpNumer1 = ddpNumer1;
    }

    public String getDdpInter1() {
        return ddpInter1;
    }

    public void setDdpInter1(String ddpInter1) {
        this.ddpInter1 = ddpInter1;
    }

    public String getDdpNomzon() {
        return ddpNomzon;
    }

    public void setDdpNomzon(String ddpNomzon) {
        this.ddpNomzon = ddpNomzon;
    }

    public String getDdpRefer1() {
        return ddpRefer1;
    }

    public void setDdpRefer1(String ddpRefer1) {
        this.ddpRefer1 = ddpRefer1;
    }

    public String getDdpFlag22() {
        return ddpFlag22;
    }

    public void setDdpFlag22(String ddpFlag22) {
        this.ddpFlag22 = ddpFlag22;
    }

    public String getDdpEstado() {
        return ddpEstado;
    }

    public void setDdpEstado(String ddpEstado) {
        this.ddpEstado = ddpEstado;
    }

    public long getDdpFecalt() {
        return ddpFecalt;
    }

    public void setDdpFecalt(long ddpFecalt) {
        this.ddpFecalt = ddpFecalt;
    }

    public long getDdpFecbaj() {
        return ddpFecbaj;
    }

    public void setDdpFecbaj(long ddpFecbaj) {
        this.ddpFecbaj = ddpFecbaj;
    }

    public String getDdpTipvia() {
        return ddpTipvia;
    }

    public void setDdpTipvia(String ddpTipvia) {
        this.ddpTipvia = ddpTipvia;
    }

    public String getDdpTipzon() {
        return ddpTipzon;
    }

    public void setDdpTipzon(String ddpTipzon) {
        this.ddpTipzon = ddpTipzon;
    }

    public String getDdpDoble() {
        return ddpDoble;
    }

    public void setDdpDoble(String ddpDoble) {
        this.ddpDoble = ddpDoble;
    }

    public String getDdpMclase() {
        return ddpMclase;
    }

    public void setDdpMclase(String ddpMclase) {
        this.ddpMclase = ddpMclase;
    }

    public String getDdpReacti() {
        return ddpReacti;
    }

    public void setDdpReacti(String ddpReacti) {
        this.ddpReacti = ddpReacti;
    }

    public String getDdpUserna() {
        return ddpUserna;
    }

    public void setDdpUserna(String ddpUserna) {
        this.ddpUserna = ddpUserna;
    }

    public long getDdpFecact() {
        return ddpFecact;
    }

    public void setDdpFecact(long ddpFecact) {
        this.ddpFecact = ddpFecact;
    }
}
