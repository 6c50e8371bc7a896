package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao;

import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * Only agregarBandeja, extraerTodoBandeja and extraerTodaBandejasAgregadas have Connection
 * overloads. Every other method has no parameter for a connection. Every method declares
 * ExceptionSinPermiso in addition to ExceptionBD.
 */
public interface IBandejaDAO {

	/**
	 * Registrar la bandeja
	 * 
	 * @param bandeja
	 * @throws ExceptionBD 
	 */
	public void agregarBandeja (Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Registrar la bandeja
	 * 
	 * @param bandeja
	 * @param conexion
	 * @throws ExceptionBD 
	 */
	public void agregarBandeja (Bandeja bandeja, Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	
	
	/**
	 * Obtener bandeja
	 * 
	 * @param datoFormulario
	 * @return Bandeja
	 * @throws ExceptionBD 
	 */
	public Bandeja extraerBandejaPorDatoFormulario(DatoFormulario datoFormulario) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Actualizar bandeja
	 * 
	 * @param bandeja
	 * @throws ExceptionBD 
	 */
	public void actualizarBandeja(Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Cambiar estado de bandeja
	 * 
	 * @param bandeja
	 * @throws ExceptionBD 
	 */
	public void cambiarEstadoBandeja(Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Eliminar bandeja
	 * @param bandeja
	 * @throws ExceptionBD 
	 */
	public void removerBandeja(Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Elimmina bandeja y el dato del formulario
	 * @throws ExceptionBD 
	 */
	public void removerBandejaYDatoFormulario () throws ExceptionBD, ExceptionSinPermiso;
	
	/**
	 * Elimmina bandeja y el dato del formulario
	 * @param estado
	 * @param periodo
	 * @throws ExceptionBD 
	 */
	public void removerBandejaYDatoFormulario(EstadoDatoFormulario estado,String periodo) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Valida que la cantidad de registros no supere el máximo indicado
	 * 
	 * @param maximoRegistro
	 * @return
	 * @throws ExceptionBD
	 */
	public boolean cantidadRegistrosNoSuperada (int maximoRegistro) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer las bandejas con id mayor al de la bandeja
	 * @param bandeja
	 * @return
	 * @throws ExceptionBD 
	 */
	public List<Bandeja> buscarPorIdMayor (Bandeja bandeja) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Extraer todos los bandejas
	 * @return
	 * @throws ExceptionBD
	 */
	public List<Bandeja> extraerTodoBandeja() throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * Same query as extraerTodoBandeja, run on the connection passed in.
	 */
	public List<Bandeja> extraerTodoBandeja(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * A separate query from extraerTodoBandeja, limited to bandejas that were added. It returns a
	 * List even when it holds several rows.
	 */
	public List<Bandeja> extraerTodaBandejasAgregadas() throws ExceptionBD, ExceptionSinPermiso;

	/**
	 * Same as extraerTodaBandejasAgregadas, run on the connection passed in.
	 */
	public List<Bandeja> extraerTodaBandejasAgregadas(Connection conexion) throws ExceptionBD, ExceptionSinPermiso;
	/**
	 * Existe la bandeja periodo
	 * @param periodo
	 * @return
	 * @throws ExceptionBD
	 */
	public boolean existeBandejaPeriodo(String periodo)throws ExceptionBD, ExceptionSinPermiso;
	
}
