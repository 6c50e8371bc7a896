/*
 * Drives a JavaFX dialog that imports a pipe-delimited text file of retention records, checks its
 * file name, the layout of each line and each field, and lists every failure by row number in a
 * table. seleccionarArchivo runs the steps in order: validarNombreArchivo, then
 * leerArchivo_ValidarEstructura, and only if every line is well formed, leerArchivo,
 * llenarTabla_DetalleErrores and mostrarRegistrosCargados_Rechazados. The steps share state
 * through fields: listaMap holds the parsed rows, retencionesData holds the error rows, and the
 * flags nombreArchivoCorrecto and estructuraDeFilasCorrectas gate the later steps. When no row is
 * rejected, the de-duplicated retention total and the raw lines are copied into the _Temp fields,
 * which descargarArchivoR, pintarCasilla_687 and llenarCasilla_509 read afterwards.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.stage.FileChooser;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EmpaquetadorZip;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.RetencionesProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

public class CDialogC687 extends Controlador {

    private static final Logger LOGGER = Logger.getLogger(CDialogC687.class);
    @FXML TextField txtRutaArchivoR;
    /**
     * The two count labels also act as state: seleccionarArchivo parses lblRegistRechazadosR back
     * into an int, and descargarArchivoR exports only while that label reads exactly "0".
     */
    @FXML Label lblRegistCargadosR;
    @FXML Label lblRegistRechazadosR;
    @FXML Button btnExaminarR;
    @FXML Button btnGuardarRetenciones;
    /**
     * Its items are set to retencionesData, so rows added to or removed from that list show up in
     * the table.
     */
    @FXML private TableView<RetencionesProperty> retencionesTable;
    @FXML private TableColumn<RetencionesProperty, String> filaRColumn;
    @FXML private TableColumn<RetencionesProperty, String> detalleRColumn;
    /**
     * Error rows as (row number, message) pairs; one row number may appear several times, once for
     * each check it failed.
     */
    private ObservableList<RetencionesProperty> retencionesData = FXCollections.observableArrayList();
    /**
     * One map per data line with ten named fields, rebuilt by leerArchivo for every file read; it
     * is a raw List<Map>, so values are read back with toString().
     */
    List<Map> listaMap = new ArrayList<>();
    String ruta;
    String nombreArchivo;
    String identificador;
    String rucDeclarante;
    /**
     * Declared period taken from the file name; the month checks compare each retention and
     * payment date against it.
     */
    int mesPeriodoDeclarado;
    private int anioPeriodoDeclarado;
    Integer contRegistrosAceptadosRTemp = -1;
    Integer contRegistrosAceptadosPITemp = -1;
    /**
     * Running total for the file currently loaded: leerArchivo resets it to zero and
     * obtenerSumatoriaMontosFromArchivo adds to it.
     */
    BigDecimal montoCompRetencion = new BigDecimal("0");
    /**
     * Total of the last file that passed every check; this is the value pintarCasilla_687 writes
     * into the form.
     */
    BigDecimal montoCompRetencionTemp = new BigDecimal("0");
    /**
     * Count of lines as text; getCasilla_509 recomputes it on every call.
     */
    private String CASILLA_509;
    /**
     * Name of the last fully accepted file; descargarArchivoR builds the export names from it and
     * needs at least 21 characters, which the 26-character name rule guarantees.
     */
    String nombreArchivoR_Temp = "";

    /**
     * Raw trimmed lines of the file currently loaded, each wrapped in a map with the single key
     * "fila", which SaveFiles writes back out.
     */
    List<Map> listaArchivoR = new ArrayList<>();
    /**
     * Copy of listaArchivoR taken only when a file is fully accepted; both the export and
     * llenarCasilla_509 read this copy.
     */
    List<Map> listaArchivoR_Temp = new ArrayList<>();
    
    /**
     * Read once when the controller object is created; validarNombreArchivo requires the RUC in
     * the file name to equal it.
     */
    String RUC_USUARIO = VariablesGlobales.getDatosUsuario().getRUC();
    
    //Var txt
    @FXML private Label lblTextoAsistente;

    @FXML private Label lblTextoInformacion;

    @FXML private Label lblTextoInformacion_1;

    @FXML private Label lblTextoInformacion_2;

    @FXML private Label lblTextoInformacion_3;

    @FXML private Label lblTextoInformacion_4;

    @FXML private Label lblTituloArchivo;

    @FXML private Label lblTituloResultadoImportacion;

    @FXML private Label lblTextoRutaArchivoImportar;

    @FXML private Label lblTextoRegistroCargados;

    @FXML private Label lblTextoRegistroRechazados;

    @FXML private Label lblRegistroRechazados2;

    @FXML private Button btnCancelar;
    
    /**
     * Step flags: seleccionarArchivo resets both to true for each new file, and after that each
     * validation step can only set its own flag to false.
     */
    Boolean nombreArchivoCorrecto = true;
    Boolean estructuraDeFilasCorrectas = true;
    /**
     * 1-based line numbers with a layout error other than a line ending without a pipe; it is
     * replaced by a new list on each structure pass.
     */
    List filasError;
    
    /**
     * Counts saved when the import is confirmed; closePopDialogoPrincipal2 puts them back on the
     * labels.
     */
    private String cacheElementosAceptados;
    private String cacheElementosRechazados;
    
    /**
     * Set to true by pintarCasilla_687 and not reset anywhere in this class.
     */
    boolean confirmaArchivoR = false;
    
    /**
     * Recounts from the snapshot before returning, so the value reflects the last accepted file
     * even if a different file has been loaded since.
     */
    public String getCasilla_509() {
        llenarCasilla_509();
        return CASILLA_509;
    }

    /**
     * Fills labels and buttons from the resource bundle by key; initialize calls it after FXML
     * injection, so every label here is already set.
     */
    private void iniciarTextos() {
        lblTextoInformacion.setText(AppScreen.getTextoBundle("MENSAJE_SR_CONTRIBUYENTE") + ", ");
        lblTextoInformacion_1.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_687_TEXTO_INFORMACION_1"));
        lblTextoInformacion_2.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_2"));
        lblTextoInformacion_3.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_3"));
        lblTextoInformacion_4.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_687_TEXTO_INFORMACION_2"));
        btnExaminarR.setText(AppScreen.getTextoBundle("MENSAJE_TEXTO_EXAMINAR"));
        btnGuardarRetenciones.setText(AppScreen.getTextoBundle("MENSAJE_GUARDAR"));
        btnCancelar.setText(AppScreen.getTextoBundle("MENSAJE_CANCELAR"));
    }

    /**
     * Save starts disabled; only seleccionarArchivo enables it, and only after a file passes every
     * check.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        btnGuardarRetenciones.setDisable(true);
        iniciarTextos();
    }
        
    /**
     * FXML handler for the browse button; it delegates so that seleccionarArchivo can also be
     * called directly.
     */
    @FXML
    public void seleccionarArchivoRController() {
        seleccionarArchivo();
    }
    
    public void seleccionarArchivo() {
        FileChooser fileChooserR = new FileChooser();
        FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("Archivos txt(*.txt)", "*.txt");
        fileChooserR.getExtensionFilters().add(extFilter);
        // Prepares the chooser through the shared helper; the chosen path is stored back into
        // URL_CACHE_CHOOSER below.
        AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooserR);
        File selectedFileR = fileChooserR.showOpenDialog(AppScreen.FUNCIONES_GENERALES.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
        if (selectedFileR != null) {
            AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = selectedFileR.getAbsolutePath();
            nombreArchivoCorrecto = true;
            estructuraDeFilasCorrectas = true;
            int lengthNombreArchivoR = selectedFileR.getName().length();
            // The name must have exactly 26 characters: a 4-character prefix, an 11-character RUC
            // at positions 4–14, the year at 15–18, the month at 19–20 and a 5-character
            // identifier from 21 on (4+11+4+2+5=26). Every substring below relies on this length.
            if(lengthNombreArchivoR != 26) {
                mensajeError(
                AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                AppScreen.getTextoBundle("MENSAJE_NOMBRE_ARCHIVO_INCORRECTO"));
                // Returning here leaves the previous file's fields, error table and save button
                // exactly as they were.
                return;
            } else {
                // The identifier is passed as an argument because the identificador field still
                // holds the previous file's value until the name has been accepted.
                validarNombreArchivo(selectedFileR,selectedFileR.getName().substring(21));
            }
            if (nombreArchivoCorrecto) {
                // Save is disabled first, so a file that fails any later step cannot be confirmed
                // while the button is still enabled from an earlier file.
                btnGuardarRetenciones.setDisable(true);
                ruta = selectedFileR.getAbsolutePath();
                nombreArchivo = selectedFileR.getName();
                identificador = nombreArchivo.substring(21);
                rucDeclarante = nombreArchivo.substring(4,15);
                // Month comes from positions 19–20 and year from 15–18; both feed the period
                // checks in validarFechEmiCompReteMes and validarFechEmiCompPagoMes.
                mesPeriodoDeclarado = Integer.parseInt(nombreArchivo.substring(19,21));
                anioPeriodoDeclarado = Integer.parseInt(nombreArchivo.substring(15,19));
                txtRutaArchivoR.setText(ruta);
                leerArchivo_ValidarEstructura(ruta);
                if (estructuraDeFilasCorrectas) {
                    // leerArchivo re-reads the file and depends on the structure pass: at this
                    // point every line has exactly ten non-empty fields.
                    leerArchivo(ruta);
                    llenarTabla_DetalleErrores();
                    mostrarRegistrosCargados_Rechazados();
                    //Si no hay registros rechazados activar boton guardar retenciones
                    int regRechazados = Integer.parseInt(lblRegistRechazadosR.getText());
                    // estructuraDeFilasCorrectas is tested again because
                    // llenarTabla_DetalleErrores sets it to false when any exception escapes its
                    // checks, and that can happen with zero rows listed.
                    if (regRechazados < 1 && estructuraDeFilasCorrectas) {
                        // montoCompRetencion was reset to zero by leerArchivo, so the sum covers
                        // only this file.
                        obtenerSumatoriaMontosFromArchivo();
                        btnGuardarRetenciones.setDisable(false);
                        // Snapshot of the accepted file: the list is copied and BigDecimal is
                        // immutable, so loading another file later leaves unchanged what
                        // descargarArchivoR and pintarCasilla_687 use.
                        nombreArchivoR_Temp = nombreArchivo;
                        listaArchivoR_Temp = new ArrayList<>(listaArchivoR);
                        montoCompRetencionTemp = montoCompRetencion;
                        llenarCasilla_509();
                    }
                }
                
            }
        }
    }

    /**
     * Exports the last accepted file as a zip, but only while the rejected-count label reads "0"
     * and a snapshot exists; in every other case nothing happens.
     */
    @FXML
    public void descargarArchivoR() {
        if (!lblRegistRechazadosR.getText().equals("0")) { // Existen elementos rechazados
        } else {
            FileChooser fileChooser = new FileChooser();
            //Configurar ruta por defecto
            AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooser);
            if (listaArchivoR_Temp.size() > 0) {
                // fileP holds only the bare file name, so it resolves against the process working
                // directory; SaveFiles writes the text there before zipping it.
                File fileP = new File(nombreArchivoR_Temp);
                // The first 21 characters keep prefix, RUC and period, and appending "R" drops the
                // ".txt", so the suggested zip name is the input name with ".zip" in place of
                // ".txt".
                String nombreArchivoExport = nombreArchivoR_Temp.substring(0,21)+"R";
                fileChooser.setInitialFileName(nombreArchivoExport+".zip");
                //Show save file dialog
                File file = fileChooser.showSaveDialog(AppScreen.getEscenerioPrincipal());
                if (file != null) {
                    AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = file.getAbsolutePath();
                    SaveFiles(listaArchivoR_Temp, fileP, file);
                }
            }
            
        }

    }

    /**
     * Writes each stored raw line ("fila") to fileP, one per line, then packs that single file
     * into rutaFile with EmpaquetadorZip. On an IOException it logs the error, shows the message
     * and returns the list built so far, which contains fileP only if the text was written.
     */
    private List<File> SaveFiles(List<Map> listaMapP, File fileP, File rutaFile) {
        List<File> files = new ArrayList<>();
        try {
            FileWriter fileWriter = null;
            fileWriter = new FileWriter(fileP);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            for (Map mP : listaMapP) {
                bw.write(mP.get("fila").toString());
                bw.newLine();
            }
            bw.close();
            files.add(fileP);
            EmpaquetadorZip.packZip(rutaFile, files);
        } catch (IOException ex) {
            LOGGER.error(Util.getStackTraceFromException(ex));
            mensajeError(AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"), String.valueOf(ex.getMessage()));
        }

        return files;
    }

    /**
     * First pass over the file: counts well-formed lines, lists the malformed ones in the table
     * and sets the loaded and rejected labels. It checks layout only; field contents are checked
     * later in llenarTabla_DetalleErrores. The caller must reset estructuraDeFilasCorrectas to
     * true beforehand, because this method can only set it to false.
     */
    public void leerArchivo_ValidarEstructura(String archivo) {
        try {
            // Clears the previous file's error rows; the column bindings after this are redone on
            // every call, with widths tied to fractions of the table width.
            elimnarFilasTabla();
            //Colocar valores a las columnas
            filaRColumn.setCellValueFactory(cellData -> cellData.getValue().filaProperty());
            detalleRColumn.setCellValueFactory(cellData -> cellData.getValue().detalleProperty());
            //Cambiar el tamaño de las columnas
            filaRColumn.prefWidthProperty().bind(retencionesTable.widthProperty().multiply(0.1));
            detalleRColumn.prefWidthProperty().bind(retencionesTable.widthProperty().multiply(1.4));
            filaRColumn.setResizable(false);
            detalleRColumn.setResizable(false);

        //INICIALIZAR LISTAS //
        listaMap.clear();
            FileReader f = new FileReader(archivo);
            try ( BufferedReader b = new BufferedReader(f)) {
                String cadena;
                int estructurasIncompletas = 0;
                int estructurasCompletas = 0;
                // 1-based line number shown in the table's row column.
                int filaArchivo = 1;
                filasError = new ArrayList<>();
                List<Integer> filaSinPaloteFinal = new ArrayList<>();
                // Reading stops at end of file or at the first blank or whitespace-only line, so
                // lines after a blank one are neither counted nor checked. A trimmed line here is
                // never empty, so the one-character substrings below always have a character to
                // take.
                while ((cadena = b.readLine()) != null && !cadena.trim().equals("")) {
                    cadena = cadena.trim();

                    StringTokenizer tokens = new StringTokenizer(cadena, "|");
                    System.out.println("cadena: "+cadena);
                    // sinPalote: the line does not end with '|'; conPalote: the line starts with
                    // '|'.
                    boolean sinPalote = !cadena.substring(cadena.length() - 1).equals("|") ? true : false;
                    boolean conPalote = cadena.substring(0, 1).equals("|") ? true : false;
                    System.out.println("sinPalote: "+sinPalote );
                    if (identificador.equalsIgnoreCase("R.txt")) {
                        // Separators are counted separately from tokens because StringTokenizer
                        // skips empty tokens, so the two counts differ when a field is empty.
                        int numeroSeparadores = contarCharacter(cadena, '|');
                        int numeroCampos = 0;
                        while (tokens.hasMoreTokens()) {
                            tokens.nextToken();
                            numeroCampos++;
                        }
                        // A valid line has ten pipes, ends with one, does not start with one and
                        // yields ten tokens. Example: "f1|f2|...|f10|" gives 10 pipes and 10
                        // tokens and passes; "f1||f3|...|f10|" still has 10 pipes but only 9
                        // tokens and fails.
                        if (numeroCampos == 10 && numeroSeparadores == 10 && !sinPalote && !conPalote) {
                            estructurasCompletas++;
                        } else {
                            // A line without the final pipe gets its own message even if it has
                            // other layout problems too; every other failing line gets the generic
                            // structure message.
                            if (sinPalote) {
                                filaSinPaloteFinal.add(filaArchivo);
                            } else {
                                filasError.add(filaArchivo);
                            }
                            estructurasIncompletas++;
                        }
                    }
                    filaArchivo++;
                }
                // Structure errors are added first and final-pipe errors after them, so the table
                // is not in line order.
                for (int i = 0; filasError.size() > i; i++) {
                    String detalle = "";
                    detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_ESTRUCTURA_ARCHIVO");
                    retencionesData.add(new RetencionesProperty(
                            filasError.get(i).toString(),
                            detalle));
                }
                for(Integer filaSinPaloteFinal1 : filaSinPaloteFinal) {
                    String detalle = "";
                    detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_ARCHIVO_SIN_PALOTE_FINAL");
                    retencionesData.add(new RetencionesProperty(
                            filaSinPaloteFinal1.toString(),
                            detalle));
                }
                retencionesTable.setItems(retencionesData);
                // These labels count lines; when the structure passes,
                // mostrarRegistrosCargados_Rechazados later overwrites them with counts based on
                // content errors.
                lblRegistCargadosR.setText(String.valueOf(estructurasCompletas));
                lblRegistRechazadosR.setText(String.valueOf(estructurasIncompletas));

                // A single bad line is enough to stop seleccionarArchivo from running the content
                // checks.
                if(estructurasIncompletas > 0) {
                    estructuraDeFilasCorrectas = false;
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        } catch (IOException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }
    
    /**
     * Adds every row's retention amount to montoCompRetencion without de-duplicating, on top of
     * whatever total the field already holds.
     */
    private void obtenerMontosFromArchivo(){
        for (Map m : listaMap) {
            // Montos Retenciones
            String montoCompRet = m.get("montoComprobanteRetencion").toString();
            montoCompRetencion = montoCompRetencion.add(new BigDecimal(montoCompRet));
        }
    }
    
    /**
     * Sums retention amounts once per distinct retention voucher, so a voucher listed on several
     * rows (one per payment voucher) counts only once. It adds onto montoCompRetencion, which
     * leerArchivo has reset to zero.
     */
    private void obtenerSumatoriaMontosFromArchivo(){
        Set<String> unicos = new HashSet<>();
        
        for (Map m : listaMap) {
            // The key is RUC + serie + number zero-padded to 8 digits, so "12" and "00000012" give
            // the same key. This runs only when no row is rejected, so the number has already
            // passed validarNumeroCompRete's limit of 8 characters before Integer.parseInt sees
            // it.
            String llave = (m.get("ruc").toString())+
                (m.get("serieComprobanteRetencion").toString())+
                (String.format("%08d",Integer.parseInt(m.get("numeroComprobanteRetencion").toString())));
            // HashSet.add returns false for a key already seen, so only the first row of each
            // voucher contributes its amount; later rows with the same key cannot carry a
            // different date or amount, because that would have rejected the file.
            if(unicos.add(llave)){
                // Montos Retenciones
                String montoCompRet = m.get("montoComprobanteRetencion").toString();
                montoCompRetencion = montoCompRetencion.add(new BigDecimal(montoCompRet));
            }
        }
    }
    
    /**
     * Second pass: rebuilds listaMap with one map of ten named fields per line and listaArchivoR
     * with each raw line, and resets montoCompRetencion. It must run only after
     * leerArchivo_ValidarEstructura has accepted every line, since the inner loop takes ten tokens
     * at a time and fewer would throw NoSuchElementException, which the IO catches below do not
     * handle.
     */
    public void leerArchivo(String archivo) {
        try {
            // INICIALIZAR LISTAS
            listaMap.clear();
            montoCompRetencion = BigDecimal.ZERO;

            FileReader f = new FileReader(archivo);
            try (BufferedReader b = new BufferedReader(f)) {
                String cadena;
                // validarNombreArchivo has already required the identifier to be R.txt in any
                // case, so this branch runs for every accepted file.
                if (identificador.equalsIgnoreCase("R.txt")) {
                    listaArchivoR.clear();
                }

                while ((cadena = b.readLine()) != null && !cadena.trim().equals("")) {
                    cadena = cadena.trim();
                    if (identificador.equalsIgnoreCase("R.txt")) {
                        // The trimmed line is stored under "fila", the key SaveFiles reads when
                        // writing the export.
                        Map filaMap = new HashMap();
                        filaMap.put("fila", cadena);
                        listaArchivoR.add(filaMap);
                    }
                    StringTokenizer tokens = new StringTokenizer(cadena, "|");

                    if (identificador.equalsIgnoreCase("R.txt")) {
                        // With exactly ten tokens per line this loop runs once per line, so
                        // listaMap entry i+1 is file line i+1; llenarTabla_DetalleErrores relies
                        // on this for its row numbers.
                        while (tokens.hasMoreTokens()) {

                            Map map = new HashMap();
                            // DETALLE DE COMPROBANTES DE PAGO RETENIDOS
                            // Detalle del comprobante de pago retenido
                            map.put("ruc", tokens.nextToken());
                            map.put("serieComprobanteRetencion", tokens.nextToken());
                            map.put("numeroComprobanteRetencion", tokens.nextToken());
                            map.put("fechEmiComprobanteRetencion", tokens.nextToken());
                            map.put("montoComprobanteRetencion", tokens.nextToken());
                            map.put("tipoComprobantePago", tokens.nextToken());
                            map.put("serieComprobantePago", tokens.nextToken());
                            map.put("numeroComprobantePago", tokens.nextToken());
                            map.put("fechEmiComprobantePago", tokens.nextToken());
                            map.put("valorTotalComprobantePago", tokens.nextToken());
                            // Agregamos el map al listaMap
                            listaMap.add(map);
                        }
                    }
                }
            }
        } catch (FileNotFoundException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        } catch (IOException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    
    /**
     * FXML handler for the cancel/close button; it delegates to closePopDialogoPrincipal2.
     */
    @FXML
    public void closeOpenDialog2() {
        closePopDialogoPrincipal2();
    }

    public void closePopDialogoPrincipal2() {
        // Puts back the counts saved at the last confirmation, so closing after loading a file
        // that was never confirmed shows the confirmed counts again.
        cargarCache(cacheElementosAceptados, cacheElementosRechazados);
        // The form view's controller is fetched by its view path and cast to
        // ControladorFormulario, which is asked to close the dialog via closePopDialog2.
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        controller.closePopDialog2();

    }
    
    /**
     * Checks, in order, the "0621" prefix, an 11-character RUC, that this RUC equals the logged-in
     * user's RUC, and that positions 15–20 (year then month) equal the form's period. The first
     * failure shows the generic wrong-name message, sets nombreArchivoCorrecto to false and
     * returns; any identifier other than R.txt (case ignored) also fails. The caller guarantees a
     * 26-character name, so the substrings always fit.
     */
    void validarNombreArchivo(File selectedFile, String identificador) {
        String prefijo = selectedFile.getName().substring(0,4);
        String vRucDeclarante = selectedFile.getName().substring(4,15);
        String vPeriodoDeclaracion = selectedFile.getName().substring(15, 21);
        String mensajeBasico = AppScreen.getTextoBundle("MENSAJE_NOMBRE_ARCHIVO_INCORRECTO");
        nombreArchivoCorrecto = true;
        
        if (identificador.equalsIgnoreCase("R.txt")) {
            if (!prefijo.equals("0621")) {
                nombreArchivoCorrecto = false;

                mensajeError(
                        AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                        mensajeBasico
                );
                return;
            }
            int lengthRucDeclarante = vRucDeclarante.length();
            if(lengthRucDeclarante != 11){
                nombreArchivoCorrecto = false;
                mensajeError(
                        AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                        mensajeBasico
                );
                return;
            }
            if (!RUC_USUARIO.equals(vRucDeclarante)) {
                nombreArchivoCorrecto = false;
                mensajeError(
                        AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                        mensajeBasico
                );
                return;
            }
            // The period is read from the main form controller, so the file must be for the same
            // YYYYMM as the declaration being filled in.
            ControladorFormulario cf = (ControladorFormulario)AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
            if(!vPeriodoDeclaracion.equals(cf.getFechaPeriodo_YYYYMM())){
                nombreArchivoCorrecto = false;
                mensajeError(
                        AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                        mensajeBasico
                );
                return;
            }
            
        } else {
            nombreArchivoCorrecto = false;
            mensajeError(
                    AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"),
                    mensajeBasico
            );
        }
    }
    
    /**
     * Third pass: checks the fields of each parsed row and looks for duplicates across rows,
     * adding one table row per failed check, so one row can appear several times. Rows are
     * numbered from 1 in listaMap order, which matches file lines because the structure pass
     * accepted every line. Duplicate messages are added after the loop, grouped by kind. Any
     * exception sets estructuraDeFilasCorrectas to false and shows a structure error, leaving the
     * rows added so far in the table.
     */
    private void llenarTabla_DetalleErrores() {
        try {
            // Starts from an empty error list; the structure pass added nothing because every line
            // passed it.
            elimnarFilasTabla();
            //Colocar valores a las columnas
            filaRColumn.setCellValueFactory(cellData -> cellData.getValue().filaProperty());
            detalleRColumn.setCellValueFactory(cellData -> cellData.getValue().detalleProperty());
            //Cambiar el tamaño de las columnas
            filaRColumn.prefWidthProperty().bind(retencionesTable.widthProperty().multiply(0.1));
            detalleRColumn.prefWidthProperty().bind(retencionesTable.widthProperty().multiply(1.4));
            filaRColumn.setResizable(false);
            detalleRColumn.setResizable(false);


            //INICIALIZAR LISTAS Y VARIABLES//
                Integer index = 1;
                String fila = "";
                String detalle = "";
            // Normalized copies of earlier rows for comparison; each row is compared with every
            // earlier one, so work grows with the square of the row count.
            List<Map> filasLeidas = new ArrayList<>();
            List<Integer> lista2 = new ArrayList<>();
            // A row number can be added here more than once (a third copy matches both earlier
            // copies), so duplicates are removed before display.
            List<Integer> filasDuplicadas = new ArrayList<>();
            // A set, so each row number is reported at most once for this check.
            Set<Integer> filasConFechaOMontoDistinto = new HashSet<Integer>();
            // recorrido principal
            for (Map m : listaMap) {
                if (identificador.equalsIgnoreCase("R.txt")) {        
                    String ruc = m.get("ruc").toString();
                    String serieCompRete = m.get("serieComprobanteRetencion").toString();
                    String numeroCompRete = m.get("numeroComprobanteRetencion").toString();
                    String fechEmiCompRete = m.get("fechEmiComprobanteRetencion").toString();
                    String montoCompRete = m.get("montoComprobanteRetencion").toString();
                    String tipoCompPago = m.get("tipoComprobantePago").toString();
                    String serieCompPago = m.get("serieComprobantePago").toString();
                    String numeroCompPago = m.get("numeroComprobantePago").toString();
                    String fechEmiCompPago = m.get("fechEmiComprobantePago").toString();
                    String valTotalCompPago = m.get("valorTotalComprobantePago").toString();
                    // A numeric field is rewritten through BigInteger to drop leading zeros, so
                    // "0001" becomes "1", while non-numeric values stay as written; the
                    // comparisons below therefore treat "0001" and "1" as equal.
                    BigInteger serieComReteInt = BigInteger.ZERO;
                    BigInteger numeroCompReteInt = BigInteger.ZERO;
                    BigInteger serieCompPagoInt = BigInteger.ZERO;
                    BigInteger numeroCompPagoInt = BigInteger.ZERO;
                    BigInteger tipoCompPagoInt = BigInteger.ZERO;
                    
                    // llave identifies the retention voucher (RUC + serie + number); lineaActual
                    // identifies the whole row except the payment date and total; fechaRetencion
                    // and montoRetencion keep the raw date and amount for the mismatch check.
                    StringBuilder llave = new StringBuilder(ruc);
                    StringBuilder fechaRetencion = new StringBuilder();
                    StringBuilder montoRetencion = new StringBuilder();
                    StringBuilder lineaActual = new StringBuilder(ruc);
                    if(validarNumero(serieCompRete)) {
                        serieComReteInt = new BigInteger(serieCompRete);
                        lineaActual.append(serieComReteInt.toString());
                        llave.append(serieComReteInt.toString());
                    }else { lineaActual.append(serieCompRete); llave.append(serieCompRete); };

                    if(validarNumero(numeroCompRete)) {
                        numeroCompReteInt = new BigInteger(numeroCompRete); 
                        lineaActual.append(numeroCompReteInt.toString());
                        llave.append(numeroCompReteInt.toString());
                    }else { lineaActual.append(numeroCompRete); llave.append(numeroCompRete); };

                    // Dates and amounts are appended as written, without normalization.
                    lineaActual.append(fechEmiCompRete); 
                    fechaRetencion.append(fechEmiCompRete);//fechaRetencion y montoRetencion guardan lo que se valida en casilla de montos y fecha
                    lineaActual.append(montoCompRete);
                    montoRetencion.append(montoCompRete);

                    
                    if(validarNumero(tipoCompPago)) {
                        tipoCompPagoInt = new BigInteger(tipoCompPago);
                        lineaActual.append(tipoCompPagoInt.toString());
                    }else { lineaActual.append(tipoCompPago); };

                    if(validarNumero(serieCompPago)) {
                        serieCompPagoInt = new BigInteger(serieCompPago); 
                        lineaActual.append(serieCompPagoInt.toString());
                    }else { lineaActual.append(serieCompPago); };

                    if(validarNumero(numeroCompPago)) {
                        numeroCompPagoInt = new BigInteger(numeroCompPago);
                        lineaActual.append(numeroCompPagoInt.toString());
                    }else { lineaActual.append(numeroCompPago); };
                    
                        // Two kinds of duplicate are detected. filasDuplicadas collects rows whose whole
                        // line matches an earlier row, from the RUC through the payment number.
                        // filasConFechaOMontoDistinto collects rows with the same RUC, retention serie and retention
                        // number as an earlier row but a different retention date or amount. One
                        // retention may cover several payment vouchers, but it must always carry
                        // the same date and amount.
                        if(filasLeidas.size() > 0) {
                            for(Map m1 : filasLeidas) {
                               // The earlier row's strings are built from its stored normalized
                               // copy, so they line up field for field with lineaActual and llave.
                               String lineaAnterior = m1.get("ruc").toString()+ 
                                    m1.get("serieComprobanteRetencion").toString()+
                                    m1.get("numeroComprobanteRetencion").toString()+
                                    m1.get("fechEmiComprobanteRetencion").toString()+
                                    m1.get("montoComprobanteRetencion").toString()+
                                    m1.get("tipoComprobantePago").toString()+
                                    m1.get("serieComprobantePago").toString()+
                                    m1.get("numeroComprobantePago").toString();
                                
                                  String llaveAnterior = m1.get("ruc").toString()+
                                        m1.get("serieComprobanteRetencion").toString()+
                                        m1.get("numeroComprobanteRetencion").toString();

                                  String fechaRetencionAnterior = m1.get("fechEmiComprobanteRetencion").toString();
                                  String montoRetencionAnterior = m1.get("montoComprobanteRetencion").toString();

                                    if(lineaActual.toString().equals(lineaAnterior)) {
                                        filasDuplicadas.add(index);
                                    }
                                    if(llave.toString().equals(llaveAnterior)) {
                                        // Date and amount are compared as raw text, so "100.0" on
                                        // one row and "100.00" on another count as different and
                                        // flag the later row.
                                        if(!(fechaRetencion.toString().equals(fechaRetencionAnterior) && montoRetencion.toString().equals(montoRetencionAnterior))) {
                                            filasConFechaOMontoDistinto.add(index);
                                        }
                                    }
                                    
                            }
                        }
                                // The current row is stored with the same normalization only after
                                // the comparison, so a row is never compared with itself.
                                Map m1 = new HashMap();
                                m1.put("ruc", ruc);
                                if(validarNumero(serieCompRete))m1.put("serieComprobanteRetencion", serieComReteInt.toString());else m1.put("serieComprobanteRetencion", serieCompRete);
                                if(validarNumero(numeroCompRete))m1.put("numeroComprobanteRetencion", numeroCompReteInt.toString());else m1.put("numeroComprobanteRetencion", numeroCompRete);
                                m1.put("fechEmiComprobanteRetencion", fechEmiCompRete);
                                
                                m1.put("montoComprobanteRetencion", montoCompRete);
                                if(validarNumero(tipoCompPago))m1.put("tipoComprobantePago",tipoCompPagoInt.toString());else m1.put("tipoComprobantePago", tipoCompPago);   
                                if(validarNumero(serieCompPago))m1.put("serieComprobantePago", serieCompPagoInt.toString());else m1.put("serieComprobantePago", serieCompPago);
                                if(validarNumero(numeroCompPago))m1.put("numeroComprobantePago", numeroCompPagoInt.toString());else m1.put("numeroComprobantePago", numeroCompPago);
                                m1.put("fechEmiComprobantePago", fechEmiCompPago);
                                m1.put("valorTotalComprobantePago", valTotalCompPago);
                                filasLeidas.add(m1);

                            //////////// aqui validaciones detalladas ////////////////////
                            //Validacion de RUC de agente de percepcion
                            if(!validarRuc(ruc)) {
                                                        // The RUC must pass validarRuc's 11-digit pattern.
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_RUC_INVALIDO");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }
                            // The RUC on the row must differ from the declarant RUC taken from the
                            // file name.
                            if(!validarRucAgPercVsRucDeclarante(ruc)) {
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_RUC_IGUAL");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }
                            //Validacion de Serie de Comprobante de Retención
                            if (validarFechEmiCompRete(fechEmiCompRete)) {//"dd/MM/yyyy"
                                // validarSerieCompRete parses the date with LocalDate.parse, so it
                                // runs only when the date has passed validarFechEmiCompRete; a row
                                // with a bad date gets only the date message.
                                if(!validarSerieCompRete(serieCompRete,fechEmiCompRete)) {
                                                            fila = index.toString();
                                                            detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_SERIE_RETENCION_INVALIDA");
                                                            retencionesData.add(new RetencionesProperty(
                                                                fila,
                                                                detalle));
                                                        }
                            }
                                                // The number check does not depend on the date, so
                                                // it always runs.
                                                if(!validarNumeroCompRete(numeroCompRete)) {
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_NUMERO_RETENCION_INVALIDA");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }
                            if(!validarFechEmiCompRete(fechEmiCompRete)) {
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_EMISION_RETENCION_INVALIDA");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }
                            // The three range checks also parse the date, so they are skipped when
                            // it is invalid.
                            if (validarFechEmiCompRete(fechEmiCompRete)) {
                                if(!validarFechEmiCompReteMayor01_06_2002(fechEmiCompRete)) {
                                                            fila = index.toString();
                                                            detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_RETENCION_MENOR_01062002");
                                                            retencionesData.add(new RetencionesProperty(
                                                                fila,
                                                                detalle));
                                                        }
                                if(!validarFechEmiCompReteMayorFechSistema(fechEmiCompRete)) {
                                                            fila = index.toString();
                                                            detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_RETENCION_MAYOR_FECHA_SISTEMA");
                                                            retencionesData.add(new RetencionesProperty(
                                                                fila,
                                                                detalle));
                                                        }
                                if(!validarFechEmiCompReteMes(fechEmiCompRete)) {
                                                            fila = index.toString();
                                                            detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_MES_RETENCION_MAYOR_PERIODO");
                                                            retencionesData.add(new RetencionesProperty(
                                                                fila,
                                                                detalle));
                                                        }
                            }
                            // Format is checked first, and the numeric minimum runs only when the
                            // format passed, because validarMontoCompRete calls Double.parseDouble
                            // and would throw on text such as "12,50".
                            if(!validarMontoCompReteUnPuntoDec(montoCompRete)) {
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_CARACTERES_RETENCION_INVALIDO");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }else if(!validarMontoCompRete(montoCompRete)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_IMPORTE_RETENCION_INVALIDO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                    }
                                                                    //Validacion de Tipo de Comprobante de Pago
                                                    if(!validarTipoDocumento(tipoCompPago)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_NO_EXISTE_TIPO_DOCUMENTO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                        }
                    // The serie check for the payment voucher runs only when the payment date is
                    // valid.
                    if (validarFechEmiCompPago(fechEmiCompPago)) {//"dd/MM/yyyy"
                                                        if(!validarSerieCompPago(serieCompPago,fechEmiCompPago,tipoCompPago)) {
                                    fila = index.toString();
                                    detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_SERIE_INVALIDA");
                                    retencionesData.add(new RetencionesProperty(
                                        fila,
                                        detalle));
                                                            }
                    }
                                                    // The allowed length of the payment number depends
                                                    // on the voucher type.
                                                    if(!validarNumeroCompPago(numeroCompPago,tipoCompPago)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_NUMERO_COMPROBANTE_PAGO_INVALIDO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                        }
                                                    // Type 55 is accepted only together with the fixed
                                                    // RUC checked in
                                                    // validarTipoComprob_55_RucAgenteSunat.
                                                    if(!validarTipoComprob_55_RucAgenteSunat(tipoCompPago,ruc)) {//Tipo de comprobante 55 es solo para Ruc de agente de SUNAT
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_TIPO_DOCUMENTO_COMPROBANTE_PAGO_INVALIDO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                        }
                                                    if(!validarFechEmiCompPago(fechEmiCompPago)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_EMISION_COMPROBANTE_PAGO_INVALIDO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                        }
                    // The payment date range checks parse the date and are skipped when it is
                    // invalid.
                    if (validarFechEmiCompPago(fechEmiCompPago)) {
                                                        if(!validarFechEmiCompPagoMenor01_01_2005(fechEmiCompPago)) {
                                    fila = index.toString();
                                    detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_RETENCION_MENOR_01012005");
                                    retencionesData.add(new RetencionesProperty(
                                        fila,
                                        detalle));
                                                            }
                                                        if(!validarFechEmiCompPagoMayorFechSistema(fechEmiCompPago)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_COMPROBANTE_PAGO_MAYOR_SISTEMA");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                            }
                                                        if(!validarFechEmiCompPagoMes(fechEmiCompPago)) {
                                                            fila = index.toString();
                                                            detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_EMISION_COMPROBANTE_PAGO_MAYOR_PERIODO");
                                                            retencionesData.add(new RetencionesProperty(
                                                                fila,
                                                                detalle));
                                                            }
                                }
                    // A second check of the type against the same five accepted codes, reported
                    // with its own message.
                    if(!validarTipoComprobEnParametro(tipoCompPago)) {//Validacion según parámetros 
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_TIPO_COMPROBANTE_PAGO_INVALIDO");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                        }
                                                    // Same order as the retention amount: format first,
                                                    // then the 0.01 minimum only on a well-formed value.
                                                    if(!validarValTotalCompPago(valTotalCompPago)) {
                                                        fila = index.toString();
                                                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_CARACTERES_COMPROBANTE_PAGO_INVALIDO");
                                                        retencionesData.add(new RetencionesProperty(
                                                            fila,
                                                            detalle));
                                                    }else if(!validarValTotalCompPagoMay(valTotalCompPago)) {
                                fila = index.toString();
                                detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_IMPORTE_COMPROBANTE_PAGO_INVALIDO");
                                retencionesData.add(new RetencionesProperty(
                                    fila,
                                    detalle));
                                                    }
                }
                // Advances once per row, so row numbers stay aligned with file lines.
                index++;
            }
                if(lista2.size() > 0) {
                    HashSet hashSet = new HashSet(lista2);
                    lista2.clear();
                    lista2.addAll(hashSet);// se eliminan filas repetidas
                    for(int h = 0; h < lista2.size(); h++) {
                        fila = lista2.get(h).toString();
                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_FECHA_MONTO_COMPROBANTE_RETENCION_NO_COINCIDEN");
                        retencionesData.add(new RetencionesProperty(
                            fila,
                            detalle));
                    } 
                }
                // Only the later copies are reported; the first occurrence of a row is never
                // flagged.
                if(filasDuplicadas.size() > 0) {
                    HashSet hashSet = new HashSet(filasDuplicadas);
                    filasDuplicadas.clear();
                    filasDuplicadas.addAll(hashSet);// se eliminan filas repetidas
                    for(int h = 0; h < filasDuplicadas.size(); h++) {
                        fila = filasDuplicadas.get(h).toString();
                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO");
                        retencionesData.add(new RetencionesProperty(
                            fila,
                            detalle));
                    }
                }
                // Reported in the set's iteration order, which need not follow row order; each row
                // number appears once.
                if(filasConFechaOMontoDistinto.size() > 0) {
                    for(int h = 0; h < filasConFechaOMontoDistinto.toArray().length; h++) {
                        fila = filasConFechaOMontoDistinto.toArray()[h].toString();
                        detalle = AppScreen.getTextoBundle("MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO_MONTO_O_FECHA_DIFERENTE_RETENCION");
                        retencionesData.add(new RetencionesProperty(
                            fila,
                            detalle));
                    }
                }

            retencionesTable.setItems(retencionesData);

        } catch (Exception e) {
            // Any runtime error in the checks lands here; setting the flag false keeps save
            // disabled even when no row was listed.
            LOGGER.error(Util.getStackTraceFromException(e));
            estructuraDeFilasCorrectas = false;
            mensajeError(AppScreen.getTextoBundle("MENSAJE_ERROR_SELECCION_ARCHIVO"), AppScreen.getTextoBundle("MENSAJE_ERROR_ESTRUCTURA_ARCHIVO"));
        }
    }
    
    /**
     * Saves the counts as the cache that closePopDialogoPrincipal2 restores, and shows them at
     * once.
     */
    public void setInformacionAceptadosRechazados(String aceptados, String rechazados) {
        cacheElementosAceptados = aceptados;
        cacheElementosRechazados = rechazados;
        cargarCache(aceptados, rechazados);
    }
    
    private void cargarCache(String aceptados, String rechazados) {
        lblRegistCargadosR.setText(aceptados);
        lblRegistRechazadosR.setText(rechazados);
    }

    /**
     * Confirms the import: writes the snapshot total into field 687 of the CDialogC179 controller,
     * sets field 686 to "0" when the total is nonzero and 686 has text, caches the current counts,
     * disables save and closes the dialog. It uses montoCompRetencionTemp, the total of the last
     * fully accepted file, not necessarily the file on screen. An exception is only logged and the
     * remaining steps are skipped.
     */
    @FXML
    public void pintarCasilla_687() {
        try {
            CDialogC179 c179Controller = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
            confirmaArchivoR = true;//Mantener que se confirmó el archivo R

            c179Controller.getTxt_casilla_687().setText(montoCompRetencionTemp.toString());

            // Example: a total of 0 leaves field 686 untouched; a nonzero total with 686 empty
            // also leaves it empty.
            if (montoCompRetencionTemp.compareTo(BigDecimal.ZERO) != 0 && !(c179Controller.getTxt_casilla_686().getText().equals(""))) {
                c179Controller.getTxt_casilla_686().setText("0");
            }
            setInformacionAceptadosRechazados(lblRegistCargadosR.getText(), lblRegistRechazadosR.getText());
            // After confirmation save stays disabled until another file passes every check.
            btnGuardarRetenciones.setDisable(true);
            closePopDialogoPrincipal2();// ir a formulario
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Sets CASILLA_509 to the number of raw lines in the last accepted file's snapshot, or "0"
     * when the snapshot is null; before any file is accepted the snapshot is empty and the value
     * is "0". A voucher spread over several lines counts once per line.
     */
    public void llenarCasilla_509(){
        CASILLA_509 = "0";
        if(listaArchivoR_Temp != null){
            CASILLA_509 = String.valueOf(listaArchivoR_Temp.size());
        }
        System.out.println("casilla 509 = " + CASILLA_509);
    }
    
    /**
     * Counts the parsed rows of the file currently loaded in listaMap, whether or not it was
     * accepted.
     */
    public void llenarCasilla_509_OLD() {
            CASILLA_509 = "0";
            if (listaMap != null) {
                CASILLA_509 = String.valueOf(listaMap.size());

            }
    }
    
    // Funcion de mensaje de error
    void mensajeError(String header, String contenido) {
        // Only contenido is passed to the shared mostrarMensaje, with the error icon.
        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(contenido, IconoMensaje.ERROR, null);
    }
    
/**
 * Accepts exactly 11 digits whose first is 1 or 2 and whose second is 0: "20" followed by nine
 * digits passes, while "15..." or a 10-digit value fails; matches() needs the whole string, so no
 * end anchor is required.
 */
public static boolean validarRuc(String ruc){
String patron ="^[12]{1}0{1}[0-9]{9}";
Pattern pat = Pattern.compile(patron);
Matcher mat = pat.matcher(ruc);
if(mat.matches()){
return true;
}else{
return false;
}
}
    /**
     * Returns false when the row's RUC equals rucDeclarante, which seleccionarArchivo takes from
     * positions 4–14 of the file name.
     */
    public boolean validarRucAgPercVsRucDeclarante(String rucAgentePercepcion){
        boolean flag = true;
        if(rucAgentePercepcion.equals(rucDeclarante))
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Returns false only for the fixed RUC 20131312955; any other value passes.
     */
    public boolean validarRucAgPercIgualRucSunat(String ruc) {
        boolean flag = true;
        if(ruc.equals("20131312955"))
        {
            flag = false;
        }
        return flag;
    }

    /**
     * Picks the serie pattern by first letter and retention date: F or R on or after fecha2 must
     * be that letter plus three letters or digits; E on or after fecha1 must be E plus three
     * digits; anything else, including F, R or E before those dates, must be exactly four digits.
     * Example: "E001" passes with a date on fecha1 but fails with an earlier one. Needs a date
     * already accepted by validarFechEmiCompRete and a non-empty serie.
     */
    public boolean validarSerieCompRete(String serieCompRete, String fechEmiCompRete) {
        boolean flag = true;
        String patron1 = "^([0-9]{4})";
        Pattern pat1 = Pattern.compile(patron1);
        Matcher mat1 = pat1.matcher(serieCompRete);
        
        String patron2 = "^E[0-9]{3}$";
        Pattern pat2 = Pattern.compile(patron2);
        Matcher mat2 = pat2.matcher(serieCompRete);
        
        String patron3 = "^[FR][a-zA-Z0-9]{3}$";
        Pattern pat3 = Pattern.compile(patron3);
        Matcher mat3 = pat3.matcher(serieCompRete);
        
        // d/M/yyyy accepts one- or two-digit day and month, so dates with or without leading zeros
        // both parse.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
        String fecha1 = "19/07/2010";
        String fecha2 = "01/12/2012"; 
        
        // Parse the strings into a LocalDate objects.
        LocalDate localDateFECP = LocalDate.parse(fechEmiCompRete, formatter);
        LocalDate localDateFecha1 = LocalDate.parse(fecha1, formatter);
        LocalDate localDateFecha2 = LocalDate.parse(fecha2, formatter);
        
        /*
            Desde el 01/12/2012, una serie que empieza con F o R debe tener
            la forma [FR] seguida de 3 caracteres alfanuméricos.
            Desde el 19/07/2010, una serie que empieza con E debe tener
            la forma Ennn.
            En cualquier otro caso la serie debe empezar con 4 dígitos.
        */
        String iniSerieCompRete = serieCompRete.substring(0, 1);
        // Each threshold is inclusive: the isAfter branch and the following isEqual branch
        // together cover dates on or after it.
        if (localDateFECP.isAfter(localDateFecha2) && (iniSerieCompRete.equals("F") || iniSerieCompRete.equals("R"))) {
            if(!mat3.matches()){
                flag = false;
            }
        } else if (localDateFECP.isEqual(localDateFecha2) && (iniSerieCompRete.equals("F") || iniSerieCompRete.equals("R"))) {
            if(!mat3.matches()){
                flag = false;
            }
        } else if (localDateFECP.isAfter(localDateFecha1) && iniSerieCompRete.equals("E")) {
            if(!mat2.matches()){
                flag = false;
            }
        } else if (localDateFECP.isEqual(localDateFecha1) && iniSerieCompRete.equals("E")) {
            if(!mat2.matches()){
                flag = false;
            }
        } else {
            // patron1 has no end anchor, but matches() must consume the whole string, so this
            // means exactly four digits.
            if(!mat1.matches()){
                flag = false;
            }
        }

        return flag;
    }
    
    /**
     * At most 8 characters and accepted by Util.esNumero; the length check also rejects an empty
     * value.
     */
    public boolean validarNumeroCompRete(String numeroCompRete){
        return Util.esNumero(numeroCompRete) && numeroCompRete.length()>0 && numeroCompRete.length() <= 8;
    }

    //validacion general
    public boolean validarFechEmiCompRete(String fechEmiCompRete){
        // Validates dd/MM/yyyy in two stages: a non-lenient SimpleDateFormat parse rejects
        // impossible dates such as day 31 in a 30-day month, then the slash-separated parts must
        // be a 4-digit year and a 1–2 digit day and month, all nonzero, with the year not after
        // the current year. Any failure returns false, and parse errors are logged.
        boolean ok = true;
            try{
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
                formatoFecha.setLenient(false);
                formatoFecha.parse(fechEmiCompRete);
                List lista = new ArrayList();
                StringTokenizer st = new StringTokenizer(fechEmiCompRete, "/");
                while (st.hasMoreTokens()){
                    lista.add(st.nextToken());
                }
                int cont = 0;
                String patron1="^([0-9]{4})";
                Pattern pat1 = Pattern.compile(patron1);
                // A successful parse means at least three slash-separated parts exist, so indexes
                // 0 to 2 are present.
                Matcher mat1 = pat1.matcher(lista.get(2).toString());
                if (!mat1.matches()) { cont++; }

                String patron2 = "^([0-9]{1,2})";
                Pattern pat2 = Pattern.compile(patron2);
                
                Matcher mat2 = pat2.matcher(lista.get(0).toString());
                if (!mat2.matches()) { cont++; }
                Matcher mat3 = pat2.matcher(lista.get(1).toString());
                if (!mat3.matches()) { cont++; }
                if (cont == 0) {
                    int dia = Integer.parseInt(lista.get(0).toString());
                    int mes = Integer.parseInt(lista.get(1).toString());
                    int año = Integer.parseInt(lista.get(2).toString());
                    // The current year comes from the server date when the shared helper has one,
                    // otherwise from the local clock; the other "today" checks use the same
                    // fallback.
                    LocalDate fechaLocal = AppScreen.FUNCIONES_GENERALES.getFechaServidor() != null
                            ?   Util.convertirDateToLocalDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor())
                            :   LocalDate.now();
                    int añoSistema = fechaLocal.getYear();
                    if (dia == 0 || dia > 31 || mes == 0 || mes > 12 || año == 0 || año > añoSistema) {
                        cont++;
                    }
                }
                if (cont > 0) {
                    ok = false;
                }

            }catch(ParseException e){
                LOGGER.error(Util.getStackTraceFromException(e));
                ok=false;
            }catch(DateTimeParseException e){
                LOGGER.error(Util.getStackTraceFromException(e));
                ok=false;
            }
        return ok;
    }
    
    /**
     * False only when the date is strictly before the fixed threshold fecha1, so the threshold day
     * itself passes; LocalDate.parse throws on text that is not a date, and
     * llenarTabla_DetalleErrores calls this only after validarFechEmiCompRete succeeds.
     */
    public boolean validarFechEmiCompReteMayor01_06_2002(String fechEmiCompRete){
        boolean flag = true;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
        String fecha1 = "01/06/2002";
        // Parse the strings into a LocalDate objects.
        LocalDate localDateFECP = LocalDate.parse(fechEmiCompRete, formatter);
        LocalDate localDateFecha1 = LocalDate.parse(fecha1, formatter);
        if (localDateFECP.isBefore(localDateFecha1)) {
            flag = false;
        }
        return flag;    
    }


    /**
     * False when the date is after today (server date if available, else local); today itself
     * passes.
     */
    public boolean validarFechEmiCompReteMayorFechSistema(String fechEmiCompRete){
        boolean flag = true;
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
        LocalDate fechSistema = AppScreen.FUNCIONES_GENERALES.getFechaServidor() != null
                            ?   Util.convertirDateToLocalDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor())
                            :   LocalDate.now();
        // Parse the strings into a LocalDate objects.
        LocalDate localDateFECP = LocalDate.parse(fechEmiCompRete, formatter);
        if (localDateFECP.isAfter(fechSistema)) {
            flag = false;
        }
        return flag;    
    }

    /**
     * Método que valida que el mes de la fecha del comprobante de retencion
     * no sea posterior al período del impuesto.
     * @param fechEmiCompRete fecha de emision del comprobante de retencion
     * @return true si el mes de emision del comprobante es anterior o igual al
     * período del impuesto seleccionado
     */
    public boolean validarFechEmiCompReteMes(String fechEmiCompRete){
        try{
            // se obtiene la parte MM/yyyy
            fechEmiCompRete = fechEmiCompRete.substring(3);
            // substring(3) assumes a two-digit day and slash, as in "dd/"; the remaining MM/yyyy
            // goes through the same converter as the declared period, so the two compare at month
            // level.
            LocalDate localDateFECP = Util.convertirDateToLocalDate(FechasConversor.MMYYYY_SLASH.convertirFechaToDate(fechEmiCompRete));
            // The month is zero-padded to two digits: month 3 gives "03/" followed by the year.
            String per = (mesPeriodoDeclarado > 9 ? mesPeriodoDeclarado: "0"+mesPeriodoDeclarado) + "/" + anioPeriodoDeclarado;
            LocalDate periodoSeleccionado = Util.convertirDateToLocalDate(FechasConversor.MMYYYY_SLASH.convertirFechaToDate(per));
            // Equal months pass, so a voucher from the declared month itself is accepted; any
            // exception makes the method return false.
            return localDateFECP.isBefore(periodoSeleccionado) || localDateFECP.isEqual(periodoSeleccionado);
        } catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return false;
    }
    
    /**
     * Minimum of 0.01: "0.00" returns false and "0.01" returns true. Expects text already matched
     * by validarMontoCompReteUnPuntoDec, since parseDouble throws NumberFormatException on
     * anything else.
     */
    public boolean validarMontoCompRete(String montoCompRete){
        boolean flag = true;
            Double monto = Double.parseDouble(montoCompRete);
            if (monto < 0.01) {//si es menor, la flag es falso, si es mayor retorna la variable TRUE
                flag = false;
            }

        return flag;
    }

    public boolean validarMontoCompReteUnPuntoDec(String montoCompRete) {
        boolean flag = true;
        // 1–12 integer digits with an optional point followed by 1–2 decimals: "1234.5" and "1234"
        // pass, while ".5", "1.234" and "1,234" fail; no sign is allowed.
        String patron = "(^\\d{1,12}\\.\\d{1,2}$)|(^\\d{1,12}$)";
        Pattern pat = Pattern.compile(patron);
        Matcher mat = pat.matcher(montoCompRete);
        if (!mat.matches()) {
            flag = false;
        }
        return flag;
    }

    /**
     * Accepts only the codes 01, 07, 08, 12 and 99 as exact strings, so "1" or " 01" fails.
     */
    public boolean validarTipoDocumento(String tipoCompPago){
        boolean flag = true;
        if (
            !(tipoCompPago.equals("01") ||
            tipoCompPago.equals("07") ||
            tipoCompPago.equals("08") ||
            tipoCompPago.equals("12") ||
            tipoCompPago.equals("99"))
            )
            {
                flag = false;
            } else {
                flag = true;
            }

        return flag;
    }

    /**
     * Passes only a serie of exactly four ASCII letters or digits, such as "F001" or "0001"; the
     * result depends on the serie alone.
     */
    public boolean validarSerieCompPago(String serieCompPago, String fechEmiCompPago, String tipoCompPago) {
        try {
            //Se pueden usar letras de la A a la Z y números del 0 al 9 para la serie.
            String patron = "[a-zA-Z0-9]{4}";
            Pattern pat = Pattern.compile(patron);
            Matcher mat = pat.matcher(serieCompPago);
            
            return mat.matches();
        } catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return false;
    }
    
    boolean validarNumeroCompPago(String numeroCompPago,String tipoCompPago){
        // Accepted by Util.esNumero, at least one character, and at most 15 characters for type
        // "99" or 8 for any other type.
        return Util.esNumero(numeroCompPago) && numeroCompPago.length()>0 && numeroCompPago.length() <= (tipoCompPago.equals("99") ? 15 : 8);
    }

    /**
     * Same two-stage checks as validarFechEmiCompRete, applied to the payment voucher date.
     */
    public boolean validarFechEmiCompPago(String fechEmiCompPago){
        boolean ok = true;
            try{
                SimpleDateFormat formatoFecha = new SimpleDateFormat("dd/MM/yyyy",Locale.getDefault());
                formatoFecha.setLenient(false);
                formatoFecha.parse(fechEmiCompPago);
                List lista = new ArrayList();
                StringTokenizer st = new StringTokenizer(fechEmiCompPago, "/");
                while (st.hasMoreTokens()){
                    lista.add(st.nextToken());
                }
                int cont = 0;
                String patron1="^([0-9]{4})";
                Pattern pat1 = Pattern.compile(patron1);
                Matcher mat1 = pat1.matcher(lista.get(2).toString());
                if (!mat1.matches()) { cont++; }

                String patron2 = "^([0-9]{1,2})";
                Pattern pat2 = Pattern.compile(patron2);
                
                Matcher mat2 = pat2.matcher(lista.get(0).toString());
                if (!mat2.matches()) { cont++; }
                Matcher mat3 = pat2.matcher(lista.get(1).toString());
                if (!mat3.matches()) { cont++; }
                if (cont == 0) {
                    int dia = Integer.parseInt(lista.get(0).toString());
                    int mes = Integer.parseInt(lista.get(1).toString());
                    int año = Integer.parseInt(lista.get(2).toString());
                    LocalDate fechaLocal = AppScreen.FUNCIONES_GENERALES.getFechaServidor() != null
                            ?   Util.convertirDateToLocalDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor())
                            :   LocalDate.now();
                    int añoSistema = fechaLocal.getYear();
                    if (dia == 0 || dia > 31 || mes == 0 || mes > 12 || año == 0 || año > añoSistema) {
                        cont++;
                    }
                }
                if (cont > 0) {
                    ok = false;
                }

            }catch(ParseException e){
                LOGGER.error(Util.getStackTraceFromException(e));
                ok=false;
            }catch(DateTimeParseException e){
                LOGGER.error(Util.getStackTraceFromException(e));
                ok=false;
            }
        return ok;

    }

    /**
     * False when the payment date is before the fixed threshold fecha1; llenarTabla_DetalleErrores
     * calls it only after validarFechEmiCompPago has accepted the date.
     */
    public boolean validarFechEmiCompPagoMenor01_01_2005(String fechEmiCompPago){
        boolean flag=false;
        try {
            flag = true;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
            String fecha1 = "01/01/2005";
            // Parse the strings into a LocalDate objects.
            LocalDate localDateFECP = LocalDate.parse(fechEmiCompPago, formatter);
            LocalDate localDateFecha1 = LocalDate.parse(fecha1, formatter);
            if (localDateFECP.isBefore(localDateFecha1)) {
                flag = false;
            }
        }catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return flag;
    }

    /**
     * False when the payment date is after today, using the server date when available and the
     * local clock otherwise.
     */
    public boolean validarFechEmiCompPagoMayorFechSistema(String fechEmiCompPago){
        boolean flag=false;
        try {
            flag = true;
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d/M/yyyy");
            LocalDate fechSistema = AppScreen.FUNCIONES_GENERALES.getFechaServidor() != null
                            ?   Util.convertirDateToLocalDate(AppScreen.FUNCIONES_GENERALES.getFechaServidor())
                            :   LocalDate.now();
            // Parse the strings into a LocalDate objects.
            LocalDate localDateFECP = LocalDate.parse(fechEmiCompPago, formatter);
            if (localDateFECP.isAfter(fechSistema)) {
                flag = false;
            }
        }catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return flag;
    }

    /**
     * Same month-level comparison with the declared period as validarFechEmiCompReteMes, for the
     * payment date: true when its month is not after the period, false on any exception.
     */
    public boolean validarFechEmiCompPagoMes(String fechEmiCompPago){
        try {
            // se obtiene la parte MM/yyyy
            fechEmiCompPago = fechEmiCompPago.substring(3);
            LocalDate localDateFECP = Util.convertirDateToLocalDate(FechasConversor.MMYYYY_SLASH.convertirFechaToDate(fechEmiCompPago));
            String per= (mesPeriodoDeclarado > 9 ? mesPeriodoDeclarado: "0"+mesPeriodoDeclarado)+"/"+ anioPeriodoDeclarado;
            LocalDate periodoSeleccionado = Util.convertirDateToLocalDate(FechasConversor.MMYYYY_SLASH.convertirFechaToDate(per));
            return localDateFECP.isBefore(periodoSeleccionado) || localDateFECP.isEqual(periodoSeleccionado);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return false;
    }

    /**
     * For the fixed RUC 20131312955 only types 07, 08 and 55 pass; for any other RUC every type
     * passes.
     */
    public boolean validarTipoComprobRucAgenteSunat(String tipoCompPago, String ruc){
        boolean flag = true;
        //Solo permitir en caso si es 07, 08, 55
        if(ruc.equals("20131312955")) {
            if(!(tipoCompPago.equals("07")||tipoCompPago.equals("08")||tipoCompPago.equals("55"))) flag = false;
        }
        return flag;
    }
    
    /**
     * Type 55 passes only with the fixed RUC 20131312955; every other type passes whatever the
     * RUC.
     */
    public boolean validarTipoComprob_55_RucAgenteSunat(String tipoCompPago, String ruc) {
        boolean flag = true;
        //Solo permitir en caso si es 55 y el tiene Ruc de agente de SUNAT
        if(tipoCompPago.equals("55")) {
            if(!ruc.equals("20131312955")) flag = false;
        }
        return flag;
    }

    /**
     * Same five codes as validarTipoDocumento, compared as exact strings.
     */
    public boolean validarTipoComprobEnParametro(String tipoCompPago){
       return 
                (tipoCompPago.equals("01")||
               tipoCompPago.equals("08")||
               tipoCompPago.equals("07")||
               tipoCompPago.equals("12")||
               tipoCompPago.equals("99"));
    }
    //Método para validar que un String contenga solo números
    /**
     * Use expresiones regular para comprobar si el valor númerico es correcto.
     *
     *
     * @param numero El valor númerico a comprobar.
     * @return El resultado de la comprobacion, true si el valor númerico es
     * correcto.
     */
    public static boolean validarNumero(String numero) {
        boolean flag = true;
        // [0-9]* also matches the empty string, so "" returns true; llenarTabla_DetalleErrores
        // calls it only on non-empty tokens before building a BigInteger.
        String patron1 = "[0-9]*";
        Pattern pat1 = Pattern.compile(patron1);
        Matcher mat1 = pat1.matcher(numero);
        if (mat1.matches()) {
            flag = true;
        } else {
            flag = false;
        }
        return flag;
    }

    /**
     * Same 0.01 minimum as validarMontoCompRete, for the payment total; expects text that already
     * passed validarValTotalCompPago.
     */
    public boolean validarValTotalCompPagoMay(String valTotalCompPago){
        boolean flag = true;
            Double monto = Double.parseDouble(valTotalCompPago);
            if (monto < 0.01) {
                flag = false;
            }


        return flag;
    }
    
    /**
     * Same format as validarMontoCompReteUnPuntoDec: up to 12 integer digits and an optional 1–2
     * decimal part.
     */
    public boolean validarValTotalCompPago(String valTotalCompPago){
        boolean flag = true;
        String patron = "(^\\d{1,12}\\.\\d{1,2}$)|(^\\d{1,12}$)";
        Pattern pat = Pattern.compile(patron);
        Matcher mat = pat.matcher(valTotalCompPago);
        if (!mat.matches()) {
            flag = false;
        }
        return flag;
     }
    
    /**
     * Removes the first item once for each item counted at the start; after setItems the table's
     * items are retencionesData, so this empties that list.
     */
    public void elimnarFilasTabla() {
        int filas = retencionesTable.getItems().size();
        for (int i = 0; filas > i; i++) {
            retencionesData.remove(0);
        }
    }

    /**
     * Counts rejected rows as the distinct row numbers in the table, since one row may carry
     * several messages, and loaded rows as the parsed rows minus those. Example: 10 rows, with row
     * 3 having two messages and row 7 one, give 8 loaded and 2 rejected.
     */
    public void mostrarRegistrosCargados_Rechazados(){
        List filasList = new ArrayList<>();
        retencionesTable.getItems().forEach((item) -> {
            filasList.add(item.getFila());
        });
        HashSet hashSet = new HashSet(filasList);
        filasList.clear();
        filasList.addAll(hashSet);
        // Valid because every table row number refers to an entry of listaMap under the same
        // 1-based numbering.
        String cargados = String.valueOf(listaMap.size() - filasList.size());
        lblRegistCargadosR.setText(cargados);
        lblRegistRechazadosR.setText(String.valueOf(filasList.size()));
    }

    /**
     * Message box that OcultarMensaje hides.
     */
    @FXML
    HBox vbMensajePercepciones;
    @FXML
    public void OcultarMensaje(){
        // Hides the message box and everything inside it.
        recursivoDesaparecer(vbMensajePercepciones);
    }

    /**
     * Depth-first: children are handled first, then each Pane's minimum, preferred and maximum
     * height are set to 0 so it takes no layout space, and every node, Pane or not, is made
     * invisible; HBox is a Pane, so the root box collapses as well.
     */
    private void recursivoDesaparecer(Node nodo){
        if(nodo instanceof Pane){
            ((Pane)nodo).getChildren().forEach(n -> recursivoDesaparecer(n));
            ((Pane)nodo).setMinHeight(0.0);
            ((Pane)nodo).setPrefHeight(0.0);
            ((Pane)nodo).setMaxHeight(0.0);
        }
        nodo.setVisible(false);
    }
    
    public Label getLblRegistCargados () {
        return lblRegistCargadosR;
    }
    public Label getLblRegistRechazados () {
        return lblRegistRechazadosR;
    }
        //HELPER --> cuenta caracteres
    private int contarCharacter(String cadena, Character ca) {
        // Counts the occurrences of ca in cadena, unboxing the Character for each comparison; the
        // structure pass uses it for the ten-pipe rule.
        int i = 0;
        char[] chars = cadena.toCharArray();
        for (char c : chars) {
            if (c == ca) {
                i++;
            }
        }
        return i;
    }
}
