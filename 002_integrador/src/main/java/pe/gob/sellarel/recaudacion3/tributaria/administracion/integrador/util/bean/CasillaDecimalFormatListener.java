/*
 * Validates and reformats numeric input typed into a JavaFX TextField that belongs to a
 * CasillaGenerica. Each text change goes through changed, which normalizes the text and checks the
 * sign rule for tipo_campo with isCorrectoTipoCampo. It then checks the formatted length against
 * max_lenght and the decimal places with formatoCorrecto. Finally it writes back the new value, a
 * corrected one, the old value or "0", in most cases passed through addComaMiles. The
 * DecimalFormat is built lazily from num_decimales and indicador_redondeo, so those values must be
 * set before the first format.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CondicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class CasillaDecimalFormatListener extends ListenerCasillas implements ChangeListener<String> {

    private static final Logger LOGGER = Logger.getLogger(CasillaDecimalFormatListener.class);
    /*CAMPOS*/
    private TextField textfield;
    private int num_decimales;
    /**
     * When this is 1, the field takes only whole numbers and num_decimales is ignored, both when
     * formatting and when checking input.
     */
    private int indicador_redondeo = 0;
    /**
     * Selects the sign rule in isCorrectoTipoCampo: types 6 and 9 accept only values of zero or
     * more, types 7 and 10 accept only values below zero, and other types accept any number. It is
     * set only through setTipo_campo, so it stays 0, with no sign rule, until that call.
     */
    private int tipo_campo;

    private DecimalFormat decimal_format;

    private CasillaGenerica casilla;

    /**
     * Passes the fields' current values, so decimals and the rounding flag start at 0 and the
     * field accepts whole numbers until they are changed. The length limit is whatever max_lenght
     * already holds.
     */
    public CasillaDecimalFormatListener(TextField textfield, CasillaGenerica casillaGenerica) {
        super(false);
        set(textfield, max_lenght, num_decimales, indicador_redondeo, casillaGenerica);
    }

    public CasillaDecimalFormatListener(TextField textfield, BigDecimal minimo, CasillaGenerica casillaGenerica) {
        super(false);
        set(textfield, max_lenght, num_decimales, indicador_redondeo, casillaGenerica);
    }

    /**
     * Like the two-argument form but with an explicit length limit. Decimals and rounding stay 0.
     */
    public CasillaDecimalFormatListener(TextField textfield, Integer max_lenght, CasillaGenerica casillaGenerica) {
        super(false);
        set(textfield, max_lenght, num_decimales, indicador_redondeo, casillaGenerica);
    }

    public CasillaDecimalFormatListener(TextField textfield, Integer max_lenght, Integer num_decimales, Integer indicador_redondeo, CasillaGenerica casillaGenerica) {
        super(false);
        set(textfield, max_lenght, num_decimales, indicador_redondeo, casillaGenerica);
    }

    public void setTextfield(TextField textfield) {
        this.textfield = textfield;
    }

    public TextField getTextfield() {
        return textfield;
    }

    /**
     * Registers this listener as the casilla's evento, then stores the field settings.
     * num_decimales and indicador_redondeo are unboxed into ints, so null for either throws
     * NullPointerException, as does a null casillaGenerica. The cached formatter is not rebuilt
     * here.
     */
    public final void set(TextField textfield, Integer max_lenght, Integer num_decimales, Integer indicador_redondeo, CasillaGenerica casillaGenerica) {
        this.casilla = casillaGenerica;
        this.casilla.setEvento(this);
        setTextfield(textfield);
        this.num_decimales = num_decimales;
        setMaxLenght(max_lenght);
        setIndicadorRedondeo(indicador_redondeo);
    }

    @Override
    public ChangeListener getChangeListener() {
        return this;
    }

    /*FORMATTER*/
    public DecimalFormat getDecimalFormat() {
        // Built on first use and then reused. Later changes to num_decimales or indicador_redondeo
        // take effect only when prepararFormatter runs again.
        if (decimal_format == null) {
            prepararFormatter();
        }
        return decimal_format;
    }

    @Override
    public void prepararFormatter() {

        int decimnal_val = num_decimales;
        this.decimal_format = new DecimalFormat("#0");

        // The rounding flag wins over num_decimales and gives integer output. Otherwise each
        // decimal adds one "0" to the pattern: 2 gives "#0.00", so 3.5 prints as "3.50", and 0
        // keeps "#0".
        if (this.indicador_redondeo == 1) {
            this.decimal_format.setMaximumFractionDigits(0);
        } else if (decimnal_val > 0) {
            String formatter = "#0.";
            while (decimnal_val-- > 0) {
                formatter += "0";
            }
            this.decimal_format = new DecimalFormat(formatter);
        }
    }

    public String formatearTexto(String valor) {
        try {
            if (!Util.esTextoNoVacio(valor)) {
                return valor;
            }
            // Parentheses are stripped, so "(12.5)" with 2 decimals becomes "12.50". Text that
            // Util.esNumero rejects comes back without its parentheses but otherwise unchanged.
            valor = valor.replaceAll("[()]", "");
            if (!Util.esNumero(valor)) {
                return valor;
            }
            // DecimalFormat uses the default locale's decimal separator, so commas are turned into
            // periods to keep a result with a period as the decimal mark.
            return getDecimalFormat().format(new BigDecimal(valor)).replaceAll(",", ".");
        } catch (Exception e) {
            LOGGER.warn("NO SE PUEDE FORMATEAR: " + valor);
            return valor;
        }
    }

    @Override
    protected CondicionCasilla isCorrectoTipoCampo(String valor) {
        try {
            if (Util.esTextoNoVacio(valor)) {
                valor = valor.replaceAll("[()]", "");
                // Example: type 6 with "-1" gives NO_CUMPLE_CONDICION, and type 7 with "0" also
                // fails because zero is not negative. Text that BigDecimal cannot parse throws and
                // yields ERROR_TIPO. Empty text and other types pass.
                switch (tipo_campo) {
                    case 6:
                    case 9:
                        return ((new BigDecimal(valor).compareTo(BigDecimal.ZERO)) < 0) ? CondicionCasilla.NO_CUMPLE_CONDICION : CondicionCasilla.CUMPLE_CONDICION;
                    case 7:
                    case 10: {
                        CondicionCasilla casilla = ((new BigDecimal(valor).compareTo(BigDecimal.ZERO)) < 0) ? CondicionCasilla.CUMPLE_CONDICION : CondicionCasilla.NO_CUMPLE_CONDICION;
                        return casilla;
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return CondicionCasilla.ERROR_TIPO;
        }
        return CondicionCasilla.CUMPLE_CONDICION;
    }

    /**
     * Accepts text that Util.esNumero approves and that has no period. Text with a period passes
     * only when decimals are allowed, rounding is off, there is a single period and at most
     * num_decimales digits follow it. With 2 decimals, "12.34" passes and "12.345" fails. "12."
     * passes, if esNumero accepts it, because split drops the trailing empty part.
     */
    private boolean formatoCorrecto(String valor) {
        try {
            if (!Util.esNumero(valor)) {
                return false;
            }
            if (!valor.contains(".")) {
                return true;
            }
            if (num_decimales == 0 || this.indicador_redondeo == 1) {
                return false;
            }

            // no puede haber mas de un punto decimal
            if (valor.indexOf(".") != valor.lastIndexOf(".")) {
                return false;
            }

            String partes[] = valor.split("\\.");
            if (partes.length != 2) {
                return true;
            }

            if (partes[1].length() > num_decimales) {
                return false;
            }
            return true;
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Builds the display form: parentheses are removed, then Util.formatearMiles is used for text
     * with a period and Util.formatearMilesEntero otherwise. Text that esTextoNoVacio rejects
     * becomes "", which clears the field.
     */
    private String addComaMiles(String valor) {
        //remover parentesis
        if (Util.esTextoNoVacio(valor)) {
            valor = valor.replaceAll("[()]", "");
            if (valor.contains(".")) {
                return Util.formatearMiles(valor);
            }
            return Util.formatearMilesEntero(valor);
        }
        return "";

    }

    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Null or empty input is left as typed, so clearing the field is always allowed.
        if (newValue != null && newValue.length() > 0) {
            try {
                //remover espacios, comas y sufijos d/f
                newValue = newValue.toLowerCase().replaceAll(" ", "").replaceAll(",", "").replaceAll("d", "").replaceAll("f", "");
                // En campos negativos se deja el signo solo mientras se termina de escribir el número.
                if ((tipo_campo == 7 || tipo_campo == 10) && "-".equals(newValue)) {
                    return;
                }

                // The inherited consumidorServicio, when set, is called on each edit that gets
                // this far, before any validation.
                if (consumidorServicio != null) {
                    consumidorServicio.call();
                }

                CondicionCasilla fallido = isCorrectoTipoCampo(newValue);
                // Length is checked on the formatted value, decimals included. With max_lenght 5
                // and 2 decimals, "1234" formats to "1234.00", which has 7 characters, so the old
                // value is restored.
                if (null == fallido || formatearTexto(newValue).length() > max_lenght) {
                    textfield.setText(this.addComaMiles(oldValue));
                    return;
                }

                switch (fallido) {
                    case CUMPLE_CONDICION:
                        if (formatoCorrecto(newValue)) {
                            textfield.setText(this.addComaMiles(newValue));
                            return;
                        }

                        // A trailing period on a field that takes no decimals is dropped, so "12."
                        // becomes "12". If that still exceeds max_lenght, the formatted old value
                        // is restored instead.
                        if (newValue.lastIndexOf(".") == newValue.length() - 1 && (num_decimales == 0 || this.indicador_redondeo == 1)) {
                            String res = newValue.substring(0, newValue.lastIndexOf("."));
                            if (res.length() > max_lenght) {
                                textfield.setText(this.addComaMiles(this.formatearTexto(oldValue)));
                                return;
                            }
                            textfield.setText(this.addComaMiles(res));
                            return;
                        }

                        // Otherwise the value goes through Util.redondearDecimalAentero and is
                        // used if the result passes formatoCorrecto. Failing that, the old value
                        // is restored, or "0" is shown when there was none.
                        if (formatoCorrecto(Util.redondearDecimalAentero(newValue).toString())) {
                            textfield.setText(this.addComaMiles(this.formatearTexto(Util.redondearDecimalAentero(newValue).toString())));
                            return;
                        }

                        if (oldValue != null && !oldValue.isEmpty()) {
                            textfield.setText(this.addComaMiles(this.formatearTexto(oldValue)));
                            return;
                        }
                        textfield.setText("0");

                        break;
                    case NO_CUMPLE_CONDICION:
                        // For the non-negative types 6 and 9, a negative entry restores the old
                        // value, or "0" if the old text was empty. Only types 7 and 10 reach the
                        // else branch, which forces "0".
                        if ((tipo_campo == 6
                                || tipo_campo == 9)) {

                            if (oldValue != null && oldValue.isEmpty()) {
                                textfield.setText("0");
                                return;
                            }
                            textfield.setText(this.addComaMiles(oldValue));
                            return;
                        } else {
                            textfield.setText("0");
                        }
                        break;

                    // ERROR_TIPO, returned for unparsable text, restores the old value.
                    default:
                        textfield.setText(this.addComaMiles(oldValue));
                }
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
                textfield.setText(this.addComaMiles(oldValue));
            }
        }
    }

    public void setMaxLenght(Integer max_lenght) {
        this.max_lenght = max_lenght;
    }

    public Integer getMaxLenght() {
        return this.max_lenght;
    }

    public Integer getNumDecimales() {
        return this.num_decimales;
    }

    /**
     * Unboxed into the int field, so null throws. The cached formatter keeps the old rounding
     * until prepararFormatter runs.
     */
    public void setIndicadorRedondeo(Integer indicador_redondeo) {
        this.indicador_redondeo = indicador_redondeo;
    }

    public Integer getIndicadorRedondeo() {
        return this.indicador_redondeo;
    }

    public Integer getTipo_campo() {
        return tipo_campo;
    }

    /**
     * Unboxed, so null throws. The new type applies from the next change event.
     */
    public void setTipo_campo(Integer tipo_campo) {
        this.tipo_campo = tipo_campo;
    }
}
