/*
 * Holds what one service call needs across its attempts: the URLServicio from a ClavesServicios
 * key, a name-keyed header map and a lazily created Jersey client.
 * ManejadorConsumoServicios.ejecutar takes a snapshot of the headers and the client for each
 * request; the header methods lock on the map so they may run from other threads meanwhile.
 */
package pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.ws.rest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.jersey.api.client.Client;

import org.apache.log4j.Logger;

import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.bean.WSHeader;
import pe.gob.sellarel.recaudacion3.tributaria.administracion.integrador.util.bean.URLServicio;

/**
 * Descripcion: Servicio a consumir (URLServicio) con las cabeceras que se le envian. Las cabeceras
 * se guardan por nombre: agregar una que ya existe reemplaza su valor.
 */
public class ConsumidorServicios implements Serializable {

	private static final Logger LOGGER = Logger.getLogger(ConsumidorServicios.class);

	private final URLServicio urlServicio;
	private final Map<String, WSHeader> cabeceras;
	/**
	 * Transient: after deserialization it is null and getCliente builds a fresh one; within one
	 * instance the same client serves every attempt.
	 */
	private transient Client cliente;

	public ConsumidorServicios(URLServicio urlServicio) {
		this.urlServicio = urlServicio;
		this.cabeceras = new LinkedHashMap<>();
	}

	public ConsumidorServicios(URLServicio urlServicio, WSHeader... headers) {
		this(urlServicio);
		addHeader(headers);
	}

	/**
	 * A null array, null entries and headers without a name are skipped; the LinkedHashMap keeps
	 * first-insertion order even when a later put replaces the value.
	 */
	public void addHeader(WSHeader... headers) {
		if (headers == null) {
			return;
		}
		synchronized (cabeceras) {
			for (WSHeader header : headers) {
				if (header != null && header.getNombre() != null) {
					cabeceras.put(header.getNombre(), header);
				}
			}
		}
	}

	public void limpiarCaberas() {
		synchronized (cabeceras) {
			cabeceras.clear();
		}
	}

	public URLServicio getUrlServicio() {
		return urlServicio;
	}

	public List<WSHeader> getCabeceras() {
		synchronized (cabeceras) {
			// Returns a copy, so the caller can iterate without holding the lock.
			return new ArrayList<>(cabeceras.values());
		}
	}

	/**
	 * Cliente Jersey con los tiempos de espera del servicio (milisegundos, 0 = sin limite).
	 */
	synchronized Client getCliente() {
		if (cliente == null) {
			cliente = Client.create();
			cliente.setConnectTimeout(urlServicio.getTiempoRespuesta());
			cliente.setReadTimeout(urlServicio.getTiempoRespuesta());
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("CLIENTE CREADO PARA " + urlServicio.getUrl());
			}
		}
		return cliente;
	}
}
