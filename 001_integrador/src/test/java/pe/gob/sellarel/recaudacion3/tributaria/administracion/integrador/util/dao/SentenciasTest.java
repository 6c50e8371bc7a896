/*
 * Copies the bundled initial public database to a temporary file and runs ParamConfigDAO over a
 * direct SQLite JDBC connection. The test checks that arc_contenido is stored encrypted in the
 * table and decrypted again on insert, update and lookup. A second row checks that updating one id
 * leaves the other row unchanged.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.Date;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;

/*
 * Reglas en las que descansan los DAO: el SQL que arma Sentencias y el cifrado de arc_contenido,
 * en una fila que va y vuelve por un DAO.
 */
public class SentenciasTest {

	@Test
	public void filaCifradaIdaYVueltaPorElDao() throws Exception {
		File base = File.createTempFile("publica", ".sqlite");
		base.deleteOnExit();
		// The test works on a fresh copy of the bundled database, so it never touches the
		// program's own database files.
		try (InputStream inicial = SentenciasTest.class.getResourceAsStream("/bdinicial/integrador.sqlite")) {
			Files.copy(inicial, base.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (Connection conexion = DriverManager.getConnection("jdbc:sqlite:" + base.getAbsolutePath())) {
			ParamConfigDAO dao = ParamConfigDAO.INSTANCE;
			dao.insertar(new ParamConfig(3, "{\"igv\":\"18\"}", new Date(), '1'), conexion);
			dao.insertar(new ParamConfig(4, "{\"uit\":\"5150\"}", new Date(), '1'), conexion);
			// The raw read bypasses the DAO; the stored text must not contain the plain key "igv".
			try (ResultSet crudo = conexion.createStatement().executeQuery("SELECT arc_contenido FROM paramconfig WHERE num_paramconfig = 3")) {
				crudo.next();
				assertFalse(crudo.getString(1).contains("igv"));
			}
			// actualizar escribe el texto cifrado entre comillas dentro de la sentencia
			dao.actualizar(new ParamConfig(3, "{\"igv\":\"16\"}", new Date(), '0'), conexion);
			ParamConfig leida = dao.buscarPorId(new ParamConfig(3), conexion);
			assertEquals("{\"igv\":\"16\"}", leida.getArc_contenido());
			assertEquals('0', leida.getInd_estado());
			// Row 4 keeps its original content, so the update reached only id 3.
			assertEquals("{\"uit\":\"5150\"}", dao.buscarPorId(new ParamConfig(4), conexion).getArc_contenido());
		}
	}
}
