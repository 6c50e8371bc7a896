/*
 * Mutable holder for seven values, filled either field by field through the no-argument
 * constructor and setters or all at once through the seven-argument constructor; no method reads
 * one field to compute another.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class RespuestaBandejaDesktopBean
{
   private Long numBandeja;
   /**
    * Held as an Integer, whereas RectificatoriaTributoBody and TributosDeclaradosPagadosBody keep
    * perTri as a String, so copying between them needs a conversion.
    */
   private Integer perTri;
   private String codFor;
   private Long numOrd;
   private String fecPres;
   private String horPres;
   private String estado;

   /**
    * Leaves every field null until a setter runs, since all seven are wrapper or String types.
    */
   public RespuestaBandejaDesktopBean()
   {
   }

   /**
    * Stores the arguments in the order given with no checks, so null or empty values pass through
    * unchanged.
    */
   public RespuestaBandejaDesktopBean(Long numBandeja, Integer perTri, String codFor, Long numOrd, String fecPres, String horPres, String estado)
   {
      this.numBandeja = numBandeja;
      this.perTri = perTri;
      this.codFor = codFor;
      this.numOrd = numOrd;
      this.fecPres = fecPres;
      this.horPres = horPres;
      this.estado = estado;
   }

   public Long getNumBandeja()
   {
      return numBandeja;
   }

   public void setNumBandeja(Long numBandeja)
   {
      this.numBandeja = numBandeja;
   }

   public Integer getPerTri()
   {
      return perTri;
   }

   public void setPerTri(Integer perTri)
   {
      this.perTri = perTri;
   }

   public String getCodFor()
   {
      return codFor;
   }

   public void setCodFor(String codFor)
   {
      this.codFor = codFor;
   }

   public Long getNumOrd()
   {
      return numOrd;
   }

   public void setNumOrd(Long numOrd)
   {
      this.numOrd = numOrd;
   }

   public String getFecPres()
   {
      return fecPres;
   }

   public void setFecPres(String fecPres)
   {
      this.fecPres = fecPres;
   }

   public String getHorPres()
   {
      return horPres;
   }

   public void setHorPres(String horPres)
   {
      this.horPres = horPres;
   }

   public String getEstado()
   {
      return estado;
   }

   public void setEstado(String estado)
   {
      this.estado = estado;
   }
}
