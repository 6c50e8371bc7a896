package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParamConfig;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * Controller of the main form. It validates the period in casilla 007, shows or hides the
 * income-regime questions by month, and drives the loading screen around the period load.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

  /**
   * LOGGER PROPIO DE LA CLASE
   */

  private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

  /************************************************************
    * ----------------- INICIO DE NODOS FXML -------------------
    * **********************************************************
    */

  @FXML
  private Button btn_principal_siguiente1 ;
  @FXML
  private Label lblcasilla_839_843 ;
  @FXML
  public Tab tab_det_dec_igv ;
  @FXML
  private AnchorPane anchorPane_casilla_865 ;
  @FXML
  private AnchorPane anchorPane_casilla_607 ;
  @FXML
  private AnchorPane anchorPane_casilla_839_843 ;
  @FXML
  private AnchorPane AnchorPane_casilla_362_363_364 ;
  @FXML
  private AnchorPane anchorPane_Casilla_361 ;
  @FXML
  private AnchorPane anchorPane_casilla_0001 ;
  @FXML
  private TextField txt_casilla_127 ;
  @FXML
  private VBox impuestos1_vbox ;
  @FXML
  private VBox impuestos2_vbox ;
  @FXML
  private RadioButton txt_casilla_866_si ;
  @FXML
  private RadioButton txt_casilla_866_no ;

  // ----------------- FIN DE NODOS FXML ---------------------------

  private final DateTimeFormatter formatteryyyyMM;

  private RespuestaBean<WSDatosPeriodo> datosPeriodo ;


  public Informacion INFORMACION_FORMULARIO ;
  /**
   * Starts empty, so the first completed load fetches the rates. After that they are fetched again
   * only if the map is empty.
   */
  private Map<String, BigDecimal> listTasasTributos = new HashMap<>() ;
  private int tabPrincipalSeleccion ;

	@FXML private TextField txt_casilla_007 ;
	
	/**
	 * Becomes true after the first accepted period. Rejected entries use it to choose between
	 * restoring periodo_buffer and clearing the field.
	 */
	private boolean inicioSeleccion ;
	private String periodo_buffer ;

  /**
   * <p>Validacion de existencía de la parametria para el tipo y tamaño del contribuyente.
   * </p>
   *
   * @return <code>boolean</code>
   */
  private boolean validacionDataParametria() {
    boolean resultado = true ;
    try {
      WSFormularioContenido contenidoFormulario = this.getFormularioServicio();
      if (contenidoFormulario != null && contenidoFormulario.getIndTam() != null && Util.esNumero(contenidoFormulario.getIndTam()) && Integer.parseInt(contenidoFormulario.getIndTam()) != 0) {
        String mensaje = null;
        int tamanioContribuyenteParametria = Integer.parseInt(contenidoFormulario.getIndTam());
        // An IndTam of 0 or a non-numeric value puts no limit on size. Size 1 accepts parameter 1
        // or 3, and size 3 accepts 2 or 3.
        if (this.getTamanioContribuyente() == 1 && tamanioContribuyenteParametria != 1 && tamanioContribuyenteParametria != 3) {
          resultado = false;
          mensaje = AppScreen.getTextoBundle("MENSAJE_PRINCIPALES_CONTRIBUYENTES");
        } else if (this.getTamanioContribuyente() == 3 && tamanioContribuyenteParametria != 2 && tamanioContribuyenteParametria != 3) {
          resultado = false;
          mensaje = AppScreen.getTextoBundle("MENSAJE_MEDIANOS_PEQUEÑOS_CONTRIBUYENTES");
        }
        // Only a size mismatch sets the result to false. A person-type mismatch below shows its
        // message and schedules cambiarSeleccione, but the result is left unchanged.
        if (mensaje != null) {
          resultado = false ;
          Logica.mostrarMensajeConIntervalo(mensaje, IconoMensaje.INFO, 5000);
          // cambiarSeleccione runs on the Timer's own thread, not the FX thread, after the same
          // 5000 ms the message is shown.
          new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
              cambiarSeleccione() ;
            }
          }, 5000);
        } else if (contenidoFormulario.getIndTipPer() != null && Util.esNumero(contenidoFormulario.getIndTipPer()) && Integer.parseInt(contenidoFormulario.getIndTipPer()) != 0) {
          if (Integer.parseInt(contenidoFormulario.getIndTipPer()) != this.getTipoContribuyente()) {
            Logica.mostrarMensajeConIntervalo(AppScreen.getTextoBundle("MENSAJE_PERSONA_NATURAL_JURIDICA"), IconoMensaje.INFO, 5000);
            new Timer().schedule(new TimerTask() {
              @Override
              public void run() {
                cambiarSeleccione() ;
              }
            }, 5000);
          }
        }
      }
    } catch(Exception e) {
      // When an exception is thrown, the result keeps the value it had reached at that point.
      LOGGER.error(Util.getStackTraceFromException(e));
    }
    return resultado ;
  }

  /**
   * <p>Se muestra la pantalla del cargando.
   * </p>
   */
  private void iniciarCargando() {
    Platform.runLater(() -> {
      try {
        // This is posted to the FX thread, so the reset takes effect only after the calling
        // handler returns.
        this.datosPeriodo = null ;
        AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_INICIAR_CARGANDO"), FinalizacionCargando.INFORMACION_FORMULARIO_PROCESO);
      } catch(Exception e2) {
        LOGGER.error(Util.getStackTraceFromException(e2));
      }
    });
  }

  /**
   * <p>Realiza la funcion cuando se termine de cargar el formulario.
   * </p>
   *
   */
  private void funcionPostCargado2plano() {
    /**
     * <p> Se procesa el JSON de definicion de casillas.
     * </p>
     */
    try {
      btn_principal_siguiente1.setDisable(false);
      this.seleccionIVAP() ;
      this.processJsonDefinicionCasilla() ;
      /**
       * <p> Se obtiene la lista de tasas vigentes si aun no se ha cargado.
       * </p>
       */
      if(listTasasTributos == null || listTasasTributos.isEmpty()) {
        // Dashes are removed from the formatted period, so a YYYY-MM value becomes YYYYMM for the
        // rate lookup.
        String periodo = formatteryyyyMM.format(this.getFechaPeriodoTributarioToLocalDate()) ;
        this.listTasasVigentesTributos(this.listTributosAsociadoFormulario(), periodo.replaceAll("-", "")) ;
      }
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
    // Kept in its own try so the loading screen is closed even when casilla processing or the rate
    // lookup fails.
    try {
      AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.INFORMACION_FORMULARIO_TERMINO, true) ;
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }

  /**
   * <p>Se invoca la realizacion de la funcion de postprecionado cuando se termine de cargar el formulario
   * </p>
   *
   */
  private void funcionPostCargado() {
    // Defers the post-load work to the FX thread, after the loading screen task queued earlier.
    Platform.runLater(() -> {
      this.funcionPostCargado2plano() ;
    });
  }

  /**
   * <p>Funcion que valida el período tributario vigente almacenado en base a la introducido en la casilla 007.
   * En caso de un error por dato introducido se mostrara el mensaje correspondiente.
   * Tambien se comprueba que el formulario este vigente en el período seleccionado.
   * </p>
   *
   * @return {@code String}
   * @throws Exception
   */
  private String fechaPeriodoVigente() throws Exception {
    try {
      LOGGER.info("VALIDANDO PERIODO VIGENTE");
      WSParamConfig pc = this.getParamConfigDAO().extraerParamConfigs() ;
      LOGGER.debug("PERIODO LOCAL: " + pc.getValParam());
      LOGGER.debug("PERIODO SELECCIONADO: " + this.getFechaPeriodo_YYYY_MM_GUION());
      // The stored parameter is taken as six characters YYYYMM. A dash is inserted to parse it,
      // and the message shows it as MM-YYYY.
      String param = pc.getValParam().substring(0, 4) + "-" + pc.getValParam().substring(4) ;
      if(FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(param)).after(
        FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
      ) {
        return AppScreen.getTextoBundle("MENSAJE_PERIODOS_ANTERIORES") + " " + pc.getValParam().substring(4) + "-" + pc.getValParam().substring(0, 4) + ", " + AppScreen.getTextoBundle("MENSAJE_PRESENTAR_DECLARACION_JURADA") ;
      } else {
        WSFormularioContenido wsform = this.getFormularioServicio() ;
        // SE COMPRUEBA QUE EL FORMULARIO SE ENCUENTRE VIGENTE EN EL PERIODO SELECCIONADO
        if(FechasConversor.YYYYMM.convertirFechaToDate(wsform.getFecIniVig()).after(
          FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
        ) {
          // The validity start is read as YYYY-MM..., with characters 5-7 as the month and 0-4 as
          // the year.
          return AppScreen.getTextoBundle("MENSAJE_PERIODOS_ANTERIORES") + " " + wsform.getFecIniVig().substring(5, 7) + " - " + wsform.getFecIniVig().substring(0, 4) + ", " + AppScreen.getTextoBundle("MENSAJE_PRESENTAR_DECLARACION_JURADA") ;
        } else if(FechasConversor.YYYYMM.convertirFechaToDate(wsform.getFecFinVig()).before(
          FechasConversor.YYYYMM.convertirFechaToDate(FechasConversor.YYYYMM_GUION.convertirFechaToDate(this.getFechaPeriodo_YYYY_MM_GUION())))
        ) {
          return AppScreen.getTextoBundle("EXC004") ;
        } else {
          // Null means the period is accepted. The catch below also returns null, so callers go
          // ahead after an error as well.
          return null ;
        }
      }
    } catch (Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e)) ;
      return null ;
    }
  }

  /**
   * <p>Desaparece el elemento seleccionado del formulario.
   * </p>
   *
   * @param panel
   */
  private void desaparecerElemento(Node panel) {
    // The CSS style is what collapses the node to zero height; setVisible(false) alone hides it
    // but leaves its space in the VBox layout.
    panel.maxHeight(0.0);
    panel.minHeight(0.0);
    panel.prefHeight(0.0);
    panel.setVisible(false);
    panel.setStyle("-fx-padding: 0px; -fx-min-height: 0px; -fx-pref-height: 0px; -fx-max-height: 0px; -fx-background-color: red;");
  }

  /**
   * <p>Mediante esta funcion se restauran a su tamaño por defecto los Nodos que contiene las casillas relacionadas al regimen del Impuesto a la Renta.
   * </p>
   *
   */
  private void restaurarTamanoElemento() {
    // Clearing the style drops the zero-height CSS set by desaparecerElemento, and the 15 px
    // bottom margin is restored. Each node has its own try so one failure does not stop the rest.
    try {
      anchorPane_Casilla_361.setStyle("");
      anchorPane_Casilla_361.maxHeight(Double.MAX_VALUE);
      anchorPane_Casilla_361.prefHeight(45.0);
      anchorPane_Casilla_361.minHeight(45.0);
      anchorPane_Casilla_361.setVisible(true);
      VBox.setMargin(anchorPane_Casilla_361, new Insets(0, 0, 15, 0));
    } catch(Exception e) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_Casilla_361");
    }
    try {
      AnchorPane_casilla_362_363_364.setStyle("");
      AnchorPane_casilla_362_363_364.maxHeight(Double.MAX_VALUE);
      AnchorPane_casilla_362_363_364.prefHeight(45.0);
      AnchorPane_casilla_362_363_364.minHeight(45.0);
      AnchorPane_casilla_362_363_364.setVisible(true);
      VBox.setMargin(AnchorPane_casilla_362_363_364, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE AnchorPane_casilla_362_363_364");
    }
    try {
      anchorPane_casilla_839_843.setStyle("");
      anchorPane_casilla_839_843.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_839_843.prefHeight(45.0);
      anchorPane_casilla_839_843.minHeight(45.0);
      anchorPane_casilla_839_843.setVisible(true);
      VBox.setMargin(anchorPane_casilla_839_843, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_839_843");
    }
    try {
      anchorPane_casilla_607.setStyle("");
      anchorPane_casilla_607.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_607.prefHeight(45.0);
      anchorPane_casilla_607.minHeight(45.0);
      anchorPane_casilla_607.setVisible(true);
      VBox.setMargin(anchorPane_casilla_607, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_607");
    }
    try {
      anchorPane_casilla_865.setStyle("");
      anchorPane_casilla_865.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_865.prefHeight(45.0);
      anchorPane_casilla_865.minHeight(45.0);
      anchorPane_casilla_865.setVisible(true);
      VBox.setMargin(anchorPane_casilla_865, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_865");
    }
    try {
      anchorPane_casilla_0001.setStyle("");
      anchorPane_casilla_0001.maxHeight(Double.MAX_VALUE);
      anchorPane_casilla_0001.prefHeight(45.0);
      anchorPane_casilla_0001.minHeight(45.0);
      anchorPane_casilla_0001.setVisible(true);
      VBox.setMargin(anchorPane_casilla_0001, new Insets(0, 0, 15, 0));
    } catch(Exception e2) {
      LOGGER.warn("NO SE PUDO RESTAURAR EL TAMAÑO DE anchorPane_casilla_0001");
    }
  }

  /**
   * <p>Mediante esta funcion modificaremos el mensaje de ejemplo segun el mes seleccionado.
   * </p>
   *
   */
  private void setTextMes_839_843(String mensaje) {
    Platform.runLater(() -> {
      this.lblcasilla_839_843.setText(mensaje) ;
    });
  }

  /**
   * <p>En esta funcion se ocultan las casillas relacionadas al regimen de renta.
   * </p>
   *
   */
  private void desaparecerTodasLasPreguntasRenta() {
    // The margin is cleared first, so a hidden row leaves no 15 px gap.
    VBox.setMargin(this.anchorPane_Casilla_361, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_Casilla_361);
    VBox.setMargin(this.AnchorPane_casilla_362_363_364, Insets.EMPTY);
    desaparecerElemento(this.AnchorPane_casilla_362_363_364);
    VBox.setMargin(this.anchorPane_casilla_839_843, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_839_843);
    VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_607);
    VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_865);
    VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
    desaparecerElemento(this.anchorPane_casilla_0001);
  }

  /**
   * <p>Borra las casillas que no corresponden al mes seleccionado
   * </p>
   *
   */
  private void desactivarPreguntasRentaSegunPeriodo() {
    // Everything is restored first, so each month's case starts from all rows visible and only
    // hides its own set. Month 1 hides all six rows; 2-4 keep 361 and 362_363_364; 5-7 also keep
    // 839_843; 8-12 keep 839_843, 607, 865 and 0001. A month outside 1-12 hides nothing.
    try {
      this.restaurarTamanoElemento();
      // The field is read as month/year, so "05/..." gives month 5. Non-numeric text throws, is
      // logged below, and leaves all rows restored.
      String[] per = txt_casilla_007.getText().split("/");
      int mes = Integer.parseInt(per[0]);
      // The label text is set through Platform.runLater, and the FX queue keeps call order, so a
      // later call in the month 8-12 case replaces this default text.
      this.setTextMes_839_843("Pérdidas actualizado al 30 de abril de este ejercicio?");
      switch(mes) {
        case 1:
          this.desaparecerTodasLasPreguntasRenta();
        break;
        case 2:
        case 3:
        case 4:
          VBox.setMargin(this.anchorPane_casilla_839_843, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_839_843);

          VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_607);

          VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_865);

          VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_0001);
        break;
        case 5:
        case 6:
        case 7:
          VBox.setMargin(this.anchorPane_casilla_607, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_607);
          VBox.setMargin(this.anchorPane_casilla_865, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_865);
          VBox.setMargin(this.anchorPane_casilla_0001, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_casilla_0001);
        break;
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
          try {
            this.setTextMes_839_843("Pérdidas actualizado al 31 de julio para este ejercicio?");
            String codRegimenSeleccionado = this.codRegimenSeleccionado();
            if(codRegimenSeleccionado.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())) {
              if(this.ingresosAcumuladosEsMenorOigualA300uit()) {
                this.setTextMes_839_843("Pérdidas actualizado al 31 de julio con el que suspende sus pagos a cuenta?");
              }
            }
          } catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
          }
          VBox.setMargin(this.anchorPane_Casilla_361, Insets.EMPTY);
          desaparecerElemento(this.anchorPane_Casilla_361);
          VBox.setMargin(this.AnchorPane_casilla_362_363_364, Insets.EMPTY);
          desaparecerElemento(this.AnchorPane_casilla_362_363_364);
        break;
      }
    } catch(Exception e) {
      LOGGER.error(Util.getStackTraceFromException(e));
    }
  }  

  /**
   * <p>Valida el periodo ingresado en la casilla 007 y prepara el formulario para ese periodo.
   * </p>
   *
   * @throws Exception
   */
  @FXML
	private void validateDatePicker007() throws Exception {
	  try {
      // Null means the period passed the stored-period and form-validity checks. Any other value
      // is the message to show.
      String per = this.fechaPeriodoVigente() ;
      if(per == null) {
        boolean esCorrecionPeriodo = true ;
        try {
          LOGGER.info("PERIODO SELECCIONADO: " + this.getFechaPeriodo_YYYY_MM_GUION());
          LOGGER.info("FORMULARIO " + INFORMACION_FORMULARIO.getId() + " version: [" + INFORMACION_FORMULARIO.getVersion() + "] ");
          this.inicioSeleccion = true ;
          
          Platform.runLater(() -> {
          	try {
          		// This reads inicioSeleccion when the FX task runs, after it has been set to true
          		// above.
          		btn_principal_siguiente1.setDisable(!inicioSeleccion);
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController().restaturarVentana() ; // 171
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController().restaturarVentana() ; // 179
          		AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController().restaturarVentana() ; // 380
          	} catch ( Exception e1 ) {
          		LOGGER.error( Util.getStackTraceFromException( e1 ) );
          	}
          });

          Platform.runLater(() -> {
            try {
              this.atributosMensajePrincipal( 40.0 , true);
              
              this.aceptarMensajeINF008() ;
              this.tab_det_dec_igv.getTabPane().getSelectionModel().select( this.tab_det_dec_igv ) ;
              this.limpiarPagosPrevios() ;
            } catch ( Exception e1 ) {
              LOGGER.error( Util.getStackTraceFromException( e1 ) );
            }
          });

          this.finalizarHilo() ;
          // Each accepted period resets tabPrincipalSeleccion to 0.
          this.tabPrincipalSeleccion = 0;
          // A null month aborts through the catch below with esCorrecionPeriodo still true, so
          // neither the row hiding nor funcionPostCargado runs.
          Integer is_valid = Logica.isMonthValid(this.getFechaPeriodoTributarioToLocalDate());
          if(is_valid == null) {
            throw new Exception("NO ES VALIDO");
          }
          // The style classes are rebuilt from scratch, so the green class from an earlier period
          // of 201711 or later does not stay on a later period.
          this.txt_casilla_127.getStyleClass().clear();
          this.txt_casilla_127.getStyleClass().add("text-input");
          this.txt_casilla_127.getStyleClass().add("text-field");
          this.txt_casilla_127.getStyleClass().add("small");
          if(this.getFechaPeriodo_YYYYMM() != null && Integer.parseInt(this.getFechaPeriodo_YYYYMM()) >= 201711){
            this.txt_casilla_127.getStyleClass( ).add("system-inputtext-green");
          }
          /**
           * <p>Si los datos ingresados son validos procedemos a correr las operaciones iniciales en el hilo de ejecución.
           * </p>
           */
          if(this.validacionGeneral(is_valid)) {
            // Only a passing validacionGeneral clears this flag, and the flag alone decides
            // whether funcionPostCargado is queued.
            esCorrecionPeriodo = false ;
            // This queues the loading screen on the FX thread ahead of funcionPostCargado's task,
            // which closes it, so open and close run in that order.
            this.iniciarCargando();
            /**
             * <p>Generar la lista de los tributos asociados.
             * </p>
             */
            this.listTributosAsociadoFormulario() ;
            this.iniciarData_SeleccionFecha();
          }
          this.desactivarPreguntasRentaSegunPeriodo();
        } catch (Exception e) {
          e.printStackTrace();
          LOGGER.error(Util.getStackTraceFromException(e));
          if(e.getMessage() != null) {
            // Only an exception whose message is "---" escapes to the outer catch and resets the
            // session. Any other exception is logged and swallowed here.
            if(e.getMessage().compareTo("---") == 0) {
              throw e ;
            }
          }
        }
        if(!esCorrecionPeriodo) {
          // --------------------- PROCESO PRINCIPAL PLANO -----------------
          this.funcionPostCargado();
        }
      } else {
        Platform.runLater(() -> {
					// Once a period has been accepted, a rejected entry puts periodo_buffer back
					// in the field. Before that, the field is cleared.
					if (inicioSeleccion){
						txt_casilla_007.setText(periodo_buffer);
					} else {
						txt_casilla_007.setText("");
					}
				});		
        Logica.mostrarMensajeAceptar(per, IconoMensaje.INFO);
      }
      
      // This check runs after both the valid and the rejected branch. A code of "0" locks the tax
      // panels, the 866 options and the next button.
      if(datosPeriodo.getCodigo().equals("0")) {
        impuestos2_vbox.setDisable(true);
        impuestos1_vbox.setDisable(true);
        txt_casilla_866_no.setDisable(true);
        txt_casilla_866_si.setDisable(true);
        btn_principal_siguiente1.setDisable(true);
      	Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_DECLARACION_OTRA_INSTANCIA"), IconoMensaje.WARN);
      }
    } catch (Exception e) {
      e.printStackTrace() ;
      LOGGER.error(Util.getStackTraceFromException(e));
      // Any exception reaching this point resets the session.
      this.reiniciarSession();
    }
	}

}
