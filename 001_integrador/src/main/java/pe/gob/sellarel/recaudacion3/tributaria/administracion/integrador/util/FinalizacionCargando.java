package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Estado del dialogo cargando (util.bean.DialogoCargando). Los estados _PROCESO abren el dialogo
 * con la barra de progreso en marcha; los _TERMINO y _FIN marcan el fin del proceso: el dialogo
 * muestra su mensaje final o se cierra, y algunos pasan al siguiente paso.
 */
public enum FinalizacionCargando {
    SIN_EJECUTAR(false),
    CANCELADO(false),
    /** Ademas de estado, indica que la lista de formularios esta filtrada. */
    FILTRANDO_FORMULARIOS(false),
    INICIALIZACION_SISTEMA_PROCESO(false),
    /** Muestra la ventana principal (ingreso sin conexion). */
    INICIALIZACION_SISTEMA_TERMINO(true),
    NUEVOS_ELEMENTOS_PARA_DESCARGAR_PROCESO(false),
    DESCARGA_FORMULARIOS_PROCESO(false),
    /** Pasa a la instalacion del formulario descargado. */
    DESCARGA_FORMULARIOS_TERMINO(true),
    DESCARGA_FORMULARIOS_FIN(true),
    INSTALACION_NUEVOS_FORMULARIOS_PROCESO(false),
    INSTALACION_NUEVOS_FORMULARIOS_TERMINO(true),
    INSTALACION_NUEVOS_FORMULARIOS_FIN(true),
    INSTALACION_NUEVOS_FORMULARIOS_CANCELADO(false),
    INFORMACION_FORMULARIO_PROCESO(false),
    INFORMACION_FORMULARIO_TERMINO(true),
    GENERACION_COPIA_SEGURIDAD_PROCESO(false),
    GENERACION_COPIA_SEGURIDAD_TERMINO(true),
    RESTAURACION_COPIA_SEGURIDAD_PROCESO(false),
    /** Queda como RESTAURACION_COPIA_SEGURIDAD_FIN hasta que se cierra el dialogo. */
    RESTAURACION_COPIA_SEGURIDAD_TERMINO(true),
    RESTAURACION_COPIA_SEGURIDAD_FIN(true),
    IMPRIMIENDO_IMG_PROCESO(false),
    IMPRIMIENDO_IMG_TERMINO(true),
    EXPORTANDO_PDF_PROCESO(false),
    EXPORTANDO_PDF_TERMINO(true),
    ENVIANDO_EMAIL_PROCESO(false),
    ENVIANDO_EMAIL_TERMINO(true),
    PRESENTE_PAGUE_PROCESO(false),
    PRESENTE_PAGUE_TERMINO(true),
    PRESENTE_PAGUE_FIN(true);

    private final boolean terminado;

    private FinalizacionCargando(boolean terminado) {
        this.terminado = terminado;
    }

    /**
     * true para los estados que terminan un proceso (_TERMINO y _FIN).
     */
    public boolean isTerminado() {
        return terminado;
    }
}
