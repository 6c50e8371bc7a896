package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.text.DecimalFormat;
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
 * Clase que contiene las funciones principales para el manejo de las casillas, como registrar, ejecutar expresiones, obtener valores, etc.
 */
public abstract class OperacionCasilla {

    /**
     * Every static map below is shared by the whole form; limpiarStaticos empties them so that a
     * new form starts with no boxes, no generated boxes and no required fields.
     */
    private static final Logger LOGGER = Logger.getLogger(OperacionCasilla.class);
    /**
     * <p>
     *     Hash para casillas donde este integrado .<br>
     *     Key = String <Nombre de la casilla> <br>
     *     Value = CasillaGenerica <Clase que contiene, datos de definicion de casilla, componente grafico, key
     * </p>
     */
    private static final Map<String, CasillaGenerica> CASILLAS = new LinkedHashMap<>();

    /**
     * Map para almacenar las casillas que son generadas como ATR, AEM.Contiene el numero de la casilla como llave y el
     * numero de la casilla el cual genero como valor.
     */
    private static final Map<String, String> CASILLAS_GENERADAS = new HashMap<>();

    /**
     * <p> Estructura para almacenar los campos requeridos por seccion.<br>
     *     donde key = String <Esta dado por la concatenación del rubro y su seccion>.<br>
     *     Value = Set<TextField> <Contiene los Textfield respectivos<Son solo los que tiene el estado "requerido">>.<br>
     * </p>
     */
    private static final Map<String, Set<TextField>> RUBROS_SECCION_CAMPOS_REQUERIDOS = new HashMap<>();

    /**
     * Método para limpiar las estructuras estáticas de las casillas
     */
    public static void limpiarStaticos() {
        controladorFormulario = null;
        CASILLAS.clear();
        CASILLAS_GENERADAS.clear();
        RUBROS_SECCION_CAMPOS_REQUERIDOS.clear();
    }

    /**
     * Ordena el Map de casillas según el orden definido por CasillaGenerica.
     */
    public static void ordenarCasillas() {
        try {

            // The entries are sorted on a copy before the map is cleared, so a failing compareTo
            // leaves CASILLAS untouched.
            List<Map.Entry<String, CasillaGenerica>> orderCasilla = new ArrayList<>(CASILLAS.entrySet());

            Collections.sort(orderCasilla, (obj1, obj2) -> obj1.getValue().compareTo(obj2.getValue()));

            // A LinkedHashMap keeps insertion order, so clearing and reinserting is what makes the
            // sorted order stick.
            CASILLAS.clear();

            orderCasilla.forEach(x -> {
                CasillaGenerica generica = CASILLAS.put(x.getKey(), x.getValue());
            });

        } catch (Exception e) {
            LOGGER.error("problemas al ordenar:" + Util.getStackTraceFromException(e));
        }

    }

    /**
     * Método que retorna el Map de casillas
     *
     * @return CASILLAS, Map<String, CasillaGenerica>
     */
    public static Map<String, CasillaGenerica> getCASILLAS() {
        return CASILLAS;
    }

    public static void removeCampoRequeridoRubroSeccion(RubroSeccion rubSec, String key_casilla) {
        try {
            String rubro_seccion = rubSec.toString();
            // If the section was never registered, get returns null and the resulting exception is
            // only logged.
            RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion).remove(OperacionCasilla.<TextField>getControlCasilla(key_casilla));
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * The set for a section is created on first use. An unregistered box key throws from
     * getControlCasilla and is not caught here.
     */
    public static void putCampoRequeridoRubroSeccion(RubroSeccion rubSec, String key_casilla) {
        String rubro_seccion = rubSec.toString();
        if (!RUBROS_SECCION_CAMPOS_REQUERIDOS.containsKey(rubro_seccion)) {
            RUBROS_SECCION_CAMPOS_REQUERIDOS.put(rubro_seccion, new HashSet<>());
        }
        RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion).add(OperacionCasilla.<TextField>getControlCasilla(key_casilla));
    }

    public static void limpiarRubroRequerido() {
        if (RUBROS_SECCION_CAMPOS_REQUERIDOS != null) {
            RUBROS_SECCION_CAMPOS_REQUERIDOS.clear();
        }
    }

    /**
     * Returns null, not an empty array, when the section has no required fields.
     */
    public static TextField[] getCampoRequeridoRubroSeccion(RubroSeccion rubSec) {
        String rubro_seccion = rubSec.toString();
        Set<TextField> txts = RUBROS_SECCION_CAMPOS_REQUERIDOS.get(rubro_seccion);
        if (txts != null) {
            TextField[] comps = new TextField[txts.size()];
            txts.toArray(comps);
            return comps;
        }
        return null;
    }

    /**
     * Returns null when no section holds fields. A field registered under two sections appears
     * twice.
     */
    public static TextField[] getCamposRequeridos() {
        List<TextField> result = new ArrayList();
        RUBROS_SECCION_CAMPOS_REQUERIDOS.entrySet().stream().forEach((item) -> {
            result.addAll(item.getValue());
        });
        if (!result.isEmpty()) {
            TextField[] comps = new TextField[result.size()];
            result.toArray(comps);
            return comps;
        }
        return null;
    }

    /**
     * Método para ingresar al Map de casillas
     *
     * @param campo objeto que contiene los datos pertinentes para hacer el registro en el Map
     */
    public static void putCasillaGenerica(CasillaGenerica campo) {
        // Putting an existing key replaces the value but keeps that key's original position in the
        // iteration order.
        CASILLAS.put(campo.getKeyCasilla(), campo);
    }

    /**
     * Método para obtener la casilla generica con su key
     *
     * @return CasillaGenerica
     */
    public static CasillaGenerica getCasillaGenerica(String key) {
        return CASILLAS.get(key);
    }

    /**
     * Método para registrar las casillas que fueron generadas
     *
     * @param campo, String
     * @param value, String
     */
    public static void putCasillaGenerada(String campo, String value) {
        CASILLAS_GENERADAS.put(campo, value);
    }

    /**
     * Método que devuelve la casilla que fue generada, si es que hubo depende como su nombre lo indica
     *
     * @return CASILLAS_GENERADAS.get(key), de tipo String
     */
    public static String getCasillaGenerada(String key) {
        return CASILLAS_GENERADAS.get(key);
    }

    /**
     * Método para enviar todas las casillas que estan integrado
     *
     * @param names  , String
     * @param campos , CasillaGenerica, objeto que contiene todos los datos de CasillaGenerica
     */
    public static void addAllCasillas(String[] names, CasillaGenerica[] campos) {
        // names and campos are parallel arrays indexed by campos. names must be at least as long
        // as campos, and extra names are ignored. The key comes from names, not from
        // getKeyCasilla.
        for (int i = 0; i < campos.length; i++) {
            final CasillaGenerica campo = campos[i];
            final String name = names[i];
            CASILLAS.put(name, campo);
        }
    }

    public static void removeCasilla(String name) {
        CASILLAS.remove(name);
    }

    /**
     * Método para obtener el tamaño del Map CASILLAS
     *
     * @return CASILLAS.size()
     */
    public static int getTamCasillas() {
        return CASILLAS.size();
    }

    /**
     * Método para obtener el componente gráfico de la casilla
     *
     * @param <T>
     * @param key, String
     * @return CASILLAS.get(key).getControlCasilla()
     * @throws NullPointerException
     */
    @SuppressWarnings("unchecked")
    public static <T extends Control> T getControlCasilla(String key) {
        try {
            // A missing key surfaces as a NullPointerException that names the key. A wrong T fails
            // with a cast error at the caller, not here.
            return (T) CASILLAS.get(key).getControlCasilla();
        } catch (NullPointerException ex) {
            throw new NullPointerException("OperacionCasilla.getComponentsCasilla()->La casilla <" + key + "> no esta registrada en CFormulario.initialize().");
        }
    }

    /**
     * Método que devuelve todos los indices del Map CASILLAS
     *
     * @return keys, de tipo String
     */
    public static String[] getAllIndex() {
        // Keys are returned in the current CASILLAS order.
        Iterator it = CASILLAS.keySet().iterator();
        List<String> list = new ArrayList<>();
        while (it.hasNext()) {
            list.add(it.next().toString());
        }
        String[] keys = new String[list.size()];
        return list.toArray(keys);
    }

    /**
     * Método que devuelve los componentes gráficos según sus respectivos keys
     *
     * @param keys, String[]
     * @return Region[], de tipo Region[]
     */
    public static Region[] getComponentsCasillas(String... keys) {
        // Keys that are not registered are logged and skipped, so the result can be shorter than
        // keys and no longer lines up with them.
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
     * Método que devuelve los controles TextField de las casillas respectivas
     *
     * @param keys, String[]
     * @return TextField[], de tipo TextField[]
     * @throws NullPointerException
     */
    public static TextField[] getTextFieldsCasillas(String... keys) throws NullPointerException {
        // Like getComponentsCasillas, unknown keys are dropped, so positions may not match keys.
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
     * Método que devuelve la clase del componente gráfico de la casilla
     *
     * @param key, String
     * @return Class, de tipo Class
     */
    public static Class getClassCasilla(String key) {
        // Throws a plain NullPointerException when the key is not registered.
        return ((Object) CASILLAS.get(key).getControlCasilla()).getClass();
    }

    public static void limpiarCasillas() {
        CASILLAS.clear();
    }

    /**
     * Método que devuelve el contenido de la casilla en su forma BigDecimal
     * @param key, String
     * @return
     */
    public static BigDecimal getBigDecimalCasilla(String key) {
        return getBigDecimalCasilla("", null, key);
    }

    /**
     * Método que devuelve el contenido de la casilla en su forma BigDecimal
     *
     * @param tipo_moneda, String
     * @param formatter, DecimalFormat
     * @param key, String
     * @return CasillaFocusFormatListener.getDecimalValue(tipo_moneda, contenido), de tipo BigDecimal
     */
    public static BigDecimal getBigDecimalCasilla(String tipo_moneda, DecimalFormat formatter, String key) {
        // Starts from "0" so that an unregistered box, a failed read or null text converts as zero
        // instead of failing.
        String contenido = "0";
        try {
            contenido = TextFormat.getTextFormat((TextField) getControlCasilla(key));
            if (contenido == null) {
                contenido = "0";
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
        return CasillaFocusFormatListener.getDecimalValue(tipo_moneda, contenido);
    }

    /**
     * Método que devuelve el contenido de la casilla en su forma String
     *
     * @param key, String
     * @return getStringCasilla("", key), de tipo String
     */
    public static String getStringCasilla(String key) {
        return getStringCasilla("", key);
    }

    /**
     * Método que devuelve el contenido de la casilla en su forma String
     * @param tipo_moneda, String
     * @param key, String
     * @return getBigDecimalCasilla(tipo_moneda, null, key).toString(), de tipo String
     */
    public static String getStringCasilla(final String tipo_moneda, final String key) {
        // True only when the control is a DatePicker or a supertype of it. The date is returned as
        // LocalDate text, for example 2020-01-31.
        if (getClassCasilla(key).isAssignableFrom(DatePicker.class)) {
            if (((DatePicker) getControlCasilla(key)).getValue() == null) {
                return "";
            }
            return ((DatePicker) getControlCasilla(key)).getValue().toString();
        }
        return getBigDecimalCasilla(tipo_moneda, null, key).toString();
    }


    /**
     * Método que devuelve el archivo de tipo tmp cargado.
     *
     * @param ruta, String
     * @return file, de tipo File
     * @throws IOException
     */
    public static File generarArchivoTipo1(String ruta) throws IOException {
        final File file = new File(ruta);
        // FileWriter replaces any existing content, so the file holds only the decimal text of box
        // 007.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(OperacionCasilla.getStringCasilla("007"));
            writer.flush();
        }
        return file;
    }

    /**
     * Método que tiene como función crear un archivo comprimido usando el archivo cargado y los archivos de logs.
     * @param file, objeto File
     * @param files, objeto File
     * @throws IOException
     */
    public static void generarArchivoZip(File file, File[] files) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            out.putNextEntry(new ZipEntry("tmp.log"));
            for (File input_file : files) {
                try (InputStream in = new FileInputStream(input_file)) {
                int count;
                byte[] b = new byte[1024];
                // The data is copied in 1 KB chunks until read reports the end of the stream.
                while ((count = in.read(b)) > 0) {
                    out.write(b, 0, count);
                }
                }
            }
        }
    }

    /**
     * This list must be set through setExpresionesContenidos before getExpresion is used.
     * limpiarStaticos does not clear it.
     */
    private static List<WSExpresionesContenido> expresionesContenidos = null;
    private static ControladorFormulario controladorFormulario = null;

    /**
     * Método que devuelve todos los contenidos de las expresones existentes
     *
     * @return expresionesContenidos
     */
    public static List<WSExpresionesContenido> getExpresionesContenidos() {
        return expresionesContenidos;
    }

    /**
     * Método para insertar el contenido de todas las expresiones existentes del Array
     *
     * @param expresionesContenidos
     */

    public static void setExpresionesContenidos(List<WSExpresionesContenido> expresionesContenidos) {
        OperacionCasilla.expresionesContenidos = expresionesContenidos;
    }

    /**
     * Método que devuelve el resultado de realizar la operación según la expresión enviada
     *
     * @param control_resultado Objeto<Control>
     * @param expresion         , String
     * @return expresion, String
     */
    public static Object getResultadoExpresion(final Control control_resultado, String expresion) {
        try {
            final String tasa = getTasa(control_resultado, expresion);

            for (Map.Entry<String, CasillaGenerica> ent : CASILLAS.entrySet()) {
                if (expresion.contains(ent.getKey())) {
                    String val;
                    try {
                        val = getBigDecimalCasilla(ent.getKey()).toString();
                    } catch (Exception e) {
                        LOGGER.error(Util.getStackTraceFromException(e));
                        val = "0";
                    }
                    // Keys are applied in CASILLAS order as plain substring replacements, so a key
                    // that is a prefix of a later key is replaced inside it first; ordenarCasillas
                    // fixes this order.
                    expresion = expresion.replaceAll(ent.getKey(), val);
                }
            }
            // Every remaining literal T becomes the rate, for example "C100*T" becomes "250*0.18".
            // This runs after key substitution, so a key containing T is replaced as a whole
            // first.
            expresion = expresion.replaceAll("T", tasa);

            // Returns the evaluated result. It returns Integer 0 on failure, so callers must handle
            // both types.
            return ExpressionManager.calcular(expresion);
        } catch (Exception e) {
            LOGGER.error("error resultado expresion:" + Util.getStackTraceFromException(e));
        }
        return 0;
    }

    /**
     * Método que sirve para ejecutar la operación relacionada a la expresión que será validada
     *
     * @param control_resultado, Control
     * @param expresion,         String
     */
    public static void ejecutarExpresion(final Control control_resultado, String expresion) {
        // A null target does nothing. Any failure while computing writes "0" into the target,
        // which must be a TextField.
        if (control_resultado != null) {
            try {

                final String tasa = getTasa(control_resultado, expresion);

                for (Map.Entry<String, CasillaGenerica> ent : CASILLAS.entrySet()) {
                    if (expresion.contains(ent.getKey())) {
                        String val;
                        try {
                            val = getBigDecimalCasilla(ent.getKey()).toString();
                        } catch (Exception e) {
                            LOGGER.error(Util.getStackTraceFromException(e));
                            val = "0";
                        }
                        expresion = expresion.replaceAll(ent.getKey(), val);
                    }
                }
                expresion = expresion.replaceAll("T", tasa);
                ((TextField) control_resultado).setText(ExpressionManager.calcular(expresion));
                ((TextField) control_resultado).selectEnd();

            } catch (Exception ex) {
                LOGGER.error(Util.getStackTraceFromException(ex));
                ((TextField) control_resultado).setText("0");
            }
        }
    }

    /**
     * Método que devuelve la expresión listada en el array expresionesContenidos, esta expresión pueder ser null.
     *
     * @param numero_expresion, String
     * @return expresion
     */
    public static String getExpresion(final String numero_expresion) {
        // Expression numbers must match exactly. Returns null when none matches.
        for (WSExpresionesContenido wsec : getExpresionesContenidos()) {
            if (wsec.getNumExp().compareTo(numero_expresion) == 0) {
                return wsec.getExpCalInfijo();
            }
        }
        return null;
    }

    /**
     * Método que verifica si la expresión es válida y luego de ejecutarse, lo formatea.
     *
     * @param actual
     * @param validacion
     */
    public static void validacionEjecutarExpresion(final CasillaGenerica actual, final ValidacionOperacionCasilla validacion) {
        try {
            // With the convenio option selected, expressions that use these boxes, and the boxes
            // themselves, are not recalculated. The matching is by substring on the expression and
            // the control id.
            final boolean entra = !(getControladorFormulario().getRadio_gv_convenio().isSelected()
                    && (actual.getExpresion().contains("C101")
                            || actual.getExpresion().contains("C103")
                            || actual.getExpresion().contains("C161")
                            || actual.getExpresion().contains("C163")
                            || actual.getExpresion().contains("C108")
                            || actual.getExpresion().contains("C111")
                            || actual.getExpresion().contains("C115")
                            || actual.getExpresion().contains("C117")
                            || actual.getExpresion().contains("C169")
                            || actual.getExpresion().contains("C341")
                            || actual.getControlCasilla().getId().contains("_101")
                            || actual.getControlCasilla().getId().contains("_103")
                            || actual.getControlCasilla().getId().contains("_161")
                            || actual.getControlCasilla().getId().contains("_163")
                            || actual.getControlCasilla().getId().contains("_108")
                            || actual.getControlCasilla().getId().contains("_111")
                            || actual.getControlCasilla().getId().contains("_115")
                            || actual.getControlCasilla().getId().contains("_117")
                            || actual.getControlCasilla().getId().contains("_169")
                            || actual.getControlCasilla().getId().contains("_341")));
            final TextField txt = OperacionCasilla.<TextField>getControlCasilla(actual.getKeyCasilla());
            boolean calculado = false;
            if (entra) {
                if ((validacion == ValidacionOperacionCasilla.NO_CALCULA_TOTAL
                        || getControladorFormulario().verificarCasillaTasaVariable(Util.validar_nombreCasilla(actual.getControlCasilla().getId())) == null)) {
                    String expre = actual.getExpresion();

                    if (txt != null) {
                        // A box with a calculation flag and a non-zero expression number is
                        // computed directly. Otherwise, only IndCal 1 with IndCon 0 or 1 evaluates
                        // a condition first.
                        if (Integer.parseInt(actual.getwS_DefinicionCasilla().getIndCal().trim()) != 0
                                && actual.getwS_DefinicionCasilla().getNumExpCal() != null
                                && Integer.parseInt(actual.getwS_DefinicionCasilla().getNumExpCal()) != 0) {
                            calculado = true;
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
                            calculado = true;

                            // The box text must be numeric. Otherwise BigDecimal throws and the
                            // outer catch skips the total step and the clearing rules below.
                            Object ox = getResultadoExpresion(actual.getControlCasilla(), actual.getwS_DefinicionCasilla().getCondiciones().getExpresionesCalculoObjecto().getExpCalInfijo());
                            BigDecimal valExpresion = new BigDecimal(ox.toString());
                            BigDecimal valActualCasilla = new BigDecimal(TextFormat.getTextFormat(txt));

                            if (getControladorFormulario().cumpleListaCondicion(valActualCasilla, valExpresion, Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getCodCon().trim()))) {
                                // Action codes: 1 recomputes and formats, 3 clears and may warn, 4
                                // only clears. Any other code leaves the box unchanged.
                                switch (Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getIndAccSi().trim())) {
                                    case 1:
                                        try {
                                            if (getControladorFormulario().ivapSeleccionado(expre)) {
                                                ejecutarExpresion(txt, expre);
                                            } else {
                                                txt.setText("0");
                                            }
                                            getControladorFormulario().calcularFormatoCasilla(txt, actual.getwS_DefinicionCasilla());
                                        } catch (Exception e) {
                                            LOGGER.error(Util.getStackTraceFromException(e));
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
                                switch (Integer.parseInt(actual.getwS_DefinicionCasilla().getCondiciones().getIndAccNo().trim())) {
                                    case 1:
                                        try {
                                            if (getControladorFormulario().ivapSeleccionado(expre)) {
                                                ejecutarExpresion(txt, expre);
                                            } else {
                                                txt.setText("0");
                                            }
                                            getControladorFormulario().calcularFormatoCasilla(txt, actual.getwS_DefinicionCasilla());
                                        } catch (Exception e) {
                                            LOGGER.error(Util.getStackTraceFromException(e));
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
            // This step runs after the calculation above, so the total copied into the linked
            // amount box is the freshly computed value.
            if (validacion == ValidacionOperacionCasilla.CALCULA_TOTAL) {
                reiniciarTotal(actual, txt);
            } else if (!calculado && validacion == ValidacionOperacionCasilla.NO_CALCULA_TOTAL && getControladorFormulario().verificarCasillaTasaVariable(Util.validar_nombreCasilla(actual.getControlCasilla().getId())) == null) {
                if (actual.getExpresion() != null) {
                    ejecutarExpresion(txt, actual.getExpresion());
                }
            }
            // The boxes 111, 115 and 117 show blank instead of 0 while their companion boxes 110,
            // 114 and 116 are empty.
            if (txt != null && txt.getId().contains("111") && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_110().getText())) {
                txt.setText("");
            }

            if (txt != null && txt.getId().contains("115") && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_114().getText())) {
                txt.setText("");
            }
            if (txt != null && txt.getId().contains("117") && txt.getText().compareTo("0") == 0 && !Util.esTextoNoVacio(getControladorFormulario().getTxt_casilla_116().getText())) {
                txt.setText("");
            }

        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * Método que actualiza la casilla de importe asociada a la casilla de total con el valor de esta.
     *
     * @param actual
     * @param txt
     */
    public static void reiniciarTotal(final CasillaGenerica actual, final TextField txt) {
        try {
            TextField casilla_importe = null;
            boolean editado = true;
            // Only these three total boxes have a linked amount box. Any other id leaves
            // casilla_importe null and nothing is written.
            switch (actual.getControlCasilla().getId()) {
                case "txt_casilla_188":
                    casilla_importe = OperacionCasilla.<TextField>getControlCasilla("C189");
                    editado = getControladorFormulario().estaEditando189();
                    break;
                case "txt_casilla_324":
                    casilla_importe = OperacionCasilla.<TextField>getControlCasilla("C307");
                    editado = getControladorFormulario().estaEditando307();
                    break;
                case "txt_casilla_344":
                    casilla_importe = OperacionCasilla.<TextField>getControlCasilla("C345");
                    editado = getControladorFormulario().estaEditando345();
                    break;
            }
            // The guard stops a box from overwriting itself, and the total must be numeric before
            // it is compared.
            if (casilla_importe != null && txt != casilla_importe && Util.esNumero(TextFormat.getTextFormat((TextField) actual.getControlCasilla()))) {
                // The total is copied when the user is not editing the amount, when the amount is
                // not numeric, or when the total is lower. For example, total 500 over amount 800
                // writes 500, but total 900 over an edited amount 800 keeps 800.
                if (!editado
                        || (!Util.esNumero(TextFormat.getTextFormat(casilla_importe)))
                        || (new BigDecimal(TextFormat.getTextFormat((TextField) actual.getControlCasilla())).compareTo(new BigDecimal(TextFormat.getTextFormat(casilla_importe))) < 0)) {
                    casilla_importe.setText(TextFormat.getTextFormat((TextField) actual.getControlCasilla()));
                }
            }
        } catch (Exception e) {
            LOGGER.error(Util.getStackTraceFromException(e));
        }
    }

    /**
     * The controller is resolved once and cached. limpiarStaticos resets it so the next call looks
     * it up again.
     */
    public static ControladorFormulario getControladorFormulario() {
        if (controladorFormulario == null) {
            controladorFormulario = (ControladorFormulario) AppScreen.getInterfaz(RutasVistas.RUTA_VENTANA_FORMULARIO).getController();
        }
        return controladorFormulario;
    }

    public static String getTasa(final Object control_resultado, final String expresion) {
        final AtomicReference<String> tasa = new AtomicReference<>();

        if (expresion != null && expresion.contains("T")) {
            try {

                String triAs;

                // A control takes its tribute code from its box definition. Any other object is
                // taken as the tribute code itself.
                if (control_resultado instanceof Control) {
                    String cas = Util.validar_nombreCasilla(((Control) control_resultado).getId());
                    triAs = getCasillaGenerica("C" + cas).getwS_DefinicionCasilla().getCodTriAso();
                } else {
                    triAs = control_resultado.toString();
                }

                if (getControladorFormulario().getListTasasTributos() != null) {

                    // The tribute code is matched case-insensitively. If several keys match, the
                    // one visited last wins. compareAndSet with the current value as expected acts
                    // as a plain set.
                    getControladorFormulario().getListTasasTributos().entrySet().stream()
                            .filter(tri -> (tri.getKey() != null && tri.getKey().compareToIgnoreCase(triAs) == 0))
                            .forEach(tri -> tasa.compareAndSet(tasa.get(), tri.getValue() + ""));
                }
                // Stored rates are percentages: 18 becomes "18.0" and then "0.18". When nothing
                // matched, parsing fails, the error is logged, and the default below applies.
                tasa.compareAndSet(tasa.get(), (Double.parseDouble(tasa.get()) / 100d) + "");
            } catch (Exception e) {
                LOGGER.error(Util.getStackTraceFromException(e));
            }
        }
        if (!Util.esTextoNoVacio(tasa.get())) {
            tasa.compareAndSet(tasa.get(), VariablesEstaticas.TASA_BASE_100.getValor());

        }
        return tasa.get();
    }
}
