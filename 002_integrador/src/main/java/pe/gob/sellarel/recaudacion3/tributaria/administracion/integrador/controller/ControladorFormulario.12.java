package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import javafx.collections.ObservableList;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.RespuestaBean;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSCoeficienteRenta;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSDatosPeriodo;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.LogicaControls;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Monedas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RubroSeccion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.RutasFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Tributos;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.ValidacionOperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.VariablesEstaticas;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.ElementoRepetidoPagoPrevio;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.PagoPrevioCheck;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.TipoMoneda;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.VariablesGlobales;

/**
 * Form controller for the debt determination section: it validates the boxes, keeps the IGV, IVAP
 * and general regime payment pairs aligned, and resets dependent boxes when the currency changes.
 */
public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);

    @FXML
    private Button btn_recuperar_preliminar , btn_importar , btn_limpiar ;

    @FXML
    private TextField txt_casilla_100_s, txt_casilla_344, txt_casilla_345, txt_casilla_343,
            txt_casilla_342, txt_casilla_307, txt_casilla_324, txt_casilla_319,
            txt_casilla_317 , txt_casilla_185, txt_casilla_127, txt_casilla_110,
            txt_casilla_111, txt_casilla_116, txt_casilla_119, txt_casilla_173,
            txt_casilla_117 , txt_casilla_189, txt_casilla_187, txt_casilla_188;


    @FXML
    private ComboBox<TipoMoneda> txt_casilla_886;

    @FXML
    private RadioButton  txt_casilla_866_si, txt_casilla_866_no ,  txt_casilla_391_no , txt_casilla_391_si;

    @FXML
    private ToggleGroup bgr3 , bgr2, bgr1, bgr411 ;

    private ObservableList<TipoMoneda> itemsTipoMoneda;

    private boolean resumen_Casilla ;

    private String indicadorTipoMoneda;

    private int int_casilla889;

    private RespuestaBean<WSCoeficienteRenta> coeficienteRenta;

    int countTabRenta = 0;

    BigDecimal porcentajeRenta = null;

    private boolean editantoRecuperando;

    private boolean clickValidar ;

    private  DatoFormulario elementoEliminarPreliminar;


    @FXML
    public boolean validarBandeja(){

        try {
            // The error count is reset and the validate click recorded before any formula runs, so
            // each press starts from zero errors.
            LOGGER.info("INICIANDO VALIDACION DE CASILLAS");
            setTotalErrores(0);
            clickValidar = true;

            //definimos variables de control
            String valor_188 = TextFormat.getTextFormat(txt_casilla_188);
            String valor_324 = TextFormat.getTextFormat(txt_casilla_324);
            String valor_344 = TextFormat.getTextFormat(txt_casilla_344);

            String valor_189 = TextFormat.getTextFormat(txt_casilla_189);
            String valor_307 = TextFormat.getTextFormat(txt_casilla_307);
            String valor_345 = TextFormat.getTextFormat(txt_casilla_345);

            //PARA gRABAR EL VALOR SIN EL PROCRATA
            String val185 = txt_casilla_185.getText();
            // These raw texts are read before the formulas run because the formulas may overwrite
            // these six boxes. They are put back right after the totals are recalculated.
            String val342 = txt_casilla_342.getText();
            String val317 = txt_casilla_317.getText();
            String val187 = txt_casilla_187.getText();
            String val319 = txt_casilla_319.getText();
            String val343 = txt_casilla_343.getText();

            //EJECUTAR FORMULAS
            ejecutarAllExpresiones2plano(RubroSeccion.DETERMINACION_DEUDA, ValidacionOperacionCasilla.NO_CALCULA_TOTAL);
            // Expressions run with NO_CALCULA_TOTAL, so the total is recalculated here, after
            // every box has its new value.
            recalcularTotal();


            //RESETEO DE VALORES PARA EL CALCULO
            txt_casilla_185.setText(val185);
            txt_casilla_342.setText(val342);
            txt_casilla_317.setText(val317);
            txt_casilla_187.setText(val187);
            txt_casilla_319.setText(val319);
            txt_casilla_343.setText(val343);

            //CASILLAS DE IGV

            //si los valores son distintos regresara la validacion tambien
            if(valor_188!=null && !valor_188.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_188))){
                //CASILLA 189 - PAGO DETERMINADO ALTERNATIVO
                txt_casilla_189.setText(TextFormat.getTextFormat(txt_casilla_188));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_189.setText(valor_189);
            }

            //validando regimen general
            if(valor_324!=null && !valor_324.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_324))){
                txt_casilla_307.setText(TextFormat.getTextFormat(txt_casilla_324));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_307.setText(valor_307);
            }


            //CASILLAS DE IVAP
            if(valor_344!=null && !valor_344.equalsIgnoreCase(TextFormat.getTextFormat(txt_casilla_344))){
                txt_casilla_345.setText(TextFormat.getTextFormat(txt_casilla_344));
            }else{
                //colocando el valor anterior si y solo si no hay cambio de valores
                txt_casilla_345.setText(valor_345);
            }



            //VALIDANDO IGV
            if (bgr1.getSelectedToggle() != null) {

                // An empty payment only marks the box as required, and checking goes on. A payment
                // larger than the debt stops validation at once with a message.
                if( TextFormat.getTextFormat(txt_casilla_189).isEmpty() ){
                    OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C189");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_188)).compareTo(
                        new BigDecimal( TextFormat.getTextFormat(txt_casilla_189)) ) < 0 ){

                    // The bundle text has the placeholders 162 and 160. They are swapped for the
                    // real box numbers, payment first and debt second. Neither replacement text
                    // contains the other placeholder, so the order is harmless.
                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "189")
                            .replaceAll("160", "188"), IconoMensaje.INFO);
                    return false;
                }
            }



            //VALIDANDO IVAP
            if (bgr2.getSelectedToggle() != null) {

                if( TextFormat.getTextFormat(txt_casilla_345).isEmpty() ){

                    OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C345");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_344)).compareTo(
                        new BigDecimal( TextFormat.getTextFormat(txt_casilla_345)) ) < 0 ){

                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "345")
                            .replaceAll("160", "344"), IconoMensaje.INFO);
                    return false;
                }
            }

            //VALIDANDO RENTA REGIMEN GENERAL
            if (bgr3.getSelectedToggle() != null) {

                if( TextFormat.getTextFormat(txt_casilla_307).isEmpty() ){
                   OperacionCasilla.putCampoRequeridoRubroSeccion(RubroSeccion.DETERMINACION_DEUDA,"C307");
                }else if( new BigDecimal( TextFormat.getTextFormat(txt_casilla_324)).compareTo(
                          new BigDecimal( TextFormat.getTextFormat(txt_casilla_307)) ) < 0 ){

                    Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_162_MAYOR_160")
                            .replaceAll("162", "307")
                            .replaceAll("160", "324"), IconoMensaje.INFO);
                    return false;
                }
            }


            // The extension question is required only while both options are enabled and neither
            // is selected.
            if(!txt_casilla_391_no.isDisabled() && !txt_casilla_391_si.isDisabled() && !txt_casilla_391_no.isSelected() && !txt_casilla_391_si.isSelected()){

                Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_SELECCION_PRORROGA_OBLIGATORIA")
                        , IconoMensaje.INFO);
                return false;
            }

            mostrarCasillasRequeridas();

            // validar casillas que no tienen valor
            List<TextField> nuevasCasillas = getCasillaRequeridasFaltantes(LogicaControls.findEmptys(OperacionCasilla.getCamposRequeridos()) );
            // Only when no required box is empty are duplicate previous payments checked. The form
            // is accepted and the main add button enabled only if that check also passes.
            if(nuevasCasillas == null || nuevasCasillas.isEmpty()){

                if( noHayPagosPreviosRepetidos() ){
                    habilitar_btn_principal_agregar();
                    return  true;
                }
               return  false;
            }else{
                TextField[] arrText  = new TextField[nuevasCasillas.size()];
                arrText  = nuevasCasillas.toArray(arrText);
                Logica.mostrarMensajeRequeridos(arrText);
            }

        } catch (Exception e)  {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Reached when required boxes are missing or an exception was logged. Both cases reject
        // the form.
        return  false;
    }



    /**
     * Groups the previous payments by order number, tax code and form, and returns the first group
     * that appears more than once. Returns null for a null list or when every payment is unique.
     */
    private  ElementoRepetidoPagoPrevio obtenerPagoPrevioRepetido(List<PagoPrevioCheck> listPagosPrevio){

        List<ElementoRepetidoPagoPrevio> repetidos = new ArrayList<>();

        System.out.println("::: listPagosPrevio: "+listPagosPrevio);
        //hay pagos previos
        if(listPagosPrevio!=null ){

            listPagosPrevio.forEach(p-> System.out.println("seleccionado: "+p.isSeleccion()));

           // Null entries are skipped. The form number goes through Integer.parseInt so that
           // "0621" and "621" fall in the same group. A non-numeric form number or a null order
           // number throws.
           listPagosPrevio.stream().filter(p->p != null)
                    .map(p-> new ElementoRepetidoPagoPrevio(p.getnOrden().toString(), p.getCodTribu(), Integer.parseInt(p.getFormulario())+""))
                    .forEach(ele->{
                        System.out.println("contiene: "
                                +repetidos.contains(ele)+" --- > "+ele);

                        // Matching relies on the equals method of ElementoRepetidoPagoPrevio. The
                        // first occurrence is stored, and each later match only raises its
                        // counter.
                        if(repetidos.contains(ele)){
                            System.out.println("aumenta.....");
                            repetidos.get(repetidos.indexOf(ele))
                                    .aumentarRepetidos();

                        }else{
                            repetidos.add(ele);
                        }
                    });
        }

        // A counter above zero means at least one extra occurrence. Groups keep first-seen order,
        // so the earliest duplicate is reported.
        return repetidos.stream().filter(v->v.getRepetidos()>0)
                .limit(1).findAny().orElse(null);
    }

    public  void mostrarMensajePagosPreviosRepetidos(ElementoRepetidoPagoPrevio repetidos){

        try {

            Logica.mostrarMensajeAceptar(AppScreen.getTextoBundle("MENSAJE_VALIDACION_PAGOS_PREVIOS_REPETIDOS")
                    .replaceAll("<formulario>", repetidos.getFormulario())
                    .replaceAll("<numero_orden>", repetidos.getNumeroOrden())
                    .replaceAll("<veces>",  (repetidos.getRepetidos()+1)+""), IconoMensaje.INFO);

        }catch (Exception e){
            e.printStackTrace();
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }

    /**
     * Taxes are checked in the order IGV, general regime, IVAP, and only those with a selection in
     * their group. The first duplicate found shows one message and ends the check.
     */
    private boolean noHayPagosPreviosRepetidos(){

        //LA LOGICA ES LA SIGUIENTE COMO MINIMO DEVEN HBER DOS PAGOS PREVIOS PARA SABER SI SE REPITIO O NO UNO

        System.out.println(":::: verificando pagos previos repetidos.... ");

        //VALDAR PAGOS PREVIOS DE IGV
        if(bgr1.getSelectedToggle() !=null ){
            System.out.println("igv....");
            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IGV);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }


        //VALIDAR PAGOS PREVIOS DE RG
        if(bgr3.getSelectedToggle() !=null ){


            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }

        //VALIDAR PAGOS PREVIOS DE IVAP
        if(bgr2.getSelectedToggle() !=null ){

            CDialogC185 c185 = (CDialogC185) AppScreen.getInterfaz(RutasFormulario.PATH_CASILLA_185).getController();
            List<PagoPrevioCheck> listPagosPrevio = c185.getPagosPrevios(Tributos.TRIBUTO_IVAP);

            ElementoRepetidoPagoPrevio repetidos =  obtenerPagoPrevioRepetido(listPagosPrevio);

            if(repetidos != null ){

                mostrarMensajePagosPreviosRepetidos(repetidos);
                return false;
            }
        }

        return true;
    }


    //TOOLTIP
    @FXML
    private void toolMensajeRecuperPreliminar(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_RECUPERAR_PRELIMINAR"), btn_recuperar_preliminar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    @FXML
    private void toolMensajeImportarArchivos(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_EXPORTAR_ARCHIVOS"),btn_importar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    @FXML
    private void toolMensajeLimpiar(){
        try {
            toolTipText(AppScreen.getTextoBundle("MENSAJE_LIMPIAR_FORMULARIO"),btn_limpiar);
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    private void validacionesFinales() throws Exception {

        try {

            // Without an IGV selection, the twelve months question is disabled. With one, the 866
            // answer defaults to no when nothing is chosen in its group.
            if( bgr1.getSelectedToggle() == null){
             desactivarPregunta12MesesInicio(true);
            }else{
                if ( bgr411.getSelectedToggle() == null){
                    txt_casilla_866_no.setSelected(true);
                }
            }

            elementoEliminarPreliminar = null;

            btn_recuperar_preliminar.setDisable(false);

            // Answer yes is set only when a summary is being shown and it carries an amount for
            // 116 or 119. Otherwise boxes 110 to 173 are reset and 173 stays read-only.
            if(resumen_Casilla && getResumenCasillaContenido() != null &&
                        (getResumenCasillaContenido().getMtoCas116()!=null ||
                                getResumenCasillaContenido().getMtoCas119()!=null)) {

                    txt_casilla_866_si.setSelected(true);
            }else{

                    LogicaControls.propsTextFields(new TextField[]{
                                    txt_casilla_110, txt_casilla_100_s, txt_casilla_111 , txt_casilla_116, txt_casilla_117, txt_casilla_119, txt_casilla_173
                            },
                            true,"",null,true,null);

                    txt_casilla_173.setEditable(false);
            }

            // Currency handling runs last because changing the currency can clear boxes set above.
            validarTipoDeMoneda();

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }

    }


    private void validarTipoDeMoneda(){

        System.out.println(":::: valindando tipoMoneda, editando "+editantoRecuperando);

          // The combo is enabled only for the dollar indicator. In every case with an indicator,
          // the first item is selected.
          if(indicadorTipoMoneda != null  && !indicadorTipoMoneda.equals("") ){

              if(indicadorTipoMoneda.equalsIgnoreCase( Monedas.DOLARES.getIdMoneda()) ){
                  txt_casilla_886.setDisable(false);
              }

              txt_casilla_886.setValue(itemsTipoMoneda.get(0));
          }

         // Runs even when there is no indicator, so the currency-dependent state is always
         // refreshed.
         cambioDeMoneda();
     }


     private boolean esDolares(){

        // Dollars means the second item of the currency list is selected. The combo must have a
        // value here. As a side effect, this sets whether the three previous payment boxes can be
        // edited.
        boolean dolares = txt_casilla_886.getValue().equals(getItemsTipoMoneda().get(1));

         //EDITABLES SOLO SI ES EN DOLARES
         txt_casilla_185.setEditable(dolares); //(CASILLAS IGV - PRIMERA CUOTA)
         txt_casilla_342.setEditable(dolares); //(CASILLAS RENTA -CUOTAS MENSUALES DEL EJER)
         txt_casilla_317.setEditable(dolares); //(CASILLAS RENTA -CUOTAS AL CUATRIMESTE)

         return dolares;
     }

     private void limpiarPagosPrevios(){

        try{

            CDialogC185 controller = (CDialogC185) AppScreen
                    .getInterfaz(RutasFormulario.PATH_CASILLA_185)
                    .getController();

            controller.limpiarPagosPrevios(Tributos.TRIBUTO_IGV);
            controller.limpiarPagosPrevios(Tributos.TRIBUTO_IVAP);
            controller.limpiarPagosPrevios(Tributos.TRIBUTO_REGIMEN_GENERAL);


        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
     }


     @FXML
     private void cambioDeMoneda(){

        funcionCambioDeMoneda();

        //EN CASO SEA DOLARES LIMPIAR TODAS LAS CASILLAS DE TEXTO EXCEPTO C007
         if( esDolares() &&  OperacionCasilla.getCASILLAS() != null  ){

             // Only text boxes registered in OperacionCasilla are cleared. Any id that contains
             // txt_casilla_007 is kept.
             OperacionCasilla.getCASILLAS().entrySet().stream()
                .filter(x-> x.getValue()!= null && x.getValue().getControlCasilla() !=null &&
                        x.getValue().getControlCasilla() instanceof TextField )
                        .forEach(x->{

                    if(!x.getValue().getControlCasilla().getId().contains("txt_casilla_007")){
                        ((TextField) x.getValue().getControlCasilla()).setText("");
                    }
                });
         }

        // The rent coefficient, percentage and tab counter are reset together so they are reloaded
        // for the new currency.
        coeficienteRenta = null ;
        porcentajeRenta = null  ;
        countTabRenta = 0;

     }



     private void funcionCambioDeMoneda(){

        boolean est = esDolares();

        // In dollars the three payment boxes are locked at zero. Their linked boxes and the
        // previous payments of all three taxes are cleared.
        txt_casilla_345.setDisable(est);
        txt_casilla_189.setDisable(est);
        txt_casilla_307.setDisable(est);

         if(est) {

             txt_casilla_189.setText("0");
             txt_casilla_307.setText("0");
             txt_casilla_345.setText("0");

             txt_casilla_187.setText("");
             txt_casilla_319.setText("");
             txt_casilla_343.setText("");

             txt_casilla_185.setText("");
             txt_casilla_342.setText("");
             txt_casilla_317.setText("");

             limpiarPagosPrevios();
         }
     }

    private  String valorNotNull(Object casilla){

        if(casilla!=null){
            // Trims and uses a dot as the decimal mark, so " 12,50 " becomes "12.50". A null value
            // yields an empty string.
            return casilla.toString().trim().replaceAll(",",".");
        }

       return "";
    }




    private void accionesFinalesenValidacion(){


        int_casilla889 = 1 ;

        // The previous payment boxes start at zero before the online data fills them.
        txt_casilla_317.setText(VariablesEstaticas.NUMERO_0.getValor());
        txt_casilla_342.setText(VariablesEstaticas.NUMERO_0.getValor());
        txt_casilla_185.setText(VariablesEstaticas.NUMERO_0.getValor());

        // Exported shipments and previous payments are loaded only when online. Offline, box 127
        // keeps its current text.
        if( VariablesGlobales.hayInternet() ){

            String val_315 = null ;
            try{

                CDialogC127 controlador =  (CDialogC127) AppScreen
                        .getInterfaz(RutasFormulario.PATH_CASILLA_127)
                        .getController();


                String valor127 ="";
                if(getDatosPeriodo()!=null &&(getDatosPeriodo()).getResultado()!=null &&
                        (getDatosPeriodo()).getResultado().getExportacionesEmbarcadas() != null &&
                        (getDatosPeriodo()).getResultado().getExportacionesEmbarcadas().intValue() > 0  ){

                    // Only the integer part of the shipments is shown, and only when it is above
                    // zero. Otherwise box 127 is cleared.
                    txt_casilla_127.setText(String.valueOf(getDatosPeriodo()
                            .getResultado().getExportacionesEmbarcadas().intValue()));

                    valor127 = String.valueOf(getDatosPeriodo()
                            .getResultado().getExportacionesEmbarcadas().intValue());

                }else  txt_casilla_127.setText("");

                // The periods compare as YYYYMM numbers, so only 201711 and later pass the value
                // to the 127 dialog.
                if(getFechaPeriodo_YYYY_MM_GUION()!=null && Integer.parseInt(getFechaPeriodo_YYYYMM()) >= 201711  ){
                    controlador.setData(valor127);
                }

            }catch (Exception e){
                // A failure here is only logged, so previous payments are still loaded below.
                LOGGER.error("ERROR-NO SE PUDO OBTENER INFORMACION DE LAS EXPORTACIONES EMBARCADAS:"+Util.getStackTraceFromException(e));
            }

            llenarPagosPreviosCasilla();

         }


         // The summary is painted last, whether online or not, so its values win over the defaults
         // set above.
         if(resumen_Casilla ){
             pintarResumenCasilla();
         }
     }

}
