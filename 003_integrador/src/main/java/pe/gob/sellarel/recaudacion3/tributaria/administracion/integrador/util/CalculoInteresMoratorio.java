/*
 * Holds a debt balance and its accumulated interest as BigDecimal values and adds them into a
 * total tax debt. The no-argument constructor starts both values at zero. The BigInteger
 * constructor converts each value to a BigDecimal with scale 0. Setters can replace either value
 * at any time, and the total is recomputed on each call.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.apache.log4j.Logger;

public class CalculoInteresMoratorio {

    BigDecimal saldoDeuda;
    BigDecimal intAcumulado;

    private static final Logger LOGGER = Logger.getLogger(CalculoInteresMoratorio.class);

    public CalculoInteresMoratorio() {
        this.saldoDeuda = new BigDecimal(0);
        this.intAcumulado = new BigDecimal(0);
    }

    public CalculoInteresMoratorio(BigDecimal saldoDeuda, BigDecimal intAcumulado) {
        this.saldoDeuda = saldoDeuda;
        this.intAcumulado = intAcumulado;
    }

    public CalculoInteresMoratorio(BigInteger saldoDeuda, BigInteger intAcumulado) {
        this.saldoDeuda = new BigDecimal(saldoDeuda);
        this.intAcumulado = new BigDecimal(intAcumulado);
    }

    public BigDecimal obtenerTotalDeudaTributaria() {
        try {
            // Computed fresh on each call. For example, a balance of 1500.00 and interest of 37.25
            // give 1537.25, and the result takes the larger scale of the two. If either field is
            // null, the exception is logged and null is returned.
            return this.saldoDeuda.add(this.intAcumulado);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return null;
        }
    }

    /**
     * @return the saldoDeuda
     */
    public BigDecimal getSaldoDeuda() {
        return saldoDeuda;
    }

    /**
     * @param saldoDeuda the saldoDeuda to set
     */
    public void setSaldoDeuda(BigDecimal saldoDeuda) {
        this.saldoDeuda = saldoDeuda;
    }

    /**
     * @return the intAcumulado
     */
    public BigDecimal getIntAcumulado() {
        return intAcumulado;
    }

    /**
     * @param intAcumulado the intAcumulado to set
     */
    public void setIntAcumulado(BigDecimal intAcumulado) {
        this.intAcumulado = intAcumulado;
    }

    @Override
    public String toString() {
        return "CalculoInteresMoratorio{" + "saldoDeuda=" + saldoDeuda + ", intAcumulado=" + intAcumulado + '}';
    }

}
