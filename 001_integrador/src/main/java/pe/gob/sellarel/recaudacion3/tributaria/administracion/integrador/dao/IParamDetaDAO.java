/*
 * Declares data access for parameter details. Reads return either model ParamDeta objects or
 * T7792ParamDeta beans through the Casteado pair. Writes take the model type. T7792ParamDeta is
 * also the element type that IVersionFormularioDAO returns and consumes, so the Casteado lists can
 * be passed there. Each operation has a Connection overload.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IParamDetaDAO {
	public List<ParamDeta> extraerTodoParamDetas() throws ExceptionBD, ExceptionSinPermiso;
	public List<ParamDeta> extraerTodoParamDetas(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Same listing as extraerTodoParamDetas, but with T7792ParamDeta as the element type.
	 */
	public List<T7792ParamDeta> extraerTodoParamDetasCasteado() throws ExceptionBD, ExceptionSinPermiso;
	public List<T7792ParamDeta> extraerTodoParamDetasCasteado(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(ParamDeta obj, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(ParamDeta objParamDeta) throws ExceptionBD, ExceptionSinPermiso;
}
