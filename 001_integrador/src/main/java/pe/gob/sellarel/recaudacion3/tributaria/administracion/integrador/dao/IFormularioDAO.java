/*
 * Declares data access for forms over the model Formulario. Only agregarFormulario and
 * extraerTodosFormularios have Connection overloads. maxFormulario, actualizarVigencia and
 * extraerFormularioPorID exist only in a form without a connection parameter. All methods declare
 * ExceptionBD and ExceptionSinPermiso.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IFormularioDAO {
	public void agregarFormulario(Formulario formulario)throws ExceptionBD, ExceptionSinPermiso;
	public void agregarFormulario(Formulario formulario, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Takes no argument and returns one Formulario rather than a list. It has no Connection
	 * overload.
	 */
	public Formulario maxFormulario()throws ExceptionBD, ExceptionSinPermiso;
	public void actualizarVigencia(Formulario formulario)throws ExceptionBD, ExceptionSinPermiso;
	public List<Formulario> extraerTodosFormularios() throws ExceptionBD, ExceptionSinPermiso;
	public List<Formulario> extraerTodosFormularios(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * The key is passed as a String. There is no variant that takes a caller's Connection.
	 */
	public Formulario extraerFormularioPorID(String cod) throws ExceptionBD, ExceptionSinPermiso;
	
}
