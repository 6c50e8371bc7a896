/*
 * Reads and writes rows of the paramconfig table as ParamConfig objects, working on a Connection
 * owned by the caller; each method closes only the statement and result set it opens. Before
 * arc_contenido and fec_registro are stored, they pass through Util.Encriptar and
 * FechasConversor.DDMMYYYY_SLASH. Rows read back go through Util.Desencriptar and
 * convertirFechaToDate. Exceptions raised inside insertar, actualizar, extraerTodo and buscarPorId
 * are rethrown as ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class ParamConfigDAO extends Sentencias<ParamConfig> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(ParamConfigDAO.class);
    /**
     * The constructor is public, so more instances can be made besides this one; each hands the
     * superclass a ParamConfig built with 0.
     */
    public static final ParamConfigDAO INSTANCE = new ParamConfigDAO();

    public ParamConfigDAO() {
        super(new ParamConfig(0));
    }

    @Override
    public void insertar(ParamConfig elemento, Connection conexion) throws ExceptionBD {

        try {
            // The columns are listed in the order the setters below bind them: 1 key, 2
            // arc_contenido, 3 fec_registro, 4 ind_estado.
            String sentencia = getSentenceInsert("paramconfig", "num_paramconfig", "arc_contenido", "fec_registro", "ind_estado");
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement ps = conexion.prepareStatement(sentencia);) {

                // setInt unboxes num_paramconfig, so a null key throws here and is rethrown as
                // ExceptionBD.
                ps.setInt(1, elemento.getNum_paramconfig());
                ps.setString(2, Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // The empty-string concatenation turns the char into a one-character string.
                ps.setString(4, elemento.getInd_estado() + "");

                ps.execute();
            }

        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(ParamConfig elemento, Connection conexion) throws ExceptionBD {
    }

    @Override
    public void actualizar(ParamConfig elemento, Connection conexion) throws ExceptionBD {

        try {
            
            // The values are quoted by hand and placed in the SQL text itself, so nothing is bound
            // later. num_paramconfig only picks the row in the WHERE clause and is not updated.
            SentenciaSet[] sentenciaSets = new SentenciaSet[]{
                SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL, "'" + FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()) + "'"),
                SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'" + elemento.getInd_estado() + "'")
            };
            // The key goes into the WHERE text through toString, so a null key throws before any
            // SQL runs.
            String sentencia = getSentenceUpdate("paramconfig", sentenciaSets, SentenciaWhere.getNew("num_paramconfig", ComparadorWhere.IGUAL, elemento.getNum_paramconfig().toString()));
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
    public List<ParamConfig> extraerTodo(Connection conexion) throws ExceptionBD {

        try {
            List<ParamConfig> listParamConfig = new ArrayList<>();
            String sentencia = getSentenceSelect("paramconfig");
            if (FuncionesGenerales.isDebug) {
            }

            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia);) {
                try (ResultSet result = sqlQuery.executeQuery();) {
                    while (result.next()) {
                        listParamConfig.add(
                                new ParamConfig(
                                        result.getInt("num_paramconfig"),
                                        Util.Desencriptar(result.getString("arc_contenido")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                        result.getString("ind_estado").charAt(0))
                        );
                    }
                }
            }

            // An empty table yields null rather than an empty list.
            if (!listParamConfig.isEmpty()) {
                return listParamConfig;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public ParamConfig buscarPorId(ParamConfig elemento, Connection conexion) throws ExceptionBD {

        try {
            // A null num_paramconfig makes toString throw here, and the catch turns that into
            // ExceptionBD.
            String sentencia = getSentenceSelect("paramconfig", SentenciaWhere.getNew("num_paramconfig", ComparadorWhere.IGUAL, elemento.getNum_paramconfig().toString()));
            if (FuncionesGenerales.isDebug) {
            }

            ParamConfig entidadExistente = null;

            try (PreparedStatement ps = conexion.prepareStatement(sentencia);) {

                try (ResultSet rs = ps.executeQuery();) {
                    // Only the first row is used; with no match the method returns null.
                    if (rs.next()) {
                        // charAt(0) reads only the first character of ind_estado, so a null or
                        // empty value fails and ends as ExceptionBD.
                        entidadExistente = new ParamConfig(rs.getInt("num_paramconfig"),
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
}
