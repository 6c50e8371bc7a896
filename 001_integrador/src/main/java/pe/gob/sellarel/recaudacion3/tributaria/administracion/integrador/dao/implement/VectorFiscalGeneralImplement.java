package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Proceso para registrar y obtener los vectores fiscales generales.
 */
public class VectorFiscalGeneralImplement implements IVectorFiscalGeneralDAO {

    /**
     * Every instance uses the same DAO singleton; this class keeps no other state.
     */
    private final VectorFiscalGeneralDAO vectorFiscalGeneralDAO = VectorFiscalGeneralDAO.INSTANCE;

    @Override
    public void agregarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral) throws ExceptionBD, ExceptionSinPermiso {
        agregarVectorFiscalGeneral(vectorFiscalGeneral, null);
    }

    /**
     * Inserts without first looking the key up, unlike registrarActualizarVectorFiscalGeneral.
     */
    @Override
    public void agregarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // A null connection means one is taken from ManejadorConexion for the entity class. A
            // connection that is given is used as is, so the call can share the caller's
            // connection.
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalGeneral.class);
            }
            this.vectorFiscalGeneralDAO.insertar(vectorFiscalGeneral, conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // ExceptionArchivos and ExceptionBD both reach the caller wrapped in a new
            // ExceptionBD.
            throw new ExceptionBD(e);
        }
    }

    /**
     * Se registra o actualiza el objeto Vector Fiscal General.
     *
     * @param vectorFiscalGeneral Objeto
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral) throws ExceptionBD, ExceptionSinPermiso {
        registrarActualizarVectorFiscalGeneral(vectorFiscalGeneral, null);
    }

    /**
     * Se registra o actualiza el objeto Vector Fiscal General.
     *
     * @param vectorFiscalGeneral Objeto Vector Fiscal General.
     * @param conexion Conexión a la Base de Datos.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalGeneral.class);
            }
            // The lookup uses the key carried by the argument.
            VectorFiscalGeneral elementoExistente = this.vectorFiscalGeneralDAO.buscarPorId(vectorFiscalGeneral, conexion);
            if (elementoExistente == null) {
                // With no stored record, the argument itself is inserted. It is first given the
                // current date and state '1', so the caller's object is changed as well.
                elementoExistente = vectorFiscalGeneral;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                this.vectorFiscalGeneralDAO.insertar(elementoExistente, conexion);
            } else {
                // With an existing record, only arc_contenido is copied. The stored registration
                // date, state and every other field stay as they were; the rest of the argument is
                // ignored.
                elementoExistente.setArc_contenido(vectorFiscalGeneral.getArc_contenido());
                this.vectorFiscalGeneralDAO.actualizar(elementoExistente, conexion);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    /**
     * Se extrae todos los registros de la Base de Datos.
     *
     * @return Lista de todos los objetos Vector Fiscal General.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<VectorFiscalGeneral> extraerTodoVectorFiscalGenerales() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodoVectorFiscalGenerales(null);
    }

    /**
     * Se extrae todos los registros de la Base de Datos.
     *
     * @param conexion Conexión a la Base de Datos.
     * @return Lista de todos los objetos Vector Fiscal General.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<VectorFiscalGeneral> extraerTodoVectorFiscalGenerales(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VectorFiscalGeneral.class);
            }
            return this.vectorFiscalGeneralDAO.extraerTodo(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    /**
     * Extrae los vectores fiscales generales del registro de mayor número.
     *
     * @return Lista de objetos WSVectorFiscalGeneral.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<WSVectorFiscalGeneral> extraerTodoVectorFiscalGeneralCasteado() throws ExceptionBD,
            ExceptionSinPermiso {
        return extraerTodoVectorFiscalGeneralCasteado(null);
    }

    /**
     * Extrae los vectores fiscales generales del registro de mayor número.
     *
     * @param connection Conexión a la Base de Datos.
     * @return Lista de objetos WSVectorFiscalGeneral.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<WSVectorFiscalGeneral> extraerTodoVectorFiscalGeneralCasteado(Connection connection) throws ExceptionBD,
            ExceptionSinPermiso {
        VectorFiscalGeneral fiscalGeneral;
        List<WSVectorFiscalGeneral> wS_VectorFiscalGenerals;

        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(VectorFiscalGeneral.class);
            }
            List<VectorFiscalGeneral> l = this.vectorFiscalGeneralDAO.extraerTodo(connection);
            // No records gives null, not an empty list, so callers must check for null.
            if (l == null || l.isEmpty()) {
                return null;
            }
            // Finds the highest record number, starting from 1. Numbers 3, 7 and 5 give 7. If none
            // is above 1, record 1 is requested.
            Integer id = 1;
            for (VectorFiscalGeneral e : l) {
                if (e.getNum_vec_fis_gen() > id) {
                    id = e.getNum_vec_fis_gen();
                }
            }
            // A second lookup loads the full record for that number. If it is not found, the
            // result is null.
            fiscalGeneral = this.vectorFiscalGeneralDAO.buscarPorId(new VectorFiscalGeneral(id), connection);
            if (fiscalGeneral == null) {
                return null;
            }
            // arc_contenido must hold a JSON array of WSVectorFiscalGeneral. Malformed JSON is
            // wrapped in ExceptionBD like the database failures.
            wS_VectorFiscalGenerals = Constantes.MANEJADOR_JSON.fromJson(fiscalGeneral.getArc_contenido(), new TypeToken<List<WSVectorFiscalGeneral>>() {
            }.getType());

            return wS_VectorFiscalGenerals;
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            throw new ExceptionBD(e);
        }
    }

    /**
     * Se registra o actualiza el objeto Vector Fiscal General.
     *
     * @param vectorFiscalGeneral Objeto Vector Fiscal General.
     * @throws Exception
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizar(VectorFiscalGeneral vectorFiscalGeneral) throws Exception, ExceptionSinPermiso {
        registrarActualizar(vectorFiscalGeneral, null);
    }

    /**
     * Se registra o actualiza el objeto Vector Fiscal General.
     *
     * @param vectorFiscalGeneral Objeto Vector Fiscal General.
     * @param connection Conexión a la Base de Datos.
     * @throws Exception
     * @throws ExceptionSinPermiso
     */
    @Override
    public void registrarActualizar(VectorFiscalGeneral vectorFiscalGeneral, Connection connection) throws Exception, ExceptionSinPermiso {
        // Same insert-or-update as registrarActualizarVectorFiscalGeneral, but only ExceptionBD is
        // wrapped. ExceptionArchivos and runtime exceptions leave as thrown, which the throws
        // Exception clause allows.
        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(VectorFiscalGeneral.class);
            }
            VectorFiscalGeneral elementoExistente = this.vectorFiscalGeneralDAO.buscarPorId(vectorFiscalGeneral, connection);
            if (elementoExistente == null) {
                elementoExistente = vectorFiscalGeneral;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                this.vectorFiscalGeneralDAO.insertar(elementoExistente, connection);
            } else {
                elementoExistente.setArc_contenido(vectorFiscalGeneral.getArc_contenido());
                this.vectorFiscalGeneralDAO.actualizar(elementoExistente, connection);
            }
        } catch (ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }
}
