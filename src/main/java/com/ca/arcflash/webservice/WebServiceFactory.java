package com.ca.arcflash.webservice;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

public class WebServiceFactory {

	/**
	 * A client port of the service that the WSDL describes.
	 */
	public static <T> T createWebService(String wsdlURL, QName serviceQName, QName portQName, Class<T> sei)
			throws MalformedURLException {
		return Service.create(new URL(wsdlURL), serviceQName).getPort(portQName, sei);
	}
}
