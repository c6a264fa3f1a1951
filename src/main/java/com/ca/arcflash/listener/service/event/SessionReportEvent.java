/*
 * Carries a batch of session reports in one handleRPODataSyncEvent call; the test expects a batch
 * to hold only the newest report of each reporting server.
 */
package com.ca.arcflash.listener.service.event;

import java.util.List;

public class SessionReportEvent extends FlashEvent {

	private List<SessionReportArg> eventArgs;

	public SessionReportEvent() {
	}

	public SessionReportEvent(Source source, String serverUuid, List<SessionReportArg> eventArgs) {
		super(source, serverUuid);
		this.eventArgs = eventArgs;
	}

	public List<SessionReportArg> getEventArgs() {
		return eventArgs;
	}

	public void setEventArgs(List<SessionReportArg> eventArgs) {
		this.eventArgs = eventArgs;
	}
}
