package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Estados de un registro de la bandeja. En la base se guarda el caracter de getValor().
 */
public enum EstadoBandeja {

    AGREGADO('A'),
    EDITANDO('E'),
    PAGADO('P'),
    EXPORTADO('X');

    private final char valor;

    EstadoBandeja(char valor) {
        this.valor = valor;
    }

    public char getValor() {
        return valor;
    }

    /**
     * Estado del caracter guardado; null si no corresponde a ninguno.
     */
    public static EstadoBandeja toEstadoBandeja(char valor) {
        for (EstadoBandeja estado : values()) {
            if (estado.valor == valor) {
                return estado;
            }
        }
        return null;
    }

    /**
     * El texto es el mismo caracter que se guarda, asi las consultas que concatenan el estado lo
     * comparan con lo guardado.
     */
    @Override
    public String toString() {
        return String.valueOf(valor);
    }
}
