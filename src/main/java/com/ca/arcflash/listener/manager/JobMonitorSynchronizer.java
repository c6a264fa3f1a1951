/*
 * Batches running-job monitor updates for one listener in two caches keyed first by instance UUID,
 * then by job id. When no asynchronous sync is running, addSyncData puts the update into
 * executingCache and starts a sync; while one is running, the update goes to waitingCache.
 * doSync(IFlashListener) sends the whole executing set as one JobEvent. Afterwards,
 * onSyncCompleted clears executingCache on success, merges the waiting entries in with the newer
 * entries winning, and returns whether anything is left to send.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class JobMonitorSynchronizer extends Synchronizer<JobEventArg> {

	private static Logger logger = Logger.getLogger(JobMonitorSynchronizer.class);
	
	/**
	 * Two-level map whose outer key is a VM instance UUID or a server UUID and whose inner key is
	 * the job id, so a newer update for the same job replaces the older one.
	 */
	private static class JobMonitorCache {
		private Map<String, Map<Long, JobEventArg>> cache;
		
		JobMonitorCache() {
			cache = new HashMap<String, Map<Long, JobEventArg>>();
		}
		
		public void clear() {
			for (Map<Long, JobEventArg> jobmonitors : cache.values()) {
				jobmonitors.clear();
			}
			cache.clear();
		}
		
		/**
		 * Flattens every instance into one list. The order follows HashMap iteration and is not
		 * stable.
		 */
		public List<JobEventArg> getJobMonitors() {
			List<JobEventArg> ret = new ArrayList<JobEventArg>();
			for (Map<Long, JobEventArg> jobmonitors : cache.values()) {
				ret.addAll(jobmonitors.values());
			}
			return ret;
		}
		
		/**
		 * With replace set to true, entries from another overwrite existing ones; with false,
		 * existing entries win. Empty inner maps are skipped, so no empty instance key is created.
		 * For example, merging {A:{1:x}} into {A:{1:y,2:z}} with replace true gives {A:{1:x,2:z}}.
		 */
		public void add(JobMonitorCache another, boolean replace) {
			for (String instanceUuid : another.cache.keySet()) {
				Map<Long, JobEventArg> data = another.cache.get(instanceUuid);
				if (data.isEmpty()) {
					continue;
				}
				if (!cache.containsKey(instanceUuid)) {
					cache.put(instanceUuid, new HashMap<Long, JobEventArg>());
				}
				Map<Long, JobEventArg> curData = cache.get(instanceUuid);
				for (Long jobId : data.keySet()) {
					if (!replace && curData.containsKey(jobId)) {
						continue;
					}
					curData.put(jobId, data.get(jobId));
				}
			}
		}
		
		public void add(String instanceUuid, JobEventArg data) {
			long jobId = data.getJobMonitor().getJobId();
			if (!cache.containsKey(instanceUuid)) {
				cache.put(instanceUuid, new HashMap<Long, JobEventArg>());
			}
			cache.get(instanceUuid).put(jobId, data);
		}
		
		/**
		 * Checks only instance keys. Neither add method leaves an empty inner map, so an instance
		 * key always means at least one job.
		 */
		boolean isEmpty() {
			return cache.isEmpty();
		}
	}
	
	private JobMonitorCache executingCache;
	private JobMonitorCache waitingCache;
	
	public JobMonitorSynchronizer(FlashListenerInfo listener, WebServiceCache<IFlashListener> serviceCache) {
		super(listener, serviceCache);
		executingCache = new JobMonitorCache();
		waitingCache = new JobMonitorCache();
	}
	
	protected synchronized void clearSyncData() {
		executingCache.clear();
		waitingCache.clear();
	}
	
	protected int doSync(IFlashListener listener) {
		logger.debug("doSync(IFlashListener) Enter.");
		int code = 0;
		// The source and server UUID come from the inherited getFlashEvent() rather than from the
		// cached arguments, so the whole batch goes out under that one event's identity.
		FlashEvent.Source source = this.getFlashEvent().getSource();
		String serverUuid = this.getFlashEvent().getServerUuid();
		// The whole executing set is sent every time, so entries kept after a failed sync are sent
		// again.
		List<JobEventArg> jobMonitors = executingCache.getJobMonitors();
		try {
			if (logger.isDebugEnabled()) {
				for (JobEventArg arg : jobMonitors) {
					logger.debug(arg.getJobMonitor());
				}
			}
			code = listener.handleJobEvent(new JobEvent(source, serverUuid, jobMonitors));
			if (code != 0) {
				logSyncErrorMessage("sync job monitor failed, return code = " + code);
				if (logger.isDebugEnabled()) {
					logger.debug(jobMonitors);
				}
			}
		} catch (Exception e) {
			// -2 marks an exception. Like any nonzero return, it leaves executingCache intact in
			// onSyncCompleted.
			code = -2;
			logSyncErrorMessage("sync job monitor failed, error message = " + e.getMessage(), e);
			if (logger.isDebugEnabled()) {
				logger.debug(jobMonitors);
			}
		}
		logger.debug("doSync(IFlashListener) Leave.");
		return code;
	}
	
	protected synchronized boolean onSyncCompleted(int code) {
		logger.debug("SyncCompleted, result is " + code);
		// Sent entries are dropped only on success. After a failure they stay, and the merge with
		// replace true lets a newer waiting update for the same job overwrite them. For example,
		// if job 5 failed at 40% and waitingCache holds job 5 at 60%, the next batch sends 60%.
		if (code == 0) {
			executingCache.clear();
			logger.debug("Clear executing cache");
		}
		if (!waitingCache.isEmpty()) {
			executingCache.add(waitingCache, true);
			waitingCache.clear();
			logger.debug("Add waiting job monitors to executors");
		}
		// True means executingCache still has entries to send.
		return !executingCache.isEmpty();
	}

	@Override
	public Class<JobEventArg> getSyncDataType() {
		return JobEventArg.class;
	}

	@Override
	protected long getSyncIntervalMillis() {
		return listenerInfo.getRunningJobSyncFrequency() * 1000;
	}

	@Override
	protected synchronized int addSyncData(FlashEvent event, JobEventArg data) {
		logger.debug("Enter, Source = " + event.getSource() + ", ForVM = " 
				+ data.isForVM() + ", Listener = " + listenerInfo);
		// For CPM listeners that are not cloud-managed, only updates whose job status is 0x06 are
		// kept. All other updates are dropped with a return of 0, the same code as success.
		if (FlashListenerInfo.ListenerType.CPM.equals(listenerInfo.getType())
				&& data.getJobMonitor().getJobStatus() != 0x06L
				&& !listenerInfo.isManagedByArcserveCloud()) {
			return 0;
		}
		// VM jobs are grouped under the VM instance UUID and all other jobs under the server UUID.
		String instanceUuid = data.isForVM() ? data.getVmInstanceUuid() : data.getServerUuid();
		// When a sync is in progress, this returns 0 at once. The queued update is sent only after
		// onSyncCompleted merges it into executingCache.
		if (!this.isWorkingAsync()) {
			logger.debug("idle, start to sync.");
			// If current job monitors are not syncing, sync the data directly.
			executingCache.add(instanceUuid, data);
			return startSync(); 
		} else {
			logger.debug("busy, queue the sync data.");
			// If current job monitors are syncing, queue the data.
			waitingCache.add(instanceUuid, data);
			return 0;
		}
	}
	
}
