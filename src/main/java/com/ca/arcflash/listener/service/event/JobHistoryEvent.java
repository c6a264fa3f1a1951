/*
 * Carries one JobHistoryArg per handleJobHistoryEvent call, with the reporting source and server
 * from FlashEvent.
 */
package com.ca.arcflash.listener.service.event;

public class JobHistoryEvent extends FlashEvent {

	private JobHistoryArg eventArg;

	public JobHistoryEvent() {
	}

	public JobHistoryEvent(Source source, String serverUuid, JobHistoryArg eventArg) {
		super(source, serverUuid);
		this.eventArg = eventArg;
	}

	public JobHistoryArg getEventArg() {
		return eventArg;
	}

	public void setEventArg(JobHistoryArg eventArg) {
		this.eventArg = eventArg;
	}
}
