package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Declaracion de proveedor en una constancia (ningun llamador lee sus datos).
 */
public class WSConstanciaBeanDeclaracionProveedor {
}
