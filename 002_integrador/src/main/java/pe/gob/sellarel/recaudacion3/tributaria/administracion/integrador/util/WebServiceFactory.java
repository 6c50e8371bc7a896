/*
 * Process-wide holder that loads the expression list through the DAO created by
 * PersistenciaFactory on first request and caches it. getInstance creates the single instance
 * lazily, and getExpresiones fills the cache lazily.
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

    public static WebServiceFactory getInstance() {
        if (instance == null) {
            instance = new WebServiceFactory();
        }
        return instance;
    }

    public List<WSExpresionesContenido> getExpresiones() {
        // The cache stays null until a load succeeds. If obtenerExpresiones throws, the error is
        // logged, null is returned and the next call tries the load again.
        if (expresiones == null) {
            try {
                IExpresionDao iexpresionDAO = PersistenciaFactory.crearDAOExpresion();
                expresiones = iexpresionDAO.obtenerExpresiones();
            } catch (Exception e) {
                e.printStackTrace();
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        return expresiones;
    }
}
