/*
 * Declares data access for the general fiscal vector. Writes take the model VectorFiscalGeneral
 * through agregar, registrarActualizarVectorFiscalGeneral and registrarActualizar. Reads return
 * model objects or WSVectorFiscalGeneral beans via the Casteado pair. Every operation has an
 * overload that adds a caller-supplied Connection. The registrarActualizar pair declares
 * java.lang.Exception, so its callers must catch or rethrow Exception itself.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IVectorFiscalGeneralDAO {
	/**
	 * Adding is declared separately from the two register-or-update methods. The signatures alone
	 * do not show how they differ.
	 */
	public void agregarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral)throws ExceptionBD, ExceptionSinPermiso;
	public void agregarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral)throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizarVectorFiscalGeneral(VectorFiscalGeneral vectorFiscalGeneral, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	public List<VectorFiscalGeneral> extraerTodoVectorFiscalGenerales() throws ExceptionBD, ExceptionSinPermiso;
	public List<VectorFiscalGeneral> extraerTodoVectorFiscalGenerales(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Lists WSVectorFiscalGeneral beans, rather than the model list returned by
	 * extraerTodoVectorFiscalGenerales.
	 */
	public List<WSVectorFiscalGeneral> extraerTodoVectorFiscalGeneralCasteado() throws ExceptionBD, ExceptionSinPermiso;
	public List<WSVectorFiscalGeneral> extraerTodoVectorFiscalGeneralCasteado(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Declares Exception rather than ExceptionBD, unlike registrarActualizarVectorFiscalGeneral,
	 * so any checked exception may escape this call.
	 */
	public void registrarActualizar(VectorFiscalGeneral objVectorFiscalGeneral) throws Exception, ExceptionSinPermiso;
	public void registrarActualizar(VectorFiscalGeneral objVectorFiscalGeneral, Connection connection) throws Exception, ExceptionSinPermiso;
}
