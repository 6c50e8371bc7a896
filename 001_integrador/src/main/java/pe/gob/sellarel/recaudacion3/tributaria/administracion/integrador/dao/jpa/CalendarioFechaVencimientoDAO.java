/*
 * Reads and writes rows of the calendario_vencimiento table as CalendarioVencimiento objects
 * through one shared DAO instance built on the Sentencias SQL-text helpers. Each operation takes a
 * Connection from the caller, builds its SQL, runs it inside try-with-resources and rethrows any
 * failure as ExceptionBD. arc_contenido goes through Util.Encriptar on the way in and
 * Util.Desencriptar on the way out, and fec_registro is turned to and from text with
 * FechasConversor.MMYYYY_SLASH, so rows written here read back through the same pair. No method
 * opens, commits or closes the connection, so transaction handling stays with the caller.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class CalendarioFechaVencimientoDAO extends Sentencias<CalendarioVencimiento> implements Serializable {	

    private static final Logger LOGGER = Logger.getLogger(CalendarioFechaVencimientoDAO.class);

    /**
     * Callers reach every operation through this instance, since the constructor is private.
     */
    public static CalendarioFechaVencimientoDAO INSTANCE = new CalendarioFechaVencimientoDAO();

    /*superclase:"CalendarioVencimiento"*/
    private CalendarioFechaVencimientoDAO() {
        super(new CalendarioVencimiento(0));
    }

    /**
     * Insertar un calendario fecha vencimiento
     * @param elemento
     * @param conexion
     * @throws ExceptionBD
     */
    @Override
    public void insertar(CalendarioVencimiento elemento, Connection conexion) throws ExceptionBD {
            try {
                // The columns are listed as num_cal_venc, arc_contenido, fec_registro, ind_estado,
                // and the bindings below use positions 1 to 4 in that same order, so adding or
                // reordering a column means changing both places.
                String sentencia = getSentenceInsert(
                    "calendario_vencimiento",
                    "num_cal_venc", "arc_contenido", "fec_registro", "ind_estado"
                );
                if (FuncionesGenerales.isDebug) {
                }
                try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                    ps.setInt(1, elemento.getNum_cal_venc());
                    // Content is stored only in its Util.Encriptar form; both read methods undo it
                    // with Util.Desencriptar, so the two calls must stay paired.
                    ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                    // The date is written as the text from FechasConversor.MMYYYY_SLASH, the same
                    // converter the reads use to parse it back.
                    ps.setString(3, FechasConversor.MMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                    // Appending an empty string makes the char a one-character string, for example
                    // 'A' becomes "A"; the reads recover it with charAt(0).
                    ps.setString(4, elemento.getInd_estado()+"");
                    ps.execute();
                }
            } catch (Exception e) {
                // SQL errors and failures in encryption or date conversion all leave as
                // ExceptionBD with the original exception as cause.
                throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
            }
    }

    @Override
    public void eliminar(CalendarioVencimiento elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
	/**
	 * Actualiza un calendario de vencimiento
	 * @param elemento
	 * @param conexion
	 * @throws ExceptionBD 
	 */
	@Override
	public void actualizar(CalendarioVencimiento elemento, Connection conexion) throws ExceptionBD {
		try {
			// Each new value is put in single quotes directly into the SQL text, so the statement
			// has no bind parameters; the key column is not in the SET list and only selects the
			// row.
			SentenciaSet[] sentenciaSets = {
					SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'"+ Util.Encriptar(elemento.getArc_contenido()) +"'"),
					SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL, "'"+FechasConversor.MMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro())+"'"),
					SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'"+elemento.getInd_estado()+"'")
					};
			
			// Only the row whose num_cal_venc equals the element's number changes; if none
			// matches, the statement still runs and nothing is updated.
			String sentencia = getSentenceUpdate(
					"calendario_vencimiento", sentenciaSets,
					SentenciaWhere.getNew("num_cal_venc", ComparadorWhere.IGUAL, elemento.getNum_cal_venc().toString()));

			if (FuncionesGenerales.isDebug) {
			}

			try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
				ps.execute();
			}
		} catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
		}
	}
    
    /**
     * Buscar un calendario de vencimiento por su numero
     * @param calendarioFechaVencimiento
     * @param connection
     * @return
     * @throws ExceptionBD
     */
    /*Se desencripta el campo de tipo archivo 
     * 	 campo:""arc_contenido"*/
    @Override
    public CalendarioVencimiento buscarPorId(CalendarioVencimiento calendarioFechaVencimiento, Connection connection) throws ExceptionBD {
        try {
            // Stays null when no row matches, and that null is what the caller gets back.
            CalendarioVencimiento cfv = null;
            String sentencia = getSentenceSelect(
                "calendario_vencimiento",
                SentenciaWhere.getNew("num_cal_venc", ComparadorWhere.IGUAL, calendarioFechaVencimiento.getNum_cal_venc().toString())
            );
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // The break after building the object means only the first matching row is
                    // used.
                    while (rs.next()) {
                    	// ind_estado is read with charAt(0), so a null or empty column value fails
                    	// here and reaches the caller as ExceptionBD.
                    	cfv = new CalendarioVencimiento(
                                rs.getInt("num_cal_venc"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.MMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0)
                            );
                        break;
                    }
                }
            }
            return cfv;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Extraer entidades 
     * @param conexion
     * @return
     * @throws ExceptionBD 
     */
    /*Se desencripta el campo de tipo archivo 
	 * campo:""arc_contenido"*/
	@Override
	public List<CalendarioVencimiento> extraerTodo(Connection conexion) throws ExceptionBD {
		try {
			List<CalendarioVencimiento> listCalendarioFechaVencimiento = new ArrayList<>();
			String sentencia = getSentenceSelect("calendario_vencimiento");

			if (FuncionesGenerales.isDebug) {
			}

			try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
				try (ResultSet result = sqlQuery.executeQuery()) {
					while (result.next()) {
						// Each row is decrypted and its date parsed as it is read; one row that
						// fails conversion aborts the whole call.
						listCalendarioFechaVencimiento.add(new CalendarioVencimiento(
								result.getInt("num_cal_venc"),
								Util.Desencriptar(result.getString("arc_contenido")),
								FechasConversor.MMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
								result.getString("ind_estado").charAt(0)));
					}
				}
			}
			// An empty table gives null rather than an empty list, so callers must check for null
			// before iterating.
			if (!listCalendarioFechaVencimiento.isEmpty())
				return listCalendarioFechaVencimiento;
			return null;
		} catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
		}
	}
}
