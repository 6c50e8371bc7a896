/*
 * Drives the running program's bandeja and its "Presentar y pagar" flow through the JavaFX views,
 * and checks the results both on screen and in the local persistence layer. One session is opened
 * for the whole class. Before each test every AGREGADO bandeja is removed and the screen is
 * awaited at zero entries. Tests add declarations through SesionPrueba, touch nodes on the JavaFX
 * thread through AmbientePrueba.enFx, and then poll with timeouts, because the program updates its
 * views and data asynchronously. The helpers contar, presentar and pulsar are also used by
 * PagoConstanciaTest.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;
import javafx.scene.input.MouseEvent;
import javafx.stage.PopupWindow;
import javafx.stage.Window;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.EstaticosServicios;

/*
 * Bandeja, eliminar de la bandeja, Presente Pague con importe cero y sin conexion, y los
 * codigos con que el servidor rechaza una presentacion.
 */
class BandejaPresentePagueTest {

	/**
	 * Immutable empty map, passed when a declaration needs no extra box values.
	 */
	private static final Map<Integer, String> SIN_CASILLAS = Collections.emptyMap();

	@BeforeAll
	static void iniciar() throws Exception {
		SesionPrueba.iniciarSesion();
	}

	/**
	 * Also called directly in the middle of a test. The refresh flag is set so the displayed total
	 * is recalculated, and the wait makes sure the screen really shows zero entries before the
	 * test goes on.
	 */
	@BeforeEach
	void vaciarBandeja() throws Exception {
		PersistenciaFactory.creaBandejaDAO().removerBandejaYDatoFormulario(EstadoDatoFormulario.AGREGADO, null);
		FuncionesAuxilares.INSTANCIA.setActualizarTotalBandeja(true);
		assertTrue(SesionPrueba.esperarBandeja(0));
	}

	@Test
	void bandejaMuestraElementosTotalInsigniaYDetalle() throws Exception {
		// The amounts 150, 80 and 0 give a total of 230. The expected 3 entries match one entry
		// for the declaration plus one for each non-zero amount.
		SesionPrueba.agregarDeclaracion("202605", "1.0", SesionPrueba.montos("010101", "150", "031201", "80", "010106", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(3));
		Parent principal = SesionPrueba.principalRaiz();
		assertEquals("S/. 230", SesionPrueba.texto(principal, "lblBandejaTotal"));
		assertEquals("3", SesionPrueba.texto(principal, "lblNotiBandeja"));
		// Each of the three periods adds 100 + 10 = 110 and three entries. The total becomes 230 +
		// 330 = 560 and the count 3 + 9 = 12, which the badge shows as "9+".
		for (String periodo : new String[] { "202604", "202603", "202602" }) {
			SesionPrueba.agregarDeclaracion(periodo, "1.0", SesionPrueba.montos("010101", "100", "031201", "10"), SIN_CASILLAS);
		}
		assertTrue(SesionPrueba.esperarBandeja(12));
		assertEquals("S/. 560", SesionPrueba.texto(principal, "lblBandejaTotal"));
		assertEquals("9+", SesionPrueba.texto(principal, "lblNotiBandeja"));

		// Hovering the first child of the first header opens a popup. The lookup runs on the
		// JavaFX thread, scans every open window for a showing popup that contains #txtFormulario,
		// and returns that popup's root, or null if none is found.
		SesionPrueba.raton(SesionPrueba.cabecera(0).getChildren().get(0), MouseEvent.MOUSE_ENTERED);
		Parent detalle = AmbientePrueba.enFx(() -> {
			for (Window ventana : Window.getWindows()) {
				if (ventana instanceof PopupWindow && ventana.isShowing() && ventana.getScene().lookup("#txtFormulario") != null) {
					return ventana.getScene().getRoot();
				}
			}
			return null;
		});
		assertEquals("0621", SesionPrueba.texto(detalle, "txtFormulario"));
		assertEquals("202605", SesionPrueba.texto(detalle, "txtPeriodo"));
	}

	@Test
	void eliminarPideConfirmacionYQuitaElElemento() throws Exception {
		SesionPrueba.agregarDeclaracion("202605", "1.0", SesionPrueba.montos("010101", "150"), SIN_CASILLAS);
		SesionPrueba.agregarDeclaracion("202604", "1.0", SesionPrueba.montos("010101", "70"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(4));
		long eliminados = contar(EstadoDatoFormulario.ELIMINADO);
		// Only the text before the first "[-]" marker is kept as the expected prefix, so whatever
		// the program puts in place of the marker does not matter.
		String confirmacion = MensajeInformacion.MENSAJE_ELIMINACION_BANDEJA_CONFIRMACION.getDescripcion().split("\\[-\\]")[0];

		// Clicking the fourth child of the first header starts the deletion. Cancelling the
		// confirmation must leave both bandejas in place.
		SesionPrueba.raton(SesionPrueba.cabecera(0).getChildren().get(3), MouseEvent.MOUSE_CLICKED);
		assertTrue(AmbientePrueba.esperar(() -> String.valueOf(SesionPrueba.mensaje()).startsWith(confirmacion), 10000));
		pulsar(FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE).getRoot(), "botonCancelar");
		assertEquals(2, PersistenciaFactory.creaBandejaDAO().extraerTodaBandejasAgregadas().size());

		// On the second click the confirmation is awaited through esperarMensaje. The entry count
		// drops from 4 to 2, leaving only the declaration of 70 with its one amount.
		SesionPrueba.raton(SesionPrueba.cabecera(0).getChildren().get(3), MouseEvent.MOUSE_CLICKED);
		assertTrue(SesionPrueba.esperarMensaje(confirmacion));
		assertTrue(SesionPrueba.esperarBandeja(2));
		assertEquals("S/. 70", SesionPrueba.texto(SesionPrueba.principalRaiz(), "lblBandejaTotal"));
		// la base se cambia despues de quitar el elemento de la pantalla
		assertTrue(ProgramaPrueba.esperarFx(() -> contar(EstadoDatoFormulario.ELIMINADO) == eliminados + 1, 10000));
		// Of the two bandejas that were added, only one remains.
		assertEquals(1, PersistenciaFactory.creaBandejaDAO().extraerTodaBandejasAgregadas().size());
	}

	@Test
	void presentarConImporteCeroDejaLaConstancia() throws Exception {
		// Both declarations carry only zero amounts, so each adds a single entry and presenting
		// them takes the zero-amount path.
		SesionPrueba.agregarDeclaracion("202603", "1.0", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		SesionPrueba.agregarDeclaracion("202602", "1.0", SesionPrueba.montos("010101", "0", "031201", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(2));
		// Count taken before presenting, so the final check can compare the difference.
		long pagados = contar(EstadoDatoFormulario.PAGADO);
		IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();
		// A form left in EDITANDO state, with empty JSON content, makes the first presentation
		// stop with the form-in-edition message. It is removed afterwards so the second attempt
		// can proceed.
		datos.agregarDatoFormulario(new DatoFormulario(null, "{}", EstadoDatoFormulario.EDITANDO, new Date(), "1.0",
				PersistenciaFactory.crearFormularioDAO().extraerTodosFormularios().get(0).getNum_formulario(), "2026-01", new Date()), null);

		presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_FORMULARIO_EN_EDICION.getDescripcion()));
		datos.removerDatoFormulario(datos.extraerDatoFormularioEditando());

		presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion()));
		assertTrue(SesionPrueba.esperarBandeja(0));
		TableView<?> tabla = (TableView<?>) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA).getRoot()
				.lookup("#constanciaTable");
		// Waits up to 30 s for the constancia table to be attached to a scene and to hold at least
		// one row per presented declaration.
		assertTrue(AmbientePrueba.esperar(() -> tabla.getScene() != null && tabla.getItems().size() >= 2, 30000));
		// The fourth column of each row holds an order number. The stub server must have saved a
		// matching <orden>.json under declaraciones/<RUC>, inside the folder given by
		// stub.almacen.
		File guardadas = new File(System.getProperty("stub.almacen"), "declaraciones/" + SesionPrueba.RUC);
		for (int fila = 0; fila < 2; fila++) {
			String orden = String.valueOf(tabla.getColumns().get(3).getCellData(fila));
			assertTrue(new File(guardadas, orden + ".json").isFile(), "declaracion guardada con numero de orden " + orden);
		}
		// Both presented declarations must end in PAGADO.
		assertEquals(pagados + 2, contar(EstadoDatoFormulario.PAGADO));
	}

	@Test
	void presentarSinConexionMuestraSuMensaje() throws Exception {
		SesionPrueba.agregarDeclaracion("202605", "1.0", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(1));
		// Pointing HOST at port 1 on the loopback address makes every connection fail. The
		// original value is restored in finally, so the reconnection wait below and later tests
		// use the real server again.
		String servidor = EstaticosServicios.HOST;
		EstaticosServicios.HOST = "127.0.0.1:1";
		try {
			// Waits until the program's connectivity flag turns false, so the click below is
			// handled as offline and does not race the check.
			assertTrue(AmbientePrueba.esperar(() -> !VariablesGlobales.hayInternet(), 20000));
			AmbientePrueba.enFx(() -> {
				SesionPrueba.controladorPrincipal().clickEmpezarPresentePague();
				return null;
			});
			assertTrue(SesionPrueba.esperarMensaje("no cuenta con acceso a Internet"));
		} finally {
			EstaticosServicios.HOST = servidor;
		}
		// Once HOST is restored, the flag must come back. The declaration must still be in the
		// bandeja, since nothing was sent.
		assertTrue(AmbientePrueba.esperar(VariablesGlobales::hayInternet, 20000));
		assertEquals(1, PersistenciaFactory.creaBandejaDAO().extraerTodaBandejasAgregadas().size());
	}

	@Test
	void presentacionRechazadaMuestraElMensajeDeSuCodigo() throws Exception {
		// A declaration with version "0.9" gets past the zero-amount confirmation and is then
		// refused with the other-version message.
		SesionPrueba.agregarDeclaracion("202601", "0.9", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(1));
		presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion()));
		assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_OTRA_VERSION")));

		// Removes the refused entry and resets the screen before the next case.
		vaciarBandeja();
		// The first presentation of this period succeeds and empties the bandeja. Adding the same
		// period again makes the server answer with the MSG_ERROR_3 text, and one bandeja is left.
		SesionPrueba.agregarDeclaracion("202512", "1.0", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(1));
		presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion()));
		assertTrue(SesionPrueba.esperarBandeja(0));
		SesionPrueba.agregarDeclaracion("202512", "1.0", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(1));
		presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion()));
		assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MSG_ERROR_3")));
		assertEquals(1, PersistenciaFactory.creaBandejaDAO().extraerTodaBandejasAgregadas().size());
		// No message may still be pending once the refusal has been handled.
		assertNull(SesionPrueba.mensaje());
	}

	/**
	 * Loads every saved form and counts those in the given state; the enum is compared by
	 * identity.
	 */
	static long contar(EstadoDatoFormulario estado) throws Exception {
		return PersistenciaFactory.crearDatoFormularioDAO().extraerTodoDatoFormulario().stream().filter(d -> d.getInd_estado() == estado).count();
	}

	/* Boton "Presentar y pagar" de la bandeja */
	static void presentar() throws Exception {
		// Fires the button and waits only until the handler has run; everything it starts
		// continues asynchronously.
		pulsar(SesionPrueba.principalRaiz(), "btnBotonPresentePague");
	}

	/**
	 * The node is looked up as "#" + id under the given root. A missing id or a node that is not a
	 * button fails inside the task, and enFx rethrows that failure to the test.
	 */
	static void pulsar(Parent raiz, String id) throws Exception {
		AmbientePrueba.enFx(() -> {
			((ButtonBase) raiz.lookup("#" + id)).fire();
			return null;
		});
	}
}
