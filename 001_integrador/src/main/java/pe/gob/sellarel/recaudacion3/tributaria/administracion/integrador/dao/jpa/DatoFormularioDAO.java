/*
 * Persists form data through one shared instance. Writes go through asignarDatos, whose fixed
 * binding order matches the column lists of insertar and actualizar. Reads go through primero
 * (first row or null) and lista (all rows or null), and both map rows with leer. State changes are
 * single UPDATE statements on the state column, either on one record by number or in bulk on every
 * record in a given state. To delete empty autoguardados, removeAllAutoguardados must run before
 * updateAllAutoguardados: the update turns every remaining autoguardado, empty or not, into a
 * backup, and the removal only looks at autoguardados.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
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
 * Acceso a la tabla dato_formulario: los datos de cada formulario llenado (autoguardado, copia de
 * seguridad, en bandeja, en edicion, pagado, exportado o eliminado). arc_contenido se guarda
 * cifrado con Util.Encriptar y se lee con Util.Desencriptar; el estado se guarda como el caracter
 * de EstadoDatoFormulario.getValor(); las fechas como texto de
 * FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS; per_tributario como viene ("YYYY-MM").
 * Los valores van siempre como parametros. La conexion es del que llama: aqui solo se cierran
 * sentencias y resultados. Las listas vacias se devuelven como null.
 */
public class DatoFormularioDAO extends Sentencias<DatoFormulario> implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Single shared instance; the private constructor makes this the only way to get the DAO.
     */
    public static final DatoFormularioDAO INSTANCE = new DatoFormularioDAO();

    private static final Logger LOGGER = Logger.getLogger(DatoFormularioDAO.class);

    /**
     * One formatter serves writes (asignarDatos) and reads (leer), so stored date text always has
     * the shape leer can parse back.
     */
    private static final FechasConversor FORMATO_FECHA = FechasConversor.DDMMYYYY_SLASH_HHMMSS_DOSPUNTOS_24HORAS;

    private DatoFormularioDAO() {
        super(new DatoFormulario(0));
    }

    /**
     * Sin numero, la base asigna el siguiente; con numero (copia de seguridad) se guarda el mismo,
     * asi la bandeja sigue apuntando al registro.
     */
    @Override
    public void insertar(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            // conNumero decides both the column list and the placeholder where binding of the
            // other values starts.
            boolean conNumero = dato.getNum_dat_formulario() != null;
            // This base order must match asignarDatos exactly: content, state, update date,
            // version, form number, period, registration date.
            String[] columnas = {DatoFormulario.ARC_CONTENIDO_COL, DatoFormulario.IND_ESTADO_COL, DatoFormulario.FEC_ACTUALIZACION_COL,
                DatoFormulario.IND_VERSION_COL, DatoFormulario.NUM_FORMULARIO_COL, DatoFormulario.PER_TRIBUTARIO_COL, DatoFormulario.FEC_REGISTRO_COL};
            // With a number, its column goes first so the key takes placeholder 1; the 7 base
            // columns become 8 and the other values shift to placeholders 2 through 8.
            if (conNumero) {
                String[] conClave = new String[columnas.length + 1];
                conClave[0] = DatoFormulario.NUM_DAT_FORMULARIO_COL;
                System.arraycopy(columnas, 0, conClave, 1, columnas.length);
                columnas = conClave;
            }
            String sentencia = getSentenceInsert(DatoFormulario.NOMBRE_TABLA, columnas);
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                int i = 1;
                if (conNumero) {
                    st.setInt(i++, dato.getNum_dat_formulario());
                }
                // asignarDatos binds 7 values starting at i: placeholders 1 to 7 without a number,
                // or 2 to 8 with one.
                asignarDatos(st, i, dato);
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla "), e);
        }
    }

    /**
     * Reescribe todas las columnas del registro con el mismo numero.
     */
    @Override
    public void actualizar(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            // The SET list mirrors the asignarDatos order, so its 7 values fill placeholders 1 to
            // 7 and the WHERE number falls on 8.
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.ARC_CONTENIDO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.FEC_ACTUALIZACION_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.IND_VERSION_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.NUM_FORMULARIO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.PER_TRIBUTARIO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.FEC_REGISTRO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // asignarDatos returns the next free index, here 8 (1 plus 7 values), which is
                // exactly the WHERE placeholder.
                int i = asignarDatos(st, 1, dato);
                // The number is unboxed for setInt; a record without one fails here and is
                // reported as ExceptionBD.
                st.setInt(i, dato.getNum_dat_formulario());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    @Override
    public void eliminar(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            // Deletes one row by number, unlike eliminacionLogicaAutoguardados, which only changes
            // the state.
            String sentencia = getSentenceDelete(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setInt(1, dato.getNum_dat_formulario());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Eliminando datos en la tabla "), e);
        }
    }

    /**
     * El registro con el numero del dado, o null si no existe.
     */
    @Override
    public DatoFormulario buscarPorId(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceSelect(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                // Only the number of the given record is read; its other fields play no part in
                // the search.
                sqlQuery.setInt(1, dato.getNum_dat_formulario());
                // primero returns null when no row matches, so a missing number is not an error.
                return primero(sqlQuery);
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    @Override
    public List<DatoFormulario> extraerTodo(Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceSelect(DatoFormulario.NOMBRE_TABLA);
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                // lista turns an empty table into null rather than an empty list.
                return lista(sqlQuery);
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
        }
    }

    /**
     * Igual que buscarPorId: el registro con el numero del dado.
     */
    public DatoFormulario findDatoFormulario(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        return buscarPorId(dato, conexion);
    }

    /**
     * El formulario que se esta editando (estado EDITANDO), o null si no hay.
     */
    public DatoFormulario getDatoFormularioEditando(Connection conexion) throws ExceptionBD {
        // Only the highest-numbered EDITANDO record comes back; if several are in that state, the
        // others are ignored.
        return ultimoEnEstado(EstadoDatoFormulario.EDITANDO, conexion);
    }

    /**
     * El autoguardado mas reciente (el de numero mas alto), o null si no hay.
     */
    public DatoFormulario getInactivoDatoFormulario(Connection conexion) throws ExceptionBD {
        return ultimoEnEstado(EstadoDatoFormulario.AUTOGUARDADO, conexion);
    }

    /**
     * Borra los autoguardados sin contenido, salvo el registro excluido. Los que tienen contenido
     * los pasa a copia de seguridad updateAllAutoguardados.
     */
    public void removeAllAutoguardados(DatoFormulario excluido, Connection conexion) throws ExceptionBD {
        try {
            // A null period means no period filter, so autoguardados of every period are read,
            // already sorted from the highest number down.
            List<DatoFormulario> autoguardados = listaEnEstado(EstadoDatoFormulario.AUTOGUARDADO, null, conexion);
            // listaEnEstado returns null, not an empty list, when nothing matches.
            if (autoguardados != null) {
                for (DatoFormulario dato : autoguardados) {
                    // Deletes only rows that are not the excluido and have empty content. excluido
                    // itself must not be null; if its number is null, equals on each stored number
                    // is false and nothing is excluded.
                    if (!dato.getNum_dat_formulario().equals(excluido.getNum_dat_formulario()) && !Util.esTextoNoVacio(dato.getArc_contenido())) {
                        // Each deletion prepares and runs its own statement through eliminar. If
                        // one fails partway, the earlier deletions stay done, because nothing here
                        // undoes them.
                        eliminar(dato, conexion);
                    }
                }
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Eliminando datos en la tabla "), e);
        }
    }

    /**
     * Pasa a copia de seguridad los autoguardados, salvo el registro excluido, para que se puedan
     * recuperar despues.
     */
    public void updateAllAutoguardados(DatoFormulario excluido, Connection conexion) throws ExceptionBD {
        try {
            // One SET on the state and two WHERE conditions, state equal and number different,
            // give placeholders 1 to 3 in that order.
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL),
                SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.DIFERENTE));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // Placeholder 1 is the new state and 2 the state being replaced; swapping them
                // would turn backups into autoguardados instead.
                st.setString(1, EstadoDatoFormulario.COPIA_SEGURIDAD.getValor() + "");
                st.setString(2, EstadoDatoFormulario.AUTOGUARDADO.getValor() + "");
                // Sin numero excluido no se excluye ninguno (los numeros empiezan en 1).
                st.setInt(3, excluido.getNum_dat_formulario() == null ? 0 : excluido.getNum_dat_formulario());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Escribe solo el estado del registro con el mismo numero.
     */
    public void changeEstadoDatoFormulario(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // A null state makes getInd_estado().getValor() throw before execution, and that
                // comes back as ExceptionBD.
                st.setString(1, dato.getInd_estado().getValor() + "");
                st.setInt(2, dato.getNum_dat_formulario());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Escribe el estado y el contenido del registro con el mismo numero.
     */
    public void changeEstadoContenidoDatoFormulario(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL),
                SentenciaSet.getNew(DatoFormulario.ARC_CONTENIDO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.NUM_DAT_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                st.setString(1, dato.getInd_estado().getValor() + "");
                // Encrypted the same way as in asignarDatos so leer can decrypt it later.
                st.setString(2, Util.Encriptar(dato.getArc_contenido()));
                st.setInt(3, dato.getNum_dat_formulario());
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Pasa al estado dado los registros que estan en EDITANDO.
     */
    public void cambiarEstadoEditando(EstadoDatoFormulario estado, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                // Every EDITANDO row changes at once; passing EDITANDO itself leaves them as they
                // were.
                st.setString(1, estado.getValor() + "");
                st.setString(2, EstadoDatoFormulario.EDITANDO.getValor() + "");
                st.execute();
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Eliminacion logica: los autoguardados y las copias de seguridad pasan a ELIMINADO.
     */
    public void eliminacionLogicaAutoguardados(Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceUpdate(DatoFormulario.NOMBRE_TABLA, new SentenciaSet[] {
                SentenciaSet.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorSet.IGUAL)},
                SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL));
            // One prepared statement is reused: each pass of the loop rebinds both placeholders
            // and runs it, first for AUTOGUARDADO, then for COPIA_SEGURIDAD.
            try (PreparedStatement st = conexion.prepareStatement(sentencia)) {
                for (EstadoDatoFormulario estado : new EstadoDatoFormulario[] {EstadoDatoFormulario.AUTOGUARDADO, EstadoDatoFormulario.COPIA_SEGURIDAD}) {
                    st.setString(1, EstadoDatoFormulario.ELIMINADO.getValor() + "");
                    st.setString(2, estado.getValor() + "");
                    st.execute();
                }
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla "), e);
        }
    }

    /**
     * Los registros del formulario dado (mismo num_formulario).
     */
    public List<DatoFormulario> findDatoFormularioByIdFormulario(Formulario formulario, Connection conexion) throws ExceptionBD {
        try {
            String sentencia = getSentenceSelect(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.NUM_FORMULARIO_COL, ComparadorWhere.IGUAL));
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                // setObject with Types.INTEGER accepts a null form number, which setInt could not
                // take.
                sqlQuery.setObject(1, formulario.getNum_formulario(), Types.INTEGER);
                return lista(sqlQuery);
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Todos los registros, del periodo mas reciente al mas antiguo.
     */
    public List<DatoFormulario> extraerTodoPorPerido(Connection conexion) throws ExceptionBD {
        try {
            // Sorts by the period text in descending order. Because 'YYYY-MM' values are fixed
            // width, text order equals calendar order, so a later month comes first. This query
            // does not order records that share a period.
            String sentencia = getSentenceSelect(DatoFormulario.NOMBRE_TABLA, null, DatoFormulario.PER_TRIBUTARIO_COL, Orden.DESCENDENTE, 0);
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                return lista(sqlQuery);
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Transaccion de datos en la tabla "), e);
        }
    }

    /**
     * El registro mas reciente con el periodo y el estado del dado, o null si no hay.
     */
    public DatoFormulario findDatoFormularioByPeriodoEstado(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        List<DatoFormulario> encontrados = findByEstadosPeridoOrderDesc(dato, conexion);
        // findByEstadosPeridoOrderDesc gives null instead of an empty list, so get(0) is reached
        // only when there is at least one row, and that row has the highest number.
        return encontrados == null ? null : encontrados.get(0);
    }

    /**
     * Los registros con el periodo y el estado del dado, del mas reciente (numero mas alto) al mas
     * antiguo.
     */
    public List<DatoFormulario> findByEstadosPeridoOrderDesc(DatoFormulario dato, Connection conexion) throws ExceptionBD {
        try {
            // The given record only carries the filters: its state and period are read. A null
            // period drops the period condition, and a null state ends in ExceptionBD.
            return listaEnEstado(dato.getInd_estado(), dato.getPer_tributario(), conexion);
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Registros en el estado dado (y del periodo dado, si no es null), del numero mas alto al mas
     * bajo; null si no hay.
     */
    private List<DatoFormulario> listaEnEstado(EstadoDatoFormulario estado, String periodo, Connection conexion) throws SQLException {
        // The period condition exists only when periodo is not null, and the same test decides
        // below whether placeholder 2 is bound; the two must stay aligned.
        String sentencia = periodo == null
                ? getSentenceSelect(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL))
                : getSentenceSelect(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL),
                        SentenciaWhere.getNew(DatoFormulario.PER_TRIBUTARIO_COL, ComparadorWhere.IGUAL));
        try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
            sqlQuery.setString(1, estado.getValor() + "");
            if (periodo != null) {
                sqlQuery.setString(2, periodo);
            }
            List<DatoFormulario> encontrados = lista(sqlQuery);
            // lista may return null, hence the check before sorting.
            if (encontrados != null) {
                // Sorted in memory because this query is built without an order column; reversed()
                // flips the natural Integer order, so numbers 3, 9, 5 come out as 9, 5, 3.
                encontrados.sort(Comparator.comparing(DatoFormulario::getNum_dat_formulario).reversed());
            }
            return encontrados;
        }
    }

    private DatoFormulario ultimoEnEstado(EstadoDatoFormulario estado, Connection conexion) throws ExceptionBD {
        try {
            // Descending order on the number, with 1 as the last argument, asks for only the
            // highest-numbered row in that state.
            String sentencia = getSentenceSelect(DatoFormulario.NOMBRE_TABLA, SentenciaWhere.getNew(DatoFormulario.IND_ESTADO_COL, ComparadorWhere.IGUAL),
                    DatoFormulario.NUM_DAT_FORMULARIO_COL, Orden.DESCENDENTE, 1);
            try (PreparedStatement sqlQuery = conexion.prepareStatement(sentencia)) {
                sqlQuery.setString(1, estado.getValor() + "");
                return primero(sqlQuery);
            }
        } catch (Exception e) {
            throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla "), e);
        }
    }

    /**
     * Enlaza, desde la posicion dada, contenido, estado, fecha de actualizacion, version, numero de
     * formulario, periodo y fecha de registro. Devuelve la siguiente posicion libre.
     */
    private int asignarDatos(PreparedStatement st, int inicio, DatoFormulario dato) throws SQLException {
        // This binding order defines the placeholders for both insertar and actualizar, so
        // changing it means changing both column lists.
        int i = inicio;
        // Content is encrypted first; on the next line a null state throws on getValor before the
        // statement runs.
        st.setString(i++, Util.Encriptar(dato.getArc_contenido()));
        st.setString(i++, dato.getInd_estado().getValor() + "");
        // Both dates go through the shared formatter so leer can parse them back.
        st.setString(i++, FORMATO_FECHA.convertirFechaToString(dato.getFec_actualizacion()));
        st.setString(i++, dato.getInd_version());
        // setObject with Types.INTEGER lets a form without a number be stored as SQL NULL.
        st.setObject(i++, dato.getNum_formulario(), Types.INTEGER);
        st.setString(i++, dato.getPer_tributario());
        st.setString(i++, FORMATO_FECHA.convertirFechaToString(dato.getFec_registro()));
        // Returns inicio plus 7: a start of 1 gives 8, and a start of 2 gives 9.
        return i;
    }

    private DatoFormulario primero(PreparedStatement sqlQuery) throws SQLException {
        try (ResultSet result = sqlQuery.executeQuery()) {
            // Only the first row is mapped; any further rows are ignored.
            return result.next() ? leer(result) : null;
        }
    }

    private List<DatoFormulario> lista(PreparedStatement sqlQuery) throws SQLException {
        List<DatoFormulario> listDatoFormulario = new ArrayList<>();
        try (ResultSet result = sqlQuery.executeQuery()) {
            while (result.next()) {
                listDatoFormulario.add(leer(result));
            }
        }
        // An empty result becomes null; every caller of lista either returns that null or checks
        // for it.
        return (listDatoFormulario.isEmpty() ? null : listDatoFormulario);
    }

    private DatoFormulario leer(ResultSet result) throws SQLException {
        // A null or empty state maps to a null EstadoDatoFormulario instead of failing on charAt.
        String estado = result.getString(DatoFormulario.IND_ESTADO_COL);
        // getObject checks for SQL NULL first, because getInt would turn a null form number into
        // 0.
        Object numFormulario = result.getObject(DatoFormulario.NUM_FORMULARIO_COL);
        // The record number itself is read with getInt, so it is never null in the result; a SQL
        // NULL would read as 0.
        return new DatoFormulario(result.getInt(DatoFormulario.NUM_DAT_FORMULARIO_COL),
                Util.Desencriptar(result.getString(DatoFormulario.ARC_CONTENIDO_COL)),
                (estado == null || estado.isEmpty()) ? null : EstadoDatoFormulario.toEstadoDatoFormulario(estado.charAt(0)),
                FORMATO_FECHA.convertirFechaToDate(result.getString(DatoFormulario.FEC_ACTUALIZACION_COL)),
                result.getString(DatoFormulario.IND_VERSION_COL),
                numFormulario == null ? null : result.getInt(DatoFormulario.NUM_FORMULARIO_COL),
                result.getString(DatoFormulario.PER_TRIBUTARIO_COL),
                FORMATO_FECHA.convertirFechaToDate(result.getString(DatoFormulario.FEC_REGISTRO_COL)));
    }
}
