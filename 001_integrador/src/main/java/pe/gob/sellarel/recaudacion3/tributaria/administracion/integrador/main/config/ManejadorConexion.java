package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Autenticador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.CalendarioFechaVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.ParametroUsuario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Entidad;

/**
 * Entrega la conexion SQLite de cada entidad. Las tablas propias del contribuyente viven en una
 * base por RUC (Util.getRutaBD_Usuario); las demas en la base publica (Util.getRutaBD_Publica).
 * Si el archivo aun no existe se crea copiando la base inicial de /bdinicial. Cada archivo tiene
 * una sola conexion abierta, que se reutiliza y que quien la pide nunca cierra.
 */
public final class ManejadorConexion {

	private static final Logger LOGGER = Logger.getLogger(ManejadorConexion.class);

	private static final ManejadorConexion INSTANCIA = new ManejadorConexion();

	/**
	 * Bases iniciales incluidas en el programa.
	 */
	private static final String BD_INICIAL_PUBLICA = "/bdinicial/integrador.sqlite";
	private static final String BD_INICIAL_USUARIO = "/bdinicial/usuario.sqlite";

	/**
	 * Entidades guardadas en la base del contribuyente.
	 */
	private static final Set<Class<? extends Entidad>> ENTIDADES_USUARIO = new HashSet<>(Arrays.asList(
			Autenticador.class, Bandeja.class, DatoFormulario.class, ParametroUsuario.class,
			VectorFiscalParticular.class, CalendarioFechaVencimientoEspecial.class));

	/**
	 * Conexion abierta por ruta de archivo.
	 */
	private final Map<String, Connection> conexiones = new HashMap<>();

	/**
	 * Ultimo RUC recibido; sirve antes de que haya usuario en sesion.
	 */
	private String ruc;

	private ManejadorConexion() {
	}

	public static ManejadorConexion getInstance() {
		return INSTANCIA;
	}

	/**
	 * Conexion de la entidad; para las tablas del contribuyente usa el RUC del usuario en sesion o,
	 * si aun no hay sesion, el ultimo RUC recibido.
	 */
	public synchronized Connection getConexion(Class<? extends Entidad> entidad) throws ExceptionArchivos, ExceptionBD {
		if (!ENTIDADES_USUARIO.contains(entidad)) {
			return abrir(Util.getRutaBD_Publica(), BD_INICIAL_PUBLICA);
		}
		String rucActual = null;
		WSUsuario usuario = VariablesGlobales.getDatosUsuario();
		if (usuario != null) {
			rucActual = usuario.getRUC();
		}
		if (rucActual == null) {
			rucActual = ruc;
		}
		if (rucActual == null) {
			throw new ExceptionBD("No hay contribuyente para la tabla " + entidad.getSimpleName(), null);
		}
		return abrir(Util.getRutaBD_Usuario(rucActual), BD_INICIAL_USUARIO);
	}

	/**
	 * Conexion de la entidad para el RUC dado, que queda recordado.
	 */
	public synchronized Connection getConexion(Class<? extends Entidad> entidad, String ruc) throws ExceptionArchivos, ExceptionBD {
		if (!ENTIDADES_USUARIO.contains(entidad)) {
			return abrir(Util.getRutaBD_Publica(), BD_INICIAL_PUBLICA);
		}
		this.ruc = ruc;
		return abrir(Util.getRutaBD_Usuario(ruc), BD_INICIAL_USUARIO);
	}

	/**
	 * Conexion nueva a un archivo SQLite externo (copia de seguridad). Devuelve null si el archivo
	 * no existe. Quien la pide la cierra.
	 */
	public Connection getConexionExterna(File archivo) throws ExceptionBD {
		if (archivo == null || !archivo.isFile()) {
			LOGGER.error("No existe el archivo de base de datos: " + archivo);
			return null;
		}
		try {
			return DriverManager.getConnection("jdbc:sqlite:" + archivo.getAbsolutePath());
		} catch (SQLException e) {
			throw new ExceptionBD("No se pudo conectar con " + archivo.getAbsolutePath(), e);
		}
	}

	private Connection abrir(String ruta, String bdInicial) throws ExceptionArchivos, ExceptionBD {
		try {
			Connection conexion = conexiones.get(ruta);
			if (conexion != null && !conexion.isClosed()) {
				return conexion;
			}
			File archivo = new File(ruta);
			if (!archivo.isFile() || archivo.length() == 0) {
				crearDesdeInicial(archivo, bdInicial);
			}
			conexion = DriverManager.getConnection("jdbc:sqlite:" + archivo.getAbsolutePath());
			conexiones.put(ruta, conexion);
			return conexion;
		} catch (SQLException e) {
			throw new ExceptionBD("No se pudo conectar con " + ruta, e);
		}
	}

	private void crearDesdeInicial(File archivo, String bdInicial) throws ExceptionArchivos {
		try (InputStream inicial = ManejadorConexion.class.getResourceAsStream(bdInicial)) {
			if (inicial == null) {
				throw new ExceptionArchivos("No se encontro la base inicial " + bdInicial, null);
			}
			File carpeta = archivo.getAbsoluteFile().getParentFile();
			if (carpeta != null) {
				Files.createDirectories(carpeta.toPath());
			}
			Files.copy(inicial, archivo.toPath(), StandardCopyOption.REPLACE_EXISTING);
			LOGGER.info("Base de datos creada: " + archivo.getAbsolutePath());
		} catch (IOException e) {
			throw new ExceptionArchivos("No se pudo crear la base " + archivo.getAbsolutePath(), e);
		}
	}
}
