/*
 * Lists the twelve months, each with an uppercase Spanish name and its 1-based number, in calendar
 * order, so ordinal() plus one equals getNumeroMes().
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum Meses {
	MES_ENERO("ENERO",1),MES_FEBRERO("FEBRERO",2),MES_MARZO("MARZO",3),MES_ABRIL("ABRIL",4),MES_MAYO("MAYO",5),MES_JUNIO("JUNIO",6),MES_JULIO("JULIO",7),MES_AGOSTO("AGOSTO",8),MES_SEPTIEMBRE("SEPTIEMBRE",9),MES_OCTUBRE("OCTUBRE",10),MES_NOVIEMBRE("NOVIEMBRE",11),MES_DICIEMBRE("DICIEMBRE",12);
	private final  String  descripcionMes;
	private final int numeroMes;
	
	private Meses(String descripcionMes,int numeroMes) {
		this.descripcionMes = descripcionMes;
		this.numeroMes = numeroMes;
	}

	public String getDescripcionMes() {
		return descripcionMes;
	}
	
	
	/**
	 * Returns 1 for MES_ENERO through 12 for MES_DICIEMBRE.
	 */
	public int getNumeroMes() {
		return numeroMes;
	}

}
