/*
 * Sets up one thread dump in which thread 1 owns a lock and thread 2 waits on it. It loads the
 * dump and both threads into the thread dump model and checks the lock dependency map in both
 * directions.
 */
package com.dynatrace.diagnostics.portlets.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dynatrace.diagnostics.sdk.sessions.SessionMetaDataInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.data.DumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.jupiter.api.Test;

/**
 * The lock dependencies that the thread dump dashlet draws between the threads of one dump.
 */
class ThreadDumpDataModelTest {

	@Test
	void anOwnerThatWaitsOnNothingIsLinkedToItsWaiters() {
		DumpSessionInfo dump = new DumpSessionInfo();
		// This init overload takes the session type threaddump; the dump id it yields is the key
		// that the content is later loaded under.
		dump.init(SessionMetaDataInterface.StoredSessionType.threaddump, new File("profile", "dump1"), null, null);

		ThreadMonitorInfo lock = new ThreadMonitorInfo();
		lock.setClassName("shop.Cart");
		lock.setOwned(true);
		lock.setOwnerThreadId(1);
		// The lock's owner id 1 and waiter id 2 match the thread ids given below, so the model can
		// resolve both ends by id.
		lock.setWaiters(new HashSet<Integer>(Arrays.asList(2)));
		lock.setNotifyWaiters(new HashSet<Integer>());
		ThreadInfo owner = thread(1, "owner");
		owner.addOwnedMonitor(lock);
		ThreadInfo waiter = thread(2, "waiter");
		// Only the waiter contends for a monitor; the owner contends for none, which is the case
		// the test name covers.
		waiter.setContendedMonitor(lock);

		ThreadDumpDataModel model = new ThreadDumpDataModel(null);
		// The dump is registered before its content is set, and the content is set under the id of
		// that registered dump.
		model.setDumpMainInfos(null, Arrays.asList(dump));
		model.setThreadDumpContent(dump.getDumpId(), Arrays.asList(owner, waiter));

		// The map is filled both ways for this pair: owner maps to {waiter} and waiter maps to
		// {owner}.
		assertEquals(Collections.singleton(waiter), model.getDependencyMap().get(owner));
		assertEquals(Collections.singleton(owner), model.getDependencyMap().get(waiter));
	}

	private static ThreadInfo thread(int id, String name) {
		ThreadInfo thread = new ThreadInfo();
		thread.setThreadId(id);
		thread.setName(name);
		thread.setGroupName("main");
		return thread;
	}
}
