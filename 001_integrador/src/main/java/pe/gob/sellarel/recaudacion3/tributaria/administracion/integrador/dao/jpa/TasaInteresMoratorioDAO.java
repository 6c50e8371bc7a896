/*
 * Reads and writes rows of the tasa_interes_moratorio table as TasaInteresMoratorio entities
 * through one shared instance. It works on a JDBC connection that the caller supplies and never
 * closes it. SQL text comes from the inherited Sentencias builders. The arc_contenido column goes
 * through Util.Encriptar on write and Util.Desencriptar on read, and fec_registro is turned to and
 * from text with FechasConversor.DDMMYYYY_SLASH, so reads and writes must keep using the same
 * pair. Failures in the lookup, insert, update and full-read methods are rethrown as ExceptionBD
 * with a message from getLoggerFallido.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaInteresMoratorio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class TasaInteresMoratorioDAO extends Sentencias<TasaInteresMoratorio> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(TasaInteresMoratorioDAO.class);
    /**
     * Shared instance. The constructor is private, so callers reach the DAO through this field.
     */
    public static TasaInteresMoratorioDAO INSTANCE = new TasaInteresMoratorioDAO();

    private TasaInteresMoratorioDAO() {
        super(new TasaInteresMoratorio(0));
    }

    /**
     * Looks up one row by num_tas_int_morat, and that id is the only field read from the argument.
     * Returns null when no row matches, and maps only the first row if several match.
     */
    @Override
    public TasaInteresMoratorio buscarPorId(TasaInteresMoratorio tasaInteresMoratorio, Connection connection) throws ExceptionBD {
        try {
            TasaInteresMoratorio elementoExistente = null;
            final String sentencia = this.getSentenceSelect("tasa_interes_moratorio",
                    SentenciaWhere.getNew("num_tas_int_morat", ComparadorWhere.IGUAL, tasaInteresMoratorio.getNum_tas_int_morat().toString()));
            if (FuncionesGenerales.isDebug) {

            }
            // The statement and result set are closed by try-with-resources, while the connection
            // stays open for the caller.
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Rebuilds the entity from the id, the decrypted content, the parsed date
                        // and the first character of ind_estado. An empty ind_estado makes
                        // charAt(0) throw, and the catch below turns that into ExceptionBD.
                        elementoExistente = new TasaInteresMoratorio(rs.getInt("num_tas_int_morat"), Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")), rs.getString("ind_estado").charAt(0));
                    }
                }
            }
            return elementoExistente;
        } catch (Exception e) {
            // A null id, a date or decryption error and any SQL error all end here, with the
            // original exception kept as the cause.
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Inserts all four columns. Setter indexes 1 to 4 follow the column order given to
     * getSentenceInsert, so the two lists must change together.
     */
    @Override
    public void insertar(TasaInteresMoratorio elemento, Connection conexion) throws ExceptionBD {
        try {
            final String sentencia = this.getSentenceInsert("tasa_interes_moratorio", "num_tas_int_morat", "arc_contenido", "fec_registro", "ind_estado");
            if (FuncionesGenerales.isDebug) {

            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.setInt(1, elemento.getNum_tas_int_morat());
                // Content is stored encrypted, matching the Desencriptar call used when reading it
                // back.
                ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // The state char is written as a one-character string, which is why readers take
                // charAt(0).
                ps.setString(4, elemento.getInd_estado() + "");
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(TasaInteresMoratorio elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Rewrites the content, date and state of the row whose num_tas_int_morat equals the entity's
     * id, and leaves the id itself unchanged. Each value is wrapped in single quotes and placed
     * into the statement text, so the statement runs without bound parameters.
     */
    @Override
    public void actualizar(TasaInteresMoratorio elemento, Connection conexion) throws ExceptionBD {
        try {
            final SentenciaSet[] sentenciaSet = {
                SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL,
                        "'" + FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()) + "'"),
                SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'" + elemento.getInd_estado() + "'")
            };
            final String sentencia = this.getSentenceUpdate("tasa_interes_moratorio", sentenciaSet,
                    SentenciaWhere.getNew("num_tas_int_morat", ComparadorWhere.IGUAL, "" + elemento.getNum_tas_int_morat()));
            if (FuncionesGenerales.isDebug) {

            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Maps every row of the table in result-set order. Returns null rather than an empty list when
     * the table has no rows, so callers must check for null before iterating.
     */
    @Override
    public List<TasaInteresMoratorio> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            final List<TasaInteresMoratorio> listTasaInteresMoratorio = new ArrayList<>();
            final String sentencia = this.getSentenceSelect("tasa_interes_moratorio");
            if (FuncionesGenerales.isDebug) {

            }
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia); ResultSet result = sqlQuery.executeQuery();) {
                while (result.next()) {
                    listTasaInteresMoratorio.add(new TasaInteresMoratorio(result.getInt("num_tas_int_morat"),
                            Util.Desencriptar(result.getString("arc_contenido")),
                            FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")), result.getString("ind_estado").charAt(0)));
                }
            }
            if (!listTasaInteresMoratorio.isEmpty()) {
                return listTasaInteresMoratorio;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

}
