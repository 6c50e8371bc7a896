/*
 * Maps rows of the padron_parametro table to PadronParametro objects and back, using one shared
 * DAO on a Connection the caller supplies; only the statements and result sets opened here are
 * closed here. The SQL text is built by the Sentencias helpers. On the way in, arc_contenido goes
 * through Util.Encriptar and fec_registro through
 * FechasConversor.DDMMYYYY_SLASH.convertirFechaToString. Reads apply Util.Desencriptar and
 * convertirFechaToDate, in mirror order. Inside buscarPorId, insertar, actualizar and extraerTodo,
 * any exception, checked or not, reaches the caller wrapped in ExceptionBD with a getLoggerFallido
 * message.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.PadronParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class PadronParametroDAO extends Sentencias<PadronParametro> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(PadronParametroDAO.class);
    /**
     * The private constructor makes this field the only way to get the DAO.
     */
    public static final PadronParametroDAO INSTANCE = new PadronParametroDAO();

    private PadronParametroDAO() {
        super(new PadronParametro(0));
    }

    @Override
    public PadronParametro buscarPorId(PadronParametro padronParametro, Connection connection) throws ExceptionBD {

        try {
            PadronParametro entidadExistente = null;
            // The key is turned into SQL text with toString, so a null num_pad_parametro throws
            // NullPointerException, which the catch below rethrows as ExceptionBD.
            String sentencia = getSentenceSelect("padron_parametro",
                    SentenciaWhere.getNew("num_pad_parametro", ComparadorWhere.IGUAL, padronParametro.getNum_pad_parametro().toString()));
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement ps = connection.prepareStatement(sentencia);) {
                try (ResultSet rs = ps.executeQuery();) {
                    // Only the first matching row is read; when no row matches, entidadExistente
                    // stays null and null is returned.
                    if (rs.next()) {
                        // charAt(0) keeps only the first character of ind_estado, so a null or
                        // empty column value throws and surfaces as ExceptionBD.
                        entidadExistente = new PadronParametro(rs.getInt("num_pad_parametro"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0));
                    }
                }
            }

            return entidadExistente;

        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public void insertar(PadronParametro elemento, Connection conexion) throws ExceptionBD {

        try {
            // The column order given here sets the bind positions used below: 1 key, 2
            // arc_contenido, 3 fec_registro, 4 ind_estado.
            String sentencia = getSentenceInsert("padron_parametro", "num_pad_parametro", "arc_contenido", "fec_registro", "ind_estado");
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement ps = conexion.prepareStatement(sentencia);) {

                // setInt unboxes the key, so a null num_pad_parametro fails here and is wrapped as
                // ExceptionBD.
                ps.setInt(1, elemento.getNum_pad_parametro());
                ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // Appending an empty string turns the char into a one-character string, for
                // example 'X' becomes "X".
                ps.setString(4, elemento.getInd_estado() + "");

                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(PadronParametro elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void actualizar(PadronParametro elemento, Connection conexion) throws ExceptionBD {

        try {

            // Each value is wrapped in single quotes and written straight into the SQL text, so
            // the statement runs with no bound parameters. The key column is not in the SET list,
            // so it never changes.
            SentenciaSet[] sentenciaSets = new SentenciaSet[]{
                SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL, "'" + FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()) + "'"),
                SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'" + elemento.getInd_estado() + "'")
            };
            String sentencia = getSentenceUpdate("padron_parametro",
                    sentenciaSets, SentenciaWhere.getNew("num_pad_parametro", ComparadorWhere.IGUAL, elemento.getNum_pad_parametro().toString()));
            
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement ps = conexion.prepareStatement(sentencia);) {
                ps.execute();
            }

        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public List<PadronParametro> extraerTodo(Connection conexion) throws ExceptionBD {

        try {
            List<PadronParametro> listPadronParametro = new ArrayList<>();
            String sentencia = getSentenceSelect("padron_parametro");
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia);) {
                try (ResultSet result = sqlQuery.executeQuery();) {
                    while (result.next()) {
                        listPadronParametro.add(
                                new PadronParametro(
                                        result.getInt("num_pad_parametro"),
                                        Util.Desencriptar(result.getString("arc_contenido")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                        result.getString("ind_estado").charAt(0))
                        );
                    }
                }
            }
            // When the table has no rows this returns null, not an empty list, so callers must
            // check for null before iterating.
            if (!listPadronParametro.isEmpty()) {
                return listPadronParametro;
            } else {
                return null;
            }

        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
}
