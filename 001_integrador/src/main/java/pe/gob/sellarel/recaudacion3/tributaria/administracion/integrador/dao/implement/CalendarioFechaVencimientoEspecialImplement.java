/*
 * Keeps special due-date calendars whose arc_contenido holds a JSON array of
 * WSCalendarioVencimientoEspecial entries. registrarActualizar inserts the calendar when its id is
 * not found and otherwise replaces only the stored content. extraerFechaVecimientoEspecial returns
 * the row with the highest num_cal_ven_esp. The lookup methods scan every row's content for the
 * entry matching a taxpayer number, tax code and period. Connection handling follows the usual
 * pattern: null means fetch one for this model from ManejadorConexion.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.CalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class CalendarioFechaVencimientoEspecialImplement implements
		Serializable, ICalendarioFechaVencimientoEspecialDAO {

	private static final long serialVersionUID = 1L;
	private final CalendarioFechaVencimientoEspecialDAO calendarioFechaVencimientoEspecialDAO = CalendarioFechaVencimientoEspecialDAO.INSTANCE;

	@Override
	public void registrarActualizar(
			CalendarioFechaVencimientoEspecial calendarioFechaVencimientoEspecial)
			throws ExceptionBD, ExceptionSinPermiso {
		registrarActualizar(calendarioFechaVencimientoEspecial, null);

	}

	@Override
	public void registrarActualizar(
			CalendarioFechaVencimientoEspecial calendarioFechaVencimientoEspecial,
			Connection connection) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (connection == null) {
				connection = ManejadorConexion.getInstance().getConexion(
						CalendarioFechaVencimientoEspecial.class);
			}
			// Whether to insert or update depends only on whether a row with the argument's id
			// exists.
			CalendarioFechaVencimientoEspecial elementoExistente = calendarioFechaVencimientoEspecialDAO
					.buscarPorId(calendarioFechaVencimientoEspecial,connection);
			if(elementoExistente==null){
				// For a new row the caller's own object is stamped with the current date and state
				// '1', so the caller sees those fields change.
				elementoExistente = calendarioFechaVencimientoEspecial;
				elementoExistente.setFec_registro(new Date());
				elementoExistente.setInd_estado('1');
				calendarioFechaVencimientoEspecialDAO.insertar(elementoExistente, connection);
			}else {
				// For an existing row only arc_contenido is taken from the argument; the stored
				// date, state and other fields are kept.
				elementoExistente.setArc_contenido(calendarioFechaVencimientoEspecial.getArc_contenido());
				calendarioFechaVencimientoEspecialDAO.actualizar(elementoExistente, connection);
			}
			
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}

	}

	@Override
	public CalendarioFechaVencimientoEspecial extraerFechaVecimientoEspecial()
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(CalendarioFechaVencimientoEspecial.class);
			List<CalendarioFechaVencimientoEspecial> l = calendarioFechaVencimientoEspecialDAO
					.extraerTodo(funcionBD);
			// A null or empty table gives null.
			if (l == null || l.isEmpty()) {
				return null;
			}
			// The search starts at 1, so it finds the largest id above 1. For ids 3, 7 and 5 it
			// picks 7; if every id is 1 or lower it asks for id 1. The row is then re-read with
			// buscarPorId rather than taken from the list.
			Integer id = 1;
			for (CalendarioFechaVencimientoEspecial e : l) {
				if (e.getNum_cal_ven_esp() > id) {
					id = e.getNum_cal_ven_esp();
				}
			}
			return calendarioFechaVencimientoEspecialDAO
					.buscarPorId(
							new CalendarioFechaVencimientoEspecial(id),
							funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public WSCalendarioVencimientoEspecial extraerFechaVecimientoEspecialCasteado(
			String numRuc, String codigoTributo, Integer periodo)
			throws ExceptionBD, ExceptionSinPermiso {
		return extraerFechaVecimientoEspecialCasteado(numRuc, codigoTributo,
				periodo, null);
	}

	@Override
	public WSCalendarioVencimientoEspecial extraerFechaVecimientoEspecialCasteado(
			String numRuc, String codigoTributo, Integer periodo,
			Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
		try {
			if (conexion == null) {
				conexion = ManejadorConexion.getInstance().getConexion(
						CalendarioFechaVencimientoEspecial.class);
			}
			// Collects matches from all rows, in row order and then entry order.
			List<WSCalendarioVencimientoEspecial> listWS_CalendarioVencimientoEspecials = new ArrayList<WSCalendarioVencimientoEspecial>();
			List<CalendarioFechaVencimientoEspecial> listCalendarioFechaVencimientoEspecials = calendarioFechaVencimientoEspecialDAO
					.extraerTodo(conexion);
			// Only a null table returns here; an empty one falls through to the empty-result check
			// below.
			if (listCalendarioFechaVencimientoEspecials == null){
				return null;
			}
			for (CalendarioFechaVencimientoEspecial cve : listCalendarioFechaVencimientoEspecials) {
				// Each row's content is parsed as a list of calendar entries.
				List<WSCalendarioVencimientoEspecial> listcve = Constantes.MANEJADOR_JSON
						.fromJson(cve.getArc_contenido(),
								new TypeToken<List<WSCalendarioVencimientoEspecial>>() {
								}.getType());
				// All three fields must be equal. The period is compared as text through
				// String.valueOf, so 202301 matches "202301", and a null periodo becomes "null".
				listcve.stream()
				.filter(list_CalendarioVencimientoEspecial -> list_CalendarioVencimientoEspecial.getVesNumruc().equals(numRuc) && 
						list_CalendarioVencimientoEspecial.getVesPerpag().equals(String.valueOf(periodo)) && list_CalendarioVencimientoEspecial.getVesCodtri().equals(codigoTributo))
				.forEach(list_CalendarioVencimientoEspecial -> listWS_CalendarioVencimientoEspecials
						.add(list_CalendarioVencimientoEspecial));
			}
			if (listWS_CalendarioVencimientoEspecials.isEmpty()){
				return null;
			}
			// When several entries match, only the first collected one is returned.
			return listWS_CalendarioVencimientoEspecials.get(0);
		} catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
			// Gson parse errors from the content are wrapped in ExceptionBD too, along with the
			// DAO and connection exceptions.
			throw new ExceptionBD(e);
		}
	}

}
