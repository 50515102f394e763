/*
 * Drives the client's connection and communication classes against a ServerStandIn on loopback,
 * one scenario per test. Before each test, writeStoredSession starts the shared headless platform,
 * picks a free port and writes one stored session into the per-test data folder that the
 * ServerStandIn serves. Each test starts the server on that port, polls until it accepts
 * connections and logs in through ConnectionJob. The resulting Session and its
 * ClientServerProtocol attribute then go to ServerCommunicationInterfaceImpl,
 * DashboardDataAccessImpl or the manager's own calls. Callback-style manager calls are made
 * blocking through a CompletableFuture with a 60-second wait, under the class-wide 120-second
 * limit.
 */
package com.dynatrace.diagnostics.client.communication;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.client.domain.integration.ClientIntegration;
import com.dynatrace.diagnostics.global.ExternalPathIdentifier;
import com.dynatrace.diagnostics.client.domain.configuration.client.ServerConnectionConfig;
import com.dynatrace.diagnostics.communication.tcp.session.Session;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionImportElement;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils;
import com.dynatrace.diagnostics.core.datacenter.SessionUtils.ImportVersion;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.core.datacenter.shared.ServerStatusInfoRequest;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.util.RepositoryStateInfo;
import com.dynatrace.diagnostics.util.modern.EncodingTools;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDashboardPartInfo;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.server.protocol.ClientServerProtocol;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.PurePathDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletRequestInterface;
import com.dynatrace.diagnostics.sdk.dashboard.requests.PortletResponseInterface;
import com.dynatrace.diagnostics.client.core.internal.ClientMemoryManager;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.stubs.ServerStandIn;
import com.dynatrace.diagnostics.scheduling.api.ExecutorRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskScheduleReference;
import com.dynatrace.diagnostics.scheduling.api.TaskTypeChooserInterface;
import com.dynatrace.diagnostics.scheduling.protocol.RemoteJobCenter;
import com.dynatrace.diagnostics.server.interfaces.thread.ThreadDumpTaskSchedule;
import java.util.TimeZone;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The client's own connection job logs in to the server stand-in on loopback (and is refused with
 * a wrong password); over the session it saves a dashboard to the server, which lands in the
 * stand-in's data folder, lists the server's dashboards and deletes the saved one (its file gone),
 * lists its system profiles, asks the server's status, exports a stored session into a local file
 * (imported offline again) and changes the user's password twice through the client's manager,
 * the password not remembered.
 */
@Timeout(120)
class ServerStandInConnectionTest {

	/**
	 * Passed as the exception handler to every remote call, so an error reported there fails the
	 * test with its cause attached instead of being handled quietly.
	 */
	private static final ExceptionHandlerInterface FAIL = throwable -> { throw new AssertionError(throwable); };

	/**
	 * JUnit makes a new folder for each test and it is the ServerStandIn's data folder, so
	 * dashboards, profiles and sessions written in one test are not seen by another.
	 */
	@TempDir
	Path data;

	/**
	 * Set again before each test; the tests pass it to the ServerStandIn and to every log-in.
	 */
	private int port;

	/** A free port for the stand-in, and a stored session of its data folder, written by the session store's own writer. */
	@BeforeEach
	void writeStoredSession() throws Exception {
		// The platform must be running before the session store and the client classes read their
		// locations; after the first call start() returns at once, so each test can call it.
		HeadlessClientPlatform.start();
		// Binding port 0 lets the system choose a free port, and closing the probe releases it so
		// that the ServerStandIn can bind it later.
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		File sessions = new File(data.toFile(), "sessions");
		// The store writes under data/sessions and takes a temporary folder inside data, so
		// everything it makes stays in the per-test folder.
		StoredSessionManagerInterface store = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(sessions, Files.createTempDirectory(data, "temp").toFile());
		// Writes the one stored session that the tests below list, export, open in a dashlet and
		// search for.
		SessionWriting.writeCheckout(sessions, store, 1000000L, 11, 12);
		// Closed before any ServerStandIn is started on the same folder.
		store.close();
	}

	@Test
	void clientLogsInSavesAndListsDashboards() throws Exception {
		// The profile file must be in place before the server starts, so that getSystemProfiles
		// below returns "shop" as its first entry.
		new File(data.toFile(), "profiles").mkdirs();
		XMLConfig.storeApplicationConfig(new ApplicationConfig("shop", MetricGroupFactory.instance()), new File(data.toFile(), "profiles/shop.profile.xml"));
		try (ServerStandIn server = new ServerStandIn(data.toFile(), "admin", "secret")) {
			server.start(port);
			waitUntilListening(port);

			// With a wrong password, runTask does not throw: the failure comes back as the
			// status's exception, a LoginFailedException, and the job holds no session.
			ConnectionJob refused = connect(port, "wrong");
			IStatus status = refused.runTask(new NullProgressMonitor());
			assertInstanceOf(LoginFailedException.class, status.getException());
			assertNull(refused.session());

			// A fresh manager and job for each log-in, so the refused attempt above leaves nothing
			// behind.
			ConnectionJob job = connect(port, "secret");
			assertTrue(job.runTask(new NullProgressMonitor()).isOK());
			Session session = job.session();
			assertNotNull(session);
			// The handshake stores the negotiated protocol as a session attribute; every remote
			// call below needs both the session and this protocol.
			ClientServerProtocol protocol = (ClientServerProtocol) session.getAttributes().get(ClientServerHandshaker.SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL);
			ServerCommunicationInterfaceImpl remote = new ServerCommunicationInterfaceImpl();

			DashboardConfig dashboard = new DashboardConfig();
			// Saving under the name "Checkout" writes dashboards/Checkout.dashboard.xml into the
			// data folder, which the next line checks.
			assertTrue(remote.storeDashboardConfiguration(session, null, protocol, FAIL, dashboard, "Checkout", null));
			assertTrue(new File(data.toFile(), "dashboards/Checkout.dashboard.xml").isFile());

			List<AbstractDashboardPartInfo> dashboards = remote.getAvailableDashboardInfos(session, null, protocol, FAIL);
			// Exactly one entry is expected, because the only dashboard on the server is the one
			// just saved.
			assertEquals(1, dashboards.size());
			assertEquals("Checkout", dashboards.get(0).getName());
			// and deleted from the stand-in's data folder
			assertTrue(remote.deleteDashboards(session, null, protocol, FAIL, List.of("Checkout")));
			// The delete succeeds only if it also removes the file from the data folder.
			assertFalse(new File(data.toFile(), "dashboards/Checkout.dashboard.xml").exists());

			// a system profile of the data folder, read whole by the client (its nested settings included)
			assertEquals("shop", remote.getSystemProfiles(session, null, protocol, FAIL).get(0).getName());

			// the status line's request: the stand-in has no repository
			assertEquals(RepositoryStateInfo.DISCONNECTED, remote.getServerStatusInfo(session, null, protocol, FAIL, new ServerStatusInfoRequest()).getRepositoryStateInfo());

			// a stored session exported into a local file, placed where the user chose and cleaned up
			List<SessionReference> stored = remote.getSessionReferences(session, null, protocol, FAIL, SessionType.stored, StoredSessionType.purepath);
			// The export makes a file on the server side. streamFile copies it into target, and
			// exportFinished then removes the server's copy, so it must come after the copy; the
			// check after it shows the file is gone.
			File exported = remote.exportSession(session, null, protocol, FAIL, new ProgressInfoAdapter(), stored, new DefaultExecPathSelector(), "checkout", null, null);
			File target = new File(data.toFile(), "checkout.dts");
			remote.streamFile(session, null, protocol, FAIL, exported, target, new ProgressInfoAdapter());
			remote.exportFinished(session, null, protocol, FAIL, exported);
			assertFalse(exported.exists());
			// and imported offline again
			ImportVersion version = SessionUtils.checkSessionDirStructureVersion(target);
			List<SessionImportElement> imports = new ArrayList<SessionImportElement>();
			for (StoredSessionMetaData metaData : SessionUtils.extractSessionMetaInformation(target, version, Files.createTempDirectory(data, "import").toFile())) {
				imports.add(new SessionImportElement(metaData, true));
			}
			// the offline manager's handler, as the import job calls it off the display thread
			AbstractCommunicationManager offline = CommunicationRegistry.getInstance().getLocalCommunicationManager();
			// The local manager imports the exported file the same way as the offline import job;
			// the first imported session keeps the name Checkout.
			Collection<StoredSessionMetaData> imported = offline.importSession(new NullProgressMonitor(), FAIL, target, imports, version);
			assertEquals("Checkout", imported.iterator().next().getName());

			// the password changed through the client's manager, not remembered, twice in the session:
			// the next log-in needs the last one
			ServerCommunicationManager manager = job.manager;
			// With remembering switched off, the changed passwords are not kept in the manager's
			// settings; each later log-in states its password explicitly.
			manager.getServerConnectionConfig().setRememberPassword(false);
			// the manager takes the session as a connect hands it over (the dashboards it opens then need the workbench)
			assertThrows(IllegalStateException.class, () -> manager.notifyEstablishmentSuccessful(new ConnectEvent(), session));
			// Two changes in one session: only the last counts, so after the session closes
			// "secret" is refused and "again" is accepted.
			assertTrue(changePassword(manager, "changed"));
			assertTrue(changePassword(manager, "again"));
			session.close();
			assertInstanceOf(LoginFailedException.class, connect(port, "secret").runTask(new NullProgressMonitor()).getException());
			ConnectionJob again = connect(port, "again");
			assertTrue(again.runTask(new NullProgressMonitor()).isOK());
			again.session().close();
		}
	}

	/**
	 * Builds a new manager for user admin on loopback with the given password; nothing is sent
	 * until runTask is called on the returned job.
	 */
	private static ConnectionJob connect(int port, String password) {
		ServerConnectionConfig config = new ServerConnectionConfig();
		config.setServerAddress("127.0.0.1");
		config.setServerPort(port);
		config.setUserId("admin");
		config.setPassword(password);
		config.setRememberPassword(true);
		return new ConnectionJob(CommunicationRegistry.getInstance().createServerCommunicationManager(config));
	}

	/**
	 * Opens a PurePaths dashlet on the stored session, refreshes it, selects its first path and
	 * checks that the path's nodes come back from the server.
	 */
	@Test
	void selectedPathsNodesTravelFromTheStandIn() throws Exception {
		try (ServerStandIn server = new ServerStandIn(data.toFile(), "admin", "secret")) {
			server.start(port);
			waitUntilListening(port);
			ConnectionJob job = connect(port, "secret");
			assertTrue(job.runTask(new NullProgressMonitor()).isOK());
			Session session = job.session();
			ClientServerProtocol protocol = (ClientServerProtocol) session.getAttributes().get(ClientServerHandshaker.SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL);
			List<SessionReference> stored = new ServerCommunicationInterfaceImpl().getSessionReferences(session, null, protocol, FAIL, SessionType.stored, StoredSessionType.purepath);

			// a PurePaths dashlet on the stored session; its requests and responses travel as the manager sends them
			PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
			DashboardConfig dashboard = new DashboardConfig();
			// The dashboard's data source is this manager's server together with the first stored
			// session, so the dashlet's requests are aimed at that session.
			dashboard.setDataSource(job.manager.getServerReference(), stored.get(0));
			PortletConfig<?> config = type.createPortletConfig();
			dashboard.addPortletConfig(config);
			PurePathDataProvider dashlet = (PurePathDataProvider) type.createDataProvider(config);
			List<AnalyzerRequest> posted = new ArrayList<AnalyzerRequest>();
			// The delegator only collects the AnalyzerRequests the dashlet posts instead of
			// sending them. The test sends them by hand and expects the first one collected to ask
			// for the selected path's nodes.
			dashlet.setPortletRequestDelegator((request, description) -> {
				if (request instanceof AnalyzerRequest) {
					posted.add((AnalyzerRequest) request);
				}
			});
			// The refresh request is sent by hand; its answer fills the dashlet's data model with
			// the session's paths, which the selection below reads.
			PortletRequestEvent refresh = new PortletRequestEvent(dashlet, type, config.getName(), null, stored.get(0));
			dashlet.createRefreshRequest(refresh);
			send(session, protocol, dashlet, refresh.getPortletRequest());

			// the selected path's nodes: its method and the info node of an unfinished path
			dashlet.setSelectedItems(List.of(dashlet.getDataModel().getData().get(0)));
			send(session, protocol, dashlet, posted.get(0));
			List<NodeInfo> read = dashlet.getPureNodeDataModel().getData();
			assertEquals("checkout()", read.get(0).getMethodName());
			// Two nodes are expected: the method checkout() and the info node of an unfinished
			// path.
			assertEquals(2, read.size());
			session.close();
		}
	}

	@Test
	void searchedPathIsFoundInItsStoredSession() throws Exception {
		try (ServerStandIn server = new ServerStandIn(data.toFile(), "admin", "secret")) {
			server.start(port);
			waitUntilListening(port);
			ConnectionJob job = connect(port, "secret");
			assertTrue(job.runTask(new NullProgressMonitor()).isOK());
			Session session = job.session();
			ServerCommunicationManager manager = job.manager;
			// As in the log-in test, the manager must take over the session before its own calls
			// such as findMatchingSessionForPath can use it.
			assertThrows(IllegalStateException.class, () -> manager.notifyEstablishmentSuccessful(new ConnectEvent(), session));

			// the header of -searchpath, looked up as the client's integration does before it opens the path
			ExternalPathIdentifier path = ClientIntegration.convertHttpResponseHeader("RS=shop/checkout.session;PS=1;PT=11;PA=1");
			assertEquals("shop/checkout.session", findSession(manager, path.getSessionID(), path.getAgentId(), path.getTagId()).getUniqueSessionId());
			// a tag no session holds: the client then says the path could not be found
			assertNull(findSession(manager, path.getSessionID(), path.getAgentId(), 99));
			session.close();
		}
	}

	@Test
	void jobCenterListsTheTasksOfTheProfile() throws Exception {
		ApplicationConfig profile = new ApplicationConfig("shop", MetricGroupFactory.instance());
		// The profile carries one thread dump schedule keyed "dump", which the filtered job record
		// query below must return.
		profile.getTaskScheduleContainer().add(new TaskScheduleReference<>("dump", new ThreadDumpTaskSchedule("admin")));
		new File(data.toFile(), "profiles").mkdirs();
		XMLConfig.storeApplicationConfig(profile, new File(data.toFile(), "profiles/shop.profile.xml"));
		try (ServerStandIn server = new ServerStandIn(data.toFile(), "admin", "secret")) {
			server.start(port);
			waitUntilListening(port);
			ConnectionJob job = connect(port, "secret");
			assertTrue(job.runTask(new NullProgressMonitor()).isOK());
			Session session = job.session();
			ClientServerProtocol protocol = (ClientServerProtocol) session.getAttributes().get(ClientServerHandshaker.SESSION_ATTRIBUTE_CLIENTSERVERPROTOCOL);

			// the job center that a memory or thread dashlet's Tasks tab asks for its tasks
			RemoteJobCenter jobCenter = new ServerCommunicationInterfaceImpl().getJobCenter(session, null, protocol, FAIL);
			// The job center is expected to report the default time zone of this JVM.
			assertEquals(TimeZone.getDefault(), jobCenter.getJobCenterTimeZone(null));
			TaskRecordFilter filter = new TaskRecordFilter();
			// Only thread dump schedules pass the filter, so the profile's single schedule is the
			// first record.
			filter.setScheduleTypes(new TaskScheduleInterface.ScheduleType[] { TaskScheduleInterface.ScheduleType.threaddump });
			Collection<TaskRecord> records = jobCenter.getCurrentJobRecords(null, filter);
			assertEquals("dump", records.iterator().next().getKeyId());

			// the task types the Task Type Chooser lists: the built-in tasks the code names, without the monitors
			List<String> shown = new ArrayList<String>();
			// Every executor listed must be a plain task. Only client-visible ones are collected:
			// four are expected, Thread Dump among them, and the list is shown if the check fails.
			for (ExecutorRecord executor : jobCenter.getAvailableTasks(null, 1)) {
				assertEquals(TaskTypeChooserInterface.TaskType.task, executor.getScheduleType());
				if (executor.isClientVisible()) {
					shown.add(executor.getLabel() + ": " + executor.getDescription());
				}
			}
			assertTrue(shown.contains("Thread Dump: Performs a Thread dump for the agent specified when scheduled."), shown.toString());
			assertEquals(4, shown.size());
			session.close();
		}
	}

	/**
	 * Makes the manager's callback blocking. An error completes the future exceptionally, so get
	 * throws an ExecutionException; no answer within 60 seconds gives a TimeoutException; a null
	 * result is returned as null.
	 */
	private static SessionReference findSession(ServerCommunicationManager manager, String sessionId, int agentId, int tagId) throws Exception {
		CompletableFuture<SessionReference> found = new CompletableFuture<SessionReference>();
		manager.findMatchingSessionForPath(new DefaultCallListener<SessionReference>() {
			@Override
			public void handleReturnValue(SessionReference session) {
				found.complete(session);
			}
			@Override
			public void handleError(Throwable t) {
				found.completeExceptionally(t);
			}
		}, sessionId, agentId, tagId);
		return found.get(60, TimeUnit.SECONDS);
	}

	/** A dashlet's request answered by the server, as the client's dashlet job sends it. */
	private static void send(Session session, ClientServerProtocol protocol, PurePathDataProvider dashlet, PortletRequestInterface request) {
		PortletResponseInterface response = dashlet.createPortletResponse(request);
		response.isMemoryUsageControlled().setMemoryManager(ClientMemoryManager.getInstance());
		dashlet.notifyResponseReceived(new DashboardDataAccessImpl().handlePortletRequest(session, null, protocol, FAIL, new ProgressInfoAdapter(), dashlet.getPortletConfig().getType(), request, response));
	}

	/**
	 * The new password is sent as its MD5 hash over its UTF-8 bytes. The Boolean the server
	 * returns is passed through; an error or a 60-second wait throws from get.
	 */
	private static boolean changePassword(ServerCommunicationManager manager, String password) throws Exception {
		CompletableFuture<Boolean> changed = new CompletableFuture<Boolean>();
		manager.changeUserPassword(new DefaultCallListener<Boolean>() {
			@Override
			public void handleReturnValue(Boolean result) {
				changed.complete(result);
			}
			@Override
			public void handleError(Throwable t) {
				changed.completeExceptionally(t);
			}
		}, EncodingTools.generateMD5Hash(password, "UTF-8"));
		return changed.get(60, TimeUnit.SECONDS);
	}

	/** The client's connection job, with the session it established. */
	private static final class ConnectionJob extends ServerConnectionJob {
		/**
		 * Kept so the tests can call the manager that made the connection.
		 */
		final ServerCommunicationManager manager;

		ConnectionJob(ServerCommunicationManager manager) {
			super("Connecting", new Object(), manager, new ConnectEvent());
			this.manager = manager;
		}

		/**
		 * The session the job established, or null after a refused log-in, as the log-in test
		 * checks.
		 */
		Session session() {
			return getResultObject();
		}
	}

	/**
	 * Polls every 50 ms for up to 10 seconds; on timeout it returns without error and leaves the
	 * following log-in to fail.
	 */
	private static void waitUntilListening(int port) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < deadline) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				Thread.sleep(50);
			}
		}
	}
}
