package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DataContribuyente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimiento;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCalendarioVencimientoEspecial;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaPorTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSTasaTributo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSVectorFiscalGeneral;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorFormulario extends Controlador implements FuncionesFormulario , Serializable {

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	@FXML
	private TextField txt_casilla_351;
	@FXML
	private TextField txt_casilla_303;

	@FXML
	private TextField txt_casilla_145;
	@FXML
	private TextField txt_casilla_301;
	@FXML
	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;

	@FXML
	private RadioButton txt_casilla_861_030301;
	@FXML
	private RadioButton txt_casilla_861_031101;
	@FXML
	private RadioButton txt_casilla_861_031201;
	@FXML
	private RadioButton txt_casilla_861_033101;
	@FXML
	private RadioButton txt_casilla_861_034101;

	/**
	 * Taken once, when the controller is built. Code 3's message shows this month.
	 */
	public LocalDate fechaactual = LocalDate.now();
	private final DateTimeFormatter formatteryyyyMM;
	private String ind_retenciones;

	private String nombreTributoAfectacion;
	private List<WSVectorFiscalGeneral> vectoFiscalGenerals;
	private String codTriAlt_aux = "";
	private Map<String, BigDecimal> listTasasTributos = new HashMap<>();
	private boolean seMostroMensajeMayor300UIT;

	@FXML
	private TextField txt_casilla_007;
	private String periodo_buffer;

	/**
	 * Each tributo is looked up on its own. A failure is logged and that tributo is left out. The
	 * map holds only tributos with a due date and is never null.
	 */
	private Map<String, Date> findFechaInCalendarioVencimiento(List<String> listTributos, Integer periodo) {
		Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
		try {
			listTributos.forEach((x) -> {
				try {
					WSCalendarioVencimiento CalendarioVencimientos = getCalendarioFechaVencimientoDAO().encontrarFechaVecimiento(periodo, VariablesGlobales.getDatosUsuario().getRUC(), x);
					if (CalendarioVencimientos != null) {
						mapFechaVencimientoDate.put(x, FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(CalendarioVencimientos.getFechaVencimiento()));
					}
				} catch (Exception ex) {
					LOGGER.error(Util.getStackTraceFromException(ex));
				}
			});
			return mapFechaVencimientoDate;
		} catch (Exception e) {
			LOGGER.error("ERROR AL BUSCAR FECHA EN LA TABLA LOCAL CALENDARIO_FECHA_VENCIMIENTO:" + Util.getStackTraceFromException(e));
			return mapFechaVencimientoDate;
		}
	}

	/**
	 * Same rule as the regular calendar. A tributo with no special date is absent, and the map may
	 * be empty.
	 */
	private Map<String, Date> findFechaInCalendarioVencimientoEspecial(List<String> listTributos, Integer periodo) {
		Map<String, Date> mapFechaVencimientoDate = new HashMap<>();
		try {
			listTributos.forEach(x -> {
				try {

					WSCalendarioVencimientoEspecial cfves = getCalendarioFechaVencimientoEspecialDAO()
							.extraerFechaVecimientoEspecialCasteado(VariablesGlobales.getDatosUsuario().getRUC(),
									x, periodo);
					if (cfves != null) {
						mapFechaVencimientoDate.put(x, FechasConversor.DDMMYYYY_SLASH
								.convertirFechaToDate(cfves.getFechaVencimientoEspecial()));
					}
				} catch (ExceptionBD | ExceptionSinPermiso e1) {
					LOGGER.error("ERROR AL BUSCAR FECHA EN LA TABLA LOCAL CALENDARIO_FECHA_VENCIMIENTO_ESPECIAL:"
							+ Util.getStackTraceFromException(e1));
				}
			});
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		if (mapFechaVencimientoDate.isEmpty()) {

		}
		return mapFechaVencimientoDate;
	}

	/**
	 * Any failure yields an empty list, so callers find no tributos instead of an exception.
	 */
	private List<String> listTributosAsociadoFormulario() {
		try {
			return AppScreen.FUNCIONES_GENERALES.listTributosAsociadoFormulario(getwS_DefinicionCasillas());
		} catch (Exception e) {
			LOGGER.error("ERROR AL CARGAR LISTA DE TRIBUTOS ASOCIADOS:" + Util.getStackTraceFromException(e));
			return Collections.emptyList();
		}
	}

	/**
	 * Period data from the service wins. The local table is used only when the service gives
	 * nothing. Returns false only when both give nothing. An exception is logged and still returns
	 * true. Null rates are then replaced by the default TASA value.
	 */
	private boolean listTasasVigentesTributos(List<String> tributosAsociados, String periodo) throws Exception {
		listTasasTributos.clear();
		boolean resul = true;
		try {
			listTasasTributos = listTasaVigentesPorTributoService();
			if (listTasasTributos == null || listTasasTributos.isEmpty()) {
				listTasasTributos = listTasaVigentesPorTributoLocal(tributosAsociados, periodo);
				if (listTasasTributos == null || listTasasTributos.isEmpty()) {
					resul = false;
				}
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER INFORMACION DE LAS TASAS:" + Util.getStackTraceFromException(e));
		}
		if (listTasasTributos != null) {
			// BigDecimal.toString never yields an empty string, so only null values are replaced
			// here.
			listTasasTributos.entrySet().stream()
					.filter(x -> x.getValue() == null || x.getValue().toString().isEmpty())
					.forEach(x -> x.setValue(new BigDecimal(VariablesEstaticas.TASA.getValor())));
		}
		return resul;
	}

	public Map<String, BigDecimal> getListTasasTributos() {
		return listTasasTributos;
	}

	/**
	 * An empty map means the caller falls back to the local rate table.
	 */
	private Map<String, BigDecimal> listTasaVigentesPorTributoService() {
		try {
			if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
					&& getDatosPeriodo().getResultado().getTasasTributos() != null) {
				return getDatosPeriodo().getResultado().getTasasTributos();
			}

		} catch (Exception e) {
			LOGGER.error("ERROR CON EL SERVICIO TASAS_TRIBUTOS:" + Util.getStackTraceFromException(e));
		}
		return Collections.emptyMap();
	}

	/**
	 * Rates are keyed by the code on the returned record. A blank code is skipped. A database
	 * error is logged and the loop goes on. The first code with no rate ends the loop and returns
	 * only the rates found so far.
	 */
	private Map<String, BigDecimal> listTasaVigentesPorTributoLocal(List<String> tributosAsociados, String periodo) {
		WSTasaTributo entityTasaTributo;
		Map<String, BigDecimal> listTasaTributos = new HashMap<>();
		for (String codTributoAsociado : tributosAsociados) {
			if (!codTributoAsociado.isEmpty()) {
				try {
					// The zone is '0' when the taxpayer has no zone number. Otherwise it is the
					// first character of the indicator looked up by the user's ubigeo.
					char num_zon;
					if (DataContribuyente.getInstance().getNumeroZona() == null
							|| DataContribuyente.getInstance().getNumeroZona().toString().length() == 0) {
						num_zon = '0';
					} else {
						num_zon = findIndicadorZonaLocal(VariablesGlobales.getDatosUsuario().getDdpUbigeo()).charAt(0);
					}

					WSTasaPorTributo entityTasaPorTributos = getTasaPorTributoDAO()
							.extraerTasaVigentes(num_zon, codTributoAsociado, periodo);
					if (entityTasaPorTributos != null) {
						entityTasaTributo = new WSTasaTributo();
						entityTasaTributo.setCodTributoAsociado(entityTasaPorTributos.getTvtCodtri());
						entityTasaTributo.setTasaTributo(entityTasaPorTributos.getTvtTasa());
						listTasaTributos.put(entityTasaPorTributos.getTvtCodtri(), entityTasaPorTributos.getTvtTasa());
					} else {
						return listTasaTributos;
					}
				} catch (ExceptionBD | ExceptionSinPermiso e) {
					LOGGER.error(
							"ERROR AL TRAER INFORMACION DE LA TABLA LOCAL TASA_TRIBUTO:" + Util.getStackTraceFromException(e));
				}
			}
		}
		return listTasaTributos;
	}

	/**
	 * Boxes 145, 351 and 303 are filled only for contribuyente size 1. Each shows the balance for
	 * the tributo of that box only when it is above zero, and is emptied otherwise. Any other size
	 * empties all three.
	 */
	private void obtenerSaldoaFavor() {
		if (getTamanioContribuyente() == 1) {
			try {
				Map<String, BigDecimal> saldosAFavor = new HashMap<>();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getSaldoAFavorTributo() != null) {
					saldosAFavor = getDatosPeriodo().getResultado().getSaldoAFavorTributo();
				}
				if (!saldosAFavor.isEmpty()) {
					String codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_145.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_145.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_145.setText("");
					}
					codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_351.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_351.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_351.setText("");
					}
					codTri = getCodigoTributo_DefinicionCasilla(VariablesEstaticas.NUMERO_303.getValor());
					if (saldosAFavor.get(codTri) != null && Util.esNumeroMayor0(saldosAFavor.get(codTri).toString())) {
						txt_casilla_303.setText(saldosAFavor.get(codTri).toString());
					} else {
						txt_casilla_303.setText("");
					}

				} else {
					txt_casilla_145.setText("");
					txt_casilla_351.setText("");
					txt_casilla_303.setText("");
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		} else {
			txt_casilla_145.setText("");
			txt_casilla_351.setText("");
			txt_casilla_303.setText("");
		}

	}

	/**
	 * Both fields are reset first, so they stay null when no tributo matches. Only the first entry
	 * whose tributo the taxpayer is affected by is used.
	 */
	private void obtenerDescripcionTributoAfecto() {
		nombreTributoAfectacion = null;
		ind_retenciones = null;
		if (getVectorFiscalGeneral() != null) {
			vectoFiscalGenerals.stream().filter(x -> verificarTributoAfecto(x.getVfgCodtri())).limit(1).forEach(x1 -> {
				nombreTributoAfectacion = x1.getVfgDescor();
				ind_retenciones = x1.getVfgIndret();
			});
		}
	}

	/**
	 * Runs only when no pop-up dialog is open and a code is given. Codes 2 and 3 warn and restore
	 * the buffered period. Any other code can clear the form. Returns true only from the default
	 * branch that clears the form.
	 */
	private boolean validacionGeneral(Integer is_valid) {
		boolean validacioncorrecta = false;
		boolean entraValidacionfechas = false;
		System.out.println("XXXXXXXXXXXXXXXXXX:::: " + is_valid + " ::: " + !isVisiblePopDialog());
		if (!isVisiblePopDialog() && is_valid != null) {
			try {
				switch (is_valid) {
				case 2: {
					Logica.mostrarMensaje(AppScreen.getTextoBundle("EXC004"), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")});
					Logica.control = txt_casilla_007;
					Logica.setFechaPresentacion(getFechaPeriodo_BufferToLocalDate());
					entraValidacionfechas = true;
				}
				break;
				case 3: {
					Logica.mostrarMensaje(AppScreen.getTextoBundle("EXC005") + " " + formatteryyyyMM.format(fechaactual), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR")});
					Logica.control = txt_casilla_007;
					Logica.setFechaPresentacion(getFechaPeriodo_BufferToLocalDate());
					entraValidacionfechas = true;
				}
				break;
				default: {
					System.out.println("::::: 895: " + txt_casilla_895.getValue());
					// Only an unselected declaration type clears the form here. A null value
					// throws, and the outer catch logs it, so the method returns false.
					if (txt_casilla_895.getValue().equals(TipoDeclaracion.SELECCIONAR)) {
						Logica.setFechaPresentacion(Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()));
						// Code 4 clears the form with its controls enabled. Any other code clears
						// them disabled.
						boolean disabled = is_valid != 4;
						ejecutarLimpiarFormulario(disabled);
						entraValidacionfechas = false;
						validacioncorrecta = true;
						this.periodo_buffer = null;
					}
				}
				break;

				}
				System.out.println("XXXXXXXXXXXXXXXXXX:: 1 " + this.periodo_buffer + " == " + entraValidacionfechas + " === validacioncorrecta: " + validacioncorrecta);
				LocalDate fechaPeriodo;
				if (this.periodo_buffer != null) {
					fechaPeriodo = getFechaPeriodo_BufferToLocalDate();
				} else {
					fechaPeriodo = Logica.getFechaPresentacion();
				}
				System.out.println("::::: " + Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()));
				System.out.println("::::: " + Logica.getMonthYear(fechaPeriodo));
				// If a date warning was shown, this check is skipped. Otherwise a change of
				// month-year between the tax period and the buffered period (or the presentation
				// date when nothing is buffered) asks for confirmation.
				if (!entraValidacionfechas && !Logica.getMonthYear(getFechaPeriodoTributarioToLocalDate()).equals(Logica.getMonthYear(fechaPeriodo))) {
					System.out.println("::::entraaaaa");

					// Both dialog actions defer their work with Platform.runLater, so the controls
					// are touched on the JavaFX thread whenever the dialog calls back. "No" puts
					// the buffered period back into the period field.
					Callable accion_cancelar = () -> {
						Platform.runLater(() -> {
							try {
								setFechaPeriodo(getFechaPeriodo_BufferToLocalDate());
								Logica.clearPopDialogoPrincipal();
							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						});
						return null;
					};
					// "Yes" drops the buffer, empties every box, resets the declaration type and
					// runs the date selection again, in that order.
					Callable accion_aceptar = () -> {
						Platform.runLater(() -> {
							try {
								Logica.clearPopDialogoPrincipal();
								periodo_buffer = null;
								OperacionCasilla.limpiarCasillas();
								OperacionCasilla.limpiarRubroRequerido();
								ejecutarLimpiarFormulario(false);
								txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
								ejecutarSeleccionFecha();

							} catch (Exception e) {
								LOGGER.error(Util.getStackTraceFromException(e));
							}
						});
						return null;
					};

					System.out.println(":::::: muestra mensaje......: " + AppScreen.getTextoBundle("NOE001"));
					Logica.mostrarMensaje(AppScreen.getTextoBundle("NOE001"), IconoMensaje.WARN,
							new String[]{AppScreen.getTextoBundle("MENSAJE_SI"), AppScreen.getTextoBundle("MENSAJE_NO")},
							accion_aceptar, accion_cancelar);

				} else if (entraValidacionfechas) {
					// Puts the buffered period text back into box 007 after a code 2 or 3 warning.
					Platform.runLater(() -> {
						txt_casilla_007.setText(periodo_buffer);
					});
				}
			} catch (Exception ex) {
				LOGGER.error(Util.getStackTraceFromException(ex));
			}
		}
		return validacioncorrecta;
	}

	private void seleccionarRegimenAfecto() {

		// The checks run in a fixed order: agrarian, Amazonia, special, general, then MYPE, and
		// the first match wins. Only MYPE runs the extra MYPE validation. With no match, no button
		// is selected and codTriAlt_aux keeps its earlier value.
		if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())) {
			System.out.println("::: es agrario");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
			txt_casilla_861_034101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())) {
			System.out.println("::: es amazonia");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
			txt_casilla_861_033101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
			System.out.println("::: es especial");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
			txt_casilla_861_031101.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
			System.out.println("::: es general");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
			txt_casilla_861_030301.setSelected(true);
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
			System.out.println("::: es mype");
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
			txt_casilla_861_031201.setSelected(true);
			validacionMYPE();
		}

	}

	/**
	 * Uses the same order as seleccionarRegimenAfecto, so both pick the same code. Keep the two
	 * orders in step.
	 */
	private void cargarTributoAlta() {
		if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_GENERAL.toString();
		} else if (verificarTributoAfecto(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
			codTriAlt_aux = Tributos.TRIBUTO_REGIMEN_MYPE.toString();
		}


	}

	/**
	 * Returns null when the period data has no current UIT. Example: 300 × 5000 = 1,500,000.
	 */
	private BigDecimal obtenerUitmultiplicada(double cantidad) {
		BigDecimal uitMultiplicada = null;
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getActualUIT() != null) {
			uitMultiplicada = new BigDecimal(cantidad).multiply(getDatosPeriodo().getResultado().getActualUIT());
		}
		return uitMultiplicada;
	}

	/**
	 * Missing accumulated income counts as zero, so the 300 UIT check still runs.
	 */
	private BigDecimal obtenerSumatoriaIngresosNetosEjercicioActual() {
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getIngresosAcumuladosEjercicioActual() != null) {

			return getDatosPeriodo().getResultado().getIngresosAcumuladosEjercicioActual();
		}
		return BigDecimal.ZERO;
	}

	/**
	 * True only when this year's accumulated income plus box 301 is at most 300 UIT. A blank box
	 * 301 counts as zero. Only this true result resets the warning flag. A missing UIT or
	 * unparsable text gives false. Example: UIT 5000 gives a limit of 1,500,000, and 1,400,000 +
	 * 100,000 is equal to it, so the result is true.
	 */
	private boolean ingresosAcumuladosEsMenorOigualA300uit() {
		try {
			BigDecimal valorCasilla301 = BigDecimal.ZERO;
			if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
				valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
			}
			BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300);
			BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();
			if (valorUitMultiplicada != null && ingresosAcumulados != null) {
				BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);
				// BigDecimal.compareTo ignores scale, so 1500000.00 and 1500000 count as equal.
				if (sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == -1
						|| sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == 0) {
					seMostroMensajeMayor300UIT = false;
					return true;
				}
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
			return false;
		}
		System.out.println("mayor a 300uit");
		return false;
	}


}
