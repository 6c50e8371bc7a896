/*
 * Reads and writes rows of the definicion_casilla table through a JDBC Connection the caller
 * supplies, mapping each row to a DefinicionCasilla. SQL text comes from the inherited
 * getSentenceInsert, getSentenceUpdate and getSentenceSelect helpers. Each method then binds
 * values by position, so the order of column names given to a helper must match the order of the
 * set calls. arc_contenido passes through Util.Encriptar on every write and Util.Desencriptar on
 * every read. fec_registro is turned to and from text by the same FechasConversor.DDMMYYYY_SLASH
 * converter, so rows written elsewhere must follow both conventions to be read back. Any failure
 * is rethrown as ExceptionBD with the original exception as its cause.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class DefinicionCasillaDAO extends Sentencias<DefinicionCasilla> implements Serializable{

    private static final Logger LOGGER = Logger.getLogger(DefinicionCasillaDAO.class);
    /**
     * Shared instance. The constructor is private, so this is the only DefinicionCasillaDAO, and
     * the fields declared here hold no per-call state: every method works only on its arguments
     * and the Connection it is given.
     */
    public static final DefinicionCasillaDAO INSTANCE = new DefinicionCasillaDAO();

    private DefinicionCasillaDAO() {
        super(new DefinicionCasilla(0));
    }
    
    @Override
    public void insertar(DefinicionCasilla elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // The four placeholders are bound below in this column order: 1 num_def_casilla, 2
            // arc_contenido, 3 fec_registro, 4 ind_estado. Change both places together if a column
            // is added or moved.
            String sentencia = this.getSentenceInsert("definicion_casilla","num_def_casilla","arc_contenido","fec_registro","ind_estado");
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)){
                // setInt unboxes the id, so a null id throws here, and the catch reports it as
                // ExceptionBD.
                ps.setInt(1,elemento.getNum_def_casilla());
                ps.setString(2,Util.Encriptar(elemento.getArc_contenido()));
                ps.setString(3,FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
                // The state char becomes a one-character string, e.g. 'X' is stored as "X". The
                // read methods take it back with charAt(0).
                ps.setString(4,elemento.getInd_estado()+"");
                ps.execute();
            }
        }catch(Exception e){
            // Encryption and date conversion run inside this try, so their failures also surface
            // as ExceptionBD. No commit or close is called on the Connection here, which leaves
            // transaction and connection control with the caller.
            throw new ExceptionBD(this.getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(DefinicionCasilla elemento, Connection conexion)
            throws ExceptionBD {
        //Eliminacion no implementada
    }

    @Override
    public void actualizar(DefinicionCasilla elemento, Connection conexion)
            throws ExceptionBD {
        try{
            // The SET columns are listed in the order bound below: arc_contenido as 1,
            // fec_registro as 2, ind_estado as 3.
            SentenciaSet [] sentenciaSets = new SentenciaSet[]{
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
            // The key is handed to getSentenceUpdate as text rather than bound afterwards, which
            // is why only three parameters are set. A null id fails at toString and is reported as
            // ExceptionBD.
            String sentencia=this.getSentenceUpdate(
                "definicion_casilla", 
                sentenciaSets, 
                SentenciaWhere.getNew(
                        "num_def_casilla",
                        ComparadorWhere.IGUAL,
                        elemento.getNum_def_casilla().toString()
                )
            );
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)){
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
    public DefinicionCasilla buscarPorId(DefinicionCasilla definicionCasilla, Connection connection) throws ExceptionBD {
        try{
            String sentencia=this.getSentenceSelect(
                "definicion_casilla",
                SentenciaWhere.getNew(
                        "num_def_casilla",
                        ComparadorWhere.IGUAL,
                        definicionCasilla.getNum_def_casilla().toString()
                )
            );
            if(FuncionesGenerales.isDebug){
            }
            // Stays null when no row matches, so callers must read null as not found.
            DefinicionCasilla entidadExistente = null;
            try (PreparedStatement ps = connection.prepareStatement(sentencia)) {
                try (ResultSet rs = ps.executeQuery()) {
                    // Only the first row is read, and any further rows with the same
                    // num_def_casilla are ignored.
                    if (rs.next()){
                        // A null or empty ind_estado makes charAt(0) throw. That row then fails
                        // the whole lookup with ExceptionBD instead of being skipped.
                        entidadExistente = new DefinicionCasilla(
                                rs.getInt("num_def_casilla"),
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
    public List<DefinicionCasilla> extraerTodo(Connection conexion)
            throws ExceptionBD {
        try{
            List<DefinicionCasilla> listDefinicionCasilla = new ArrayList<>();
            String sentencia = getSentenceSelect("definicion_casilla");
            if(FuncionesGenerales.isDebug){
            }
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while(result.next()){
                        listDefinicionCasilla.add(
                                new DefinicionCasilla(
                                        result.getInt("num_def_casilla"),
                                        Util.Desencriptar(result.getString("arc_contenido")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                        result.getString("ind_estado").charAt(0)
                                )
                        );
                    }
                }
            }
            // An empty table yields null, not an empty list, so callers must null-check before
            // iterating.
            return (!listDefinicionCasilla.isEmpty())?listDefinicionCasilla:null;
        }catch(Exception e){
            throw new ExceptionBD(this.getLoggerFallido("Buscando datos en la tabla "), e); 
        }
    }
}
