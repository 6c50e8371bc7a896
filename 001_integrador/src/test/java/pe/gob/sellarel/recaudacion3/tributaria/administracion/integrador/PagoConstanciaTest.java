/*
 * Exercises the payment, constancia and follow-up dialogs of the running program against the stub
 * server, with a local HTTP proxy, Intermediario, placed between them. The proxy is created before
 * the session starts and its address is set as integrador.servidor. Tests can make one service key
 * return a fixed status and body, or set pagoAprobado so a bank payment goes through. Both
 * settings are shared by every test in the class, so each test resets them in finally. A typical
 * test adds declarations, opens the payment screen with irAPresentePague, picks a payment method
 * with pagar, then polls the program's dialog map, message text, local database or the stub's
 * saved files with timeouts.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.TableView;
import javafx.scene.control.TextInputControl;
import javafx.stage.Window;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorPresentePague;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.GeneradorCodigo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DetalleConstanciaTabla1Property;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoBanco;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

/*
 * Pago en banco y NPS, pago con tarjeta, oferta de fraccionamiento, vistas de la constancia,
 * imprimir, exportar y enviar por correo la constancia, y las respuestas 422 y 504 del pago.
 * El stand-in no cobra en bancos ni con tarjeta (responde "no pagado"); cada prueba declara su
 * propio periodo, porque el stand-in rechaza una segunda original del mismo periodo.
 */
class PagoConstanciaTest {

	/**
	 * Immutable empty map, passed when a declaration needs no extra box values.
	 */
	private static final Map<Integer, String> SIN_CASILLAS = Collections.emptyMap();

	/**
	 * Shared by all tests; its response override and pagoAprobado stay in effect until a test
	 * resets them.
	 */
	private static Intermediario intermediario;

	@BeforeAll
	static void iniciar() throws Exception {
		// el programa guarda el servicio de cada clave: habla con el stand-in a traves del
		// intermediario desde el inicio
		intermediario = new Intermediario("127.0.0.1:" + System.getProperty("stub.puerto"));
		System.setProperty("integrador.servidor", intermediario.direccion());
		SesionPrueba.iniciarSesion();
	}

	/**
	 * Same reset as in BandejaPresentePagueTest: removes every AGREGADO bandeja, forces the total
	 * to refresh, and waits for zero entries.
	 */
	@BeforeEach
	void vaciarBandeja() throws Exception {
		PersistenciaFactory.creaBandejaDAO().removerBandejaYDatoFormulario(EstadoDatoFormulario.AGREGADO, null);
		FuncionesAuxilares.INSTANCIA.setActualizarTotalBandeja(true);
		assertTrue(SesionPrueba.esperarBandeja(0));
	}

	@Test
	void pagoEnBancoQuedaSinPagarYElNpsDaSuConstanciaConProyeccion() throws Exception {
		SesionPrueba.agregarDeclaracion("202604", "1.0", SesionPrueba.montos("010101", "150", "031201", "80"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(3));
		ControladorPresentePague pasarela = irAPresentePague();
		// The distinct payment method codes of the listed entities, in list order, must be exactly
		// these three.
		assertEquals(List.of("11", "31", "41"), pasarela.getListelementoBanco().stream().map(e -> e.getMedioPago().getCodMedPag()).distinct()
				.collect(Collectors.toList()));

		// Asking for details with no entity selected must produce the select-entity message.
		AmbientePrueba.enFx(() -> {
			pasarela.showDialogDetalles();
			return null;
		});
		assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_SELECCIONAR_ENTIDAD_PAGO")));

		// The bank payment is answered as not paid, so the single bandeja stays.
		pagar(pasarela, "11");
		assertTrue(SesionPrueba.esperarMensaje("Operacion no pagada"));
		assertEquals(1, filasBandeja());

		// 202604 vencio: el NPS trae la proyeccion de los proximos dias
		pagar(pasarela, "41");
		Parent nps = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS_PROY);
		// Waits until the NPS number field holds only digits, a sign that the constancia data
		// arrived, before checking the days of validity and the emptied bandeja.
		assertTrue(AmbientePrueba.esperar(() -> SesionPrueba.texto(nps, "crNumeroPago").matches("\\d+"), 30000));
		assertEquals("3", SesionPrueba.texto(nps, "crDiasVigente"));
		assertTrue(SesionPrueba.esperarBandeja(0));
		assertEquals(0, filasBandeja());
	}

	@Test
	void pagoConTarjetaAbreLaPasarelaYConsultaElPago() throws Exception {
		SesionPrueba.agregarDeclaracion("202601", "1.0", SesionPrueba.montos("010101", "120", "031201", "30"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(3));
		// Method "31" takes the card path, which first shows the fraud warning.
		pagar(irAPresentePague(), "31");
		assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_USO_FRAUDULENTO_TARJETA_CREDITO")));

		// Reads the last operation the stub server saved, to check which method and entity codes
		// the program sent.
		JsonObject operacion = ultimaOperacion();
		assertEquals("31", operacion.get("codMedpag").getAsString());
		assertEquals("067", operacion.get("codEntFin").getAsString());
		// la espera de la pasarela consulta SERVICIO_CONSTANCIA_VISA; el stand-in responde no pagado
		ControllerFactory.getControladorCargandoVISA().setNumTransApliCli(operacion.get("numeroOperacion").getAsString());
		assertTrue(SesionPrueba.esperarMensaje("TRANSACCIÓN NO REALIZADA"));
		assertEquals(1, filasBandeja());
	}

	@Test
	void pagoConTarjetaAprobadoSinConstanciaAvisaAlUsuario() throws Exception {
		try {
			// la pasarela da el pago por hecho pero no trae la constancia ni un mensaje
			intermediario.responder("SERVICIO_CONSTANCIA_VISA", 200, "{\"cod\":\"1\",\"resultado\":{}}");
			// Any transaction number starts the consultation, and that request hits the overridden
			// key.
			ControllerFactory.getControladorCargandoVISA().setNumTransApliCli("1");
			assertTrue(SesionPrueba.esperarMensaje("No se pudo obtener la constancia del pago."));
		} finally {
			intermediario.responder(null, 0, null);
		}
	}

	@Test
	void trasLaConstanciaOfreceFraccionarLaDeuda() throws Exception {
		// Box 188 = 900 and box 189 = 0 are passed as extra values. The three modals are then
		// answered in order, each awaited for up to 60 s.
		SesionPrueba.agregarDeclaracion("202605", "1.0", SesionPrueba.montos("010101", "900"), Map.of(188, "900", 189, "0"));
		assertTrue(SesionPrueba.esperarBandeja(2));
		pagar(irAPresentePague(), "41");
		// 202605 aun no vence: NPS sin proyeccion
		Parent nps = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS);
		assertTrue(AmbientePrueba.esperar(() -> SesionPrueba.texto(nps, "crNumeroPago").matches("\\d+"), 30000));
		assertTrue(responderModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_DESEA_FRACCIONAR")));
		assertTrue(responderModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_CONFIRMACION_FRACCIONAMIENTO")));
		// el stand-in dice que este contribuyente no puede pedir otro fraccionamiento
		assertTrue(responderModal("fraccionamiento vigente"));
	}

	@Test
	void ofreceFraccionarAunqueLaCasilla189QuedeVacia() throws Exception {
		// Same as the previous test, except that box 189 is left out of the extra values.
		SesionPrueba.agregarDeclaracion("202512", "1.0", SesionPrueba.montos("010101", "900"), Map.of(188, "900"));
		assertTrue(SesionPrueba.esperarBandeja(2));
		pagar(irAPresentePague(), "41");
		assertTrue(responderModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_DESEA_FRACCIONAR")));
		assertTrue(responderModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_CONFIRMACION_FRACCIONAMIENTO")));
		// 202512 ya vencio: el fraccionamiento se pide en SOL
		assertTrue(responderModal(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_SOLICITUD_APLAZAMIENTO_ORIGINAL")));
	}

	@Test
	@SuppressWarnings("unchecked")
	void constanciaDelPagoYSusDetalles() throws Exception {
		// Box 100 = 5000 is the value the details view must later show formatted as "5,000.00".
		SesionPrueba.agregarDeclaracion("202603", "1.0", SesionPrueba.montos("010101", "300", "031201", "100"), Map.of(100, "5000"));
		assertTrue(SesionPrueba.esperarBandeja(3));
		// solo en esta prueba el pago en banco sale pagado (el intermediario lo pide como NPS)
		intermediario.pagoAprobado = true;
		try {
			pagar(irAPresentePague(), "11");
			Parent constancia = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA);
			TableView<?> tabla = (TableView<?>) constancia.lookup("#constanciaTable");
			// Waits for at least three rows. fila then finds the row whose form column reads 0621,
			// and column 3 of that row gives its order number.
			assertTrue(AmbientePrueba.esperar(() -> tabla.getItems().size() >= 3, 30000));
			int declaracion = fila(tabla, "0621");
			String orden = String.valueOf(tabla.getColumns().get(3).getCellData(declaracion));

			// una declaracion del mismo periodo guardada despues, de otra operacion: el detalle es
			// el de la declaracion de esta constancia
			PersistenciaFactory.crearDatoFormularioDAO().agregarDatoFormulario(new DatoFormulario(null, "{\"txt_casilla_100\":\"7000\",\"txt_casilla_886\":\"1\","
					+ "\"numeroOperacionSUNAT\":\"99999999\"}", EstadoDatoFormulario.PAGADO, new Date(), "1.0", 1, "2026-03", new Date()));
			pulsarCelda(tabla, "btnDetalleColumn", declaracion);
			Parent detalle = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES);
			assertTrue(AmbientePrueba.esperar(() -> orden.equals(SesionPrueba.texto(detalle, "lblnumorden")), 10000));
			assertEquals("5,000.00", SesionPrueba.texto(detalle, "form100"));

			pulsarCelda(tabla, "btnConstanciaColumn", declaracion);
			Parent declaracionJurada = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA);
			assertTrue(AmbientePrueba.esperar(() -> orden.equals(SesionPrueba.texto(declaracionJurada, "vdcNumeroOrden")), 10000));
			// The amount of the last tribute row must begin with the soles symbol.
			List<DetalleConstanciaTabla1Property> tributos = ((TableView<DetalleConstanciaTabla1Property>) declaracionJurada.lookup("#tbDetalleConstanciaTabla1")).getItems();
			assertTrue(tributos.get(tributos.size() - 1).getMontoPago().getText().startsWith(Monedas.SOLES.getSimbolo()));

			// The row for form 1662 opens its own constancia view, and its order number must
			// differ from the declaration's.
			int boleta = fila(tabla, "1662");
			String ordenBoleta = String.valueOf(tabla.getColumns().get(3).getCellData(boleta));
			pulsarCelda(tabla, "btnConstanciaColumn", boleta);
			Parent constanciaBoleta = vista(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA);
			assertTrue(AmbientePrueba.esperar(() -> ordenBoleta.equals(SesionPrueba.texto(constanciaBoleta, "vdcbNumeroOrden")), 10000));
			assertFalse(ordenBoleta.equals(orden));
		} finally {
			intermediario.pagoAprobado = false;
		}
	}

	@Test
	void constanciaSeImprimeExportaYEnviaPorCorreo() throws Exception {
		// With a zero amount, presenting goes straight to the constancia without the payment
		// screen.
		SesionPrueba.agregarDeclaracion("202602", "1.0", SesionPrueba.montos("010101", "0"), SIN_CASILLAS);
		assertTrue(SesionPrueba.esperarBandeja(1));
		BandejaPresentePagueTest.presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_CERO.getDescripcion()));
		assertTrue(SesionPrueba.esperarBandeja(0));
		ControladorConstancia constancia = ControllerFactory.getControladorConstancia();
		// This operation number identifies the constancia in the print, export and mail calls
		// below.
		String operacion = constancia.getConstancia().getResultado().getNumeroOperacionSunat();

		// imprimir: la constancia llega del servidor y se pide la impresora (dialogo de impresion,
		// o el aviso de que no hay impresora); se cancela
		AmbientePrueba.enFx(() -> {
			constancia.printPantallaController();
			return null;
		});
		// Waits up to 30 s for any showing AWT dialog, then hides it.
		assertTrue(AmbientePrueba.esperar(() -> dialogoImpresion() != null, 30000));
		dialogoImpresion().setVisible(false);
		// un archivo que no se lee como PDF no se da por impreso
		File danado = File.createTempFile("constancia", ".pdf");
		assertThrows(ExceptionFuncionalidad.class, () -> FuncionesAuxilares.INSTANCIA.imprimirImagen(danado));

		// The exported file must load in PDFBox, and its text must contain the operation number.
		File pdf = constancia.consumirServicioExportar(ClavesReportes.RESUMEN, ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
				new WSParametro(operacion));
		try (PDDocument documento = PDDocument.load(pdf)) {
			assertTrue(new PDFTextStripper().getText(documento).contains(operacion));
		}

		// The dialog opened by this call takes the empty input and then the malformed one, each
		// answered by its own message. The dialog is requested again before the two valid
		// addresses, which are separated by "; ".
		FuncionesAuxilares.INSTANCIA.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN, new WSParametro(operacion)));
		escribirCorreos("");
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_CORRE_VACIO.getDescripcion()));
		escribirCorreos("correo-malo");
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_ERROR_FORMATO_EMAILS.getDescripcion()));
		FuncionesAuxilares.INSTANCIA.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN, new WSParametro(operacion)));
		escribirCorreos("contador@estudio.pe; gerencia@comercialandina.pe");
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_ENVIO_CORRECTO.getDescripcion()));
		// Exactly one request file must be in the stub's correos folder, which shows the rejected
		// inputs sent nothing. It must carry both addresses and the operation number.
		File[] correos = new File(System.getProperty("stub.almacen"), "correos").listFiles((d, n) -> n.endsWith(".json"));
		assertEquals(1, correos.length);
		String pedido = new String(Files.readAllBytes(correos[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(pedido.contains("contador@estudio.pe") && pedido.contains("gerencia@comercialandina.pe") && pedido.contains(operacion));
	}

	@Test
	void declaracionesEnviadasQueLaValidacionNoActualizaSeConservan() throws Exception {
		IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();
		int formulario = PersistenciaFactory.crearFormularioDAO().extraerTodosFormularios().get(0).getNum_formulario();
		// Three PAGADO records for months 07, 08 and 09, each with an operation number built from
		// its month.
		for (String periodo : new String[] { "07", "08", "09" }) {
			datos.agregarDatoFormulario(new DatoFormulario(null, "{\"txt_casilla_007\":\"" + periodo + "/2025\",\"numeroOperacionSUNAT\":\"610000" + periodo + "\"}",
					EstadoDatoFormulario.PAGADO, new Date(), "1.0", formulario, "2025-" + periodo, new Date()));
		}
		long pagados = datos.extraerTodoDatoFormulario().stream().filter(d -> d.getInd_estado() == EstadoDatoFormulario.PAGADO).count();
		// julio recibe su numero de orden, agosto llega sin numero y setiembre no esta en la respuesta
		intermediario.responder("SERVICIO_VALIDAR_BANDEJA", 200, "{\"cod\":\"0\",\"resultado\":[{\"numBandeja\":61000007,\"perTri\":202507,\"codFor\":\"0621\","
				+ "\"numOrd\":750000207},{\"numBandeja\":61000008,\"perTri\":202508,\"codFor\":\"0621\"}]}");
		try {
			// Calls the menu item's click handler directly with a null event, on the JavaFX
			// thread. The response override is reset in finally, whatever happens.
			AmbientePrueba.enFx(() -> {
				GeneradorCodigo.elementoMenuDeclaracionesGeneradas(ControllerFactory.getControladorPrincipal()).getOnMouseClicked().handle(null);
				return null;
			});
		} finally {
			intermediario.responder(null, 0, null);
		}
		List<DatoFormulario> despues = datos.extraerTodoDatoFormulario();
		// No PAGADO record may disappear, whatever the response holds. The 07 record must also
		// gain the order number sent in the response.
		assertEquals(pagados, despues.stream().filter(d -> d.getInd_estado() == EstadoDatoFormulario.PAGADO).count());
		assertTrue(despues.stream().anyMatch(d -> d.getArc_contenido().contains("\"numeroOrdenSUNAT\":\"750000207\"")));
	}

	@Test
	void errores422Y504DelPago() throws Exception {
		try {
			// 422 de la validacion con un codigo que anula la presentacion: se quita la bandeja
			SesionPrueba.agregarDeclaracion("202511", "1.0", SesionPrueba.montos("010101", "50"), SIN_CASILLAS);
			assertTrue(SesionPrueba.esperarBandeja(2));
			intermediario.responder("SERVICIO_PASARELA_VALIDAR_PRESENTACION", 422,
					"{\"msg\":\"Error de validacion\",\"errors\":[{\"cod\":\"42201\",\"msg\":\"La declaracion ya fue presentada\"}]}");
			pagar(irAPresentePague(), "41");
			assertTrue(SesionPrueba.esperarMensaje("La declaracion ya fue presentada"));
			assertTrue(SesionPrueba.esperarBandeja(0));
			assertEquals(0, filasBandeja());

			// 504 de la validacion: no es el pago, se pide reintentar y la bandeja queda
			SesionPrueba.agregarDeclaracion("202511", "1.0", SesionPrueba.montos("010101", "50"), SIN_CASILLAS);
			assertTrue(SesionPrueba.esperarBandeja(2));
			// This replaces the 422 override, since only one key can be overridden at a time.
			intermediario.responder("SERVICIO_PASARELA_VALIDAR_PRESENTACION", 504, "");
			pagar(irAPresentePague(), "41");
			assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS")));
			assertEquals(1, filasBandeja());

			// 504 del pago ya validado: tiempo agotado y se quita la bandeja
			intermediario.responder("SERVICIO_PASARELA_REALIZAR_PAGO", 504, "");
			pagar(irAPresentePague(), "41");
			assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("MENSAJE_TIMEOUT_VALIDAR_PRESENTACION")));
			assertTrue(SesionPrueba.esperarBandeja(0));
		} finally {
			intermediario.responder(null, 0, null);
		}
	}

	/* "Presentar y pagar" con importe: confirma y espera la pantalla de medios de pago */
	static ControladorPresentePague irAPresentePague() throws Exception {
		// Presents the bandeja. With a positive total the program asks for confirmation, which is
		// awaited through esperarMensaje.
		BandejaPresentePagueTest.presentar();
		assertTrue(SesionPrueba.esperarMensaje(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_MONTO_MAYOR_CERO.getDescripcion()));
		// Polls for up to 30 s until the payment view is inside a window and its controller lists
		// at least one entity.
		assertTrue(AmbientePrueba.esperar(() -> {
			FXMLDialogo vista = FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(RutasVistas.RUTA_VENTANA_PRESENTE_PAGUE.getRuta());
			return vista != null && enVentana(vista.getRoot())
					&& !((ControladorPresentePague) vista.getController()).getListelementoBanco().isEmpty();
		}, 30000));
		// las entidades se agregan en una tarea de JavaFX ya encolada
		AmbientePrueba.enFx(() -> null);
		// runLater tasks run in order, so the empty task above returns only after the queued
		// entity additions have run.
		return ControllerFactory.getControladorPresentePague();
	}

	/* Elige la entidad del medio de pago dado, pulsa pagar y confirma */
	static void pagar(ControladorPresentePague pasarela, String medioPago) throws Exception {
		// Selects only the first entity with the given method code and clears all the others. Once
		// elegida turns true, later matching entities are left unselected.
		AmbientePrueba.enFx(() -> {
			boolean elegida = false;
			for (ElementoBanco entidad : pasarela.getListelementoBanco()) {
				entidad.getRadioButton().setSelected(!elegida && entidad.getMedioPago().getCodMedPag().equals(medioPago));
				elegida |= entidad.getRadioButton().isSelected();
			}
			pasarela.showDialogDetalles();
			return null;
		});
		// Waits for the confirmation message, compared only up to the "<banco>" placeholder.
		assertTrue(SesionPrueba.esperarMensaje(FuncionesAuxilares.INSTANCIA.getTextoBundle("TEXTO_SELECCIONO_BANCO").split("<banco>")[0]));
	}

	static int filasBandeja() throws Exception {
		// A null list counts as zero bandejas.
		List<?> filas = PersistenciaFactory.creaBandejaDAO().extraerTodaBandejasAgregadas();
		return filas == null ? 0 : filas.size();
	}

	/* La vista ya creada por el programa y mostrada en una ventana */
	static boolean mostrando(RutasVistas ruta) {
		FXMLDialogo vista = FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta());
		// Compares the view's root by identity against the root of every showing window.
		return vista != null && Window.getWindows().stream().anyMatch(v -> v.isShowing() && v.getScene().getRoot() == vista.getRoot());
	}

	/**
	 * A root counts as shown once it is attached to a scene that belongs to a window.
	 */
	static boolean enVentana(Parent raiz) {
		return raiz.getScene() != null && raiz.getScene().getWindow() != null;
	}

	static Parent vista(RutasVistas ruta) throws Exception {
		// Waits up to 30 s; on timeout the assertion fails the test.
		assertTrue(AmbientePrueba.esperar(() -> {
			FXMLDialogo vista = FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta());
			return vista != null && enVentana(vista.getRoot());
		}, 30000));
		return FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta()).getRoot();
	}

	static int fila(TableView<?> tabla, String formulario) {
		// Matches the form code against column 1. If no row matches, the test fails with an
		// AssertionError that names the code.
		for (int fila = 0; fila < tabla.getItems().size(); fila++) {
			if (formulario.equals(tabla.getColumns().get(1).getCellData(fila))) {
				return fila;
			}
		}
		throw new AssertionError("sin fila del formulario " + formulario);
	}

	static void pulsarCelda(TableView<?> tabla, String columna, int fila) throws Exception {
		AmbientePrueba.enFx(() -> {
			// The cell data of a button column is the button itself. The first column with this id
			// is used, and get() throws if there is none.
			tabla.getColumns().stream().filter(c -> columna.equals(c.getId())).map(c -> (ButtonBase) c.getCellData(fila)).findFirst().get().fire();
			return null;
		});
	}

	/* Responde Si al mensaje modal que contiene el texto (ventana propia sobre la principal) */
	static boolean responderModal(String contiene) throws Exception {
		RutasVistas ruta = RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_MODAL;
		// Waits up to 60 s for the modal to show with lblMensaje containing the text. On timeout
		// it returns false, so the caller's assertion is the one that fails.
		boolean visto = AmbientePrueba.esperar(() -> mostrando(ruta)
				&& SesionPrueba.texto(FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta()).getRoot(), "lblMensaje").contains(contiene), 60000);
		if (visto) {
			AmbientePrueba.enFx(() -> {
				((ButtonBase) FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(ruta.getRuta()).getRoot().lookup("#botonAceptar")).fire();
				return null;
			});
			// The result of this wait for the modal to close is ignored.
			AmbientePrueba.esperar(() -> !mostrando(ruta), 10000);
		}
		return visto;
	}

	/* Escribe los correos en el dialogo de envio (cuando se muestra) y pulsa Aceptar */
	static void escribirCorreos(String correos) throws Exception {
		// Waits up to 20 s for the mail dialog to show before typing.
		assertTrue(AmbientePrueba.esperar(() -> mostrando(RutasVistas.RUTA_VENTANA_DIALOG_ENVIO_CORREO), 20000));
		FXMLDialogo dialogo = FuncionesAuxilares.INSTANCIA.getMapaDialogos().get(RutasVistas.RUTA_VENTANA_DIALOG_ENVIO_CORREO.getRuta());
		AmbientePrueba.enFx(() -> {
			((TextInputControl) dialogo.getRoot().lookup("#txtEmails")).setText(correos);
			((ButtonBase) dialogo.getRoot().lookup("#botonAceptar")).fire();
			return null;
		});
	}

	static java.awt.Window dialogoImpresion() {
		// Returns the first showing AWT dialog of any kind, or null if there is none.
		for (java.awt.Window ventana : java.awt.Window.getWindows()) {
			if (ventana instanceof java.awt.Dialog && ventana.isShowing()) {
				return ventana;
			}
		}
		return null;
	}

	/* Operacion que el stand-in guardo al ultimo (validada o presentada) */
	static JsonObject ultimaOperacion() throws IOException {
		// Picks the file with the greatest name by plain string comparison. The folder must exist
		// and hold at least one file.
		File[] operaciones = new File(System.getProperty("stub.almacen"), "operaciones").listFiles();
		File ultima = operaciones[0];
		for (File operacion : operaciones) {
			if (operacion.getName().compareTo(ultima.getName()) > 0) {
				ultima = operacion;
			}
		}
		return Constantes.MANEJADOR_JSON.fromJson(new String(Files.readAllBytes(ultima.toPath()), StandardCharsets.UTF_8), JsonObject.class);
	}

	/*
	 * Servidor de prueba entre el programa y el stand-in: a la clave indicada le responde el estado y
	 * cuerpo dados; lo demas lo pasa al stand-in.
	 */
	static final class Intermediario {
		final HttpServer servidor;
		private volatile String clave;
		private volatile int estado;
		private volatile String cuerpo;
		/* el pago en banco se pide al stand-in como NPS, que si registra la presentacion */
		volatile boolean pagoAprobado;

		/**
		 * Port 0 binds to a free loopback port. A single handler serves every path and reads the
		 * request body before deciding what to do.
		 */
		Intermediario(String destino) throws IOException {
			servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			servidor.createContext("/", intercambio -> {
				byte[] entrada = intercambio.getRequestBody().readAllBytes();
				int codigo;
				byte[] salida;
				// A request is answered locally only when its path starts with /ws/ followed by
				// the overridden key.
				if (clave != null && intercambio.getRequestURI().getPath().startsWith("/ws/" + clave)) {
					codigo = estado;
					salida = cuerpo.getBytes(StandardCharsets.UTF_8);
					intercambio.getResponseHeaders().set("Content-Type", "application/json");
				} else {
					HttpURLConnection conexion = (HttpURLConnection) new URL("http://" + destino + intercambio.getRequestURI()).openConnection();
					conexion.setRequestMethod(intercambio.getRequestMethod());
					intercambio.getRequestHeaders().forEach((nombre, valores) -> {
						// Host and Content-length are left out, so the connection sets its own
						// values for the new target and body.
						if (!nombre.equalsIgnoreCase("Host") && !nombre.equalsIgnoreCase("Content-length")) {
							valores.forEach(valor -> conexion.addRequestProperty(nombre, valor));
						}
					});
					// Only the first codEntFin found in the payment request body is rewritten.
					if (pagoAprobado && intercambio.getRequestURI().getPath().endsWith("SERVICIO_PASARELA_REALIZAR_PAGO")) {
						entrada = new String(entrada, StandardCharsets.UTF_8).replaceFirst("\"codEntFin\":\"\\d+\"", "\"codEntFin\":\"00\"")
								.getBytes(StandardCharsets.UTF_8);
					}
					// A body is written only when one came in, so requests without a body go out
					// as they arrived.
					if (entrada.length > 0) {
						conexion.setDoOutput(true);
						conexion.getOutputStream().write(entrada);
					}
					codigo = conexion.getResponseCode();
					// Responses of 400 and above are read from the error stream; a null stream
					// yields an empty body.
					try (InputStream respuesta = codigo >= 400 ? conexion.getErrorStream() : conexion.getInputStream()) {
						salida = respuesta == null ? new byte[0] : respuesta.readAllBytes();
					}
					intercambio.getResponseHeaders().set("Content-Type", String.valueOf(conexion.getContentType()));
				}
				// A length of -1 tells HttpServer that the response has no body; otherwise the
				// exact byte count is sent.
				intercambio.sendResponseHeaders(codigo, salida.length == 0 ? -1 : salida.length);
				intercambio.getResponseBody().write(salida);
				intercambio.close();
			});
			servidor.start();
		}

		String direccion() {
			// Reports the port the server actually bound to.
			return "127.0.0.1:" + servidor.getAddress().getPort();
		}

		void responder(String clave, int estado, String cuerpo) {
			// The key is written last. A request that reads the new key through the volatile field
			// also sees the status and body written before it.
			this.estado = estado;
			this.cuerpo = cuerpo;
			this.clave = clave;
		}
	}
}
