/*
 * Checked exception that carries, besides message and cause, the CasillaGenerica it concerns,
 * which handlers read back with getCasillaGenerica.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

public class CasillaGenericaException extends Exception{
    CasillaGenerica casilla_generica;

    public CasillaGenericaException(CasillaGenerica casilla_generica, String message, Throwable cause) {
        super(message, cause);
        this.casilla_generica = casilla_generica;
    }
    
    public CasillaGenerica getCasillaGenerica(){
        return casilla_generica;
    }
}
