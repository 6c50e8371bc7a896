package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/*
 * J19 y J20: copia de seguridad de las dos bases en un archivo y su restauracion, que rechaza la
 * copia de otro RUC.
 */
public class CopiaSeguridadTest {

	@Test
	public void copiaVaciaRestauraYRechazaOtroRuc() throws Exception {
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		ControladorCargando cargando = AmbientePrueba.enFx(ControllerFactory::getControladorCargando);
		iniciarSesion("20100066603", "PRUEBA01", "clave123");

		IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();
		datos.agregarDatoFormulario(new DatoFormulario(null, "{\"100\":\"1500\"}", EstadoDatoFormulario.PAGADO, new Date(), "1.0", 1, "2026-10", new Date()));
		datos.agregarDatoFormulario(new DatoFormulario(null, "{\"100\":\"800\"}", EstadoDatoFormulario.AGREGADO, new Date(), "1.0", 1, "2026-11", new Date()));
		Connection publica = ManejadorConexion.getInstance().getConexion(ParamConfig.class);
		ParamConfigDAO.INSTANCE.insertar(new ParamConfig(7, "{\"igv\":\"18\"}", new Date(), '1'), publica);

		File copia = File.createTempFile("integrador", ".sqlite");
		copia.deleteOnExit();
		Constantes.setArchivoTemporalPrincipal(copia.getAbsolutePath());
		FuncionesAuxilares.INSTANCIA.guardarBackup();

		// como FuncionesAuxilares.restaurarBackup: las bases vuelven a las iniciales, en el mismo archivo
		sobreescribir("/bdinicial/usuario.sqlite", Util.getRutaBD_Usuario("20100066603"));
		sobreescribir("/bdinicial/integrador.sqlite", Util.getRutaBD_Publica());
		assertNull(datos.extraerTodoDatoFormulario());
		assertNull(ParamConfigDAO.INSTANCE.extraerTodo(publica));

		InstanceTables.restaurarBackup(copia, cargando);
		List<String> contenidos = datos.extraerTodoDatoFormulario().stream().map(DatoFormulario::getArc_contenido).sorted().collect(Collectors.toList());
		assertEquals(List.of("{\"100\":\"1500\"}", "{\"100\":\"800\"}"), contenidos);
		assertEquals("{\"igv\":\"18\"}", ParamConfigDAO.INSTANCE.extraerTodo(publica).get(0).getArc_contenido());
		assertEquals(1, PersistenciaFactory.crearAutenticadorDAO().extraerTodosAutenticador().size());

		iniciarSesion("10457812341", "PRUEBA02", "clave456");
		sobreescribir("/bdinicial/usuario.sqlite", Util.getRutaBD_Usuario("10457812341"));
		sobreescribir("/bdinicial/integrador.sqlite", Util.getRutaBD_Publica());
		ExceptionBD rechazo = assertThrows(ExceptionBD.class, () -> InstanceTables.restaurarBackup(copia, cargando));
		assertTrue(rechazo.getMessage().contains("ERROR_RUC_DIFERENTE"));
		assertEquals(MensajeInformacion.BACKUP_RESTAURAR_USUARIOS_DIFERENTES.getDescripcion(), cargando.getMensajeCancelado());
		assertNull(datos.extraerTodoDatoFormulario());
	}

	private static void iniciarSesion(String ruc, String usuario, String clave) throws Exception {
		assertTrue(SesionPrueba.iniciarSesion(ruc, usuario, clave));
		assertEquals(ruc, VariablesGlobales.getDatosUsuario().getRUC());
	}

	private static void sobreescribir(String inicial, String ruta) throws Exception {
		try (InputStream entrada = CopiaSeguridadTest.class.getResourceAsStream(inicial); OutputStream salida = new FileOutputStream(ruta)) {
			entrada.transferTo(salida);
		}
	}
}
