package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Autoguardado del formulario en la declaracion (ningun llamador lee sus datos).
 */
public class AutoguardadoFormularioBody {
}
