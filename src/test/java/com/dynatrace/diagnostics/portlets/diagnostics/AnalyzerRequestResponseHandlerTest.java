/*
 * Writes a stored session with two PurePaths to a temporary directory, opens it as a file session
 * and connects the request handler of the PurePaths dashlet type to it through an analyzer task
 * handler. The session provider and the stored session manager both resolve every reference to
 * that one session. Each test either hands an analyzer request straight to the handler, or lets a
 * dashlet build its refresh request from the dashboard's data source, answers that request through
 * the same handler and feeds the response back to the dashlet. Each test gets its own session,
 * which is closed after it.
 */
package com.dynatrace.diagnostics.portlets.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.portlets.diagnostics.purepath.PurePathDataProvider;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.AbstractDataProvider;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionProvider;
import com.dynatrace.diagnostics.server.shared.DefaultExecPathSelector;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PurePaths dashlet type names the analyzer request handler, which runs the PurePath analyzer
 * over a stored session with two PurePaths through the "analyzerInterface" adapter and answers with its result.
 * Selecting a PurePath in a PurePaths dashlet over that session asks for the path's nodes; the
 * handler's answer fills the dashlet's node model with the path's method. A Synchronization
 * dashlet's request is answered by the synchronization analyzer.
 */
class AnalyzerRequestResponseHandlerTest {

	/**
	 * Setup fills these for each test; the tests and the teardown then use the session's info, the
	 * open session, the PurePaths dashlet type and that type's handler.
	 */
	private PurePathSessionInfo info;
	private PurePathFileSession session;
	private PortletTypeInterface type;
	private RequestResponseHandlerInterface handler;

	@BeforeEach
	void openSession(@TempDir Path dir) throws Exception {
		// The session lies in a profile/session directory below the temporary directory, and
		// mkdirs creates both levels.
		File sessionDir = dir.resolve("profile").resolve("session").toFile();
		sessionDir.mkdirs();
		info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "session", "session-1");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		// Writes the session's two PurePaths; the last two arguments match the tag ids that the
		// first test expects back, 11 and 12.
		SessionWriting.writePurePaths(sessionDir, info, new DummyStoredSessionManager(), agent, null, 1_700_000_000_000L, "profile", 11, 12);

		session = new PurePathFileSession(info, 60);
		// Hands out the one open session for any reference, both for reading PurePaths and for
		// running jobs on them.
		SessionProvider sessions = new SessionProvider() {
			public PurePathSessionInterface getPurePathSession(SessionReference reference) {
				return session;
			}
			public PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference reference) {
				return session;
			}
		};
		// Resolves every stored session reference to the written session's info, whatever the
		// reference names.
		DummyStoredSessionManager store = new DummyStoredSessionManager() {
			@Override
			public StoredSessionMetaData resolveMetaData(StoredSessionReference reference) {
				return info;
			}
		};

		type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		handler = type.createRequestResponseHandler();
		handler.setAdapter("analyzerInterface", new AnalyzerTaskHandler(sessions, store, null, null, null, AnalyzerFactory.getInstance()));
	}

	@AfterEach
	void closeSession() throws Exception {
		// Closes the session opened for this test.
		session.close(true);
	}

	@Test
	void purePathRequestIsAnsweredWithTheAnalyzerResult() throws Exception {
		// Data model id 1 is expected back on the response; the parameters, filter and filter
		// config keep their defaults.
		AnalyzerRequest request = new AnalyzerRequest(UUID.randomUUID(), -1);
		request.setAnalyzerType(AnalyzerType.purePath);
		request.setDataModelId(1);
		request.setSessionReference(info.getSessionReference());
		request.setAnalyzerParameters(new PurePathAnalyzerParameters());
		request.setFilter(new DefaultExecPathSelector());
		request.setFilterConfig(new GenericFilterConfig());
		AnalyzerResponse response = new AnalyzerResponse(-1);

		// The handler is expected to fill and return the response object it was given, not a new
		// one.
		assertSame(response, handler.handlePortletRequest(new ProgressInfoAdapter(), type, request, response));
		assertEquals(AnalyzerType.purePath, response.getAnalyzerType());
		assertEquals(1, response.getDataModelId());
		assertEquals(AnalyzerType.purePath, response.getAnalyzerResult().getAnalyzerType());
		assertNull(response.getAnalyzerResult().getErrorMessage());
		// A TreeSet ignores the order of the result records, so the check covers only which tag
		// ids come back: {11, 12}.
		Set<Integer> tagIds = new TreeSet<Integer>();
		for (Object record : response.getAnalyzerResult().getResult()) {
			tagIds.add(((PathInfo) record).getTagId());
		}
		assertEquals(Set.of(11, 12), tagIds);
	}

	@Test
	void selectedPathsNodesFillTheNodeModel() throws Exception {
		DashboardConfig dashboard = new DashboardConfig();
		// The config is added to a dashboard whose data source is the written session before the
		// data provider is made from it.
		dashboard.setDataSource(LocalSourceReference.getInstance(), info.getSessionReference());
		PortletConfig<?> config = type.createPortletConfig();
		dashboard.addPortletConfig(config);
		PurePathDataProvider dashlet = (PurePathDataProvider) type.createDataProvider(config);
		// the requests the dashlet posts; its system part asks for the profile too
		List<AnalyzerRequest> posted = new ArrayList<AnalyzerRequest>();
		// Requests that the dashlet posts are collected here; only analyzer requests are kept, so
		// the profile request mentioned above is dropped.
		dashlet.setPortletRequestDelegator((request, description) -> {
			if (request instanceof AnalyzerRequest) {
				posted.add((AnalyzerRequest) request);
			}
		});

		// the list of paths, then the nodes of the selected one
		PortletRequestEvent refresh = new PortletRequestEvent(dashlet, type, config.getName(), null, info.getSessionReference());
		// The refresh request is read from the event, and the test expects the first posted
		// request to be the node request that the selection causes.
		dashlet.createRefreshRequest(refresh);
		dashlet.notifyResponseReceived(answer((AnalyzerRequest) refresh.getPortletRequest()));
		// The first path of the answered list; it is expected to report one node once the node
		// answer has arrived.
		PathInfo path = dashlet.getDataModel().getData().get(0);
		dashlet.setSelectedItems(List.of(path));
		assertEquals(AnalyzerType.purePathNode, posted.get(0).getAnalyzerType());
		// The node request is answered through the same PurePaths handler and fed back to the
		// dashlet like the list.
		AnalyzerResponse nodes = answer(posted.get(0));
		assertNull(nodes.getAnalyzerResult().getErrorMessage());
		dashlet.notifyResponseReceived(nodes);

		assertEquals(1, path.getNodeCount());
		List<NodeInfo> read = dashlet.getPureNodeDataModel().getData();
		assertEquals("checkout()", read.get(0).getMethodName());
		// A delta of 0.0 asks for the total time exactly as the written session's node holds it.
		assertEquals(20.0, read.get(0).getTotalTimeCur(), 0.0);
	}

	@Test
	void synchronizationDashletsRequestIsAnsweredByItsAnalyzer() throws Exception {
		// A different dashlet type, yet the answer helper below serves its request with the
		// PurePaths type's handler.
		PortletTypeInterface synchronization = PortletTypeRegistry.getInstance()
				.getPortletType("com.dynatrace.diagnostics.portlets.synchronization.Synchronization");
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setDataSource(LocalSourceReference.getInstance(), info.getSessionReference());
		PortletConfig<?> config = synchronization.createPortletConfig();
		dashboard.addPortletConfig(config);
		AbstractDataProvider<?, ?> dashlet = (AbstractDataProvider<?, ?>) synchronization.createDataProvider(config);
		PortletRequestEvent refresh = new PortletRequestEvent(dashlet, synchronization, config.getName(), null, info.getSessionReference());
		dashlet.createRefreshRequest(refresh);

		// answer passes the PurePaths type, so the test expects the synchronization result to
		// follow from the analyzer type of the request.
		AnalyzerResponse response = answer((AnalyzerRequest) refresh.getPortletRequest());
		assertEquals(AnalyzerType.synchronization, response.getAnalyzerType());
		assertNull(response.getAnalyzerResult().getErrorMessage());
		// the example session's node carries no sync or wait time
		assertEquals(0, response.getAnalyzerResult().getResult().size());
	}

	/**
	 * Makes a response that carries the request's id, lets the handler fill it and returns it. The
	 * handler's own return value is ignored, which is sound only because the first test asserts
	 * that it is the same object.
	 */
	private AnalyzerResponse answer(AnalyzerRequest request) throws Exception {
		AnalyzerResponse response = new AnalyzerResponse(request.getRequestId());
		handler.handlePortletRequest(new ProgressInfoAdapter(), type, request, response);
		return response;
	}
}
