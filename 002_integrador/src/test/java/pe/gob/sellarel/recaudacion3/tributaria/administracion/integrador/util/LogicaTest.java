package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;

/*
 * Regla del periodo que se elige en la casilla 007 (Logica.isMonthValid): 1 antes del primer
 * periodo del formulario, 2 despues de su vigencia, 3 mes futuro, 4 periodo valido.
 */
class LogicaTest {

	@Test
	void validaElPeriodoContraLaVigenciaYElMesEnCurso() {
		DataContribuyente.getInstance().setFechaMinima(LocalDate.of(2020, 1, 1));
		DataContribuyente.getInstance().setFechaVigenciaFormulario621(LocalDate.of(2099, 12, 31));
		LocalDate hoy = LocalDate.now();

		assertEquals(1, Logica.isMonthValid(LocalDate.of(2019, 12, 31)));
		assertEquals(4, Logica.isMonthValid(LocalDate.of(2020, 1, 15)));
		assertEquals(4, Logica.isMonthValid(hoy));
		assertEquals(3, Logica.isMonthValid(hoy.plusMonths(1).withDayOfMonth(1)));
		// fin de vigencia a mitad de mes: el mes siguiente ya no vale
		DataContribuyente.getInstance().setFechaVigenciaFormulario621(hoy.minusMonths(1));
		assertEquals(2, Logica.isMonthValid(hoy));
		assertNull(Logica.isMonthValid(null));
	}
}
