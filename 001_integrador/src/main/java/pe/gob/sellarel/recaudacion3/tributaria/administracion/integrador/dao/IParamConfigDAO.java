/*
 * Declares data access for configuration parameters. extraerTodoParamConfigs returns a list of
 * model ParamConfig objects, while extraerParamConfigs returns one WSParamConfig bean with no
 * filter argument. Writes take the model type through registrarActualizar. Each operation has an
 * overload that takes a caller-supplied Connection.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IParamConfigDAO {
	public List<ParamConfig> extraerTodoParamConfigs() throws ExceptionBD, ExceptionSinPermiso;
	public List<ParamConfig> extraerTodoParamConfigs(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns a single bean rather than a list, even though it takes no key.
	 */
	public WSParamConfig extraerParamConfigs() throws ExceptionBD, ExceptionSinPermiso;
	public WSParamConfig extraerParamConfigs(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * The Connection overload is declared before the plain one here. The order has no effect on
	 * callers.
	 */
	public void registrarActualizar(ParamConfig objParamConfig, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(ParamConfig objParamConfig) throws ExceptionBD, ExceptionSinPermiso;
}
