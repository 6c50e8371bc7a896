/*
 * Unit checks of the row rules in CDialogC687: the agent's RUC and whether it differs from the
 * declarant, receipt series against the issue date, receipt numbers, dates, amounts and
 * payment-document fields. One dialog is built in setup and shared by every test, and each test
 * only calls validators and asserts whether they return true or false.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.LocalDate;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.UsuarioBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Reglas con las que el asistente de la casilla 687 acepta o rechaza cada fila del archivo de
 * retenciones.
 */
class ValidacionesRetencionesTest {

	/**
	 * Shared by all tests and built once in crear.
	 */
	static CDialogC687 dialogo;

	@BeforeAll
	static void crear() {
		// The global session user and FUNCIONES_GENERALES are set before the dialog is created.
		// rucDeclarante gets the same RUC as the session user, and validarRucAgPercVsRucDeclarante
		// compares against that value.
		UsuarioBean usuario = new UsuarioBean();
		usuario.setNumRUC("20100066603");
		VariablesGlobales.setDatosUsuario(new WSUsuario("", usuario));
		AppScreen.FUNCIONES_GENERALES = FuncionesAuxilares.INSTANCIA;
		dialogo = new CDialogC687();
		dialogo.rucDeclarante = "20100066603";
	}

	@Test
	void rucDelAgente() {
		// validarRuc is static. An 11-digit RUC starting with 20 passes, the same digits starting
		// with 30 fail, and 10 digits fail.
		assertTrue(CDialogC687.validarRuc("20545678901"));
		assertFalse(CDialogC687.validarRuc("30545678901"));
		assertFalse(CDialogC687.validarRuc("2054567890"));
		// el agente no puede ser el mismo declarante
		assertFalse(dialogo.validarRucAgPercVsRucDeclarante("20100066603"));
		assertTrue(dialogo.validarRucAgPercVsRucDeclarante("20545678901"));
	}

	@Test
	void serieDelComprobanteDeRetencionSegunSuFecha() {
		// A numeric series passes on any date, while electronic series depend on the date. For
		// example, E001 passes on 19/07/2010 but not the day before, and a three-character series
		// fails.
		assertTrue(dialogo.validarSerieCompRete("0001", "15/03/2026"));
		// series electronicas: E desde el 19/07/2010, F o R desde el 01/12/2012
		assertTrue(dialogo.validarSerieCompRete("E001", "19/07/2010"));
		assertFalse(dialogo.validarSerieCompRete("E001", "18/07/2010"));
		assertTrue(dialogo.validarSerieCompRete("R0A1", "01/12/2012"));
		assertFalse(dialogo.validarSerieCompRete("F001", "30/11/2012"));
		assertFalse(dialogo.validarSerieCompRete("E01", "15/03/2026"));
		// Receipt numbers allow up to 8 digits, so 8 pass and 9 fail.
		assertTrue(dialogo.validarNumeroCompRete("12345678"));
		assertFalse(dialogo.validarNumeroCompRete("123456789"));
	}

	@Test
	void fechasDeEmision() {
		assertTrue(dialogo.validarFechEmiCompRete("31/03/2026"));
		// 31/04/2026 fails as an impossible date and 2026-03-31 fails as the wrong pattern. Dates
		// in next year or after today also fail.
		assertFalse(dialogo.validarFechEmiCompRete("31/04/2026"));
		assertFalse(dialogo.validarFechEmiCompRete("2026-03-31"));
		assertFalse(dialogo.validarFechEmiCompRete("01/01/" + (LocalDate.now().getYear() + 1)));
		assertFalse(dialogo.validarFechEmiCompReteMayor01_06_2002("31/05/2002"));
		assertFalse(dialogo.validarFechEmiCompReteMayorFechSistema(LocalDate.now().plusDays(1).format(java.time.format.DateTimeFormatter.ofPattern("dd/MM/yyyy"))));
		// Payment-document dates pass from 01/01/2005 on, and the day before fails.
		assertFalse(dialogo.validarFechEmiCompPagoMenor01_01_2005("31/12/2004"));
		assertTrue(dialogo.validarFechEmiCompPagoMenor01_01_2005("01/01/2005"));
	}

	@Test
	void fechasConDiaOMesDeUnaCifra() {
		// la revision general las acepta; las demas reglas de fecha tambien las leen
		assertTrue(dialogo.validarFechEmiCompRete("5/3/2026"));
		// Unpadded dates hit the same cut-offs: 1/5/2002 is before June 2002, 1/7/2010 is before
		// the E-series start, and 5/1/2004 is before 2005.
		assertFalse(dialogo.validarFechEmiCompReteMayor01_06_2002("1/5/2002"));
		assertTrue(dialogo.validarFechEmiCompReteMayorFechSistema("5/3/2026"));
		assertFalse(dialogo.validarSerieCompRete("E001", "1/7/2010"));
		assertFalse(dialogo.validarFechEmiCompPagoMenor01_01_2005("5/1/2004"));
	}

	@Test
	void importes() {
		// Format check: a point separator with at most two decimals passes, while a comma, three
		// decimals or 13 integer digits fail.
		assertTrue(dialogo.validarMontoCompReteUnPuntoDec("45.50"));
		assertFalse(dialogo.validarMontoCompReteUnPuntoDec("45,50"));
		assertFalse(dialogo.validarMontoCompReteUnPuntoDec("1.234"));
		assertFalse(dialogo.validarMontoCompReteUnPuntoDec("1234567890123"));
		// con formato correcto pero menor que 0.01
		assertTrue(dialogo.validarMontoCompReteUnPuntoDec("0.00"));
		// validarMontoCompRete adds a minimum, so 0.00 fails and 0.01 passes.
		assertFalse(dialogo.validarMontoCompRete("0.00"));
		assertTrue(dialogo.validarMontoCompRete("0.01"));
	}

	@Test
	void comprobanteDePago() {
		// Type 12 is accepted as a payment document and 03 is not.
		assertTrue(dialogo.validarTipoDocumento("12"));
		assertFalse(dialogo.validarTipoDocumento("03"));
		// el tipo 55 solo con la administracion tributaria como agente
		assertTrue(dialogo.validarTipoComprob_55_RucAgenteSunat("55", "20131312955"));
		assertFalse(dialogo.validarTipoComprob_55_RucAgenteSunat("55", "20545678901"));
		// A series of letters and digits passes, and one with a hyphen fails.
		assertTrue(dialogo.validarSerieCompPago("F0A1", "15/03/2026", "01"));
		assertFalse(dialogo.validarSerieCompPago("F-01", "15/03/2026", "01"));
		// hasta 15 digitos solo para el tipo 99
		assertTrue(dialogo.validarNumeroCompPago("123456789012345", "99"));
		// Nine digits fail for type 01, while 15 digits pass for type 99.
		assertFalse(dialogo.validarNumeroCompPago("123456789", "01"));
	}
}
