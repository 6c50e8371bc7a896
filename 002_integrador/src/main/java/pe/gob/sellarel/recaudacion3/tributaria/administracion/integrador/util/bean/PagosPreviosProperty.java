/*
 * Row model for an editable JavaFX table of previous payments. The constructor picks the control
 * kinds: a null or "-1" casilla id gives an editable row with a DatePicker, a ComboBox of form
 * types and an order-number TextField. Any other id gives read-only Labels. When an amount
 * TextField is supplied, listeners clean each edit to at most 12 integer and 2 decimal digits, and
 * on focus loss clamp the amount against a maximum taken from importeInicial. getTextControl reads
 * any of these controls back as text, which toPagoPrevioCheck uses to rebuild a PagoPrevioCheck.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.Objects;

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
     * Upper limit for the amount. It is set only when an amount field is given: the parsed
     * importeInicial if positive, else Double.MAX_VALUE. Otherwise it stays 0 until
     * getImporteOriginal is called.
     */
    private double valorMaximo;
    public boolean debeValidar = true;
    /**
     * Static list filled once on first use; the same instance serves as the items of every row's
     * ComboBox.
     */
    private static final ObservableList<String> TIPOS_FORMULARIOS = FXCollections.observableArrayList();
    private static final Logger LOGGER = Logger.getLogger(PagosPreviosProperty.class);
    /**
     * Makes the amount listener log one warning per run of rejected edits; it resets after the
     * next accepted edit.
     */
    private boolean mensajeMostradoTamanoExcedido = false;

    public PagosPreviosProperty() {
        // With all arguments null the row is editable and has no amount field, so no amount
        // listeners are attached.
        this(null, null, null, null, null, null, null, null, null);
    }

    public void setDebeValidar(boolean debeValidar) {
        this.debeValidar = debeValidar;
    }

    /**
     * Fills the list only while it is empty; the first entry is the default that
     * obtenerTipoFormulario falls back to.
     */
    public static ObservableList<String> getTiposFormulario() {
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

    /**
     * numOrden text goes through Long.parseLong, and empty text (getTextControl returns "" on any
     * failure) counts as 0, as it does on focus loss.
     */
    public PagoPrevioCheck toPagoPrevioCheck() {
        String orden = getTextControl(numOrden);
        // getImporteOriginal passes the limit on as text, so a row rebuilt from the result keeps
        // it. An unbounded limit becomes the string form of Double.MAX_VALUE, which is positive
        // and so stays unbounded.
        return new PagoPrevioCheck(idCasilla.get(), getTextControl(formulario), orden.isEmpty() ? 0L : Long.parseLong(orden), codTribu.get(),
                getTextControl(fechPres), TextFormat.getTextFormat(importePago), seleccion.isSelected(), wS_PagosPrevios, getImporteOriginal());
    }

    /**
     * Keeps digits and dots, and turns a comma into a dot only if no dot has been kept yet; all
     * other characters, including '-', are dropped. For example, "12,50" gives "12.50" and "-5"
     * gives "5". A null input throws inside the try and yields "0".
     */
    public String quitarLetras(String valor) {
        try {
            StringBuilder nuevo = new StringBuilder("");
            for (int c = 0; c < valor.length(); c++) {
                char car = valor.charAt(c);
                if (Character.isDigit(car) || car == '.') {
                    nuevo.append(car);
                } else if (car == ',' && nuevo.toString().lastIndexOf(".") < 0) {
                    nuevo.append(".");
                }
            }
            return nuevo.toString();
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return "0";
    }

    /**
     * Returns "" for a null control, for other control types, or on any exception, such as a
     * ComboBox whose value is null. A DatePicker value is formatted as DDMMYYYY_SLASH text.
     */
    public String getTextControl(Control control) {
        try {
            if (control instanceof TextField) {
                return ((TextField) control).getText();
            } else if (control instanceof Label) {
                return ((Label) control).getText();
            } else if (control instanceof DatePicker) {
                return FechasConversor.DDMMYYYY_SLASH.convertirFechaToString(Util.convertirLocalDateToDate(((DatePicker) control).getValue()));
            } else if (control instanceof ComboBox) {
                return ((ComboBox) control).getValue().toString();
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return "";
    }

    /**
     * Returns the exact matching list entry; a null, empty or unknown value falls back to the
     * first entry, "0621".
     */
    private String obtenerTipoFormulario(String formulario) {
        if (formulario != null && !formulario.isEmpty()) {
            for (String f : getTiposFormulario()) {
                if (Objects.equals(f, formulario)) {
                    return f;
                }
            }
        }
        return getTiposFormulario().get(0);
    }

    public PagosPreviosProperty(String idCasilla, String formulario, String numOrden, String codTribu, String fechPres, TextField importePago, CheckBox seleccion, WSPagosPrevios wS_PagosPrevios, String importeInicial) {
        this.idCasilla = new SimpleStringProperty(idCasilla);
        // A null id or "-1" marks a new, manually entered row, which gets editable controls.
        boolean editar = idCasilla == null || idCasilla.equals("-1");
        this.codTribu = new SimpleStringProperty(codTribu);
        if (editar) {
            this.fechPres = new DatePicker(Util.convertirDateToLocalDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(fechPres)));
            ((DatePicker) this.fechPres).setEditable(false);
            this.formulario = new ComboBox();
            ((ComboBox) this.formulario).setItems(getTiposFormulario());
            ((ComboBox) this.formulario).setValue(obtenerTipoFormulario(formulario));
            this.numOrden = new TextField(numOrden);
            ((TextField) this.numOrden).setEditable(editar);
            if (editar) {
                ((TextField) this.numOrden).textProperty().addListener((observable, oldValue, newValue) -> {
                    String valor = "";
                    if (newValue != null && !newValue.isEmpty()) {
                        if (Util.esNumeroEntero(newValue)) {
                            valor = (newValue.length() > 10 ? newValue.substring(0, 10) : newValue).replaceAll("-", "");
                        } else if (Util.esNumeroEntero(oldValue)) {
                            valor = oldValue;
                        } else {
                            valor = "0";
                        }
                    }
                    ((TextField) this.numOrden).setText(valor);
                });
                ((TextField) this.numOrden).focusedProperty().addListener((observable, oldValue, newValue) -> {
                    // On focus loss the text is reparsed, and values above Integer.MAX_VALUE reset
                    // to 0, so "3000000000" becomes "0". A parse failure, such as on empty text,
                    // also writes "0". Gaining focus selects all the text.
                    if (!newValue) {
                        long val = 0;
                        try {
                            String text = quitarLetras(TextFormat.getTextFormat((TextField) this.numOrden));
                            if (text.contains("-")) {
                                text = text.replaceAll("-", "");
                            }
                            if (text.length() > 10) {
                                text = text.substring(0, 10);
                            }
                            val = Long.parseLong(text);
                            if (val > Integer.MAX_VALUE) {
                                val = 0;
                            }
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
            // Existing rows show their values as fixed Labels, which getTextControl reads back
            // unchanged.
            this.fechPres = new Label(fechPres);
            this.formulario = new Label(formulario);
            this.numOrden = new Label(numOrden);
        }
        this.importePago = importePago;
        this.wS_PagosPrevios = wS_PagosPrevios;
        if (importePago != null) {
            System.out.println("importeInicial: " + importeInicial);
            // For example, importeInicial "150.00" gives a limit of 150.0, while "0" or
            // non-numeric text leaves the amount unbounded.
            if (Util.esNumero(importeInicial) && Double.parseDouble(importeInicial) > 0) {
                this.valorMaximo = Double.parseDouble(importeInicial);
            } else {
                this.valorMaximo = Double.MAX_VALUE;
            }
            // Runs on each edit. It rejects a second dot, more than 12 integer digits, or more
            // than 2 decimals. A trailing dot is kept so that "12." can still be typed; other text
            // is normalized through BigDecimal, so "007.5" becomes "7.5". Empty text stays empty,
            // because the missing dot makes lastIndexOf equal length-1. A rejected edit restores
            // the cleaned old value, or "0".
            importePago.textProperty().addListener((observable, oldValue, newValue) -> {
                try {
                    String v = quitarLetras(newValue);
                    int p1 = v.indexOf(".");
                    int p2 = v.lastIndexOf(".");
                    if (p1 != p2) {
                        throw new Exception("NO ES NUMERO: " + v);
                    }
                    String[] cadena = v.split("\\.");
                    if (cadena[0].length() > 12 || (cadena.length > 1 && cadena[1].length() > 2)) {
                        throw new Exception("EL TAMA\u00d1O DE LA CADENA QUE ESTA INGRESANDO ES [" + cadena[0].length() + "," + (cadena.length > 1 ? cadena[1].length() : 0) + "] Y EL MAXIMO QUE DEBE TENER ES [12,2]");
                    }
                    if (p2 != v.length() - 1) {
                        v = new BigDecimal(v).toString();
                    }
                    this.importePago.setText(v);
                    mensajeMostradoTamanoExcedido = false;
                } catch (Exception e) {
                    if (!mensajeMostradoTamanoExcedido) {
                        LOGGER.warn(e.getMessage());
                        mensajeMostradoTamanoExcedido = true;
                    }
                    if (Util.esNumero(oldValue)) {
                        this.importePago.setText(quitarLetras(oldValue));
                    } else {
                        this.importePago.setText("0");
                    }
                }
            });
            importePago.focusedProperty().addListener((ov, oldValue, newValue) -> {
                if (!newValue) {
                    BigDecimal val = BigDecimal.ZERO;
                    // Scale 2 so that the limit prints like an amount, e.g. 150 as "150.00".
                    BigDecimal vMaximo = new BigDecimal(valorMaximo).setScale(2, RoundingMode.HALF_UP);
                    try {
                        String imp = quitarLetras(TextFormat.getTextFormat(this.importePago));
                        String[] cadena = imp.split("\\.");
                        // Keeps only the first 12 integer digits, preserving any decimal part.
                        if (cadena[0].length() > 12) {
                            imp = cadena[0].substring(0, 12).concat(cadena.length > 1 ? ".".concat(cadena[1]) : "");
                        }
                        int p1 = imp.indexOf(".");
                        int p2 = imp.lastIndexOf(".");
                        int scale = 0;
                        // A single dot forces scale 2, and a trailing dot gets a "0" first: "12."
                        // becomes "12.0" and then 12.00. Text without a dot keeps scale 0, so "15"
                        // stays 15.
                        if (p1 == p2 && p2 >= 0) {
                            if (p2 == imp.length() - 1) {
                                imp += "0";

                            }
                            scale = 2;
                        }
                        val = new BigDecimal(imp).setScale(scale, RoundingMode.HALF_UP);
                        System.out.println(getIdCasilla() + " - vMaximo: " + vMaximo + " val: " + val + " (if1)=" + (val.compareTo(vMaximo) > 0) + " -- (if2)=" + (val.compareTo(BigDecimal.ZERO) < 0));
                        // The maximum is skipped for "-1" rows, but negative values are rejected
                        // for every row.
                        if ((!Objects.equals(getIdCasilla(), "-1") && val.compareTo(vMaximo) > 0) || (val.compareTo(BigDecimal.ZERO) < 0)) {
                            throw new Exception("EL VALOR MAXIMO PARA ESTA CASILLA ES [" + vMaximo + "] Y EL VALOR INGRESADO ES [" + val + "], POR LO TANTO NO SE PODR\u00c1 REGISTRAR EL VALOR");
                        }
                        this.importePago.setText(val.toString());
                    } catch (NumberFormatException ex) {
                        LOGGER.error(Util.getStackTraceFromException(ex));

                        if (val.compareTo(vMaximo) <= 0) {
                            this.importePago.setText(val.toString());
                        } else {
                            this.importePago.setText(vMaximo.toString());
                        }
                    } catch (Exception ex) {
                        LOGGER.warn(ex.getMessage());

                        this.importePago.setText(vMaximo.toString());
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

    public Control getFormulario() {
        return formulario;
    }

    public String getFormularioText() {
        return getTextControl(formulario);
    }

    public Control getNumOrden() {
        return numOrden;
    }

    public String getNumOrdenText() {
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

    /**
     * Returns null for any other control type.
     */
    public LocalDate getFechPresValue() {
        if (fechPres instanceof DatePicker) {
            return ((DatePicker) fechPres).getValue();
        }
        if (fechPres instanceof Label) {
            return Util.convertirDateToLocalDate(FechasConversor.DDMMYYYY_SLASH.convertirFechaToDate(((Label) fechPres).getText()));
        }
        return null;
    }

    public TextField getImportePago() {
        return importePago;
    }

    public void setImportePago(TextField importePago) {
        this.importePago = importePago;
    }

    public CheckBox getSeleccion() {
        return seleccion;
    }

    /**
     * Only a row built without an amount field still has 0 here; that 0 is replaced by
     * Double.MAX_VALUE, and the replacement is kept in valorMaximo.
     */
    public String getImporteOriginal() {
        if (valorMaximo <= 0) {
            valorMaximo = Double.MAX_VALUE;
        }
        return String.valueOf(valorMaximo);
    }
}
