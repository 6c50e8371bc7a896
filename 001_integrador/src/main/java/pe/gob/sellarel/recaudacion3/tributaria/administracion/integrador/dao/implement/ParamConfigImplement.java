/*
 * Loads and stores ParamConfig rows through the ParamConfigDAO singleton, taking a connection from
 * ManejadorConexion for the ParamConfig class whenever the caller passes null. extraerParamConfigs
 * builds on extraerTodoParamConfigs and parses the first row's arc_contenido as one WSParamConfig
 * object. registrarActualizar inserts a new row or replaces only the stored content of an existing
 * one.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class ParamConfigImplement implements Serializable, IParamConfigDAO {

	private final ParamConfigDAO paramConfigDao = ParamConfigDAO.INSTANCE;

	@Override
	public List<ParamConfig> extraerTodoParamConfigs() throws ExceptionBD, ExceptionSinPermiso {
		return this.extraerTodoParamConfigs(null);
	}

	@Override
	public List<ParamConfig> extraerTodoParamConfigs(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(ParamConfig.class);
            }
			List<ParamConfig> listParamConfig = paramConfigDao.extraerTodo(conexion);
			
			// An empty table is reported as null, never as an empty list.
			if (listParamConfig == null || listParamConfig.isEmpty()) {
                return null;
            }
			
			return listParamConfig;
			
		} catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
		
	}
	
	@Override
	public void registrarActualizar(ParamConfig paramConfig, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			
			if (connection == null) {
				connection = ManejadorConexion.getInstance().getConexion(ParamConfig.class);
			}
			
			ParamConfig entidadExistente = this.paramConfigDao.buscarPorId(paramConfig, connection);
			
			if (entidadExistente == null) {
				
				// When no stored row exists, the argument itself is stamped with the current date
				// and status '1' before insertion, so the caller's object changes.
				entidadExistente = paramConfig;
				entidadExistente.setFec_registro(new Date());
				entidadExistente.setInd_estado('1');
						
				this.paramConfigDao.insertar(entidadExistente, connection);	
				
			} else {									
				
				// An existing row keeps its own date and status; only its arc_contenido is
				// replaced from the argument.
				entidadExistente.setArc_contenido(paramConfig.getArc_contenido());		
				
				this.paramConfigDao.actualizar(entidadExistente, connection);
				
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			
			// ExceptionArchivos and ExceptionBD both come back as a fresh ExceptionBD wrapping the
			// original.
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void registrarActualizar(ParamConfig paramConfig) throws ExceptionBD, ExceptionSinPermiso {
		this.registrarActualizar(paramConfig, null);
		
	}

	@Override
	public WSParamConfig extraerParamConfigs() throws ExceptionBD, ExceptionSinPermiso {
		return this.extraerParamConfigs(null);
	}

	@Override
	public WSParamConfig extraerParamConfigs(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(ParamConfig.class);
            }
			// The connection is already set, so the delegate uses it instead of asking
			// ManejadorConexion again; any ExceptionBD it throws is wrapped once more by the catch
			// below.
			List<ParamConfig> listParamConfig = this.extraerTodoParamConfigs(conexion);
			
			if (listParamConfig == null || listParamConfig.isEmpty()) {
                return null;
            }
						
			// Only the first row is read, and its content is a single JSON object rather than a
			// list. Malformed text raises Gson's unchecked JsonSyntaxException, which this catch
			// does not list, so it reaches the caller unwrapped.
			WSParamConfig res = Constantes.MANEJADOR_JSON.fromJson(listParamConfig.get(0).getArc_contenido(),
					new TypeToken<WSParamConfig>() {
					}.getType());		
			
			return res;
			
		} catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }		
	}	
}
