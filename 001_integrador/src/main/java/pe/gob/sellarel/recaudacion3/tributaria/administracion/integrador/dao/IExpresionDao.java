/*
 * Declares data access for expressions. Reads return WSExpresionesContenido beans, while writes
 * accept the model Expresion, so the read and write types differ. Each operation also has an
 * overload that takes a caller-supplied Connection.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSExpresionesContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Expresion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IExpresionDao {
	/**
	 * Takes no filter, so this variant returns the whole list the implementation yields.
	 */
	List<WSExpresionesContenido> obtenerExpresiones() throws ExceptionBD, ExceptionSinPermiso;
	List<WSExpresionesContenido> obtenerExpresiones(Connection conn) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * One method name covers both registering and updating, so callers pass an Expresion without
	 * choosing between the two.
	 */
	void registrarActualizar(Expresion objExpresion) throws ExceptionBD,ExceptionSinPermiso;
	void registrarActualizar(Expresion objExpresion, Connection connection) throws ExceptionBD,ExceptionSinPermiso;
}
