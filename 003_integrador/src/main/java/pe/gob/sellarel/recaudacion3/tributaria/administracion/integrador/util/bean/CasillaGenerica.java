/*
 * Ties a casilla key to its JavaFX control and its definition, and chains recalculation across
 * casillas. For a TextField, the constructor attaches a CasillaGenericaListener to the focused
 * property, so leaving the field can trigger a variable-rate calculation. putKeyAsociado records
 * dependent keys. operarCasillaAsociadas evaluates this casilla's expression through
 * OperacionCasilla, then looks up each dependent by key and repeats the same step on it. Casillas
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
    /**
     * Created lazily by putKeyAsociado, so it is null until the first key is added; being a set, a
     * repeated key is kept once.
     */
    private Set<String> keys_asociadas;
    private CasillaGenericaListener casillaGenericaListener;
    private ListenerCasillas evento;
    private Boolean obligatorio;
    private WSDefinicionCasilla wS_DefinicionCasilla;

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
     * Only TextField controls get the focus listener; other controls leave casillaGenericaListener
     * null.
     */
    public CasillaGenerica(String key_casilla, Control control_casilla){
        this.key_casilla = key_casilla;
        this.control_casilla = control_casilla;
        if (this.control_casilla instanceof TextField){
            casillaGenericaListener = new CasillaGenericaListener(this);
            this.control_casilla.focusedProperty().addListener(casillaGenericaListener);
        }
        obligatorio = false;
    }
    
    public void setwS_DefinicionCasilla(WSDefinicionCasilla wS_DefinicionCasilla) {
        this.wS_DefinicionCasilla = wS_DefinicionCasilla;
    }

    public WSDefinicionCasilla getwS_DefinicionCasilla() {
        return wS_DefinicionCasilla;
    }
    
    public void putKeyAsociado(String asociado){
        if (keys_asociadas == null) {
            keys_asociadas = new HashSet<>();
        }
        keys_asociadas.add(asociado);
    }
    
    public boolean isObligatorio(){
        return obligatorio;
    }
    
    public void setObligatorio(boolean obligatorio){
        this.obligatorio = obligatorio;
    }
    
    /**
     * Null when there is no definition or no expression object, otherwise the infix expression
     * text.
     */
    public String getExpresion(){
        return wS_DefinicionCasilla != null && wS_DefinicionCasilla.getExpresionObjeto() != null?wS_DefinicionCasilla.getExpresionObjeto().getExpCalInfijo():null;
    }
    
    public void setKeyCasilla(String key_casilla){
        this.key_casilla = key_casilla;
    }
    
    public String getKeyCasilla() {
        return key_casilla;
    }
    
    /**
     * Replacing the control does not move the focus listener registered by the constructor; that
     * listener stays on the old control.
     */
    public void setControlCasilla(Control control_casilla){
        this.control_casilla = control_casilla;
    }
    
    public Control getControlCasilla(){
        return control_casilla;
    }
    
    public void operarCasillaIndividual(ValidacionOperacionCasilla validacion){
        OperacionCasilla.validacionEjecutarExpresion(this, validacion);
    }
    
    public void operarCasillaAsociadas(){
        // The entry call uses CALCULA_TASA_VARIABLE for this casilla, while every dependent is
        // processed with NO_CALCULA_TOTAL.
        operarCasillaAsociadas(ValidacionOperacionCasilla.CALCULA_TASA_VARIABLE);
    }
    
    public void operarCasillaAsociadas(ValidacionOperacionCasilla validacion){
        operarCasillaIndividual(validacion);
        if (keys_asociadas != null && !keys_asociadas.isEmpty()){
            // Dependents are visited in HashSet order, which is unspecified, and each dependent
            // also walks its own dependents in turn; an exception for one key is logged and the
            // remaining keys still run.
            keys_asociadas.forEach(key ->
            {
                try {
                    OperacionCasilla.getCasillaGenerica(key).operarCasillaAsociadas(
                        ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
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
    public int compareTo(CasillaGenerica o) {
        // Any exception, such as this casilla having no definition, is logged and the two casillas
        // then compare as equal (0).
        try {
            return wS_DefinicionCasilla.compareTo(o.getwS_DefinicionCasilla());
        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return 0;
    }
}
