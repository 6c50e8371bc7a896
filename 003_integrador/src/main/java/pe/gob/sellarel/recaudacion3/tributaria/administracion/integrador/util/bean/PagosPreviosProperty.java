/*
 * Models one row of a JavaFX table of prior payments, keeping the row's cells as controls and
 * string properties. The constructor decides for each row whether its cells can be edited. New
 * rows get a DatePicker, a ComboBox over the shared form-type list and a TextField for the order
 * number. Existing rows get read-only Labels. The amount TextField comes from the caller and gets
 * listeners that strip stray characters while typing and cap the value on focus loss against
 * valorMaximo. getTextControl reads any cell back as text, and toPagoPrevioCheck packs the current
 * cell contents into a PagoPrevioCheck.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.time.LocalDate;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSPagosPrevios;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class PagosPreviosProperty {
    private final StringProperty idCasilla;
    private final Control formulario;
    private final Control numOrden;
    private final StringProperty codTribu;
    private final Control fechPres;
    private TextField importePago;
    private WSPagosPrevios wS_PagosPrevios;
    private final CheckBox seleccion;
    /**
     * Upper bound for the amount, set once in the constructor from the initial amount. It is
     * Double.MAX_VALUE when that amount is zero or less, and stays 0 when no amount field is
     * given.
     */
    private double valorMaximo;
    
    /**
     * One list shared by every row and by every ComboBox built here, filled lazily by
     * getTiposFormulario.
     */
    private static final ObservableList<String> TIPOS_FORMULARIOS = FXCollections.observableArrayList();
    private static final Logger LOGGER = Logger.getLogger(PagosPreviosProperty.class);

    public PagosPreviosProperty() {
        // A null id makes this an editable row with no amount field, checkbox or remote record.
        this(null, null, null, null, null, null,null,null);
    }

    public static ObservableList<String> getTiposFormulario() {
        // The list is filled only while it is empty, so repeated calls add no duplicates; its
        // first entry becomes the starting value of each new row's ComboBox.
        if (TIPOS_FORMULARIOS.isEmpty()) {
            TIPOS_FORMULARIOS.add("0621");
            TIPOS_FORMULARIOS.add("1052");
            TIPOS_FORMULARIOS.add("1252");
            TIPOS_FORMULARIOS.add("1260");
            TIPOS_FORMULARIOS.add("1661");
            TIPOS_FORMULARIOS.add("1672");
            TIPOS_FORMULARIOS.add("1663");
            TIPOS_FORMULARIOS.add("1662");
        }

        return TIPOS_FORMULARIOS;
    }
    
    public PagoPrevioCheck toPagoPrevioCheck(){
        // The order-number text must parse as a long and seleccion must be non-null; otherwise the
        // NumberFormatException or NullPointerException reaches the caller.
        return new PagoPrevioCheck(idCasilla.get(),getTextControl(formulario),Long.parseLong(getTextControl(numOrden)),codTribu.get(),getTextControl(fechPres),TextFormat.getTextFormat(importePago),seleccion.isSelected(),wS_PagosPrevios);
    }
    
    // Keeps digits and '.', turning the first ',' into '.' if no '.' was seen yet
    public String quitarLetras(String valor) {
        try {
            StringBuilder nuevo = new StringBuilder("");
            // Example: "S/ 12,50" keeps 1 and 2, turns the comma into '.', then keeps 5 and 0,
            // giving "12.50".
            for(int c = 0; c < valor.length(); c++) {
                char car = valor.charAt(c);
                if(Character.isDigit(car) || car == '.') {
                    nuevo.append(car);
                } else if (car == ',' && nuevo.toString().lastIndexOf(".")<0) {
                    nuevo.append(".");
                }
            }
            return nuevo.toString();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return "0";
        }

    }
        
    public String getTextControl(Control control){
        try {
            // A null control matches none of the instanceof tests and yields "".
            if (control instanceof TextField) {
                return ((TextField) control).getText();
            } else if (control instanceof Label) {
                return ((Label) control).getText();
            } else if (control instanceof DatePicker) {
                return FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(Util.convertirLocalDateToDate(((DatePicker) control).getValue()));
            } else if (control instanceof ComboBox) {
                // A ComboBox with no selected value throws here, and the catch returns "".
                return ((ComboBox) control).getValue().toString();
            } else {
                return "";
            }
        } catch (Exception e ) {
            LOGGER.error(Util.getStackTraceFromException(e));
            return "";
        }
        
    }

    public PagosPreviosProperty(String idCasilla, String formulario, String numOrden, String codTribu, String fechPres, TextField importePago, CheckBox seleccion, WSPagosPrevios wS_PagosPrevios) {
        this.idCasilla = new SimpleStringProperty(idCasilla);
        // Rows without an id (or with "-1") are new and get editable controls
        boolean editar = (idCasilla == null || idCasilla.equals("-1"));
        this.codTribu = new SimpleStringProperty(codTribu);
        
        if (editar) {
            // The date text is parsed into the picker's starting value, and setEditable(false)
            // stops typing into the picker's text field, so the date is chosen from the calendar.
            this.fechPres = new DatePicker(Util.convertirDateToLocalDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(fechPres)));
            ((DatePicker) this.fechPres).setEditable(false);
            
            this.formulario = new ComboBox(); 
            ((ComboBox) this.formulario).setItems(getTiposFormulario());
            ((ComboBox) this.formulario).setValue(getTiposFormulario().get(0));
            
            this.numOrden = new TextField(numOrden);
            ((TextField) this.numOrden).setEditable(editar);
            if (editar) {
                ((TextField) this.numOrden).focusedProperty().addListener(
                        (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
                            // On focus loss the order number is cleaned and reparsed, so "12a3"
                            // becomes "123". Text with no digits, or with a '.' left by
                            // quitarLetras, fails parseLong and is reset to "0" because val is
                            // still 0.
                            if (!newValue) {
                                long val = 0;
                                try {
                                    val = Long.parseLong(quitarLetras(TextFormat.getTextFormat((TextField) this.numOrden)));
                                    ((TextField) this.numOrden).setText(val + "");
                                } catch (Exception ex) {
                                    LOGGER.error(Util.getStackTraceFromException(ex));
                                    ((TextField) this.numOrden).setText(val + "");
                                }
                            } else {
                                ((TextField) this.numOrden).selectAll();
                            }
                        });            
            }
        } else {
            // Existing rows show the raw strings as Labels, so getTextControl reads them back
            // unchanged.
            this.fechPres = new Label(fechPres);            
            this.formulario = new Label(formulario);
            this.numOrden = new Label(numOrden);
            
        }

        this.importePago = importePago;
        this.wS_PagosPrevios = wS_PagosPrevios;

        if (importePago != null) {
            // The initial amount text must parse as a double, otherwise the constructor throws.
            // Example: "350" sets the cap to 350, while "0" leaves no effective cap.
            if (Double.parseDouble(TextFormat.getTextFormat(this.importePago)) > 0) {
                valorMaximo = Double.parseDouble(TextFormat.getTextFormat(this.importePago));
            } else {
                valorMaximo = Double.MAX_VALUE;
            }

            // Each edit is rewritten as a whole number, so typing "12a" leaves "12". The setText
            // call fires this listener again with the clean text, which parses to itself, so the
            // property sees no further change. Text such as "12,5" becomes "12.5" and fails
            // parseLong. The field then falls back to the stripped old value when Util.esNumero
            // accepts it, else to "0". Empty text is left as it is.
            importePago.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    if (this.importePago.getText() != null && !this.importePago.getText().isEmpty()) {
                        this.importePago.setText(Long.parseLong(quitarLetras(newValue)) + "");
                    }
                } catch (Exception e) {
                    LOGGER.error(Util.getStackTraceFromException(e));
                    if (Util.esNumero(oldValue)) {
                        this.importePago.setText((quitarLetras(oldValue)));
                    } else {
                        this.importePago.setText("0");
                    }
                }
            });

            importePago.focusedProperty().addListener(
                    (ObservableValue<? extends Boolean> ov, Boolean oldValue, Boolean newValue) -> {
                        // On focus loss, an amount above the cap or below zero is replaced by the
                        // cap, written as a whole number, so 500 against a cap of 350 shows "350".
                        if (!newValue) {
                            long val = 0;
                            try{                  
                                val = Long.parseLong(quitarLetras(TextFormat.getTextFormat(this.importePago)));
                                
                                    // The bound is checked on the raw text, not on val. Throwing a
                                    // plain Exception sends an out-of-range value to the last
                                    // catch.
                                    if (Long.parseLong(TextFormat.getTextFormat(this.importePago)) > valorMaximo || Long.parseLong(TextFormat.getTextFormat(this.importePago)) < 0) {
                                    throw new Exception();
                                } else {
                                        this.importePago.setText(val + "");
                                }
                            } catch (NumberFormatException ex) {
                                LOGGER.error(Util.getStackTraceFromException(ex));
                                // Reached when the text has no digits (val stays 0, so "0" is
                                // written) or when the raw text fails to parse though its stripped
                                // form did; the stripped value is kept if it is within the cap.
                                if (val <= valorMaximo) {
                                        this.importePago.setText(val+"");
                                } else {
                                        this.importePago.setText((long) valorMaximo+"");
                                }
                            } catch (Exception ex) {
                                LOGGER.error(Util.getStackTraceFromException(ex));
                                    // With no cap, valorMaximo is Double.MAX_VALUE, and the cast
                                    // to long yields Long.MAX_VALUE.
                                    this.importePago.setText((long) valorMaximo + "");
                                }
                            } else {
                            this.importePago.selectAll();
                            }
                    });
        }
        
        this.seleccion = seleccion;
    }

    public WSPagosPrevios getwS_PagosPrevios() {
        return wS_PagosPrevios;
    }

    public void setwS_PagosPrevios(WSPagosPrevios wS_PagosPrevios) {
        this.wS_PagosPrevios = wS_PagosPrevios;
    }

    public String getIdCasilla() {
        return idCasilla.get();
    }

    public void setIdCasilla(String idCasilla) {
        this.idCasilla.set(idCasilla);
    }

    public StringProperty idCasillaProperty() {
        return idCasilla;
    }

    /**
     * Returns a ComboBox for editable rows and a Label otherwise; getFormularioText reads either
     * as text.
     */
    public Control getFormulario() {
        return formulario;
    }
    
    public String getFormularioText(){
        return getTextControl(formulario);
    }

    public Control getNumOrden() {
        return numOrden;
    }
    
    public String getNumOrdenText(){
        return getTextControl(numOrden);
    }

    public String getCodTribu() {
        return codTribu.get();
    }

    public void setCodTribu(String codTribu) {
        this.codTribu.set(codTribu);
    }

    public StringProperty codTribuProperty() {
        return codTribu;
    }

    public Control getFechPres() {
        return fechPres;
    }

    public LocalDate getFechPresValue(){
        // A DatePicker's own value is returned directly and a Label's text is parsed as a date;
        // any other control, including null, gives null.
        if (fechPres instanceof DatePicker) {
            return ((DatePicker)fechPres).getValue();
        }else if (fechPres instanceof Label){
            return Util.convertirDateToLocalDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(((Label)fechPres).getText()));
        }else{
            return null;
        }
    }
    
    public TextField getImportePago() {
        return importePago;
    }

    /**
     * Only the field is replaced. The listeners stay on the TextField given to the constructor,
     * and because they read and write this.importePago, they then act on the new field.
     * valorMaximo is not recomputed.
     */
    public void setImportePago(TextField importePago) {
        this.importePago = importePago;
    }

    public CheckBox getSeleccion() {
        return seleccion;
    }
}
