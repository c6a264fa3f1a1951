/*
 * One datastore's status; DatastoreStatusSynchronizer keys its maps by dataStoreUUID, so a newer
 * arg replaces an older one.
 */
package com.ca.arcflash.listener.service.event;

public class DatastoreStatusChangeEventArg extends BaseEventArg {

	private String dataStoreUUID;
	private int status;

	public String getDataStoreUUID() {
		return dataStoreUUID;
	}

	public void setDataStoreUUID(String dataStoreUUID) {
		this.dataStoreUUID = dataStoreUUID;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
