/*
 * Declares the reporting calls that push job monitor, activity log, datastore status, session
 * report, job history and replication backup events to a listener, each returning an int code.
 */
package com.ca.arcflash.listener.reporter;

import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.SessionReportArg;

/**
 * Each method takes the event payload together with the FlashEvent that carries it; the int result
 * is not interpreted here.
 */
public interface IFlashListenerWrapper {
	int reportJobMonitor(final JobEventArg jobEventArg, final FlashEvent flashEvent);
	
	int reportActivityLog(final ActivityLogArg activityLogArg, final FlashEvent flashEvent);

	int reportDatastoreStatus(final DatastoreStatusChangeEventArg datastoreStatusChangeEventArg, final FlashEvent flashEvent);

	int reportSessionReport(final SessionReportArg sessionReportArg, final FlashEvent flashEvent);
	
	int reportJobHistory(final JobHistoryArg jobHistoryArg, final FlashEvent flashEvent);
	
	int reportReplicationBackupInfo(DataSyncEventArg dataSyncEventArg, FlashEvent flashEvent);

}
