/*
 * Makes the expression parameter service fail, logs in, and checks that the initial sync stops
 * with a retry prompt, that the main window stays hidden and that no table keeps a partial
 * download. After the fault is lifted and Reintentar is pressed, the test waits for the main
 * window and checks that each of the thirteen parameter tables holds one row. The fault works
 * through shared state: FA keeps the service consumers in a map, and EstaticosServicios.HOST is a
 * static that the test swaps and then restores.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.FA;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.esperarFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba.filas;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ProgramaPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.EstaticosServicios;

/*
 * Sincronizacion inicial: al ingresar se descargan el formulario 0621 y su parametria a sus tablas; si un servicio falla
 * a mitad, el dialogo de carga ofrece reintentar y el reintento deja todo guardado y muestra la
 * ventana principal.
 */
class SincronizacionInicialTest {

	/**
	 * Each of these tables must end with exactly one row after a good sync, so the data served
	 * during the test holds a single entry per table.
	 */
	private static final String[] TABLAS = { "formulario", "expresion", "definicion_casilla", "error_formulario", "version_formulario",
			"calendario_vencimiento", "tasa_tributo", "historico_tasa_tributo", "vector_fiscal_general", "padron_parametro",
			"tasa_interes_moratorio", "paramconfig", "paramdeta" };

	/**
	 * The loading window is a cached view; its root holds the message label and the Reintentar
	 * button.
	 */
	private static Parent cargando() {
		return FA.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getRoot();
	}

	@Test
	void guardaLaParametriaYReintentaSiElServidorFallaAMitad() throws Exception {
		// Starting from empty tables makes the zero and one row counts below exact.
		AmbientePrueba.limpiarDatos();
		ProgramaPrueba.iniciar();
		// el servicio de expresiones (tras el del formulario) no responde
		String servidor = EstaticosServicios.HOST;
		// The consumer for expressions is built while HOST points to a closed port. The test
		// relies on FA keeping it in its map, so later calls for this service fail even after HOST
		// is restored.
		EstaticosServicios.HOST = ProgramaPrueba.puertoCerrado();
		FA.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_EXPRESION);
		// Restoring HOST straight away keeps every other service working, so only the expression
		// step fails.
		EstaticosServicios.HOST = servidor;
		// The program must see the network as up, so the login goes online and starts the sync.
		assertTrue(esperar(VariablesGlobales::hayInternet, 10000));

		ProgramaPrueba.ingresar("20100066603", "PRUEBA01", "clave123");
		// The wait is long because the failing call has to time out first.
		assertTrue(esperarFx(() -> ProgramaPrueba.texto(cargando(), "lblMensaje").startsWith("No se pudieron descargar los parámetros"), 90000));
		assertFalse(ProgramaPrueba.principalVisible());
		// The formulario is fetched before the expressions, yet its table is also empty, so
		// nothing from the failed sync is kept.
		assertEquals(0, filas(null, "expresion"));
		assertEquals(0, filas(null, "formulario"));

		// el servidor vuelve: Reintentar
		FA.limpiarMapaServicios();
		enFx(() -> {
			// Every button labelled Reintentar in the loading view is fired; the test expects one.
			ProgramaPrueba.buscar(cargando(), n -> n instanceof Button && "Reintentar".equals(((Labeled) n).getText()))
					.forEach(boton -> ((Button) boton).fire());
			return null;
		});
		assertTrue(esperar(ProgramaPrueba::principalVisible, 90000));
		// Once the main window is up, the loading window must also close.
		assertTrue(esperarFx(() -> !FA.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO).getEscenario().isShowing(), 10000));
		for (String tabla : TABLAS) {
			assertEquals(1, filas(null, tabla), tabla);
		}
	}
}
