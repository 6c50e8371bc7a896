/*
 * Builds the JavaFX screen for step 4, which shows the constancia of a payment. It offers two
 * views that the user switches between with two tab labels. From the WSConstanciaBody supplied
 * through setConstancia, llenarTablaConstancia fills two observable lists: one payment row per
 * boleta or tributo amount in one table, and one row per form in the summary table, each followed
 * by total rows. Summary-row buttons fill another controller through ControllerFactory and open
 * its dialog through setComponent. When the visor flag is set, that dialog is wrapped in a viewer
 * with arrows that page through listaElementosVista. Printing, PDF export and e-mail pick their
 * service by whether contenedorConstancia is visible. inicializarDatos expects setConstancia to
 * have been called first.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import de.jensd.fx.glyphs.GlyphsDude;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIcon;
import de.jensd.fx.glyphs.fontawesome.FontAwesomeIconName;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.scene.text.Font;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSConstanciaBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSParametro;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSRealizarPago;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ClavesReportes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FinalizacionCargando;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.MensajeInformacion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Utilitarios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaNPSProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ConstanciaProperty;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesConstancia;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ParametroEnvioCorreo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest.ClavesServicios;

public class ControladorConstanciaNPS extends Controlador implements FuncionesConstancia{
	
     private static final Logger LOGGER = Logger.getLogger(ControladorConstanciaNPS.class);
    
    @FXML
   	private HBox hbTabla;

       @FXML
   	private VBox contenedorMensajes;

       @FXML
       private VBox vbPeridoTributario;

       @FXML
   	private VBox contenedorConstancia;
   
       @FXML
   	private VBox contenedorRT;

       @FXML
   	private VBox panelContenedorConstancia;

       @FXML
   	private Pane panelTabla;

       @FXML
   	private AnchorPane panelPrincipal;

       /**
        * Payment rows, one per boleta or tributo with an amount, followed by the "-1" and "-2"
        * total rows that llenarTablaConstancia appends.
        */
       @FXML
   	private TableView<ConstanciaNPSProperty> constanciaTable;
   	
       /**
        * One row per constancia form, carrying its detail and constancia buttons, followed by a
        * blank row, a form-count row and an amount row.
        */
       @FXML
       private TableView<ConstanciaProperty> constanciaTable1;

       @FXML 
       private TableColumn<ConstanciaNPSProperty, String> idConstanciaColumn;

       @FXML 
       private TableColumn<ConstanciaNPSProperty, String> periodoColumn;
     
       @FXML 
       private TableColumn<ConstanciaNPSProperty, String> tributoColumn;
       
       @FXML 
       private TableColumn<ConstanciaNPSProperty, String> tributoAsociadoColumn;
     
   	@FXML 
       private TableColumn<ConstanciaNPSProperty, String> documentoColumn;
   	
   	@FXML 
       private TableColumn<ConstanciaNPSProperty, String> montoPagoColumn;

       @FXML 
       private TableColumn<ConstanciaProperty, String> idConstanciaColumn1;

       @FXML 
       private TableColumn<ConstanciaProperty, String> formularioColumn1;

       @FXML 
       private TableColumn<ConstanciaProperty, String> descripcionColumn1;

       @FXML 
   	private TableColumn<ConstanciaProperty, String> numeroOrdenColumn1;
       
       @FXML 
       private TableColumn<ConstanciaProperty, String> periodoColumn1;
     
       @FXML 
       private TableColumn<ConstanciaProperty, String> tributoColumn1;
     
   	@FXML 
       private TableColumn<ConstanciaProperty, String> documentoColumn1;
   	
   	@FXML 
       private TableColumn<ConstanciaProperty, String> montoPagoColumn1;
       
   	@FXML 
       private TableColumn<ConstanciaProperty, String> btnDetalleColumn1;
       
       @FXML 
       private TableColumn<ConstanciaProperty, String> btnConstanciaColumn1;

       @FXML
       private Label lblSrContribuyenteFecha;

       @FXML
       private Label countCantidadFormularios;

       @FXML
   	private Label sumMontoPagado;

       @FXML
       private Label crRuc;

       @FXML
   	private Label crRazonSocial;

       @FXML
       private Label crNumeroPago;

       @FXML
   	private Label crImporte;

       @FXML
       private Label crFechaLimitePago;

       @FXML
   	private Label lblPaso;

       @FXML
       private Label lblPasoDescripcion;

       @FXML
   	private Label lblExportar;

       @FXML
       private Label lblImprimir;

       @FXML
   	private Label lblEnviar;

       @FXML
       private Label lblTitulo;

       @FXML
       private Label lblDatosGenerales;

       @FXML
       private Label lblDetallePago;

       @FXML
       private Label lblCantidadFormularios;

       @FXML
   	private Label lblMontoPagado;

       @FXML
       private Label lblRazonSocial;

       @FXML
   	private Label lblBtnCOnstancia;


    	@FXML
    	private Label lblConstanciaResumen;

        @FXML
        private Label lblMsjNPSConst1;
        
        @FXML
        private Label lblMsjNPSConst2;
        
        @FXML
        private Label lblMsjNPSConst3;
        
        @FXML
        private Label lblMsjNPSConst4;
    	
    	// Constancia Resumen
        @FXML
        private Label resRUC;
        
        @FXML
        private Label resRazonSocial;
        
        @FXML
        private Label lblResRazonSocial;
        
        @FXML
        private Label lblResDatosGenerales;
        
        @FXML
        private Label lblResFecPresentacion;
        
        @FXML
        private Label lblCantidadFormularios1;
        
        @FXML
    	private Label lblMontoPagado1;
        
        @FXML
        private Label resFechaPresentacion;
        
        @FXML
    	private Label sumMontoPagado1;
        
        @FXML
        private Label countCantidadFormularios1;
        
        
        /**
         * When true, setComponent wraps the next dialog in the arrow viewer. It is set just before
         * a button in listaElementosVista is fired and cleared by both close handlers.
         */
        private boolean visor=false;
        /**
         * Index into listaElementosVista of the constancia shown in the viewer. It is reset to 0
         * on each table fill and wraps at both ends in the viewer arrows.
         */
        private int indiceElementos;
        /**
         * Constancia buttons in the order their rows were built. The viewer pages through them by
         * calling fire() on the one at indiceElementos.
         */
        private final List<Button> listaElementosVista = new ArrayList<Button>();
        /**
         * Set on the first noOrderTablaConstancia call, so that repeated inicializarDatos calls do
         * not add more column listeners.
         */
        private boolean columnasFijadas = false;
        
   	/**
   	 * Backs constanciaTable1. It is cleared by limpiarTablas and refilled by
   	 * llenarTablaConstancia.
   	 */
   	private final ObservableList<ConstanciaProperty> constanciaResumenData = FXCollections.observableArrayList();
   	
   	/**
   	 * Backs constanciaTable. It is cleared and refilled together with constanciaResumenData.
   	 */
   	private final ObservableList<ConstanciaNPSProperty> constanciaData = FXCollections.observableArrayList();
    
   	/**
   	 * Supplies the NPS number and validity date for the header. It also supplies the body held in
   	 * constancia.
   	 */
   	private WSRealizarPago realizarPago; 
   	/**
   	 * Body read by the table fill, the header and the print, export and e-mail actions. It is null
   	 * until setConstancia receives a non-null argument.
   	 */
   	private WSConstanciaBody constancia;
   	
   	private final FuncionesAuxilares funcionesAuxiliares = FuncionesAuxilares.INSTANCIA;
    
   	/**
   	 * Holds whichever of contenedorConstancia and contenedorRT is currently detached from
   	 * panelContenedorConstancia. initialize starts it as contenedorRT, and
   	 * guardarContenedorAuxliar swaps it.
   	 */
   	private Node contenedorAuxiliar; 
   	
   	/**
   	 * Records which dialog was opened last: 0 for detalles, 1 for constancia boleta, 2 for detalle
   	 * constancia.
   	 */
   	public int dialogMostrado;
   	
    	@FXML
    	private void seleccionConstancia(){

    		// Acts only while this label's last style class is the unselected "btnConstanciaNPS".
    		// Clicking the tab that is already selected therefore changes nothing, which matters
    		// because running the swap while contenedorConstancia is already attached would detach
    		// it and attach contenedorRT instead.
    		if(lblBtnCOnstancia.getStyleClass().get(lblBtnCOnstancia.getStyleClass().size()-1).compareToIgnoreCase("btnConstanciaNPS")==0){

    			guardarContenedorAuxliar(contenedorRT);

        		lblBtnCOnstancia.getStyleClass().clear();
        		lblBtnCOnstancia.getStyleClass().add("btnConstanciaNPS_seleccionado");

        		lblConstanciaResumen.getStyleClass().clear();
        		lblConstanciaResumen.getStyleClass().add("btnConstanciaNPS");

        		// The visibility set here is what printPantallaController, clickExportar and
        		// clickEnviarCorreo test to choose between the NPS report and the summary report.
        		cambiarEstadoElementos(contenedorConstancia, true);
        		cambiarEstadoElementos(contenedorRT, false);
        		lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));

    		}
    	}

    	@FXML
    	private void seleccionResumen(){

    		// Same guard as seleccionConstancia, mirrored: the swap only runs when the summary tab
    		// is not yet selected.
    		if(lblConstanciaResumen.getStyleClass().get(lblConstanciaResumen.getStyleClass().size()-1).compareToIgnoreCase("btnConstanciaNPS")==0){

    			guardarContenedorAuxliar(contenedorConstancia);

        		lblBtnCOnstancia.getStyleClass().clear();
        		lblBtnCOnstancia.getStyleClass().add("btnConstanciaNPS");

        		lblConstanciaResumen.getStyleClass().clear();
        		lblConstanciaResumen.getStyleClass().add("btnConstanciaNPS_seleccionado");

        		cambiarEstadoElementos(contenedorConstancia, false);
        		cambiarEstadoElementos(contenedorRT, true);
        		lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA_RESUMEN"));

        	}

    	}

    	/**
    	 * Swaps the attached container. It appends the stored one, keeps the argument, and removes
    	 * the child just before the appended one, which must be the argument. Trace: children
    	 * [..., contenedorConstancia] with contenedorRT stored; calling with contenedorConstancia
    	 * gives [..., contenedorConstancia, contenedorRT], and removing index size-2 leaves [...,
    	 * contenedorRT] with contenedorConstancia stored.
    	 */
    	private void guardarContenedorAuxliar(Node guardar){

    		panelContenedorConstancia.getChildren().add(contenedorAuxiliar);
    		contenedorAuxiliar = guardar;
    		panelContenedorConstancia.getChildren().remove(panelContenedorConstancia.getChildren().size()-2);

    	}

    	/**
    	 * Sets visibility on the node and, through recursion, on every descendant inside nested
    	 * Panes. Nodes that are not Panes are only set themselves.
    	 */
    	private void cambiarEstadoElementos(Node contenedor, boolean estado){
    		
    		if(contenedor instanceof Pane){
    			((Pane)contenedor).getChildren().forEach(nodo->{
    				cambiarEstadoElementos(nodo, estado);
    			});
    		}
    		contenedor.setVisible(estado);

    	}
      	
   	/**
   	 * Builds one summary row. The parameter constancia shadows the field, so inside the handlers
   	 * constancia is this row's bean, while getConstancia() returns the whole body, read when the
   	 * button is clicked. codigoTributo and formaPago reach only the boleta dialog.
   	 */
   	private ConstanciaProperty generarConstanciaProperty(String idConstancia, String formulario, String descripcion, String periodo, String numeroOrden, String tributo, String codigoTributo, String documento, String montoPago, String formaPago, WSConstanciaBean constancia){

   	    // The button id is the form identifier, shared by both buttons of the row.
   	    Button botonMostrarDetalle = GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT, "", "1em", "1em", ContentDisplay.CENTER);
   	    /*
   	     * Identificador para el boton
   	     */
   	    botonMostrarDetalle.setId(idConstancia);
   	    botonMostrarDetalle.setCursor(Cursor.HAND);

   	    botonMostrarDetalle.getStyleClass().add("fondoTransparente");

   	    Button botonMostrarConstancia;

   	    // Rows whose form code is "1662" get a different icon and the boleta handlers. All other
   	    // codes get the detail and constancia handlers.
   	    if(formulario.equals("1662")){
   	    	botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE_TEXT, "", "1em", "1em", ContentDisplay.CENTER);
   	    }else{
   	    	botonMostrarConstancia = GlyphsDude.createIconButton(FontAwesomeIconName.FILE, "", "1em", "1em", ContentDisplay.CENTER);
   	    }

   	    botonMostrarConstancia.setId(idConstancia);//Identificador para el boton

   	    botonMostrarConstancia.setCursor(Cursor.HAND);

   	    botonMostrarConstancia.getStyleClass().add("fondoTransparente");
   	    
		// Keeps the buttons in row order, which is the order the viewer arrows step through.
		if(!listaElementosVista.contains(botonMostrarConstancia)){
   	        listaElementosVista.add(botonMostrarConstancia);
   	    }
   	    if(formulario.equals("1662")){
   	        // The tooltip x is shifted left by a twentieth of the button's screen x: minX 400
   	        // gives 380, placed at the button's bottom edge.
   	        botonMostrarConstancia.setOnMouseEntered((event)->{
   			    try{
   		            Label conceptolabel=new Label("Constancia Boleta");
   		            Tooltip tooltip=new Tooltip(conceptolabel.getText());
   		            tooltip.getStyleClass().add("ttipConstancia");

   		            Bounds boundsInScreen = botonMostrarConstancia.localToScreen(
   		                    botonMostrarConstancia.getBoundsInLocal()
   		            );

   		            Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip,
   		                    boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),
   		                    boundsInScreen.getMaxY());
   		        }catch (Exception e) {
   		        }
   			});
   	        botonMostrarConstancia.setOnAction((event)-> {
   		        	try {
   		        		// Passes the row's values, the body's RUC, name, operation number and
   		        		// payment result, and this controller to the boleta controller before its
   		        		// dialog is loaded.
   		        		ControllerFactory.getControladorConstanciaBoleta().setDataConstancia(idConstancia,
   		        				numeroOrden,
   		        				getConstancia().getResultado().getNumeroRUC(),
   		        				getConstancia().getResultado().getRazonSocial(),
   		        				periodo,
   		        				formaPago,
   		        				tributo,
   		        				codigoTributo,
   		        				montoPago,
   		        				getConstancia().getResultadoPago(),
   		        				constancia.getCodigoFormulario(),
   		        				constancia.getNumeroOrden(),
   		        				getConstancia().getResultado().getNumeroOperacionSunat(),
   		        				this);
   		        		// Goes through openPopDialogoPrincipal and setComponent, so the dialog is
   		        		// wrapped in the viewer when visor is true.
   		        		showDialogConstanciaBoleta();
   		        	} catch (Exception e) {
   		        		LOGGER.error("error boleta",e);
   		        	}
   		      });
   	        // "1662" rows still get a detail button so the column has a cell, but it is hidden.
   	        botonMostrarDetalle.setVisible(false);
   	    } else {
   	    	botonMostrarDetalle.setOnMouseEntered((event)->{
   		        try{

   			    	Label conceptolabel=new Label("Detalle");
   			    	Tooltip tooltip=new Tooltip(conceptolabel.getText());
   			    	tooltip.getStyleClass().add("ttipConstancia");

   			    	Bounds boundsInScreen = botonMostrarDetalle.localToScreen(
   			    			botonMostrarDetalle.getBoundsInLocal()
   			    	);

   			    	Utilitarios.agregarToolTip(botonMostrarDetalle, tooltip,
   			    			boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),
   			    			boundsInScreen.getMaxY());
   		        } catch (Exception e) {
   		            LOGGER.error("error mostrar detalle mouse",e);
   		        }
   		    });
   	    	botonMostrarDetalle.setOnAction((event)-> {
   		        	try {
   		        		/*
   		        		 * obtenr los datos detalle
   		        		 */
   		        		ControllerFactory.getControladorDetalle().setDataDetalle(periodo, getConstancia().getResultado().getNumeroRUC(),
   		        				getConstancia().getResultado().getRazonSocial(), getConstancia().getResultado().getNumeroOperacionSunat(),constancia.getNumeroOrden(),this,constancia.getDescripcionFormulario(),constancia);
   		        		/*
   		        		 * mostrar dialogos
   		        		 */	                	
   		        		showDialogDetalles();
   		        	} catch (Exception e) {
   		        		LOGGER.error("error mostrar detalle mouse",e);
   		        	}
   		      });
   	    	botonMostrarConstancia.setOnMouseEntered((event)->{
   		        try {
   		        	Label conceptolabel=new Label("Constancia");
   		        	Tooltip tooltip=new Tooltip(conceptolabel.getText());
   		        	tooltip.getStyleClass().add("ttipConstancia");

   		        	Bounds boundsInScreen = botonMostrarConstancia.localToScreen(
   		        			botonMostrarConstancia.getBoundsInLocal()
   		        	);

   		        	Utilitarios.agregarToolTip(botonMostrarConstancia, tooltip,
   		        			boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),
   		        			boundsInScreen.getMaxY());
   		        } catch (Exception e) {
   		            LOGGER.error("error mostrar constancia mouse",e);
   		        }
   		     });
   	    	botonMostrarConstancia.setOnAction((event)-> {
   		        	try {
   		        		/*
   		        		 * obtenr los datos constancia
   		        		 */
   		        		ControllerFactory.getControladorDetalleConstancia().setDataDetalle(
   		        				getConstancia().getResultado().getNumeroRUC(),
   		        				getConstancia().getResultado().getFechaProcesoPresentacion(),
   		        				getConstancia().getResultado().getRazonSocial(),
   		        				constancia, getConstancia().getResultadoPago(),this, true);
   		        		/*
   		        		 * mostrar dialogos
   		        		 */	                	
   		        		showDialogDetalleConstancia();
   		        	} catch (Exception e) {
   		        		LOGGER.error("error mostrar constancia action",e);
   		        	}
   		      });
   	        if(!listaElementosVista.contains(botonMostrarConstancia)){
   	            listaElementosVista.add(botonMostrarConstancia);
   	        }
   	    }

   	   // The amount cell shows the soles symbol plus the formatted montoPago.
   	   // llenarTablaConstancia always passes "0" here, so summary rows show a zero amount.
   	   return new ConstanciaProperty(
   	           idConstancia, formulario, descripcion, periodo, numeroOrden, tributo, new Label(documento), Monedas.SOLES.getSimbolo() +Util.formatearMilesEntero(montoPago),
   	                    botonMostrarDetalle, botonMostrarConstancia);
   	}
   	
   	
   	/**
   	 * Builds one warning line as three labels, "-", the message and "-", indented 25 px on the
   	 * left and using a shared 12 pt font and colour.
   	 */
   	private HBox generarElementoMensaje(String mensaje){
   		
   	 HBox conte = new HBox();
   	 conte.setMaxHeight(70);
   	 conte.setSpacing(5);
   	 
   	 Font fuente = new Font(12);

   	 Label ms1 = new Label("-");
   	 ms1.setFont(fuente);
   	 ms1.setTextFill(Paint.valueOf("#8a6d3b")); 
   	 HBox.setMargin(ms1, new Insets(0,0,0,25));

   	 Label ms2 = new Label(mensaje);
   	 ms2.setTextFill(Paint.valueOf("#8a6d3b"));
   	 ms2.setFont(fuente);

   	 Label ms3 = new Label("-");
   	 ms3.setFont(fuente);
   	 ms3.setTextFill(Paint.valueOf("#8a6d3b"));
   	 
   	 conte.getChildren().add(ms1);
   	 conte.getChildren().add(ms2);
   	 conte.getChildren().add(ms3);
   	 
   	 return conte;
   		
   	}
   	
   	
   	/**
     * Abrevia un codigo de tributo de 6 caracteres a 4 (posiciones 1-3 y 5);
     * cualquier otra longitud devuelve cadena vacia.
     */
   	private String cambiaTributo(String tributo){
   		
   		// Example: "123456" becomes "234" + "6" = "2346". A null code throws NullPointerException
   		// from length().
   		if(tributo.length()==6){
   			return  tributo.substring(1, 4)+tributo.substring(5, 6);	
   		}
   		return "";
   		
   	}
   	
   	
   	private void llenarTablaConstancia() throws Exception {
   		try{
   			/*
   			 * Mensajes adicionales
   			 */
   			contenedorMensajes.setVisible(false);
   				if(contenedorMensajes != null && getConstancia().getMensajes() != null) {

   		    		if(contenedorMensajes.getChildren().size()>1) {
   		    			// Removes every child after the first one, so only the header stays and
   		    			// new messages are appended after it.
   		    			contenedorMensajes.getChildren().remove(1,contenedorMensajes.getChildren().size());
   		    		}

   		    		
   		    		// Messages that are null or empty are skipped, and each remaining one becomes
   		    		// its own HBox line.
   		    		getConstancia().getMensajes().stream()
   		    		.filter(msn->msn.getMensaje()!=null && !msn.getMensaje().isEmpty())
   		    		.forEach(msn->{
   						contenedorMensajes.getChildren().add(generarElementoMensaje(msn.getMensaje()));
   						contenedorMensajes.setVisible(true);
   					});
   	    		}
   			
   			// cantFormRes counts constancias, which are the summary rows. cantFormCons counts
   			// payment rows and is incremented once per boleta or tributo amount added.
   			AtomicInteger cantFormRes = new AtomicInteger(0);	
   		    	AtomicInteger cantFormCons = new AtomicInteger(0);
   				if (getConstancia() != null
   						&& getConstancia().getConstancias() != null
   						&& !getConstancia().getConstancias().isEmpty()) {
   					cantFormRes.set(getConstancia().getConstancias().size());
   				}
   			// Buttons are rebuilt on each fill, so the viewer list and its index must start over
   			// to match the new rows.
   			indiceElementos = 0;
   	        listaElementosVista.clear();
   	        // The total label is reset first, so the "-2" row added after the branch shows zero
   	        // when there are no constancias.
   	        sumMontoPagado.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() +" "+
   	                Util.formatearMilesEntero(BigDecimal.ZERO+""));
   			if (cantFormRes.get()>0) {
   				
   				AtomicReference<BigDecimal> sumarMonto = new AtomicReference<BigDecimal>(BigDecimal.ZERO);
   					List<WSConstanciaBean> listaConstancia = getConstancia().getConstancias();
   					for(WSConstanciaBean cons : listaConstancia) {
   						String idConstancia= cons.getIdentificadorFormulario();
   						String formulario = cons.getCodigoFormulario();
   						String descripcion = cons.getDescripcionFormulario();
   						String numeroOrden = cons.getNumeroOrden();
   						String periodo = cons.getPeriodoTributario();
   						String tributo = cons.getDescripcionTributo();
   						// Stays true until a boleta with an amount is found. Example: two boletas,
   						// one with an amount, plus three tributos gives one boleta row and skips
   						// the tributos. If every boleta amount is null, the tributo rows are used
   						// instead.
   						AtomicBoolean entraTributo = new AtomicBoolean(true);
   						if(cons.getBoletas() != null && !cons.getBoletas().isEmpty()) {
   							cons.getBoletas().stream().forEach(val->{
   								if(val.getMontoPago() != null) {
   									entraTributo.set(false);
   		   							// Adds the boleta amount, parsed from its string form, to the
   		   							// running total and counts one payment row.
   		   							sumarMonto.compareAndSet(sumarMonto.get(), sumarMonto.get().add(new BigDecimal(val.getMontoPago().toString())));	
   		   							cantFormCons.addAndGet(1);
   		   						// Boleta row: form code, boleta period, abbreviated tributo code
   		   						// with description, "-", the constancia's order number as a label,
   		   						// and the amount rounded to an integer with the user's currency
   		   						// symbol.
   		   						constanciaData.add(new ConstanciaNPSProperty(val.getCodigoFormulario(),
   		   							val.getPeriodoTributario()+"",cambiaTributo(val.getCodigoTributo())+" "+val.getDescripcionTributo(),
   		   							"-",new Label(numeroOrden),
   		   						VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() +" "+ Util.formatearMilesEntero(Util.redondearDecimalAentero(val.getMontoPago()+"").toString())));
   		   								
   		   							}
   		   					});
   						} 
   						if(cons.getDetalleTributos() != null && !cons.getDetalleTributos().isEmpty()&& entraTributo.get()) { 
   							cons.getDetalleTributos().stream().forEach(val->{
   									if(val.getMontoPago() != null) {
   										System.out.println("====>>> "+val.getMontoPago());
   										sumarMonto.compareAndSet(sumarMonto.get(), sumarMonto.get().add(new BigDecimal(val.getMontoPago())));	
   										cantFormCons.addAndGet(1);
   										// Tributo rows leave the first column empty and take the
   										// period from the constancia, not from the tributo.
   										constanciaData.add(new ConstanciaNPSProperty("",
   	   								    	cons.getPeriodoTributario()+"",cambiaTributo(val.getCodigoTributo())+" "+val.getDescripcionTributo(),
											"-",new Label(numeroOrden),VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() +" "+Util.formatearMilesEntero(Util.redondearDecimalAentero(val.getMontoPago()+"").toString())));
   									}
   									});
   						}
	   						// One summary row per constancia is always added, whatever its
	   						// amounts. The amount is "0" and codigoTributo and formaPago are
	   						// empty.
	   						constanciaResumenData.add(generarConstanciaProperty(
	   								idConstancia,
	   								formulario,
	   								descripcion,
	   								periodo,
	   								numeroOrden,
	   								tributo,
	   								"",
	   								cons.getDocumento(),
	   								"0",
	   								"",
	   								cons
	   						));
	   						// Both tables are pointed at the same observable lists on every pass.
	   						// Rows appended later, including the total rows, therefore still
	   						// appear.
	   						constanciaTable1.setItems(constanciaResumenData);
	   						constanciaTable.setItems(constanciaData);
   					}
   					// The summary total is always the soles symbol and " 0". Only the payment
   					// table carries the real sum.
   					sumMontoPagado1.setText(Monedas.SOLES.getSimbolo() + " 0");
   					// The sum is rounded to whole units with HALF_UP: 1234.50 becomes 1235 and
   					// 1234.49 becomes 1234.
   					sumMontoPagado.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() +" "+
   		                    Util.formatearMilesEntero(sumarMonto.get().setScale(0, RoundingMode.HALF_UP)+""));
   		            // The "all constancias" button sits in the count row of the summary table and
   		            // opens the viewer.
   		            final Button todasConstancias =
   		                GlyphsDude.createIconButton(FontAwesomeIconName.LIST_ALT,"", "1em", "1em",
   		                        ContentDisplay.CENTER);
   		            todasConstancias.getStyleClass().add("fondoTransparente");
   		            todasConstancias.setCursor(Cursor.HAND);
   		            todasConstancias.setOnMouseEntered((event)->{
   	    		        try{
   	    					Label conceptolabel=new Label("Todas las Constancias");
   	    					Tooltip tooltip=new Tooltip(conceptolabel.getText());
   	    					tooltip.getStyleClass().add("ttipConstancia");

   	    					Bounds boundsInScreen = todasConstancias.localToScreen(
   	    							todasConstancias.getBoundsInLocal()
   	    					);

   	    					Utilitarios.agregarToolTip(todasConstancias, tooltip,
   	    							boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),
   	    							boundsInScreen.getMaxY());
   	    		        }catch (Exception ex) {
   	    		            LOGGER.error("error todas constancias mouse",ex);
   	    		        }
   	    		    });
   		            todasConstancias.setOnMouseClicked((event)-> {
   		            	try {
   		                	// visor is set before fire(), so the dialog opened by that constancia
   		                	// button is wrapped in the viewer. The viewer starts at index 0 after
   		                	// a fill, or at the last position reached.
   		                	visor=true;
   		            		listaElementosVista.get(indiceElementos).fire();
   		        		}catch (Exception ex) {
   		        			ex.printStackTrace();
   		                    LOGGER.error("error todas constancias click",ex);
   		        		}
   				    });           
   		            // Blank "-1" separator rows go into both tables before the totals.
   		            constanciaResumenData.add( new ConstanciaProperty("-1",
   							   "", "", "", "",
   							   "", new Label(""), "", null,null));
   		            constanciaData.add(new ConstanciaNPSProperty("-1",
							   "", "", "",
							   new Label(""), ""));
   		            Label res=new Label("Cantidad de formularios");
   		            res.getStyleClass().add("bold");
   		            res.getStyleClass().add("tam_12px");
   		            // The count row puts the label in the document column and the number of
   		            // constancias in the amount column, with the viewer button in the last cell.
   		            constanciaResumenData.add( new ConstanciaProperty("-1",
								   "", "", "", "",
  							   "", res, cantFormRes.toString(), null,todasConstancias));
   			}
   			// The payment-table count is the number of payment rows, not the number of forms.
   			countCantidadFormularios1.setText(cantFormRes.toString());
   		    countCantidadFormularios.setText(cantFormCons.toString());
				 Label res1 = new Label("Monto pagado");
				 res1.getStyleClass().add("bold");
				 res1.getStyleClass().add("tam_12px");
				 // The "-2" rows are added even when there are no constancias. Their amounts are
				 // copied from the label text, which is reset before the branch above and set in it.
				 constanciaData.add( new ConstanciaNPSProperty("-2",
						  "", "", "", res1,
		   							   sumMontoPagado.getText()));
				Label res = new Label("Monto pagado");
	            res.getStyleClass().add("bold");
	            res.getStyleClass().add("tam_12px");
	            constanciaResumenData.add( new ConstanciaProperty("-2",
							   "", "", "", "",
							   "", res, sumMontoPagado1.getText(), null, null));
   		    // Each row is given 35 px of minimum height: seven items give 245 px.
   		    constanciaTable.setMinHeight(constanciaTable.getItems().size()*35);
   	        constanciaTable1.setMinHeight(constanciaTable1.getItems().size()*35);
   		} catch (Exception e){     
   		     // The error is logged and shown to the user, then rethrown so that inicializarDatos
   		     // stops before filling the header.
   		     LOGGER.error(Util.getStackTraceFromException(e));
   		     FuncionesAuxilares.INSTANCIA
   		         .mostrarMensaje(funcionesAuxiliares.getTextoBundle("MENSAJE_CONSTANCIAS_JURADAS_ERROR"), IconoMensaje.ERROR, null);
   		     throw e;
   		}
   	}

  	
   	/**
   	 * Sets the screen texts from the bundle, including the "4:" step label. It runs last in
   	 * inicializarDatos, after the tables and header.
   	 */
   	public void iniciarInterfaz() {

   		lblPaso.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO")+ " 4:");
   		lblPasoDescripcion.setText(funcionesAuxiliares.getTextoBundle("TEXTO_PASO_4_MENSAJE"));
   		lblExportar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_GUARDAR"));
   		lblImprimir.setText(funcionesAuxiliares.getTextoBundle("PRINCIPAL_IMPRIMIR"));
   		lblEnviar.setText(funcionesAuxiliares.getTextoBundle("TEXTO_ENVIAR_CORREO"));
   		lblTitulo.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));
   		lblConstanciaResumen.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA_RESUMEN"));
   		lblBtnCOnstancia.setText(funcionesAuxiliares.getTextoBundle("TEXTO_CONSTANCIA"));
     
   		
   	}


       
       
       /**
       * Metodo que inicializa las propiedades de las columnas de ambas tablas.
       */
      private void inicializarDatosPropiedades(){
          try{

          	// The lambda factories return the row's own properties. PropertyValueFactory instead
          	// looks up a property or getter on the row by the given name, such as "lblBoton" or
          	// "botonDetalle".
          	idConstanciaColumn1.setCellValueFactory(cellData -> cellData.getValue().idConstanciaProperty());
          	formularioColumn1.setCellValueFactory(cellData -> cellData.getValue().formularioProperty());
          	descripcionColumn1.setCellValueFactory(cellData -> cellData.getValue().descripcionProperty());
          	numeroOrdenColumn1.setCellValueFactory(cellData -> cellData.getValue().numeroOrdenProperty());
          	periodoColumn1.setCellValueFactory(cellData -> cellData.getValue().periodoProperty());
          	tributoColumn1.setCellValueFactory(cellData -> cellData.getValue().tributoProperty());
          	documentoColumn1.setCellValueFactory(new PropertyValueFactory<>("lblBoton"));
          	montoPagoColumn1.setCellValueFactory(cellData -> cellData.getValue().montoPagoProperty());
          	btnDetalleColumn1.setCellValueFactory(new PropertyValueFactory<>("botonDetalle"));
          	btnConstanciaColumn1.setCellValueFactory(new PropertyValueFactory<>("botonConstancia"));

          	idConstanciaColumn.setCellValueFactory(cellData -> cellData.getValue().getIdConstancia());
          	periodoColumn.setCellValueFactory(cellData -> cellData.getValue().getPeriodo());
          	tributoColumn.setCellValueFactory(cellData -> cellData.getValue().getTributo());
          	tributoAsociadoColumn.setCellValueFactory(cellData -> cellData.getValue().getTributoAsociado());
          	documentoColumn.setCellValueFactory(new PropertyValueFactory<>("documento"));
          	montoPagoColumn.setCellValueFactory(cellData -> cellData.getValue().getMontoPago());
          	
      	    // Every width, including those of constanciaTable1 columns, is a fraction of
      	    // constanciaTable's width. The id columns use 0, so they get no preferred width. With
      	    // a width of 1000, formularioColumn1 gets 500.
      	    idConstanciaColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0));
      	    formularioColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.5));
      	    descripcionColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.1));
      	    numeroOrdenColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.10));
      	    periodoColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.1));
      	    tributoColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.2));
      	    
      	    idConstanciaColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0));
      	    periodoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.3));
      	    tributoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.8));
      	    tributoAsociadoColumn.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.3));
      	    montoPagoColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.5));
      	    btnDetalleColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.06));
      	    btnConstanciaColumn1.prefWidthProperty().bind(constanciaTable.widthProperty().multiply(0.06));
      	    
          // Periods and form codes are centred. Amounts are right-aligned so their digits line up.
          formularioColumn1.setStyle("-fx-alignment: BASELINE_CENTER;"); 
          numeroOrdenColumn1.setStyle("-fx-alignment: BASELINE_CENTER;"); 
          periodoColumn1.setStyle("-fx-alignment: BASELINE_CENTER;"); 
          periodoColumn.setStyle("-fx-alignment: BASELINE_CENTER;"); 
          montoPagoColumn1.setStyle("-fx-alignment: BASELINE_RIGHT;"); 
          montoPagoColumn.setStyle("-fx-alignment: BASELINE_RIGHT;");
                  
          }
          catch (Exception e){
              LOGGER.error(Util.getStackTraceFromException(e));
          }
      }


       @Override
       public void initialize(URL url, ResourceBundle rb) {
       	// Keeps exactly one of the two containers attached. The reference stored in
       	// contenedorAuxiliar must be the child removed from the end here, for
       	// guardarContenedorAuxliar's swap to work.
       	inicializarDatosPropiedades();
       	contenedorAuxiliar = contenedorRT;
       	panelContenedorConstancia.getChildren().remove(panelContenedorConstancia.getChildren().size()-1);
       	// Clearing is deferred with runLater to after the current selection change, so a clicked
       	// row never stays selected.
       	constanciaTable1.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->{
               // las filas no quedan seleccionadas
              	Platform.runLater(()->constanciaTable1.getSelectionModel().clearSelection());
           	});
       	constanciaTable.getSelectionModel().selectedIndexProperty().addListener((observable, oldValue, newValue) ->{
               // las filas no quedan seleccionadas
              	Platform.runLater(()->constanciaTable.getSelectionModel().clearSelection());
           	});
       }
	
	@FXML
   	public void printPantallaController() {
	    
		// The loading indicator is started on the calling thread. The service call and printing
		// then run through hiloEjecutar.
		FuncionesAuxilares.INSTANCIA.iniciarCargando(MensajeInformacion.MENSAJE_IMPRESION_CARGANDO
                .getDescripcion(), FinalizacionCargando.IMPRIMIENDO_IMG_PROCESO);
		
		FuncionesAuxilares.INSTANCIA.hiloEjecutar(() -> {
			
   		    try {
   		        
   		        File f = null;
   		        // The visible view decides the report: the NPS summary report when
   		        // contenedorConstancia shows, otherwise the general summary report. Both are keyed
   		        // by the operation number.
   		        if(this.contenedorConstancia.isVisible()) {
   		                
   		        	f = consumirServicioExportar(ClavesReportes.RESUMEN_NPS,
   		                    ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN,
   		                    new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
   		        } else {
   					f = consumirServicioExportar(ClavesReportes.RESUMEN,
   							ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
   							new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
   		        }
   		        
   		        // A missing file is turned into an exception so that it takes the same error path
   		        // as a failed call.
   		        if(f == null){
   		            throw new Exception("FALLIDO");
   		        }else{
   		            // When imprimirPantalla returns false, the printing indicator is cancelled
   		            // instead of finished.
   		            if(imprimirPantalla(f)){
   		        	
   		        		FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.IMPRIMIENDO_IMG_TERMINO);
   		            } else {
   		        	
   		        		FuncionesAuxilares.INSTANCIA.cancelarImpresionImagen();
   		            }
   		        }
   		    } catch(Exception e){
   		    	
   		        e.printStackTrace();
   		        LOGGER.error(Util.getStackTraceFromException(e));
   		        // On error: finish the indicator without a result, then stopThread(800), then show
   		        // the print error message, in that order.
   		        FuncionesAuxilares.INSTANCIA.finalizarCargando(FinalizacionCargando.SIN_EJECUTAR, true);
        
   		        FuncionesAuxilares.INSTANCIA.stopThread(800);
        
   		        FuncionesAuxilares.INSTANCIA.mostrarMensaje(MensajeInformacion.MENSAJE_IMPRESION_ERROR
                    .getDescripcion(), IconoMensaje.ERROR, null);
   		    }
   		    return null;
   		});
       }
	
		@FXML
		public void clickExportar(MouseEvent e) {
			
		    
		        
	            if(this.contenedorConstancia.isVisible()) {
	                // Only a Callable is built here. The service call runs when exportarPDF
	                // invokes it.
	                Callable<File> cal = () -> consumirServicioExportar(ClavesReportes.RESUMEN_NPS,
	                        ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_NPS_RESUMEN,
	                        new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
	                
	                exportarPDF(cal);
	                
	            } else {
					Callable<File> cal = () -> consumirServicioExportar(ClavesReportes.RESUMEN,
							ClavesServicios.SERVICIO_GENERAR_PDF_CONSTANCIA_RESUMEN,
							new WSParametro(constancia.getResultado().getNumeroOperacionSunat()));
					
					exportarPDF(cal); 
					
	            }
		}
		
		@FXML
		public void clickEnviarCorreo(MouseEvent e) {
			
			// Chooses the e-mail service by the visible view, the same way as the export and print
			// actions.
			if(this.contenedorConstancia.isVisible()) {
				funcionesAuxiliares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_NPS,
						new WSParametro(constancia.getResultado().getNumeroOperacionSunat())));
				
			} else {
				funcionesAuxiliares.enviarCorreo(new ParametroEnvioCorreo(ClavesServicios.SERVICIO_ENVIO_CORREO_CONSTANCIA_RESUMEN,
						new WSParametro(constancia.getResultado().getNumeroOperacionSunat())));
					
			}
			
		}
		
		@Override
		public void inicializarDatos() throws Exception {
			// Clear the lists, fix column order once, fill the tables, then the header, then the
			// texts. An exception from the fill skips the rest.
			limpiarTablas();
			noOrderTablaConstancia();
       		llenarTablaConstancia();
       		llenarConstanciaCabecera();
       		iniciarInterfaz();
       		
		}
		
		private void limpiarTablas() {
			
			// These lists are the tables' items, so clearing them empties both tables immediately.
			constanciaResumenData.clear();
			constanciaData.clear();
			
		}
		
		/**
		 * Cerrar modal.
		 */
		@FXML
		public void closePopDialog() {
			// Clearing visor makes the next dialog open without the viewer unless a caller sets it
			// again.
			ControllerFactory.getControladorPrincipal().cerrarModal();
			visor = false;
		}
		
		/**
	     * calcularPosicion
	     */
		@Override
	    public void calcularPosicion(){
			try {
					// Anchors on all four sides stretch the main panel over its AnchorPane parent.
					AnchorPane.setBottomAnchor(this.panelPrincipal, 0.0);
					AnchorPane.setTopAnchor(this.panelPrincipal, 0.0);

					AnchorPane.setLeftAnchor(this.panelPrincipal, 0.0);
					AnchorPane.setRightAnchor(this.panelPrincipal, 0.0);
			}catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		}
		
		/**
		 * openPopDialog
		 */
		@FXML
		public void openPopDialog() {

		}
		
		/**
		 * Places the dialog root between two arrow boxes. Each arrow closes the open modal and
		 * fires the neighbouring constancia button, which opens the next dialog inside a new
		 * viewer.
		 */
		private HBox generarVisorDeConstancias(AnchorPane parent){
			
			HBox cont = new HBox();
			
			cont.setAlignment(Pos.CENTER);
			cont.setStyle("-fx-background-color: transparent;");
			
			VBox v1 = new VBox();
			v1.setAlignment(Pos.CENTER);
			v1.setStyle("-fx-background-color: rgba(0,0,0,0.3);");
			v1.setPadding(new Insets(5));
			FontAwesomeIcon izquierda = new FontAwesomeIcon();
			izquierda.setIconName("ANGLE_LEFT");
			izquierda.setSize("5em");
			izquierda.setFill(Paint.valueOf("white"));
			izquierda.setCursor(Cursor.HAND);
			izquierda.setOnMouseClicked((event)->{
			    	try{
			    		// Wraps backwards: with three buttons, going left from 0 gives 2.
			    		indiceElementos--;
			    		if(indiceElementos<0){
			    			indiceElementos=listaElementosVista.size()-1;
			    		}
			    		// closePopDialog clears visor, so it is set again after closing and before
			    		// fire(), or the next dialog would open unwrapped.
			    		closePopDialog();
			    		visor=true;
			    		listaElementosVista.get(indiceElementos).fire();
			    	}catch (Exception e) {
			            LOGGER.error(Util.getStackTraceFromException(e));
			        }
			    });
			v1.getChildren().add(izquierda);
			
			VBox v2 = new VBox();
			v2.setAlignment(Pos.CENTER);
			v2.setStyle("-fx-background-color: rgba(0,0,0,0.3);");
			v2.setPadding(new Insets(5));
			FontAwesomeIcon derecha = new FontAwesomeIcon();
			derecha.setIconName("ANGLE_RIGHT");
			derecha.setSize("5em");
			derecha.setFill(Paint.valueOf("white"));
			derecha.setCursor(Cursor.HAND);
			derecha.setOnMouseClicked((event)->{
			    	try{
			    		// Wraps forwards: with three buttons, going right from 2 gives 3, which
			    		// resets to 0.
			    		indiceElementos++;
			    		if(indiceElementos>=listaElementosVista.size()){
			    			indiceElementos=0;
			    		}
			    		closePopDialog();
			    		visor=true;
			    		listaElementosVista.get(indiceElementos).fire();
			    	} catch (Exception e) {
			            LOGGER.error(Util.getStackTraceFromException(e));
			        }
			    });
			v2.getChildren().add(derecha);
			
			cont.getChildren().add(v1);
			cont.getChildren().add(parent);
			cont.getChildren().add(v2);
			
			AnchorPane.setBottomAnchor(cont, 0.0);
			AnchorPane.setLeftAnchor(cont, 0.0);
			AnchorPane.setTopAnchor(cont, 0.0);
			AnchorPane.setRightAnchor(cont, 0.0);
			return cont;
			
		}
		
		/**
		 * setComponent
		 *
		 * @param parent the parent
		 */
		@Override
		public void setComponent(AnchorPane parent) {
			// visor decides whether the dialog root is shown inside the paging viewer or on its
			// own.
			if(visor){
				ControllerFactory.getControladorPrincipal().verModal(generarVisorDeConstancias(parent));
			}else{
				ControllerFactory.getControladorPrincipal().verModal(parent);	
			}
		}	
		
		/**
	     * Vuelve a llenar la tabla de constancias.
	     */
		@FXML
		public void wsObtenerConstanciaController() {
			
			try {
				// Rebuilds only the tables, without the header or the column listeners. Errors are
				// logged here and not rethrown.
				limpiarTablas();
				llenarTablaConstancia();
			} catch (Exception ex) {
				LOGGER.error("NO SE PUEDE LLENAR TABLA CONSTANCIA:"+Util.getStackTraceFromException(ex));
			}
	        
		}
		
		@FXML
		public void closePop_up_contentup_background() {
			
			// Same effect as closePopDialog: closes the modal and leaves viewer mode.
			ControllerFactory.getControladorPrincipal().cerrarModal();
			 /*
			 * Hay un visor de constancia y esta abierta entonces cambio el flag
			 */
			visor = false;
		}
			
		/**
	     * AbrirDialogo
	     * @throws IOException 
	     */
		@FXML
		public void showDialogConstanciaBoleta() throws IOException {
			
			// The target controller has already received its data from the button handler. Its
			// position is computed before its view root is loaded and shown.
			ControllerFactory.getControladorConstanciaBoleta().calcularPosicion();
			AnchorPane root = (AnchorPane) funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA_BOLETA).getRoot();
		    openPopDialogoPrincipal(root);
		    // Marks the boleta dialog as the last one opened.
		    dialogMostrado = 1;
		    calcularPosicion();
			
		}
		
		/**
	     * AbrirDialogo
	     * @throws IOException 
	     */
		@FXML
		public void showDialogDetalleConstancia() throws IOException {
			
			ControllerFactory.getControladorDetalleConstancia().calcularPosicion();
			AnchorPane root = (AnchorPane) funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLE_CONSTANCIA).getRoot();
		    openPopDialogoPrincipal(root);
		    // Marks the detalle constancia dialog as the last one opened.
		    dialogMostrado = 2;
		    calcularPosicion();
			
		}
		
		/**
	     * AbrirDialogo
	     * @throws IOException 
	     */
		@FXML
		public void showDialogDetalles() throws IOException {
			
			ControllerFactory.getControladorDetalle().calcularPosicion();
			AnchorPane root = (AnchorPane) funcionesAuxiliares.getInterfaz(RutasVistas.RUTA_VENTANA_CONSTANCIA_DETALLES).getRoot();
		    System.out.println("===>> root: "+root);
			openPopDialogoPrincipal(root);
		    // Marks the detalles dialog as the last one opened.
		    dialogMostrado = 0;
		    calcularPosicion();
			
		}
		
		/**
		 * All three dialogs open through here: setComponent shows the root in the modal, then this
		 * panel's anchors are applied.
		 */
		private void openPopDialogoPrincipal(final AnchorPane root) {

			setComponent(root);
			openPopDialog();
			calcularPosicion();

		}
		
	    /**
	     * Columns of both tables go back to a fixed order whenever the user moves one. Only the
	     * first call adds the pair of listeners.
	     */
	    private void noOrderTablaConstancia() {
	    	// Only the first call adds listeners. Later calls return at once.
	    	if (columnasFijadas) {
	    		return;
	    	}
	    	columnasFijadas = true;
	    	
	    		this.constanciaTable1.getColumns().addListener(new ListChangeListener() {
				// setAll itself fires a replacement change. The flag stops that nested change from
				// calling setAll again. Only the first sub-change is read through next().
				public boolean suspended;
			
				@Override
				public void onChanged(Change change) {
					change.next();
					if (change.wasReplaced() && !suspended) {
						this.suspended = true;
						constanciaTable1.getColumns().setAll(
								idConstanciaColumn1, formularioColumn1, descripcionColumn1,numeroOrdenColumn1,periodoColumn1,
								tributoColumn1,documentoColumn1,montoPagoColumn1,btnDetalleColumn1,btnConstanciaColumn1);
						this.suspended = false;
					}
				}
	 		});
	    	
	    		this.constanciaTable.getColumns().addListener(new ListChangeListener() {
				public boolean suspended;
		
				@Override
				public void onChanged(Change change) {
					change.next();
					if (change.wasReplaced() && !suspended) {
						this.suspended = true;
						constanciaTable.getColumns().setAll(
								idConstanciaColumn, periodoColumn, tributoColumn,tributoAsociadoColumn,
							   documentoColumn,montoPagoColumn);
						this.suspended = false;
					}
				}
	 		});

	    }

		/**
		 * @return the constancia
		 * @throws Exception 
		 */
		public WSConstanciaBody getConstancia() throws Exception {
			
			// Returns null until setConstancia has received a non-null argument.
			return constancia;
		}

		@Override
		public void setConstancia(WSRealizarPago realizarPago, boolean estado) {

			// realizarPago is always overwritten, but the body only when the argument is non-null.
			// A null call keeps the previous body while the header's NPS fields would then fail.
			this.realizarPago = realizarPago;
			if(realizarPago!=null) {
				
				this.constancia = this.realizarPago.getConstancia();
			}	
		}

		void llenarConstanciaCabecera() throws Exception{

			try{
				
				WSConstanciaBody cons = getConstancia();

				String numeroRUC;
				// An empty RUC or name in the result falls back to the logged-in user's data.
				if(Util.esTextoNoVacio(cons.getResultado().getNumeroRUC())){
					numeroRUC = cons.getResultado().getNumeroRUC();
				}else{
					numeroRUC = VariablesGlobales.getDatosUsuario().getRUC();
				}
				
				String razonSocial;
				if(Util.esTextoNoVacio(cons.getResultado().getRazonSocial())){
					razonSocial = cons.getResultado().getRazonSocial();
				}else{
					razonSocial = VariablesGlobales.getDatosUsuario().getUsuarioBeanObjeto().getNombreCompleto();
				}
				crRuc.setText(numeroRUC);
				resRUC.setText(numeroRUC);
				crRazonSocial.setText(razonSocial);
				resRazonSocial.setText(razonSocial);
				resFechaPresentacion.setText(cons.getResultado().getFechaProcesoPresentacion());
				
				// Reads realizarPago directly, so this throws if setConstancia last received null.
				// The exception is rethrown to inicializarDatos.
				crNumeroPago.setText(realizarPago.getNumeroNPS());
				crFechaLimitePago.setText(realizarPago.getFechaVigenciaNPS());
				// The header amount uses the user's currency symbol and the total paid, formatted
				// without decimals.
				crImporte.setText(VariablesGlobales.getDatosUsuario().getIndicadorSimboloMoneda() +" "+ Util.formatearMilesEntero(cons.getResultadoPago().getMontoTotalPagado()));
			}catch (Exception ex){
				throw ex;
			}
			
		}

		@FXML
	    private void toolMensajeEnviarCorreo(){
	        try{
	            toolTipText("Enviar a Correo", this.lblEnviar);
	        }catch (Exception e) {
	            LOGGER.error(Util.getStackTraceFromException(e));
	        }

	    }

	    @FXML
	    private void toolMensajeImprimirConstancia(){
	        try{
	            toolTipText("Imprimir", this.lblImprimir);
	        }catch (Exception e) {
	            LOGGER.error(Util.getStackTraceFromException(e));
	        }

	    }

	    @FXML
	    private void toolMensajeGuardarPDF(){
	        try{
	            toolTipText("Guardar PDF", this.lblExportar);
	        }catch (Exception e) {
	            LOGGER.error(Util.getStackTraceFromException(e));
	        }

	    }

	    /**
	     * Creates a new tooltip on each call and places it just under the label, shifted left by a
	     * twentieth of its screen x.
	     */
	    private void toolTipText(final String Mensaje, final Label label){

	        try {
	            final Label conceptolabel=new Label(Mensaje);
	            final Tooltip tooltip=new Tooltip(conceptolabel.getText());
	            tooltip.getStyleClass().add("ttipMensajes");

	            Bounds boundsInScreen = label.localToScreen(
	                    label.getBoundsInLocal()
	            );
	            mostrarMensajeTooltip(label, tooltip,
	                    boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20),
	                    boundsInScreen.getMaxY());
	        } catch (Exception ex) {
	            LOGGER.error(Util.getStackTraceFromException(ex));
	        }

	    }

	    /**
	     * Each call replaces the node's drag-over and mouse-exit handlers, so exiting hides the
	     * latest tooltip. The tooltip is shown at x, y only if it is not already showing.
	     */
	    public void mostrarMensajeTooltip(Node node, Tooltip tooltip, double x, double y){

	        node.setOnMouseDragOver((event)->{
	            Bounds boundsInScreen = node.localToScreen(
	                    node.getBoundsInLocal()
	            );
	            tooltip.show(node, boundsInScreen.getMinX()-(boundsInScreen.getMinX()/20), boundsInScreen.getMaxY());
	        });
	        node.setOnMouseExited((event)-> {
	            tooltip.hide();
	        });
	    	
	        if(!tooltip.isShowing())
	        	tooltip.show(node,
	                    x,
	                    y);
	    }
	    
	    

}
