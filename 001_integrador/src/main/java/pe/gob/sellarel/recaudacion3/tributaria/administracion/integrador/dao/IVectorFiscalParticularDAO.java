/*
 * Declares data access for the per-taxpayer fiscal vector. Writes take the model
 * VectorFiscalParticular, and three write names are offered. Reads return
 * WSVectorFiscalContribuyente beans, either singly or as a list, or model objects through
 * extraerTodoVectorFiscalParticulares. Every operation has a Connection overload except
 * obtenerVectoFiscalParticular.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IVectorFiscalParticularDAO {
	public void registrarActualizar(VectorFiscalParticular vectorFiscalParticular) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(VectorFiscalParticular vectorFiscalParticular, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Takes no argument, returns one bean and has no Connection overload.
	 */
	public WSVectorFiscalContribuyente obtenerVectoFiscalParticular() throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns a list of the same bean type that obtenerVectoFiscalParticular returns singly.
	 */
	public List<WSVectorFiscalContribuyente> obtenerVectoFiscalParticularContenido() throws ExceptionBD, ExceptionSinPermiso;
	public List<WSVectorFiscalContribuyente> obtenerVectoFiscalParticularContenido(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Adding, registrarActualizar and registrarActualizarVectorFiscalParticular are separate
	 * operations. Check each implementation before swapping one for another.
	 */
	public void agregarVectorFiscalParticular(VectorFiscalParticular vectorfiscalParticular)throws ExceptionBD, ExceptionSinPermiso;
	public void agregarVectorFiscalParticular(VectorFiscalParticular vectorFiscalParticular, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizarVectorFiscalParticular(VectorFiscalParticular vectorfiscalParticular)throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizarVectorFiscalParticular(VectorFiscalParticular vectorfiscalParticular, Connection connection)throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Returns model objects rather than WSVectorFiscalContribuyente beans.
	 */
	public List<VectorFiscalParticular> extraerTodoVectorFiscalParticulares() throws ExceptionBD, ExceptionSinPermiso;
	public List<VectorFiscalParticular> extraerTodoVectorFiscalParticulares(Connection connection) throws ExceptionBD, ExceptionSinPermiso;
}
