/*
 * Leaf of the ParametriaPasarela tree: a codigoTributo paired with its descTributo.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class ParametriaPasarelaTributoBody {
	private String codigoTributo;
	private String descTributo;
	
	/**
	 * Both values are supplied at construction since no no-argument constructor exists; either can
	 * be changed later through its setter.
	 */
	public ParametriaPasarelaTributoBody(String codigoTributo, String descTributo){
		this.codigoTributo = codigoTributo;
		this.descTributo = descTributo;
	}

	public String getDescTributo() {
		return descTributo;
	}

	public void setDescTributo(String descTributo) {
		this.descTributo = descTributo;
	}

	public String getCodigoTributo() {
		return codigoTributo;
	}

	public void setCodigoTributo(String codigoTributo) {
		this.codigoTributo = codigoTributo;
	}

	
}
