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
import java.util.List;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;

/*
 * Reglas en las que descansan los DAO: el SQL que arma Sentencias y el cifrado de arc_contenido.
 */
public class SentenciasTest {

	/* Un DAO minimo para llegar a los metodos protegidos */
	private static class Armador extends Sentencias<ParamConfig> {
		Armador() {
			super(new ParamConfig(0));
		}
		public void insertar(ParamConfig e, Connection c) {}
		public void actualizar(ParamConfig e, Connection c) {}
		public void eliminar(ParamConfig e, Connection c) {}
		public ParamConfig buscarPorId(ParamConfig e, Connection c) { return null; }
		public List<ParamConfig> extraerTodo(Connection c) { return null; }
	}

	@Test
	public void condicionSinValorDejaParametroYConValorLoEscribe() {
		Armador a = new Armador();
		assertEquals("SELECT * FROM bandeja WHERE ind_estado = ? AND num_bandeja > 5",
				a.getSentenceSelect("bandeja", SentenciaWhere.getNew("ind_estado", ComparadorWhere.IGUAL), SentenciaWhere.getNew("num_bandeja", ComparadorWhere.MAYOR, "5")));
		assertEquals("UPDATE paramconfig SET ind_estado = ?, arc_contenido = 'x' WHERE num_paramconfig <> ?",
				a.getSentenceUpdate("paramconfig", new SentenciaSet[] { SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL), SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL, "'x'") },
						SentenciaWhere.getNew("num_paramconfig", ComparadorWhere.DIFERENTE)));
		assertEquals("SELECT * FROM bandeja", a.getSentenceSelect("bandeja"));
		assertEquals("SELECT * FROM dato_formulario ORDER BY per_tributario DESC", a.getSentenceSelect("dato_formulario", null, "per_tributario", Orden.DESCENDENTE, 0));
		assertEquals("SELECT * FROM dato_formulario WHERE ind_estado = ? ORDER BY num_dat_formulario DESC LIMIT 1",
				a.getSentenceSelect("dato_formulario", SentenciaWhere.getNew("ind_estado", ComparadorWhere.IGUAL), "num_dat_formulario", Orden.DESCENDENTE, 1));
		assertEquals("INSERT INTO paramconfig (num_paramconfig, arc_contenido) VALUES (?, ?)", a.getSentenceInsert("paramconfig", "num_paramconfig", "arc_contenido"));
		assertEquals("DELETE FROM bandeja WHERE num_bandeja = ?", a.getSentenceDelete("bandeja", SentenciaWhere.getNew("num_bandeja", ComparadorWhere.IGUAL)));
	}

	@Test
	public void filaCifradaIdaYVueltaPorElDao() throws Exception {
		File base = File.createTempFile("publica", ".sqlite");
		base.deleteOnExit();
		try (InputStream inicial = SentenciasTest.class.getResourceAsStream("/bdinicial/integrador.sqlite")) {
			Files.copy(inicial, base.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		try (Connection conexion = DriverManager.getConnection("jdbc:sqlite:" + base.getAbsolutePath())) {
			ParamConfigDAO dao = ParamConfigDAO.INSTANCE;
			dao.insertar(new ParamConfig(3, "{\"igv\":\"18\"}", new Date(), '1'), conexion);
			dao.insertar(new ParamConfig(4, "{\"uit\":\"5150\"}", new Date(), '1'), conexion);
			try (ResultSet crudo = conexion.createStatement().executeQuery("SELECT arc_contenido FROM paramconfig WHERE num_paramconfig = 3")) {
				crudo.next();
				assertFalse(crudo.getString(1).contains("igv"));
			}
			// actualizar escribe el texto cifrado entre comillas dentro de la sentencia
			dao.actualizar(new ParamConfig(3, "{\"igv\":\"16\"}", new Date(), '0'), conexion);
			ParamConfig leida = dao.buscarPorId(new ParamConfig(3), conexion);
			assertEquals("{\"igv\":\"16\"}", leida.getArc_contenido());
			assertEquals('0', leida.getInd_estado());
			assertEquals("{\"uit\":\"5150\"}", dao.buscarPorId(new ParamConfig(4), conexion).getArc_contenido());
		}
	}
}
