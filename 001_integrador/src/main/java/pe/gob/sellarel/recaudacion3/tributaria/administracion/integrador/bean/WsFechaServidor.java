/*
 * Keeps the server date and time exactly as the server sent them. It converts each to a Date when
 * its getter is called, using a date-only converter and a date-time-with-timezone converter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.util.Date;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;

public class WsFechaServidor {
private final String fecha;
private Date fecha_actual;
private final String hora;
private Date hora_actual;

    public WsFechaServidor(String fecha, String hora) {
        this.fecha = fecha;
        this.hora = hora;
    }
    
    /**
     * Each call parses fecha again. When fecha is null, the field stays null, so null is returned.
     */
    public Date getFecha_actual() {
        if(fecha!=null)fecha_actual= FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(fecha);
        return fecha_actual;
    }
    /**
     * Parses hora as a full date-time with timezone, not just a time of day.
     */
    public Date getHora_actual() {
        if(hora!=null)hora_actual=FechasConversor.YYYYMMDD_GUION_HHMMSS_DOSPUNTOS_TIMEZONE.convertirFechaToDate(hora);
        return hora_actual;
    }

    
 
}
