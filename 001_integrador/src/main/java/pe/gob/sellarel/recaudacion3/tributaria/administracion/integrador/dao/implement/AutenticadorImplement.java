/*
 * Stores and looks up authenticator records through the shared AutenticadorDAO singleton. Each
 * operation comes in a short form that passes a null connection and a long form that takes one. In
 * the long form a null connection is replaced by one from ManejadorConexion for the Autenticador
 * model. ExceptionArchivos and ExceptionBD raised on the way are wrapped in a new ExceptionBD, so
 * callers only see ExceptionBD or ExceptionSinPermiso.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IAutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.AutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class AutenticadorImplement implements IAutenticadorDAO, Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Every instance of this class uses the same DAO object, the enum-style INSTANCE.
	 */
	private final AutenticadorDAO autenticadorDAO = AutenticadorDAO.INSTANCE;

	@Override
	public Autenticador agregarAutenticador(Autenticador autenticador)
			throws ExceptionBD, ExceptionSinPermiso {
		return agregarAutenticador(autenticador, null);
	}

	@Override
	public Autenticador agregarAutenticador(Autenticador autenticador,
			Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(
						Autenticador.class);
			}
			autenticadorDAO.insertar(autenticador, conexion);
			// The returned object is not the argument; it is whatever getMaxIdAutenticador reads
			// on the same connection right after the insert.
			return autenticadorDAO.getMaxIdAutenticador(conexion);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void actualizarAutenticador(Autenticador autenticador)
			throws ExceptionBD, ExceptionSinPermiso {
		actualizarAutenticador(autenticador, null);
	}

	@Override
	public void actualizarAutenticador(Autenticador autenticador,
			Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		// Unlike the sibling methods, this one catches any Exception, unchecked ones included, and
		// turns it into ExceptionBD.
		try {
			if (conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(
						Autenticador.class);
			}
			autenticadorDAO.actualizar(autenticador, conexion);
		} catch (Exception e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public Autenticador existeAutenticador(WSUsuario usuarioServicio)
			throws ExceptionBD, ExceptionSinPermiso {
		return existeAutenticador(usuarioServicio, null);
	}

	@Override
	public Autenticador existeAutenticador(WSUsuario usuarioServicio,
			Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(
						Autenticador.class);
			}
			List<Autenticador> listAutenticador = autenticadorDAO
					.extraerTodo(conexion);
			// Only a null list short-circuits to null; an empty list still goes to
			// existAutenticador, which decides the result.
			if (listAutenticador == null){
				return null;
			}
			// The full table is loaded first, and matching the user against it is left to
			// existAutenticador on the same connection.
			return autenticadorDAO.existAutenticador(listAutenticador,
					usuarioServicio, conexion);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}

	}

	@Override
	public List<Autenticador> extraerTodosAutenticador() throws ExceptionBD,
			ExceptionSinPermiso {
		return extraerTodosAutenticador(null);
	}

	@Override
	public List<Autenticador> extraerTodosAutenticador(Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(
						Autenticador.class);
			}
			return autenticadorDAO.extraerTodo(conexion);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

}
