/*
 * Pairs a service URL with the consumer object used to call it. The URL arrives through the
 * constructor, while the consumer is attached later through its setter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

import java.io.Serializable;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ConsumidorServicios;

public class WSUrlServicio implements Serializable{
    private URLServicio                 url;
    private ConsumidorServicios         consumidorServicios;

    /**
     * This is the only constructor, so Java generates no no-argument one, and consumidorServicios
     * stays null until setConsumidorServicios is called.
     */
    public WSUrlServicio(URLServicio url) {
        this.url = url;
    }

    public URLServicio getUrl() {
        return url;
    }

    public void setUrl(URLServicio url) {
        this.url = url;
    }

    public ConsumidorServicios getConsumidorServicios() {
        return consumidorServicios;
    }

    public void setConsumidorServicios(ConsumidorServicios consumidorServicios) {
        this.consumidorServicios = consumidorServicios;
    }
    
    
}
