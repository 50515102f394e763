package com.dynatrace.diagnostics.portlets.diagnostics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.dynatrace.diagnostics.core.analytics.PurePathAnalyzerParameters;
import com.dynatrace.diagnostics.core.datacenter.PurePathFileSession;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionInterface;
import com.dynatrace.diagnostics.core.datacenter.access.PurePathSessionJobExecutor;
import com.dynatrace.diagnostics.core.datacenter.filestore.session.SessionWriting;
import com.dynatrace.diagnostics.core.datacenter.shared.PathInfo;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.analytics.AnalyzerType;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeInterface;
import com.dynatrace.diagnostics.sdk.dashboard.PortletTypeRegistry;
import com.dynatrace.diagnostics.sdk.dashboard.RequestResponseHandlerInterface;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.dashboard.configuration.filter.GenericFilterConfig;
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
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PurePaths dashlet type names the analyzer request handler, which runs the PurePath analyzer
 * over a stored session with two PurePaths through the "analyzerInterface" adapter and answers with its result.
 */
class AnalyzerRequestResponseHandlerTest {

	@Test
	void purePathRequestIsAnsweredWithTheAnalyzerResult(@TempDir Path dir) throws Exception {
		File sessionDir = dir.resolve("profile").resolve("session").toFile();
		sessionDir.mkdirs();
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "session", "session-1");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		SessionWriting.writePurePaths(sessionDir, info, new DummyStoredSessionManager(), agent, null, 1_700_000_000_000L, "profile", 11, 12);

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

		AnalyzerRequest request = new AnalyzerRequest(UUID.randomUUID(), -1);
		request.setAnalyzerType(AnalyzerType.purePath);
		request.setDataModelId(1);
		request.setSessionReference(info.getSessionReference());
		request.setAnalyzerParameters(new PurePathAnalyzerParameters());
		request.setFilter(new DefaultExecPathSelector());
		request.setFilterConfig(new GenericFilterConfig());
		AnalyzerResponse response = new AnalyzerResponse(-1);

		assertSame(response, handler.handlePortletRequest(new ProgressInfoAdapter(), type, request, response));
		assertEquals(AnalyzerType.purePath, response.getAnalyzerType());
		assertEquals(1, response.getDataModelId());
		assertEquals(AnalyzerType.purePath, response.getAnalyzerResult().getAnalyzerType());
		assertNull(response.getAnalyzerResult().getErrorMessage());
		Set<Integer> tagIds = new TreeSet<Integer>();
		for (Object record : response.getAnalyzerResult().getResult()) {
			tagIds.add(((PathInfo) record).getTagId());
		}
		assertEquals(Set.of(11, 12), tagIds);
		session.close(true);
	}
}
