package com.dynatrace.diagnostics.client.communication.local;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.client.Client;
import com.dynatrace.diagnostics.client.HeadlessClientPlatform;
import com.dynatrace.diagnostics.client.communication.CommunicationRegistry;
import com.dynatrace.diagnostics.client.communication.DefaultCallListener;
import com.dynatrace.diagnostics.core.datacenter.filestore.manager.FileBasedSessionManager;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.StoredSessionManagerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.DataProviderInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.sessions.BlockingSessionMetaDataReceiver;
import com.dynatrace.diagnostics.sdk.sessions.LiveSessionReference;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface.StoredSessionType;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.SessionType;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.memory.io.ClientMemoryDumpIOFactory;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The client's offline communication manager serves a session left earlier in the client's offline
 * session folder: it lists it, answers the analysis a PurePaths dashlet on it asks for with the
 * PurePaths written, re-analyzes it in a client job, and gives its meta data to a reference without it.
 */
class LocalCommunicationManagerTest {

	private static final long START = 1_700_000_000_000L;

	@Test
	void storedSessionIsListedAnalyzedAndReAnalyzedOffline() throws Exception {
		HeadlessClientPlatform.start();
		File offline = Client.getClientConfig().getDirectoryDownload();
		// written by the session store's own writer, as an earlier import or download leaves it
		StoredSessionManagerInterface earlierStore = new FileBasedSessionManager.Builder(new ClientMemoryDumpIOFactory()).build(offline, Client.getClientConfig().getDirectoryTemp());
		File sessionDir = SessionWriting.writeCheckout(offline, earlierStore, START, 11, 12);
		earlierStore.close();

		LocalCommunicationManager manager = CommunicationRegistry.getInstance().getLocalCommunicationManager();
		// listing and the dashlet request call the manager's handlers directly: its public entries
		// first check that they are off the display thread, which needs a display
		List<SessionReference> sessions = manager.getSessionReferences(null, null, SessionType.stored, StoredSessionType.purepath);
		assertEquals(1, sessions.size());
		SessionReference session = sessions.get(0);

		// what a PurePaths dashlet on the session sends: its own data provider makes the request of a refresh;
		// the manager answers it without a server
		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		DashboardConfig dashboard = new DashboardConfig();
		PortletConfig<?> config = type.createPortletConfig();
		dashboard.addPortletConfig(config);
		dashboard.setDataSource(manager.getSourceReference(), session);
		DataProviderInterface dashlet = type.createDataProvider(config);
		PortletRequestEvent refresh = new PortletRequestEvent(dashlet, type, config.getName(), null, session);
		dashlet.createRefreshRequest(refresh);
		AnalyzerRequest request = (AnalyzerRequest) refresh.getPortletRequest();
		AnalyzerResponse response = new AnalyzerResponse(request.getRequestId());

		assertSame(response, manager.handleCustomPortletRequest(null, new ProgressInfoAdapter(), type, request, response));
		assertNull(response.getAnalyzerResult().getErrorMessage());
		Set<Integer> tagIds = new TreeSet<Integer>();
		for (Object record : response.getAnalyzerResult().getResult()) {
			tagIds.add(((PathInfo) record).getTagId());
		}
		assertEquals(Set.of(11, 12), tagIds);

		// "Process Configuration Changes" on the session: re-analyzed in a client job
		CompletableFuture<PurePathSessionInfo> reanalyzed = new CompletableFuture<PurePathSessionInfo>();
		manager.reAnalyzeSession(new DefaultCallListener<PurePathSessionInfo>() {
			@Override
			public void handleReturnValue(PurePathSessionInfo info) {
				reanalyzed.complete(info);
			}
			@Override
			public void handleError(Throwable t) {
				reanalyzed.completeExceptionally(t);
			}
		}, session, new DefaultExecPathSelector(), true);
		PurePathSessionInfo info = reanalyzed.get(60, TimeUnit.SECONDS);
		assertEquals(SessionMetaDataInterface.State.finished, info.getState());
		assertEquals(2, info.getPurePathCount());
		// the session's data starts with its first class counts, 13 minutes before its paths
		assertEquals(START - 13 * 60_000L, info.getDataStartTime());

		// a reference without meta data, as a saved chart's series reads it back: the receiver asks the offline store
		BlockingSessionMetaDataReceiver receiver = new BlockingSessionMetaDataReceiver(5000L);
		new StoredSessionReference(session.getUniqueSessionId()).receiveSessionMetaData(receiver);
		assertEquals(START - 13 * 60_000L, ((PurePathSessionInfo) receiver.getReceivedSessionMetaData()).getDataStartTime());
	}

	/** An exported session that can't be placed where the user chose is reported to the export's handler. */
	@Test
	void exportNotPlacedInTheTargetIsReported() throws Exception {
		HeadlessClientPlatform.start();
		File exported = new File(Client.getClientConfig().getDirectoryTemp(), "export.dts");
		exported.getParentFile().mkdirs();
		exported.createNewFile();
		File target = new File(new File(Client.getClientConfig().getDirectoryTemp(), "removed"), "checkout.dts");
		List<Throwable> reported = new ArrayList<Throwable>();

		CommunicationRegistry.getInstance().getLocalCommunicationManager().streamFile(null, reported::add, exported, target, new ProgressInfoAdapter());
		assertEquals(1, reported.size());
	}

	/** Storing a profile into a session that is not a stored one answers the failure code -1. */
	@Test
	void profileOfALiveSessionIsNotStoredOffline() throws Exception {
		HeadlessClientPlatform.start();
		LocalCommunicationManager manager = CommunicationRegistry.getInstance().getLocalCommunicationManager();
		assertEquals(-1, manager.storeSystemProfile(null, null, new LiveSessionReference("Shop"), new ApplicationConfig()));
	}
}
