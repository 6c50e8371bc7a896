/*
 * Shows a payment receipt in a JavaFX view whose labels are filled once by setDataConstancia,
 * which keeps the receipt helper and payment result and then copies every value into the labels.
 * The print, export and email handlers all build their request from the order number in
 * vdcbNumeroOrden, so they rely on setDataConstancia having run first. Print and export get a PDF
 * file through the stored FuncionesConstancia helper, and FuncionesAuxilares drives the loading
 * indicator, printing, saving and email. Closing calls two popup controllers from
 * ControllerFactory.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaResultadoPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main.IntegradorDesktopApp;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

public class ControladorConstanciaBoleta extends Controlador {

	private static final Logger LOGGER = Logger.getLogger(ControladorConstanciaBoleta.class);

	@FXML
	private Label vdcbNumeroFormulario;
	@FXML
	private Label vdcbNumeroOrden;
	@FXML
	private Label vdcbRuc;
	@FXML
	private Label vdcbRazonSocial;
	@FXML
	private Label vdcbPeriodo;
	@FXML
	private Label vdcbTipoPago;
	@FXML
	private Label vdcbTributo;
	@FXML
	private Label vdcbImportePagado;
	@FXML
	private Label vdcbBanco;
	@FXML
	private Label vdcbNumeroOperacion;
	@FXML
	private Label vdcbFechaPago;
	@FXML
	private Label lblExportar;
	@FXML
	private Label lblImprimir;
	@FXML
	private Label lblEnviar;

	@FXML
	private Label lblIdentificacionTransacion;
	@FXML
	private Label lblDatosGenerales;
	@FXML
	private Label lblNumeroFormulario;
	@FXML
	private Label lblNumeroOrden;
	@FXML
	private Label lblRazonSocial;
	@FXML
	private Label lblNumeroOrdenlblRazonSocial;
	@FXML
	private Label lblPeriodo;
	@FXML
	private Label lblTipoPago;
	@FXML
	private Label lblTributo;
	@FXML
	private Label lblImportePagado;
	@FXML
	private Label lblDetallePago;
	@FXML
	private Label lblBanco;
	@FXML
	private Label lblNumeroOperacion;
	@FXML
	private Label lblFechaPago;
	@FXML
	private Label lblCodigoDeclaracionJurada;
	@FXML
	private Label lblOrdenDeclaracionJurada;
	@FXML
	private Label lblOperacionSunat;
	@FXML
	private Label vdcbDeclaracionJuradaAsociada;
	@FXML
	private Label vdcbOrdenDeclaracionJurada;
	@FXML
	private Label vdcbOperacionSunat;

	@FXML
	private VBox contenedorDetalle;

	/**
	 * Anchor Pane que contiene el panel principal.
	 */
	@FXML
	private AnchorPane panelPrincipal;

	/**
	 * Null until setDataConstancia stores it, so a print or export before that fails on the first
	 * call to it.
	 */
	private FuncionesConstancia controladorConstancia;
	
	/**
	 * May be null, in which case llenarConstanciaBoleta leaves the bank, operation, date and
	 * operation-number labels unchanged.
	 */
	private WSConstanciaResultadoPago resultadoPago;
	
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;

	/**
	 * Sets the three action labels from bundle keys; initialize calls it once the FXML fields are
	 * injected.
	 */
	public void iniciarInterfaz() {
		lblExportar.setText(funcionesAuxilares.getTextoBundle("TEXTO_GUARDAR"));
		lblImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
		lblEnviar.setText(funcionesAuxilares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
	}

	@Override
	public void initialize(URL location, ResourceBundle resources) {
		iniciarInterfaz();
	}

	public void setDataConstancia(final String codigoFormulario, final String numeroOrden, final String numRuc,
			final String razonSocial, final String periodoTributario, final String formaPago,
			final String descripcionTributo,final String codigoTributo, final String montoPago,
			WSConstanciaResultadoPago resultadoPago,
			final String codigoDeclaracionJurada, final String numeroOrdenDeclaracionJurada,
			final String numeroOperacionSunat,
			final FuncionesConstancia controladorConstancia) throws Exception {
		if (IntegradorDesktopApp.isDebug) {
			LOGGER.debug("Iniciar la Constancia de la boleta");
		}
		this.controladorConstancia = controladorConstancia;
		// Must be set before llenarConstanciaBoleta runs, because that method reads this field to
		// decide whether to fill the bank section.
		this.resultadoPago=resultadoPago;
		 llenarConstanciaBoleta(codigoFormulario, numeroOrden, numRuc,
				 razonSocial, periodoTributario, formaPago, descripcionTributo,codigoTributo,
				 montoPago,codigoDeclaracionJurada,numeroOrdenDeclaracionJurada,numeroOperacionSunat);
	}

	@FXML
	public void printPantallaController() {
		printPantalla();
	}

	private void printPantalla() {
		// The loading indicator starts first, and every path in the task ends it with either
		// finalizarCargando or cancelarImpresionImagen.
		FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
				FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
		// The task reads the order number from the label when it runs, not when the handler is
		// clicked, and returns null because no result is used.
		FuncionesAuxilares.INSTANCIA.hiloEjecutar(()->{
			try {
				File arc = controladorConstancia.consumirServicioExportar(ClavesReportes.BOLETAS,
						ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ,
						new WSParametro(vdcbNumeroOrden.getText()));
				// A missing file is sent to the catch block, so the user sees the same print error
				// as for any other failure.
				if (arc == null)
					throw new Exception("FALLIDO");

				// When imprimirImagen returns false, the indicator is cancelled and no error
				// message is shown.
				if (funcionesAuxilares.imprimirImagen(arc)) {
					FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
				} else {
					FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				}
			} catch (Exception e) {
				// The exception is both printed and logged before the indicator is cancelled and
				// the error dialog shown.
				e.printStackTrace();
				LOGGER.error(Util.getStackTraceFromException(e));
				FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(),
						IconoMensaje.ERROR, null);
			}
			return null;
		});
		

	}

	@FXML
	public void CerrarVentana() {
		try {
			// Both popups are closed in order; if the first call throws, the second is skipped and
			// the error is only logged.
			ControllerFactory.getControladorConstancia().closePop_up_contentup_background();
			ControllerFactory.getControladorConstanciaNPS().closePop_up_contentup_background();
		} catch (Exception e) {
			LOGGER.error("error al cerrar constancia boleta:" + Util.getStackTraceFromException(e));
		}
	}

	@FXML
	public void clickExportar(MouseEvent e) {
		// The RUC in the log comes from the global user data, not from the vdcbRuc label.
		LOGGER.info("EXPORTANDO CONSTANCIA DE BOLETA EN CONSTANCIA, NUMERO_ORDEN=[" + vdcbNumeroOrden.getText()
				+ "] , CONTRIBUYENTE: [" + VariablesGlobales.getDatosUsuario().getRUC() + "]");
		// The Callable defers the export call, so exportarPDF decides when the PDF is fetched and
		// the order number is read only then.
		Callable<File> cal = () -> controladorConstancia.consumirServicioExportar(
				ClavesReportes.BOLETAS, ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_BOLETA_DJ,
				new WSParametro(vdcbNumeroOrden.getText()));

		funcionesAuxilares.exportarPDF(cal);
	}

	@FXML
	public void clickEnviarCorreo(MouseEvent e) {
		LOGGER.info("Iniciar envio de correo Constancia de Boleta");
		// The email request passes the declaration order label first and the payment order number
		// second.
		funcionesAuxilares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_BOLETA,
				new WSParametro(vdcbOrdenDeclaracionJurada.getText()), new WSParametro(vdcbNumeroOrden.getText())));

	}
	
	// Arma el codigo corto del tributo con los caracteres 1 a 3 y el 5; vacio si no tiene 6 caracteres
	private String cambiaTributo(String tributo) {
		// Example: "123456" gives substring(1,4) = "234" plus substring(5,6) = "6", so "2346"; the
		// characters at indexes 0 and 4 are dropped. A null code throws NullPointerException.
		if(tributo.length()==6) {
			return tributo.substring(1,4)+tributo.substring(5,6);
		}
		return "";
	}

	/**
	 * Fills the labels straight from the arguments, apart from the tributo and amount labels,
	 * which are formatted below.
	 */
	public void llenarConstanciaBoleta(String codigoFormulario, String numeroOrden, String numRuc, String razonSocial,
			String periodoTributario, String formaPago, String descripcionTributo,String codigoTributo,String montoPago,
			String codigoDeclaracionJurada, String numeroOrdenDeclaracionJurada,String numeroOperacionSunat) {
		vdcbNumeroFormulario.setText(codigoFormulario);
		vdcbNumeroOrden.setText(numeroOrden);
		vdcbRuc.setText(numRuc);
		vdcbRazonSocial.setText(razonSocial);
		vdcbPeriodo.setText(periodoTributario);
		vdcbTipoPago.setText(formaPago);
		// If the code is not six characters long, the label starts with a single space followed by
		// the description.
		vdcbTributo.setText(cambiaTributo(codigoTributo)+" "+descripcionTributo);
		// The amount is passed through Util.formatearMilesEntero and prefixed with the user's
		// currency-symbol indicator and a space.
		vdcbImportePagado.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda()+" "+Util.formatearMilesEntero(montoPago));
		vdcbDeclaracionJuradaAsociada.setText(codigoDeclaracionJurada);
		vdcbOrdenDeclaracionJurada.setText(numeroOrdenDeclaracionJurada);
		// Without a payment result, vdcbOperacionSunat is not set either, even if
		// numeroOperacionSunat was given.
		if(resultadoPago!=null) {
			vdcbBanco.setText(resultadoPago.getNomEntFin());
			vdcbNumeroOperacion.setText(resultadoPago.getNumeroOperacionBancaria());
			vdcbFechaPago.setText(resultadoPago.getFecOpe());
			vdcbOperacionSunat.setText(numeroOperacionSunat);
		}
	}

	/**
	 * Gives callers the injected root pane, for example to place this view inside another
	 * container.
	 */
	public AnchorPane getIdAnchorPane() {
		return panelPrincipal;
	}

	/**
	 * Replaces the stored root reference only and does not change the scene graph.
	 */
	public void setIdAnchorPane(AnchorPane anchorPane) {
		this.panelPrincipal = anchorPane;
	}
}
