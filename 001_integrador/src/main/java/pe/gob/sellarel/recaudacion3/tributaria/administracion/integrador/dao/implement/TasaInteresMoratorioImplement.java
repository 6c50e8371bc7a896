/*
 * Stores and reads rate records whose arc_contenido holds a JSON list of rates, with row access
 * delegated to the shared TasaInteresMoratorioDAO singleton. Each public method has a variant
 * without a connection that passes null. The connection-taking variant then asks ManejadorConexion
 * for a connection keyed by TasaInteresMoratorio. registrarActualizar inserts a new row or
 * replaces only the content of an existing one, extraerTodo decodes the JSON of the first stored
 * row, and getUltimoTIM scans that decoded list for the rate in force before a date. File and
 * database errors are rethrown as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.TasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class TasaInteresMoratorioImplement implements Serializable, ITasaInteresMoratorioDAO {

    private static final Logger LOGGER = Logger.getLogger(TasaInteresMoratorioImplement.class);
    private final TasaInteresMoratorioDAO tasaInteresMoratorioDAO;

    public TasaInteresMoratorioImplement() {
        tasaInteresMoratorioDAO = TasaInteresMoratorioDAO.INSTANCE;
    }

    /**
     * Upserts by identity, with buscarPorId choosing between insert and update on the same
     * connection. A new record is the caller's object itself, stamped with the current time and
     * state '1' before insertion. For an existing record only arc_contenido is copied over, so its
     * registration date, state and other stored fields are kept.
     */
    @Override
    public void registrarActualizar(TasaInteresMoratorio tasaInteresMoratorio, Connection connection) throws ExceptionBD,
            ExceptionSinPermiso {
        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(TasaInteresMoratorio.class);
            }
            TasaInteresMoratorio elementoExistente = tasaInteresMoratorioDAO.buscarPorId(tasaInteresMoratorio, connection);
            if (elementoExistente == null) {
                elementoExistente = tasaInteresMoratorio;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                tasaInteresMoratorioDAO.insertar(elementoExistente, connection);
            } else {
                elementoExistente.setArc_contenido(tasaInteresMoratorio.getArc_contenido());
                tasaInteresMoratorioDAO.actualizar(elementoExistente, connection);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public void registrarActualizar(TasaInteresMoratorio tasaInteresMoratorio) throws ExceptionBD, ExceptionSinPermiso {
        registrarActualizar(tasaInteresMoratorio, null);
    }

    @Override
    public WSTasaInteresMoratorio getUltimoTIM(Date fecha) throws ExceptionBD, ExceptionSinPermiso {
        return getUltimoTIM(fecha, null);
    }

    /**
     * Returns the last entry, in the decoded list's order, whose tasFecini is strictly below fecha
     * in milliseconds, which is not necessarily the entry with the greatest start. Example: starts
     * 100, 300 and 200 with fecha at 250 give the entry with 200; with fecha at 100 no entry
     * qualifies and null is returned. Null also comes back when extraerTodo finds no rows.
     */
    @Override
    public WSTasaInteresMoratorio getUltimoTIM(Date fecha, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(TasaInteresMoratorio.class);
            }

            List<WSTasaInteresMoratorio> elementoExistente = extraerTodo(conexion);
            if (elementoExistente == null) {
                return null;
            } else {
                WSTasaInteresMoratorio interesMoratorio = null;
                for (WSTasaInteresMoratorio tim : elementoExistente) {
                    if (tim.getTasFecini() < fecha.getTime()) {
                        interesMoratorio = tim;
                    }
                }
                return interesMoratorio;
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public List<WSTasaInteresMoratorio> extraerTodo() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodo(null);
    }

    /**
     * Only the first row's arc_contenido is decoded, through Gson with a TypeToken so the elements
     * become WSTasaInteresMoratorio objects rather than generic maps; any further rows are
     * ignored. Null from the DAO is passed through as null.
     */
    @Override
    public List<WSTasaInteresMoratorio> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(TasaInteresMoratorio.class);
            }
            List<TasaInteresMoratorio> elementoExistente = tasaInteresMoratorioDAO.extraerTodo(conexion);
            if (elementoExistente == null) {
                return null;
            } else {
                List<WSTasaInteresMoratorio> listTasaInteresMoratorios = Constantes.MANEJADOR_JSON.fromJson(elementoExistente.get(0)
                        .getArc_contenido(), new TypeToken<List<WSTasaInteresMoratorio>>() {}.getType());
                return listTasaInteresMoratorios;
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public List<TasaInteresMoratorio> extraerTodoTasaInteresMoratorio() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodoTasaInteresMoratorio(null);
    }

    /**
     * Returns the stored rows exactly as the DAO gives them, without decoding their JSON content.
     */
    @Override
    public List<TasaInteresMoratorio> extraerTodoTasaInteresMoratorio(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(TasaInteresMoratorio.class);
            }
            return tasaInteresMoratorioDAO.extraerTodo(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }
}
