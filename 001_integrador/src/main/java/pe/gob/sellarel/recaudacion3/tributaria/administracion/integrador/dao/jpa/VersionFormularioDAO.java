/*
 * Reads and writes rows of the version_formulario table over a JDBC Connection supplied by the
 * caller, through one shared instance built on the Sentencias statement helpers. On writes,
 * arc_contenido goes through Util.Encriptar and fec_registro is turned into text by a
 * FechasConversor constant; reads undo both steps with Util.Desencriptar and the same constant, so
 * the two sides must keep using matching helpers. insertar, actualizar and the three queries each
 * build SQL text through a Sentencias method, run it, close statement and result set with
 * try-with-resources, and wrap any exception in ExceptionBD. The Connection is never opened,
 * committed or closed here.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VersionFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Orden;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class VersionFormularioDAO extends Sentencias<VersionFormulario> implements Serializable{
    /**
     * Single shared instance; the constructor is private, so callers reach this DAO only through
     * INSTANCE.
     */
    public static final VersionFormularioDAO INSTANCE = new VersionFormularioDAO();
    private static final Logger LOGGER = Logger.getLogger(VersionFormularioDAO.class);
    
    /**
     * Private so INSTANCE stays the only object; the superclass receives a VersionFormulario built
     * with 0.
     */
    private VersionFormularioDAO(){
        super(new VersionFormulario(0));
    }
    
    @Override
    public void insertar(VersionFormulario versionFormulario, Connection conexion)
            throws ExceptionBD{
        try {
            // num_ver_formulario is not among the inserted columns, so any number set on
            // versionFormulario is ignored here; getMaxIdVersionFormulario can read the highest
            // number afterwards.
            String sentencia = getSentenceInsert("version_formulario",
                    "arc_contenido",
                    "fec_registro");
            // Placeholders are filled by position: 1 is arc_contenido and 2 is fec_registro,
            // matching the column order passed above, so reordering those names means reordering
            // the setString calls too.
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setString(1, Util.Encriptar(versionFormulario.getArc_contenido()));
                // A null fec_registro is replaced by the current time, so a row inserted without a
                // date records the moment of insertion.
                st.setString(2, FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS
                    .convertirFechaToString(versionFormulario.getFec_registro() == null ? new Date()
                            : versionFormulario.getFec_registro()));
                st.execute();
            }
        } catch (Exception e) {
            // Any failure, such as a null argument or an exception from Util.Encriptar, reaches
            // the caller as ExceptionBD with the original exception as cause.
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "),
                    e);
        }
    }
    
    @Override
    public void eliminar(VersionFormulario elemento, Connection conexion) throws ExceptionBD{
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
    @Override
    public void actualizar(VersionFormulario elemento, Connection conexion) throws ExceptionBD{
        try {
            // Values go into the SET list already wrapped in single quotes because this statement
            // runs with no bound parameters. Both columns are rewritten on every call, and a null
            // fec_registro again becomes the current time.
            SentenciaSet[] sentenciaSets = { SentenciaSet.getNew(
                    "arc_contenido",
                    ComparadorSet.IGUAL,
                    "'" + Util.Encriptar(elemento.getArc_contenido()) + "'"),
                    SentenciaSet.getNew("fec_registro",
                            ComparadorSet.IGUAL,
                            "'" + FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS
                                .convertirFechaToString(
                                        elemento.getFec_registro() == null
                                                ? new Date()
                                                : elemento.getFec_registro())
                                + "'") };
            // The WHERE clause matches on num_ver_formulario alone. A null number throws
            // NullPointerException at toString, which the catch turns into ExceptionBD. If no row
            // matches, execute changes nothing and raises no error.
            String sentencia = getSentenceUpdate("version_formulario",
                    sentenciaSets,
                    SentenciaWhere.getNew(
                            "num_ver_formulario",
                            ComparadorWhere.IGUAL,
                            elemento.getNum_ver_formulario().toString())
            );
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }
    
    @Override
    public List<VersionFormulario> extraerTodo(Connection conexion)
            throws ExceptionBD{
        try {
            List<VersionFormulario> listVersionFormulario = new ArrayList<>();
            // No filter or ordering is passed, so the list order is whatever the database returns.
            String sentencia = getSentenceSelect("version_formulario");
            try (
                    PreparedStatement sqlQuery = conexion.prepareStatement(sentencia);
                    ResultSet result = sqlQuery.executeQuery()) {
                while (result.next()) {
                    // Each row is rebuilt from number, content and date. The content is passed
                    // back through Util.Desencriptar and the date text is parsed by the same
                    // converter used on write.
                    listVersionFormulario
                            .add(new VersionFormulario(
                                    result.getInt(
                                            "num_ver_formulario"),
                                    Util.Desencriptar(result
                                        .getString(
                                                "arc_contenido")),
                                    FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS
                                            .convertirFechaToDate(
                                                    result.getString(
                                                            "fec_registro"))));
                }
            }
            // An empty table yields null, not an empty list, so callers must check for null before
            // iterating.
            return listVersionFormulario.isEmpty() ? null : listVersionFormulario;
        } catch (Exception e) {
            e.printStackTrace();
            // Wrapped like the other methods; the stack trace is also printed to standard error
            // first.
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
    
    @Override
    public VersionFormulario buscarPorId(VersionFormulario elemento,
            Connection conexion) throws ExceptionBD{
        try {
            VersionFormulario entidadExistente = null;
            // Only num_ver_formulario of elemento serves as the lookup key; its other fields are
            // ignored.
            String sentencia = getSentenceSelect(
                    "version_formulario",
                    SentenciaWhere.getNew(
                            "num_ver_formulario",
                            ComparadorWhere.IGUAL,
                            elemento.getNum_ver_formulario().toString()));
            try (
                    PreparedStatement ps = conexion.prepareStatement(sentencia);
                    ResultSet rs = ps.executeQuery()) {
                // Only the first matching row is read; with no match entidadExistente stays null
                // and null is returned.
                if (rs.next()) {
                    entidadExistente = new VersionFormulario(
                            rs.getInt(
                                    "num_ver_formulario"),
                            Util.Desencriptar(rs
                                .getString("arc_contenido")),
                            FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS
                                    .convertirFechaToDate(rs.getString(
                                            "fec_registro")));
                }
            }
            return entidadExistente;
    
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
    
    public VersionFormulario getMaxIdVersionFormulario(Connection conexion)
            throws ExceptionBD{
        try {
            // No WHERE clause, descending order on num_ver_formulario and 1 as the last argument,
            // so the first row read is the one with the highest number: rows numbered 3, 7 and 5
            // give 7.
            String sentencia = getSentenceSelect("version_formulario", null,
                    "num_ver_formulario", Orden.DESCENDENTE,
                    1);
            VersionFormulario elementoMaximo = null;
            try (
                    PreparedStatement sqlQuery = conexion.prepareStatement(sentencia);
                    ResultSet result = sqlQuery.executeQuery()) {
                // An empty table leaves elementoMaximo null, and that null is returned.
                if (result.next()) {
                    elementoMaximo = new VersionFormulario(
                            result.getInt(
                                    "num_ver_formulario"),
                            Util.Desencriptar(result
                                .getString("arc_contenido")),
                            FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS
                                    .convertirFechaToDate(result.getString(
                                            "fec_registro")));
                }
            }
            return elementoMaximo;
        } catch (Exception ex) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), ex);
        }
    }
}
