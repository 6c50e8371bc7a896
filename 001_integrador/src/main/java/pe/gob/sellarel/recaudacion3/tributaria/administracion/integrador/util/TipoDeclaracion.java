/*
 * Provides four shared declaration-type values, each with a numeric id and a Spanish and an
 * English name, and converts ids or names in either language back to those values. The display
 * name that toString returns is mutable state kept inside each value. cambiarIdioma switches all
 * four at once, so any list showing them shows new text after the call, and the language choice
 * applies to the whole process.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.util.Objects;

public class TipoDeclaracion
{
    /**
     * Instances are created only inside TipoDeclaracion because the constructor is private, and
     * nombreDeclaracion_def starts out as the Spanish name.
     */
    public static class ElementoTipoDeclaracion
    {
        private final int idTipoDeclaracion;
        private final String nombreDeclaracion_es;
        private final String nombreDeclaracion_en;
        private String nombreDeclaracion_def;

        private ElementoTipoDeclaracion(int idTipoDeclaracion, String nombreDeclaracion_es, String nombreDeclaracion_en)
        {
            this.idTipoDeclaracion = idTipoDeclaracion;
            this.nombreDeclaracion_es = nombreDeclaracion_es;
            this.nombreDeclaracion_def = nombreDeclaracion_es;
            this.nombreDeclaracion_en = nombreDeclaracion_en;
        }

        public int getIdTipoDeclaracion()
        {
            return idTipoDeclaracion;
        }

        /**
         * Sets the display name to English only when idioma matches ConstanteIdioma.INGLES's
         * value, ignoring case; any other value, including null, falls back to Spanish. It returns
         * this because the value is changed in place rather than copied.
         */
        protected ElementoTipoDeclaracion getTipoDeclaracion(String idioma)
        {
            if(ConstanteIdioma.INGLES.getIdioma().equalsIgnoreCase(idioma))
            {
                nombreDeclaracion_def = nombreDeclaracion_en;
            }
            else
            {
                nombreDeclaracion_def = nombreDeclaracion_es;
            }
            return this;
        }

        @Override
        public int hashCode()
        {
            return 0;
        }

        /**
         * Equality uses the id and both fixed names but not the display name, so switching
         * language never changes whether two values are equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if(this == obj)
            {
                return true;
            }
            if(obj == null)
            {
                return false;
            }
            if(getClass() != obj.getClass())
            {
                return false;
            }
            final ElementoTipoDeclaracion other = (ElementoTipoDeclaracion) obj;
            if(this.idTipoDeclaracion != other.idTipoDeclaracion)
            {
                return false;
            }
            if(!Objects.equals(this.nombreDeclaracion_es, other.nombreDeclaracion_es))
            {
                return false;
            }
            if(!Objects.equals(this.nombreDeclaracion_en, other.nombreDeclaracion_en))
            {
                return false;
            }
            return true;
        }

        @Override
        public String toString()
        {
            return nombreDeclaracion_def;
        }

    }

    public final static ElementoTipoDeclaracion SELECCIONAR = new ElementoTipoDeclaracion(-1, "Seleccionar", "Select");
    public final static ElementoTipoDeclaracion ORIGINAL = new ElementoTipoDeclaracion(0, "Original", "Original");
    public final static ElementoTipoDeclaracion SUSTITUTORIA = new ElementoTipoDeclaracion(1, "Sustitutoria", "Substitute");
    public final static ElementoTipoDeclaracion RECTIFICATORIA = new ElementoTipoDeclaracion(2, "Rectificatoria", "Rectification");

    /**
     * Applies the same language to all four constants in one pass. Each return value is ignored
     * because the change happens in place.
     */
    public static void cambiarIdioma(String idioma)
    {
        SELECCIONAR.getTipoDeclaracion(idioma);
        ORIGINAL.getTipoDeclaracion(idioma);
        SUSTITUTORIA.getTipoDeclaracion(idioma);
        RECTIFICATORIA.getTipoDeclaracion(idioma);
    }

    /**
     * tipo must be non-null, since equalsIgnoreCase is called on it. The branches are tried in
     * order against the id text and both names, ignoring case: "1" or "SUBSTITUTE" gives
     * SUSTITUTORIA, and anything unmatched, such as "3", falls back to SELECCIONAR.
     */
    public static ElementoTipoDeclaracion toTipoDeclaracion(String tipo)
    {
        if(tipo.equalsIgnoreCase("-1") || tipo.equalsIgnoreCase(SELECCIONAR.nombreDeclaracion_es) || tipo.equalsIgnoreCase(SELECCIONAR.nombreDeclaracion_en))
        {
            return SELECCIONAR;
        }
        else if(tipo.equalsIgnoreCase("0") || tipo.equalsIgnoreCase(ORIGINAL.nombreDeclaracion_es) || tipo.equalsIgnoreCase(ORIGINAL.nombreDeclaracion_en))
        {
            return ORIGINAL;
        }
        else if(tipo.equalsIgnoreCase("1") || tipo.equalsIgnoreCase(SUSTITUTORIA.nombreDeclaracion_es) || tipo.equalsIgnoreCase(SUSTITUTORIA.nombreDeclaracion_en))
        {
            return SUSTITUTORIA;
        }
        else if(tipo.equalsIgnoreCase("2") || tipo.equalsIgnoreCase(RECTIFICATORIA.nombreDeclaracion_es) || tipo.equalsIgnoreCase(RECTIFICATORIA.nombreDeclaracion_en))
        {
            return RECTIFICATORIA;
        }
        else
        {
            return SELECCIONAR;
        }
    }

}
