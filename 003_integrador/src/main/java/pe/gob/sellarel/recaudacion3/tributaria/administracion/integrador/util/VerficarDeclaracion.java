package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHistoricoDeclaracion;

/**
 * Clase auxiliar para validar el tipo de declaracion historica
 *
 */
public class VerficarDeclaracion {
    private static final Logger LOGGER = Logger.getLogger(VerficarDeclaracion.class);
    /**
     * Validacion de declaracion historica de escritorio, o web original con
     * formulario completo - Parametro EntityHistoricoDeclaracion (historico de
     * la declaracion anterior)
     */
    public boolean pcOrWebAndDeclaAndPrese(WSHistoricoDeclaracion EntityHistoricoDeclaracion) {
        // A missing history yields false instead of an exception.
        if (EntityHistoricoDeclaracion == null) {
            return false;
        }
        try {
            // Any desktop filing passes. A web filing passes only if it was an original and used
            // the complete form. Codes compare case-insensitively, and a null code field throws,
            // so the catch returns false.
            return (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_DESKTOP.toString())
                    || (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_WEB.toString())
                    && EntityHistoricoDeclaracion.getCodIndrec().equalsIgnoreCase(TipoDeclaracion.ORIGINAL.getIdTipoDeclaracion() + "")
                    && EntityHistoricoDeclaracion.getCodTipfor().equalsIgnoreCase(MediosPresentacion.TIPO_PRESENTACION_COMPLETO.toString())));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }
    
    /**
     * Validacion de declaracion historica de escritorio, o web con
     * formulario completo - Parametro EntityHistoricoDeclaracion (historico de
     * la declaracion anterior)
     */
    public boolean pcOrWebAndTipoDecla(WSHistoricoDeclaracion EntityHistoricoDeclaracion) {
        if (EntityHistoricoDeclaracion == null) {
            return false;
        }
        try {
            // Same as above without the original-declaration condition: desktop always passes, and
            // web needs the complete form.
            return (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_DESKTOP.toString())
                    || (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_WEB.toString())
                    && EntityHistoricoDeclaracion.getCodTipfor().equalsIgnoreCase(MediosPresentacion.TIPO_PRESENTACION_COMPLETO.toString())));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }
    
    /**
     * Validacion de declaracion historica web, o movil con
     * formulario simplificado - Parametro EntityHistoricoDeclaracion (historico de
     * la declaracion anterior)
     */
    public boolean webOrMovilAndPrese(WSHistoricoDeclaracion EntityHistoricoDeclaracion) {
        if(EntityHistoricoDeclaracion == null){
            return false;
        }
        try {
            // Any web filing passes regardless of form type. A mobile filing passes only with the
            // simplified form. A null code field ends in the catch and returns false.
            return (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_WEB.toString())
                    || (EntityHistoricoDeclaracion.getCodMedpre().equalsIgnoreCase(MediosPresentacion.MEDIO_PRESENTACION_MOVIL.toString())
                    && EntityHistoricoDeclaracion.getCodTipfor().equalsIgnoreCase(MediosPresentacion.TIPO_PRESENTACION_SIMPLIFICADO.toString())));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }
}
