package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.log4j.Logger;

/**
 * Empaqueta archivos en un zip: cada archivo va como una entrada con su propio nombre.
 */
public final class EmpaquetadorZip {

    private static final Logger LOGGER = Logger.getLogger(EmpaquetadorZip.class);

    private EmpaquetadorZip() {
    }

    /**
     * Crea (o reemplaza) el zip con los archivos dados, en ese orden.
     *
     * @param zip      archivo zip de destino
     * @param archivos archivos a empaquetar
     */
    public static void packZip(File zip, List<File> archivos) throws IOException {
        try (ZipOutputStream salida = new ZipOutputStream(new FileOutputStream(zip))) {
            final byte[] buffer = new byte[1024];
            for (File archivo : archivos) {
                salida.putNextEntry(new ZipEntry(archivo.getName()));
                try (InputStream entrada = new FileInputStream(archivo)) {
                    int count;
                    while ((count = entrada.read(buffer)) > 0) {
                        salida.write(buffer, 0, count);
                    }
                }
                salida.closeEntry();
            }
        }
        LOGGER.info("ZIP GENERADO: " + zip.getAbsolutePath());
    }
}
