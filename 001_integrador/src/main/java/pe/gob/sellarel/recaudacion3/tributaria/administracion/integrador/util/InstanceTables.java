/*
 * Copies the same nineteen entity tables between the application's local database and an external
 * database file: one direction creates a backup, the other restores it. ManejadorConexion supplies
 * both ends: getConexionExterna opens the file-backed connection, and getConexion, keyed by an
 * entity class, returns a local connection. Each step reads every row of one entity with that
 * entity's DAO and hands each row to the DAO's insert or add method for the other side, skipping a
 * step when the list is null. Before writing anything locally, restore checks that the backup
 * holds an authenticator whose stored user equals the current session user, and refuses otherwise.
 * Any exception is logged and rethrown as ExceptionBD, and the external connection is closed on
 * every exit path once it has been opened.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.File;
import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IAutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.AutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.CalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.CalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DefinicionCasillaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ExpresionDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.FormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.HistoricoTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.PadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.TasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.TasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VersionFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Expresion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.HistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.PadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VersionFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Servicio encargado de generar y restaurar copias de seguridad de la base de datos
 * 
 * 
 */
public class InstanceTables {

	/**
	 * Shared by both methods; every failure path logs the full stack trace here before the
	 * exception is wrapped.
	 */
	public static final Logger LOGGER = Logger.getLogger(InstanceTables.class);

	/**
	 * Metodo para restaurar el backup de la base de datos
	 * 
	 * @param archivoRestore el Archivo del restore realizado.
	 * @param controladorCargando  Controlador de la pantalla de Dialogo de mensajes
	 * @throws ExceptionBD
	 * @throws ExceptionFuncionalidad
	 */
	public static void restaurarBackup(File archivoRestore,ControladorCargando controladorCargando) throws ExceptionBD, ExceptionFuncionalidad {
		// Declared outside the try so the finally block can close it whichever step fails.
		Connection conexionExterna = null;
		try {
			
			LOGGER.info("Iniciando Restauracion de Copia de Seguridad en la Base de Datos");

			// ManejadorConexion is obtained as a singleton; the same instance provides the
			// external connection and every local per-entity connection used below.
			ManejadorConexion conexion = ManejadorConexion.getInstance();
			
			// Opens the external database held in archivoRestore. A null result skips the whole
			// restore and only logs errors, so the method then returns without throwing.
			conexionExterna = conexion.getConexionExterna(archivoRestore);
			
			if(conexionExterna!=null){
			
			// El backup debe contener al usuario de la sesion actual antes de escribir datos locales
			boolean contieneUsuario=false;
			// Every authenticator row is read from the backup before anything is written locally,
			// so a backup belonging to a different user is rejected while the local tables are
			// still untouched.
			List<Autenticador> lAutenticadoresBackup = PersistenciaFactory.crearAutenticadorDAO().extraerTodosAutenticador(conexionExterna);
			if(lAutenticadoresBackup!=null){
				for(Autenticador autBackup:lAutenticadoresBackup){
					// Each stored arc_contenido is parsed as JSON into a WSUsuario and compared
					// with WSUsuario.equals to the session user from VariablesGlobales. One match
					// anywhere in the list is enough, and the loop keeps scanning after it.
					if(Constantes.MANEJADOR_JSON.fromJson(autBackup.getArc_contenido(), WSUsuario.class).equals(VariablesGlobales.getDatosUsuario())){
						contieneUsuario=true;
					}
				}
			}
			// Also reached with contieneUsuario still false when the backup has no authenticator
			// rows or the DAO returns null, so such a backup is always refused.
			if(!contieneUsuario){
				// The cancellation text is placed on the loading dialog first, because the
				// exception thrown next carries only a marker string that the catch block looks
				// for.
				controladorCargando.setMensajeCancelado(MensajeInformacion.BACKUP_RESTAURAR_USUARIOS_DIFERENTES.getDescripcion());
				throw new Exception("ERROR_RUC_DIFERENTE");
			}
			
			//PASO 1
			CalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO = CalendarioFechaVencimientoDAO.INSTANCE;
			// Steps 1 to 13 share one pattern: read every row of the entity from the backup
			// connection, then insert each row through a local connection that ManejadorConexion
			// selects by entity class. A null list skips the step, and an empty list inserts
			// nothing.
			List<CalendarioVencimiento> lCalendarioFechaVencimientos = calendarioFechaVencimientoDAO.extraerTodo(conexionExterna);
			if (lCalendarioFechaVencimientos != null) {
				for (CalendarioVencimiento cfv : lCalendarioFechaVencimientos) {
					// A failing insert ends the restore at once. Rows already inserted in this and
					// earlier steps stay as they are, because no rollback is issued here.
					calendarioFechaVencimientoDAO.insertar(cfv, conexion.getConexion(CalendarioVencimiento.class));
				}
			}
			
			
			//PASO 2
			DefinicionCasillaDAO definicionCasillaDAO = DefinicionCasillaDAO.INSTANCE;
			List<DefinicionCasilla> ldeDefinicionCasillas = definicionCasillaDAO.extraerTodo(conexionExterna);
			if (ldeDefinicionCasillas != null) {
				for (DefinicionCasilla dc : ldeDefinicionCasillas) {
					definicionCasillaDAO.insertar(dc, conexion.getConexion(DefinicionCasilla.class));
				}
			}
			
			
			

			

			//PASO 3
			ErrorFormularioDao errorFormularioDao = ErrorFormularioDao.INSTANCE;
			List<ErrorFormulario>  lerroErrorFormularios=errorFormularioDao.extraerTodo(conexionExterna);
			if (lerroErrorFormularios != null) {
				for (ErrorFormulario e : lerroErrorFormularios) {
					errorFormularioDao.insertar(e, conexion.getConexion(Expresion.class));
				}
			}

			
			//PASO 4
			ExpresionDAO expresionDAO = ExpresionDAO.INSTANCE;
			List<Expresion>  lExpresions=expresionDAO.extraerTodo(conexionExterna);
			if (lExpresions!= null) {
				for (Expresion e : lExpresions) {
					expresionDAO.insertar(e, conexion.getConexion(Expresion.class));
				}
			}
			
			

			
			  //PASO 5
			  FormularioDAO formularioDAO = FormularioDAO.INSTANCE;
			  List<Formulario>  lFormularios=formularioDAO.extraerTodo(conexionExterna);
			  if (lFormularios!= null) {
					for (Formulario f: lFormularios) {
						formularioDAO.insertar(f, conexion.getConexion(Formulario.class));
					}
				}
			  
			
			  
			    //PASO 6 
			     HistoricoTasaTributoDAO historicoTasaTributoDAO= HistoricoTasaTributoDAO.INSTANCE; 
			     List<HistoricoTasaTributo> historicoTasaTributos=historicoTasaTributoDAO.extraerTodo(conexionExterna);
				if (historicoTasaTributos != null) {
					for (HistoricoTasaTributo h : historicoTasaTributos) {
						historicoTasaTributoDAO.insertar(h, conexion.getConexion(HistoricoTasaTributo.class));
					}
				}
			
				//PASO 7
				PadronParametroDAO padronParametroDAO= PadronParametroDAO.INSTANCE;
				List<PadronParametro> lPadronParametros =padronParametroDAO.extraerTodo(conexionExterna);
				if(lPadronParametros!=null){
					for(PadronParametro p:lPadronParametros){
						padronParametroDAO.insertar(p,conexion.getConexion(PadronParametro.class));
					}
				}
			
				 //PASO 8
				ParamConfigDAO paramConfigDAO=ParamConfigDAO.INSTANCE;
				List<ParamConfig>  lParamConfigs=paramConfigDAO.extraerTodo(conexionExterna);
				if(lParamConfigs!=null){
					for(ParamConfig p:lParamConfigs){
						paramConfigDAO.insertar(p,conexion.getConexion(ParamConfig.class));
					}
				}
				
				//PASO 9
				ParamDetaDAO paramDetaDAO=ParamDetaDAO.INSTANCE;
				List<ParamDeta>  lParamDetas=paramDetaDAO.extraerTodo(conexionExterna);
				if(lParamDetas!=null){
					for(ParamDeta p:lParamDetas){
						paramDetaDAO.insertar(p,conexion.getConexion(ParamDeta.class));
					}
				}
				
				//PASO 10
				TasaInteresMoratorioDAO tasaInteresMoratorioDAO=TasaInteresMoratorioDAO.INSTANCE;
				List<TasaInteresMoratorio> lTasaInteresMoratorios=tasaInteresMoratorioDAO.extraerTodo(conexionExterna);
				if(lTasaInteresMoratorios!=null){
					for(TasaInteresMoratorio t:lTasaInteresMoratorios){
						tasaInteresMoratorioDAO.insertar(t,conexion.getConexion(TasaInteresMoratorio.class));
					}
				}
				//PASO 11
				TasaPorTributoDAO tasaPorTributoDAO=TasaPorTributoDAO.INSTANCE;
				List<TasaTributo> lTasaPorTributos=tasaPorTributoDAO.extraerTodo(conexionExterna);
				if(lTasaPorTributos!=null){
					for(TasaTributo t: lTasaPorTributos){
						tasaPorTributoDAO.insertar(t,conexion.getConexion(TasaTributo.class));
						
					}
				}
				
				
				//PASO 12
				VectorFiscalGeneralDAO vectorFiscalGeneralDAO=VectorFiscalGeneralDAO.INSTANCE;
				List<VectorFiscalGeneral> lVectorFiscalGenerals=vectorFiscalGeneralDAO.extraerTodo(conexionExterna);
				if(lVectorFiscalGenerals!=null){
					for(VectorFiscalGeneral v:lVectorFiscalGenerals){
						vectorFiscalGeneralDAO.insertar(v,conexion.getConexion(VectorFiscalGeneral.class));
					}
				}
				
				//PASO 13
				VersionFormularioDAO versionFormularioDAO=VersionFormularioDAO.INSTANCE;
				List<VersionFormulario> lverFormularios=versionFormularioDAO.extraerTodo(conexionExterna);
				if(lverFormularios!=null){
					for(VersionFormulario v:lverFormularios){
						versionFormularioDAO.insertar(v,conexion.getConexion(VersionFormulario.class));
					}
				}
				
				  //PASO 14
				  IAutenticadorDAO autenticadorDAO= PersistenciaFactory.crearAutenticadorDAO();
				  // Reads the backup's authenticators a second time and repeats the user
				  // comparison. It also adds every row locally, including rows that belong to
				  // other users.
				  List<Autenticador> lAutenticadors = autenticadorDAO.extraerTodosAutenticador(conexionExterna);
				  boolean igual=false;				
				  // The session user is fetched once and compared against each row; igual only
				  // records whether some row matched and does not decide which rows are added.
				  WSUsuario usuarioServicio=VariablesGlobales.getDatosUsuario();
				  
				  if(lAutenticadors!=null){
					  for(Autenticador aut:lAutenticadors) {
						String desencriptado= aut.getArc_contenido();
						WSUsuario usu=Constantes.MANEJADOR_JSON.fromJson(desencriptado, WSUsuario.class);
						
						
						if(usu.equals(usuarioServicio)){
							igual=true;
						}		
						
							// agregarAutenticador receives no connection, so the target database
							// is chosen inside the DAO built by PersistenciaFactory, unlike the
							// per-entity connections passed in steps 1 to 13.
							autenticadorDAO.agregarAutenticador(aut);							
						
					}
			
				}
				  // El backup debe contener al usuario de la sesion actual
				  if(igual==false){
					  // The same check already ran before step 1, so with the same backup data
					  // it does not fail here. The throw would only prevent steps 15 to 19.
					  controladorCargando.setMensajeCancelado(MensajeInformacion.BACKUP_RESTAURAR_USUARIOS_DIFERENTES.getDescripcion());
					  throw new Exception("ERROR_RUC_DIFERENTE");
				  }
					 
					
			  

				//PASO 15
				IBandejaDAO bandejaDAO= PersistenciaFactory.creaBandejaDAO();
			    // Steps 15 and 17 likewise add rows through factory-built DAOs without passing a
			    // connection. Steps 16, 18 and 19 go back to passing getConexion for the entity
			    // class.
			    List<Bandeja> lBandejas = bandejaDAO.extraerTodoBandeja(conexionExterna); if(lBandejas!=null){
			    	for(Bandeja band:lBandejas){ bandejaDAO.agregarBandeja(band); } }
			   

			   //PASO 16 
			      CalendarioFechaVencimientoEspecialDAO
			      calendarioFechaVencimientoEspecialDAO=
			      CalendarioFechaVencimientoEspecialDAO.INSTANCE; List<CalendarioFechaVencimientoEspecial>
			  lCalendarioFechaVencimientoEspecials = calendarioFechaVencimientoEspecialDAO.extraerTodo(conexionExterna); if(lCalendarioFechaVencimientoEspecials!=null){
			  for(CalendarioFechaVencimientoEspecial
			  c:lCalendarioFechaVencimientoEspecials){
			  // As in the earlier steps, getConexion is asked for the local connection again for
			  // each row rather than once per step.
			  calendarioFechaVencimientoEspecialDAO.insertar(c,conexion.getConexion
			  (CalendarioFechaVencimientoEspecial.class)); } }
			   


			  
			  //PASO 17
			  
			  IDatoFormularioDAO datoFormularioDAO= PersistenciaFactory.crearDatoFormularioDAO();
			  List<DatoFormulario> lDatoFormularios=datoFormularioDAO.extraerTodoDatoFormulario(conexionExterna);
			  if(lDatoFormularios!=null){
			  for(DatoFormulario datfor:lDatoFormularios){
			  datoFormularioDAO.agregarDatoFormulario(datfor); } }


			  
			 //PASO 18
			  ParametroUsuarioDAO parametroUsuarioDAO= ParametroUsuarioDAO.INSTANCIA;
			   List<ParametroUsuario> lParametroUsuarios =parametroUsuarioDAO.extraerTodo(conexionExterna);
			   if(lParametroUsuarios!=null){
			   for(ParametroUsuario p:lParametroUsuarios){
			   parametroUsuarioDAO.insertar(p,conexion.getConexion(ParametroUsuario.class)); } }
			 


			   // PASO 19
			  
			  VectorFiscalParticularDAO vectorFiscalParticularDAO=VectorFiscalParticularDAO.INSTANCE;
			  List<VectorFiscalParticular> lVectorFiscalParticulars=vectorFiscalParticularDAO.extraerTodo(conexionExterna);
			  if(lVectorFiscalParticulars!=null){
			  for(VectorFiscalParticular v:lVectorFiscalParticulars){
			  vectorFiscalParticularDAO.insertar(v,conexion.getConexion(VectorFiscalParticular.class)); } }
			 
			// Closed here on success, and the finally block closes it again. Under JDBC, closing
			// an already closed Connection has no effect.
			conexionExterna.close();	
			LOGGER.info("Restauracion de Base de Datos :: !Correcta\u00a1");
			}else{
				LOGGER.error("No se pudo Conectar con la Base de Datos");
				LOGGER.error("Restauracion de Copia de Seguridad de Base de Datos :: !Fallida\u00a1");
			}  

		} catch (Exception e) {
			// The full stack trace is logged before wrapping, so the original failure stays in the
			// log even when the dialog shows only the cancellation text.
			LOGGER.error(Util.getStackTraceFromException(e));
			// Only a message containing ERROR_RUC_DIFERENTE takes this branch, which wraps the
			// exception through a different ExceptionBD constructor, without the generic failure
			// text. For example, the user check made before the first step ends here, whereas a
			// failed insert in step 5 falls through to the generic message below.
			if (e != null && e.getMessage() != null && e.getMessage().contains("ERROR_RUC_DIFERENTE")) {
				throw new ExceptionBD(e);
			}
			// Every other exception, checked or unchecked, becomes ExceptionBD with the generic
			// failure text and the original exception as cause.
			throw new ExceptionBD("Restauracion de Base de Datos :: !Fallida\u00a1", e);
		} finally {
			if (conexionExterna != null) {
				try {
					// A failure while closing is logged and swallowed, so it cannot replace the
					// exception already propagating from the catch block.
					conexionExterna.close();
				} catch (Exception ex) {
					LOGGER.error(Util.getStackTraceFromException(ex));
				}
			}
		}
	}
	
	/**
	 * Metodo para generar el backup de la base de datos
	 * 
	 * @throws ExceptionBD
	 */
	public static void generarBackup() throws ExceptionBD {
		// Held outside the try for the same reason as in restaurarBackup: the finally block must
		// be able to close it.
		Connection conexionExterna = null;
		try {
			
			LOGGER.info("Inciando Generacion de Copia de Seguridad en la Base de Datos");

			ManejadorConexion conexion = ManejadorConexion.getInstance();
			
			// The backup target is the file path returned by
			// Constantes.getArchivoTemporalPrincipal, opened through the same getConexionExterna
			// that restore uses for the chosen file.
			conexionExterna = conexion.getConexionExterna(new File(Constantes.getArchivoTemporalPrincipal()));
			
			// If no connection is obtained, two errors are logged and the method returns normally,
			// so callers receive no ExceptionBD in that case.
			if(conexionExterna!=null){

				// PASO 1
				CalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO = CalendarioFechaVencimientoDAO.INSTANCE;
				// Each of the nineteen steps mirrors the same-numbered step in restaurarBackup,
				// with the direction reversed: rows are read from a local connection selected by
				// entity class and inserted into the external file. A table added to or dropped
				// from one method must change in the other as well, or its rows will not survive a
				// backup followed by a restore.
				List<CalendarioVencimiento> lCalendarioFechaVencimientos = calendarioFechaVencimientoDAO.extraerTodo(conexion
						.getConexion(CalendarioVencimiento.class));
				if (lCalendarioFechaVencimientos != null) {
					for (CalendarioVencimiento cfv : lCalendarioFechaVencimientos) {
						// An exception from any insert ends the backup. No cleanup of rows already
						// written to the external file is done here.
						calendarioFechaVencimientoDAO.insertar(cfv, conexionExterna);
					}
				}
				
				
				// PASO 2
				DefinicionCasillaDAO definicionCasillaDAO = DefinicionCasillaDAO.INSTANCE;
				List<DefinicionCasilla> ldeDefinicionCasillas = definicionCasillaDAO.extraerTodo(conexion
						.getConexion(DefinicionCasilla.class));
				if (ldeDefinicionCasillas != null) {
					for (DefinicionCasilla dc : ldeDefinicionCasillas) {
						definicionCasillaDAO.insertar(dc, conexionExterna);
					}
				}


						
						
				// PASO 3
				ErrorFormularioDao errorFormularioDao = ErrorFormularioDao.INSTANCE;
				List<ErrorFormulario>  lErrorFormularios=errorFormularioDao.extraerTodo(conexion
						.getConexion(Expresion.class));
				if (lErrorFormularios != null) {
					for (ErrorFormulario e : lErrorFormularios) {
						errorFormularioDao.insertar(e, conexionExterna);
					}
				}


						
						
				// PASO 4
				ExpresionDAO expresionDAO = ExpresionDAO.INSTANCE;
				List<Expresion>  lExpresions=expresionDAO.extraerTodo(conexion.getConexion(Expresion.class));
				if (lExpresions!= null) {
					for (Expresion e : lExpresions) {
						expresionDAO.insertar(e, conexionExterna);
					}
				}



						
						
				 // PASO 5
				 FormularioDAO formularioDAO = FormularioDAO.INSTANCE;
				 List<Formulario>  lFormularios=formularioDAO.extraerTodo(conexion.getConexion(Formulario.class));
				 if (lFormularios!= null) {
						for (Formulario f: lFormularios) {
							formularioDAO.insertar(f, conexionExterna);
						}
					}
				 
				  
						  
				   //PASO 6 
				    HistoricoTasaTributoDAO historicoTasaTributoDAO= HistoricoTasaTributoDAO.INSTANCE; 
				    List<HistoricoTasaTributo> historicoTasaTributos=historicoTasaTributoDAO.extraerTodo(conexion.getConexion(HistoricoTasaTributo.class));
					if (historicoTasaTributos != null) {
						for (HistoricoTasaTributo h : historicoTasaTributos) {
							historicoTasaTributoDAO.insertar(h, conexionExterna);
						}
					}
				
					//PASO 7
					PadronParametroDAO padronParametroDAO= PadronParametroDAO.INSTANCE;
					List<PadronParametro> lPadronParametros =padronParametroDAO.extraerTodo(conexion.getConexion(PadronParametro.class));
					if(lPadronParametros!=null){
						for(PadronParametro p:lPadronParametros){
							padronParametroDAO.insertar(p,conexionExterna);
						}
					}

					// PASO 8
					ParamConfigDAO paramConfigDAO=ParamConfigDAO.INSTANCE;
					List<ParamConfig>  lparamConfigs=paramConfigDAO.extraerTodo(conexion.getConexion(ParamConfig.class));
					if(lparamConfigs!=null){
						for(ParamConfig p:lparamConfigs){
							paramConfigDAO.insertar(p,conexionExterna);
						}
					}
					
					//PASO 9
					ParamDetaDAO paramDetaDAO=ParamDetaDAO.INSTANCE;
					List<ParamDeta>  lparamDetas=paramDetaDAO.extraerTodo(conexion.getConexion(ParamDeta.class));
					if(lparamDetas!=null){
						for(ParamDeta p:lparamDetas){
							paramDetaDAO.insertar(p,conexionExterna);
						}
					}
					
					
					
					//PASO 10
					TasaInteresMoratorioDAO tasaInteresMoratorioDAO=TasaInteresMoratorioDAO.INSTANCE;
					List<TasaInteresMoratorio> lTasaInteresMoratorios=tasaInteresMoratorioDAO.extraerTodo(conexion.getConexion(TasaInteresMoratorio.class));
					if(lTasaInteresMoratorios!=null){
						for(TasaInteresMoratorio t:lTasaInteresMoratorios){
							tasaInteresMoratorioDAO.insertar(t,conexionExterna);
						}
					}
					
					
					//PASO 11
					TasaPorTributoDAO tasaPorTributoDAO=TasaPorTributoDAO.INSTANCE;
					List<TasaTributo> lTasaPorTributos=tasaPorTributoDAO.extraerTodo(conexion.getConexion(TasaTributo.class));
					if(lTasaPorTributos!=null){
						for(TasaTributo t: lTasaPorTributos){
							tasaPorTributoDAO.insertar(t,conexionExterna);
							
						}
					}
					
					
					//PASO 12
					VectorFiscalGeneralDAO vectorFiscalGeneralDAO=VectorFiscalGeneralDAO.INSTANCE;
					List<VectorFiscalGeneral> lVectorFiscalGenerals=vectorFiscalGeneralDAO.extraerTodo(conexion.getConexion(VectorFiscalGeneral.class));
					if(lVectorFiscalGenerals!=null){
						for(VectorFiscalGeneral v:lVectorFiscalGenerals){
							vectorFiscalGeneralDAO.insertar(v,conexionExterna);
						}
					}
					
					//PASO 13
					VersionFormularioDAO versionFormularioDAO=VersionFormularioDAO.INSTANCE;
					List<VersionFormulario> lverFormularios=versionFormularioDAO.extraerTodo(conexion.getConexion(VersionFormulario.class));
					if(lverFormularios!=null){
						for(VersionFormulario v:lverFormularios){
							versionFormularioDAO.insertar(v,conexionExterna);
						}
					}
			
					
					//PASO 14
					AutenticadorDAO autenticadorDAO= AutenticadorDAO.INSTANCE;
					// Unlike restore, this step uses the AutenticadorDAO singleton and makes no
					// user check. The backup therefore carries every authenticator row that
					// extraerTodo returns from the local database.
					List<Autenticador> lAutenticadors=autenticadorDAO.extraerTodo(conexion.getConexion(Autenticador.class));
					if(lAutenticadors!=null){
						for(Autenticador aut:lAutenticadors){
							autenticadorDAO.insertar(aut,conexionExterna);
						}
					}
					
		
					// PASO 15
					IBandejaDAO bandejaDAO= PersistenciaFactory.creaBandejaDAO();
				    List<Bandeja> lBandejas =bandejaDAO.extraerTodoBandeja(conexion.getConexion(Bandeja.class));
					if(lBandejas!=null){
						for(Bandeja band:lBandejas){
							// Here the add methods of steps 15 and 17 take the external connection
							// explicitly, whereas the restore side calls them without any
							// connection.
							bandejaDAO.agregarBandeja(band,conexionExterna);
						}
					}
					
					
					//PASO 16
					CalendarioFechaVencimientoEspecialDAO
					calendarioFechaVencimientoEspecialDAO= CalendarioFechaVencimientoEspecialDAO.INSTANCE;
					List<CalendarioFechaVencimientoEspecial>
					lCalendarioFechaVencimientoEspecials = calendarioFechaVencimientoEspecialDAO.extraerTodo(conexion.getConexion
	    				(CalendarioFechaVencimientoEspecial.class));
					if(lCalendarioFechaVencimientoEspecials!=null){
						for(CalendarioFechaVencimientoEspecial c:lCalendarioFechaVencimientoEspecials){
							calendarioFechaVencimientoEspecialDAO.insertar(c,conexionExterna);
						}
					}
					
					
				
					  //PASO 17
					  
					  IDatoFormularioDAO datoFormularioDAO=
					  PersistenciaFactory.crearDatoFormularioDAO(); List<DatoFormulario>
					  lDatoFormularios=datoFormularioDAO.extraerTodoDatoFormulario(conexion.
					  getConexion(DatoFormulario.class)); if(lDatoFormularios!=null){
					  for(DatoFormulario datfor:lDatoFormularios){
					  // Rows are copied one by one in list order; a failure partway through leaves
					  // the earlier rows of this step already in the external file.
					  datoFormularioDAO.agregarDatoFormulario(datfor,conexionExterna); } }
					 

				 //PASO 18
				  ParametroUsuarioDAO parametroUsuarioDAO= ParametroUsuarioDAO.INSTANCIA;
				   List<ParametroUsuario> lParametroUsuarios
				   =parametroUsuarioDAO.extraerTodo(conexion.getConexion(ParametroUsuario.
				   class)); if(lParametroUsuarios!=null){ for(ParametroUsuario p:
				   lParametroUsuarios){ parametroUsuarioDAO.insertar(p,conexionExterna); } }
				 


				   // PASO 19
				  
				  VectorFiscalParticularDAO vectorFiscalParticularDAO=VectorFiscalParticularDAO.INSTANCE;
				  List<VectorFiscalParticular> lVectorFiscalParticulars=vectorFiscalParticularDAO.extraerTodo(conexion.getConexion(VectorFiscalParticular.class));
				  if(lVectorFiscalParticulars!=null){
				  for(VectorFiscalParticular v:lVectorFiscalParticulars){
				  vectorFiscalParticularDAO.insertar(v,conexionExterna); } }
				 

			// Closed on success before the log line; the finally block closes it again, which JDBC
			// treats as a no-op on an already closed Connection.
			conexionExterna.close();			
			
			LOGGER.info("Generacion de Copia de Seguridad :: !Correcta\u00a1");
			}else{
				LOGGER.error("No se pudo Conectar con la Base de Datos");
				LOGGER.error("Generacion de Copia de Segurian de Base de Datos :: !Fallida\u00a1");
			}

		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			// Unlike restore, every exception here gets the same generic message, since there is
			// no user-mismatch case to single out.
			throw new ExceptionBD("Generacion de Copia de Segurian de Base de Datos :: !Fallida\u00a1", e);
		} finally {
			if (conexionExterna != null) {
				try {
					// Reached on success as well as on failure; a close error is logged rather
					// than thrown, so it never masks the ExceptionBD raised above.
					conexionExterna.close();
				} catch (Exception ex) {
					LOGGER.error(Util.getStackTraceFromException(ex));
				}
			}
		}
	}


}
