package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Every operation has a twin that takes a caller-supplied Connection. Both variants also declare
 * ExceptionSinPermiso next to ExceptionBD. existeAutenticador returns the Autenticador itself
 * rather than a boolean. agregarAutenticador also returns an Autenticador, so callers should use
 * the returned object.
 */
public interface IAutenticadorDAO {
	
	/**Agregar autenticador en la db
	 * 
	 * @param autenticador
	 * @return
	 * @throws ExceptionBD
	 */
	public Autenticador agregarAutenticador(Autenticador autenticador) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Agregar autenticador en la db
	 * @param autenticador
	 * @param conexion
	 * @return autenticador
	 * @throws ExceptionBD
	 */
	public Autenticador agregarAutenticador(Autenticador autenticador,Connection conexion) throws ExceptionBD, ExceptionSinPermiso; 
	/**
	 * Actualizar estado del autenticador
	 * @param autenticador
	 * @throws ExceptionBD
	 */
	public void actualizarAutenticador(Autenticador autenticador) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Actualizar estado del autenticador
	 * @param autenticador
	 * @param conexion
	 * @throws ExceptionBD
	 */
	public void actualizarAutenticador(Autenticador autenticador,Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer autenticador del usuario
	 * @param usuario
	 * @return autenticador
	 * @throws ExceptionBD
	 */
	public Autenticador existeAutenticador(WSUsuario usuario) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer autenticador del usuario
	 * @param usuario
	 * @param conexion
	 * @return autenticador
	 * @throws ExceptionBD
	 */
	public Autenticador existeAutenticador(WSUsuario usuario,Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer todos los autenticador
	 * 
	 * @return
	 * @throws ExceptionBD
	 */
	public List<Autenticador> extraerTodosAutenticador() throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer todos los autenticador
	 * @param conexion
	 * @return
	 * @throws ExceptionBD
	 */
	public List<Autenticador> extraerTodosAutenticador(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

}
