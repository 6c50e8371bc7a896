/*
 * Keeps one login record per user. insertar and actualizar encrypt the JSON content and format the
 * date before binding, and every read maps rows through leer, which decrypts the content and
 * parses the date with the same formatter. Callers reach it only through INSTANCE, and the SQL
 * text comes from the Sentencias base using the column constants of Autenticador.
 * existAutenticador runs no query: it scans a list the caller already read, such as the one from
 * extraerTodo. That list is null for an empty table, so callers must check for that case before
 * the call.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Orden;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

/**
 * Acceso a la tabla autenticador (un registro por usuario que inicio sesion, con su WSUsuario en
 * JSON). arc_contenido se guarda cifrado con Util.Encriptar y se lee con Util.Desencriptar; la
 * fecha se guarda como texto de FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS. La
 * conexion es del que llama: aqui solo se cierran sentencias y resultados.
 */
public class AutenticadorDAO extends Sentencias<Autenticador> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Single shared instance; the constructor is private, so this is the only way to get the DAO.
     */
    public static final AutenticadorDAO INSTANCE = new AutenticadorDAO();

    private static final Logger LOGGER = Logger.getLogger(AutenticadorDAO.class);

    /**
     * Writes and leer use this one pattern, so a date stored as text in any other shape could not
     * be parsed back on read.
     */
    private static final FechasConversor FORMATO_FECHA = FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS;

    private AutenticadorDAO() {
        super(new Autenticador(0));
    }

    /**
     * Sin numero, la base asigna el siguiente; con numero (copia de seguridad) se guarda el mismo.
     */
    @Override
    public void insertar(Autenticador autenticador, Connection conexion) throws ExceptionBD {
        try {
            // conNumero decides both the column list and whether placeholder 1 takes the number,
            // so the two choices below must stay in step.
            boolean conNumero = autenticador.getNum_autenticador() != null;
            String sentencia = conNumero
                    ? getSentenceInsert(Autenticador.NOMBRE_TABLA, Autenticador.NUM_AUTENTICADOR_COL, Autenticador.ARC_CONTENIDO_COL, Autenticador.FEC_REGISTRO_COL, Autenticador.IND_ESTADO_COL)
                    : getSentenceInsert(Autenticador.NOMBRE_TABLA, Autenticador.ARC_CONTENIDO_COL, Autenticador.FEC_REGISTRO_COL, Autenticador.IND_ESTADO_COL);
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // i walks the placeholders: with a number the order is number, content, date,
                // state (1 to 4); without one it is content, date, state (1 to 3).
                int i = 1;
                if (conNumero) {
                    st.setInt(i++, autenticador.getNum_autenticador());
                }
                // Encrypted before storage; leer applies Util.Desencriptar to the same column, so
                // the two routines must match.
                st.setString(i++, Util.Encriptar(autenticador.getArc_contenido()));
                st.setString(i++, FORMATO_FECHA.convertirFechaToString(autenticador.getFec_registro()));
                // Concatenation turns the char state into one-character text; leer reads back only
                // its first character.
                st.setString(i, autenticador.getInd_estado() + "");
                st.execute();
            }
        } catch (Exception e) {
            // Any failure, from encryption, date formatting or SQL, becomes ExceptionBD;
            // try-with-resources has already closed the statement.
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    /**
     * Reescribe contenido, fecha y estado del registro con el mismo numero.
     */
    @Override
    public void actualizar(Autenticador autenticador, Connection conexion) throws ExceptionBD {
        try {
            // The SET order (content, date, state) followed by the WHERE on the number fixes
            // placeholders 1 to 4 below.
            String sentencia = getSentenceUpdate(Autenticador.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(Autenticador.ARC_CONTENIDO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(Autenticador.FEC_REGISTRO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(Autenticador.IND_ESTADO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(Autenticador.NUM_AUTENTICADOR_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setString(1, Util.Encriptar(autenticador.getArc_contenido()));
                st.setString(2, FORMATO_FECHA.convertirFechaToString(autenticador.getFec_registro()));
                st.setString(3, autenticador.getInd_estado() + "");
                // The number is unboxed for setInt, so a record without a number fails here and
                // surfaces as ExceptionBD without updating anything.
                st.setInt(4, autenticador.getNum_autenticador());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(Autenticador autenticador, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Autenticador buscarPorId(Autenticador autenticador, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Todos los registros, o null si la tabla esta vacia.
     */
    @Override
    public List<Autenticador> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            List<Autenticador> listAutenticador = new ArrayList<>();
            String sentencia = getSentenceSelect(Autenticador.NOMBRE_TABLA);
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        listAutenticador.add(leer(result));
                    }
                }
            }
            // An empty table yields null rather than an empty list, so callers must check for null
            // before iterating.
            return (listAutenticador.isEmpty() ? null : listAutenticador);
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
        }
    }

    /**
     * El registro de numero mas alto (el ultimo agregado), o null si la tabla esta vacia.
     */
    public Autenticador getMaxIdAutenticador(Connection conexion) throws ExceptionBD {
        try {
            Autenticador autenticador = null;
            // No WHERE, descending order on the number, and 1 as the last argument ask for only
            // the top row, the highest number.
            String sentencia = getSentenceSelect(Autenticador.NOMBRE_TABLA, null, Autenticador.NUM_AUTENTICADOR_COL, Orden.DESCENDENTE, 1);
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    // if rather than while: at most one row is mapped.
                    if (result.next()) {
                        autenticador = leer(result);
                    }
                }
            }
            return autenticador;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * El registro de la lista cuyo WSUsuario es igual al dado (misma clave, RUC y usuario SOL,
     * segun WSUsuario.equals), o null si ninguno lo es. La lista ya viene leida de la base.
     */
    public Autenticador existAutenticador(List<Autenticador> listAutenticador, WSUsuario usuario, Connection conexion) throws ExceptionBD {
        try {
            // A null list throws on iteration and, like any other error here, is reported as
            // ExceptionBD.
            for (Autenticador autenticador : listAutenticador) {
                // Each stored content is parsed as WSUsuario JSON; if parsing throws, the whole
                // search ends in ExceptionBD instead of skipping that entry.
                WSUsuario guardado = Constantes.MANEJADOR_JSON.fromJson(autenticador.getArc_contenido(), WSUsuario.class);
                // The null check covers a parse that yields no object. The first match wins, so
                // with duplicates the earliest entry in list order is returned.
                if (guardado != null && guardado.equals(usuario)) {
                    return autenticador;
                }
            }
            return null;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Maps one row: content decrypted, date parsed with the write formatter, and state as its
     * first character. A null or empty state becomes '\0', so a missing state does not throw on
     * charAt.
     */
    private Autenticador leer(ResultSet result) throws SQLException {
        String estado = result.getString(Autenticador.IND_ESTADO_COL);
        return new Autenticador(result.getInt(Autenticador.NUM_AUTENTICADOR_COL),
                Util.Desencriptar(result.getString(Autenticador.ARC_CONTENIDO_COL)),
                FORMATO_FECHA.convertirFechaToDate(result.getString(Autenticador.FEC_REGISTRO_COL)),
                (estado == null || estado.isEmpty()) ? '\0' : estado.charAt(0));
    }
}
