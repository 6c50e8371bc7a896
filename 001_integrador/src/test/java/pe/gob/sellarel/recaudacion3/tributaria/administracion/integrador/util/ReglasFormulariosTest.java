/*
 * Tests the catalog rules that work on WS_Formulario entries: numeric version comparison, ordering
 * of entries, and the text filter. The formulario helper builds entries that differ only in id,
 * version, validity text and installed flag, so each assertion isolates one rule.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WS_Formulario;

/*
 * Reglas del catalogo de formularios en que descansan la lista de pendientes, el lector de nuevos
 * formularios y el filtro: comparar versiones, ordenar entradas y filtrar.
 */
class ReglasFormulariosTest {

	private static WS_Formulario formulario(String id, String version, String vigencia, boolean instalado) {
		return new WS_Formulario(null, id, "Formulario Virtual 621 IGV - Renta Mensual", "412 KB", null, "DECLARACIONES JURADAS", vigencia,
				true, version, instalado, null);
	}

	@Test
	void comparaVersionesPorNumeroYOrdenaPorVigenciaYVersion() {
		// Version parts are compared as numbers, so 1.10 ranks above 1.9, and a missing trailing
		// part counts as equal to 0, so 1.2 equals 1.2.0.
		assertEquals(1, Utilitarios.compararVersiones("1.10", "1.9"));
		assertEquals(0, Utilitarios.compararVersiones("1.2", "1.2.0"));
		assertEquals(-1, Utilitarios.compararVersiones("1.0", "1.1"));

		// The LinkedHashSet keeps the input order; the result is still ascending: 1.0, with the
		// earliest validity, comes first, then the two entries sharing a validity are ordered 1.1
		// before 1.10 by numeric version.
		List<String> orden = Utilitarios.ordenarFormulariosMayorMenor(new LinkedHashSet<>(Arrays.asList(
				formulario("0621", "1.1", "15/12/2025 12:00:00 AM", false),
				formulario("0621", "1.0", "01/12/2025 12:00:00 AM", true),
				formulario("0621", "1.10", "15/12/2025 12:00:00 AM", false))))
				.stream().map(WS_Formulario::getVersion).collect(Collectors.toList());
		assertEquals(List.of("1.0", "1.1", "1.10"), orden);
	}

	@Test
	void filtraPendientesPorNombreOCodigo() {
		// The filter matches lowercase text against the name and a partial code, rejects a
		// different code, and rejects an installed entry even when the text matches.
		WS_Formulario pendiente = formulario("0621", "1.1", "15/12/2025 12:00:00 AM", false);
		assertTrue(pendiente.filtro("renta mensual"));
		assertTrue(pendiente.filtro("062"));
		assertFalse(pendiente.filtro("0626"));
		assertFalse(formulario("0621", "1.0", "01/12/2025 12:00:00 AM", true).filtro("renta"));
	}
}
