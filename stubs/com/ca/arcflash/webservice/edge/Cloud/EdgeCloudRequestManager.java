/*
 * Stand-in for the cloud console's request channel: it keeps each request in a list instead of
 * sending it to the cloud console.
 */
package com.ca.arcflash.webservice.edge.Cloud;

import com.ca.arcflash.listener.service.IFlashListener;

import java.lang.reflect.Method;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class EdgeCloudRequestManager {

	private static Logger logger = Logger.getLogger(EdgeCloudRequestManager.class);

	/** The requests handed here: the method's name and its event. */
	public static final List<Map.Entry<String, Object>> requests =
			Collections.synchronizedList(new ArrayList<Map.Entry<String, Object>>());

	public static boolean checkMethod(Method method) {
		return method.getDeclaringClass() == IFlashListener.class && method.getName().startsWith("handle");
	}

	public static Object invoke(Method method, Object[] args) {
		logger.info("cloud request " + method.getName());
		requests.add(new AbstractMap.SimpleImmutableEntry<String, Object>(method.getName(), args[0]));
		return 0;
	}
}
