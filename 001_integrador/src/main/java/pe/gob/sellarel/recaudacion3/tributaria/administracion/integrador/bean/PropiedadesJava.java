package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean;

/**
 * Nombres de las propiedades del sistema que se envian en el log del cliente.
 */
public enum PropiedadesJava {
	JAVA_VERSION("java.version"),
	JAVA_VM_NAME("java.vm.name"),
	JAVA_VENDOR("java.vendor"),
	JAVA_RUNTIME_VERSION("java.runtime.version"),
	USER_LANGUAGE("user.language"),
	USER_COUNTRY_FORMAT("user.country.format"),
	OS_ARCH("os.arch"),
	OS_NAME("os.name"),
	OS_VERSION("os.version"),
	USER_DIR("user.dir"),
	USER_HOME("user.home"),
	USER_NAME("user.name");

	private final String valor;

	private PropiedadesJava(String valor) {
		this.valor = valor;
	}

	public String getValor() {
		return valor;
	}
}
