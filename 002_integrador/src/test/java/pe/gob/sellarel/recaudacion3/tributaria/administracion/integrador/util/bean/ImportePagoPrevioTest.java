/*
 * Drives one PagosPreviosProperty row on the JavaFX thread, writing text into its amount and order
 * fields and reading back what the fields kept. Each assertion therefore shows what the input
 * filtering accepted, and a rejected edit leaves the previous value in place.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;

import javafx.scene.control.CheckBox;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;

/**
 * Lo que admite una fila de pago previo agregada a mano (asistente de las casillas 185, 317 y 342)
 * mientras se escribe.
 */
class ImportePagoPrevioTest {

	static PagosPreviosProperty fila;

	@BeforeAll
	static void crear() throws Exception {
		AmbientePrueba.iniciarFx();
		// Built inside enFx, together with its TextField and CheckBox, and the amount field starts
		// at 0.
		fila = enFx(() -> new PagosPreviosProperty("-1", "", "0", "010101", "17/03/2026", new TextField("0"), new CheckBox(), null,
				String.valueOf(Double.MAX_VALUE)));
	}

	static String importe(String texto) throws Exception {
		return enFx(() -> {
			fila.getImportePago().setText(texto);
			return fila.getImportePago().getText();
		});
	}

	static String orden(String texto) throws Exception {
		return enFx(() -> {
			((TextField) fila.getNumOrden()).setText(texto);
			return fila.getNumOrdenText();
		});
	}

	@Test
	void importeConHastaDoceEnterosYDosDecimales() throws Exception {
		// Leading zeros are dropped, a comma becomes a point, and "S/ 150" keeps only 150.
		assertEquals("7.5", importe("007.5"));
		assertEquals("12.5", importe("12,5"));
		// mas decimales o mas enteros de los permitidos: queda el importe anterior
		assertEquals("12.5", importe("12.345"));
		assertEquals("12.5", importe("1234567890123"));
		assertEquals("150", importe("S/ 150"));
	}

	@Test
	void numeroDeOrdenEntero() throws Exception {
		assertEquals("712345010", orden("712345010"));
		// The trailing letter rejects the edit, so 712345010 stays; 12 digits are cut to the first
		// 10.
		assertEquals("712345010", orden("71234501x"));
		assertEquals("1234567890", orden("123456789012"));
		// quitarLetras drops letters and turns the comma into a point, so a1,2b5 gives 1.25.
		assertEquals("1.25", fila.quitarLetras("a1,2b5"));
	}
}
