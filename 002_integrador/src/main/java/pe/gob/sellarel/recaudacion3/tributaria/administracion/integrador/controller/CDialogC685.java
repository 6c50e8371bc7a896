/*
 * Loads and validates a casilla 685 perception file chosen in a JavaFX dialog, then carries its
 * total to casilla 685 on the CDialogC171 controller. seleccionarArchivo checks the file name,
 * counts well-formed rows with leerArchivo_ValidarEstructura, and only if every row is well-formed
 * calls leerArchivo to split rows into field maps and llenarTabla_DetalleErrores to add one table
 * message per failed rule. The rejected count is the number of distinct rows with messages; with
 * none, the file's total and rows become the accepted _Temp state of its type and Guardar is
 * enabled. pintarCasilla_685 sums both accepted totals, and descargarArchivo zips the accepted
 * rows back to text files. Whether a file is read as P or PI comes from the identificador field
 * set at selection, so every parsing and checking step depends on seleccionarArchivo running
 * first.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionesProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Importacion de los archivos de percepciones de la casilla 685 (se abre desde la casilla 171).
 * Acepta dos archivos de texto delimitados por "|", cada uno con su nombre
 * 0621 + RUC + periodo YYYYMM + identificador:
 * <ul>
 * <li>"P.txt": comprobantes de percepcion, 10 campos por fila (RUC del agente, serie, numero,
 * fecha de emision y monto del comprobante de percepcion; tipo, serie, numero, fecha de emision y
 * valor total del comprobante de pago).</li>
 * <li>"PI.txt": percepciones consignadas en el comprobante de pago, 6 campos por fila (RUC del
 * agente, tipo, serie, numero, fecha de emision y monto del comprobante de pago).</li>
 * </ul>
 * Un archivo sin filas rechazadas queda como el ultimo aceptado de su tipo (los campos _Temp, que
 * leen la casilla 171, el formulario y su autoguardado). Guardar lleva la suma de ambos a la
 * casilla 685 y marca como confirmados los archivos aceptados.
 */
public class CDialogC685 extends Controlador {

    private static final Logger LOGGER = Logger.getLogger(CDialogC685.class);

    /**
     * The name's suffix from index 21 is compared with these ignoring case, so "p.txt" also counts
     * as a P file.
     */
    private static final String IDENTIFICADOR_P = "P.txt";
    private static final String IDENTIFICADOR_PI = "PI.txt";
    private static final String RUC_SUNAT = "20131312955";
    /**
     * "uuuu" is used because under STRICT resolution "yyyy" is year-of-era and needs an era to
     * resolve. STRICT rejects impossible dates such as 31/02/2024, and "dd" and "MM" need two
     * digits each, so "1/2/2024" fails to parse.
     */
    private static final DateTimeFormatter FORMATO_FECHA = DateTimeFormatter.ofPattern("dd/MM/uuuu")
            .withResolverStyle(ResolverStyle.STRICT);
    /**
     * Only payment voucher dates are held to this lower bound; perception dates have none in
     * validarFilaP.
     */
    private static final LocalDate FECHA_MINIMA_COMPROBANTE_PAGO = LocalDate.of(2005, 1, 1);
    /**
     * Up to 12 integer digits, optionally followed by a point and one or two decimals, with no
     * sign or separators. "1500", "1500.5" and "0.01" match; "1,500.00", "-5", ".50" and "1500."
     * do not.
     */
    private static final String PATRON_MONTO = "(^\\d{1,12}\\.\\d{1,2}$)|(^\\d{1,12}$)";

    @FXML TextField txtRutaArchivo;
    @FXML Label lblRegistCargados;
    @FXML Label lblRegistRechazados;
    @FXML Button btnExaminar;
    @FXML Button btnGuardarPercepciones;
    @FXML private TableView<PercepcionesProperty> percepcionesTable;
    @FXML private TableColumn<PercepcionesProperty, String> filaColumn;
    @FXML private TableColumn<PercepcionesProperty, String> detalleColumn;
    /**
     * Backs the error table with one entry per failed rule, so the same row number can appear
     * several times; the rejected count is taken from the distinct row numbers here.
     */
    private ObservableList<PercepcionesProperty> percepcionesData = FXCollections.observableArrayList();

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
    @FXML HBox vbMensajePercepciones;

    /**
     * Filas del archivo leido, una por comprobante, con sus campos por nombre.
     */
    List<Map> listaMap = new ArrayList<>();
    /**
     * Filas del archivo leido tal como vienen (clave "fila"), para volver a escribirlo al exportar.
     */
    List<Map> listaArchivo = new ArrayList<>();
    /**
     * Set from the selected name in seleccionarArchivo: rucDeclarante from characters 4 to 14, the
     * year from 15 to 18 and the month from 19 to 20.
     */
    String ruta;
    String nombreArchivo;
    String identificador;
    String rucDeclarante;
    int mesPeriodoDeclarado;
    private int anioPeriodoDeclarado;
    /**
     * Totals of the last file read. They are recomputed only for a file with no rejected rows, so
     * they can keep an earlier file's value.
     */
    BigDecimal montoCompPercepcion = BigDecimal.ZERO;
    BigDecimal montoCompPago = BigDecimal.ZERO;

    /**
     * Ultimo archivo P aceptado y su total de percepciones.
     */
    List<Map> listaArchivoP_Temp = new ArrayList<>();
    String nombreArchivoP_Temp = "";
    BigDecimal montoCompPercepcionTemp = BigDecimal.ZERO;
    /**
     * Ultimo archivo PI aceptado y su total.
     */
    List<Map> listaArchivoPI_Temp = new ArrayList<>();
    String nombreArchivoPI_temp = "";
    BigDecimal montoCompPagoTemp = BigDecimal.ZERO;

    /**
     * true cuando Guardar confirmo el archivo de ese tipo; la casilla 171 los vuelve a false al
     * aceptar.
     */
    boolean confirmaArchivoP = false;
    boolean confirmaArchivoPI = false;
    /**
     * Archivos aceptados desde que se abrio el dialogo: Guardar los confirma, cerrar los descarta.
     */
    private boolean archivoPAceptado = false;
    private boolean archivoPIAceptado = false;

    /**
     * Every file name must carry the RUC of the user, read once when the controller is created.
     */
    String RUC_USUARIO = VariablesGlobales.getDatosUsuario().getRUC();

    /**
     * Reset to true at each selection; the validators only ever set them to false, and
     * seleccionarArchivo stops at the first false.
     */
    boolean nombreArchivoCorrecto = true;
    boolean estructuraDeFilasCorrectas = true;

    /**
     * Counts saved at the last Guardar. Closing puts them back in the labels, so a load that was
     * not saved does not change the counts shown later.
     */
    private String cacheElementosAceptados;
    private String cacheElementosRechazados;

    /**
     * Casilla 510: filas del ultimo archivo P aceptado ("0" sin archivo).
     */
    public String getCasilla_510() {
        // Counts rows rather than distinct vouchers: a P file listing one perception against three
        // payment vouchers gives "3".
        return String.valueOf(listaArchivoP_Temp != null ? listaArchivoP_Temp.size() : 0);
    }

    /**
     * Casilla 511: filas del ultimo archivo PI aceptado ("0" sin archivo).
     */
    public String getCasilla_511() {
        return String.valueOf(listaArchivoPI_Temp != null ? listaArchivoPI_Temp.size() : 0);
    }

    /**
     * Fills every visible text from the resource bundle; it needs the injected labels and buttons,
     * so it runs at the end of initialize.
     */
    private void iniciarTextos() {
        lblTextoInformacion.setText(AppScreen.getTextoBundle("MENSAJE_SR_CONTRIBUYENTE") + ", ");
        lblTextoInformacion_1.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_1"));
        lblTextoInformacion_2.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_2"));
        lblTextoInformacion_3.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_3"));
        lblTextoInformacion_4.setText(AppScreen.getTextoBundle("MENSAJE_ASISTENTE_685_TEXTO_INFORMACION_4"));
        btnExaminar.setText(AppScreen.getTextoBundle("MENSAJE_TEXTO_EXAMINAR"));
        btnGuardarPercepciones.setText(AppScreen.getTextoBundle("MENSAJE_GUARDAR"));
        btnCancelar.setText(AppScreen.getTextoBundle("MENSAJE_CANCELAR"));
    }

    @Override
    public void initialize(URL url, ResourceBundle rb) {
        // Save stays disabled until a file loads with zero rejected rows.
        btnGuardarPercepciones.setDisable(true);
        filaColumn.setCellValueFactory(cellData -> cellData.getValue().filaProperty());
        detalleColumn.setCellValueFactory(cellData -> cellData.getValue().detalleProperty());
        // Both widths are bound to the table width, so they follow resizing; with factors 0.1 and
        // 1.4 the pair spans 1.5 times the table width.
        filaColumn.prefWidthProperty().bind(percepcionesTable.widthProperty().multiply(0.1));
        detalleColumn.prefWidthProperty().bind(percepcionesTable.widthProperty().multiply(1.4));
        filaColumn.setResizable(false);
        detalleColumn.setResizable(false);
        percepcionesTable.setItems(percepcionesData);
        iniciarTextos();
    }

    @FXML
    public void seleccionarArchivoController() {
        seleccionarArchivo();
    }

    /**
     * Cancelling the chooser returns before any state changes. Otherwise the checks run in order
     * and the method returns at the first failure: name length, then validarNombreArchivo, then
     * row structure, then the field checks that decide acceptance.
     */
    public void seleccionarArchivo() {
        FileChooser fileChooser = new FileChooser();
        fileChooser.getExtensionFilters().add(new FileChooser.ExtensionFilter("Archivos txt(*.txt)", "*.txt"));
        AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooser);
        File selectedFile = fileChooser.showOpenDialog(AppScreen.FUNCIONES_GENERALES.CONS_INTEGRADOR_PRINCIPAL.getEscenario_principal());
        if (selectedFile == null) {
            return;
        }
        // Stored before any validation, so the path is kept even when the file is rejected.
        AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = selectedFile.getAbsolutePath();
        nombreArchivoCorrecto = true;
        estructuraDeFilasCorrectas = true;
        // 4-char prefix + 11-digit RUC + YYYYMM + "P.txt" (26 characters) or "PI.txt" (27).
        int longitud = selectedFile.getName().length();
        if (longitud != 26 && longitud != 27) {
            mensajeError(AppScreen.getTextoBundle("MENSAJE_NOMBRE_ARCHIVO_INCORRECTO"));
            return;
        }
        // Index 21 is where the suffix starts (4 + 11 + 6), so a 26-character name leaves a
        // 5-character suffix and a 27-character name a 6-character one.
        validarNombreArchivo(selectedFile.getName(), selectedFile.getName().substring(21));
        if (!nombreArchivoCorrecto) {
            return;
        }
        ruta = selectedFile.getAbsolutePath();
        nombreArchivo = selectedFile.getName();
        // Must be set before leerArchivo_ValidarEstructura, which picks 10 or 6 fields from it
        // through esArchivoP.
        identificador = nombreArchivo.substring(21);
        rucDeclarante = nombreArchivo.substring(4, 15);
        // For a name made of 0621, an 11-digit RUC, 202403 and P.txt, the year is 2024 and the
        // month 3.
        anioPeriodoDeclarado = Integer.parseInt(nombreArchivo.substring(15, 19));
        mesPeriodoDeclarado = Integer.parseInt(nombreArchivo.substring(19, 21));
        txtRutaArchivo.setText(ruta);
        // Disabled again so an earlier accepted file cannot leave Guardar enabled while this one
        // is checked.
        btnGuardarPercepciones.setDisable(true);
        leerArchivo_ValidarEstructura(ruta);
        // A structure failure ends here: rows are not parsed, so the table lists only structure
        // messages and the labels keep the counts leerArchivo_ValidarEstructura set.
        if (estructuraDeFilasCorrectas) {
            leerArchivo(ruta);
            llenarTabla_DetalleErrores();
            mostrarRegistrosCargados_Rechazados();
            // The label was just set by mostrarRegistrosCargados_Rechazados, and "0" means no row
            // has any message.
            if (Integer.parseInt(lblRegistRechazados.getText()) < 1) {
                obtenerSumatoriaMontosFromArchivo();
                btnGuardarPercepciones.setDisable(false);
                // The _Temp fields keep the last accepted file of each type; a later rejected
                // file does not replace them.
                if (esArchivoP()) {
                    nombreArchivoP_Temp = nombreArchivo;
                    // A copy is taken because leerArchivo clears listaArchivo on the next load,
                    // which would otherwise empty the accepted rows.
                    listaArchivoP_Temp = new ArrayList<>(listaArchivo);
                    montoCompPercepcionTemp = montoCompPercepcion;
                    archivoPAceptado = true;
                } else {
                    nombreArchivoPI_temp = nombreArchivo;
                    listaArchivoPI_Temp = new ArrayList<>(listaArchivo);
                    montoCompPagoTemp = montoCompPago;
                    archivoPIAceptado = true;
                }
            }
        }
    }

    /**
     * Any identifier other than P is read as PI; validarNombreArchivo lets through only those two.
     */
    private boolean esArchivoP() {
        return IDENTIFICADOR_P.equalsIgnoreCase(identificador);
    }

    /**
     * Exporta en un zip los archivos P y PI aceptados, cada uno con su nombre original.
     */
    @FXML
    public void descargarArchivo() {
        // Nothing is exported while the label shows rejected rows; after closing, the label holds
        // the counts restored from the last Guardar.
        if (!"0".equals(lblRegistRechazados.getText())) {
            return;
        }
        List<File> archivos = new ArrayList<>();
        String nombreBase = null;
        try {
            // A fresh temporary folder lets each file keep its original name. deleteOnExit runs in
            // reverse order of registration, so the folder, registered before its files, is
            // deleted after them, when it is already empty.
            File carpeta = Files.createTempDirectory("percepciones").toFile();
            carpeta.deleteOnExit();
            // The length test guarantees that substring(0, 21), the 0621 + RUC + YYYYMM base
            // shared by the zip name, can be taken.
            if (listaArchivoP_Temp != null && !listaArchivoP_Temp.isEmpty() && nombreArchivoP_Temp != null && nombreArchivoP_Temp.length() > 21) {
                archivos.add(escribirArchivo(listaArchivoP_Temp, new File(carpeta, nombreArchivoP_Temp)));
                nombreBase = nombreArchivoP_Temp.substring(0, 21);
            }
            if (listaArchivoPI_Temp != null && !listaArchivoPI_Temp.isEmpty() && nombreArchivoPI_temp != null && nombreArchivoPI_temp.length() > 21) {
                archivos.add(escribirArchivo(listaArchivoPI_Temp, new File(carpeta, nombreArchivoPI_temp)));
                // When both files exist, the base taken from the P name is kept.
                nombreBase = nombreBase != null ? nombreBase : nombreArchivoPI_temp.substring(0, 21);
            }
            if (archivos.isEmpty()) {
                return;
            }
            FileChooser fileChooser = new FileChooser();
            AppScreen.FUNCIONES_GENERALES.cargarPathChooser(fileChooser);
            // e.g. 0621 + RUC + YYYYMM + "P.zip"
            fileChooser.setInitialFileName(nombreBase + "P.zip");
            File file = fileChooser.showSaveDialog(AppScreen.getEscenerioPrincipal());
            if (file != null) {
                AppScreen.FUNCIONES_GENERALES.URL_CACHE_CHOOSER = file.getAbsolutePath();
                EmpaquetadorZip.packZip(file, archivos);
            }
        } catch (IOException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            mensajeError(e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString());
        }
    }

    /**
     * Writes each row's stored "fila" text, already trimmed when read, with the platform line
     * separator and the default charset, replacing any existing file of that name.
     */
    private File escribirArchivo(List<Map> filas, File archivo) throws IOException {
        archivo.deleteOnExit();
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(archivo))) {
            for (Map fila : filas) {
                bw.write(fila.get("fila").toString());
                bw.newLine();
            }
        }
        return archivo;
    }

    /**
     * Cuenta las filas completas: 10 campos (P) o 6 (PI), ninguno vacio, terminadas en "|" y sin "|"
     * al inicio. Reading stops at the first blank line, here and in leerArchivo.
     */
    public void leerArchivo_ValidarEstructura(String archivo) {
        // Clears the messages of any earlier file so the table shows only this one.
        elimnarFilasTabla();
        int camposPorFila = esArchivoP() ? 10 : 6;
        try (BufferedReader b = new BufferedReader(new FileReader(archivo))) {
            String cadena;
            int estructurasIncompletas = 0;
            int estructurasCompletas = 0;
            int filaArchivo = 1;
            List<Integer> filasError = new ArrayList<>();
            List<Integer> filaSinPaloteFinal = new ArrayList<>();
            // Because the line is trimmed before the blank test, a line of spaces also ends
            // reading, and rows after it are neither counted nor loaded.
            while ((cadena = b.readLine()) != null && !cadena.trim().equals("")) {
                cadena = cadena.trim();
                boolean sinPalote = !cadena.endsWith("|");
                boolean conPalote = cadena.startsWith("|");
                // StringTokenizer skips empty fields, so "a||b|" gives 2 tokens but 3 pipes.
                // Requiring both counts to equal camposPorFila, plus a final pipe and no leading
                // one, rejects empty and extra fields. For PI, "a|b|c|d|e|f|" has 6 tokens and 6
                // pipes and passes.
                int numeroCampos = new StringTokenizer(cadena, "|").countTokens();
                if (numeroCampos == camposPorFila && contarCharacter(cadena, '|') == camposPorFila && !sinPalote && !conPalote) {
                    estructurasCompletas++;
                } else {
                    // A row without the final pipe gets only that message, even when its field
                    // count is also wrong.
                    if (sinPalote) {
                        filaSinPaloteFinal.add(filaArchivo);
                    } else {
                        filasError.add(filaArchivo);
                    }
                    estructurasIncompletas++;
                }
                filaArchivo++;
            }
            // Messages are grouped by kind rather than by row: all structure errors first, then
            // all rows missing the final pipe.
            for (Integer fila : filasError) {
                agregarError(fila, "MENSAJE_ERROR_ESTRUCTURA_ARCHIVO");
            }
            for (Integer fila : filaSinPaloteFinal) {
                agregarError(fila, "MENSAJE_ERROR_ARCHIVO_SIN_PALOTE_FINAL");
            }
            // These counts are final for a badly structured file, because seleccionarArchivo stops
            // there; otherwise mostrarRegistrosCargados_Rechazados replaces them.
            lblRegistCargados.setText(String.valueOf(estructurasCompletas));
            lblRegistRechazados.setText(String.valueOf(estructurasIncompletas));
            if (estructurasIncompletas > 0) {
                estructuraDeFilasCorrectas = false;
            }
        } catch (IOException e) {
            // A read error blocks loading without adding a table message.
            estructuraDeFilasCorrectas = false;
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Expects leerArchivo_ValidarEstructura to have accepted every line.
     */
    public void leerArchivo(String archivo) {
        listaMap.clear();
        listaArchivo.clear();
        try (BufferedReader b = new BufferedReader(new FileReader(archivo))) {
            String cadena;
            while ((cadena = b.readLine()) != null && !cadena.trim().equals("")) {
                cadena = cadena.trim();
                // Each row is stored twice at the same index: its trimmed raw text for export and
                // its named fields for validation.
                Map filaMap = new HashMap();
                filaMap.put("fila", cadena);
                listaArchivo.add(filaMap);
                StringTokenizer tokens = new StringTokenizer(cadena, "|");
                Map map = new HashMap();
                // Tokens are read in file order, and the first is the agent RUC for both file
                // types.
                map.put("ruc", tokens.nextToken());
                if (esArchivoP()) {
                    map.put("serieComprobantePercepcion", tokens.nextToken());
                    map.put("numeroComprobantePercepcion", tokens.nextToken());
                    map.put("fechEmiComprobantePercepcion", tokens.nextToken());
                    map.put("montoComprobantePercepcion", tokens.nextToken());
                    map.put("tipoComprobantePago", tokens.nextToken());
                    map.put("serieComprobantePago", tokens.nextToken());
                    map.put("numeroComprobantePago", tokens.nextToken());
                    map.put("fechEmiComprobantePago", tokens.nextToken());
                    map.put("valorTotalComprobantePago", tokens.nextToken());
                } else {
                    map.put("tipoComprobantePago", tokens.nextToken());
                    map.put("serieComprobantePago", tokens.nextToken());
                    map.put("numeroComprobantePago", tokens.nextToken());
                    map.put("fechEmiComprobantePago", tokens.nextToken());
                    map.put("montoComprobantePago", tokens.nextToken());
                }
                listaMap.add(map);
            }
        } catch (IOException e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * P: a perception amount counts once per perception voucher (RUC + serie + number), as rows
     * repeat it to list several payment vouchers. PI: every row is its own voucher.
     */
    private void obtenerSumatoriaMontosFromArchivo() {
        if (esArchivoP()) {
            montoCompPercepcion = BigDecimal.ZERO;
            Set<String> unicos = new HashSet<>();
            for (Map m : listaMap) {
                // The serie and number are normalized, so rows with R|0001|5 and R|1|005 share the
                // key R|1|5, and their 10.00 is added once.
                String llave = m.get("ruc") + "|" + normalizar(m.get("serieComprobantePercepcion").toString()) + "|"
                        + normalizar(m.get("numeroComprobantePercepcion").toString());
                if (unicos.add(llave)) {
                    // BigDecimal addition is exact and keeps the larger scale: 10.5 plus 2.25
                    // gives 12.75.
                    montoCompPercepcion = montoCompPercepcion.add(new BigDecimal(m.get("montoComprobantePercepcion").toString()));
                }
            }
        } else {
            montoCompPago = BigDecimal.ZERO;
            for (Map m : listaMap) {
                montoCompPago = montoCompPago.add(new BigDecimal(m.get("montoComprobantePago").toString()));
            }
        }
    }

    @FXML
    public void closeOpenDialog2() {
        closePopDialogoPrincipal2();
    }

    /**
     * Files accepted but not saved stay pending: the casilla 171 restores them from its bean.
     */
    public void closePopDialogoPrincipal2() {
        // Restores the counts saved at the last Guardar, hiding those of any load since then.
        cargarCache(cacheElementosAceptados, cacheElementosRechazados);
        // Reset so that a later Guardar confirms only files accepted after the dialog is next
        // used.
        archivoPAceptado = false;
        archivoPIAceptado = false;
        ControladorFormulario controller = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        controller.closePopDialog2();
    }

    /**
     * The name must be 0621 + the user's RUC + the form's period (YYYYMM) + "P.txt" or "PI.txt".
     */
    void validarNombreArchivo(String nombre, String identificador) {
        ControladorFormulario cf = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        // Case is ignored only for the suffix; the prefix, RUC and period must match exactly. This
        // runs only after the 26 or 27 length check, so the substrings always exist.
        nombreArchivoCorrecto = (IDENTIFICADOR_P.equalsIgnoreCase(identificador) || IDENTIFICADOR_PI.equalsIgnoreCase(identificador))
                && nombre.startsWith("0621")
                && RUC_USUARIO.equals(nombre.substring(4, 15))
                && nombre.substring(15, 21).equals(cf.getFechaPeriodo_YYYYMM());
        if (!nombreArchivoCorrecto) {
            mensajeError(AppScreen.getTextoBundle("MENSAJE_NOMBRE_ARCHIVO_INCORRECTO"));
        }
    }

    private void llenarTabla_DetalleErrores() {
        try {
            elimnarFilasTabla();
            int index = 1;
            // LinkedHashSet records each row once, even when it repeats several times, and keeps
            // rows in first-seen order.
            Set<Integer> duplicados = new LinkedHashSet<>();
            Set<Integer> fechaMontoDiferente = new LinkedHashSet<>();
            List<String> lineas = new ArrayList<>();
            Map<String, String> percepciones = new HashMap<>();
            for (Map m : listaMap) {
                if (esArchivoP()) {
                    validarFilaP(index, m);
                    // A perception voucher may cover several payment vouchers, but always with the
                    // same date and amount.
                    String llave = m.get("ruc") + "|" + normalizar(m.get("serieComprobantePercepcion").toString()) + "|"
                            + normalizar(m.get("numeroComprobantePercepcion").toString());
                    String fechaMonto = m.get("fechEmiComprobantePercepcion") + "|" + m.get("montoComprobantePercepcion");
                    // The first occurrence of a key stays as the reference and only later rows are
                    // marked. With key X first seen as 01/03/2024|10.00, a later 01/03/2024|12.00
                    // row is flagged.
                    if (percepciones.containsKey(llave) && !percepciones.get(llave).equals(fechaMonto)) {
                        fechaMontoDiferente.add(index);
                    }
                    percepciones.putIfAbsent(llave, fechaMonto);
                } else {
                    validarFilaPI(index, m);
                }
                // Same row as an earlier one, numbers compared without leading zeros.
                String linea = m.get("ruc") + "|" + normalizar(m.get("tipoComprobantePago").toString()) + "|"
                        + normalizar(m.get("serieComprobantePago").toString()) + "|"
                        + normalizar(m.get("numeroComprobantePago").toString())
                        + (esArchivoP() ? "|" + normalizar(m.get("serieComprobantePercepcion").toString()) + "|"
                                + normalizar(m.get("numeroComprobantePercepcion").toString()) : "");
                if (lineas.contains(linea)) {
                    duplicados.add(index);
                }
                lineas.add(linea);
                index++;
            }
            // Duplicates are added before date or amount conflicts, each group in row order, after
            // all the per-row field messages.
            for (Integer fila : duplicados) {
                agregarError(fila, "MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO");
            }
            for (Integer fila : fechaMontoDiferente) {
                agregarError(fila, "MENSAJE_ERROR_DUPLICADO_COMPROBANTE_PAGO_MONTO_O_FECHA_DIFERENTE_PERCEPCION");
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Every check runs even after one fails, adding one message per failed rule, so a single row
     * can collect several messages.
     */
    private void validarFilaP(int index, Map m) {
        String ruc = m.get("ruc").toString();
        String serie = m.get("serieComprobantePercepcion").toString();
        String numero = m.get("numeroComprobantePercepcion").toString();
        String fecha = m.get("fechEmiComprobantePercepcion").toString();
        String monto = m.get("montoComprobantePercepcion").toString();
        validarRucAgente(index, ruc);
        LocalDate fechaPercepcion = leerFecha(fecha);
        // The serie and period checks need the date, so they run only when it parses; an
        // unparsable date gives a single date message.
        if (fechaPercepcion == null) {
            agregarError(index, "MENSAJE_ERROR_FECHA_EMISION_PERCEPCION_INVALIDA");
        } else {
            if (!validarSerieCompPercepcion(serie, fechaPercepcion)) {
                agregarError(index, "MENSAJE_ERROR_SERIE_PERCEPCION_INVALIDA");
            }
            if (fechaPercepcion.isAfter(getFechaSistema())) {
                agregarError(index, "MENSAJE_ERROR_FECHA_PERCEPCION_MAYOR_FECHA_SISTEMA");
            }
            if (!validarMesNoPosteriorAlPeriodo(fechaPercepcion)) {
                agregarError(index, "MENSAJE_ERROR_MES_PERCEPCION_MAYOR_PERIODO");
            }
        }
        // What counts as a number is decided by Util.esNumero; the perception number also has an
        // 8-character limit.
        if (!(Util.esNumero(numero) && numero.length() <= 8)) {
            agregarError(index, "MENSAJE_ERROR_NUMERO_PERCEPCION_INVALIDA");
        }
        // Format first: the value check would fail to parse "1,234.50".
        if (!monto.matches(PATRON_MONTO)) {
            agregarError(index, "MENSAJE_ERROR_CARACTERES_PERCEPCION_INVALIDO");
        } else if (new BigDecimal(monto).compareTo(new BigDecimal("0.01")) < 0) {
            agregarError(index, "MENSAJE_ERROR_IMPORTE_PERCEPCION_INVALIDO");
        }
        validarComprobantePago(index, ruc, m.get("tipoComprobantePago").toString(), m.get("serieComprobantePago").toString(),
                m.get("numeroComprobantePago").toString(), m.get("fechEmiComprobantePago").toString(),
                m.get("valorTotalComprobantePago").toString(), Arrays.asList("01", "07", "08", "12", "99"));
    }

    private void validarFilaPI(int index, Map m) {
        String ruc = m.get("ruc").toString();
        validarRucAgente(index, ruc);
        validarComprobantePago(index, ruc, m.get("tipoComprobantePago").toString(), m.get("serieComprobantePago").toString(),
                m.get("numeroComprobantePago").toString(), m.get("fechEmiComprobantePago").toString(),
                m.get("montoComprobantePago").toString(), Arrays.asList("01", "07", "08", "12", "55", "99"));
    }

    private void validarRucAgente(int index, String ruc) {
        // Exactly 11 digits starting with 10 or 20.
        if (!ruc.matches("^[12]0[0-9]{9}$")) {
            agregarError(index, "MENSAJE_ERROR_RUC_INVALIDO");
        }
        // The agent cannot be the declarant, whose RUC is taken from the file name.
        if (ruc.equals(rucDeclarante)) {
            agregarError(index, "MENSAJE_ERROR_RUC_IGUAL");
        }
    }

    /**
     * Payment voucher fields, shared by both files. Type 55 (DUA) belongs only to SUNAT as agent,
     * and SUNAT as agent only issues 07, 08 and 55.
     */
    private void validarComprobantePago(int index, String ruc, String tipo, String serie, String numero, String fecha,
            String monto, List<String> tiposValidos) {
        // The allowed list comes from the caller, so in a P file a type 55 row gets this message
        // and can also get the one below.
        if (!tiposValidos.contains(tipo)) {
            agregarError(index, "MENSAJE_ERROR_NO_EXISTE_TIPO_DOCUMENTO");
        }
        // With RUC_SUNAT as agent, type 01 fails; with any other agent, type 55 fails.
        if (("55".equals(tipo) && !RUC_SUNAT.equals(ruc))
                || (RUC_SUNAT.equals(ruc) && !Arrays.asList("07", "08", "55").contains(tipo))) {
            agregarError(index, "MENSAJE_ERROR_TIPO_DOCUMENTO_COMPROBANTE_PAGO_INVALIDO");
        }
        // Exactly four letters or digits for every payment type, unlike the date-dependent
        // perception series.
        if (!serie.matches("[a-zA-Z0-9]{4}")) {
            agregarError(index, "MENSAJE_ERROR_SERIE_INVALIDA");
        }
        // Type 99 allows up to 15 digits, the others up to 8.
        if (!(Util.esNumero(numero) && numero.length() <= ("99".equals(tipo) ? 15 : 8))) {
            agregarError(index, "MENSAJE_ERROR_NUMERO_COMPROBANTE_PAGO_INVALIDO");
        }
        LocalDate fechaPago = leerFecha(fecha);
        if (fechaPago == null) {
            agregarError(index, "MENSAJE_ERROR_FECHA_EMISION_COMPROBANTE_PAGO_INVALIDO");
        } else {
            // The date checks run only when the date parses, so an invalid date gives just one
            // message.
            if (fechaPago.isBefore(FECHA_MINIMA_COMPROBANTE_PAGO)) {
                agregarError(index, "MENSAJE_ERROR_FECHA_RETENCION_MENOR_01012005");
            }
            if (fechaPago.isAfter(getFechaSistema())) {
                agregarError(index, "MENSAJE_ERROR_FECHA_COMPROBANTE_PAGO_MAYOR_SISTEMA");
            }
            if (!validarMesNoPosteriorAlPeriodo(fechaPago)) {
                agregarError(index, "MENSAJE_ERROR_FECHA_EMISION_COMPROBANTE_PAGO_MAYOR_PERIODO");
            }
        }
        // Same format and minimum as the perception amount: a value must match PATRON_MONTO before
        // it is parsed, and 0 is rejected.
        if (!monto.matches(PATRON_MONTO)) {
            agregarError(index, "MENSAJE_ERROR_CARACTERES_COMPROBANTE_PAGO_INVALIDO");
        } else if (new BigDecimal(monto).compareTo(new BigDecimal("0.01")) < 0) {
            agregarError(index, "MENSAJE_ERROR_IMPORTE_COMPROBANTE_PAGO_INVALIDO");
        }
    }

    /**
     * Four digits; from 19/07/2010 also "E" + 3 digits; from 01/12/2012 also "F" or "P" + 3
     * alphanumerics (electronic series).
     */
    private boolean validarSerieCompPercepcion(String serie, LocalDate fecha) {
        // Order matters. An F or P series dated before 01/12/2012, or an E series dated before
        // 19/07/2010, falls through to the four-digit rule and fails. For example, "E001" dated
        // 18/07/2010 returns false, and dated 19/07/2010 returns true.
        if (!fecha.isBefore(LocalDate.of(2012, 12, 1)) && (serie.startsWith("F") || serie.startsWith("P"))) {
            return serie.matches("^[FP][a-zA-Z0-9]{3}$");
        }
        if (!fecha.isBefore(LocalDate.of(2010, 7, 19)) && serie.startsWith("E")) {
            return serie.matches("^E[0-9]{3}$");
        }
        return serie.matches("^[0-9]{4}$");
    }

    /**
     * dd/MM/yyyy, a real calendar date, or null.
     */
    private LocalDate leerFecha(String fecha) {
        try {
            return LocalDate.parse(fecha, FORMATO_FECHA);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /**
     * Any day of the declared month or of an earlier month passes.
     */
    private boolean validarMesNoPosteriorAlPeriodo(LocalDate fecha) {
        // With period 2024-03, 31/03/2024 passes and 01/04/2024 fails, since only year and month
        // are compared.
        return !YearMonth.from(fecha).isAfter(YearMonth.of(anioPeriodoDeclarado, mesPeriodoDeclarado));
    }

    /**
     * The server date when available, else the local clock.
     */
    private LocalDate getFechaSistema() {
        // The server date is converted with the machine's default time zone, so near midnight the
        // day can differ from the server's own.
        return AppScreen.FUNCIONES_GENERALES.getFechaServidor() != null
                ? AppScreen.FUNCIONES_GENERALES.getFechaServidor().toInstant().atZone(ZoneId.systemDefault()).toLocalDate()
                : LocalDate.now();
    }

    /**
     * Numbers compare without leading zeros ("0001" and "1"); other text as written.
     */
    private String normalizar(String valor) {
        // BigInteger handles digit strings of any length, and "000" becomes "0". Text with letters
        // or a sign is compared as written, so "E001" stays "E001".
        return valor.matches("[0-9]+") ? new BigInteger(valor).toString() : valor;
    }

    private void agregarError(int fila, String clave) {
        // The row number is stored as text, and mostrarRegistrosCargados_Rechazados counts
        // distinct rows by comparing these strings.
        percepcionesData.add(new PercepcionesProperty(String.valueOf(fila), AppScreen.getTextoBundle(clave)));
    }

    /**
     * Keeps the counts as the ones restored on close and shows them at once; pintarCasilla_685
     * passes in the current labels.
     */
    public void setInformacionAceptadosRechazados(String aceptados, String rechazados) {
        cacheElementosAceptados = aceptados;
        cacheElementosRechazados = rechazados;
        cargarCache(aceptados, rechazados);
    }

    private void cargarCache(String aceptados, String rechazados) {
        lblRegistCargados.setText(aceptados);
        lblRegistRechazados.setText(rechazados);
    }

    /**
     * Guardar: casilla 685 = total of the accepted P file + total of the accepted PI file. A
     * nonzero total sets casilla 684 to "0" when it has content.
     */
    @FXML
    public void pintarCasilla_685() {
        try {
            // The controller is fetched and cast first, so a failed lookup is logged before any
            // flag or casilla changes.
            CDialogC171 c171Controller = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
            // The OR keeps a confirmation from an earlier Guardar even when nothing of that type
            // was accepted this time.
            confirmaArchivoP = confirmaArchivoP || archivoPAceptado;
            confirmaArchivoPI = confirmaArchivoPI || archivoPIAceptado;
            // Uses the accepted totals, so a type not reloaded this time keeps its last total. For
            // example, P 150.00 plus PI 20.5 writes 170.50.
            BigDecimal total = (montoCompPercepcionTemp != null ? montoCompPercepcionTemp : BigDecimal.ZERO)
                    .add(montoCompPagoTemp != null ? montoCompPagoTemp : BigDecimal.ZERO);
            c171Controller.getTxt_casilla_685().setText(total.toString());
            // compareTo treats 0.00 as zero, so a zero total leaves casilla 684 as it is; an empty
            // 684 also stays empty.
            if (total.compareTo(BigDecimal.ZERO) != 0 && !c171Controller.getTxt_casilla_684().getText().equals("")) {
                c171Controller.getTxt_casilla_684().setText("0");
            }
            // Saves the current counts so that closing restores these rather than older ones.
            setInformacionAceptadosRechazados(lblRegistCargados.getText(), lblRegistRechazados.getText());
            btnGuardarPercepciones.setDisable(true);
            // Closing clears archivoPAceptado and archivoPIAceptado, which were folded into the
            // confirm flags above.
            closePopDialogoPrincipal2();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    public void elimnarFilasTabla() {
        percepcionesData.clear();
    }

    /**
     * Each distinct row number with at least one message counts as rejected.
     */
    public void mostrarRegistrosCargados_Rechazados() {
        Set<String> filas = new HashSet<>();
        percepcionesData.forEach(item -> filas.add(item.getFila()));
        // For 5 rows with messages on row 2 twice and on row 4 once, this shows 3 loaded and 2
        // rejected.
        lblRegistCargados.setText(String.valueOf(listaMap.size() - filas.size()));
        lblRegistRechazados.setText(String.valueOf(filas.size()));
    }

    @FXML
    public void OcultarMensaje() {
        recursivoDesaparecer(vbMensajePercepciones);
    }

    /**
     * Heights go to zero, because setVisible alone would still reserve the space.
     */
    private void recursivoDesaparecer(Node nodo) {
        // Children are collapsed before the pane itself; a node that is not a Pane is only hidden.
        if (nodo instanceof Pane) {
            ((Pane) nodo).getChildren().forEach(n -> recursivoDesaparecer(n));
            ((Pane) nodo).setMinHeight(0.0);
            ((Pane) nodo).setPrefHeight(0.0);
            ((Pane) nodo).setMaxHeight(0.0);
        }
        nodo.setVisible(false);
    }

    public Label getLblRegistCargados() {
        return lblRegistCargados;
    }

    public Label getLblRegistRechazados() {
        return lblRegistRechazados;
    }

    /**
     * Paired with the token count in leerArchivo_ValidarEstructura to detect empty fields between
     * pipes.
     */
    private int contarCharacter(String cadena, char ca) {
        int i = 0;
        for (char c : cadena.toCharArray()) {
            if (c == ca) {
                i++;
            }
        }
        return i;
    }

    void mensajeError(String contenido) {
        AppScreen.FUNCIONES_GENERALES.mostrarMensaje(contenido, IconoMensaje.ERROR, null);
    }
}
