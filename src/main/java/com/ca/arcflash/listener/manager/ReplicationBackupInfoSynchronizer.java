/*
 * Sends replication backup information to a listener synchronously: each reported DataSyncEventArg
 * is wrapped in a DataSyncEvent of type CustomBackupJobHistoryEvent and pushed at once on the
 * caller's thread through the base class doSync(), whose result is returned. Only the latest event
 * is kept, and no background loop is started for it.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.DataSyncEvent;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DataSyncEventType;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import org.apache.log4j.Logger;

class ReplicationBackupInfoSynchronizer extends Synchronizer<DataSyncEventArg> {

    private static Logger logger = Logger.getLogger(ReplicationBackupInfoSynchronizer.class);
    /**
     * Latest event only; each addSyncData replaces it and clearSyncData drops it.
     */
    private DataSyncEvent dataSyncEvent;

    public ReplicationBackupInfoSynchronizer(FlashListenerInfo listenerInfo, WebServiceCache<IFlashListener> serviceCache) {
        super(listenerInfo, serviceCache);
    }

    @Override
    protected synchronized void clearSyncData() {
        dataSyncEvent = null;
    }

    @Override
    protected int doSync(IFlashListener listener) {
        logger.debug("doSync(IFlashListener) Enter.");
        int result;
        try {
            // Exceptions from the remote call are logged and mapped to -2, the code the base class
            // also uses when no listener proxy is available.
            result = listener.handleDataSyncEvent(dataSyncEvent);
            if (result != 0) {
                logSyncErrorMessage("sync replication backup information failed, return code = " + result);
                if (logger.isDebugEnabled()) {
                    logger.debug(dataSyncEvent);
                }
            }
        } catch (Exception e) {
            logSyncErrorMessage("sync replication backup information failed, error message = " + e.getMessage(), e);
            result = -2;
            if (logger.isDebugEnabled()) {
                logger.debug(dataSyncEvent);
            }
        }
        logger.debug("doSync(IFlashListener) Leave.");
        return result;
    }

    /**
     * Returning false would end the base run loop after one pass; this class does not call
     * startSync, so that loop is not entered from here.
     */
    @Override
    protected boolean onSyncCompleted(int syncResult) {
        return false;
    }

    @Override
    public Class<DataSyncEventArg> getSyncDataType() {
        return DataSyncEventArg.class;
    }

    @Override
    protected long getSyncIntervalMillis() {
        // The listener's frequency is treated as seconds, e.g. 60 becomes 60000 ms.
        return listenerInfo.getActivityLongSyncFrequency() * 1000;
    }

    @Override
    protected synchronized int addSyncData(FlashEvent event, DataSyncEventArg arg) {
        logger.debug("Enter, Source = " + event.getSource()
                + ", ForVM = " + arg.isForVM() + ", Listener = " + listenerInfo);
        dataSyncEvent = new DataSyncEvent();
        dataSyncEvent.setServerUuid(event.getServerUuid());
        dataSyncEvent.setSource(event.getSource());
        dataSyncEvent.setEventArg(arg);
        dataSyncEvent.setEventType(DataSyncEventType.CustomBackupJobHistoryEvent);
        return doSync();
    }
}
