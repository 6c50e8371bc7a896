package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Clave de un pago previo: orden, tributo y formulario con que se pago.
 */
public class DetallePagoPrevioPKBody {
	private Long numOrdPre;
	private String codTriPag;
	private Integer codForPre;

	public DetallePagoPrevioPKBody() {
	}

	public DetallePagoPrevioPKBody(long numOrdPre, String codTriPag, int codForPre) {
		this.numOrdPre = numOrdPre;
		this.codTriPag = codTriPag;
		this.codForPre = codForPre;
	}

	public Long getNumOrdPre() {
		return numOrdPre;
	}

	public String getCodTriPag() {
		return codTriPag;
	}

	public Integer getCodForPre() {
		return codForPre;
	}
}
