/*
 * Holds one general fiscal vector record: validity dates, a tribute code and thirty further
 * vfg-prefixed values, all as strings. Every field is set at once by the single constructor and
 * can be changed later through its setter. No field is parsed, so dates and flags stay in whatever
 * text form they arrive. Identity rests only on vfgCodtri, because equals and hashCode ignore
 * every other field. Records that differ only in dates or flags therefore collapse into one entry
 * in a HashSet or as HashMap keys, and List.contains treats them as the same element.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.Objects;

public class WSVectorFiscalGeneral {
    /**
     * fechaIniVigencia and fechaFinVigencia sit beside vfgInivig and vfgFinvig; each of these
     * fields is stored independently, and nothing here keeps them in step.
     */
    private String fechaIniVigencia;
    private String fechaFinVigencia;
    private String vfgCodent;
    private String vfgCodfam;
    /**
     * vfgCodtri is the only field used by equals and hashCode, so changing it through setVfgCodtri
     * while the object is in a hash-based collection leaves it in the wrong bucket.
     */
    private String vfgCodtri;
    /**
     * vfgCodve1 and vfgCodve2 are two independent fields, and neither takes part in equality.
     */
    private String vfgCodve1;
    private String vfgCodve2;
    private String vfgCtapre;
    private String vfgDescor;
    private String vfgDeslar;
    private String vfgDispos;
    private String vfgFecact;
    private String vfgFinvig;
    private String vfgFlgcon;
    private String vfgFlgint;
    private String vfgFlgtra;
    private String vfgFlgtri;
    private String vfgIndalt;
    private String vfgIndasf;
    private String vfgIndcap;
    private String vfgInddec;
    private String vfgIndpre;
    private String vfgIndret;
    private String vfgIndsip;
    private String vfgIndtr2;
    private String vfgIndtri;
    private String vfgIndvea;
    private String vfgIndvem;
    private String vfgIndves;
    private String vfgInivig;
    private String vfgIpagct;
    private String vfgTiptri;
    private String vfgUserna;
    private String fechaActualizacion;

    /*Constructor de la Clase*/
    public WSVectorFiscalGeneral(String fechaIniVigencia, String fechaFinVigencia, String vfgCodent, String vfgCodfam, String vfgCodtri, String vfgCodve1, String vfgCodve2, String vfgCtapre, String vfgDescor, String vfgDeslar, String vfgDispos, String vfgFecact, String vfgFinvig, String vfgFlgcon, String vfgFlgint, String vfgFlgtra, String vfgFlgtri, String vfgIndalt, String vfgIndasf, String vfgIndcap, String vfgInddec, String vfgIndpre, String vfgIndret, String vfgIndsip, String vfgIndtr2, String vfgIndtri, String vfgIndvea, String vfgIndvem, String vfgIndves, String vfgInivig, String vfgIpagct, String vfgTiptri, String vfgUserna, String fechaActualizacion) {
        // This is the only declared constructor, so Java generates no no-argument one, and every
        // instance must supply all 34 values, null where unknown. All parameters are Strings, so
        // passing two in the wrong order still compiles and silently stores values in the wrong
        // fields; callers must follow the declared order exactly.
        this.fechaIniVigencia = fechaIniVigencia;
        this.fechaFinVigencia = fechaFinVigencia;
        this.vfgCodent = vfgCodent;
        this.vfgCodfam = vfgCodfam;
        this.vfgCodtri = vfgCodtri;
        this.vfgCodve1 = vfgCodve1;
        this.vfgCodve2 = vfgCodve2;
        this.vfgCtapre = vfgCtapre;
        this.vfgDescor = vfgDescor;
        this.vfgDeslar = vfgDeslar;
        this.vfgDispos = vfgDispos;
        // vfgFecact and fechaActualizacion are separate fields, both assigned here, and nothing in
        // the class derives one from the other.
        this.vfgFecact = vfgFecact;
        this.vfgFinvig = vfgFinvig;
        this.vfgFlgcon = vfgFlgcon;
        this.vfgFlgint = vfgFlgint;
        this.vfgFlgtra = vfgFlgtra;
        this.vfgFlgtri = vfgFlgtri;
        this.vfgIndalt = vfgIndalt;
        this.vfgIndasf = vfgIndasf;
        this.vfgIndcap = vfgIndcap;
        this.vfgInddec = vfgInddec;
        this.vfgIndpre = vfgIndpre;
        this.vfgIndret = vfgIndret;
        this.vfgIndsip = vfgIndsip;
        this.vfgIndtr2 = vfgIndtr2;
        this.vfgIndtri = vfgIndtri;
        this.vfgIndvea = vfgIndvea;
        this.vfgIndvem = vfgIndvem;
        this.vfgIndves = vfgIndves;
        this.vfgInivig = vfgInivig;
        this.vfgIpagct = vfgIpagct;
        this.vfgTiptri = vfgTiptri;
        this.vfgUserna = vfgUserna;
        // fechaActualizacion is the last parameter, placed after vfgUserna rather than next to
        // vfgFecact.
        this.fechaActualizacion = fechaActualizacion;
    }
    
    /*Get and Setters**/

    public String getFechaIniVigencia() {
        // Getters return the stored String itself; Strings are immutable, so a caller cannot
        // change the record through a returned value.
        return fechaIniVigencia;
    }

    public void setFechaIniVigencia(String fechaIniVigencia) {
        this.fechaIniVigencia = fechaIniVigencia;
    }

    public String getFechaFinVigencia() {
        return fechaFinVigencia;
    }

    public void setFechaFinVigencia(String fechaFinVigencia) {
        this.fechaFinVigencia = fechaFinVigencia;
    }

    public String getVfgCodent() {
        return vfgCodent;
    }

    public void setVfgCodent(String vfgCodent) {
        this.vfgCodent = vfgCodent;
    }

    public String getVfgCodfam() {
        return vfgCodfam;
    }

    public void setVfgCodfam(String vfgCodfam) {
        this.vfgCodfam = vfgCodfam;
    }

    public String getVfgCodtri() {
        return vfgCodtri;
    }

    public void setVfgCodtri(String vfgCodtri) {
        // This is the only setter that changes equality; every other setter can run without
        // affecting set or map membership.
        this.vfgCodtri = vfgCodtri;
    }

    public String getVfgCodve1() {
        return vfgCodve1;
    }

    public void setVfgCodve1(String vfgCodve1) {
        this.vfgCodve1 = vfgCodve1;
    }

    public String getVfgCodve2() {
        return vfgCodve2;
    }

    public void setVfgCodve2(String vfgCodve2) {
        this.vfgCodve2 = vfgCodve2;
    }

    public String getVfgCtapre() {
        return vfgCtapre;
    }

    public void setVfgCtapre(String vfgCtapre) {
        this.vfgCtapre = vfgCtapre;
    }

    public String getVfgDescor() {
        return vfgDescor;
    }

    public void setVfgDescor(String vfgDescor) {
        this.vfgDescor = vfgDescor;
    }

    public String getVfgDeslar() {
        return vfgDeslar;
    }

    public void setVfgDeslar(String vfgDeslar) {
        this.vfgDeslar = vfgDeslar;
    }

    public String getVfgDispos() {
        return vfgDispos;
    }

    public void setVfgDispos(String vfgDispos) {
        this.vfgDispos = vfgDispos;
    }

    public String getVfgFecact() {
        return vfgFecact;
    }

    public void setVfgFecact(String vfgFecact) {
        this.vfgFecact = vfgFecact;
    }

    public String getVfgFinvig() {
        return vfgFinvig;
    }

    public void setVfgFinvig(String vfgFinvig) {
        this.vfgFinvig = vfgFinvig;
    }

    public String getVfgFlgcon() {
        return vfgFlgcon;
    }

    public void setVfgFlgcon(String vfgFlgcon) {
        this.vfgFlgcon = vfgFlgcon;
    }

    public String getVfgFlgint() {
        return vfgFlgint;
    }

    public void setVfgFlgint(String vfgFlgint) {
        this.vfgFlgint = vfgFlgint;
    }

    public String getVfgFlgtra() {
        return vfgFlgtra;
    }

    public void setVfgFlgtra(String vfgFlgtra) {
        this.vfgFlgtra = vfgFlgtra;
    }

    public String getVfgFlgtri() {
        return vfgFlgtri;
    }

    public void setVfgFlgtri(String vfgFlgtri) {
        this.vfgFlgtri = vfgFlgtri;
    }

    public String getVfgIndalt() {
        return vfgIndalt;
    }

    public void setVfgIndalt(String vfgIndalt) {
        this.vfgIndalt = vfgIndalt;
    }

    public String getVfgIndasf() {
        return vfgIndasf;
    }

    public void setVfgIndasf(String vfgIndasf) {
        this.vfgIndasf = vfgIndasf;
    }

    public String getVfgIndcap() {
        return vfgIndcap;
    }

    public void setVfgIndcap(String vfgIndcap) {
        this.vfgIndcap = vfgIndcap;
    }

    public String getVfgInddec() {
        return vfgInddec;
    }

    public void setVfgInddec(String vfgInddec) {
        this.vfgInddec = vfgInddec;
    }

    public String getVfgIndpre() {
        return vfgIndpre;
    }

    public void setVfgIndpre(String vfgIndpre) {
        this.vfgIndpre = vfgIndpre;
    }

    public String getVfgIndret() {
        return vfgIndret;
    }

    public void setVfgIndret(String vfgIndret) {
        this.vfgIndret = vfgIndret;
    }

    public String getVfgIndsip() {
        return vfgIndsip;
    }

    public void setVfgIndsip(String vfgIndsip) {
        this.vfgIndsip = vfgIndsip;
    }

    public String getVfgIndtr2() {
        return vfgIndtr2;
    }

    public void setVfgIndtr2(String vfgIndtr2) {
        this.vfgIndtr2 = vfgIndtr2;
    }

    public String getVfgIndtri() {
        return vfgIndtri;
    }

    public void setVfgIndtri(String vfgIndtri) {
        this.vfgIndtri = vfgIndtri;
    }

    public String getVfgIndvea() {
        return vfgIndvea;
    }

    public void setVfgIndvea(String vfgIndvea) {
        this.vfgIndvea = vfgIndvea;
    }

    public String getVfgIndvem() {
        return vfgIndvem;
    }

    public void setVfgIndvem(String vfgIndvem) {
        this.vfgIndvem = vfgIndvem;
    }

    public String getVfgIndves() {
        return vfgIndves;
    }

    public void setVfgIndves(String vfgIndves) {
        this.vfgIndves = vfgIndves;
    }

    public String getVfgInivig() {
        return vfgInivig;
    }

    public void setVfgInivig(String vfgInivig) {
        this.vfgInivig = vfgInivig;
    }

    public String getVfgIpagct() {
        return vfgIpagct;
    }

    public void setVfgIpagct(String vfgIpagct) {
        this.vfgIpagct = vfgIpagct;
    }

    public String getVfgTiptri() {
        return vfgTiptri;
    }

    public void setVfgTiptri(String vfgTiptri) {
        this.vfgTiptri = vfgTiptri;
    }

    public String getVfgUserna() {
        return vfgUserna;
    }

    public void setVfgUserna(String vfgUserna) {
        this.vfgUserna = vfgUserna;
    }

    public String getFechaActualizacion() {
        return fechaActualizacion;
    }

    public void setFechaActualizacion(String fechaActualizacion) {
        this.fechaActualizacion = fechaActualizacion;
    }

    @Override
    public int hashCode() {
        // Only vfgCodtri feeds the hash. With vfgCodtri null the result is 53 * 7 + 0 = 371, and
        // two records with the same vfgCodtri always hash alike whatever their other fields hold.
        int hash = 7;
        hash = 53 * hash + Objects.hashCode(this.vfgCodtri);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference returns true before any field is read.
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // The getClass comparison, not instanceof, means a subclass instance is never equal to a
        // WSVectorFiscalGeneral, even with the same vfgCodtri.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final WSVectorFiscalGeneral other = (WSVectorFiscalGeneral) obj;
        // Objects.equals treats two null codes as equal, so all records lacking vfgCodtri compare
        // equal to one another and share hash 371.
        if (!Objects.equals(this.vfgCodtri, other.vfgCodtri)) {
            return false;
        }
        // Reaching this line means the codes match; no other field is consulted.
        return true;
    }
}
