/*
 * Looks up and stores due-date calendars kept as JSON text in CalendarioVencimiento rows, working
 * through the shared CalendarioFechaVencimientoDAO singleton. Each operation has an overload
 * without a Connection that passes null. The Connection variant then asks ManejadorConexion for
 * one keyed by CalendarioVencimiento.class, so callers can share one connection across several
 * calls. The two search methods load every row, parse each row's arc_contenido with
 * Constantes.MANEJADOR_JSON into WSCalendarioVencimiento entries, filter them in memory and return
 * the first match or null. ExceptionArchivos and ExceptionBD, plus JsonSyntaxException in the
 * searches, are rethrown wrapped in a new ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.CalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

/**
 * The only instance field is a reference to the DAO singleton, so every instance of this class
 * works through the same DAO object.
 */
public class CalendarioFechaVencimientoImplement implements Serializable, ICalendarioFechaVencimientoDAO {

    /*
     * Logger de la clase
     */
    private static final Logger LOGGER = Logger.getLogger(CalendarioFechaVencimientoImplement.class);
    /*
     * Campos
     */
    private final CalendarioFechaVencimientoDAO calendarioFechaVencimientoDAO = CalendarioFechaVencimientoDAO.INSTANCE;

    /**
     * Passing null makes the two-argument version obtain its own connection.
     */
    @Override
    public void registrarActualizar(CalendarioVencimiento calendarioFechaVencimiento) throws Exception, ExceptionSinPermiso {
        registrarActualizar(calendarioFechaVencimiento, null);
    }

    /**
     * Insert-or-update keyed by whatever buscarPorId matches on the given entity. A new row gets
     * fec_registro set to now and ind_estado '1' before insertion, and these are written onto the
     * caller's own object, since elementoExistente is that same reference. An existing row keeps
     * its stored fields and only arc_contenido is replaced from the argument, so any other field
     * the caller changed is not saved.
     */
    @Override
    public void registrarActualizar(CalendarioVencimiento calendarioFechaVencimiento, Connection connection) throws Exception, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (connection == null) {
                // Only reached when the caller gave no connection; the parameter is reassigned so
                // both the lookup and the write below use the obtained connection.
                connection = ManejadorConexion.getInstance().getConexion(CalendarioVencimiento.class);
            }
            
            // buscando el elemento si existe
            CalendarioVencimiento elementoExistente = calendarioFechaVencimientoDAO.buscarPorId(calendarioFechaVencimiento, connection);
            // condiciones para saber si existe o no
            if (elementoExistente == null) {
                // guardar el elemento
                elementoExistente = calendarioFechaVencimiento;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                calendarioFechaVencimientoDAO.insertar(elementoExistente, connection);
            } else {
                // actualizar su contenido
                elementoExistente.setArc_contenido(calendarioFechaVencimiento.getArc_contenido());
                // The catch below wraps only ExceptionArchivos and ExceptionBD; since the method
                // declares Exception, any other exception from the DAO propagates unchanged.
                calendarioFechaVencimientoDAO.actualizar(elementoExistente, connection);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }

    /**
     * Passing null makes the four-argument version obtain its own connection.
     */
    @Override
    public WSCalendarioVencimiento encontrarFechaVecimiento(Integer periodoTributario, String ruc, String codigo_tributo) throws ExceptionBD, ExceptionSinPermiso {
        return encontrarFechaVecimiento(periodoTributario, ruc, codigo_tributo, null);
    }

    /**
     * An entry matches when all three checks hold: its cvePeriod parsed as an integer equals
     * periodoTributario, the first character of cveTerruc equals the character at index 10 of ruc,
     * and cveCodtri equals codigo_tributo exactly. Matches from all rows are gathered in the order
     * the rows and their entries come back, and only the first is returned.
     */
    @Override
    public WSCalendarioVencimiento encontrarFechaVecimiento(Integer periodoTributario, String ruc, String codigo_tributo, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando BD
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(CalendarioVencimiento.class);
            }
            // encontramos el calendario de vencimientos
            List<WSCalendarioVencimiento> listWS_CalendarioVencimiento = new ArrayList<>();
            // Every stored calendar row is read, not only those for the period, so all the
            // filtering below happens in memory.
            List<CalendarioVencimiento> listCalendarioFechaVencimientos = calendarioFechaVencimientoDAO.extraerTodo(conexion);
            // A null list from the DAO yields null, the same result as finding no match, so
            // callers cannot tell the two cases apart.
            if (listCalendarioFechaVencimientos == null) {
                return null;
            }
            // comparamos con el periodo tributario(numeros) y el RUC(numero) el cual esta en la posicion "10" y tributo(cadena)
            for (CalendarioVencimiento cfv : listCalendarioFechaVencimientos) {
                // convirtiendo en un arreglo
                List<WSCalendarioVencimiento> wscv = Constantes.MANEJADOR_JSON.fromJson(cfv.getArc_contenido(),
                        new TypeToken<List<WSCalendarioVencimiento>>() {
                        }.getType());
                // Example: with ruc "20123456789", ruc.charAt(10) is '9', so only entries whose
                // cveTerruc starts with '9' pass, and periodoTributario 12 matches cvePeriod "12".
                // The ruc needs at least eleven characters, periodoTributario must be non-null and
                // cvePeriod numeric. Otherwise StringIndexOutOfBoundsException,
                // NullPointerException or NumberFormatException escapes, because none of them is
                // caught here.
                wscv.stream().filter((cv) -> (Integer.parseInt(cv.getCvePeriod()) == periodoTributario)
                        && (cv.getCveTerruc().charAt(0) == ruc.charAt(10))
                        && (cv.getCveCodtri().equals(codigo_tributo))).forEach((cv) -> {
                    // guardando en bucle en una lista auxiliar
                    listWS_CalendarioVencimiento.add(cv);
                });
            }
            // verificamos si la lista no es vacia
            if (listWS_CalendarioVencimiento.isEmpty()) {
                // Having no match after scanning every row gives null rather than an exception.
                return null;
            }
            // obtenemos el primer elemento
            return listWS_CalendarioVencimiento.get(0);
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            // encapsulando excepciones
            throw new ExceptionBD(e);
        }
    }

    /**
     * Passing null makes the three-argument version obtain its own connection.
     */
    @Override
    public WSCalendarioVencimiento encontrarFechaVecimientoPorRucYPeriodo(Integer periodoTributario, String ruc) throws ExceptionBD, ExceptionSinPermiso {
        return encontrarFechaVecimientoPorRucYPeriodo(periodoTributario, ruc, null);
    }

    /**
     * Same in-memory search over all rows as encontrarFechaVecimiento, except that the caller
     * supplies no tribute code; the same preconditions on ruc, periodoTributario and cvePeriod
     * apply.
     */
    @Override
    public WSCalendarioVencimiento encontrarFechaVecimientoPorRucYPeriodo(Integer periodoTributario, String ruc, Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando BD
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(CalendarioVencimiento.class);
            }
            // encontramos el calendario de vencimientos
            List<WSCalendarioVencimiento> listWS_CalendarioVencimiento = new ArrayList<>();
            List<CalendarioVencimiento> listCalendarioFechaVencimientos = calendarioFechaVencimientoDAO.extraerTodo(conexion);
            if (listCalendarioFechaVencimientos == null) {
                return null;
            }
            // comparamos con el periodo tributario y el RUC, con el tributo fijo "030301"
            for (CalendarioVencimiento cfv : listCalendarioFechaVencimientos) {
                // convirtiendo en un arreglo
                List<WSCalendarioVencimiento> wscv = Constantes.MANEJADOR_JSON.fromJson(cfv.getArc_contenido(),
                        new TypeToken<List<WSCalendarioVencimiento>>() {
                        }.getType());
                // This is the same match rule as encontrarFechaVecimiento, except the tribute code
                // is fixed to the general regime (030301) instead of taken as a parameter.
                wscv.stream().filter((cve) -> (Integer.parseInt(cve.getCvePeriod()) == periodoTributario)
                        && (cve.getCveTerruc().charAt(0) == ruc.charAt(10))
                        && (cve.getCveCodtri().equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString()))).forEach((cv) -> {
                    // guardando en bucle en una lista auxiliar
                    listWS_CalendarioVencimiento.add(cv);
                });
            }
            // verificamos si la lista no es vacia
            if (listWS_CalendarioVencimiento.isEmpty()) {
                // Null here means no entry had that period, RUC character and fixed tribute code.
                return null;
            }
            // obtenemos el primer elemento
            return listWS_CalendarioVencimiento.get(0);
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            // encapsulando excepciones
            throw new ExceptionBD(e);
        }
    }

    /**
     * Passing null makes the one-argument version obtain its own connection.
     */
    @Override
    public List<CalendarioVencimiento> extraerTodo() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodo(null);
    }

    /**
     * Returns the DAO's list as it comes, possibly null, without parsing any row's JSON content.
     */
    @Override
    public List<CalendarioVencimiento> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // optimizando conexion
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(CalendarioVencimiento.class);
            }
            // encontrar todo
            return calendarioFechaVencimientoDAO.extraerTodo(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            // crear excepcionBD de esta excepcion
            throw new ExceptionBD(e);
        }
    }
}
