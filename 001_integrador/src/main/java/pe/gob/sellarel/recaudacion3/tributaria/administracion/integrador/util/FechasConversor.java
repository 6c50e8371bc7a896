package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formatos de fecha del sistema. Cada constante convierte entre Date y el texto de su patron; el
 * nombre describe el patron (GUION "-", SLASH "/", DOSPUNTOS ":", 12HORAS con AM/PM). Los
 * marcadores AM/PM van en ingles para que el texto guardado no dependa del idioma del equipo.
 */
public enum FechasConversor {

    DDMMYYYY("ddMMyyyy"),
    DDMMYYYY_GUION("dd-MM-yyyy"),
    DDMMYYYY_GUION_HHMMSS_GUION_12HORAS("dd-MM-yyyy_hh-mm-ss_a"),
    DDMMYYYY_GUION_HHMMSS_DOSPUNTOS_12HORAS("dd-MM-yyyy_hh:mm:ss_a"),
    DDMMYYYY_SLASH("dd/MM/yyyy"),
    DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS("dd/MM/yyyy hh:mm a"),
    DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_12HORAS("dd/MM/yyyy hh:mm:ss a"),
    DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS("dd/MM/yyyy HH:mm:ss"),
    HHMMSS_DOSPUNTOS_24HORAS("HH:mm:ss"),
    MMDDYYYY_SLASH("MM/dd/yyyy"),
    MMYYYY_GUION("MM-yyyy"),
    MMYYYY_SLASH("MM/yyyy"),
    YYYYMM("yyyyMM"),
    YYYYMM_GUION("yyyy-MM"),
    YYYYMMDD_GUION("yyyy-MM-dd"),
    YYYYMMDD_SLASH("yyyy/MM/dd"),
    YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE("yyyy-MM-dd'T'HH:mm:ssXXX");

    private final String patron;

    FechasConversor(String patron) {
        this.patron = patron;
    }

    /**
     * Texto de la fecha en este patron; null si la fecha es null.
     */
    public String convertirFechaToString(Date fecha) {
        if (fecha == null) {
            return null;
        }
        return getFormato().format(fecha);
    }

    /**
     * Vuelve a escribir en este patron una fecha en texto, que puede estar en cualquiera de los
     * patrones de esta clase o en milisegundos; null si el texto es null o vacio.
     */
    public String convertirFechaToString(String fecha) {
        if (fecha == null || fecha.trim().isEmpty()) {
            return null;
        }
        Date valor = leer(fecha.trim());
        for (int i = 0; valor == null && i < values().length; i++) {
            valor = values()[i].leer(fecha.trim());
        }
        if (valor == null && fecha.trim().matches("-?\\d+")) {
            valor = new Date(Long.parseLong(fecha.trim()));
        }
        if (valor == null) {
            throw new IllegalArgumentException("Fecha no reconocida: " + fecha);
        }
        return convertirFechaToString(valor);
    }

    /**
     * Fecha del texto escrito en este patron (se ignora lo que sigue al patron); null si el texto
     * es null o vacio.
     */
    public Date convertirFechaToDate(String fecha) {
        if (fecha == null || fecha.trim().isEmpty()) {
            return null;
        }
        try {
            return getFormato().parse(fecha.trim());
        } catch (ParseException e) {
            throw new IllegalArgumentException("La fecha " + fecha + " no tiene el formato " + patron, e);
        }
    }

    /**
     * La misma fecha recortada a la precision de este patron (por ejemplo, sin la hora).
     */
    public Date convertirFechaToDate(Date fecha) {
        if (fecha == null) {
            return null;
        }
        return convertirFechaToDate(convertirFechaToString(fecha));
    }

    /**
     * Fecha de los milisegundos dados, recortada a la precision de este patron.
     */
    public Date convertirFechaToDate(Long milisegundos) {
        if (milisegundos == null) {
            return null;
        }
        return convertirFechaToDate(new Date(milisegundos));
    }

    private Date leer(String fecha) {
        ParsePosition posicion = new ParsePosition(0);
        Date valor = getFormato().parse(fecha, posicion);
        return posicion.getIndex() == fecha.length() ? valor : null;
    }

    private SimpleDateFormat getFormato() {
        SimpleDateFormat formato = new SimpleDateFormat(patron, Locale.US);
        formato.setLenient(false);
        return formato;
    }
}
