/*
 * Writes one thread dump session to a directory through the ThreadDumpIOFactory writer, then opens
 * the directory with the factory's reader. The event is written before the main record, so the
 * main record can carry statistics computed from that session. One test checks the threads, the
 * per-state counts and the top-thread list; the other checks that a deadlocked thread is counted
 * and included in the total.
 */
package com.dynatrace.diagnostics.server.interfaces.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.core.datacenter.storage.DummyStoredSessionManager;
import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.global.CollectorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpIOFactory;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpReader;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpWriter;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A thread dump written by the thread dump writer is read back by the thread dump reader, with the
 * statistics the writer worked out.
 */
class ThreadDumpWriteReadTest {

	/**
	 * Every thread is given an empty stack trace list, so the written frames are empty and not
	 * null.
	 */
	private static ThreadInfo thread(int id, String name, int state, long cpuTime) {
		ThreadInfo info = new ThreadInfo();
		info.setThreadId(id);
		info.setName(name);
		info.setState(state);
		info.setCpuTime(cpuTime);
		info.setStackTrace(new ArrayList<ThreadStackFrameInfo>());
		return info;
	}

	@Test
	void writtenThreadsAndStatisticsAreReadBack(@TempDir Path dir) throws Exception {
		// The dump directory sits two levels below the temporary directory and is created before
		// writing starts.
		File dumpDir = dir.resolve("threaddumps").resolve("dump-1").toFile();
		dumpDir.mkdirs();
		// The agent is built around a new CollectorInfo and only its name is set.
		AgentInfo agent = new AgentInfo(new CollectorInfo());
		agent.setName("app");
		ThreadDumpMainRecord mainRecord = new ThreadDumpMainRecord((byte) 1, agent, System.currentTimeMillis(), Version.current,
				Version.current, "vm", null);
		mainRecord.setDirectory(dumpDir);
		mainRecord.setSystemId("profile");

		// The writer for the current version is set up with the main record, whose directory and
		// system id must already be set.
		ThreadDumpWriter writer = ThreadDumpIOFactory.getInitializedWriter(Version.current, mainRecord, new DummyStoredSessionManager());
		// One session holds two threads: main with CPU time 5,000,000 and worker with zero CPU
		// time.
		writer.writeEvent(new ThreadDumpSession(1L, 2L, new ThreadInfo[] { thread(1, "main", 2, 5_000_000L), thread(2, "worker", 4, 0L) }));
		// The main record is written after the event, and the writer is closed only after that.
		writer.writeMainRecord();
		writer.close();

		ThreadDumpReader reader = ThreadDumpIOFactory.getReader(dumpDir, null);
		try {
			// getThreadInfos with two null arguments returns both threads in the order they were
			// written.
			ThreadInfo[] read = reader.getThreadInfos(null, null);
			assertEquals(2, read.length);
			assertEquals("main", read[0].getName());
			assertEquals("worker", read[1].getName());
			ThreadDumpMainRecord readMain = reader.getMainRecord();
			assertEquals(1, readMain.getThreadStats().runableThreads);
			assertEquals(1, readMain.getThreadStats().waitingThreads);
			// Only main has non-zero CPU time, and the top-thread list read back holds exactly one
			// entry.
			assertEquals(1, readMain.getTopThreads().size());
		} finally {
			reader.close();
		}
	}

	@Test
	void deadlockedThreadIsCounted(@TempDir Path dir) throws Exception {
		File dumpDir = dir.resolve("threaddumps").resolve("dump-2").toFile();
		dumpDir.mkdirs();
		AgentInfo agent = new AgentInfo(new CollectorInfo());
		agent.setName("app");
		ThreadDumpMainRecord mainRecord = new ThreadDumpMainRecord((byte) 1, agent, System.currentTimeMillis(), Version.current,
				Version.current, "vm", null);
		mainRecord.setDirectory(dumpDir);
		mainRecord.setSystemId("profile");

		ThreadDumpWriter writer = ThreadDumpIOFactory.getInitializedWriter(Version.current, mainRecord, new DummyStoredSessionManager());
		// The second thread is written with state 7, and the test expects it to be counted as
		// deadlocked.
		writer.writeEvent(new ThreadDumpSession(1L, 2L, new ThreadInfo[] { thread(1, "main", 2, 0L), thread(2, "locked", 7, 0L) }));
		writer.writeMainRecord();
		writer.close();

		ThreadDumpReader reader = ThreadDumpIOFactory.getReader(dumpDir, null);
		try {
			ThreadDumpMainRecord readMain = reader.getMainRecord();
			assertEquals(1, readMain.getThreadStats().deadlockedThreads);
			// all() totals every state counter, so the deadlocked thread is counted here together
			// with main.
			assertEquals(2, readMain.getThreadStats().all());
		} finally {
			reader.close();
		}
	}
}
