/*
 * Pairs each kind of dialog message with a FontAwesome glyph name, fixed when the constant is
 * built and returned by getIcono.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import de.jensd.fx.glyphs.GlyphIconName;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

/**
 * Icono que acompana a los mensajes de los dialogos.
 */
public enum IconoMensaje {
    INFO(FontAwesomeIconName.INFO_CIRCLE),
    WARN(FontAwesomeIconName.EXCLAMATION_TRIANGLE),
    ERROR(FontAwesomeIconName.TIMES_CIRCLE),
    PREGUNTA(FontAwesomeIconName.QUESTION_CIRCLE),
    CORRECTO(FontAwesomeIconName.CHECK_CIRCLE);

    /**
     * Held as the GlyphIconName interface rather than the FontAwesome enum; all five constants
     * pass FontAwesome names.
     */
    private final GlyphIconName icono;

    private IconoMensaje(GlyphIconName icono) {
        this.icono = icono;
    }

    public GlyphIconName getIcono() {
        return icono;
    }
}
