/*
 * Keeps the form's boxes in static maps keyed by box key and computes their values from arithmetic
 * expressions. Boxes are registered with putCasillaGenerica or addAllCasillas, optionally
 * reordered with ordenarCasillas, and read as numbers, dates or text through their controls.
 * ejecutarExpresion and getResultadoExpresion replace every registered key found in an expression
 * with that box's decimal value and each T with a tribute rate from getTasa, then evaluate the
 * text with ExpressionManager. validacionEjecutarExpresion drives this per box from its
 * definition's indicators and conditions, using the form controller that getControladorFormulario
 * fetches once and caches. A per-section registry of required text fields, file and zip writers,
 * and a numbered expression list share this static state, which limpiarStaticos resets.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javafx.scene.control.Control;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.Region;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSExpresionesContenido;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.ControladorFormulario;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.controller.TextFormat;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaFocusFormatListener;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.CasillaGenerica;

/**
 * All members are static, so every caller shares one set of boxes, required fields, generated
 * values, expressions and cached controller.
 */
public abstract class OperacionCasilla {

    private static final Logger LOGGER = Logger.getLogger(OperacionCasilla.class);
    // casillas de controles por clave
    private static final Map<String, CasillaGenerica> CASILLAS = new LinkedHashMap<>();
    // datos generados en la casilla
    private static final Map<String, String> CASILLAS_GENERADAS = new HashMap<>();

    /**
     * Required text fields grouped by the toString of a RubroSeccion; each group is a HashSet, so
     * a field registered twice in one section is held once.
     */
    private static final Map<String, Set<TextField>> RUBROS_SECCION_CAMPOS_REQUERIDOS = new HashMap<>();

    /**
     * Resets the shared state, including the cached controller, so the next
     * getControladorFormulario call looks the form up again; expresionesContenidos keeps its
     * value.
     */
    public static void limpiarStaticos() {
        controladorFormulario = null;
        CASILLAS.clear();
        CASILLAS_GENERADAS.clear();
        RUBROS_SECCION_CAMPOS_REQUERIDOS.clear();
    }

    /**
     * Rebuilds CASILLAS in the order given by CasillaGenerica.compareTo. Because the map is a
     * LinkedHashMap, clearing it and reinserting the sorted entries is what makes later iteration,
     * in getAllIndex and in the key substitution of the expression methods, follow that order.
     * Sorting works on a copy before the clear, so a comparison that throws is logged and leaves
     * the map unchanged.
     */
    public static void ordenarCasillas() {
        try {
            List<Map.Entry<String, CasillaGenerica>> orderCasilla
                    = new ArrayList<Map.Entry<String, CasillaGenerica>>(CASILLAS.entrySet());
            Collections.sort(
                    orderCasilla,
                    (Map.Entry<String, CasillaGenerica> obj1, Map.Entry<String, CasillaGenerica> obj2)
                    -> obj1.getValue().compareTo(obj2.getValue()));
            CASILLAS.clear();
            orderCasilla.forEach(x -> {
                CasillaGenerica generica = CASILLAS.put(x.getKey(), x.getValue());
            });
        } catch (Exception e) {
            LOGGER.error("problemas al ordenar:" + Util.getStackTraceFromException(e));
        }
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller affect every other
     * method here.
     */
    public static Map<String, CasillaGenerica> getCASILLAS() {
        return CASILLAS;
    }

    /**
     * Drops the key's control from the section's set. A section never registered makes get return
     * null and the remove call throws; that and any other failure are only logged.
     */
    public static void removeCampoRequeridoRubroSeccion(RubroSeccion rubSec, String key_casilla) {
        try {
            String rubro_seccion = rubSec.toString();
            RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion).remove(OperacionCasilla.getControlCasilla(key_casilla));
        } catch(Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Creates the section's set on first use. The control is cast to TextField, so a non-text
     * control throws ClassCastException to the caller, and an unknown key adds null to the set.
     */
    public static void putCampoRequeridoRubroSeccion(RubroSeccion rubSec, String key_casilla) {
        String rubro_seccion = rubSec.toString();
        if (!RUBROS_SECCION_CAMPOS_REQUERIDOS.containsKey(rubro_seccion)) {
            RUBROS_SECCION_CAMPOS_REQUERIDOS.put(rubro_seccion, new HashSet<TextField>());
        }
        RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion).add((TextField) OperacionCasilla.getControlCasilla(key_casilla));
    }

    /**
     * Empties every section's required fields but keeps the boxes themselves.
     */
    public static void limpiarRubroRequerido() {
        if(RUBROS_SECCION_CAMPOS_REQUERIDOS != null)
            RUBROS_SECCION_CAMPOS_REQUERIDOS.clear();
    }

    /**
     * Returns null when the section was never registered; otherwise an array, empty if all its
     * fields were removed, in the unstable iteration order of the HashSet.
     */
    public static TextField[] getCampoRequeridoRubroSeccion(RubroSeccion rubSec) {
        String rubro_seccion = rubSec.toString();
        Set<TextField> txts = RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion);
        if(txts != null) {
            TextField[] comps = new TextField[txts.size()];
            txts.toArray(comps);
            return comps;
        }
        return null;
    }

    /**
     * Concatenates the fields of all sections into one array, so a field required in two sections
     * appears twice. Returns null instead of an empty array when no field is registered.
     */
    public static TextField[] getCamposRequeridos() {
        List<TextField> result = new ArrayList<>();
        RUBROS_SECCION_CAMPOS_REQUERIDOS.entrySet().stream()
                .forEach((item) -> {
                    result.addAll(item.getValue());
                });
        if(!result.isEmpty()) {
            TextField[] comps = new TextField[result.size()];
            result.toArray(comps);
            return comps;
        }
        return null;
    }

    /**
     * Asocia la casilla a una llave
     *
     * @param campo
     */
    public static void putCasillaGenerica(CasillaGenerica campo) {
        // A key already present is replaced in place and keeps its earlier position in the
        // LinkedHashMap order.
        CASILLAS.put(campo.getKeyCasilla(), campo);
    }

    public static CasillaGenerica getCasillaGenerica(String key) {
        return CASILLAS.get(key);
    }

    /**
     * Separate string store for generated values; it is not linked to CASILLAS, and only
     * limpiarStaticos clears it.
     */
    public static void putCasillaGenerada(String campo, String value) {
        CASILLAS_GENERADAS.put(campo, value);
    }

    public static String getCasillaGenerada(String key) {
        return CASILLAS_GENERADAS.get(key);
    }

    /**
     * Pairs names[i] with campos[i]; the name, not the box's own key, becomes the map key. The
     * loop runs over campos, so a shorter names array throws ArrayIndexOutOfBoundsException
     * partway, after the earlier pairs were stored, while extra names are ignored.
     */
    public static void addAllCasillas(String[] names, CasillaGenerica[] campos) {
        for (int i = 0; i < campos.length; i++) {
            CasillaGenerica campo = campos[i];
            String name = names[i];
            CASILLAS.put(name, campo);
        }
    }

    public static void removeCasilla(String name) {
        CASILLAS.remove(name);
    }

    /**
     * Obtiene el tamaño de las casillas progamadas
     *
     * @return
     */
    public static int getTamCasillas() {
        return CASILLAS.size();
    }

    /**
     * Obtiene el control por su clave
     *
     * @param <T>
     * @param key
     * @return
     */
    public static <T extends Control> T getControlCasilla(String key) {
        // The cast to T is unchecked, so a wrong type fails only with ClassCastException where the
        // caller uses the result. An unknown key returns null, and a NullPointerException from the
        // box's getter is logged and also yields null.
        try {
            if (CASILLAS.get(key) == null) {
                return null;
            }
            return (T) CASILLAS.get(key).getControlCasilla();
        } catch (NullPointerException ex) {
            LOGGER.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Obtiene todos los claves de los elementos
     *
     * @return
     */
    public static String[] getAllIndex() {

        // Keys come out in the map's current order: insertion order, or the ordenarCasillas order
        // after a sort.
        Iterator it = CASILLAS.keySet().iterator();

        List<String> list = new ArrayList<>();

        while (it.hasNext()) {
            list.add(it.next().toString());
        }

        String[] keys = new String[list.size()];
        return list.toArray(keys);
    }

    /**
     * Componentes por casilla
     *
     * @param keys
     * @return
     */
    public static Region[] getComponentsCasillas(String... keys) {
        // getControlCasilla returns null rather than throwing for an unknown key, so such a key
        // yields a null element instead of being skipped; the array keeps the length and order of
        // keys.
        List<Region> list = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            try {
                list.add(getControlCasilla(key));
            } catch (NullPointerException ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }
         }
        Region[] result = new Region[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * <h3>Obtiene los objetos receptores de texto de las casillas</h3> <p>
     * Retorna el control de texto especificado por las casillas
     *
     * @param keys
     * @return los controles de texto de las casillas
     *
     */
    public static TextField[] getTextFieldsCasillas(String... keys) throws NullPointerException {
        // As in getComponentsCasillas, an unknown key leaves a null element at its position rather
        // than shortening the array.
        List<TextField> list = new ArrayList<>();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            try {
                list.add(getControlCasilla(key));
            } catch (NullPointerException ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
            }
        }
        TextField[] inputs = new TextField[list.size()];
        list.toArray(inputs);
        return inputs;
    }

    /**
     * Throws NullPointerException when the key is not registered, since the stored box is
     * dereferenced without a check.
     */
    public static Class getClassCasilla(String key) {
        return ((Object) CASILLAS.get(key).getControlCasilla()).getClass();
    }

    /**
     * Clears only the boxes; generated values, required fields and the cached controller stay.
     */
    public static void limpiarCasillas() {
        CASILLAS.clear();
    }

    /**
     * Reads the box with an empty currency code.
     */
    public static BigDecimal getBigDecimalCasilla(String key) {
        return getBigDecimalCasilla("", null, key);
    }

    /**
     * The text comes from TextFormat.getTextFormat on the box's TextField; a null result keeps the
     * content at "0", and any exception while reading is logged and also leaves "0".
     * CasillaFocusFormatListener.getDecimalValue then turns that content into a BigDecimal for the
     * given currency code.
     */
    public static BigDecimal getBigDecimalCasilla(String tipo_moneda, DecimalFormat formatter, String key) {
        String contenido = "0";
        try {
            contenido = TextFormat.getTextFormat((TextField) OperacionCasilla.getControlCasilla(key));
            if (contenido == null) {
                contenido = "0";
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return CasillaFocusFormatListener.getDecimalValue(tipo_moneda, contenido);
    }

    /**
     * Reads the box with an empty currency code.
     */
    public static String getStringCasilla(String key) {
        return getStringCasilla("", key);
    }

    /**
     * A control whose runtime class is DatePicker or one of its supertypes is read as a date;
     * every other box goes through getBigDecimalCasilla and returns BigDecimal.toString of its
     * value. An unregistered key throws NullPointerException from getClassCasilla.
     */
    public static String getStringCasilla(String tipo_moneda, String key) {
        if (getClassCasilla(key) != null
                && getClassCasilla(key).isAssignableFrom(DatePicker.class)) {
            // A date box returns its LocalDate in yyyy-MM-dd form, or "" with no date selected.
            if (((DatePicker) getControlCasilla(key)).getValue() == null) {
                return "";
            }
            return ((DatePicker) getControlCasilla(key)).getValue().toString();
        }
        return getBigDecimalCasilla(tipo_moneda, null, key).toString();
    }

    /**
     * Creates or overwrites the file at ruta with the string value of the box keyed "007" and
     * returns it. If that key is not registered, the NullPointerException from getStringCasilla
     * reaches the caller after the file was already created empty.
     */
    public static File generarArchivoTipo1(String ruta) throws IOException {
        File file = new File(ruta);
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(getStringCasilla("007"));
            writer.flush();
        }
        return file;
    }

    /**
     * Writes each input file as one entry of the zip at file, copying it in 1024-byte blocks until
     * read returns no more bytes. With a single input the entry is named tmp.log; with several,
     * each keeps its own file name, so two inputs with the same name make putNextEntry throw a
     * ZipException. An empty array produces an archive with no entries.
     */
    public static void generarArchivoZip(File file, File[] files) throws IOException {

        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (File input_file : files) {
                try (InputStream in = new FileInputStream(input_file)) {
                    out.putNextEntry(new ZipEntry(files.length == 1 ? "tmp.log" : input_file.getName()));
                    byte b[] = new byte[1024];
                    int count;
                    while ((count = in.read(b)) > 0) {
                        out.write(b, 0, count);
                    }
                    out.closeEntry();
                }
            }
        }
    }

    /**
     * Expressions searched by number in getExpresion; null until setExpresionesContenidos is
     * called, and not cleared by limpiarStaticos.
     */
    private static List<WSExpresionesContenido> expresionesContenidos = null;
    /**
     * Form controller cache, filled lazily by getControladorFormulario and reset to null by
     * limpiarStaticos.
     */
    private static ControladorFormulario controladorFormulario;

    public static List<WSExpresionesContenido> getExpresionesContenidos() {
        return expresionesContenidos;
    }

    public static void setExpresionesContenidos(List<WSExpresionesContenido> expresionesContenidos) {
        OperacionCasilla.expresionesContenidos = expresionesContenidos;
    }


   /**
     * Obtiene el resultado de la expresión con los valores de las casillas y la tasa reemplazados
     *
     * @param control_resultado control del que se obtiene la tasa del tributo asociado
     * @param expresion
     */
    public static Object getResultadoExpresion(Control control_resultado, String expresion) {
        try {
            // The rate is read from the raw text, since getTasa only looks one up when the
            // expression contains T.
            String tasa = getTasa(control_resultado, expresion);
            // Same substitution and evaluation as ejecutarExpresion, but the result is returned.
            for (Map.Entry<String, CasillaGenerica> ent : CASILLAS.entrySet()) {
                // Each registered key found in the text is replaced by the box's decimal value in
                // CASILLAS order, and a box that cannot be read counts as 0. replaceAll treats the
                // key as a regular expression, and once no C is left the remaining keys are
                // skipped. Example: "C101*T" with C101 at 1500 becomes "1500*T".
                if (expresion.contains(ent.getKey())) {
                    String val;
                    try {
                        val = getBigDecimalCasilla(ent.getKey()).toString();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                        val = "0";
                    }
                    if (expresion.contains("C")) {
                        expresion = expresion.replaceAll(ent.getKey(), val);
                    }
                }
            }
            // Every remaining T becomes the rate: with a tribute rate of 18, getTasa gives "0.18",
            // so "1500*T" is evaluated as "1500*0.18".
            expresion = expresion.replaceAll("T", tasa);//TASA_BASE_100
            return ExpressionManager.calcular(expresion);
        } catch (Exception e) {
            LOGGER.error("error resultado expresion:" + Util.getStackTraceFromException(e));
            // Any failure, including one inside ExpressionManager.calcular, returns the Integer 0,
            // so a failure is not signalled by null.
            return 0;
        }
    }

    /**
     * Validacion de expresion condicion
     * @param actual
     * @param validacion 
     */
    public static void validacionEjecutarExpresion(CasillaGenerica actual, ValidacionOperacionCasilla validacion) {
        try {
            // entra is false only when the convenio radio is selected and the expression or the
            // control id mentions one of the listed boxes. Example: with convenio selected, a box
            // whose expression contains C108 is not recalculated here; with it unselected, every
            // box qualifies.
            boolean entra = !(getControladorFormulario().getRadio_gv_convenio().isSelected()
                    && (actual.getExpresion().contains("C101")
                    || actual.getExpresion().contains("C103")
                    || actual.getExpresion().contains("C161")
                    || actual.getExpresion().contains("C163")
                    || actual.getExpresion().contains("C108")
                    || actual.getExpresion().contains("C111")
                    || actual.getExpresion().contains("C115")
                    || actual.getExpresion().contains("C117")
                    || actual.getExpresion().contains("C169")
                    || actual.getExpresion().contains("C341") || actual.getControlCasilla().getId().contains("_101")
                    || actual.getControlCasilla().getId().contains("_103") 
                    || actual.getControlCasilla().getId().contains("_161")
                    || actual.getControlCasilla().getId().contains("_163")
                    || actual.getControlCasilla().getId().contains("_108")
                    || actual.getControlCasilla().getId().contains("_111")
                    || actual.getControlCasilla().getId().contains("_115")
                    || actual.getControlCasilla().getId().contains("_117")
                    || actual.getControlCasilla().getId().contains("_169")
                    || actual.getControlCasilla().getId().contains("_341")));

            // Null for an unknown key; the calculation below is then skipped, while the total
            // handling still runs.
            TextField txt = (TextField) getControlCasilla(actual.getKeyCasilla());

            // Calculation proceeds when entra holds and either the caller passed NO_CALCULA_TOTAL
            // or verificarCasillaTasaVariable returns null for the box's name.
            if (entra && (validacion == ValidacionOperacionCasilla.NO_CALCULA_TOTAL
                    || getControladorFormulario().verificarCasillaTasaVariable(Util.validar_nombreCasilla(actual.getControlCasilla().getId())) == null)) {
                String expre = actual.getExpresion();
                if (txt != null) {

                    // Calculando el formato de la casilla
                    if (Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCal().trim()) != 0
                            && actual.getwS_DefinicionCasilla().getNumExpCal() != null
                            && Integer.parseInt(actual.getwS_DefinicionCasilla().getNumExpCal()) != 0) {
                        // First branch: a box with IndCal not 0 and a non-zero expression number.
                        // Its expression runs only when ivapSeleccionado returns true, otherwise
                        // the box shows 0; either way it is then formatted from its definition. A
                        // non-numeric IndCal or NumExpCal makes parseInt throw and ends the whole
                        // method through the outer catch.
                        if (getControladorFormulario().ivapSeleccionado(expre)) {
                            ejecutarExpresion(txt, expre);
                        } else {
                            txt.setText("0");
                        }
                        getControladorFormulario().calcularFormatoCasilla(txt, actual.getwS_DefinicionCasilla());
                    } else if ((Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCon().trim()) == 1
                            && Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCal().trim()) == 1)
                            || (Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCon().trim()) == 0
                            && Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCal().trim()) == 1)) {

                        // Second branch, reached only when IndCal is 1 and IndCon is 0 or 1 but
                        // the expression number is missing or 0, since any other non-zero IndCal
                        // was taken above. The box is judged against its condition instead.
                        Object ox = null;
                        // ox stays null when the definition has no condition expression, and then
                        // nothing is done; getResultadoExpresion itself returns 0, not null, on
                        // failure.
                        if (actual.getwS_DefinicionCasilla() != null && actual.getwS_DefinicionCasilla().getCondiciones() != null
                                && actual.getwS_DefinicionCasilla().getCondiciones().getExpresionesCalculoObjecto() != null
                                && actual.getwS_DefinicionCasilla().getCondiciones().getExpresionesCalculoObjecto().getExpCalInfijo() != null) {
                            // Resultado de la expresion
                            ox = getResultadoExpresion(actual.getControlCasilla(), actual.getwS_DefinicionCasilla().getCondiciones().getExpresionesCalculoObjecto().getExpCalInfijo());
                        }

                        if (ox != null) {
                            // Both values are parsed as BigDecimal; an empty or non-numeric box
                            // text throws here and, through the outer catch, also skips the total
                            // handling and the blanking steps below.
                            BigDecimal valExpresion = new BigDecimal(ox.toString());
                            BigDecimal valActualCasilla = new BigDecimal(TextFormat.getTextFormat(txt));
                            // cumpleListaCondicion compares the box's current value with the
                            // expression result using the comparison coded by CodCon; IndAccSi or
                            // IndAccNo then picks the action.
                            if (getControladorFormulario().cumpleListaCondicion(valActualCasilla, valExpresion, Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getCodCon().trim()))) {

                                // Action codes: 1 recalculates and formats the box as in the first
                                // branch, 3 empties it and, when mostrarMensaje is set, shows the
                                // warning for CodErrSi, 4 only empties it; any other code leaves
                                // the box unchanged.
                                switch (Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getIndAccSi().trim())) {
                                    case 1:
                                        // Calculando el formato de la casilla
                                        try {
                                            if (getControladorFormulario().ivapSeleccionado(expre)) {
                                                ejecutarExpresion(txt, expre);
                                            } else {
                                                txt.setText("0");
                                            }
                                            getControladorFormulario().calcularFormatoCasilla(txt, actual.getwS_DefinicionCasilla());
                                        } catch (Exception e) {
                                            // A failure here is logged and contained, so the steps
                                            // after the switch still run.
                                            LOGGER.warn("NO SE PUDO CALCULAR FORMATO DE CASILLA: " + txt.getId());
                                        }
                                        break;

                                    case 3:
                                        txt.setText("");
                                        if (getControladorFormulario().mostrarMensaje) {
                                            String sms = getControladorFormulario().getMensajeErrorAsociado(Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getCodErrSi().trim()));
                                            if (sms != null) {
                                                Logica.mostrarMensajeAceptar(sms, IconoMensaje.WARN);
                                            }
                                        }
                                        break;
                                    case 4:
                                        txt.setText("");
                                        break;
                                }
                            } else {
                                // Same action codes for a condition that does not hold, with the
                                // message taken from CodErrNo.
                                switch (Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getIndAccNo().trim())) {
                                    case 1:
                                        // Calculando el formato de la casilla
                                        try {
                                            if (getControladorFormulario().ivapSeleccionado(expre)) {
                                                ejecutarExpresion(txt, expre);
                                            } else {
                                                txt.setText("0");
                                            }
                                            getControladorFormulario().calcularFormatoCasilla(txt, actual.getwS_DefinicionCasilla());
                                        } catch (Exception e) {
                                            LOGGER.warn("NO SE PUDO CALCULAR FORMATO DE CASILLA: " + txt.getId());
                                        }
                                        break;
                                    case 3:
                                        txt.setText("");
                                        if (getControladorFormulario().mostrarMensaje) {
                                            String sms = getControladorFormulario().getMensajeErrorAsociado(Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getCodErrNo().trim()));
                                            if (sms != null) {
                                                Logica.mostrarMensajeAceptar(sms, IconoMensaje.WARN);
                                            }
                                        }
                                        break;
                                    case 4:
                                        txt.setText("");
                                        break;
                                }
                            }

                        }
                    }
                }
            }
            // Total handling runs even when entra was false: CALCULA_TOTAL may copy the box into
            // its linked amount, and NO_CALCULA_TOTAL recalculates the box from its own expression
            // when verificarCasillaTasaVariable returns null for it.
            if (validacion == ValidacionOperacionCasilla.CALCULA_TOTAL) {
                reiniciarTotal(actual, txt);
            } else if (validacion == ValidacionOperacionCasilla.NO_CALCULA_TOTAL
                    && getControladorFormulario().verificarCasillaTasaVariable(Util.validar_nombreCasilla(actual.getControlCasilla().getId())) == null
                    && actual.getExpresion() != null) {
                ejecutarExpresion(txt, actual.getExpresion());
            }
            // Boxes whose id contains 111, 115 or 117 and whose text is exactly "0" are blanked
            // when the text of box 110, 114 or 116 respectively is empty.
            if (txt != null && (txt.getId().contains("111")) && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_110().getText())) {
                txt.setText("");
            }
            if (txt != null && (txt.getId().contains("115")) && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_114().getText())) {
                txt.setText("");
            }
            if (txt != null && (txt.getId().contains("117")) && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_116().getText())) {
                txt.setText("");
            }
        } catch (Exception e) {
            // Any exception above ends the remaining steps with only this warning, whose text does
            // not name the box.
            LOGGER.warn("NO SE PUDO EJECUTAR LA EXPRESION: ");
        }

    }

    /**
     * Reiniciar el total con respecto a la condicion
     * @param actual
     * @param txt 
     */
    public static void reiniciarTotal(CasillaGenerica actual, TextField txt) {
        try {
            TextField casilla_importe = null;
            boolean editado = true;
            // Only three boxes have a linked amount: 188 feeds C189, 324 feeds C307 and 344 feeds
            // C345, each with its own editing flag from the controller; for any other box nothing
            // happens.
            switch (actual.getControlCasilla().getId()) {
                case "txt_casilla_188":
                    casilla_importe = (TextField) getControlCasilla("C189");
                    editado = getControladorFormulario().estaEditando189();
                    break;
                case "txt_casilla_324":
                    casilla_importe = (TextField) getControlCasilla("C307");
                    editado = getControladorFormulario().estaEditando307();
                    break;
                case "txt_casilla_344":
                    casilla_importe = (TextField) getControlCasilla("C345");
                    editado = getControladorFormulario().estaEditando345();
                    break;
                default:
                    casilla_importe = null;
                    break;
            }

            // The box's value is copied into the amount when it is numeric, the amount is not the
            // box itself, and the amount is not being edited, holds no number, or is larger than
            // the box. Example: box 500 and amount 800 while editing gives 500; box 900 and amount
            // 800 while editing stays 800.
            if (casilla_importe != null && txt != casilla_importe
                    && Util.esNumero(TextFormat.getTextFormat((TextField) actual.getControlCasilla()))
                    && (!editado
                    || !Util.esNumero(TextFormat.getTextFormat(casilla_importe))
                    || (new BigDecimal(TextFormat.getTextFormat((TextField) actual.getControlCasilla())).
                            compareTo(new BigDecimal(TextFormat.getTextFormat(casilla_importe)))) < 0)) {
                casilla_importe.setText(TextFormat.getTextFormat((TextField) actual.getControlCasilla()));
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Obtiene el controlador de la vista de formulario
     * @return 
     */
    public static ControladorFormulario getControladorFormulario() {
        // Fetched from the form view once and cached; every calculation here depends on this
        // lookup succeeding.
        if (controladorFormulario == null) {
            controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        }
        return controladorFormulario;
    }

    /**
     * Obtiene la tasa de un tributo
     *
     * @param control_resultado control de la casilla cuyo tributo asociado define la tasa, o el codigo del tributo
     * @param expresion
     * @return 
     */
    public static String getTasa(Object control_resultado, String expresion) {
        // AtomicReference lets the stream lambda write the rate; each compareAndSet passes the
        // current value as expected, so it acts as a plain set.
        AtomicReference<String> tasa = new AtomicReference<>("");
        // An expression without T never looks a rate up and ends with the TASA_BASE_100 value.
        if (expresion != null && expresion.contains("T")) {
            try {
                String triAs;
                // For a control, the tribute code comes from the definition of box "C" plus the
                // name Util.validar_nombreCasilla derives from the control id; any other object is
                // taken as the tribute code itself. A box that is not registered throws here and
                // falls to the default rate.
                if (control_resultado instanceof Control) {
                    String cas = Util.validar_nombreCasilla(((Control) control_resultado).getId());
                    triAs = getCasillaGenerica("C" + cas).getwS_DefinicionCasilla().getCodTriAso();
                } else {
                    triAs = control_resultado.toString();
                }

                if (getControladorFormulario().getListTasasTributos() != null) {
                    // Tribute codes match ignoring case; when several match, the last one the
                    // stream visits wins.
                    getControladorFormulario().getListTasasTributos().entrySet().stream()
                            .filter((tri)
                                    -> tri.getKey() != null && tri.getKey().compareToIgnoreCase(triAs) == 0)
                            .forEach((tri) -> {
                                tasa.compareAndSet(tasa.get(), tri.getValue() + "");
                            });
                }

                // Turns a percentage into a fraction: a value of 18 gives "0.18". With no match
                // the rate is still "", so parseDouble throws, a warning is logged, and the
                // fallback below applies.
                tasa.compareAndSet(tasa.get(), Double.parseDouble(tasa.get()) / 100 + "");
            } catch (Exception e) {
                LOGGER.warn("NO SE PUDO OBTENER TASA");
            }
        }
        // An empty rate, from a missing T, no matching tribute or any failure, falls back to
        // VariablesEstaticas.TASA_BASE_100.
        if (!Util.esTextoNoVacio(tasa.get())) {
            tasa.compareAndSet(tasa.get(), VariablesEstaticas.TASA_BASE_100.getValor());
        }
        return tasa.get();
    }

    /**
     * Ejecuta la expresión en formato String y evaluar una expresión
     *
     * @param control_resultado control donde se almacenará el valor calculado de la expresion
     * @param expresion expresion formato String
     */
    public static void ejecutarExpresion(Control control_resultado, String expresion) {
        // A null control does nothing; the control must be a TextField, which receives the result
        // with the caret moved to the end.
        if (control_resultado != null) {
            try {
                String tasa = getTasa(control_resultado, expresion);
                // Substitution follows CASILLAS order with each key used as a regular expression,
                // and a box that cannot be read is entered as 0.
                for (Map.Entry<String, CasillaGenerica> ent : CASILLAS.entrySet()) {
                    if (expresion.contains(ent.getKey())) {
                        String val;
                        try {
                            val = (getBigDecimalCasilla(ent.getKey()).toString());
                        } catch (Exception e) {
                            LOGGER.warn("NO SE PUDO OBTENER VALOR DE CASILLA: " + ent.getKey());
                            val = "0";
                        }
                        if (expresion.contains("C")) {
                            expresion = expresion.replaceAll(ent.getKey(), val);
                        }
                    }
                }
                // Example: "C188*T" with C188 at 1000 and a rate of 0.18 is evaluated as
                // "1000*0.18".
                expresion = expresion.replaceAll("T", tasa);//TASA_BASE_100
                ((TextField) control_resultado).setText(ExpressionManager.calcular(expresion));
                ((TextField) control_resultado).selectEnd();
            } catch (Exception ex) {
                // On any failure the box shows 0, and the logged text is the expression as far as
                // it was substituted.
                LOGGER.warn("NO SE PUDO CALCULAR LA EXPRESION: " + expresion);
                ((TextField) control_resultado).setText("0");
            }
        }

    }

    /**
     * Returns the infix expression of the first entry whose number equals numero_expresion, or
     * null when none does. setExpresionesContenidos must be called first, since iterating a null
     * list throws NullPointerException.
     */
    public static String getExpresion(String numero_expresion) {
        for (WSExpresionesContenido wsec : OperacionCasilla.getExpresionesContenidos()) {
            if (wsec.getNumExp().compareTo(numero_expresion) == 0) {
                return wsec.getExpCalInfijo();
            }
        }
        return null;
    }

}
