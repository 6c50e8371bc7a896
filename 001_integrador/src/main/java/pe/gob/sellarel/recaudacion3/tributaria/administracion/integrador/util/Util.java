package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.UniformInterfaceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.scene.control.TextField;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSValidacionPresentacion422;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.FuncionesGenerales;

/**
 * Funciones de uso general: rutas de datos del sistema, cifrado de lo guardado, textos numericos,
 * fechas y colecciones.
 */
public final class Util {

    private static final Logger LOGGER = Logger.getLogger(Util.class);

    /**
     * Propiedad del sistema que cambia la carpeta de datos (bases, formularios y versiones).
     */
    public static final String PROPIEDAD_CARPETA_DATOS = "integrador.datos";

    /**
     * Carpeta de datos por defecto, dentro de la carpeta del usuario.
     */
    private static final String CARPETA_DATOS = ".integrador-desktop";

    private static final String CIFRADO = "AES/CBC/PKCS5Padding";
    private static final int LONGITUD_IV = 16;
    /**
     * Frase de la que se deriva la clave AES de los datos guardados.
     */
    private static final String FRASE_CLAVE = "integrador-desktop:datos-locales:v1";

    private static final Pattern CASILLA_EXPRESION = Pattern.compile("C(\\d+)");

    private static final SecureRandom ALEATORIO = new SecureRandom();

    private Util() {
    }

    // RUTAS

    /**
     * Carpeta que contiene el jar en ejecucion, o la carpeta de trabajo cuando se ejecuta desde
     * las clases compiladas.
     */
    public static Path getRutaPadre() {
        try {
            Path origen = Paths.get(Util.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            if (Files.isRegularFile(origen)) {
                return origen.getParent();
            }
        } catch (URISyntaxException | RuntimeException e) {
            LOGGER.warn("No se pudo ubicar el jar en ejecucion: " + e.getMessage());
        }
        return Paths.get(System.getProperty("user.dir"));
    }

    /**
     * Archivo de la base publica.
     */
    public static String getRutaBD_Publica() {
        return getCarpeta("bd").resolve("integrador.sqlite").toString();
    }

    /**
     * Archivo de la base del contribuyente.
     */
    public static String getRutaBD_Usuario(String ruc) {
        return getCarpeta("bd").resolve("usuario_" + ruc + ".sqlite").toString();
    }

    /**
     * Carpeta de los formularios instalados.
     */
    public static String getRutaFormularios() {
        return getCarpeta("formularios").toString();
    }

    /**
     * Carpeta de las versiones descargadas del sistema.
     */
    public static String getRutaVersionesSistema() {
        return getCarpeta("versiones").toString();
    }

    /**
     * Une las partes con el separador de carpetas.
     */
    public static String generadorRutas(String inicio, String... partes) {
        return Paths.get(inicio, partes).toString();
    }

    /**
     * Subcarpeta de la carpeta de datos, que se crea si falta.
     */
    private static Path getCarpeta(String nombre) {
        Path carpeta = Paths.get(System.getProperty(PROPIEDAD_CARPETA_DATOS, System.getProperty("user.home") + File.separator + CARPETA_DATOS), nombre);
        try {
            Files.createDirectories(carpeta);
        } catch (IOException e) {
            LOGGER.error("No se pudo crear la carpeta " + carpeta + ": " + e.getMessage());
        }
        return carpeta;
    }

    // ARCHIVOS

    /**
     * Escribe el contenido del flujo en el archivo (lo reemplaza si existe) y cierra el flujo.
     */
    public static void escribirFichero(InputStream entrada, String ruta) throws IOException {
        try (InputStream flujo = entrada) {
            Files.copy(flujo, Paths.get(ruta), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Extension del archivo sin el punto; vacia si no tiene.
     */
    public static String getExtensionArchivo(File archivo) {
        String nombre = archivo.getName();
        int punto = nombre.lastIndexOf('.');
        return punto < 0 ? "" : nombre.substring(punto + 1);
    }

    public static boolean isMac() {
        return System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
    }

    // SEGURIDAD

    /**
     * SHA-256 del texto en UTF-8, en hexadecimal en minusculas.
     */
    public static String getHash(String texto) {
        try {
            byte[] resumen = MessageDigest.getInstance("SHA-256").digest(texto.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexadecimal = new StringBuilder();
            for (byte b : resumen) {
                hexadecimal.append(String.format("%02x", b));
            }
            return hexadecimal.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Cifra el texto con AES (vector inicial aleatorio delante del cifrado) y lo devuelve en
     * Base64. Con FuncionesGenerales.ENCRIPTAR_SISTEMA apagado devuelve el texto tal cual.
     */
    public static String Encriptar(String texto) {
        if (texto == null || !FuncionesGenerales.ENCRIPTAR_SISTEMA) {
            return texto;
        }
        try {
            byte[] iv = new byte[LONGITUD_IV];
            ALEATORIO.nextBytes(iv);
            Cipher cifrador = Cipher.getInstance(CIFRADO);
            cifrador.init(Cipher.ENCRYPT_MODE, getClave(), new IvParameterSpec(iv));
            byte[] cifrado = cifrador.doFinal(texto.getBytes(StandardCharsets.UTF_8));
            byte[] salida = Arrays.copyOf(iv, LONGITUD_IV + cifrado.length);
            System.arraycopy(cifrado, 0, salida, LONGITUD_IV, cifrado.length);
            return Base64.getEncoder().encodeToString(salida);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("No se pudo cifrar", e);
        }
    }

    /**
     * Inverso de Encriptar. Con FuncionesGenerales.ENCRIPTAR_SISTEMA apagado devuelve el texto tal
     * cual.
     */
    public static String Desencriptar(String texto) {
        if (texto == null || !FuncionesGenerales.ENCRIPTAR_SISTEMA) {
            return texto;
        }
        try {
            byte[] entrada = Base64.getDecoder().decode(texto);
            Cipher cifrador = Cipher.getInstance(CIFRADO);
            cifrador.init(Cipher.DECRYPT_MODE, getClave(), new IvParameterSpec(entrada, 0, LONGITUD_IV));
            return new String(cifrador.doFinal(entrada, LONGITUD_IV, entrada.length - LONGITUD_IV), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new IllegalStateException("No se pudo descifrar", e);
        }
    }

    private static SecretKeySpec getClave() throws NoSuchAlgorithmException {
        byte[] resumen = MessageDigest.getInstance("SHA-256").digest(FRASE_CLAVE.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(resumen, 0, 16, "AES");
    }

    // ERRORES

    /**
     * Traza completa de la excepcion como texto.
     */
    public static String getStackTraceFromException(Throwable excepcion) {
        StringWriter traza = new StringWriter();
        excepcion.printStackTrace(new PrintWriter(traza));
        return traza.toString();
    }

    /**
     * Errores de validacion (respuesta 422) de la presentacion o del pago: los toma del cuerpo de
     * la respuesta de la excepcion o, si no, del JSON recibido. Null si no hay errores que mostrar.
     */
    public static Object retornarErrorPago(Exception excepcion, String json) {
        try {
            String cuerpo = json;
            if (excepcion instanceof UniformInterfaceException) {
                ClientResponse respuesta = ((UniformInterfaceException) excepcion).getResponse();
                if (respuesta != null && respuesta.getStatus() == 422) {
                    cuerpo = respuesta.getEntity(String.class);
                }
            }
            if (!esTextoNoVacio(cuerpo)) {
                return null;
            }
            WSValidacionPresentacion422 errores = Constantes.MANEJADOR_JSON.fromJson(cuerpo, WSValidacionPresentacion422.class);
            if (errores == null || !collectionNoVacio(errores.getErrors())) {
                return null;
            }
            return errores;
        } catch (Exception e) {
            LOGGER.error(getStackTraceFromException(e));
            return null;
        }
    }

    // FECHAS

    /**
     * Fecha y hora actual para nombres de archivo: yyyyMMddHHmmss.
     */
    public static String fechaHora() {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
    }

    /**
     * La fecha movida la cantidad de meses dada (negativa hacia atras).
     */
    public static Date agregarQuitarMeses(Date fecha, int meses) {
        Calendar calendario = Calendar.getInstance();
        calendario.setTime(fecha);
        calendario.add(Calendar.MONTH, meses);
        return calendario.getTime();
    }

    public static LocalDate convertirDateToLocalDate(Date fecha) {
        if (fecha == null) {
            return null;
        }
        return fecha.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static Date convertirLocalDateToDate(LocalDate fecha) {
        if (fecha == null) {
            return null;
        }
        return Date.from(fecha.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    // TEXTOS Y NUMEROS

    public static boolean esTextoNoVacio(String texto) {
        return texto != null && !texto.trim().isEmpty();
    }

    /**
     * Verdadero si el texto es un numero decimal (punto como separador, sin separador de miles).
     */
    public static boolean esNumero(String texto) {
        if (!esTextoNoVacio(texto)) {
            return false;
        }
        try {
            new BigDecimal(texto.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean esNumeroEntero(String texto) {
        if (!esTextoNoVacio(texto)) {
            return false;
        }
        try {
            Long.parseLong(texto.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean esDouble(String texto) {
        if (!esTextoNoVacio(texto)) {
            return false;
        }
        try {
            Double.parseDouble(texto.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean esNumeroMayor0(String texto) {
        return esNumero(texto) && new BigDecimal(texto.trim()).signum() > 0;
    }

    /**
     * Numero del texto; cero si esta vacio.
     */
    public static BigDecimal toBigdecimal(String texto) {
        return esTextoNoVacio(texto) ? new BigDecimal(texto.trim()) : BigDecimal.ZERO;
    }

    /**
     * Entero mas cercano (la mitad sube); cero si el texto esta vacio.
     */
    public static Long redondearDecimalAentero(String texto) {
        return redondearDecimalAentero(toBigdecimal(texto));
    }

    public static Long redondearDecimalAentero(BigDecimal valor) {
        if (valor == null) {
            return 0L;
        }
        return valor.setScale(0, RoundingMode.HALF_UP).longValueExact();
    }

    /**
     * El numero con la cantidad de decimales dada (la mitad sube). Vacio si no hay valor; un texto
     * que no es numero vuelve igual.
     */
    public static String formatearDecimales(String texto, int decimales) {
        if (!esTextoNoVacio(texto)) {
            return "";
        }
        if (!esNumero(texto)) {
            return texto;
        }
        return formatearDecimales(new BigDecimal(texto.trim()), decimales);
    }

    public static String formatearDecimales(BigDecimal valor, int decimales) {
        if (valor == null) {
            return "";
        }
        return valor.setScale(decimales, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * Agrega comas de miles a la parte entera y deja la parte decimal como viene: "1234.5" da
     * "1,234.5". Vacio si no hay valor; un texto que no es numero vuelve igual.
     */
    public static String formatearMiles(String texto) {
        if (!esTextoNoVacio(texto)) {
            return "";
        }
        if (!esNumero(texto)) {
            return texto;
        }
        String numero = new BigDecimal(texto.trim()).toPlainString();
        int punto = numero.indexOf('.');
        String entero = punto < 0 ? numero : numero.substring(0, punto);
        String decimal = punto < 0 ? "" : numero.substring(punto);
        return agruparMiles(entero) + decimal;
    }

    /**
     * Redondea al entero (la mitad sube) y agrega comas de miles: "1234.5" da "1,235". Vacio si no
     * hay valor; un texto que no es numero vuelve igual.
     */
    public static String formatearMilesEntero(String texto) {
        if (!esTextoNoVacio(texto)) {
            return "";
        }
        if (!esNumero(texto)) {
            return texto;
        }
        return formatearMilesEntero(new BigDecimal(texto.trim()));
    }

    public static String formatearMilesEntero(BigDecimal valor) {
        if (valor == null) {
            return "";
        }
        return agruparMiles(valor.setScale(0, RoundingMode.HALF_UP).toPlainString());
    }

    private static String agruparMiles(String entero) {
        String signo = entero.startsWith("-") ? "-" : "";
        String digitos = signo.isEmpty() ? entero : entero.substring(1);
        StringBuilder agrupado = new StringBuilder();
        for (int i = 0; i < digitos.length(); i++) {
            if (i > 0 && (digitos.length() - i) % 3 == 0) {
                agrupado.append(',');
            }
            agrupado.append(digitos.charAt(i));
        }
        return signo + agrupado;
    }

    /**
     * Parte del texto entre las posiciones dadas, acotadas al largo del texto; vacio si no hay
     * texto.
     */
    public static String subString(String texto, int inicio, int fin) {
        if (texto == null) {
            return "";
        }
        int hasta = Math.min(fin, texto.length());
        int desde = Math.min(inicio, hasta);
        return texto.substring(desde, hasta);
    }

    /**
     * Verdadero si la parte del argumento entre las posiciones dadas es el valor buscado (sin
     * espacios ni mayusculas de por medio).
     */
    public static boolean filtrarArgumento(String argumento, String valor, int inicio, int fin) {
        if (argumento == null || valor == null) {
            return false;
        }
        return subString(argumento, inicio, fin).trim().equalsIgnoreCase(valor.trim());
    }

    /**
     * Numero de casilla del id de un control: "txt_casilla_187" da "187" y
     * "txt_casilla_861_030301C" da "861". Un id sin "casilla_" vuelve igual.
     */
    public static String validar_nombreCasilla(String id) {
        if (id == null) {
            return null;
        }
        int inicio = id.indexOf("casilla_");
        if (inicio < 0) {
            return id;
        }
        String resto = id.substring(inicio + "casilla_".length());
        int fin = resto.indexOf('_');
        return fin < 0 ? resto : resto.substring(0, fin);
    }

    /**
     * Numero de la primera casilla nombrada en una expresion: "C101*0.18" da "101"; vacio si no
     * nombra ninguna.
     */
    public static String getCasillaDeUnaExpresion(String expresion) {
        if (expresion == null) {
            return "";
        }
        Matcher casilla = CASILLA_EXPRESION.matcher(expresion);
        return casilla.find() ? casilla.group(1) : "";
    }

    // COLECCIONES

    public static boolean collectionNoNull(Collection<?> coleccion) {
        return coleccion != null;
    }

    public static boolean collectionNoVacio(Collection<?> coleccion) {
        return coleccion != null && !coleccion.isEmpty();
    }

    public static boolean collectionNoVacio(Map<?, ?> mapa) {
        return mapa != null && !mapa.isEmpty();
    }

    /**
     * Copia de la lista con una copia de cada elemento, hecha a traves de JSON.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> clonarLista(List<T> lista) {
        List<T> copia = new ArrayList<>();
        if (lista != null) {
            for (T elemento : lista) {
                copia.add(elemento == null ? null
                        : (T) Constantes.MANEJADOR_JSON.fromJson(Constantes.MANEJADOR_JSON.toJson(elemento), elemento.getClass()));
            }
        }
        return copia;
    }

    // CONTROLES

    /**
     * Limita la cantidad de caracteres del campo.
     */
    public static void addTextLimiter(TextField campo, int maximo) {
        campo.textProperty().addListener((observable, anterior, nuevo) -> {
            if (nuevo != null && nuevo.length() > maximo) {
                campo.setText(nuevo.substring(0, maximo));
            }
        });
    }

    /**
     * El campo queda en mayusculas, sin espacios y con a lo mas la cantidad de caracteres dada.
     */
    public static void noEspacioMayusculas(TextField campo, int maximo) {
        campo.textProperty().addListener((observable, anterior, nuevo) -> {
            if (nuevo != null) {
                String limpio = nuevo.replaceAll("\\s", "").toUpperCase(Locale.ROOT);
                if (limpio.length() > maximo) {
                    limpio = limpio.substring(0, maximo);
                }
                if (!limpio.equals(nuevo)) {
                    campo.setText(limpio);
                }
            }
        });
    }

    /**
     * El campo solo acepta digitos.
     */
    public static void solonumeros(TextField campo) {
        campo.textProperty().addListener((observable, anterior, nuevo) -> {
            if (nuevo != null && !nuevo.matches("\\d*")) {
                campo.setText(nuevo.replaceAll("\\D", ""));
            }
        });
    }
}
