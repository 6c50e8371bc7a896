/*
 * Polls a REST service on a loop for the list of available forms and merges it into the main
 * controller's form collection. The singleton runs as a JavaFX Task and sleeps tiempo ms, 60000 by
 * default, before each pass. cargarNuevosFormularios fills mapaFormulariosNuevos, and
 * actualizarNuevosFormularios merges it and sets nuevosElementos. The loop then runs
 * initFormularios or calcularTotalFormularioSinInstalar on the FX thread. The loop stops once
 * corriendo turns false. reiniciarDatos drops uninstalled entries on the FX thread.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenedor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class HiloLectorNuevosFormularios extends Task<Map<String, Object>> implements Funciones {

	private static final Logger LOGGER = Logger.getLogger(HiloLectorNuevosFormularios.class);

	private boolean nuevosElementos;

	private ControladorPrincipal controladorPrincipal;

	private int tiempo;

	/**
	 * The field is volatile so that a stop requested from another thread is seen by the polling
	 * loop.
	 */
	private volatile boolean corriendo;

	private Set<WS_Formulario> mapaFormulariosNuevos;

	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	/**
	 * The single instance is built eagerly when the class loads.
	 */
	private static final HiloLectorNuevosFormularios INSTANCIA = new HiloLectorNuevosFormularios();

	private HiloLectorNuevosFormularios() {
		corriendo = true;
		tiempo = 60000;
	}

	public static HiloLectorNuevosFormularios getINSTANCIA() {
		return INSTANCIA;
	}

	@Override
	public void finalizarHilo() {
		try {
			corriendo = false;
			cancel();
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO FINALIZAR HILO:", e);
		}
	}

	private List<WS_Formulario> consumirServicioNuevosFormularios() throws Exception {
		// The anonymous TypeToken subclass keeps the generic response type for Gson, and the list
		// is unwrapped from RespuestaBean and WSFormularioContenedor.
		return ((WSFormularioContenedor) ((RespuestaBean) ManejadorConsumoServicios.getServicioRespuesta(
				FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_INSTALADOR_FORMUALARIOS),
				new TypeToken<RespuestaBean<WSFormularioContenedor>>() {
				})).getResultado()).getListParametroInstaladorBean();
	}

	public Set<WS_Formulario> cargarNuevosFormularios() throws Exception {
		try {
			// With no internet, the previous set is returned unchanged and may still be null.
			if (VariablesGlobales.hayInternet()) {
				if (mapaFormulariosNuevos != null) {
					mapaFormulariosNuevos.clear();
				} else {
					mapaFormulariosNuevos = new LinkedHashSet<>();
				}
				List<WS_Formulario> nuevos = consumirServicioNuevosFormularios();
				nuevos.stream().forEach(form -> mapaFormulariosNuevos.add(form));
				// The set is replaced by the sorted one returned from
				// ordenarFormulariosMayorMenor.
				mapaFormulariosNuevos = Utilitarios.ordenarFormulariosMayorMenor(mapaFormulariosNuevos);
			}
		} catch (Exception e) {
			// UniformInterfaceException is rethrown as is, so call can skip its warning; other
			// errors are wrapped.
			if (e instanceof UniformInterfaceException) {
				throw e;
			}
			throw new ExceptionFuncionalidad(e);
		}
		return mapaFormulariosNuevos;
	}

	public void actualizarNuevosFormularios() throws Exception {
		nuevosElementos = false;
		if (mapaFormulariosNuevos!=null) {
			// An existing entry with the same id and version but different dates is removed, so
			// the next pass adds the fresh one. If several match, only the last one found goes.
			mapaFormulariosNuevos.stream().forEach(nuevo -> {
				AtomicReference<WS_Formulario> elim = new AtomicReference<WS_Formulario>(null);
				getControladorPrincipal().getMapaFormularios().stream().forEach(w -> {
					if (nuevo.getId().equals(w.getId())) {
						if (Utilitarios.compararVersiones(w.getVersion(), nuevo.getVersion()) == 0) {
							if (Utilitarios.compararFechasFormulario(w, nuevo) != 0) {
								elim.set(w);
							}
						}
					}
				});
				if (elim.get() != null) {
					getControladorPrincipal().getMapaFormularios().remove(elim.get());
				}
			});
			// New entries not already in the collection, by equals, are added and flag the UI for
			// a rebuild.
			mapaFormulariosNuevos.stream()
					.filter(nuevos -> !getControladorPrincipal().getMapaFormularios().contains(nuevos))
					.forEach(nuevos -> {
						getControladorPrincipal().getMapaFormularios().add(nuevos);
						nuevosElementos = true;
					});
			// For each pair sharing an id, i is marked installed when compararVersiones(w, i) is
			// non-negative. This is the same comparison sense as the system-component pass below.
			getControladorPrincipal().getMapaFormularios().stream().forEach(w -> {
				getControladorPrincipal().getMapaFormularios().stream()
						.filter(i -> !i.equals(w) && i.getId().equals(w.getId())
								&& Utilitarios.compararVersiones(w.getVersion(), i.getVersion()) >= 0)
						.forEach(i -> i.setInstalado(true));
			});
			// componentes del sistema no mas nuevos que la version en uso se dan por instalados
			getControladorPrincipal().getMapaFormularios().stream()
					.filter(w -> !w.isFormulario() && !w.isInstalado()
							&& Utilitarios.compararVersiones(w.getVersion(),
									FuncionesGenerales.IMPLEMENTACION.versionSistema.replaceAll("v", "")) <= 0)
					.forEach(w -> {
						// Marking a component installed here also counts as a change, so the UI is
						// rebuilt.
						nuevosElementos = true;
						w.setInstalado(true);
					});
			
			Utilitarios.ordenarFormulariosMayorMenor(getControladorPrincipal().getMapaFormularios());
		}
	}

	public static void reiniciarDatos() {
		Platform.runLater(() -> {
			// The registered instance is looked up by key, and nothing happens when none is
			// registered.
			HiloLectorNuevosFormularios hilo = (HiloLectorNuevosFormularios) FuncionesAuxilares.INSTANCIA
					.getImplementadorHilo(ClaveHilos.HILO_LECTOR_NUEVOS_FORMULARIOS);
			if (hilo != null) {
				hilo.limpiarDatos();
			}
		});
	}

	private void limpiarDatos() {
		try {
			// Uninstalled entries are removed and the fetched set is cleared. The form view is
			// then rebuilt and the download counter reset to 0.
			getControladorPrincipal().getMapaFormularios().removeIf(x -> !x.isInstalado());
			if (mapaFormulariosNuevos != null) {
				mapaFormulariosNuevos.clear();
			}
			getControladorPrincipal().initFormularios(false);
			getControladorPrincipal().setNumeroDescargasFormularios(0);
		} catch (Exception e) {
			LOGGER.error("problemas al limpiar", e);
		}
	}

	@Override
	protected Map<String, Object> call() throws ExceptionFuncionalidad {
		while (corriendo) {
			try {
				// The sleep comes first, so the first fetch happens tiempo ms after the start. A
				// pass is skipped while the dialog is filtering forms or there is no internet.
				funcionesAuxilares.stopThread(tiempo);
				if (funcionesAuxilares.CONS_DIALOGO_CARGANDO
						.getFuncionFinal() != FinalizacionCargando.FILTRANDO_FORMULARIOS
						&& VariablesGlobales.hayInternet()) {
					cargarNuevosFormularios();
					actualizarNuevosFormularios();
					Platform.runLater(() -> {
						// nuevosElementos is read when the FX thread runs this, not when the pass
						// is scheduled.
						if (nuevosElementos) {
							getControladorPrincipal().initFormularios(false);
						} else {
							try {
								getControladorPrincipal().calcularTotalFormularioSinInstalar();
							} catch (Exception e) {
								LOGGER.error(e);
							}
						}
					});
				}
			} catch (Exception e) {
				// Service errors are silent, other errors only warn, and the loop goes on either
				// way.
				if (!(e instanceof UniformInterfaceException)) {
					LOGGER.warn("NO SE OBTUVIERON NUEVOS FORMULARIOS PARA ACTUALIZAR");
				}
			}
		}
		return null;
	}

	public ControladorPrincipal getControladorPrincipal() {
		if (controladorPrincipal == null) {
			controladorPrincipal = ControllerFactory.getControladorPrincipal();
		}
		return controladorPrincipal;
	}

	public int getTiempo() {
		return tiempo;
	}

	public void setTiempo(int tiempo) {
		this.tiempo = tiempo;
	}

	public boolean isCorriendo() {
		return corriendo;
	}

	public void setCorriendo(boolean corriendo) {
		this.corriendo = corriendo;
	}

	public Set<WS_Formulario> getNuevosFormularios() {
		return mapaFormulariosNuevos;
	}

	/**
	 * Unlike getNuevosFormularios, this getter calls the service again.
	 */
	public Set<WS_Formulario> getMapaFormularios_nuevos() throws Exception {
		return cargarNuevosFormularios();
	}

	public void setMapaFormularios_nuevos(Set<WS_Formulario> mapaFormulariosNuevos) {
		this.mapaFormulariosNuevos = mapaFormulariosNuevos;
	}
}
