package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleGroup;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetePercIGVList;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RetencionesPercepcionesIgvPK;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	

	private void setInformacioninMemoria() {
		// Returns at once, and the copy into the auxiliary map runs later on the JavaFX thread.
		Platform.runLater(() -> setInformacion2Plano());
	}

	/**
	 * GUARDAR EN MEMORIA: arma por cada lista no vacia (P, PI, R) el JSON del archivo
	 * de percepciones o retenciones y lo agrega al mapa devuelto.
	 */
	private Map guardarPercepcionesRetencionesEnMemoria(List<Map> listPercepcionesP, List<Map> listPercepcionesPI, String nombreArchivoP_Temp, String nombreArchivoPI_Temp, BigDecimal montoCompPercepcionTemp, BigDecimal montoCompPercepcionPITemp, List<Map> listaArchivoR_Temp, String nombreArchivoR_Temp, BigDecimal montoCompRetencionTemp) {
		Map mapP = new HashMap();
		Map mapPI = new HashMap();
		Map mapR = new HashMap();
		Map mapPercepciones = new HashMap();
		RetencionesPercepcionesIgvPK igvPK;
		try {
			// The correlative counts only the lists that are present, so with P empty the PI and R
			// files get 1 and 2.
			int numCorArc = 1;
			if (listPercepcionesP.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				// The period text must parse as an int, or NumberFormatException falls to the
				// catch.
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("P");
				retePercIGVList.setNomArc(nombreArchivoP_Temp);
				retePercIGVList.setCntReg(listPercepcionesP.size());
				retePercIGVList.setMtoTotCmpr(montoCompPercepcionTemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listPercepcionesP));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapP.put("P", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				// Each result entry is itself a one-key map, for example "P" mapped to a map of
				// "P" to the JSON text.
				mapPercepciones.put("P", mapP);
			}
			if (listPercepcionesPI.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("P");
				retePercIGVList.setNomArc(nombreArchivoPI_Temp);
				retePercIGVList.setCntReg(listPercepcionesPI.size());
				retePercIGVList.setMtoTotCmpr(montoCompPercepcionPITemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listPercepcionesPI));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapPI.put("PI", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				mapPercepciones.put("PI", mapPI);
			}
			if (listaArchivoR_Temp.size() > 0) {
				RetePercIGVList retePercIGVList = new RetePercIGVList();
				retePercIGVList.setPerTri(Integer.parseInt(getFechaPeriodo_YYYYMM()));
				retePercIGVList.setCodTipDec("1");
				retePercIGVList.setCodTipArc("1");
				retePercIGVList.setCodTipPer("R");
				retePercIGVList.setNomArc(nombreArchivoR_Temp);
				retePercIGVList.setCntReg(listaArchivoR_Temp.size());
				retePercIGVList.setMtoTotCmpr(montoCompRetencionTemp);
				retePercIGVList.setArcImp(getcontenidoArchivoTexto(listaArchivoR_Temp));

				igvPK = new RetencionesPercepcionesIgvPK();
				
				igvPK.setNumCorArc(numCorArc);
				numCorArc++;
				igvPK.setNumOrd(0);
				retePercIGVList.setRetencionesPercepcionesIgvPK(igvPK);
				mapR.put("R", Constantes.MANEJADOR_JSON.toJson(retePercIGVList));
				mapPercepciones.put("R", mapR);
			}
		} catch (Exception e) {
			// The error is only logged, and the map comes back holding whatever entries were built
			// before the failure, so a null list or a non-numeric period leaves later entries out.
			LOGGER.error("PROBLEMAS AL GUARDAR LAS PERCEPCIONES:" + Util.getStackTraceFromException(e));
		}
		System.out.println("guardarPercepcionesRetencionesEnMemoria "+ mapPercepciones);
		return mapPercepciones;
	}

	private String getcontenidoArchivoTexto(List<Map> mapList) {
		AtomicReference<String> contenido = new AtomicReference<>("");
		try {
			mapList.forEach(map -> {
				map.get("");
				// Values are joined with no separator, in the order each map iterates; a null
				// value throws and the caught error returns only the text built so far.
				map.forEach((c, v) -> contenido.set(contenido.get().concat(v.toString())));
			});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return contenido.get();
	}

	private void setputRadiosButton(ToggleGroup group, String tributoAux, String valor) {
		try {
			// With no group or no selection, "0" is stored under the tributo key, and nothing is
			// stored when that key is null.
			if (group == null || group.getSelectedToggle() == null) {
				if (tributoAux != null) {
					getContenidoAutoguardado().put(tributoAux, "0");
				}
			} else {
				// With a selection the value is stored under the selected radio's id, never under
				// tributoAux.
				if (!valor.isEmpty()) {//SI EL VALOR SELCCIONADO ES VACIO , NO SE PUEDE ASIGNAR
					RadioButton radioButton = (RadioButton) group.getSelectedToggle().getToggleGroup()
							.getSelectedToggle();
					getContenidoAutoguardado().put(radioButton.getId(), valor);
				}
			}

		} catch (Exception e) {
			LOGGER.error("ERROR PUT RADIO BUTTON:" + Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Funcion que guarda/actualiza EL FORMULARIO
	 */
	@Override
	public void autoGuardado() {
		try {
			Platform.runLater(() -> {
				try {
					// ESTO ACTUALIZA EL AUXILIAR EN MEMORIA
					setInformacion2Plano();
					// SI NO HAY DATO DEL FORMULARIO SE CREA UNO NUEVO
					if (getDatoFormulario() == null)
						crearNuevodatoformulario();
					// SE AGREGA EL CONTENIDO AL AUXILIAR DE DATOS DEL FORMULARIO
					getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(getContenidoAutoguardado()));
					// The content is serialized to a string before the clear below, so clearing
					// the map does not change what is saved.
					getDatoFormulario().setFec_actualizacion(new Date());
					// SE GUARDA EN UN HILO APARTE
					AppScreen.FUNCIONES_GENERALES
							.hiloEjecutar(() -> {
								try {
									// Runs off the JavaFX thread, and a failed update is only
									// logged.
									getDatoFormularioDAO().actualizarDatoFormular(getDatoFormulario());
								} catch (Exception e2) {
									LOGGER.error(Util.getStackTraceFromException(e2));
								}
								return null;
							});
					// SE LIMPIA EL CONTENENIDO TEMPORAL DEL MAPA QUE MANEJA EL AUTOGUARDADO
					getContenidoAutoguardado().clear();
				} catch (Exception e) {
						LOGGER.error(Util.getStackTraceFromException(e));
				}
			});
		} catch (Exception e) {
			LOGGER.error("ERROR DE AUTOGUARDADO:" + Util.getStackTraceFromException(e));
		}
	}
}
