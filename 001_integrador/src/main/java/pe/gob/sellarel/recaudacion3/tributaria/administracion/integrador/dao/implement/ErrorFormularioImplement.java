/*
 * Wraps the shared error-form DAO so callers may pass a null connection, in which case one is
 * taken from the connection manager for the ErrorFormulario entity. It reads all records, inserts
 * or updates one record after looking it up by id, and parses the JSON content of the first stored
 * record into web-service error beans. File and database failures are both rethrown as
 * ExceptionBD, and each overload without a connection delegates with null.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class ErrorFormularioImplement implements IErrorFormularioDao {

	/**
	 * Singleton DAO that every method in this class routes persistence through.
	 */
	private final ErrorFormularioDao errorFormularioDao = ErrorFormularioDao.INSTANCE;

	@Override
	public List<ErrorFormulario> extraerTodoErrorFormularios() throws ExceptionBD, ExceptionSinPermiso {
		return extraerTodoErrorFormularios(null);
	}

	@Override
	public List<ErrorFormulario> extraerTodoErrorFormularios(Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			// A null argument is replaced by a connection obtained for the ErrorFormulario entity
			// class, so callers may omit it.
			if (conexion == null)
				conexion = ManejadorConexion.getInstance().getConexion(ErrorFormulario.class);
			
			List<ErrorFormulario> listErrorFormulario = errorFormularioDao.extraerTodo(conexion);

			// An empty result is turned into null, so callers must test for null rather than for
			// an empty list.
			if (listErrorFormulario == null || listErrorFormulario.isEmpty())
				return null;

			return listErrorFormulario;

		} catch (ExceptionArchivos | ExceptionBD e) {
			// ExceptionArchivos is wrapped as well, so callers only deal with ExceptionBD and
			// ExceptionSinPermiso.
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void registrarActualizar(ErrorFormulario errorFormulario, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (connection == null)
				connection = ManejadorConexion.getInstance().getConexion(ErrorFormulario.class);

			// The identity carried by the passed entity decides whether this is an insert or an
			// update.
			ErrorFormulario entidadExistente = errorFormularioDao.buscarPorId(errorFormulario, connection);
			if (entidadExistente == null) {
				// For a new record the caller's own object is stamped with the current date and
				// state '1' before insertion, so the argument is modified.
				entidadExistente = errorFormulario;
				entidadExistente.setFec_registro(new Date());
				entidadExistente.setInd_estado('1');
				errorFormularioDao.insertar(entidadExistente,connection);
			} else {
				// For an existing record only arc_contenido is copied onto the stored entity;
				// other fields of the argument are ignored.
				entidadExistente.setArc_contenido(errorFormulario.getArc_contenido());
				errorFormularioDao.actualizar(entidadExistente,connection);
			}

		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}

	}

	@Override
	public void registrarActualizar(ErrorFormulario errorFormulario) throws ExceptionBD, ExceptionSinPermiso {
		registrarActualizar(errorFormulario, null);
	}

	@Override
	public List<WSErrorFormulario> extraerTodoErrorFormulariosCasteado() throws ExceptionBD, ExceptionSinPermiso {
		return extraerTodoErrorFormulariosCasteado(null);
	}

	@Override
	public List<WSErrorFormulario> extraerTodoErrorFormulariosCasteado(Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null)
				conexion = ManejadorConexion.getInstance().getConexion(ErrorFormulario.class);
			
			// The connection resolved above is passed down, so the inner call does not obtain
			// another one.
			List<ErrorFormulario> listErrorFormulario = extraerTodoErrorFormularios(conexion);

			if (listErrorFormulario == null || listErrorFormulario.isEmpty())
				return null;

			// Only the first record's content is parsed, as a JSON array; content holding two
			// objects yields a two-element list. The TypeToken carries the generic list type that
			// erasure would otherwise lose.
			return Constantes.MANEJADOR_JSON.fromJson(listErrorFormulario.get(0).getArc_contenido(),
					new TypeToken<List<WSErrorFormulario>>() {
					}.getType());

		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

}
