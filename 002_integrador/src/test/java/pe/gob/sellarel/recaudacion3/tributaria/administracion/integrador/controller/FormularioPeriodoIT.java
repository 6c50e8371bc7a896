package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.esperar;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.FormularioAbierto.*;

import java.time.LocalDate;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FXMLDialogo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;

/*
 * El formulario: abrirlo con los datos del periodo, el calendario de la
 * casilla 007, el tipo de declaracion y los regimenes, la moneda y el idioma.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FormularioPeriodoIT {

	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir();
	}

	private static boolean marcado(String id) throws Exception {
		return fx(() -> ((RadioButton) n(id)).isSelected());
	}

	private static boolean deshabilitado(String id) throws Exception {
		return fx(() -> ((Node) n(id)).isDisabled());
	}

	/* El aviso modal del programa (ventana propia, como el de cierre de sesion) esta abierto */
	private static boolean avisoModal() {
		try {
			return fx(() -> {
				FXMLDialogo modal = FA.getMapaDialogos().get(RutasVistas.RUTA_VENTANA_DIALOG_MENSAJE_MODAL.getRuta());
				return modal != null && modal.getEscenario().isShowing();
			});
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	@Order(1)
	void abreConLosDatosDelPeriodoYLosPagosPrevios() throws Exception {
		assertEquals("", casilla("007"));
		assertEquals(TipoDeclaracion.SELECCIONAR.toString(), casilla("895"));

		// error: el primer periodo elegido es anterior al formulario (01/2020); la casilla queda
		// vacia y la sesion sigue abierta
		elegirPeriodoAnteriorAlFormulario();
		assertFalse(esperar(FormularioPeriodoIT::avisoModal, 3000));
		assertEquals("", casilla("007"));

		// 03/2026: sin declaraciones, IGV y MYPE afectos, pagos previos de IGV de 500 y 230
		periodo(2026, 3);
		assertEquals("03/2026", casilla("007"));
		assertEquals(TipoDeclaracion.ORIGINAL.toString(), casilla("895"));
		assertTrue(marcado("txt_casilla_887_010101"));
		assertTrue(marcado("txt_casilla_861_031201"));
		assertFalse(marcado("txt_casilla_861_030301"));
		assertEquals("730", casilla("185"));

		// 02/2026: sin pagos previos
		periodo(2026, 2);
		assertEquals("02/2026", casilla("007"));
		assertTrue(marcado("txt_casilla_861_031201"));
		assertEquals("0", casilla("185"));
	}

	/* Elige 12/2019, anterior al primer periodo del formulario (01/2020), y acepta el aviso que lo rechaza */
	private static void elegirPeriodoAnteriorAlFormulario() throws Exception {
		clic("txt_casilla_007");
		while (Integer.parseInt(texto("lblAnioCalendario")) > 2019) {
			clic("retrocederAnio");
		}
		clic("lblCalDiciembre");
		assertTrue(esperar(() -> mensaje() != null, 10000));
		assertTrue(mensaje().contains("01-2020"), mensaje());
		responder(true);
	}

	@Test
	@Order(2)
	void eligeElPeriodoEnElCalendario() throws Exception {
		clic("txt_casilla_007");
		assertTrue(fx(() -> ((Node) n("contenedorFechaPeriodo")).isVisible()));
		// el anio en curso no avanza y sus meses futuros estan apagados
		LocalDate hoy = LocalDate.now();
		while (Integer.parseInt(texto("lblAnioCalendario")) < hoy.getYear()) {
			clic("avanzarAnio");
		}
		assertFalse(fx(() -> ((Node) n("avanzarAnio")).isVisible()));
		assertFalse(deshabilitado("lblCal" + MESES[hoy.getMonthValue() - 1]));
		if (hoy.getMonthValue() < 12) {
			assertTrue(deshabilitado("lblCal" + MESES[hoy.getMonthValue()]));
		}
		clic("fondoContenedorFecha");
		assertFalse(fx(() -> ((Node) n("contenedorFechaPeriodo")).isVisible()));

		periodo(2025, 11);
		assertEquals("11/2025", casilla("007"));

		// error: un periodo anterior al primero que se declara con este formulario (01/2020)
		elegirPeriodoAnteriorAlFormulario();
		assertEquals("11/2025", casilla("007"));
	}

	@Test
	@Order(3)
	void eligeElTipoDeDeclaracionYLosRegimenes() throws Exception {
		periodo(2026, 3);
		// error: sustitutoria despues del vencimiento (15/04/2026)
		fx(() -> {
			((ComboBox<TipoDeclaracion.ElementoTipoDeclaracion>) n("txt_casilla_895")).setValue(TipoDeclaracion.SUSTITUTORIA);
			return null;
		});
		esperarFx();
		assertTrue(mensaje().startsWith("La declaración sustitutoria solo puede presentarse"), mensaje());
		responder(true);
		assertEquals(TipoDeclaracion.ORIGINAL.toString(), casilla("895"));

		// Regimen Especial: el servidor no admite el cambio fuera de enero; vuelve al regimen afecto
		pulsar("txt_casilla_861_031101");
		assertFalse(marcado("txt_casilla_861_031101"));
		assertTrue(mensaje().contains("solo procede con la declaracion del periodo enero"), mensaje());
		responder(true);
		assertTrue(marcado("txt_casilla_861_031201"));

		// Regimen General: el servidor lo admite (codigo 42222)
		pulsar("txt_casilla_861_030301");
		assertTrue(marcado("txt_casilla_861_030301"));
		assertNull(mensaje());

		// IVAP: abre su pestana y pide su base imponible (340)
		pulsar("txt_casilla_867_010106");
		pulsar("btn_principal_siguiente1");
		escribir("100", "10000");
		pulsar("btn_principal_siguiente2");
		pulsar("btn_principal_siguiente3");
		assertEquals("tab_det_dec_ivap", pestanaActual());
		pulsar("btn_principal_siguiente4");
		assertEquals(List.of("La casilla 340 es obligatoria: ingrese un valor para continuar."), errores());
		escribir("340", "1000");
		assertEquals("40", casilla("341"));
		pestana("tab_inf_gen");

		// rectificatoria despues del vencimiento: se ingresan de nuevo los tributos
		fx(() -> {
			((ComboBox<TipoDeclaracion.ElementoTipoDeclaracion>) n("txt_casilla_895")).setValue(TipoDeclaracion.RECTIFICATORIA);
			return null;
		});
		esperarFx();
		assertTrue(mensaje().startsWith("Los datos de la declaración anterior no se cargan"), mensaje());
		responder(true);
		assertFalse(marcado("txt_casilla_887_010101"));
		assertFalse(marcado("txt_casilla_861_030301"));
	}

	@Test
	@Order(4)
	void cambiaLaMonedaDeLaDeclaracion() throws Exception {
		periodo(2026, 1);
		escribir("100", "10000");
		assertEquals("1,800", casilla("101"));
		ComboBox<TipoMoneda> moneda = n("txt_casilla_886");
		assertFalse(deshabilitado("txt_casilla_886"));

		// dolares: se borran las casillas y no se ingresa importe a pagar
		fx(() -> {
			moneda.setValue(moneda.getItems().get(1));
			return null;
		});
		esperarFx();
		assertEquals(Monedas.DOLARES.get().toString(), casilla("886"));
		assertEquals("", casilla("100"));
		assertEquals("", casilla("185"));
		assertTrue(deshabilitado("txt_casilla_189"));

		// soles otra vez: se puede ingresar el importe a pagar
		fx(() -> {
			moneda.setValue(moneda.getItems().get(0));
			return null;
		});
		esperarFx();
		assertFalse(deshabilitado("txt_casilla_189"));
	}

	@Test
	@Order(5)
	void muestraElFormularioEnElIdiomaDelPrograma() throws Exception {
		assertEquals("Limpiar", texto("btn_limpiar"));
		cambiarIdioma("#radioIdiomaIngles");
		abrirDelMenu(etiquetaFormulario());
		assertEquals("Clear", texto("btn_limpiar"));
		assertEquals("General information", texto("lblTabInformacionGeneral"));

		cambiarIdioma("#radioIdiomaEspanol");
		abrirDelMenu(etiquetaFormulario());
		assertEquals("Limpiar", texto("btn_limpiar"));
	}

	@Test
	@Order(6)
	void muestraElTipoDeDeclaracionEnElIdiomaDelPrograma() throws Exception {
		cambiarIdioma("#radioIdiomaIngles");
		abrirDelMenu(etiquetaFormulario());
		assertEquals(List.of("Select", "Original", "Rectification", "Substitute"),
				fx(() -> ((ComboBox<?>) n("txt_casilla_895")).getItems().stream().map(String::valueOf).collect(Collectors.toList())));

		cambiarIdioma("#radioIdiomaEspanol");
		abrirDelMenu(etiquetaFormulario());
		assertEquals(List.of("Seleccionar", "Original", "Rectificatoria", "Sustitutoria"),
				fx(() -> ((ComboBox<?>) n("txt_casilla_895")).getItems().stream().map(String::valueOf).collect(Collectors.toList())));
	}

	/* El usuario cambia el idioma en la ventana principal y confirma */
	private static void cambiarIdioma(String radio) throws Exception {
		fx(() -> {
			((ButtonBase) principal.lookup(radio)).fire();
			return null;
		});
		assertTrue(esperar(() -> mensaje() != null, 10000));
		responder(true);
		assertTrue(esperar(() -> mensaje() == null && etiquetaFormulario() != null, 20000));
		assertNotNull(etiquetaFormulario());
	}
}
