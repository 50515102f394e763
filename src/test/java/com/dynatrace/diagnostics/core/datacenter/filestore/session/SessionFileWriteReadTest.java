package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.ExecPathNode;
import com.dynatrace.diagnostics.core.datacenter.RootExecPath;
import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.core.realtime.measures.MetricGroupFactory;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.global.apimapping.ApiStringMap;
import com.dynatrace.diagnostics.metadata.MetaArgument;
import com.dynatrace.diagnostics.metadata.MetaClass;
import com.dynatrace.diagnostics.metadata.MetaMethod;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.server.shared.ApplicationConfig;
import com.dynatrace.diagnostics.server.shared.XMLConfig;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A session written by the session store's writer, with PurePaths and a visit, is read back by
 * its reader.
 */
class SessionFileWriteReadTest {

	@Test
	void writtenPurePathsAndVisitAreReadBack(@TempDir Path dir) throws Exception {
		File sessionDir = dir.resolve("profile").resolve("session").toFile();
		sessionDir.mkdirs();
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "session", "session-1");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		long start = 1_700_000_000_000L;
		Visit visit = Visit.createVisit(5L, 1, "visit-5", Application.createDefault(), new ApplicationUEMConfiguration(), start,
				"127.0.0.1", null, "browser", null);

		MetaClass cart = new MetaClass("com.example.shop.Cart", null, MetaClass.TYPE_JAVA);
		MetaMethod checkout = new MetaMethod(cart, "checkout", Modifier.PUBLIC, new MetaArgument[0]);
		cart.setMethods(new MetaMethod[] { checkout });

		SessionFileWriter writer = new SessionFileWriter(sessionDir, new ApiStringMap(), new DummyStoredSessionManager(), info);
		writer.startSession();
		for (int tagId = 11; tagId <= 12; tagId++) {
			RootExecPath path = new RootExecPath();
			path.setRootPath(path);
			path.setTagAgent(agent);
			path.setTagId(tagId);
			path.setStartDate(start + tagId);
			path.setDuration(20);
			path.setVisit(visit);
			writer.startPath(path);
			ExecPathNode node = new ExecPathNode();
			node.setExecPath(path);
			node.setMetaMethod(checkout);
			node.setTimes(1.0, 21.0);
			writer.node(node);
			writer.endPath(path, false);
		}
		writer.endSession();
		writer.close();
		XMLConfig.storeApplicationConfig(new ApplicationConfig("profile", MetricGroupFactory.instance()), new File(sessionDir, "profile.profile.xml"));

		SessionFileReader reader = new SessionFileReader(sessionDir);
		try {
			List<Integer> tagIds = new ArrayList<Integer>();
			for (PathMetaIndexInfo1 path : reader.getPathMetaIndexIterable(new AllMatcher<PathMetaIndexInfo1>(), PoolFileReader.Direction.FORWARD, null)) {
				tagIds.add(path.tagId);
				assertEquals(5L, path.visitId);
				RootExecPathInfo read = reader.resolve(path, SessionReadingOptions.readEverything);
				assertEquals(path.tagId, read.getExecPath().getRootPath().getTagId());
				assertEquals(20.0, read.getExecPath().getRootPath().getDuration(), 0.0);
				ExecPathNodeInterface first = reader.readFirstNode(read, SessionReadingOptions.readEverything);
				assertEquals("checkout", first.getMetaMethod().getName());
				assertEquals(21.0, first.getExitTime(), 0.0);
			}
			assertEquals(List.of(11, 12), tagIds);
			List<String> visits = new ArrayList<String>();
			for (VisitInterface read : reader.readVisits(new ProgressInfoAdapter(), null, new AllMatcher<>(), SessionReadDirection.Forward)) {
				visits.add(read.getVisitID() + " " + read.getClientIP());
			}
			assertEquals(List.of("5 127.0.0.1"), visits);
		} finally {
			reader.close();
		}
	}
}
