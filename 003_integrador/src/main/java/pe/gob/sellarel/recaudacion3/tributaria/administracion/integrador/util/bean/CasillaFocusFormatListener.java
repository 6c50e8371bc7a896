/*
 * Reformats the text of a decimal casilla when the boolean it observes changes, and offers static
 * helpers that strip or add a currency prefix around a number. The constructor keeps the given
 * ListenerCasillas in one of two fields by subtype, but changed reads only the decimal one. When
 * there is a DecimalFormat and the field is unfocused, changed reformats the text; otherwise it
 * empties numeric values at or below zero. Failures in changed and loadFormat are logged, not
 * thrown.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class CasillaFocusFormatListener implements ChangeListener<Boolean>{
    private static final Logger LOGGER = Logger.getLogger(CasillaFocusFormatListener.class);
    /**
     * Only stored and exposed through its accessors; changed reads neither this nor min_lenght.
     */
    private CasillaFormatListenerException exception;
    private Integer min_lenght;
    CasillaDecimalFormatListener decimal_format_listener;
    CasillaAlfanumericoFormatListener alfanumerico_format_listener;
    
    /**
     * Any other subtype leaves both fields null, and changed then does nothing.
     */
    public CasillaFocusFormatListener(ListenerCasillas listenerCasillas){
        if (listenerCasillas instanceof CasillaAlfanumericoFormatListener){
            this.alfanumerico_format_listener = (CasillaAlfanumericoFormatListener) listenerCasillas;
        } else if (listenerCasillas instanceof CasillaDecimalFormatListener){
            this.decimal_format_listener = (CasillaDecimalFormatListener) listenerCasillas;  
        }
    }
    
    public CasillaDecimalFormatListener getDecimalFormatListener() {
        return decimal_format_listener;
    }
    
    public CasillaAlfanumericoFormatListener getAlfanumericoFormatListener(){
        return alfanumerico_format_listener;
    }

    /**
     * Empty input gives zero; otherwise the prefix is stripped first, e.g. USD and 'USD 12.50'
     * give 12.50, while text that is only the prefix becomes empty and new BigDecimal throws
     * NumberFormatException.
     */
    public static BigDecimal getDecimalValue(String tipo_moneda, String val){
        BigDecimal value = new BigDecimal(val.isEmpty()?"0":getStrValue(tipo_moneda, val)); 
        return value;
    }
    
    public static String getStrValue(String tipo_moneda, String val){
        // Removes every occurrence of the prefix plus one space, not only a leading one; text
        // without it comes back unchanged.
        return val.replace(tipo_moneda + " ", "");
    }
    
    public static String loadFormat(String moneda, String val, DecimalFormat formatter){
        try {
            BigDecimal dec = new BigDecimal(val);
            // Every comma the formatter emits becomes a period, e.g. formatted '12,50' with moneda
            // USD gives 'USD 12.50'; an unparseable val is logged and yields an empty string with
            // no prefix.
            return moneda + " " + formatter.format(dec).replace(",", ".");
        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return "";
        }
    }
    
    public void setMinLenght(Integer min_lenght){
        this.min_lenght = min_lenght;
    }
    
    public Integer getMinLenght(){
        return this.min_lenght;
    }
    
    public void setModalFormatListenerException(CasillaFormatListenerException exception){
        this.exception = exception;
    }
    
    public CasillaFormatListenerException getModalFormatListenerException(){
        return this.exception;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        //Solamente se verifica si la casilla es decimal
        if (decimal_format_listener != null &&
                decimal_format_listener.getDecimalFormat() != null && 
                !decimal_format_listener.getTextfield().isFocused()){
            //Al perder el foco, se hace una válidación una vez se salga del campo de la casilla
            try {
                // Only reached while the field is unfocused; an empty formatearTexto result leaves
                // the text untouched.
                String val = decimal_format_listener.formatearTexto(
                                            TextFormat.getTextFormat(decimal_format_listener.getTextfield()));
                if (!val.isEmpty()){
                    // True writes the plain number; false adds thousands grouping, using
                    // formatearMiles when there is a decimal point and formatearMilesEntero
                    // otherwise.
                    if (newValue){
                        decimal_format_listener.getTextfield().setText(val);
                    } else {
                        if (val.contains(".")){
                            decimal_format_listener.getTextfield().setText(Util.formatearMiles(val));
                        } else {
                            decimal_format_listener.getTextfield().setText(Util.formatearMilesEntero(val));
                        }
                    }
                }
            } catch (Exception e){
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        } else {
            try {
                // Reached when there is no decimal listener, no DecimalFormat or the field is
                // focused: a numeric, editable, enabled field holding zero or less, such as '0.00'
                // or '-3', is emptied. esNumero runs before the BigDecimal parse, so other text is
                // left alone.
                if (decimal_format_listener != null &&
                        Util.esNumero(decimal_format_listener.getTextfield().getText()) && 
                        decimal_format_listener.getTextfield().isEditable() && 
                        !decimal_format_listener.getTextfield().isDisable() && 
                        new BigDecimal(decimal_format_listener.getTextfield().getText()).compareTo(BigDecimal.ZERO) <= 0){
                    decimal_format_listener.getTextfield().setText("");
                }
            } catch (Exception e){
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }
}
