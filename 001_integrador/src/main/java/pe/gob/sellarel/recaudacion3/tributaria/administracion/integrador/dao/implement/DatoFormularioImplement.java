/*
 * Gives callers a persistence API for DatoFormulario records by delegating each operation to the
 * shared DatoFormularioDAO singleton. Overloads that accept a Connection use it when it is
 * non-null and otherwise request one from ManejadorConexion keyed by DatoFormulario.class; several
 * methods take no connection and always request their own. Two methods add logic on top of
 * delegation. One keeps the first record with real content from a descending period-and-state
 * match and deletes the rest. The other moves each record in state AUTOGUARDADO to COPIA_SEGURIDAD
 * one at a time. ExceptionArchivos and ExceptionBD are rethrown wrapped in a new ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * <<Implementacion para la gestion de almacenamiento con la BD.>>
 *
 */
public class DatoFormularioImplement implements IDatoFormularioDAO, Serializable {

    /**
     * campos globales
     */
    private final DatoFormularioDAO datoFormularioDAO = DatoFormularioDAO.INSTANCE;

    /**
     * Passing null makes the two-argument version obtain its own connection.
     */
    @Override
    public void agregarDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        agregarDatoFormulario(datoFormulario, null);
    }

    /**
     * Uses a separate local instead of reassigning the parameter; the effect is the same as in the
     * other overloads: the caller's connection if given, otherwise one from ManejadorConexion.
     */
    @Override
    public void agregarDatoFormulario(DatoFormulario datoFormulario, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando
            Connection funcionBD;
            if (conexion == null) {
                funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            } else {
                funcionBD = conexion;
            }
            // ejecutando metodo dao
            datoFormularioDAO.insertar(datoFormulario, funcionBD);

        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * No overload takes a caller's connection, so this lookup always runs on a connection obtained
     * here; the match criteria are whatever findDatoFormulario reads from the given object.
     */
    @Override
    public DatoFormulario encontrarDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            return datoFormularioDAO.findDatoFormulario(datoFormulario, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    @Override
    public DatoFormulario extraerDatoFormularioEditando() throws ExceptionBD, ExceptionSinPermiso {
        return extraerDatoFormularioEditando(null);
    }

    /**
     * The parameter is replaced only when null, so a caller-supplied connection is used as is.
     */
    @Override
    public DatoFormulario extraerDatoFormularioEditando(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            }
            // extraer el que se esta editando
            return datoFormularioDAO.getDatoFormularioEditando(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    @Override
    public void eliminarTodoAutoguardados(DatoFormulario datoFormulario_excluir) throws ExceptionBD, ExceptionSinPermiso {
        // se eliminan y luego se actualizan los autoguardados, tomando en cuenta el formulario a excluir
        try {
            // Both DAO calls below share this one connection and run in a fixed order, removal
            // first and then update, each given the same record to exclude.
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            datoFormularioDAO.removeAllAutoguardados(datoFormulario_excluir, funcionBD);
            datoFormularioDAO.updateAllAutoguardados(datoFormulario_excluir, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Requests a connection on every call, which matters when it is called in a loop, as
     * actualizarTodoAutoguardadosEnCopiaDeSeguridad does.
     */
    @Override
    public void actualizarEstadoDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            datoFormularioDAO.changeEstadoDatoFormulario(datoFormulario, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Sends the whole object to the DAO's generic actualizar, unlike
     * actualizarEstadoDatoFormulario, which goes through changeEstadoDatoFormulario.
     */
    @Override
    public void actualizarDatoFormular(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            datoFormularioDAO.actualizar(datoFormulario, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Returns whatever record getInactivoDatoFormulario selects, possibly null, on a connection
     * obtained here.
     */
    @Override
    public DatoFormulario extraerDatoFormularioInactivo() throws ExceptionBD, ExceptionSinPermiso {
        try {
            // conexion
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            // ejecutando metodo
            return datoFormularioDAO.getInactivoDatoFormulario(funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Lists the records that findDatoFormularioByIdFormulario associates with the given
     * Formulario.
     */
    @Override
    public List<DatoFormulario> extraerDatoFormularioPorIdFormulario(Formulario formulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            return datoFormularioDAO.findDatoFormularioByIdFormulario(formulario, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    @Override
    public void removerDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        removerDatoFormulario(datoFormulario, null);
    }

    /**
     * Physical removal through the DAO's eliminar, as opposed to eliminacionLogicaAutoguardados
     * below.
     */
    @Override
    public void removerDatoFormulario(DatoFormulario datoFormulario, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            }
            // eliminar el registro
            datoFormularioDAO.eliminar(datoFormulario, conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Returns the DAO's full list unfiltered; actualizarTodoAutoguardadosEnCopiaDeSeguridad relies
     * on this to see every state.
     */
    @Override
    public List<DatoFormulario> extraerTodoDatoFormulario(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD;
            if (conexion == null) {
                funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            } else {
                funcionBD = conexion;
            }
            return datoFormularioDAO.extraerTodo(funcionBD);

        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    @Override
    public List<DatoFormulario> extraerTodoDatoFormularioPorPeriodo() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodoDatoFormularioPorPeriodo(null);
    }

    /**
     * Same connection choice as extraerTodoDatoFormulario, but the DAO's extraerTodoPorPerido
     * decides the selection and order.
     */
    @Override
    public List<DatoFormulario> extraerTodoDatoFormularioPorPeriodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD;
            if (conexion == null) {
                funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            } else {
                funcionBD = conexion;
            }
            return datoFormularioDAO.extraerTodoPorPerido(funcionBD);

        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Passing null makes the one-argument version obtain its own connection.
     */
    @Override
    public List<DatoFormulario> extraerTodoDatoFormulario() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodoDatoFormulario(null);
    }

    /**
     * Returns the single record that findDatoFormularioByPeriodoEstado picks for the period and
     * state of the given object.
     */
    @Override
    public DatoFormulario extraerDatoFormularioPorPeriodoYEstado(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            return datoFormularioDAO.findDatoFormularioByPeriodoEstado(datoFormulario, funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * <<Extraer los formularios>>
     *
     * @param datoFormulario
     * @return retornamos los datos del datoFormulario que coinciden con el
     * mismo numero de periodo y estado.
     * @throws ExceptionBD
     * @throws ExceptionSinPermiso
     */
    @Override
    public List<DatoFormulario> extraerPorEstadosPeridoOrderDesc(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        // Passing null makes the two-argument version obtain its own connection.
        return extraerPorEstadosPeridoOrderDesc(datoFormulario, null);
    }

    @Override
    public List<DatoFormulario> extraerPorEstadosPeridoOrderDesc(DatoFormulario datoFormulario, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            }
            // ejecutando el metodo
            return datoFormularioDAO.findByEstadosPeridoOrderDesc(datoFormulario, conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Picks one record per period and state and deletes every other match. The DAO list is
     * descending, and the first record whose arc_contenido has more than 10 characters is kept and
     * returned. Every other record is removed, both the ones before it that had no usable content
     * and every one after it. When no record qualifies, all matches are deleted and null is
     * returned.
     */
    @Override
    public DatoFormulario extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // This single connection is passed both to the lookup and to every removal, so they
            // all run on the same connection.
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);

            DatoFormulario elementoExistente = null;

            // EXTRAER TODOS LOS QUE COINCIDAN
            // DE LA MANERA DESCENDENTE
            List<DatoFormulario> datoFormularios = extraerPorEstadosPeridoOrderDesc(datoFormulario, funcionBD);
            // A null or empty match list returns null without deleting anything.
            if (datoFormularios == null || datoFormularios.isEmpty()) {
                return null;
            }

            // APLICAR REGLAS DE NEGOCIO
            for (DatoFormulario df : datoFormularios) {
                // se toma el primero cuyo contenido tenga mas de 10 caracteres
                if (elementoExistente == null && df.getArc_contenido() != null && df.getArc_contenido().length() > 10) { // NOTAR QUE LA LISTA ENCONTRADA ES
                    // EN MODO DESCENDENTE ENTONCES:
                    // buscar el primer registro con contenido
                    // y tomarlo como ideal para el sistema
                    elementoExistente = df;
                    // Example: for [A with null content, B with 50 characters, C with 200
                    // characters], A is removed, B is kept because this continue skips its
                    // removal, and C is removed because elementoExistente is already set.
                    continue;
                }
                // caso contrario son elementos antiguos lo que vamos a eliminar
                // ********************* ELIMINAR LOS ELMENTOS ANTIGUOS **********************
                removerDatoFormulario(df, funcionBD);
            }

            // RECOMENDAR VALOR ENCONTRADO
            return elementoExistente;
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Mutates each AUTOGUARDADO record in the full list to COPIA_SEGURIDAD and saves its state
     * individually. Records in any other state are left untouched, and a null list does nothing.
     */
    @Override
    public void actualizarTodoAutoguardadosEnCopiaDeSeguridad() throws ExceptionBD, ExceptionSinPermiso {
        try {
            // conexion
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);

            // extraer todo
            List<DatoFormulario> listDatoFormularios = extraerTodoDatoFormulario(funcionBD);

            // actualizar todo
            if (listDatoFormularios != null) {
                // actualizar: cambiar su estado
                // a copia de seguridad
                for (DatoFormulario l : listDatoFormularios) {
                    // Compared with ==, so this relies on getInd_estado() and the constant being
                    // comparable that way.
                    if (l.getInd_estado() == EstadoDatoFormulario.AUTOGUARDADO) {
                        // cambiando el estado y enviando la actualizacion
                        DatoFormulario aux = l;
                        // aux is the same object as l, so the list element itself now carries the
                        // new state.
                        aux.setInd_estado(EstadoDatoFormulario.COPIA_SEGURIDAD);
                        // Goes through actualizarEstadoDatoFormulario, which obtains its own
                        // connection on each call instead of reusing funcionBD.
                        actualizarEstadoDatoFormulario(aux);
                    }
                }
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Delegates the logical removal of auto-saved records entirely to the DAO, on a connection
     * obtained here.
     */
    @Override
    public void eliminacionLogicaAutoguardados() throws ExceptionBD, ExceptionSinPermiso {
        try {

            // Writes a fixed message to standard output on every call, separately from any
            // logging.
            System.out.println("eliminando...");
            Connection funcionBD = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);
            datoFormularioDAO.eliminacionLogicaAutoguardados(funcionBD);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

}
