/*
 * Carries one ActivityLogArg, whose logs may hold many lines, plus the reporting source and server
 * from FlashEvent; it is received through handleActivityLogEvent.
 */
package com.ca.arcflash.listener.service.event;

public class ActivityLogEvent extends FlashEvent {

	private ActivityLogArg eventArg;

	public ActivityLogEvent() {
	}

	public ActivityLogEvent(Source source, String serverUuid, ActivityLogArg eventArg) {
		super(source, serverUuid);
		this.eventArg = eventArg;
	}

	public ActivityLogArg getEventArg() {
		return eventArg;
	}

	public void setEventArg(ActivityLogArg eventArg) {
		this.eventArg = eventArg;
	}
}
