package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Codigos de medio de pago (codMedPag) que devuelve la parametria de la pasarela.
 */
public enum MedioPago {
    BANCO11("11"),
    BANCO12("12"),
    CUENTA_DETRACCIONES21("21"),
    CUENTA_DETRACCIONES22("22"),
    CREDITO("31"),
    NPS("41");

    private final String codigo;

    private MedioPago(String codigo) {
        this.codigo = codigo;
    }

    /**
     * true si el codigo de medio de pago recibido es el de esta constante.
     */
    public boolean equal(String codMedPag) {
        return codigo.equals(codMedPag);
    }
}
