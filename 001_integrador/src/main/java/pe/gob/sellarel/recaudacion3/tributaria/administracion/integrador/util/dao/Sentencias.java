package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao;

import java.sql.Connection;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/**
 * Base de los DAO de la base local: arma el texto SQL de cada sentencia y declara las operaciones
 * que todo DAO implementa. Los "?" que dejan las condiciones y asignaciones sin valor se numeran
 * en el orden en que aparecen: primero los del SET, luego los del WHERE.
 *
 * @param <T> entidad de la tabla
 */
public abstract class Sentencias<T extends Entidad> {

	private static final Logger LOGGER = Logger.getLogger(Sentencias.class);

	/**
	 * Tabla de la entidad de muestra, usada en los mensajes de error.
	 */
	private final String nombreTabla;

	protected Sentencias(T muestra) {
		this.nombreTabla = muestra.getNombreTabla();
	}

	public abstract void insertar(T elemento, Connection conexion) throws ExceptionBD;

	public abstract void actualizar(T elemento, Connection conexion) throws ExceptionBD;

	public abstract void eliminar(T elemento, Connection conexion) throws ExceptionBD;

	public abstract T buscarPorId(T elemento, Connection conexion) throws ExceptionBD;

	public abstract List<T> extraerTodo(Connection conexion) throws ExceptionBD;

	/**
	 * INSERT INTO tabla (c1, c2) VALUES (?, ?)
	 */
	protected String getSentenceInsert(String tabla, String... columnas) {
		StringBuilder valores = new StringBuilder();
		for (int i = 0; i < columnas.length; i++) {
			valores.append(i == 0 ? "?" : ", ?");
		}
		return registrar("INSERT INTO " + tabla + " (" + String.join(", ", columnas) + ") VALUES (" + valores + ")");
	}

	/**
	 * SELECT * FROM tabla [WHERE w1 AND w2 ...]
	 */
	protected String getSentenceSelect(String tabla, SentenciaWhere... condiciones) {
		return registrar("SELECT * FROM " + tabla + getWhere(condiciones));
	}

	/**
	 * SELECT c1, c2 FROM tabla [WHERE w1 AND w2 ...]
	 */
	protected String getSentenceSelect(String tabla, String[] columnas, SentenciaWhere... condiciones) {
		return registrar("SELECT " + String.join(", ", columnas) + " FROM " + tabla + getWhere(condiciones));
	}

	/**
	 * SELECT * FROM tabla [WHERE w] ORDER BY columna orden [LIMIT limite]. La condicion puede ser
	 * null y un limite menor que 1 no limita.
	 */
	protected String getSentenceSelect(String tabla, SentenciaWhere condicion, String columnaOrden, Orden orden, int limite) {
		return registrar("SELECT * FROM " + tabla + (condicion == null ? "" : getWhere(condicion)) + " ORDER BY " + columnaOrden + " "
				+ orden.getSentido() + (limite > 0 ? " LIMIT " + limite : ""));
	}

	/**
	 * UPDATE tabla SET s1, s2 [WHERE w1 AND w2 ...]
	 */
	protected String getSentenceUpdate(String tabla, SentenciaSet[] asignaciones, SentenciaWhere... condiciones) {
		StringBuilder set = new StringBuilder();
		for (SentenciaSet asignacion : asignaciones) {
			set.append(set.length() == 0 ? "" : ", ").append(asignacion.getAsignacion());
		}
		return registrar("UPDATE " + tabla + " SET " + set + getWhere(condiciones));
	}

	/**
	 * DELETE FROM tabla [WHERE w1 AND w2 ...]
	 */
	protected String getSentenceDelete(String tabla, SentenciaWhere... condiciones) {
		return registrar("DELETE FROM " + tabla + getWhere(condiciones));
	}

	/**
	 * COUNT(*) AS alias
	 */
	protected String getCount(String alias) {
		return "COUNT(*) AS " + alias;
	}

	/**
	 * Mensaje de la falla seguido del nombre de la tabla.
	 */
	protected String getLoggerFallido(String mensaje) {
		return mensaje + nombreTabla;
	}

	private String getWhere(SentenciaWhere... condiciones) {
		StringBuilder where = new StringBuilder();
		for (SentenciaWhere condicion : condiciones) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(condicion.getCondicion());
		}
		return where.toString();
	}

	private String registrar(String sentencia) {
		if (FuncionesGenerales.isDebug) {
			LOGGER.debug(sentencia);
		}
		return sentencia;
	}
}
