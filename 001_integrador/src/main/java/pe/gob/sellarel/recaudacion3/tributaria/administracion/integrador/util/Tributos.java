/*
 * Maps tax codes to enum constants, each holding its code as a string. toString returns that code,
 * and toTributo turns a code back into a constant by comparing it, ignoring case, against each
 * constant's toString.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Representa los tipos de tributos.
 */
public enum Tributos{
	
	TRIBUTO_REGIMEN_ANTIGUO1("030801"),
	TRIBUTO_REGIMEN_ANTIGUO2("036101"),
	TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA("034101"),
	TRIBUTO_REGIMEN_AMAZONIA("033101"),
	TRIBUTO_REGIMEN_GENERAL("030301"),
	TRIBUTO_REGIMEN_ESPECIAL("031101"),
	TRIBUTO_REGIMEN_MYPE("031201"),
	/**
	 * The only code with a letter suffix; since matching ignores case, "030301c" also resolves
	 * here.
	 */
	TRIBUTO_CONVENIO_ESTABILIDAD("030301C"),
	TRIBUTO_IGV("010101"),
	TRIBUTO_IVAP("010106");
	
	/**
	 * Returned by toString, which is what toTributo compares against.
	 */
	private final String tributo;
	
	/**
	 * @param tributo tributo.
	 */
	private Tributos( final String tributo ){
		
		this.tributo = tributo;
	}

	/**
	 * Funci&oacute;n que permite convertir un string en un tipo de tributo.
	 * 
	 * @param tributo tributo
	 * @return Tributos
	 */
	public static Tributos toTributo( final String tributo ){
		
		// A null argument throws NullPointerException here, because equalsIgnoreCase is called on
		// it.
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_ANTIGUO1.toString() ) ) {
			return TRIBUTO_REGIMEN_ANTIGUO1;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_ANTIGUO2.toString() ) ) {
			return TRIBUTO_REGIMEN_ANTIGUO2;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString() ) ) {
			return TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_AMAZONIA.toString() ) ) {
			return TRIBUTO_REGIMEN_AMAZONIA;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_GENERAL.toString() ) ) {
			return TRIBUTO_REGIMEN_GENERAL;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_ESPECIAL.toString() ) ) {
			return TRIBUTO_REGIMEN_ESPECIAL;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_REGIMEN_MYPE.toString() ) ) {
			return TRIBUTO_REGIMEN_MYPE;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_CONVENIO_ESTABILIDAD.toString() ) ) {
			return TRIBUTO_CONVENIO_ESTABILIDAD;
		}
		
		if( tributo.equalsIgnoreCase( TRIBUTO_IGV.toString() ) ) {
			return TRIBUTO_IGV;
		}
		
		// IVAP is also the fallback, so an unknown code such as "999999" yields the same constant
		// as "010106".
		if( tributo.equalsIgnoreCase( TRIBUTO_IVAP.toString() ) ) {
			return TRIBUTO_IVAP;
		}
		
		// Valor por defecto cuando el c&oacute;digo no coincide
		return TRIBUTO_IVAP;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString(){
		// Returns the code rather than name(), so "TRIBUTO_IGV" passed to toTributo does not match
		// IGV.
		return this.tributo;
	}
}
