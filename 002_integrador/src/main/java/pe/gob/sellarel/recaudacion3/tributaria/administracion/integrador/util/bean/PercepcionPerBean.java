/*
 * Holds one loaded percepciones file as its name, its total and its rows. The constructor sets all
 * three fields and only getters follow, so the field defaults are always replaced by the
 * arguments, null included.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Archivo de percepciones cargado en la casilla 685: nombre, monto total y filas leidas.
 */
public class PercepcionPerBean {

    private String nombreArchivo = "";
    private BigDecimal montoTotal = BigDecimal.ZERO;
    /**
     * Each row is a raw Map. The getter returns this same list, not a copy.
     */
    private List<Map> data = new ArrayList<>();

    public PercepcionPerBean(String nombreArchivo, BigDecimal montoTotal, List<Map> data) {
        this.nombreArchivo = nombreArchivo;
        this.montoTotal = montoTotal;
        this.data = data;
    }

    public String getNombreArchivo() {
        return nombreArchivo;
    }

    public BigDecimal getMontoTotal() {
        return montoTotal;
    }

    public List<Map> getData() {
        return data;
    }
}
