package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.CondicionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

/**
 * Change listener for numeric fields. It normalizes typed text, checks the sign by tipo_campo,
 * limits length and decimals, and shows accepted values with thousands separators.
 */
public class CasillaDecimalFormatListener extends ListenerCasillas implements ChangeListener<String>{
    private static final Logger LOGGER = Logger.getLogger(CasillaDecimalFormatListener.class);
    private TextField textfield;
    private int num_decimales;
    private int indicador_redondeo = 0;
    private int tipo_campo;
    private DecimalFormat decimal_format;
    private CasillaGenerica casilla;  
    
    /**
     * The first three constructors pass the current field values: zero decimals, rounding
     * indicator 0 and the inherited max_lenght.
     */
    public CasillaDecimalFormatListener(TextField textfield, CasillaGenerica casillaGenerica) {
        super(false);
        this.set(textfield, max_lenght, num_decimales, indicador_redondeo,casillaGenerica );
    }
    
    public CasillaDecimalFormatListener(TextField textfield, BigDecimal minimo, CasillaGenerica casillaGenerica) {
        super(false);
        this.set(textfield, max_lenght, num_decimales, indicador_redondeo,casillaGenerica );
    }
      
    public CasillaDecimalFormatListener(TextField textfield, Integer max_lenght, CasillaGenerica casillaGenerica) {
        super(false);
        this.set(textfield, max_lenght, num_decimales, indicador_redondeo, casillaGenerica);
    }
    
    public CasillaDecimalFormatListener(TextField textfield, Integer max_lenght, Integer num_decimales, Integer indicador_redondeo, CasillaGenerica casillaGenerica) {
        super(false);
        this.set(textfield, max_lenght, num_decimales, indicador_redondeo,casillaGenerica);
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
    
    /**
     * casillaGenerica must not be null, because it is told this listener is its event.
     * num_decimales and indicador_redondeo are unboxed into int fields, so null values throw.
     */
    public final void set(TextField textfield, Integer max_lenght, Integer num_decimales, Integer indicador_redondeo, CasillaGenerica casillaGenerica) {
        casilla=casillaGenerica;
        casilla.setEvento(this);
        this.setTextfield(textfield);
        this.num_decimales = num_decimales;
        this.setMaxLenght(max_lenght);
        setIndicadorRedondeo(indicador_redondeo);
    }
    
    @Override
    public ChangeListener getChangeListener(){
        return this;
    }
    
    /**
     * The format is built once and cached. Call prepararFormatter again after changing the
     * decimals or the rounding indicator.
     */
    public DecimalFormat getDecimalFormat(){
        if(decimal_format==null) prepararFormatter();
        return decimal_format;
    }
        /**
     *Definimos las reglas de como se formateará el número de la casilla
     */
    @Override
    public void prepararFormatter(){
        final int decimnal_val=num_decimales;
        // "#0" has no grouping, so the formatted output never carries thousands separators.
        decimal_format = new DecimalFormat("#0");
        //con indicador de redondeo no se muestran decimales
        if(indicador_redondeo == 1){
            decimal_format.setMaximumFractionDigits(0);
        }else{
            // Adds one zero per allowed decimal, e.g. 2 decimals gives "#0.00".
            if(decimnal_val>0){
                String  formatter="#0.";
                int myvar=decimnal_val;
                while(myvar-->0){
                    formatter+="0";
                }
                decimal_format=new DecimalFormat(formatter);
            }
        }
        
    }
    /**
     * Formateo todo el texto que se ingresó en la casilla
     * ejemplo pasamos de {345.45454545} lo convertimos en {345.45}
     * @param valor real en texto
     * @return texto en forma correcta de formato
     */
    public String formatearTexto(String valor){
        try{
             // Commas become dots because DecimalFormat uses the default locale's decimal
             // separator. Unparseable text is returned unchanged.
             return getDecimalFormat().format(new BigDecimal(valor)).replaceAll(",", ".");
        }catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return valor;
        }
    }
    
    /** 
     * Se examina el campo según :
     * <ol>
     * <li> Numero positivo real (tipos 6 y 9)
     * <li> Numero negativo real (tipos 7 y 10)
     * </ol>
     * @return condición del campo según cumpla o no
     */
     @Override
     protected CondicionCasilla isCorrectoTipoCampo(String valor ){
        try{
            // Types 6 and 9 accept zero or more. Types 7 and 10 accept only values below zero, so
            // 0 is rejected there. Other types pass, and unparseable text gives ERROR_TIPO.
            switch (tipo_campo){
               //Positivo real con formato decimal
                case 9 : // Definimos que el número sea mayor igual 0
                case 6 : return (new BigDecimal(valor)).compareTo(BigDecimal.ZERO) >=0 ? CondicionCasilla.CUMPLE_CONDICION : CondicionCasilla.NO_CUMPLE_CONDICION;
                 //Negativo real con formato decimal
                case 10 : // permitimos que solo sea menor a cero
                case 7       : return (new BigDecimal(valor)).compareTo(BigDecimal.ZERO) < 0 ? CondicionCasilla.CUMPLE_CONDICION : CondicionCasilla.NO_CUMPLE_CONDICION;
             }
        }catch(Exception e){
           LOGGER.error(Util.getStackTraceFromException(e));
           return CondicionCasilla.ERROR_TIPO;
        }
        return CondicionCasilla.CUMPLE_CONDICION;
    }
     /**
     * Verifica si el número contiene parte entera y decimal entonces se verifica
     * si la parte decimal supera el número de decimales permitidos por el campo,
     * devuelve (true) si el numero es de formato correcto y (false) en caso contrario
     * @param valor cadena a ser analizada
     * @return (true) en caso sea correcto y (false) en caso contrario
     */
    private boolean formatoCorrecto(String valor){
        try{
            // With num_decimales 2, "12" and "12.5" pass, while "12.345" and "1.2.3" fail. With no
            // decimals or with rounding on, any dot fails.
            if(!Util.esNumero(valor))return false;
            else if(!valor.contains(".")) return true;
            else if(num_decimales==0  || indicador_redondeo == 1) return false;
            else if(valor.indexOf(".")!=valor.lastIndexOf(".")) return false;
            //Comprobamos que el número de decimales sea el correcto
            final String[] partes =  valor.split("\\.");
            // "12." splits into one part and passes.
            if(partes.length==2 && partes[1].length()>num_decimales) return false;
            
        }catch(Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
        return true;
    }
    private String addComaMiles(String valor){
        if(valor != null){
            if(valor.contains("."))return Util.formatearMiles(valor);
            else return Util.formatearMilesEntero(valor);
        }else {
            return "";
        }
    }
    @Override
    public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
        // Empty text is not processed, so the field can be cleared.
        if(newValue != null && newValue.length() > 0){
            try{
                // de nuevo tratamos como los demás campos a los valores de lowercase
                newValue = newValue.toLowerCase().replaceAll(" ", "").replaceAll(",", "").replaceAll("d", "").replaceAll("f", "");
                // En campos negativos se deja el signo solo mientras se termina de escribir el número.
                if((tipo_campo == 7 || tipo_campo == 10) && "-".equals(newValue)) return;
                // Runs the inherited consumer on every non-empty change, before validation.
                if(consumidorServicio != null) consumidorServicio.call();
                CondicionCasilla fallido = (isCorrectoTipoCampo(newValue));
                // Length is measured on the formatted text, e.g. with 2 decimals "12.3" counts as
                // "12.30", which is five characters.
                if (null==fallido || formatearTexto(newValue).length()>max_lenght){      
                    textfield.setText(addComaMiles(oldValue));
                }else{
                    switch (fallido) {
                        case NO_CUMPLE_CONDICION :// si no cumple la condición restauramos el valor anterior o 0
                            if( (tipo_campo == 6 || tipo_campo == 9) ){
                                if(oldValue != null && oldValue.isEmpty()){
                                    textfield.setText("0");
                                }else{
                                    textfield.setText(addComaMiles(oldValue));
                                }
                            }else{
                                textfield.setText("0");
                            }                                  
                            break;
                        // cumple la condición entonces actualizamos el objeto.
                        case CUMPLE_CONDICION :
                            // en caso de que el texto identificado tenga formato correcto entonces lo pintamos
                            if(formatoCorrecto(newValue)){
                                textfield.setText(addComaMiles(newValue));
                            }else if(newValue.lastIndexOf(".") == newValue.length() - 1 && (num_decimales == 0 || indicador_redondeo == 1) ){
                                String res = newValue.substring(0, newValue.lastIndexOf("."));
                                if(res.length() <= max_lenght){
                                    textfield.setText(addComaMiles(res));
                                }else{
                                    textfield.setText(addComaMiles(formatearTexto(oldValue)));
                                }
                            }else if(formatoCorrecto(Util.redondearDecimalAentero(newValue).toString())){
                                textfield.setText(addComaMiles(formatearTexto(newValue)));
                            }else if(oldValue == null || oldValue.isEmpty()){
                                textfield.setText("0");
                            }else{
                                textfield.setText(addComaMiles(formatearTexto(oldValue)));
                            }
                            break;
                        default:
                            textfield.setText(addComaMiles(oldValue));
                    }
                }
            }catch(Exception e){
                LOGGER.error(Util.getStackTraceFromException(e));
                textfield.setText(addComaMiles(oldValue));
            }
        }
    }

    public void setMaxLenght(Integer max_lenght) {
        this.max_lenght = max_lenght;
    }

    public Integer getMaxLenght() {
        return max_lenght;
    }
    
    public Integer getNumDecimales() {
        return num_decimales;
    }
    
    public void setIndicadorRedondeo(Integer indicador_redondeo) {
        this.indicador_redondeo = indicador_redondeo;
    }
    
    public Integer getIndicadorRedondeo() {
        return indicador_redondeo;
    }

    public Integer getTipo_campo() {
        return tipo_campo;
    }
    
    public void setTipo_campo(Integer tipo_campo) {
        this.tipo_campo = tipo_campo;
    }
}
