/*
 * Reads and writes rows of the vector_fiscal_particular table on a connection the caller owns,
 * turning each row into a VectorFiscalParticular. Statements are built by the inherited Sentencias
 * helpers and then run through PreparedStatement. The content column is encrypted with
 * Util.Encriptar before it is written and decrypted with Util.Desencriptar after it is read, and
 * the registration date is kept as DDMMYYYY_SLASH text. Failures during these steps are rethrown
 * as ExceptionBD carrying a getLoggerFallido message, and transaction control stays outside this
 * class.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.VectorFiscalParticular;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.ComparadorWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaSet;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.SentenciaWhere;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.dao.Sentencias;

public class VectorFiscalParticularDAO extends Sentencias<VectorFiscalParticular>{

	private static final Logger LOGGER=Logger.getLogger(VectorFiscalParticularDAO.class);

	/**
	 * Callers share this one instance because the constructor below is private.
	 */
	public static final VectorFiscalParticularDAO INSTANCE = new VectorFiscalParticularDAO();

	private VectorFiscalParticularDAO() {
		super(new VectorFiscalParticular(0));
	}

	/**
	 * Finds the row keyed by num_vec_fis_par and returns it mapped, or null if nothing matches.
	 * The key is turned into SQL text with toString, so a null key throws NullPointerException
	 * inside the try and surfaces as ExceptionBD.
	 */
	@Override
	public VectorFiscalParticular buscarPorId(VectorFiscalParticular vectorFiscalParticular, Connection conexion) throws ExceptionBD {
		try {
			VectorFiscalParticular entidadExistente=null;
			String sentencia=getSentenceSelect("vector_fiscal_particular", SentenciaWhere
					.getNew("num_vec_fis_par", ComparadorWhere.IGUAL, vectorFiscalParticular.getNum_vec_fis_par().toString()));
			try(PreparedStatement ps = conexion.prepareStatement(sentencia);
					ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					// charAt(0) keeps just the first character of ind_estado; an empty or null
					// value throws and is wrapped like any other failure.
					entidadExistente= new VectorFiscalParticular(
						rs.getInt("num_vec_fis_par"),
						Util.Desencriptar(rs.getString("arc_contenido")),
						FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
						rs.getString("ind_estado").charAt(0)
					);
					// The break means only the first row read is returned, even if several share
					// the key.
					break;
				}
			}
			return entidadExistente;
		}catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla ")
					,e);
		}
	}

	/**
	 * Only the three data columns are inserted; num_vec_fis_par is not bound here, and the entity
	 * passed in does not receive a value for it.
	 */
	@Override
	public void insertar(VectorFiscalParticular elemento, Connection conexion) throws ExceptionBD {
		try {
			String sentencia = getSentenceInsert("vector_fiscal_particular", "arc_contenido",
					"fec_registro", "ind_estado");
			try(PreparedStatement ps = conexion.prepareStatement(sentencia)) {
				// Bind positions must stay aligned with the column list passed to
				// getSentenceInsert.
				ps.setString(1, Util.Encriptar(elemento.getArc_contenido()));
				ps.setString(2, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro()));
				// The char flag becomes a one-character string by concatenation, for example 'A'
				// is stored as "A".
				ps.setString(3, elemento.getInd_estado()+"");
				ps.execute();
			}
		}catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Insertando datos en la tabla ")
					 ,e);
		}
	}

	@Override
	public void eliminar(VectorFiscalParticular elemento, Connection conexion) throws ExceptionBD {
	}

	/**
	 * Rewrites arc_contenido, fec_registro and ind_estado for the row with the entity's
	 * num_vec_fis_par. The values are quoted and placed directly in the SET clause, which leaves
	 * the prepared statement with no parameters to set.
	 */
	@Override
	public void actualizar(VectorFiscalParticular elemento, Connection conexion) throws ExceptionBD {
		try {
			String sentencia=getSentenceUpdate("vector_fiscal_particular"
					, new SentenciaSet[] {
						SentenciaSet.getNew("arc_contenido", ComparadorSet.IGUAL,"'"+Util.Encriptar(elemento.getArc_contenido())+"'")
						, SentenciaSet.getNew("fec_registro", ComparadorSet.IGUAL,"'"+FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(elemento.getFec_registro())+"'")
						, SentenciaSet.getNew("ind_estado", ComparadorSet.IGUAL,"\'"+elemento.getInd_estado()+"\'")
					}
					, SentenciaWhere.getNew("num_vec_fis_par", ComparadorWhere.IGUAL, elemento.getNum_vec_fis_par().toString()));
			try(PreparedStatement ps = conexion.prepareStatement(sentencia)){
				ps.execute();
			}
		}catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Actualizando datos en la tabla ")
					,e);
		}
	}

	/**
	 * Builds one entity per row in the order returned by the query, reusing the mapping of
	 * buscarPorId; with no rows the result is an empty list rather than null.
	 */
	@Override
	public List<VectorFiscalParticular> extraerTodo(Connection conexion) throws ExceptionBD {
		try {
			String sentencia= getSentenceSelect("vector_fiscal_particular");
			List<VectorFiscalParticular> listVectores= new ArrayList<>();
			try(PreparedStatement ps= conexion.prepareStatement(sentencia); ResultSet rs = ps.executeQuery()){
				while (rs.next()) {
					listVectores.add(
							new VectorFiscalParticular(
									rs.getInt("num_vec_fis_par"),
									Util.Desencriptar(rs.getString("arc_contenido")),
									FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(rs.getString("fec_registro")),
									rs.getString("ind_estado").charAt(0)
					));
				}
			}
			return listVectores;
		}catch (Exception e) {
			throw new ExceptionBD(getLoggerFallido("Buscando datos en la tabla ")
					,e);
		}
	}

}
