/*
 * Drives the payment step of a declaration: it lists the payment channels a service returns, lets
 * the user pick one, validates the presentation, and then pays by bank, card or NPS, or issues a
 * zero-amount constancia. initialize and iniciarCargadoDeDatos build the screen,
 * showDialogDetalles confirms the choice, and ejecutarPago sends the shared presentePagueBody of
 * the principal controller to validation inside a task passed to hiloEjecutar. Each payment path
 * ends in iniciarConstancia, which picks a constancia view, shows it in the principal controller
 * and clears the paid bandeja entries. UI changes go through Platform.runLater, and the shared
 * loading dialog is closed by setting its final function.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;
import javafx.scene.web.WebView;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.DeclaracionesBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.FormularioBodyAux;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.ParametriaPasarelaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.ParametriaPasarelaFormularioBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.ParametriaPasarelaTributoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.PresentePagueBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RealizarPagoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TramaQABody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.TributosDeclaradosPagadosBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHoraAtencion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSMedioPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPasarelaPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionPresentacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionPresentacion422;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IBandejaDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Bandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClaveHilos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ConstantesImagenes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.GeneradorCodigo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MedioPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoBanco;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionFuncionalidad;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloVerificadorBandeja;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.HeaderServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

public class ControladorPresentePague extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(ControladorPresentePague.class);
	/**
	 * Radio-button entries, one per financial entity. getEntidadBancariaSeleccionada reads them to
	 * find the user's choice. The getter creates the list lazily, so it is never null when read
	 * through the getter.
	 */
	private List<ElementoBanco> listelementoBanco;
	
	/**
	 * Local store of pending bandeja entries. The pasarela parametria body is built from it, and
	 * eliminarDatosBandeja marks entries as paid or deleted in it.
	 */
	private final IBandejaDAO bandejaDAO = PersistenciaFactory.creaBandejaDAO();
	private final IDatoFormularioDAO datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
	/**
	 * Code in the payment response that, together with a missing constancia, makes
	 * ejecutarPagoBanco show a message whose accept action returns to the selection screen.
	 */
	private static final String CODIGO_REALIZAR_PAGO_OK = "1";
	private static final String CODIGO_ERROR_PAGO = "422";
	private final String mensajeMultiOriginal = "Se\u00f1or Contribuyente, su declaraci\u00f3n jurada ya ha sido presentada. Sin embargo se ha tenido problemas para mostrarle su constancia de presentaci\u00f3n. Por favor ingrese a la opci\u00f3n Consulta Constancia de Pago para poder imprimirla.";
	@FXML
	private ScrollPane scrollContenedorPresentePague;

	@FXML
	private TextField txtNumeroPago;

	@FXML
	private TextField txtCodigoEntidadFinanciera;

	@FXML
	private TextField txtTipoOperacion;

	@FXML
	private TextField txtNumeroOperacion;

	@FXML
	private TextField txtFechaPrueba;

	@FXML
	private TextField txtHoraPrueba;

	@FXML
	private TextField txtNumeroRuc;

	@FXML
	private TextField txtImportePagar;

	@FXML
	private TextField txtRespuestaBanco;

	@FXML
	private TextField txtTipoServicio;

	@FXML
	private AnchorPane panelPrincipal;

	@FXML
	private AnchorPane popUpContent;

	@FXML
	private AnchorPane apOk1;

	@FXML
	private AnchorPane panelContenedorPresentePague;

	@FXML
	private Pane popUpBackground;

	@FXML
	private VBox vbOk;
	@FXML
	private VBox vbOk2;

	@FXML
	private VBox vbprincipal;

	@FXML
	private VBox contenedorInformacion;

	@FXML
	private Label lblTitBancos;

	@FXML
	private Label lblTitNacion;

	@FXML
	private Label lblTitCredito;

	@FXML
	private Label lblTitNps;

	@FXML
	private Label lblMensajeError;

	@FXML
	private Label mensajeContribuyente;

	@FXML
	private Label mensajeContribuyentePie;

	@FXML
	private Label mensajeContribuyenteError;

	@FXML
	private Label lblImporteTotalTexto;

	@FXML
	private Label lblPaso;

	@FXML
	private Label mensajePaso3;

	@FXML
	private Label importeTotal;
	
    @FXML
    private Label lblPruebaCalidadTexto;
	
    @FXML
    private Label lblPruebaCalidadTipo;

    @FXML
    private Label lblPruebaCalidadCaso;
    
    @FXML
    private ComboBox comboTipoTrama;
    
    @FXML
    private ComboBox comboCasoPrueba;		

	@FXML
	private Button btnPresentePague;
	
	@FXML
	private CheckBox checkHabilitadoQA;
	/**
	 * Set to false when ejecutarPago starts and to true just before the bank or NPS payment
	 * service is called. The catch in ejecutarPago uses it to tell a 504 during payment, which
	 * gets the timeout message, from a 504 during validation.
	 */
	private boolean consimirRealizarPAgo;
	/**
	 * Cached response of the pasarela parametria service. listaEntidadFinanciera fills it only
	 * once, on the first successful load. It stays null after an empty or failed load, so the next
	 * call asks the service again.
	 */
	private RespuestaBean<WSPasarelaPago> resultadoEntidadesFinacieras;
	/**
	 * Grid cursor used while agregarEntidadAInterfaz places entity buttons; reset for each payment
	 * method and by mostrarEntidadesFinancieras.
	 */
	private int pos_grid_x;
	private int pos_grid_y = 0;
	/**
	 * Whether any declared boleta carries IVAP with a positive amount. It is computed in
	 * mostrarEntidadesFinancieras before the entities are added, because agregarEntidadAInterfaz
	 * reads it to disable one detraction account.
	 */
	private boolean tieneIVAP;

	/**
	 * inicia los textos de forma dinamica
	 */
	public void iniciarInterfaz() {
		// All labels share one try block, so if one bundle lookup fails, every label after it
		// keeps its FXML text. The failure is only logged.
		try {
			// TEXTOS EN LA INTERFAZ
			lblPaso.setText(funcionesAuxilares.getTextoBundle("TEXTO_PASO") + " 3:");
			mensajePaso3.setText(funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_PASO3"));

			// Placeholder until the deferred block in initialize writes the symbol and formatted
			// amount.
			importeTotal.setText("0");
			lblImporteTotalTexto.setText(funcionesAuxilares.getTextoBundle("IMPORTE_TOTAL"));
			btnPresentePague.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_TEXTO_PRESENTE_PAGUE"));
			mensajeContribuyenteError.setText(
					funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_CONTRIBUYENTE1"));

			lblMensajeError.setText(funcionesAuxilares.getTextoBundle("MENSAJE_DETECCION_ERROR"));

			lblTitBancos.setText(funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_TIT_BANCOS"));
			lblTitNacion.setText(funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_TIT_NACION"));
			lblTitCredito.setText(funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_TIT_CREDITO"));
			lblTitNps.setText(funcionesAuxilares.getTextoBundle("MENSAJE_PRESENTE_PAGUE_TIT_NPS"));
			
			//PRUEBA CALIDAD
			lblPruebaCalidadTexto.setText(funcionesAuxilares.getTextoBundle("TEXTO_PRUEBA_CALIDAD"));
			lblPruebaCalidadTipo.setText(funcionesAuxilares.getTextoBundle("TEXTO_TIPO_TRAMA")+":");
			lblPruebaCalidadCaso.setText(funcionesAuxilares.getTextoBundle("TEXTO_CASO_PRUEBA")+":");

		} catch (Exception e) {
			LOGGER.error("NO SE PUDO INICIAR LOS TEXTOS EN LA INTERFAZ");
		}
	}

	
	/**
	 * Inicializa los elementos de la interfaz
	 */
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		// Texts are set right away, while the amount waits for Platform.runLater, so it reads the
		// principal controller's monto only after the current FX pulse.
		iniciarInterfaz();
		Platform.runLater(() -> {
			try {
				// The label text becomes "<symbol> <formatted amount>". getBodyPago later strips
				// the symbol and commas from this same text to get the amount to pay, so changing
				// this format changes the amount sent.
				String res =VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " " + Util.formatearMilesEntero(ControllerFactory
						.getControladorPrincipal().getMontoTotal() + "");
				getImporteTotal().setText(res);
				// The same formatted string is also handed to the principal controller, so both
				// screens show the same amount.
				ControllerFactory.getControladorPrincipal().setInformaciondeFormularioAIntegrador(res);
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
		
		// QA test options; getValorTipoTrama maps "XML" to "02" and any other value to "01" when
		// the pago body is built.
		comboCasoPrueba.getItems().addAll("01","02");
		comboTipoTrama.getItems().addAll("Texto","XML");
		comboCasoPrueba.setValue("01");
		comboTipoTrama.setValue("Texto");

	}

	/**
	 * Inicia el cargado de los datos en la interfaz
	 */
	public void iniciarCargadoDeDatos() {

		// mostrarEntidadesFinancieras only schedules its work on the FX thread, so service
		// failures inside that work are logged there and never reach this catch. This catch sees
		// only errors raised while scheduling or while setting up the panels.
		try {
			mostrarEntidadesFinancieras();
			// estadoMensajeError makes the error panel visible at height 82 when it starts at
			// height 0. mostrarErrorMousePresed(100) then hides it again at height 0, because only
			// a saldo of 0 shows it.
			estadoMensajeError();
			mostrarErrorMousePresed(100);
			recalcularTamaño();
		} catch (Exception e) {
			e.printStackTrace();
			LOGGER.error(Util.getStackTraceFromException(e));
			errorAlCargar_Reiniciar(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion());
		}

		// ocultar
		if (funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().isShowing()) {
			funcionesAuxilares.CONS_DIALOGO_CARGANDO
					.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
		}

	}

	/*
	 * Retorna el codigo de tipo de trama
	 */
	private String getValorTipoTrama() {
		// A null value or any text other than "XML" (case-insensitive) gives "01".
		if (comboTipoTrama.getValue() != null && comboTipoTrama.getValue().toString().compareToIgnoreCase("XML") == 0) {
			return "02";
		}
		return "01";
	}

	/**
	 * Ocurrio un error al cargar los elementos
	 * 
	 * @param mensaje
	 *            mensaje de error
	 */
	private void errorAlCargar_Reiniciar(String mensaje) {
		// ocultar
		if (funcionesAuxilares.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal().isShowing()) {
			ControllerFactory.getControladorPrincipal()
					.callErrorConexionPresentepague(mensaje, true);
		}

	}

	/**
	 * recalcula valores cuando se cambia el tamaño de la interfaz
	 */
	public void recalcularTamaño() {
		// Runs only once the principal controller exists. It pins panelPrincipal to all four edges
		// of its parent AnchorPane so that it follows size changes.
		if (ControllerFactory.getControladorPrincipal() != null) {
			try {

				AnchorPane.setBottomAnchor(panelPrincipal, 0.0);
				AnchorPane.setTopAnchor(panelPrincipal, 0.0);
				AnchorPane.setLeftAnchor(panelPrincipal, 0.0);
				AnchorPane.setRightAnchor(panelPrincipal, 0.0);
			} catch (Exception e) {
				LOGGER.error("no se pudo recalcular el tamaño de presente pague:"
						+ Util.getStackTraceFromException(e));
			}

		}
	}

	/**
	 * Quita el Panel de Inicio de PResente Pague
	 * 
	 * @param e
	 *            evento
	 */
	@FXML
	public void okVBoxMousePresed(MouseEvent e) {
		// vbOk is taken out of the panel first, but its local bounds can still be read, so the
		// main box is laid out 20 pixels below where the header ended.
		panelPrincipal.getChildren().remove(vbOk);

		vbprincipal.setLayoutY(vbOk.getBoundsInLocal().getMaxY() + 20);
	}

	/**
	 * Ejecuta el pago con el banco
	 * 
	 * @param seleccion
	 *            banco seleccionado
	 * @param validacion
	 *            validacion del Pago
	 * @throws Exception
	 */
	private void ejecutarPagoBanco(ElementoBanco seleccion, RespuestaBean<WSValidacionPresentacion> validacion)
			throws Exception {
		// A validation without a resultado has no operation number to pay against. The exception
		// goes up to the catch in ejecutarPago.
		if (validacion == null || validacion.getResultado() == null) {
			throw new Exception("NO SE PUDO REALIZAR LA VALIDACION");
		}
		// The operation number from validation links the payment to the presented declaration, and
		// the entity code comes from the user's selection.
		RealizarPagoBody realizarPagoBody = getBodyPago(
				validacion.getResultado().getNumeroOperacionSunat(), seleccion,
				seleccion.getEntidadFinanciera().getCodEntFin());

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Consumir ProxyPago Body: " + Constantes.MANEJADOR_JSON.toJson(realizarPagoBody));
		}
		// The flag is raised before the call, so a 504 thrown by consumirRealizarPago is reported
		// as a payment timeout and not as a validation error.
		consimirRealizarPAgo = true;
		RespuestaBean<WSRealizarPago> realizarPago = Utilitarios.consumirRealizarPago(realizarPagoBody);

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Respuesta ProxyPago: " + Constantes.MANEJADOR_JSON.toJson(realizarPago));
		}

		// A null response has neither a message nor a constancia, so it is sent to the generic
		// error handling in ejecutarPago.
		if (realizarPago == null) {
			throw new Exception("NO SE PUDO REALIZAR PAGO");
		}
		try {
			// A null resultado throws here too, and that also lands in the catch below, the same
			// as a missing constancia.
			WSConstanciaBody contancia = realizarPago.getResultado().getConstancia();
			if (contancia==null||contancia.getResultado() == null) {
				LOGGER.error("No se genero Constancia de Pago");
				throw new Exception("PAGO VACIO");
			}

			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Constancia de Pago: " + Constantes.MANEJADOR_JSON.toJson(contancia));
			}

			// The constancia screen is built on the FX thread. iniciarConstancia also removes the
			// paid bandeja entries for this operation number.
			Platform.runLater(() -> {
				iniciarConstancia(TipoPago.PAGO_VALOR, realizarPago.getResultado(),
						validacion.getResultado().getNumeroOperacionSunat());
			});

		} catch (Exception e) {
			LOGGER.error("ERROR EJECUTANDO PAGO BANCO:" + Util.getStackTraceFromException(e));
			// no se pudo obtener la constancia
			// verificar el mensaje de error
			if (realizarPago.getMensaje() != null) {

				Platform.runLater(() -> {

					funcionesAuxilares.CONS_DIALOGO_CARGANDO
							.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_FIN);
					// Called from inside the FX callback, so it pauses the FX thread for 3000 ms
					// before the message opens.
					funcionesAuxilares.stopThread(3000);
					
					// Code "1" with no constancia: the message's accept action takes the user back
					// to the selection screen. Any other code shows the message with no follow-up
					// action.
					if (realizarPago.getCodigo().equals(CODIGO_REALIZAR_PAGO_OK)
							&& realizarPago.getResultado().getConstancia() == null) {
						// caso en el que no se mostro la constancia, retornar al panel presentepague
						Callable accionAceptar = () -> {
							Platform.runLater(() -> {
								try {
									ControllerFactory.getControladorPrincipal().seleccionarSeleccione();

								} catch (Exception ex) {
									LOGGER.error(Util.getStackTraceFromException(ex));
								}

							});
							return null;
						};
						FuncionesAuxilares.INSTANCIA.mostrarMensaje(
								realizarPago.getMensaje() != null
										? Utilitarios.replaceAcutesHTML(realizarPago.getMensaje())
										: "",
								IconoMensaje.INFO, null,
								funcionesAuxilares.getTextoBundle("TEXTO_TRANSACCION_NO_REALIZADA"),
								accionAceptar);
					} else {
						FuncionesAuxilares.INSTANCIA.mostrarMensaje(
								realizarPago.getMensaje() != null
										? Utilitarios.replaceAcutesHTML(realizarPago.getMensaje())
										: "",
								IconoMensaje.INFO, null,
								funcionesAuxilares.getTextoBundle("TEXTO_TRANSACCION_NO_REALIZADA"));
					}

				});

			} else {
				throw new Exception("NO SE PUDO REALIZAR LA CONSTANCIA");
			}

		}
	}

	/**
	 * Ejecuta el pago con Crédito (Visa)
	 * 
	 * @param seleccion
	 *            medio de pago seleccion
	 * @param validacion
	 *            resultado de la validacion
	 * @throws Exception
	 */
	private void ejecutarPagoCredito(ElementoBanco seleccion, RespuestaBean<WSValidacionPresentacion> validacion)
			throws Exception {
		if (validacion == null || validacion.getResultado() == null) {
			throw new Exception("NO SE PUDO REALIZAR LA VALIDACION");
		}

		// The card path always uses entity code "67" and not the code of the selected entity.
		final RealizarPagoBody pago = getBodyPago(
				validacion.getResultado().getNumeroOperacionSunat(), seleccion,
				"67");
		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Consumir Visa Body: " + Constantes.MANEJADOR_JSON.toJson(pago));
		}

		// The WebView is created and its engine requested, but the payment page opens in the
		// system browser through Desktop.browse further down.
		WebView browser = new WebView();
		browser.getEngine();

		// Query string for the card payment page, built from the first configured URL of the card
		// service plus the body fields. It also carries the user's cache id and the fixed form id
		// "*MENU*", so it must stay in step with getBodyPago.
		String url = ClavesServicios.SERVICIO_PAGO_VISA.getUrl().getUrl().get(0)
				+ "?numTransApliCli="
				+ validacion.getResultado().getNumeroOperacionSunat() + "&" + "numPas=" + pago.getNumPas() + "&"
				+ "numMedPagPas=" + pago.getNumMedPagPas() + "&" + "codTipmon=" + pago.getCodTipmon() + "&"
				+ "codMedpag=" + pago.getCodMedpag() + "&" + "codEntFin=" + pago.getCodEntFin() + "&"
				+ "tipoOperacion=" + pago.getTipoOperacion() + "&" + "codTipSer=" + pago.getCodTipSer() + "&"
				+ "mtoOpe=" + pago.getMtoOpe() + "&" + "codMedPre=" + pago.getCodMedPre() + "&" + "codAplCli="
				+ pago.getCodAplCli() + "&" + "IdCache=" + VariablesGlobales.getDatosUsuario().getIdCache() + "&"
				+ "IdFormulario=" + "*MENU*";

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("URL PAGO VISA: " + url);
		}
		ControladorCargandoVISA controladorCargandoVISA=ControllerFactory.getControladorCargandoVISA();
		// The waiting controller is started before the browser opens, and it receives the
		// operation number on the FX thread so it can look up the constancia for it.
		controladorCargandoVISA.iniciarCargando();
		Desktop.getDesktop().browse(URI.create(url));

		// abir una nueva ventana
		Platform.runLater(() -> {
			try {
				// The general loading dialog is closed here because, from now on, the card waiting
				// window takes over.
				funcionesAuxilares.CONS_DIALOGO_CARGANDO
						.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
				
				if (IntegradorDesktopApp.isDebug) {
					LOGGER.debug("Consultado la constancia VISA: " + validacion.getResultado().getNumeroOperacionSunat());
				}
				
				
				controladorCargandoVISA.setNumTransApliCli(validacion.getResultado().getNumeroOperacionSunat());

				Scene escena = funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO_VISA).getScene();
				Stage dialogo = funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_CARGANDO_VISA).getEscenario();
				dialogo.setScene(escena);
				dialogo.setTitle("VISA");
				// Consuming every close request means the user cannot close this window; only code
				// can close it.
				dialogo.setOnCloseRequest(event -> {
					// no se puede cerrar de ninguna manera
						event.consume();
					});

				// initStyle and initModality are applied only while the stage is not yet
				// APPLICATION_MODAL. If the same stage is returned again, it is already modal and
				// this block is skipped.
				if (dialogo.getModality() != null && dialogo.getModality() != Modality.APPLICATION_MODAL) {
					dialogo.initStyle(StageStyle.UNDECORATED);
					dialogo.initModality(Modality.APPLICATION_MODAL);
					dialogo.getIcons().add(ConstantesImagenes.getImagenLogoSunat());
				}
				dialogo.show();

			} catch (Exception e1) {
				LOGGER.error("ERROR EJECUTANDO PAGO CON VISA:" + Util.getStackTraceFromException(e1));
			}

		});

	}

	/**
	 * Ejecuta el pago con Presente Pague
	 * 
	 * @param seleccion
	 *            datos del presente pague
	 * @param validacion
	 *            validacion del pago realizado
	 * @throws Exception
	 */
	private void ejecutarPagoNPS(ElementoBanco seleccion, RespuestaBean<WSValidacionPresentacion> validacion)
			throws Exception {

		// Same precondition as the bank path: without a validation resultado there is no operation
		// number.
		if (validacion == null || validacion.getResultado() == null) {
			throw new Exception("NO SE PUDO REALIZAR LA VALIDACION");
		}

		// consumir el servicio con el body
		RealizarPagoBody realizarPagoBody = getBodyPago(
				validacion.getResultado().getNumeroOperacionSunat(), seleccion, "00");
		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Consumir ProxyPago NPS Body: " + Constantes.MANEJADOR_JSON.toJson(realizarPagoBody));
		}
		// Marks the payment phase so a 504 from this call is treated as a payment timeout in
		// ejecutarPago.
		consimirRealizarPAgo = true;
		RespuestaBean<WSRealizarPago> realizarPago = Utilitarios.consumirRealizarPago(realizarPagoBody);

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Respuesta ProxyPago NPS: " + Constantes.MANEJADOR_JSON.toJson(realizarPago));
		}
		if (realizarPago == null) {
			throw new Exception("NO SE PUDO REALIZAR PRESENTE PAGUE");
		}
		try {
			WSConstanciaBody contancia = realizarPago.getResultado().getConstancia();

			if (contancia==null||contancia.getResultado() == null) {
				LOGGER.error("No se genero Constancia de Pago NPS");
				throw new Exception("Pago Vacio");
			}

			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Constancia de Pago: " + Constantes.MANEJADOR_JSON.toJson(contancia));
			}

			Platform.runLater(() -> {
				iniciarConstancia(TipoPago.NPS, realizarPago.getResultado(),
						validacion.getResultado().getNumeroOperacionSunat());
			});

		} catch (Exception e) {
			LOGGER.error("Error NPS:" + Util.getStackTraceFromException(e));
			// no se pudo obtener la constancia
			// verificar el mensaje de error
			if (realizarPago.getMensaje() != null) {
				// The NPS failure message is shown on the FX thread after a 1000 ms pause. Unlike
				// the bank path, it then always removes the bandeja entries for this operation and
				// returns to the selection screen.
				Platform.runLater(() -> {

					funcionesAuxilares.CONS_DIALOGO_CARGANDO
							.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_FIN);
					funcionesAuxilares.stopThread(1000);

					FuncionesAuxilares.INSTANCIA.mostrarMensaje(realizarPago.getMensaje() != null
							? Utilitarios.replaceAcutesHTML(realizarPago.getMensaje())
							: "", IconoMensaje.INFO, null);

					eliminarDatosBandeja(validacion.getResultado().getNumeroOperacionSunat());
					ControllerFactory.getControladorPrincipal().seleccionarSeleccione();

				});
			} else {
				// With no service message there is nothing to show, so the error is rethrown to
				// the generic handling in ejecutarPago.
				throw new Exception("NO SE PUDO REALIZAR LA CONSTANCIA");
			}

		}
	}

	/**
	 * Ejecuta el pago de la declaracion, dependiendo del medioPAgo con el que
	 * comienza el codigo el metodo ejecutara diferentes metodos
	 *
	 */
	public void ejecutarPago(ElementoBanco seleccion) {

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Ejecutando el pago mayor a cero");
		}

		try {
			// Reset before anything else, so an earlier payment attempt cannot make a validation
			// timeout look like a payment timeout.
			consimirRealizarPAgo = false;
			// Presentation medium "02" is written into the shared body before validation.
			// getBodyPago also sends "02" as codMedPre.
			ControllerFactory.getControladorPrincipal().presentePagueBody
					.setCodigoMedioPresentacion("02");

			List<FormularioBody> formularioBody = ControllerFactory
					.getControladorPrincipal().presentePagueBody.getDeclaraciones_objeto().getFormulario();

			if (formularioBody != null) {
				// Each boleta of every formulario that has boletas receives the selected entity's
				// code. Formularios with null or empty boletas are left unchanged.
				formularioBody.stream()
					.filter(fb -> fb.getBoletas() != null && !fb.getBoletas().isEmpty())
					.forEachOrdered(fb -> fb.getBoletas().forEach(bb -> bb.setCodEntFin(seleccion.getEntidadFinanciera().getCodEntFin())));
			}

			funcionesAuxilares.iniciarCargando(MensajeInformacion.MENSAJE_INICIANDO_CONSTANCIA.getDescripcion(),
					FinalizacionCargando.PRESENTE_PAGUE_PROCESO);

			// The validation and payment run in the task given to hiloEjecutar, while the loading
			// dialog opened above stays on screen. Any UI work inside the task is scheduled
			// through Platform.runLater.
			funcionesAuxilares.hiloEjecutar(() -> {

				String validacion_json = null;
				try {

					// These four medio codes are all handled by the same bank path in
					// ejecutarPagoBanco. CREDITO is checked separately, and any other code goes to
					// the NPS path.
					boolean banco = MedioPago.BANCO11.equal(seleccion.getMedioPago().getCodMedPag())
							|| MedioPago.BANCO12.equal(seleccion.getMedioPago().getCodMedPag())
							|| MedioPago.CUENTA_DETRACCIONES21.equal(seleccion.getMedioPago().getCodMedPag())
							|| MedioPago.CUENTA_DETRACCIONES22.equal(seleccion.getMedioPago().getCodMedPag());

					if (MedioPago.NPS.equal(seleccion.getMedioPago().getCodMedPag())) {
						if (IntegradorDesktopApp.isDebug) {
							LOGGER.debug("NPS descontando boletas ");
						}

						// For NPS, cantidadFormularios is set to the number of formularios as a
						// string, for example "3" for three. It is set only when both the
						// declaraciones object and its formulario list exist.
						if (ControllerFactory.getControladorPrincipal().presentePagueBody
								.getDeclaraciones_objeto() != null
								&& ControllerFactory.getControladorPrincipal().presentePagueBody
										.getDeclaraciones_objeto().getFormulario() != null) {
							ControllerFactory.getControladorPrincipal().presentePagueBody
									.setCantidadFormularios(
											ControllerFactory.getControladorPrincipal().presentePagueBody
													.getDeclaraciones_objeto().getFormulario().size()
													+ "");
						}
					}

					if (IntegradorDesktopApp.isDebug) {
						LOGGER.debug("consumirValidacionPresentacion: "
								+ Constantes.MANEJADOR_JSON.toJson(ControllerFactory
										.getControladorPrincipal().presentePagueBody));
					}

					validacion_json = Utilitarios.consumirValidacionPresentacion(
							ControllerFactory.getControladorPrincipal().presentePagueBody,
							seleccion.getMedioPago().getCodMedPag(),
							seleccion.getEntidadFinanciera().getCodEntFin());

					RespuestaBean<WSValidacionPresentacion> validacion = null;

					// The ninth character of the raw validation JSON selects the outcome. "4" is
					// parsed as a successful validation, and "9", "0", "1", "2", "3" and "5" each
					// show their own bundle message. For any other character this branch shows
					// nothing.
					if (validacion_json.substring(8, 9).equals("4")) {
						validacion = Constantes.MANEJADOR_JSON.fromJson(validacion_json,
								new TypeToken<RespuestaBean<WSValidacionPresentacion>>() {
								}.getType());
						if (IntegradorDesktopApp.isDebug) {
							LOGGER.debug("Respuesta consumirValidacionPresentacion: " + validacion_json);
						}

						if (banco) {
							if (IntegradorDesktopApp.isDebug) {
								LOGGER.debug("Ejecutando pago al Banco ");
							}

							// Cleared before paying, so if the payment throws, retornarErrorPago
							// receives null and not the validation body that had already been
							// accepted.
							validacion_json = null;
							ejecutarPagoBanco(seleccion, validacion);
						} else {
							if (MedioPago.CREDITO.equal(seleccion.getMedioPago().getCodMedPag())) {
								if (IntegradorDesktopApp.isDebug) {
									LOGGER.debug("Ejecutando pago Visa");
								}
								validacion_json = null;
								// The loading dialog is closed before the card warning opens, so
								// the warning is not hidden behind it.
								funcionesAuxilares.CONS_DIALOGO_CARGANDO
										.setFuncionFinal(FinalizacionCargando.SIN_EJECUTAR);
								funcionesAuxilares.CONS_DIALOGO_CARGANDO.cerrarDialogoCargando();
								funcionesAuxilares.stopThread(1000);
								// Card warning with a single accept button. Only accepting it
								// starts the card payment, using the validation stored through
								// setInformacion.
								funcionesAuxilares.mostrarMensaje(funcionesAuxilares
										.getTextoBundle("MENSAJE_USO_FRAUDULENTO_TARJETA_CREDITO"),
										new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR") },
										new Callable<Object>() {
											RespuestaBean val;

											// Stores the validation in the anonymous Callable and
											// returns that same instance, so it can be built and
											// filled in one expression.
											public Callable setInformacion(RespuestaBean<WSValidacionPresentacion> val) {
												this.val = val;
												return this;
											}

											@Override
											public Object call() throws Exception {
												try {
													ejecutarPagoCredito(seleccion, val);
												} catch (Exception xx) {
													LOGGER.error(Util.getStackTraceFromException(xx));
												}
												return null;
											}

										}.setInformacion(validacion));
							} else {
								// ejecutar NPS
								if (IntegradorDesktopApp.isDebug) {
									LOGGER.debug("Ejecutando NPS");
								}
								validacion_json = null;
								ejecutarPagoNPS(seleccion, validacion);
							}
						}

					} else {
						// errores

						if (validacion_json.substring(8, 9).equals("9")) {
							ControllerFactory
									.getControladorPrincipal().callErrorConexionPresentepague(funcionesAuxilares
											.getTextoBundle(
													"MENSAJE_OTRA_VERSION"),
											false);
						} else {
							if (validacion_json.substring(8, 9).equals("0")) {
								ControllerFactory
										.getControladorPrincipal().callErrorConexionPresentepague(
												funcionesAuxilares.getTextoBundle("MSG_ERROR_0"), false);
							} else {
								if (validacion_json.substring(8, 9).equals("1")) {
									ControllerFactory
											.getControladorPrincipal().callErrorConexionPresentepague(
													funcionesAuxilares.getTextoBundle("MSG_ERROR_1"), false);
								} else {
									if (validacion_json.substring(8, 9).equals("2")) {
										ControllerFactory
												.getControladorPrincipal().callErrorConexionPresentepague(
														funcionesAuxilares.getTextoBundle("MSG_ERROR_2"), false);
									} else {
										if (validacion_json.substring(8, 9).equals("3")) {
											ControllerFactory
													.getControladorPrincipal()
															.callErrorConexionPresentepague(funcionesAuxilares
																	.getTextoBundle("MSG_ERROR_3"), false);
										} else {
											if (validacion_json.substring(8, 9).equals("5")) {
												ControllerFactory
														.getControladorPrincipal()
																.callErrorConexionPresentepague(funcionesAuxilares
																		.getTextoBundle("MSG_ERROR_5"), false);
											}
										}
									}
								}
							}
						}

					}

				} catch (Exception e1) {
					e1.printStackTrace();
					// A 504 counts as a payment timeout only after consimirRealizarPAgo was
					// raised. A 504 during validation goes on to the generic error handling below.
					if (e1 instanceof UniformInterfaceException) {
						if (((UniformInterfaceException) e1).getResponse() != null && 
								((UniformInterfaceException) e1).getResponse().getStatus() == 504
								&& consimirRealizarPAgo) {
							System.out.println("mostrando mensajeeeee timeout.....");
							// timeout en consumir el pago
							funcionesAuxilares.CONS_DIALOGO_CARGANDO
									.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
							
							// Accepting the timeout message removes the bandeja entries with a
							// payment error and returns to the selection screen on the FX thread.
							Callable accionAceptar = () -> {
								Platform.runLater(() -> {
									try {
										ControllerFactory.getControladorPrincipal().eliminarBandejaErrorPago();
										ControllerFactory.getControladorPrincipal().seleccionarSeleccione();
									} catch (Exception ex) {
										LOGGER.error(Util.getStackTraceFromException(ex));
									}
								});
								return null;
							};
							
							funcionesAuxilares.mostrarMensajeAsincrono(
									funcionesAuxilares.getTextoBundle("MENSAJE_TIMEOUT_VALIDAR_PRESENTACION"),
									IconoMensaje.ERROR,
									new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR") }, accionAceptar);

							// Ends the task here, so the generic error message below is not shown
							// on top of the timeout message.
							return null;

						}
					}

					// Builds a structured error from the exception and the validation JSON, if one
					// is still held. A null result means it could not be read, and the user is
					// asked to retry later.
					Object erros = Util.retornarErrorPago(e1, validacion_json);
					System.out.println("ERRORES JSON: " + Constantes.MANEJADOR_JSON.toJson(erros));

					if (erros == null) {
						ControllerFactory
								.getControladorPrincipal().callErrorConexionPresentepague(funcionesAuxilares
										.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS"), false);
					} else {
						//limpiar dialogo cargando
						
						funcionesAuxilares.CONS_DIALOGO_CARGANDO
								.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
						
						// A non-null result is treated as a WSValidacionPresentacion422, and
						// mostrarMensajeErrorPago picks the message from its first error.
						WSValidacionPresentacion422 presentacion422 = (WSValidacionPresentacion422) erros;
						mostrarMensajeErrorPago(presentacion422);
						
					}
					
					// Other errors are logged here. For UniformInterfaceException only
					// printStackTrace above has run.
					if (!(e1 instanceof UniformInterfaceException)) {
						LOGGER.error("NO SE PUDO REALIZAR LA OPERACION:" + Util.getStackTraceFromException(e1));
					}
				}
				return null;
			});

		} catch (Exception e) {
			// Reached only for failures while preparing the body or starting the task. Errors
			// inside the task are handled by its own catch.
			LOGGER.error("NO SE PUDO REALIZAR LA OPERACION:" + Util.getStackTraceFromException(e));
			ControllerFactory.getControladorPrincipal()
					.callErrorConexionPresentepague(
							MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), false);

		}

	}

	/**
	 * Retorna la entidad con el radio boton seleccioando
	 * 
	 * @return
	 */
	private ElementoBanco getEntidadBancariaSeleccionada() {
		// Returns the first entry whose radio button is selected, or null when none is selected or
		// the list is empty.
		for (ElementoBanco rb : getListelementoBanco()) {
			if (rb.getRadioButton().isSelected()) {
				return rb;
			}
		}
		return null;
	}

	/**
	 * Muestra el dialogo para seleccionar la Entidad con la cual se realizara
	 * presente pague
	 * 
	 * @throws IOException
	 */
	@FXML
	public void showDialogDetalles() throws IOException {
		try {
			// Held in an AtomicReference so the confirm callback can read the selection captured
			// when the dialog opened.
			AtomicReference<ElementoBanco> seleccion = new AtomicReference<>(getEntidadBancariaSeleccionada());

			if (seleccion.get() != null) {

				String add = " ";
				if (!(MedioPago.CREDITO.equal(seleccion.get().getMedioPago().getCodMedPag())
						|| MedioPago.NPS.equal(seleccion.get().getMedioPago().getCodMedPag()))) {
					add = " el ";
				}

				// The confirm text fills <banco> with the entity name and <monto> with the
				// currency symbol plus the formatted total. The first callable starts ejecutarPago
				// on the FX thread, and the second one does nothing.
				funcionesAuxilares.mostrarMensaje(
						funcionesAuxilares.getTextoBundle("TEXTO_SELECCIONO_BANCO")
								.replace("<banco>", seleccion.get().getEntidadFinanciera().getNomEntFin())
								.replace("<monto>",
										VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
												+ Util.formatearMilesEntero(ControllerFactory
														.getControladorPrincipal().getMontoTotal().toString())),
						null, new Callable[] { () -> {

							Platform.runLater(() -> {

								ejecutarPago(seleccion.get());

							});
							return null;
						}, () -> {

							// nada que hacer

							return null;

						} ,
						});

			} else {
				// no se selecciono uno
				FuncionesAuxilares.INSTANCIA.mostrarMensaje(
						funcionesAuxilares.getTextoBundle("MENSAJE_SELECCIONAR_ENTIDAD_PAGO"), IconoMensaje.INFO, null);
			}
		} catch (Exception e) {
			// Any failure while building the confirmation is shown as a connection error and
			// logged.
			ControllerFactory
					.getControladorPrincipal().callErrorConexionPresentepague(MensajeInformacion
							.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion(), false);
			LOGGER.error("NO SE PUDO REALIZAR LA OPERACION:" + Util.getStackTraceFromException(e));

		}

	}

	/**
	 * Body para poder realizar el PAgo
	 * 
	 * @param numeroOperacionSunat
	 *            numero de operacion sunat
	 * @param medio
	 *            medio de pago con la que se realizara el pago
	 * @param codEntFin
	 *            codigo de la entidad financiera
	 * @return el body para realizar el pago
	 */
	private RealizarPagoBody getBodyPago(String numeroOperacionSunat, ElementoBanco medio, String codEntFin) {
		// The QA checkbox turns into "1" when selected and "0" when not. The QA trama fields below
		// are always sent, even when QA is off.
		String hqa = checkHabilitadoQA.isSelected()?"1":"0";
		RealizarPagoBody pagoBody = new RealizarPagoBody();
		pagoBody.setNumTransApliCli(numeroOperacionSunat);
		// Pasarela, payment medium, currency, operation type and service type are fixed values.
		// Only the operation number, medio code and entity code change between calls.
		pagoBody.setNumPas("1");
		pagoBody.setNumMedPagPas("1");
		pagoBody.setCodTipmon("00");
		pagoBody.setCodMedpag(medio.getMedioPago().getCodMedPag());
		pagoBody.setCodEntFin(codEntFin);
		pagoBody.setTipoOperacion("1");
		pagoBody.setCodTipSer("01");
		// The amount comes from the label by removing the currency symbol and the thousands
		// separators. For example, "<symbol> 1,250" becomes "1250". The symbol is matched as
		// literal text.
		pagoBody.setMtoOpe(getImporteTotal().getText()
				.replace(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda(), "").replaceAll(",", "").trim());
		pagoBody.setHabilitaQA(hqa);
		pagoBody.setCodMedPre("02");// valor por defecto
		pagoBody.setCodAplCli("01");// valor por defecto
		// Carries the QA combo choice: "02" for XML, otherwise "01".
		pagoBody.setTipoTrama(getValorTipoTrama());

		TramaQABody trama = new TramaQABody();

		// Each QA field is copied from its text field when Util.esTextoNoVacio accepts the text,
		// otherwise it is set to "". This holds for all ten fields.
		if (Util.esTextoNoVacio(txtNumeroPago.getText())) {
			trama.setNumeroPago(txtNumeroPago.getText());
		} else {
			trama.setNumeroPago("");
		}
		if (Util.esTextoNoVacio(txtCodigoEntidadFinanciera.getText())) {
			trama.setCodEntFinan(txtCodigoEntidadFinanciera.getText());
		} else {
			trama.setCodEntFinan("");
		}
		if (Util.esTextoNoVacio(txtTipoOperacion.getText())) {
			trama.setTipoOpera(txtTipoOperacion.getText());
		} else {
			trama.setTipoOpera("");
		}
		if (Util.esTextoNoVacio(txtNumeroOperacion.getText())) {
			trama.setNumOperaBanco(txtNumeroOperacion.getText());
		} else {
			trama.setNumOperaBanco("");
		}
		if (Util.esTextoNoVacio(txtFechaPrueba.getText())) {
			trama.setFechaPago(txtFechaPrueba.getText());
		} else {
			trama.setFechaPago("");
		}
		if (Util.esTextoNoVacio(txtHoraPrueba.getText())) {
			trama.setHoraPago(txtHoraPrueba.getText());
		} else {
			trama.setHoraPago("");
		}
		if (Util.esTextoNoVacio(txtNumeroRuc.getText())) {
			trama.setNumRuc(txtNumeroRuc.getText());
		} else {
			trama.setNumRuc("");
		}
		if (Util.esTextoNoVacio(txtImportePagar.getText())) {
			trama.setImpPago(txtImportePagar.getText());
		} else {
			trama.setImpPago("");
		}
		if (Util.esTextoNoVacio(txtRespuestaBanco.getText())) {
			trama.setCodRespBanco(txtRespuestaBanco.getText());
		} else {
			trama.setCodRespBanco("");
		}
		if (Util.esTextoNoVacio(txtTipoServicio.getText())) {
			trama.setTipoServicio(txtTipoServicio.getText());
		} else {
			trama.setTipoServicio("");
		}

		pagoBody.setTramaQA(trama);

		return pagoBody;
	}

	/**
	 * Inicia la constancia de pago sin datos de un pago previo
	 */
	public void iniciarConstancia(TipoPago tipoPago) {
		// Zero and NPS paths with no payment result pass an empty WSRealizarPago and no operation
		// number, so the bandeja removal at the end of the full overload does nothing.
		iniciarConstancia(tipoPago, new WSRealizarPago(), null);

	}
	
	//eliminacion de interfaces antiguas
	private void eliminarInterfacesConstancias() {
		try {
			
	        // The cached constancia views are removed first, so the views loaded below start fresh
	        // and show no data from an earlier constancia.
	        funcionesAuxilares.eliminarInterfaz(
	                RutasVistas.RUTA_VENTANA_CONSTANCIA.getRuta(),
	                RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS.getRuta(),
	                RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES.getRuta(),
	                RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA.getRuta(),
	                RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA.getRuta()
	        );
		} catch (Exception e) {
			LOGGER.error("no se pudo eliminar la interfaz:"+Util.getStackTraceFromException(e));
		}
		
	}

	/**
	 * Inicia la contancia dandole un objeto WSRealizarPago
	 * 
	 * @param constancia
	 *            contiene la informacion a la renderizar
	 */
	public void iniciarConstancia(TipoPago tipoPago, WSRealizarPago constancia, String numeroOperacionSunat) {
		try {

			eliminarInterfacesConstancias();
			
			// The loading dialog is opened only if its thread is not already running, so payment
			// paths that already show it do not open a second one.
			if (!funcionesAuxilares.CONS_DIALOGO_CARGANDO.getHiloCargando().isRunning()) {
				funcionesAuxilares.CONS_DIALOGO_CARGANDO.abrirDialogoCargando(
						MensajeInformacion.MENSAJE_INICIANDO_CONSTANCIA.getDescripcion(),
						FinalizacionCargando.PRESENTE_PAGUE_PROCESO);
			}

			funcionesAuxilares.hiloEjecutar(() -> {

				try {
					// Without internet nothing is requested. The loading dialog is closed and a
					// connection error is shown instead.
					if (VariablesGlobales.hayInternet()) {
						WSConstanciaBody wSConstanciaBody = new WSConstanciaBody();
						AtomicReference<WSConstanciaBody> cons = new AtomicReference<>(null);
						// Only the zero-amount path asks the service for a constancia here. The
						// other paths already carry one in the constancia argument.
						if (tipoPago.equals(TipoPago.PAGO_CERO)) {
							System.out.println("..... llamando pago 0");
							// realizar pago cero
							wSConstanciaBody = obtenerResultadoPagoCero();

							// se realizo mal
							if (wSConstanciaBody.getEstadoRespuesta().equals("9")) {

								ControllerFactory
										.getControladorPrincipal()
												.callErrorConexionPresentepague(funcionesAuxilares.getTextoBundle(
														"MENSAJE_OTRA_VERSION"), false);
								return null;
							} else {
								if (wSConstanciaBody.getEstadoRespuesta().equals("4")) {
									cons.set(wSConstanciaBody);

								} else {
									if (wSConstanciaBody.getEstadoRespuesta().equals("0")) {
										ControllerFactory
												.getControladorPrincipal()
														.callErrorConexionPresentepague(funcionesAuxilares
																.getTextoBundle("MSG_ERROR_0"), false);
										return null;
									} else {
										if (wSConstanciaBody.getEstadoRespuesta().equals("1")) {
											ControllerFactory
													.getControladorPrincipal()
															.callErrorConexionPresentepague(funcionesAuxilares
																	.getTextoBundle("MSG_ERROR_1"), false);
											return null;
										} else {
											if (wSConstanciaBody.getEstadoRespuesta().equals("2")) {
												ControllerFactory
														.getControladorPrincipal()
																.callErrorConexionPresentepague(funcionesAuxilares
																		.getTextoBundle("MSG_ERROR_2"), false);
												return null;
											} else {
												if (wSConstanciaBody.getEstadoRespuesta().equals("3")) {
													ControllerFactory
															.getControladorPrincipal()
																	.callErrorConexionPresentepague(funcionesAuxilares
																			.getTextoBundle(
																					"MSG_ERROR_3"), false);
													return null;
												} else {
													if (wSConstanciaBody.getEstadoRespuesta().equals("5")) {
														ControllerFactory
																.getControladorPrincipal()
																		.callErrorConexionPresentepague(
																				funcionesAuxilares.getTextoBundle(
																						"MSG_ERROR_5"),
																				false);
														return null;
													}
												}
											}
										}
									}
								}
							}

						}

						Platform.runLater(() -> {
							try {

								boolean verDetallePagos=true;
								// The details pane is read here, but the view actually shown is
								// paneConstancia chosen below.
								AnchorPane pane = (AnchorPane) FuncionesAuxilares.INSTANCIA
										.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES).getRoot();

								FuncionesConstancia controllerForm = null;
								AnchorPane paneConstancia=null;

								// verificar si en lo presente pague hay un modelo NPS o NAcion
								if (tipoPago.equals(TipoPago.NPS)) {
									//verificar si tiene el campo nps en proyecciones
									

									if(constancia.getNps()!=null) {
										//cargar proycciones 
										FuncionesAuxilares.INSTANCIA
										.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS_PROY).getScene();
										
										controllerForm = (FuncionesConstancia) ControllerFactory
												.getControladorConstanciaNPSProy();
										
										paneConstancia =(AnchorPane) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS_PROY).getRoot();
									}else {
										//normal sin proyecciones
										FuncionesAuxilares.INSTANCIA
												.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS).getScene();
										controllerForm = (FuncionesConstancia) ControllerFactory
												.getControladorConstanciaNPS();
										paneConstancia =(AnchorPane) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_NPS).getRoot();
									}								

								} else {

									// Bank, card and zero payments share the general constancia
									// view.
									FuncionesAuxilares.INSTANCIA
											.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA).getScene();
									controllerForm = (FuncionesConstancia) ControllerFactory
											.getControladorConstancia();
									paneConstancia =(AnchorPane) FuncionesAuxilares.INSTANCIA.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA).getRoot();

									
									// For a zero payment, the constancia fetched from the service
									// is attached, and payment details are hidden because nothing
									// was paid.
									if(tipoPago.equals(TipoPago.PAGO_CERO) && cons.get()!=null) {
										constancia.setConstancia(cons.get());
										verDetallePagos=false;
									}
								
								}

								((Controlador) controllerForm).calcularPosicion();
								ControllerFactory.getControladorPrincipal()
										.cambiarSeleccionar(4);
								
								controllerForm.setConstancia(constancia,verDetallePagos);
								controllerForm.inicializarDatos();

								// The constancia pane is wrapped in a ScrollPane that fits its
								// content and is anchored to all four edges before the principal
								// controller shows it.
								ScrollPane sc = new ScrollPane(paneConstancia);
								sc.setFitToHeight(true);
								sc.setFitToWidth(true);
								AnchorPane.setBottomAnchor(sc, 0.0);
								AnchorPane.setTopAnchor(sc, 0.0);
								AnchorPane.setLeftAnchor(sc, 0.0);
								AnchorPane.setRightAnchor(sc, 0.0);

								ControllerFactory.getControladorPrincipal()
										.mostrarPanel(sc);
								((Controlador) controllerForm).calcularPosicion();

								// The loading dialog is closed only after the constancia is on
								// screen.
								funcionesAuxilares.CONS_DIALOGO_CARGANDO.setFuncionFinal(
										FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
								
								//el post fraccionamiento
								final PresentePagueBody presentePagueBody = ControllerFactory
										.getControladorPrincipal().presentePagueBody;
								// The fraccionamiento check runs in a separate task that first
								// sleeps 10000 ms, so it does not hold up the constancia display.
								// The body is captured before the wait.
								funcionesAuxilares.hiloEjecutar(() -> {
								Thread.sleep(10000);
								
								List<WSConstanciaBean> lcb = null;
								if (constancia.getConstancia() != null
										&& constancia.getConstancia().getConstancias() != null) {
									lcb = constancia.getConstancia().getConstancias();
								}
								final List<WSConstanciaBean> constancias = lcb;
								// The validation receives the constancias of the payment, or null
								// when the result has none. Its dialogs need the FX thread.
								Platform.runLater(() -> {
								try {
								Utilitarios.ejecutarValidacionDeFraccionamiento(presentePagueBody, constancias);
								} catch (Exception e3) {
									LOGGER.error(Util.getStackTraceFromException(e3));
								}
								});
								return null;
								});
								
								
								//eliminar datos de la bandeja
								if (tipoPago.equals(TipoPago.PAGO_CERO)) {
									eliminarDatosBandeja(cons.get().getResultado().getNumeroOperacionSunat());
								}

							} catch (Exception e2) {
								e2.printStackTrace();
								LOGGER.error(Util.getStackTraceFromException(e2));
								
								funcionesAuxilares.CONS_DIALOGO_CARGANDO
								.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
								
								// Same error mapping as in ejecutarPago, but without validation
								// JSON: null gives the retry message, and anything else is shown
								// as a 422 error.
								Object erros = Util.retornarErrorPago(e2, null);

								if (erros == null) {
									ControllerFactory
											.getControladorPrincipal().callErrorConexionPresentepague(funcionesAuxilares
													.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS"), false);
								} else {
									
									funcionesAuxilares.CONS_DIALOGO_CARGANDO
									.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
									
									WSValidacionPresentacion422 presentacion422 = (WSValidacionPresentacion422) erros;
									mostrarMensajeErrorPago(presentacion422);
									
								}
							}
						});

					} else {

						funcionesAuxilares.CONS_DIALOGO_CARGANDO
								.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);

						Platform.runLater(() -> {
							callErrorConexionConstancia(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET
									.getDescripcion());
						});
					}

				} catch (Exception e1) {
					e1.printStackTrace();
					funcionesAuxilares.CONS_DIALOGO_CARGANDO
							.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);

					// Errors raised while preparing the constancia or calling the zero-payment
					// service are mapped the same way as display errors.
					Object erros = Util.retornarErrorPago(e1, null);
					System.out.println("error: " + erros);
					if (erros == null) {
						System.out.println("mensaje... "+funcionesAuxilares
								.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS"));
						ControllerFactory
								.getControladorPrincipal().callErrorConexionPresentepague(funcionesAuxilares
										.getTextoBundle("MENSAJE_REINTENTAR_5_MINUTOS"), false);
					} else {
						funcionesAuxilares.CONS_DIALOGO_CARGANDO
						.setFuncionFinal(FinalizacionCargando.PRESENTE_PAGUE_TERMINO);
						WSValidacionPresentacion422 presentacion422 = (WSValidacionPresentacion422) erros;
						mostrarMensajeErrorPago(presentacion422);
					}

				}

				return null;
			});

		} catch (ExceptionFuncionalidad e) {
			e.printStackTrace();
			LOGGER.error("Pago Cero:" + Util.getStackTraceFromException(e));
			callErrorConexionConstancia(MensajeInformacion.MENSAJE_PRESENTE_PAGUE_SIN_INTERNET.getDescripcion());
		}

		// Runs right after the task is scheduled, not after it finishes. With a null operation
		// number, as from the short overload, eliminarDatosBandeja does nothing.
		if (!tipoPago.equals(TipoPago.PAGO_CERO)) {
			eliminarDatosBandeja(numeroOperacionSunat);
		}
	}

	// Mostrar Mensaje de Error
	private void mostrarMensajeErrorPago(WSValidacionPresentacion422 presentacion) {

		// A missing response or an empty error list gives the generic retry message instead of a
		// specific one.
		if (presentacion == null || presentacion.getErrors() == null || presentacion.getErrors().isEmpty()) {
			// mensaje generico padre
			ControllerFactory.getControladorPrincipal().
			callErrorConexionPresentepague(funcionesAuxilares
					.getTextoBundle(
							"MENSAJE_REINTENTAR_5_MINUTOS"),
					false);
			return;
		}
		LOGGER.info("***mostrarMensajeErrorPago***");
		// Only the first error decides the message and the action. Any later errors are logged
		// only through the response as a whole.
		WSValidacionPresentacion422.Errors errors = presentacion.getErrors().get(0);
		LOGGER.info(Constantes.MANEJADOR_JSON.toJson(errors));
		
		switch (errors.getCod()) {
		// eliminar bandeja
		case "42207":
		case "42202":
		case "42201":
		case "42203":
		case "42204":
		case "42205":
		case "42211":
			Callable accionAceptar = () -> {
				Platform.runLater(() -> {
					try {
						ControllerFactory.getControladorPrincipal().eliminarBandejaErrorPago();
						ControllerFactory.getControladorPrincipal().seleccionarSeleccione();
					} catch (Exception ex) {
						LOGGER.error(Util.getStackTraceFromException(ex));
					}
				});
				return null;
			};
					
			funcionesAuxilares.mostrarMensajeAsincrono(
					//mensaje del error o mensaje generico
					(errors.getMsg()!=null&&!errors.getMsg().isEmpty())?Utilitarios.replaceAcutesHTML(errors.getMsg()):funcionesAuxilares
							.getTextoBundle("MENSAJE_FALLO_OPERACION_SERVICIO_PAGO"),
					IconoMensaje.ERROR, new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR") },accionAceptar);
			break;

		// Other codes show the parent message of the response, or a generic failure text, with no
		// follow-up action.
		default:
			//Mensaje padre
			String mensaje = (presentacion.getMsg() != null && !presentacion.getMsg().isEmpty()) ? presentacion.getMsg()
					: funcionesAuxilares
							.getTextoBundle("MENSAJE_FALLO_OPERACION");
			// mensaje generico
			funcionesAuxilares.mostrarMensajeAsincrono(Utilitarios.replaceAcutesHTML(mensaje),
					IconoMensaje.ERROR, new String[] { funcionesAuxilares.getTextoBundle("BOTON_ACEPTAR") });
			break;

		} // end switch
				
	}

	/**
	 * Ejecuta el pago cero, solo mostrando la constancia
	 * 
	 * @throws Exception
	 *             si ocurre algun error en la conexion, causa por la que no se pudo
	 *             realizar
	 */
	private WSConstanciaBody obtenerResultadoPagoCero() throws Exception {

		// vaciando el atributo evaluado
		DeclaracionesBody pp = ControllerFactory
				.getControladorPrincipal().presentePagueBody.getDeclaraciones_objeto();

		// The entity code is cleared on every non-null formulario and boleta, since a zero payment
		// has no financial entity. A failure on one formulario is logged and the rest are still
		// processed.
		if (pp != null && pp.getFormulario() != null) {
			pp.getFormulario().stream().filter(x -> x != null).forEach(x -> {
				try {
					x.setCodEntFin(null);
					if (x.getBoletas() != null) {
						x.getBoletas().stream().filter(x1 -> x1 != null).forEach(x11 -> {
							x11.setCodEntFin(null);
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
					LOGGER.error(Util.getStackTraceFromException(e));
				}

			});
		}

		// The same DeclaracionesBody instance, now changed in place, is stored back before the
		// body is sent.
		ControllerFactory.getControladorPrincipal().presentePagueBody
				.setDeclaraciones_objeto(pp);

		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Pago Cero:" + Constantes.MANEJADOR_JSON
					.toJson(ControllerFactory.getControladorPrincipal().presentePagueBody));
		}
		// Returns the service response as it is. iniciarConstancia reads its estadoRespuesta to
		// decide what to show.
		return Utilitarios
				.getConstanciaPago0(ControllerFactory.getControladorPrincipal().presentePagueBody);

	}

	/**
	 * QUita la informacion de la bandeja
	 */
	public void eliminarDatosBandeja(String numeroOperacionSunat) {
		try {
			
			//log dato
			System.out.println(":::::::::::::::::::::: numero operacion sunat: "+numeroOperacionSunat);
			LOGGER.info("NUMERO_OPERACION_SUNAT=[" + numeroOperacionSunat + "] , " + "RUC_CONTRIBUYENTE=[" + VariablesGlobales.getDatosUsuario().getRUC() + "]");
			
			// A null operation number removes nothing and leaves the bandeja view as it is. "-"
			// marks entries ELIMINADO without a number, and any other value marks the entries of
			// that operation PAGADO.
			if (numeroOperacionSunat != null) {
				if (numeroOperacionSunat.equals("-")) {
					bandejaDAO.removerBandejaYDatoFormulario(EstadoDatoFormulario.ELIMINADO, null);
				} else { //para pagos con valor
					bandejaDAO.removerBandejaYDatoFormulario(EstadoDatoFormulario.PAGADO, numeroOperacionSunat);
				}		
				System.out.println("\n\n\n\n\n========================");
				//eliminar todas las referencias de autogaurdados
				try {
					// Autosaves are removed logically after the bandeja is updated. If that fails,
					// only a warning is logged and the rest still runs.
					datoFormularioDAO.eliminacionLogicaAutoguardados();
				} catch (Exception e) {
					LOGGER.warn("NO SE PUDO ELIMINAR LOS AUTOGUARDADOS: "+	e.getMessage());
				}
				System.out.println("========================\n\n\n\n\n");
				// The bandeja list held by the verifier thread is cleared, and the principal view
				// reloads its bandeja. This happens only when that thread and its list exist.
				HiloVerificadorBandeja vb = (HiloVerificadorBandeja) FuncionesAuxilares.INSTANCIA
						.getImplementadorHilo(ClaveHilos.HILO_VERIFICADOR_BANDEJA);
				if (vb != null) {
					if(vb.getBandejaLeida()!=null) {
						vb.getBandejaLeida().clear();
						ControllerFactory.getControladorPrincipal().agregarBandeja();						
					}
				}
			}

		} catch (ExceptionBD | ExceptionSinPermiso e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	private void callErrorConexionConstancia(String mensaje) {
		// Same principal error call as errorAlCargar_Reiniciar, with the true flag, but it does
		// not check whether the main stage is showing.
		ControllerFactory.getControladorPrincipal()
				.callErrorConexionPresentepague(mensaje, true);

	}

	/**
	 * Cierra el dialogo que muestra las entidades Financiera
	 */
	@FXML
	public void closePopDialog() {
		// Content and background are hidden together, so no dimming layer is left behind the
		// closed dialog.
		popUpContent.setVisible(false);
		popUpBackground.setVisible(false);
	}

	/**
	 * Abre el dialogo con las entidades Financieras
	 */
	@FXML
	public void openPopDialog() {
		popUpContent.setVisible(true);
		popUpBackground.setVisible(true);

	}

	/**
	 * Inserta un panel para que se muestre en el dialogo
	 * 
	 * @param parent
	 *            panel a insertar
	 */
	public void setComponent(AnchorPane parent) {
		// Replaces whatever the dialog showed before with the given panel.
		popUpContent.getChildren().setAll(parent);
	}

	/**
	 * Inicializa el body de parametria para ver las entidades financieras
	 * disponibles
	 * 
	 * @return el body con la información
	 */
	private ParametriaPasarelaBody getBodyParametriaPasarela() {
		ParametriaPasarelaBody parametriaPasarelaBody = new ParametriaPasarelaBody();
		// Pasarela 1 and application "001" are fixed values for the parametria request.
		parametriaPasarelaBody.setNumPas(1);
		parametriaPasarelaBody.setNumAplPas("001");

		// obtener todos los formularios
		List<ParametriaPasarelaFormularioBody> listaFormulario = new ArrayList<>();
		// LinkedHashSet keeps the order in which tributos are found and drops entries its equals
		// treats as duplicates before they are sent.
		Set<ParametriaPasarelaTributoBody> tribAsociados = new LinkedHashSet<>();

		// consultar todo
		try {
			// Each bandeja returned for a Bandeja(0) key holds a formulario as JSON. Only boletas
			// with both a tributo code and a boleta body add a tributo with its amount to pay.
			List<Bandeja> bandejas = bandejaDAO.buscarPorIdMayor(new Bandeja(0));
			// generar los tributos relacionados
			bandejas.stream().forEach(x -> {
				try {
					FormularioBodyAux aux = Constantes.MANEJADOR_JSON.fromJson(x.getArc_contenido(),
							FormularioBodyAux.class);
					aux.getBoletas().stream()
							.filter(x1 -> x1.getTributoCodigo() != null && x1.getBoletaBody() != null).forEach(x1 -> {
								tribAsociados.add(new ParametriaPasarelaTributoBody(x1.getTributoCodigo(),
										x1.getBoletaBody().getMtoPag()));
							});

				} catch (Exception e1) {
					LOGGER.error(Util.getStackTraceFromException(e1));
				}
			});
		} catch (Exception e) {
			// If the bandeja read fails, the body is still built with an empty tributo list.
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		List<ParametriaPasarelaTributoBody> listaTributo = new ArrayList<>();
		if (!tribAsociados.isEmpty()) {
			tribAsociados.forEach(x -> listaTributo.add(x));
		}
		// All tributos are sent under one formulario entry, "0621", whatever formularios the
		// bandeja holds.
		listaFormulario.add(new ParametriaPasarelaFormularioBody("0621", listaTributo));
		parametriaPasarelaBody.setFormularios(listaFormulario);
		return parametriaPasarelaBody;
	}


	/**
	 * Devuelve la lista de las entidades Financieras
	 * 
	 * @return lista de entidades financieras
	 * @throws Exception
	 *             en caso no se pudo comunicar con el servicio
	 */
	public WSPasarelaPago listaEntidadFinanciera() throws Exception {
		// mostrar todas las entidades financiera
		if (resultadoEntidadesFinacieras == null) {
			if (IntegradorDesktopApp.isDebug) {
				// In debug mode the body is built once more just for the log, so the bandeja is
				// read twice.
				LOGGER.debug("Consumir SERVICIO_PARAMETRIA_PASARELA"
						+ Constantes.MANEJADOR_JSON.toJson(getBodyParametriaPasarela()));
			}
			this.resultadoEntidadesFinacieras = ManejadorConsumoServicios.getServicioRespuesta(
					funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_PARAMETRIA_PASARELA,
							HeaderServicios.CONTENT_TYPE.toHeader("application/json")),
					Constantes.MANEJADOR_JSON.toJson(getBodyParametriaPasarela()),
					new TypeToken<RespuestaBean<WSPasarelaPago>>() {
					});
			
			// An empty list of payment methods or a null resultado is treated as a failed load
			// and is not kept.
			if (resultadoEntidadesFinacieras == null || resultadoEntidadesFinacieras.getResultado() == null
					|| resultadoEntidadesFinacieras.getResultado().getListMediosPago().isEmpty()) {
				resultadoEntidadesFinacieras = null;
				throw new Exception("Error de cargado de json");
			}

			if (IntegradorDesktopApp.isDebug) {
				LOGGER.debug("Resultado SERVICIO_PARAMETRIA_PASARELA" + Constantes.MANEJADOR_JSON.toJson(resultadoEntidadesFinacieras));
			}
		}
		// After the first successful load, every call returns the cached resultado without calling
		// the service again.
		return this.resultadoEntidadesFinacieras.getResultado();
	}
	
	/**
	 * Validar si los formularios contienen IVAP
	 * @return si los formularios contienen IVAP
	 */
	private boolean verificarIVAP() {
		try {
			// True when some formulario has a boleta whose first declared tributo is IVAP
			// (compared case-insensitively) with a total above 0. Only the first tributo of each
			// boleta is checked. Any exception along the way, such as missing declaraciones, gives
			// false.
			return ControllerFactory.getControladorPrincipal().presentePagueBody
				.getDeclaraciones_objeto()
				.getFormulario()
				.stream()
				.anyMatch(form ->
					form.getBoletas().stream()
					.filter( bol -> bol.getTributosDeclaradosPagadosList()!=null && !bol.getTributosDeclaradosPagadosList().isEmpty())
						.map( bol -> bol.getTributosDeclaradosPagadosList().get(0) )
							.anyMatch ( trib -> trib.getTributosDeclaradosPagadosPK().getCodTri().compareToIgnoreCase(Tributos.TRIBUTO_IVAP.toString()) == 0 && trib.getMtoPagtot() > 0)
				);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		return false;
	}

	/**
	 * Se muestran las entidades financieras
	 * 
	 * @throws Exception
	 *             en caso no se pudo comunicar con el servicio
	 */
	private void mostrarEntidadesFinancieras() throws Exception {

		// The grid cursor is reset and earlier entity blocks are removed before rebuilding, so
		// repeated loads do not pile up blocks.
		pos_grid_x = 0;
		pos_grid_y = 0;
		if (contenedorInformacion != null)
			contenedorInformacion.getChildren().clear();

		Platform.runLater(() -> {
			try {

				// The footer is shown again on every load, even if the user had closed it with
				// cerrarPie.
				estadoPie(true);

				// Must run before the entities are added, because agregarEntidadAInterfaz reads
				// tieneIVAP.
				tieneIVAP = verificarIVAP();
				
				// Only the first listaEntidadFinanciera call can reach the service. The later
				// calls here read the cache.
				listaEntidadFinanciera().getListMediosPago().forEach(this::agregarEntidadAInterfaz);

				// Bold tags are removed before HTML entities are replaced, so the header label
				// shows plain text.
				String msjCabecera = listaEntidadFinanciera().getMsjCabecera().replaceAll("<strong>", "");
				msjCabecera = msjCabecera.replaceAll("</strong>", "");

				mensajeContribuyente.setText(Utilitarios.replaceAcutesHTML(msjCabecera));

				mensajeContribuyentePie.setText(listaEntidadFinanciera().getMsjPie());
			} catch (Exception ex) {
				LOGGER.error("NO SE PUDO AGREGAR ELEMENTOS A LA INTERFACE:" + Util.getStackTraceFromException(ex));
			}
		});

	}

	/**
	 * Agregar las Entidades a la interfaz
	 */
	private void agregarEntidadAInterfaz(WSMedioPago ef) {
		// Account CUENTA_DETRACCIONES22 is disabled when no declared boleta carries IVAP with a
		// positive amount. The same flag is passed to every entity button of this method.
		AtomicBoolean deshabilitarIVAP = new AtomicBoolean(MedioPago.CUENTA_DETRACCIONES22.equal(ef.getCodMedPag()) && !tieneIVAP);

		// A payment method with a null entity list adds no block at all.
		if (ef.getListEntidadFinanciera() != null) {
			pos_grid_y = 0;
			pos_grid_x = 0;
			// si tiene 1 elemento se debe mostrar solo uno
			if (ef.getListEntidadFinanciera().size() == 1) {
				// With a single entity, the cursor starts at pos_grid_y 1 instead of 0.
				pos_grid_y = 1;
			}

			VBox elementoContenido = new VBox();
			elementoContenido.setAlignment(Pos.CENTER);
			elementoContenido.setStyle(
					"-fx-border-color: #ccc; -fx-border-width: 1px 1px 0px 1px; -fx-border-radius: 3px 3px 0px 0px; -fx-background-radius: 3px 3px 0px 0px;");
			VBox.setVgrow(elementoContenido, Priority.ALWAYS);

			// titulo de banco
			HBox titulo = new HBox();
			titulo.setMaxHeight(20);
			VBox.setVgrow(titulo, Priority.ALWAYS);
			Label lblTitulo = new Label();
			lblTitulo.setStyle("-fx-background-color: WHITE; -fx-border-color: WHITE;");
			lblTitulo.setTextFill(Paint.valueOf("#0063ae"));
			lblTitulo.setText(Utilitarios.replaceAcutesHTML(ef.getNomMedPag()));
			lblTitulo.setFont(Font.font(14));
			titulo.setPadding(new Insets(-10, 0, 0, 15));
			titulo.getChildren().addAll(lblTitulo);

			// contenido de la entidad
			HBox contenido = new HBox();
			VBox.setVgrow(contenido, Priority.ALWAYS);
			VBox cont = new VBox();
			cont.setAlignment(Pos.CENTER);
			HBox.setHgrow(cont, Priority.ALWAYS);
			cont.setPadding(new Insets(0, 0, 0, 20));
			GridPane grid = new GridPane();
			// columnas de grid pane
			ColumnConstraints col1 = new ColumnConstraints();
			col1.setHgrow(Priority.SOMETIMES);
			col1.setMaxWidth(303);
			col1.setMinWidth(10);
			col1.setPrefWidth(184);

			ColumnConstraints col2 = new ColumnConstraints();
			col2.setHgrow(Priority.SOMETIMES);
			col2.setMaxWidth(419);
			col2.setMinWidth(10);
			col2.setPrefWidth(158);

			ColumnConstraints col3 = new ColumnConstraints();
			col3.setHgrow(Priority.SOMETIMES);
			col3.setMaxWidth(343);
			col3.setMinWidth(10);
			col3.setPrefWidth(134);
			grid.getColumnConstraints().addAll(col1, col2, col3);

			// lista de entidades financieras
			AtomicReference<String> horariosPie = new AtomicReference<>("");
			// horariosPie ends up holding the help text of the first opening-hours entry of the
			// last entity that has one, because each match overwrites the one before.
			ef.getListEntidadFinanciera().forEach(el -> {
				if (el != null) {
					if (el.getListHoraAtencioBean() != null && !el.getListHoraAtencioBean().isEmpty()) {
						horariosPie.set(Utilitarios.replaceAcutesHTML(el.getListHoraAtencioBean().get(0).getDescripcionAyuda()));
					}
				}
				//boton de Entidad financiera
				grid.getChildren().add(
						GeneradorCodigo.generarCodigoElementoBancos(this, pos_grid_y, pos_grid_x, ef, el, deshabilitarIVAP.get()));

				// pos_grid_y goes 0, 1, 2 and then wraps to 0 while pos_grid_x grows by 2. With
				// four entities the cursor takes (0,0), (1,0), (2,0) and (0,2).
				if (pos_grid_y < 2) {
					pos_grid_y++;
				} else {
					pos_grid_y = 0;
					pos_grid_x += 2;
				}
			});

			cont.getChildren().addAll(grid);
			contenido.getChildren().addAll(cont);
			contenido.setPadding(new Insets(10));

			elementoContenido.getChildren().addAll(titulo, contenido);
			VBox.setMargin(elementoContenido, new Insets(0, 0, 0, 15));
			// mensaje del tributo
			HBox elementoMensaje = new HBox();
			elementoMensaje.setPrefWidth(464);
			elementoMensaje.setStyle(
					"-fx-border-color: #ccc; -fx-background-color: #F4F4F4; -fx-border-radius: 0px 0px 3px 3px; -fx-background-radius: 0px 0px 3px 3px;");

			VBox.setVgrow(elementoMensaje, Priority.ALWAYS);
			AnchorPane contenedor = new AnchorPane();

			String pieMensaje = Utilitarios.replaceAcutesHTML(ef.getDescMedPago());
			//agregar pie de página de banco
			if (ef.getDescMedPago()!=null && ef.getDescMedPago().contains("$")) {
				pieMensaje = pieMensaje.replaceAll("\\$", "") + horariosPie.get();
			}
			Label msj = new Label(pieMensaje);
			msj.setAlignment(Pos.TOP_LEFT);
			msj.setCenterShape(false);
			msj.setPrefWidth(560);
			msj.setTextFill(Paint.valueOf("#2f2f2f"));
			msj.setWrapText(true);
			msj.setPadding(new Insets(4, 5, 4, 5));
			contenedor.getChildren().addAll(msj);
			VBox.setMargin(elementoMensaje, new Insets(0, 0, 15, 15));
			elementoMensaje.setPadding(new Insets(10));

			elementoMensaje.getChildren().addAll(contenedor);
			// Each payment method adds two nodes: the bordered block with its buttons, then the
			// grey footer message.
			contenedorInformacion.getChildren().addAll(elementoContenido, elementoMensaje);

		}
	}

	/**
	 * Cuando se presiona el panel de información se presiona el panel
	 *
	 * @param e
	 *            evento generado
	 */
	@FXML
	public void ocultarMensajeError(MouseEvent e) {
		estadoMensajeError();
	}

	/**
	 * Muestra u ocultar informacion del error
	 */
	private void estadoMensajeError() {
		boolean ver = false;

		int alto = 0;
		// Toggles the error panel: height 0 becomes visible at 82, and any other height becomes
		// hidden at 0.
		if (apOk1.getPrefHeight() == 0) {
			ver = true;
			alto = 82;
		}

		apOk1.setVisible(ver);
		apOk1.setPrefHeight(alto);
	}

	/**
	 * cerrar Pie de Página
	 */
	@FXML
	public void cerrarPie() {
		estadoPie(false);
	}

	/**
	 * Muestra el Pie de Página
	 * 
	 * @param estado
	 *            true para mostrarlo y false lo contrario
	 */
	public void estadoPie(boolean estado) {
		vbOk2.setVisible(estado);
	}

	/**
	 * Oculrar el Panel de Cabecera
	 */
	@FXML
	public void ocultarCabecera() {
		// Min, pref and max heights are all set to 0, so the header takes no space even though it
		// stays in the scene graph.
		vbOk.setMinHeight(0);
		vbOk.setPrefHeight(0);
		vbOk.setMaxHeight(0);
		vbOk.setVisible(false);
	}

	/**
	 * Muestra y oculta el Panel en el Panel Principal
	 * 
	 * @param e
	 *            evento
	 */
	@FXML
	public void OcultarVbOKMousePresed(MouseEvent e) {
		// Toggles the header between hidden at height 0 and visible at height 70.
		if (vbOk.getPrefHeight() == 0) {
			vbOk.setVisible(true);
			vbOk.setPrefHeight(70);
		} else {
			vbOk.setVisible(false);
			vbOk.setPrefHeight(0);
		}

	}

	public void mostrarErrorMousePresed(int saldo) {
		boolean ver = false;
		double max_ancho = 0, alto = 0;

		// Only a saldo of exactly 0 shows the error panel, at height 50 with no width limit. Any
		// other value hides it, with every size set to 0.
		if (saldo == 0) {
			ver = true;
			max_ancho = Double.MAX_VALUE;
			alto = 50;
		}

		apOk1.setVisible(ver);
		apOk1.setMaxSize(max_ancho, alto);
		apOk1.setPrefHeight(alto);
		apOk1.setMaxHeight(alto);
		apOk1.setMinHeight(alto);
	}

	/**
	 * Devuelve la lista de Todos los elementos bancos
	 * 
	 * @return los elementos de tipo banco
	 */
	public List<ElementoBanco> getListelementoBanco() {

		// Created lazily, so callers and getEntidadBancariaSeleccionada can loop over an empty
		// list instead of null.
		if (listelementoBanco == null) {
			listelementoBanco = new ArrayList<>();
		}
		return listelementoBanco;

	}

	/**
	 * Añarde una lista de elementosBanco
	 * 
	 * @param listelementoBanco
	 *            lista de elementosBancos
	 */
	public void setListelementoBanco(List<ElementoBanco> listelementoBanco) {
		this.listelementoBanco = listelementoBanco;
	}

	public Label getImporteTotal() {
		return importeTotal;
	}

	/**
	 * Replacing the label also changes where getBodyPago reads the amount to pay.
	 */
	public void setImporteTotal(Label importeTotal) {
		this.importeTotal = importeTotal;
	}

}
