/*
 * UI tests of the cell assistants of form 0621. All tests run on one form opened once in
 * @BeforeAll. They have no fixed order, so each test writes the cells it relies on. Each test
 * opens an assistant with its button through boton, types through escribir, presses buttons by
 * their text with pulsar, and reads results from the dialog root given by dialogo and from the
 * form cells through texto. Amounts keep their decimals inside an assistant, while the form's
 * amount cells show rounded integers with a thousands separator, so most checks look at both.
 * Import files are written into one shared temporary folder by archivo.
 */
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionesProperty;

/**
 * Trabajos de los asistentes de casillas del formulario 0621 (periodo 03/2026 del contribuyente de
 * prueba, MYPE tributario e IGV), abiertos con sus botones como los abre el usuario.
 */
class AsistentesCasillasIT {

	/**
	 * Opens the form through lblCalMarzo and passes step 1 once. Every test then works on this
	 * open form.
	 */
	@BeforeAll
	static void abrirFormulario() throws Exception {
		abrir("#lblCalMarzo");
		enFx(() -> {
			((Button) nodo("#btn_principal_siguiente1")).fire();
			return null;
		});
	}

	/**
	 * Tests keep using a root after reopening its assistant, relying on getInterfaz handing back
	 * the same root.
	 */
	static Parent dialogo(RutasFormulario ruta) {
		return AppScreen.getInterfaz(ruta).getRoot();
	}

	/**
	 * Reads the form's own cell, with its integer formatting, for example "1,251".
	 */
	static String texto(String casilla) {
		return ((TextField) nodo("#txt_casilla_" + casilla)).getText();
	}

	@Test
	void casilla102SumaDescuentosYNoPasaDeLasVentas() throws Exception {
		Parent d = enFx(() -> {
			((TextField) nodo("#txt_casilla_100")).setText("5000");
			boton("102").fire();
			Parent r = dialogo(RutasFormulario.PATH_CASILLA_102);
			// importes con decimales y totales grandes: la suma exacta, sin colas ni exponente
			escribir(r, "#txt_casilla_200", "0.1");
			escribir(r, "#txt_casilla_202", "0.2");
			escribir(r, "#txt_casilla_201", "12000000");
			return r;
		});
		assertEquals("0.3", ((TextField) d.lookup("#txt_casilla_102_d")).getText());
		assertEquals("12000000", ((TextField) d.lookup("#txt_casilla_103_d")).getText());
		enFx(() -> {
			// 200 and 202 add into 102_d (1000 + 250.50 = 1250.50). 201 and 203 add into 103_d
			// (180 + 45.09 = 225.09).
			escribir(d, "#txt_casilla_200", "1000");
			escribir(d, "#txt_casilla_202", "250.50");
			escribir(d, "#txt_casilla_201", "180");
			escribir(d, "#txt_casilla_203", "45.09");
			return null;
		});
		assertEquals("1250.50", ((TextField) d.lookup("#txt_casilla_102_d")).getText());
		assertEquals("225.09", ((TextField) d.lookup("#txt_casilla_103_d")).getText());
		// descuentos mayores que las ventas (casilla 100): el asistente no se cierra ni copia
		enFx(() -> {
			// 4000 in 204 pushes the discounts above the 5000 in cell 100, so the dialog stays
			// open and cell 102 stays empty.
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
		// 1250.50 is rounded to 1,251 and 225.09 to 225 when copied into the form.
		assertEquals("225", texto("103"));
		assertFalse(emergenteAbierto());
		// cerrado el asistente, el formulario vuelve a calcular 101 y 103 (18 %) desde sus casillas
		enFx(() -> {
			// With 100 at 6000 and 102 at 1000, the form gives 101 = 6000 × 0.18 = 1080 and 103 =
			// 1000 × 0.18 = 180. Separators are removed before comparing.
			escribir(raiz, "#txt_casilla_100", "6000");
			escribir(raiz, "#txt_casilla_102", "1000");
			return null;
		});
		assertEquals("1080", enFx(() -> texto("101")).replace(",", ""));
		assertEquals("180", enFx(() -> texto("103")).replace(",", ""));
	}

	@Test
	void casilla127SumaExportacionesYRedondea() throws Exception {
		Parent d = enFx(() -> {
			boton("127").fire();
			Parent r = dialogo(RutasFormulario.PATH_CASILLA_127);
			// 1500.40 + 300.30 = 1800.70, which the form cell shows rounded as 1,801.
			escribir(r, "#txt_casilla_183", "1500.40");
			escribir(r, "#txt_casilla_186", "300.30");
			// un importe negativo no se acepta: vuelve el anterior
			escribir(r, "#txt_casilla_186", "-20");
			return r;
		});
		// The rejected -20 leaves the previous 300.30 in place.
		assertEquals("300.30", ((TextField) d.lookup("#txt_casilla_186")).getText());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("1,801", texto("127"));
		// Salir deshace lo escrito desde que se abrio
		enFx(() -> {
			// Reopening reuses d. Salir discards the 9 and restores 1,500.40, now shown with a
			// separator, and cell 127 keeps 1,801.
			boton("127").fire();
			escribir(d, "#txt_casilla_183", "9");
			pulsar(d, "Salir");
			return null;
		});
		assertEquals("1,500.40", ((TextField) d.lookup("#txt_casilla_183")).getText());
		assertEquals("1,801", texto("127"));
	}

	/**
	 * Files go into one temporary folder, created on first use and shared by all tests. Writing
	 * the same name again replaces the file's lines.
	 */
	static File archivo(String nombre, String... filas) throws Exception {
		if (carpeta == null) {
			carpeta = Files.createTempDirectory("arch").toFile();
		}
		File f = new File(carpeta, nombre);
		Files.write(f.toPath(), List.of(filas));
		return f;
	}

	static File carpeta;

	@Test
	void casilla171PercepcionesManualYPorArchivos() throws Exception {
		Parent d = enFx(() -> {
			boton("171").fire();
			return dialogo(RutasFormulario.PATH_CASILLA_171);
		});
		// el importe del agente llega con los datos del periodo; el usuario lo cambia a mano
		assertEquals("350", ((TextField) d.lookup("#txt_casilla_684")).getText());
		// 684 starts at 350 from the period data. Typing 420.60 gives 421 in cell 171.
		enFx(() -> {
			escribir(d, "#txt_casilla_684", "420.60");
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("421", texto("171"));

		// archivos de percepciones no declaradas (P) y consignadas en el comprobante (PI)
		String base = "0621" + RUC + "202603";
		// The first two rows are the same perception (00000123 and 123) on two payment vouchers,
		// so its 120.50 counts once. The third row adds 80.00.
		File p = archivo(base + "P.txt", "20512345678|0001|00000123|15/03/2026|120.50|01|F001|00004567|15/03/2026|6025.00|",
				"20512345678|0001|123|15/03/2026|120.50|01|F001|00004568|16/03/2026|900|",
				"20512345678|E001|124|20/03/2026|80.00|01|F001|4569|20/03/2026|4000|");
		// The PI file adds 35.20 more.
		File pi = archivo(base + "PI.txt", "20587654321|01|F002|00000999|10/03/2026|35.20|");
		// Its name carries a period other than the form's, so it is refused by its name.
		File malo = archivo(base.replace("202603", "202602") + "P.txt", "20512345678|0001|1|15/02/2026|1|01|F001|1|15/02/2026|1|");
		Parent a = enFx(() -> {
			boton("171").fire();
			pulsar(d, "Importar archivo");
			return dialogo(RutasFormulario.PATH_CASILLA_685);
		});
		Button examinar = (Button) a.lookup("#btnExaminar");
		dialogoArchivo(examinar, p);
		// All three P rows load and none is rejected, the repeated perception included.
		assertEquals("3", ((Label) a.lookup("#lblRegistCargados")).getText());
		assertEquals("0", ((Label) a.lookup("#lblRegistRechazados")).getText());
		dialogoArchivo(examinar, pi);
		// un archivo de otro periodo no se lee
		dialogoArchivo(examinar, malo);
		mensaje("MENSAJE_NOMBRE_ARCHIVO_INCORRECTO");
		enFx(() -> {
			pulsar(a, "Guardar");
			return null;
		});
		// 120.50 una vez por comprobante de percepcion + 80 + 35.20 = 235.70
		assertEquals("236", ((TextField) d.lookup("#txt_casilla_685")).getText());
		// Importing files clears the manual agent amount to 0. Cell 685 holds 120.50 + 80 + 35.20
		// = 235.70, shown as 236.
		assertEquals("0", ((TextField) d.lookup("#txt_casilla_684")).getText());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("236", texto("171"));
		// Modificar (684): el importe del agente queda en cero y bloqueado
		enFx(() -> {
			// Modificar opens the 684 dialog. Accepting it leaves 684 at zero and disabled.
			boton("171").fire();
			pulsar(d, "Modificar");
			pulsar(dialogo(RutasFormulario.PATH_CASILLA_684), "Aceptar");
			return null;
		});
		assertTrue(d.lookup("#txt_casilla_684").isDisabled());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
	}

	@Test
	void casilla179RetencionesManualYPorArchivo() throws Exception {
		Parent d = enFx(() -> {
			boton("179").fire();
			return dialogo(RutasFormulario.PATH_CASILLA_179);
		});
		// 686 arrives as 180 from the period data, and 95.4 is shown as 95.
		assertEquals("180", ((TextField) d.lookup("#txt_casilla_686")).getText());
		enFx(() -> {
			escribir(d, "#txt_casilla_686", "95.4");
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("95", texto("179"));

		String nombre = "0621" + RUC + "202603R.txt";
		// fila1 and fila2 repeat retention 0001-321, with and without leading zeros, on two
		// vouchers, so its 60.00 counts once.
		String fila1 = "20545678901|0001|00000321|05/03/2026|60.00|01|F001|00001001|04/03/2026|2000.00|";
		String fila2 = "20545678901|0001|321|05/03/2026|60.00|01|F001|00001002|04/03/2026|1500|";
		Parent a = enFx(() -> {
			boton("179").fire();
			pulsar(d, "Importar archivo");
			return dialogo(RutasFormulario.PATH_CASILLA_687);
		});
		Button examinar = (Button) a.lookup("#btnExaminarR");
		// un importe con coma: la fila se rechaza y no se puede guardar
		dialogoArchivo(examinar, archivo(nombre, fila1, fila2, "20545678901|R001|400|25/03/2026|45,50|01|F003|77|24/03/2026|1516.67|"));
		// The comma in "45,50" rejects that row and keeps saving disabled.
		assertEquals("1", ((Label) a.lookup("#lblRegistRechazadosR")).getText());
		assertTrue(a.lookup("#btnGuardarRetenciones").isDisabled());
		// The same file name is rewritten with "45.50", and all three rows load.
		dialogoArchivo(examinar, archivo(nombre, fila1, fila2, "20545678901|R001|400|25/03/2026|45.50|01|F003|77|24/03/2026|1516.67|"));
		assertEquals("3", ((Label) a.lookup("#lblRegistCargadosR")).getText());
		enFx(() -> {
			pulsar(a, "Guardar");
			return null;
		});
		// 60 una vez por comprobante de retencion + 45.50 = 105.50
		assertEquals("106", ((TextField) d.lookup("#txt_casilla_687")).getText());
		// 60 + 45.50 = 105.50, shown as 106, and the manual 686 drops to 0.
		assertEquals("0", ((TextField) d.lookup("#txt_casilla_686")).getText());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("106", texto("179"));
		enFx(() -> {
			boton("179").fire();
			// As with 684, accepting the 686 dialog leaves 686 disabled.
			pulsar(d, "Modificar");
			pulsar(dialogo(RutasFormulario.PATH_CASILLA_686), "Aceptar");
			return null;
		});
		assertTrue(d.lookup("#txt_casilla_686").isDisabled());
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
	}

	@Test
	void casilla173CoeficienteConElAsistente() throws Exception {
		Parent d = enFx(() -> {
			((RadioButton) nodo("#txt_casilla_866_si")).fire();
			String[][] valores = { { "100", "5000" }, { "160", "1000" }, { "102", "400" }, { "162", "100" }, { "105", "2000" },
					{ "106", "500" } };
			for (String[] v : valores) {
				((TextField) nodo("#txt_casilla_" + v[0])).setText(v[1]);
			}
			boton("173").fire();
			return dialogo(RutasFormulario.PATH_CASILLA_173_ASISTENTE);
		});
		// los meses anteriores con ventas llegan con los coeficientes del periodo (stand-in)
		assertEquals("50320", ((TextField) d.lookup("#txt_vg_10")).getText());
		// gravadas 5000 + 1000 - (400 + 100) = 5500, meses 146430; (5500 + 500 + 146430) / (152430 + 2000)
		assertEquals("0.9870", ((TextField) d.lookup("#txtCoeficiente")).getText());
		// 152430 / 154430 ≈ 0.98705, shown with four decimals as 0.9870. Cell 173 already holds it
		// before Aceptar.
		assertEquals("0.9870", texto("173"));
		enFx(() -> {
			// vg_1 3000 and exp_2 700 raise the numerator, while vn_1 2000 is added only to the
			// denominator.
			escribir(d, "#txt_vn_1", "2000");
			escribir(d, "#txt_vg_1", "3000");
			escribir(d, "#txt_exp_2", "700");
			// un importe negativo no entra
			escribir(d, "#txt_vn_2", "-300");
			// tampoco una letra en una celda vacia, y lo que se siga tecleando no la trae de vuelta
			escribir(d, "#txt_exp_1", "a");
			escribir(d, "#txt_exp_1", "ab");
			return null;
		});
		// The refused negative and letters both leave the cell reading 0.
		assertEquals("0", ((TextField) d.lookup("#txt_vn_2")).getText());
		assertEquals("0", ((TextField) d.lookup("#txt_exp_1")).getText());
		// Accepting gives 156130 / 160130 ≈ 0.97502, which four decimals make 0.9750.
		enFx(() -> {
			pulsar(d, "Aceptar");
			return null;
		});
		// (152430 + 3000 + 700) / (156130 + 2000 + 2000)
		assertEquals("0.9750", texto("173"));
		assertFalse(emergenteAbierto());
	}

	/**
	 * The cast is needed because lookup returns a Node. Each row exposes its controls through
	 * getters.
	 */
	@SuppressWarnings("unchecked")
	static List<PagosPreviosProperty> filas(Parent d) {
		return ((TableView<PagosPreviosProperty>) d.lookup("#pagosPreviosTable")).getItems();
	}

	@Test
	void pagosPreviosDeIgvRentaEIvap() throws Exception {
		// The 185 dialog opens with the two earlier IGV payments of the period, both selected.
		Parent d = enFx(() -> {
			boton("185").fire();
			return dialogo(RutasFormulario.PATH_CASILLA_185);
		});
		// los dos pagos del IGV del periodo que tiene el stand-in, marcados
		assertEquals(2, filas(d).size());
		// The new row gets form 1662 and 150.5 but keeps a zero order number. Aceptar therefore
		// shows MENSAJE_NUMERO_ORDEN_CERO, and the dialog stays open.
		enFx(() -> {
			pulsar(d, "Agregar pago");
			PagosPreviosProperty nueva = filas(d).get(2);
			((javafx.scene.control.ComboBox<String>) nueva.getFormulario()).setValue("1662");
			nueva.getImportePago().setText("150.5");
			// numero de orden en cero: no se acepta
			pulsar(d, "Aceptar");
			return null;
		});
		mensaje("MENSAJE_NUMERO_ORDEN_CERO");
		assertTrue(emergenteAbierto());
		enFx(() -> {
			((TextField) filas(d).get(2).getNumOrden()).setText("712345010");
			// Unselecting the 230 payment leaves 500 + 150.50 = 650.50, shown as 651.
			filas(d).get(1).getSeleccion().setSelected(false);
			pulsar(d, "Aceptar");
			return null;
		});
		// 500 + 150.50 (el de 230 se desmarco)
		assertEquals("651", texto("185"));
		assertFalse(emergenteAbierto());

		enFx(() -> {
			// Cell 317 opens the same dialog d, now with one row for tax code 031201.
			boton("317").fire();
			return null;
		});
		assertEquals(1, filas(d).size());
		assertEquals("031201", filas(d).get(0).getCodTribu());
		// Accepting 317 unchanged gives 90. 342 starts empty, so its added row is index 0 and
		// carries the 60.
		enFx(() -> {
			pulsar(d, "Aceptar");
			boton("342").fire();
			pulsar(d, "Agregar pago");
			((TextField) filas(d).get(0).getNumOrden()).setText("712345011");
			filas(d).get(0).getImportePago().setText("60");
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("90", texto("317"));
		assertEquals("60", texto("342"));
		// al volver a abrir la casilla 185 se ven los pagos como se dejaron
		enFx(() -> {
			// Reopening 185 brings back three rows with the unselection kept, as they were left
			// rather than as first loaded.
			boton("185").fire();
			return null;
		});
		assertEquals(3, filas(d).size());
		assertFalse(filas(d).get(1).getSeleccion().isSelected());
		enFx(() -> {
			pulsar(d, "Salir");
			return null;
		});
	}

	/* el calculo y sus casos limite se prueban en CoeficienteRenta380Test */
	@Test
	void casilla380CoeficienteDeRenta() throws Exception {
		enFx(() -> {
			boton("380").fire();
			Parent d = dialogo(RutasFormulario.PATH_CASILLA_380);
			// 8736 / 582400 = 0.015 exactly, shown with four decimals as 0.0150.
			escribir(d, "#txt_casilla_891", "8736");
			escribir(d, "#txt_casilla_892", "582400");
			pulsar(d, "Aceptar");
			return null;
		});
		assertEquals("0.0150", texto("380"));
		assertFalse(emergenteAbierto());
	}

	@Test
	void ingresosNetosDelEjercicio() throws Exception {
		Parent d = enFx(() -> {
			// The ingresos netos view opens from a click on label_301, not from a button.
			clic(nodo("#label_301"));
			return dialogo(RutasFormulario.PATH_VISTA_INGRESOS_NETOS);
		});
		@SuppressWarnings("unchecked")
		List<IngresoNetoProperty> filas = ((TableView<IngresoNetoProperty>) d.lookup("#tablaIngresosNetos")).getItems();
		assertEquals(2, filas.size());
		assertEquals("202601", filas.get(0).getPeriodo());
		// The total label shows 99730.0, with one decimal, unlike the integer form cells.
		assertEquals("99730.0", ((Label) d.lookup("#lblTotal")).getText());
		enFx(() -> {
			pulsar(d, "Cerrar");
			return null;
		});
		assertFalse(emergenteAbierto());
	}

	@Test
	void archivoDePercepcionesConFilasErradas() throws Exception {
		String base = "0621" + RUC + "202603";
		// Rows 1 to 8 each break one rule, named by the expected message. Row 9 is valid. Row 10
		// repeats row 9 with zero-padded numbers, and row 11 repeats its perception number with
		// amount 12.
		String[][] filas = {
				{ "30512345678|0001|1|15/03/2026|10|01|F001|1|15/03/2026|100|", "MENSAJE_ERROR_RUC_INVALIDO" },
				{ RUC + "|0001|2|15/03/2026|10|01|F001|2|15/03/2026|100|", "MENSAJE_ERROR_RUC_IGUAL" },
				{ "20512345678|E001|3|15/03/2009|10|01|F001|3|15/03/2009|100|", "MENSAJE_ERROR_SERIE_PERCEPCION_INVALIDA" },
				{ "20512345678|0001|4|15/04/2026|10|01|F001|4|15/03/2026|100|", "MENSAJE_ERROR_MES_PERCEPCION_MAYOR_PERIODO" },
				{ "20512345678|0001|5|15/03/2026|10,50|01|F001|5|15/03/2026|100|", "MENSAJE_ERROR_CARACTERES_PERCEPCION_INVALIDO" },
				{ "20512345678|0001|6|15/03/2026|0.00|01|F001|6|15/03/2026|100|", "MENSAJE_ERROR_IMPORTE_PERCEPCION_INVALIDO" },
				{ "20512345678|0001|7|15/03/2026|10|03|F001|7|15/03/2026|100|", "MENSAJE_ERROR_NO_EXISTE_TIPO_DOCUMENTO" },
				{ "20512345678|0001|8|31/02/2026|10|01|F001|8|15/03/2026|100|", "MENSAJE_ERROR_FECHA_EMISION_PERCEPCION_INVALIDA" },
				{ "20512345678|0001|9|15/03/2026|10|01|F001|9|15/03/2026|100|", null },
				{ "20512345678|0001|00000009|15/03/2026|10|01|F001|09|15/03/2026|100|", "MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO" },
				{ "20512345678|0001|9|15/03/2026|12|01|F001|10|15/03/2026|100|",
						"MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO_MONTO_O_FECHA_DIFERENTE_PERCEPCION" } };
		Parent d = dialogo(RutasFormulario.PATH_CASILLA_171);
		Parent a = enFx(() -> {
			boton("171").fire();
			pulsar(d, "Importar archivo");
			return dialogo(RutasFormulario.PATH_CASILLA_685);
		});
		Button examinar = (Button) a.lookup("#btnExaminar");
		// Rows are written in array order, so array index i is file row i + 1.
		dialogoArchivo(examinar, archivo(base + "P.txt", java.util.Arrays.stream(filas).map(f -> f[0]).toArray(String[]::new)));
		@SuppressWarnings("unchecked")
		List<PercepcionesProperty> errores = ((TableView<PercepcionesProperty>) a.lookup("#percepcionesTable")).getItems();
		// Errors are matched by their 1-based row, and each row must yield exactly its one message
		// or none.
		for (int i = 0; i < filas.length; i++) {
			String fila = String.valueOf(i + 1);
			List<String> detalle = errores.stream().filter(e -> e.getFila().equals(fila)).map(PercepcionesProperty::getDetalle)
					.collect(java.util.stream.Collectors.toList());
			assertEquals(filas[i][1] == null ? List.of() : List.of(AppScreen.getTextoBundle(filas[i][1])), detalle, "fila " + fila);
		}
		// Ten of the eleven rows are rejected, and saving stays disabled.
		assertEquals("10", ((Label) a.lookup("#lblRegistRechazados")).getText());
		assertTrue(a.lookup("#btnGuardarPercepciones").isDisabled());
		// una fila sin el separador final: no se revisa nada mas del archivo
		dialogoArchivo(examinar, archivo(base + "PI.txt", "20587654321|01|F002|1|10/03/2026|35.20|", "20587654321|01|F002|2|10/03/2026|35.20"));
		// The first error listed belongs to row 2, the row without the separator.
		assertEquals("2", errores.get(0).getFila());
		assertEquals(AppScreen.getTextoBundle("MENSAJE_ERROR_ARCHIVO_SIN_PALOTE_FINAL"), errores.get(0).getDetalle());
		enFx(() -> {
			pulsar(a, "Cancelar");
			pulsar(d, "Salir");
			return null;
		});
	}
}
