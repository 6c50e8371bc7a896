/*
 * Serializable record of BigDecimal amounts and a rate, two Character indicators, and user and
 * Date audit fields, with its numOrd and codTri key held in a separate T7780tributodecpagPK. Each
 * accessor reads or writes one field directly, so nothing is computed, validated or kept
 * consistent between fields such as the amount totals.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class T7780tributodecpag implements  Serializable 
{
		
		private Integer perTri;
		private BigDecimal porTasa;
		private BigDecimal mtoBasimp;
		private BigDecimal mtoTri;
		private BigDecimal mtoImpres;
		private BigDecimal mtoPagtri;
		private BigDecimal mtoPagint;
		private BigDecimal mtoPagtot;
		/**
		 * Character wrappers rather than char, so an unset indicator is null instead of the zero
		 * character.
		 */
		private Character indVig;
		private Character indDel;
		private String codUsuregis;
		/**
		 * Date is mutable, and the accessors pass the same instance in and out, so a caller
		 * changing a returned Date changes this bean as well; the same holds for fecModif.
		 */
		private Date fecRegis;
		private String codUsumodif;
		private Date fecModif;
		/**
		 * Serializing this bean also writes this key object, which works because
		 * T7780tributodecpagPK implements Serializable too.
		 */
		private T7780tributodecpagPK tributosDeclaradosPagadosPK;
		
		public Date getFecModif() {
			return fecModif;
		}

		public void setFecModif(Date fecModif) {
			this.fecModif = fecModif;
		}

		public Integer getPerTri() {
			return perTri;
		}
		public void setPerTri(Integer perTri) {
			this.perTri = perTri;
		}
		public BigDecimal getPorTasa() {
			return porTasa;
		}
		public void setPorTasa(BigDecimal porTasa) {
			this.porTasa = porTasa;
		}
		public BigDecimal getMtoBasimp() {
			return mtoBasimp;
		}
		public void setMtoBasimp(BigDecimal mtoBasimp) {
			this.mtoBasimp = mtoBasimp;
		}
		public BigDecimal getMtoTri() {
			return mtoTri;
		}
		public void setMtoTri(BigDecimal mtoTri) {
			this.mtoTri = mtoTri;
		}
		public BigDecimal getMtoImpres() {
			return mtoImpres;
		}
		public void setMtoImpres(BigDecimal mtoImpres) {
			this.mtoImpres = mtoImpres;
		}
		public BigDecimal getMtoPagtri() {
			return mtoPagtri;
		}
		public void setMtoPagtri(BigDecimal mtoPagtri) {
			this.mtoPagtri = mtoPagtri;
		}
		public BigDecimal getMtoPagint() {
			return mtoPagint;
		}
		public void setMtoPagint(BigDecimal mtoPagint) {
			this.mtoPagint = mtoPagint;
		}
		public BigDecimal getMtoPagtot() {
			return mtoPagtot;
		}
		public void setMtoPagtot(BigDecimal mtoPagtot) {
			this.mtoPagtot = mtoPagtot;
		}
		public Character getIndVig() {
			return indVig;
		}
		public void setIndVig(Character indVig) {
			this.indVig = indVig;
		}
		public Character getIndDel() {
			return indDel;
		}
		public void setIndDel(Character indDel) {
			this.indDel = indDel;
		}
		public String getCodUsuregis() {
			return codUsuregis;
		}
		public void setCodUsuregis(String codUsuregis) {
			this.codUsuregis = codUsuregis;
		}
		public Date getFecRegis() {
			return fecRegis;
		}
		public void setFecRegis(Date fecRegis) {
			this.fecRegis = fecRegis;
		}
		public String getCodUsumodif() {
			return codUsumodif;
		}
		public void setCodUsumodif(String codUsumodif) {
			this.codUsumodif = codUsumodif;
		}
		public T7780tributodecpagPK getTributosDeclaradosPagadosPK() {
			return tributosDeclaradosPagadosPK;
		}
		public void setTributosDeclaradosPagadosPK(
				T7780tributodecpagPK tributosDeclaradosPagadosPK) {
			this.tributosDeclaradosPagadosPK = tributosDeclaradosPagadosPK;
		}
}
