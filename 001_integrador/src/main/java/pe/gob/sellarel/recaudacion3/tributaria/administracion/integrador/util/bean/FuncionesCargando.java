/*
 * Contract for a loading dialog: open it with a message, an optional title and a
 * FinalizacionCargando, or close it; all three throw ExceptionFuncionalidad.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;

public interface FuncionesCargando {
	
	public void cerrarDialogoCargando() throws ExceptionFuncionalidad;
	
	public void abrirDialogoCargando(String mensaje, String titulo, FinalizacionCargando finalizacion) throws ExceptionFuncionalidad;
	
	public void abrirDialogoCargando(String mensaje, FinalizacionCargando finalizacion) throws ExceptionFuncionalidad;
}
