/*
 * Declares data access for register parameters. Writes take the model PadronParametro. Lookups
 * return either a WSPadronParametro bean, a plain String or lists of either type. Every operation
 * has a twin overload that adds a caller-supplied Connection as its last parameter, and all of
 * them declare ExceptionBD and ExceptionSinPermiso.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.PadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IPadronParametroDAO {
	public void registrarActualizar(PadronParametro padronParametro) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(PadronParametro padronParametro, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Needs both numero and argumento, and returns a single bean rather than a list.
	 */
	public WSPadronParametro extraerPadronParametroPorNumeroYArgumento(String numero, String argumento) throws ExceptionBD, ExceptionSinPermiso;
	public WSPadronParametro extraerPadronParametroPorNumeroYArgumento(String numero, String argumento, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns a bare String rather than a bean, so the caller gets only one value for the codigo
	 * and tipo pair.
	 */
	public String extraerPadronParametroPorCodTipCas(String codigo, String tipo) throws ExceptionBD, ExceptionSinPermiso;
	public String extraerPadronParametroPorCodTipCas(String codigo, String tipo, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Lists WSPadronParametro beans. extraerTodoPadronParametro below lists the model type
	 * instead.
	 */
	public List<WSPadronParametro> extraerTodo() throws ExceptionBD, ExceptionSinPermiso;
	public List<WSPadronParametro> extraerTodo(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Like extraerPadronParametroPorCodTipCas, this returns a bare String, here keyed by indicador
	 * and zona.
	 */
	public String extraerPadronParametroPorIndZon(String indicador, String zona) throws ExceptionBD, ExceptionSinPermiso;
	public String extraerPadronParametroPorIndZon(String indicador, String zona, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	
	List<PadronParametro> extraerTodoPadronParametro() throws ExceptionBD, ExceptionSinPermiso;
	List<PadronParametro> extraerTodoPadronParametro(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
}
