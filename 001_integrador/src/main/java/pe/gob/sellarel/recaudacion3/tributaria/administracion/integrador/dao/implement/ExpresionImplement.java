/*
 * Loads expression records, picks the one with the highest num_expresion, re-reads it by that id
 * and parses its JSON content into a list of WSExpresionesContenido. A second path inserts or
 * updates an expression after looking it up by id. A null connection is replaced by one obtained
 * for the Expresion entity, and file or database failures surface as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSExpresionesContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IExpresionDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ExpresionDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Expresion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class ExpresionImplement implements Serializable,IExpresionDao {

	/**
	 * Singleton DAO shared by both the read and the upsert paths.
	 */
	private final ExpresionDAO expresionDAO = ExpresionDAO.INSTANCE;

	@Override
	public List<WSExpresionesContenido> obtenerExpresiones() throws ExceptionBD, ExceptionSinPermiso {
		return obtenerExpresiones(null);
	}

	@Override
	public List<WSExpresionesContenido> obtenerExpresiones(Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (connection == null)
				connection = ManejadorConexion.getInstance().getConexion(Expresion.class);
			
			List<Expresion> l = expresionDAO.extraerTodo(connection);
			
			// No stored expressions means no content to parse, so the method returns null early.
			if (l == null || l.isEmpty())
			{
				return null;
			}
				
			// The maximum search starts at 1, so with numbers 3, 7 and 5 the id becomes 7, and if
			// every number is below 1 the id stays 1.
			Integer id = 1;
			
			for (Expresion e : l) {
				
				if(e.getNum_expresion() > id)
				{
					id = e.getNum_expresion();
				}
				
			}

			// The record is fetched again by an Expresion built from the maximum number; if that
			// lookup finds nothing the method returns null.
			Expresion expresion = expresionDAO.buscarPorId(new Expresion(id),connection);

			if (expresion == null)
				return null;

			List<WSExpresionesContenido> wS_ExpresionesContenidos = Constantes.MANEJADOR_JSON
					.fromJson(expresion.getArc_contenido(), new TypeToken<List<WSExpresionesContenido>>() {
					}.getType());

			// A null or empty parsed list falls through to the final return null.
			if (wS_ExpresionesContenidos != null && !wS_ExpresionesContenidos.isEmpty())
				return wS_ExpresionesContenidos;

		} catch (ExceptionArchivos | ExceptionBD e) {
			// The wrapped exception carries a message naming the Expresion table.
			throw new ExceptionBD("Error al obtener expresiones :: Expresion ", e);
		}
		return null;
	}

	@Override
	public void registrarActualizar(Expresion expresion,Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if(connection == null)
				connection = ManejadorConexion.getInstance().getConexion(Expresion.class);
			
			Expresion entidadExistente = expresionDAO.buscarPorId(expresion, connection);
			
			if(entidadExistente == null)
			{
				// A new record reuses the caller's object, stamped with the current date and state
				// '1' before insertion.
				entidadExistente = expresion;
				entidadExistente.setFec_registro(new Date());
				entidadExistente.setInd_estado('1');
				expresionDAO.insertar(entidadExistente, connection);
			}else {
				// An existing record only receives the new arc_contenido before being updated.
				entidadExistente.setArc_contenido(expresion.getArc_contenido());
				expresionDAO.actualizar(entidadExistente, connection);
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void registrarActualizar(Expresion expresion) throws ExceptionBD, ExceptionSinPermiso {
		registrarActualizar(expresion, null);
	}

}
