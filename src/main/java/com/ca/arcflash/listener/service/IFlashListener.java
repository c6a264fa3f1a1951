/*
 * Declares the call for each report kind; the RPS and console service interfaces extend it
 * unchanged, so one proxy type serves every listener.
 */
package com.ca.arcflash.listener.service;

import com.ca.arcflash.listener.service.event.ActivityLogEvent;
import com.ca.arcflash.listener.service.event.DataSyncEvent;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEvent;
import com.ca.arcflash.listener.service.event.JobEvent;
import com.ca.arcflash.listener.service.event.JobHistoryEvent;
import com.ca.arcflash.listener.service.event.SessionReportEvent;

import javax.jws.WebService;

/**
 * The web service that every listener serves. Each method answers 0 for success.
 */
@WebService
public interface IFlashListener {
	/**
	 * The test expects an ASBU proxy to answer -2 here.
	 */
	int checkUserByUUID(String uuid);

	int handleJobEvent(JobEvent event);

	int handleActivityLogEvent(ActivityLogEvent event);

	int handleJobHistoryEvent(JobHistoryEvent event);

	/**
	 * Receives batched session reports; the tests expect reportSessionReport deliveries here.
	 */
	int handleRPODataSyncEvent(SessionReportEvent event);

	int handleDataSyncEvent(DataSyncEvent event);

	int handleDatastoreStatusChangeEvent(DatastoreStatusChangeEvent event);
}
