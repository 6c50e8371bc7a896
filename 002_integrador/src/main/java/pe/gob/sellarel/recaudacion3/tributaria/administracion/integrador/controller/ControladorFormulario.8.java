package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.time.ZoneId;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {
	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	@FXML
	private Label lblcasilla_839_843;
	@FXML
	private AnchorPane anchorPane_casilla_865;
	@FXML
	private AnchorPane anchorPane_casilla_607;
	@FXML
	private AnchorPane anchorPane_casilla_839_843;
	@FXML
	private AnchorPane AnchorPane_casilla_362_363_364;
	@FXML
	private AnchorPane anchorPane_Casilla_361;
	@FXML
	private TextField txt_casilla_362;
	@FXML
	private TextField txt_casilla_364;
	@FXML
	private TextField txt_casilla_380;
	@FXML
	private DatePicker txt_casilla_363;
	@FXML
	private RadioButton txt_casilla_861_030301C;
	@FXML
	private RadioButton txt_casilla_361_no;
	@FXML
	private RadioButton txt_casilla_361_si;
	@FXML
	private RadioButton txt_casilla_839_no;
	@FXML
	private RadioButton txt_casilla_839_si;
	@FXML
	private RadioButton txt_casillla_607_no;
	@FXML
	private RadioButton txt_casillla_607_si;
	@FXML
	private RadioButton txt_casilla_865_si;
	@FXML
	private RadioButton txt_casilla_865_no;
	private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;

	// Sets box 380 and the related boxes from the coefficient data, depending on the month of the period.
	private void funcionalidad_Casilla380SinValidacion() {
		System.out.println("::::::::::::::::::::funcionalidad_Casilla380SinValidacion");
		String renta = codRegimenSeleccionado();
		// && binds tighter than ||, so this is true when 861 is selected, or when the tax is
		// affected and the regime is the special one. When true, every optional box is disabled
		// and 380 is forced to zero.
		boolean activo_380 = this.txt_casilla_861_030301C.isSelected() || verificarTributoAfecto(renta)
				&& renta.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString());
		if (!activo_380) {
			// If there is no period, nothing on the screen changes.
			if (getFechaPeriodo_YYYYMM() != null) {
				try {
					// Characters 4 to 6 of the YYYYMM period are the month, for example "202405"
					// gives 5. A shorter or non-numeric period throws, and the catch leaves the
					// screen as it was.
					Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
					WSCoeficienteRenta coeficienteRent = null;
					this.coeficienteRenta = null;
					String regimeSeleccionado = codRegimenSeleccionado();
					if ((getCoeficienteRenta(regimeSeleccionado) != null)
							&& (getCoeficienteRenta(regimeSeleccionado).getResultado() != null)) {
						coeficienteRent = (WSCoeficienteRenta) getCoeficienteRenta(regimeSeleccionado).getResultado();
						// setData reads the current text of 380 before line 86 overwrites it, so
						// the dialog gets the previous value. A null getIngNetos() throws here and
						// ends the whole method through the catch.
						CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
								.getController();
						controller.setData(TextFormat.getTextFormat(this.txt_casilla_380), coeficienteRent.getIngCalc(),
								coeficienteRent.getIngNetos().toString());
						this.txt_casilla_380.setText(
								Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
					}

					// Each case sets only some panes, and the ones it does not touch keep the
					// state from an earlier call. Month 0 or 13 falls to default, where 380 may
					// already show the coefficient from line 86.
					switch (periodo.intValue()) {
					case 1:
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_839_843.setDisable(true);
						this.AnchorPane_casilla_362_363_364.setDisable(true);
						this.anchorPane_Casilla_361.setDisable(true);
						break;
					case 2:
					case 3:
					case 4:
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_839_843.setDisable(true);
						this.txt_casilla_380.setDisable(true);

						// With a resolution, 362 to 364 are filled from it and the break leaves
						// 380 disabled, still showing the coefficient set at line 86. Without one,
						// 380 is editable.
						if (coeficienteRent != null) {
							if (coeficienteRent.getTIENERI().booleanValue()) {
								this.txt_casilla_361_si.setSelected(true);
								this.anchorPane_Casilla_361.setDisable(false);
								// The radio is selected first, because the call reads its state.
								// After "no" is chosen this passes false.
								estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
								this.txt_casilla_362.setText(coeficienteRent.getNumRI());
								// getFecNotif() is converted with the DDMMYYYY_SLASH converter and
								// turned into a LocalDate in the system default time zone.
								this.txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif()).toInstant()
										.atZone(ZoneId.systemDefault()).toLocalDate());

								this.txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								this.txt_casilla_364.setDisable(false);
								break;
							}

							this.txt_casilla_361_no.setSelected(true);
							this.anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
							this.txt_casilla_380
									.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));

							this.txt_casilla_380.setDisable(false);
							break;
						}

						// If there is no coefficient data, 361 defaults to "no" and 380 to
						// NUMERO_0_0000, which stays editable.
						this.txt_casilla_361_no.setSelected(true);
						this.txt_casilla_380.setDisable(false);
						this.anchorPane_Casilla_361.setDisable(false);
						estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());

						break;
					case 5:
					case 6:
					case 7:
						this.anchorPane_casilla_607.setDisable(true);
						this.anchorPane_casilla_865.setDisable(true);
						this.txt_casilla_380.setDisable(true);

						if (coeficienteRent != null) {
							if (coeficienteRent.getTIENERI().booleanValue()) {
								this.txt_casilla_361_si.setSelected(true);
								this.anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
								this.txt_casilla_362.setText(coeficienteRent.getNumRI());
								this.txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif()).toInstant()
										.atZone(ZoneId.systemDefault()).toLocalDate());
								this.txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());

								this.txt_casilla_364.setDisable(false);
								// From month 5, 839-843 is enabled only when there is no
								// resolution, and 839 then mirrors FORMULARIO625.
								this.anchorPane_casilla_839_843.setDisable(true);
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));

								break;
							}

							this.txt_casilla_361_no.setSelected(true);
							this.anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
							this.anchorPane_casilla_839_843.setDisable(false);
							if (coeficienteRent.getFORMULARIO625().booleanValue()) {
								this.txt_casilla_839_si.setSelected(true);
								
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							} else {
								this.txt_casilla_839_no.setSelected(true);

								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							}

							this.txt_casilla_380.setDisable(false);
							break;
						}

						this.txt_casilla_361_no.setSelected(true);
						this.txt_casilla_380.setDisable(false);
						this.anchorPane_Casilla_361.setDisable(false);
						estadoElementosResolucionAprobada(this.txt_casilla_361_si.isSelected());
						this.anchorPane_casilla_839_843.setDisable(false);
						this.txt_casilla_839_no.setSelected(true);
						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());

						break;
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						// In months 8 to 12, 380 is always editable and 361 to 364 are always
						// disabled.
						this.anchorPane_Casilla_361.setDisable(true);
						this.AnchorPane_casilla_362_363_364.setDisable(true);

						this.txt_casilla_380.setDisable(false);
						this.lblcasilla_839_843.setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO"));

						if (coeficienteRent != null) {
							if (coeficienteRent.getFORMULARIO625().booleanValue()) {
								this.txt_casilla_839_si.setSelected(true);
								this.anchorPane_casilla_839_843.setDisable(false);
								this.anchorPane_casilla_607.setDisable(false);
								// 607 mirrors TIENERI, and 865 is enabled only when 607 is "yes".
								// 865 itself mirrors getCoefCalcMenorTabla().
								if (!coeficienteRent.getTIENERI().booleanValue()) {

									this.txt_casillla_607_no.setSelected(true);
									this.anchorPane_casilla_865.setDisable(true);
									this.txt_casilla_380
											.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
									break;
								}

								this.txt_casillla_607_si.setSelected(true);
								this.anchorPane_casilla_607.setDisable(false);
								this.anchorPane_casilla_865.setDisable(false);
								if (coeficienteRent.getCoefCalcMenorTabla().booleanValue()) {
									this.txt_casilla_865_si.setSelected(true);
									this.txt_casilla_380
											.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
									break;
								}

								this.txt_casilla_865_no.setSelected(true);
								this.txt_casilla_380
										.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
								break;
							}

							this.txt_casilla_839_no.setSelected(true);
							this.anchorPane_casilla_839_843.setDisable(false);

							this.txt_casilla_380
									.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), Integer.valueOf(4)));
							break;
						}

						// If there is no coefficient data, 607 and 865 are disabled and 839
						// defaults to "no".
						this.anchorPane_casilla_865.setDisable(true);
						this.anchorPane_casilla_607.setDisable(true);

						this.txt_casilla_839_no.setSelected(true);
						this.anchorPane_casilla_839_843.setDisable(false);

						this.txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						break;
					default:
						break;
					}

				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}
		} else {
			this.txt_casilla_380.setDisable(true);

			// This branch uses CERO_0_0000, while the other paths use NUMERO_0_0000.
			this.txt_casilla_380.setText(VariablesEstaticas.CERO_0_0000.getValor());

			this.anchorPane_casilla_865.setDisable(true);
			this.anchorPane_casilla_607.setDisable(true);
			this.anchorPane_casilla_839_843.setDisable(true);
			this.AnchorPane_casilla_362_363_364.setDisable(true);
			this.anchorPane_Casilla_361.setDisable(true);
		}
	}

}
