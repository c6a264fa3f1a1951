/*
 * Base for per-listener synchronizers that push event data to an IFlashListener web service proxy.
 * start records the shared ExecutorService and enables syncData, which checks the event and
 * payload, stores the event and hands the payload to the subclass's addSyncData. Subclasses either
 * send at once through doSync() or call startSync to submit run, a loop that sends, sleeps for the
 * subclass interval (or 3 seconds after a failure) and asks onSyncCompleted whether to go again.
 * stop disables the synchronizer, clears subclass data and cancels a running loop with an
 * interrupt.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.BaseEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Logger;

abstract class Synchronizer<T extends BaseEventArg> implements Runnable {

    private static Logger logger = Logger.getLogger(Synchronizer.class);
    // protect variables
    protected FlashListenerInfo listenerInfo;
    // private variables
    private ExecutorService executorService;
    /**
     * Handle of the last loop submitted by startSync; null before the first and after stop.
     */
    private Future<?> future;
    /**
     * Atomic so reporting threads in syncData and startSync see the flag set by start and stop.
     */
    private AtomicBoolean started;
    /**
     * Pause after a failed pass, used in place of getSyncIntervalMillis.
     */
    private long failIntervalMillis = 3000L;
    private WebServiceCache<IFlashListener> serviceCache;
    private FlashEvent flashEvent;
    /**
     * Last message passed to logSyncErrorMessage, used to demote repeats to debug.
     */
    private String lastSyncErrorMessage;

    public Synchronizer(FlashListenerInfo listenerInfo, WebServiceCache<IFlashListener> serviceCache) {
        this.listenerInfo = listenerInfo;
        this.serviceCache = serviceCache;
        started = new AtomicBoolean();
    }

    protected abstract void clearSyncData();

    protected abstract int doSync(IFlashListener listener);

    protected abstract boolean onSyncCompleted(int syncResult);

    public abstract Class<T> getSyncDataType();

    protected abstract long getSyncIntervalMillis();

    protected abstract int addSyncData(FlashEvent event, T arg);

    /**
     * Submits nothing; it only enables syncData and startSync on this executor.
     */
    public void start(ExecutorService executorService) {
        this.executorService = executorService;
        started.set(true);
    }

    /**
     * Clearing started first makes later syncData calls return -1. cancel(true) interrupts the
     * loop's thread; if it is sleeping, run catches the interrupt and returns.
     */
    public void stop() {
        started.set(false);
        clearSyncData();

        if (future != null) {
            if (!future.isDone()) {
                future.cancel(true);
            }
        }
        future = null;
        flashEvent = null;
    }

    private String getConcreteClassPrefix() {
        return this.getClass().getSimpleName() + ": ";
    }

    /**
     * Logs the message at error level only when it differs from the previous one,
     * so the same error is not printed over and over.
     */
    protected void logSyncErrorMessage(String syncErrorMessage) {
        // The comparison ignores case and remembers only the latest message, so the sequence A, A,
        // B, A logs error, debug, error, error.
        if (syncErrorMessage.equalsIgnoreCase(lastSyncErrorMessage)) {
            logger.debug(getConcreteClassPrefix() + syncErrorMessage);
        } else {
            logger.error(getConcreteClassPrefix() + syncErrorMessage);
        }
        lastSyncErrorMessage = syncErrorMessage;
    }

    /**
     * Logs the message at error level only when it differs from the previous one,
     * so the same error is not printed over and over.
     */
    protected void logSyncErrorMessage(String syncErrorMessage, Throwable t) {
        if (syncErrorMessage.equalsIgnoreCase(lastSyncErrorMessage)) {
            logger.debug(getConcreteClassPrefix() + syncErrorMessage, t);
        } else {
            logger.error(getConcreteClassPrefix() + syncErrorMessage, t);
        }
        lastSyncErrorMessage = syncErrorMessage;
    }

    /**
     * True while a submitted loop has neither finished nor been cancelled.
     */
    protected boolean isWorkingAsync() {
        return future != null && !future.isDone();
    }

    /**
     * When stopped, drops pending data and the stored event and returns -1; otherwise each call
     * submits a new run and replaces future.
     */
    protected int startSync() {
        if (!started.get()) {
            clearSyncData();
            flashEvent = null;
            logger.warn("not started, cannot to sync data.");
            return -1;
        }
        future = executorService.submit(this);
        return 0;
    }

    @Override
    public void run() {
        boolean hasSyncData = true;
        // An interrupt arriving outside the sleep leaves the thread's interrupt flag set, so the
        // next Thread.sleep throws at once and the loop ends there. An interval of 0 or less skips
        // the pause.
        while (hasSyncData) {
            int syncResult = doSync();
            long intervalMillis;
            if (syncResult == 0) {
                intervalMillis = getSyncIntervalMillis();
            } else {
                intervalMillis = failIntervalMillis;
            }
            //Sleep before the next round
            if (intervalMillis > 0) {
                try {
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException ex) {
                    logger.info(getConcreteClassPrefix() + "sync job is interrupted.");
                    clearSyncData();
                    return;
                }
            }

            // onSyncCompleted also sees failure codes, so a subclass can keep failed data for the
            // next pass.
            hasSyncData = onSyncCompleted(syncResult);
        }
    }

    /**
     * -2 means no proxy was obtained: the listener is filtered or the cache gave null; other codes
     * come from the subclass.
     */
    protected int doSync() {
        logger.debug("Enter doSync");
        IFlashListener listener = getValidatedListener();
        if (listener == null) {
            logger.debug("Listener is null, return -2");
            return -2;
        }
        int syncResult = doSync(listener);
        if (syncResult != 0) {
            logger.debug("Sync failed, clear the service cache");
        }
        return syncResult;
    }

    /**
     * ASBU listeners get no proxy, so every sync to them returns -2.
     */
    protected boolean isFilteredListener() {
        if (listenerInfo.getType() == FlashListenerInfo.ListenerType.ASBU) {
            return true;
        } else {
            return false;
        }
    }

    private IFlashListener getValidatedListener() {
        if (isFilteredListener()) {
            return null;
        }
        return serviceCache.createWebServiceProxy();
    }

    /**
     * Each rejected input returns -1 without storing anything: null event or data, not started, a
     * type not exactly getSyncDataType (subclasses of it are rejected too), or a null or empty
     * server UUID on the event or the arg.
     */
    public int syncData(FlashEvent event, Object syncData) {
        if (event == null || syncData == null) {
            logger.error("the event or syncData is null.");
            return -1;
        }
        if (!started.get()) {
            logger.error("the synchronizer is not started.");
            return -1;
        }

        if (!syncData.getClass().equals(getSyncDataType())) {
            logger.error("invalid sync data type: actual type = "
                    + syncData.getClass().getName() + ", expected type = "
                    + getSyncDataType().getName());
            return -1;
        }

        if (event.getServerUuid() == null || event.getServerUuid().isEmpty()) {
            logger.error("invalid FlashEvent, the Source server uuid is null or empty.");
            return -1;
        }

        T data = (T) syncData;
        if (data.getServerUuid() == null || data.getServerUuid().isEmpty()) {
            logger.error("invalid FlashEventArg, the Arg server uuid is null or empty.");
            return -1;
        }

        logger.debug("Prepare to sync data. Is working in ASYNC mode: "
                + isWorkingAsync());

        // Stored before addSyncData so subclasses can read it through getFlashEvent; each call
        // overwrites it, so a running loop sees the latest event.
        flashEvent = event;
        return addSyncData(event, data);
    }

    protected FlashEvent getFlashEvent() {
        return flashEvent;
    }
}
