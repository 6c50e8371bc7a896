/*
 * Declares data access for the due-date calendar. It saves a CalendarioVencimiento and finds a
 * WSCalendarioVencimiento either by form number, RUC and period or by form number and period
 * alone. It also lists every stored entry. Each operation is declared twice, once on its own and
 * once with an extra java.sql.Connection parameter.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Interface la cual contiene los metodos para el manejo del calendario de fechas de vencimiento
 */
public interface ICalendarioFechaVencimientoDAO {
	
	/**
	 * Declares the broad Exception, so callers must catch Exception and not only ExceptionBD or
	 * ExceptionSinPermiso.
	 */
	public void registrarActualizar(CalendarioVencimiento tabla) throws Exception, ExceptionSinPermiso;
	public void registrarActualizar(CalendarioVencimiento tabla, Connection conexion) throws Exception, ExceptionSinPermiso;
	
	/**
	 * The form number is an Integer here, while the special-calendar lookup takes it as a String.
	 */
	public WSCalendarioVencimiento encontrarFechaVecimiento(Integer numeroFormulario, String ruc, String periodo) throws ExceptionBD, ExceptionSinPermiso;
	public WSCalendarioVencimiento encontrarFechaVecimiento(Integer numeroFormulario, String ruc, String periodo, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * Despite its name, it takes no RUC parameter: only the form number and the period.
	 */
	public WSCalendarioVencimiento encontrarFechaVecimientoPorRucYPeriodo(Integer numeroFormulario, String periodo) throws ExceptionBD, ExceptionSinPermiso;
	public WSCalendarioVencimiento encontrarFechaVecimientoPorRucYPeriodo(Integer numeroFormulario, String periodo, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	
	/**
	 * Extraer todo el calendario de vencimientos
	 * 
	 * @return
	 * @throws ExceptionBD
	 */
	public List<CalendarioVencimiento> extraerTodo() throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer todo el calendario de vencimientos
	 * 
	 * @param conexion
	 * @return
	 * @throws ExceptionBD
	 */
	public List<CalendarioVencimiento> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
}
