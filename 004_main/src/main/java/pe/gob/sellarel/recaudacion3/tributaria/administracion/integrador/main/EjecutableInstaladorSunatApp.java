/*
 * Installs the SetAutMiDe.app bundle found beside the running code into /Applications, marks its
 * contents executable and opens it, running each step as an external process in that order.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.main;

import java.io.File;

public class EjecutableInstaladorSunatApp {

	
	public static void main(String args[]) {

		try {

			String nombreArchivo = "SetAutMiDe.app";
			// The code source location is the jar or classes directory, and appending "/.." with
			// canonicalization yields its parent, e.g. /opt/x/app.jar becomes /opt/x.
			File ruta = new File(EjecutableInstaladorSunatApp.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath()+"/..");
			System.out.println(ruta.getCanonicalPath());
			// Ruta de donde copio el archivo .app
			String origen = ruta.getCanonicalPath()+"/"+nombreArchivo;
			// Ruta a donde quiero enviar el archivo
			String destino = "/Applications/";

			// comando
			String[] comando = new String[4];
			// The array form passes each argument whole, so paths containing spaces survive.
			comando[0] = "cp";
			comando[1] = "-R";
			comando[2] = origen;
			comando[3] = destino;

			String comandoEjecutar = "open /Applications/"+nombreArchivo+"/";

			String comandoPermisos = "chmod -R +x /Applications/"+nombreArchivo+"/";

			System.out.println("\n");
			for (String cad : comando) {
				System.out.print(cad + " ");
			}
			System.out.println("\n");

			System.out.println("\n comando: " + comandoEjecutar);

			// Esperar a que termine la copia antes de abrir la aplicacion
			int estadoCopia = Runtime.getRuntime().exec(comando).waitFor();
			// A failed copy stops the run before chmod and open.
			if (estadoCopia != 0) {
				throw new Exception("La copia termino con estado " + estadoCopia);
			}
			// Waiting ensures permissions are set before opening; its exit status is ignored.
			Runtime.getRuntime().exec(comandoPermisos).waitFor();
			// This string is split on whitespace and not waited for.
			Runtime.getRuntime().exec(comandoEjecutar);

			System.out.println(":: ejecutado correctamente");

		} catch (Exception e) {
			// Every failure is only printed, never rethrown.
			e.printStackTrace();
		}
	}

}
