/*
 * Shows a table of declared net income by period, together with their total. setData keeps only
 * the entries whose period starts with the same four-digit year as the given period. It adds them
 * to the observable list bound to the table and prints their sum in lblTotal. Closing returns
 * focus to box 301 of the main form, whose controller is resolved lazily from AppScreen.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngreso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasVistas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.IngresoNetoProperty;

public class ControladorIngresosNetos extends Controlador {

	private ControladorFormulario controladorFormulario;
	private static final Logger LOGGER = Logger.getLogger(ControladorIngresosNetos.class);

	@FXML
	private TableView<IngresoNetoProperty> tablaIngresosNetos;
	@FXML
	private Label lblTotal;
	@FXML
	private Label lblTextoTituloIngresosNetos;

	private final ObservableList<IngresoNetoProperty> ingresosNetosData = FXCollections.observableArrayList();
	@FXML
	private TableColumn<IngresoNetoProperty, String> colBaseImponible;
	@FXML
	private TableColumn<IngresoNetoProperty, String> colPeriodo;

	public void initialize(URL location, ResourceBundle resources) {
		// The columns read the periodo and baseImponible properties of IngresoNetoProperty by
		// name, so those names must match that class.
		colPeriodo.setCellValueFactory(new PropertyValueFactory<>("periodo"));
		colBaseImponible.setCellValueFactory(new PropertyValueFactory<>("baseImponible"));
	}

	@FXML
	public void closeDialog() {

		Logica.closePopDialogoPrincipal();
		// Focus goes back to box 301 on the main form once the popup is closed.
		getControladorFormulario().getTxt_casilla_301().requestFocus();
	}

	public ControladorFormulario getControladorFormulario() {
		if (controladorFormulario == null) {
			controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO)
					.getController();
		}
		return controladorFormulario;
	}

	public void setData(List<WSIngreso> ingresosNetos, Integer periodo) throws Exception {
		// Clearing first means each call replaces the table contents instead of appending to them.
		ingresosNetosData.clear();
		AtomicReference<Double> sum = new AtomicReference<Double>(0.0);
		AtomicInteger anioPeriodo = new AtomicInteger(0);
		if (periodo != null) {
			// The year is the first four digits of the period; for example, 202403 gives 2024.
			// With a null periodo the target year stays 0.
			anioPeriodo.set(Integer.parseInt((periodo + "").substring(0, 4)));
		}
		ingresosNetos.stream().forEach(x -> {
			try {
				
				// Example: with periodo 202403, entries 202401 and 202312 give years 2024 and
				// 2023, so only 202401 is listed and summed.
				String perLista = x.getPeriodoDeclarado() + "";
				// Solo se consideran los periodos del mismo anio
				if (Integer.parseInt(perLista.substring(0, 4)) == anioPeriodo.get()) {
					// compareAndSet against the value just read adds the income to the total;
					// list.stream() is sequential, so each add succeeds.
					sum.compareAndSet(sum.get(), x.getIngresoDeclarado().doubleValue() + sum.get().doubleValue());
					// Each amount is shown formatted to two decimals, while the total adds up the
					// unformatted double values.
					ingresosNetosData.add(new IngresoNetoProperty(x.getPeriodoDeclarado().toString(),
							Util.formatearDecimales(x.getIngresoDeclarado(), 2)));
				}
			} catch (Exception e) {
				// An entry that fails, such as one with a null period or amount, is logged and
				// skipped, and the remaining entries are still processed.
				LOGGER.error(Util.getStackTraceFromException(e));
			}
		});
		tablaIngresosNetos.setItems(ingresosNetosData);
		// AtomicReference.toString prints the Double as it is, for example 1500.5 rather than a
		// two-decimal amount.
		lblTotal.setText(sum.toString());

	}

}
