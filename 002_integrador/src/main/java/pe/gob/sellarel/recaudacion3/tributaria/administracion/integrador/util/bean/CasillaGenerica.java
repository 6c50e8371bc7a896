/*
 * Wraps one form control under a string key, together with its field definition, a required flag
 * and the keys of other casillas evaluated after it. For a TextField, it attaches a
 * CasillaGenericaListener to the focus property at construction. operarCasillaAsociadas evaluates
 * this casilla's expression through OperacionCasilla, then resolves each associated key through
 * OperacionCasilla's lookup and evaluates that casilla and its own associations in turn. Instances
 * sort by their WSDefinicionCasilla.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.control.Control;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;

public class CasillaGenerica implements Comparable<CasillaGenerica> {

    private static final Logger LOGGER = Logger.getLogger(CasillaGenerica.class);
    private String key_casilla;
    private Control control_casilla;
    private Set<String> keys_asociadas;
    private CasillaGenericaListener casillaGenericaListener;
    private ListenerCasillas evento;
    private Boolean obligatorio;
    private Boolean calculo;
    /**
     * Source of the calculation expression and of the sort order. When it is null, getExpresion
     * returns null and compareTo returns 0.
     */
    private WSDefinicionCasilla wS_DefinicionCasilla;

    public Boolean getCalculo() {
        return calculo;
    }

    public void setCalculo(Boolean calculo) {
        this.calculo = calculo;
    }

    public Set<String> getKeys_asociadas() {
        return keys_asociadas;
    }

    public ListenerCasillas getEvento() {
        return evento;
    }

    public void setEvento(ListenerCasillas evento) {
        this.evento = evento;
    }

    /**
     * Only a TextField gets the focus listener, and only here: setControlCasilla swaps the control
     * without attaching one. Every casilla starts as not required.
     */
    public CasillaGenerica(String key_casilla, Control control_casilla) {
        this.key_casilla = key_casilla;
        this.control_casilla = control_casilla;
        if (this.control_casilla instanceof TextField) {
            //EVENTO de casillas
            this.casillaGenericaListener = new CasillaGenericaListener(this);
            this.control_casilla.focusedProperty().addListener(this.casillaGenericaListener);
        }
        this.obligatorio = false;
    }

    public void setwS_DefinicionCasilla(WSDefinicionCasilla wS_DefinicionCasilla) {
        this.wS_DefinicionCasilla = wS_DefinicionCasilla;
    }

    public WSDefinicionCasilla getwS_DefinicionCasilla() {
        return wS_DefinicionCasilla;
    }

    /**
     * The set is created on first use and ignores duplicate keys. Before any call,
     * getKeys_asociadas returns null.
     */
    public void putKeyAsociado(String asociado) {
        if (keys_asociadas == null) {
            keys_asociadas = new HashSet<>();
        }
        keys_asociadas.add(asociado);
    }

    public boolean isObligatorio() {
        return this.obligatorio;
    }

    public void setObligatorio(boolean obligatorio) {
        this.obligatorio = obligatorio;
    }

    /**
     * Returns the infix form of the definition's expression, or null when the definition or its
     * expression object is missing.
     */
    public String getExpresion() {
        if (wS_DefinicionCasilla != null && wS_DefinicionCasilla.getExpresionObjeto() != null) {
            return wS_DefinicionCasilla.getExpresionObjeto().getExpCalInfijo();
        }
        return null;
    }

    public void setKeyCasilla(String key_casilla) {
        this.key_casilla = key_casilla;
    }

    public String getKeyCasilla() {
        return key_casilla;
    }

    public void setControlCasilla(Control control_casilla) {
        this.control_casilla = control_casilla;
    }

    public Control getControlCasilla() {
        return control_casilla;
    }

    public void operarCasillaIndividual(ValidacionOperacionCasilla validacion) {
        OperacionCasilla.validacionEjecutarExpresion(this, validacion);
    }

    /**
     * The top casilla defaults to CALCULA_TASA_VARIABLE.
     */
    public void operarCasillaAsociadas() {
        operarCasillaAsociadas(ValidacionOperacionCasilla.CALCULA_TASA_VARIABLE);
    }

    /**
     * Associated casillas are always evaluated with NO_CALCULA_TOTAL, whatever flag the top call
     * used. Each is processed depth first and recursively, with no record of keys already visited,
     * so associations must not form a cycle. A key that resolves to null is skipped, and an
     * exception from one key is logged without stopping the rest. Set iteration order is not
     * defined.
     */
    public void operarCasillaAsociadas(ValidacionOperacionCasilla validacion) {

        operarCasillaIndividual(validacion);

        if (keys_asociadas != null && !keys_asociadas.isEmpty()) {
            keys_asociadas.forEach((key) -> {
                try {
                    if (OperacionCasilla.getCasillaGenerica(key) != null) {
                        OperacionCasilla.getCasillaGenerica(key).operarCasillaAsociadas(ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
                    }

                } catch (Exception ex) {
                    LOGGER.error(Util.getStackTraceFromException(ex));
                }
            });
        }
    }

    public CasillaGenericaListener getCasillaGenericaListener() {
        return casillaGenericaListener;
    }

    public void setCasillaGenericaListener(CasillaGenericaListener casillaGenericaListener) {
        this.casillaGenericaListener = casillaGenericaListener;
    }

    @Override
    public int compareTo(CasillaGenerica casillaGenerica) {
        try {
            if (casillaGenerica == null) {
                return 0;
            }
            return this.wS_DefinicionCasilla.compareTo(casillaGenerica.getwS_DefinicionCasilla());
        } catch (Exception e) {
            return 0;
        }
    }
}
