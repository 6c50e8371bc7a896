package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador;

import javafx.stage.Stage;
import javafx.stage.StageStyle;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.UsuarioBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoConexionServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DialogoCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/*
 * Sesion de prueba con el stand-in y ventana principal, como la arman IntegradorDesktopApp.start,
 * ControladorLogin.operacionesConConexion y ControladorLogin.mostrarScene.
 */
public final class SesionPrueba {

	private SesionPrueba() {
	}

	/* Inicio de sesion con el stand-in; deja al contribuyente en VariablesGlobales */
	public static boolean iniciarSesion(String ruc, String usuario, String clave) throws Exception {
		UsuarioBean bean = new UsuarioBean();
		bean.setNumRUC(ruc);
		bean.setUsuarioSOL(usuario);
		VariablesGlobales.setEstadoConexion(EstadoConexionServicios.CONECTADO_SERVICIO);
		return FuncionesAuxilares.INSTANCIA.inicioSessionConConexion(new WSUsuario(Util.getHash(clave), bean));
	}

	/* Sesion del primer contribuyente de prueba y ventana principal mostrada */
	public static Stage iniciar() throws Exception {
		AmbientePrueba.limpiarDatos();
		AmbientePrueba.iniciarServidor();
		AmbientePrueba.iniciarFx();
		FuncionesAuxilares fa = FuncionesAuxilares.INSTANCIA;
		FuncionesGenerales.IMPLEMENTACION = fa;
		fa.versionSistema = "v" + FuncionesGenerales.version;
		fa.CONS_INTEGRADOR_PRINCIPAL = new IntegradorDesktopApp();
		fa.CONS_DIALOGO_CARGANDO = new DialogoCargando();
		if (!iniciarSesion("20100066603", "PRUEBA01", "clave123")) {
			throw new IllegalStateException("el stand-in no acepto la sesion");
		}
		return AmbientePrueba.enFx(() -> {
			Stage principal = new Stage();
			fa.CONS_INTEGRADOR_PRINCIPAL.setEscenario_principal(principal);
			principal.initStyle(StageStyle.UNDECORATED);
			principal.setScene(fa.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getScene());
			principal.show();
			return principal;
		});
	}
}
