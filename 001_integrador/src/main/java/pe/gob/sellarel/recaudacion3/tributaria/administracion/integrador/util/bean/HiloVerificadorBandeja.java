/*
 * Polls for tray (Bandeja) records newer than the highest number already read and adds them to the
 * main controller's view. The singleton runs as a JavaFX Task: it waits 2000 ms and removes
 * records in state AGREGADO, then loops until corriendo is false. New rows trigger agregarBandeja
 * on the FX thread. When the shared actualizarTotalBandeja flag is set, the map is cleared and the
 * tray is rebuilt, with a 500 ms wait instead of 2000 ms. While offline, the flag is set again
 * each pass, so the rebuild repeats.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.List;
import java.util.TreeMap;

import javafx.application.Platform;
import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.BandejaAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPrincipal;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class HiloVerificadorBandeja extends Task<Void> implements Funciones {

	private static final Logger LOGGER = Logger.getLogger(HiloVerificadorBandeja.class);

	private static final HiloVerificadorBandeja INSTANCIA = new HiloVerificadorBandeja();

	private ControladorPrincipal controladorPrincipal;

	/**
	 * The map is keyed by num_bandeja, so lastKey is the highest number read and the lower bound
	 * of the next query: with keys 5 and 9 the query uses 9.
	 */
	private TreeMap<Integer, BandejaAux> bandejaLeida;

	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	private volatile boolean corriendo = true;

	private HiloVerificadorBandeja() {

	}

	public static HiloVerificadorBandeja getINSTANCIA() {
		return INSTANCIA;
	}

	@Override
	public void finalizarHilo() {
		try {
			corriendo = false;
			cancel();
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO FINALIZAR HILO:" + Util.getStackTraceFromException(e));
		}

	}

	@Override
	public void reiniciarData() {

	}

	@Override
	public void inicializarHilo() {

	}

	@Override
	protected Void call() throws ExceptionConexionWeb, InterruptedException {
		funcionesAuxilares.stopThread(2000);
		try {
			// A failed cleanup is only logged, and polling still starts.
			PersistenciaFactory.creaBandejaDAO().removerBandejaYDatoFormulario(EstadoDatoFormulario.AGREGADO, null);
		} catch (Exception e) {
			LOGGER.error(
					"no se pudo eliminar los elementos de la base de datos:" + Util.getStackTraceFromException(e));
		}
		while (corriendo) {
			try {
				boolean nuevos = false;
				// An empty map queries from 0.
				int id = 0;
				if (Util.collectionNoVacio(getBandejaLeida()))
					id = getBandejaLeida().lastKey();
				if (VariablesGlobales.hayInternet()) {
					List<Bandeja> aux = getControladorPrincipal()
							.encontrarIdBandejaNuevos(new Bandeja(Integer.valueOf(id)));
					if (Util.collectionNoVacio(aux)) {
						nuevos = true;
						aux.stream().forEach(b -> getBandejaLeida().put(b.getNum_bandeja(), new BandejaAux(b)));
					}
				} else {
					funcionesAuxilares.actualizarTotalBandeja = true;
				}
				boolean esperar = true;
				if (nuevos) {
					Platform.runLater(() -> getControladorPrincipal().agregarBandeja());
				} else {
					if (funcionesAuxilares.actualizarTotalBandeja) {
						// Clearing the map makes the next query start from 0, so the whole tray is
						// read again.
						getBandejaLeida().clear();
						Platform.runLater(() -> {
							getControladorPrincipal().limpiarMontoEItems();
							getControladorPrincipal().limpiarContenedorBandeja();
							getControladorPrincipal().agregarBandeja();
						});
						funcionesAuxilares.actualizarTotalBandeja = false;
						esperar = false;
					}
				}
				if (esperar) {
					funcionesAuxilares.stopThread(2000);
				} else {
					funcionesAuxilares.stopThread(500);
				}
			} catch (Exception e) {
				// Any error is logged and polling continues with no wait in that pass.
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		return null;
	}

	private ControladorPrincipal getControladorPrincipal() {
		if (controladorPrincipal == null) {
			controladorPrincipal = ControllerFactory.getControladorPrincipal();
		}
		return controladorPrincipal;
	}

	public boolean isCorriento() {
		return corriendo;
	}

	public void setCorriento(boolean corriento) {
		this.corriendo = corriento;
	}

	public TreeMap<Integer, BandejaAux> getBandejaLeida() {
		if (bandejaLeida == null) {
			bandejaLeida = new TreeMap<>();
		}
		return bandejaLeida;
	}
}
