package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.net.URL;

/**
 * Descripcion: Interface que gestiona las rutas
 */
public interface Rutas {

    /**
     * Descripcion: Obtencion de la ruta en formato URL
     *
     * @return URL
     * @see URL
     */
    URL getRutaURL();

    /**
     * Descripcion: Obtencion de la ruta en formato String
     *
     * @return String
     * @see String
     */
    String getRutaString();

}
