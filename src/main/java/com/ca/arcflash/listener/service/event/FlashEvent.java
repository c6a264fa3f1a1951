/*
 * Holds the source kind, server UUID and event type shared by every report; each subclass adds an
 * argument or argument list and chains to the two-argument constructor.
 */
package com.ca.arcflash.listener.service.event;

import com.ca.arcflash.webservice.data.listener.EventType;

/**
 * Names the server that reports, and is the base of every event sent to a listener.
 */
public class FlashEvent {

	public enum Source {
		D2D, RPS
	}

	private Source source;
	private String serverUuid;
	/**
	 * Neither constructor sets it; tests set it afterwards and expect a ConversionJob listener to
	 * get only job monitors reported with this set to ConversionJob.
	 */
	private EventType flashEventType;

	public FlashEvent() {
	}

	public FlashEvent(Source source, String serverUuid) {
		this.source = source;
		this.serverUuid = serverUuid;
	}

	public Source getSource() {
		return source;
	}

	public void setSource(Source source) {
		this.source = source;
	}

	public String getServerUuid() {
		return serverUuid;
	}

	public void setServerUuid(String serverUuid) {
		this.serverUuid = serverUuid;
	}

	public EventType getFlashEventType() {
		return flashEventType;
	}

	public void setFlashEventType(EventType flashEventType) {
		this.flashEventType = flashEventType;
	}
}
