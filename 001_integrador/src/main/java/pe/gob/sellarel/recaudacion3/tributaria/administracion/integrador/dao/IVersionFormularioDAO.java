/*
 * Declares access to form versions. Versions are read as Strings, either by form name alone or by
 * form name plus a list of T7792ParamDeta. Updating a version returns a list of the same
 * T7792ParamDeta type, so that result can be passed on to obtenerVersionFormulario. Each operation
 * has an overload that takes a caller-supplied Connection.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VersionFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public interface IVersionFormularioDAO {
	/**
	 * An update that returns data: the result is a T7792ParamDeta list, not void.
	 */
	public List<T7792ParamDeta> actualizarVersionFormulario(VersionFormulario versionFormulario) throws ExceptionBD, ExceptionSinPermiso;
	public List<T7792ParamDeta> actualizarVersionFormulario(VersionFormulario versionFormulario, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Needs only the form name and returns the version as a String.
	 */
	public String obtenerVersionFormularioBD(String formulario) throws ExceptionBD, ExceptionSinPermiso;
	public String obtenerVersionFormularioBD(String formulario, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Also takes a T7792ParamDeta list, the element type that IParamDetaDAO's Casteado listing and
	 * actualizarVersionFormulario return.
	 */
	public String obtenerVersionFormulario(String formulario, List<T7792ParamDeta> listaParamDetaCasteado) throws ExceptionBD, ExceptionSinPermiso;
	public String obtenerVersionFormulario(String formulario, List<T7792ParamDeta> listaParamDetaCasteado, Connection connection) throws ExceptionBD, ExceptionSinPermiso;
}
