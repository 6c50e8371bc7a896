package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Formulario anexo de la declaracion (ningun llamador lee sus datos).
 */
public class AnexaFormularioBody {
}
