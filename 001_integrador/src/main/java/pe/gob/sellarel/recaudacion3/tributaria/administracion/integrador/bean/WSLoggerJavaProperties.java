/*
 * Its twelve fields match one to one, in the same order, the twelve property names in
 * PropiedadesJava: javaVersion holds java.version and so on up to userName for user.name. Every
 * field has a setter and none has a getter, and setters accept null.
 */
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
	/**
	 * Corresponds to the user.country.format property name in PropiedadesJava.
	 */
	private String userCountryFormat;
	private String osArch;
	private String osName;
	private String osVersion;
	/**
	 * userDir, userHome and userName hold local paths and the account name exactly as given to
	 * their setters.
	 */
	private String userDir;
	private String userHome;
	private String userName;

	public void setJavaVersion(String javaVersion) {
		this.javaVersion = javaVersion;
	}

	public void setJavaVmName(String javaVmName) {
		this.javaVmName = javaVmName;
	}

	public void setJavaVendor(String javaVendor) {
		this.javaVendor = javaVendor;
	}

	public void setJavaRuntimeVersion(String javaRuntimeVersion) {
		this.javaRuntimeVersion = javaRuntimeVersion;
	}

	public void setUserLanguage(String userLanguage) {
		this.userLanguage = userLanguage;
	}

	public void setUserCountryFormat(String userCountryFormat) {
		this.userCountryFormat = userCountryFormat;
	}

	public void setOsArch(String osArch) {
		this.osArch = osArch;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setUserDir(String userDir) {
		this.userDir = userDir;
	}

	public void setUserHome(String userHome) {
		this.userHome = userHome;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
