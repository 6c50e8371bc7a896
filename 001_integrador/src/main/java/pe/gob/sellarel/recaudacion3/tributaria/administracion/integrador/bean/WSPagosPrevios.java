package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Pago previo del contribuyente para el periodo (mismo formato que el detalle de pagos previos de la declaracion).
 */
public class WSPagosPrevios extends DetallePagoPrevioBody {
}
