/*
 * Evaluates an arithmetic string by recursive descent. calcular strips whitespace and calls suma,
 * which joins products with + and -. producto joins factors with * and /. factor reads a sign, a
 * parenthesized group (entering suma again) or a number. All three levels move one shared cursor
 * through the same string, so each instance serves a single expression. For "2-3*4", suma gets 2
 * from producto and sees '-'; producto then returns 12, and the subtraction gives -10.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.math.BigDecimal;
import java.math.MathContext;

import org.apache.log4j.Logger;

/**
 * Evalua las expresiones de calculo de las casillas una vez reemplazadas las casillas y la tasa por
 * sus valores (OperacionCasilla.ejecutarExpresion), por ejemplo "(1500.00-200)*0.18". Admite
 * numeros decimales, + - * /, signo unario y parentesis, con la precedencia usual.
 */
public final class ExpressionManager {

    private static final Logger LOGGER = Logger.getLogger(ExpressionManager.class);

    /**
     * Text already stripped of whitespace. calcular builds a new instance for each call, so the
     * cursor below starts at 0 every time.
     */
    private final String expresion;
    /**
     * Read cursor shared by suma, producto and factor. Each one consumes input only by moving it
     * forward.
     */
    private int posicion;

    private ExpressionManager(String expresion) {
        this.expresion = expresion;
    }

    /**
     * El resultado va sin ceros de sobra y sin notacion cientifica: 270.00 da "270" y cero da "0".
     * Una expresion mal formada o una division entre cero lanza una excepcion.
     */
    public static String calcular(String expresion) {
        // Every whitespace character is removed, even inside a number, so "1 500" is read as 1500.
        ExpressionManager evaluador = new ExpressionManager(expresion.replaceAll("\\s", ""));
        BigDecimal resultado = evaluador.suma();
        // If parsing stops early, as at the ')' in "2)" or at a letter, the cursor sits before the
        // end, and the rest is reported instead of ignored.
        if (evaluador.posicion < evaluador.expresion.length()) {
            LOGGER.warn("EXPRESION MAL FORMADA: " + expresion);
            throw new IllegalArgumentException("Caracter inesperado en la posicion " + evaluador.posicion + ": " + expresion);
        }
        // Worked example: "(1500.00-200)*0.18" gives 1300.00 × 0.18 = 234.0000, printed as "234".
        // A zero of any scale, such as 0.00, returns "0" directly.
        return resultado.compareTo(BigDecimal.ZERO) == 0 ? "0" : resultado.stripTrailingZeros().toPlainString();
    }

    private BigDecimal suma() {
        BigDecimal valor = producto();
        while (posicion < expresion.length()) {
            char c = expresion.charAt(posicion);
            if (c == '+') {
                posicion++;
                valor = valor.add(producto());
            } else if (c == '-') {
                posicion++;
                valor = valor.subtract(producto());
            } else {
                break;
            }
        }
        return valor;
    }

    private BigDecimal producto() {
        BigDecimal valor = factor();
        while (posicion < expresion.length()) {
            char c = expresion.charAt(posicion);
            if (c == '*') {
                posicion++;
                valor = valor.multiply(factor());
            } else if (c == '/') {
                posicion++;
                // DECIMAL128 keeps 34 significant digits, so a quotient that never ends, like 1/3,
                // is rounded instead of throwing. A zero divisor still throws ArithmeticException.
                valor = valor.divide(factor(), MathContext.DECIMAL128);
            } else {
                break;
            }
        }
        return valor;
    }

    private BigDecimal factor() {
        // Reached on an empty expression or after a trailing operator, as in "3+".
        if (posicion >= expresion.length()) {
            throw new IllegalArgumentException("Expresion incompleta: " + expresion);
        }
        char c = expresion.charAt(posicion);
        // Unary signs recurse, so "--5" yields 5 and "-2*3" negates the 2 before multiplying.
        if (c == '-') {
            posicion++;
            return factor().negate();
        }
        if (c == '+') {
            posicion++;
            return factor();
        }
        if (c == '(') {
            posicion++;
            BigDecimal valor = suma();
            // The inner suma stops at the first character it cannot use, and only ')' may close
            // the group.
            if (posicion >= expresion.length() || expresion.charAt(posicion) != ')') {
                throw new IllegalArgumentException("Falta ')': " + expresion);
            }
            posicion++;
            return valor;
        }
        int inicio = posicion;
        while (posicion < expresion.length()
                && (Character.isDigit(expresion.charAt(posicion)) || expresion.charAt(posicion) == '.')) {
            posicion++;
        }
        // exponente de un BigDecimal escrito como texto, por ejemplo 1E+3
        if (posicion > inicio && posicion < expresion.length()
                && (expresion.charAt(posicion) == 'E' || expresion.charAt(posicion) == 'e')) {
            // The exponent is only considered after at least one digit or dot, so a lone "E" is
            // never taken as a number. "1E" with nothing after it reaches the BigDecimal
            // constructor, which throws NumberFormatException, a subclass of
            // IllegalArgumentException.
            posicion++;
            if (posicion < expresion.length() && (expresion.charAt(posicion) == '+' || expresion.charAt(posicion) == '-')) {
                posicion++;
            }
            while (posicion < expresion.length() && Character.isDigit(expresion.charAt(posicion))) {
                posicion++;
            }
        }
        if (posicion == inicio) {
            throw new IllegalArgumentException("Se esperaba un numero en la posicion " + posicion + ": " + expresion);
        }
        // Digits and dots are gathered without counting the dots, so "1.2.3" is rejected here by
        // the BigDecimal constructor.
        return new BigDecimal(expresion.substring(inicio, posicion));
    }
}
