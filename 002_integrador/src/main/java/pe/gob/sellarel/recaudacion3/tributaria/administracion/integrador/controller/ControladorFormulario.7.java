package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;

import org.apache.log4j.Logger;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSIngreso;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.model.DatoFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.AppScreen;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.FechasConversor;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.IconoMensaje;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Logica;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.OperacionCasilla;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.TipoDeclaracion;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.Controlador;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesFormulario;

/**
 * Clase controlador del formulario principal
 */

public class ControladorFormulario extends Controlador implements FuncionesFormulario, Serializable {

    private static final Logger LOGGER = Logger.getLogger(ControladorFormulario.class);
    /**
     * FXML de los botones de la información principal
     */

    @FXML
    private Button btn_principal_siguiente1;

    /**
     * FXML de la tap principal
     */

    @FXML
    public TabPane tab_pane_principal;

    @FXML
    private Button btn_recuperar_preliminar;

    @FXML
    private Button btn_importar;

    @FXML
    private Button btn_limpiar;

    /**
     * FXML de los campos de lo presente
     */

    @FXML
    private RadioButton txt_casilla_861_030301;

    @FXML
    private RadioButton txt_casilla_861_031201;

    /**
     * Set to true when the 300–1700 UIT options dialog is shown.
     */
    private boolean seMostroMensajeMayor300UIT;
    /**
     * Index of the selected tab in tab_pane_principal. Cancel resets it to 0.
     */
    private int tabPrincipalSeleccion;

    /**
     * Casilla 007 del formulario
     */

    @FXML
    private TextField txt_casilla_007;



    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es menor
     * o igual a 1700 UIT
     */

    private boolean ingresosAcumuladosEsMenorOigualA1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            // An empty casilla 301 counts as zero. Non-numeric text makes the BigDecimal
            // constructor throw, and the catch turns that into false.
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(1700.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            // When the UIT value or the accumulated income is unavailable, this method and
            // ingresosAcumuladosEsMayorA1700uit both return false. They are therefore not
            // complements of each other.
            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // The two tests together mean "less than or equal". Because compareTo ignores scale,
            // 100.0 and 100.00 compare as equal. Example: with a 1700 UIT limit of 8500000, an
            // accumulated 8400000 plus a casilla 301 of 100000 gives exactly 8500000, which
            // returns true here.
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == -1 || /*Ingreso acumulado < 1700 UIT*/
               sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) == 0 /*Ingreso acumulado = 1700 UIT*/) {
                return true;
            }

            return false;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 1700 UIT
     */

    private boolean ingresosAcumuladosEsMayorA1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(1700.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // A result other than 1 means the sum is at or below the limit. A sum exactly equal to
            // 1700 UIT is therefore not "greater".
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) != 1) /*Ingreso acumulado > 1700 UIT*/ {
                return false;
            }

            return true;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retonar si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 300 UIT
     */
    private boolean ingresosAcumuladosEsMayorA300uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);
            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            if(valorUitMultiplicada == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);

            // A sum exactly equal to 300 UIT returns false.
            if(sumIngresoAcumuladosMas301.compareTo(valorUitMultiplicada) != 1) /*Ingreso acumulado > 300 UIT*/ {
                return false;
            }

            return true;

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * Retorna si la sumatoria de los ingresos acumulados y el ingreso en el mes de presentación es mayor
     * a 300 UIT y menor o igual a 1700 UIT
     */
    private boolean ingresosAcumuladosEsMayorA300uitYmenorIguala1700uit() {
        try{

            BigDecimal valorCasilla301 = BigDecimal.ZERO;
            if(Util.esTextoNoVacio(TextFormat.getTextFormat(txt_casilla_301)))
                valorCasilla301 =  new BigDecimal(TextFormat.getTextFormat(txt_casilla_301));

            BigDecimal ingresosAcumulados = obtenerSumatoriaIngresosNetosEjercicioActual();

            BigDecimal valor300uit = obtenerUitmultiplicada(300.0);
            BigDecimal valor1700uit = obtenerUitmultiplicada(1700.0);

            if(valor300uit == null || valor1700uit == null || ingresosAcumulados == null) return false;

            BigDecimal sumIngresoAcumuladosMas301 = ingresosAcumulados.add(valorCasilla301);


             System.out.println("==== ingresos netos acumulador: " + sumIngresoAcumuladosMas301);

            // The range is open at 300 UIT and closed at 1700 UIT. A sum of exactly 300 UIT falls
            // outside, and a sum of exactly 1700 UIT falls inside.
            if(sumIngresoAcumuladosMas301.compareTo(valor300uit) == 1  /*Ingreso acumulado > 300 UIT*/ &&
               (sumIngresoAcumuladosMas301.compareTo(valor1700uit) == -1 /*Ingreso acumulado < 1700 UIT*/ ||
               sumIngresoAcumuladosMas301.compareTo(valor1700uit) == 0) /*Ingreso acumulado = 1700 UIT*/){
                return true;
            } else {
                return false;
            }

        } catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
            return false;
        }
    }

    /**
     * realizar validación del primer mes superado por la mype.
     */

    private boolean primerPeriodoSuperadoMYPE(){
        boolean  resul= false;
        try{
             System.out.println("..... primerPeriodoSuperadoMYPE");
            // If any link in this chain is null, the loop is skipped and the method returns false.
            if(getDatosPeriodo() != null && getDatosPeriodo().getResultado()!= null &&
               getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null &&
               getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null &&
               getDatosPeriodo().getResultado().getActualUIT() != null) {

                System.out.println("====== primer mes superado mype");

                List<WSIngreso> lstIngresosNetos = getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos();

                System.out.println("==== periodo obtenido: " + getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());

                // Only the first four characters (the year) of the period are kept. A value
                // shorter than four characters throws, which is caught below and gives false.
                String periodoActual = (getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "").substring(0,4);

                BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);

                System.out.println("valorUTI 300: " + valorUitMultiplicada);

                BigDecimal sumatoriaIngresos = BigDecimal.ZERO;

                // The selected period is read as YYYYMM and rebuilt as the first day of that
                // month, so it can be shifted back one month. January of year Y becomes December
                // of Y-1, and the year rolls over correctly.
                String anio = Util.subString(getFechaPeriodo_YYYYMM(),0,4).trim();
                String mes  = Util.subString(getFechaPeriodo_YYYYMM(),4,6).trim();

                String fecha = anio +"/"+ mes + "/01";
                System.out.println("==== periodo seleccionado: " + fecha);

                java.util.Date periodoDate = Util.agregarQuitarMeses(FechasConversor.YYYYMMDD_SLASH.convertirFechaToDate(fecha), -1);
                Integer periodo = Integer.parseInt(FechasConversor.YYYYMM.convertirFechaToString(periodoDate));


                 System.out.println("=== periodo convertido: " + periodo);
                // Entries are summed in list order and only those whose declared year matches
                // periodoActual count. The first entry that pushes the running total past 300 UIT
                // is taken as the crossing month, so the result depends on the order of the list.
                for(WSIngreso lstIngresosNeto : lstIngresosNetos){
                    System.out.println("periodoActual: " + periodoActual + " == " + lstIngresosNeto.getPeriodoDeclarado());
                    if(periodoActual.compareTo((lstIngresosNeto.getPeriodoDeclarado() + "").substring(0,4))== 0) {
                        sumatoriaIngresos = sumatoriaIngresos.add(lstIngresosNeto.getIngresoDeclarado());
                        System.out.println("====> sumatoriaIngresos: " + sumatoriaIngresos);

                        // The comparison is strict, so a running total exactly equal to 300 UIT
                        // does not count as crossing.
                        if( valorUitMultiplicada.compareTo(sumatoriaIngresos) < 0){
                            // The crossing must fall exactly on the month before the selected
                            // period. Any earlier or later crossing leaves the result false.
                            if(periodo.equals(lstIngresosNeto.getPeriodoDeclarado())){
                                resul= true;
                            }
                            // The loop stops at the first crossing, so later entries never change
                            // the result, even when the crossing month is not the one sought.
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        // Missing data or any exception (bad period text, unparsable date) gives false.
        return resul;
    }

    /* Retorna si el periodo en que los ingresos acumulados del ejercicio superan por primera vez
       las 300 UIT es anterior o igual al mes previo al periodo seleccionado */
    private boolean primerPeriodoSuperadoMYPE_IngresoManual(){
        boolean  resul= false;
        try{
            System.out.println("..... primerPeriodoSuperadoMYPE_IngresoManual");
            if(getDatosPeriodo() != null && getDatosPeriodo().getResultado()!= null &&
                    getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual() != null &&
                    getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos() != null &&
                    getDatosPeriodo().getResultado().getActualUIT() != null) {

                System.out.println("====== primer mes superado mype");

                List<WSIngreso> lstIngresosNetos = getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getListaIngresos();

                System.out.println("==== periodo obtenido: " + getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo());

                String periodoActual = (getDatosPeriodo().getResultado().getIngresosNetosEjercicioActual().getPeriodo() + "").substring(0,4);

                BigDecimal valorUitMultiplicada = obtenerUitmultiplicada(300.0);

                System.out.println("valorUTI 300: " + valorUitMultiplicada);

                BigDecimal sumatoriaIngresos = BigDecimal.ZERO;

                String anio = Util.subString(getFechaPeriodo_YYYYMM(),0,4).trim();
                String mes  = Util.subString(getFechaPeriodo_YYYYMM(),4,6).trim();

                String fecha = anio +"/"+ mes + "/01";
                System.out.println("==== periodo seleccionado: " + fecha);

                java.util.Date periodoDate = Util.agregarQuitarMeses(FechasConversor.YYYYMMDD_SLASH.convertirFechaToDate(fecha), -1);
                Integer periodo = Integer.parseInt(FechasConversor.YYYYMM.convertirFechaToString(periodoDate));


                System.out.println("=== periodo convertido: " + periodo);
                for(WSIngreso lstIngresosNeto : lstIngresosNetos){
                    System.out.println("periodoActual: " + periodoActual + " == " + lstIngresosNeto.getPeriodoDeclarado());
                    if(periodoActual.compareTo((lstIngresosNeto.getPeriodoDeclarado() + "").substring(0,4))== 0) {
                        sumatoriaIngresos = sumatoriaIngresos.add(lstIngresosNeto.getIngresoDeclarado());
                        System.out.println("====> sumatoriaIngresos: " + sumatoriaIngresos);

                        if( valorUitMultiplicada.compareTo(sumatoriaIngresos) < 0){
                            // Unlike primerPeriodoSuperadoMYPE, a crossing in any month up to and
                            // including the month before the selected period counts.
                            if(periodo.intValue() >= lstIngresosNeto.getPeriodoDeclarado().intValue()){
                                resul= true;
                            }
                            break;
                        }
                    }
                }
            }
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return resul;
    }

    /**
     * Mostrar opciones para cuando se superan 300 UIT en todo el ejercio
     * @param mensaje texto del mensaje. opciones Aceptar o Cancelar
     */
    private void mostrarOpcionesEntre300UIT_1700UIT(String mensaje){
        try{

            // Each action only queues its work with Platform.runLater, so the controls are changed
            // on the JavaFX application thread whichever thread runs the callable.
            Callable accionAceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        // Accept in the 300–1700 UIT case selects the 031201 option. The 1700 UIT
                        // dialog selects 030301 instead.
                        txt_casilla_861_031201.setSelected(true);

                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            Callable accionCancelar = () -> {
                Platform.runLater(() -> {
                    try {
                        OperacionCasilla.limpiarCasillas();
                        // The stored tab index and the visible tab are both reset to the first
                        // tab.
                        tabPrincipalSeleccion = 0;
                        tab_pane_principal.getSelectionModel().select(0);

                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        btn_recuperar_preliminar.setDisable(true);

                        txt_casilla_007.setText("");
                        // inicioSeleccion must be false before the next line, because the button's
                        // disabled state is derived from it.
                        inicioSeleccion = false;
                        btn_principal_siguiente1.setDisable(!inicioSeleccion);
                        txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        OperacionCasilla.limpiarCasillas();
                        OperacionCasilla.limpiarRubroRequerido();

                        // The reset performed by ejecutarLimpiarFormulario(true) runs after the
                        // casillas and the declaration type have already been cleared.
                        ejecutarLimpiarFormulario(true);

                        // The stored form data is removed only when one exists, and finalizarHilo
                        // runs only in that case.
                        if(datoFormulario != null) {
                            getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                            finalizarHilo();
                        }

                        txt_casilla_007.requestFocus();
                        // The dialog is cleared last, after the form has been reset and focus
                        // returned to casilla 007.
                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            // The flag is set before the dialog appears, so it stays true whichever button is
            // pressed.
            seMostroMensajeMayor300UIT= true;
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accionAceptar, accionCancelar);
        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Mostrar opciones para cuando se superan 1700 UIT en todo el ejercio
     * @param mensaje texto del mensaje. opciones Aceptar o Cancelar
     */
    private void mostrarOpcionesMayor1700UIT(String mensaje){
        try{

            Callable accionAceptar = () -> {
                Platform.runLater(() -> {
                    try {
                        // Accept in the above-1700 UIT case selects the 030301 option.
                        txt_casilla_861_030301.setSelected(true);

                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };
            Callable accionCancelar = () -> {
                Platform.runLater(() -> {
                    try {
                        OperacionCasilla.limpiarCasillas();
                        tabPrincipalSeleccion = 0;
                        tab_pane_principal.getSelectionModel().select(0);

                        btn_limpiar.setDisable(true);
                        btn_importar.setDisable(true);
                        btn_recuperar_preliminar.setDisable(true);

                        txt_casilla_007.setText("");
                        inicioSeleccion = false;
                        btn_principal_siguiente1.setDisable(!inicioSeleccion);
                        txt_casilla_895.setValue(TipoDeclaracion.SELECCIONAR);
                        OperacionCasilla.limpiarCasillas();
                        OperacionCasilla.limpiarRubroRequerido();

                        ejecutarLimpiarFormulario(true);

                        if(datoFormulario != null) {
                            getDatoFormularioDAO().removerDatoFormulario(datoFormulario);
                            finalizarHilo();
                        }

                        txt_casilla_007.requestFocus();
                        Logica.clearPopDialogoPrincipal();
                    }catch (Exception e1){
                        LOGGER.error(Util.getStackTraceFromException(e1));
                    }
                });
                return null;
            };

            // Unlike the 300–1700 UIT dialog, showing this one does not set
            // seMostroMensajeMayor300UIT.
            Logica.mostrarMensaje(mensaje, IconoMensaje.INFO, new String[]{AppScreen.getTextoBundle("MENSAJE_ACEPTAR"), AppScreen.getTextoBundle("MENSAJE_CANCELAR")}, accionAceptar, accionCancelar);

        }catch (Exception e){
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }


    /**
     * Casilla 301 del formulario, se muestra el valor de l0s ingresos netos declarados.
     */

    @FXML
    private TextField txt_casilla_301;

    /**
     * Tipo de declaracion seleccionado */

    @FXML
    public ComboBox<TipoDeclaracion.ElementoTipoDeclaracion> txt_casilla_895;


    /**
     * Form data being edited. When it is non-null, cancelling either UIT dialog removes it through
     * the DAO.
     */
    private DatoFormulario datoFormulario;

    /**
     * Drives whether btn_principal_siguiente1 is enabled: a false value disables the button.
     */
    private boolean inicioSeleccion;
}
