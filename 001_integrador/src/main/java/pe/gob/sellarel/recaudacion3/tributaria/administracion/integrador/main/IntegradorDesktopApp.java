package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main;

import java.io.File;
import java.net.URL;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ContenedorIntegrador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DialogoCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/**
 * Aplicacion de escritorio: muestra el login. La ventana principal la crea el login y se muestra
 * al terminar la carga inicial (ControladorPrincipal.iniciarInterfazDespuesDeLogin).
 * 
 * Argumentos (los que pasa FuncionesAuxilares.reiniciarSistema al reiniciar): "RUC#usuarioSol"
 * y el modo de ingreso, 0 = RUC, 1 = DNI; con ellos se llena el login. Con la propiedad del sistema
 * integrador.debug=true se activa el modo debug.
 */
public class IntegradorDesktopApp extends Application implements ContenedorIntegrador {

	private static final Logger LOGGER = Logger.getLogger(IntegradorDesktopApp.class);

	public static boolean isDebug = false;

	public static String pathApp = "";

	private static String rucReinicio;

	private static String usuarioReinicio;

	private static boolean entroComoRUCReinicio = true;

	private Stage escenario_principal;

	private Stage escenario_loggin;

	public static void main(String[] args) {
		isDebug = Boolean.getBoolean("integrador.debug");
		pathApp = new File("").getAbsolutePath();
		if (isDebug) {
			Logger.getRootLogger().setLevel(Level.DEBUG);
		}
		// reinicio: "RUC#usuarioSol" (el usuario va vacio si se ingreso por DNI) y "0|1"
		if (args != null && args.length > 0 && args[0].contains("#")) {
			String[] datos = args[0].split("#", -1);
			rucReinicio = datos[0];
			usuarioReinicio = datos[1];
			if (args.length > 1) {
				entroComoRUCReinicio = !"1".equals(args[1].trim());
			}
			LOGGER.info("Reinicio del sistema, RUC/DNI: " + rucReinicio);
		}
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception {
		// entre el cierre del login y la ventana principal no queda ninguna ventana abierta; la
		// aplicacion termina con System.exit
		Platform.setImplicitExit(false);

		FuncionesGenerales.IMPLEMENTACION = FuncionesAuxilares.INSTANCIA;
		FuncionesAuxilares.INSTANCIA.versionSistema = "v" + FuncionesGenerales.version;
		FuncionesAuxilares.INSTANCIA.CONS_INTEGRADOR_PRINCIPAL = this;
		FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO = new DialogoCargando();
		setEscenario_loggin(primaryStage);

		Scene escena = FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_LOGIN).getScene();
		URL estilo = RutasVistas.RUTA_VENTANA_CSS.getRutaURL();
		if (estilo != null && !escena.getStylesheets().contains(estilo.toExternalForm())) {
			escena.getStylesheets().add(estilo.toExternalForm());
		}
		if (rucReinicio != null) {
			FuncionesAuxilares.INSTANCIA.entroComoRUC = entroComoRUCReinicio;
			ControllerFactory.getControladorLogin().setTexto(rucReinicio, usuarioReinicio);
		}

		primaryStage.setTitle(FuncionesAuxilares.INSTANCIA.nombreTitulo);
		primaryStage.initStyle(StageStyle.UNDECORATED);
		primaryStage.setResizable(false);
		primaryStage.setScene(escena);
		Image logo = ConstantesImagenes.getImagenLogoSunat();
		if (logo != null) {
			primaryStage.getIcons().add(logo);
		}
		primaryStage.setOnCloseRequest(evento -> System.exit(0));
		primaryStage.show();
	}

	@Override
	public Stage getEscenario_principal() {
		return escenario_principal;
	}

	@Override
	public void setEscenario_principal(Stage escenario) {
		this.escenario_principal = escenario;
	}

	@Override
	public Stage getEscenario_loggin() {
		return escenario_loggin;
	}

	@Override
	public void setEscenario_loggin(Stage escenario_loggin) {
		this.escenario_loggin = escenario_loggin;
	}
}
