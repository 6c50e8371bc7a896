/*
 * Declares how box definitions are read and saved per ConstanteIdioma. Reads return
 * WSDefinicionCasilla objects, while saves take the DefinicionCasilla model.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IDefinicionCasillaDAO {
	
	/**
	 * Every method here requires a ConstanteIdioma next to its other arguments.
	 */
	public List<WSDefinicionCasilla> obtenerDefinicionCasillas(ConstanteIdioma idioma) throws ExceptionBD, ExceptionSinPermiso;
	
	public List<WSDefinicionCasilla> obtenerDefinicionCasillas(ConstanteIdioma idioma, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * For the save, the Connection overload is declared first; as with the read overload, the
	 * Connection is the last parameter.
	 */
	public void registrarActualizar(DefinicionCasilla casilla, ConstanteIdioma idioma, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	public void registrarActualizar(DefinicionCasilla casilla, ConstanteIdioma idioma) throws ExceptionBD, ExceptionSinPermiso;
	
}
