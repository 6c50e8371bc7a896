/*
 * Mixin interface that supplies listeners for a numeric TextField, which the implementer exposes
 * through getCasillaFormato. focoExit reformats the field to two decimals when it loses focus.
 * focoAdentro reverts edits that break the length or sign limits. Both return raw ChangeListeners
 * and cast their values: focoExit must be attached to a Boolean property such as the focused
 * property, and focoAdentro to the text property. Attached anywhere else, the cast throws inside
 * the listener.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;

public interface FuncionalidadPercepcionesRetenciones {
    TextField getCasillaFormato();

    default ChangeListener focoExit() {
        return (observable, oldObj, newObj) -> {
            //Cuando pierde el foco el TextField
            Boolean newValue = (Boolean) newObj;
            if (!newValue) {
                //Se obtiene el número sin espacios que se encuentra en el TextField
                try {
                    // The text is read through TextFormat.getTextFormat, trimmed and parsed.
                    // Non-numeric or empty text makes BigDecimal throw, so the field becomes "0".
                    getCasillaFormato().setText(formatearNumero(new BigDecimal(TextFormat.getTextFormat(getCasillaFormato()).trim())));
                } catch (Exception e) {
                    //Si sucediera una excepcion setear 0
                    getCasillaFormato().setText("0");
                }
            }
        };
    }

    default ChangeListener focoAdentro() {
        return (observable, oldObj, newObj) -> {
            String oldValue = (String) oldObj;
            String newValue = (String) newObj;
            // When there was previous text, the new text is reverted to oldValue if it is
            // negative, does not parse, or is too long. Too long means over 15 characters with a
            // dot, or over 12 without one. For example, "123456789012" is kept, while
            // "1234567890123" reverts. Null or empty new text is allowed.
            if (oldValue != null && oldValue.length() > 0) {
                try {
                    if (newValue != null && !newValue.isEmpty() && (new BigDecimal(newValue).compareTo(BigDecimal.ZERO) < 0
                            || (newValue.contains(".") && newValue.length() > 15) || (!newValue.contains(".") && newValue.length() > 12))) {
                        throw new Exception();
                    }
                } catch (Exception ex) {
                    getCasillaFormato().setText(oldValue);
                }
            } else if (newValue != null && newValue.length() > 0 && (newValue.charAt(0) == '-' || newValue.charAt(0) == '+')) {
                getCasillaFormato().setText("0");
            }
        };
    }

    default String formatearNumero(BigDecimal valor) {
        try {
            // String.format follows the default locale, so a comma decimal separator is turned
            // into a dot. For example, 1234.5 becomes "1234.50".
            String n_valor = String.format("%.2f", valor).replaceAll(",", ".");

            // Over 15 characters, the first 12 characters of toString are kept and their dots
            // removed before reformatting. For example, 1234567890123.456 gives "123456789012.00".
            if (n_valor.length() > 15) {
                n_valor = valor.toString().substring(0, 12).replaceAll("\\.", "");
            }
            return String.format("%.2f", new BigDecimal(n_valor)).replaceAll(",", ".");
        } catch (Exception e) {
            // Reached, for example, when toString is shorter than 12 characters and substring
            // throws; the plain toString is returned unformatted.
            return valor.toString() + "";
        }
    }
}
