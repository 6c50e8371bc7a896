package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

/**
 * Idiomas del sistema. El idioma es el codigo de Locale del bundle idioma/Idioma y el codigo es el
 * identificador con el que se guardan las definiciones de casillas de cada idioma.
 */
public enum ConstanteIdioma {
    ESPANOL(1, "es", "español"),
    INGLES(2, "en", "inglés");

    private final Integer codigo;

    private final String idioma;

    private final String nombre;

    private ConstanteIdioma(Integer codigo, String idioma, String nombre) {
        this.codigo = codigo;
        this.idioma = idioma;
        this.nombre = nombre;
    }

    public Integer getCodigo() {
        return codigo;
    }

    public String getIdioma() {
        return idioma;
    }

    /**
     * Acepta el codigo ("es", "en") o el nombre mostrado en el combo del login ("Español",
     * "Inglés"). Cualquier otro valor, incluido null, es español.
     */
    public static ConstanteIdioma toIdiomaObjeto(String idioma) {
        if (idioma != null) {
            for (ConstanteIdioma constante : values()) {
                if (constante.idioma.equalsIgnoreCase(idioma.trim()) || constante.nombre.equalsIgnoreCase(idioma.trim())) {
                    return constante;
                }
            }
        }
        return ESPANOL;
    }

    /**
     * Codigo de idioma que corresponde al codigo o nombre dado.
     */
    public static String toIdioma(String idioma) {
        return toIdiomaObjeto(idioma).getIdioma();
    }
}
