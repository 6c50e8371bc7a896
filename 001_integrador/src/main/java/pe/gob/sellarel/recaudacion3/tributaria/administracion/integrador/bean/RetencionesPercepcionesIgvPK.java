/*
 * Two-part key of numOrd and numCorArc, stored as Integer wrappers but read back as primitives.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class RetencionesPercepcionesIgvPK
{
	private Integer numOrd;
	private Integer numCorArc;
	
	public RetencionesPercepcionesIgvPK()
	{
		
	}

	public RetencionesPercepcionesIgvPK(Integer numOrd, Integer numCorArc)
	{
		this.numOrd = numOrd;
		this.numCorArc = numCorArc;
	}


	/**
	 * Unboxes and widens to long, so it throws NullPointerException while numOrd is unset;
	 * getNumCorArc does the same with int.
	 */
	public long getNumOrd()
	{
		return numOrd;
	}

	public void setNumOrd(Integer numOrd)
	{
		this.numOrd = numOrd;
	}

	public int getNumCorArc()
	{
		return numCorArc;
	}

	public void setNumCorArc(Integer numCorArc)
	{
		this.numCorArc = numCorArc;
	}
}
