/*
 * Runs the installer's main against the real /Applications folder, with a minimal app bundle
 * placed beside the compiled classes. It then checks that the bundle's Info.plist was copied, and
 * removes everything the test created afterwards.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/*
 * El instalador copia SetAutMiDe.app, que esta junto a su jar (aqui junto a target/classes), a /Applications/
 */
public class EjecutableInstaladorSunatAppTest {

	@Test
	public void copiaLaAplicacionAApplications() throws Exception {
		// The code source location is the classes directory, so its parent is where the bundle is
		// placed.
		File clases = new File(EjecutableInstaladorSunatApp.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Path app = clases.getParentFile().toPath().resolve("SetAutMiDe.app");
		Files.createDirectories(app.resolve("Contents"));
		Files.write(app.resolve("Contents/Info.plist"), "<plist/>".getBytes());
		Path aplicaciones = Paths.get("/Applications");
		// Remembered so that the folder is deleted afterwards only if this test created it.
		boolean existiaCarpeta = Files.isDirectory(aplicaciones);
		Files.createDirectories(aplicaciones);
		Path copia = aplicaciones.resolve("SetAutMiDe.app");
		try {
			EjecutableInstaladorSunatApp.main(new String[0]);
			assertTrue(Files.isRegularFile(copia.resolve("Contents/Info.plist")));
		} finally {
			borrar(copia);
			borrar(app);
			if (!existiaCarpeta) {
				Files.deleteIfExists(aplicaciones);
			}
		}
	}

	private static void borrar(Path ruta) throws Exception {
		if (Files.exists(ruta)) {
			try (Stream<Path> s = Files.walk(ruta)) {
				// Reverse path order visits children before their parents, so each directory is
				// already empty when it is deleted.
				s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
	}
}
