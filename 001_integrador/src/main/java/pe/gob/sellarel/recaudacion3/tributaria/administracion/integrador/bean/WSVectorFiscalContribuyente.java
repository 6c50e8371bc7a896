/*
 * Holds one contributor row keyed by a RUC number and a tribute code, with its dates as Long
 * values and several indicators as strings. Every field is a nullable, mutable property with a
 * plain getter and setter and no checks. The class does not override equals or hashCode, so two
 * rows with identical values are still distinct in sets and lists unless compared field by field.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSVectorFiscalContribuyente {
    /**
     * numRuc and codTriAfe are strings, so any leading zeros are kept exactly as given.
     */
    private String numRuc;
    private String codTriAfe;
    /**
     * Dates are boxed Long rather than long so that an absent date can stay null; unboxing one
     * into a long without a null check throws NullPointerException.
     */
    private Long fecIniAfe;
    private Long fecFinAfe;
    private Long fecAltAfe;
    private Long fecIniExo;
    private Long fecFinExo;
    /**
     * The ind-prefixed fields are plain strings, and no set of allowed values is enforced here.
     */
    private String indAltAfe;
    private String indTipAfe;
    private Long fecIniCon;
    private Long fecFinCon;
    private String indEstAfe;
    private String indEstExo;
    private String indEstCon;
    /**
     * fecAct follows the same nullable Long convention as the other dates.
     */
    private Long fecAct;

    public String getNumRuc() {
        return numRuc;
    }

    public void setNumRuc(String numRuc) {
        this.numRuc = numRuc;
    }

    public String getCodTriAfe() {
        return codTriAfe;
    }

    public void setCodTriAfe(String codTriAfe) {
        this.codTriAfe = codTriAfe;
    }

    public Long getFecIniAfe() {
        return fecIniAfe;
    }

    public void setFecIniAfe(Long fecIniAfe) {
        this.fecIniAfe = fecIniAfe;
    }

    public Long getFecFinAfe() {
        return fecFinAfe;
    }

    public void setFecFinAfe(Long fecFinAfe) {
        this.fecFinAfe = fecFinAfe;
    }

    public Long getFecAltAfe() {
        return fecAltAfe;
    }

    public void setFecAltAfe(Long fecAltAfe) {
        this.fecAltAfe = fecAltAfe;
    }

    public Long getFecIniExo() {
        return fecIniExo;
    }

    public void setFecIniExo(Long fecIniExo) {
        this.fecIniExo = fecIniExo;
    }

    public Long getFecFinExo() {
        return fecFinExo;
    }

    public void setFecFinExo(Long fecFinExo) {
        this.fecFinExo = fecFinExo;
    }

    public String getIndAltAfe() {
        return indAltAfe;
    }

    public void setIndAltAfe(String indAltAfe) {
        this.indAltAfe = indAltAfe;
    }

    public String getIndTipAfe() {
        return indTipAfe;
    }

    public void setIndTipAfe(String indTipAfe) {
        this.indTipAfe = indTipAfe;
    }

    public Long getFecIniCon() {
        return fecIniCon;
    }

    public void setFecIniCon(Long fecIniCon) {
        this.fecIniCon = fecIniCon;
    }

    public Long getFecFinCon() {
        return fecFinCon;
    }

    public void setFecFinCon(Long fecFinCon) {
        this.fecFinCon = fecFinCon;
    }

    public String getIndEstAfe() {
        return indEstAfe;
    }

    public void setIndEstAfe(String indEstAfe) {
        this.indEstAfe = indEstAfe;
    }

    public String getIndEstExo() {
        return indEstExo;
    }

    public void setIndEstExo(String indEstExo) {
        this.indEstExo = indEstExo;
    }

    public String getIndEstCon() {
        return indEstCon;
    }

    public void setIndEstCon(String indEstCon) {
        this.indEstCon = indEstCon;
    }

    public Long getFecAct() {
        return fecAct;
    }

    public void setFecAct(Long fecAct) {
        this.fecAct = fecAct;
    }
}
