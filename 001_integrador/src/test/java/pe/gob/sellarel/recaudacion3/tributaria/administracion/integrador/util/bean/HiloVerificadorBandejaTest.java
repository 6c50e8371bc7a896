/*
 * Starts the tray-checking thread through FuncionesAuxilares under HILO_VERIFICADOR_BANDEJA, the
 * same way the main controller does, and watches the main window's tray container and labels. A
 * tray row written before the thread starts must be removed. After that, two new rows must appear
 * with the right count and total. Switching the connection state in VariablesGlobales to
 * disconnected must empty the view, and switching back must refill it. Rows are written through
 * the same DAOs the thread reads, and the thread is stopped in finally so it does not keep running
 * after the test.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;

import org.junit.jupiter.api.Test;

import javafx.scene.Parent;
import javafx.scene.control.Label;
import javafx.scene.layout.VBox;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.AmbientePrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.SesionPrueba;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;

/*
 * El hilo que revisa la bandeja. Al iniciar borra lo que quedo de una sesion anterior; en linea
 * muestra cada elemento nuevo con su total; sin conexion la vacia.
 */
public class HiloVerificadorBandejaTest {

	/**
	 * DAO instances are created per test instance from the persistence factory.
	 */
	private final IBandejaDAO bandejas = PersistenciaFactory.creaBandejaDAO();
	private final IDatoFormularioDAO datos = PersistenciaFactory.crearDatoFormularioDAO();

	@Test
	public void bandejaSeLlenaEnLineaYSeVaciaSinConexion() throws Exception {
		Parent principal = SesionPrueba.iniciar().getScene().getRoot();
		VBox contenedor = (VBox) principal.lookup("#contenedorBandeja");
		Label total = (Label) principal.lookup("#lblTotalElementos");
		// This row exists before the thread starts, so it plays the part of a leftover from an
		// earlier session.
		agregar("2026-08", "400");

		// como ControladorPrincipal.iniciarPrincipal
		FuncionesAuxilares.INSTANCIA.iniciarHiloSistema(ClaveHilos.HILO_VERIFICADOR_BANDEJA, new ContenedorHilo(HiloVerificadorBandeja.getINSTANCIA()));
		try {
			// extraerTodoBandeja returns null once the tray is empty; the linked form row survives
			// with state AGREGADO, although agregar wrote it as EDITANDO.
			assertTrue(AmbientePrueba.esperar(() -> sinBandeja(), 10000));
			assertEquals(EstadoDatoFormulario.AGREGADO, datos.extraerTodoDatoFormulario().get(0).getInd_estado());

			agregar("2026-10", "1500");
			agregar("2026-11", "270");
			// Two rows in the container show as "4 item(s)" in the count label, so the label does
			// not simply count the children.
			assertTrue(AmbientePrueba.esperar(() -> contenedor.getChildren().size() == 2 && "4 item(s)".equals(total.getText()), 10000));
			// The amounts 1500 and 270 add up to 1770, shown with the currency symbol and a
			// thousands separator.
			assertEquals("S/. 1,770", ((Label) principal.lookup("#lblBandejaTotal")).getText());

			// While disconnected the view and label drop to zero; reconnecting brings the same two
			// rows back.
			VariablesGlobales.setEstadoConexion(EstadoConexionServicios.DESCONECTADO_SERVICIO);
			assertTrue(AmbientePrueba.esperar(() -> contenedor.getChildren().isEmpty() && "0 item(s)".equals(total.getText()), 10000));
			VariablesGlobales.setEstadoConexion(EstadoConexionServicios.CONECTADO_SERVICIO);
			assertTrue(AmbientePrueba.esperar(() -> contenedor.getChildren().size() == 2, 10000));
		} finally {
			// The thread is stopped even when an assertion fails, so it cannot keep polling shared
			// state during later tests.
			FuncionesAuxilares.INSTANCIA.detenerHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
		}
	}

	/* Un formulario puesto en la bandeja, como lo deja el formulario al pulsar Aceptar */
	private void agregar(String periodo, String monto) throws Exception {
		// The form row is inserted first, and its number is taken as the highest
		// num_dat_formulario, which assumes numbers grow with each insert.
		datos.agregarDatoFormulario(new DatoFormulario(null, "{\"txt_casilla_100\":\"" + monto + "\"}", EstadoDatoFormulario.EDITANDO, new Date(), "1.0", 1, periodo, new Date()));
		int numero = datos.extraerTodoDatoFormulario().stream().mapToInt(DatoFormulario::getNum_dat_formulario).max().getAsInt();
		// The tray JSON repeats the amount in the boleta, the form body and the form body's
		// boletas, and sets perTri to the period with its hyphen removed.
		String contenido = "{\"simboloMoneda\":\"S/.\",\"nombreMoneda\":\"SOLES\",\"nombreFormulario\":\"0621 IGV - RENTA MENSUAL\","
				+ "\"boletas\":[{\"tributoNombre\":\"IGV\",\"tributoCodigo\":\"010101\",\"boletaBody\":{\"codFor\":\"1662\",\"mtoPag\":\"" + monto + "\"}}],"
				+ "\"formularioBody\":{\"numIdReporte\":1,\"codFor\":\"0621\",\"perTri\":\"" + periodo.replace("-", "") + "\",\"mtoPag\":" + monto
				+ ",\"boletas\":[{\"codFor\":\"1662\",\"mtoPag\":\"" + monto + "\"}]}}";
		bandejas.agregarBandeja(new Bandeja(null, contenido, numero, new Date(), EstadoBandeja.AGREGADO));
	}

	private boolean sinBandeja() {
		try {
			// Any exception counts as not yet empty, so polling retries instead of failing.
			return bandejas.extraerTodoBandeja(null) == null;
		} catch (Exception e) {
			return false;
		}
	}
}
