/*
 * Shows the locally stored declaration records in a JavaFX table, lets the user narrow them to a
 * range of tax periods, and opens a detail popup for any row. The two getters load records and
 * forms from their DAOs on first use and cache them in fields. A full load maps each record's
 * state to a label and joins it with its form by number. It also sends sent records that still
 * lack a positive order number to a validation service, and rewrites those records in the local
 * database when the reply carries numbers. Filtering works only on the cached records and calls no
 * service. Resetting nulls both caches so the next load reads the database again.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import com.google.gson.reflect.TypeToken;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBandejaDesktopBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSBandejaDesktopBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSFormularioContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IDatoFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.IFormularioDAO;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.dao.implement.BandejaImplement;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.PersistenciaFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.Formulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.EstadoDatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.DeclaracionesProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionBD;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ExceptionSinPermiso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Mes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ManejadorConsumoServicios;

/**
 * JavaFX controller for the generated-declarations screen; its FXML fields are injected before
 * initialize runs, and every table fill replaces the table's items with a fresh list.
 */
public class ControladorDeclaracionesGeneradas extends Controlador{

    
    private static final Logger LOGGER = Logger.getLogger(ControladorDeclaracionesGeneradas.class);
    //Botones
    @FXML
    private HBox hbperiodos;
    @FXML
    private HBox hbBuscar;
    @FXML
    private HBox hbLimpiar;
    @FXML
    private HBox hbTabla;
    @FXML
    private HBox contenedorInformacionDescarga;
    //VBox
    @FXML
    private VBox vbPeridoTributario;
    /**
     * Collapsible box with the period range selectors; OcultarPanelMousePresed toggles both its
     * visibility and its height.
     */
    @FXML
    private VBox vbOk;
    //Paneles
    @FXML
    private Pane panelTabla;
    @FXML
    private Pane popUpBackground;
    @FXML
    private ScrollPane popUpContentScroll;
    @FXML
    private AnchorPane popUpContent;
    @FXML
    private AnchorPane panelPrincipal;
    @FXML
    private AnchorPane popUpContentPrincipal;
    
    //Tabla
    @FXML
    private AnchorPane panelContenedorDeclaracionesGeneradas;
    @FXML
    private TableView<DeclaracionesProperty> declaracionesTable;
    @FXML
    private TableColumn<DeclaracionesProperty, String> idDeclaracionColumn;
    @FXML
    private TableColumn<DeclaracionesProperty, String> formularioColumn;
    @FXML
    private TableColumn<DeclaracionesProperty, String> periodoColumn;
    @FXML
    private TableColumn<DeclaracionesProperty, String> fechaHoraPresentacionColumn;
    @FXML
    private TableColumn<DeclaracionesProperty, String> btnDetalleColumn;
    @FXML
    private TableColumn<DeclaracionesProperty, String> colEstado;
    @FXML
    private TableColumn<DeclaracionesProperty, String> colFechaHoraDescarga;
    
    // combobox
    @FXML
    private ComboBox anioInicio;
    @FXML
    private ComboBox anioFin;
    @FXML
    private ComboBox<Mes> mesInicio;
    @FXML
    private ComboBox<Mes> mesFin;

    // componentes generales
    @FXML
    private ScrollPane scrollDeclaracionesGeneradas;

    @FXML
    private Label lblRangoPeriodo;

    @FXML
    private Label lblInicio;

    @FXML
    private Label lblFin;

    @FXML
    private Label lblBuscar;

    @FXML
    private Label lblLimpiar;

    @FXML
    private Label lblSrINF008;

    @FXML
    private Label lblperiodosAnteriores;

    //DAO's
    private final IDatoFormularioDAO datoFormularioDAO;
    private final IFormularioDAO formularioDAO;
    
    //En esta lista se guarda el detalle de cada Dato Formulario
    private final ObservableList<DeclaracionesProperty> declaracionesData;
    private final FuncionesAuxilares funcionesAuxilares;
    /**
     * Lazy cache of local records: null means not loaded yet. The full fill removes and re-adds
     * records in it, and ReiniciarDeclaracionesController resets it to null.
     */
    List<DatoFormulario> listaDeclaraciones;
    /**
     * Lazy cache of form definitions, matched to records by form number; it is reset together with
     * listaDeclaraciones.
     */
    List<Formulario> listFormularios;

    /**
     * The id of each entry is the month number used to build range dates. Id 0 is a placeholder
     * refused by the selection check, and id 13 passes that check and goes into the date string
     * like any other month.
     */
    public static final List<Mes> MESES = Arrays.asList(
            new Mes(0, "MES"),
            new Mes(1, "ENERO"),
            new Mes(2, "FEBRERO"),
            new Mes(3, "MARZO"),
            new Mes(4, "ABRIL"),
            new Mes(5, "MAYO"),
            new Mes(6, "JUNIO"),
            new Mes(7, "JULIO"),
            new Mes(8, "AGOSTO"),
            new Mes(9, "SEPTIEMBRE"),
            new Mes(10, "OCTUBRE"),
            new Mes(11, "NOVIEMBRE"),
            new Mes(12, "DICIEMBRE"),
            new Mes(13, "ANUAL")
    );
    
        
     /**
      * Reads all records on the first call only. On ExceptionBD or ExceptionSinPermiso the error
      * is logged and the field stays null, so callers must handle null and the next call tries the
      * database again.
      */
     public List<DatoFormulario> getListaDeclaraciones() {
        if(listaDeclaraciones==null){
            // aqui se cargan las declaracioes de la BD local
            try {
                listaDeclaraciones = datoFormularioDAO.extraerTodoDatoFormularioPorPeriodo();
            } catch (ExceptionBD | ExceptionSinPermiso e) {
                LOGGER.error("NO SE PUDO CARGAR INFORMACION DE LA BD", e);
            }
        }
        return listaDeclaraciones;
    }

    /**
     * Same lazy pattern as getListaDeclaraciones: a failed load leaves null and is retried on the
     * next call.
     */
    public List<Formulario> getListFormularios() {
        if(listFormularios==null){
            //aqui se cargan los formularios existentes en la BD
            try {
                listFormularios = formularioDAO.extraerTodosFormularios();
            } catch (ExceptionBD | ExceptionSinPermiso e) {
                LOGGER.error("NO SE PUDO CARGAR INFORMACION DE LA BD", e);
            }
        }
        return listFormularios;
    }

    /**
     * The help file path is built from the current language value; a value such as es yields
     * /pdf/ayuda_es.pdf.
     */
    @FXML
    public void descargarPDFInformacion(){
        funcionesAuxilares.descargarPDFAyunda("/pdf/ayuda_" + funcionesAuxilares.lenguajeUbicacion + ".pdf");
    }
    
    /**
     * funcionesAuxilares and FuncionesAuxilares.INSTANCIA are the same shared object, so the class
     * uses either form interchangeably.
     */
    public ControladorDeclaracionesGeneradas() {
        this.datoFormularioDAO = PersistenciaFactory.crearDatoFormularioDAO();
        this.formularioDAO = PersistenciaFactory.crearFormularioDAO();
        this.declaracionesData = FXCollections.observableArrayList();
        this.funcionesAuxilares = FuncionesAuxilares.INSTANCIA ;
    }
    
    
    /**
     * Crea el boton de detalle de la declaracion, registra la declaracion en
     * declaracionesData y devuelve la fila a mostrar en la tabla.
     */
    private DeclaracionesProperty generarElementoDeclaracion(DatoFormulario dato, String idDeclaracion,
                                     String formulario, String descripcion, String periodo,String estado,
                                     String fecha_descarga, Map<String, String> detalle) {
        
        String fecha_presentacion="";
        
        // The presentation time shown in the row comes from the registration date, in the
        // twelve-hour format.
        fecha_presentacion = FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(dato.getFec_registro());
        
        // The button carries only the list icon, with empty text, and its id is set to the
        // declaration id.
        Button botonMostrarDetalle = GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT, "", "1em", "1em", ContentDisplay.CENTER);//se crea el boton
        botonMostrarDetalle.setId(idDeclaracion);
        botonMostrarDetalle.setCursor(Cursor.HAND);
        botonMostrarDetalle.getStyleClass().add("fondoTransparente");
        
        // A new tooltip is built on every mouse entry. It is placed at the button's bottom edge,
        // shifted left by one twentieth of the button's screen x; for example, a left edge at 400
        // gives x 380.
        botonMostrarDetalle.setOnMouseEntered((e)-> {
                try {
                    Label conceptolabel = new Label(funcionesAuxilares.getTextoBundle("TEXTO_DETALLE"));
                    Tooltip tooltip = new Tooltip(conceptolabel.getText());
                    tooltip.getStyleClass().add("ttipDeclaraciones");
                    Bounds boundsInScreen = botonMostrarDetalle.localToScreen(botonMostrarDetalle.getBoundsInLocal());
                    Utilitarios.agregarToolTip(botonMostrarDetalle, tooltip, boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20), boundsInScreen.getMaxY());
                } catch (Exception ex) {
                    LOGGER.error("error mostrar detalle mouse", ex);
                }
        });
        
        // The detail controller is filled with this record's content map and its update date
        // before the dialog is opened, so the popup shows this record.
        botonMostrarDetalle.setOnAction((e) -> {
            try {
                obtenerDetalleEntidad(detalle, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(dato.getFec_actualizacion()));
                showDialogDetalles();
            } catch (Exception ex) {
            }
        });
        
        // The stored variant joins id and form code in its first column, while the returned row
        // below keeps the id alone and joins form code with description.
        declaracionesData.add(
                new DeclaracionesProperty(
                        idDeclaracion + " " + formulario,   
                        descripcion, periodo, fecha_presentacion,botonMostrarDetalle,estado,fecha_descarga));
        return new DeclaracionesProperty( 
                idDeclaracion, 
                formulario + " " + descripcion, periodo, fecha_presentacion, botonMostrarDetalle,estado,fecha_descarga);
    }
    
    private void llenarTablaDeclaraciones() {
        // Set to false only by the outer catch, so the failure message appears after the loading
        // indicator has been closed.
        boolean correcto = true;
        try {
            // listAux collects rows shown in every case. listAuxCache holds rows of records queued
            // for validation; they are shown as they are only when the service reply is not
            // applied.
            List<DeclaracionesProperty> listAux = new ArrayList();
            List<DeclaracionesProperty> listAuxCache = new ArrayList();
            // With nothing loaded, the loading indicator is closed here because the early return
            // skips the closing call at the end of the method.
            if(getListaDeclaraciones()==null || getListaDeclaraciones().isEmpty()){
                funcionesAuxilares.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_DECLARACIONES_GENERADAS_VACIO.getDescripcion(),IconoMensaje.INFO,null,(Callable<Void>[]) new Callable[]{});
                return;
            }
            LOGGER.info("****METODO llenarTablaDeclaraciones********");
            List<WSBandejaDesktopBean> elementosBandejaEnviadas  = new ArrayList<>();
            List<DatoFormulario> indicesEliminar = new ArrayList<>();
            System.out.println("listaDeclaraciones: "+getListaDeclaraciones().size());
            getListaDeclaraciones().forEach((dato) -> {
                String estado;
                // Forms are matched by compareTo on the form number; a record with no matching
                // form produces no row.
                Formulario form = getListFormularios().stream()
                        .filter(x -> x.getNum_formulario().compareTo(dato.getNum_formulario())==0)
                        .findAny().orElse(null);
                String fecha_descarga = "";
                // contBandeja is the record's content parsed as a string map; in state PAGADO it
                // supplies the operation and order numbers.
                Map<String,String> contBandeja = Constantes.MANEJADOR_JSON.fromJson(dato.getArc_contenido(), new TypeToken<Map<String, String>>() {
                }.getType());
                System.out.println("::::: estado: "+dato.getInd_estado());

                WSBandejaDesktopBean bandejaEnviado = null;
                // AGREGADO, PAGADO and EXPORTADO map to GENERADO, ENVIADO and DESCARGADO. Any
                // other state leaves estado null, and the record gets no row.
                switch (dato.getInd_estado()){
                    case AGREGADO:
                        estado = "GENERADO";
                        break;
                    case PAGADO:
                        estado = "ENVIADO";
                        // fecha_descarga briefly holds the operation number so it can serve as the
                        // tray number below; it is reset to empty before the break, so ENVIADO
                        // rows show no download time.
                        fecha_descarga =  contBandeja.get(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT);
                        System.out.println("::::::::: enviado: "+contBandeja.get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT));
                        // A record is queued when its order number is missing, blank, not numeric
                        // or not positive. For example, "0" is queued and "125" is not.
                        if(contBandeja.get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT)==null ||
                                contBandeja.get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT).trim().isEmpty() ||
                            !Util.esNumero(contBandeja.get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT).trim()) ||
                           new BigDecimal(contBandeja.get(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT)).longValue()<=0){//sin numero orden enviado por el CHAUT
                            System.out.println(":::::::: cargando");
                            long bandeja=0;
                            // A numeric operation number such as 4711 becomes the tray number;
                            // otherwise the tray number stays 0.
                            if(fecha_descarga!=null && !fecha_descarga.trim().isEmpty() && Util.esNumero(fecha_descarga)){//las declaraciones anteriores no tienen la bandeja, pero por el momento todas las declaraciones la deben tener
                                bandeja=Long.parseLong(fecha_descarga);
                            }
                            // This list holds the record objects themselves; they are later
                            // removed from the cached list by equality, not by position.
                            indicesEliminar.add(dato);
                            // The period string is parsed with one formatter and printed with
                            // another, then read as an int. If the result is not all digits,
                            // parseInt throws out of the forEach and the outer catch reports a
                            // failed fill.
                            bandejaEnviado = new WSBandejaDesktopBean(bandeja,
                                    Integer.parseInt(FechasConversor.YYYYMM.convertirFechaToString(
                                    FechasConversor.YYYYMM_GUION.convertirFechaToDate(dato.getPer_tributario()))),
                                    null,dato,null);
                        }
                        fecha_descarga="";
                        break;
                    case EXPORTADO:
                        estado = "DESCARGADO";
                        contenedorInformacionDescarga.setVisible(true);
                        
                        // A download time is shown only when an update date exists; otherwise the
                        // column stays empty.
                        if(dato.getFec_actualizacion()!=null){
                            fecha_descarga = FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(dato.getFec_actualizacion());
                        }
                        break;
                    default:
                        estado = null;
                        break;
                }
               if (form != null && estado!=null) {
                   // This second parse of the same content gives the map handed to the detail
                   // popup.
                   Map<String,String> detalle = Constantes.MANEJADOR_JSON.fromJson(dato.getArc_contenido(), new TypeToken<Map<String, String>>() {
                   }.getType());
                   // The form's own content supplies the code and description shown in the row.
                   WSFormularioContenido cont = Constantes.MANEJADOR_JSON.fromJson(form.getArc_contenido(), WSFormularioContenido.class);
                   String idDeclaracion = dato.getNum_dat_formulario() + "";
                   String formulario = cont.getCodFor();
                   String descripcion = cont.getDesFor();
                   String periodo = dato.getPer_tributario();
                   // Queued records get the form code and description copied into their bean,
                   // because the rows rebuilt after validation take them from it; their current
                   // row goes only to the cache.
                   if(bandejaEnviado != null){
                       bandejaEnviado.setDesFor(cont.getDesFor());
                       bandejaEnviado.setCodFor(formulario);
                       elementosBandejaEnviadas.add(bandejaEnviado);
                       listAuxCache.add(generarElementoDeclaracion(dato, idDeclaracion,
                                                     formulario, descripcion, periodo,estado,fecha_descarga,detalle));
                   }else {
                       listAux.add(generarElementoDeclaracion(dato, idDeclaracion,
                                                     formulario, descripcion, periodo,estado,fecha_descarga,detalle));
                   }
                }
            });
            // Every validation failure, including the deliberate throw on an empty reply, lands in
            // the catch below, which shows the cached rows unchanged.
            try{
                System.out.println("======= es vacio "+elementosBandejaEnviadas);
                if(!elementosBandejaEnviadas.isEmpty()){
                    LOGGER.info(":::::: lista ");
                    LOGGER.info("body: "+Constantes.MANEJADOR_JSON.toJson(elementosBandejaEnviadas));
                    List<RespuestaBandejaDesktopBean> lista;
                    try{
                        LOGGER.info("SERVI");
                        // The queued beans are sent as one JSON body, and the reply is read as a
                        // list of per-tray results.
                        RespuestaBean<List<RespuestaBandejaDesktopBean>> listaRes =
                                ManejadorConsumoServicios.getServicioRespuesta(
                                funcionesAuxilares.getConsumidorServicio(ClavesServicios.SERVICIO_VALIDAR_BANDEJA),
                                Constantes.MANEJADOR_JSON.toJson(elementosBandejaEnviadas),
                                new TypeToken<RespuestaBean<List<RespuestaBandejaDesktopBean>>>() {});
                        lista = listaRes.getResultado();
                        LOGGER.info("*******lista SERVICIO_VALIDAR_BANDEJA***");
                        LOGGER.info(Constantes.MANEJADOR_JSON.toJson(lista));
                        System.out.println(Constantes.MANEJADOR_JSON.toJson(lista));
                    }catch (Exception e){
                        LOGGER.error(Util.getStackTraceFromException(e));
                        lista = null;
                    }
                    LOGGER.info("***************lista*****************");
                    if(lista == null || lista.isEmpty()){
                        throw new Exception("----");
                    }
                    // The reply is applied only if at least one element has a positive order
                    // number; otherwise no record is touched.
                    boolean tieneElementos = false;
                    for(RespuestaBandejaDesktopBean l : lista){
                        if(l.getNumOrd()!=null && l.getNumOrd() > 0){
                            tieneElementos = true;
                        }
                    }
                    System.out.println("...tiene elementos: "+tieneElementos);
                    // Once the reply is usable, every queued entry is deleted from the local
                    // database and from the in-memory list, and its cached row is dropped. Matched
                    // entries are stored again below and appear as ENVIADO rows with the new
                    // numbers; the others are stored again unchanged.
                    if(tieneElementos){
                        listAuxCache.clear();
                        for(WSBandejaDesktopBean ban : elementosBandejaEnviadas){
                            try{
                                LOGGER.info("Eliminando : "+ban.getContenido().getNum_dat_formulario());
                                // A failed delete is logged and the loop goes on, and the entry is
                                // still stored again further down.
                                datoFormularioDAO.removerDatoFormulario(ban.getContenido());
                            }catch(Exception ex){
                                LOGGER.error(Util.getStackTraceFromException(ex));
                            }
                        }

                        //se eliminan los elementos cargados, se estos ya que se les va a modificar los atributos para ser agregados
                        System.out.println("eliminando lista elementos "+indicesEliminar);
                        // The queued records leave the cached list here, so that each re-add below
                        // does not leave a duplicate beside the old object.
                        if(!indicesEliminar.isEmpty()){
                            indicesEliminar.forEach((index)-> {
                                boolean eliminado = getListaDeclaraciones().remove(index);
                                System.out.println("eliminado : "+eliminado+" - "+index);
                            });
                        }
                        int indice = 0;
                        // Each reply element is checked against every queued bean whose content is
                        // still set. A match needs the same period value and the same tray number,
                        // both compared with Objects.equals.
                        for(RespuestaBandejaDesktopBean l : lista){
                            indice = 0;
                            for(WSBandejaDesktopBean ban : elementosBandejaEnviadas){
                                try{
                                    LOGGER.info("bandeja: "+ l.getCodFor()+ " - "+ l.getNumBandeja() + " - "+l.getNumOrd());
                                    LOGGER.info("periodoRespuesta::"+l.getPerTri()+" periodo bandejalocal::: "+ban.getPerTri());
                                    if(ban.getContenido()!=null && Objects.equals(l.getPerTri(),ban.getPerTri()) && Objects.equals(l.getNumBandeja(), ban.getNumBandeja())){
                                        Map<String,String> cont = Constantes.MANEJADOR_JSON.fromJson(ban.getContenido().getArc_contenido(), new TypeToken<Map<String, String>>() {
                                        }.getType());
                                        // The reply's tray and order numbers are written into the
                                        // content JSON and the state is set to PAGADO before the
                                        // record is stored and re-added to the cache.
                                        cont.put(BandejaImplement.NOMBRE_NUMERO_OPERACION_SUNAT,l.getNumBandeja().toString());
                                        cont.put(BandejaImplement.NOMBRE_NUMERO_ORDEN_SUNAT,l.getNumOrd().toString());
                                        ban.getContenido().setArc_contenido(Constantes.MANEJADOR_JSON.toJson(cont));
                                        ban.getContenido().setInd_estado(EstadoDatoFormulario.PAGADO);
                                        LOGGER.info(":::: getNum_dat_formulario : "+ban.getContenido().getNum_dat_formulario());
                                        datoFormularioDAO.agregarDatoFormulario(ban.getContenido());// se agregan los datos actualizados en la BD
                                        
                                        getListaDeclaraciones().add(ban.getContenido());//se agrega el dato en la lista de declaraciones.
                                        
                                        String idDeclaracion = ban.getContenido().getNum_dat_formulario() + "";
                                        
                                        // On this path the form code comes from the reply element,
                                        // while the description comes from the bean.
                                        String formulario = l.getCodFor();
                                        String descripcion = ban.getDesFor();
                                        String periodo = ban.getContenido().getPer_tributario();
                                        listAux.add(generarElementoDeclaracion(ban.getContenido(), idDeclaracion,
                                                                     formulario, descripcion, periodo, "ENVIADO", "",cont));
                                        // Clearing the content marks the bean as used, so a later
                                        // reply element with the same keys cannot match it again
                                        // and the leftover loop skips it.
                                        ban.setContenido(null);
                                    }
                                }catch(Exception ex){
                                    ex.printStackTrace();
                                    LOGGER.error("ELIMINANDO ELEMENTO DE LA BANDEJA:"+Util.getStackTraceFromException(ex));
                                }
                            }
                        }
                        // An entry that no reply element updated still holds its content: it is
                        // stored again as it was and keeps its row.
                        for(WSBandejaDesktopBean ban : elementosBandejaEnviadas){
                            if(ban.getContenido()!=null){
                                datoFormularioDAO.agregarDatoFormulario(ban.getContenido());
                                getListaDeclaraciones().add(ban.getContenido());
                                // Leftover rows take the form code and description copied into the
                                // bean during the first pass.
                                listAux.add(generarElementoDeclaracion(ban.getContenido(), ban.getContenido().getNum_dat_formulario() + "", ban.getCodFor(), ban.getDesFor(),
                                        ban.getContenido().getPer_tributario(), "ENVIADO", "", Constantes.MANEJADOR_JSON.fromJson(ban.getContenido().getArc_contenido(), new TypeToken<Map<String, String>>() {}.getType())));
                            }
                        }
                        }else{
                        // A reply with no positive order number keeps every queued record as it
                        // was and simply shows its original row.
                        if (!listAuxCache.isEmpty()) {
                            listAux.addAll(listAuxCache);
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                // Rows already in the cache are shown even when validation fails midway.
                if(!listAuxCache.isEmpty()){
                    listAux.addAll(listAuxCache);
                }
                LOGGER.error("CONSUMIENDO VALIDACION DE SERVICIOS"+Util.getStackTraceFromException(e));
            }
            
            // Non-queued rows come first, followed by validated or cached ones; the table gets a
            // new list, so clearing it later does not touch listAux.
            declaracionesTable.setItems(FXCollections.observableArrayList(listAux));
            if(listAux.isEmpty()){
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_SIN_DECLARACIONES_GENERADAS_CARGADAS"),IconoMensaje.INFO,null,(Callable<Void>[]) new Callable[]{});
            }
        } catch (Exception e) {
            correcto = false;
            LOGGER.error("NO SE PUDO LLENAR LA TABLA:"+Util.getStackTraceFromException(e));
        }
        System.out.println("::: finalizar ");
        // This runs on every path except the early empty return, so the loading indicator is
        // always closed.
        funcionesAuxilares.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
        if(!correcto){
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_DECLARACIONES_GENERADAS_FALLIDO.getDescripcion(),IconoMensaje.ERROR,null,(Callable<Void>[]) new Callable[]{});
        }
    }

    /**
     * Filters the cached records by an inclusive period range and rebuilds the rows without
     * calling the validation service.
     */
    private void filtrarTablaDeclaraciones(Integer mesInicial,Integer anioInicial, Integer mesFin,Integer anioFin) {
        try {
            System.out.println(":::::: filtrando");
            List<DeclaracionesProperty> listAux = new ArrayList();
            List<DatoFormulario> listaResultado = new ArrayList();
            
            if(getListaDeclaraciones()!=null){
                // aqui se cargan las declaraciones que se han realizado
                listaDeclaraciones.forEach((declaraciones) -> {
                    // The stored period is year-month separated by a hyphen. It is split and
                    // rebuilt as month-year for the same formatter used for the range bounds; a
                    // period with no hyphen is skipped.
                    String[] periodo = declaraciones.getPer_tributario().split("-");//anio-mes
                    if(periodo!=null && periodo.length>=2){
                    Date fi = FechasConversor.MMYYYY_GUION.convertirFechaToDate(mesInicial + "-" + anioInicial);
                    Date ff = FechasConversor.MMYYYY_GUION.convertirFechaToDate(mesFin + "-" + anioFin);
                    Date per = FechasConversor.MMYYYY_GUION.convertirFechaToDate(periodo[1] + "-" + periodo[0]);
                    // Both bounds are inclusive. For example, with range 1-Y to 3-Y, a record of
                    // period Y-2 becomes 2-Y and is kept.
                    if(((per.equals(fi) || per.after(fi)) && (per.before(ff) || per.equals(ff)))){
                        listaResultado.add(declaraciones);
                    }
                    }
                });
            }
            // con esta lista se cargan las declaraciones en la tabla.
            listaResultado.stream().forEach((declaraciones) -> {
                String estado;
                Formulario form = getListFormularios().stream()
                        .filter(x -> x.getNum_formulario().compareTo(declaraciones.getNum_formulario())==0)
                        .findAny().orElse(null);
                String fecha_descarga = "";
                Map<String,String> contBandeja = Constantes.MANEJADOR_JSON.fromJson(declaraciones.getArc_contenido(), new TypeToken<Map<String, String>>() {
                }.getType());
                // Same state mapping as the full fill, except that PAGADO records are neither
                // queued nor given any extra column value.
                switch (declaraciones.getInd_estado()){
                    case AGREGADO:
                        estado = "GENERADO";
                        break;
                    case PAGADO:
                        estado = "ENVIADO";
                        break;
                    case EXPORTADO:
                        estado = "DESCARGADO";
                        contenedorInformacionDescarga.setVisible(true);
                        if(declaraciones.getFec_actualizacion()!=null){
                            fecha_descarga = FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(declaraciones.getFec_actualizacion());
                        }
                        break;
                    default:
                        estado = null;
                        break;
                }
               if (form != null && estado!=null) {
                   Map<String,String> detalle = Constantes.MANEJADOR_JSON.fromJson(declaraciones.getArc_contenido(), new TypeToken<Map<String, String>>() {
                   }.getType());
                   WSFormularioContenido cont = Constantes.MANEJADOR_JSON.fromJson(form.getArc_contenido(), WSFormularioContenido.class);
                   String idDeclaracion = declaraciones.getNum_dat_formulario() + "";
                   String formulario = cont.getCodFor();
                   String descripcion = cont.getDesFor();
                   String periodo = declaraciones.getPer_tributario();
                   String fecha_presentacion = FechasConversor.DDMMYYYY_SLASH_HHMM_DOSPUNTOS_12HORAS.convertirFechaToString(declaraciones.getFec_registro());
                   Button botonMostrarDetalle=GlyphsDude.
                    createIconButton(FontAwesomeIconName.LIST_ALT, "", "1em", "1em", ContentDisplay.CENTER);//se crea el boton
                    botonMostrarDetalle.setId(idDeclaracion);
                    botonMostrarDetalle.setCursor(Cursor.HAND);
                    botonMostrarDetalle.getStyleClass().add("fondoTransparente");

                    botonMostrarDetalle.setOnMouseEntered((e) -> {
                                try {
                                    Label conceptolabel = new Label(funcionesAuxilares.getTextoBundle("TEXTO_DETALLE"));
                                    Tooltip tooltip = new Tooltip(conceptolabel.getText());
                                    tooltip.getStyleClass().add("ttipDeclaraciones");
                                    Bounds boundsInScreen = botonMostrarDetalle.localToScreen(botonMostrarDetalle.getBoundsInLocal());
                                    Utilitarios.agregarToolTip(botonMostrarDetalle, tooltip, boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20), boundsInScreen.getMaxY());
                                } catch (Exception ex) {
                                    LOGGER.error(Util.getStackTraceFromException(ex));
                                }
                    });

                   // Unlike the full-fill button, this handler logs exceptions from the detail
                   // popup.
                   botonMostrarDetalle.setOnAction((e) -> {
                        try {
                            obtenerDetalleEntidad(detalle, FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(declaraciones.getFec_actualizacion()));
                            showDialogDetalles();
                        } catch (Exception ex) {
                        LOGGER.error(Util.getStackTraceFromException(ex));
                        }
                    });

                    // The shown row keeps the id alone and joins form code with description; the
                    // stored variant joins id with code.
                    listAux.add(new DeclaracionesProperty(
                            idDeclaracion, 
                            formulario + " " + descripcion, periodo, fecha_presentacion, botonMostrarDetalle,estado,fecha_descarga));
                    declaracionesData.add(
                            new DeclaracionesProperty(
                                    idDeclaracion + " " + formulario,   
                                    descripcion, periodo, fecha_presentacion,botonMostrarDetalle,estado,fecha_descarga));
                }
            });
            declaracionesTable.setItems(FXCollections.observableArrayList(listAux));
            if(listAux.isEmpty()){
                FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_SIN_DECLARACIONES_GENERADAS_CARGADAS"),IconoMensaje.INFO,null,(Callable<Void>[]) new Callable[]{});
            }
        } catch (Exception e) {
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_DECLARACIONES_GENERADAS_ERROR"),IconoMensaje.ERROR,null,(Callable<Void>[]) new Callable[]{});
            LOGGER.error("NO SE PUDO FILTRAR LA TABLA:"+Util.getStackTraceFromException(e));
        }
    }
    
    /**
     * Both month combos get the full MESES list. Each year combo gets the placeholder plus the
     * current year and the four before it, so current year Y gives Y down to Y-4.
     */
    private void llenarCombos() {
        mesInicio.getItems().addAll(MESES);

        Calendar cal = Calendar.getInstance();
        int año = cal.get(Calendar.YEAR);
        anioInicio.getItems().add("AÑO");
        anioFin.getItems().add("AÑO");
        for (int c = 0; c < 5; c++) {
            anioInicio.getItems().add((año - c) + "");
            anioFin.getItems().add((año - c) + "");
        }

        mesFin.getItems().addAll(MESES);
    }

    /**
     * Validates the four selections and the order of the range, then clears the table and filters
     * the cached records.
     */
    @FXML
    public void filtrarTablaController() {
        boolean rango_incorrecto = false;
        // An index below 1 covers both the placeholder at index 0 and no selection at index -1.
        if(mesInicio.getSelectionModel().getSelectedIndex()<1){
            rango_incorrecto=true;
        }
        if(anioInicio.getSelectionModel().getSelectedIndex()<1){
            rango_incorrecto=true;
        }
        if(mesFin.getSelectionModel().getSelectedIndex()<1){
            rango_incorrecto=true;
        }
        if(anioFin.getSelectionModel().getSelectedIndex()<1){
            rango_incorrecto=true;
        }
        if(rango_incorrecto){
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_FECHAS_VALIDAS"),IconoMensaje.ERROR,null,(Callable<Void>[]) new Callable[]{});
            return;
        }
        // The month id is not padded, so month 5 of year Y is built as 5-Y; both bounds use the
        // same format as the filter itself.
        Date fi = FechasConversor.MMYYYY_GUION.convertirFechaToDate(mesInicio.getSelectionModel().getSelectedItem().getId()+"-"+anioInicio.getSelectionModel().getSelectedItem().toString());
        Date ff = FechasConversor.MMYYYY_GUION.convertirFechaToDate(mesFin.getSelectionModel().getSelectedItem().getId()+"-"+anioFin.getSelectionModel().getSelectedItem().toString());
        
        // An equal start and end are allowed; only a start after the end is refused.
        if(fi.after(ff)){
            FuncionesAuxilares.INSTANCIA.mostrarMensaje(funcionesAuxilares.getTextoBundle("MENSAJE_FECHA_MAYOR"),IconoMensaje.ERROR,null,(Callable<Void>[]) new Callable[]{});
            return;
        }
        
        // Clearing first means a failed filter leaves an empty table rather than the previous
        // rows.
        elimnarFilasTabla();
        
        int mInicial = mesInicio.getSelectionModel().getSelectedItem().getId();
        int aInicial = Integer.parseInt(anioInicio.getSelectionModel().getSelectedItem().toString());

        int mFin = mesFin.getSelectionModel().getSelectedItem().getId();
        int aFin = Integer.parseInt(anioFin.getSelectionModel().getSelectedItem().toString());

        filtrarTablaDeclaraciones(mInicial,aInicial, mFin,aFin);
    }

    @FXML
    public void elimnarFilasTablaController() {
        elimnarFilasTabla();
    }

    /**
     * Clears the list currently set on the table; since each fill sets a copy, the cached records
     * are unaffected.
     */
    public void elimnarFilasTabla() {
        if (declaracionesTable.getItems() != null) {
            declaracionesTable.getItems().clear();
        }
    }

    /**
     * Order matters: combos and column factories must exist before any fill, and labels are
     * translated last.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb) {
        llenarCombos();
        inicializarDatosPropiedades();
        calcularPosicion();
        traducirEtiquetas();
    }

    public void traducirEtiquetas() {
        lblRangoPeriodo.setText(funcionesAuxilares.getTextoBundle("TEXTO_LABEL_RANGO"));
        lblInicio.setText(funcionesAuxilares.getTextoBundle("TEXTO_LABEL_INICIO"));
        lblFin.setText(funcionesAuxilares.getTextoBundle("TEXTO_LABEL_FIN"));
        lblBuscar.setText(funcionesAuxilares.getTextoBundle("BOTON_BUSCAR"));
        lblLimpiar.setText(funcionesAuxilares.getTextoBundle("TEXTO_BOTON_LIMPIAR"));
        lblSrINF008.setText(funcionesAuxilares.getTextoBundle("MENSAJE_DECLARACIONES_ENVIADAS"));
        lblperiodosAnteriores.setText(funcionesAuxilares.getTextoBundle("TEXTO_PERIDOS_ANTERIORES"));
    }
    
    /**
     * Every column except the button one reads a JavaFX property; the button column uses
     * PropertyValueFactory, which looks up a property named boton on each row by reflection.
     */
    private void inicializarDatosPropiedades() {
        idDeclaracionColumn.setCellValueFactory(cellData -> cellData.getValue().idDeclaracionProperty());
        formularioColumn.setCellValueFactory(cellData -> cellData.getValue().formularioProperty());
        periodoColumn.setCellValueFactory(cellData -> cellData.getValue().periodoProperty());
        fechaHoraPresentacionColumn.setCellValueFactory(cellData -> cellData.getValue().fechaHoraPresentacionProperty());
        btnDetalleColumn.setCellValueFactory(new PropertyValueFactory<>("boton"));
        colEstado.setCellValueFactory(cellData -> cellData.getValue().getColEstadoProperty());
        colFechaHoraDescarga.setCellValueFactory(cellData -> cellData.getValue().colFechaHoraDescargaProperty());
        //sets del ancho
        idDeclaracionColumn.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0));// desde aqui se modifica el tamaño del 1er componentetable.
        formularioColumn.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.50));
        periodoColumn.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.05));
        fechaHoraPresentacionColumn.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.30));
        btnDetalleColumn.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.03));
        colEstado.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.30));
        colFechaHoraDescarga.prefWidthProperty().bind(declaracionesTable.widthProperty().multiply(0.30));
        //sets de redimension
        idDeclaracionColumn.setResizable(false);
        formularioColumn.setResizable(false);
        periodoColumn.setResizable(false);
        fechaHoraPresentacionColumn.setResizable(false);
        btnDetalleColumn.setResizable(false);
        colEstado.setResizable(false);
        colFechaHoraDescarga.setResizable(false);
    }

    /**
     * Toggles the range box. It is fixed at height 105 when shown and 0 when hidden, so a hidden
     * box also gives up its layout space.
     */
    @FXML
    public void OcultarPanelMousePresed() {
        boolean visible = vbPeridoTributario.isVisible();
        double alto = 105;
        if (visible) {
            alto = 0;
        }
        vbPeridoTributario.setVisible(!visible);
        vbPeridoTributario.setMinHeight(alto);
        vbPeridoTributario.setMaxHeight(alto);
    }
    //// Colores de botones en estado MouseEntered
    @FXML
    public void ColorBotonBuscarMouseEntered(MouseEvent e) {
        String estiloA = "-fx-background-color:  #0063ae;";
        String estiloB = "-fx-background-color:  #035694;";
        pintarMouseEntered(hbBuscar, estiloA, estiloB);
    }

    @FXML
    public void ColorBotonLimpiarMouseEntered(MouseEvent e) {
        String estiloA = "-fx-background-color:  #ccc;"
                + "-fx-border-color: #ccc;";
        String estiloB = "-fx-background-color:  #FFFFFF;"
                + "-fx-border-color: #ccc;";
        pintarMouseEntered(hbLimpiar, estiloA, estiloB);
    }

    //// Metodos para el dialogo 
    @FXML
    public void showDialogDetalles() throws IOException {
        try {
            final ControladorDetalleDeclaracionesGeneradas ctl = ControllerFactory.getControladorDetalleDeclaracionesGeneradas();
            ctl.calcularPosicion();
            AnchorPane root = (AnchorPane) funcionesAuxilares.getInterfaz(RutasVistas.RUTA_VENTANA_DETALLE_DECLARACIONES_GENERADAS).getRoot();
            setComponent(root);
            calcularPosicion();
            openPopDialog();
        }catch (Exception ex){
            LOGGER.error("NO SE PUDO MOSTRAR DETALLES:"+Util.getStackTraceFromException(ex));
        }
    }

    @FXML
    public void closePopDialog() {
        popUpContentPrincipal.setVisible(false);
        popUpBackground.setVisible(false);
    }

    @Override
    public void calcularPosicion() {
        try {
            AnchorPane.setBottomAnchor(panelPrincipal, 0.0);
            AnchorPane.setTopAnchor(panelPrincipal, 0.0);
            AnchorPane.setLeftAnchor(panelPrincipal, 0.0);
            AnchorPane.setRightAnchor(panelPrincipal, 0.0);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    @FXML
    public void openPopDialog() {
        popUpContentPrincipal.setVisible(true);
        popUpBackground.setVisible(true);
    }

    /**
     * setAll replaces any previous content, so opening the detail again does not stack several
     * views.
     */
    public void setComponent(AnchorPane parent) {
        popUpContent.getChildren().setAll(parent);
    }

    /**
     * Installs hover handlers that swap between the two inline styles; each call replaces the
     * node's previous enter and exit handlers.
     */
    public void pintarMouseEntered(Node node, String estiloA, String estiloB) {
        node.setOnMouseEntered(evento -> {
            node.setStyle(estiloA);
        });
        node.setOnMouseExited(evento -> {
            node.setStyle(estiloB);
        });
    }
    
    @FXML
    public void wsObtenerDeclaracionesController(){
        llenarTablaDeclaraciones();
    }

    @FXML
    public void ReiniciarDeclaracionesController(){
        listaDeclaraciones = null;
        listFormularios = null;
        mesInicio.getSelectionModel().select(0);
        mesFin.getSelectionModel().select(0);
        anioInicio.getSelectionModel().select(0);
        anioFin.getSelectionModel().select(0);
        elimnarFilasTabla();
        llenarTablaDeclaraciones();
        closePopDialog();
    }
    
    /**
     * The map passed in is a record's parsed content. If the factory returns no detail controller,
     * nothing is filled, though callers still open the dialog afterwards.
     */
    public void obtenerDetalleEntidad(Map<String,String> idDeclaracion, String fecha) throws Exception {
        if (ControllerFactory.getControladorDetalleDeclaracionesGeneradas() != null) {
            ControllerFactory.getControladorDetalleDeclaracionesGeneradas().setDetalle(idDeclaracion);
            ControllerFactory.getControladorDetalleDeclaracionesGeneradas().llenarDetalles(fecha);
        }
    }
}
