package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.time.ZoneId;
import java.util.Date;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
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
	private AnchorPane anchorPane_casilla_0001;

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
	@FXML
	private RadioButton txt_casillla_0001_no;
	@FXML
	private RadioButton txt_casillla_0001_si;

	@FXML
	private ToggleGroup bgr4111;

	@FXML
	private ToggleGroup bgr411111;

	@FXML
	private ToggleGroup bgr411112;
	@FXML
	private ToggleGroup bgr411113;
	Date fechaVencimientoPeriodoRegistrado = null;
	int countTabRenta = 0;
	private boolean editantoRecuperando ;

	/**
	 * Fills the income-tax section from the coefficient service according to the month of the
	 * declared period. Toggle selections in disabled sections are cleared so that they keep no
	 * earlier answer.
	 */
	private void funcionalidad_Casilla380() {
		
		// While editing or recovering, the counter is set to 2. The load below runs only at 1, so
		// it stays skipped while the counter holds 2.
		if (editantoRecuperando) {
			countTabRenta = 2;
			return;
		}
		
		String renta = codRegimenSeleccionado();

		// When this holds, the load is skipped: box 380 is disabled and the renta controls are
		// cleared in the else branch.
		boolean activo_380 = txt_casilla_861_030301C.isSelected() ||
					(verificarTributoAfecto(renta) && renta.equalsIgnoreCase(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString()));

		if (!activo_380) {
			// The counter grows only when validacionFuncionalidad380 returns false. The service
			// values are applied once, on the call that brings it to 1, so later calls do not
			// overwrite what the user entered.
			if( !validacionFuncionalidad380() ) {
				countTabRenta ++;
			}

			if (countTabRenta == 1 && getFechaPeriodo_YYYYMM() != null) {
				
				try {
					WSCoeficienteRenta coeficienteRent = null;

					if (getCoeficienteRenta(renta) != null && getCoeficienteRenta(renta).getResultado() != null) {

						coeficienteRent = getCoeficienteRenta(renta).getResultado();
						// setData receives box 380's current text before the next line replaces it
						// with the service coefficient.
						CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
							controller.setData(TextFormat.getTextFormat(txt_casilla_380), coeficienteRent.getIngCalc(), coeficienteRent.getIngNetos().toString());

							txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
					}

					// Month of the declared period (YYYYMM)
					Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4,6));

					// The month comes from characters 4–5 of YYYYMM, for example "202405" gives 5.
					// A non-numeric or shorter string throws and is logged by the catch below.
					switch (periodo) {

					// In January every renta section is disabled and unanswered.
					case 1:

						anchorPane_casilla_865.setDisable(true);

						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_839_843.setDisable(true);

						if (bgr411111.getSelectedToggle() != null) {
							bgr411111.getSelectedToggle().setSelected(false);
						}

						AnchorPane_casilla_362_363_364.setDisable(true);
						anchorPane_Casilla_361.setDisable(true);
						break;

					case 2:
					case 3:
					case 4:
						System.out.println(":::::::::::::::::::::::"+" entraaaaaaaaaaaaaaaa"+"::::::::");

						anchorPane_casilla_865.setDisable(true);

						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}

						anchorPane_casilla_839_843.setDisable(true);

						if (bgr411111.getSelectedToggle() != null) {
							bgr411111.getSelectedToggle().setSelected(false);
						}

						// Box 380 stays disabled unless a branch below enables it.
						txt_casilla_380.setDisable(true);

						System.out.println("==> "+coeficienteRent);
						if (coeficienteRent != null) {
							System.out.println(":::::::::::::::::::::::" + " coeficienteRent :::::::: "
									+ coeficienteRent.getTIENERI() + "  =>>> "+ fechaVencimientoPeriodoRegistrado);
							if (coeficienteRent.getTIENERI()) {
								txt_casilla_361_si.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_362.setText(coeficienteRent.getNumRI());
								// The resolution date is converted from dd/MM/yyyy to a LocalDate
								// in the system time zone.
								txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
												.convertirFechaToDate(coeficienteRent.getFecNotif())
												.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
								txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								txt_casilla_364.setDisable(false);

								CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380) .getController();

								// fechaVencimientoPeriodoRegistrado must be set before this point.
								// Date.after throws on null, and the catch then logs it, leaving
								// the dialog fields unchanged.
								if (coeficienteRent.getFecNotif() != null &&
										FechasConversor.DDMMYYYY_SLASH .convertirFechaToDate( coeficienteRent.getFecNotif())
										.after(fechaVencimientoPeriodoRegistrado) )
								{
									System.out.println("=============================== >>> entra 1");
									// A resolution notified after the period's due date is not
									// applied. Box 361 flips to "no", the resolution fields are
									// emptied and disabled, and 380 and the dialog take the
									// calculated values.
									txt_casilla_361_no.setSelected(true);
									txt_casilla_380.setDisable(false);
									txt_casilla_380.setText(coeficienteRent.getCoeficiente().toString());
									control.getTxt_casilla_891().setText(coeficienteRent.getIngCalc());
									control.getTxt_casilla_892().setText(coeficienteRent.getIngNetos().toString());
									txt_casilla_362.setText("");
									txt_casilla_363.setValue(null);
									txt_casilla_364.setText("");

									txt_casilla_362.setDisable(true);
									txt_casilla_363.setDisable(true);
									txt_casilla_364.setDisable(true);
								}
								else {
									System.out.println("=============================== >>> entra 2");
									// A resolution notified on or before the due date leaves box
									// 380 at zero and dialog box 891 at "0".
									txt_casilla_380.setText("0.0000");
									control.getTxt_casilla_891().setText("0");
									control.getTxt_casilla_892().setText("");
								}

							} else {
								System.out.println("deshabilitar....");
								txt_casilla_361_no.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
								txt_casilla_380.setDisable(false);
							}

						} else {
							System.out.println("deshabilitar....ssss");
							txt_casilla_361_no.setSelected(true);
							txt_casilla_380.setDisable(false);
							anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
							// With no service result, box 380 is editable and starts at the zero
							// constant.
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}
						break;

					// For May to July, box 839/843 is offered only when there is no approved
					// resolution. In both of its answers, 380 receives the same four-decimal
					// coefficient.
					case 5:
					case 6:
					case 7:

						anchorPane_casilla_607.setDisable(true);

						if (bgr411112.getSelectedToggle() != null) {
							bgr411112.getSelectedToggle().setSelected(false);
						}
						anchorPane_casilla_865.setDisable(true);
						if (bgr411113.getSelectedToggle() != null) {
							bgr411113.getSelectedToggle().setSelected(false);
						}

						txt_casilla_380.setDisable(true);

						if (coeficienteRent != null) {

							if (coeficienteRent.getTIENERI()) 
							{
								txt_casilla_361_si.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								txt_casilla_362.setText(coeficienteRent.getNumRI());
								txt_casilla_363.setValue(FechasConversor.DDMMYYYY_SLASH
										.convertirFechaToDate(coeficienteRent.getFecNotif())
										.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
								txt_casilla_364.setText(coeficienteRent.getCoefiAprobado().toString());
								txt_casilla_364.setDisable(false);
								anchorPane_casilla_839_843.setDisable(true);

								if (bgr411111.getSelectedToggle() != null) {
									bgr411111.getSelectedToggle().setSelected(false);
								}

								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

							}
							else
							{
								txt_casilla_361_no.setSelected(true);
								anchorPane_Casilla_361.setDisable(false);
								estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
								anchorPane_casilla_839_843.setDisable(false);

								if (coeficienteRent.getFORMULARIO625()) {

									txt_casilla_839_si.setSelected(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								} else {

									txt_casilla_839_no.setSelected(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								}

								txt_casilla_380.setDisable(false);

							}
						} else {
							txt_casilla_361_no.setSelected(true);
							txt_casilla_380.setDisable(false);
							anchorPane_Casilla_361.setDisable(false);
							estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
							anchorPane_casilla_839_843.setDisable(false);

							txt_casilla_839_no.setSelected(true);
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}

						break;

					// From August on, the resolution boxes are disabled and 380 is editable. Box
					// 607 opens only when FORMULARIO625 is true, and box 865 only when TIENERI is
					// also true.
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:

						anchorPane_Casilla_361.setDisable(true);
						AnchorPane_casilla_362_363_364.setDisable(true);
						txt_casilla_380.setDisable(false);

						lblcasilla_839_843.setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO"));

						if (coeficienteRent != null) {
							if (coeficienteRent.getFORMULARIO625()) {
								txt_casilla_839_si.setSelected(true);
								anchorPane_casilla_839_843.setDisable(false);
								anchorPane_casilla_607.setDisable(false);

								if (!coeficienteRent.getTIENERI()) {
									txt_casillla_607_no.setSelected(true);
									anchorPane_casilla_865.setDisable(true);
									txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								} else {

									txt_casillla_607_si.setSelected(true);
									anchorPane_casilla_607.setDisable(false);
									anchorPane_casilla_865.setDisable(false);

									if (coeficienteRent.getCoefCalcMenorTabla()) {
										txt_casilla_865_si.setSelected(true);
										txt_casilla_380.setText( Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

									} else {
										txt_casilla_865_no.setSelected(true);
										txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));
									}

								}

							} else {
								txt_casilla_839_no.setSelected(true);
								anchorPane_casilla_839_843.setDisable(false);
								txt_casilla_380.setText(Util.formatearDecimales(coeficienteRent.getCoeficiente(), 4));

								anchorPane_casilla_607.setDisable(true);
								if (bgr411112.getSelectedToggle() != null) {
									bgr411112.getSelectedToggle().setSelected(false);
								}
								anchorPane_casilla_865.setDisable(true);
								if (bgr411113.getSelectedToggle() != null) {
									bgr411113.getSelectedToggle().setSelected(false);
								}
							}

						} else {
							anchorPane_casilla_865.setDisable(true);
							if (bgr411113.getSelectedToggle() != null) {
								bgr411113.getSelectedToggle().setSelected(false);
							}
							anchorPane_casilla_607.setDisable(true);
							if (bgr411112.getSelectedToggle() != null) {
								bgr411112.getSelectedToggle().setSelected(false);
							}
							txt_casilla_839_no.setSelected(true);
							anchorPane_casilla_839_843.setDisable(false);
							txt_casilla_380.setText(VariablesEstaticas.NUMERO_0_0000.getValor());
						}
						break;
					// A month outside 1–12 leaves every control as it was.
					default:
						break;
					}

				} catch (Exception e) {
					// Any failure during the load is only logged. Controls keep whatever state
					// they had reached before the exception.
					LOGGER.error(Util.getStackTraceFromException(e));
				}
			}

		} else {
			txt_casilla_380.setDisable(true);
			limpiarControlesRenta();
		}
	}
	
	
	/**
	 * Re-enables each section that already holds an answer; sections with no selection keep their
	 * disabled state. Box 380 is disabled when 361 is "yes" and enabled when it is "no". With
	 * neither selected, 380 is left as it is.
	 */
	private void mostrarSeccionesEditar() {
		
			if ( txt_casilla_361_si.isSelected() ) {
				estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
				txt_casilla_380.setDisable(true);

			} else if ( txt_casilla_361_no.isSelected() ) {
				estadoElementosResolucionAprobada(txt_casilla_361_si.isSelected());
				txt_casilla_380.setDisable(false);
			}

			if( bgr4111.getSelectedToggle() != null ) {
				anchorPane_Casilla_361.setDisable(false);
			}
			
			if( bgr411111.getSelectedToggle() != null ) {
				anchorPane_casilla_839_843.setDisable(false);
			}
			
			if( bgr411112.getSelectedToggle() != null ) {
				anchorPane_casilla_607.setDisable(false);
			}
			
			if( bgr411113.getSelectedToggle() != null ) {
				anchorPane_casilla_865.setDisable(false);
			}
			
			if( txt_casillla_0001_si.isSelected() || txt_casillla_0001_no.isSelected() ) {
				anchorPane_casilla_0001.setDisable(false);
			}
	}


	/**
	 * FXML handler without arguments; delegates to the overload with false.
	 */
	@FXML
	public void funcionalidad_Casilla312() {

		funcionalidad_Casilla312(false);

	}
}
