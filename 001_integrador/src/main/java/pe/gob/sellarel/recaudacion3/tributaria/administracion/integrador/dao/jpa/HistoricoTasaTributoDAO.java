/*
 * Reads and writes rows of the historico_tasa_tributo table as HistoricoTasaTributo objects
 * through statements built by the Sentencias base class. arc_contenido is encrypted with
 * Util.Encriptar before storage and decrypted with Util.Desencriptar when read. fec_registro
 * travels as text through FechasConversor.MMYYYY_SLASH on both paths. insertar binds its values as
 * parameters, while buscarPorId and actualizar place the key and new values into the statement
 * text. Failures are rethrown as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.HistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

/**
 * Data access object for historico_tasa_tributo; the private constructor leaves INSTANCE as the
 * only way to obtain it.
 */
public class HistoricoTasaTributoDAO extends Sentencias<HistoricoTasaTributo> implements Serializable {

    /**
     * Obtencion del logger de la clase para detalle de errores
     */
    private static final Logger LOGGER = Logger.getLogger(HistoricoTasaTributoDAO.class);

    /**
     * Single shared instance; methods keep no state between calls and work on the caller's
     * Connection.
     */
    public final static HistoricoTasaTributoDAO INSTANCE = new HistoricoTasaTributoDAO();

    private HistoricoTasaTributoDAO() {
        // Passes a HistoricoTasaTributo built with 0 to the Sentencias base class, which keeps it
        // for its statement builders.
        super(new HistoricoTasaTributo(0));
    }

    @Override
    public HistoricoTasaTributo buscarPorId(HistoricoTasaTributo Elemento, Connection conexion) throws ExceptionBD {
        try {
            HistoricoTasaTributo elementoExistente = null;
            // The id is converted with toString and placed into the WHERE clause text, so a null
            // num_hist_tasa_trib throws NullPointerException, which is wrapped as ExceptionBD.
            String sentencia = getSentenceSelect("historico_tasa_tributo",
                    SentenciaWhere.getNew("num_hist_tasa_trib",
                            ComparadorWhere.IGUAL,
                            Elemento.getNum_hist_tasa_trib().toString()));
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first returned row is mapped; with no match the method returns
                    // null.
                    if (rs.next()) {
                        elementoExistente = new HistoricoTasaTributo(rs.getInt("num_hist_tasa_trib"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.MMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0));
                    }
                }
            }
            return elementoExistente;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public void insertar(HistoricoTasaTributo elemento, Connection conexion) throws ExceptionBD {
        try {
            // Parameter indexes follow this column list, so num_hist_tasa_trib is 1 and ind_estado
            // is 4; changing the list means renumbering the setters.
            String sentencia = getSentenceInsert("historico_tasa_tributo",
                    "num_hist_tasa_trib",
                    "arc_contenido",
                    "fec_registro",
                    "ind_estado");
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.setInt(1, elemento.getNum_hist_tasa_trib());
                ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3, FechasConversor.MMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // The char state becomes a one-character string, for example '0' becomes "0",
                // which the readers turn back with charAt(0).
                ps.setString(4, elemento.getInd_estado() + "");
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(HistoricoTasaTributo elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void actualizar(HistoricoTasaTributo elemento, Connection conexion
    ) throws ExceptionBD {
        try {
            // Rewrites content, date and state for the row matching num_hist_tasa_trib. Each new
            // value is wrapped in single quotes inside the statement text, so the content is
            // encrypted and the date formatted before the text is built.
            String sentencia = getSentenceUpdate("historico_tasa_tributo",
                    new SentenciaSet[]{
                        SentenciaSet.getNew("arc_contenido",
                                ComparadorSet.IGUAL,
                                "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                        SentenciaSet.getNew("fec_registro",
                                ComparadorSet.IGUAL,
                                "'" + FechasConversor.MMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()) + "'"),
                        SentenciaSet.getNew("ind_estado",
                                ComparadorSet.IGUAL,
                                "'" + elemento.getInd_estado() + "'")
                    },
                    SentenciaWhere.getNew("num_hist_tasa_trib",
                            ComparadorWhere.IGUAL,
                            elemento.getNum_hist_tasa_trib().toString())
            );
            if (FuncionesGenerales.isDebug) {
            }
            // The statement already carries every value, so it is executed without binding any
            // parameters.
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public List<HistoricoTasaTributo> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            List<HistoricoTasaTributo> listHistoricoTasaTributo = new ArrayList<>();
            String sentencia = getSentenceSelect("historico_tasa_tributo");
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        // A null or empty ind_estado in any row makes charAt(0) throw; the whole
                        // read then fails as ExceptionBD and no partial list is returned.
                        listHistoricoTasaTributo.add(new HistoricoTasaTributo(
                                result.getInt("num_hist_tasa_trib"),
                                Util.Desencriptar(result.getString("arc_contenido")),
                                FechasConversor.MMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                result.getString("ind_estado").charAt(0)));
                    }
                }
            }
            // No rows yields null instead of an empty list, so callers must test for null.
            if (!listHistoricoTasaTributo.isEmpty()) {
                return listHistoricoTasaTributo;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
}
