/*
 * Shows the detail of one generated tax declaration in a JavaFX popup and lets the user save it as
 * PDF, print it or e-mail it. The caller first passes the raw box map through setDetalle, then
 * calls llenarDetalles with the filing date. That method formats each box into its label and
 * builds the export map kept in informacionCasillas. The export, print and e-mail actions all read
 * that same map, so they send nothing useful until llenarDetalles has finished. Printing writes a
 * temporary PDF on a worker thread, prints it and then deletes the file.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.BandejaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

/**
 * Screen controller plugged into the shared Controlador base; it overrides calcularPosicion for
 * layout and initialize for label translation.
 */
public class ControladorDetalleDeclaracionesGeneradas extends Controlador {
	
	/**
	 * Failures while filling, printing or closing are written here instead of being thrown to the
	 * JavaFX event thread.
	 */
	private static final Logger LOGGER = Logger.getLogger(ControladorDetalleDeclaracionesGeneradas.class);
	
	@FXML
	private Label lblperiodo;
	@FXML
	private Label tipoDeclaracion;			
	@FXML
	private Label lblfechapresentacion;	
	@FXML
	private Label tipoMoneda;
	@FXML
	private Label ruc;
	@FXML
	private Label razonsocial;
	/**
	 * Each formNNN label shows the formatted value of key txt_casilla_NNN from the detail map, and
	 * its text is exported under key "NNN". FXML injects these fields by matching the field name
	 * to an fx:id, so renaming one breaks that link.
	 */
	@FXML
	private Label form100;
	@FXML
	private Label form101;
	@FXML
	private Label form102;
	@FXML
	private Label form103;
	@FXML
	private Label form160;
	@FXML
	private Label form161;
	@FXML
	private Label form162;
	@FXML
	private Label form163;
	@FXML
	private Label form106;
	@FXML
	private Label form127;
	@FXML
	private Label form105;
	@FXML
	private Label form109;
	@FXML
	private Label form112;
	@FXML
	private Label form131;
	@FXML
	private Label form107;
	@FXML
	private Label form108;
	@FXML
	private Label form110;
	@FXML
	private Label form111;
	@FXML
	private Label form113;
	@FXML
	private Label form114;
	@FXML
	private Label form115;
	@FXML
	private Label form116;
	@FXML
	private Label form117;
	@FXML
	private Label form119;
	@FXML
	private Label form120;
	@FXML
	private Label form172;	
	@FXML
	private Label form301;	
	@FXML
	private Label form380;
	@FXML
	private Label form315;
	@FXML
	private Label form169;
	@FXML
	private Label form312;
	@FXML
	private Label form182;
	@FXML
	private Label form340;	
	@FXML
	private Label form341;	
	@FXML
	private Label form122;	
	@FXML
	private Label form173;
	@FXML
	private Label form178;
	@FXML
	private Label form140;
	@FXML
	private Label form184;
	@FXML
	private Label form145;
	@FXML
	private Label form171;
	@FXML
	private Label form168;
	@FXML
	private Label form164;
	@FXML
	private Label form179;
	@FXML
	private Label form176;	
	@FXML
	private Label form165;	
	@FXML
	private Label form347;	
	@FXML
	private Label form681;	
	@FXML
	private Label form682;	
	@FXML
	private Label form683;
	@FXML
	private Label form185;
	@FXML
	private Label form187;
	@FXML
	private Label form188;
	@FXML
	private Label form344;
	@FXML
	private Label form343;
	@FXML
	private Label form342;
	@FXML
	private Label form352;
	@FXML
	private Label form351;
	@FXML
	private Label form304;
	@FXML
	private Label form303;
	@FXML
	private Label form326;
	@FXML
	private Label form302;
	@FXML
	private Label form353;
	@FXML
	private Label form327;
	@FXML
	private Label form305;
	@FXML
	private Label form306;
	@FXML
	private Label form319;	
	@FXML
	private Label form317;	
	@FXML
	private Label form328;	
	@FXML
	private Label form324;
	/**
	 * The three action labels get their text from the resource bundle in traducirEtiquetas, not
	 * from the FXML.
	 */
	@FXML
	private Label lblEnviarCorreo;
	@FXML
	private Label lblExportar;
	@FXML
	private Label lblImprimir;

	/**
	 * Shows SI or NO, derived from box 391 in llenarDetalles.
	 */
	@FXML
	private Label formIgvJusto;
	
	@FXML
	private Label lblnumorden;
	
	@FXML
	private VBox contenedorDetalle;
	
	/**
	 * This box and contenedorIGVProrrogaTot are visible only when box 391 has a non-empty value.
	 */
	@FXML
	private VBox contenedorIGVProrroga;
	
	@FXML
	private VBox contenedorIGVProrrogaTot; 
	
	/**
	 * Root pane that calcularPosicion anchors. It is also reachable through getIdAnchorPane and
	 * setIdAnchorPane.
	 */
	@FXML
	private AnchorPane panelPrincipal;
	
	/**
	 * Raw map from key to value, set by setDetalle. While it is null, llenarDetalles fails on its
	 * first lookup and the catch only logs the error.
	 */
	private Map<String, String> detalleDeclaracionesGeneradas;
	
	private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
	
	/**
	 * Holds a single entry, "casillas", that points to the export map. It is cleared at the start
	 * of llenarDetalles and filled only at its end, so a failed fill leaves it empty.
	 */
	private final Map<String, Map<String, String>> informacionCasillas = new HashMap<>();
	
	/**
	 * Both are copied from the detail map in llenarDetalles. A blank numeroOrden makes
	 * clickEnviarCorreo send the local box map instead of calling the server service.
	 */
	private String numeroOperacionSunat;
	private String numeroOrden;


	
	
	/**
	 * Logs the export map as JSON to standard output, then passes it to exportarPDF. The content
	 * is whatever the last llenarDetalles call produced.
	 */
	@FXML
	public void clickExportar(MouseEvent e) {
		System.out.println("informacion a exportar:\n " + Constantes.MANEJADOR_JSON.toJson(informacionCasillas));
		funcionesAuxilares.exportarPDF(informacionCasillas);
	}
	
	/**
	 * Pins the panel 5 units from every edge of its parent AnchorPane, so it stretches with the
	 * window. Any error is logged instead of thrown.
	 */
	@Override
	public void calcularPosicion() {
		try {
			AnchorPane.setBottomAnchor(panelPrincipal, 5d);
			AnchorPane.setTopAnchor(panelPrincipal, 5d);
			AnchorPane.setLeftAnchor(panelPrincipal, 5d);
			AnchorPane.setRightAnchor(panelPrincipal, 5d);
		} catch(Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
	
	/**
	 * With an order number, the e-mail is built on the server side from the order and operation
	 * numbers. Otherwise the locally collected box map is sent. For example, an order number of "
	 * " trims to empty and takes the local path.
	 */
	@FXML
	public void clickEnviarCorreo(MouseEvent e) {
		LOGGER.info("Iniciar envio de correo Detalle DJ");
		if(numeroOrden != null && !numeroOrden.trim().isEmpty()) {
			this.funcionesAuxilares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_CASILLAS, 
					new WSParametro(numeroOrden), new WSParametro(numeroOperacionSunat)));
		} else {
			this.funcionesAuxilares.enviarCorreo(informacionCasillas);
		}
	}
	
	/**
	 * Returns "" for a null label, null text or empty text, so the export map never holds null for
	 * a box.
	 */
	private String getText(final Label lbl) {
		return lbl != null && lbl.getText() != null && !lbl.getText().isEmpty() ? lbl.getText() : "";
	}
	
	/**
	 * Needs setDetalle to have run first. Everything runs inside one try block, so an exception at
	 * any step leaves later labels unset and the export map unpublished.
	 */
	public void llenarDetalles(String fechaPresentacion) {
		try {
			// A fresh map is built on each call, so the map published by an earlier call is never
			// changed.
			final Map<String, String> informacionExportar = new HashMap<>();
			// Cleared first so a failed refill cannot export the previous declaration's data.
			informacionCasillas.clear();
			
			
			
			// The period is shown as stored, with no number formatting.
			lblperiodo.setText(getDetalleDeclaracionesGeneradas().get("txt_casilla_007"));
			// Box 895 holds the declaration type code, which TipoDeclaracion turns into display
			// text.
			tipoDeclaracion.setText(TipoDeclaracion.toTipoDeclaracion(getDetalleDeclaracionesGeneradas().get("txt_casilla_895")).toString());
			lblnumorden.setText(getDetalleDeclaracionesGeneradas().get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT));
			numeroOrden = getDetalleDeclaracionesGeneradas().get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT);
			numeroOperacionSunat = getDetalleDeclaracionesGeneradas().get(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT);
			// Box 886 holds the currency code, and the label shows the long name of the matching
			// Monedas entry.
			tipoMoneda.setText(Monedas.toMoneda(getDetalleDeclaracionesGeneradas().get("txt_casilla_886")).get().getNombreLargo());
			
			
			// A missing order number is exported as "", not null.
			informacionExportar.put("numeroOrden", numeroOrden != null ? numeroOrden : "");
			informacionExportar.put("tipoDecla", tipoDeclaracion.getText());
			// the preliminary e-mail reads the declaration type under "895", as the form sends it
			informacionExportar.put("895", tipoDeclaracion.getText());
			informacionExportar.put("tipoMoneda", tipoMoneda.getText());
			informacionExportar.put("periodo", lblperiodo.getText());
			
			// The filing date comes from the caller, not from the detail map.
			informacionExportar.put("fechaPresentacion", fechaPresentacion);
			lblfechapresentacion.setText(fechaPresentacion);
			// The taxpayer number and name come from the logged-in user's global data, not from
			// the declaration map.
			ruc.setText(VariablesGlobales.getDatosUsuario().getRUC());
			informacionExportar.put("ruc", ruc.getText());
			// Stays "" when the user bean or its full name is null.
			String razon = "";
			if(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto() != null && VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto() != null) {
				razon = VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto();
			}
			razonsocial.setText(razon);
			informacionExportar.put("rs", razonsocial.getText());
			
			// Each box follows the same pattern: round to 2 decimals with formatearDecimales, add
			// thousands grouping with formatearMiles, and show the result. The export gets the
			// displayed text, not the raw value, under the bare box number. Adding a box needs an
			// @FXML label, an fx:id and a pair of lines like these.
			form100.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_100"), 2)));
			informacionExportar.put("100",getText(form100));
			
			form101.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_101"), 2)));
			informacionExportar.put("101",getText(form101));
			
			form102.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_102"), 2)));
			informacionExportar.put("102",getText(form102));

			form103.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_103"), 2)));
			informacionExportar.put("103",getText(form103));
			
			form160.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_160"), 2)));
			informacionExportar.put("160",getText(form160));

			form161.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_161"), 2)));
			informacionExportar.put("161",getText(form161));

			form162.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_162"), 2)));
			informacionExportar.put("162",getText(form162));

			form163.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_163"), 2)));
			informacionExportar.put("163",getText(form163));

			form106.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_106"), 2)));
			informacionExportar.put("106",getText(form106));

			form127.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_127"), 2)));
			informacionExportar.put("127",getText(form127));

			form105.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_105"), 2)));
			informacionExportar.put("105",getText(form105));

			form109.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_109"), 2)));
			informacionExportar.put("109",getText(form109));

			form112.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_112"), 2)));
			informacionExportar.put("112",getText(form112));

			form131.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_131"), 2)));
			informacionExportar.put("131",getText(form131));

			form107.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_107"), 2)));
			informacionExportar.put("107",getText(form107));

			form108.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_108"), 2)));
			informacionExportar.put("108",getText(form108));

			form110.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_110"), 2)));
			informacionExportar.put("110",getText(form110));

			form111.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_111"), 2)));
			informacionExportar.put("111",getText(form111));

			form113.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_113"), 2)));
			informacionExportar.put("113",getText(form113));

			form114.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_114"), 2)));
			informacionExportar.put("114",getText(form114));

			form115.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_115"), 2)));
			informacionExportar.put("115",getText(form115));

			form116.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_116"), 2)));
			informacionExportar.put("116",getText(form116));

			form117.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_117"), 2)));
			informacionExportar.put("117",getText(form117));

			form119.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_119"), 2)));
			informacionExportar.put("119",getText(form119));

			form120.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_120"), 2)));
			informacionExportar.put("120",getText(form120));
		
			form122.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_122"), 2)));
			informacionExportar.put("122",getText(form122));

			form178.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_178"), 2)));
			informacionExportar.put("178",getText(form178));

			form172.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_172"), 2)));
			informacionExportar.put("172",getText(form172));

			form169.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_169"), 2)));
			informacionExportar.put("169",getText(form169));

			form173.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_173"), 2)));
			informacionExportar.put("173",getText(form173));


			// Same pattern for the remaining boxes. The export map is a HashMap, so the order of
			// these steps does not affect the result.
			form340.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_340"), 2)));
			informacionExportar.put("340",getText(form340));
			form341.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_341"), 2)));
			informacionExportar.put("341",getText(form341));
			form182.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_182"), 2)));
			informacionExportar.put("182",getText(form182));
			form301.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_301"), 2)));
			informacionExportar.put("301",getText(form301));
			form380.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_380"), 2)));
			informacionExportar.put("380",getText(form380));
			form315.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_315"), 2)));
			informacionExportar.put("315",getText(form315));
			form312.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_312"), 2)));
			informacionExportar.put("312",getText(form312));
			form140.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_140"), 2)));
			informacionExportar.put("140",getText(form140));
			form145.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_145"), 2)));
			informacionExportar.put("145",getText(form145));
			form184.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_184"), 2)));
			informacionExportar.put("184",getText(form184));
			form171.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_171"), 2)));
			informacionExportar.put("171",getText(form171));
			form168.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_168"), 2)));
			informacionExportar.put("168",getText(form168));
			form164.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_164"), 2)));
			informacionExportar.put("164",getText(form164));
			form179.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_179"), 2)));
			informacionExportar.put("179",getText(form179));
			form176.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_176"), 2)));
			informacionExportar.put("176",getText(form176));
			form165.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_165"), 2)));
			informacionExportar.put("165",getText(form165));
			form347.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_347"), 2)));
			informacionExportar.put("347",getText(form347));
			form681.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_681"), 2)));
			informacionExportar.put("681",getText(form681));
			form682.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_682"), 2)));
			informacionExportar.put("682",getText(form682));
			form683.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_683"), 2)));
			informacionExportar.put("683",getText(form683));
			form185.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_185"), 2)));
			informacionExportar.put("185",getText(form185));
			form187.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_187"), 2)));
			informacionExportar.put("187",getText(form187));
			form188.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_188"), 2)));
			informacionExportar.put("188",getText(form188));
			form344.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_344"), 2)));
			informacionExportar.put("344",getText(form344));
			form343.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_343"), 2)));
			informacionExportar.put("343",getText(form343));
			form342.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_342"), 2)));
			informacionExportar.put("342",getText(form342));
			form352.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_352"), 2)));
			informacionExportar.put("352",getText(form352));
			form351.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_351"), 2)));
			informacionExportar.put("351",getText(form351));
			form353.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_353"), 2)));
			informacionExportar.put("353",getText(form353));
			form302.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_302"), 2)));
			informacionExportar.put("302",getText(form302));
			form303.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_303"), 2)));
			informacionExportar.put("303",getText(form303));
			form304.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_304"), 2)));
			informacionExportar.put("304",getText(form304));
			form326.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_326"), 2)));
			informacionExportar.put("326",getText(form326));
			form327.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_327"), 2)));
			informacionExportar.put("327",getText(form327));
			form305.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_305"), 2)));
			informacionExportar.put("305",getText(form305));
			form328.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_328"), 2)));
			informacionExportar.put("328",getText(form328));
			form306.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_306"), 2)));
			informacionExportar.put("306",getText(form306));
			form317.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_317"), 2)));
			informacionExportar.put("317",getText(form317));
			form319.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_319"), 2)));
			informacionExportar.put("319",getText(form319));
			form324.setText(Util.formatearMiles(Util.formatearDecimales(getDetalleDeclaracionesGeneradas().get("txt_casilla_324"), 2)));
			informacionExportar.put("324",getText(form324));


			// Box 391 is read raw: the label gets a SI/NO translation, while the export keeps the
			// original code.
			String igvJusto = getDetalleDeclaracionesGeneradas().get("txt_casilla_391");
			// Holds the untranslated code for the export map.
			String igvVal = igvJusto;
			
			// The IGV extension section is only shown when box 391 has a value
			boolean ver = null != igvJusto && !igvJusto.isEmpty();
			
			final String yes = "SI";
			final String no = "NO";
			
			// The null check must come before the switch, because switching on a null String
			// throws. Worked cases: "1" shows SI and exports "1". "0" shows NO and exports "0". ""
			// falls to default and shows NO, but the sections stay hidden and "" is exported. null
			// shows "" and exports "".
			if(null == igvJusto) {
				igvVal = "";
				igvJusto = "";
			}else {
				switch (igvJusto) {
				case "1":
					igvJusto = yes;
					break;
				default:
					igvJusto = no;
					break;
				}
			}
			
			
			
			
			// Both IGV extension boxes use the same flag.
			contenedorIGVProrroga.setVisible(ver);
			contenedorIGVProrrogaTot.setVisible(ver);
			
			formIgvJusto.setText(igvJusto);
			// The raw code goes out under "391", not the SI/NO text.
			informacionExportar.put("391", igvVal);
			// Published last, so readers only ever see a fully built map or none at all.
			informacionCasillas.put("casillas", informacionExportar);
		} catch(Exception e) {
			// Errors are only logged, so the screen can be left partly filled and the export map
			// empty.
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}
	
	/**
	 * Called from initialize. The only setup is translating the action labels.
	 */
	public void iniciarInterfaz() {
		this.traducirEtiquetas();
	}	
	
	
	/**
	 * The export label uses the TEXTO_GUARDAR key, so the save action reads as "save" in the
	 * active language.
	 */
	public void traducirEtiquetas() {
		lblExportar.setText(funcionesAuxilares.getTextoBundle("TEXTO_GUARDAR"));
		lblImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
		lblEnviarCorreo.setText(funcionesAuxilares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
	}
		
	@Override
	public void initialize(URL url, ResourceBundle rb) {
		iniciarInterfaz();			
	}
	
	/**
	 * FXML handler that starts the print flow in printPantalla.
	 */
	@FXML
	public void printPantallaController() {
		printPantalla();
	}
		
	/**
	 * The popup is closed through the declarations-list controller obtained from
	 * ControllerFactory, not through this window's own stage. Errors are logged.
	 */
	@FXML
	public void CerrarVentana() {
		try {		
			ControladorDeclaracionesGeneradas cdg = ControllerFactory.getControladorDeclaracionesGeneradas();
			cdg.closePopDialog();			
		} catch(Exception e) {
			LOGGER.error("ERROR AL CERRAR LA VENTANA" + ":" + Util.getStackTraceFromException(e));
		}
	}
	/**
	 * The loading indicator starts on the calling thread. The PDF work then runs in the lambda
	 * passed to hiloEjecutar, which returns null because it has no result to give back.
	 */
	void printPantalla() {
		funcionesAuxilares.iniciarCargando(MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(), FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);

        System.out.println("\n\n:::::::::::::::::::::::: imprimiendooooooooooooooooooooo ");
		funcionesAuxilares.hiloEjecutar(() -> {
        	File f = null;
        	try {        		
        		// Temporary file that receives the PDF returned for the current export map.
        		f = File.createTempFile("imprimrir_", "arc.pdf");
        		if(f == null) {
        			System.out.println(":::::::::::::::::::::::: fallido");
        			throw new Exception("FALLIDO");
        		}
        		System.out.println(":::::::::::::::::::::::: archivooooooooooooooo");
				// consumirExportarPDF builds the PDF from the same map that export and e-mail use,
				// so printing before llenarDetalles prints no box values.
				Util.escribirFichero(funcionesAuxilares.consumirExportarPDF(informacionCasillas), f.getAbsolutePath());
				System.out.println(":::::::::::::::::::::::: 1");
				// A true result ends the loading indicator in its finished state. A false result
				// cancels the image print instead.
				if(funcionesAuxilares.imprimirImagen(f)) {
					System.out.println(":::::::::::::::::::::::: 2");
					funcionesAuxilares.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
				} else {
					System.out.println(":::::::::::::::::::::::: 3");
					FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				}
			} catch (Exception e) {
				// Any failure cancels the print and shows an error message with the ERROR icon.
				LOGGER.error(Util.getStackTraceFromException(e));
				FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
				FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(), IconoMensaje.ERROR, null);
			} finally {
				// The temporary file is removed on every path. If deletion fails now, deleteOnExit
				// removes it when the JVM stops.
				if(f != null && !f.delete()) {
					f.deleteOnExit();
				}
			}
			return null;
        });
	}
	
	
	
	/**
	 * Returns the root pane. The setter replaces the pane reference, and calcularPosicion then
	 * anchors the new pane.
	 */
	public AnchorPane getIdAnchorPane() {
		return panelPrincipal;
	}
	public void setIdAnchorPane(AnchorPane idAnchorPane) {
		this.panelPrincipal = idAnchorPane;
	}
	/**
	 * Returns the map given to setDetalle, or null before it is called. llenarDetalles reads every
	 * value through this getter.
	 */
	public Map<String, String> getDetalleDeclaracionesGeneradas() {
		return detalleDeclaracionesGeneradas;
	}
	/**
	 * Stores the caller's map reference for later use by llenarDetalles, which must be called
	 * afterwards to refresh the screen.
	 */
	public void setDetalle(Map<String, String> detalle) {
		this.detalleDeclaracionesGeneradas = detalle;
	}
}
