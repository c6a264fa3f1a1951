/*
 * Collects datastore status changes for one listener and delivers them in rounds. Each round is
 * one handleDatastoreStatusChangeEvent call that carries the whole batch. A change that arrives
 * while no sync is running goes into executingCache and starts a sync at once; a change that
 * arrives during a sync waits in waitingCache. When a round ends, onSyncCompleted drops the sent
 * batch on success, keeps it on failure, folds the waiting changes in, and returns whether another
 * round has data. addSyncData, onSyncCompleted and clearSyncData change the maps under this
 * object's lock.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEvent;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Batches datastore status changes keyed by datastore UUID and keeps only the newest status per
 * datastore.
 */
class DatastoreStatusSynchronizer extends Synchronizer<DatastoreStatusChangeEventArg> {

    private static Logger logger = Logger.getLogger(DatastoreStatusSynchronizer.class);

    /**
     * The batch of the current or next round; a failed round leaves its entries here so they go
     * out again.
     */
    private Map<String, DatastoreStatusChangeEventArg> executingCache;
    /**
     * Changes that came in during a round, merged into executingCache when that round ends.
     */
    private Map<String, DatastoreStatusChangeEventArg> waitingCache;

    public DatastoreStatusSynchronizer(FlashListenerInfo listenerInfo, WebServiceCache<IFlashListener> serviceCache) {
        super(listenerInfo, serviceCache);
        executingCache = new HashMap<String, DatastoreStatusChangeEventArg>();
        waitingCache = new HashMap<String, DatastoreStatusChangeEventArg>();
    }

    @Override
    protected synchronized void clearSyncData() {
        executingCache.clear();
        waitingCache.clear();
    }

    @Override
    protected int doSync(IFlashListener listener) {
        logger.debug("doSync(IFlashListener) Enter.");
        int result = 0;
        FlashEvent.Source source = getFlashEvent().getSource();
        String serverUuid = getFlashEvent().getServerUuid();
        try {
            List<DatastoreStatusChangeEventArg> args = new ArrayList<DatastoreStatusChangeEventArg>(executingCache.values());
            result = listener.handleDatastoreStatusChangeEvent(new DatastoreStatusChangeEvent(source,
                    serverUuid, args));
            // A nonzero listener answer is logged and returned unchanged, so onSyncCompleted keeps
            // the batch.
            if (result != 0) {
                logSyncErrorMessage("sync data store status failed, return code = " + result);
            }
        } catch (Exception e) {
            logSyncErrorMessage("sync data store status failed, error message = " + e.getMessage(), e);
            // -2 marks a thrown exception and, like any nonzero result, keeps the batch.
            result = -2;
        }
        logger.debug("doSync(IFlashListener) Leave.");
        return result;
    }

    @Override
    protected synchronized boolean onSyncCompleted(int syncResult) {
        logger.debug("SyncCompleted, result is " + syncResult);
        if (syncResult == 0) {
            executingCache.clear();
            logger.debug("Clear executing cache");
        }

        if (!waitingCache.isEmpty()) {
            // putAll lets a waiting status override a failed one for the same datastore: failed
            // {A:1} plus waiting {A:2, B:1} becomes {A:2, B:1}.
            executingCache.putAll(waitingCache);
            waitingCache.clear();
            logger.debug("Add waiting changed data store status to executors");
        }

        return !executingCache.isEmpty();
    }

    @Override
    public Class<DatastoreStatusChangeEventArg> getSyncDataType() {
        return DatastoreStatusChangeEventArg.class;
    }

    @Override
    protected long getSyncIntervalMillis() {
        // Seconds to milliseconds, so 30 gives 30000.
        return listenerInfo.getActivityLongSyncFrequency() * 1000;
    }

    @Override
    protected synchronized int addSyncData(FlashEvent event, DatastoreStatusChangeEventArg arg) {
        logger.debug("Enter, Source = " + event.getSource()
                + ", DataStoreUUID = " + arg.getDataStoreUUID() + ", Listener = " + listenerInfo);
        if (!isWorkingAsync()) {
            logger.debug("idle, start to sync.");
            // Put into executingCache before startSync so that the round it begins includes this
            // change.
            executingCache.put(arg.getDataStoreUUID(), arg);
            return startSync();
        } else {
            logger.debug("busy, queue the sync data.");
            // A later change for the same datastore replaces an earlier queued one.
            waitingCache.put(arg.getDataStoreUUID(), arg);
        }
        return 0;
    }
}
