/*
 * Picks a free loopback port, starts a ListenerServer there, and initializes the singleton
 * ListenerManager with an in-memory store before any listener is added. Each report prints the
 * manager's return code. Job monitors, session reports and datastore status may arrive later, so
 * the program then polls the server's request list for up to ten seconds. It ends by removing one
 * listener, printing the store's size, destroying the manager and stopping the server.
 */
package example;

import com.ca.arcflash.listener.manager.IListenerDao;
import com.ca.arcflash.listener.manager.ListenerManager;
import com.ca.arcflash.listener.service.event.ActivityLogArg;
import com.ca.arcflash.listener.service.event.DataSyncEventArg;
import com.ca.arcflash.listener.service.event.DatastoreStatusChangeEventArg;
import com.ca.arcflash.listener.service.event.FlashEvent;
import com.ca.arcflash.listener.service.event.JobEventArg;
import com.ca.arcflash.listener.service.event.JobHistoryArg;
import com.ca.arcflash.listener.service.event.SessionReportArg;
import com.ca.arcflash.stub.ListenerServer;
import com.ca.arcflash.webservice.data.JobMonitor;
import com.ca.arcflash.webservice.data.listener.EventType;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo;
import com.ca.arcflash.webservice.data.listener.FlashListenerInfo.ListenerType;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the back end: registers a CPM, an RPS and a THIRD_PARTY listener on the stand-in listener
 * server and makes one report call of each kind.
 */
public class ListenerExample {

	/** The caller's store of listeners, kept in memory, one listener a type. */
	public static class MemoryListenerDao implements IListenerDao {
		/**
		 * Keyed by type, which matches FlashListenerInfo.equals: a second listener of a type
		 * replaces the first, and LinkedHashMap keeps insertion order.
		 */
		private final Map<ListenerType, FlashListenerInfo> listeners = new LinkedHashMap<ListenerType, FlashListenerInfo>();

		public synchronized List<FlashListenerInfo> getListeners() {
			// A copy, so callers can iterate while listeners are added or removed.
			return new ArrayList<FlashListenerInfo>(listeners.values());
		}

		public synchronized void addListener(FlashListenerInfo listener) {
			listeners.put(listener.getType(), listener);
		}

		/**
		 * Removes by type alone, so any FlashListenerInfo of that type removes the stored one.
		 */
		public synchronized void removeListener(FlashListenerInfo listener) {
			listeners.remove(listener.getType());
		}
	}

	public static void main(String[] args) throws Exception {
		int port;
		// Port 0 lets the system choose a port; the socket closes at once so the server can bind
		// that port.
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		ListenerServer server = new ListenerServer(port, "listener-uuid");
		MemoryListenerDao dao = new MemoryListenerDao();
		ListenerManager manager = ListenerManager.getInstance();
		// The test asserts that listeners added through the manager land in this store.
		manager.initialize(dao);

		// Each listener uses the UUID the server started with; the test expects a CPM listener
		// with another UUID to be refused with -2.
		FlashListenerInfo cpm = FlashListenerInfo.createListenerInfo(ListenerType.CPM,
				server.getWsdlURL(ListenerServer.EDGE), "listener-uuid");
		cpm.setEventType(EventType.JobMonitor);
		FlashListenerInfo rps = FlashListenerInfo.createListenerInfo(ListenerType.RPS,
				server.getWsdlURL(ListenerServer.RPS), "listener-uuid");
		rps.setEventType(EventType.JobMonitor);
		FlashListenerInfo thirdParty = FlashListenerInfo.createListenerInfo(ListenerType.THIRD_PARTY,
				server.getWsdlURL(ListenerServer.THIRD_PARTY), "listener-uuid");
		// Set for THIRD_PARTY because, unlike the console and RPS services, no factory here fixes
		// its names.
		thirdParty.setServiceQName(ListenerServer.THIRD_PARTY_SERVICE_QNAME);
		thirdParty.setPortQName(ListenerServer.THIRD_PARTY_PORT_QNAME);
		manager.addFlashListener(cpm);
		manager.addFlashListener(rps);
		manager.addFlashListener(thirdParty);
		// The test expects RPS to skip job monitors from servers that are not in its instance
		// list, so the RPS listener follows server-1.
		manager.addFlashListenerInstUUID(rps, "server-1");

		// One event is reused for every report, and its server UUID matches the args' serverUuid.
		FlashEvent event = new FlashEvent(FlashEvent.Source.D2D, "server-1");
		event.setFlashEventType(EventType.JobMonitor);

		JobMonitor jobMonitor = new JobMonitor();
		jobMonitor.setJobId(7);
		// The test expects a plain CPM listener to take status 0x06 but not 0x05.
		jobMonitor.setJobStatus(0x06);
		JobEventArg jobEventArg = new JobEventArg();
		jobEventArg.setServerUuid("server-1");
		jobEventArg.setJobMonitor(jobMonitor);
		System.out.println("reportJobMonitor: " + manager.reportJobMonitor(jobEventArg, event));

		ActivityLogArg activityLogArg = new ActivityLogArg();
		activityLogArg.setServerUuid("server-1");
		activityLogArg.setListenerType(ListenerType.CPM);
		activityLogArg.setLogs("backup job 7 started");
		System.out.println("reportActivityLog: " + manager.reportActivityLog(activityLogArg, event));

		JobHistoryArg jobHistoryArg = new JobHistoryArg();
		jobHistoryArg.setServerUuid("server-1");
		jobHistoryArg.setListenerType(ListenerType.THIRD_PARTY);
		System.out.println("reportJobHistory: " + manager.reportJobHistory(jobHistoryArg, event));

		SessionReportArg sessionReportArg = new SessionReportArg();
		sessionReportArg.setServerUuid("server-1");
		sessionReportArg.setListenerType(ListenerType.RPS);
		System.out.println("reportSessionReport: " + manager.reportSessionReport(sessionReportArg, event));

		DatastoreStatusChangeEventArg datastoreArg = new DatastoreStatusChangeEventArg();
		// No listener type is set; the test expects CPM and THIRD_PARTY to receive it.
		datastoreArg.setServerUuid("server-1");
		datastoreArg.setDataStoreUUID("datastore-1");
		datastoreArg.setStatus(2);
		System.out.println("reportDatastoreStatus: " + manager.reportDatastoreStatus(datastoreArg, event));

		DataSyncEventArg dataSyncEventArg = new DataSyncEventArg();
		// The test expects this to reach CPM only.
		dataSyncEventArg.setServerUuid("server-1");
		System.out.println("reportReplicationBackupInfo: "
				+ manager.reportReplicationBackupInfo(dataSyncEventArg, event));

		// Job monitors, session reports and datastore status are sent in the background.
		for (int i = 0; i < 100 && server.requests.size() < 8; i++) {
			// Up to 100 sleeps of 100 ms each, stopping early once eight requests have arrived.
			Thread.sleep(100);
		}
		System.out.println("the listener server received " + server.requests.size() + " events");

		// Removal matches by type, so the store then holds two listeners.
		manager.removeFlashListener(thirdParty);
		System.out.println("stored listeners after removing THIRD_PARTY: " + dao.getListeners().size());
		// The test expects nothing more to be delivered after this, not even reports already
		// queued.
		manager.destroy();
		server.stop();
	}
}
