/*
 * Stores and reads rows of the bandeja table over a JDBC Connection supplied by the caller,
 * mapping each row to a Bandeja. SQL text comes from the inherited Sentencias builders
 * (getSentenceInsert, getSentenceSelect, getSentenceUpdate, getSentenceDelete), and each method
 * then binds the Bandeja fields in the builder's column order. Content passes through
 * Util.Encriptar on writes and Util.Desencriptar on reads, and dates go to and from text through
 * one FechasConversor format, so both directions must change together. The connection is never
 * closed or committed here; only statements and result sets are scoped to each call. Any failure
 * is rethrown as ExceptionBD with a message from getLoggerFallido.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class BandejaDAO extends Sentencias<Bandeja> implements Serializable {

    /**
     * The only shared instance; the private constructor keeps other instances from being made.
     */
    public static final BandejaDAO INSTANCE = new BandejaDAO();
    private static final Logger LOGGER = Logger.getLogger(BandejaDAO.class);

    private BandejaDAO() {
        super(new Bandeja(0));
    }

    @Override
    public void insertar(Bandeja bandeja, Connection conexion) throws ExceptionBD {
        try {
            // Placeholders follow the listed column order, so the four setters below must keep
            // indices 1 to 4 aligned with these names.
            String sentencia = getSentenceInsert("bandeja", "arc_contenido", "num_dat_formulario", "fec_registro", "ind_estado");
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setString(1, Util.Encriptar(bandeja.getArc_contenido()));
                st.setInt(2, bandeja.getNum_dat_formulario());
                st.setString(3, FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(bandeja.getFec_registro()));
                // The state is written as the one-character text of getValor(), the same form that
                // the read methods take back with charAt(0).
                st.setString(4, bandeja.getInd_estado().getValor() + "");
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    public Bandeja getBandejaByDatoFormulario(DatoFormulario datoFormulario, Connection conexion) throws ExceptionBD {
        try {
            Bandeja bandeja = null;
            // The form number is embedded in the SQL text as a literal rather than bound, so this
            // statement has no parameters to set.
            String sentencia = getSentenceSelect("bandeja", SentenciaWhere.getNew("num_dat_formulario", ComparadorWhere.IGUAL, datoFormulario.getNum_dat_formulario().toString()));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    // Only the first matching row is used; when no row matches, the method returns
                    // null.
                    if (result.next()) {
                        // A null or empty ind_estado makes charAt(0) throw, and that surfaces to
                        // the caller as ExceptionBD.
                        bandeja = new Bandeja(result.getInt("num_bandeja"), Util.Desencriptar(result.getString("arc_contenido")), result.getInt("num_dat_formulario"), FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToDate(result.getString("fec_registro")), EstadoBandeja.toEstadoBandeja(result.getString("ind_estado").charAt(0)));
                    }
                }
            }
            return bandeja;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public void actualizar(Bandeja bandeja_nueva, Connection conexion) throws ExceptionBD {
        try {
            // The SET columns become placeholders 1 to 4 in this order, while num_bandeja is
            // written into the WHERE as text; the bindings below depend on that order.
            String sentencia = getSentenceUpdate("bandeja", new SentenciaSet[]{
                SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL), SentenciaSet.getNew("num_dat_formulario", ComparadorSet.IGUAL),
                SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL), SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL)},
                SentenciaWhere.getNew("num_bandeja", ComparadorWhere.IGUAL, bandeja_nueva.getNum_bandeja().toString()));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setString(1, Util.Encriptar(bandeja_nueva.getArc_contenido()));
                st.setInt(2, bandeja_nueva.getNum_dat_formulario());
                st.setString(3, FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(bandeja_nueva.getFec_registro()));
                st.setString(4, bandeja_nueva.getInd_estado().getValor() + "");
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    public void changeEstadoBandeja(Bandeja bandeja, Connection conexion) throws ExceptionBD {
        try {
            // Only the state column is rewritten, so content, form number and date keep their
            // stored values.
            String sentencia = getSentenceUpdate("bandeja", new SentenciaSet[]{
                SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL)},
                SentenciaWhere.getNew("num_bandeja", ComparadorWhere.IGUAL, bandeja.getNum_bandeja().toString()));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // Index 1 is the only placeholder, because the id is already embedded in the WHERE
                // text.
                st.setString(1, bandeja.getInd_estado().getValor() + "");
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(Bandeja bandeja, Connection conexion) throws ExceptionBD {
        try {
            // Here the WHERE column gets no value, so num_bandeja becomes placeholder 1 and is
            // bound below instead of embedded.
            String sentencia = getSentenceDelete("bandeja", SentenciaWhere.getNew("num_bandeja", ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // The delete uses only the id; the other fields of the argument are ignored.
                st.setInt(1, bandeja.getNum_bandeja());
                st.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();

            throw new ExceptionBD(getLoggerFallido("Eliminando datos en la tabla "), e);
        }
    }

    public List<Bandeja> findBandejasHighertoId(Bandeja bandeja, Connection conexion) throws ExceptionBD {
        try {
            List<Bandeja> listBandeja = new ArrayList<>();
            // The comparison is strictly greater: for num_bandeja 10, rows 11 and up are returned,
            // never row 10 itself.
            String sentencia = getSentenceSelect("bandeja", SentenciaWhere.getNew("num_bandeja", ComparadorWhere.MAYOR, bandeja.getNum_bandeja().toString()));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        listBandeja.add(new Bandeja(result.getInt("num_bandeja"), Util.Desencriptar(result.getString("arc_contenido")), result.getInt("num_dat_formulario"), FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToDate(result.getString("fec_registro")), EstadoBandeja.toEstadoBandeja(result.getString("ind_estado").charAt(0))));
                    }
                }
            }
            // An empty result yields null rather than an empty list, so callers must check for
            // null before iterating.
            return (listBandeja.isEmpty() ? null : listBandeja);
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public List<Bandeja> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            List<Bandeja> listBandeja = new ArrayList<>();
            // The select has no condition, so every row is read and passed through
            // Util.Desencriptar into memory in one call.
            String sentencia = getSentenceSelect("bandeja");
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        listBandeja.add(new Bandeja(result.getInt("num_bandeja"), Util.Desencriptar(result.getString("arc_contenido")), result.getInt("num_dat_formulario"), FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToDate(result.getString("fec_registro")), EstadoBandeja.toEstadoBandeja(result.getString("ind_estado").charAt(0))));
                    }
                }
            }
            return (listBandeja.isEmpty() ? null : listBandeja);
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
        }
    }

    // Allows one more added entry only while the count stays within maxElementos
    public boolean cantidadRegistrosNoSuperada(int maxElementos, Connection conexion) throws ExceptionBD {
        try {
            boolean permite = false;
            int cantidad;
            // Only rows in AGREGADO state are counted. The state value is wrapped in single quotes
            // because it is compared as text, unlike the numeric ids embedded elsewhere.
            String sentencia = getSentenceSelect("bandeja", new String[]{getCount("cantidad")}, SentenciaWhere.getNew("ind_estado", ComparadorWhere.IGUAL, "'" + EstadoBandeja.AGREGADO.getValor() + "'"));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    if (result.next()) {
                        // The count is raised by one for the entry about to be added. With 4
                        // stored and maxElementos 5, the total of 5 is within the limit and the
                        // method returns true. With 5 stored, the total of 6 exceeds it and the
                        // method returns false.
                        cantidad = result.getInt("cantidad") + 1;
                        permite = (maxElementos >= cantidad);
                    }
                }
            }
            // If the count query returns no row, permite stays false and the addition is refused.
            return permite;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
        }
    }

    @Override
    public Bandeja buscarPorId(Bandeja Elemento, Connection conexion) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<Bandeja> buscarBandejasAgregadas(Connection conexion) throws ExceptionBD {
        try {
            List<Bandeja> listBandeja = new ArrayList<>();
            // This uses the same state filter as the count query, so both see the same set of
            // added entries.
            String sentencia = getSentenceSelect("bandeja", SentenciaWhere.getNew("ind_estado", ComparadorWhere.IGUAL, "'" + EstadoBandeja.AGREGADO.getValor() + "'"));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        listBandeja.add(new Bandeja(result.getInt("num_bandeja"), Util.Desencriptar(result.getString("arc_contenido")), result.getInt("num_dat_formulario"), FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToDate(result.getString("fec_registro")), EstadoBandeja.toEstadoBandeja(result.getString("ind_estado").charAt(0))));
                    }
                }
            }
            // Returns null when no row is in AGREGADO state.
            return (listBandeja.isEmpty() ? null : listBandeja);
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }
}
