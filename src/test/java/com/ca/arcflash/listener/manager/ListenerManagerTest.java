/*
 * Drives the singleton ListenerManager against a ListenerServer on a free loopback port and checks
 * which endpoint received which call. Tests store listeners through a MemoryListenerDao, make
 * reports, then filter the server's request list by endpoint and method. Several report kinds are
 * sent in the background, so checks go through await, which polls for an expected count and then
 * waits on so that extra requests also show. setUp starts a new server and clears the static cloud
 * request list; tearDown destroys and reactivates the shared manager and stops the server, so the
 * next test can initialize it again.
 */
package com.ca.arcflash.listener.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ca.arcflash.listener.service.IFlashListener;
import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.ActivityLogEvent;
import com.ca.arcflash.listener.service.event.BaseEventArg;
import com.ca.arcflash.listener.service.event.DataSyncEvent;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DataSyncEventType;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.SessionReportArg;
import com.ca.arcflash.listener.service.event.SessionReportEvent;
import com.ca.arcflash.stub.ListenerServer;
import com.ca.arcflash.webservice.data.IVMJobMonitor;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo.ListenerType;
import com.ca.arcflash.webservice.edge.Cloud.EdgeCloudRequestManager;

import example.ListenerExample.MemoryListenerDao;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ListenerManagerTest {

    /**
     * Also the UUID the server is started with; a listener with any other UUID is refused.
     */
    private static final String UUID = "listener-uuid";

    private ListenerServer server;
    /**
     * JUnit makes a new test instance for each method, so each test gets an empty store.
     */
    private MemoryListenerDao dao = new MemoryListenerDao();
    /**
     * One singleton serves all tests, hence the reset in tearDown.
     */
    private ListenerManager manager = ListenerManager.getInstance();

    /** A job monitor of a VM job, as a caller hands one in. */
    public static class VMJobMonitor extends JobMonitor implements IVMJobMonitor {
        /**
         * The RPS filtering test adds vm-job to the instance list, so a server-2 job carrying this
         * monitor reaches RPS.
         */
        public String getJobUUID() {
            return "vm-job";
        }
    }

    @Before
    public void setUp() throws IOException {
        server = new ListenerServer(freePort(), UUID);
        // Static and shared, so it is cleared for the passive cloud test to see only its own
        // request.
        EdgeCloudRequestManager.requests.clear();
    }

    @After
    public void tearDown() {
        manager.destroy();
        // Undoes any inactivate call a test made, so the next test's addFlashListener stores
        // again.
        manager.activate();
        server.stop();
    }

    private static int freePort() throws IOException {
        // Port 0 asks the system for a free port; the socket closes on return so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    private FlashListenerInfo listener(ListenerType type, String uuid) {
        // RPS and THIRD_PARTY have their own endpoints; CPM, VCM, HBBU and ASBU share EDGE.
        String endpoint = type == ListenerType.RPS ? ListenerServer.RPS
                : type == ListenerType.THIRD_PARTY ? ListenerServer.THIRD_PARTY : ListenerServer.EDGE;
        FlashListenerInfo listener = FlashListenerInfo.createListenerInfo(type, server.getWsdlURL(endpoint), uuid);
        listener.setEventType(EventType.JobMonitor);
        // Set on every type, whatever endpoint it uses.
        listener.setServiceQName(ListenerServer.THIRD_PARTY_SERVICE_QNAME);
        listener.setPortQName(ListenerServer.THIRD_PARTY_PORT_QNAME);
        return listener;
    }

    private FlashListenerInfo listener(ListenerType type) {
        return listener(type, UUID);
    }

    private FlashListenerInfo add(ListenerType type) {
        FlashListenerInfo listener = listener(type);
        manager.addFlashListener(listener);
        return listener;
    }

    private static FlashEvent event(FlashEvent.Source source, EventType type) {
        // server-1 matches the args' serverUuid and the RPS test's instance list.
        FlashEvent event = new FlashEvent(source, "server-1");
        event.setFlashEventType(type);
        return event;
    }

    private static FlashEvent event() {
        return event(FlashEvent.Source.D2D, EventType.JobMonitor);
    }

    /**
     * Fills the common fields in place and returns the same object, so it can wrap a constructor
     * call.
     */
    private static <T extends BaseEventArg> T arg(T arg, ListenerType type) {
        arg.setServerUuid("server-1");
        arg.setListenerType(type);
        return arg;
    }

    private static JobEventArg job(long jobId, long status, JobMonitor jobMonitor) {
        jobMonitor.setJobId(jobId);
        jobMonitor.setJobStatus(status);
        // Job args get no listener type.
        JobEventArg arg = arg(new JobEventArg(), null);
        arg.setJobMonitor(jobMonitor);
        return arg;
    }

    private static JobEventArg job(long jobId, long status) {
        return job(jobId, status, new JobMonitor());
    }

    private static ActivityLogArg log(ListenerType type, String logs) {
        ActivityLogArg arg = arg(new ActivityLogArg(), type);
        arg.setLogs(logs);
        return arg;
    }

    /**
     * Waits until done holds, or 5 s pass, and a short while more, so that an event that should
     * not come has had its chance to.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 50 ms for at most 100 rounds, about 5 s.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        // Runs even when done already holds, so every await costs at least 300 ms.
        Thread.sleep(300);
    }

    private List<Object> received(String endpoint, String method) {
        List<Object> events = new ArrayList<Object>();
        // Copies the matching events while holding the list's monitor.
        synchronized (server.requests) {
            for (ListenerServer.Request request : server.requests) {
                if (request.endpoint.equals(endpoint) && request.method.equals(method)) {
                    events.add(request.event);
                }
            }
        }
        return events;
    }

    private List<Object> received(String endpoint, String method, int count) throws InterruptedException {
        // Waits for count matches, then reads again to include any that came during the extra
        // wait.
        await(() -> received(endpoint, method).size() >= count);
        return received(endpoint, method);
    }

    private List<Long> jobIds(String endpoint, int count) throws InterruptedException {
        // Counts job ids, not requests, since one JobEvent may carry several args.
        await(() -> jobIds(received(endpoint, "handleJobEvent")).size() >= count);
        return jobIds(received(endpoint, "handleJobEvent"));
    }

    private static List<Long> jobIds(List<Object> jobEvents) {
        List<Long> ids = new ArrayList<Long>();
        for (Object event : jobEvents) {
            for (JobEventArg arg : ((JobEvent) event).getEventArgs()) {
                ids.add(arg.getJobMonitor().getJobId());
            }
        }
        // Sorted so assertions do not depend on arrival order or batching.
        Collections.sort(ids);
        return ids;
    }

    @Test
    public void initializeStartsStoredListenersOnlyWhenAsked() throws Exception {
        dao.addListener(listener(ListenerType.RPS));
        dao.addListener(listener(ListenerType.THIRD_PARTY));
        // Listeners stored beforehand are started and marked in cloud when both flags are true.
        manager.initialize(dao, true, true);
        for (FlashListenerInfo listener : dao.getListeners()) {
            assertTrue(listener.isInCloud());
        }
        // With RPS and THIRD_PARTY stored, THIRD_PARTY is expected to get the datastore status and
        // RPS the session report.
        manager.reportDatastoreStatus(arg(new DatastoreStatusChangeEventArg(), null), event());
        manager.reportSessionReport(arg(new SessionReportArg(), ListenerType.RPS), event());
        assertEquals(1, received(ListenerServer.THIRD_PARTY, "handleDatastoreStatusChangeEvent", 1).size());
        assertEquals(1, received(ListenerServer.RPS, "handleRPODataSyncEvent", 1).size());

        manager.destroy();
        server.requests.clear();
        // With both flags false the stored listeners are not started, so the report returns 0 and
        // nothing is sent.
        manager.initialize(dao, false, false);
        assertEquals(0, manager.reportJobHistory(arg(new JobHistoryArg(), ListenerType.THIRD_PARTY), event()));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void addFlashListenerStoresAndReplacesUnlessInactive() throws Exception {
        manager.initialize(dao);
        // Its UUID differs from the server's, so it is stored, yet its reports return -2 and send
        // nothing.
        FlashListenerInfo refused = listener(ListenerType.CPM, "other-uuid");
        manager.addFlashListener(refused);
        assertEquals(Arrays.asList(refused), dao.getListeners());
        assertEquals(-2, manager.reportActivityLog(log(ListenerType.CPM, "a"), event()));
        assertTrue(server.requests.isEmpty());

        // The same type with the server's UUID replaces the refused listener, keeping one entry.
        FlashListenerInfo accepted = add(ListenerType.CPM);
        assertEquals(1, dao.getListeners().size());
        // The store holds the new object, not the old equal one.
        assertSame(accepted, dao.getListeners().get(0));
        assertEquals(0, manager.reportActivityLog(log(ListenerType.CPM, "b"), event()));
        assertEquals(1, received(ListenerServer.EDGE, "handleActivityLogEvent").size());

        // While inactive, addFlashListener returns 0 but stores nothing, and no report reaches the
        // type.
        manager.inactivate();
        assertEquals(0, manager.addFlashListener(listener(ListenerType.THIRD_PARTY)));
        assertEquals(1, dao.getListeners().size());
        manager.reportJobHistory(arg(new JobHistoryArg(), ListenerType.THIRD_PARTY), event());
        assertTrue(received(ListenerServer.THIRD_PARTY, "handleJobHistoryEvent").isEmpty());

        // After activate, adding THIRD_PARTY stores it and its job history arrives.
        manager.activate();
        add(ListenerType.THIRD_PARTY);
        assertEquals(2, dao.getListeners().size());
        manager.reportJobHistory(arg(new JobHistoryArg(), ListenerType.THIRD_PARTY), event());
        assertEquals(1, received(ListenerServer.THIRD_PARTY, "handleJobHistoryEvent").size());
    }

    @Test
    public void removeFlashListenerDeletesAndStopsDelivery() throws Exception {
        manager.initialize(dao);
        add(ListenerType.CPM);
        // Null URL and UUID; equality by type alone makes it match the stored CPM listener.
        FlashListenerInfo sameType = FlashListenerInfo.createListenerInfo(ListenerType.CPM, null, null);
        assertEquals(0, manager.removeFlashListener(sameType));
        assertTrue(dao.getListeners().isEmpty());
        assertEquals(0, manager.reportActivityLog(log(ListenerType.CPM, "a"), event()));
        assertTrue(server.requests.isEmpty());
        // Removing again with nothing stored still returns 0.
        assertEquals(0, manager.removeFlashListener(sameType));
    }

    @Test
    public void addInstanceUuidsMergesWithoutRepeats() {
        manager.initialize(dao);
        // Each call passes a new RPS listener: the first creates the stored entry, and later ones
        // merge into it by type, keeping first-seen order and dropping the repeated b.
        manager.addFlashListenerInstUUIDList(listener(ListenerType.RPS), Arrays.asList("a", "b"));
        manager.addFlashListenerInstUUID(listener(ListenerType.RPS), "c");
        manager.addFlashListenerInstUUIDList(listener(ListenerType.RPS), Arrays.asList("b", "d"));
        assertEquals(Arrays.asList("a", "b", "c", "d"), dao.getListeners().get(0).getInstanceUuids());
    }

    @Test
    public void removeInstanceUuidsKeepsTheRestAndDeletesWhenEmpty() {
        manager.initialize(dao);
        manager.addFlashListenerInstUUIDList(listener(ListenerType.RPS), Arrays.asList("a", "b", "c"));
        manager.removeFlashListenerInstUUID(listener(ListenerType.RPS), "b");
        assertEquals(Arrays.asList("a", "c"), dao.getListeners().get(0).getInstanceUuids());
        // Removal by list works the same way.
        manager.removeFlashListenerInstUUIDList(listener(ListenerType.RPS), Arrays.asList("a"));
        assertEquals(Arrays.asList("c"), dao.getListeners().get(0).getInstanceUuids());
        // Removing the last instance UUID deletes the listener from the store.
        manager.removeFlashListenerInstUUID(listener(ListenerType.RPS), "c");
        assertTrue(dao.getListeners().isEmpty());
    }

    @Test
    public void reportJobMonitorMatchesEventTypeAndCpmStatus() throws Exception {
        manager.initialize(dao);
        add(ListenerType.CPM);
        FlashListenerInfo conversion = listener(ListenerType.THIRD_PARTY);
        conversion.setEventType(EventType.ConversionJob);
        // A ConversionJob listener beside the JobMonitor CPM one.
        manager.addFlashListener(conversion);

        // Sent as a one-arg JobEvent that carries the event's server UUID.
        assertEquals(0, manager.reportJobMonitor(job(1, 0x06), event()));
        List<Object> events = received(ListenerServer.EDGE, "handleJobEvent", 1);
        assertEquals(1, events.size());
        assertEquals(1, ((JobEvent) events.get(0)).getEventArgs().size());
        assertEquals("server-1", ((JobEvent) events.get(0)).getServerUuid());

        manager.reportJobMonitor(job(2, 0x05), event());
        manager.reportJobMonitor(job(3, 0x06), event(FlashEvent.Source.D2D, EventType.ConversionJob));
        // CPM takes jobs 1 and 3 but not job 2, which has status 0x05; the ConversionJob listener
        // takes only job 3, which came with a ConversionJob event.
        assertEquals(Arrays.asList(1L, 3L), jobIds(ListenerServer.EDGE, 2));
        assertEquals(Arrays.asList(3L), jobIds(ListenerServer.THIRD_PARTY, 1));
    }

    @Test
    public void reportJobMonitorFiltersRpsInstancesAndCloudManagedCopies() throws Exception {
        manager.initialize(dao);
        FlashListenerInfo cpm = listener(ListenerType.CPM);
        // A cloud-managed CPM, which the test expects to take status 0x05 jobs that a plain CPM
        // refuses.
        cpm.setManagedByArcserveCloud(true);
        manager.addFlashListener(cpm);
        FlashListenerInfo rps = listener(ListenerType.RPS);
        // Added in place before storing: server-1 covers plain jobs, vm-1 the VM arg's instance
        // UUID, and vm-job the VMJobMonitor's job UUID.
        rps.getInstanceUuids().addAll(Arrays.asList("server-1", "vm-1", "vm-job"));
        manager.addFlashListener(rps);

        // server-2 is not followed, so RPS skips this job.
        JobEventArg otherServer = job(2, 0x05);
        otherServer.setServerUuid("server-2");
        JobEventArg vm = job(3, 0x05);
        vm.setServerUuid("server-2");
        vm.setForVM(true);
        vm.setVmInstanceUuid("vm-1");
        JobEventArg vmJob = job(4, 0x05, new VMJobMonitor());
        vmJob.setServerUuid("server-2");
        // A D2D job with a datastore UUID skips the cloud-managed CPM but reaches RPS.
        JobEventArg withDatastore = job(5, 0x05);
        withDatastore.getJobMonitor().setDataStoreUUID("datastore-1");
        for (JobEventArg arg : Arrays.asList(job(1, 0x05), otherServer, vm, vmJob, withDatastore)) {
            manager.reportJobMonitor(arg, event());
        }
        // The same datastore UUID from an RPS source reaches both.
        JobEventArg fromRps = job(6, 0x05);
        fromRps.getJobMonitor().setDataStoreUUID("datastore-1");
        manager.reportJobMonitor(fromRps, event(FlashEvent.Source.RPS, EventType.JobMonitor));

        // RPS gets every job but 2, and the cloud-managed CPM every job but 5.
        assertEquals(Arrays.asList(1L, 3L, 4L, 5L, 6L), jobIds(ListenerServer.RPS, 5));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 6L), jobIds(ListenerServer.EDGE, 5));
    }

    @Test
    public void reportActivityLogReachesItsTypeAndFiltersCloudManagedLogs() throws Exception {
        manager.initialize(dao);
        FlashListenerInfo cpm = listener(ListenerType.CPM);
        cpm.setManagedByArcserveCloud(true);
        manager.addFlashListener(cpm);
        add(ListenerType.THIRD_PARTY);
        // Four lines: one with a filled ninth field, one with an empty ninth field, one ending
        // right after an empty ninth field, and one with no tabs at all.
        String logs = "1\t2\t3\t4\t5\t6\t7\t8\ttitle\t10\n1\t2\t3\t4\t5\t6\t7\t8\t\t10\n1\t2\t3\t4\t5\t6\t7\t8\t\nshort";

        // Each call returns 0 whether or not a listener of that type is stored.
        assertEquals(0, manager.reportActivityLog(log(ListenerType.CPM, logs), event()));
        assertEquals(0, manager.reportActivityLog(log(ListenerType.THIRD_PARTY, logs), event()));
        assertEquals(0, manager.reportActivityLog(log(ListenerType.VCM, logs), event()));

        List<Object> cloud = received(ListenerServer.EDGE, "handleActivityLogEvent");
        // The cloud-managed CPM gets only the line with a filled ninth field, trailing newline
        // kept.
        assertEquals("1\t2\t3\t4\t5\t6\t7\t8\ttitle\t10\n", ((ActivityLogEvent) cloud.get(0)).getEventArg().getLogs());
        List<Object> plain = received(ListenerServer.THIRD_PARTY, "handleActivityLogEvent");
        // THIRD_PARTY gets the text unchanged.
        assertEquals(logs, ((ActivityLogEvent) plain.get(0)).getEventArg().getLogs());
        // No VCM listener is stored, so the third call sends nothing.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void reportJobHistoryReachesItsType() throws Exception {
        manager.initialize(dao);
        add(ListenerType.CPM);
        add(ListenerType.THIRD_PARTY);
        assertEquals(0, manager.reportJobHistory(arg(new JobHistoryArg(), ListenerType.THIRD_PARTY), event()));
        assertEquals(1, received(ListenerServer.THIRD_PARTY, "handleJobHistoryEvent").size());
        // CPM got nothing.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void reportSessionReportSendsTheNewestPerServerTogether() throws Exception {
        manager.initialize(dao);
        FlashListenerInfo rps = listener(ListenerType.RPS);
        rps.setActivityLongSyncFrequency(1);
        manager.addFlashListener(rps);
        String[][] reports = { { "server-1", "first" }, { "server-2", "second" }, { "server-1", "third" } };
        for (String[] report : reports) {
            SessionReportArg arg = arg(new SessionReportArg(), ListenerType.RPS);
            // Here the arg's serverUuid serves as a label; each event names the reporting server.
            arg.setServerUuid(report[1]);
            manager.reportSessionReport(arg, new FlashEvent(FlashEvent.Source.D2D, report[0]));
        }
        // The first report goes out alone; the later two are expected in the second call.
        List<Object> events = received(ListenerServer.RPS, "handleRPODataSyncEvent", 2);
        assertEquals(2, events.size());
        HashSet<String> batch = new HashSet<String>();
        for (SessionReportArg arg : ((SessionReportEvent) events.get(1)).getEventArgs()) {
            batch.add(arg.getServerUuid());
        }
        // One report per reporting server: third, from server-1, rides with second, from server-2.
        assertEquals(new HashSet<String>(Arrays.asList("second", "third")), batch);
    }

    @Test
    public void reportDatastoreStatusReachesCpmAndThirdParty() throws Exception {
        manager.initialize(dao);
        add(ListenerType.CPM);
        add(ListenerType.RPS);
        add(ListenerType.THIRD_PARTY);
        DatastoreStatusChangeEventArg arg = arg(new DatastoreStatusChangeEventArg(), null);
        arg.setDataStoreUUID("datastore-1");
        assertEquals(0, manager.reportDatastoreStatus(arg, event()));
        assertEquals(1, received(ListenerServer.EDGE, "handleDatastoreStatusChangeEvent", 1).size());
        assertEquals(1, received(ListenerServer.THIRD_PARTY, "handleDatastoreStatusChangeEvent", 1).size());
        // RPS receives no datastore status.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void reportReplicationBackupInfoReachesCpmOnly() throws Exception {
        manager.initialize(dao);
        add(ListenerType.CPM);
        add(ListenerType.RPS);
        add(ListenerType.THIRD_PARTY);
        assertEquals(0, manager.reportReplicationBackupInfo(arg(new DataSyncEventArg(), null), event()));
        List<Object> events = received(ListenerServer.EDGE, "handleDataSyncEvent");
        assertEquals(DataSyncEventType.CustomBackupJobHistoryEvent, ((DataSyncEvent) events.get(0)).getEventType());
        // RPS and THIRD_PARTY got nothing.
        assertEquals(1, server.requests.size());
    }

    @Test
    public void passiveInCloudListenerGoesThroughCloudRequests() {
        dao.addListener(listener(ListenerType.CPM));
        // Stored before initialize with both flags true, so it is started in cloud.
        manager.initialize(dao, true, true);
        assertEquals(0, manager.reportActivityLog(log(ListenerType.CPM, "a"), event()));
        // The call goes through EdgeCloudRequestManager, which records the method name, and the
        // server sees nothing.
        assertEquals("handleActivityLogEvent", EdgeCloudRequestManager.requests.get(0).getKey());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void destroyStopsAllDelivery() throws Exception {
        manager.initialize(dao);
        FlashListenerInfo cpm = listener(ListenerType.CPM);
        // A 1 s running-job interval.
        cpm.setRunningJobSyncFrequency(1);
        manager.addFlashListener(cpm);
        manager.reportJobMonitor(job(1, 0x06), event());
        received(ListenerServer.EDGE, "handleJobEvent", 1);
        // Reported after job 1 arrived and just before destroy.
        manager.reportJobMonitor(job(2, 0x06), event());
        manager.destroy();
        // Longer than the 1 s interval, so a queued job 2 would have gone out by now.
        Thread.sleep(1500);
        // After destroy a report returns 0 and sends nothing.
        assertEquals(0, manager.reportJobMonitor(job(3, 0x06), event()));
        assertEquals(Arrays.asList(1L), jobIds(received(ListenerServer.EDGE, "handleJobEvent")));
    }

    @Test
    public void syncDataRefusesInvalidCalls() {
        FlashListenerInfo cpm = listener(ListenerType.CPM);
        // Built directly, without the manager.
        ActivityLogSynchronizer sync = new ActivityLogSynchronizer(cpm,
                new WebServiceCache<IFlashListener>(cpm, IFlashListener.class));
        ActivityLogArg arg = log(ListenerType.CPM, "a");
        // Refused before start.
        assertEquals(-1, sync.syncData(event(), arg));
        // The activity log synchronizer sends on the caller's thread, so it needs no executor.
        sync.start(null);
        assertEquals(-1, sync.syncData(null, arg));
        assertEquals(-1, sync.syncData(event(), null));
        // JobHistoryArg is not this synchronizer's data type.
        assertEquals(-1, sync.syncData(event(), arg(new JobHistoryArg(), ListenerType.CPM)));
        // An empty server UUID in the event is refused, as is an empty one in the arg below.
        assertEquals(-1, sync.syncData(new FlashEvent(FlashEvent.Source.D2D, ""), arg));
        ActivityLogArg noServer = log(ListenerType.CPM, "a");
        noServer.setServerUuid("");
        assertEquals(-1, sync.syncData(event(), noServer));
        assertTrue(server.requests.isEmpty());
        // The request is already recorded on return, so no await is needed.
        assertEquals(0, sync.syncData(event(), arg));
        assertEquals(1, server.requests.size());
    }

    @Test
    public void failedJobMonitorSyncIsSentAgain() throws Exception {
        manager.initialize(dao);
        int port = freePort();
        // Points at a free port where nothing listens yet, so the first sends fail.
        FlashListenerInfo cpm = FlashListenerInfo.createListenerInfo(ListenerType.CPM,
                "http://127.0.0.1:" + port + "/" + ListenerServer.EDGE + "?wsdl", UUID);
        cpm.setEventType(EventType.JobMonitor);
        manager.addFlashListener(cpm);
        // Returns 0 even though the send fails later in the background.
        assertEquals(0, manager.reportJobMonitor(job(1, 0x06), event()));
        Thread.sleep(500);
        // A server started on that port 0.5 s later is still expected to get the job event.
        ListenerServer later = new ListenerServer(port, UUID);
        try {
            await(() -> !later.requests.isEmpty());
            // The first request on the new server is the resent job event.
            assertEquals("handleJobEvent", later.requests.get(0).method);
        } finally {
            // Stopped in finally because tearDown stops only the main server.
            later.stop();
        }
    }

    @Test
    public void asbuListenerGetsNoReports() {
        manager.initialize(dao);
        add(ListenerType.ASBU);
        // An ASBU listener is stored, yet reports to it return -2 and send nothing.
        assertEquals(-2, manager.reportActivityLog(log(ListenerType.ASBU, "a"), event()));
        assertTrue(server.requests.isEmpty());
        WebServiceCache<IFlashListener> cache =
                new WebServiceCache<IFlashListener>(listener(ListenerType.ASBU), IFlashListener.class);
        // A WebServiceCache proxy for ASBU answers -2.
        assertEquals(-2, cache.createWebServiceProxy().checkUserByUUID(UUID));
    }
}
