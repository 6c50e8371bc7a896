package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.RadioButton;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDefinicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Constantes;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPerBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionPiBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PercepcionesBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.RetencionesBean;

/**
 * Controller of the declaration form. Each handler loads data into a box dialog and opens it as
 * the main pop-up. Exceptions are logged, not rethrown, except in openCasilla171, openCasilla127
 * and openCasilla179.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

// Snapshot of the file data of boxes 171 and 179, restored by resetArchivos171/resetArchivos179
private final Map<String, Object> cacheArchivos171;
private final Map<String, Object> cacheArchivos179;

@FXML
public void openCasilla102() {
	try {
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_102).getRoot();
		Logica.openPopDialogoPrincipal(root);
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

private void casilla171CargarData() {
	CDialogC171 control = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
	try {
		control.habilitarCasilla();
		if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
				&& getDatosPeriodo().getResultado().getPercepcionesPeriodo() != null) {
			control.setData(getDatosPeriodo().getResultado().getPercepcionesPeriodo().toString());
		} else
			control.setData("");
	} catch (Exception e) {
		// Any failure while loading sets the box to NUMERO_0 instead of leaving it empty.
		control.setData(VariablesEstaticas.NUMERO_0.getValor());
		LOGGER.error("error casilla 171:"+Util.getStackTraceFromException(e));

	}
	// Runs outside the try, so the box is accepted even when loading failed and NUMERO_0 was set
	// as a fallback.
	control.btnAceptar();
}

public void resetArchivos171() {
	try {
		CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		
		System.out.println("==============>< reset: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos171));
		// Both confirmation flags go back to false, so the restored temp files count as
		// unconfirmed until the user accepts again.
		control685.confirmaArchivoP = false;

		control685.confirmaArchivoPI = false;
		control685.listaArchivoP_Temp = (List) cacheArchivos171.get("listaArchivoP_Temp");
		control685.nombreArchivoP_Temp = (String) cacheArchivos171.get("nombreArchivoP_Temp");
		control685.montoCompPercepcionTemp = (BigDecimal) cacheArchivos171.get("montoCompPercepcionTemp");

		control685.listaArchivoPI_Temp = (List) cacheArchivos171.get("listaArchivoPI_Temp");
		control685.nombreArchivoPI_temp = (String) cacheArchivos171.get("nombreArchivoPI_temp");
		control685.montoCompPagoTemp = (BigDecimal) cacheArchivos171.get("montoCompPagoTemp");

		CDialogC171 control171 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171)
				.getController();
		control171.getTxt_casilla_684().setText(cacheArchivos171.get("c684").toString());
		control171.getTxt_casilla_685().setText(cacheArchivos171.get("c685").toString());
		
		CDialogC685 c685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		c685.setInformacionAceptadosRechazados(cacheArchivos171.get("aceptados").toString(),cacheArchivos171.get("rechazados").toString() );
		
		// The cache is cleared only after every field has been restored. A second reset with no
		// new snapshot gets null from the map, and the first toString() throws; that is caught and
		// only logged.
		cacheArchivos171.clear();
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}

}

private void cachearArchivos171() {
	try {
		CDialogC171 control171 = (CDialogC171) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getController();
		CDialogC685 control685 = (CDialogC685) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_685).getController();
		
		// The map stores the same list and BigDecimal references held by control685, not copies of
		// them.
		cacheArchivos171.clear();
		cacheArchivos171.put("nombreArchivoP_Temp", control685.nombreArchivoP_Temp);
		cacheArchivos171.put("montoCompPercepcionTemp", control685.montoCompPercepcionTemp);
		cacheArchivos171.put("listaArchivoP_Temp", control685.listaArchivoP_Temp);
		// If either temp list is null, size() throws here. The rest of the snapshot is skipped,
		// the map stays partly filled and the error is only logged.
		String archivoP = "nombreArchivo: "+control685.nombreArchivoP_Temp+", monto: "+control685.montoCompPercepcionTemp+", cantidadComp: "+control685.listaArchivoP_Temp.size();

		cacheArchivos171.put("c684", control171.getTxt_casilla_684().getText());
		cacheArchivos171.put("c685", control171.getTxt_casilla_685().getText());

		// Beans are built only when absent, so an existing PercepcionesBean and its per/pi parts
		// are kept across openings.
		if(control171.getPercepcionesBean() == null) {control171.setPercepcionesBean(new PercepcionesBean(control171.getTxt_casilla_684().getText()));}
		if(control171.getPercepcionesBean().getPer() == null ) {
			PercepcionPerBean perBean  = new PercepcionPerBean(control685.nombreArchivoP_Temp, control685.montoCompPercepcionTemp, control685.listaArchivoP_Temp);
			control171.getPercepcionesBean().setPer(perBean);
			
		}
		
		cacheArchivos171.put("nombreArchivoPI_temp", control685.nombreArchivoPI_temp);
		cacheArchivos171.put("montoCompPagoTemp", control685.montoCompPagoTemp);
		cacheArchivos171.put("listaArchivoPI_Temp", control685.listaArchivoPI_Temp);
		String archivoPI = "nombreArchivo: "+control685.nombreArchivoPI_temp+", monto: "+control685.montoCompPagoTemp+", cantidadComp: "+control685.listaArchivoPI_Temp.size();

		if(control171.getPercepcionesBean().getPi() == null ) {
			PercepcionPiBean piBean = new PercepcionPiBean(control685.nombreArchivoPI_temp, control685.montoCompPagoTemp, control685.listaArchivoPI_Temp);
			control171.getPercepcionesBean().setPi(piBean);
		}
		
		cacheArchivos171.put("aceptados", control171.getValorRegistCargados().getText());
		cacheArchivos171.put("rechazados", control171.getValorRegistRechazados().getText());
		
		System.out.println("==============>< cache: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos171));
		System.out.println(archivoP);
		for (int i = 0; i < control685.listaArchivoP_Temp.size(); i++) {
			System.out.println("====="+control685.listaArchivoP_Temp.get(i));
		}
		System.out.println("------------------------------------------------------------------");
		System.out.println(archivoPI);
		for (int i = 0; i < control685.listaArchivoPI_Temp.size(); i++) {
			System.out.println("====="+control685.listaArchivoPI_Temp.get(i));
		}
		
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

public void resetArchivos179() {
	try {
		CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		System.out.println("==============>< reset: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos179));
		control687.confirmaArchivoR = false;
		control687.listaArchivoR_Temp = (List) cacheArchivos179.get("listaArchivoR_Temp");
		control687.nombreArchivoR_Temp = (String) cacheArchivos179.get("nombreArchivoR_Temp");
		control687.montoCompRetencionTemp = (BigDecimal) cacheArchivos179.get("montoCompRetencionTemp");
		
		CDialogC179 control179 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		control179.getTxt_casilla_686().setText(cacheArchivos179.get("c686").toString());
		control179.getTxt_casilla_687().setText(cacheArchivos179.get("c687").toString());

		CDialogC687 c687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		c687.setInformacionAceptadosRechazados(cacheArchivos179.get("aceptados").toString(),cacheArchivos179.get("rechazados").toString() );
		cacheArchivos179.clear();
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}

private void cachearArchivos179() {
	try {
		CDialogC179 control179 = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		CDialogC687 control687 = (CDialogC687) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_687).getController();
		cacheArchivos179.clear();
		cacheArchivos179.put("listaArchivoR_Temp", control687.listaArchivoR_Temp);
		cacheArchivos179.put("nombreArchivoR_Temp", control687.nombreArchivoR_Temp);
		cacheArchivos179.put("montoCompRetencionTemp", control687.montoCompRetencionTemp);
		
		if(control179.getRetencionesBean()==null) {
			RetencionesBean retBean = new RetencionesBean(control179.getTxt_casilla_686().getText(),control687.nombreArchivoR_Temp, 
					 control687.montoCompRetencionTemp, control687.listaArchivoR_Temp); 
			control179.setRetencionesBean(retBean);
		}
		
		cacheArchivos179.put("c686", control179.getTxt_casilla_686().getText());
		cacheArchivos179.put("c687", control179.getTxt_casilla_687().getText());
		cacheArchivos179.put("aceptados", control179.getValorRegistCargados().getText());
		cacheArchivos179.put("rechazados", control179.getValorRegistRechazados().getText());
		
		System.out.println("==============>< cache: "+Constantes.MANEJADOR_JSON.toJson(cacheArchivos179));
		String archivoR = "nombreArchivo: "+control687.nombreArchivoR_Temp+", monto: "+control687.montoCompRetencionTemp+", cantidadComp: "+control687.listaArchivoR_Temp.size();
		System.out.println(archivoR);
		for (int i = 0; i < control687.listaArchivoR_Temp.size(); i++) {
			System.out.println("====="+control687.listaArchivoR_Temp.get(i));
		}
		
	} catch (Exception e) {
		LOGGER.error(Util.getStackTraceFromException(e));
	}
}
	
	@FXML
	public void openCasilla171() {
		casilla171CargarData();
		// The snapshot is taken after casilla171CargarData has run btnAceptar, so it holds the
		// accepted state of boxes 684 and 685 and their files. It is taken before the dialog
		// opens, so resetArchivos171 can put that state back if the user leaves without
		// confirming.
		cachearArchivos171();
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_171).getRoot();
		Logica.openPopDialogoPrincipal(root);
	}
	
	@FXML
	public void openCasilla127() {
		// Box 127 opens only for periods from 201711 on. For example, "201712" parses to 201712,
		// which is at least 201711. The null check is on the hyphenated period, but the compact
		// form is the one parsed. There is no try here, so a NumberFormatException would escape
		// this handler.
		if (getFechaPeriodo_YYYY_MM_GUION() != null && Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711) {
			CDialogC127 c = (CDialogC127) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getController();
			AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_127).getRoot();
			c.abrirVentana();
			Logica.openPopDialogoPrincipal(root);
			// Focus is requested after the pop-up is opened.
			c.getTxt_casilla_183().requestFocus();
		}
	}
	
	private void casilla179CargarData() {
		CDialogC179 control = (CDialogC179) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getController();
		try {

			control.habilitarCasilla();
			if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
					&& getDatosPeriodo().getResultado().getRetencionesPeriodo() != null)
				control.setData(getDatosPeriodo().getResultado().getRetencionesPeriodo().toString());
			else
				control.setData("");
		} catch (Exception e) {
			control.setData(VariablesEstaticas.NUMERO_0.getValor());
			LOGGER.error("error casilla 179:"+Util.getStackTraceFromException(e));

		}

		// Runs whether loading succeeded or fell back to NUMERO_0.
		control.btnAceptar179();

	}
	
	@FXML
	public void openCasilla179() {
		casilla179CargarData();
		// As in openCasilla171, the data is loaded and accepted first and cached next, so
		// resetArchivos179 restores the state the dialog was opened with.
		cachearArchivos179();
		AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_179).getRoot();
		Logica.openPopDialogoPrincipal(root);
	}
	
	/**
	 * Null until assigned; lookups then return null.
	 */
	private List<WSDefinicionCasilla> wS_DefinicionCasillas;
	
	/**
	 * Returns the tribute code of the first definition whose number equals numCasilla. Returns
	 * null when no definitions are loaded or none matches.
	 */
	public String getCodigoTributo_DefinicionCasilla(String numCasilla) {
		if(wS_DefinicionCasillas!=null)
			for (WSDefinicionCasilla dc : wS_DefinicionCasillas) {
				if (dc.getNumCas().compareTo(numCasilla)==0) {
					return dc.getCodTriAso();
				}
			}
		return null;
	}

	@FXML
	public void openCasilla185() {
		try {
			// Boxes 185, 317 and 342 do nothing when the form is in dollars.
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getRoot();
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				// Stays null when the period has no pagos-previos map or no IGV entry. The
				// controller receives that null as is.
				List<WSPagosPrevios> listPagosPrevios = null;
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
					listPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios()
							.get(Tributos.TRIBUTO_IGV.toString());
				}
				controller.setPagosPrevios(listPagosPrevios, Tributos.TRIBUTO_IGV);
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}

	@FXML
	public void openCasilla317() {
		try {
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_317).getRoot();
				// Box 317 shows its own root but fills the controller of box 185, so both boxes
				// share one pagos-previos table.
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				// Starts empty rather than null, so the controller always gets a list, even with
				// no period data.
				List<WSPagosPrevios> listPagosPrevios = new ArrayList<>();
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {

					// Gathers the previous payments of every regime tribute
					getDatosPeriodo().getResultado().getListPagosPrevios().forEach((x, y) -> {
						if (x.equals(Tributos.TRIBUTO_REGIMEN_AGRARIO_AGRICULTURA.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_AMAZONIA.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_MYPE.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO1.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ANTIGUO2.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_ESPECIAL.toString())
								|| x.equals(Tributos.TRIBUTO_REGIMEN_GENERAL.toString())) {
							listPagosPrevios.addAll(y);
						}

					});

				}
				// The tribute passed is the selected regime, whichever regime lists were merged
				// above.
				controller.setPagosPrevios(listPagosPrevios, Tributos.toTributo(codRegimenSeleccionado()));
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}

	@FXML
	public void openCasilla380() {
		try {
			// Box 380 does nothing while option 861_031101 is selected.
			if (!txt_casilla_861_031101.isSelected()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380).getRoot();
				CDialogC380 controller = (CDialogC380) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_380)
						.getController();
				Logica.openPopDialogoPrincipal(root);
				// Calculation runs after the dialog is opened, and cacheInformacion runs after it,
				// so the cache holds the computed values.
				calcular380();
				controller.cacheInformacion();
			}
		} catch (Exception e) {
			LOGGER.error(Util.getStackTraceFromException(e));
		}

	}
	
	@FXML
	private VBox igv_ventas_vbox;
	
	@FXML
	private RadioButton txt_casilla_861_031101;
	
	@FXML
	private RadioButton txt_casilla_861_033101;
	
	private final Map<Integer, Node> igv_ventas_vbox_nodes_hidden;
	
	public void validCU008() {
		if (txt_casilla_861_033101.isSelected()) {
			// Positions 2 and 3 of igv_ventas_vbox are shown when option 861_033101 is selected
			// and hidden otherwise. Both calls share igv_ventas_vbox_nodes_hidden. Hiding passes
			// the positions in reverse order.
			LogicaControls.showComponentPane(igv_ventas_vbox, new int[] { 2, 3 }, igv_ventas_vbox_nodes_hidden);
		} else {
			LogicaControls.hidenComponentPane(igv_ventas_vbox, new int[] { 3, 2 }, igv_ventas_vbox_nodes_hidden);
		}
	}
	
	@FXML
	public void openCasilla342() {
		try {
			if (!esDolares()) {
				AnchorPane root = (AnchorPane) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_342).getRoot();
				CDialogC185 controller = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185)
						.getController();
				List<WSPagosPrevios> listPagosPrevios = null;
				if (getDatosPeriodo() != null && getDatosPeriodo().getResultado() != null
						&& getDatosPeriodo().getResultado().getListPagosPrevios() != null) {
					listPagosPrevios = getDatosPeriodo().getResultado().getListPagosPrevios()
							.get(Tributos.TRIBUTO_IVAP.toString());
				}
				controller.setPagosPrevios(listPagosPrevios, Tributos.TRIBUTO_IVAP);
				controller.llenarTabla_PagosPrevios();
				Logica.openPopDialogoPrincipal(root);
			}
		} catch (Exception e) {
			LOGGER.error("ERROR AL TRAER LISPAGOSPREVIOS:" + Util.getStackTraceFromException(e));
		}

	}
	
}
