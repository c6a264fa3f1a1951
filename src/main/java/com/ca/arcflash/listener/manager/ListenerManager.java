/*
 * Keeps one process-wide registry of event listeners, each paired with a FlashSynchronizer, and
 * fans reported job, log, history, session, datastore and replication events out to them.
 * initialize loads the stored listeners from an IListenerDao and starts a synchronizer for each on
 * one shared cached thread pool. Later add and remove calls change the in-memory synchronizer list
 * and the DAO together. Methods that change the list synchronize on the singleton, while report
 * methods work on a copied snapshot or a single lookup. Report methods that walk several
 * synchronizers return the first nonzero result and skip the rest; otherwise they return 0.
 */
package com.ca.arcflash.listener.manager;

import com.ca.arcflash.listener.reporter.IFlashListenerWrapper;
import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.SessionReportArg;
import com.ca.arcflash.webservice.data.IVMJobMonitor;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class ListenerManager implements IFlashListenerWrapper {

    private static Logger logger = Logger.getLogger(ListenerManager.class);
    /**
     * Created eagerly, but initialize must run before listeners are added or destroy is called,
     * because those paths use the DAO and thread pool it sets.
     */
    private static ListenerManager instance = new ListenerManager();
    /**
     * Live synchronizers, guarded by this object's lock and copied by getSynchronizers before
     * report methods iterate it; addFlashListener replaces any equal entry before appending.
     */
    private List<FlashSynchronizer> synchronizers;
    private ExecutorService executorService;
    private IListenerDao listenerDao;
    /**
     * Gates only the paths that end in addFlashListener, which return 0 without change while it is
     * false; removals still work. initialize with startAllSynchronizer true resets it to true.
     */
    private boolean active = true;

    private ListenerManager() {
        synchronizers = new ArrayList<FlashSynchronizer>();
    }

    public static ListenerManager getInstance() {
        return instance;
    }

    /**
     * Each call creates a new pool and appends synchronizers without clearing existing ones. With
     * startAllSynchronizer false the stored listeners are only logged, no synchronizer is built,
     * and active keeps its current value. Each loaded listener is marked with isInCloud before its
     * synchronizer is built.
     */
    public synchronized void initialize(IListenerDao dao,
            boolean startAllSynchronizer, boolean isInCloud) {
        logger.info("ListenerManager Initializing...");
        executorService = Executors.newCachedThreadPool();
        //Initialize all Flash Listeners
        listenerDao = dao;
        List<FlashListenerInfo> allListeners = listenerDao.getListeners();
        logger.info("there are " + allListeners.size()
                + " serialized listeners.");
        if (logger.isDebugEnabled()) {
            for (FlashListenerInfo listenerInfo : allListeners) {
                logger.debug(listenerInfo);
            }
        }
        logger.info("This is inCloud listener ? " + isInCloud);
        if (startAllSynchronizer) {
            active = true;
            for (FlashListenerInfo listener : allListeners) {
                listener.setInCloud(isInCloud);
                FlashSynchronizer synchronizer = new FlashSynchronizer(listener);
                synchronizers.add(synchronizer);
                synchronizer.start(executorService);
            }
        }
        logger.info("ListenerManager Initialized.");
    }

    /**
     * Default start: every stored listener is started, not marked as in cloud.
     */
    public synchronized void initialize(IListenerDao dao) {
        initialize(dao, true, false);
    }

    /**
     * Stops each synchronizer, empties the list, then interrupts pool threads with shutdownNow.
     * The DAO is not touched, so a later initialize finds the same listeners again.
     * executorService must already be set by initialize.
     */
    public synchronized void destroy() {
        //Destroy all flash synchronizers
        logger.info("ListenerManager Destroying...");
        for (FlashSynchronizer synchronizer : synchronizers) {
            synchronizer.stop(false);
        }
        synchronizers.clear();
        executorService.shutdownNow();
        logger.info("ListenerManager Destroyed.");
    }

    /**
     * Linear search by FlashListenerInfo.equals, returning the first match or null; which fields
     * count toward a match is decided by that equals.
     */
    private synchronized FlashSynchronizer getSynchronizer(
            FlashListenerInfo listener) {

        for (FlashSynchronizer synchronizer : synchronizers) {
            if (synchronizer.getListener().equals(listener)) {
                return synchronizer;
            }
        }
        return null;
    }

    /**
     * Works as add-or-replace: an equal existing listener is fully removed (stopped, dropped from
     * the list and from the DAO) before the new one is started and persisted, so the caller's
     * fields win. Returns 0 in every case, including when inactive and nothing changes.
     */
    public synchronized int addFlashListener(FlashListenerInfo listener) {
        logger.debug("Enter.");
        if (!active) {
            return 0;
        }

        FlashSynchronizer existSynchronizer = getSynchronizer(listener);
        if (existSynchronizer != null) {
            logger.info("Update listener, delete and add new one...");
            removeFlashListener(existSynchronizer.getListener());
        }

        FlashSynchronizer synchronizer = new FlashSynchronizer(listener);
        synchronizers.add(synchronizer);
        // Start the synchronizer
        synchronizer.start(executorService);
        //Serialize the listener
        listenerDao.addListener(listener);
        logger.info("Add listener finished, listener = " + listener);
        return 0;
    }

    /**
     * Returns 0 whether or not a match was found. The stored synchronizer found by equals is
     * stopped and dropped, but the caller's object is what the DAO is asked to remove.
     */
    public synchronized int removeFlashListener(FlashListenerInfo listener) {
        logger.debug("Enter.");
        FlashSynchronizer synchronizer = getSynchronizer(listener);
        if (synchronizer == null) {
            logger.info("The listener does not exist, listener = " + listener);
            return 0;
        }
        synchronizer.stop();
        synchronizers.remove(synchronizer);
        listenerDao.removeListener(listener);
        logger.info("Remove listener finished, listener = " + listener);
        return 0;
    }

    /**
     * This method allows you to add Instance UUID to the listener's instance
     * UUID list.
     */
    public synchronized int addFlashListenerInstUUID(
            FlashListenerInfo listener, String instUUID) {
        logger.debug("Enter.");
        logger.info("Add listener Instance UUID to listener.");
        // The caller's listener object is changed in place: the registered listener's UUIDs are
        // appended, the new UUID is added if absent, and the result replaces the registration.
        // Example: registered [a, b], caller's list empty, instUUID c gives [a, b, c].
        FlashSynchronizer existSynchronizer = getSynchronizer(listener);
        if (existSynchronizer != null) {
            listener.getInstanceUuids().addAll(
                    existSynchronizer.getListener().getInstanceUuids());
        }
        if (!listener.getInstanceUuids().contains(instUUID)) {
            listener.getInstanceUuids().add(instUUID);
        }
        // Re-registering restarts the synchronizer; while inactive this returns 0 without storing
        // the merged list.
        return addFlashListener(listener);
    }

    /**
     * This method allows you to remove a Instance UUID from the listener's
     * InstanceUUID list.
     */
    public synchronized int removeFlashListenerInstUUID(
            FlashListenerInfo listener, String instUUID) {
        logger.debug("Enter.");
        logger.info("Remove listener Instance UUID from listener.");
        FlashSynchronizer existSynchronizer = getSynchronizer(listener);
        // An unregistered listener has nothing to remove, so 0 is returned without touching the
        // caller's object.
        if (existSynchronizer == null) {
            logger.info("The listener does not exist, listener = "
                    + listener);
            return 0;
        }
        // Works on the union of the caller's and the registered UUIDs, so a UUID the caller did
        // not list can still be removed.
        listener.getInstanceUuids().addAll(
                existSynchronizer.getListener().getInstanceUuids());
        if (listener.getInstanceUuids().contains(instUUID)) {
            listener.getInstanceUuids().remove(instUUID);
        }
        // A listener left with no UUIDs is unregistered entirely; otherwise the reduced list
        // replaces the registration. Example: registered [a], removing a leaves an empty list and
        // goes to removeFlashListener.
        if (listener.getInstanceUuids().isEmpty()) {
            return removeFlashListener(listener);
        } else {
            return addFlashListener(listener);
        }
    }

    public synchronized int addFlashListenerInstUUIDList(
            FlashListenerInfo listener, List<String> uuidList) {
        logger.debug("Enter.");
        logger.info("Add listener Instance UUID List to listener.");
        // Same merge as addFlashListenerInstUUID applied to a list; a null uuidList just
        // re-registers the listener with the merged UUIDs.
        FlashSynchronizer existSynchronizer = getSynchronizer(listener);
        if (existSynchronizer != null) {
            listener.getInstanceUuids().addAll(
                    existSynchronizer.getListener().getInstanceUuids());
        }

        if (uuidList != null) {
            for (String uuid : uuidList) {
                if (!listener.getInstanceUuids().contains(uuid)) {
                    listener.getInstanceUuids().add(uuid);
                }
            }
        }
        return addFlashListener(listener);
    }

    public synchronized int removeFlashListenerInstUUIDList(
            FlashListenerInfo listener, List<String> uuidList) {
        logger.debug("Enter.");
        logger.info("Remove listener Instance UUID from listener.");
        // A missing registration returns 0. A null uuidList removes nothing, so the merged list is
        // re-registered, or unregistered if it is already empty.
        FlashSynchronizer existSynchronizer = getSynchronizer(listener);
        if (existSynchronizer == null) {
            logger.info("The listener does not exist, listener = "
                    + listener);
            return 0;
        }

        listener.getInstanceUuids().addAll(
                existSynchronizer.getListener().getInstanceUuids());

        if (uuidList != null) {
            for (String uuid : uuidList) {
                if (listener.getInstanceUuids().contains(uuid)) {
                    listener.getInstanceUuids().remove(uuid);
                }
            }
        }
        if (listener.getInstanceUuids().isEmpty()) {
            return removeFlashListener(listener);
        } else {
            return addFlashListener(listener);
        }
    }

    /**
     * Copy taken under the lock so report methods can iterate while add or remove change the live
     * list; changes made during a pass are not seen by it.
     */
    private synchronized List<FlashSynchronizer> getSynchronizers() {
        return new ArrayList<FlashSynchronizer>(synchronizers);
    }

    /**
     * Sends a job event to each synchronizer whose listener's event type equals the event's, plus
     * CPM listeners for ConversionJob events, after the two filters below; the first nonzero
     * result ends delivery and is returned.
     */
    @Override
    public int reportJobMonitor(JobEventArg arg, FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource());
        List<FlashSynchronizer> synchronizers = getSynchronizers();
        logger.debug("There are " + synchronizers.size() + " listeners.");
        for (FlashSynchronizer synchronizer : synchronizers) {
            FlashListenerInfo listener = synchronizer.getListener();
            if (listener.getEventType() == event.getFlashEventType()
                    || ((listener.getType() == FlashListenerInfo.ListenerType.CPM) && (event
                            .getFlashEventType() == EventType.ConversionJob))) {
                //When it is managed by Arcserve Cloud, there will be two listeners registered
                //One will receive the job event after D2D sending it
                //Other will receive the job event after RPS sending it
                //If the job is running in RPS, we should filter the job from D2D side
                if (listener.isManagedByArcserveCloud()
                        && event.getSource() == FlashEvent.Source.D2D
                        && listener.getType() == FlashListenerInfo.ListenerType.CPM) {
                	// The D2D copy is dropped only when checkDestination holds and some registered
                	// listener is of type RPS; otherwise this CPM listener still gets the D2D
                	// event.
                	List<FlashListenerInfo.ListenerType> listenerTypes = 
        			synchronizers.stream().map(sync -> sync.getListener().getType()).collect(Collectors.toList());
                	if(checkDestination(arg) && listenerTypes !=null && listenerTypes.contains(FlashListenerInfo.ListenerType.RPS)){
                		continue;
                	}
                }

                // RPS listeners receive only jobs for instances they registered. The key is the VM
                // instance UUID for VM jobs, else the server UUID, but a job monitor that is an
                // IVMJobMonitor supplies its job UUID instead.
                if (listener.getType() == FlashListenerInfo.ListenerType.RPS) {
                    String instanceUuid = arg.isForVM() ? arg.getVmInstanceUuid() :
                        arg.getServerUuid();
                    if (arg.getJobMonitor() instanceof IVMJobMonitor) {
                        instanceUuid = ((IVMJobMonitor) arg.getJobMonitor()).getJobUUID();
                    }

                    if (!listener.getInstanceUuids().contains(
                            instanceUuid)) {
                        continue;
                    }
                }

                int result = synchronizer.reportJobMonitor(arg, event);
                logger.debug("report job monitor finished, return code = "
                        + result + ", listener = " + synchronizer.getListener());
                // Later synchronizers in the snapshot do not receive this event once one reports a
                // nonzero code.
                if (result != 0) {
                    return result;
                }
            }
        }
        logger.debug("Leave.");
        return 0;
    }
        /**
         * True when there is no job monitor, or when the monitor carries a non-blank datastore
         * UUID; false only for a monitor whose datastore UUID is null or blank.
         */
        private Boolean checkDestination(JobEventArg arg ){
            if((arg.getJobMonitor() == null)){
                    return true;
                }
            return !isEmpty(arg.getJobMonitor().getDataStoreUUID());
    }

    /**
     * Null, empty and whitespace-only strings all count as empty.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * Routes to at most one synchronizer, found by equality against a probe listener built from
     * the arg's listener type with null other fields, so the match rests on how
     * FlashListenerInfo.equals treats those fields. No match returns 0.
     */
    @Override
    public int reportActivityLog(ActivityLogArg arg, FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource()
                + ", ListenerType = " + arg.getListenerType());
        //Find the associated listener by the listenerType
        FlashSynchronizer synchronizer = getSynchronizer(FlashListenerInfo
                .createListenerInfo(arg.getListenerType(), null, null));
        if (synchronizer == null) {
            logger.debug("No matched listener found, Leave.");
            return 0;
        }
        logger.debug("find the matched listener.");
        return synchronizer.reportActivityLog(arg, event);
    }

    /**
     * Same single-synchronizer lookup as reportActivityLog, keyed on the job history arg's
     * listener type.
     */
    @Override
    public int reportJobHistory(JobHistoryArg arg, FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource()
                + ", ListenerType = " + arg.getListenerType());
        //Find the associcated job history listener by the listenerType
        FlashSynchronizer synchronizer = getSynchronizer(FlashListenerInfo
                .createListenerInfo(arg.getListenerType(), null, null));
        if (synchronizer == null) {
            logger.debug("No matched job history listener found, Leave.");
            return 0;
        }
        logger.debug("find the matched job history listener.");
        return synchronizer.reportJobHistory(arg, event);
    }

    /**
     * Same single-synchronizer lookup as reportActivityLog, keyed on the session report arg's
     * listener type.
     */
    @Override
    public int reportSessionReport(SessionReportArg arg, FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource()
                + ", ListenerType = " + arg.getListenerType());
        //Find the matched listener by the listenerType
        FlashSynchronizer synchronizer = getSynchronizer(FlashListenerInfo
                .createListenerInfo(arg.getListenerType(), null, null));
        if (synchronizer == null) {
            logger.debug("No matched session report listener found, Leave.");
            return 0;
        }
        logger.debug("find the matched session report listener.");
        return synchronizer.reportSessionReport(arg, event);
    }

    /**
     * Event type and instance UUIDs are not checked here, unlike the job path; each matching
     * synchronizer gets the change until one returns nonzero.
     */
    @Override
    public int reportDatastoreStatus(DatastoreStatusChangeEventArg arg,
            FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource());
        List<FlashSynchronizer> synchronizers = getSynchronizers();
        // Only report to the listeners from CPM and Third Party.
        for (FlashSynchronizer synchronizer : synchronizers) {
            FlashListenerInfo.ListenerType type = synchronizer.getListener()
                    .getType();
            if (type == FlashListenerInfo.ListenerType.CPM
                    || type == FlashListenerInfo.ListenerType.THIRD_PARTY) {
                int result = synchronizer.reportDatastoreStatus(arg, event);
                logger.debug("report data store status finished, return code = "
                        + result + ", listener = " + synchronizer.getListener());
                if (result != 0) {
                    return result;
                }
            }
        }
        logger.debug("Leave.");
        return 0;
    }

    /**
     * Only CPM synchronizers receive replication backup information; the first nonzero result is
     * returned and ends delivery.
     */
    @Override
    public int reportReplicationBackupInfo(DataSyncEventArg arg,
            FlashEvent event) {
        logger.debug("Enter, source = " + event.getSource());
        List<FlashSynchronizer> synchronizers = getSynchronizers();
        for (FlashSynchronizer synchronizer : synchronizers) {
            FlashListenerInfo.ListenerType type = synchronizer.getListener()
                    .getType();
            if (type == FlashListenerInfo.ListenerType.CPM) {
                int result = synchronizer.reportReplicationBackupInfo(arg,
                        event);
                logger.debug("report replication backup information finished, "
                        + "return code = " + result
                        + ", listener = " + synchronizer.getListener());
                if (result != 0) {
                    return result;
                }
            }
        }
        logger.debug("Leave.");
        return 0;
    }

    /**
     * Neither this nor inactivate starts or stops existing synchronizers; they only decide whether
     * later adds take effect.
     */
    public void activate() {
        active = true;
    }

    /**
     * Later add calls become no-ops returning 0, while registered listeners keep running and can
     * still be removed.
     */
    public void inactivate() {
        active = false;
    }
}
