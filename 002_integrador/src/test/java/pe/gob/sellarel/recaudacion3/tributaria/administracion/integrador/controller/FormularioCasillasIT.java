package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.FormularioAbierto.*;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.Pane;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;

/*
 * El formulario: casillas y totales, pestanas, interes moratorio,
 * prorroga del IGV, validacion y limpiar, y las reglas en que descansan.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FormularioCasillasIT {

	private static final String OBLIGATORIA = "La casilla %s es obligatoria: ingrese un valor para continuar.";

	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir();
	}

	private static boolean deshabilitado(String id) throws Exception {
		return fx(() -> ((Node) n(id)).isDisabled());
	}

	/* Llena ventas (100), compras (107) y renta (301) con Siguiente y llega a la deuda */
	private static void llenarHastaLaDeuda(String ventas, String compras, String ingresos) throws Exception {
		pulsar("btn_principal_siguiente1");
		escribir("100", ventas);
		pulsar("btn_principal_siguiente2");
		escribir("107", compras);
		pulsar("btn_principal_siguiente3");
		escribir("301", ingresos);
		foco("btn_principal_siguiente5");
		pulsar("btn_principal_siguiente5");
		assertEquals("tab_det_deu", pestanaActual());
	}

	private static String miles(long valor) {
		return new DecimalFormat("#,##0").format(valor);
	}

	/* Interes moratorio: tasa mensual 0.9 % (TIM vigente del stand-in) por dia desde el vencimiento */
	private static long interes(long deuda, LocalDate vencimiento) throws Exception {
		LocalDate hoy = FA.getFechaServidor().toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
		long dias = ChronoUnit.DAYS.between(vencimiento, hoy);
		BigDecimal diaria = new BigDecimal("0.9").divide(new BigDecimal("3000"), 5, RoundingMode.HALF_UP);
		return BigDecimal.valueOf(deuda).multiply(diaria).multiply(BigDecimal.valueOf(dias)).setScale(0, RoundingMode.HALF_UP)
				.longValue();
	}

	@Test
	@Order(1)
	void llenaLasCasillasConSusFormatosYTotales() throws Exception {
		periodo(2026, 3);
		pulsar("btn_principal_siguiente1");
		escribir("100", "10000");
		escribir("102", "1000");
		escribir("160", "2000");
		assertEquals("10,000", casilla("100"));
		assertEquals("1,800", casilla("101"));
		assertEquals("180", casilla("103"));
		assertEquals("360", casilla("161"));
		assertEquals("1,980", casilla("131"));
		// montos enteros: los decimales se redondean y las letras no se aceptan
		escribir("100", "10000.60");
		assertEquals("10,001", casilla("100"));
		escribir("100", "12a");
		assertEquals("10,001", casilla("100"));
		escribir("100", "10000");

		// error: descuentos de otras ventas (162) mayores que las ventas (160)
		escribir("162", "3000");
		assertEquals("El valor de la casilla 163 no puede ser mayor que el valor de la casilla 161.", mensaje());
		responder(true);
		assertEquals("", casilla("162"));

		pulsar("btn_principal_siguiente2");
		escribir("107", "5000");
		assertEquals("900", casilla("108"));
		assertEquals("900", casilla("178"));
		assertEquals("1,080", casilla("140"));
	}

	@Test
	@Order(2)
	void navegaPorLasPestanasRevisandoCadaSeccion() throws Exception {
		periodo(2026, 2);
		pulsar("btn_principal_siguiente1");
		assertEquals("tab_det_dec_igv_ventas", pestanaActual());
		// error: Siguiente con la casilla obligatoria 100 vacia
		pulsar("btn_principal_siguiente2");
		assertEquals("tab_det_dec_igv_ventas", pestanaActual());
		assertEquals(List.of(String.format(OBLIGATORIA, "100")), errores());
		// el error lleva a su casilla
		clic(fx(() -> ((Pane) n("contenedorErrores")).getChildren().get(0).lookup(".labelLink")));
		assertTrue(fx(() -> ((TextField) n("txt_casilla_100")).isFocused()));

		escribir("100", "8000");
		// Enter en el boton Siguiente avanza una sola seccion
		enter("btn_principal_siguiente2");
		assertEquals("tab_det_dec_igv_compras", pestanaActual());
		pulsar("btn_principal_siguiente3");
		// sin IVAP pasa a renta
		assertEquals("tab_det_dec_renta", pestanaActual());
		pulsar("btn_principal_siguiente5");
		assertEquals("tab_det_dec_renta", pestanaActual());
		assertEquals(List.of(String.format(OBLIGATORIA, "301")), errores());
		escribir("301", "15000");
		foco("btn_principal_siguiente5");
		pulsar("btn_principal_siguiente5");
		assertEquals("tab_det_deu", pestanaActual());
		pulsar("btn_principal_atras6");
		assertEquals("tab_det_dec_renta", pestanaActual());
		pulsar("btn_principal_atras5");
		assertEquals("tab_det_dec_igv_compras", pestanaActual());
	}

	@Test
	@Order(3)
	void calculaElInteresMoratorioYLaDeudaConPagoTardio() throws Exception {
		// 01/2026 vence el 17/02/2026: se declara tarde. El pago previo de 500 (10/02/2026) baja la deuda
		periodo(2026, 1);
		llenarHastaLaDeuda("10000", "5000", "20000");
		LocalDate vencimiento = LocalDate.of(2026, 2, 17);
		long interesIgv = interes(900 - 500, vencimiento);
		long interesRenta = interes(200, vencimiento);
		assertEquals("900", casilla("681"));
		assertEquals("500", casilla("185"));
		assertEquals(miles(interesIgv), casilla("187"));
		assertEquals(miles(900 + interesIgv - 500), casilla("188"));
		assertEquals(miles(900 + interesIgv - 500), casilla("189"));
		assertEquals(miles(interesRenta), casilla("319"));
		assertEquals(miles(200 + interesRenta), casilla("324"));
		// interes corregido a mano: la deuda se vuelve a sumar con el
		escribir("187", "10");
		assertEquals("410", casilla("188"));
	}

	@Test
	@Order(4)
	void ofreceLaProrrogaDelIgvAlPagarMenosEnPlazo() throws Exception {
		// el periodo del mes en curso vence el mes siguiente: en plazo, sin interes
		LocalDate hoy = LocalDate.now();
		periodo(hoy.getYear(), hoy.getMonthValue());
		llenarHastaLaDeuda("10000", "0", "20000");
		assertEquals("0", casilla("187"));
		assertTrue(deshabilitado("txt_casilla_187"));
		assertEquals("1,800", casilla("188"));
		assertFalse(fx(() -> ((Node) n("panel_prorroga")).isVisible()));

		escribir("189", "1000");
		assertTrue(fx(() -> ((Node) n("panel_prorroga")).isVisible()));
		// error: validar sin responder la casilla 391
		pulsar("btn_principal_validar6");
		assertEquals("Debe indicar si se acoge a la prórroga del pago del IGV (casilla 391).", mensaje());
		responder(true);
		// Si: el contribuyente no esta en el padron; puede continuar
		pulsar("txt_casilla_391_si");
		assertTrue(mensaje().startsWith("Usted no puede acogerse a la prórroga del pago del IGV"), mensaje());
		assertTrue(mensaje().contains("No se encuentra inscrito en el padrón"), mensaje());
		responder(true);
		assertTrue(fx(() -> ((RadioButton) n("txt_casilla_391_si")).isSelected()));
		// No: sin aviso
		pulsar("txt_casilla_391_no");
		assertNull(mensaje());
	}

	@Test
	@Order(5)
	void validaLaDeclaracion() throws Exception {
		pulsar("btn_principal_validar6");
		assertNull(mensaje());
		assertEquals(List.of(), errores());
		assertFalse(deshabilitado("btn_principal_agregar6"));

		// error: sin importe a pagar (189), que es obligatorio al validar
		escribir("189", "");
		pulsar("btn_principal_validar6");
		assertEquals(List.of(String.format(OBLIGATORIA, "189")), errores());
		// el importe a pagar no pasa de la deuda
		escribir("189", "99999");
		assertEquals("1,800", casilla("189"));
		pulsar("btn_principal_validar6");
		assertEquals(List.of(), errores());
	}

	@Test
	@Order(6)
	void limpiaElFormulario() throws Exception {
		pulsar("btn_limpiar");
		assertEquals("Se borrará toda la información ingresada en el formulario. ¿Desea continuar?", mensaje());
		// cancelar no borra nada
		responder(false);
		assertEquals("10,000", casilla("100"));

		pulsar("btn_limpiar");
		responder(true);
		assertEquals("", casilla("007"));
		assertEquals("", casilla("100"));
		assertEquals("", casilla("188"));
		assertEquals(TipoDeclaracion.SELECCIONAR.toString(), casilla("895"));
		assertEquals("tab_inf_gen", pestanaActual());
		assertTrue(deshabilitado("btn_limpiar"));
	}

	@Test
	@Order(7)
	void reglaDeLosTotalesDeLaDeuda() throws Exception {
		periodo(2026, 4);
		llenarHastaLaDeuda("10000", "2000", "12350");
		// 140 = 131 - 178 - 172
		assertEquals("1,440", casilla("140"));
		// MYPE hasta 300 UIT: 312 = 1 % de 301, redondeado (123.50 -> 124)
		assertEquals("124", casilla("302"));
		// 184 = 140 - 145; 681 = 184 - 171 - 168 - 179 - 176 - 347
		escribir("145", "200");
		assertEquals("1,240", casilla("184"));
		escribir("168", "100");
		escribir("176", "40");
		escribir("347", "100");
		assertEquals("1,000", casilla("681"));
		// 306 = 302 - 303 - 304 - 326 - 327 - 305 - 328
		escribir("303", "24");
		assertEquals("100", casilla("682"));
		// vencio el 15/05/2026: 188 = 681 + interes - 185
		long interesIgv = interes(1000, LocalDate.of(2026, 5, 15));
		assertEquals(miles(1000 + interesIgv), casilla("188"));
		assertEquals(miles(100 + interes(100, LocalDate.of(2026, 5, 15))), casilla("324"));
	}

	@Test
	@Order(8)
	void reglaDelInteresConPagoDespuesDelVencimiento() throws Exception {
		// 10/2025 vence el 17/11/2025; pago previo de 300 el 01/12/2025: paga primero el interes
		// de esos 14 dias (8) y el resto baja la deuda (1800 - 292); luego corre el interes hasta hoy
		periodo(2025, 10);
		llenarHastaLaDeuda("10000", "0", "20000");
		assertEquals("300", casilla("185"));
		long interesRestante = interes(1508, LocalDate.of(2025, 12, 1));
		assertEquals(miles(interesRestante), casilla("187"));
		assertEquals(miles(1800 + interesRestante - 300), casilla("188"));
	}

	@Test
	@Order(9)
	void reglaDeLosUmbralesDeIngresosMype() throws Exception {
		// 03/2026: ingresos acumulados 99,730; 300 UIT = 1,650,000 y 1700 UIT = 9,350,000 (UIT 2026 5,500)
		periodo(2026, 3);
		llenarHastaLaDeuda("10000", "0", "20000");
		assertEquals("200", casilla("312"));
		pulsar("btn_principal_atras6");
		// pasa las 300 UIT: el pago a cuenta se calcula con coeficiente o porcentaje (1.5 %)
		escribir("301", "2000000");
		foco("btn_principal_siguiente5");
		assertTrue(mensaje().startsWith("Con el importe de la casilla 301 sus ingresos netos acumulados superan las 300 UIT"));
		responder(true);
		assertFalse(deshabilitado("txt_casilla_380"));
		assertEquals("1.50", casilla("315"));
		assertEquals("30,000", casilla("312"));
		// pasa las 1700 UIT: corresponde el Regimen General; Cancelar corrige la casilla 301
		escribir("301", "10000000");
		foco("btn_principal_siguiente5");
		assertTrue(mensaje().contains("superan las 1700 UIT"), mensaje());
		responder(false);
		assertEquals("", casilla("301"));
		assertEquals("0", casilla("312"));
	}

	@Test
	@Order(10)
	void reglaDelIgvDeOtrasVentasConConvenioDeEstabilidad() throws Exception {
		// con convenio de estabilidad el IGV de otras ventas (161) y de sus descuentos (163) se ingresa
		periodo(2026, 2);
		pulsar("txt_casilla_887_010101C");
		pulsar("btn_principal_siguiente1");
		assertTrue(fx(() -> ((TextField) n("txt_casilla_161")).isEditable() && ((TextField) n("txt_casilla_163")).isEditable()));
		escribir("161", "100");
		// error: el IGV de los descuentos mayor que el de las ventas
		escribir("163", "200");
		assertEquals("El valor de la casilla 163 no puede ser mayor que el valor de la casilla 161.", mensaje());
		responder(true);
		assertEquals("", casilla("163"));
		assertEquals("100", casilla("161"));
	}
}
