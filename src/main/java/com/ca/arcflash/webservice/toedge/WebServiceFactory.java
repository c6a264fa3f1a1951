/*
 * Builds a client proxy for a listener's console job service from its WSDL URL, with fixed service
 * and port names; the generic factory shares this simple name, hence the fully qualified call.
 */
package com.ca.arcflash.webservice.toedge;

import java.net.MalformedURLException;

import javax.xml.namespace.QName;

public class WebServiceFactory {

	private static final String NAMESPACE = "http://toedge.webservice.arcflash.ca.com/";
	public static final QName SERVICE_QNAME = new QName(NAMESPACE, "EdgeD2DJobService");
	public static final QName PORT_QNAME = new QName(NAMESPACE, "EdgeD2DJobServicePort");

	public static <T> T getEdgeService(String wsdlURL, Class<T> sei) throws MalformedURLException {
		return com.ca.arcflash.webservice.WebServiceFactory.createWebService(wsdlURL, SERVICE_QNAME, PORT_QNAME, sei);
	}
}
