/*
 * Tests backup and restore of the public database and the per-user database, driven through shared
 * global state. SesionPrueba sets the current session, Constantes holds the temporary file paths,
 * FuncionesAuxilares.guardarBackup writes a backup, and InstanceTables.restaurarBackup reads one
 * back. The single test first saves a backup under one RUC's session. It then switches to a second
 * RUC, fills both databases, backs them up, resets them and restores them. Finally it checks that
 * the first backup is refused and that cancelling brings back the databases saved in temporary
 * files. The steps must run in this order because each one changes the session or the temporary
 * paths the next one reads.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.SesionPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.ParamConfigDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DialogoCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/*
 * Copia de seguridad de las dos bases en un archivo y su restauracion, que rechaza la
 * copia de otro RUC y deja las bases como estaban.
 */
public class CopiaSeguridadTest {

	@Test
	public void copiaVaciaRestauraYRechazaOtroRuc() throws Exception {
		// Data is cleared and the server and JavaFX are started before any login, and the loading
		// controller is fetched on the FX thread through enFx because restaurarBackup reports its
		// progress to it.
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		FuncionesAuxilares.INSTANCIA.CONS_DIALOGO_CARGANDO = new DialogoCargando();
		ControladorCargando cargando = AmbientePrueba.enFx(ControllerFactory::getControladorCargando);
		iniciarSesion("10457812341", "PRUEBA02", "clave456");
		// This backup holds the other RUC's data and is kept only for the rejection check at the
		// end.
		File otroRuc = copiar();

		iniciarSesion("20100066603", "PRUEBA01", "clave123");
		IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();
		// Two rows with different contents and states, so the restore check can compare both
		// contents.
		datos.agregarDatoFormulario(new DatoFormulario(null, "{\"100\":\"1500\"}", EstadoDatoFormulario.PAGADO, new Date(), "1.0", 1, "2026-10", new Date()));
		datos.agregarDatoFormulario(new DatoFormulario(null, "{\"100\":\"800\"}", EstadoDatoFormulario.AGREGADO, new Date(), "1.0", 1, "2026-11", new Date()));
		Connection publica = ManejadorConexion.getInstance().getConexion(ParamConfig.class);
		// The row goes through the same public connection that the later reads use.
		ParamConfigDAO.INSTANCE.insertar(new ParamConfig(7, "{\"igv\":\"18\"}", new Date(), '1'), publica);
		File copia = copiar();

		// After the reset both reads return null rather than an empty list, which proves the data
		// is gone before the restore brings it back.
		vaciar();
		assertNull(datos.extraerTodoDatoFormulario());
		assertNull(ParamConfigDAO.INSTANCE.extraerTodo(publica));
		InstanceTables.restaurarBackup(copia, cargando);
		// The rows are sorted because the test does not rely on row order after a restore; as
		// strings "{"100":"1500"}" comes before "{"100":"800"}" because '1' < '8'.
		List<String> contenidos = datos.extraerTodoDatoFormulario().stream().map(DatoFormulario::getArc_contenido).sorted().collect(Collectors.toList());
		assertEquals(List.of("{\"100\":\"1500\"}", "{\"100\":\"800\"}"), contenidos);
		assertEquals("{\"igv\":\"18\"}", ParamConfigDAO.INSTANCE.extraerTodo(publica).get(0).getArc_contenido());
		// The restored user database must hold exactly one authenticator row.
		assertEquals(1, PersistenciaFactory.crearAutenticadorDAO().extraerTodosAutenticador().size());

		// la copia del otro RUC se rechaza y, como en FuncionesAuxilares.restaurarCopiaSeguridad, se
		// vuelve a las bases guardadas antes de empezar
		File temporalPublica = File.createTempFile("integrador_tmp_publica", ".sqlite");
		// The current databases are copied to fresh temporary files and registered as the
		// principal and secondary temporary files, which the cancellation at the end is expected
		// to restore from.
		File temporalUsuario = File.createTempFile("integrador_tmp_usuario", ".sqlite");
		Files.copy(Paths.get(Util.getRutaBD_Publica()), temporalPublica.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(Paths.get(Util.getRutaBD_Usuario("20100066603")), temporalUsuario.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Constantes.setArchivoTemporalPrincipal(temporalPublica.getAbsolutePath());
		Constantes.setArchivoTemporalSecundario(temporalUsuario.getAbsolutePath());
		// The databases are reset again, so the counts after cancelling show that the data came
		// from the temporary copies and not from a refused restore that changed nothing.
		vaciar();
		// A refusal surfaces as ExceptionBD with ERROR_RUC_DIFERENTE in its message, and the
		// controller also records the matching cancel message.
		ExceptionBD rechazo = assertThrows(ExceptionBD.class, () -> InstanceTables.restaurarBackup(otroRuc, cargando));
		assertTrue(rechazo.getMessage().contains("ERROR_RUC_DIFERENTE"));
		assertEquals(MensajeInformacion.BACKUP_RESTAURAR_USUARIOS_DIFERENTES.getDescripcion(), cargando.getMensajeCancelado());
		// Cancellation runs on the FX thread and receives false as its argument.
		AmbientePrueba.enFx(() -> { FuncionesAuxilares.INSTANCIA.cancelar_RestauracionBackup(false); return null; });
		assertEquals(2, datos.extraerTodoDatoFormulario().size());
		assertEquals("{\"igv\":\"18\"}", ParamConfigDAO.INSTANCE.extraerTodo(publica).get(0).getArc_contenido());
		// Both temporary files must have been deleted by the cancellation.
		assertFalse(temporalPublica.exists() || temporalUsuario.exists());
	}

	/* FuncionesAuxilares.guardarBackup en el archivo que el usuario eligio */
	private static File copiar() throws Exception {
		// The new file becomes the principal temporary path, so guardarBackup writes into it; this
		// overwrites whatever path was set before, which is why the restore setup later sets the
		// path again.
		File copia = File.createTempFile("integrador", ".sqlite");
		copia.deleteOnExit();
		Constantes.setArchivoTemporalPrincipal(copia.getAbsolutePath());
		FuncionesAuxilares.INSTANCIA.guardarBackup();
		return copia;
	}

	/* Como FuncionesAuxilares.restaurarBackup: las bases vuelven a las iniciales, en el mismo archivo */
	private static void vaciar() throws Exception {
		// Both files are overwritten in place with the bundled initial databases; the user path
		// comes from the current session's RUC, so this resets whichever user is logged in.
		sobreescribir("/bdinicial/usuario.sqlite", Util.getRutaBD_Usuario(VariablesGlobales.getDatosUsuario().getRUC()));
		sobreescribir("/bdinicial/integrador.sqlite", Util.getRutaBD_Publica());
	}

	private static void iniciarSesion(String ruc, String usuario, String clave) throws Exception {
		// The test fails at once if login fails, and the check confirms that the global session
		// now holds the expected RUC.
		assertTrue(SesionPrueba.iniciarSesion(ruc, usuario, clave));
		assertEquals(ruc, VariablesGlobales.getDatosUsuario().getRUC());
	}

	private static void sobreescribir(String inicial, String ruta) throws Exception {
		// If the resource is missing, getResourceAsStream returns null and transferTo throws;
		// FileOutputStream truncates the target file before the copy.
		try (InputStream entrada = CopiaSeguridadTest.class.getResourceAsStream(inicial); OutputStream salida = new FileOutputStream(ruta)) {
			entrada.transferTo(salida);
		}
	}
}
