package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Carga PDT de la declaracion (ningun llamador lee sus datos).
 */
public class CargaPdtBody {
}
