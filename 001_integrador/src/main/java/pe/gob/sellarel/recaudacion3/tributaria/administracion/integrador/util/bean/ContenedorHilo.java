/*
 * Pairs a Funciones implementation with the Thread that runs it. The constructor builds the thread
 * but does not start it; a caller starts it through getHiloContenedor(). finalizarHilo asks the
 * implementation to finish and then stops the thread, logging any exception instead of throwing
 * it.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean;

import java.io.Serializable;

import javafx.concurrent.Task;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.Util;

public class ContenedorHilo implements Funciones, Serializable {

	private static final long serialVersionUID = 1L;
	private Thread hiloContenedor;
	private Funciones implementador;
	private static final Logger LOGGER = Logger.getLogger(ContenedorHilo.class);
	
	public ContenedorHilo(Funciones implementador)
	{
		this.implementador = implementador;
		// Requires implementador to be a javafx.concurrent.Task, otherwise the cast throws
		// ClassCastException here. setImplementador later does not rebuild this thread.
		this.hiloContenedor = new Thread((Task<?>)this.implementador);				
	}

	@Override
	public void finalizarHilo() {
		// The implementation is notified before the thread is stopped, so its own shutdown logic
		// runs first.
		try{
		this.implementador.finalizarHilo();
		hiloContenedor.stop();
		}
		catch(Exception e)
		{
			LOGGER.error(Util.getStackTraceFromException(e));
		}
		
	}

	public Thread getHiloContenedor() {
		return hiloContenedor;
	}

	public void setHiloContenedor(Thread hiloContenedor) {
		this.hiloContenedor = hiloContenedor;
	}

	public Funciones getImplementador() {
		return implementador;
	}

	public void setImplementador(Funciones implementador) {
		this.implementador = implementador;
	}
	
	
	

}
