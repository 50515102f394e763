/*
 * Writes a stored session with PurePaths for tag ids 11 and 12 and one visit, then reopens the
 * folder with SessionFileReader. For each path it walks from the meta index entry, through
 * resolve, to the root exec path, and then with readFirstNode to the first node. After that it
 * reads the visits. All reads use one reader, which is closed in finally.
 */
package com.dynatrace.diagnostics.core.datacenter.filestore.session;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.SessionReadDirection;
import com.dynatrace.diagnostics.core.datacenter.filestore.basic.PoolFileReader;
import com.dynatrace.diagnostics.core.datacenter.filestore.metaindex.PathMetaIndexInfo1;
import com.dynatrace.diagnostics.core.datacenter.filestore.path.RootExecPathInfo;
import com.dynatrace.diagnostics.core.datacenter.serapi.AllMatcher;
import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.core.realtime.analyzers.enduser.Visit;
import com.dynatrace.diagnostics.global.Application;
import com.dynatrace.diagnostics.global.ApplicationUEMConfiguration;
import com.dynatrace.diagnostics.global.ServerAgentRecord;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoAdapter;
import com.dynatrace.diagnostics.sdk.sessions.PurePathSessionInfo;
import com.dynatrace.diagnostics.types.purepath.ExecPathNodeInterface;
import com.dynatrace.diagnostics.types.visit.VisitInterface;

import java.io.File;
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
		// The nested profile and session folders are created before anything is written into them.
		File sessionDir = dir.resolve("profile").resolve("session").toFile();
		sessionDir.mkdirs();
		PurePathSessionInfo info = new PurePathSessionInfo(PurePathSessionInfo.SessionOrigin.store, sessionDir, "session", "session-1");
		ServerAgentRecord agent = new ServerAgentRecord(null, 1, "shop-agent", "localhost", 4711, 1, 0L, 0L, 0L, 1.0, null);
		long start = 1_700_000_000_000L;
		Visit visit = Visit.createVisit(5L, 1, "visit-5", Application.createDefault(), new ApplicationUEMConfiguration(), start,
				"127.0.0.1", null, "browser", null);

		// The durations, method name and exit time asserted below are what SessionWriting writes
		// for each tag id; visit id 5 and the client IP come from the visit built above.
		SessionWriting.writePurePaths(sessionDir, info, new DummyStoredSessionManager(), agent, visit, start, "profile", 11, 12);

		SessionFileReader reader = new SessionFileReader(sessionDir);
		try {
			List<Integer> tagIds = new ArrayList<Integer>();
			// AllMatcher passes every meta index entry; the tag id check after the loop expects
			// them as 11 then 12.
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
			// Checked after the loop, so the test also fails if no entry is read at all.
			assertEquals(List.of(11, 12), tagIds);
			List<String> visits = new ArrayList<String>();
			for (VisitInterface read : reader.readVisits(new ProgressInfoAdapter(), null, new AllMatcher<>(), SessionReadDirection.Forward)) {
				visits.add(read.getVisitID() + " " + read.getClientIP());
			}
			assertEquals(List.of("5 127.0.0.1"), visits);
		} finally {
			// Runs even when an assertion fails, so the reader's files are released.
			reader.close();
		}
	}
}
