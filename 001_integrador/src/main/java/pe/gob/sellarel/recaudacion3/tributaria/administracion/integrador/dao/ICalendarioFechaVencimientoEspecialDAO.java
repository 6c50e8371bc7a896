/*
 * Declares data access for special due dates. It saves a CalendarioFechaVencimientoEspecial, reads
 * one without arguments, and looks up a WSCalendarioVencimientoEspecial by form number, period and
 * tributo.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface ICalendarioFechaVencimientoEspecialDAO {

	public void registrarActualizar(CalendarioFechaVencimientoEspecial tabla) throws ExceptionBD, ExceptionSinPermiso;
	public void registrarActualizar(CalendarioFechaVencimientoEspecial tabla,Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	
	/**
	 * Unlike the other operations, this read takes no filter and has no Connection overload.
	 */
	public CalendarioFechaVencimientoEspecial extraerFechaVecimientoEspecial() throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Here the form number arrives as a String and tributo as an Integer; the overload below adds
	 * a Connection as its last parameter.
	 */
	public WSCalendarioVencimientoEspecial extraerFechaVecimientoEspecialCasteado(String numeroFormulario,
			String periodo, Integer tributo) throws ExceptionBD, ExceptionSinPermiso;
	
	public WSCalendarioVencimientoEspecial extraerFechaVecimientoEspecialCasteado(String numeroFormulario, String periodo,
			Integer tributo, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
}
