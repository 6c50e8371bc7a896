/*
 * Reads and writes rows of the parametro_usuario table over a JDBC Connection supplied by the
 * caller, mapping each row to a ParametroUsuario. The SQL text is built by the Sentencias base
 * class, and values are then bound by position in the order the column names were given.
 * arc_contenido passes through Util.Encriptar on write and Util.Desencriptar on read. fec_registro
 * is stored as text through FechasConversor.YYYYMMDD_GUION on both paths, so writer and readers
 * must keep using the same converter. Failures are rethrown as ExceptionBD with the cause
 * attached; eliminar is the exception, since it throws UnsupportedOperationException.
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

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class ParametroUsuarioDAO extends Sentencias<ParametroUsuario> implements Serializable {
    public final static Logger LOGGER = Logger.getLogger(ParametroUsuarioDAO.class);

    public ParametroUsuarioDAO() {
        super(new ParametroUsuario(0));
    }

    /**
     * Shared instance created when the class loads. Callers pass a Connection into every method
     * and keep ownership of it: nothing here closes or commits it.
     */
    public static final ParametroUsuarioDAO INSTANCIA = new ParametroUsuarioDAO();

    @Override
    public void insertar(ParametroUsuario elemento, Connection conexion) throws ExceptionBD {
        try {

            // No num_param_usuario column is listed, so the inserted row's id is not taken from
            // the element. Bound positions 1 to 3 match the three names given here.
            String sentencia = getSentenceInsert("parametro_usuario", "arc_contenido", "fec_registro", "ind_estado");
            if (FuncionesGenerales.isDebug) { }

            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                sqlQuery.setString(1, Util.Encriptar(elemento.getArc_contenido()));
                // This uses the same converter that extraerTodo and buscarPorId parse with;
                // writing in another format here would make convertirFechaToDate fail on read,
                // surfacing as ExceptionBD.
                sqlQuery.setString(2, FechasConversor.YYYYMMDD_GUION.convertirFechaToString(elemento.getFec_registro()));
                sqlQuery.setString(3, elemento.getInd_estado() + "");
                sqlQuery.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(ParametroUsuario elemento, Connection conexion) throws ExceptionBD {
        // Callers get an unchecked UnsupportedOperationException, not ExceptionBD, so a catch for
        // ExceptionBD alone does not handle it.
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @SuppressWarnings("Duplicates")
    @Override
    public void actualizar(ParametroUsuario elemento, Connection conexion) throws ExceptionBD {
        try {


            // The WHERE id is turned to text with toString, so a null num_param_usuario throws
            // NullPointerException before any SQL is prepared, which the catch wraps as
            // ExceptionBD. The three SET entries fix the order of positions 1 to 3 bound below.
            String sentencia = getSentenceUpdate("parametro_usuario",
                    new SentenciaSet[]{
                            SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL),
                            SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL),
                            SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL)
                    }, SentenciaWhere.getNew("num_param_usuario", ComparadorWhere.IGUAL, elemento.getNum_param_usuario().toString())
            );

            if (FuncionesGenerales.isDebug) { }

            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {


                st.setString(1, Util.Encriptar(elemento.getArc_contenido()));
                // fec_registro takes the moment of the update, not the element's own fec_registro,
                // so whatever date the caller set on the element is not written.
                st.setString(2, FechasConversor.YYYYMMDD_GUION.convertirFechaToString(new Date()));
                // ind_estado is stored as a one-character string, so 'A' becomes "A"; the read
                // methods take it back with charAt(0).
                st.setString(3, elemento.getInd_estado() + "");
                st.execute();
            }

        } catch (Exception e) {
            // The statement is already closed when this runs; getLoggerFallido supplies the
            // message, and the original exception stays attached.
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }

    }


    @Override
    public List<ParametroUsuario> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            List<ParametroUsuario> listParametroUsuario = new ArrayList<>();
            String sentencia = getSentenceSelect("parametro_usuario");
            if (FuncionesGenerales.isDebug) { }

            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        // A null ind_estado column throws NullPointerException and an empty one
                        // throws StringIndexOutOfBoundsException at charAt(0); either aborts the
                        // whole read as ExceptionBD, and no partial list is returned.
                        listParametroUsuario.add(
                                new ParametroUsuario(
                                        result.getInt("num_param_usuario"),
                                        Util.Desencriptar(result.getString("arc_contenido")),
                                        FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(result.getString("fec_registro")),
                                        result.getString("ind_estado").charAt(0)
                                )
                        );
                    }
                }
            }
            // An empty table yields null rather than an empty list, so callers must check for null
            // before iterating.
            if (!listParametroUsuario.isEmpty())
                return listParametroUsuario;
            return null;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public ParametroUsuario buscarPorId(ParametroUsuario parametroUsuario, Connection connection) throws ExceptionBD {
        try {
            ParametroUsuario elementoExistente = null;
            String sentencia = getSentenceSelect("parametro_usuario", SentenciaWhere.getNew("num_param_usuario", ComparadorWhere.IGUAL, parametroUsuario.getNum_param_usuario().toString()));
            if (FuncionesGenerales.isDebug) { }

            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is mapped; with no match, elementoExistente
                    // stays null and null is returned.
                    if (rs.next()) {
                        elementoExistente = new ParametroUsuario(
                                rs.getInt("num_param_usuario"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0)
                        );
                    }
                }
            }
            return elementoExistente;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

}
