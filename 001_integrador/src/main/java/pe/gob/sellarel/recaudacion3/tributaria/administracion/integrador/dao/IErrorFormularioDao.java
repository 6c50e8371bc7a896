/*
 * Declares the data-access operations for error-form records. Reads return either model
 * ErrorFormulario objects or WSErrorFormulario beans, and the single write takes a model object.
 * Every operation has a twin overload that takes a java.sql.Connection chosen by the caller. Every
 * method declares ExceptionBD and ExceptionSinPermiso, so callers must handle or rethrow both.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IErrorFormularioDao {
	List<ErrorFormulario> extraerTodoErrorFormularios() throws ExceptionBD, ExceptionSinPermiso;
	List<ErrorFormulario> extraerTodoErrorFormularios(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * The Casteado pair differs from extraerTodoErrorFormularios only in returning
	 * WSErrorFormulario beans rather than the model type.
	 */
	List<WSErrorFormulario> extraerTodoErrorFormulariosCasteado() throws ExceptionBD, ExceptionSinPermiso;
	List<WSErrorFormulario> extraerTodoErrorFormulariosCasteado(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns nothing, so a caller learns of a failed write only through the declared exceptions.
	 */
	void registrarActualizar(ErrorFormulario objErrorFormulario) throws ExceptionBD,ExceptionSinPermiso;
	void registrarActualizar(ErrorFormulario objErrorFormulario, Connection connection) throws ExceptionBD,ExceptionSinPermiso;
}
