/*
 * Batches session reports per server and sends them to a listener from a background loop. The
 * first report arriving while no loop runs goes into the executing map and starts the base class
 * run loop; reports arriving during a pass wait in a second map. After each pass onSyncCompleted
 * clears the executing map on success, moves waiting entries in, and keeps looping while anything
 * remains, so failed batches are retried with newer data. Both maps are keyed by the FlashEvent's
 * server UUID, so a newer report for a server replaces an older one.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.SessionReportArg;
import com.ca.arcflash.listener.service.event.SessionReportEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

class SessionReportSynchronizer extends Synchronizer<SessionReportArg> {

    private static Logger logger = Logger.getLogger(SessionReportSynchronizer.class);

    /**
     * Reports sent in the current pass, one per server UUID; the waiting map below collects those
     * that arrive during it.
     */
    private Map<String, SessionReportArg> executingCache;
    private Map<String, SessionReportArg> waitingCache;

    public SessionReportSynchronizer(FlashListenerInfo listenerInfo, WebServiceCache<IFlashListener> serviceCache) {
        super(listenerInfo, serviceCache);
        executingCache = new HashMap<String, SessionReportArg>();
        waitingCache = new HashMap<String, SessionReportArg>();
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
            logger.info("begin call handleSessionReportEvent, source is from "
                    + source);
            // The whole executing map goes out in one event. Its source and server UUID come from
            // the latest syncData call, even when the batch holds reports from other servers.
            List<SessionReportArg> args = new ArrayList<SessionReportArg>(executingCache.values());
            result = listener.handleRPODataSyncEvent(new SessionReportEvent(source,
                    serverUuid, args));
            if (result != 0) {
                logSyncErrorMessage("sync session report failed, return code = " + result);
            }
        } catch (Exception e) {
            logSyncErrorMessage("sync session report failed, error message = " + e.getMessage(), e);
            result = -2;
        }
        logger.debug("doSync(IFlashListener) Leave.");
        return result;
    }

    @Override
    protected synchronized boolean onSyncCompleted(int syncResult) {
        logger.debug("SyncCompleted, result is " + syncResult);
        // Example: executing {A}, waiting {B, A2}, where A2 is a newer report for A's server. On
        // success this gives {B, A2}; on failure A is overwritten by A2 and B joins, giving {A2,
        // B}, retried after the base failure delay. Returning true keeps the run loop going.
        if (syncResult == 0) {
            executingCache.clear();
            logger.debug("Clear executing cache");
        }

        if (!waitingCache.isEmpty()) {
            executingCache.putAll(waitingCache);
            waitingCache.clear();
            logger.debug("Add waiting changed data store status to executors");
        }

        return !executingCache.isEmpty();
    }

    @Override
    public Class<SessionReportArg> getSyncDataType() {
        return SessionReportArg.class;
    }

    @Override
    protected long getSyncIntervalMillis() {
        return listenerInfo.getActivityLongSyncFrequency() * 1000;
    }

    @Override
    protected synchronized int addSyncData(FlashEvent event, SessionReportArg arg) {
        logger.debug("Enter, Source = " + event.getSource()
                + ", ForVM = " + arg.isForVM() + ", ListenerType = "
                + arg.getListenerType() + ", Listener = " + listenerInfo);

        // isWorkingAsync checks the pending future, so a report starts a new loop only when none
        // is running; startSync's -1 when stopped is passed back to the caller.
        if (!isWorkingAsync()) {
            logger.debug("idle, start to sync.");
            executingCache.put(event.getServerUuid(), arg);
            return startSync();
        } else {
            logger.debug("busy, queue the sync data.");
            //Queue the data; a newer entry replaces the older one for the same server.
            waitingCache.put(event.getServerUuid(), arg);
        }
        return 0;
    }
}
