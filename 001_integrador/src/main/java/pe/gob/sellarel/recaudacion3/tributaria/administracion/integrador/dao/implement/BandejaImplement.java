/*
 * Reads and writes the tray (Bandeja) table through the BandejaDAO and DatoFormularioDAO
 * singletons. Some methods accept a caller's connection, where null means fetch one from
 * ManejadorConexion for Bandeja; the rest always fetch their own. removerBandejaYDatoFormulario
 * empties the tray: it deletes each row and writes a state to the linked DatoFormulario. When it
 * is given an operation number, it also writes that number into the form's JSON content. It then
 * calls cambiarEstadoEditando with the same state. existeBandejaPeriodo parses each row's JSON
 * content to find a tax period. ExceptionArchivos and ExceptionBD are rethrown wrapped in
 * ExceptionBD.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.BandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.jpa.DatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.config.ManejadorConexion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionArchivos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;

public class BandejaImplement implements IBandejaDAO, Serializable {

	private final BandejaDAO bandejaDAO = BandejaDAO.INSTANCE;
	private final DatoFormularioDAO datoFormularioDAO = DatoFormularioDAO.INSTANCE;
	/**
	 * JSON key under which removerBandejaYDatoFormulario stores the operation number inside a
	 * form's arc_contenido.
	 */
	public static final String NOMBRE_NUMERO_OPERACION_SUNAT = "numeroOperacionSUNAT";
	public static final String NOMBRE_NUMERO_ORDEN_SUNAT = "numeroOrdenSUNAT";

	@Override
	public void agregarBandeja(Bandeja bandeja, Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		try {

			// funcionBD is the caller's connection when one is given, otherwise a new one from
			// ManejadorConexion.
			Connection funcionBD = null;
			if (conexion == null) {
				funcionBD = ManejadorConexion.getInstance().getConexion(
						Bandeja.class);
			} else {
				funcionBD = conexion;
			}
			bandejaDAO.insertar(bandeja, funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public Bandeja extraerBandejaPorDatoFormulario(DatoFormulario datoFormulario)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			// This and the following single-argument methods take no connection and always fetch
			// their own.
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			return bandejaDAO.getBandejaByDatoFormulario(datoFormulario,
					funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void actualizarBandeja(Bandeja bandeja_nueva) throws ExceptionBD,
			ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			bandejaDAO.actualizar(bandeja_nueva, funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void cambiarEstadoBandeja(Bandeja bandeja) throws ExceptionBD,
			ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			bandejaDAO.changeEstadoBandeja(bandeja, funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void removerBandeja(Bandeja bandeja) throws ExceptionBD,
			ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			bandejaDAO.eliminar(bandeja, funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public List<Bandeja> buscarPorIdMayor(Bandeja bandeja) throws ExceptionBD,
			ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			return bandejaDAO.findBandejasHighertoId(bandeja, funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public List<Bandeja> extraerTodoBandeja(Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			Connection funcionBD = null;
			if (conexion == null) {
				funcionBD = ManejadorConexion.getInstance().getConexion(
						Bandeja.class);
			} else {
				funcionBD = conexion;
			}
			return bandejaDAO.extraerTodo(funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public boolean cantidadRegistrosNoSuperada(int maxElementos)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			return bandejaDAO.cantidadRegistrosNoSuperada(maxElementos,
					funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void removerBandejaYDatoFormulario() throws ExceptionBD,
			ExceptionSinPermiso {
		// Resets tray forms to AGREGADO; the null operation number means only the state is written
		// and the JSON content is left alone.
		removerBandejaYDatoFormulario(EstadoDatoFormulario.AGREGADO, null);
	}

	@Override
	public void removerBandejaYDatoFormulario(EstadoDatoFormulario estado,
			String numeroOperacionSUNAT) throws ExceptionBD,
			ExceptionSinPermiso {
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			// When the list is null the loop is skipped, but cambiarEstadoEditando below still
			// runs.
			List<Bandeja> listaBandeja = bandejaDAO.extraerTodo(funcionBD);
			if (listaBandeja != null) {
				for (Bandeja band : listaBandeja) {
					// Each row is deleted first, then the form it points to through
					// num_dat_formulario is updated.
					bandejaDAO.eliminar(band, funcionBD);
					// The form object carries only its id and the new state, which is all
					// changeEstadoDatoFormulario needs in the else branch.
					DatoFormulario df = new DatoFormulario(band
							.getNum_dat_formulario());
					df.setInd_estado(estado);
					if (numeroOperacionSUNAT != null) {
						// The full row is reloaded so its content can be edited; the reload
						// replaces df, which drops the state set just above.
						df = datoFormularioDAO.buscarPorId(df, funcionBD);
						// The state is set again because the reloaded object holds the stored
						// value, not the new one.
						df.setInd_estado(estado);
						// The content is read as a flat string map, and the key is added or
						// overwritten. Example: {"a":"1"} with operation number "123" becomes
						// {"a":"1","numeroOperacionSUNAT":"123"}, and both state and content are
						// saved together.
						Map<String, String> cont = Constantes.MANEJADOR_JSON
								.fromJson(df.getArc_contenido(),
										new TypeToken<Map<String, String>>() {
										}.getType());
						cont.put(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT ,
								numeroOperacionSUNAT);
						df.setArc_contenido(Constantes.MANEJADOR_JSON
								.toJson(cont));
						datoFormularioDAO
								.changeEstadoContenidoDatoFormulario(df,funcionBD);
					}else{
						datoFormularioDAO.changeEstadoDatoFormulario(df,funcionBD);
					}
				}
			}			
			// Runs after the loop with the same state and connection, even when there were no
			// trays.
			datoFormularioDAO.cambiarEstadoEditando(estado,funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public void agregarBandeja(Bandeja bandeja) throws ExceptionBD,
			ExceptionSinPermiso {
		agregarBandeja(bandeja, null);

	}

	@Override
	public List<Bandeja> extraerTodoBandeja() throws ExceptionBD,
			ExceptionSinPermiso {
		return extraerTodoBandeja(null);
	}

	@Override
	public List<Bandeja> extraerTodaBandejasAgregadas() throws ExceptionBD,
			ExceptionSinPermiso {
		return extraerTodaBandejasAgregadas(null);
	}

	@Override
	public List<Bandeja> extraerTodaBandejasAgregadas(Connection conexion)
			throws ExceptionBD, ExceptionSinPermiso {
		try {
			Connection funcionBD = null;
			if (conexion == null) {
				funcionBD = ManejadorConexion.getInstance().getConexion(
						Bandeja.class);
			} else {
				funcionBD = conexion;
			}
			return bandejaDAO.buscarBandejasAgregadas(funcionBD);
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
	}

	@Override
	public boolean existeBandejaPeriodo(String periodo) throws ExceptionBD,
			ExceptionSinPermiso {
		// An AtomicBoolean is used because the lambda below cannot assign a local variable.
		AtomicBoolean existe = new AtomicBoolean(false);
		List<Bandeja> lBandejas = null;
		try {
			Connection funcionBD = ManejadorConexion.getInstance()
					.getConexion(Bandeja.class);
			// Reuses the connection-taking overload with the connection fetched here.
			lBandejas = extraerTodoBandeja(funcionBD);
			if (lBandejas != null && !lBandejas.isEmpty()) {
				// Each row's JSON is parsed as FormularioBodyAux and its perTri is compared with
				// compareTo == 0, so only exact string matches count. limit(1) stops after the
				// first match. For example, with periods "202301", "202302" and "202301", checking
				// "202301" sets the flag once at the first row.
				lBandejas
						.stream()
						.filter(x -> {
							FormularioBodyAux form = Constantes.MANEJADOR_JSON
									.fromJson(x.getArc_contenido(),
											FormularioBodyAux.class);
							return form.getFormularioBody().getPerTri()
									.compareTo(periodo) == 0;
						})
						.limit(1)
						.forEach(
								x -> {
									existe.set(true);
								});
			}
		} catch (ExceptionArchivos | ExceptionBD e) {
			throw new ExceptionBD(e);
		}
		// False when the table is null, empty or has no row for the period.
		return existe.get();
	}

}
