/*
 * Carries a list of job arguments in one handleJobEvent call; tests read every arg's job id to see
 * which jobs reached which listener.
 */
package com.ca.arcflash.listener.service.event;

import java.util.List;

public class JobEvent extends FlashEvent {

	private List<JobEventArg> eventArgs;

	public JobEvent() {
	}

	public JobEvent(Source source, String serverUuid, List<JobEventArg> eventArgs) {
		super(source, serverUuid);
		this.eventArgs = eventArgs;
	}

	public List<JobEventArg> getEventArgs() {
		return eventArgs;
	}

	public void setEventArgs(List<JobEventArg> eventArgs) {
		this.eventArgs = eventArgs;
	}
}
