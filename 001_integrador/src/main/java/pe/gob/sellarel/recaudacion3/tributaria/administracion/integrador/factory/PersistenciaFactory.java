/*
 * Hands out the data-access objects of the integrador, one static method per DAO interface, each
 * returning a newly built implementation class from the dao.implement package typed as its
 * interface. Callers depend only on the interfaces, so swapping an implementation means changing
 * the one return statement that builds it. Because every method uses new, two calls never share an
 * object, and any state an implementation keeps lives only in the instance its caller holds. The
 * class keeps no fields besides serialVersionUID.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory;

import java.io.Serializable;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IAutenticadorDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ICalendarioFechaVencimientoEspecialDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDefinicionCasillaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IErrorFormularioDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IExpresionDao;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IHistorioTasaTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IPadronParametroDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParamDetaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IParametroUsuarioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaInteresMoratorioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.ITasaPorTributoDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalGeneralDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVectorFiscalParticularDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVersionFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.AutenticadorImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.BandejaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.CalendarioFechaVencimientoEspecialImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.CalendarioFechaVencimientoImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.DatoFormularioImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.DefinicionCasillaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.ErrorFormularioImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.ExpresionImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.FormularioImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.HistorioTasaTributoImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.PadronParametroImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.ParamConfigImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.ParamDetaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.ParametroUsuarioImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.TasaInteresMoratorioImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.TasaPorTributoImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.VectorFiscalGeneralImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.VectorFiscalParticularImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.VersionFormularioImplement;

/**
 *
 * Fabrica que crea todos los DAO correspondiente a cada entidad para la
 * inserción, consulta, actualización y eliminación
 *
 */
public class PersistenciaFactory implements Serializable {

    /**
     * Fixed value for Java serialization; the class has no instance fields, so a serialized
     * instance carries no data.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Crea un objeto de tipo AutenticadorDAO
     *
     * AutenticadorDAO es una clase que permite la interacción con la Base de
     * datos
     *
     * @return devuelve un objeto de tipo AutenticadorDAO
     */
    public static IAutenticadorDAO crearAutenticadorDAO() {
        // A fresh AutenticadorImplement on each call, so separate callers never share one
        // authenticator object.
        return new AutenticadorImplement();
    }

    /**
     * Crea un objeto de tipo BandejaDAO
     *
     * BandejaDAO es una clase que permite la interacción con la Base de datos
     *
     * @return devuelve un objeto de tipo BandejaDAO
     */
    public static IBandejaDAO creaBandejaDAO() {
        // A fresh BandejaImplement on each call; the method name starts with crea, not crear,
        // unlike its neighbours.
        return new BandejaImplement();
    }

    /**
     * The special due-date calendar has its own interface and implementation, apart from the
     * regular calendar below.
     */
    public static ICalendarioFechaVencimientoEspecialDAO crearCalendarioFechaVencimientoEspecialDAO() {
        return new CalendarioFechaVencimientoEspecialImplement();
    }

    /**
     * Returns the regular due-date calendar DAO, a new CalendarioFechaVencimientoImplement per
     * call.
     */
    public static ICalendarioFechaVencimientoDAO crearCalendarioFechaVencimientoDAO() {
        return new CalendarioFechaVencimientoImplement();
    }

    /**
     * Returns a new DatoFormularioImplement behind IDatoFormularioDAO.
     */
    public static IDatoFormularioDAO crearDatoFormularioDAO() {
        return new DatoFormularioImplement();
    }

    /**
     * Returns a new DefinicionCasillaImplement behind IDefinicionCasillaDAO.
     */
    public static IDefinicionCasillaDAO crearDefinicionCasillaDAO() {
        return new DefinicionCasillaImplement();
    }

    /**
     * The interface here ends in Dao rather than DAO; callers must import IErrorFormularioDao
     * exactly as spelled.
     */
    public static IErrorFormularioDao crearErrorFormularioDao() {
        return new ErrorFormularioImplement();
    }

    /**
     * The name puts DAO before the entity, crearDAOExpresion, and returns IExpresionDao with the
     * same Dao spelling.
     */
    public static IExpresionDao crearDAOExpresion() {
        return new ExpresionImplement();
    }

    /**
     * Returns a new FormularioImplement behind IFormularioDAO.
     */
    public static IFormularioDAO crearFormularioDAO() {
        return new FormularioImplement();
    }

    /**
     * Returns a new HistorioTasaTributoImplement behind IHistorioTasaTributoDAO.
     */
    public static IHistorioTasaTributoDAO crearHistorioTasaTributoDAO() {
        return new HistorioTasaTributoImplement();
    }

    /**
     * Returns a new PadronParametroImplement behind IPadronParametroDAO.
     */
    public static IPadronParametroDAO crearPadronParametroDAO() {
        return new PadronParametroImplement();
    }

    /**
     * Returns a new ParamConfigImplement behind IParamConfigDAO.
     */
    public static IParamConfigDAO crearParamConfigDAO() {
        return new ParamConfigImplement();
    }

    /**
     * Returns a new ParamDetaImplement behind IParamDetaDAO.
     */
    public static IParamDetaDAO crearParamDetaDAO() {
        return new ParamDetaImplement();
    }

    /**
     * The method name carries DAO twice, crearDAOParametroUsuarioDAO; it returns a new
     * ParametroUsuarioImplement.
     */
    public static IParametroUsuarioDAO  crearDAOParametroUsuarioDAO() {
        return new ParametroUsuarioImplement();
    }

    /**
     * Returns a new TasaInteresMoratorioImplement behind ITasaInteresMoratorioDAO.
     */
    public static ITasaInteresMoratorioDAO crearTasaInteresMoratorioDAO() {
        return new TasaInteresMoratorioImplement();
    }

    /**
     * Returns a new TasaPorTributoImplement behind ITasaPorTributoDAO.
     */
    public static ITasaPorTributoDAO crearTasaPorTributoDAO() {
        return new TasaPorTributoImplement();
    }

    /**
     * General and particular fiscal vectors each have their own interface and implementation
     * class.
     */
    public static IVectorFiscalGeneralDAO crearVectorFiscalGeneralDAO() {
        return new VectorFiscalGeneralImplement();
    }

    /**
     * Returns a new VectorFiscalParticularImplement behind IVectorFiscalParticularDAO.
     */
    public static IVectorFiscalParticularDAO crearVectorFiscalParticularDAO() {
        return new VectorFiscalParticularImplement();
    }

    /**
     * Returns a fresh VersionFormularioImplement, a separate class from the shared
     * VersionFormularioDAO.INSTANCE in the jpa package, so the two are distinct objects.
     */
    public static IVersionFormularioDAO crearVersionForularioDAO() {
        return new VersionFormularioImplement();
    }

}
