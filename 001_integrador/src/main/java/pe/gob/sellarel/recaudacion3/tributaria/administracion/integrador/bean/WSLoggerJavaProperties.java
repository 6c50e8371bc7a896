package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Propiedades de Java y del sistema del cliente.
 */
public class WSLoggerJavaProperties {
	private String javaVersion;
	private String javaVmName;
	private String javaVendor;
	private String javaRuntimeVersion;
	private String userLanguage;
	private String userCountryFormat;
	private String osArch;
	private String osName;
	private String osVersion;
	private String userDir;
	private String userHome;
	private String userName;

	public String getJavaVersion() {
		return javaVersion;
	}

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public String getJavaVmName() {
		return javaVmName;
	}

	public void setJavaVmName(String javaVmName) {
		this.javaVmName = javaVmName;
	}

	public String getJavaVendor() {
		return javaVendor;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public String getJavaRuntimeVersion() {
		return javaRuntimeVersion;
	}

	public void setJavaRuntimeVersion(String javaRuntimeVersion) {
		this.javaRuntimeVersion = javaRuntimeVersion;
	}

	public String getUserLanguage() {
		return userLanguage;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}

	public String getUserCountryFormat() {
		return userCountryFormat;
	}

	public void setUserCountryFormat(String userCountryFormat) {
		this.userCountryFormat = userCountryFormat;
	}

	public String getOsArch() {
		return osArch;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getUserDir() {
		return userDir;
	}

	public void setUserDir(String userDir) {
		this.userDir = userDir;
	}

	public String getUserHome() {
		return userHome;
	}

	public void setUserHome(String userHome) {
		this.userHome = userHome;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
