/*
 * Controller for a JavaFX view that shows a filed declaration's constancia: header labels, an
 * optional bank payment block, a tax detail table ending in a total row, a pending-debt table and
 * the notices that go with it. The entry point is setDataDetalle. It stores the payment result,
 * the constancia and the service helper, then fills the header, table 1 and table 2, in that
 * order. Table 2 relies on the exact total that table 1 leaves in sumaTotalDeudaExacta. The header
 * notices and the currency symbol read box values from a stored form's JSON, which is fetched
 * through the DAO and cached in resultadoBusqueda. The print, save and email actions each send the
 * constancia's order number to a service.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBeanDetalleTributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBeanPagoPendiente;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaResultadoPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.BandejaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DetalleConstanciaTabla1Property;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DetalleConstanciaTabla2Property;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

public class ControladorDetalleConstancia extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(ControladorDetalleConstancia.class);

	@FXML
	private Label vdcNumeroFormulario;
	@FXML
	private Label vdcNumeroOrden;
	@FXML
	private Label vdcFecha;
	@FXML
	private Label vdcRuc;
	@FXML
	private Label vdcRazonSocial;
	@FXML
	private Label vdcPeriodo;
	@FXML
	private Label vdcSemana;
	@FXML
	private Label vdcFormaPago;
	@FXML
	private Label vdcRectificatoria;
	@FXML
	private Label lblBanco;
	@FXML
	private Label lblMensajeRectificatoria;
	@FXML
	private Label lblNumeroOperacion;
	@FXML
	private Label lblFechaPago;
	@FXML
	private Label vdcbBanco;
	@FXML
	private Label vdcbNumeroOperacion;
	@FXML
	private Label vdcbFechaPago;
	@FXML
	private Label vdcMensajePago;
	@FXML
	private Label lblExportar;
	@FXML
	private Label lblImprimir;
	@FXML
	private Label lblEnviar;

	@FXML
	private Label lblIdentificacionTransaccion;

	@FXML
	private Label lblNumeroFormulario;
	@FXML
	private Label lblNumeroOrden;
	@FXML
	private Label lblFecha;
	@FXML
	private Label lblDatosDeclaracion;
	@FXML
	private Label lblRazonSocial;
	@FXML
	private Label lblPeriodo;
	@FXML
	private Label lblSemana;
	@FXML
	private Label lblFormaPago;
	@FXML
	private Label lblRectificatoria;

	@FXML
	private Label lblDetalleTributos;
	@FXML
	private Label lbltotalPagar;
	@FXML
	private Label sumaTotalDeuda;
	@FXML
	private Label sumaMontoPago;
	@FXML
	private Label lblmensajeProrrogaIgv;

	@FXML
	private Label lblColumnaTributos;

	@FXML
	private Label lblColumnaTotalDeuda;
	@FXML
	private Label lblColumnaMontoPago;

	// Tab Deudas Tributos
	@FXML
	private Label lblColumnaDeuda2;

	@FXML
	private VBox contenedorDetalle;

	@FXML
	private VBox vbMsjDetalleConstancia;

	@FXML
	private VBox vbDetallePago;

	@FXML
	private VBox contenedorMensajeTipoDeclaracion;

	@FXML
	private VBox contenedorMensajeBoletas;

	@FXML
	private AnchorPane panelPrincipal;

	@FXML
	private TableView<DetalleConstanciaTabla1Property> tbDetalleConstanciaTabla1;
	@FXML
	private TableColumn<DetalleConstanciaTabla1Property, String> tb1tributosColumn;
	@FXML
	private TableColumn<DetalleConstanciaTabla1Property, String> tb1totaldeudaColumn;
	@FXML
	private TableColumn<DetalleConstanciaTabla1Property, String> tb1montopagoColumn;

	// Tab Estado de deuda tributo
	@FXML
	private TableView<DetalleConstanciaTabla2Property> tbDetalleConstanciaTabla2;
	@FXML
	private TableColumn<DetalleConstanciaTabla2Property, String> tb2periodoColumn;
	@FXML
	private TableColumn<DetalleConstanciaTabla2Property, String> tb2tributosColumn;
	@FXML
	private TableColumn<DetalleConstanciaTabla2Property, String> tb2deudaColumn;

	/**
	 * Payment result passed to setDataDetalle; it may be null, and then the bank payment block
	 * stays hidden.
	 */
	private WSConstanciaResultadoPago resultadoPago;
	private WSConstanciaBean detalleConstancia;
	private List<WSConstanciaBeanDetalleTributos> listaDetalleConstanciaTabla1 = new ArrayList<>();
	/**
	 * Sum of table 1's debts, each rounded to two decimals but not to whole units. Table 2
	 * compares pending debt against this value rather than against the displayed label.
	 */
	private BigDecimal sumaTotalDeudaExacta;

	/**
	 * Backing list for table 2; tbDetalleConstanciaTabla2 is pointed at this same list, so adding
	 * to or removing from it changes the table directly.
	 */
	private final ObservableList<DetalleConstanciaTabla2Property> detalleConstanciaData2 = FXCollections
			.observableArrayList();
	/**
	 * Backing list for table 1, shared with tbDetalleConstanciaTabla1 in the same way, including
	 * the bold total row.
	 */
	private final ObservableList<DetalleConstanciaTabla1Property> detalleConstanciaData = FXCollections
			.observableArrayList();

	List<WSConstanciaBeanPagoPendiente> listaDetalleConstanciaTabla2 = new ArrayList<>();

	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	private final IDatoFormularioDAO datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
	/**
	 * Cached stored form for this constancia; setDataDetalle resets it to null so the next read
	 * looks it up again.
	 */
	private DatoFormulario resultadoBusqueda;

	private FuncionesConstancia controladorConstancia;

	/**
	 * Shown above table 2 when the pending debts add up to less than the declared total.
	 */
	private static final String MENSAJE_FRACCIONAMIENTO = "Usted ha realizado el pago parcial de la deuda, recuerde que deberá cancelar el saldo deudor de la declaración presentada consignando los siguientes datos:";
	/**
	 * Shown above table 2 when the pending debts equal the declared total.
	 */
	private static final String MENSAJE_PAGO_DEUDA = "Usted no ha realizado el pago de la deuda, recuerde que deberá cancelar el saldo deudor de la declaración presentada consignando los siguientes datos:";

	/**
	 * Set from the nps argument; it hides the payment block and the boletas notice.
	 */
	boolean esNPS;

	/**
	 * Only the three action captions are localized here; the other labels keep the text from the
	 * FXML.
	 */
	public void iniciarInterfaz() {
		lblExportar.setText(funcionesAuxilares.getTextoBundle("TEXTO_GUARDAR"));
		lblImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
		lblEnviar.setText(funcionesAuxilares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		// The column-order listeners and the click filters are added once per controller, so later
		// calls to setDataDetalle do not stack extra listeners.
		this.iniciarInterfaz();
		this.noOrderTabla1();
		this.noOrderTabla2();
		this.disabled_ClickEvent_DetalleConstanciaTabla1();

	}

	void disabled_ClickEvent_DetalleConstanciaTabla1() {
		// Event filters run before the table's own handlers. Consuming the press for any of the
		// three buttons stops row selection and focus, so table 1 is read-only to the mouse.
		tbDetalleConstanciaTabla1.addEventFilter(MouseEvent.MOUSE_PRESSED, e -> {
			if (e.getButton() == MouseButton.PRIMARY || e.getButton() == MouseButton.SECONDARY
					|| e.getButton() == MouseButton.MIDDLE) {
				e.consume(); // Consume the event
			}
		});

		// Disable right-click menu
		tbDetalleConstanciaTabla1.addEventFilter(ContextMenuEvent.ANY, e -> {
			e.consume(); // Consume the event
		});
	}

	public void setDataDetalle(String numRuc, String fechaProcesoPresentacion, String razonSocial,
			WSConstanciaBean detalleConstancia, WSConstanciaResultadoPago resultadoPago,
			FuncionesConstancia controladorConstancia, boolean nps) throws Exception {
		// Debug logging only happens when the application-wide isDebug flag is set.
		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Iniciar la constancia de la DJ");
		}
		this.esNPS = nps;
		this.controladorConstancia = controladorConstancia;
		this.resultadoPago = resultadoPago;
		// Clearing the cache makes getResultadoBusqueda fetch the form for the new constancia
		// instead of reusing the one from a previous display.
		this.resultadoBusqueda = null;
		// The constancia must be stored before llenarDetalleConstancia runs, because that method
		// reads the field, not its argument.
		this.setDetalleConstancia(detalleConstancia);

		// With no payment result, the bank, operation and date arguments become empty strings; the
		// payment block is also hidden in that case.
		this.llenarDetalleConstancia(numRuc, fechaProcesoPresentacion, razonSocial,
				(resultadoPago != null) ? resultadoPago.getDescripcionBanco() : "",
				(resultadoPago != null) ? resultadoPago.getNumeroOperacionBancaria() : "",
				(resultadoPago != null) ? resultadoPago.getFechaOperacionBancaria() : "");
		// A null constancia passes through llenarDetalleConstancia without error, but it throws
		// NullPointerException here at getDetalleTributos.
		this.setListaDetalleConstanciaTabla1(detalleConstancia.getDetalleTributos());
		this.llenarDetalleConstanciaTabla1();
		this.setListaDetalleConstanciaTabla2(detalleConstancia.getPagoPendientes());
		this.llenarDetalleConstanciaTabla2();
	}

	@FXML
	public void printPantallaController() {
		this.printPantalla();
	}

	private void printPantalla() {
		FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
				FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
		// The print work is given to hiloEjecutar as a lambda returning null, so the service call
		// and the printing run away from this handler. The loading indicator started above is
		// closed on each path.
		FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
			try {
				File arc = controladorConstancia.consumirServicioExportar(ClavesReportes.DECLARACION_JURADA,
						ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ,
						new WSParametro(detalleConstancia.getNumeroOrden()));
				// A null file from the export service is turned into an exception, so it ends in
				// the same cancel-and-error-message path as any other failure.
				if (arc == null) {
					throw new Exception("FALLIDO");
				}
				// imprimir
				if (funcionesAuxilares.imprimirImagen(arc)) {
					FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
				} else {
					// When imprimirImagen returns false, the loading state is cancelled without an
					// error message.
					FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				}
			} catch (Exception e) {
				e.printStackTrace();
				FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(),
						IconoMensaje.ERROR, null);
			}
			return null;
		});
	}

	@FXML
	public void clickExportar(MouseEvent e) {
		LOGGER.info("EXPORTANDO DETALLE DE CONSTANCIA, NUMERO_ORDEN=[" + detalleConstancia.getNumeroOrden()
				+ "] , CONTRIBUYENTE: [" + VariablesGlobales.getDatosUsuario().getRUC() + "]");
		// The export call is wrapped in a Callable instead of being made here, so exportarPDF
		// decides when the report is generated.
		Callable<File> cal = () -> controladorConstancia.consumirServicioExportar(ClavesReportes.DECLARACION_JURADA,
				ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ,
				new WSParametro(detalleConstancia.getNumeroOrden()));
		funcionesAuxilares.exportarPDF(cal);
	}

	@FXML
	public void clickEnviarCorreo(MouseEvent e) {
		LOGGER.info("Iniciar envio de correo del Detalle de constancia");
		// The email request carries only the service key and the constancia's order number.
		funcionesAuxilares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_DJ,
				new WSParametro(detalleConstancia.getNumeroOrden())));

	}

	@FXML
	public void CerrarVentana() {
		// Both the regular and the NPS constancia popups are asked to close. If the first call
		// throws, the second is skipped and the error is only logged.
		try {
			ControllerFactory.getControladorConstancia().closePop_up_contentup_background();
			ControllerFactory.getControladorConstanciaNPS().closePop_up_contentup_background();
		} catch (Exception e) {
			LOGGER.error("error al cerrar constancia boleta:" + Util.getStackTraceFromException(e));
		}
	}

	public void llenarDetalleConstancia(String numRuc, String fechaProcesoPresentacion, String razonSocial,
			String banco, String numeroOperacion, String fechaPago) {
		if (detalleConstancia != null) {

			vdcNumeroFormulario.setText(detalleConstancia.getCodigoFormulario());
			vdcNumeroOrden.setText(detalleConstancia.getNumeroOrden());
			// The date is cut to at most 10 characters. A 19-character value keeps its first 10,
			// an 8-character value is kept whole, and null or empty gives an empty label.
			int fin = 10;
			if (fechaProcesoPresentacion != null && !fechaProcesoPresentacion.isEmpty()) {
				if (fechaProcesoPresentacion.length() <= 10) {
					fin = fechaProcesoPresentacion.length();
				}
			} else {
				fechaProcesoPresentacion = "";
				fin = 0;
			}

			vdcFecha.setText(fechaProcesoPresentacion.substring(0, fin));
			vdcRuc.setText(numRuc);
			vdcRazonSocial.setText(razonSocial);
			vdcPeriodo.setText(detalleConstancia.getPeriodoTributario());
			vdcSemana.setText(detalleConstancia.getSemana());
			// The payment labels are cleared first, so text from a previously shown constancia
			// does not remain when the block is hidden.
			vdcFormaPago.setText("");
			vdcbBanco.setText("");
			vdcbNumeroOperacion.setText("");
			vdcbFechaPago.setText("");
			vdcRectificatoria
					.setText(TipoDeclaracion.toTipoDeclaracion(detalleConstancia.getRectificatoria()).toString());
			// Payment details appear only when there is a payment result, the constancia's
			// numIdReporte is 0 and the view is not NPS.
			boolean ver = this.resultadoPago != null && detalleConstancia.getNumIdReporte() == 0 && !esNPS;
			if (ver) {

				vdcFormaPago.setText(detalleConstancia.getFormaPago());
				vdcbBanco.setText(banco);
				vdcbNumeroOperacion.setText(numeroOperacion);
				vdcbFechaPago.setText(fechaPago);
			}

			vbDetallePago.setVisible(ver);
			if (!ver) {
				// Hiding alone would still reserve space in the layout; the height is clamped to
				// zero so the block collapses. It is not restored if a later call makes it visible
				// again.
				vbDetallePago.setMaxHeight(0.0);
				vbDetallePago.setMinHeight(0.0);
			}
			vbDetallePago.getChildren().forEach(x -> x.setVisible(ver));
			// A null form from getResultadoBusqueda throws here and is logged by the catch. That
			// skips both the prórroga notice and the rectificatoria container update.
			try {
				Map<String, String> listaCasillas = Constantes.MANEJADOR_JSON.fromJson(
						this.getResultadoBusqueda().getArc_contenido(), new TypeToken<Map<String, String>>() {
						}.getType());
				System.out.println(":::::::::::::::::::: viendo casilla 391");
				String igvJusto = listaCasillas.get("txt_casilla_391");
				String cas392 = listaCasillas.get("txt_casilla_392");
				System.out.println(":1:: igv justo: " + igvJusto);
				if (null == igvJusto) {
					igvJusto = "";
				} else {
					// Box 391 is normalized: "1" becomes "SI", any other value becomes "NO", and a
					// missing box becomes "".
					switch (igvJusto) {
					case "1":
						igvJusto = "SI";
						break;
					default:
						igvJusto = "NO";
						break;
					}
				}
				System.out.println(":2:: igv justo: " + igvJusto);
				String mensajeProrrogaIgv = "";

				// The prórroga notice is chosen only when box 391 was "1": box 392 missing gives
				// MENSAJE_PRORROGA_1, exactly "0000000" gives MENSAJE_PRORROGA_2, and any other
				// value gives MENSAJE_PRORROGA_3.
				if (igvJusto.equalsIgnoreCase("si")) {

					if (null == cas392) {
						mensajeProrrogaIgv = funcionesAuxilares.getTextoBundle("MENSAJE_PRORROGA_1");
					} else {

						switch (cas392) {
						case "0000000":
							mensajeProrrogaIgv = funcionesAuxilares.getTextoBundle("MENSAJE_PRORROGA_2");
							break;
						default:
							mensajeProrrogaIgv = funcionesAuxilares.getTextoBundle("MENSAJE_PRORROGA_3");
							break;
						}
					}
				}
				System.out.println(":::::::: mensajeProrrogaIgv : " + mensajeProrrogaIgv);
				// An empty message leaves whatever text the label already had.
				if (!mensajeProrrogaIgv.equals("")) {
					lblmensajeProrrogaIgv.setText(mensajeProrrogaIgv);
				}

				// The rectificatoria notice container is shown only when the declaration type maps
				// to RECTIFICATORIA; otherwise it is hidden and its label cleared.
				if (TipoDeclaracion.toTipoDeclaracion(detalleConstancia.getRectificatoria())
						.equals(TipoDeclaracion.RECTIFICATORIA)) {
					contenedorMensajeTipoDeclaracion.setVisible(true);
				} else {
					System.out.println(":::::::::: no visualizar");
					contenedorMensajeTipoDeclaracion.setVisible(false);
					lblMensajeRectificatoria.setText("");
				}

			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}

		}
	}

	public DatoFormulario getResultadoBusqueda() {

		// Looked up once per constancia and cached. If the lookup fails, or returns no rows so
		// get(0) throws, the field stays null and the next call tries again. Callers must expect
		// null.
		if (resultadoBusqueda == null) {
			try {
				DatoFormulario df = new DatoFormulario(0);
				df.setInd_estado(EstadoDatoFormulario.PAGADO);
				String periodo = this.detalleConstancia.getPeriodoTributario();
				// The period is expected as six digits and rewritten with a dash; "202305" becomes
				// "2023-05". A shorter value makes substring throw, which the catch below logs.
				df.setPer_tributario(periodo.substring(0, 4) + "-" + periodo.substring(4));

				// The form sent in the paid operation; without it, the newest of the period.
				List<DatoFormulario> pagados = datoFormularioDAO.extraerPorEstadosPeridoOrderDesc(df);
				String operacion = resultadoPago != null ? resultadoPago.getNumeroOperacionSunat() : null;
				// Each stored form's JSON is parsed and its SUNAT operation number compared with
				// the payment result's. With no payment result, nothing matches and the first form
				// in the list is used.
				resultadoBusqueda = pagados.stream().filter(d -> operacion != null && operacion.equals(Constantes.MANEJADOR_JSON.fromJson(d.getArc_contenido(), Map.class)
						.get(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT))).findFirst().orElse(pagados.get(0));
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(Util.getStackTraceFromException(e));
			}

		}
		return resultadoBusqueda;
	}

	// Keeps characters 1-3 and 5 of a six-character tax code; other lengths give ""
	private String cambiaTributo(String tributo) {
		// For example, "123456" becomes "2346": the first and fifth characters are dropped.
		if (tributo.length() == 6) {
			return tributo.substring(1, 4) + tributo.substring(5, 6);
		}
		return "";
	}

	public void llenarDetalleConstanciaTabla1() {
		// Old rows are removed before refilling, and both total labels are reset, so a constancia
		// with no detail rows shows empty totals.
		this.elimnarFilasTabla();
		sumaTotalDeuda.setText("");
		sumaMontoPago.setText("");

		BigDecimal sumatotalDeuda = BigDecimal.ZERO;
		BigDecimal sumaMonto = BigDecimal.ZERO;
		try {
			tb1tributosColumn.setCellValueFactory(new PropertyValueFactory("tributos"));
			tb1totaldeudaColumn.setCellValueFactory(new PropertyValueFactory("totalDeuda"));
			tb1montopagoColumn.setCellValueFactory(new PropertyValueFactory("montoPago"));

			tb1tributosColumn.setStyle("-fx-alignment: BASELINE_LEFT;");
			tb1totaldeudaColumn.setStyle("-fx-alignment: BASELINE_RIGHT;");
			tb1montopagoColumn.setStyle("-fx-alignment: BASELINE_RIGHT;");

			// Soles is the default; a failed form lookup below leaves it in place.
			String simbolo = Monedas.SOLES.getSimbolo();
			try {
				Map<String, String> listaCasillas = Constantes.MANEJADOR_JSON.fromJson(
						this.getResultadoBusqueda().getArc_contenido(), new TypeToken<Map<String, String>>() {
						}.getType());

				// Box 886 equal to "1" switches every amount in the table to the dollar symbol.
				if (listaCasillas.get("txt_casilla_886") != null && listaCasillas.get("txt_casilla_886").equals("1")) {
					simbolo = Monedas.DOLARES.getSimbolo();
				}
			} catch (Exception e) {
				e.printStackTrace();
				LOGGER.error(Util.getStackTraceFromException(e));
			}

			if (getListaDetalleConstanciaTabla1() != null && !getListaDetalleConstanciaTabla1().isEmpty()) {
				List<WSConstanciaBeanDetalleTributos> lista = getListaDetalleConstanciaTabla1();

				for (WSConstanciaBeanDetalleTributos dct1 : lista) {

					String tributos = cambiaTributo(dct1.getCodigoTributo()) + " " + dct1.getDescripcionTributo();

					// Each amount is rounded to two decimals with HALF_UP before it is summed. For
					// example, "10.005" becomes 10.01, so the exact total is the sum of the
					// rounded values.
					BigDecimal totalDeudaBd = new BigDecimal(dct1.getTotalDeuda()).setScale(2, RoundingMode.HALF_UP);
					String totalDeuda = totalDeudaBd.toString();

					BigDecimal td = new BigDecimal(totalDeuda);
					sumatotalDeuda = sumatotalDeuda.add(td);

					BigDecimal montoPagoBd = new BigDecimal(dct1.getMontoPago()).setScale(2, RoundingMode.HALF_UP);
					String montoPago = montoPagoBd.toString();
					BigDecimal mp = new BigDecimal(montoPago);
					sumaMonto = sumaMonto.add(mp).setScale(2, RoundingMode.HALF_UP);

					// Only the displayed cells pass through redondearDecimalAentero and
					// formatearMilesEntero. The sums above keep their two decimals.
					detalleConstanciaData
							.add(new DetalleConstanciaTabla1Property(tributos, simbolo + Util.formatearMilesEntero(
									Util.redondearDecimalAentero(totalDeuda).toString()), simbolo
									+ Util.formatearMilesEntero(Util.redondearDecimalAentero(montoPago).toString())));

					// setItems is called with the same list on every row; after the first call it
					// just reassigns the shared list.
					tbDetalleConstanciaTabla1.setItems(detalleConstanciaData);

				}

				sumaTotalDeuda.setText(Util.formatearMilesEntero(
						Util.redondearDecimalAentero(sumatotalDeuda.toString()).toString()));
				sumaMontoPago.setText(Util
						.formatearMilesEntero(Util.redondearDecimalAentero(sumaMonto.toString()).toString()));
				// Kept here because the label text above has been rounded and formatted, and table
				// 2 needs the exact sum.
				sumaTotalDeudaExacta = sumatotalDeuda;

				// -------------------aniadir a TableView -------------------
				DetalleConstanciaTabla1Property prop = new DetalleConstanciaTabla1Property("Total a pagar",
						simbolo + Util.formatearMilesEntero(sumaTotalDeuda.getText()),
						simbolo + Util.formatearMilesEntero(sumaMontoPago.getText()));
				prop.getTributos().getStyleClass().add("bold");
				prop.getMontoPago().getStyleClass().add("bold");
				prop.getTotalDeuda().getStyleClass().add("bold");
				detalleConstanciaData.add(prop);

				BigDecimal totalMonto = new BigDecimal(detalleConstancia.getMontoPago());

			}
		} catch (NumberFormatException e) {
			LOGGER.error("ERROR AL LLENAR DETALLE:" + Util.getStackTraceFromException(e));
		}
	}

	/* Deudas Tributos */
	public void llenarDetalleConstanciaTabla2() {
		this.elimnarFilasTabla2();
		try {
			// An AtomicReference holds the running sum because the stream lambda below cannot
			// reassign a local variable.
			AtomicReference<BigDecimal> montoPagado = new AtomicReference<>(BigDecimal.ZERO);
			// The sumaTotalDeuda label is parsed, with its thousands commas removed, and the exact
			// total kept by llenarDetalleConstanciaTabla1 is then used, so this must run after it. If table 1 had no
			// rows, that label is "" and new BigDecimal("") throws NumberFormatException. The
			// catch below then skips all column, height and message setup for table 2.
			BigDecimal totalDeduda = new BigDecimal(sumaTotalDeuda.getText().replaceAll(",", ""));
			totalDeduda = sumaTotalDeudaExacta;

			tb2periodoColumn.setCellValueFactory(cellData -> cellData.getValue().periodoProperty());
			tb2tributosColumn.setCellValueFactory(new PropertyValueFactory("tributos"));
			tb2deudaColumn.setCellValueFactory(cellData -> cellData.getValue().deudaProperty());

			tb2periodoColumn.setResizable(false);
			tb2tributosColumn.setResizable(false);
			tb2deudaColumn.setResizable(false);

			tb2periodoColumn.setStyle("-fx-alignment: BASELINE_CENTER;");
			tb2tributosColumn.setStyle("-fx-alignment: BASELINE_CENTER;");
			tb2deudaColumn.setStyle("-fx-alignment: BASELINE_RIGHT;");

			if (getListaDetalleConstanciaTabla2() != null && !getListaDetalleConstanciaTabla2().isEmpty()) {
				List<WSConstanciaBeanPagoPendiente> lista = getListaDetalleConstanciaTabla2();

				// map is lazy; the forEachOrdered at the end is the terminal step that actually
				// drives the summing and row creation in list order.
				lista.stream().map((dct2) -> {
					String periodo = dct2.getPeriodo();
					String tributos = dct2.getTributo();
					String deuda = dct2.getDeuda();

					// Commas are stripped before parsing, so "1,250.00" adds 1250.00. Amounts in
					// any other format throw and end in the catch below.
					BigDecimal td = new BigDecimal(deuda.replaceAll(",", ""));
					montoPagado.set(montoPagado.get().add(td));
					detalleConstanciaData2.add(
							new DetalleConstanciaTabla2Property(periodo, tributos,
									VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() + " "
											+ Util.formatearMilesEntero(
													Util.redondearDecimalAentero(deuda).toString())));

					return dct2;
				}).forEachOrdered((_item) -> {
					tbDetalleConstanciaTabla2.setItems(detalleConstanciaData2);

				});
			}
			tbDetalleConstanciaTabla2.setMaxHeight(130.0);
			tbDetalleConstanciaTabla2.setMinHeight(130.0);
			tbDetalleConstanciaTabla2.setPrefHeight(130.0);
			// The table is collapsed when there are no pending rows, or when both the pending sum
			// and the declared total are zero. compareTo is used so that 0 and 0.00 count as
			// equal.
			boolean desaparecerTabla = detalleConstanciaData2 == null || detalleConstanciaData2.isEmpty()
					|| (montoPagado.get().compareTo(totalDeduda) == 0 && totalDeduda.compareTo(BigDecimal.ZERO) == 0);
			tbDetalleConstanciaTabla2.setVisible(!desaparecerTabla);
			vdcMensajePago.setVisible(!desaparecerTabla);

			if (desaparecerTabla) {
				vdcMensajePago.setText("");
				tbDetalleConstanciaTabla2.setMaxHeight(0.0);
				tbDetalleConstanciaTabla2.setMinHeight(0.0);
				tbDetalleConstanciaTabla2.setPrefHeight(0.0);

				vbMsjDetalleConstancia.setMinHeight(0.0);
				vbMsjDetalleConstancia.setPrefHeight(0.0);
				vbMsjDetalleConstancia.setMaxHeight(0.0);
				vdcMensajePago.setMinHeight(0.0);
				vdcMensajePago.setPrefHeight(0.0);
				vdcMensajePago.setMaxHeight(0.0);
			} else {
				vbMsjDetalleConstancia.setMinHeight(170.0);
				vbMsjDetalleConstancia.setPrefHeight(170.0);
				vbMsjDetalleConstancia.setMaxHeight(500.0);

				vdcMensajePago.setMinHeight(57.0);
				vdcMensajePago.setPrefHeight(57.0);
				vdcMensajePago.setMaxHeight(137.0);
				vdcMensajePago.setText("");
				// With a declared total of 500.00, pending debts of 200.00 give the
				// partial-payment notice, 500.00 gives the unpaid notice, and 600.00 matches
				// neither branch, leaving the text empty.
				if (montoPagado.get().compareTo(totalDeduda) < 0) {
					vdcMensajePago.setMinHeight(70.0);
					vdcMensajePago.setPrefHeight(77.0);
					vdcMensajePago.setMinWidth(450.0);
					tbDetalleConstanciaTabla2.setMinWidth(400.0);
					vdcMensajePago.setText(MENSAJE_FRACCIONAMIENTO);
				} else if (montoPagado.get().compareTo(totalDeduda) == 0) {
					vdcMensajePago.setMinHeight(70.0);
					vdcMensajePago.setMinWidth(450.0);
					tbDetalleConstanciaTabla2.setMinWidth(400.0);
					vdcMensajePago.setText(MENSAJE_PAGO_DEUDA);
				}
			}

			LOGGER.info("::::::::: totalDeduda: " + totalDeduda);
			LOGGER.info(
					"::::::::::::::: sumaMontoPago: " + montoPagado.get() + " => " + montoPagado.get().compareTo(BigDecimal.ZERO));

			// This evaluates to 40 only when the view is not NPS, the pending sum differs from the
			// declared total, and numIdReporte is non-zero. For example, non-NPS with total 500,
			// pending 200 and report id 7 gives 40; any NPS view gives 0.
			double tam = !esNPS && (esNPS || montoPagado.get().compareTo(totalDeduda) != 0)
							&& detalleConstancia.getNumIdReporte() != 0 ? 40.0 : 0.0;
			LOGGER.info("....... tam: " + tam);
			// The boletas container is shown only when tam is 40; at 0 its min, pref and max
			// heights are all zero, so it takes no space.
			contenedorMensajeBoletas.setVisible(tam==40.0);
			contenedorMensajeBoletas.setMinHeight(tam);
			contenedorMensajeBoletas.setPrefHeight(tam);
			contenedorMensajeBoletas.setMaxHeight(tam);

			contenedorMensajeBoletas.getChildren().forEach(x -> {
				x.minHeight(tam);
				x.prefHeight(tam);
				x.maxHeight(tam);

			});

		} catch (Exception e) {
			LOGGER.error("ERROR AL LLENAR DETALLE:" + Util.getStackTraceFromException(e));
		}
	}

	void noOrderTabla1() {
		// Dragging a column header replaces the column list. This listener puts the original three
		// columns back, fixing the order.
		tbDetalleConstanciaTabla1.getColumns().addListener(new ListChangeListener() {
			public boolean suspended;

			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change change) {
				// Only the first sub-change is inspected; that is enough for the single
				// replacement a header drag produces.
				change.next();
				if (change.wasReplaced() && !suspended) {
					// The flag guards against recursion, since setAll fires another replacement
					// change on this same listener.
					this.suspended = true;
					tbDetalleConstanciaTabla1.getColumns().setAll(tb1tributosColumn, tb1totaldeudaColumn,
							tb1montopagoColumn);
					this.suspended = false;
				}
			}
		});
	}

	void noOrderTabla2() {
		// Same fixed-order guard as for table 1, applied to the period, tax and debt columns of
		// table 2.
		tbDetalleConstanciaTabla2.getColumns().addListener(new ListChangeListener() {
			public boolean suspended;

			@Override
			public void onChanged(javafx.collections.ListChangeListener.Change change) {
				change.next();
				if (change.wasReplaced() && !suspended) {
					this.suspended = true;
					tbDetalleConstanciaTabla2.getColumns().setAll(tb2periodoColumn, tb2tributosColumn, tb2deudaColumn);
					this.suspended = false;
				}
			}
		});
	}

	public void elimnarFilasTabla() {
		// The row count is read from the table, but rows are removed from the backing list; once
		// setItems has been called these are the same list, and before that the count is 0.
		int filas = tbDetalleConstanciaTabla1.getItems().size();
		if (filas > 0) {
			for (int i = 0; filas > i; i++) {
				detalleConstanciaData.remove(0);
			}
		}
	}

	public void elimnarFilasTabla2() {
		// Same removal as for table 1, applied to table 2's shared list.
		int filas = tbDetalleConstanciaTabla2.getItems().size();
		if (filas > 0) {
			for (int i = 0; filas > i; i++) {
				detalleConstanciaData2.remove(0);
			}
		}
	}

	/**
	 * @return the idAnchorPane
	 */
	public AnchorPane getIdAnchorPane() {
		return panelPrincipal;
	}

	/**
	 * @param IdAnchorPane the idAnchorPane to set
	 */
	public void setIdAnchorPane(AnchorPane IdAnchorPane) {
		this.panelPrincipal = IdAnchorPane;
	}

	public WSConstanciaBean getDetalleConstancia() {
		return detalleConstancia;
	}

	public void setDetalleConstancia(WSConstanciaBean detalleConstancia) {
		this.detalleConstancia = detalleConstancia;
	}

	public List<WSConstanciaBeanDetalleTributos> getListaDetalleConstanciaTabla1() {
		return listaDetalleConstanciaTabla1;
	}

	public void setListaDetalleConstanciaTabla1(List<WSConstanciaBeanDetalleTributos> listaDetalleConstanciaTabla1) {
		this.listaDetalleConstanciaTabla1 = listaDetalleConstanciaTabla1;
	}

	public List<WSConstanciaBeanPagoPendiente> getListaDetalleConstanciaTabla2() {
		return listaDetalleConstanciaTabla2;
	}

	/**
	 * Accepts the pending-payment list as given; null or empty leaves table 2 without rows and
	 * collapsed.
	 */
	public void setListaDetalleConstanciaTabla2(List<WSConstanciaBeanPagoPendiente> listaDetalleConstanciaTabla2) {
		this.listaDetalleConstanciaTabla2 = listaDetalleConstanciaTabla2;
	}

}
