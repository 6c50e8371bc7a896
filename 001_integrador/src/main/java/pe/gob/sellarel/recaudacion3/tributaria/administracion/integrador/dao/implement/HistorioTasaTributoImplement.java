/*
 * Persists historic tax-rate records whose arc_contenido holds a JSON array of
 * WSHistoricoTasaTributo, and answers queries by loading every record, parsing every array and
 * filtering the entries in memory. One query keeps entries whose start and end months both equal a
 * given month. Two others pick the entry whose validity window contains a given date, matching tax
 * code and zone, one of them also requiring payment system "2". A null connection is replaced by
 * one obtained for the HistoricoTasaTributo entity, and file, database and JSON syntax failures
 * are all rethrown as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IHistorioTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.HistoricoTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.HistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class HistorioTasaTributoImplement implements Serializable , IHistorioTasaTributoDAO{

	private static final Logger LOGGER = Logger.getLogger(HistorioTasaTributoImplement.class);
	
	/**
	 * Singleton DAO through which every read and write of this class goes.
	 */
	private final HistoricoTasaTributoDAO historicoTasaTributoDAO= HistoricoTasaTributoDAO.INSTANCE;
	
	@Override
	public void registrarActualizar(HistoricoTasaTributo historicoTasaTributo) throws ExceptionBD, ExceptionSinPermiso {
		registrarActualizar(historicoTasaTributo, null);
	}

	@Override
	public void registrarActualizar(HistoricoTasaTributo historicoTasaTributo,Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(connection == null)
				connection = ManejadorConexion.getInstance().getConexion(HistoricoTasaTributo.class);
			
			// The lookup by the passed entity's identity decides between insert and update.
			HistoricoTasaTributo entidadExistente = historicoTasaTributoDAO.buscarPorId(historicoTasaTributo,connection);
			
			if(entidadExistente == null)
			{
				// A new record reuses the caller's object, stamped with the current date and state
				// '1', so the argument is modified.
				entidadExistente = historicoTasaTributo;
				entidadExistente.setFec_registro(new Date());
				entidadExistente.setInd_estado('1');
				historicoTasaTributoDAO.insertar(entidadExistente,connection);
			}else {
				// An existing record only receives the new arc_contenido; its date and state stay
				// as stored.
				entidadExistente.setArc_contenido(historicoTasaTributo.getArc_contenido());
				historicoTasaTributoDAO.actualizar(entidadExistente,connection);
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}

	}

	@Override
	public List<WSHistoricoTasaTributo> encontrarTasaPorFechaInicioFechaFinIgualPeriodo(String periodo) throws ExceptionBD, ExceptionSinPermiso {
		return encontrarTasaPorFechaInicioFechaFinIgualPeriodo(periodo,null);
	}
	
	@Override
	public List<WSHistoricoTasaTributo> encontrarTasaPorFechaInicioFechaFinIgualPeriodo(String periodo,Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(conexion == null)
				conexion = ManejadorConexion.getInstance().getConexion(HistoricoTasaTributo.class);
			
			List<WSHistoricoTasaTributo> listWS_TasaPorTributos = new ArrayList<>();
			
			// All records are loaded and each one's content is parsed on every call; filtering
			// happens only in memory.
			List<HistoricoTasaTributo> listHistoricoTasa = historicoTasaTributoDAO.extraerTodo(conexion);
			
			for(HistoricoTasaTributo tpt : listHistoricoTasa) {
				
				List<WSHistoricoTasaTributo> wshtt = Constantes.MANEJADOR_JSON.fromJson(tpt.getArc_contenido(), new TypeToken<List<WSHistoricoTasaTributo>>(){}.getType());
				
				for(WSHistoricoTasaTributo tt : wshtt) {
					
					// Dates are parsed in MM/YYYY form, so an entry is kept only when its start
					// and end are the same month and that month equals periodo's; an entry ending
					// one month later is excluded.
					if(FechasConversor.MMYYYY_SLASH.convertirFechaToDate(tt.getFechaInicio()).equals(
							FechasConversor.MMYYYY_SLASH.convertirFechaToDate(tt.getFechaFin()))
							&& 
							FechasConversor.MMYYYY_SLASH.convertirFechaToDate(tt.getFechaInicio()).equals(
									FechasConversor.MMYYYY_SLASH.convertirFechaToDate(periodo)))
					{
						listWS_TasaPorTributos.add(tt);
					}
				}
			}
			
			// An empty match list is returned as null, so callers test for null rather than for
			// emptiness.
			if(!listWS_TasaPorTributos.isEmpty())
			{
				return listWS_TasaPorTributos;
			}
			
		} catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
			// JsonSyntaxException from malformed content is wrapped too, so one bad record fails
			// the whole query.
			throw new ExceptionBD(e);
		}
		return null;
	}

	@Override
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributo(String codTributo, String indZona, Date periodo) throws ExceptionBD, ExceptionSinPermiso {
		return extraerHTasaVigentePorTributo(codTributo, indZona, periodo, null);
	}
	
	@Override
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributo(String codTributo, String indZona, Date periodo,Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(HistoricoTasaTributo.class);
			}
			List<WSHistoricoTasaTributo> listWS_TasaPorTributos = new ArrayList<>();
			
			List<HistoricoTasaTributo> listHistoricoTasa = historicoTasaTributoDAO.extraerTodo(conexion);
			
			
			for(HistoricoTasaTributo tpt : listHistoricoTasa) {
				
				List<WSHistoricoTasaTributo> wshtt = Constantes.MANEJADOR_JSON.fromJson(tpt.getArc_contenido(), new TypeToken<List<WSHistoricoTasaTributo>>(){}.getType());
				
				for(WSHistoricoTasaTributo tt : wshtt) {
					
					// The tax code is compared ignoring case and the zone exactly; the validity
					// window is inclusive at both ends, start <= periodo <= end, with start and
					// end stored as strings parsed to Long before conversion.
					if(tt.getHttCodtri().equalsIgnoreCase(codTributo)
							&&
							tt.getHttIndzon().equals(indZona)
							&& 
							(
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate
							(Long.valueOf(tt.getHttFinvit())).before(periodo)
							|| 
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate
							(Long.valueOf(tt.getHttFinvit())).equals(periodo)
							)
							&&
							(
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate
							(Long.valueOf(tt.getHttFfivit())).after(periodo)
							||
							FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate
							(Long.valueOf(tt.getHttFfivit())).equals(periodo)
							)
							)
					{
						listWS_TasaPorTributos.add(tt);
						// The break stops scanning the current record after its first match, but
						// later records are still scanned; the result is the first match overall.
						break;
					}
				}
			}
			
			// With no entry covering periodo for that code and zone, null is returned.
			if (listWS_TasaPorTributos.isEmpty())
				return null;

			return listWS_TasaPorTributos.get(0);

		} catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributoPorcentaje(String indZona, String codTributo, String periodo) throws ExceptionBD, ExceptionSinPermiso {
		return extraerHTasaVigentePorTributoPorcentaje(indZona,codTributo,periodo,null);
	}
	
	@Override
	public WSHistoricoTasaTributo extraerHTasaVigentePorTributoPorcentaje(String indZona, String codTributo, String periodo,Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(HistoricoTasaTributo.class);
			}
			
			List<WSHistoricoTasaTributo> listWS_TasaPorTributos = new ArrayList<>();

			List<HistoricoTasaTributo> listHistoricoTasa = historicoTasaTributoDAO.extraerTodo(conexion);

			// periodo is read as YYYYMM, with characters 0-3 as the year and 4-5 as the month; a
			// string shorter than six characters throws StringIndexOutOfBoundsException, which is
			// not caught here.
			String mesPeriodo = periodo.substring(4, 6);
			String anioPeriodo = periodo.substring(0, 4);

			// The comparison date is the first day of that month, built as "01/MM/YYYY" and parsed
			// with the day-first format.
			Date fecha2 = FechasConversor.DDMMYYYY_SLASH.
						convertirFechaToDate("01/"+
							mesPeriodo
							+"/"+anioPeriodo);

			for (HistoricoTasaTributo tpt : listHistoricoTasa) {

				List<WSHistoricoTasaTributo> wshtt = Constantes.MANEJADOR_JSON.fromJson(tpt.getArc_contenido(),
						new TypeToken<List<WSHistoricoTasaTributo>>() {
						}.getType());

				for (WSHistoricoTasaTributo tt : wshtt) {

					// Same inclusive window test as extraerHTasaVigentePorTributo, plus httSispag
					// must equal "2"; here there is no break, so every match is collected and only
					// the first is returned.
					if (tt.getHttCodtri().equalsIgnoreCase(codTributo) && 
							tt.getHttSispag().equals("2") &&
							tt.getHttIndzon().equals(indZona) && 
							(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(Long.valueOf(tt.getHttFinvit())).
									before(fecha2)
							|| FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(Long.valueOf(tt.getHttFinvit())).
									equals(fecha2))
							&& (FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(Long.valueOf(tt.getHttFfivit())).
									after(fecha2) || 
									FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(Long.valueOf(tt.getHttFfivit())).
									equals(fecha2))) 
					{
						listWS_TasaPorTributos.add(tt);
					}
				}
			}

			if (listWS_TasaPorTributos.isEmpty())
				return null;

			return listWS_TasaPorTributos.get(0);

		} catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
			throw new ExceptionBD(e);
		}
	}
	
	@Override
	public List<HistoricoTasaTributo> extraerTodo() throws ExceptionBD, ExceptionSinPermiso {
		return extraerTodo(null);
	}

	/**
	 * Returns whatever the DAO returns without turning an empty list into null, unlike the query
	 * methods above.
	 */
	@Override
	public List<HistoricoTasaTributo> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			
			if(conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(HistoricoTasaTributo.class);
			}
			
			return historicoTasaTributoDAO.extraerTodo(conexion);
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}
}
