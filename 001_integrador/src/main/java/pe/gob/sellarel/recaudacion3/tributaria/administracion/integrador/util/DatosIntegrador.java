package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Datos del equipo y del entorno que se envian al presentar y pagar, y el sistema operativo con el
 * que se elige el archivo de una actualizacion.
 */
public enum DatosIntegrador {
    INSTANCIA;

    private static final Logger LOGGER = Logger.getLogger(DatosIntegrador.class);

    private final String versionSO = System.getProperty("os.name") + " " + System.getProperty("os.version");

    private String versionBrowser;

    private String direccionIP;

    private String macAddress;

    private Date fechaEnvio;

    /**
     * Lee los datos del equipo; la fecha de envio es la del momento de la llamada. El sistema
     * operativo se conoce sin llamar a este metodo.
     */
    public void loadData() {
        this.versionBrowser = "Java " + System.getProperty("java.version");
        this.direccionIP = "127.0.0.1";
        this.macAddress = "";
        try {
            InetAddress local = InetAddress.getLocalHost();
            this.direccionIP = local.getHostAddress();
            byte[] mac = null;
            NetworkInterface interfaz = NetworkInterface.getByInetAddress(local);
            if (interfaz != null) {
                mac = interfaz.getHardwareAddress();
            }
            // sin MAC en la interfaz de la direccion local, se toma la primera interfaz activa que la tenga
            if (mac == null) {
                for (NetworkInterface otra : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    if (otra.isUp() && !otra.isLoopback() && otra.getHardwareAddress() != null) {
                        mac = otra.getHardwareAddress();
                        break;
                    }
                }
            }
            if (mac != null) {
                StringBuilder texto = new StringBuilder();
                for (int i = 0; i < mac.length; i++) {
                    texto.append(String.format("%02X", mac[i])).append(i < mac.length - 1 ? "-" : "");
                }
                this.macAddress = texto.toString();
            }
        } catch (Exception e) {
            LOGGER.warn("NO SE PUDO OBTENER LA DIRECCION IP / MAC DEL EQUIPO: " + e.getMessage());
        }
        this.fechaEnvio = new Date();
    }

    public String getVersionSO() {
        return versionSO;
    }

    public String getVersionBrowser() {
        return versionBrowser;
    }

    public String getDireccionIP() {
        return direccionIP;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public Date getFechaEnvio() {
        return fechaEnvio;
    }
}
