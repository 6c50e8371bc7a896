package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.Tab;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EncriptadoAES;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Informacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RespuestaFormularioExport;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.HiloAutoguardado;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

 public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
	
	@FXML private Button btn_principal_siguiente1;
	
	@FXML public Tab tab_inf_gen;
	
	@FXML private Button btn_recuperar_preliminar;
	
	@FXML private Button btn_importar;
	
	@FXML private Button btn_limpiar;
	
	@FXML private TextField txt_casilla_345;
	
	@FXML private TextField txt_casilla_307;
		
	@FXML private TextField txt_casilla_317;
	
	@FXML private TextField txt_casilla_185;
	
	@FXML private TextField txt_casilla_189;
	
	@FXML private VBox informacion_general_vbox;
	
	@FXML public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
	
	@FXML private RadioButton txt_casilla_867_010106;
	
	@FXML private ToggleGroup bgr3;
	
	@FXML private ToggleGroup bgr1;
	
	private boolean inicio_sistema = false;
	
	private String indicadorTipoMoneda;
	
	private final Map<Integer, Node> informacion_general_hidden;
	
	private DatoFormulario datoFormulario;
	
	private HiloAutoguardado hiloAutoguardado;
	
 	public Informacion INFORMACION_FORMULARIO;
	
	private int tabPrincipalSeleccion;
	
	@FXML private TextField txt_casilla_007;
	
	private boolean inicioSeleccion;
	
		
	@FXML
    private void exportarFormulario() {
        // Stays null unless the user picks a target file, so a cancelled dialog skips both the
        // success reset and the failure message below.
        Controlador fi = null;
        boolean error = false;
        try {
            // Parts joined with "_": form id, RUC, period YYYYMM, current timestamp with its "_"
            // and ":" removed, then the declaration type value; ".zip" is added when it is offered
            // as the file name.
            String defaultFileName = this.INFORMACION_FORMULARIO.getId() + "_" + VariablesGlobales.getDatosUsuario().getRUC() + "_" + this.getFechaPeriodo_YYYYMM() + "_" + FechasConversor.DDMMYYYY_GUION_HHMMSS_DOSPUNTOS_12HORAS.convertirFechaToString(new Date()).replaceAll("_", "").replaceAll(":", "") + "_" +this.txt_casilla_895.getValue();
            FileChooser fileChooser = new FileChooser();
            AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooser);
            fileChooser.setTitle("EXPORTAR");
            fileChooser.setInitialFileName(defaultFileName + ".zip");
            fileChooser.getExtensionFilters().addAll(new FileChooser.ExtensionFilter("Zip", "*.zip"));
            File arc = fileChooser.showSaveDialog(AppScreen.getEscenerioPrincipal());
            if (arc != null) {
                AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = arc.getAbsolutePath();
                // Stops autosave and clears the thread reference; inicializarHilo only starts a
                // new one while that reference is null.
                this.finalizarHilo();
                fi = AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_PRINCIPAL).getController();
                AppScreen.FUNCIONES_GENERALES.iniciarCargando(AppScreen.getTextoBundle("MENSAJE_EXPORTANDO_DATOS_ESPERE"), FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_PROCESO);
                Constantes.setArchivoTemporalPrincipal(arc.getAbsolutePath());
                
                // Order matters: pending previous payments and the flattened form data must be in
                // the autosave map before it is serialized, stored and read back for the export.
                this.actualizarPagosPreviosSeleccionados_En_DatosPeriodo();
                
                this.setInformacion2Plano();
                this.getDatoFormulario().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(this.getContenidoAutoguardado()));
                this.getDatoFormulario().setFec_actualizacion(new Date());
                this.getDatoFormularioDAO().actualizarDatoFormular(this.getDatoFormulario());
                Map<String, String> inforCasillas = new HashMap<String, String>();
                // A failing entry is logged and skipped, so the remaining casillas are still
                // exported.
                this.getContenidoAutoguardado().forEach((x, y) -> {
                    try {
                        // The prefix is stripped and a numeric rest is reparsed to drop leading
                        // zeros, e.g. "txt_casilla_007" becomes key "7"; a non-numeric rest is
                        // kept as is.
                        if (x.contains("txt_casilla_")) {
                            String cas = x.replaceAll("txt_casilla_", "");
                            if (Util.esNumero(cas)) {
                                cas = (Integer.parseInt(cas) + "");
                            }
                            inforCasillas.put(cas, y);
                        } else if (x.equalsIgnoreCase("tipo_declaracion")) {
                            inforCasillas.put(x, y);
                        }
                    } catch (Exception e) {
                    	LOGGER.error(Util.getStackTraceFromException(e));
                    }
                });
                // Total debt is the sum of casillas 189, 307 and 345; empty or non-numeric ones
                // are skipped, e.g. 100 + 50.5 + empty gives 150.5. An exception keeps whatever
                // was summed before it.
                BigDecimal tot = new BigDecimal(VariablesEstaticas.NUMERO_0.getValor());
                try {
                    String val_189 = TextFormat.getTextFormat(this.txt_casilla_189);
                    String val_307 = TextFormat.getTextFormat(this.txt_casilla_307);
                    String val_345 = TextFormat.getTextFormat(this.txt_casilla_345);
                    if (Util.esNumero(val_189)) {
                    	tot = tot.add(new BigDecimal(val_189));
                    }
                    if (Util.esNumero(val_307)) {
                    	tot = tot.add(new BigDecimal(val_307));
                    }
                    if (Util.esNumero(val_345)) {
                    	tot = tot.add(new BigDecimal(val_345));
                    }
                } catch (Exception e) {
                	LOGGER.error(Util.getStackTraceFromException(e));
                }
                inforCasillas.put("totalDeuda", tot.toString());
                inforCasillas.put("detalleigv", this.getContenidoAutoguardado().get("detalleigv"));
                inforCasillas.put("tamanioContribuyente", this.getTamanioContribuyente() + "");
                String tipoDeclaracion = null;
                // Any missing link in the chain leaves the value null, and the key is still added
                // with that null.
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null && this.getDatosPeriodo().getResultado().getTipoDeclaracion() != null) {
                    tipoDeclaracion = this.getDatosPeriodo().getResultado().getTipoDeclaracion().getTipo();
                }
                inforCasillas.put("tipoDeclaracion", tipoDeclaracion);
                inforCasillas.put("txt_casilla_861", this.codRegimenSeleccionado());
                
                // "pagosPreviosOriginal" is only present when the period data carries a payment
                // list.
                if (this.getDatosPeriodo() != null && this.getDatosPeriodo().getResultado() != null && this.getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
                    inforCasillas.put("pagosPreviosOriginal", Constantes.MANEJADOR_JSON.toJson(this.getDatosPeriodo().getResultado().getListPagosPrevios()));
                }
                Map<String, Object> mapPagosPrevios = new HashMap<String, Object>();
                
                // IGV counts as selected when any toggle in bgr1 is chosen, regardless of which
                // one.
                boolean seleccionIgv = this.bgr1.getSelectedToggle() != null;
                boolean seleccionIvap = this.txt_casilla_867_010106.isSelected();
                boolean seleccionRenta = this.bgr3.getSelectedToggle() != null;
                
                // IGV payments are read from the casilla 185 dialog only when IGV is selected and
                // that casilla has text.
                if(seleccionIgv && TextFormat.getTextFormat(this.txt_casilla_185) != null && !TextFormat.getTextFormat(this.txt_casilla_185).isEmpty()) {
                	 CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
                	 List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);
                	 mapPagosPrevios.put(Tributos.TRIBUTO_IGV.toString(), listPagosPrevio);
                }
                
                if(seleccionRenta && TextFormat.getTextFormat(this.txt_casilla_317) != null && !TextFormat.getTextFormat(this.txt_casilla_317).isEmpty()) {
                	CDialogC185 c317 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_317).getController();
               	 	List<PagoPrevioCheck> listPagosPrevio = c317.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);
               	 	mapPagosPrevios.put(Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), listPagosPrevio);
                }
                
                // IVAP payments come from the casilla 342 dialog, keyed by the IVAP tribute.
                if(seleccionIvap && TextFormat.getTextFormat(this.txt_casilla_317) != null && !TextFormat.getTextFormat(this.txt_casilla_317).isEmpty()) {
                	CDialogC185 c342 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_342).getController();
               	 	List<PagoPrevioCheck> listPagosPrevio = c342.getPagosPrevios(Tributos.TRIBUTO_IVAP);
               	 	mapPagosPrevios.put(Tributos.TRIBUTO_IVAP.toString(), listPagosPrevio);
                }
                
                // Keyed by the tribute's toString; with no selection an empty map is serialized.
                inforCasillas.put("pagosPreviosFinal", Constantes.MANEJADOR_JSON.toJson(mapPagosPrevios));
                inforCasillas.put("tipo_moneda", this.indicadorTipoMoneda);
                Map<String, String> datosUsuario = new HashMap<String, String>();
                datosUsuario.put("numRUC", VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNumRUC());
                datosUsuario.put("ddpUbigeo", VariablesGlobales.getDatosUsuario().getDdpUbigeo());
                RespuestaFormularioExport<Map<String, String>> respuestaFormularioExport = new RespuestaFormularioExport<Map<String, String>>(datosUsuario, this.INFORMACION_FORMULARIO, inforCasillas);
                
                // The exported content is encrypted with a key derived from the RUC and form id, then zipped
                File tmp = File.createTempFile("tmp_exp", ".sunat");
                // The temporary file is removed only when the JVM exits, not after zipping.
                tmp.deleteOnExit();
                String[] claves = EncriptadoAES.getKey(VariablesGlobales.getDatosUsuario().getRUC(), this.INFORMACION_FORMULARIO.getId());
                try (FileWriter f = new FileWriter(tmp)) {
                    f.write(EncriptadoAES.encriptar(claves[0], claves[1], Constantes.MANEJADOR_JSON.toJson(respuestaFormularioExport)));
                }
                // The zip holds a single entry named "contenido.sunat".
                AppScreen.FUNCIONES_GENERALES.zipearArchivo(tmp, arc, "contenido.sunat");
                // The state becomes EXPORTADO only after the zip is written; an earlier exception
                // leaves the stored state unchanged.
                if (this.datoFormulario != null) {
                    this.datoFormulario.setInd_estado(EstadoDatoFormulario.EXPORTADO);
                    this.datoFormulario.setFec_actualizacion(new Date());
                    this.getDatoFormularioDAO().actualizarDatoFormular(this.datoFormulario);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the export path ends in the failure message instead of the reset.
            error = true;
            LOGGER.error("NO SE PUDO EXPORTAR LA INFORMACION:" + Util.getStackTraceFromException(e));
        }
        try {
            if (!error) {
                // The reset runs only when a file was chosen and no exception occurred.
                if (fi != null) {
                    AppScreen.FUNCIONES_GENERALES.finalizarCargando(FinalizacionCargando.GENERACION_COPIA_SEGURIDAD_TERMINO, true);
                    // UI changes are queued to the JavaFX thread after the loading screen is
                    // closed; an exception there is only logged.
                    Platform.runLater(() -> {
                    	try {
                        this.cambiarTabaSinValidar(this.tab_inf_gen, 0);
                        this.ejecutarLimpiarFormulario(true);
                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        this.btn_recuperar_preliminar.setDisable(true);
                      
                        this.txt_casilla_007.setText("");
                        // With the selection flag cleared the first "next" button is disabled
                        // until a new selection is made.
                        this.inicioSeleccion = false;
                        this.btn_principal_siguiente1.setDisable(!this.inicioSeleccion);
                        
                        // Hides child index 1 of the general information box, keeping it in
                        // informacion_general_hidden.
                        LogicaControls.hidenComponentPane(this.informacion_general_vbox, new int[]{1}, this.informacion_general_hidden);
                        Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_EXPORTO_CORRECTAMENTE_FORMULARIO"), IconoMensaje.CORRECTO);
                        this.txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        this.setInformacionTotalAIntegrador(null);
                    	}catch (Exception e) {
                    		LOGGER.error(Util.getStackTraceFromException(e));
						}
                    });
                }
            	
            } else {
                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_EXPORTO_FALLIDO_FORMULARIO"), IconoMensaje.ERROR);
            }
        }
        catch (Exception ex) {
            LOGGER.error("NO SE PUDO FINALIZAR CARGANDO:" + Util.getStackTraceFromException(ex));
        }
    }

	/**
	 * Moves to the tab without any validation and records the given index as the current main tab.
	 */
	private void cambiarTabaSinValidar(Tab pane, int indice_tab) throws Exception {
		this.tabPrincipalSeleccion = indice_tab;
		pane.getTabPane().getSelectionModel().select(pane);
	}

	public void eliminarInterfaces() {
		AppScreen.limpiarInterfaces();
	}

	/**
	 * Errors while stopping are logged; the reference is nulled either way so a later
	 * inicializarHilo can create a new thread.
	 */
	public void finalizarHilo() {
		try {
			if (this.hiloAutoguardado != null) {
				this.hiloAutoguardado.finalizarHilo();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		this.hiloAutoguardado = null;
	}

	public void reiniciarData() {}

	/**
	 * A non-numeric autosave indicator throws NumberFormatException, which is logged and no thread
	 * is started; the call does nothing before inicio_sistema is set.
	 */
	public void inicializarHilo() {
		try {
			// Autosave only runs when the form service enables it
			if (this.inicio_sistema && this.hiloAutoguardado == null && Integer.parseInt(this.getFormularioServicio().getIndAutograb()) == 1) {
				this.getHiloAutoguardado().inicializarHilo();
			}
		} catch (NumberFormatException e) {
			LOGGER.error("ERROR AL INICIALIZAR HILO :: NUMBERFORMAT:" + Util.getStackTraceFromException(e));
		} catch (Exception ex) {
			LOGGER.error("ERROR AL INICIALIZAR HILO ::" + Util.getStackTraceFromException(ex));
		}
	}

	/**
	 * Only visible fields with non-empty text are stored, keyed by control id; a hidden or emptied
	 * field leaves any earlier entry for that id in the map.
	 */
	private void setDatoTextInMap(TextField txt) {
		try {
			if (txt.isVisible() && Util.esTextoNoVacio(TextFormat.getTextFormat(txt))) {
				this.getContenidoAutoguardado().put(txt.getId(), TextFormat.getTextFormat(txt));
			}
		} catch (Exception e) {
			LOGGER.error("NO SE PUDO EXTRAER LA INFORMACION E INGRESARLO EN MEMORIA:" + Util.getStackTraceFromException(e));
		}
	}
	
}
