/*
 * Shows the first step of a form picker: a combo box lists the forms that the main controller
 * reports as installed, and choosing one asks FuncionesAuxilares to open it. initialize only sets
 * the step labels and the prompt from the text bundle. iniciarCombo clears the combo and rebuilds
 * it from the main controller's form collection, reached through ControllerFactory. Each entry is
 * an ElementoCombo, so the combo shows the name while cargarFormulario passes the id, with the
 * open-form event. Items are added only by iniciarCombo, so it has to run before any selection can
 * be opened.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.net.URL;
import java.util.Objects;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.factory.ControllerFactory;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FuncionesAuxilares;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;

public class ControladorFiltroFormularios extends Controlador {

    private final static Logger LOGGER = Logger.getLogger(ControladorFiltroFormularios.class);
    private final FuncionesAuxilares funcionesAuxilares = FuncionesAuxilares.INSTANCIA;
    @FXML
    private Label lblPaso;
    @FXML
    private Label lblPasoDetalle;
    @FXML
    private ComboBox comboFormulario;

    /**
     * Pairs a form id with its display name. Equality and hash use only the id, so the contains
     * check in iniciarCombo, built with a null name, finds any entry with the same id. toString
     * gives the name, which the combo uses as the entry's text.
     */
    private class ElementoCombo {
        
        private String id;
        private String valor;

        public ElementoCombo(String id, String valor) {
            this.id = id;
            this.valor = valor;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getValor() {
            return valor;
        }

        public void setValor(String valor) {
            this.valor = valor;
        }
        
        @Override
        public int hashCode() {
            int hash = 7;
            hash = 29 * hash + Objects.hashCode(this.id);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ElementoCombo other = (ElementoCombo) obj;
            return Objects.equals(this.id, other.id);
        }

        @Override
        public String toString() {
            return this.valor;
        }
        
    }

    @FXML
    public void cargarFormulario() {
        try {
            // With nothing selected, getValue returns null and getId throws; the exception is
            // caught and logged, and no form opens.
            ElementoCombo elementoCombo = (ElementoCombo) comboFormulario.getValue();
            funcionesAuxilares.getFormulario_Abrir(elementoCombo.getId(),FuncionesAuxilares.EVENTO_ABRIR_FORMULARIO);
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO CARGAR EL FORMULARIO:" + Util.getStackTraceFromException(e));
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        cargarTextoIdioma();
    }

    public void cargarTextoIdioma() {
        // The step number is fixed: the label reads the bundled TEXTO_PASO text followed by " 1:".
        lblPaso.setText(funcionesAuxilares.getTextoBundle("TEXTO_PASO") + " 1:");
        lblPasoDetalle.setText(funcionesAuxilares.getTextoBundle("TEXTO_PASO_MENSAJE"));
        comboFormulario.setPromptText(funcionesAuxilares.getTextoBundle("TEXTO_BUSCAR_FORMULARIO"));
    }

    public void iniciarCombo() {
        try {
            // The selection is cleared before the items, so no previously chosen form stays as the
            // value once the list is replaced.
            comboFormulario.getSelectionModel().clearSelection();
            comboFormulario.getItems().clear();
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO LIMPIAR EL COMBO:" + Util.getStackTraceFromException(e));
        }
        try {
            ObservableList<ElementoCombo> items = FXCollections.observableArrayList();
            // If the collection is null the combo stays empty, since it was cleared above.
            if (ControllerFactory.getControladorPrincipal().getMapaFormularios() != null) {
                // only installed forms, one entry per id
                ControllerFactory.getControladorPrincipal().getMapaFormularios().stream().filter(x -> x.isInstalado() && x.isFormulario() && !items.contains(new ElementoCombo(x.getId(), null))).forEach(form ->{
                    // The filter checks the list while it is being filled, so the first entry for
                    // an id wins; later entries with that id are skipped even if they have other
                    // names.
                    items.add(new ElementoCombo(form.getId(), form.getNombre()));
                });
                // The new list replaces the combo's items rather than being merged into them.
                comboFormulario.setItems(items);
            }
        } catch (Exception e) {
            LOGGER.error("NO SE PUDO LLENAR EL COMBO: " + e.getMessage());
        }
    }

    public Label getLblPaso() {
        return lblPaso;
    }

    public void setLblPaso(Label lblPaso) {
        this.lblPaso = lblPaso;
    }

    public Label getLblPasoDetalle() {
        return lblPasoDetalle;
    }

    public void setLblPasoDetalle(Label lblPasoDetalle) {
        this.lblPasoDetalle = lblPasoDetalle;
    }

    public ComboBox getComboFormulario() {
        return comboFormulario;
    }

    public void setComboFormulario(ComboBox comboFormulario) {
        this.comboFormulario = comboFormulario;
    }
    
}
