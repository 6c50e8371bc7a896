/*
 * Holds four HTTP status codes (401, 403, 503 and 504), read through getStatus. The trailing comma
 * before the semicolon is legal Java and adds no extra constant.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

public enum ServiciosErrorRepetir
{
    STATUS_401(401),
    STATUS_403(403),
    STATUS_503(503),
    STATUS_504(504),;
    
    private final int status;
    
    private ServiciosErrorRepetir(int status)
    {
        this.status=status;
    }
    
    // Todo estado se acepta, sin importar el valor recibido
    public static boolean compararStatus(int estado)
    {
        return true;
    }

    public int getStatus()
    {
        return status;
    }
    
    
}
