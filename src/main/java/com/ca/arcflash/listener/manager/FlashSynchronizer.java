/*
 * Fans the report calls for one listener out to one synchronizer per data type, and all of them
 * share one WebServiceCache. The constructor builds the synchronizers and keys each one by its
 * getSyncDataType(). Each report method then goes through dispatch, which finds the target by the
 * runtime class of the argument. start and stop are passed on to every synchronizer, and the
 * no-argument stop also clears the shared service cache.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.reporter.IFlashListenerWrapper;
import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.SessionReportArg;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

class FlashSynchronizer implements IFlashListenerWrapper {

	private FlashListenerInfo listener;
	private WebServiceCache<IFlashListener> serviceCache;
	/**
	 * Keyed by exact class. Because dispatch looks up data.getClass(), a subclass of a registered
	 * argument type finds no synchronizer.
	 */
	private Map<Class<?>, Synchronizer<?>> synchronizers;

	public FlashSynchronizer(FlashListenerInfo listener) {
		this.listener = listener;
		this.serviceCache = new WebServiceCache<IFlashListener>(listener, IFlashListener.class);
		this.synchronizers = new HashMap<Class<?>, Synchronizer<?>>();
		// Every synchronizer gets the same serviceCache instance. If two of them reported the same
		// data type, the later one in this array would replace the earlier one in the map.
		Synchronizer<?>[] allSyncs = new Synchronizer<?>[] { 
				new JobMonitorSynchronizer(listener, this.serviceCache), 
				new ActivityLogSynchronizer(listener, this.serviceCache),
				new DatastoreStatusSynchronizer(listener, this.serviceCache),
				new JobHistorySynchronizer(listener, this.serviceCache),
				new ReplicationBackupInfoSynchronizer(listener, this.serviceCache),
				new ASBUSynchronizer(listener, this.serviceCache),
				new SessionReportSynchronizer(listener, this.serviceCache)};
		for (Synchronizer<?> sync : allSyncs) {
			this.synchronizers.put(sync.getSyncDataType(), sync);
		}
	}

	public FlashListenerInfo getListener() {
		return listener;
	}
	
	@Override
	public int reportJobMonitor(JobEventArg arg, FlashEvent event) {
		return this.dispatch(event, arg);
	}
	
	private int dispatch(FlashEvent event, Object data){
		// Calls getClass() on data, so a null argument throws NullPointerException.
		Synchronizer<?> sync = synchronizers.get(data.getClass());
		// An unregistered type returns 0, the same code as a successful sync, so the caller cannot
		// tell the difference.
		return (sync == null) ? 0 : sync.syncData(event, data);
	}

	@Override
	public int reportActivityLog(ActivityLogArg data, FlashEvent event) {
		return this.dispatch(event, data);
	}
	
	@Override
	public int reportJobHistory(JobHistoryArg data, FlashEvent event) {
		return this.dispatch(event, data);
	}

	@Override
	public int reportSessionReport(SessionReportArg data, FlashEvent event) {
		return this.dispatch(event, data);
	}

	@Override
	public int reportDatastoreStatus(DatastoreStatusChangeEventArg data, FlashEvent event) {
		return this.dispatch(event, data);
	}
	
	@Override
	public int reportReplicationBackupInfo(DataSyncEventArg data, FlashEvent event) {
		return this.dispatch(event, data);
	}

	public void start(ExecutorService executor) {
		for (Synchronizer<?> synchronizer : synchronizers.values()) {
			synchronizer.start(executor);
		}
	}
	
	/**
	 * Passing false stops every synchronizer but leaves the shared serviceCache as it is.
	 */
	public void stop(boolean clearServices) {
		for (Synchronizer<?> synchronizer : synchronizers.values()) {
			synchronizer.stop();
		}
		if (clearServices) {
			this.serviceCache.clear();
		}
	}

	public void stop() {
		this.stop(true);
	}
	
}
