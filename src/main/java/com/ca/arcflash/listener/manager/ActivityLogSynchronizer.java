/*
 * Forwards activity-log events to a remote listener. addSyncData runs under the object lock: for
 * cloud-managed listeners it first drops invalid log lines, then stores a single ActivityLogEvent
 * in logEvent and returns the code from the inherited doSync(). doSync(IFlashListener) sends that
 * stored event with handleActivityLogEvent and turns any exception into -2.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.ActivityLogEvent;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

class ActivityLogSynchronizer extends Synchronizer<ActivityLogArg> {

	private static Logger logger = Logger.getLogger(ActivityLogSynchronizer.class);
	
	/**
	 * Holds only the latest event. Each addSyncData call replaces it, and clearSyncData sets it
	 * back to null.
	 */
	private ActivityLogEvent logEvent;
	
	public ActivityLogSynchronizer(FlashListenerInfo listener, WebServiceCache<IFlashListener> serviceCache) {
		super(listener, serviceCache);
	}

	@Override
	protected synchronized void clearSyncData() {
		logEvent = null;
	}

	@Override
	protected int doSync(IFlashListener listener) {
		logger.debug("doSync(IFlashListener) Enter.");
		// A result of 0 means success, and any other value returned by the listener is passed up
		// unchanged.
		int code = 0;
		try {
			code = listener.handleActivityLogEvent(logEvent);
			if (code != 0) {
				logger.warn("sync activity log failed return code = " + code);
				logger.debug("return code = " + code + " " + logEvent);
			}
		} catch (Exception e) {
			// An exception is turned into -2, so the caller gets a failure code instead of a
			// throw.
			code = -2;
			logger.warn("sync activity logs get exception, error message = " + e.getMessage());
			logger.debug("error message = " + e.getMessage() + " " + logEvent, e);
		}
		logger.debug("doSync(IFlashListener) Leave.");
		return code;
	}

	@Override
	protected boolean onSyncCompleted(int code) {
		// Returns false whatever the code is, while JobMonitorSynchronizer returns true whenever
		// its executing cache still holds entries.
		return false;
	}

	@Override
	public Class<ActivityLogArg> getSyncDataType() {
		return ActivityLogArg.class;
	}

	@Override
	protected long getSyncIntervalMillis() {
		// Multiplies the configured frequency by 1000, so a setting of 30 gives 30000 ms.
		// JobHistorySynchronizer uses the same getter.
		return listenerInfo.getActivityLongSyncFrequency() * 1000;
	}

	@Override
	protected synchronized int addSyncData(FlashEvent event, ActivityLogArg data) {
		logger.debug("Enter, Source = " + event.getSource() + ", ForVM = " 
				+ data.isForVM() + ", ListenerType = " + data.getListenerType()
				+ ", Listener = " + listenerInfo);
		// Filtering runs before the event is built, so the event carries the trimmed text; setLogs
		// changes the caller's ActivityLogArg in place.
		filterLogs(data);
		logEvent = new ActivityLogEvent(event.getSource(), event.getServerUuid(), data);
		return doSync();
	}

	/**
	 * This only applies to cloud-managed listeners. Each non-blank line must have at least nine
	 * tab-separated fields, and lines with fewer or whose ninth field (index 8) is empty are dropped.
	 */
	private void filterLogs(ActivityLogArg data) {
		if (!listenerInfo.isManagedByArcserveCloud()) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		String[] logs = data.getLogs().split("\n");
		List<String> invalidLog = new ArrayList<String>();
		for (String log : logs) {
			if (log.trim().isEmpty()) {
				continue;
			}
			// The -1 limit keeps trailing empty fields, so a line whose ninth field is empty still
			// has length 9 and fails the isEmpty check. A line such as "a\tb" gives length 2 and
			// an empty title.
			String[] infos = log.split("\t", -1);
			String logTitle = infos.length > 8 ? infos[8] : "";
			if (!logTitle.isEmpty()) {
				sb.append(log).append("\n");
			} else {
				invalidLog.add(log);
			}
		}
		// The text is rewritten only when some line was rejected. If every line is valid, the
		// original text is kept, blank lines included; when it is rewritten, blank lines are gone
		// and every kept line ends with a newline.
		if (!invalidLog.isEmpty()) {
			logger.warn(String.format("log [%s] will not to sync to spog", invalidLog));
			data.setLogs(sb.toString());
		}
	}
}
