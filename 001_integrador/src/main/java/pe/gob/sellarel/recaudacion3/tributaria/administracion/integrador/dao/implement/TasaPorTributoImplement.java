/*
 * Resolves the rate in force for a code, zone and yyyyMM period from rows whose arc_contenido
 * holds JSON lists of WSTasaPorTributo entries, with writes going through the shared
 * TasaPorTributoDAO singleton. extraerTasaVigentes first takes the current entry from
 * extraerTasaVigentePorTributo. When that entry's validity month falls after the period, it
 * replaces the rate data with the historic record from the DAO built by PersistenciaFactory.
 * extraerTasaVigentePorPorcentaje is a separate lookup restricted to tvtSispag "2" and validities
 * before the period. Overloads without a connection pass null, and a null connection is replaced
 * by one from ManejadorConexion keyed by TasaTributo.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IHistorioTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.TasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.TasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class TasaPorTributoImplement implements Serializable, ITasaPorTributoDAO {

    private static final Logger LOGGER = Logger.getLogger(TasaPorTributoImplement.class);
    /**
     * Source of the historic rates that extraerTasaVigentes falls back to, obtained from the
     * factory in the constructor, while the row DAO is the shared singleton.
     */
    private final IHistorioTasaTributoDAO historicoTasaTributoDAO;
    private final TasaPorTributoDAO tasaPorTributoDAO;

    public TasaPorTributoImplement() {
        historicoTasaTributoDAO = PersistenciaFactory.crearHistorioTasaTributoDAO();
        tasaPorTributoDAO = TasaPorTributoDAO.INSTANCE;
    }

    @Override
    public void registrarActualizar(TasaTributo tasaPorTributo) throws ExceptionBD, ExceptionSinPermiso {
        registrarActualizar(tasaPorTributo, null);
    }

    /**
     * Upsert keyed by buscarPorId on one connection. A missing record is inserted as the caller's
     * object, stamped with the current time and state '1'. An existing record keeps its stored
     * fields and receives only the new arc_contenido.
     */
    @Override
    public void registrarActualizar(TasaTributo tasaPorTributo, Connection connection) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(TasaTributo.class);
            }
            TasaTributo elementoExistente = tasaPorTributoDAO.buscarPorId(tasaPorTributo, connection);
            if (elementoExistente == null) {
                elementoExistente = tasaPorTributo;
                elementoExistente.setFec_registro(new Date());
                elementoExistente.setInd_estado('1');
                tasaPorTributoDAO.insertar(elementoExistente, connection);
            } else {
                elementoExistente.setArc_contenido(tasaPorTributo.getArc_contenido());
                tasaPorTributoDAO.actualizar(elementoExistente, connection);
            }
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public WSTasaPorTributo extraerTasaVigentes(char indicadorZona, String tributo, String periodo) throws ExceptionBD,
            ExceptionSinPermiso {
        return extraerTasaVigentes(indicadorZona, tributo, periodo, null);
    }

    @Override
    public WSTasaPorTributo extraerTasaVigentes(char indicadorZona, String tributo, String periodo,
            Connection connection) throws ExceptionBD, ExceptionSinPermiso {
        try {
            // If no connection can be opened here, the error is only logged, to both
            // java.util.logging and log4j. Null then goes on to extraerTasaVigentePorTributo,
            // which tries ManejadorConexion again and throws ExceptionBD if that also fails.
            if (connection == null) {
                try {
                    connection = ManejadorConexion.getInstance().getConexion(TasaTributo.class);
                } catch (ExceptionArchivos ex) {
                    java.util.logging.Logger.getLogger(TasaPorTributoImplement.class.getName()).log(Level.SEVERE, null, ex);
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            }
            WSTasaPorTributo entityTasaPorTributo = extraerTasaVigentePorTributo(tributo, indicadorZona, connection);
            if (entityTasaPorTributo == null) {
                return entityTasaPorTributo;
            }

            // The current entry's fechaVigencia text is kept so that a historic replacement still
            // reports it.
            String fechavigencia = entityTasaPorTributo.getFechaVigencia();
            // Here tvtFvigta is read as a number and turned into a Date, then formatted back as
            // text so month and year can be cut out at positions 3–5 and 6–10. This matches the
            // dd/MM/yyyy layout also built for periodo2.
            Date tvtFvigta2 = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(Long.valueOf(entityTasaPorTributo.getTvtFvigta()));
            String tvtFvigta = FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(tvtFvigta2);

            String mes = tvtFvigta.substring(3, 5);
            String anio = tvtFvigta.substring(6, 10);

            // periodo is read as yyyyMM: for "202403" the year is 2024, the month is 03, and
            // periodo2 becomes the date for 01/03/2024.
            String mesPeriodo = periodo.substring(4, 6);
            String anioPeriodo = periodo.substring(0, 4);

            Date periodo2 = FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate("01/" + mesPeriodo + "/" + anioPeriodo);
            // The historic table is consulted only when the validity month, taken with its year,
            // falls after the period month. A validity in the period month or earlier keeps
            // the current rate, and a later year with an earlier month goes to the historic table.
            if (Integer.parseInt(anio) < Integer.parseInt(anioPeriodo)) {
                // se mantiene la tasa actual
            } else if (Integer.parseInt(anio) == Integer.parseInt(anioPeriodo) && Integer.parseInt(mes) <= Integer.parseInt(mesPeriodo)) {
                // se mantiene la tasa actual
            } else {
                // Example: a validity of 15/05/2024 against period 202403 has the same year but
                // month 05 after 03, so the historic rate for 01/03/2024 is requested. A validity
                // of 10/01/2025 also lands here because its year is later. When the historic
                // lookup finds nothing, the current entry is returned unchanged.
                WSHistoricoTasaTributo entityHistoricoTasaTributo = historicoTasaTributoDAO.extraerHTasaVigentePorTributo(tributo,
                        String.valueOf(indicadorZona), periodo2);
                if (entityHistoricoTasaTributo != null) {
                    // The rebuilt entry takes httCodtri, httSispag, httIndfre, httIndzon, httTasa,
                    // httUserna and httHoract from the historic record, plus its update date
                    // formatted as dd/MM/yyyy, and fechaVigencia from the current entry.
                    entityTasaPorTributo = new WSTasaPorTributo(entityHistoricoTasaTributo.getHttCodtri(),
                            entityHistoricoTasaTributo.getHttSispag(), entityHistoricoTasaTributo.getHttIndfre(),
                            entityHistoricoTasaTributo.getHttIndzon(), entityHistoricoTasaTributo.getHttTasa(),
                            fechavigencia,
                            entityHistoricoTasaTributo.getHttUserna(),
                            FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(entityHistoricoTasaTributo.getFechaActualizacion()),
                            entityHistoricoTasaTributo.getHttHoract());
                }
            }
            return entityTasaPorTributo;
        } catch (ExceptionBD | JsonSyntaxException e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public WSTasaPorTributo extraerTasaVigentePorTributo(String codigoTributario, char indicadorZona, Connection conexion) throws ExceptionBD,
            ExceptionSinPermiso {
        // Every accepted entry goes into this list, yet only its first element is returned. The
        // answer is therefore the first accepted entry in the DAO's row order, with at most one
        // taken from each row.
        List<WSTasaPorTributo> entityTasaPorTributos = new ArrayList<WSTasaPorTributo>();
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(TasaTributo.class);
            }

            List<TasaTributo> listTasaPorTributos = tasaPorTributoDAO.extraerTodo(conexion);

            if (listTasaPorTributos == null) {
                return null;
            } else {
                for (TasaTributo tpt : listTasaPorTributos) {
                    // Each row's JSON is decoded separately; a malformed one raises
                    // JsonSyntaxException, which is rethrown as ExceptionBD.
                    List<WSTasaPorTributo> wstpt = Constantes.MANEJADOR_JSON.
                            fromJson(tpt.getArc_contenido(), new TypeToken<List<WSTasaPorTributo>>() {}.getType());
                    for (WSTasaPorTributo tt : wstpt) {
                        // The code match ignores case. Both branches below add the first accepted
                        // entry and leave that record's list, so later entries in the same record
                        // are never seen. For 030301 an entry is accepted only for the requested zone.
                        if (codigoTributario.compareToIgnoreCase(tt.getTvtCodtri()) == 0) {
                            if ((codigoTributario.equalsIgnoreCase("030301")) && (indicadorZona == tt.getTvtIndzon().charAt(0))) {
                                entityTasaPorTributos.add(tt);
                                break;
                            } else if (!codigoTributario.equalsIgnoreCase("030301")) {
                                entityTasaPorTributos.add(tt);
                                break;
                            }
                        }
                    }
                }

                // Null means no row held an entry with this code, or, for code 030301, none whose
                // tvtIndzon starts with the requested zone character.
                if (entityTasaPorTributos.isEmpty()) {
                    return null;
                } else {
                    return entityTasaPorTributos.get(0);
                }
            }
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public WSTasaPorTributo extraerTasaVigentePorPorcentaje(char indicadorZona, String tributo, String periodo) throws ExceptionBD,
            ExceptionSinPermiso {
        return extraerTasaVigentePorPorcentaje(indicadorZona, tributo, periodo, null);
    }

    @Override
    public WSTasaPorTributo extraerTasaVigentePorPorcentaje(char indicadorZona, String codigoTributario, String periodo,
            Connection connection) throws ExceptionBD, ExceptionSinPermiso {
        // Collects the first qualifying entry of each row and, like extraerTasaVigentePorTributo,
        // returns only the first one found.
        List<WSTasaPorTributo> entityTasaPorTributos = new ArrayList<WSTasaPorTributo>();
        try {
            if (connection == null) {
                connection = ManejadorConexion.getInstance().getConexion(TasaTributo.class);
            }

            List<TasaTributo> listTasaPorTributos = tasaPorTributoDAO.extraerTodo(connection);
            if (listTasaPorTributos == null) {
                return null;
            } else {
                // The period's first day is the cut-off: for "202403", fecha2 is 2024-03-01, built
                // as year-month-day text.
                String mesPeriodo = periodo.substring(4, 6);
                String anioPeriodo = periodo.substring(0, 4);
                Date fecha2 = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(anioPeriodo + "-" + mesPeriodo + "-" + "01");
                for (TasaTributo tpt : listTasaPorTributos) {
                    List<WSTasaPorTributo> wstpt = Constantes.MANEJADOR_JSON.
                            fromJson(tpt.getArc_contenido(), new TypeToken<List<WSTasaPorTributo>>() {}.getType());
                    for (WSTasaPorTributo tt : wstpt) {
                        // Unlike extraerTasaVigentePorTributo, this code comparison is
                        // case-sensitive, and the zone below is compared as a whole string.
                        if (tt.getTvtCodtri().equals(codigoTributario)) {
                            // Here tvtFvigta is parsed as day-month-year text, and it is parsed
                            // for each entry with the right code before the other checks run.
                            Date fecha = FechasConversor.DDMMYYYY_GUION.convertirFechaToDate(tt.getTvtFvigta());
                            // An entry qualifies only with tvtSispag "2", the requested zone and a
                            // validity strictly before the period's first day. Against 2024-03-01,
                            // a validity of 28-02-2024 passes but one of 01-03-2024 does not.
                            if ((tt.getTvtSispag().equals("2"))
                                    && (tt.getTvtIndzon().equals(String.valueOf(indicadorZona)))
                                    && (tt.getTvtCodtri().equals(codigoTributario))
                                    && fecha.before(fecha2)) {
                                entityTasaPorTributos.add(tt);
                                break;
                            }
                        }
                    }
                }

                if (entityTasaPorTributos.isEmpty()) {
                    return null;
                } else {
                    return entityTasaPorTributos.get(0);
                }
            }
        } catch (ExceptionArchivos | ExceptionBD | JsonSyntaxException e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public List<TasaTributo> extraerTodo() throws ExceptionBD, ExceptionSinPermiso {
        return extraerTodo(null);
    }

    /**
     * Returns the stored rows exactly as the DAO gives them, with their JSON content still
     * undecoded.
     */
    @Override
    public List<TasaTributo> extraerTodo(Connection conexion) throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(TasaTributo.class);
            }
            return tasaPorTributoDAO.extraerTodo(conexion);
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }
}
