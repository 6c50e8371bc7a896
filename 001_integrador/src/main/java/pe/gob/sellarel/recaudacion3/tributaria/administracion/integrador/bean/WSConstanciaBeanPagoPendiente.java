/*
 * Holds one row of the pagoPendientes list in WSConstanciaBean, where periodo, tributo and deuda
 * are Strings that are null until set and are never parsed or checked.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

public class WSConstanciaBeanPagoPendiente {
	private String periodo;
	private String tributo;
	private String deuda;
	
	
	public String getPeriodo() {
		return periodo;
	}
	public void setPeriodo(String periodo) {
		this.periodo = periodo;
	}
	public String getTributo() {
		return tributo;
	}
	public void setTributo(String tributo) {
		this.tributo = tributo;
	}
	public String getDeuda() {
		return deuda;
	}
	public void setDeuda(String deuda) {
		this.deuda = deuda;
	}
}
