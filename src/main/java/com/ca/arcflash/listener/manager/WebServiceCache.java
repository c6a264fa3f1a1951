/*
 * Puts a listener's remote web service behind a dynamic proxy that creates the concrete client
 * lazily and keeps it for a short time. createWebServiceProxy builds a proxy for the interface
 * that getEdgeClass picks from the listener type. Each call on the proxy either goes to
 * EdgeCloudRequestManager for passive cloud listeners, or gets the client through getService,
 * checks the listener's UUID and then forwards the reflected call. If the client cannot be created
 * or fails validation, the call returns -2 instead of throwing. cachedService and lastTime are
 * shared state guarded by the instance lock, and clear resets them.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.rps.webservice.RPSWebServiceFactory;
import com.ca.arcflash.rps.webservice.endpoint.IRPSService4D2D;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;
import com.ca.arcflash.webservice.edge.Cloud.EdgeCloudRequestManager;
import com.ca.arcflash.webservice.toedge.IEdgeD2DJobService;
import com.ca.arcflash.webservice.toedge.WebServiceFactory;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.apache.log4j.Logger;

/**
 * The type parameter T is used by no member; the proxy's interface comes from getEdgeClass
 * instead.
 */
class WebServiceCache<T extends IFlashListener>
{
	private static Logger logger = Logger.getLogger(WebServiceCache.class);

	private FlashListenerInfo listenerInfo;
	private Class<IFlashListener> serviceEndpointInterface;
	/**
	 * Works as an idle window: a cached client is reused while calls come no more than 5000 ms
	 * apart, because each cache hit moves lastTime forward.
	 */
	private long cacheTimeMillis = 5000;
	private long lastTime;
	private IFlashListener cachedService;
	private String lastSyncErrorMessage;
	
	public WebServiceCache(FlashListenerInfo listenerInfo, Class<IFlashListener> serviceEndpointInterface)
	{
		this.listenerInfo = listenerInfo;
		this.serviceEndpointInterface = serviceEndpointInterface;
	}
	
	/**
	 * Makes the next getService call build a new client; getService also calls it when creation
	 * fails.
	 */
	public synchronized void clear()
	{
		lastTime = 0;
		cachedService = null;
	}
	
	private synchronized IFlashListener getService() throws Exception
	{
		if (cachedService != null)
		{
			long currentTime = System.currentTimeMillis();
			// Example: a client created at t=0 is reused at 3000 and again at 7000, since the hit
			// at 3000 moved lastTime; a call at 13000 is 6000 ms after the last hit, so it
			// rebuilds.
			if (currentTime - lastTime <= cacheTimeMillis)
			{
				lastTime = currentTime;
				return cachedService;
			}
		}
		
		try
		{
			cachedService = createWebService();
			lastTime = System.currentTimeMillis();
		}
		catch (Exception e)
		{
			// Drops the old client so it is never returned after a failed rebuild; the rethrown
			// exception becomes a -2 result in the proxy handler.
			clear();
			throw e;
		}
		
		return cachedService;
	}
	
	private IFlashListener createWebService() throws Exception
	{
		// Edge Service
		switch (listenerInfo.getType())
		{
			case CPM:
			case VCM:
			case HBBU:
				return WebServiceFactory.getEdgeService(listenerInfo.getWsdlURL(),
						IEdgeD2DJobService.class);
			case RPS:
				return RPSWebServiceFactory.getRPSService4D2D(listenerInfo.getWsdlURL(),
						IRPSService4D2D.class);
			// ASBU gets no client, so the cache never holds one and checkUserByUUID rejects it,
			// which makes every proxied call return -2.
			case ASBU:
				return null;
		}
		
		// Types not matched above fall back to the generic factory, which uses the configured
		// service and port QNames and the endpoint interface.
		return com.ca.arcflash.webservice.WebServiceFactory.createWebService(listenerInfo.getWsdlURL(),
				listenerInfo.getServiceQName(),
				listenerInfo.getPortQName(),
				serviceEndpointInterface);
	}
	
	private boolean isPassive()
	{
		return listenerInfo.isInCloud() &&
				listenerInfo.getType() == FlashListenerInfo.ListenerType.CPM &&
				!listenerInfo.isManagedByArcserveCloud();
	}

	public IFlashListener createWebServiceProxy()
	{
		Class<?> edgeClass = getEdgeClass();
		ClassLoader classLoader = edgeClass.getClassLoader();

		return (IFlashListener) Proxy.newProxyInstance(
				classLoader,
				new Class[] { edgeClass },
				new InvocationHandler()
				{
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						// For passive cloud listeners, methods that EdgeCloudRequestManager
						// accepts go straight to it, with no client creation and no UUID check.
						if (isPassive() && EdgeCloudRequestManager.checkMethod(method))
						{
							return EdgeCloudRequestManager.invoke(method, args);
						}
						
						IFlashListener listener = null;
						try
						{
							listener = getService();
						}
						catch (Exception e)
						{
							logger.debug("Listener is null, return");
							return -2;
						}
						
						// Every forwarded call first makes a remote UUID check, so each proxied
						// method costs two round trips.
						boolean validate = checkUserByUUID(listener);
						if (!validate)
						{
							return -2;
						}
						
						return method.invoke(listener, args);
					}
				});
	}
	
	/**
	 * Must return the same interface that createWebService builds for each type, so that the
	 * cached client implements the proxied method passed to method.invoke.
	 */
	private Class<?> getEdgeClass()
	{
		// Edge Service
		switch (listenerInfo.getType())
		{
			case CPM:
			case VCM:
			case HBBU:
				return IEdgeD2DJobService.class;
			case RPS:
				return IRPSService4D2D.class;
			case ASBU:
				return serviceEndpointInterface;
		}
		
		return serviceEndpointInterface;
	}

	private boolean checkUserByUUID(IFlashListener listener)
	{
		boolean validate = true;

		if (listener != null)
		{
			try
			{
				int result = listener.checkUserByUUID(listenerInfo.getUuid());
				if (result != 0)
				{
					validate = false;
					logSyncErrorMessage("checkUserByUUID failed, return code = "
							+ result +
							", listener = " + listenerInfo);
				}
			}
			catch (Exception e)
			{
				validate = false;
				
				String errorMessage = "getValidatedListener failed, listener = "
						+ listenerInfo
						+ ", exception = " + e.getClass().getName()
						+ ", error message = " + e.getMessage();
				
				logger.error(errorMessage, e);
				logSyncErrorMessage(errorMessage);
			}
		}
		else
		{
			validate = false;
		}
		
		return validate;
	}
	
	private void logSyncErrorMessage(String syncErrorMessage)
	{
		// The first message is compared against a null lastSyncErrorMessage, which is false, so it
		// logs at error; later repeats of the same text, ignoring case, drop to debug.
		if (syncErrorMessage.equalsIgnoreCase(lastSyncErrorMessage))
		{
			logger.debug(getConcreteClassPrefix() + syncErrorMessage);
		}
		else
		{
			logger.error(getConcreteClassPrefix() + syncErrorMessage);
		}
		lastSyncErrorMessage = syncErrorMessage;
	}
	
	private String getConcreteClassPrefix()
	{
		return getClass().getSimpleName() + ": ";
	}

}
