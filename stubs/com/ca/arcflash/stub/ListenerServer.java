/*
 * Stand-in for the listener web services of the servers that ListenerManager reports to: the
 * console (IEdgeD2DJobService), the recovery point server (IRPSService4D2D) and a third-party
 * service (IFlashListener). It records and prints each event it gets and answers 0.
 */
package com.ca.arcflash.stub;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.ActivityLogEvent;
import com.ca.arcflash.listener.service.event.DataSyncEvent;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEvent;
import com.ca.arcflash.listener.service.event.JobEvent;
import com.ca.arcflash.listener.service.event.JobHistoryEvent;
import com.ca.arcflash.listener.service.event.SessionReportEvent;
import com.ca.arcflash.rps.webservice.RPSWebServiceFactory;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.webservice.toedge.IEdgeD2DJobService;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.ws.Endpoint;

public class ListenerServer {

	public static final String EDGE = "edge";
	public static final String RPS = "rps";
	public static final String THIRD_PARTY = "thirdparty";
	public static final QName THIRD_PARTY_SERVICE_QNAME = new QName("urn:thirdparty", "ThirdPartyListenerService");
	public static final QName THIRD_PARTY_PORT_QNAME = new QName("urn:thirdparty", "ThirdPartyListenerPort");

	/** One handle call: the endpoint it reached, the method and the event. */
	public static class Request {
		public final String endpoint;
		public final String method;
		public final Object event;

		Request(String endpoint, String method, Object event) {
			this.endpoint = endpoint;
			this.method = method;
			this.event = event;
		}

		@Override
		public String toString() {
			try {
				StringWriter xml = new StringWriter();
				Marshaller marshaller = JAXBContext.newInstance(event.getClass()).createMarshaller();
				marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
				marshaller.marshal(new JAXBElement<Object>(new QName("event"), Object.class, event), xml);
				return endpoint + " " + method + " " + xml;
			} catch (JAXBException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@WebService(endpointInterface = "com.ca.arcflash.listener.service.IFlashListener")
	public static class Listener implements IFlashListener {
		private ListenerServer server;
		private String name;

		private int handle(String method, Object event) {
			Request request = new Request(name, method, event);
			server.requests.add(request);
			System.out.println("received " + request);
			return 0;
		}

		public int checkUserByUUID(String uuid) {
			return server.uuid.equals(uuid) ? 0 : 1;
		}

		public int handleJobEvent(JobEvent event) {
			return handle("handleJobEvent", event);
		}

		public int handleActivityLogEvent(ActivityLogEvent event) {
			return handle("handleActivityLogEvent", event);
		}

		public int handleJobHistoryEvent(JobHistoryEvent event) {
			return handle("handleJobHistoryEvent", event);
		}

		public int handleRPODataSyncEvent(SessionReportEvent event) {
			return handle("handleRPODataSyncEvent", event);
		}

		public int handleDataSyncEvent(DataSyncEvent event) {
			return handle("handleDataSyncEvent", event);
		}

		public int handleDatastoreStatusChangeEvent(DatastoreStatusChangeEvent event) {
			return handle("handleDatastoreStatusChangeEvent", event);
		}
	}

	@WebService(endpointInterface = "com.ca.arcflash.webservice.toedge.IEdgeD2DJobService")
	public static class EdgeListener extends Listener implements IEdgeD2DJobService {
	}

	@WebService(endpointInterface = "com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D")
	public static class RPSListener extends Listener implements IRPSService4D2D {
	}

	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	private final String address;
	private final String uuid;
	private final List<Endpoint> endpoints = new ArrayList<Endpoint>();

	/** Publishes the three endpoints on 127.0.0.1:port; checkUserByUUID accepts uuid alone. */
	public ListenerServer(int port, String uuid) {
		this.address = "http://127.0.0.1:" + port + "/";
		this.uuid = uuid;
		publish(EDGE, new EdgeListener(), WebServiceFactory.SERVICE_QNAME, WebServiceFactory.PORT_QNAME);
		publish(RPS, new RPSListener(), RPSWebServiceFactory.SERVICE_QNAME, RPSWebServiceFactory.PORT_QNAME);
		publish(THIRD_PARTY, new Listener(), THIRD_PARTY_SERVICE_QNAME, THIRD_PARTY_PORT_QNAME);
	}

	private void publish(String name, Listener listener, QName serviceQName, QName portQName) {
		listener.server = this;
		listener.name = name;
		Endpoint endpoint = Endpoint.create(listener);
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put(Endpoint.WSDL_SERVICE, serviceQName);
		properties.put(Endpoint.WSDL_PORT, portQName);
		endpoint.setProperties(properties);
		endpoint.publish(address + name);
		endpoints.add(endpoint);
	}

	public String getWsdlURL(String name) {
		return address + name + "?wsdl";
	}

	public void stop() {
		for (Endpoint endpoint : endpoints) {
			endpoint.stop();
		}
	}
}
