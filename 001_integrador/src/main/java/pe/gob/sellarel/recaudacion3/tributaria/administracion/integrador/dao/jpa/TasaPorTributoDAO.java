/*
 * Keeps TasaTributo entities in the tasa_tributo table through one shared instance, using a JDBC
 * connection that the caller opens and closes. Statements are built by the inherited Sentencias
 * helpers. arc_contenido goes through Util.Encriptar before writing and Util.Desencriptar after
 * reading, and fec_registro is converted to and from text by FechasConversor.DDMMYYYY_SLASH. The
 * lookup, insert, update and full-read methods wrap any failure in ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class TasaPorTributoDAO extends Sentencias<TasaTributo> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(TasaPorTributoDAO.class);
    /**
     * Single shared instance, and the private constructor below keeps other code from creating
     * more.
     */
    public static final TasaPorTributoDAO INSTANCE = new TasaPorTributoDAO();

    private TasaPorTributoDAO() {
        super(new TasaTributo(0));
    }

    /**
     * Finds the row whose num_tasa_tributo equals the argument's id, the only field read from the
     * argument. Returns null when nothing matches and maps just the first row otherwise.
     */
    @Override
    public TasaTributo buscarPorId(TasaTributo tasaPorTributo, Connection connection) throws ExceptionBD {
        try {
            TasaTributo entidadExistente = null;
            final String sentencia = this.getSentenceSelect("tasa_tributo",
                    SentenciaWhere.getNew("num_tasa_tributo", ComparadorWhere.IGUAL, tasaPorTributo.getNum_tasa_tributo().toString()));
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    if (rs.next()) {
                        // Builds the entity from the row. charAt(0) on an empty ind_estado throws,
                        // and that error reaches the catch below like any other.
                        entidadExistente = new TasaTributo(rs.getInt("num_tasa_tributo"), Util.Desencriptar(rs.getString("arc_contenido")),
                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")), rs.getString("ind_estado").charAt(0));
                    }
                }
            }
            return entidadExistente;
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Writes a new row with positional parameters, whose indexes 1 to 4 must stay in the column
     * order passed to getSentenceInsert.
     */
    @Override
    public void insertar(TasaTributo elemento, Connection conexion) throws ExceptionBD {
        try {
            final String sentencia = this.getSentenceInsert("tasa_tributo", "num_tasa_tributo", "arc_contenido", "fec_registro", "ind_estado");
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.setInt(1, elemento.getNum_tasa_tributo());
                ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                // The date is stored as text, so reads must parse it with the same converter.
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                ps.setString(4, elemento.getInd_estado() + "");
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(TasaTributo elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Updates the content, date and state of the row keyed by num_tasa_tributo, leaving the key
     * unchanged. Values are quoted and embedded in the statement text. A null id makes toString()
     * throw before any SQL runs, and the catch turns that into ExceptionBD.
     */
    @Override
    public void actualizar(TasaTributo elemento, Connection conexion) throws ExceptionBD {
        try {
            final SentenciaSet[] sentenciaSets = {
                SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL,
                        "'" + FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()) + "'"),
                SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'" + elemento.getInd_estado() + "'")
            };
            final String sentencia = this.getSentenceUpdate("tasa_tributo", sentenciaSets,
                    SentenciaWhere.getNew("num_tasa_tributo", ComparadorWhere.IGUAL, elemento.getNum_tasa_tributo().toString()));
            // No parameters are bound here, because getSentenceUpdate already received every
            // value.
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Reads the whole table into entities in result-set order. An empty table yields null, not an
     * empty list.
     */
    @Override
    public List<TasaTributo> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            final List<TasaTributo> listTasaPorTributo = new ArrayList<>();
            final String sentencia = this.getSentenceSelect("tasa_tributo");
            // Both resources are declared in one try, so they close in reverse order after the
            // loop.
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia); ResultSet result = sqlQuery.executeQuery();) {
                while (result.next()) {
                    listTasaPorTributo.add(new TasaTributo(result.getInt("num_tasa_tributo"), Util.Desencriptar(result.getString("arc_contenido")),
                            FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")), result.getString("ind_estado").charAt(0)));
                }
            }
            if (!listTasaPorTributo.isEmpty()) {
                return listTasaPorTributo;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
}
