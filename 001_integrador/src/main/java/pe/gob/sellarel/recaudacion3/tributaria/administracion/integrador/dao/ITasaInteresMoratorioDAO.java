/*
 * Declares data access for late-payment interest rates. Writes take the model
 * TasaInteresMoratorio. extraerTodo lists WSTasaInteresMoratorio beans, and
 * extraerTodoTasaInteresMoratorio lists model objects. getUltimoTIM returns one bean for a given
 * java.util.Date. Every operation has an overload that adds a caller-supplied Connection.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface ITasaInteresMoratorioDAO {
	public void registrarActualizar(TasaInteresMoratorio obj, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(TasaInteresMoratorio obj) throws ExceptionBD, ExceptionSinPermiso;
	public List<WSTasaInteresMoratorio> extraerTodo() throws ExceptionBD, ExceptionSinPermiso;
	public List<WSTasaInteresMoratorio> extraerTodo(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Takes a java.util.Date and returns one bean, not a list.
	 */
	public WSTasaInteresMoratorio getUltimoTIM(Date dia) throws ExceptionBD, ExceptionSinPermiso	;
	public WSTasaInteresMoratorio getUltimoTIM(Date dia, Connection connection) throws ExceptionBD, ExceptionSinPermiso	;
	/**
	 * Same scope of listing as extraerTodo, but with the model type as the element type.
	 */
	public List<TasaInteresMoratorio> extraerTodoTasaInteresMoratorio() throws ExceptionBD, ExceptionSinPermiso;
	public List<TasaInteresMoratorio> extraerTodoTasaInteresMoratorio(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
}
