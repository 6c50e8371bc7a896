/*
 * Describes how to call one remote service: its candidate URLs, the MetodoConsumo, the response
 * type, the repeat count and timings, and the class the response maps to. The URL set keeps
 * first-seen order and drops duplicates. getUrl hands out a copy on each call, so callers cannot
 * change the stored set. The short constructor derives the repeat count from the number of
 * distinct URLs.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MetodoConsumo;

/**
 * Descripcion: Clase que permite almacenar la clase URLServicio
 */
public class URLServicio {

    /**
     * Compared by value, so a repeated URL counts once.
     */
    private final Set<String> url;
    private final MetodoConsumo metodoConsumo;
    private final String tipoRespuesta;
    private final int numeroRepeticiones;
    private final int tiempoRespuesta;
    private final int tiempoReintento;
    private final Class respuestaClass;

    public URLServicio(MetodoConsumo metodoConsumo, String tipoRespuesta, int numeroRepeticiones, int tiempoRespuesta, int tiempoReintento, String... url) {
        // A null varargs array makes Arrays.asList throw NullPointerException, in all three
        // constructors.
        this.url = new LinkedHashSet<>(Arrays.asList(url));
        this.metodoConsumo = metodoConsumo;
        this.tipoRespuesta = tipoRespuesta;
        this.numeroRepeticiones = numeroRepeticiones;
        this.tiempoRespuesta = tiempoRespuesta;
        this.tiempoReintento = tiempoReintento;
        // Without an explicit class, responses are typed as String.
        this.respuestaClass = String.class;
    }

    public URLServicio(MetodoConsumo metodoConsumo, String tipoRespuesta, int numeroRepeticiones, int tiempoRespuesta, int tiempoReintento, Class respuestaClass, String... url) {
        this.url = new LinkedHashSet<>(Arrays.asList(url));
        this.metodoConsumo = metodoConsumo;
        this.tipoRespuesta = tipoRespuesta;
        this.numeroRepeticiones = numeroRepeticiones;
        this.tiempoRespuesta = tiempoRespuesta;
        this.tiempoReintento = tiempoReintento;
        this.respuestaClass = respuestaClass;
    }

    public URLServicio(MetodoConsumo metodoConsumo, String tipoRespuesta, String... url) {
        // LinkedHashSet drops duplicates and keeps the given order.
        this.url = new LinkedHashSet<>(Arrays.asList(url));
        this.metodoConsumo = metodoConsumo;
        this.tipoRespuesta = tipoRespuesta;
        // One repetition per distinct URL: for "a", "b", "a" the set holds a and b, so
        // numeroRepeticiones is 2.
        this.numeroRepeticiones = this.url.size();
        // Fixed defaults for this constructor: tiempoRespuesta 0 and tiempoReintento 1.
        this.tiempoRespuesta = 0;
        this.tiempoReintento = 1;
        this.respuestaClass = String.class;
    }

    /**
     * @return the url
     */
    public List<String> getUrl() {
        // Builds a new ArrayList on each call, in the set's order.
        return new ArrayList<>(url);
    }

    /**
     * @return the metodoConsumo
     */
    public MetodoConsumo getMetodoConsumo() {
        return metodoConsumo;
    }

    /**
     * @return the tipoRespuesta
     */
    public String getTipoRespuesta() {
        return tipoRespuesta;
    }

    /**
     * @return the numeroRepeticiones
     */
    public int getNumeroRepeticiones() {
        return numeroRepeticiones;
    }

    /**
     * @return the tiempoRespuesta
     */
    public int getTiempoRespuesta() {
        return tiempoRespuesta;
    }

    public int getTiempoReintento() {
        return tiempoReintento;
    }

    /**
     * @return the respuestaClass
     */
    public Class getRespuestaClass() {
        return respuestaClass;
    }

}
