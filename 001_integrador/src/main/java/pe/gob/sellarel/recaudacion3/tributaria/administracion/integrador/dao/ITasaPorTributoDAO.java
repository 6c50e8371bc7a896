/*
 * Declares data access for rates per tax. Writes take the model TasaTributo. Lookups return single
 * WSTasaPorTributo beans, and extraerTodo returns model objects. Most operations have a plain form
 * and a Connection form, but extraerTasaVigentePorTributo exists only with a Connection. tipo is a
 * single char throughout.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface ITasaPorTributoDAO {
	public void registrarActualizar(TasaTributo objTasaPorTributo) throws ExceptionBD, ExceptionSinPermiso ;
	public void registrarActualizar(TasaTributo objTasaPorTributo, Connection connection) throws ExceptionBD, ExceptionSinPermiso ;
	/**
	 * Filters by tipo, the fechasPeriodos string and a codigo, returning one bean.
	 */
	public WSTasaPorTributo extraerTasaVigentes(char tipo, String fechasPeriodos, String codigo) throws ExceptionBD, ExceptionSinPermiso;
	public WSTasaPorTributo extraerTasaVigentes(char tipo, String fechasPeriodos, String codigo, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Has no overload without a Connection, so callers must always supply one. Its parameter order
	 * also differs from its neighbours: fechasPeriodos comes before tipo.
	 */
	public WSTasaPorTributo extraerTasaVigentePorTributo(String fechasPeriodos, char tipo, Connection conn) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Same shape as extraerTasaVigentes, but the third filter is a porcentaje string instead of a
	 * codigo.
	 */
	public WSTasaPorTributo extraerTasaVigentePorPorcentaje(char tipo, String fechasPeriodos, String porcentaje) throws ExceptionBD, ExceptionSinPermiso;
	public WSTasaPorTributo extraerTasaVigentePorPorcentaje(char tipo, String fechasPeriodos, String porcentaje, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	
	public List<TasaTributo> extraerTodo() throws ExceptionBD, ExceptionSinPermiso;
	public List<TasaTributo> extraerTodo(Connection conn) throws ExceptionBD, ExceptionSinPermiso;
}
