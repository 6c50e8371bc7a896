/*
 * Loads and stores ParamDeta rows through the ParamDetaDAO singleton, using a connection from
 * ManejadorConexion for the ParamDeta class whenever the caller passes null.
 * extraerTodoParamDetasCasteado reads the first row's arc_contenido as a WSParamDeta wrapper and
 * hands back its T7792ParamDeta list. registrarActualizar either inserts a stamped new row or
 * replaces just the stored content.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class ParamDetaImplement implements Serializable, IParamDetaDAO {

	private final ParamDetaDAO paramDetaDao = ParamDetaDAO.INSTANCE;

	@Override
	public List<ParamDeta> extraerTodoParamDetas() throws ExceptionBD, ExceptionSinPermiso {		
		return this.extraerTodoParamDetas(null);
	}

	@Override
	public List<ParamDeta> extraerTodoParamDetas(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(ParamDeta.class);
            }
			List<ParamDeta> listParamDeta = paramDetaDao.extraerTodo(conexion);
			
			// Empty or absent results collapse to null, and extraerTodoParamDetasCasteado relies
			// on that for its own null check.
			if (listParamDeta == null || listParamDeta.isEmpty()) {
                return null;
            }
			
			return listParamDeta;
			
		} catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
		
	}
	
	@Override
	public void registrarActualizar(ParamDeta paramDeta, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			
			if (connection == null) {
				connection = ManejadorConexion.getInstance().getConexion(ParamDeta.class);
			}
			
			// Decides between insert and update by asking the DAO for a stored counterpart of the
			// argument.
			ParamDeta entidadExistente = this.paramDetaDao.buscarPorId(paramDeta, connection);
			
			if (entidadExistente == null) {
				
				// Insertion stores the caller's object after setting its registration date to now
				// and its status to '1'; the caller sees these changes.
				entidadExistente = paramDeta;
				entidadExistente.setFec_registro(new Date());
				entidadExistente.setInd_estado('1');
						
				this.paramDetaDao.insertar(entidadExistente, connection);			
				
			} else {
												
				// For an existing row only arc_contenido is taken from the argument, so other
				// fields the caller changed are not written.
				entidadExistente.setArc_contenido(paramDeta.getArc_contenido());				
				
				this.paramDetaDao.actualizar(entidadExistente, connection);
				
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void registrarActualizar(ParamDeta paramDeta) throws ExceptionBD, ExceptionSinPermiso {
		this.registrarActualizar(paramDeta, null);
		
	}

	@Override
	public List<T7792ParamDeta> extraerTodoParamDetasCasteado() throws ExceptionBD, ExceptionSinPermiso {
		return this.extraerTodoParamDetasCasteado(null);
	}

	@Override
	public List<T7792ParamDeta> extraerTodoParamDetasCasteado(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(ParamDeta.class);
            }
			// Passing the resolved connection keeps both reads on one connection; a failure inside
			// already arrives as ExceptionBD and is wrapped again below.
			List<ParamDeta> listParamDeta = this.extraerTodoParamDetas(conexion);
			
			if (listParamDeta == null || listParamDeta.isEmpty()) {
                return null;
            }
			
			// Only the first row counts. Its content is a JSON object whose list is returned, and
			// malformed JSON throws the unchecked JsonSyntaxException, which is not caught here.
			WSParamDeta res = Constantes.MANEJADOR_JSON.fromJson(listParamDeta.get(0).getArc_contenido(),
						new TypeToken<WSParamDeta>() {
						}.getType());
						
			return res.getT7792paramdetaList();
			
		} catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
		
	}
}
