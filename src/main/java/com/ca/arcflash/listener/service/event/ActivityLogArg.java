package com.ca.arcflash.listener.service.event;

public class ActivityLogArg extends BaseEventArg {

	// One log a line, its fields separated by tabs.
	private String logs;

	public String getLogs() {
		return logs;
	}

	public void setLogs(String logs) {
		this.logs = logs;
	}
}
