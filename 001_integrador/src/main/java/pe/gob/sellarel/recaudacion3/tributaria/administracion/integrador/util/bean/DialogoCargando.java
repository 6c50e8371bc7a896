package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.concurrent.Service;
import javafx.concurrent.Task;
import javafx.scene.image.Image;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.GeneradorCodigo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

/**
 * Dialogo modal "cargando" (vista RUTA_VENTANA_CARGANDO, ControladorCargando) compartido por todo
 * el sistema. Se abre con un estado _PROCESO y la barra avanza mientras el proceso corre; con un
 * estado _TERMINO o _FIN la barra llega a 100% y el dialogo muestra el mensaje final que se dio al
 * abrirlo (y espera "Listo") o, si no hay mensaje final, se cierra. Algunos estados pasan al
 * siguiente paso: INICIALIZACION_SISTEMA_TERMINO muestra la ventana principal y
 * DESCARGA_FORMULARIOS_TERMINO instala el formulario descargado.
 */
public class DialogoCargando implements FuncionesCargando {

	private static final Logger LOGGER = Logger.getLogger(DialogoCargando.class);

	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	private volatile FinalizacionCargando funcionFinal = FinalizacionCargando.SIN_EJECUTAR;

	private volatile String mensajeFinal;

	/**
	 * Hace avanzar la barra (sin llegar al final) hasta que se cancela.
	 */
	private final Service<Void> hiloCargando = new Service<Void>() {
		@Override
		protected Task<Void> createTask() {
			return new Task<Void>() {
				@Override
				protected Void call() throws Exception {
					double avance = 0;
					while (!isCancelled()) {
						avance += (0.9 - avance) * 0.05;
						updateProgress(avance, 1);
						Thread.sleep(200);
					}
					return null;
				}
			};
		}
	};

	public DialogoCargando() {
		hiloCargando.progressProperty().addListener((observable, anterior, actual) -> {
			// avances que llegan despues de cancelar el hilo no se muestran
			if (hiloCargando.isRunning() && actual.doubleValue() >= 0) {
				mostrarAvance(actual.doubleValue());
			}
		});
	}

	/**
	 * Ejecuta en el hilo de JavaFX: en el momento si ya se esta en el, si no en cuanto se pueda.
	 */
	private void enHiloFX(Runnable accion) {
		if (Platform.isFxApplicationThread()) {
			accion.run();
		} else {
			Platform.runLater(accion);
		}
	}

	private void mostrarAvance(double avance) {
		ControladorCargando controladorCargando = getControladorCargando();
		controladorCargando.getBarraCargando().setProgress(avance);
		controladorCargando.getProgresBarCargando().setText(Math.round(avance * 100) + "%");
	}

	public ControladorCargando getControladorCargando() {
		return ControllerFactory.getControladorCargando();
	}

	public Service<Void> getHiloCargando() {
		return hiloCargando;
	}

	public FinalizacionCargando getFuncionFinal() {
		return funcionFinal;
	}

	@Override
	public void abrirDialogoCargando(String mensaje, FinalizacionCargando finalizacion) throws ExceptionFuncionalidad {
		abrirDialogoCargando(mensaje, null, finalizacion);
	}

	/**
	 * El estado cambia en el momento; el dialogo se muestra en el hilo de JavaFX.
	 * 
	 * @param mensaje texto mientras dura el proceso
	 * @param titulo mensaje final que se muestra al terminar, o null para cerrar al terminar
	 */
	@Override
	public void abrirDialogoCargando(String mensaje, String titulo, FinalizacionCargando finalizacion) throws ExceptionFuncionalidad {
		this.funcionFinal = finalizacion;
		this.mensajeFinal = titulo;
		enHiloFX(() -> {
			try {
				ControladorCargando controladorCargando = getControladorCargando();
				controladorCargando.iniciarTextoBotones();
				// "Listo" se habilita al terminar el proceso
				controladorCargando.getBtnCFlisto().setDisable(true);
				mostrarAvance(0);
				Stage escenario = getEscenario();
				controladorCargando.setTextoCargando(mensaje);
				hiloCargando.restart();
				if (!escenario.isShowing()) {
					escenario.show();
				}
			} catch (Exception e) {
				LOGGER.error("NO SE PUDO ABRIR EL DIALOGO CARGANDO:" + Util.getStackTraceFromException(e));
			}
		});
	}

	/**
	 * Ventana modal del dialogo sobre la ventana principal. Si la ventana principal aun no existia
	 * cuando se preparo (inicio de sesion), se prepara de nuevo sobre ella.
	 */
	private Stage getEscenario() {
		FXMLDialogo ventana = funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO);
		Stage principal = funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal();
		Stage escenario = ventana.getEscenario();
		if (escenario.getScene() == null || (principal != null && escenario.getOwner() != principal && !escenario.isShowing())) {
			if (escenario.getScene() != null) {
				escenario.setScene(null);
				escenario = new Stage();
				ventana.setEscenario(escenario);
			}
			escenario.initModality(Modality.APPLICATION_MODAL);
			escenario.initOwner(principal);
			escenario.initStyle(StageStyle.UNDECORATED);
			escenario.setResizable(false);
			escenario.setScene(ventana.getScene());
			Image logo = ConstantesImagenes.getImagenLogoSunat();
			if (logo != null) {
				escenario.getIcons().add(logo);
			}
		}
		return escenario;
	}

	/**
	 * Cambia el estado. Un estado que termina el proceso completa la barra y muestra el mensaje
	 * final, cierra el dialogo o pasa al siguiente paso.
	 */
	public void setFuncionFinal(FinalizacionCargando funcion) {
		this.funcionFinal = funcion;
		if (funcion != null && funcion.isTerminado()) {
			enHiloFX(() -> terminarProceso(funcion));
		}
	}

	private void terminarProceso(FinalizacionCargando funcion) {
		try {
			hiloCargando.cancel();
			mostrarAvance(1);
			switch (funcion) {
			case INICIALIZACION_SISTEMA_TERMINO:
				// despues de que el login termine de preparar la ventana principal
				Platform.runLater(() -> {
					try {
						ControllerFactory.getControladorPrincipal().iniciarInterfazDespuesDeLogin();
					} catch (Exception e) {
						LOGGER.error("NO SE PUDO MOSTRAR LA VENTANA PRINCIPAL:" + Util.getStackTraceFromException(e));
					}
				});
				return;
			case DESCARGA_FORMULARIOS_TERMINO:
				this.funcionFinal = FinalizacionCargando.DESCARGA_FORMULARIOS_FIN;
				GeneradorCodigo.ejecutarInstalacionFormulario();
				return;
			case RESTAURACION_COPIA_SEGURIDAD_TERMINO:
				// al cerrar el dialogo se eliminan los archivos temporales de la restauracion
				this.funcionFinal = FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_FIN;
				break;
			default:
				break;
			}
			if (mensajeFinal != null) {
				ControladorCargando controladorCargando = getControladorCargando();
				controladorCargando.setTextoCargando(mensajeFinal);
				controladorCargando.getBtnCFlisto().setVisible(true);
				controladorCargando.getBtnCFlisto().setDisable(false);
				controladorCargando.getBtnCFcancelar().setDisable(true);
			} else {
				// se cierra solo si nadie cambio el estado mientras tanto (p. ej. un error que
				// muestra su mensaje en el dialogo)
				FinalizacionCargando esperado = funcion == FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_TERMINO
						? FinalizacionCargando.RESTAURACION_COPIA_SEGURIDAD_FIN : funcion;
				Platform.runLater(() -> {
					if (this.funcionFinal == esperado) {
						cerrar();
					}
				});
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO FINALIZAR EL DIALOGO CARGANDO:" + Util.getStackTraceFromException(e));
		}
	}

	@Override
	public void cerrarDialogoCargando() throws ExceptionFuncionalidad {
		enHiloFX(this::cerrar);
	}

	private void cerrar() {
		try {
			hiloCargando.cancel();
			funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getEscenario().close();
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO CERRAR EL DIALOGO CARGANDO:" + Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Un solo boton, con su evento.
	 */
	public void setTextoBotones(String boton, Callable evento) {
		enHiloFX(() -> getControladorCargando().iniciarTextoBotones(boton, evento));
	}

	/**
	 * Dos botones ("Listo"/aceptar y cancelar), con sus eventos.
	 */
	public void setTextoBotones(String boton1, String boton2, Callable evento1, Callable evento2) {
		enHiloFX(() -> getControladorCargando().iniciarTextoBotones(boton1, boton2, evento1, evento2));
	}
}
