package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.FA;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.clic;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.esperarFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.login;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.nodo;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.principal;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.texto;

import java.util.List;

import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Labeled;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstanteIdioma;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/*
 * Arranque (IntegradorDesktopApp.main con los argumentos del reinicio), login y ventana principal,
 * contra el stand-in: reinicio, modo RUC o DNI, ingreso, idioma y estado de la conexion.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class IntegradorDesktopAppTest {

	@BeforeAll
	static void arrancar() throws Exception {
		AmbientePrueba.limpiarDatos();
		ProgramaPrueba.iniciar("20100066603#PRUEBA01", "0");
	}

	private static String enLogin(String id) throws Exception {
		return enFx(() -> texto(login(), id));
	}

	private static List<String> mensajeTras(String ruc, String usuario, String clave) throws Exception {
		ProgramaPrueba.ingresar(ruc, usuario, clave);
		List<String> mensaje = ProgramaPrueba.mensajeLogin();
		ProgramaPrueba.aceptarMensajeLogin();
		return mensaje;
	}

	private static String campo(String id) throws Exception {
		return enFx(() -> ((TextField) nodo(login(), id)).getText());
	}

	private static void escribir(String id, String texto) throws Exception {
		enFx(() -> {
			((TextField) nodo(login(), id)).setText(texto);
			return null;
		});
	}

	private static void clicEn(String id) throws Exception {
		enFx(() -> {
			clic(nodo(login(), id));
			return null;
		});
	}

	/* El reinicio ("RUC#usuario" y 0 = RUC) abre el login con el contribuyente escrito */
	@Test
	@Order(1)
	void reiniciaConElLoginLleno() throws Exception {
		assertEquals("20100066603", campo("txtRuc"));
		assertEquals("PRUEBA01", campo("txtUsuario"));
		assertEquals("RUC", enLogin("lblLogginRUC"));
	}

	/* Modo de ingreso: DNI (8 digitos, sin usuario) o RUC (11 digitos, con usuario); cambiar limpia los campos */
	@Test
	@Order(2)
	void cambiaEntreRucYDni() throws Exception {
		clicEn("lblModoIngresoDNI");
		assertEquals("DNI", enLogin("lblLogginRUC"));
		assertFalse(enFx(() -> nodo(login(), "contenedorUsuario").isVisible()));
		assertEquals("", campo("txtRuc"));
		escribir("txtRuc", "123456789");
		assertEquals("12345678", campo("txtRuc"));
		assertTrue(mensajeTras("1234567", "", "clave123").containsAll(List.of("Verifique el DNI", "El DNI debe tener 8 dígitos.")));

		clicEn("lblModoIngresoRUC");
		assertEquals("RUC", enLogin("lblLogginRUC"));
		assertTrue(enFx(() -> nodo(login(), "contenedorUsuario").isVisible()));
		escribir("txtRuc", "201000666031");
		assertEquals("20100066603", campo("txtRuc"));
	}

	/* Ingreso: cada campo se revisa antes de ir al servidor; con un error no se abre la ventana principal */
	@Test
	@Order(3)
	void revisaLosCamposDelLogin() throws Exception {
		assertTrue(mensajeTras("", "PRUEBA01", "clave123").containsAll(List.of("Verifique el RUC", "El campo no puede estar vacío.")));
		assertTrue(mensajeTras("2010006660", "PRUEBA01", "clave123").contains("El RUC debe tener 11 dígitos."));
		assertTrue(mensajeTras("20100066603", "", "clave123").contains("Verifique el usuario"));
		assertTrue(mensajeTras("20100066603", "PRUEBA01", "").contains("Verifique la clave"));
		enFx(() -> {
			((ComboBox<String>) nodo(login(), "comboIdioma")).setValue("Seleccione");
			return null;
		});
		assertTrue(mensajeTras("20100066603", "PRUEBA01", "clave123").contains("Verifique el idioma"));
		assertFalse(ProgramaPrueba.principalVisible());
	}

	/* El idioma elegido en el login cambia sus textos */
	@Test
	@Order(4)
	void cambiaElIdiomaDelLogin() throws Exception {
		enFx(() -> {
			((ComboBox<String>) nodo(login(), "comboIdioma")).setValue("Inglés");
			return null;
		});
		assertEquals("Log in", enLogin("botonIngresar"));
		assertEquals("SOL password", enLogin("lblLogginContrasena"));
	}

	/* Ingreso: con la clave errada el servidor rechaza y no hay datos guardados; con la buena vuelve el
	 * usuario, se guarda el autenticador y se muestra la ventana principal (en el idioma elegido, con
	 * las definiciones de casilla en ingles) */
	@Test
	@Order(5)
	void ingresaYMuestraLaVentanaPrincipal() throws Exception {
		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave12");
		assertTrue(esperarFx(() -> nodo(login(), "panelFondoMensaje").isVisible(), 30000));
		assertTrue(ProgramaPrueba.mensajeLogin().containsAll(List.of("Check the information",
				"The data entered are incorrect or the access could not be checked while offline. Check the RUC, user and password.")));
		ProgramaPrueba.aceptarMensajeLogin();
		assertFalse(ProgramaPrueba.principalVisible());

		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave123");
		assertTrue(esperar(ProgramaPrueba::principalVisible, 90000));
		assertFalse(FA.CONS_INTEGRADOR_PRINCIPAL.getEscenario_loggin().isShowing());
		assertEquals("COMERCIAL ANDINA DE PRUEBA S.A.C.", VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto());
		assertEquals(1, ProgramaPrueba.filas("20100066603", "autenticador"));
		assertTrue(enFx(() -> texto(principal(), "lblUsuario")).startsWith("Welcome, COMERCIAL ANDINA"));
		assertEquals("Tax period (month and year)", PersistenciaFactory.crearDefinicionCasillaDAO()
				.obtenerDefinicionCasillas(ConstanteIdioma.INGLES).get(0).getDesAyuCas());
	}

	/* En la ventana principal, el cambio de idioma pide las definiciones de casilla en el nuevo
	 * idioma y cambia los textos */
	@Test
	@Order(6)
	void cambiaElIdiomaEnLaVentanaPrincipal() throws Exception {
		elegirIdioma("radioIdiomaEspanol");
		assertTrue(esperar(() -> "es".equals(FA.lenguajeUbicacion), 30000));
		assertEquals("Presentar y pagar", enFx(() -> texto(principal(), "btnBotonPresentePague")));
		assertEquals("Seleccione el mes y año del periodo que declara.", PersistenciaFactory.crearDefinicionCasillaDAO()
				.obtenerDefinicionCasillas(ConstanteIdioma.ESPANOL).get(0).getDesAyuCas());
	}

	/* Estado de la conexion en las dos ventanas y hora del servidor; si el servidor no responde
	 * las dos dicen "sin conexion" y vuelven al volver el servidor */
	@Test
	@Order(7)
	void muestraConexionYHoraDelServidor() throws Exception {
		assertTrue(esperarFx(() -> texto(principal(), "lblFechaServidor").matches("\\d{2}/\\d{2}/\\d{4} .*"), 30000));
		assertTrue(esperarFx(() -> texto(principal(), "lblConectado").equals("Conectado a los servicios"), 10000));
		ProgramaPrueba.servidorCaido(true);
		try {
			assertTrue(esperarFx(() -> texto(principal(), "lblConectado").equals("Sin conexión a los servicios")
					&& texto(login(), "lblConectadoServices").equals("Sin conexión a los servicios"), 10000));
		} finally {
			ProgramaPrueba.servidorCaido(false);
		}
		assertTrue(esperarFx(() -> texto(login(), "lblConectadoServices").equals("Conectado a los servicios"), 10000));
	}

	/* Sin servidor, el cambio de idioma usa las definiciones de casilla ya guardadas de ese idioma */
	@Test
	@Order(8)
	void cambiaElIdiomaSinConexionConLasDefinicionesGuardadas() throws Exception {
		ProgramaPrueba.servidorCaido(true);
		FA.limpiarMapaServicios();
		try {
			elegirIdioma("radioIdiomaIngles");
			assertEquals("en", FA.lenguajeUbicacion);
			assertEquals("Submit and pay", enFx(() -> texto(principal(), "btnBotonPresentePague")));
		} finally {
			FA.limpiarMapaServicios();
			ProgramaPrueba.servidorCaido(false);
		}
	}

	/* Elige el idioma en la ventana principal y acepta */
	private static void elegirIdioma(String radio) throws Exception {
		enFx(() -> {
			((RadioButton) nodo(principal(), radio)).fire();
			return null;
		});
		enFx(() -> {
			((Button) nodo(principal(), "botonAceptar")).fire();
			return null;
		});
	}
}
