package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * Archivo de pagos (PI) cargado en la casilla 685; mismos datos que PercepcionPerBean.
 */
public class PercepcionPiBean extends PercepcionPerBean {

    public PercepcionPiBean(String nombreArchivo, BigDecimal montoTotal, List<Map> data) {
        super(nombreArchivo, montoTotal, data);
    }
}
