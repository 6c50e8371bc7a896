/*
 * Provides one shared instance that loads the expression list from the DAO on first request and
 * caches it for later calls. The instance is created lazily by getInstance, and getExpresiones
 * only queries the DAO while the cached list is still null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSExpresionesContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IExpresionDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;

public class WebServiceFactory {

    private static final Logger LOGGER = Logger.getLogger(WebServiceFactory.class);

    private List<WSExpresionesContenido> expresiones;
    private static WebServiceFactory instance;
    public static WebServiceFactory getInstance(){
        if(instance==null){
            instance=new WebServiceFactory();
        }
        return instance;
    } 
    public List<WSExpresionesContenido> getExpresiones() {
        // If the DAO throws or returns null, the field stays null, the error is logged, null is
        // returned and the next call tries the load again.
        if (expresiones == null) {
            try {
                IExpresionDao iexpresionDAO = PersistenciaFactory.crearDAOExpresion();
                expresiones = iexpresionDAO.obtenerExpresiones();
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return expresiones;
    }

}
