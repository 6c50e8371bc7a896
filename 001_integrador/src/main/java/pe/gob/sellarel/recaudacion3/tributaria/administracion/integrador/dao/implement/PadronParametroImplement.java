/*
 * Reads and writes padron parameter rows through the shared PadronParametroDAO singleton, where
 * each row's arc_contenido holds a JSON array of parameter entries. Every public operation has an
 * overload that takes a Connection. The shorter forms pass null, and a null connection is replaced
 * by one that ManejadorConexion hands out for the PadronParametro class. The lookups load every
 * row with extraerTodo, parse each row's content into WSPadronParametro entries, scan them in list
 * order and return the first hit. DAO and file errors are rewrapped as ExceptionBD, and
 * registrarActualizar inserts or updates depending on what buscarPorId finds.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IPadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.PadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.PadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class PadronParametroImplement implements Serializable, IPadronParametroDAO {

	/**
	 * Shared DAO singleton; every method in the class routes its database work through it, and the
	 * implementation holds no other state of its own.
	 */
	private final PadronParametroDAO padronParametroDAO = PadronParametroDAO.INSTANCE;

	@Override
	public void registrarActualizar(PadronParametro padronParametro) throws ExceptionBD, ExceptionSinPermiso {
		this.registrarActualizar(padronParametro, null);
		
	}
	
	@Override
	public void registrarActualizar(PadronParametro padronParametro, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if (connection == null) {
				
				connection = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
				
			}
			
			// Asks the DAO for a stored counterpart of the given entity; whether one comes back
			// decides between insert and update.
			PadronParametro elementoExistente = this.padronParametroDAO.buscarPorId(padronParametro, connection);
			
			if (elementoExistente == null) {
				
				// On insert the caller's own object is stamped with the current date and status
				// '1' and then stored, so the caller sees these fields change.
				elementoExistente = padronParametro;
				elementoExistente.setFec_registro(new Date());
				elementoExistente.setInd_estado('1');
						
				this.padronParametroDAO.insertar(elementoExistente, connection);	
				
			} else {
				
				// On update only arc_contenido is copied from the argument; the stored row keeps
				// its registration date, status and other fields, whatever the argument carries.
				elementoExistente.setArc_contenido(padronParametro.getArc_contenido());				
				
				this.padronParametroDAO.actualizar(elementoExistente, connection);
				
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			
			// Both caught types become a new ExceptionBD, so an ExceptionBD from the DAO arrives
			// nested one level deeper; ExceptionSinPermiso is not caught and passes through.
			throw new ExceptionBD(e);
		}
	}

	@Override
	public WSPadronParametro extraerPadronParametroPorNumeroYArgumento(String numero, String argumento) throws ExceptionBD, ExceptionSinPermiso {
		
		return this.extraerPadronParametroPorNumeroYArgumento(numero, argumento, null);
	}

	/**
	 * Each row's arc_contenido is parsed in order as a JSON list of entries, and number and argument are
	 * compared ignoring case. A null numero or argumento, or an entry lacking either field, throws
	 * NullPointerException, which is not wrapped. Returns the first match, or null when nothing matches.
	 */
	@Override
	public WSPadronParametro extraerPadronParametroPorNumeroYArgumento(String numero, String argumento, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
	            conexion = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
	        }
			List<PadronParametro> listPadronParametros = padronParametroDAO.extraerTodo(conexion);
			
			// An absent or empty table yields null rather than an exception.
			if (listPadronParametros == null || listPadronParametros.isEmpty()) {
                return null;
            }			
			
			WSPadronParametro wspp = null;
			
			for (PadronParametro pp : listPadronParametros) {
				
				// Each row is parsed in full before its entries are scanned; malformed JSON throws
				// JsonSyntaxException, which the catch below turns into ExceptionBD.
				List<WSPadronParametro> lwspp = Constantes.MANEJADOR_JSON.fromJson(pp.getArc_contenido(),
						new TypeToken<List<WSPadronParametro>>() {
						}.getType());
				
				for (WSPadronParametro wpp : lwspp) {					
				
					if (wpp.getT01Numero().compareToIgnoreCase(numero) == 0 && wpp.getT01Argumento().compareToIgnoreCase(argumento) == 0) {
						
						// The first match across all rows is returned and later rows are not parsed.
						return wpp;						
						
					}
				}
			}
			
			// Reached only when no entry in any row matched, so the result is null.
			return wspp;
			
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e)  {
            throw new ExceptionBD(e);
        }
		
	}
	
	@Override
	public String extraerPadronParametroPorCodTipCas(String codigoFormulario, String casilla) throws ExceptionBD, ExceptionSinPermiso {
		
		return this.extraerPadronParametroPorCodTipCas(codigoFormulario, casilla, null);
	}

	@Override
	public String extraerPadronParametroPorCodTipCas(String codigoFormulario, String casilla, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
	            conexion = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
	        }
			List<PadronParametro> listPadronParametros = padronParametroDAO.extraerTodo(conexion);
			
			if (listPadronParametros == null || listPadronParametros.isEmpty()) {
                return null;
            }
			
			for (PadronParametro pp : listPadronParametros) {
				
				List<WSPadronParametro> lwspp = Constantes.MANEJADOR_JSON.fromJson(pp.getArc_contenido(),
						new TypeToken<List<WSPadronParametro>>() {
						}.getType());
				
				for (WSPadronParametro wpp : lwspp) {					
				
					// Only entries whose number equals "140" ignoring case and whose tipo is 'D'
					// qualify. Their argument must also pass Util.filtrarArgumento twice: once
					// against codigoFormulario with bounds 0 and 4, and once against casilla with
					// bounds 4 and 7.
					if (wpp.getT01Numero().compareToIgnoreCase("140") == 0 && wpp.getT01Tipo() == 'D' && Util.filtrarArgumento(wpp.getT01Argumento(), codigoFormulario, 0, 4) && Util.filtrarArgumento(wpp.getT01Argumento(), casilla, 4, 7)) {
						
						// The answer is what Util.subString picks from t01Funcion with bounds 9
						// and 11; nothing else of the entry is returned.
						String resultado = Util.subString(wpp.getT01Funcion(), 9, 11);						
						
						return resultado;						
						
					}
					
				}
				
			}
			
			// No matching entry in any row gives null, the same result as an empty table, so
			// callers cannot tell the two apart.
			return null;
			
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e)  {
            throw new ExceptionBD(e);
        }
		
	}

	@Override
	public List<WSPadronParametro> extraerTodo() throws ExceptionBD, ExceptionSinPermiso {
		
		return this.extraerTodo(null);
	}
	
	@Override
	public List<WSPadronParametro> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
	            conexion = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
	        }
			List<PadronParametro> listPadronParametros = padronParametroDAO.extraerTodo(conexion);
			
			if (listPadronParametros == null || listPadronParametros.isEmpty()) {
                return null;
            }
						
			// Unlike the search methods, only the first row's content is parsed and returned.
			// Later rows are ignored, so with two rows only the entries of the row listed first
			// come back.
			List<WSPadronParametro> lwspp = Constantes.MANEJADOR_JSON.fromJson(listPadronParametros.get(0).getArc_contenido(),
					new TypeToken<List<WSPadronParametro>>() {
					}.getType());
							
			return lwspp;
						
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e)  {
            throw new ExceptionBD(e);
        }
		
	}

	@Override
	public String extraerPadronParametroPorIndZon(String codTabla, String ubigeo) throws ExceptionBD, ExceptionSinPermiso {
		return  this.extraerPadronParametroPorIndZon(codTabla, ubigeo, null);
	}

	@Override
	public String extraerPadronParametroPorIndZon(String codTabla, String ubigeo, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
	            conexion = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
	        }
			List<PadronParametro> listPadronParametros = padronParametroDAO.extraerTodo(conexion);
			
			if (listPadronParametros == null || listPadronParametros.isEmpty()) {
                return null;
            }			
			
			for (PadronParametro pp : listPadronParametros) {
				
				List<WSPadronParametro> lwspp = Constantes.MANEJADOR_JSON.fromJson(pp.getArc_contenido(),
						new TypeToken<List<WSPadronParametro>>() {
						}.getType());
				
				for (WSPadronParametro wpp : lwspp) {					
				
					// Here the table number comes from codTabla instead of a fixed value, and
					// ubigeo must equal the whole argument, ignoring case.
					if (wpp.getT01Numero().compareToIgnoreCase(codTabla) == 0 && wpp.getT01Tipo() == 'D' && wpp.getT01Argumento().compareToIgnoreCase(ubigeo) == 0) {
						
						// Returns what Util.subString takes from t01Funcion with bounds 59 and 60.
						String resultado = Util.subString(wpp.getT01Funcion(), 59, 60);						
						
						return resultado;						
						
					}
				}
			}
			
			return null;
			
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e)  {
            throw new ExceptionBD(e);
        }
		
	}

	@Override
	public List<PadronParametro> extraerTodoPadronParametro() throws ExceptionBD, ExceptionSinPermiso {
		
		return this.extraerTodoPadronParametro(null);
	}

	@Override
	public List<PadronParametro> extraerTodoPadronParametro(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		
		try {
			if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(PadronParametro.class);
            }
			
			// Unlike the other reads, the DAO list is returned untouched, so an empty table comes
			// back in whatever form the DAO gives it.
			return this.padronParametroDAO.extraerTodo(conexion);
			
		} catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
		
	}	
}
