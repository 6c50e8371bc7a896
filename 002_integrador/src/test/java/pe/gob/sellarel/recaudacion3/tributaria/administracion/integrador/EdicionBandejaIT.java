/*
 * UI test that puts two saved declarations in the tray, edits them through the tray headers, and
 * checks both the window and the persisted tray rows. Editing an entry removes it from the tray.
 * Editing the second entry while the first is open leaves no rows at all.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Map;

import javafx.scene.control.TextInputControl;
import javafx.scene.input.MouseEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;

/*
 * Editar un elemento de la bandeja vuelve a abrir su formulario (el jar instalado al iniciar
 * sesion) con sus datos y lo saca de la bandeja; editar otro deja solo ese en edicion.
 */
class EdicionBandejaIT {

	@BeforeAll
	static void iniciar() throws Exception {
		SesionPrueba.iniciarSesion();
	}

	@Test
	void editarReabreElFormularioConSusDatos() throws Exception {
		// Two declarations of different periods are added, and only the first carries a value for
		// cell 100.
		SesionPrueba.agregarDeclaracion("202605", "1.0", SesionPrueba.montos("010101", "150"), Map.of(100, "4200"));
		SesionPrueba.agregarDeclaracion("202604", "1.0", SesionPrueba.montos("010101", "70"), Collections.emptyMap());
		// The count passed to esperarBandeja drops from 4 to 2 to 0 as entries leave the tray.
		assertTrue(SesionPrueba.esperarBandeja(4));

		// The third child of the first header is clicked. The period then shown in cell 007 shows
		// that this header belongs to the later period added.
		SesionPrueba.raton(SesionPrueba.cabecera(0).getChildren().get(2), MouseEvent.MOUSE_CLICKED);
		assertTrue(AmbientePrueba.esperar(() -> "05/2026".equals(periodoDelFormulario()), 60000));
		TextInputControl casilla100 = (TextInputControl) SesionPrueba.principalRaiz().lookup("#txt_casilla_100");
		// Non-digits are stripped because the field shows the amount formatted. startsWith still
		// accepts any decimals that follow.
		assertTrue(AmbientePrueba.esperar(() -> casilla100.getText().replaceAll("\\D", "").startsWith("4200"), 10000), casilla100.getText());
		assertTrue(SesionPrueba.esperarBandeja(2));
		// Exactly one row stays persisted, so the edited entry was removed from storage as well as
		// from the view.
		assertEquals(1, PersistenciaFactory.creaBandejaDAO().extraerTodoBandeja().size());

		// editar otro elemento deja solo ese en edicion
		SesionPrueba.raton(SesionPrueba.cabecera(0).getChildren().get(2), MouseEvent.MOUSE_CLICKED);
		assertTrue(AmbientePrueba.esperar(() -> "04/2026".equals(periodoDelFormulario()), 60000));
		assertTrue(SesionPrueba.esperarBandeja(0));
		assertTrue(AmbientePrueba.esperar(() -> filas() == 0, 10000));
	}

	/**
	 * An exception counts as -1 and null as 0, so the polling in esperar keeps retrying instead of
	 * failing on a read error.
	 */
	private static int filas() {
		try {
			java.util.List<?> filas = PersistenciaFactory.creaBandejaDAO().extraerTodoBandeja();
			return filas == null ? 0 : filas.size();
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Returns null until the form's cell 007 exists in the main root, which keeps the wait going
	 * while the form loads.
	 */
	private static String periodoDelFormulario() {
		TextInputControl periodo = (TextInputControl) SesionPrueba.principalRaiz().lookup("#txt_casilla_007");
		return periodo == null ? null : periodo.getText();
	}
}
