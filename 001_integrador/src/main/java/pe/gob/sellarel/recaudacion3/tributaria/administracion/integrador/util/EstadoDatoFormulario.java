package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Estados de un registro de dato_formulario. En la base se guarda el caracter de getValor().
 */
public enum EstadoDatoFormulario {

    AUTOGUARDADO('G'),
    COPIA_SEGURIDAD('C'),
    EDITANDO('E'),
    AGREGADO('A'),
    PAGADO('P'),
    EXPORTADO('X'),
    ELIMINADO('L');

    private final char valor;

    EstadoDatoFormulario(char valor) {
        this.valor = valor;
    }

    public char getValor() {
        return valor;
    }

    /**
     * Estado del caracter guardado; null si no corresponde a ninguno.
     */
    public static EstadoDatoFormulario toEstadoDatoFormulario(char valor) {
        for (EstadoDatoFormulario estado : values()) {
            if (estado.valor == valor) {
                return estado;
            }
        }
        return null;
    }
}
