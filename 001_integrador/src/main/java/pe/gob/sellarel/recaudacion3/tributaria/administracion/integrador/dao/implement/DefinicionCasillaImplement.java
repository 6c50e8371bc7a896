/*
 * Stores and reads DefinicionCasilla content per language as one JSON document per row, through
 * the shared DefinicionCasillaDAO singleton. The row id always comes from idioma.getCodigo().
 * Reading parses arc_contenido into a list of WSDefinicionCasilla with Constantes.MANEJADOR_JSON,
 * and writing inserts a new row or replaces the stored content. Overloads without a Connection
 * pass null, and the Connection variants then obtain one from ManejadorConexion keyed by
 * DefinicionCasilla.class. ExceptionArchivos, ExceptionBD and, when reading, JsonSyntaxException
 * are rethrown wrapped in a new ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDefinicionCasillaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DefinicionCasillaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * <<Implemetacion de la entidad DefinicionCasilla.>>
 *
 */
public class DefinicionCasillaImplement implements Serializable, IDefinicionCasillaDAO {

    /**
     * Campos globales
     */
    private final DefinicionCasillaDAO definicionCasillaDAO = DefinicionCasillaDAO.INSTANCE;

    /**
     * Passing null makes the two-argument version obtain its own connection.
     */
    @Override
    public List<WSDefinicionCasilla> obtenerDefinicionCasillas(ConstanteIdioma idioma) throws ExceptionBD, ExceptionSinPermiso {
        return obtenerDefinicionCasillas(idioma, null);
    }

    /**
     * The lookup key is a new DefinicionCasilla built only from the language code, so idioma must
     * be non-null. A missing row returns null; otherwise the list Gson produces from the stored
     * JSON is returned, and malformed JSON surfaces as a wrapped ExceptionBD.
     */
    @Override
    public List<WSDefinicionCasilla> obtenerDefinicionCasillas(ConstanteIdioma idioma, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(DefinicionCasilla.class);
            }

            // buscando las definicionCasillas de acuerdo al idioma correspondiente y se tendra el contenido de la tabla
            DefinicionCasilla definicionCasilla = definicionCasillaDAO.buscarPorId(new DefinicionCasilla(idioma.getCodigo()), connection);
            if (definicionCasilla == null) {
                return null;
            }
            // extraendo contenido y procesando para extraer la lista de esta entidad
            List<WSDefinicionCasilla> wS_DefinicionCasillas = Constantes.MANEJADOR_JSON.fromJson(definicionCasilla.getArc_contenido(),
                    new TypeToken<List<WSDefinicionCasilla>>() {
                    }.getType());
            // devolmemos el arreglo de elementos encontrados
            return wS_DefinicionCasillas;
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Overwrites num_def_casilla on the caller's object with the language code before the lookup,
     * so any id it carried is ignored and the object keeps the code afterwards. A new row is
     * stamped with the current date and ind_estado '1'; for an existing row only arc_contenido is
     * copied over, and other stored fields stay as they were.
     */
    @Override
    public void registrarActualizar(DefinicionCasilla definicionCasilla, ConstanteIdioma idioma, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(DefinicionCasilla.class);
            }

            // aplicando id con el idioma actual
            definicionCasilla.setNum_def_casilla(idioma.getCodigo());

            // buscar el registro si existe
            DefinicionCasilla entidadExistente = definicionCasillaDAO.buscarPorId(definicionCasilla, connection);
            // condiciones para saber si existe o no
            if (entidadExistente == null) {
                // guardar el registro
                entidadExistente = definicionCasilla;
                // seteando fecha
                entidadExistente.setFec_registro(new Date());
                // seteando estado
                entidadExistente.setInd_estado('1');
                definicionCasillaDAO.insertar(entidadExistente, connection);
            } else {
                // actualizar su contenido
                entidadExistente.setArc_contenido(definicionCasilla.getArc_contenido());
                definicionCasillaDAO.actualizar(entidadExistente, connection);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Its parameter order matches the three-argument version apart from the trailing connection,
     * which it passes as null so one is obtained.
     */
    @Override
    public void registrarActualizar(DefinicionCasilla definicionCasilla, ConstanteIdioma idioma) throws ExceptionBD, ExceptionSinPermiso {
        registrarActualizar(definicionCasilla, idioma, null);

    }

}
