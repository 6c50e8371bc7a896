/*
 * Runs the real launcher shell script in a throwaway directory to check which jar it starts. The
 * script's @version@ placeholder is set to 1.7, an empty lib/javafx-base.jar is created, and a
 * bin/java that only echoes its arguments is placed first on PATH. The process output is therefore
 * the command line the launcher would run. The data folder is passed through INTEGRADOR_OPTS. With
 * downloaded versions 1.6, 1.9 and 1.10 the newest one is picked; with only 1.6 the launcher falls
 * back to its own jar.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/*
 * El lanzador (src/main/scripts) elige la version descargada mas nueva de <datos>/versiones/ solo si
 * es mayor que la propia; un "java" falso muestra lo que ejecutaria.
 */
public class EjecutorTest {

	private static final String EJECUTOR = "recaudacion3-tributaria-integrador-ejecutor-desktop";

	@Test
	public void ejecutaLaVersionMasNuevaSoloSiEsMayorQueLaPropia() throws Exception {
		Path dir = Files.createTempDirectory("ejecutor");
		String script = new String(Files.readAllBytes(new File("src/main/scripts/" + EJECUTOR).toPath()), StandardCharsets.UTF_8);
		Files.write(dir.resolve(EJECUTOR), script.replace("@version@", "1.7").getBytes(StandardCharsets.UTF_8));
		Files.createDirectories(dir.resolve("lib"));
		Files.createFile(dir.resolve("lib/javafx-base.jar"));
		Files.createDirectories(dir.resolve("bin"));
		Files.write(dir.resolve("bin/java"), "#!/bin/sh\necho \"$@\"\n".getBytes(StandardCharsets.UTF_8));
		dir.resolve("bin/java").toFile().setExecutable(true);
		// 1.10 has to win over 1.9, which needs a numeric comparison of the version parts, since
		// as plain text "1.9" sorts after "1.10".
		for (String version : new String[] { "1.6", "1.9", "1.10" }) {
			Files.createDirectories(dir.resolve("datos/versiones/" + version));
			Files.createFile(dir.resolve("datos/versiones/" + version + "/entorno-" + version + ".jar"));
		}
		assertTrue(ejecutar(dir, "datos").contains("-jar " + dir.resolve("datos/versiones/1.10/entorno-1.10.jar") + " 20100066603#PRUEBA01 0"));
		assertTrue(Files.exists(dir.resolve("datos/versiones/1.10/" + EJECUTOR)), "reiniciarSistema halla el lanzador junto al jar");

		// A second data folder that holds only 1.6, which is older than the launcher's own 1.7.
		Files.createDirectories(dir.resolve("otros/versiones/1.6"));
		Files.createFile(dir.resolve("otros/versiones/1.6/entorno-1.6.jar"));
		assertTrue(ejecutar(dir, "otros").contains("-jar " + dir.resolve("recaudacion3-tributaria-integrador-desktop.jar")));
	}

	private static String ejecutar(Path dir, String datos) throws Exception {
		// Standard error is merged into standard output. All output is read before waitFor, so a
		// full pipe cannot block the child process.
		ProcessBuilder pb = new ProcessBuilder("sh", dir.resolve(EJECUTOR).toString(), "20100066603#PRUEBA01", "0").redirectErrorStream(true);
		pb.environment().put("PATH", dir.resolve("bin") + File.pathSeparator + System.getenv("PATH"));
		pb.environment().put("INTEGRADOR_OPTS", "-Dintegrador.datos=" + dir.resolve(datos));
		Process proceso = pb.start();
		String salida = new String(proceso.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		proceso.waitFor();
		return salida;
	}
}
