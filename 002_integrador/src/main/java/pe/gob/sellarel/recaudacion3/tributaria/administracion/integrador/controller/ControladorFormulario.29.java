package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.CoeficienteIGVPeriodoBody;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Form controller that builds the autosave map from the main form's boxes, radio groups and the
 * dialogs opened from some boxes.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

	private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

	@FXML 	private Label lblcasilla_839_843;
	
	@FXML	private TextField txt_casilla_100;
	@FXML	private TextField txt_casilla_102;
	@FXML	private TextField txt_casilla_101;
	@FXML	private TextField txt_casilla_103;
	@FXML	private TextField txt_casilla_108;	
	@FXML	private TextField txt_casilla_362;	
	@FXML	private TextField txt_casilla_364;
	
	@FXML	private TextField txt_casilla_100_s;
	@FXML	private TextField txt_casilla_101_s;
	@FXML	private TextField txt_casilla_131_s;	
	@FXML	private TextField txt_casilla_107_s;
	@FXML	private TextField txt_casilla_108_s;

	@FXML 	private TextField txt_casilla_172;
	@FXML 	private TextField txt_casilla_179;
	@FXML 	private TextField txt_casilla_326;
	@FXML 	private TextField txt_casilla_176;
	@FXML 	private TextField txt_casilla_327;
	@FXML 	private TextField txt_casilla_165;
	@FXML 	private TextField txt_casilla_305;
	@FXML 	private TextField txt_casilla_347;
	@FXML 	private TextField txt_casilla_328;
	@FXML 	private TextField txt_casilla_306;
	@FXML 	private TextField txt_casilla_164;
	@FXML 	private TextField txt_casilla_168;	
	@FXML 	private TextField txt_casilla_171;
	@FXML 	private TextField txt_casilla_352;
	@FXML 	private TextField txt_casilla_304;
	@FXML 	private TextField txt_casilla_351;
	@FXML 	private TextField txt_casilla_303;
	@FXML 	private TextField txt_casilla_145;
	@FXML 	private TextField txt_casilla_353;
	@FXML 	private TextField txt_casilla_302;
	@FXML 	private TextField txt_casilla_344;
	@FXML 	private TextField txt_casilla_345;
	@FXML 	private TextField txt_casilla_343;
	@FXML 	private TextField txt_casilla_342;
	@FXML 	private TextField txt_casilla_307;
	@FXML 	private TextField txt_casilla_324;
	@FXML 	private TextField txt_casilla_319;
	@FXML 	private TextField txt_casilla_317;
	@FXML 	private TextField txt_casilla_185;
	@FXML 	private TextField txt_casilla_315;
	@FXML 	private TextField txt_casilla_380;
	@FXML 	private TextField txt_casilla_340;
	@FXML 	private TextField txt_casilla_178;
	@FXML 	private TextField txt_casilla_122;
	@FXML 	private TextField txt_casilla_120;
	@FXML 	private TextField txt_casilla_114;
	@FXML 	private TextField txt_casilla_113;
	@FXML 	private TextField txt_casilla_107;
	@FXML 	private TextField txt_casilla_163;
	@FXML 	private TextField txt_casilla_161;
	@FXML 	private TextField txt_casilla_112;
	@FXML 	private TextField txt_casilla_109;
	@FXML 	private TextField txt_casilla_105;
	@FXML 	private TextField txt_casilla_127;
	@FXML 	private TextField txt_casilla_106;
	@FXML 	private TextField txt_casilla_110;
	@FXML 	private TextField txt_casilla_111;
	@FXML 	private TextField txt_casilla_116;
	@FXML 	private TextField txt_casilla_119;
	@FXML 	private TextField txt_casilla_173;	
	@FXML 	private TextField txt_casilla_115;
	@FXML 	private TextField txt_casilla_117;
	@FXML 	private TextField txt_casilla_131;
	@FXML 	private TextField txt_casilla_140;
	@FXML 	private TextField txt_casilla_160;
	@FXML 	private TextField txt_casilla_162;
	@FXML 	private TextField txt_casilla_169;
	@FXML 	private TextField txt_casilla_182;
	@FXML 	private TextField txt_casilla_189;
	@FXML 	private TextField txt_casilla_184;
	@FXML 	private TextField txt_casilla_187;
	@FXML 	private TextField txt_casilla_188;
	@FXML 	private TextField txt_casilla_312;
	@FXML 	private TextField txt_casilla_301;
	@FXML 	private TextField txt_casilla_341;
	
	@FXML 	private TextField txt_casilla_681;
	@FXML 	private TextField txt_casilla_682;
	@FXML 	private TextField txt_casilla_683;
	
	@FXML 	private DatePicker txt_casilla_363;

	@FXML 	public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;
	@FXML 	private ComboBox<TipoMoneda> txt_casilla_886;
	@FXML 	private RadioButton txt_casilla_887_010101C;
	@FXML 	private RadioButton txt_casilla_867_010106;
	@FXML 	private RadioButton txt_casilla_866_si;
	@FXML 	private RadioButton txt_casilla_361_si;
	@FXML 	private RadioButton txt_casilla_839_si;
	
	private int int_casilla889 ;
	
	// Vuelca los valores actuales del formulario y de sus dialogos al mapa de autoguardado
	private void setInformacion2Plano() {
		try {
			// The map is rebuilt from scratch on every call, so keys from a branch that no longer
			// applies (simplified versus complete, regime not chosen, 867 not selected) do not
			// survive from an earlier save.
			getContenidoAutoguardado().clear();
			
			DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
			if (txt_casilla_895.getValue()!=null)
				getContenidoAutoguardado().put(txt_casilla_895.getId(), txt_casilla_895.getValue().getIdTipoDeclaracion()+"");
			if (txt_casilla_886.getValue()!=null)
			getContenidoAutoguardado().put(txt_casilla_886.getId(), txt_casilla_886.getValue().getIdentificador());
			
			getContenidoAutoguardado().put(txt_casilla_007.getId(), TextFormat.getTextFormat(txt_casilla_007));
			// This key is always written with the fixed value "02", whatever the form state.
			getContenidoAutoguardado().put("txt_casilla_896", "02");
			
			// A radio group is recorded only when one of its buttons is selected; the value is "1"
			// when the "si" button is chosen and "0" otherwise.
			if (bgr411.getSelectedToggle() != null) {
				String valor866 = "0";
				if (txt_casilla_866_si.isSelected()) {
					valor866 = "1";
				}
				setputRadiosButton(bgr411, null, valor866);
			}
			
			if (bgr1.getSelectedToggle() != null) {
				String valor887 = "0";
				if (txt_casilla_887_010101C.isSelected()) {
					valor887 = "1";
				}
				setputRadiosButton(bgr1, null, valor887);	
			}
			
			if (bgr2.getSelectedToggle() != null) {
				setputRadiosButton(bgr2, "txt_casilla_867_010106", "1");	
			}
			
			if (bgr3.getSelectedToggle() != null) {
				// The 861 group is recorded with the current int_casilla861 value, not with a flag
				// derived from the selected button.
				setputRadiosButton(bgr3, "txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_GENERAL.toString(), int_casilla861+"");
			
				try {
					// Getting the group back from the selected toggle and asking it again returns
					// the same toggle already held by bgr3.
					RadioButton radioButton = (RadioButton) this.bgr3.getSelectedToggle().getToggleGroup().getSelectedToggle();
					// Box 874 is stored only when the selected regime button is the Amazonia one.
					// If reading the button throws, 874 is stored anyway.
					if (radioButton.getId().compareToIgnoreCase("txt_casilla_861_" + Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString()) == 0) {
						getContenidoAutoguardado().put("txt_casilla_874", int_casilla874);
					}
				} catch (Exception e) {
					LOGGER.error(Util.getStackTraceFromException(e));			
					getContenidoAutoguardado().put("txt_casilla_874", int_casilla874);
				}
			}
			
			if (bgr4111.getSelectedToggle() != null) {
				String valor361 = "0";
				if (txt_casilla_361_si.isSelected()) {
					valor361 = "1";
				}
				setputRadiosButton(bgr4111, null, valor361);
			}

			if (bgr411111.getSelectedToggle() != null) {
				String valor839 = "0";
				if (txt_casilla_839_si.isSelected()) {
					valor839 = "1";
				}
				String cas = "839";
				if(this.lblcasilla_839_843.getText()!= null && this.lblcasilla_839_843.getText().length()>0){
					//Se obtiene el valor de la cadena si fuese el caso del mes de julio para setear la casilla 843
					if(this.lblcasilla_839_843.getText().toLowerCase().contains("julio"))cas="843";
				}
				setputRadiosButton(bgr411111, null, valor839);
			}
			
			if (bgr411112.getSelectedToggle() != null) {
				String valor607 = "0";
				if (txt_casillla_607_si.isSelected()) {
					valor607 = "1";
				}
				setputRadiosButton(bgr411112, null, valor607);
			}
			
			// Unlike the other groups, this one may be absent and is null-checked. The key is the
			// id of whichever button is chosen, always with value "1", so the saved key itself
			// tells which option was picked.
			if (bgr4111121 != null && bgr4111121.getSelectedToggle() != null) {
				String id = txt_casillla_0001_no.getId();
				if (txt_casillla_0001_si.isSelected()) {
					id = txt_casillla_0001_si.getId();
				}
				getContenidoAutoguardado().put(id, "1");
			}
			
			if (bgr411113.getSelectedToggle() != null) {
				String valor865 = "0";
				if (txt_casilla_865_si.isSelected()) {
					valor865 = "1";
				}
				setputRadiosButton(bgr411113, null, valor865);
			}
			

			// The simplified and complete layouts fill the same boxes (100, 101, 131, 107, 108)
			// from different fields. The "_s" fields are used only when the mode string equals
			// "Simplificado", ignoring case. Box 178 is saved in both branches.
			if (dj_Completa_Simplificada != null 
					&& dj_Completa_Simplificada.equalsIgnoreCase("Simplificado")) {
				setDatoTextInMap(txt_casilla_100_s);
				setDatoTextInMap(txt_casilla_101_s);
				setDatoTextInMap(txt_casilla_131_s);
				setDatoTextInMap(txt_casilla_107_s);
				setDatoTextInMap(txt_casilla_108_s);
				setDatoTextInMap(txt_casilla_178);
			} else {
				setDatoTextInMap(txt_casilla_100);
				setDatoTextInMap(txt_casilla_101);
				setDatoTextInMap(txt_casilla_131);
				setDatoTextInMap(txt_casilla_107);
				setDatoTextInMap(txt_casilla_108);
				setDatoTextInMap(txt_casilla_178);
			}
			setDatoTextInMap(txt_casilla_102);
			setDatoTextInMap(txt_casilla_160);
			setDatoTextInMap(txt_casilla_162);
			setDatoTextInMap(txt_casilla_106);
			setDatoTextInMap(txt_casilla_105);
			setDatoTextInMap(txt_casilla_109);
			setDatoTextInMap(txt_casilla_112);
			setDatoTextInMap(txt_casilla_103);
			setDatoTextInMap(txt_casilla_161);
			setDatoTextInMap(txt_casilla_163);
			setDatoTextInMap(txt_casilla_110);
			setDatoTextInMap(txt_casilla_113);
			setDatoTextInMap(txt_casilla_114);
			setDatoTextInMap(txt_casilla_116);
			setDatoTextInMap(txt_casilla_119);
			setDatoTextInMap(txt_casilla_120);
			setDatoTextInMap(txt_casilla_122);
			setDatoTextInMap(txt_casilla_111);
			setDatoTextInMap(txt_casilla_115);
			setDatoTextInMap(txt_casilla_117);
			setDatoTextInMap(txt_casilla_172);
			setDatoTextInMap(txt_casilla_169);
			setDatoTextInMap(txt_casilla_173);			
			// The date is stored as four-digit year, two-digit month and two-digit day joined by
			// hyphens, and only when a date has been picked.
			if (txt_casilla_363.getValue() != null) {
				getContenidoAutoguardado().put(txt_casilla_363.getId(), formatter.format(txt_casilla_363.getValue()));			
			}
				setDatoTextInMap(txt_casilla_362);			
			setDatoTextInMap(txt_casilla_364);
			setDatoTextInMap(txt_casilla_380);
			// Each dialog is read in its own try, so a dialog that fails to load loses only its
			// own entries and the rest of the map is still filled.
			try {			
				CDialogC380 control = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getController();
				setDatoTextInMap(control.getTxt_casilla_891());
				setDatoTextInMap(control.getTxt_casilla_892());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}

	
			try {			
				// Box 127 is saved for every period. Only the dialog boxes 183 and 186 depend on
				// the period.
				setDatoTextInMap(txt_casilla_127);

				//Se valida periodo tributario desde 201711
				if( getFechaPeriodo_YYYY_MM_GUION() != null
						&& Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711) 
				{
					// Periods are compared as YYYYMM integers: "201711" gives 201711 and loads the
					// dialog, while "201710" skips it. A period that fails to parse is caught
					// locally.
					CDialogC127 control = (CDialogC127) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getController();
					setDatoTextInMap(control.getTxt_casilla_183());
					setDatoTextInMap(control.getTxt_casilla_186());
				}
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			setDatoTextInMap(txt_casilla_315);
			setDatoTextInMap(txt_casilla_301);
			setDatoTextInMap(txt_casilla_312);
			setDatoTextInMap(txt_casilla_681);
			
			setDatoTextInMap(txt_casilla_185);
			setDatoTextInMap(txt_casilla_187);
			setDatoTextInMap(txt_casilla_188);
			setDatoTextInMap(txt_casilla_189);

			setDatoTextInMap(txt_casilla_140);

			// The regime boxes below are saved only when the selected regime code differs from an
			// empty string.
			if (codRegimenSeleccionado() != "") {
				setDatoTextInMap(txt_casilla_302);
				setDatoTextInMap(txt_casilla_303);
				setDatoTextInMap(txt_casilla_304);
				setDatoTextInMap(txt_casilla_326);
				setDatoTextInMap(txt_casilla_327);
				setDatoTextInMap(txt_casilla_305);
				setDatoTextInMap(txt_casilla_328);
				setDatoTextInMap(txt_casilla_306);
				setDatoTextInMap(txt_casilla_682);
				
				setDatoTextInMap(txt_casilla_317);
				setDatoTextInMap(txt_casilla_319);
				setDatoTextInMap(txt_casilla_324);
				setDatoTextInMap(txt_casilla_307);
			}
			setDatoTextInMap(txt_casilla_145);
			setDatoTextInMap(txt_casilla_184);
			setDatoTextInMap(txt_casilla_171);
			setDatoTextInMap(txt_casilla_179);
			try {			
				CDialogC171 control = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
				setDatoTextInMap(control.getTxt_casilla_684());
				setDatoTextInMap(control.getTxt_casilla_685());			
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}

			try {			
				CDialogC179 control = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
				setDatoTextInMap(control.getTxt_casilla_686());
				setDatoTextInMap(control.getTxt_casilla_687());
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
						
			// Only NumberFormatException is caught here. Any other exception from this block, for
			// example with no declaration type chosen, reaches the outer catch and stops every
			// entry after this point.
			try {			
				CDialogC173_Asistente control = (CDialogC173_Asistente) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_173_ASISTENTE).getController();
				CoeficienteIGVPeriodoBody cabeceraFormIgv = new CoeficienteIGVPeriodoBody();
				cabeceraFormIgv.setCodFor(INFORMACION_FORMULARIO.getId());
				// The order number is taken from NUMERO_0 and parsed as a long.
				cabeceraFormIgv.setNumOrd(Long.parseLong(VariablesEstaticas.NUMERO_0.getValor()));
				cabeceraFormIgv.setCodTri(Tributos.TRIBUTO_IGV.toString());
				cabeceraFormIgv.setPerTri(getFechaPeriodo_YYYYMM());
				// Indicator "0" marks an original declaration. Every other declaration type gets
				// "1".
				if (txt_casilla_895.getValue().equals(TipoDeclaracion.ORIGINAL)) {
					cabeceraFormIgv.setIndReccoe("0");							
				} else {
					cabeceraFormIgv.setIndReccoe("1");
				}
				cabeceraFormIgv.setCodEstrec(VariablesEstaticas.NUMERO_0.getValor());
				cabeceraFormIgv.setIndVig("1");
				// Amounts are normalised by getTextFormatNumber and then parsed as BigDecimal. If
				// the text is not numeric, both IGV entries are left out.
				cabeceraFormIgv.setMtoExpdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_exportacion())));
				cabeceraFormIgv.setMtoVngdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_ventas_gravadas())));
				cabeceraFormIgv.setMtoVnogdet(new BigDecimal(TextFormat.getTextFormatNumber(control.getTxt_casilla_venta_nacional())));
				// The single header is wrapped in a list so it is serialised as a JSON array, like
				// the detail entry.
				List<CoeficienteIGVPeriodoBody> lstCoeficienteCabezera = new ArrayList<CoeficienteIGVPeriodoBody>();
				lstCoeficienteCabezera.add(cabeceraFormIgv);
				getContenidoAutoguardado().put("cabeceraigv", Constantes.MANEJADOR_JSON.toJson(lstCoeficienteCabezera));
				getContenidoAutoguardado().put("detalleigv", Constantes.MANEJADOR_JSON.toJson(control.getdetalleCoeficienteIgv()));
			} catch (NumberFormatException e) {				
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			try {
				CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
				getContenidoAutoguardado().put("pagosPrevios", Constantes.MANEJADOR_JSON.toJson(c185.getTodosPagosPrevios()));
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			try {			
				CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
				CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
				getContenidoAutoguardado().remove("anexasFormularioList");
				// The percepciones and retenciones annexes come from the temporary lists, names
				// and amounts held by the 685 and 687 dialogs and are serialised as one JSON
				// entry.
				getContenidoAutoguardado().put("anexasFormularioList", Constantes.MANEJADOR_JSON.toJson(guardarPercepcionesRetencionesEnMemoria(control685.listaArchivoP_Temp, control685.listaArchivoPI_Temp, control685.nombreArchivoP_Temp, control685.nombreArchivoPI_temp, control685.montoCompPercepcionTemp, control685.montoCompPagoTemp, control687.listaArchivoR_Temp, control687.nombreArchivoR_Temp, control687.montoCompRetencionTemp)));
			} catch (Exception e) {
				LOGGER.error(Util.getStackTraceFromException(e));
			}
			
			setDatoTextInMap(txt_casilla_168);
			setDatoTextInMap(txt_casilla_164);
			setDatoTextInMap(txt_casilla_176);
			setDatoTextInMap(txt_casilla_165);
		
			// These boxes are saved only while the 867 button is selected.
			if (txt_casilla_867_010106.isSelected()) {
				setDatoTextInMap(txt_casilla_352);
				setDatoTextInMap(txt_casilla_353);
				setDatoTextInMap(txt_casilla_351);
				setDatoTextInMap(txt_casilla_342);
				setDatoTextInMap(txt_casilla_343);
				setDatoTextInMap(txt_casilla_344);
				setDatoTextInMap(txt_casilla_345);
				setDatoTextInMap(txt_casilla_347);
				setDatoTextInMap(txt_casilla_683);
				setDatoTextInMap(txt_casilla_340);
				setDatoTextInMap(txt_casilla_341);

				setDatoTextInMap(txt_casilla_182);
			}
			getContenidoAutoguardado().put("txt_casilla_005", int_casilla005 + "");
			getContenidoAutoguardado().put("txt_casilla_889", int_casilla889 + "");
			// Box 871 is written only when it holds a non-empty value.
			if (int_casilla871 != null && !int_casilla871.isEmpty()) {
				getContenidoAutoguardado().put("txt_casilla_871", int_casilla871 + "");
			}
			
			// Boxes 056 and 861 depend on the regime group having a selection, the same condition
			// used for the 861 radio entry above.
			if (bgr3.getSelectedToggle() != null) {
				getContenidoAutoguardado().put("txt_casilla_056", int_casilla056 + "");
				getContenidoAutoguardado().put("txt_casilla_861", int_casilla861 + "");
			}
			if (listTributosAfecto != null) {
				getContenidoAutoguardado().put("tributo_afectacion", Constantes.MANEJADOR_JSON.toJson(listTributosAfecto));
			}
			getContenidoAutoguardado().put("tipo_declaracion", tipo_declaracion);
			getContenidoAutoguardado().put("ubigeo", VariablesGlobales.getDatosUsuario().getDdpUbigeo());
			getContenidoAutoguardado().put("tamano",  getTamanioContribuyente()+ "");
			getContenidoAutoguardado().put("retencion",  ind_retenciones);
			getContenidoAutoguardado().put("datos_periodo", Constantes.MANEJADOR_JSON.toJson(getDatosPeriodo()));
			getContenidoAutoguardado().put("tipo_moneda", indicadorTipoMoneda);
			// Boxes 391 and 392 are stored only while the 391 button is enabled. Box 391 is "1"
			// when its "si" option is selected, "0" otherwise.
			if (!txt_casilla_391_si.isDisable()) {
				getContenidoAutoguardado().put("txt_casilla_391", txt_casilla_391_si.isSelected() ? "1" : "0");
				getContenidoAutoguardado().put("txt_casilla_392", int_casilla392);
			}
			
			// The period, coefficient and income objects are stored as JSON strings, so reading
			// them back requires the same JSON handler.
			getContenidoAutoguardado().put("fechaVencimientoPeriodoRegistrado", Constantes.MANEJADOR_JSON.toJson(fechaVencimientoPeriodoRegistrado));
			getContenidoAutoguardado().put("codTriBaj", codTriBaj);
			getContenidoAutoguardado().put("codTriAlt", codTriAlt);
			getContenidoAutoguardado().put("coeficienteIGV", Constantes.MANEJADOR_JSON.toJson(coeficienteIGV));
			getContenidoAutoguardado().put("coeficienteRenta", Constantes.MANEJADOR_JSON.toJson(coeficienteRenta));
			getContenidoAutoguardado().put("ingresosNetos", Constantes.MANEJADOR_JSON.toJson(ingresosNetos));
		} catch (Exception e) {	
			LOGGER.error(Util.getStackTraceFromException(e));	
		}
	}
}
