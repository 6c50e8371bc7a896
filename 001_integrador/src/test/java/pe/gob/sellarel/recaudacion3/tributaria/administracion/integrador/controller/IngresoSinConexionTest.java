/*
 * Logs in once with the server reachable, calling inicioSessionConConexion directly with the user
 * built from the login fields, and checks that this stores one autenticador row for the RUC. With
 * the server marked down, the test waits for the login to show it is offline. It then checks that
 * an unknown RUC and a wrong password are each refused with a message, and that the first password
 * gets in to the main window, which still reports no connection. ProgramaPrueba owns the running
 * program, and the steps must run in this order, because the offline attempts depend on the row
 * saved at the start.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.esperarFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.login;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.principal;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.texto;

import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;

/*
 * Ingreso sin conexion: el autenticador que dejo un ingreso con el servidor deja entrar al mismo usuario
 * cuando el servidor no responde; otro RUC u otra clave no entran.
 */
class IngresoSinConexionTest {

	@Test
	void ingresaConElAutenticadorGuardadoYRechazaOtraClave() throws Exception {
		// Clearing data first ensures the autenticador count checked below comes from this login
		// alone.
		AmbientePrueba.limpiarDatos();
		ProgramaPrueba.iniciar();
		// ingreso anterior, con el servidor: el inicio de sesion del programa guarda el autenticador
		assertTrue(enFx(() -> {
			((TextField) ProgramaPrueba.nodo(login(), "txtRuc")).setText("20100066603");
			((TextField) ProgramaPrueba.nodo(login(), "txtUsuario")).setText("PRUEBA01");
			((TextField) ProgramaPrueba.nodo(login(), "txtPassword")).setText("clave123");
			// Returning null makes the == null check true, so the && goes on to the login, which
			// then reads the fields just filled on the FX thread.
			return null;
		}) == null && ProgramaPrueba.FA.inicioSessionConConexion(ControllerFactory.getControladorLogin().generatorUsuario()));
		// Exactly one saved row for this RUC is what the offline attempts below check against.
		assertTrue(ProgramaPrueba.filas("20100066603", "autenticador") == 1);

		// Only the server is switched off; the program keeps running with the same saved data.
		ProgramaPrueba.servidorCaido(true);
		// The login screen's label is the sign that the program has noticed the outage, so the
		// attempts below take the offline path.
		assertTrue(esperarFx(() -> texto(login(), "lblConectadoServices").equals("Sin conexión a los servicios"), 10000));
		// un RUC sin datos guardados no entra; el intento siguiente usa el RUC que se escriba entonces
		ProgramaPrueba.ingresar("20100066604", "PRUEBA01", "clave123");
		assertTrue(esperarFx(() -> ProgramaPrueba.nodo(login(), "panelFondoMensaje").isVisible(), 30000));
		assertTrue(ProgramaPrueba.mensajeLogin().contains("Verifique la información"));
		// The message has to be dismissed before the next attempt can be typed.
		ProgramaPrueba.aceptarMensajeLogin();
		assertFalse(ProgramaPrueba.principalVisible());

		// The right RUC with a different password does not match the saved autenticador.
		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave999");
		assertTrue(esperarFx(() -> ProgramaPrueba.nodo(login(), "panelFondoMensaje").isVisible(), 30000));
		assertTrue(ProgramaPrueba.mensajeLogin().contains("Verifique la información"));
		ProgramaPrueba.aceptarMensajeLogin();
		assertFalse(ProgramaPrueba.principalVisible());

		// The original credentials match, so the main window opens without the server; the wait
		// allows up to 60 s.
		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave123");
		assertTrue(esperar(ProgramaPrueba::principalVisible, 60000));
		// The company name shown comes from what was saved during the online login.
		assertTrue(enFx(() -> texto(principal(), "lblUsuario")).endsWith("COMERCIAL ANDINA DE PRUEBA S.A.C."));
		assertTrue(esperarFx(() -> texto(principal(), "lblConectado").equals("Sin conexión a los servicios"), 10000));
	}
}
