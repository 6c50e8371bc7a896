/*
 * Declares data access for user parameters. Reads return either one WSParametroUsuario bean or a
 * list of model ParametroUsuario objects. Three separate writes exist: agregar, actualizar and
 * registrarActualizar, each taking a model object. Every operation has an overload that adds a
 * caller-supplied Connection. The registrarActualizar pair omits the public keyword, but interface
 * methods are implicitly public, so all of the methods are equally visible.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IParametroUsuarioDAO {
	/**
	 * Takes no key and returns one bean rather than a list.
	 */
	public WSParametroUsuario obtenerParametroUsuarioContenido() throws ExceptionBD, ExceptionSinPermiso;
	public WSParametroUsuario obtenerParametroUsuarioContenido(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Adding and updating are declared apart from registrarActualizar. The signatures do not show
	 * which of the three a given caller needs, so check the implementation before replacing one
	 * with another.
	 */
	public void agregarParametroUsuarioContenido(ParametroUsuario parametroUsuario)throws ExceptionBD, ExceptionSinPermiso;
	public void agregarParametroUsuarioContenido(ParametroUsuario parametroUsuario, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	public void actualizarParametroUsuario(ParametroUsuario parametroUsuario)throws ExceptionBD, ExceptionSinPermiso;
	public void actualizarParametroUsuario(ParametroUsuario parametroUsuario, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	public List<ParametroUsuario> encontrarTodoParametroUsuario() throws ExceptionBD, ExceptionSinPermiso;
	public List<ParametroUsuario> encontrarTodoParametroUsuario(Connection conn) throws ExceptionBD, ExceptionSinPermiso;
	void registrarActualizar(ParametroUsuario parametroUsuario, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	void registrarActualizar(ParametroUsuario parametroUsuario)throws ExceptionBD, ExceptionSinPermiso;
}
