/*
 * Wraps one DataSyncEventArg with its DataSyncEventType; unlike its sibling events it has only the
 * no-argument constructor, so source and server come through setters.
 */
package com.ca.arcflash.listener.service.event;

public class DataSyncEvent extends FlashEvent {

	private DataSyncEventArg eventArg;
	private DataSyncEventType eventType;

	public DataSyncEventArg getEventArg() {
		return eventArg;
	}

	public void setEventArg(DataSyncEventArg eventArg) {
		this.eventArg = eventArg;
	}

	public DataSyncEventType getEventType() {
		return eventType;
	}

	public void setEventType(DataSyncEventType eventType) {
		this.eventType = eventType;
	}
}
