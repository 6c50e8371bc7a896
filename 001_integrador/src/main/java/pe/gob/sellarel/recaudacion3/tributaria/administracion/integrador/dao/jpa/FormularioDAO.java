/*
 * Maps rows of the formulario table to Formulario objects and back, and handles the encryption and
 * date text conversion each way. The statement text comes from the inherited Sentencias builders.
 * arc_contenido and ind_version pass through Util.Encriptar on write and Util.Desencriptar on
 * read. Dates are stored as text through FechasConversor.DDMMYYYY_SLASH in both directions, so
 * they round-trip. Each method borrows the caller's Connection and closes only its own statements
 * and result sets. Every failure that is caught is rethrown as ExceptionBD with a message from
 * getLoggerFallido.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Orden;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

/**
 * Data access object for the formulario table; callers reach it through INSTANCE because the
 * constructor is private.
 */
public class FormularioDAO extends Sentencias<Formulario> implements Serializable {

    /**
     * Shared single instance; it holds no per-call state, so calls for different connections do
     * not interfere.
     */
    public static final FormularioDAO INSTANCE = new FormularioDAO();

    /**
     * Obtencion del logger de la clase para detalle de errores
     */
    private static final Logger LOGGER = Logger.getLogger(FormularioDAO.class);

    private FormularioDAO() {
        // Gives the Sentencias base class a Formulario built with 0, which it keeps for its
        // statement builders.
        super(new Formulario(0));
    }

    @Override
    public void insertar(Formulario formulario, Connection conexion) throws ExceptionBD {
        try {
            // The column order here fixes the parameter indexes below; parameter 1 is
            // num_formulario and parameter 7 is ind_version, so adding or reordering a column
            // means renumbering every setXxx call.
            String sentencia = getSentenceInsert("formulario",
                    "num_formulario",
                    "arc_contenido",
                    "fec_registro",
                    "fec_actualizacion",
                    "ind_estado",
                    "cod_tip_formulario",
                    "ind_version");
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia)) {
                ps.setInt(1, formulario.getNum_formulario());
                // Content is stored encrypted; maxFormulario, extraerTodo and findFormularioByID
                // decrypt it with Util.Desencriptar.
                ps.setString(2, Util.Encriptar(formulario.getArc_contenido()));
                ps.setString(3, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(formulario.getFec_registro()));
                ps.setString(4, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(formulario.getFec_actualizacion()));
                // The single ind_estado char is stored as a one-character string, for example '1'
                // becomes "1"; readers take it back with charAt(0).
                ps.setString(5, formulario.getInd_estado() + "");
                ps.setString(6, formulario.getCod_tip_formulario());
                ps.setString(7, Util.Encriptar(formulario.getInd_version()));
                ps.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    /**
     * Returns the first row from a select built with num_formulario, Orden.DESCENDENTE and a count
     * of 1 whose ind_estado is non-null and non-empty, or null when no row qualifies.
     */
    public Formulario maxFormulario(Connection conexion) throws ExceptionBD {
        try {
            Formulario formulario = null;
            String sentencia = getSentenceSelect("formulario",
                    null,
                    "num_formulario",
                    Orden.DESCENDENTE,
                    1);
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement ps = conexion.prepareStatement(sentencia);) {
                try (ResultSet res = ps.executeQuery();) {
                    while (res.next()) {
                        // Rows with a null or empty ind_estado are skipped rather than failing,
                        // unlike extraerTodo where charAt(0) on such a row throws.
                        if (res.getString("ind_estado") != null) {
                            if (res.getString("ind_estado").length() > 0) {
                                formulario = new Formulario(res.getInt("num_formulario"),
                                        Util.Desencriptar(res.getString("arc_contenido")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(res.getString("fec_registro")),
                                        FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(res.getString("fec_actualizacion")),
                                        res.getString("ind_estado").charAt(0),
                                        res.getString("cod_tip_formulario"),
                                        Util.Desencriptar(res.getString("ind_version")));
                                // Stops at the first usable row, so any later rows are ignored.
                                break;
                            }
                        }
                    }
                }
            }
            return formulario;
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Sets ind_estado to '0' on every row whose fec_actualizacion text differs from the given
     * form's date. Rows that share that date keep their current state.
     */
    public void actualizarVigencia(Formulario formulario, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceUpdate("formulario",
                    new SentenciaSet[]{
                        SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL, "'0'"),},
                    SentenciaWhere.getNew("fec_actualizacion", ComparadorWhere.DIFERENTE));
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement stm = conexion.prepareStatement(sentencia)) {
                // The only bound parameter is the comparison date for the WHERE clause; the new
                // state '0' is written into the statement text.
                stm.setString(1, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(formulario.getFec_actualizacion()));
                stm.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public List<Formulario> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceSelect("formulario");
            if (FuncionesGenerales.isDebug) {
            }
            List<Formulario> listFormulario = new ArrayList<>();
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    while (result.next()) {
                        // A null or empty ind_estado makes charAt(0) throw here; the exception is
                        // wrapped in ExceptionBD by the catch below.
                        listFormulario.add(new Formulario(
                                result.getInt("num_formulario"),
                                Util.Desencriptar(result.getString("arc_contenido")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_actualizacion")),
                                result.getString("ind_estado").charAt(0),
                                result.getString("cod_tip_formulario"),
                                Util.Desencriptar(result.getString("ind_version"))));
                    }
                }
            }
            // An empty table gives null, not an empty list, so callers must check for null before
            // iterating.
            if (!listFormulario.isEmpty()) {
                return listFormulario;
            } else {
                return null;
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Scans every row with ind_estado '1', decrypts its content, parses it as JSON into
     * WSFormularioContenido and compares getCodFor() with idFormulario, ignoring case. For
     * example, "abc" matches a stored code "ABC".
     */
    public Formulario findFormularioByID(String idFormulario, Connection conexion) throws ExceptionBD {
        try {
            Formulario formulario = null;
            // The value '1' is a quoted literal inside the statement text, so no parameter is
            // bound before execution.
            String sentencia = getSentenceSelect("formulario",
                    SentenciaWhere.getNew("ind_estado",
                            ComparadorWhere.IGUAL,
                            "'1'"));
            if (FuncionesGenerales.isDebug) {
            }
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                try (ResultSet result = sqlQuery.executeQuery()) {
                    String contenido;
                    WSFormularioContenido formularioContenido;
                    while (result.next()) {
                        contenido = Util.Desencriptar(result.getString("arc_contenido"));
                        // The decrypted content must be valid JSON for WSFormularioContenido;
                        // malformed text raises JsonSyntaxException.
                        formularioContenido = Constantes.MANEJADOR_JSON.fromJson(contenido, WSFormularioContenido.class);
                        // A null idFormulario, or a parsed content whose code is null, throws
                        // NullPointerException here.
                        if (idFormulario.compareToIgnoreCase(formularioContenido.getCodFor()) == 0) {
                            // The loop does not break, so when several active rows match, the last
                            // one read is returned. Content is decrypted a second time for the
                            // constructor.
                            formulario = new Formulario(
                                    result.getInt("num_formulario"),
                                    Util.Desencriptar(result.getString("arc_contenido")),
                                    FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_registro")),
                                    FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(result.getString("fec_actualizacion")),
                                    result.getString("ind_estado").charAt(0),
                                    result.getString("cod_tip_formulario"),
                                    Util.Desencriptar(result.getString("ind_version")));
                        }
                    }
                }
            }
            return formulario;
        } catch (SQLException | JsonSyntaxException e) {
            // Only SQLException and JsonSyntaxException are wrapped; runtime failures such as the
            // NullPointerException above leave the method unwrapped.
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(Formulario Elemento, Connection conexion
    ) throws ExceptionBD {
    }

    @Override
    public void actualizar(Formulario Elemento, Connection conexion
    ) throws ExceptionBD {
    }

    @Override
    public Formulario buscarPorId(Formulario Elemento, Connection conexion
    ) throws ExceptionBD {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
