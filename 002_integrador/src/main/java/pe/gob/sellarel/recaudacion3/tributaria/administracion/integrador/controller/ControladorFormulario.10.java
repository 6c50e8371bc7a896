package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Meses;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * Form controller for the income-tax section: it keeps box 312 and the 380 coefficient in step
 * with the regime, the period month and the yes/no radio pairs 361, 839, 607, 865 and 0001.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {
  private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
  @FXML
  private Label lblcasilla_839_843;

  @FXML
  public Tab tab_det_dec_renta;
  @FXML
  private AnchorPane anchorPane_casilla_865;
  @FXML
  private AnchorPane anchorPane_casilla_607;
  @FXML
  private AnchorPane anchorPane_casilla_839_843;
  @FXML
  private AnchorPane anchorPane_casilla_0001;
  @FXML
  private TextField txt_casilla_362;
  @FXML
  private TextField txt_casilla_364;
  @FXML
  private TextField txt_casilla_315;
  @FXML
  private TextField txt_casilla_380;
  @FXML
  private TextField txt_casilla_312;
  @FXML
  private TextField txt_casilla_301;
  @FXML
  private DatePicker txt_casilla_363;
  /** Botones de Casilla 361 inicio */
  @FXML
  private RadioButton txt_casilla_361_no;
  @FXML
  private RadioButton txt_casilla_361_si;
  /** Botones de Casilla 361 fin */

  /** Botones de Casilla 839 inicio - 843 */
  @FXML
  private RadioButton txt_casilla_839_no;
  @FXML
  private RadioButton txt_casilla_839_si;
  /** Botones de Casilla 839 fin 	- 843 */

  /** Botones de Casilla 607 inicio */
  @FXML
  private RadioButton txt_casillla_607_no;
  @FXML
  private RadioButton txt_casillla_607_si;
  /** Botones de Casilla 607 fin */

  /** Botones de Casilla 865 inicio */
  @FXML
  private RadioButton txt_casilla_865_si;
  @FXML
  private RadioButton txt_casilla_865_no;
  /** Botones de Casilla 865 fin */

  /** Botones de Casilla 0001 inicio */
  @FXML
  private RadioButton txt_casillla_0001_no;
  @FXML
  private RadioButton txt_casillla_0001_si;
  /** Botones de Casilla 0001 fin */

  Date fechaVencimientoPeriodoRegistrado = null;

  /**
   * Both counters are reset to 0 each time a radio change is processed in
   * obtenerEventoSiCambioRadioRenta.
   */
  int countEdita = 0;
  int countRecuperaPreliminar = 0;

  /**
   * This 1% MYPE rate gives 312 as 301 × 0.01, e.g. 250000 → 2500.
   */
  private BigDecimal tasaMype = BigDecimal.valueOf(0.01);

  /**
   * While this flag is true, funcionalidad_Casilla312 returns without recalculating; the
   * radio-change event sets it back to false.
   */
  private boolean editantoRecuperando;

  @FXML
  private TextField txt_casilla_007;

  /**
   * Calcula la casilla 312 a partir de las casillas 301, 315 y 380
   * segun el regimen seleccionado y el mes del periodo.
   */
  @FXML
  public void funcionalidad_Casilla312(boolean manual) {
    if (editantoRecuperando) {
      return;
    }
    String codRegimenSeleccionado = codRegimenSeleccionado();
    if (tab_det_dec_renta.isSelected()) {
      try {
        // The month is taken from characters 4–6 of the YYYYMM period, e.g. "202408" → 8.
        Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4,6));
        BigDecimal valorCasilla301 = BigDecimal.ZERO;
        BigDecimal valorCasilla380 = BigDecimal.ZERO;
        BigDecimal valorCasilla315 = BigDecimal.ZERO;
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
          valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
        }
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_380))) {
          valorCasilla380 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_380));
        }
        if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_315))) {
          valorCasilla315 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_315));
        }
        // Box 315 holds a percentage, so it becomes a rate at 4 decimals before it is compared
        // with the 380 coefficient. For example 315 = 1.5 gives 0.0150; if 380 = 0.0120 the
        // maximum is 0.0150, and 301 = 100000 then gives 312 = 1500.
        BigDecimal val315 = valorCasilla315.divide(new BigDecimal(100),4,RoundingMode.HALF_UP);
        BigDecimal valorMax = val315.max(valorCasilla380);
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())) {
          txt_casilla_312.setText(valorCasilla301.multiply(new BigDecimal(VariablesEstaticas.PORCENTAJE_0_015.getValor()))
              .setScale(0,RoundingMode.HALF_UP).toString());
        }
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_CONVENIO_ESTABILIDAD.toString())) {
          // Dividing by 100 always gives an exact result, so no scale is needed until the
          // setScale(4) that follows.
          txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla315.divide(new BigDecimal("100"))
              .setScale(4,RoundingMode.HALF_UP)).setScale(0,RoundingMode.HALF_UP).toString());
        }
        /**
         * MYPE
         */
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
            && ingresosAcumuladosEsMenorOigualA300uit()) {
          txt_casilla_312.setText(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP).toString());
          // MYPE within 300 UIT uses the flat rate, so no 380 coefficient applies.
          txt_casilla_380.setText("");

          if (!manual && periodo >= Meses.MES_AGOSTO.getNumeroMes()) {
            /** INICIO FUNCIONALIDAD CASILLA 0001 */
            lblcasilla_839_843
                .setText(AppScreen.getTextoBundle("MENSAJE_PERDIDA_AL_31_JULIO_SUSPENDE_PAGOS"));
            WSCoeficienteRenta coeficienteRent = null;
            if (getCoeficienteRenta(codRegimenSeleccionado)!=null && getCoeficienteRenta(codRegimenSeleccionado).getResultado()!=null) {
              coeficienteRent = getCoeficienteRenta(codRegimenSeleccionado).getResultado();
            }
            OperacionCasilla.removeCampoRequeridoRubroSeccion(RubroSeccion.RENTA, "C315");
            anchorPane_casilla_0001.setDisable(false);
            // If a coefficient exists, 380 is locked and FORMULARIO625 decides 312: 0 when true,
            // 1% of 301 otherwise. If no coefficient exists, 0001 is set to "no" and 312 keeps the
            // 1% written above.
            if (coeficienteRent != null) {
              txt_casilla_380.setDisable(true);
              if (coeficienteRent.getFORMULARIO625()) {
                txt_casillla_0001_si.setSelected(true);
                txt_casilla_312.setText("0");
              } else {
                txt_casillla_0001_no.setSelected(true);
                txt_casilla_312.setText(String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)));
              }
            } else {
              txt_casillla_0001_no.setSelected(true);
            }
            /** FIN FUNCIONALIDAD CASILLA 0001 */
          } else {
            funcionalidadValidacionMYPE_Agosto();
          }
        }
        // && binds tighter than ||, so the over-300-UIT condition only limits the MYPE
        // alternative. The general, Amazonia and agrarian regimes always enter.
        if (codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
            || codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString()) && !ingresosAcumuladosEsMenorOigualA300uit()) {
          // January always uses the larger of the two rates, whatever the radios say.
          if (periodo == Meses.MES_ENERO.getNumeroMes()) {
            txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
          } else if (periodo >= Meses.MES_FEBRERO.getNumeroMes()
              && periodo <= Meses.MES_ABRIL.getNumeroMes()) {
            // From February to April, box 361 decides. If neither radio is selected, 312 is left
            // unchanged.
            if (txt_casilla_361_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_361_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            }
          } else if (periodo >= Meses.MES_MAYO.getNumeroMes()
              && periodo <= Meses.MES_JULIO.getNumeroMes()) {
            if (txt_casilla_361_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            } else if (txt_casilla_361_no.isSelected() && txt_casilla_839_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_361_no.isSelected() && txt_casilla_839_si.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            }
          } else if (periodo >= Meses.MES_AGOSTO.getNumeroMes()
              && periodo <= Meses.MES_DICIEMBRE.getNumeroMes()) {
            // From August to December, branches are tried in order 839 → 607 → 865. Only 839, 607
            // and 865 all set to "yes" give 0. With no match, 312 keeps its earlier value.
            if (txt_casilla_839_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorMax).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_si.isSelected()
                && txt_casilla_865_no.isSelected()) {
              txt_casilla_312.setText(valorCasilla301.multiply(valorCasilla380).setScale(0,RoundingMode.HALF_UP).toString());
            } else if (txt_casilla_839_si.isSelected()
                && txt_casillla_607_si.isSelected()
                && txt_casilla_865_si.isSelected()) {
              txt_casilla_312.setText(VariablesEstaticas.NUMERO_0.getValor());
            }
          }
        }
      } catch (Exception e) {
        LOGGER.error(Util.getStackTraceFromException(e));
      }
    }
  }

  /**
   * Returns true when saving must stop. This can only happen from February to July with 361 set to
   * "yes": either 362, 364 or the 363 date is missing (a warning is shown), or the 362 check
   * fails. Other months always return false.
   */
  private boolean mensajeValidacion680() {
    Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
    boolean entroValidacion = false;
    switch (periodo) {
      case 2:
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
        if (txt_casilla_361_si.isSelected()) {
          if (TextFormat.getTextFormat(txt_casilla_364).equals("")
              || TextFormat.getTextFormat(txt_casilla_364) == null
              || TextFormat.getTextFormat(txt_casilla_362).equals("")
              || TextFormat.getTextFormat(txt_casilla_362) == null
              || txt_casilla_363.getValue() == null) {
            entroValidacion = true;
            try {
              Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_INGRESO_RI_FECNOTIF_COEFICIENTE"), IconoMensaje.WARN);
            }catch(Exception ex) {
              LOGGER.error(Util.getStackTraceFromException(ex));
            }
          }
          // The 362 check runs only when all three fields are filled, so at most one failure is
          // reported per call.
          if(!entroValidacion) {
            entroValidacion = !validacionCorrectaCasilla362();
          }
        }
        break;
    }
    return entroValidacion;
  }

  /**
   * Does nothing unless a coefficient result exists for the selected regime.
   */
  private void calcular380() {
    String renta = codRegimenSeleccionado();
    if (getCoeficienteRenta(renta)!=null && getCoeficienteRenta(renta).getResultado()!=null) {
      try {
        WSCoeficienteRenta coeficienteRent = getCoeficienteRenta(renta).getResultado();
        CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
        // The factor is reset to 1 on each call, so a regime factor from an earlier call does not
        // carry over.
        controller.factor = BigDecimal.ONE;
        boolean recalcula = true;
        String periodo = txt_casilla_007.getText().substring(0, 2);

        // The regime factor (RG or RM) applies when 839 is "no", when 361 is "no" in months 1–4,
        // or in month 1 in any case. Other regimes keep factor 1.
        if ((txt_casilla_839_no.isSelected()) || ((txt_casilla_361_no.isSelected()
            && (Integer.parseInt(periodo) >= 1 && Integer.parseInt(periodo) <= 4)
            )|| Integer.parseInt(periodo)==1)) {
          String val = null;
          if (coeficienteRent.getParametrosFactor() != null) {
            if (Tributos.TRIBUTO_REGIMEN_GENERAL.toString().equalsIgnoreCase(renta)) {
              val = (String) coeficienteRent.getParametrosFactor().get("RG");
            } else if (Tributos.TRIBUTO_REGIMEN_MYPE.toString().equalsIgnoreCase(renta)) {
              val = (String) coeficienteRent.getParametrosFactor().get("RM");
            }
          }
          if (val != null) {
            controller.factor = new BigDecimal(val);
          }
        } else if (txt_casillla_607_si.isSelected() && coeficienteRent.getFecNotif()!=null) {
          Date fnotif = FechasConversor.DDMMYYYY_GUION.convertirFechaToDate(coeficienteRent.getFecNotif());
          if (fnotif!=null) {
            Integer mes = Integer.parseInt(new SimpleDateFormat("MM").format(fnotif));
            BigDecimal maxCoefi = null;
            BigDecimal coeficiente = new BigDecimal(TextFormat.getTextFormatNumber(txt_casilla_380));
            // The cap depends on the notification month: February 0.0013, March 0.0025, April
            // 0.0038, May–July 0.0050. Other months have no cap, so 865 goes to "no". For example,
            // notification in March with 380 = 0.0020 is below 0.0025, so 865 is set to "yes" and
            // the dialog data is zeroed.
            switch (mes) {
              case 2:
                  maxCoefi = BigDecimal.valueOf(0.0013);
                  break;
              case 3:
                  maxCoefi = BigDecimal.valueOf(0.0025);
                  break;
              case 4:
                  maxCoefi = BigDecimal.valueOf(0.0038);
                  break;
              case 5:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
              case 6:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
              case 7:
                  maxCoefi = BigDecimal.valueOf(0.0050);
                  break;
            }
            if (maxCoefi!=null && coeficiente.compareTo(maxCoefi)<0) {
              controller.setData("0", "0", "0");
              txt_casilla_865_si.setSelected(true);
            } else {
              txt_casilla_865_no.setSelected(true);
            }
          }
        }
        else if(txt_casilla_865_si.isSelected()) {
          // si la casilla 865 es Si, el coeficiente debe ser 0 al calcular la casilla_312
          recalcula = false;
          // The dialog recalculation is skipped here because 312 is recomputed directly with a
          // zero coefficient.
          txt_casilla_380.setText("0.0000");
          funcionalidad_Casilla312(true);
        }

        if (recalcula) controller.calcular380(false);
      } catch (Exception e) {
        LOGGER.error(Util.getStackTraceFromException(e));
      }
    }
  }

  @FXML
  private void seleccionarFechaNotificacion() {
    try {
      // LocalDate.toString gives yyyy-MM-dd, which is the hyphenated year-first pattern used for
      // the conversion.
      Date fn = FechasConversor.YYYYMMDD_GUION.convertirFechaToDate(txt_casilla_363.getValue() + "");
      Date fv = fechaVencimientoPeriodoRegistrado;
      // When the notification date falls after the period's due date, accepting the message resets
      // 361 to "no" and reruns the radio-change handling for the current month. If no due date is
      // stored, after() throws and the exception is only logged.
      if (fn.after(fv)) {
        Logica.mostrarMensaje(
            AppScreen.getTextoBundle("MENSAJE_FECHA_NOTIFICACION_MAYOR_FECHA_VENCIMIENTO"),
            IconoMensaje.INFO, new String[] { AppScreen.getTextoBundle("MENSAJE_ACEPTAR") }, () -> {
              Platform.runLater(() -> {
                try {
                  txt_casilla_361_no.setSelected(true);
                  Integer periodo = Integer.parseInt(getFechaPeriodo_YYYYMM().substring(4, 6));
                  obtenerEventoSiCambioRadioRenta(periodo).call();
                }catch (Exception e1) {
                  LOGGER.error(Util.getStackTraceFromException(e1));
                }
              });
              return null;
            });
      }
    }catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }

  // accion al cambiar las opciones de renta: habilita o deshabilita las casillas dependientes y recalcula
  private Callable obtenerEventoSiCambioRadioRenta(Integer periodo) {
    // call() only queues the work on the JavaFX thread and returns null. The updates happen
    // afterwards, not during call().
    return () -> {
      Platform.runLater(() -> {
        try {
          editantoRecuperando = false;
          // With 361 set to "yes", the 380 dialog starts from 891 = 0 and an empty 892.
          if (txt_casilla_361_si.isSelected()) {
            CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
                .getController();
            control.getTxt_casilla_891().setText("0");
            control.getTxt_casilla_892().setText("");
          }
          String renta = codRegimenSeleccionado();
          WSCoeficienteRenta coeficienteRent = null;
          if (getCoeficienteRenta(renta)!=null && getCoeficienteRenta(renta).getResultado()!=null) {
            coeficienteRent = getCoeficienteRenta(renta).getResultado();
          }
          // Month 1 has no case, so January only runs the common steps after the switch.
          switch (periodo) {
            case 2:
            case 3:
            case 4:
              reglaGeneralValidacionManual380(periodo, coeficienteRent);
              break;
            case 5:
            case 6:
            case 7:
              reglaGeneralValidacionManual380(periodo, coeficienteRent);
              // If 361 is "yes", the 839–843 block is disabled and cleared. Switching back to "no"
              // re-enables it only if it was disabled, defaulting to "no".
              if (txt_casilla_361_si.isSelected()) {
                anchorPane_casilla_839_843.setDisable(true);
                txt_casilla_839_si.setSelected(false);
                txt_casilla_839_no.setSelected(false);
              } else if (txt_casilla_361_no.isSelected()
                  && anchorPane_casilla_839_843.isDisable()) {
                anchorPane_casilla_839_843.setDisable(false);
                txt_casilla_839_no.setSelected(true);
              }
              break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
              if (txt_casillla_0001_si.isSelected()) {
                txt_casilla_312.setText("0");
              } else if (txt_casillla_0001_no.isSelected()) {
                BigDecimal valorCasilla301 = BigDecimal.ZERO;
                if (Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301))) {
                  valorCasilla301 = new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));
                }
                txt_casilla_312.setText(String.valueOf(valorCasilla301.multiply(tasaMype).setScale(0, RoundingMode.HALF_UP)));
              }
              // Only the first matching transition is applied per event. Enabling 607 or 865
              // defaults to "no", and disabling clears the dependent radios.
              if (txt_casilla_839_si.isSelected()
                  && !txt_casilla_839_si.isDisable()
                  && anchorPane_casilla_607.isDisable()) {
                anchorPane_casilla_607.setDisable(false);
                txt_casillla_607_si.setSelected(false);
                txt_casillla_607_no.setSelected(true);
              } else if (txt_casilla_839_no.isSelected()
                  && !txt_casilla_839_no.isDisable()) {
                anchorPane_casilla_607.setDisable(true);
                anchorPane_casilla_865.setDisable(true);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(false);
                txt_casillla_607_si.setSelected(false);
                txt_casillla_607_no.setSelected(false);
              } else if (txt_casillla_607_si.isSelected()
                  && !txt_casillla_607_si.isDisable()
                  && anchorPane_casilla_865.isDisable()) {
                anchorPane_casilla_865.setDisable(false);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(true);
              }  else if (txt_casillla_607_no.isSelected()
                  && !txt_casillla_607_no.isDisable()) {
                anchorPane_casilla_865.setDisable(true);
                txt_casilla_865_si.setSelected(false);
                txt_casilla_865_no.setSelected(false);
              } else if (txt_casilla_865_si.isSelected()) {
                txt_casilla_380.setText("0.0000");
                txt_casilla_380.setDisable(true);
              } else if (txt_casilla_865_no.isSelected()) {
                txt_casilla_380.setDisable(false);

              }

              break;
          }
          countEdita = 0;
          countRecuperaPreliminar = 0;
          Logica.clearPopDialogoPrincipal();
          // Runs after the switch so that it sees the radio and enable states just set.
          calcular380();
        } catch (Exception e) {
          LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Lies outside the try, so the C301 expression is re-evaluated even when the steps above
        // failed.
        CasillaGenerica cg = OperacionCasilla.getCasillaGenerica("C301");
        if (cg != null) {
          ejecutarExpresion(cg);
        }
      });
      return null;
    };
  }
}
