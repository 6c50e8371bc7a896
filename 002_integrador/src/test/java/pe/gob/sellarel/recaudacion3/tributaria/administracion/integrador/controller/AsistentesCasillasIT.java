package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.Formulario621.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.IngresoNetoProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagosPreviosProperty;

/**
 * Trabajos de los asistentes de casillas del formulario 0621 (periodo 03/2026 del contribuyente de
 * prueba, MYPE tributario e IGV), abiertos con sus botones como los abre el usuario.
 */
class AsistentesCasillasIT {

	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir("#lblCalMarzo");
		enFx(() -> {
			((Button) nodo("#btn_principal_siguiente1")).fire();
			return null;
		});
	}

	static Parent dialogo(RutasFormulario ruta) {
		return AppScreen.getInterfaz(ruta).getRoot();
	}

	static String texto(String casilla) {
		return ((TextField) nodo("#txt_casilla_" + casilla)).getText();
	}

	@Test
	void casilla102SumaDescuentosYNoPasaDeLasVentas() throws Exception {
		Parent d = enFx(() -> {
			((TextField) nodo("#txt_casilla_100")).setText("5000");
			boton("102").fire();
			Parent r = dialogo(RutasFormulario.PATH_CASILLA_102);
			escribir(r, "#txt_casilla_200", "1000");
			escribir(r, "#txt_casilla_202", "250.50");
			escribir(r, "#txt_casilla_201", "180");
			escribir(r, "#txt_casilla_203", "45.09");
			return r;
		});
		assertEquals("1250.5", ((TextField) d.lookup("#txt_casilla_102_d")).getText());
		assertEquals("225.09", ((TextField) d.lookup("#txt_casilla_103_d")).getText());
		// descuentos mayores que las ventas (casilla 100): el asistente no se cierra ni copia
		enFx(() -> {
			escribir(d, "#txt_casilla_204", "4000");
			pulsar(d, "Aceptar");
			return null;
		});
		assertTrue(d.isVisible() && d.getScene() != null && emergenteAbierto());
		assertEquals("", texto("102"));
		enFx(() -> {
			escribir(d, "#txt_casilla_204", "0");
			pulsar(d, "Aceptar");
			return null;
		});
		// las casillas del formulario son enteras
		assertEquals("1,251", texto("102"));
		assertEquals("225", texto("103"));
		assertFalse(emergenteAbierto());
	}

	@Test
	void casilla127SumaExportacionesYRedondea() throws Exception {
		Parent d = enFx(() -> {
			boton("127").fire();
			Parent r = dialogo(RutasFormulario.PATH_CASILLA_127);
			escribir(r, "#txt_casilla_183", "1500.40");
			escribir(r, "#txt_casilla_186", "300.30");
			// un importe negativo no se acepta: vuelve el anterior
			escribir(r, "#txt_casilla_186", "-20");
			return r;
		});
		assertEquals("300.30", ((TextField) d.lookup("#txt_casilla_186")).getText());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("1,801", texto("127"));
		// Salir deshace lo escrito desde que se abrio
		enFx(() -> {
			boton("127").fire();
			escribir(d, "#txt_casilla_183", "9");
			pulsar(d, "Salir");
			return null;
		});
		assertEquals("1,500.40", ((TextField) d.lookup("#txt_casilla_183")).getText());
		assertEquals("1,801", texto("127"));
	}
}
