/*
 * Holds one WSEntidadFinanciera record: two int identifiers, the codEntFin and nomEntFin strings,
 * fecIniVig and fecFinVig as long values, dirUrlImg, a visible flag kept as text, and a list of
 * WSHoraAtencion entries. It has no logic; each accessor reads or writes its field directly, and
 * the list is passed by reference.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Bean para la entidad WSEntidadFinanciera
 */
public class WSEntidadFinanciera implements Serializable {
	
	/**
	 * A primitive int, so an unset value reads as 0 and cannot be told apart from a real 0; the
	 * same holds for numEntFin.
	 */
	private int numSecEntMed;
	
	private int numEntFin;
	
	private String codEntFin;
	
	private String nomEntFin;
	
	/**
	 * A primitive long that defaults to 0, like fecFinVig; nothing here checks that fecIniVig is
	 * not after fecFinVig.
	 */
	private long fecIniVig;
	
	private long fecFinVig;
	
	private String dirUrlImg;
	
	private String visible;
	
	private List<WSHoraAtencion>  listHoraAtencioBean;

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public int getNumSecEntMed() {
		return numSecEntMed;
	}

	public void setNumSecEntMed(int numSecEntMed) {
		this.numSecEntMed = numSecEntMed;
	}

	public int getNumEntFin() {
		return numEntFin;
	}

	public void setNumEntFin(int numEntFin) {
		this.numEntFin = numEntFin;
	}

	public String getCodEntFin() {
		return codEntFin;
	}

	public void setCodEntFin(String codEntFin) {
		this.codEntFin = codEntFin;
	}

	public String getNomEntFin() {
		return nomEntFin;
	}

	public void setNomEntFin(String nomEntFin) {
		this.nomEntFin = nomEntFin;
	}

	public long getFecIniVig() {
		return fecIniVig;
	}

	public void setFecIniVig(long fecIniVig) {
		this.fecIniVig = fecIniVig;
	}

	public long getFecFinVig() {
		return fecFinVig;
	}

	public void setFecFinVig(long fecFinVig) {
		this.fecFinVig = fecFinVig;
	}

	public String getDirUrlImg() {
		return dirUrlImg;
	}

	public void setDirUrlImg(String dirUrlImg) {
		this.dirUrlImg = dirUrlImg;
	}

	public List<WSHoraAtencion> getListHoraAtencioBean() {
		return listHoraAtencioBean;
	}

	public void setListHoraAtencioBean(List<WSHoraAtencion> listHoraAtencionBean) {
		this.listHoraAtencioBean = listHoraAtencionBean;
	}
	

}
