/*
 * Shows the line-by-line detail (casillas) of a paid tax form for one constancia, and lets the
 * user print, export or email that detail. setDataDetalle is the entry point: it stores the order
 * number, SUNAT operation number and FuncionesConstancia helper, then llenarDetalles queries
 * PAGADO forms for the period, picks the one tied to the operation number, decodes its JSON
 * content into a casilla map and writes each value into an FXML label. The print, export and email
 * actions all send numeroOrden and numeroOperacionSunat, in that order, as WSParametro values to
 * remote services. Printing and exporting go through controladorConstancia, so setDataDetalle must
 * run before any of those buttons is used.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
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
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

/**
 * Subclass of Controlador that overrides initialize and calcularPosicion; all widget fields below
 * are injected by the FXML loader before initialize runs.
 */
public class ControladorDetalle extends Controlador {
    private final static Logger LOGGER = Logger.getLogger(ControladorDetalle.class);
    /**
     * Each formNNN label is filled from the casilla key txt_casilla_NNN with the same number; the
     * other labels hold header data or button captions.
     */
    @FXML private Label lblnumorden;
    @FXML private Label lblperiodo;
    @FXML private Label lblfechapresentacion;
    @FXML private Label ruc;
    @FXML private Label razonsocial;
    @FXML private Label form100;
    @FXML private Label form101;
    @FXML private Label form102;
    @FXML private Label form103;
    @FXML private Label form160;
    @FXML private Label form161;
    @FXML private Label form162;
    @FXML private Label form163;
    @FXML private Label form106;
    @FXML private Label form127;
    @FXML private Label form105;
    @FXML private Label form109;
    @FXML private Label form112;
    @FXML private Label form131;
    @FXML private Label form107;
    @FXML private Label form108;
    @FXML private Label form110;
    @FXML private Label form111;
    @FXML private Label form113;
    @FXML private Label form114;
    @FXML private Label form115;
    @FXML private Label form116;
    @FXML private Label form117;
    @FXML private Label form119;
    @FXML private Label form120;
    @FXML private Label form172;
    @FXML private Label form301;
    @FXML private Label form380;
    @FXML private Label form315;
    @FXML private Label form169;
    @FXML private Label form312;
    @FXML private Label form182;
    @FXML private Label form340;
    @FXML private Label form341;
    @FXML private Label form122;
    @FXML private Label form173;
    @FXML private Label form178;
    @FXML private Label form140;
    @FXML private Label form184;
    @FXML private Label form145;
    @FXML private Label form171;
    @FXML private Label form168;
    @FXML private Label form164;
    @FXML private Label form179;
    @FXML private Label form176;
    @FXML private Label form165;
    @FXML private Label form347;
    @FXML private Label form681;
    @FXML private Label form682;
    @FXML private Label form683;
    @FXML private Label form185;
    @FXML private Label form187;
    @FXML private Label form188;
    @FXML private Label form344;
    @FXML private Label form343;
    @FXML private Label form342;
    @FXML private Label form352;
    @FXML private Label form351;
    @FXML private Label form304;
    @FXML private Label form303;
    @FXML private Label form326;
    @FXML private Label form302;
    @FXML private Label form353;
    @FXML private Label form327;
    @FXML private Label form305;
    @FXML private Label form306;
    @FXML private Label form319;
    @FXML private Label form317;
    @FXML private Label form328;
    @FXML private Label form324;
    /**
     * Captions for the three action buttons; their text comes from the resource bundle in
     * iniciarInterfaz rather than from the FXML.
     */
    @FXML private Label lblExportar;
    @FXML private Label lblImprimir;
    @FXML private Label lblEnviarCorreo;
    @FXML private Label formIgvJusto;
    @FXML private Label lblTituloReporte;
    @FXML private Label tipoDeclaracion;
    @FXML private Label tipoMoneda;
    
    /**
     * panelPrincipal is the root that calcularPosicion anchors and getIdAnchorPane exposes; the
     * two IGV containers are shown or hidden by the presence of casilla 391.
     */
    @FXML private AnchorPane panelPrincipal;
    @FXML private AnchorPane panelContenedorInformacion;
    @FXML private VBox vbCerrar;
    @FXML private VBox contenedorDetalle;
    @FXML private VBox contenedorIGVProrroga;
    @FXML private VBox contenedorIGVProrrogaTot;
   
    /**
     * Set by setDataDetalle; printPantalla and clickExportar call consumirServicioExportar on it,
     * so it must be assigned before those run.
     */
    private FuncionesConstancia controladorConstancia;
    /**
     * Used twice: to choose which paid form matches this constancia, and as the second parameter
     * of every print, export and email request.
     */
    private String numeroOperacionSunat;
	/**
	 * Shown in lblnumorden and sent as the first parameter of every service request.
	 */
	private String numeroOrden;
	/**
	 * Created once per controller instance from PersistenciaFactory and reused for each
	 * llenarDetalles call.
	 */
	private final IDatoFormularioDAO datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
	/**
	 * Holds the form whose content was last shown; only llenarDetalles writes it.
	 */
	private DatoFormulario resultadoBusqueda;
    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    

    /**
     * Fills every label from the stored form content. The RUC and company name shown come from the
     * logged-in user held in VariablesGlobales, and the period label comes from casilla 007 of the
     * form, not from the argument. numeroOperacionSunat and numeroOrden must already be set, which
     * setDataDetalle guarantees.
     */
    public void llenarDetalles(String periodoTributario,String strnumRuc,String strrazonsocialcontri,String titulo,String tpoDeclaracion) {
    	
        try {
            // A null title leaves the header text defined in the FXML; otherwise it is shown in
            // upper case.
            if (titulo!=null){
                lblTituloReporte.setText(titulo.toUpperCase());
            }

            // Turns a YYYYMM period into the dashed form used as query criteria, for example
            // "202403" becomes "2024-03". A null or shorter-than-four-character value throws here
            // and ends in the catch block.
            periodoTributario = periodoTributario.substring(0, 4)+"-"+periodoTributario.substring(4);
           	// Used only as the criteria object for the query: state PAGADO and the dashed period.
           	DatoFormulario df = new DatoFormulario(0);
           	df.setInd_estado(EstadoDatoFormulario.PAGADO);
           	df.setPer_tributario(periodoTributario);
           	// Of the PAGADO forms in that period, the one sent in this constancia's operation is
           	// used; without it, the first of the descending query. If nothing matches, get(0)
           	// throws, the catch below logs the error, and every label stays as it was.
           	List<DatoFormulario> pagados = datoFormularioDAO.extraerPorEstadosPeridoOrderDesc(df);
           	// Each candidate's arc_contenido is parsed as a raw JSON map and its operation-number
           	// entry compared with Objects.equals. Under Map.class, Gson turns a JSON number into a
           	// Double, so only an entry stored as a JSON string can equal the String field. The
           	// orElse argument is evaluated eagerly, so an empty result list throws even before the
           	// filter is consulted.
           	resultadoBusqueda = pagados.stream().filter(d -> Objects.equals(numeroOperacionSunat, Constantes.MANEJADOR_JSON.fromJson(d.getArc_contenido(), Map.class)
           			.get(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT))).findFirst().orElse(pagados.get(0));
   			// The TypeToken makes Gson build a Map<String,String>, so each casilla value reaches
   			// the formatters as text, keyed as txt_casilla_NNN.
   			Map<String,String> listaCasillas = Constantes.MANEJADOR_JSON.fromJson(resultadoBusqueda.getArc_contenido(), new TypeToken<Map<String,String>>(){}.getType());

        	this.lblperiodo.setText(listaCasillas.get("txt_casilla_007"));

        	// The presentation date shown is the form's last-update timestamp, formatted by the
        	// DDMMYYYY_SLASH converter.
        	this.lblfechapresentacion.setText(FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(resultadoBusqueda.getFec_actualizacion() ));
            this.ruc.setText(VariablesGlobales.getDatosUsuario().getRUC());
            this.razonsocial.setText(VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto());
            lblnumorden.setText(numeroOrden);
            // The code passed here comes from the constancia's rectificatoria field (see
            // setDataDetalle) and is mapped to a display value by TipoDeclaracion.
            tipoDeclaracion.setText(TipoDeclaracion.toTipoDeclaracion(tpoDeclaracion).toString());
            // The currency is read from casilla 886, and get() is called on the lookup result. An
            // exception here, or in any later line, skips every remaining label update, so the
            // labels above show new values while those below keep their previous text.
            tipoMoneda.setText(Monedas.toMoneda(listaCasillas.get("txt_casilla_886")).get().getNombreLargo());

            // Each amount is first formatted to two decimals, and that string is then given
            // thousands grouping; every following line applies the same two steps to its own
            // casilla.
            this.form100.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_100"), 2)));
            this.form101.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_101"), 2)));
            this.form102.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_102"), 2)));
            this.form103.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_103"), 2)));
            this.form160.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_160"), 2)));
            this.form161.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_161"), 2)));
            this.form162.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_162"), 2)));
            this.form163.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_163"), 2)));
            this.form106.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_106"), 2)));
            this.form127.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_127"), 2)));
            this.form105.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_105"), 2)));
            this.form109.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_109"), 2)));
            this.form112.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_112"), 2)));
            this.form131.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_131"), 2)));
            this.form107.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_107"), 2)));
            this.form108.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_108"), 2)));
            this.form110.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_110"), 2)));
            this.form111.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_111"), 2)));
            this.form113.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_113"), 2)));
            this.form114.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_114"), 2)));
            this.form115.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_115"), 2)));
            this.form116.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_116"), 2)));
            this.form117.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_117"), 2)));
            this.form119.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_119"), 2)));
            this.form120.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_120"), 2)));
            this.form122.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_122"), 2)));
            this.form178.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_178"), 2)));
            this.form172.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_172"), 2)));
            this.form169.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_169"), 2)));
            this.form173.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_173"), 2)));
            this.form340.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_340"), 2)));
            this.form341.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_341"), 2)));
            this.form182.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_182"), 2)));
            this.form301.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_301"), 2)));
            this.form380.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_380"), 2)));
            this.form315.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_315"), 2)));
            this.form312.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_312"), 2)));
            this.form140.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_140"), 2)));
            this.form145.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_145"), 2)));
            this.form184.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_184"), 2)));
            this.form171.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_171"), 2)));
            this.form168.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_168"), 2)));
            this.form164.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_164"), 2)));
            this.form179.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_179"), 2)));
            this.form176.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_176"), 2)));
            this.form165.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_165"), 2)));
            this.form347.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_347"), 2)));
            this.form681.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_681"), 2)));
            this.form682.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_682"), 2)));
            this.form683.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_683"), 2)));
            this.form185.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_185"), 2)));
            this.form187.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_187"), 2)));
            this.form188.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_188"), 2)));
            this.form344.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_344"), 2)));
            this.form343.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_343"), 2)));
            this.form342.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_342"), 2)));
            this.form352.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_352"), 2)));
            this.form351.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_351"), 2)));
            this.form353.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_353"), 2)));
            this.form302.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_302"), 2)));
            this.form303.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_303"), 2)));
            this.form304.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_304"), 2)));
            this.form326.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_326"), 2)));
            this.form327.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_327"), 2)));
            this.form305.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_305"), 2)));
            this.form328.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_328"), 2)));
            this.form306.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_306"), 2)));
            this.form317.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_317"), 2)));
            this.form319.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_319"), 2)));
            this.form324.setText(Util.formatearMiles(Util.formatearDecimales(listaCasillas.get("txt_casilla_324"), 2)));
            
            // Los contenedores de IGV solo se muestran si la casilla 391 trae valor
            String igvJusto = listaCasillas.get("txt_casilla_391");
            // ver is true only for a non-null, non-empty value, so an empty string hides the
            // containers even though the switch below still turns it into "NO".
            boolean ver = null != igvJusto && !igvJusto.isEmpty();
            // A missing casilla shows as empty text and skips the switch, which would throw on a
            // null String.
            if(null == igvJusto) igvJusto = "";
            else {
                // "1" maps to "SI"; "2" and any other value, including the empty string, map to
                // "NO".
                switch (igvJusto) {
                    case "1": igvJusto = "SI";
                    	break;
                    case "2":
                    default:
                        igvJusto = "NO";
                    	break;
                }
            }
            // Both IGV containers share the same visibility, driven only by ver.
            contenedorIGVProrroga.setVisible(ver);
            contenedorIGVProrrogaTot.setVisible(ver);
            formIgvJusto.setText(igvJusto);

        } 
        catch (Exception e) {
            // The error is logged with its stack trace and shown to the user as a dialog; it is
            // not rethrown, so setDataDetalle returns normally even when nothing was found.
            LOGGER.error("no se encontraron datos al cargar detalle de contancia.:"+Util.getStackTraceFromException(e));
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(
            		"No se encontraron datos para mostrar el detalle de la constancia.",
            		IconoMensaje.ERROR,
            		null);
        }
    }

    /**
     * Reads the three captions by key from the shared FuncionesAuxilares bundle; it needs the
     * injected labels, so it is only safe once FXML injection is complete.
     */
    public void iniciarInterfaz(){
    	lblExportar.setText(funcionesAuxilares.getTextoBundle("TEXTO_GUARDAR"));
        lblImprimir.setText(funcionesAuxilares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
        lblEnviarCorreo.setText(funcionesAuxilares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
    }
    
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        iniciarInterfaz();
    }
    
    /**
     * Stores the three identifiers before calling llenarDetalles, because llenarDetalles reads
     * numeroOperacionSunat and numeroOrden from the fields. The constancia must be non-null, since
     * its rectificatoria value is read here and becomes the declaration type passed on.
     */
    public void setDataDetalle(String paramPeriodo, String paramNumRuc, String paramRazonSocial, 
    						String paramNumeroOperacionSunat, String paramNumeroOrden, 
    						FuncionesConstancia paramControladorConstancia,
    						String paramTitulo, WSConstanciaBean constancia) throws Exception {
    	
        // Logged only when the application runs with its debug flag set.
        if (IntegradorDesktopApp.isDebug){
            LOGGER.debug("Iniciar el detalle de DJ");
        }
        this.controladorConstancia = paramControladorConstancia;
        this.numeroOperacionSunat = paramNumeroOperacionSunat;
        this.numeroOrden = paramNumeroOrden;
        String tipoDeclaracion = constancia.getRectificatoria();
        llenarDetalles(paramPeriodo, paramNumRuc, paramRazonSocial, paramTitulo, tipoDeclaracion);
    }

    /**
     * FXML click handler for the print button; it only logs and delegates.
     */
    @FXML
    public void printPantallaController() {
        LOGGER.info("Iniciar Imprimir Detalle DJ");
	    printPantalla();
    }

    /**
     * Shows the loading indicator on the calling thread first, then asks the export service for
     * the casillas report and prints it inside hiloEjecutar. It uses the same report key, service
     * and parameter order as clickExportar.
     */
    private void printPantalla() {
	    FuncionesAuxilares.INSTANCIA.iniciarCargando(
	    		MensajeInformacion.MENSAJE_IMPRESION_CARGANDO.getDescripcion(),
	    		FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
	    
	    FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
	    	try {
	    		File arc;
            	
            	arc = controladorConstancia.consumirServicioExportar(
	    						ClavesReportes.CASILLAS,
	    						ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_CASILLAS,
	    						new WSParametro(numeroOrden),
	    				    	new WSParametro(numeroOperacionSunat));

                // A null file is turned into an exception so that it follows the same
                // cancel-and-report path as a failed service call.
                if (arc == null) {
                    throw new Exception("FALLIDO");
                }
                // When imprimirImagen returns true the loading indicator ends with the finished
                // state; when it returns false the print is cancelled without an error message.
                if ( funcionesAuxilares.imprimirImagen(arc)) {
                     FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
                } else {
                     FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
                }
    
	        } catch (Exception e) {
	            LOGGER.error( Util.getStackTraceFromException( e));
	            // The pending print is cancelled before the error dialog is shown, so the loading
	            // indicator does not stay open behind the message.
	            FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
	            FuncionesAuxilares.INSTANCIA.mostrarMensaje(
	            		MensajeInformacion.MENSAJE_IMPRESION_ERROR.getDescripcion(),
	            		IconoMensaje.ERROR,
	            		null);
	        }
	        // The task lambda must return a value, so it returns null; the outcome is reported
	        // only through the indicator and dialogs.
	        return null;
	    });
	    
    }
    
    /**
     * Anchors panelPrincipal 5 pixels from each edge of its parent AnchorPane, so the panel
     * stretches with the window; any failure is only logged.
     */
    @Override
    public void calcularPosicion() {
        try {
            AnchorPane.setBottomAnchor(panelPrincipal,5.0);
            AnchorPane.setTopAnchor(panelPrincipal, 5.0);
            AnchorPane.setLeftAnchor(panelPrincipal, 5.0);
            AnchorPane.setRightAnchor(panelPrincipal, 5.0);
        } catch (Exception e) {
            LOGGER.error( Util.getStackTraceFromException( e));
        }
    }

    /**
     * Logs the order number, operation number and RUC, then hands exportarPDF a Callable instead
     * of a file. The remote call only happens when exportarPDF invokes the Callable, using the
     * field values current at that moment.
     */
    @FXML
    public void clickExportar(final MouseEvent e) {
        LOGGER.info("EXPORTANDO DETALLE CASILLAS DE CONSTANCIA, NUMERO_ORDEN=["+numeroOrden+"] , "
    			+ "NUMERO_OPERACION_SUNAT: ["+numeroOperacionSunat+"] , CONTRIBUYENTE: ["+VariablesGlobales.getDatosUsuario().getRUC()+"]");
        Callable<File> cal = () ->  this.controladorConstancia.consumirServicioExportar(
        													ClavesReportes.CASILLAS,
        				    								ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_CASILLAS,
        				    								new WSParametro(numeroOrden),
							 						    	new WSParametro(numeroOperacionSunat)
        													);
        funcionesAuxilares.exportarPDF(cal);
    }

    /**
     * The email request uses its own service key but the same two parameters, order number then
     * operation number. Unlike printing and exporting, it does not go through
     * controladorConstancia.
     */
    @FXML
    public void clickEnviarCorreo(final MouseEvent e) {
        LOGGER.info("Iniciar envio de correo Detalle DJ");
        funcionesAuxilares.enviarCorreo(
        		new ParametroEnvioCorreo(
        				ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_CASILLAS,
        				new WSParametro(numeroOrden),
					        				new WSParametro(numeroOperacionSunat)));
    }

    /**
     * Closes the pop-up through both the constancia controller and the NPS constancia controller.
     * Both calls share one try block, so an exception from the first skips the second, and it is
     * only logged.
     */
    @FXML
    public void CerrarVentana(){
        try {
            ControllerFactory.getControladorConstancia().closePop_up_contentup_background();
            ControllerFactory.getControladorConstanciaNPS().closePop_up_contentup_background();
        } catch (Exception e) {
            LOGGER.error("error al cerrar constancia boleta:"+Util.getStackTraceFromException(e));
        }    
    }

    /**
     * Returns the panel that calcularPosicion anchors.
     */
    public AnchorPane getIdAnchorPane() {
        return panelPrincipal;
    }
    
    /**
     * Replaces the root panel reference; later calls to calcularPosicion and getIdAnchorPane act
     * on the new panel.
     */
    public void setIdAnchorPane(AnchorPane pAnchorPane) {
        panelPrincipal = pAnchorPane;
    }

}
