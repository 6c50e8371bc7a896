/*
 * Pairs a service key from ClavesServicios with the WSParametro values to send with it, kept in
 * the order given.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.ArrayList;
import java.util.Arrays;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

/**
 * Descripcion: Clase que permite implementar la clase ParametroEnvioCorreo
 */
public final class ParametroEnvioCorreo {

    private final ClavesServicios servicio;
    private final ArrayList<WSParametro> parametros;

    /**
     * A null varargs array gives an empty list; null elements inside the array are kept.
     */
    public ParametroEnvioCorreo(ClavesServicios servicio, WSParametro... parametros) {
        this.parametros = new ArrayList<>();
        this.servicio = servicio;
        if (parametros != null) {
            this.parametros.addAll(Arrays.asList(parametros));
        }
    }

    /**
     * @return the servicio
     */
    public ClavesServicios getServicio() {
        return servicio;
    }

    /**
     * @return the parametros
     */
    public ArrayList<WSParametro> getParametros() {
        // Returns the internal list itself, so the caller's changes alter this object.
        return parametros;
    }
    
    public WSParametro[] getParametrosArray(){
        // toArray fills the presized array and returns it, so an empty list gives a zero-length
        // array.
        WSParametro[] param = new WSParametro[parametros.size()];
        param = parametros.toArray(param);
        return param;
    }
}
