package com.dynatrace.diagnostics.portlets.diagnostics.purepath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.shared.NodeInfo;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.DashboardConfig;
import com.dynatrace.diagnostics.sdk.dashboard.LocalSourceReference;
import com.dynatrace.diagnostics.sdk.dashboard.PortletConfig;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.events.PortletRequestEvent;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.sdk.sessions.SessionReference;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionMetaData;
import com.dynatrace.diagnostics.sdk.sessions.StoredSessionReference;
import com.dynatrace.diagnostics.server.interfaces.SessionProvider;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerFactory;
import com.dynatrace.diagnostics.server.shared.sdk.analytics.AnalyzerTaskHandler;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerRequest;
import com.dynatrace.diagnostics.server.shared.sdk.dashboard.analytics.AnalyzerResponse;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Selecting a PurePath in a PurePaths dashlet over a stored session asks for the path's nodes; the
 * answer of the dashlet type's request handler fills the dashlet's node model with the path's method.
 */
class PurePathNodesTest {

	@Test
	void selectedPathsNodesFillTheNodeModel(@TempDir Path dir) throws Exception {
		File sessionDir = dir.resolve("shop").resolve("checkout.session").toFile();
		sessionDir.mkdirs();
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "checkout", "checkout-1");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		SessionWriting.writePurePaths(sessionDir, info, new DummyStoredSessionManager(), agent, null, 1_700_000_000_000L, "shop", 11);
		PurePathFileSession session = new PurePathFileSession(info, 60);
		SessionProvider sessions = new SessionProvider() {
			public PurePathSessionInterface getPurePathSession(SessionReference reference) {
				return session;
			}
			public PurePathSessionJobExecutor getPurePathSessionJobExecutor(SessionReference reference) {
				return session;
			}
		};
		DummyStoredSessionManager store = new DummyStoredSessionManager() {
			@Override
			public StoredSessionMetaData resolveMetaData(StoredSessionReference reference) {
				return info;
			}
		};

		PortletTypeInterface type = PortletTypeRegistry.getInstance().getPortletType("com.dynatrace.diagnostics.portlets.purepath.PurePath");
		RequestResponseHandlerInterface handler = type.createRequestResponseHandler();
		handler.setAdapter("analyzerInterface", new AnalyzerTaskHandler(sessions, store, null, null, null, AnalyzerFactory.getInstance()));
		DashboardConfig dashboard = new DashboardConfig();
		dashboard.setDataSource(LocalSourceReference.getInstance(), info.getSessionReference());
		PortletConfig<?> config = type.createPortletConfig();
		dashboard.addPortletConfig(config);
		PurePathDataProvider dashlet = (PurePathDataProvider) type.createDataProvider(config);
		// the requests the dashlet posts; its system part asks for the profile too
		List<AnalyzerRequest> posted = new ArrayList<AnalyzerRequest>();
		dashlet.setPortletRequestDelegator((request, description) -> {
			if (request instanceof AnalyzerRequest) {
				posted.add((AnalyzerRequest) request);
			}
		});

		// the list of paths, then the nodes of the selected one
		PortletRequestEvent refresh = new PortletRequestEvent(dashlet, type, config.getName(), null, info.getSessionReference());
		dashlet.createRefreshRequest(refresh);
		dashlet.notifyResponseReceived(answer(handler, type, (AnalyzerRequest) refresh.getPortletRequest()));
		PathInfo path = dashlet.getDataModel().getData().get(0);
		dashlet.setSelectedItems(List.of(path));
		assertEquals(AnalyzerType.purePathNode, posted.get(0).getAnalyzerType());
		AnalyzerResponse nodes = answer(handler, type, posted.get(0));
		assertNull(nodes.getAnalyzerResult().getErrorMessage());
		dashlet.notifyResponseReceived(nodes);

		assertEquals(1, path.getNodeCount());
		List<NodeInfo> read = dashlet.getPureNodeDataModel().getData();
		assertEquals("checkout()", read.get(0).getMethodName());
		assertEquals(20.0, read.get(0).getTotalTimeCur(), 0.0);
		session.close(true);
	}

	private static AnalyzerResponse answer(RequestResponseHandlerInterface handler, PortletTypeInterface type, AnalyzerRequest request) throws Exception {
		AnalyzerResponse response = new AnalyzerResponse(request.getRequestId());
		handler.handlePortletRequest(new ProgressInfoAdapter(), type, request, response);
		return response;
	}
}
