/*
 * Carries a batch of status changes in one call; DatastoreStatusSynchronizer fills it from a list
 * copy of its executing map, so each datastore UUID appears at most once.
 */
package com.ca.arcflash.listener.service.event;

import java.util.List;

public class DatastoreStatusChangeEvent extends FlashEvent {

	private List<DatastoreStatusChangeEventArg> eventArgs;

	public DatastoreStatusChangeEvent() {
	}

	public DatastoreStatusChangeEvent(Source source, String serverUuid, List<DatastoreStatusChangeEventArg> eventArgs) {
		super(source, serverUuid);
		this.eventArgs = eventArgs;
	}

	public List<DatastoreStatusChangeEventArg> getEventArgs() {
		return eventArgs;
	}

	public void setEventArgs(List<DatastoreStatusChangeEventArg> eventArgs) {
		this.eventArgs = eventArgs;
	}
}
