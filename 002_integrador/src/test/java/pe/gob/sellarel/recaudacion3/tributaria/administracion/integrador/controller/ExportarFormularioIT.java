/*
 * Exports the filled 0621 declaration through the btn_importar button and the native file dialog.
 * Each resulting zip is then opened, and its "contenido.sunat" entry is decrypted with the AES key
 * and IV that EncriptadoAES.getKey returns for the RUC and form code. The first test opens and
 * fills the form, checks that cancelling writes nothing, then checks the file name, user, boxes,
 * total debt, the EXPORTADO state and the cleared form. The second test reuses the form the first
 * one cleared: it picks the period again, adds a manual IVAP prior payment in box 342, and checks
 * that it appears in the exported data.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.Formulario621.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EncriptadoAES;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagosPreviosProperty;

/**
 * Exportar la declaracion llenada a un archivo zip con su contenido cifrado.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExportarFormularioIT {

	@Test
	@Order(1)
	void exportarAUnArchivoCifrado() throws Exception {
		// abrir clears stored data and starts the server, FX and the program before choosing the
		// period.
		abrir("#lblCalMarzo");
		llenarDeclaracion();
		Button exportar = nodo("#btn_importar");
		File carpeta = Files.createTempDirectory("exportar").toFile();
		// The file dialog starts in this temporary folder, so every file it writes can be counted
		// there.
		FuncionesAuxilares.INSTANCIA.URL_CACHE_CHOOSER = carpeta.getAbsolutePath();
		// cancelar el dialogo no exporta ni limpia el formulario
		dialogoArchivo(exportar::fire, null, java.awt.event.KeyEvent.VK_ESCAPE);
		// The folder stays empty and box 007 still holds the period.
		assertEquals(0, carpeta.list().length);
		assertEquals("03/2026", ((TextField) nodo("#txt_casilla_007")).getText());

		// The two-argument overload presses Enter with no path, so the default file name is kept.
		dialogoArchivo(exportar, null);
		mensaje("MENSAJE_EXPORTO_CORRECTAMENTE_FORMULARIO");
		File[] zips = carpeta.listFiles();
		assertEquals(1, zips.length);
		// The name starts with the form code, the RUC and the period written as year then month.
		assertTrue(zips[0].getName().startsWith("0621_" + RUC + "_202603_"));
		JsonObject contenido = contenido(zips[0]);
		assertEquals(RUC, contenido.getAsJsonObject("usuario").get("numRUC").getAsString());
		JsonObject casillas = contenido.getAsJsonObject("data");
		assertEquals("20000", casillas.get("100").getAsString());
		assertEquals("03/2026", casillas.get("7").getAsString());
		// deuda total = 966 (IGV) + 118 (renta)
		assertEquals("1084", casillas.get("totalDeuda").getAsString());
		// A successful export sets the form state to EXPORTADO and empties the period box.
		assertEquals(EstadoDatoFormulario.EXPORTADO, controlador.getDatoFormulario().getInd_estado());
		assertEquals("", ((TextField) nodo("#txt_casilla_007")).getText());
	}

	@Test
	@Order(2)
	@SuppressWarnings("unchecked")
	void exportarLosPagosPreviosDelIvap() throws Exception {
		// The export cleared the form, so the period has to be chosen again through box 007 and
		// the calendar label.
		AmbientePrueba.enFx(() -> {
			clic(nodo("#txt_casilla_007"));
			clic(nodo("#lblCalMarzo"));
			return null;
		});
		esperar("datos del periodo", () -> !nodo("#btn_principal_siguiente1").isDisabled());
		// This follows the same wait and pause that abrir uses after loading a period.
		Thread.sleep(1500);
		// de dolares a soles: los pagos previos quedan vacios
		ComboBox<Object> moneda = nodo("#txt_casilla_886");
		// Each setValue runs in its own FX task, so the switch to the second item is handled
		// before switching back to the first.
		AmbientePrueba.enFx(() -> {
			moneda.setValue(moneda.getItems().get(1));
			return null;
		});
		AmbientePrueba.enFx(() -> {
			moneda.setValue(moneda.getItems().get(0));
			return null;
		});
		// IVAP con un pago previo agregado a mano (casilla 342); la casilla 317 de renta vacia
		AmbientePrueba.enFx(() -> {
			((RadioButton) nodo("#txt_casilla_867_010106")).fire();
			((Button) nodo("#btn_principal_siguiente1")).fire();
			// boton finds the "..." button beside box 342. In its assistant, "Agregar pago" adds
			// row 0, which is filled with an order number and 60; Aceptar then writes the total
			// back into box 342.
			boton("342").fire();
			Parent r = AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_342).getRoot();
			pulsar(r, "Agregar pago");
			PagosPreviosProperty fila = ((TableView<PagosPreviosProperty>) r.lookup("#pagosPreviosTable")).getItems().get(0);
			((TextField) fila.getNumOrden()).setText("712345011");
			fila.getImportePago().setText("60");
			pulsar(r, "Aceptar");
			return null;
		});
		assertEquals("60", ((TextField) nodo("#txt_casilla_342")).getText());
		assertEquals("", ((TextField) nodo("#txt_casilla_317")).getText());

		File carpeta = Files.createTempDirectory("exportar").toFile();
		// Here a path is given, so it is pasted into the dialog's location field with Ctrl+L and
		// Ctrl+V and the file is written as "ivap" in the new folder.
		dialogoArchivo((Button) nodo("#btn_importar"), new File(carpeta, "ivap"));
		esperar("archivo exportado", () -> carpeta.list().length == 1);
		mensaje("MENSAJE_EXPORTO_CORRECTAMENTE_FORMULARIO");
		// pagosPreviosFinal is itself JSON text and is parsed a second time. It maps the tax code,
		// the same suffix as the IVAP radio id, to an array of payments.
		JsonObject pagos = JsonParser.parseString(contenido(carpeta.listFiles()[0]).getAsJsonObject("data").get("pagosPreviosFinal").getAsString())
				.getAsJsonObject();
		assertTrue(pagos.has("010106"), pagos.toString());
		assertEquals(1, pagos.getAsJsonArray("010106").size());
		JsonObject pago = pagos.getAsJsonArray("010106").get(0).getAsJsonObject();
		// The order number is stored as a number, not as the typed text.
		assertEquals(712345011L, pago.get("nOrden").getAsLong());
		assertEquals("60", pago.get("importePago").getAsString());
	}

	/* Contenido del zip exportado: la entrada cifrada con la clave del RUC y del formulario */
	private static JsonObject contenido(File archivo) throws Exception {
		String cifrado;
		try (ZipFile zip = new ZipFile(archivo)) {
			// The entry text is Base64 of the ciphertext.
			cifrado = new String(zip.getInputStream(zip.getEntry("contenido.sunat")).readAllBytes(), StandardCharsets.UTF_8);
		}
		// The RUC must not appear in the stored text.
		assertFalse(cifrado.contains(RUC));
		// clave[0] is the Base64 key and clave[1] the Base64 IV, both used with
		// AES/CBC/PKCS5Padding.
		String[] clave = EncriptadoAES.getKey(RUC, "0621");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(clave[0]), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(clave[1])));
		return JsonParser.parseString(new String(aes.doFinal(Base64.getDecoder().decode(cifrado)), StandardCharsets.UTF_8))
				.getAsJsonObject();
	}
}
