/*
 * Drives the 0621 form through the Formulario621 helpers. The form is opened and filled once for
 * the class, then two ordered tests share the resulting screens and tray data. The first test adds
 * the declaration to the tray, checks the stored row and its payment slips, and checks that a
 * second add is refused. The second test starts from the post-add view that the first test left
 * open, opens the preview, and exports it to a PDF through the native file dialog.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba.enFx;
import static pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.Formulario621.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;

/**
 * La declaracion de 03/2026 llenada y agregada a la bandeja, la pantalla que sigue al agregado y la
 * vista preliminar con su PDF.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BandejaPreliminarIT {

	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir("#lblCalMarzo");
		llenarDeclaracion();
	}

	@Test
	@Order(1)
	void agregarALaBandeja() throws Exception {
		enFx(() -> {
			((Button) nodo("#btn_principal_agregar6")).fire();
			return null;
		});
		// The tray is read only after both the post-add view is registered and the popup is
		// visible, so the stored row is already written when the DAO is queried.
		esperar("pantalla de agregado", () -> AppScreen.existeInterface(RutasFormulario.PATH_VISTA_POST_AGREGADO)
				&& emergenteAbierto());
		List<Bandeja> bandeja = controlador.getBandejaDAO().extraerTodoBandeja();
		assertEquals(1, bandeja.size());
		// una boleta por tributo con deuda: IGV 966 (2160 - 350 - 180 - 730 + 66 de interes) y renta 118
		FormularioBodyAux contenido = Constantes.MANEJADOR_JSON.fromJson(bandeja.get(0).getArc_contenido(), FormularioBodyAux.class);
		// The amounts come back as strings in slip order, IGV first and then renta.
		assertEquals(List.of("966", "118"),
				contenido.getBoletas().stream().map(b -> b.getBoletaBody().getMtoPag()).collect(Collectors.toList()));
		// el mismo periodo otra vez: no se agrega
		enFx(() -> {
			((Button) nodo("#btn_principal_agregar6")).fire();
			return null;
		});
		// mensaje waits for the duplicate-period text and closes the dialog with Aceptar.
		mensaje("MENSAJE_PERIODO_TRIBUTARIO_DUPLICADO");
		assertEquals(1, controlador.getBandejaDAO().extraerTodoBandeja().size());
	}

	@Test
	@Order(2)
	void vistaPreliminarYSuPdf() throws Exception {
		Parent post = AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_POST_AGREGADO).getRoot();
		enFx(() -> {
			((Button) post.lookup("#btnVerPreliminar")).fire();
			return null;
		});
		// el contenido de la vista esta en un ScrollPane: se ve despues de mostrarse
		esperar("vista preliminar", () -> AppScreen.existeInterface(RutasFormulario.PATH_VISTA_PRELIMINAR)
				&& AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getRoot().lookup("#form188") != null);
		Parent vista = AppScreen.getInterfaz(RutasFormulario.PATH_VISTA_PRELIMINAR).getRoot();
		assertEquals(RUC, ((Label) vista.lookup("#ruc")).getText());
		assertEquals("03/2026", ((Label) vista.lookup("#periodo")).getText());
		assertEquals("20000.00", ((Label) vista.lookup("#form100")).getText());
		assertEquals("966.00", ((Label) vista.lookup("#form188")).getText());
		// Because the chooser cache points at a new empty temporary folder, the dialog opens
		// there; with a null file no path is pasted and Enter accepts the default name.
		File carpeta = Files.createTempDirectory("pdf").toFile();
		FuncionesAuxilares.INSTANCIA.URL_CACHE_CHOOSER = carpeta.getAbsolutePath();
		dialogoArchivo(() -> clic(vista.lookup("#lblExportar")), null, java.awt.event.KeyEvent.VK_ENTER);
		// The wait requires exactly one file of non-zero length, because the PDF may still be
		// written after the dialog closes.
		esperar("PDF", () -> carpeta.listFiles().length == 1 && carpeta.listFiles()[0].length() > 0);
		// A PDF file begins with the "%PDF" header.
		assertTrue(new String(Files.readAllBytes(carpeta.listFiles()[0].toPath())).startsWith("%PDF"));
	}
}
