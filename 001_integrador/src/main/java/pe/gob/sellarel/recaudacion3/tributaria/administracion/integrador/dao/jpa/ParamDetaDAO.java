/*
 * Reads and writes rows of the paramdeta table over a JDBC Connection supplied by the caller,
 * mapping each row to a ParamDeta. The SQL text comes from the Sentencias base class through
 * getSentenceInsert, getSentenceUpdate and getSentenceSelect, and values are then bound by
 * position, so each binding order must follow the column order handed to the builder.
 * arc_contenido passes through Util.Encriptar on write and Util.Desencriptar on read. fec_registro
 * is stored as text through FechasConversor.DDMMYYYY_SLASH in both directions. Every failure is
 * rethrown as ExceptionBD, with the original exception kept as its cause.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class ParamDetaDAO extends Sentencias<ParamDeta> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(ParamDetaDAO.class);

    public ParamDetaDAO() {
        super(new ParamDeta(0));
    }

    /**
     * Shared instance created when the class loads. Each method takes its Connection as an
     * argument, and the caller keeps ownership of it: nothing here closes or commits the
     * connection.
     */
    public static final ParamDetaDAO INSTANCE = new ParamDetaDAO();

    @Override
    public void insertar(ParamDeta elemento, Connection conexion) throws ExceptionBD {
        try {
            // The four setters below bind positions 1 to 4 in the same order as these column
            // names; reordering one list without the other writes values into the wrong columns.
            String sentencia = getSentenceInsert("paramdeta", "num_paramdeta", "arc_contenido", "fec_registro", "ind_estado");
            if (FuncionesGenerales.isDebug) { }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.setInt(1,elemento.getNum_paramdeta());
                ps.setString(2,Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // ind_estado is a char turned into a one-character string, so 'A' is stored as
                // "A"; the read methods recover it with charAt(0).
                ps.setString(4, elemento.getInd_estado() + "");
                ps.execute();
            }
        } catch (Exception e) {
            // try-with-resources has already closed the statement by the time this runs. The
            // message comes from getLoggerFallido, and the original exception stays attached as
            // the cause.
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(ParamDeta elemento, Connection conexion) throws ExceptionBD {

    }

    @SuppressWarnings("Duplicates")
    @Override
    public void actualizar(ParamDeta elemento, Connection conexion) throws ExceptionBD {

        try{

            // Values are bound as statement parameters
            SentenciaSet sentenciaSets[] = {
                    SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL),
                    SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL),
                    SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL)
            };

            // The id is turned to text with toString and reaches the WHERE clause through
            // SentenciaWhere, not through a setter. A null num_paramdeta therefore throws
            // NullPointerException before any SQL runs, and the catch wraps it as ExceptionBD.
            String sentencia = getSentenceUpdate("paramdeta",sentenciaSets, SentenciaWhere.getNew("num_paramdeta", ComparadorWhere.IGUAL, elemento.getNum_paramdeta().toString()));

            if (FuncionesGenerales.isDebug) { }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                     // Only the three SET placeholders are bound, at positions 1 to 3 in the order
                     // of sentenciaSets.
                     ps.setString(1, Util.Encriptar(elemento.getArc_contenido()));
                     ps.setString(2, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                     ps.setString(3, elemento.getInd_estado() + "");
                     ps.execute();
            }

        }
        catch(Exception e){
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }

    }


    @Override
    public List<ParamDeta> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            List<ParamDeta> listParamDeta = new ArrayList<>();
            String sentencia = getSentenceSelect("paramdeta");
            if (FuncionesGenerales.isDebug) { }

            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        // ind_estado is read with charAt(0), so a null column throws
                        // NullPointerException and an empty string throws
                        // StringIndexOutOfBoundsException; both reach the caller as ExceptionBD.
                        listParamDeta.add(new ParamDeta(result.getInt("num_paramdeta"),
                                Util.Desencriptar(result.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                result.getString("ind_estado").charAt(0)));
                    }
                }
            }
            // An empty table yields null rather than an empty list, so callers must check for null
            // before iterating.
            if (!listParamDeta.isEmpty())
                return listParamDeta;
            return null;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @SuppressWarnings("Duplicates")
    @Override
    public ParamDeta buscarPorId(ParamDeta elemento, Connection conexion) throws ExceptionBD {

        try{
            String sentencia = getSentenceSelect("paramdeta",SentenciaWhere.getNew("num_paramdeta", ComparadorWhere.IGUAL, elemento.getNum_paramdeta().toString()));
            if (FuncionesGenerales.isDebug) { }
            ParamDeta entidadExistente = null;
            try(PreparedStatement ps= conexion.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row is mapped; if no row matches, entidadExistente
                    // stays null and null is returned.
                    if (rs.next()) {
                        entidadExistente = new ParamDeta(
                                rs.getInt("num_paramdeta"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0)
                        );
                    }
                }
            }
            return entidadExistente;
        }catch(Exception e){
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }

    }
}
