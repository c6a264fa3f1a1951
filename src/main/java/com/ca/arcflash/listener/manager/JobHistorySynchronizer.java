/*
 * Sends job-history events to a remote listener. addSyncData, holding the object lock, wraps the
 * argument together with the event's source and server UUID into jobHistoryEvent, then returns the
 * code from the inherited doSync(). doSync(IFlashListener) delivers the stored event through
 * handleJobHistoryEvent, passes any nonzero code up unchanged and turns exceptions into -2. Unlike
 * the activity-log path, it does no filtering.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.JobHistoryEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import org.apache.log4j.Logger;

class JobHistorySynchronizer extends Synchronizer<JobHistoryArg> {
	
	private static Logger logger = Logger.getLogger(JobHistorySynchronizer.class);
	
	/**
	 * Holds only the latest event. addSyncData replaces it each time and clearSyncData sets it to
	 * null.
	 */
	private JobHistoryEvent jobHistoryEvent;
	
	public JobHistorySynchronizer(FlashListenerInfo listener, WebServiceCache<IFlashListener> serviceCache) {
		super(listener, serviceCache);
	}
	
	protected synchronized void clearSyncData() {
		jobHistoryEvent = null;
	}
	
	protected int doSync(IFlashListener listener) {
		logger.debug("doSync(IFlashListener) Enter.");
		int code = 0;
		try {
			code = listener.handleJobHistoryEvent(jobHistoryEvent);
			if (code != 0) {
				// The event's text is appended straight after the code with no separator.
				logSyncErrorMessage("sync job history failed, return code = " + code + jobHistoryEvent);
			}
		} catch (Exception e) {
			code = -2;
			logSyncErrorMessage("sync job history failed, error message = " + e.getMessage() + jobHistoryEvent, e);
		}
		logger.debug("doSync(IFlashListener) Leave.");
		return code;
	}

	@Override
	protected boolean onSyncCompleted(int code) {
		// Always reports no pending data, whereas JobMonitorSynchronizer returns true while
		// entries remain.
		return false;
	}

	@Override
	public Class<JobHistoryArg> getSyncDataType() {
		return JobHistoryArg.class;
	}

	@Override
	protected long getSyncIntervalMillis() {
		// Reuses the activity-log frequency instead of a separate setting, scaled by 1000 to
		// milliseconds.
		return listenerInfo.getActivityLongSyncFrequency() * 1000;
	}

	@Override
	protected synchronized int addSyncData(FlashEvent event, JobHistoryArg data) {
		logger.debug("Enter, Source = " + event.getSource() + ", ForVM = " 
				+ data.isForVM() + ", ListenerType = " + data.getListenerType()
				+ ", Listener = " + listenerInfo);
		jobHistoryEvent = new JobHistoryEvent(event.getSource(), event.getServerUuid(), data);
		return doSync();
	}

}
