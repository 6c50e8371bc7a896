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

import javafx.scene.control.Button;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EncriptadoAES;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;

/**
 * Exportar la declaracion llenada a un archivo zip con su contenido cifrado.
 */
class ExportarFormularioIT {

	@Test
	void exportarAUnArchivoCifrado() throws Exception {
		abrir("#lblCalMarzo");
		llenarDeclaracion();
		Button exportar = nodo("#btn_importar");
		File carpeta = Files.createTempDirectory("exportar").toFile();
		FuncionesAuxilares.INSTANCIA.URL_CACHE_CHOOSER = carpeta.getAbsolutePath();
		// cancelar el dialogo no exporta ni limpia el formulario
		dialogoArchivo(exportar::fire, null, java.awt.event.KeyEvent.VK_ESCAPE);
		assertEquals(0, carpeta.list().length);
		assertEquals("03/2026", ((TextField) nodo("#txt_casilla_007")).getText());

		dialogoArchivo(exportar, null);
		mensaje("MENSAJE_EXPORTO_CORRECTAMENTE_FORMULARIO");
		File[] zips = carpeta.listFiles();
		assertEquals(1, zips.length);
		assertTrue(zips[0].getName().startsWith("0621_" + RUC + "_202603_"));
		String cifrado;
		try (ZipFile zip = new ZipFile(zips[0])) {
			cifrado = new String(zip.getInputStream(zip.getEntry("contenido.sunat")).readAllBytes(), StandardCharsets.UTF_8);
		}
		assertFalse(cifrado.contains(RUC));
		String[] clave = EncriptadoAES.getKey(RUC, "0621");
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(clave[0]), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(clave[1])));
		JsonObject contenido = JsonParser.parseString(new String(aes.doFinal(Base64.getDecoder().decode(cifrado)), StandardCharsets.UTF_8))
				.getAsJsonObject();
		assertEquals(RUC, contenido.getAsJsonObject("usuario").get("numRUC").getAsString());
		JsonObject casillas = contenido.getAsJsonObject("data");
		assertEquals("20000", casillas.get("100").getAsString());
		assertEquals("03/2026", casillas.get("7").getAsString());
		// deuda total = 966 (IGV) + 118 (renta)
		assertEquals("1084", casillas.get("totalDeuda").getAsString());
		assertEquals(EstadoDatoFormulario.EXPORTADO, controlador.getDatoFormulario().getInd_estado());
		assertEquals("", ((TextField) nodo("#txt_casilla_007")).getText());
	}
}
