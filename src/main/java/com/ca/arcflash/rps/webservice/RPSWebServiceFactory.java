/*
 * Builds a client proxy for a listener's RPS service from its WSDL URL, with service and port
 * names fixed in one namespace; the generic factory does the lookup.
 */
package com.ca.arcflash.rps.webservice;

import com.ca.arcflash.webservice.WebServiceFactory;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;

public class RPSWebServiceFactory {

	private static final String NAMESPACE = "http://endpoint.webservice.rps.arcflash.ca.com/";
	public static final QName SERVICE_QNAME = new QName(NAMESPACE, "RPSService4D2D");
	public static final QName PORT_QNAME = new QName(NAMESPACE, "RPSService4D2DPort");

	public static <T> T getRPSService4D2D(String wsdlURL, Class<T> sei) throws MalformedURLException {
		return WebServiceFactory.createWebService(wsdlURL, SERVICE_QNAME, PORT_QNAME, sei);
	}
}
