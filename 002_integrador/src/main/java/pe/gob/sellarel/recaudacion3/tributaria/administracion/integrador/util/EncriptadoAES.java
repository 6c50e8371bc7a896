package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * Cifrado AES (CBC, PKCS5) del archivo de exportacion del formulario. La clave y el vector se
 * derivan del RUC y del id del formulario, de modo que solo ese contribuyente y ese formulario
 * los reproducen.
 */
public final class EncriptadoAES {

    private static final Logger LOGGER = Logger.getLogger(EncriptadoAES.class);

    private static final String ALGORITMO = "AES/CBC/PKCS5Padding";

    private EncriptadoAES() {
    }

    /**
     * Devuelve {clave, vector} en Base64: la clave es el SHA-256 de "RUC|idFormulario" (AES-256) y
     * el vector, los primeros 16 bytes del SHA-256 de "idFormulario|RUC".
     */
    public static String[] getKey(String ruc, String idFormulario) throws GeneralSecurityException {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] clave = sha.digest((ruc + "|" + idFormulario).getBytes(StandardCharsets.UTF_8));
        byte[] vector = Arrays.copyOf(sha.digest((idFormulario + "|" + ruc).getBytes(StandardCharsets.UTF_8)), 16);
        return new String[] { Base64.getEncoder().encodeToString(clave), Base64.getEncoder().encodeToString(vector) };
    }

    /**
     * Cifra el texto (UTF-8) con la clave y el vector de getKey y devuelve el resultado en Base64.
     */
    public static String encriptar(String clave, String vector, String texto) throws GeneralSecurityException {
        Cipher cifrador = Cipher.getInstance(ALGORITMO);
        cifrador.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(clave), "AES"),
                new IvParameterSpec(Base64.getDecoder().decode(vector)));
        String cifrado = Base64.getEncoder().encodeToString(cifrador.doFinal(texto.getBytes(StandardCharsets.UTF_8)));
        LOGGER.debug("CONTENIDO CIFRADO: " + cifrado.length() + " caracteres");
        return cifrado;
    }
}
