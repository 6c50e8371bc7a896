/*
 * Saves and reads VectorFiscalParticular records through the shared VectorFiscalParticularDAO
 * singleton, and turns the content of the record with the highest number into
 * WSVectorFiscalContribuyente objects. Most public operations come in pairs, and the overload
 * without a connection passes null. The overload with a connection then asks ManejadorConexion for
 * one, keyed by VectorFiscalParticular.class. The register-or-update methods look the record up by
 * id. When it is absent they insert it with a new registration date and state '1'; otherwise they
 * overwrite only the stored content. ExceptionArchivos and ExceptionBD from the data layer come
 * back to callers as a new ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVecFisCon;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Proceso para registrar y obtener los vectores fiscales particulares.
 */
public class VectorFiscalParticularImplement implements IVectorFiscalParticularDAO {

    /**
     * Only obtenerVectoFiscalParticularContenido uses this logger, to record the full stack trace
     * before the exception is wrapped.
     */
    private static final Logger LOGGER = Logger.getLogger(VectorFiscalParticularImplement.class);

    /**
     * All instances share the DAO singleton and the class keeps no other state, so each call
     * depends only on its arguments and the database.
     */
    private final VectorFiscalParticularDAO vectorFiscalParticularDAO = VectorFiscalParticularDAO.INSTANCE;

    /**
     * Se registra o actualiza el objeto Vector Fiscal Particular.
     *
     * @param vectorFiscalParticular Objeto Vector Fiscal particular.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizar(VectorFiscalParticular vectorFiscalParticular) throws ExceptionBD,
            ExceptionSinPermiso {
        // Passing null makes the two-argument overload obtain its own connection.
        registrarActualizar(vectorFiscalParticular, null);
    }

    /**
     * Se registra o actualiza el objeto Vector Fiscal Particular.
     *
     * @param vectorFiscalParticular Objeto Vector Fiscal particular.
     * @param connection Conexión a la Base de Datos.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizar(VectorFiscalParticular vectorFiscalParticular, Connection connection)
            throws ExceptionBD, ExceptionSinPermiso {
        try {
            // A caller can pass in a connection so that several calls share it; when none is
            // given, one is requested for the model class.
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(VectorFiscalParticular.class);
            }
            // The argument itself is the lookup key, so its id fields must be set before the call.
            VectorFiscalParticular elementoExistente =
                    this.vectorFiscalParticularDAO.buscarPorId(vectorFiscalParticular, connection);
            // Insert path: the caller's own object is stamped with the current date and state '1'
            // and then stored, so the caller also sees those changes.
            if (elementoExistente == null) {
                elementoExistente = vectorFiscalParticular;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                this.vectorFiscalParticularDAO.insertar(elementoExistente, connection);
            } else {
                // Update path: only the content is copied onto the stored record, so any other
                // field changed on the argument is not saved.
                elementoExistente.setArc_contenido(vectorFiscalParticular.getArc_contenido());
                this.vectorFiscalParticularDAO.actualizar(elementoExistente, connection);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            // Both checked data-layer exceptions are wrapped in a new ExceptionBD, so callers
            // handle a single type.
            throw new ExceptionBD(e);
        }
    }

    @Override
    public void agregarVectorFiscalParticular(VectorFiscalParticular vectorFiscalParticular)
            throws ExceptionBD, ExceptionSinPermiso {
        agregarVectorFiscalParticular(vectorFiscalParticular, null);
    }

    @Override
    public void agregarVectorFiscalParticular(VectorFiscalParticular vectorFiscalParticular, Connection conexion)
            throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalParticular.class);
            }
            // Inserts at once with no lookup, unlike registrarActualizar, so an id that already
            // exists still reaches the DAO's insert.
            this.vectorFiscalParticularDAO.insertar(vectorFiscalParticular, conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public void registrarActualizarVectorFiscalParticular(VectorFiscalParticular vectorFiscalParticular)
            throws ExceptionBD, ExceptionSinPermiso {
        registrarActualizarVectorFiscalParticular(vectorFiscalParticular, null);
    }

    @Override
    public void registrarActualizarVectorFiscalParticular(VectorFiscalParticular vectorFiscalParticular,
            Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalParticular.class);
            }
            // Same lookup, then insert-or-update sequence as registrarActualizar, including the
            // date and state stamping on insert.
            VectorFiscalParticular elementoExistente =
                    this.vectorFiscalParticularDAO.buscarPorId(vectorFiscalParticular, conexion);
            if (elementoExistente == null) {
                elementoExistente = vectorFiscalParticular;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                this.vectorFiscalParticularDAO.insertar(elementoExistente, conexion);
            } else {
                elementoExistente.setArc_contenido(vectorFiscalParticular.getArc_contenido());
                this.vectorFiscalParticularDAO.actualizar(elementoExistente, conexion);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    /**
     * Se extrae todos los registros de la Base de Datos.
     *
     * @return Lista de todos los objetos Vector Fiscal Particular.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<VectorFiscalParticular> extraerTodoVectorFiscalParticulares() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodoVectorFiscalParticulares(null);
    }

    /**
     * Se extrae todos los registros de la Base de Datos.
     *
     * @param conexion Conexión a la Base de Datos.
     * @return Lista de todos los objetos Vector Fiscal Particular.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<VectorFiscalParticular> extraerTodoVectorFiscalParticulares(Connection conexion) throws ExceptionBD,
            ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalParticular.class);
            }
            // Returns exactly what the DAO's extraerTodo gives back, without filtering.
            return this.vectorFiscalParticularDAO.extraerTodo(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public WSVectorFiscalContribuyente obtenerVectoFiscalParticular() throws ExceptionBD, ExceptionSinPermiso {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Se extraen los vectores fiscales del registro de mayor número.
     *
     * @return Lista de objetos WSVectorFiscalContribuyente.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<WSVectorFiscalContribuyente> obtenerVectoFiscalParticularContenido() throws ExceptionBD,
            ExceptionSinPermiso {
        return obtenerVectoFiscalParticularContenido(null);
    }

    /**
     * Se extraen los vectores fiscales del registro de mayor número.
     *
     * @param connection Conexión a la Base de Datos.
     * @return Lista de objetos WSVectorFiscalContribuyente.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<WSVectorFiscalContribuyente> obtenerVectoFiscalParticularContenido(Connection connection)
            throws ExceptionBD, ExceptionSinPermiso {
        VectorFiscalParticular fiscalParticular;
        RespuestaBean<WSVecFisCon> respuesta;

        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(VectorFiscalParticular.class);
            }
            List<VectorFiscalParticular> l = this.vectorFiscalParticularDAO.extraerTodo(connection);
            // A null or empty result gives null rather than an empty list, so callers must check
            // for null.
            if (l == null || l.isEmpty()) {
                return null;
            }
            // Starts at 1 and keeps the largest num_vec_fis_par. For ids 3, 7 and 5 the loop ends
            // at 7; if every id is below 1, id 1 is still looked up.
            Integer id = 1;
            for (VectorFiscalParticular e : l) {
                if (e.getNum_vec_fis_par() > id) {
                    id = e.getNum_vec_fis_par();
                }
            }

            // An object built from the id alone serves only as the lookup key; if no row has that
            // id, the method returns null.
            fiscalParticular = this.vectorFiscalParticularDAO.buscarPorId(new VectorFiscalParticular(id), connection);
            if (fiscalParticular == null) {
                return null;
            }
            // The stored content is parsed as a RespuestaBean wrapper, and only the vecFisCon list
            // inside its resultado is returned.
            respuesta =
                    Constantes.MANEJADOR_JSON.fromJson(fiscalParticular.getArc_contenido(),
                            new TypeToken<RespuestaBean<WSVecFisCon>>() {
                            }.getType());
            return respuesta.getResultado().getVecFisCon();
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            // The stack trace is logged before wrapping, so JSON syntax errors are recorded and
            // then reach the caller as ExceptionBD, just like database errors.
            LOGGER.error(Util.getStackTraceFromException(e));
            throw new ExceptionBD(e);
        }
    }
}
