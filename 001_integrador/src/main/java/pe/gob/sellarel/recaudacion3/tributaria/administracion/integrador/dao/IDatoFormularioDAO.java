package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Connection overloads exist only for agregarDatoFormulario, extraerDatoFormularioEditando,
 * removerDatoFormulario, extraerTodoDatoFormulario, extraerTodoDatoFormularioPorPeriodo and
 * extraerPorEstadosPeridoOrderDesc. Every other method runs without a caller-supplied connection.
 * Every method declares ExceptionSinPermiso alongside ExceptionBD.
 * extraerDatoFormularioPorIdFormulario takes a whole Formulario object even though the parameter
 * is named idFormulario. Three separate operations act on autoguardados: eliminarTodoAutoguardados
 * takes a DatoFormulario, while actualizarTodoAutoguardadosEnCopiaDeSeguridad and
 * eliminacionLogicaAutoguardados take no arguments. They are not interchangeable, so pick the one
 * whose effect is wanted. Single-row lookups such as encontrarDatoFormulario and
 * extraerDatoFormularioPorPeriodoYEstado take a DatoFormulario as the search template rather than
 * separate key arguments.
 */
public interface IDatoFormularioDAO {
	/**
	 * Agrega datos de formulario
	 * @param datoFormulario
	 * @throws ExceptionBD 
	 */
	public void agregarDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Agrega datos de formulario
	 * @param datoFormulario
	 * @param conexion
	 * @throws ExceptionBD 
	 */
	public void agregarDatoFormulario(DatoFormulario datoFormulario, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	
	/**
	 * Encontrar dato de formulario
	 * 
	 * @param dato
	 * @return
	 * @throws ExceptionBD 
	 */
	public DatoFormulario encontrarDatoFormulario (DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * Extrae el unico formulario activo
	 * 
	 * @return
	 * @throws ExceptionBD 
	 */
	public DatoFormulario extraerDatoFormularioEditando () throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extrae el unico formulario activo
	 * 
	 * @param conexion
	 * @return
	 * @throws ExceptionBD 
	 */
	public DatoFormulario extraerDatoFormularioEditando (Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * Se elimina todos los autoguardados
	 * 
	 * @param datoFormulario
	 * @throws ExceptionBD 
	 */
	public void eliminarTodoAutoguardados (DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Actualizar estado de dato formulario
	 * @param dato
	 * @throws ExceptionBD 
	 */
	public void actualizarEstadoDatoFormulario(DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;	
	/**
	 * Actualizar dato formulario
	 * @param dato
	 * @throws ExceptionBD 
	 */
	public void actualizarDatoFormular(DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;	
	/**
	 * Extraer dato de formulario por formulario
	 * @param idFormulario
	 * @return
	 * @throws ExceptionBD 
	 */
	public List<DatoFormulario> extraerDatoFormularioPorIdFormulario(Formulario idFormulario) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer el primer dato de formulario inactivo
	 * @return
	 * @throws ExceptionBD 
	 */
	public DatoFormulario extraerDatoFormularioInactivo() throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Eliminar datoFormulario
	 * @param dato
	 * @throws ExceptionBD 
	 */
	public void removerDatoFormulario(DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Eliminar datoFormulario
	 * @param dato
	 * @param conexion
	 * @throws ExceptionBD 
	 */
	public void removerDatoFormulario(DatoFormulario dato,Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer todos los dato formularios
	 * 
	 * @return
	 * @throws ExceptionBD
	 */
	public List<DatoFormulario> extraerTodoDatoFormulario() throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer todos los dato formularios
	 * 
	 * @param conexion
	 * @return
	 * @throws ExceptionBD
	 */
	public List<DatoFormulario> extraerTodoDatoFormulario(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * extraer todo lo panelDatosFormularios por periodo
	 * @return
	 */
	public List<DatoFormulario> extraerTodoDatoFormularioPorPeriodo() throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * extraer todo lo panelDatosFormularios por periodo
	 * @param conexion
	 * @return
	 * @throws ExceptionSinPermiso 
	 * @throws ExceptionBD 
	 */
	public List<DatoFormulario> extraerTodoDatoFormularioPorPeriodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer un formulario por el periodo y el estado
	 * 
	 * @param datoFormulario
	 * @return
	 * @throws ExceptionBD 
	 */
	public DatoFormulario extraerDatoFormularioPorPeriodoYEstado(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Actualiza todos los autoguardados como copia de seguridad
	 * @throws ExceptionBD
	 */
	public void actualizarTodoAutoguardadosEnCopiaDeSeguridad() throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Extraer por estado
	 * @param dato
	 * @return
	 * @throws ExceptionBD
	 */
	public List<DatoFormulario> extraerPorEstadosPeridoOrderDesc(DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer por estado
	 * @param dato
	 * @param conexion
	 * @return
	 * @throws ExceptionBD
	 */
	public List<DatoFormulario> extraerPorEstadosPeridoOrderDesc(DatoFormulario dato,Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer un dato de formulario por estado y periodo, removiendo los antiguos
	 * @param dato
	 * @return
	 * @throws ExceptionBD
	 */
	public DatoFormulario extraerDatoFormularioPorEstadoPeriodo_RemoveAntiguos(DatoFormulario dato) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Actualizar todos con eliminacion logica
	 * @throws ExceptionBD 
	 */
	public void eliminacionLogicaAutoguardados() throws ExceptionBD, ExceptionSinPermiso;
}
