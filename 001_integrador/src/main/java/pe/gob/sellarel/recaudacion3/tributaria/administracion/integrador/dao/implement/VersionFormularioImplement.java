/*
 * Stores form-version records through VersionFormularioDAO and reads the JSON content of the
 * record with the highest id as a list of T7792ParamDeta parameters. From that list the latest
 * version of a given form is chosen. Updates always target the row that getMaxIdVersionFormulario
 * returns, and they fall back to an insert when no such row exists. Each method given a null
 * connection obtains one keyed by VersionFormulario.class, and it passes the same connection on to
 * any nested call.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.T7792ParamDeta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IVersionFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.VersionFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VersionFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class VersionFormularioImplement implements IVersionFormularioDAO, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every instance shares the DAO singleton; the class keeps no per-call state.
     */
    private final VersionFormularioDAO versionFormularioDAO = VersionFormularioDAO.INSTANCE;

    public List<T7792ParamDeta> agregarVersionFormulario(VersionFormulario versionFormulario)
            throws ExceptionBD, ExceptionSinPermiso {
        return agregarVersionFormulario(versionFormulario, null);
    }

    public List<T7792ParamDeta> agregarVersionFormulario(VersionFormulario versionFormulario, Connection conexion)
            throws ExceptionBD, ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VersionFormulario.class);
            }
            // After the insert, the returned list comes from the max-id record read again from the
            // database, not from the argument's content.
            this.versionFormularioDAO.insertar(versionFormulario, conexion);
            return Constantes.MANEJADOR_JSON.fromJson(this.versionFormularioDAO.getMaxIdVersionFormulario(conexion).getArc_contenido(),
                    new TypeToken<List<T7792ParamDeta>>() {
                    }.getType());
        } catch (ExceptionArchivos | ExceptionBD e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public List<T7792ParamDeta> actualizarVersionFormulario(VersionFormulario versionFormulario)
            throws ExceptionBD, ExceptionSinPermiso {
        return actualizarVersionFormulario(versionFormulario, null);
    }

    @Override
    public List<T7792ParamDeta> actualizarVersionFormulario(VersionFormulario versionFormulario, Connection conexion)
            throws ExceptionBD, ExceptionSinPermiso {
        VersionFormulario v;

        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VersionFormulario.class);
            }
            // The update never uses the argument's own id; the target is the record with the
            // highest number.
            v = this.versionFormularioDAO.getMaxIdVersionFormulario(conexion);
            if (v == null || v.getNum_ver_formulario() == null) {
                return agregarVersionFormulario(versionFormulario, conexion);
            } else {
                // Copies that record's number onto the caller's object, so actualizar overwrites
                // that row and the caller's object is changed.
                versionFormulario.setNum_ver_formulario(v.getNum_ver_formulario());
                this.versionFormularioDAO.actualizar(versionFormulario, conexion);
                // Returns the argument's own content parsed, without reading it back from the
                // database.
                return Constantes.MANEJADOR_JSON.fromJson(versionFormulario.getArc_contenido(),
                        new TypeToken<List<T7792ParamDeta>>() {
                        }.getType());
            }
        } catch (Exception e) {
            // The broad catch also wraps runtime failures, such as JSON parse errors, into
            // ExceptionBD.
            throw new ExceptionBD(e);
        }
    }

    @Override
    public String obtenerVersionFormularioBD(String formulario) throws ExceptionBD, ExceptionSinPermiso {
        return obtenerVersionFormularioBD(formulario, null);
    }

    @Override
    public String obtenerVersionFormularioBD(String formulario, Connection conexion) throws ExceptionBD,
            ExceptionSinPermiso {
        try {
            if (conexion == null) {
                conexion = ManejadorConexion.getInstance().getConexion(VersionFormulario.class);
            }
            // Chains three steps: read the max-id record, parse its content into parameters, then
            // choose the version for the requested form.
            return obtenerVersionFormulario(formulario,
                    Constantes.MANEJADOR_JSON.fromJson(this.versionFormularioDAO.getMaxIdVersionFormulario(conexion).getArc_contenido(),
                            new TypeToken<List<T7792ParamDeta>>() {
                            }.getType()), conexion);
        } catch (Exception e) {
            throw new ExceptionBD(e);
        }
    }

    @Override
    public String obtenerVersionFormulario(String formulario, List<T7792ParamDeta> listaParametros)
            throws ExceptionBD, ExceptionSinPermiso {
        return obtenerVersionFormulario(formulario, listaParametros, null);
    }

    @Override
    public String obtenerVersionFormulario(String formulario, List<T7792ParamDeta> listaParametros, Connection conexion)
            throws ExceptionBD, ExceptionSinPermiso {
        // Stays null if no parameter code matches the form with type "2".
        String version = null;
        String[] elem;

        // Códigos con forma formulario-tipo-version: se toma la mayor versión del tipo "2"
        for (T7792ParamDeta p : listaParametros) {
            // For example, "F1-2-3.1" splits into form "F1", type "2" and version "3.1".
            elem = p.getT7792paramdetaPK().getCodParam().split("-");
            // Numeric versions compare by value, part by part ("1.10" after "1.9"); other versions
            // compare as strings. No match returns null, and a null list throws.
            if (elem[0].equals(formulario) && elem[1].equals("2")
                    && ((version == null) || (compararVersion(version, elem[2]) < 0))) {
                version = elem[2];
            }
        }
        return version;
    }

    private static int compararVersion(String a, String b) {
        // Both values must be dot-separated groups of 1 to 9 digits each, as in "2.10" against
        // "2.9". Otherwise String.compareTo orders them character by character, so "v10" sorts
        // before "v9".
        if (a.matches("\\d{1,9}(\\.\\d{1,9})*") && b.matches("\\d{1,9}(\\.\\d{1,9})*")) {
            return Utilitarios.compararVersiones(a, b);
        }
        return a.compareTo(b);
    }

}
