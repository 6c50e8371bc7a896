/*
 * Persists and loads error_formulario rows as ErrorFormulario objects over a Connection owned by
 * the caller. Statements are built by the inherited Sentencias helpers from a table name and
 * column names, and values are bound by position afterwards, so column order and binding order
 * must agree. Content is encrypted with Util.Encriptar before storage and decrypted with
 * Util.Desencriptar when read. The registration date is stored as text produced and parsed by
 * FechasConversor.DDMMYYYY_SLASH. Statements and result sets are closed by try-with-resources, and
 * every exception is wrapped in ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ErrorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class ErrorFormularioDao extends Sentencias<ErrorFormulario> implements Serializable {

    private static final Logger LOGGER = Logger.getLogger(ErrorFormularioDao.class);
    /**
     * Single shared DAO reached through this field. The private constructor blocks other
     * instances.
     */
    public static final ErrorFormularioDao INSTANCE = new ErrorFormularioDao();

    private ErrorFormularioDao() {
        super(new ErrorFormulario(0));
    }
    
    @Override
    public void insertar(ErrorFormulario elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // The column list fixes the placeholder order: num_error_form 1, arc_contenido 2,
            // fec_registro 3, ind_estado 4.
            String sentencia = this.getSentenceInsert("error_formulario","num_error_form","arc_contenido","fec_registro","ind_estado");
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)){
                // The id comes from the entity and is not generated here. setInt unboxes it, so a
                // null id ends in ExceptionBD.
                ps.setInt(1,elemento.getNum_error_form());
                ps.setString(2,Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3,FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // Appending "" turns the state char into a string of length one, e.g. 'X' becomes
                // "X", which the readers turn back into a char with charAt(0).
                ps.setString(4,elemento.getInd_estado()+"");
                ps.execute();
            }
        }catch(Exception e){
            // The message text comes from the inherited getLoggerFallido, and the original
            // exception stays attached as the cause.
            throw new ExceptionBD(this.getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(ErrorFormulario elemento, Connection conexion)
            throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void actualizar(ErrorFormulario elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // The order of these three SET columns matches setString indices 1 to 3 below.
            SentenciaSet[] sentenciaSets = new SentenciaSet[]{
                SentenciaSet.getNew(
                            "arc_contenido",
                            ComparadorSet.IGUAL
                        ),
                SentenciaSet.getNew(
                            "fec_registro",
                            ComparadorSet.IGUAL
                        ),
                SentenciaSet.getNew(
                            "ind_estado",
                            ComparadorSet.IGUAL
                        )
            };
            // num_error_form goes into the WHERE clause as a string through SentenciaWhere, not as
            // a bound parameter, so the statement has only three placeholders.
            String sentencia=this.getSentenceUpdate(
                "error_formulario", 
                sentenciaSets, 
                SentenciaWhere.getNew(
                        "num_error_form",
                        ComparadorWhere.IGUAL,
                        elemento.getNum_error_form().toString()
                )
            );
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)){
                // The content is encrypted again on every update, so callers pass plain text, the
                // same as for insertar.
                ps.setString(1,Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(2,FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                ps.setString(3,elemento.getInd_estado()+"");
                ps.execute();
            }
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public List<ErrorFormulario> extraerTodo(Connection conexion)
            throws ExceptionBD {
        try{
            // Rows are collected in the order the result set returns them. The query adds no
            // ordering of its own.
            List<ErrorFormulario> listErrorFormulario = new ArrayList<>();
            String sentencia = getSentenceSelect("error_formulario");
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while(result.next()){
                        listErrorFormulario.add(
                                new ErrorFormulario(
                                        result.getInt("num_error_form"),
                                        Util.Desencriptar(result.getString("arc_contenido")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                        result.getString("ind_estado").charAt(0)
                                )
                        );
                    }
                }
            }
            // Returns null, not an empty list, when the table has no rows.
            return (!listErrorFormulario.isEmpty())?listErrorFormulario:null;
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e); 
        }
    }

    @Override
    public ErrorFormulario buscarPorId(ErrorFormulario elemento, Connection conexion)
            throws ExceptionBD {
        try{
            String sentencia=this.getSentenceSelect(
                "error_formulario",
                SentenciaWhere.getNew(
                        "num_error_form",
                        ComparadorWhere.IGUAL,
                        elemento.getNum_error_form().toString()
                )
            );
            if(FuncionesGenerales.isDebug){
            }
            // Left null when the key has no row, which is how callers detect absence.
            ErrorFormulario entidadExistente = null;
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // if rather than while: at most one ErrorFormulario is built even if several
                    // rows share the key.
                    if (rs.next()){
                        entidadExistente = new ErrorFormulario(
                                rs.getInt("num_error_form"),
                                Util.Desencriptar(rs.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
                                rs.getString("ind_estado").charAt(0)
                        );
                    }
                }
            }
            return entidadExistente;
        }catch(Exception e){
           throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e); 
        }
    }
    
}
