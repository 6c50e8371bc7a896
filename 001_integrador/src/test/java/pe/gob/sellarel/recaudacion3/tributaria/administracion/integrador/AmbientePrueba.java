package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import stubs.ServidorStub;

/*
 * Ambiente comun de las pruebas: el stand-in en 127.0.0.1 (puerto stub.puerto), JavaFX y una carpeta
 * de datos vacia (integrador.datos). Surefire da una JVM a cada clase de prueba.
 */
public final class AmbientePrueba {

	private static boolean servidorIniciado;
	private static boolean fxIniciado;

	private AmbientePrueba() {
	}

	/* Deja vacia la carpeta de datos del programa (bases, formularios, versiones) */
	public static synchronized void limpiarDatos() throws Exception {
		Path datos = Paths.get(System.getProperty("integrador.datos"));
		if (Files.exists(datos)) {
			try (Stream<Path> s = Files.walk(datos)) {
				s.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
		Files.createDirectories(datos);
	}

	public static synchronized void iniciarServidor() throws Exception {
		if (!servidorIniciado) {
			ServidorStub.main(new String[] { System.getProperty("stub.puerto") });
			servidorIniciado = true;
		}
	}

	public static synchronized void iniciarFx() throws Exception {
		if (!fxIniciado) {
			CountDownLatch listo = new CountDownLatch(1);
			Platform.startup(listo::countDown);
			listo.await(10, TimeUnit.SECONDS);
			Platform.setImplicitExit(false);
			fxIniciado = true;
		}
	}

	/* Ejecuta en el hilo de JavaFX y espera el resultado */
	public static <T> T enFx(Callable<T> tarea) throws Exception {
		CompletableFuture<T> resultado = new CompletableFuture<>();
		Platform.runLater(() -> {
			try {
				resultado.complete(tarea.call());
			} catch (Throwable e) {
				resultado.completeExceptionally(e);
			}
		});
		return resultado.get(30, TimeUnit.SECONDS);
	}

	/* Espera hasta que la condicion se cumpla; false si se acaba el tiempo */
	public static boolean esperar(BooleanSupplier condicion, long milisegundos) throws InterruptedException {
		long fin = System.currentTimeMillis() + milisegundos;
		while (System.currentTimeMillis() < fin) {
			if (condicion.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		return condicion.getAsBoolean();
	}

	/**
	 * Sin gestor de ventanas el dialogo nativo (GTK) no recibe el foco del teclado: se abre y se
	 * cierra una ventana de paso, el foco vuelve a la raiz y el teclado va a la ventana bajo el puntero.
	 */
	public static void soltarFoco() throws Exception {
		Stage paso = AmbientePrueba.enFx(() -> {
			Stage s = new Stage();
			s.setScene(new Scene(new Pane(), 10, 10));
			s.show();
			s.requestFocus();
			return s;
		});
		Thread.sleep(500);
		AmbientePrueba.enFx(() -> {
			paso.close();
			return null;
		});
		Thread.sleep(300);
	}
}
