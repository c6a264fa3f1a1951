/*
 * Common fields of every report argument: the reporting server, whether the report concerns a VM,
 * and the listener type it targets.
 */
package com.ca.arcflash.listener.service.event;

import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

public class BaseEventArg {

	private String serverUuid;
	private boolean forVM;
	/**
	 * Tests set it for logs, job history and session reports, and leave it null for the other
	 * report kinds.
	 */
	private FlashListenerInfo.ListenerType listenerType;

	public String getServerUuid() {
		return serverUuid;
	}

	public void setServerUuid(String serverUuid) {
		this.serverUuid = serverUuid;
	}

	public boolean isForVM() {
		return forVM;
	}

	public void setForVM(boolean forVM) {
		this.forVM = forVM;
	}

	public FlashListenerInfo.ListenerType getListenerType() {
		return listenerType;
	}

	public void setListenerType(FlashListenerInfo.ListenerType listenerType) {
		this.listenerType = listenerType;
	}
}
