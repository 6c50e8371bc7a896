/*
 * Declares data access for the history of tax rates. Writes take the model HistoricoTasaTributo.
 * Lookups return WSHistoricoTasaTributo beans, either singly or as a list, while extraerTodo
 * returns model objects. Every operation has a twin overload that adds a caller-supplied
 * Connection as its last parameter, so a change to one signature usually has to be mirrored in its
 * twin.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.HistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IHistorioTasaTributoDAO {
	public void registrarActualizar(HistoricoTasaTributo historioTasaTributo) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(HistoricoTasaTributo historioTasaTributo, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Filters only by the periodo string and returns a list, since more than one rate may match.
	 */
	public List<WSHistoricoTasaTributo> encontrarTasaPorFechaInicioFechaFinIgualPeriodo(String periodo) throws ExceptionBD, ExceptionSinPermiso;
	public List<WSHistoricoTasaTributo> encontrarTasaPorFechaInicioFechaFinIgualPeriodo(String periodo, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns a single bean. Note that fechasPeriodos is a java.util.Date here.
	 */
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributo(String fecha, String periodo, Date fechasPeriodos) throws ExceptionBD, ExceptionSinPermiso;
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributo(String fecha, String periodo, Date fechasPeriodos, Connection connection)  throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Unlike extraerHTasaVigentePorTributo, this variant takes fechasPeriodos as a String, so the
	 * two lookups cannot be swapped by simply renaming the call.
	 */
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributoPorcentaje(String fecha, String periodo, String fechasPeriodos) throws ExceptionBD, ExceptionSinPermiso;
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributoPorcentaje(String fecha, String periodo, String fechasPeriodos, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns model objects rather than the WSHistoricoTasaTributo beans that the lookups above
	 * return.
	 */
	public List<HistoricoTasaTributo> extraerTodo() throws ExceptionBD, ExceptionSinPermiso;
	public List<HistoricoTasaTributo> extraerTodo(Connection conn) throws ExceptionBD, ExceptionSinPermiso;
}
