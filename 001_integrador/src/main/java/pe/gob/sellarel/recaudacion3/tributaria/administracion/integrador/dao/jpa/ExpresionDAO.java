/*
 * Maps rows of the expresion table to Expresion objects for find-by-key, insert, update and full
 * listing, using a Connection supplied by the caller. SQL comes from the inherited Sentencias
 * helpers, and parameters are bound by position in the order of the column names passed to them.
 * arc_contenido is encrypted with Util.Encriptar when written and decrypted with Util.Desencriptar
 * when read, and fec_registro is kept as text through FechasConversor.DDMMYYYY_SLASH. Unlike the
 * other columns, num_expresion is never written by insertar. actualizar stamps the current date
 * rather than the entity's own. Errors are rethrown as ExceptionBD.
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

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Expresion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class ExpresionDAO extends Sentencias<Expresion> implements Serializable{
    
    public static final Logger LOGGER = Logger.getLogger(ExpresionDAO.class);
    /**
     * Sole instance, since the constructor is private. All methods work only on their arguments
     * and the given Connection.
     */
    public static final ExpresionDAO INSTANCE = new ExpresionDAO();

    private ExpresionDAO() {
        super(new Expresion(0));
    }
    
    @Override
    public Expresion buscarPorId(Expresion expresion, Connection connection)
            throws ExceptionBD {
        try{
            // Returned as null when no row has this num_expresion.
            Expresion entidadExistente = null;
            String sentencia =
                this.getSentenceSelect(
                    "expresion", 
                    SentenciaWhere.getNew(
                            "num_expresion",
                            ComparadorWhere.IGUAL,
                            expresion.getNum_expresion().toString()
                    )
                );
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first matching row becomes an Expresion.
                    if (rs.next()){  
                        entidadExistente = new Expresion(
                                rs.getInt("num_expresion"),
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

    @Override
    public void insertar(Expresion elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // num_expresion is absent from this column list, so only content, date and state are
            // bound, as 1, 2 and 3. Any num_expresion set on the entity is not written.
            String sentencia = this.getSentenceInsert("expresion","arc_contenido","fec_registro","ind_estado");
            try (PreparedStatement st = conexion.prepareStatement(sentencia)){
                // Plain content from the entity is encrypted before storage so that buscarPorId
                // and extraerTodo can decrypt it.
                st.setString(1, Util.Encriptar(elemento.getArc_contenido()));
                st.setString(2, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                st.setString(3, elemento.getInd_estado() + "");
                st.execute(); 
            }
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(Expresion elemento, Connection conexion)
            throws ExceptionBD {
        
    }

    @Override
    public void actualizar(Expresion elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // The key goes into the WHERE clause as text through SentenciaWhere. The three SET
            // columns match setString indices 1 to 3, and a null num_expresion fails at toString
            // with ExceptionBD.
            String sentencia = this.getSentenceUpdate(
                    "expresion",
                    new SentenciaSet[]{
                        SentenciaSet.getNew("arc_contenido",ComparadorSet.IGUAL),
                        SentenciaSet.getNew("fec_registro",ComparadorSet.IGUAL),
                        SentenciaSet.getNew("ind_estado",ComparadorSet.IGUAL)
                    },
                    SentenciaWhere.getNew("num_expresion", ComparadorWhere.IGUAL, elemento.getNum_expresion().toString())
            );
            try (PreparedStatement st = conexion.prepareStatement(sentencia)){
                st.setString(1, Util.Encriptar(elemento.getArc_contenido()));
                // fec_registro is set to the current date at update time, so any date held in the
                // entity is ignored here.
                st.setString(2, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(new Date()));
                st.setString(3, elemento.getInd_estado() + "");
                st.execute();
            }
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public List<Expresion> extraerTodo(Connection conexion)
            throws ExceptionBD {
        try{
            // Filled in result-set order. The query sets no ordering.
            List<Expresion> listExpresion = new ArrayList<>();
            String sentencia = this.getSentenceSelect("expresion");
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while(result.next()){
                        listExpresion.add(new Expresion(
                                result.getInt("num_expresion"),
                                Util.Desencriptar(result.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                result.getString("ind_estado").charAt(0)
                        ));
                    }
                }
            }
            // Callers receive null instead of an empty list when no rows exist.
            return (!listExpresion.isEmpty())?listExpresion:null;
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e); 
        }
    }
    
}
