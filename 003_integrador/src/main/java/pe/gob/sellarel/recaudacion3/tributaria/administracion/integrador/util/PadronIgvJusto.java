/*
 * Enum whose constants each carry a lowercase key string, and that key is what toString returns
 * instead of the constant name.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum PadronIgvJusto {
    IND_MAXDIFER("ind_maxdifer"),

    IND_VTASANUAL("ind_vtasanual"),

    IND_DEUVALOR("ind_deuvalor"),

    IND_ESTADO("ind_estado"),

    INT_CONCURSAL("ind_concursal"),

    INT_DJEXTEMP("ind_djextemp"),

    INT_DELITOTRIB("ind_delitotrib"),

    INT_DEUCOACT("ind_deucoact");

    private final String padronIgvJusto;

    PadronIgvJusto(String padronIgvJusto) {
        this.padronIgvJusto = padronIgvJusto;
    }

    /**
     * Returns the stored key, not name(), so INT_CONCURSAL yields "ind_concursal".
     */
    @Override
    public String toString() {
        return padronIgvJusto;
    }
}
