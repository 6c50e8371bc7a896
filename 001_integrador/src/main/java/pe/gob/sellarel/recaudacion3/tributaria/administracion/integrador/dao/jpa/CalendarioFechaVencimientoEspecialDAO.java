/*
 * Reads and writes rows of the calendario_vencimiento_especial table as
 * CalendarioFechaVencimientoEspecial objects, following the same pattern as the plain calendar DAO
 * but keyed by num_cal_ven_esp. Callers use the single INSTANCE and pass their own Connection;
 * every method builds SQL text through the Sentencias helpers, executes it and converts any
 * exception into ExceptionBD. The stored content is encrypted with Util.Encriptar before any write
 * and decrypted with Util.Desencriptar after any read. Dates are written and parsed only with
 * FechasConversor.YYYYMMDD_GUION, so rows must hold text in that converter's form to be read back.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class CalendarioFechaVencimientoEspecialDAO extends Sentencias<CalendarioFechaVencimientoEspecial> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(CalendarioFechaVencimientoEspecialDAO.class);

    /**
     * The private constructor leaves this field as the only way to obtain the DAO.
     */
    public static CalendarioFechaVencimientoEspecialDAO INSTANCE = new CalendarioFechaVencimientoEspecialDAO();

    /*superclase:"CalendarioFechaVencimientoEspecial"*/
    private CalendarioFechaVencimientoEspecialDAO() {
        super(new CalendarioFechaVencimientoEspecial(0));
    }
    
    /**
     * Buscar Calendario fecha Vencimiento Especial
     * @param calendarioFechaVencimientoEspecial
     * @param connection
     * @return
     * @throws ExceptionBD
     */
    /*Se desencripta el campo de tipo archivo 
	 * campo:""arc_contenido"*/
    @Override
    public CalendarioFechaVencimientoEspecial buscarPorId(CalendarioFechaVencimientoEspecial calendarioFechaVencimientoEspecial, Connection connection) throws ExceptionBD {
        try {
        	CalendarioFechaVencimientoEspecial cfve = null;
            // The lookup key is the element's num_cal_ven_esp turned to text with toString, so a
            // null number fails here and becomes ExceptionBD.
            String sentencia = getSentenceSelect(
                "calendario_vencimiento_especial",
                SentenciaWhere.getNew("num_cal_ven_esp", ComparadorWhere.IGUAL, calendarioFechaVencimientoEspecial.getNum_cal_ven_esp().toString())
            );
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // The loop ends after its first pass because of the break, so with several
                    // matching rows only the first returned one is used.
                    while (rs.next()) {
                    	// A null or empty ind_estado makes charAt(0) throw, which is reported as
                    	// ExceptionBD rather than giving a partial object.
                    	cfve = new CalendarioFechaVencimientoEspecial(
                                rs.getInt("num_cal_ven_esp"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0)
                            );
                        break;
                    }
                }
            }
            // Null here means no row had the requested number.
            return cfve;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    
    /**
     * Insertar Calendario fecha Vencimiento Especial
     * @param elemento
     * @param conexion
     * @throws ExceptionBD
     */
    @Override
    public void insertar(CalendarioFechaVencimientoEspecial elemento, Connection conexion) throws ExceptionBD {
            try {
                // The four column names are passed in the order that the setXxx calls below fill
                // positions 1 to 4.
                String sentencia = getSentenceInsert(
                    "calendario_vencimiento_especial",
                    "num_cal_ven_esp", "arc_contenido", "fec_registro", "ind_estado"
                );
                if (FuncionesGenerales.isDebug) {
                }
                try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                    // The number is unboxed for setInt, so a null number stops the insert before
                    // execution.
                    ps.setInt(1, elemento.getNum_cal_ven_esp());
                    // Only the encrypted form of the content reaches the table; buscarPorId and
                    // extraerTodo decrypt it on read.
                    ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                    
                    // The date must be converted with the same YYYYMMDD_GUION converter used when
                    // reading, or the stored text will not parse back.
                    ps.setString(3, FechasConversor.YYYYMMDD_GUION.convertirFechaToString(elemento.getFec_registro()));
                    
                    // The state char becomes a one-character string, for example 'I' is stored as
                    // "I".
                    ps.setString(4, elemento.getInd_estado()+"");
                    ps.execute();
                }
            } catch (Exception e) {
                // The original exception is kept as cause, so the underlying SQL or conversion
                // error stays visible.
                throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
            }
    	}

    @Override
    public void eliminar(CalendarioFechaVencimientoEspecial elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }
	/**
	 * Actualiza un calendario de vencimiento especial
	 * @param elemento
	 * @param conexion
	 * @throws ExceptionBD 
	 */
	@Override
	public void actualizar(CalendarioFechaVencimientoEspecial elemento, Connection conexion) throws ExceptionBD {
		try {
			// Values are quoted by hand and written into the SQL text instead of bound as
			// parameters; num_cal_ven_esp is never in the SET list, so the key cannot change
			// through this method.
			SentenciaSet[] sentenciaSets = {
					SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'"+ Util.Encriptar(elemento.getArc_contenido()) +"'"),
					SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL, "'"+FechasConversor.YYYYMMDD_GUION.convertirFechaToString(elemento.getFec_registro())+"'"),
					SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'"+elemento.getInd_estado()+"'")
					};
			
			// The WHERE clause matches num_cal_ven_esp for equality, so at most the rows with that
			// number are rewritten and a missing number updates nothing without error.
			String sentencia = getSentenceUpdate(
					"calendario_vencimiento_especial", sentenciaSets,
					SentenciaWhere.getNew("num_cal_ven_esp", ComparadorWhere.IGUAL, elemento.getNum_cal_ven_esp().toString()));

			if (FuncionesGenerales.isDebug) {
			}

			// No parameters are set before execute, since every value is already in the SQL text.
			try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
				ps.execute();
			}
		} catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
		}
	}
    
    /**
     * Extraer todos los datos de la base de datos
     * @param conexion
     * @return
     * @throws ExceptionBD
     */
    /*Se desencripta el campo de tipo archivo 
	 * campo:""arc_contenido"*/
	@Override
	public List<CalendarioFechaVencimientoEspecial> extraerTodo(Connection conexion) throws ExceptionBD {
		try {
			List<CalendarioFechaVencimientoEspecial> listCalendarioFechaVencimiento = new ArrayList<>();
			String sentencia = getSentenceSelect("calendario_vencimiento_especial");

			if (FuncionesGenerales.isDebug) {
			}

			try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
				try (ResultSet result = sqlQuery.executeQuery()) {
					while (result.next()) {
						// Every row is decrypted and its date parsed while reading, so one bad row
						// ends the whole call with ExceptionBD.
						listCalendarioFechaVencimiento.add(new CalendarioFechaVencimientoEspecial(
								result.getInt("num_cal_ven_esp"),
								Util.Desencriptar(result.getString("arc_contenido")),
								FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(result.getString("fec_registro")),
								result.getString("ind_estado").charAt(0)));
					}
				}
			}
			// An empty table returns null, not an empty list; code iterating the result must
			// handle null.
			if (!listCalendarioFechaVencimiento.isEmpty())
				return listCalendarioFechaVencimiento;
			return null;
		} catch (Exception e) {
			// Failures here use the same "Buscando" message as buscarPorId, so the cause chain is
			// what tells the two apart.
			throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
		}
	}
}
