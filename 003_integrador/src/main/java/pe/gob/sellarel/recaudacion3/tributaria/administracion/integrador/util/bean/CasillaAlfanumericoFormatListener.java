/*
 * Guards a JavaFX text field so it keeps only alphanumeric text within a maximum length: changed
 * checks each new value, and when it breaks the rules writes the previous text back into the
 * field. isCorrectoTipoCampo applies the letters-and-digits rule only when the field type is 1;
 * with any other or a null type every value passes and only the length limit applies. The field,
 * its length limit and its type should be set before the first change event, since changed reads
 * all three.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.util.regex.Pattern;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CondicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class CasillaAlfanumericoFormatListener extends ListenerCasillas implements ChangeListener<String>{
    private static final Logger LOGGER = Logger.getLogger(CasillaAlfanumericoFormatListener.class);
    private TextField textfield;
    private Integer tipo_campo;
    //verifica que el texto tenga la sgte mascara letras(a-z y A-Z)números(0-9)Ñ(ñ y Ñ)
    private final Pattern formato = Pattern.compile("[^a-zA-Z0-9ñÑ]");  
    
    /**
     * The int overload sets max_lenght, an inherited field, before set writes it again; an int
     * argument selects this constructor over the Integer one.
     */
    public CasillaAlfanumericoFormatListener(TextField textfield, int max_lenght ) {
        super(true);
        this.max_lenght = max_lenght;
        set(textfield,  max_lenght);
    }
    
    public CasillaAlfanumericoFormatListener(TextField textfield, Integer max_lenght) {
        super(true);
        set(textfield, max_lenght);
    }
     
    @Override
    public ChangeListener getChangeListener(){
        return this;
    }
    
      /**
     * @param textfield la casilla a setear
     */
    public void setTextfield(TextField textfield) {
        this.textfield = textfield;
    }
    /**
     * @return la casilla 
     */
    public TextField getTextfield() {
        return textfield;
    }
    
    public final void set(TextField textfield, Integer max_lenght) {
        setTextfield(textfield);
        setMaxLenght(max_lenght);
    }
    
    public void setMaxLenght(Integer max_lenght) {
        this.max_lenght = max_lenght;
    }

    public Integer getMaxLenght() {
        return max_lenght;
    }
    /**
     * 
     * @return tipo de campo
     */
    public Integer getTipo_campo() {
        return tipo_campo;
    }

    public void setTipo_campo(Integer tipo_campo) {
        this.tipo_campo = tipo_campo;
    }
    
    /** 
     * Para el tipo de campo 1 se examina que el texto solo contenga letras y números.
     * @return condición del campo según cumpla o no el formato
     */
      @Override
     protected CondicionCasilla isCorrectoTipoCampo(String valor ){
         try{
                if(tipo_campo!=null && valor!=null){                
                        switch (tipo_campo) {
                            case 1 : {
                                // A match means at least one forbidden character was found, so the
                                // result is NO_CUMPLE_CONDICION.
                                CondicionCasilla casilla=  formato.matcher(valor).find() ? CondicionCasilla.NO_CUMPLE_CONDICION :  CondicionCasilla.CUMPLE_CONDICION;
                                return casilla;
                            }
                        }
                }
          }catch(Exception e){
             LOGGER.error(Util.getStackTraceFromException(e));
             return CondicionCasilla.ERROR_TIPO;
          }
          return CondicionCasilla.CUMPLE_CONDICION;
     }
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Null or empty values are left alone, so the user can clear the field.
        if(newValue != null){
            int longitud = newValue.length();
            if(longitud>0){
                try{
                     CondicionCasilla fallido = (isCorrectoTipoCampo(newValue));
                     // With max 5, going from "ABC12" to "ABC123" restores "ABC12". A null
                     // max_lenght throws on unboxing, which the catch turns into the same restore.
                     if (null==fallido || newValue.length()>max_lenght){      
                      
                        textfield.setText(oldValue);
                    }else{
                        switch (fallido) {
                            case NO_CUMPLE_CONDICION :// si no cumple la condición restauramos el valor anterior o 0
                                if(tipo_campo == 1){
                                   // When the previous text was empty, for example typing "-" into
                                   // a blank field, the field is set to "0" instead of back to
                                   // empty.
                                   if(oldValue != null && oldValue.isEmpty()){
                                        textfield.setText("0");
                                   }else{
                                        textfield.setText(oldValue);
                                   }
                                }else{
                                    textfield.setText("0");
                                }            
                                break;
                            // cumple la condición entonces actualizamos el objeto.
                            case CUMPLE_CONDICION :
                                // actualizamos el valor de la casilla
                                     textfield.setText(newValue);                           
                                break;
                            // ERROR_TIPO, returned when the check throws, also restores the
                            // previous text.
                            default:
                                textfield.setText(oldValue);

                        }
                    }
                }catch(Exception e){
                    LOGGER.error(Util.getStackTraceFromException(e));
                    textfield.setText(oldValue);
                }
            }
        }
    }
}
