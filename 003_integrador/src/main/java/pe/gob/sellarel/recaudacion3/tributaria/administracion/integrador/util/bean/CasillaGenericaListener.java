/*
 * Runs a variable-rate calculation when a casilla's text field loses focus. On focus loss it
 * passes the control id through Util.validar_nombreCasilla and asks the form controller whether
 * that id is a variable-rate casilla. If it is, it sends this field, plus the field named by the
 * casilla found in the expression of casilla 'C'+id, to calcularTasaVariable. Gaining focus does
 * nothing, and any exception is logged.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class CasillaGenericaListener implements ChangeListener<Boolean> {

    private static final Logger LOGGER = Logger.getLogger(CasillaGenericaListener.class);
    CasillaGenerica casilla_generica;
    /**
     * Starts true and is only stored and exposed here; changed does not read it.
     */
    private boolean condiciones_registro_casilla;

    public CasillaGenericaListener(CasillaGenerica casilla_generica) {
        this.casilla_generica = casilla_generica;
        this.condiciones_registro_casilla = true;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        if (!newValue) {
            try {
                String id = Util.validar_nombreCasilla(casilla_generica.getControlCasilla().getId());
                if (OperacionCasilla.getControladorFormulario().verificarCasillaTasaVariable(id) != null) {
                    String exp = OperacionCasilla.getCasillaGenerica("C" + id).getExpresion();
                    // The casts rely on both controls being TextFields; CasillaGenerica creates
                    // this listener only for TextField controls.
                    OperacionCasilla.getControladorFormulario().calcularTasaVariable((TextField) casilla_generica.getControlCasilla(), (TextField) OperacionCasilla.getControlCasilla("C" + Util.getCasillaDeUnaExpresion(exp)));
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

    public void setCondiciones_registro_casilla(boolean condiciones_registro_casilla) {
        this.condiciones_registro_casilla = condiciones_registro_casilla;
    }

    public boolean isCondiciones_registro_casilla() {
        return condiciones_registro_casilla;
    }
}
