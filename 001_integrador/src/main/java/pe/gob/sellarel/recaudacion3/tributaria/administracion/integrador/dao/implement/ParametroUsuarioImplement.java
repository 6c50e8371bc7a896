/*
 * Reads and writes user parameter rows through the ParametroUsuarioDAO singleton, whose
 * arc_contenido holds JSON for a WSParametroUsuario. Each operation has a connection overload, and
 * a null connection is replaced by one that ManejadorConexion supplies for the ParametroUsuario
 * class. obtenerParametroUsuarioContenido picks the row with the highest num_param_usuario,
 * reloads it by that number and parses its content. Writes go three ways:
 * agregarParametroUsuarioContenido inserts as given, actualizarParametroUsuario updates as given,
 * and registrarActualizar chooses after a lookup, stamping date and status only on insertion.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class ParametroUsuarioImplement implements Serializable, IParametroUsuarioDAO {
	
	private static final Logger LOGGER = Logger.getLogger(ParametroUsuarioImplement.class);

	/**
	 * Shared DAO singleton through which every read and write in the class goes.
	 */
	private final ParametroUsuarioDAO parametroUsuarioDAO = ParametroUsuarioDAO.INSTANCIA;

	@Override
	public WSParametroUsuario obtenerParametroUsuarioContenido() throws ExceptionBD, ExceptionSinPermiso {

		return obtenerParametroUsuarioContenido(null);

	}

	@Override
	public WSParametroUsuario obtenerParametroUsuarioContenido(Connection connection)
			throws ExceptionBD, ExceptionSinPermiso {
		
		
		try {
			
			if(connection == null) {
				connection = ManejadorConexion.getInstance().getConexion(ParametroUsuario.class);
			}
			

			final List<ParametroUsuario> l = parametroUsuarioDAO.extraerTodo(connection);

			// No rows means no content, so null is returned before any JSON is touched.
			if (l == null || l.isEmpty())
				return null;
			
			// Se toma el registro con el mayor número de parámetro
			Integer id = Integer.valueOf("1");
			
			// Running maximum that starts at 1. Rows numbered 2, 5 and 4 leave id at 5, rows
			// numbered only 0 or 1 leave it at 1, and a row with a null number throws
			// NullPointerException.
			for(ParametroUsuario e : l) {
				
				if (e.getNum_param_usuario().intValue() > id.intValue()) {
					
					id = e.getNum_param_usuario();
					
				}
				
			}
			
			// The chosen row is fetched again through a new ParametroUsuario built from that
			// number, rather than taken from the list already loaded.
			ParametroUsuario parametroUsuario = parametroUsuarioDAO.buscarPorId(new ParametroUsuario(id), connection);

			// If the lookup by number finds nothing, the method answers null just as for an empty
			// table.
			if (parametroUsuario == null)
				return null;
			
			// Content is parsed as one JSON object; malformed text raises JsonSyntaxException,
			// which the catch turns into ExceptionBD.
			final WSParametroUsuario wS_ParametroUsuarioContenido = Constantes.MANEJADOR_JSON.fromJson(parametroUsuario.getArc_contenido(),
					new TypeToken<WSParametroUsuario>() {
					}.getType());
			
			return wS_ParametroUsuarioContenido;

		} catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
			throw new ExceptionBD(e);

		}
	}

	@Override
	public void agregarParametroUsuarioContenido(ParametroUsuario parametria) throws ExceptionBD, ExceptionSinPermiso {

		this.agregarParametroUsuarioContenido(parametria, null);

	}

	@Override
	public void agregarParametroUsuarioContenido(ParametroUsuario parametria, Connection connection)
			throws ExceptionBD, ExceptionSinPermiso {

		try {

			if(connection == null) {
				
				connection = ManejadorConexion.getInstance().getConexion(ParametroUsuario.class);
			}
			
			// Inserts the object exactly as passed, without the existence check or the date and
			// status stamping that registrarActualizar applies.
			this.parametroUsuarioDAO.insertar(parametria, connection);

		} catch (ExceptionArchivos | ExceptionBD e) {

			throw new ExceptionBD(e);
		}

	}

	@Override
	public List<ParametroUsuario> encontrarTodoParametroUsuario() throws ExceptionBD, ExceptionSinPermiso {

		return encontrarTodoParametroUsuario(null);

	}

	@Override
	public List<ParametroUsuario> encontrarTodoParametroUsuario(Connection connection)
			throws ExceptionBD, ExceptionSinPermiso {

		try {

			if(connection == null) {
				
				connection = ManejadorConexion.getInstance().getConexion(ParametroUsuario.class);
			}

			// Returns the DAO list unchanged, so an empty table is not mapped to null here, unlike
			// in obtenerParametroUsuarioContenido.
			return this.parametroUsuarioDAO.extraerTodo(connection);

		} catch (ExceptionArchivos | ExceptionBD e) {

			throw new ExceptionBD(e);
		}

	}

	@Override
	public void actualizarParametroUsuario(ParametroUsuario parametroUsuario) throws ExceptionBD, ExceptionSinPermiso {

		this.actualizarParametroUsuario(parametroUsuario, null);

	}

	@Override
	public void actualizarParametroUsuario(ParametroUsuario parametroUsuario, Connection connection)
			throws ExceptionBD, ExceptionSinPermiso {

		try {

			if(connection == null) {
				
				connection = ManejadorConexion.getInstance().getConexion(ParametroUsuario.class);
			}			

			// Writes the caller's object as given; unlike registrarActualizar, it copies nothing
			// from a stored row first.
			this.parametroUsuarioDAO.actualizar(parametroUsuario, connection);

		} catch (ExceptionArchivos | ExceptionBD e) {

			throw new ExceptionBD(e);
		}

	}
	
	@Override
	public void registrarActualizar(ParametroUsuario parametroUsuario, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(connection == null) {
				
				connection = ManejadorConexion.getInstance().getConexion(ParametroUsuario.class);
			}
			
			ParametroUsuario elementoExistente = this.parametroUsuarioDAO.buscarPorId(parametroUsuario, connection);
			
			if (elementoExistente == null) {
				
				// A new row is the caller's own object, given the current date and status '1'
				// before insertion.
				elementoExistente = parametroUsuario;
				elementoExistente.setFec_registro(new Date());
				elementoExistente.setInd_estado('1');
						
				this.parametroUsuarioDAO.insertar(elementoExistente, connection);			
				
			} else {
								
				// An existing row keeps its date, status and other stored fields; only
				// arc_contenido comes from the argument.
				elementoExistente.setArc_contenido(parametroUsuario.getArc_contenido());				
				
				this.parametroUsuarioDAO.actualizar(elementoExistente, connection);
				
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			
			// Both caught types are wrapped in a new ExceptionBD; ExceptionSinPermiso is not
			// caught.
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void registrarActualizar(ParametroUsuario parametroUsuario) throws ExceptionBD, ExceptionSinPermiso {
		this.registrarActualizar(parametroUsuario, null);
	}
}
