/*
 * JavaFX controller for a preview dialog that shows a filled-in declaration form and lets the user
 * export, print or e-mail it. cargarInformacion takes a map keyed "txt_casilla_NNN" and puts each
 * box on its own label, with amounts formatted to two decimals. It copies the displayed text into
 * a flat map stored under the single key "casillas" of informacionCasillas. The export, print and
 * e-mail actions all send that shared map, so they reflect the last successful load. Closing goes
 * through the owning ControladorFormulario, which must be injected with setControladorFormulario
 * before the dialog can be closed.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class ControladorVistaPreliminar extends Controlador{

	private static final Logger LOGGER = Logger.getLogger(ControladorVistaPreliminar.class);
	/**
	 * Cached lazily by getControladorPrincipalRedimension; null until that getter is first called.
	 */
	private Controlador controladorPrincipalRedimension;
	/**
	 * Owner of the pop-up dialog; cerrarDialogo calls closePopDialog2 on it, so it must be set
	 * before the close button is used.
	 */
	private ControladorFormulario controladorFormulario;
	/**
	 * Last map passed to cargarInformacion, stored even when it is null, before the null check
	 * runs.
	 */
	private Map<String, String> datoFormulario;
	
	/**
	 * Header labels; ruc and razonsocial come from the logged-in user rather than from the form
	 * map.
	 */
	@FXML private Label periodo, tipoDeclaracion, tipoMoneda, ruc, razonsocial; 
	
	/**
	 * One label per box: formNNN shows the value of key "txt_casilla_NNN", and formIgvJusto shows
	 * box 391 as SI or NO.
	 */
	@FXML private Label form100, form101, form102, form103, form160, form161,form162,form163,
						form106, form127,form105,form109,form112,form131,form107,form108,form110,
						form111,form113,form114,form115,form116,form117,form119, form120, form122, 
						form178, form172,form169, form173, form340, form341, form182, form301, 
						form380, form315, form312,
						form140,  form184,  form145,  form171,  form168,  
						form164,  form179,  form176,  form165,  form347,  form681,  form682,  
						form683,  form185,  form187, form188, form344, form343, form342, form352,
						form351, form304,  form303,  
						form326, form302, form353, form327,
						form305, form306,  form319, form317,
						form328, form324, formIgvJusto;
	
	/**
	 * Text label of the INF008 message, hidden together with its container and button by
	 * atributosINF008.
	 */
	@FXML private Label lblSrINF008;
	
	/** @category Campos para el Mensaje de exportar */
	@FXML private Label lblExportar,  lblImprimir, lblEnviarCorreo;
	
	
	//Mostrar u ocultar información de declaraciones de periodo de prorroga
	@FXML private VBox contenedorDetalle, contenedorIGVProrroga, contenedorIGVProrrogaTot;
	/**
	 * Container of the INF008 message; atributosINF008 pins its min, pref and max height to one
	 * value so it can collapse fully.
	 */
	@FXML private HBox contenedorMensajeINF008;

	/**
	 * Accept button of the INF008 message, wired to aceptarMensajeINF008.
	 */
	@FXML private Button btnMensajeINF008;
	
	/** @category Fields */
	private final Map<String, Map<String, String>> informacionCasillas = new HashMap<>();
	
	/**
	 * Only sets the captions of the export, print and e-mail hints from the resource bundle; form
	 * data arrives later through cargarInformacion.
	 */
	@Override
	public void initialize(URL location, ResourceBundle resources) {
		lblExportar.setText(AppScreen.getTextoBundle("MENSAJE_GUARDAR"));
		lblImprimir.setText(AppScreen.getTextoBundle("MENSAJE_IMPRIMIR"));
		lblEnviarCorreo.setText(AppScreen.getTextoBundle("MENSAJE_ENVIAR"));
	}
	
	
	
	
	/**
	 * Normalises a missing label, null text or empty text to "", so every box value put in the
	 * export map is a non-null string.
	 */
	private String getText(Label lbl){
		if( lbl!= null && lbl.getText() != null && !lbl.getText().isEmpty())
			return lbl.getText();
		else
			return "";
	}
	
	
	/**
	 * Fills every label from the given map and rebuilds informacionCasillas; the whole body runs
	 * inside one try block, so any exception stops the remaining boxes.
	 */
	public void cargarInformacion(Map<String, String> datoformulario){
		this.datoFormulario = datoformulario;
		// With a null map nothing is shown or cleared, so labels and informacionCasillas keep the
		// contents of the previous load.
		if(datoformulario != null){
			try {
				// Flat map keyed by bare box numbers such as "100", plus the header keys
				// "periodo", "rs", "ruc", "tipoDecla" and "tipoMoneda".
				final Map<String, String> informacionExportar = new HashMap<String, String>();
				// Cleared before filling, and informacionExportar is attached only at the end, so
				// a load that fails partway leaves informacionCasillas empty instead of holding
				// stale values.
				this.informacionCasillas.clear();
				
				//Casilla 895
				tipoDeclaracion.setText(TipoDeclaracion.toTipoDeclaracion(datoFormulario.get("txt_casilla_895")).toString());
				// The exported value for 895 is the displayed description, not the raw code from
				// the map.
				informacionExportar.put("895",tipoDeclaracion.getText());
				//Casilla 886
				tipoMoneda.setText(Monedas.toMoneda(datoFormulario.get("txt_casilla_886")).get().getNombreLargo());
				// Box 886 is exported as the currency's long name, as shown on the label.
				informacionExportar.put("886",tipoMoneda.getText());
				// The period is shown and exported as received, without formatting.
				periodo.setText(datoFormulario.get("txt_casilla_007"));
				// RUC and company name come from the session user in VariablesGlobales, not from
				// the form map.
				ruc.setText(VariablesGlobales.getDatosUsuario().getRUC());
				razonsocial.setText(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto());
				/* Actualizar parametros a enviar */
				informacionExportar.put("periodo", datoFormulario.get("txt_casilla_007"));
				// These header keys repeat values already stored under 895 and 886, so the
				// consumers can read either key.
				informacionExportar.put("rs", razonsocial.getText());
				informacionExportar.put("ruc", ruc.getText());
				informacionExportar.put("tipoDecla", tipoDeclaracion.getText());
				informacionExportar.put("tipoMoneda", tipoMoneda.getText());
				
				// Each amount goes through Util.formatearDecimales with 2 decimals and is then
				// read back from the label, so the exported text matches exactly what the screen
				// shows; the same pattern repeats for every box below.
				form100.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_100"), 2));
				informacionExportar.put("100", getText(form100));
				form101.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_101"), 2));
				informacionExportar.put("101", getText(form101));
				form102.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_102"), 2));
				informacionExportar.put("102", getText(form102));
				form103.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_103"), 2));
				informacionExportar.put("103", getText(form103));
				form160.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_160"), 2));
				informacionExportar.put("160", getText(form160));
				form161.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_161"), 2));
				informacionExportar.put("161", getText(form161));
				form162.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_162"), 2));
				informacionExportar.put("162", getText(form162));
				form163.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_163"), 2));
				informacionExportar.put("163", getText(form163));
				
				// If one conversion here throws, the later labels keep their old text and the
				// catch block only logs it.
				form106.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_106"), 2));
				informacionExportar.put("106", getText(form106));
				form127.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_127"), 2));
				informacionExportar.put("127", getText(form127));
				form105.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_105"), 2));
				informacionExportar.put("105", getText(form105));
				form109.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_109"), 2));
				informacionExportar.put("109", getText(form109));
				form112.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_112"), 2));
				informacionExportar.put("112", getText(form112));
				form131.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_131"), 2));
				informacionExportar.put("131", getText(form131));
				form107.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_107"), 2));
				informacionExportar.put("107", getText(form107));
				form108.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_108"), 2));
				informacionExportar.put("108", getText(form108));
				form110.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_110"), 2));
				informacionExportar.put("110", getText(form110));
				form111.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_111"), 2));
				informacionExportar.put("111", getText(form111));
				form113.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_113"), 2));
				informacionExportar.put("113", getText(form113));
				form114.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_114"), 2));
				informacionExportar.put("114", getText(form114));
				form115.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_115"), 2));
				informacionExportar.put("115", getText(form115));
				form116.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_116"), 2));
				informacionExportar.put("116", getText(form116));
				form117.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_117"), 2));
				informacionExportar.put("117", getText(form117));
				form119.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_119"), 2));
				informacionExportar.put("119", getText(form119));
				form120.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_120"), 2));
				informacionExportar.put("120", getText(form120));
				form122.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_122"), 2));
				informacionExportar.put("122", getText(form122));
				form178.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_178"), 2));
				informacionExportar.put("178", getText(form178));		
				
				//Casilla 172
				form172.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_172"), 2));
				informacionExportar.put("172", getText(form172));
								
				//Casillas 169
				form169.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_169"), 2));
				informacionExportar.put("169", getText(form169));
				
				//Casillas 173
				form173.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_173"), 2));
				informacionExportar.put("173", getText(form173));
				
				// Boxes 340, 341 and 182 follow the same format-then-copy pattern; the export key
				// is always the number without the "txt_casilla_" prefix.
				form340.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_340"), 2));
				informacionExportar.put("340", getText(form340));
				form341.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_341"), 2));
				informacionExportar.put("341", getText(form341));
				form182.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_182"), 2));
				informacionExportar.put("182", getText(form182));
				
				//Casilla 301
				form301.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_301"), 2));
				informacionExportar.put("301", getText(form301));
				
				//Casilla 380
				form380.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_380"), 2));
				informacionExportar.put("380", getText(form380));
				
				//Casilla 315
				form315.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_315"), 2));
				informacionExportar.put("315", getText(form315));
				
				//Casilla 312
				form312.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_312"), 2));
				informacionExportar.put("312", getText(form312));
				
				//Casilla 140
				form140.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_140"), 2));
				informacionExportar.put("140", getText(form140));
				
				//Casilla 145
				form145.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_145"), 2));
				informacionExportar.put("145", getText(form145));

				//Casilla 184
				form184.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_184"), 2));
				informacionExportar.put("184", getText(form184));
				
				//Casilla 171
				form171.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_171"), 2));
				informacionExportar.put("171", getText(form171));
				
				//Casilla 168
				form168.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_168"), 2));
				informacionExportar.put("168", getText(form168));
				
				//Casilla 164
				form164.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_164"), 2));
				informacionExportar.put("164", getText(form164));
				
				//Casilla 179
				form179.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_179"), 2));
				informacionExportar.put("179", getText(form179));
				
				//Casilla 176
				form176.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_176"), 2));
				informacionExportar.put("176", getText(form176));

				//Casilla 165
				form165.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_165"), 2));
				informacionExportar.put("165", getText(form165));
				
				//Casilla 347
				form347.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_347"), 2));
				informacionExportar.put("347", getText(form347));
				
				//Casilla 681
				form681.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_681"), 2));
				// Boxes 681 to 683 are read, formatted and exported one after another in numeric
				// order.
				informacionExportar.put("681", getText(form681));
				//Casilla 682
				form682.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_682"), 2));
				informacionExportar.put("682", getText(form682));
				//Casilla 683
				form683.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_683"), 2));
				informacionExportar.put("683", getText(form683));
				
				//Casilla 185
				form185.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_185"), 2));
				informacionExportar.put("185", getText(form185));
				
				//Casilla 187
				form187.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_187"), 2));
				informacionExportar.put("187", getText(form187));
				//Casilla 188
				form188.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_188"), 2));
				informacionExportar.put("188", getText(form188));
				
				//Casilla 344
				form344.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_344"), 2));
				informacionExportar.put("344", getText(form344));
				//Casilla 343
				form343.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_343"), 2));
				informacionExportar.put("343", getText(form343));
				//Casilla 342
				form342.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_342"), 2));
				informacionExportar.put("342", getText(form342));
				
				//Casilla 352
				form352.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_352"), 2));
				// The order of these statements has no effect on the result, because each box
				// writes only its own label and its own key.
				informacionExportar.put("352", getText(form352));
				//Casilla 351
				form351.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_351"), 2));
				informacionExportar.put("351", getText(form351));
				
				//Casilla 353
				form353.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_353"), 2));
				informacionExportar.put("353", getText(form353));
				
				
				//Casilla 302
				form302.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_302"), 2));
				// The 30x and 32x boxes are handled like the others, with two decimals and a key
				// equal to the box number.
				informacionExportar.put("302", getText(form302));
				//Casilla 303
				form303.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_303"), 2));
				informacionExportar.put("303", getText(form303));

				//Casilla 304
				form304.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_304"), 2));
				informacionExportar.put("304", getText(form304));
				
				//Casilla 326
				form326.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_326"), 2));
				informacionExportar.put("326", getText(form326));
				//Casilla 327
				form327.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_327"), 2));
				informacionExportar.put("327", getText(form327));
				
				//Casilla 305
				form305.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_305"), 2));
				informacionExportar.put("305", getText(form305));
				
				//Casilla 328
				form328.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_328"), 2));
				informacionExportar.put("328", getText(form328));
				
				//Casilla 306
				form306.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_306"), 2));
				informacionExportar.put("306", getText(form306));
				
				//Casilla 317
				form317.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_317"), 2));
				informacionExportar.put("317", getText(form317));
				
				//Casilla 319
				form319.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_319"), 2));
				informacionExportar.put("319", getText(form319));
				
				//Casilla 324
				form324.setText(Util.formatearDecimales(datoformulario.get("txt_casilla_324"), 2));
				informacionExportar.put("324", getText(form324));
				
				//Casilla 391
				String igvJusto = datoformulario.get("txt_casilla_391");
				// igvVal keeps the raw code for export while igvJusto becomes the display text,
				// e.g. "1" shows SI and exports "1", "0" shows NO and exports "0".
				String igvVal = igvJusto;
				// ver is true only for a non-empty code; an empty string goes to the default
				// branch and shows NO, but its containers stay hidden and "" is exported.
				boolean ver = !(null == igvJusto || igvJusto.isEmpty());
				// A null code becomes "" for both display and export, so the export map never
				// holds null for 391.
				if (null == igvJusto) {
					igvVal = "";
					igvJusto = "";
				} else {
					switch(igvJusto) {
						case "1": igvJusto = "SI"; break;
						default:  igvJusto = "NO"; break;
					}
				}
				
				// Both extension-period containers are shown or hidden together, depending on
				// whether box 391 has a value.
				this.contenedorIGVProrroga.setVisible(ver);
				this.contenedorIGVProrrogaTot.setVisible(ver);
				formIgvJusto.setText(igvJusto);
				//Casilla 391
				informacionExportar.put("391", igvVal);
				
				//Agrupar la informacion Total de las casillas
				this.informacionCasillas.put("casillas", informacionExportar);
			} catch (Exception e) {
				// The failure is only logged; the user sees no message and the labels may be
				// partly updated.
				LOGGER.error("PROBLEMAS AL CARGAR INFORMACION DE LA VISTA PRELIMINAL:"+Util.getStackTraceFromException(e));
			}
		}
	}
	
	/**
	 * Closing is queued on the JavaFX application thread with Platform.runLater, so it is safe to
	 * request from any thread; it depends on controladorFormulario being set.
	 */
	private void cerrarDialogo() {
		Platform.runLater(()->this.getControladorFormulario().closePopDialog2());
	}
	/**Accion para el boton Cerrar(X) */
	@FXML
	public void cerrarVentana() { cerrarDialogo(); }
	/**
	 * Action para clic por el usuario para traer exportar formulario VISTA PRELIMINAR
	 */
	@FXML
	public void clickExportar() {
		LOGGER.info("Iniciar exportar DJ Vista Preliminar");
		// Exports whatever informacionCasillas holds, which is empty if the last load failed and
		// holds the previous data if the last call had a null map.
		AppScreen.FUNCIONES_GENERALES.exportarPDF(this.informacionCasillas);
	}
	
	/**
	 * Action para clic por el usuario para imprimir formulario VISTA PRELIMINAR
	 */
	@FXML
	public void printPantallaController() {
		LOGGER.info("Iniciar imprimir DJ Vista Preliminar");
		printPantalla();
	}
	
	/*
	 * Impresión asincronica (hilo)
	 */
	private void printPantalla() {
		// The loading indicator is shown before the work starts; every path below ends it, with
		// finalizarCargando on success or cancelarImpresionImagen otherwise.
		AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_IMPRIMIENDO_INFORMACION"),
				FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
		// The print work runs as a Callable handed to hiloEjecutar, as the comment above the
		// method says, off the calling thread.
		AppScreen.FUNCIONES_GENERALES.hiloEjecutar(()->{
			File f = null;
			try {
				// The PDF goes to a new temporary file with prefix "imprimrir_" and suffix
				// "arc.pdf" in the default temp directory.
				f = File.createTempFile(
						"imprimrir_", 
						"arc.pdf");
				if(f == null) {
					LOGGER.error("Fallo al crear el file de imprimir -> File.createTempFile()");
					throw new Exception("FALLIDO");
				}
				// The PDF bytes come from consumirExportarPDF applied to the same map used by
				// export, then are written to the temporary file's absolute path.
				Util.escribirFichero(
						AppScreen.FUNCIONES_GENERALES.consumirExportarPDF(this.informacionCasillas), 
						f.getAbsolutePath());
				//Imprimir imagen del formulario generado
				if(AppScreen.FUNCIONES_GENERALES.imprimirImagen(f)) {
					//Cerrar proceso de imprimir
					AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
				}else {
					// A false result from imprimirImagen cancels the indicator but shows no error
					// message.
					AppScreen.FUNCIONES_GENERALES.cancelarImpresionImagen();
				}
			} catch (Exception e) {
				// Any failure, including file creation, PDF generation or writing, cancels the
				// indicator and shows the print error with no follow-up callbacks.
				LOGGER.error("ERROR al  Imprimir DJ Vista Preliminar:"+Util.getStackTraceFromException(e));
				AppScreen.FUNCIONES_GENERALES.cancelarImpresionImagen();
				AppScreen.FUNCIONES_GENERALES.mostrarMensaje(
						AppScreen.getTextoBundle("MENSAJE_ERROR_AL_IMPRIMIR"), 
						IconoMensaje.ERROR
						, null
						, new Callable[] {});
			} finally {
				// The temporary file is deleted whether printing succeeded or not; f is null only
				// when createTempFile itself threw.
				if (f != null) {
					f.delete();
				}
			}
			// The Callable's result is not used, so it returns null.
			return null;
		});
	}
	
	/**
	 * Action para enviar por correo la informacion del formulario VISTA PRELIMINAR
	 */
	@FXML
	public void clickEnviarCorreo() {
		// Constantes.MANEJADOR_JSON serialises the nested map as JSON and writes it to standard
		// output before the same map is passed to enviarCorreo.
		System.out.println("Informacion Enviada : "+Constantes.MANEJADOR_JSON.toJson(this.informacionCasillas));
		AppScreen.FUNCIONES_GENERALES.enviarCorreo(this.informacionCasillas);
	}
	/*-----Properties--------*/
	public Controlador getControladorPrincipalRedimension() {
		// Looked up on first use from the main window's view and cached, so later calls return the
		// same controller.
		if(controladorPrincipalRedimension==null)
			controladorPrincipalRedimension = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
		return controladorPrincipalRedimension;
	}
	
	/**
	 * Returns null until setControladorFormulario has been called.
	 */
	public ControladorFormulario getControladorFormulario() {		
		return controladorFormulario;
	}
	
	/**
	 * Hides the INF008 message with height 0, so the empty container takes no space in the layout.
	 */
	@FXML
	private void aceptarMensajeINF008() {
		//poner el contenedor del mensaje invisible en accion del boton aceptar
		this.atributosINF008(0, false);
	}
	/**
	 * Metodos para mostrar el mensaje INF008
	 */
	private void atributosINF008(double tam, boolean ver) {
		// Setting min, pref and max height to the same value forces that exact height; any error
		// here, for example an uninjected field, is only logged.
		try {
			this.contenedorMensajeINF008.setVisible(ver);
			this.contenedorMensajeINF008.setMinHeight(tam);
			this.contenedorMensajeINF008.setPrefHeight(tam);
			this.contenedorMensajeINF008.setMaxHeight(tam);
			this.lblSrINF008.setVisible(ver);
			this.btnMensajeINF008.setVisible(ver);
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
	}

	/**
	 * Must be called by the code that opens this dialog, since closing depends on this reference.
	 */
	public void setControladorFormulario(ControladorFormulario controladorFormulario) {
		this.controladorFormulario = controladorFormulario;
	}
}
