/*
 * Calls ManejadorConsumoServicios against the local test server, which servidor starts once for
 * all tests. One test puts a closed port first in the URL list: with two attempts the call moves
 * on to the working URL, and with one attempt the connection error surfaces as
 * ClientHandlerException. The other test asks the form service for an unknown form and expects
 * UniformInterfaceException carrying status 404 and the server's message.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;

import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.UniformInterfaceException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MetodoConsumo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;

/*
 * Cliente REST contra el stand-in en 127.0.0.1 (el login se prueba en IntegradorDesktopAppTest): el
 * paso a la siguiente URL cuando una no responde y la respuesta que no es 2xx.
 */
class ManejadorConsumoServiciosTest {

	/**
	 * The base URL is built from the protocol and host constants and used for the working
	 * endpoint.
	 */
	private static final String SERVIDOR = EstaticosServicios.PROTOCOLO + EstaticosServicios.HOST;

	@BeforeAll
	static void servidor() throws Exception {
		AmbientePrueba.iniciarServidor();
	}

	private static String urlCerrada() throws Exception {
		// Binding port 0 picks a free port, and closing the socket at once leaves that port with
		// no listener, so connections to it are refused.
		try (ServerSocket libre = new ServerSocket(0)) {
			return "http://127.0.0.1:" + libre.getLocalPort() + "/ws/fecha";
		}
	}

	/* Se intenta hasta getNumeroRepeticiones veces, rotando por las URLs del servicio */
	@Test
	void pasaALaSiguienteUrlSiUnaNoResponde() throws Exception {
		String cerrada = urlCerrada();
		// The third argument is 2 here and 1 below; with 2 the second try reaches SERVIDOR after
		// the closed URL fails, and with 1 only the closed URL is tried.
		String respuesta = ManejadorConsumoServicios.getServicioRespuestaToJSON(
				new ConsumidorServicios(new URLServicio(MetodoConsumo.GET, "application/json", 2, 5000, 10, cerrada, SERVIDOR + "/ws/fecha")));
		assertTrue(respuesta.contains("\"fecha\""));

		assertThrows(ClientHandlerException.class, () -> ManejadorConsumoServicios.getServicioRespuestaToJSON(
				new ConsumidorServicios(new URLServicio(MetodoConsumo.GET, "application/json", 1, 5000, 10, cerrada, SERVIDOR + "/ws/fecha"))));
	}

	@Test
	void unaRespuestaQueNoEs2xxLlegaConSuEstado() throws Exception {
		UniformInterfaceException error = assertThrows(UniformInterfaceException.class,
				() -> ManejadorConsumoServicios.getServicioRespuestaToJSON(
						FuncionesAuxilares.INSTANCIA.getConsumidorServicio(ClavesServicios.SERVICIO_FORMULARIO),
						new WSParametro("0699"), new WSParametro("1.0")));
		// The error keeps the server's response, so both its status and its body text can be read.
		assertEquals(404, error.getResponse().getStatus());
		assertTrue(error.getResponse().getEntity(String.class).contains("Formulario no disponible: 0699"));
	}
}
