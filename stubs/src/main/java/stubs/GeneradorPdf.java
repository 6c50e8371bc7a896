/*
 * STAND-IN (reemplazo de prueba): reemplaza el generador de reportes PDF (constancias y vista
 * preliminar) del servidor de la administracion tributaria. Arma los PDF con pdfbox a partir de los
 * datos recibidos o guardados por este stand-in.
 */
package stubs;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.edit.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

/**
 * Documento PDF de texto: titulo, pares dato/valor y filas de tabla, en paginas A4.
 */
final class GeneradorPdf {

	private static final Logger LOGGER = Logger.getLogger(GeneradorPdf.class);

	private static final float MARGEN = 50;
	private static final float ALTO_LINEA = 14;

	/** Lineas ya compuestas: fuente, tamano, columnas (texto, x). */
	private final List<Object[]> lineas = new ArrayList<>();

	GeneradorPdf titulo(String texto) {
		lineas.add(new Object[] { PDType1Font.HELVETICA_BOLD, 14f, new String[] { texto }, new float[] { 0 } });
		return espacio();
	}

	GeneradorPdf seccion(String texto) {
		espacio();
		lineas.add(new Object[] { PDType1Font.HELVETICA_BOLD, 11f, new String[] { texto }, new float[] { 0 } });
		return this;
	}

	GeneradorPdf dato(String etiqueta, String valor) {
		lineas.add(new Object[] { PDType1Font.HELVETICA, 10f, new String[] { etiqueta + ":", valor == null ? "" : valor },
				new float[] { 0, 190 } });
		return this;
	}

	/**
	 * Fila de tabla; posiciones en puntos desde el margen izquierdo.
	 */
	GeneradorPdf fila(boolean cabecera, float[] posiciones, String... columnas) {
		lineas.add(new Object[] { cabecera ? PDType1Font.HELVETICA_BOLD : PDType1Font.HELVETICA, 9f, columnas, posiciones });
		return this;
	}

	GeneradorPdf espacio() {
		lineas.add(null);
		return this;
	}

	byte[] generar() {
		try (PDDocument documento = new PDDocument(); ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
			PDPageContentStream contenido = null;
			float y = 0;
			for (Object[] linea : lineas) {
				if (contenido == null || y < MARGEN) {
					if (contenido != null) {
						contenido.close();
					}
					PDPage pagina = new PDPage(PDPage.PAGE_SIZE_A4);
					documento.addPage(pagina);
					contenido = new PDPageContentStream(documento, pagina);
					y = pagina.getMediaBox().getHeight() - MARGEN;
				}
				if (linea != null) {
					String[] columnas = (String[]) linea[2];
					float[] posiciones = (float[]) linea[3];
					for (int i = 0; i < columnas.length && i < posiciones.length; i++) {
						contenido.beginText();
						contenido.setFont((PDFont) linea[0], (Float) linea[1]);
						contenido.moveTextPositionByAmount(MARGEN + posiciones[i], y);
						contenido.drawString(columnas[i] == null ? "" : columnas[i]);
						contenido.endText();
					}
				}
				y -= ALTO_LINEA;
			}
			if (contenido != null) {
				contenido.close();
			}
			documento.save(salida);
			return salida.toByteArray();
		} catch (Exception e) {
			LOGGER.error("No se pudo generar el PDF", e);
			throw new ServidorStub.ErrorServicio(500, "No se pudo generar el PDF: " + e.getMessage());
		}
	}

	/**
	 * Imagen PNG en blanco con el texto centrado en negro, partido en lineas por palabras.
	 */
	static byte[] imagenConTexto(String texto, int ancho, int alto) {
		BufferedImage imagen = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);
		Graphics2D grafico = imagen.createGraphics();
		grafico.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		grafico.setColor(Color.WHITE);
		grafico.fillRect(0, 0, ancho, alto);
		grafico.setColor(Color.GRAY);
		grafico.drawRect(0, 0, ancho - 1, alto - 1);
		grafico.setColor(Color.BLACK);
		grafico.setFont(new Font(Font.SANS_SERIF, Font.BOLD, alto / 5));
		FontMetrics medidas = grafico.getFontMetrics();
		List<String> lineas = new ArrayList<>();
		String linea = "";
		for (String palabra : texto.trim().split("\\s+")) {
			if (!linea.isEmpty() && medidas.stringWidth(linea + " " + palabra) > ancho - 8) {
				lineas.add(linea);
				linea = palabra;
			} else {
				linea = linea.isEmpty() ? palabra : linea + " " + palabra;
			}
		}
		lineas.add(linea);
		int y = (alto - lineas.size() * medidas.getHeight()) / 2 + medidas.getAscent();
		for (String fila : lineas) {
			grafico.drawString(fila, (ancho - medidas.stringWidth(fila)) / 2, y);
			y += medidas.getHeight();
		}
		grafico.dispose();
		try (ByteArrayOutputStream salida = new ByteArrayOutputStream()) {
			ImageIO.write(imagen, "png", salida);
			return salida.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
