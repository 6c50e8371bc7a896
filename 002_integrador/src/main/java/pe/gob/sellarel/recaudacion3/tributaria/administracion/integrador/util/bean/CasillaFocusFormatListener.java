/*
 * Reformats a numeric casilla's text when a focus change is reported, and offers static helpers
 * that strip or add a currency prefix. The constructor keeps whichever of the two known
 * ListenerCasillas subtypes it receives. Only the decimal one is used by changed, which reads the
 * field text through TextFormat, normalizes it with formatearTexto and writes it back, either
 * plain or through Util.formatearMiles or Util.formatearMilesEntero.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class CasillaFocusFormatListener implements ChangeListener<Boolean> {

    private static final Logger LOGGER = Logger.getLogger(CasillaFocusFormatListener.class);
    /*CAMPOS*/
    private CasillaFormatListenerException exception;
    private Integer min_lenght;

    CasillaDecimalFormatListener decimal_format_listener;
    CasillaAlfanumericoFormatListener alfanumerico_format_listener;

    /**
     * Any other subtype leaves both references null, and changed then does nothing.
     */
    public CasillaFocusFormatListener(ListenerCasillas listenerCasillas) {
        if (listenerCasillas instanceof CasillaAlfanumericoFormatListener) {
            this.alfanumerico_format_listener = (CasillaAlfanumericoFormatListener) listenerCasillas;
        } else if (listenerCasillas instanceof CasillaDecimalFormatListener) {
            this.decimal_format_listener = (CasillaDecimalFormatListener) listenerCasillas;
        }
    }

    public CasillaDecimalFormatListener getDecimalFormatListener() {
        return decimal_format_listener;
    }

    public CasillaAlfanumericoFormatListener getAlfanumericoFormatListener() {
        return alfanumerico_format_listener;
    }

    /**
     * Empty text counts as zero. Otherwise the prefix is removed first: with tipo_moneda "X", the
     * text "X 12.50" gives 12.50. Text that is still not numeric throws NumberFormatException to
     * the caller.
     */
    public static BigDecimal getDecimalValue(String tipo_moneda, String val) {
        BigDecimal value = new BigDecimal(val.isEmpty() ? "0" : getStrValue(tipo_moneda, val));
        return value;
    }

    public static String getStrValue(String tipo_moneda, String val) {
        // Removes every occurrence of the prefix followed by one space, not only a leading one.
        return val.replace(tipo_moneda + " ", "");
    }

    /**
     * Reverses getStrValue: parses val, formats it with the given formatter, turns commas into
     * periods and prefixes the currency and a space. A null or unparsable val is logged and yields
     * "".
     */
    public static String loadFormat(String moneda, String val, DecimalFormat formatter) {
        try {
            BigDecimal dec = new BigDecimal(val);
            return moneda + " " + formatter.format(dec).replace(",", ".");
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return "";
    }

    public void setMinLenght(Integer min_lenght) {
        this.min_lenght = min_lenght;
    }

    public Integer getMinLenght() {
        return min_lenght;
    }

    public void setModalFormatListenerException(CasillaFormatListenerException exception) {
        this.exception = exception;
    }

    public CasillaFormatListenerException getModalFormatListenerException() {
        return exception;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
        // Acts only when the decimal listener's field is not focused at that moment.
        // getDecimalFormat builds the formatter on first use, so this check also creates it. Empty
        // formatted text leaves the field untouched.
        if (decimal_format_listener != null && decimal_format_listener.getDecimalFormat() != null && !decimal_format_listener.getTextfield().isFocused()) {
            try {
                String val = decimal_format_listener.formatearTexto(TextFormat.getTextFormat(decimal_format_listener.getTextfield()));
                if (!val.isEmpty()) {
                    // When true, the plain formatted number is written. When false, the decimal or
                    // integer Util helper is chosen by whether a period is present.
                    if (newValue) {
                        decimal_format_listener.getTextfield().setText(val);
                    } else {
                        if (val.contains(".")) {
                            decimal_format_listener.getTextfield().setText(Util.formatearMiles(val));
                        } else {
                            decimal_format_listener.getTextfield().setText(Util.formatearMilesEntero(val));
                        }
                    }
                }

            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
    }

}
