/*
 * Provides form operations over two singleton DAOs, one for forms and one for per-form data
 * records, each using a connection obtained for its own entity class. Forms can be inserted,
 * listed, fetched by id or as the maximum record. actualizarVigencia updates a form's validity,
 * re-reads every form and then deletes the data records linked to forms whose state is the null
 * character. File and database errors are rethrown as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.FormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class FormularioImplement implements IFormularioDAO, Serializable {

	/**
	 * DAO for Formulario rows; used with the connection obtained for the Formulario class.
	 */
	private final FormularioDAO formularioDAO = FormularioDAO.INSTANCE;

	/**
	 * DAO for DatoFormulario rows; only actualizarVigencia uses it, for the cleanup deletes.
	 */
	private final DatoFormularioDAO datoFormularioDAO = DatoFormularioDAO.INSTANCE;

	/**
	 * Used only to record delete failures during the cleanup, which are not propagated.
	 */
	private static final Logger LOGGER = Logger.getLogger(FormularioImplement.class);

	
	@Override
	public void agregarFormulario(Formulario formulario, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			// A null connection is replaced by one obtained for the Formulario entity class.
			if (conexion == null)
				conexion = ManejadorConexion.getInstance().getConexion(Formulario.class);
			
			formularioDAO.insertar(formulario, conexion);
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
		
	}

	@Override
	public Formulario maxFormulario() throws ExceptionBD, ExceptionSinPermiso {
		try {
			// No overload accepts a connection here, so one is always obtained from the manager.
			Connection conexion = ManejadorConexion.getInstance().getConexion(Formulario.class);
			return formularioDAO.maxFormulario(conexion);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void actualizarVigencia(Formulario formulario) throws ExceptionBD, ExceptionSinPermiso {

		try {
			// Two connections are taken, one per entity class, and each DAO is handed the one for
			// its own entity.
			Connection funcionBD = ManejadorConexion.getInstance().getConexion(Formulario.class);
			Connection conexionUsuario = ManejadorConexion.getInstance().getConexion(DatoFormulario.class);

			// The validity update runs first so that the list read next reflects the new states
			// before the cleanup decides what to delete.
			formularioDAO.actualizarVigencia(formulario, funcionBD);

			List<Formulario> listFormulario = formularioDAO.extraerTodo(funcionBD);

			/* Eliminando DatoFormularios con formulario inactivo */
			List<DatoFormulario> listDatoFormularios = datoFormularioDAO.extraerTodo(conexionUsuario);

			// If either list is null the cleanup is skipped entirely.
			if (listDatoFormularios != null && listFormulario != null) {

				// A form whose ind_estado is '\0' counts as inactive; for form number 12 in that
				// state, every data record whose num_dat_formulario equals 12 is deleted, and
				// Objects.equals tolerates null numbers on either side.
				listFormulario.stream().filter(form -> form.getInd_estado() == '\0')
						.forEach(form -> listDatoFormularios.stream()
								.filter(datfor -> Objects.equals(datfor.getNum_dat_formulario(), form.getNum_formulario()))
								.forEach(datfor -> {
									// The try/catch is needed because the lambda cannot throw
									// checked exceptions; a failed delete is logged and the
									// remaining deletions go on.
									try {
										datoFormularioDAO.eliminar(datfor, conexionUsuario);
									} catch (Exception e1) {
										LOGGER.error(Util.getStackTraceFromException(e1));
									}
								}));
			}

		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}

	}

	@Override
	public List<Formulario> extraerTodosFormularios(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {

			if (conexion == null)
				conexion = ManejadorConexion.getInstance().getConexion(Formulario.class);
			
			return formularioDAO.extraerTodo(conexion);

		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public Formulario extraerFormularioPorID(String idFormulario) throws ExceptionBD, ExceptionSinPermiso {
		try {

			Connection funcionBD = ManejadorConexion.getInstance().getConexion(Formulario.class);

			// The id is passed as a String to the DAO lookup; the connection comes from the
			// manager for the Formulario class.
			return formularioDAO.findFormularioByID(idFormulario, funcionBD);

		} catch (ExceptionArchivos | ExceptionBD e) {
			// The wrapped exception carries a message naming the Formulario table.
			throw new ExceptionBD("Error al Consultar Elementos en la Tabla :: Formulario ", e);
		}
	}

	@Override
	public void agregarFormulario(Formulario formulario) throws ExceptionBD, ExceptionSinPermiso {
		agregarFormulario(formulario, null);
	}

	@Override
	public List<Formulario> extraerTodosFormularios() throws ExceptionBD, ExceptionSinPermiso {
		return extraerTodosFormularios(null);
	}

}
