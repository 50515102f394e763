/*
 * Exercises the four job monitor request protocols and their server-side handlers. Requests and
 * then responses are written into one in-memory byte stream through proxy emitter and resolver
 * stubs, and then read back in the same order, so each read must consume exactly the bytes its
 * write produced. The handler tests plug in hand-made JobCenterInterface stubs. One knows no job,
 * to fix the answers given for an unknown job, and one returns a fixed monitor, to check that
 * status comes from it and that cancel reaches it. A further test pins the request code of each
 * protocol.
 */
package com.dynatrace.diagnostics.scheduling.protocol.requests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataInputStreamWrapper;
import com.dynatrace.diagnostics.core.serialization.buffer.wrapper.DataOutputStreamWrapper;
import com.dynatrace.diagnostics.scheduling.api.JobCenterInterface;
import com.dynatrace.diagnostics.scheduling.api.JobMonitorInterface;
import com.dynatrace.diagnostics.scheduling.api.TaskRecord;
import com.dynatrace.diagnostics.scheduling.api.TaskRecordFilter;
import com.dynatrace.diagnostics.scheduling.api.TaskResult;
import com.dynatrace.diagnostics.scheduling.protocol.TaskStatus;
import com.dynatrace.diagnostics.sdk.communication.VoidContext;
import com.dynatrace.diagnostics.sdk.dashboard.communication.ProgressInfoInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Tuple;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The job monitor requests and answers are written on one side and read back on the other.
 */
class JobMonitorRequestProtocolTest {

	/**
	 * These typed nulls are passed as the progress info and the context of every handler call.
	 */
	private static final ProgressInfoInterface NO_PROGRESS = null;
	private static final VoidContext NO_CONTEXT = null;

	/**
	 * The first value is the schedule id and the second the system profile id: the job center stub
	 * below finds the job only when the handler passes them in that order.
	 */
	private static final Tuple<String, String> IDS = new Tuple<String, String>("schedule-7", "profile-A");

	/** Task results cross the wire as indexes into this list, as an object pool would send them. */
	private final List<TaskResult> sentResults = new ArrayList<TaskResult>();

	/**
	 * Every write in a test goes to this one buffer, and sent() turns it into the input that the
	 * reads consume.
	 */
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputInterface out = new DataOutputStreamWrapper(new DataOutputStream(bytes));

	/**
	 * Emitter stub that handles only the two calls the protocols make here, and any other method
	 * throws, so an unexpected emit fails the test.
	 */
	private final CommonEmitterInterface emitter = (CommonEmitterInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { CommonEmitterInterface.class }, (proxy, method, args) -> {
				DataOutputInterface o = (DataOutputInterface) args[0];
				switch (method.getName()) {
				case "emitString":
					// Strings are framed as a presence flag, then their UTF-8 bytes, then a zero
					// byte, and a null string writes only false. For example, "copying" becomes
					// true, seven bytes and a 0.
					o.writeBoolean(args[1] != null);
					if (args[1] != null) {
						o.write(((String) args[1]).getBytes("UTF-8"));
						o.writeByte((byte) 0);
					}
					return null;
				case "emitTaskResult":
					// The result object stays in sentResults and only its index goes on the wire.
					// The first result writes 0, and the resolver returns that same instance,
					// which is what lets the test use assertSame.
					sentResults.add((TaskResult) args[1]);
					o.writeInt(sentResults.size() - 1);
					return null;
				default:
					throw new UnsupportedOperationException(method.getName());
				}
			});

	/**
	 * Resolver stub that reads back exactly the framing the emitter writes.
	 */
	private final CommonResolverInterface resolver = (CommonResolverInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
			new Class<?>[] { CommonResolverInterface.class }, (proxy, method, args) -> {
				DataInputInterface in = (DataInputInterface) args[0];
				switch (method.getName()) {
				case "resolveString":
					if (!in.readBoolean()) {
						return null;
					}
					ByteArrayOutputStream s = new ByteArrayOutputStream();
					// Collects bytes up to the zero terminator, which is consumed but not kept.
					for (byte b = in.readByte(); b != 0; b = in.readByte()) {
						s.write(b);
					}
					return s.toString("UTF-8");
				case "resolveTaskResult":
					// Looks the index up in the shared list, so the matching emit must already
					// have run in the same test.
					return sentResults.get(in.readInt());
				default:
					throw new UnsupportedOperationException(method.getName());
				}
			});

	/**
	 * Flushes the wrapper first so every buffered byte is in the array before it is copied;
	 * anything written after this call is not seen by the returned input.
	 */
	private DataInputInterface sent() throws IOException {
		((DataOutputStreamWrapper) out).flush();
		return new DataInputStreamWrapper(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
	}

	@Test
	void requestsAndAnswersReadBackAsWritten() throws IOException {
		// All four protocols share the Tuple request type, so one list drives both the writes and
		// the reads in the same order.
		List<JobMonitorRequestProtocol<Tuple<String, String>, ?>> protocols = new ArrayList<>();
		protocols.add(new JobMonitorRefreshTaskStatusProtocol());
		protocols.add(new JobMonitorCancelJobRequestProtocol());
		protocols.add(new JobMonitorGetTaskResultRequestProtocol());
		protocols.add(new JobMonitorIsJobDoneRequestProtocol());
		for (JobMonitorRequestProtocol<Tuple<String, String>, ?> protocol : protocols) {
			protocol.writeRequest(IDS, out, emitter, null);
		}

		// In order: 42 percent done, the description, done false and ready true, as the reads
		// below confirm.
		TaskStatus status = new TaskStatus(42, "copying", false, true);
		JobMonitorRefreshTaskStatusProtocol refresh = new JobMonitorRefreshTaskStatusProtocol();
		// Responses follow the requests in the same stream: the refresh status, the is-done
		// answer, then two task results. The reads below must happen in exactly this order.
		refresh.writeResponse(status, out, emitter, null);
		new JobMonitorIsJobDoneRequestProtocol().writeResponse(Boolean.FALSE, out, emitter, null);
		// A minimal TaskResult, since only its identity is checked after the round trip.
		TaskResult result = new TaskResult() {
			@Override
			public TaskResultType getTaskResultType() {
				return TaskResultType.InternalStatusResult;
			}
		};
		new JobMonitorGetTaskResultRequestProtocol().writeResponse(result, out, emitter, null);
		// A null result must also cross and come back as null.
		new JobMonitorGetTaskResultRequestProtocol().writeResponse(null, out, emitter, null);

		DataInputInterface in = sent();
		for (JobMonitorRequestProtocol<Tuple<String, String>, ?> protocol : protocols) {
			Tuple<String, String> read = protocol.readRequest(in, resolver, null, null);
			// The protocol's class name is the assertion message, so a failure names the protocol
			// whose bytes went out of step.
			assertEquals("schedule-7", read.getValue1(), protocol.getClass().getSimpleName());
			assertEquals("profile-A", read.getValue2(), protocol.getClass().getSimpleName());
		}

		// Reads with the same refresh instance that wrote; the stream is now just past the four
		// requests.
		TaskStatus readStatus = refresh.readResponse(in, resolver, null);
		assertEquals(42, readStatus.getPercentageDone());
		assertEquals("copying", readStatus.getPercentageDesc());
		assertFalse(readStatus.isDone());
		assertTrue(readStatus.isReadyForExecution());
		assertFalse(new JobMonitorIsJobDoneRequestProtocol().readResponse(in, resolver, null));
		assertSame(result, new JobMonitorGetTaskResultRequestProtocol().readResponse(in, resolver, null));
		assertNull(new JobMonitorGetTaskResultRequestProtocol().readResponse(in, resolver, null));
	}

	@Test
	void requestCodesTellTheRequestsApart() {
		// Codes 1 to 4 in this order: the receiving side picks a handler by this code.
		assertEquals(1, new JobMonitorRefreshTaskStatusProtocol().getRequestCode());
		assertEquals(2, new JobMonitorCancelJobRequestProtocol().getRequestCode());
		assertEquals(3, new JobMonitorGetTaskResultRequestProtocol().getRequestCode());
		assertEquals(4, new JobMonitorIsJobDoneRequestProtocol().getRequestCode());
	}

	@Test
	void unknownJobCountsAsFinishedAndCancelLeavesItAlone() throws Exception {
		// Job center that knows no job: getJobMonitor returns null for any ids, and
		// getLiveJobMonitor throws, so any handler that asks for a live monitor here fails the
		// test.
		JobCenterInterface noJobs = new JobCenterInterface() {
			@Override
			public JobMonitorInterface getJobMonitor(String scheduleId, String systemProfileId) {
				return null;
			}

			@Override
			public JobMonitorInterface getLiveJobMonitor(String scheduleId, String systemProfileId) {
				throw new AssertionError("only a known job is looked up live");
			}

			@Override
			public Collection<TaskRecord> getCurrentTaskRecords(TaskRecordFilter filter) {
				return Collections.emptyList();
			}
		};
		Version version = Version.current;

		// An unknown job is answered as finished: 100 percent, no description, done and ready for
		// execution.
		TaskStatus status = new JobMonitorRefreshTaskStatusRequestHandler(noJobs, version).execute(IDS, NO_PROGRESS, NO_CONTEXT);
		assertEquals(100, status.getPercentageDone());
		assertNull(status.getPercentageDesc());
		assertTrue(status.isDone());
		assertTrue(status.isReadyForExecution());
		assertTrue(new JobMonitorIsJobDoneRequestHandler(noJobs, version).execute(IDS, NO_PROGRESS, NO_CONTEXT));
		assertNull(new JobMonitorGetTaskResultRequestHandler(noJobs, version).execute(IDS, NO_PROGRESS, NO_CONTEXT));
		// Cancelling an unknown job returns null without looking the job up live.
		assertNull(new JobMonitorCancelJobRequestHandler(noJobs, version).execute(IDS, NO_PROGRESS, NO_CONTEXT));
	}

	@Test
	void handlerAnswersFromTheMonitorAndCancelsTheLiveJob() throws Exception {
		// A one-element array lets the anonymous monitor record the cancel call from inside its
		// method.
		final boolean[] cancelled = new boolean[1];
		final JobMonitorInterface monitor = new JobMonitorInterface() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}

			@Override
			public boolean isDone() {
				return false;
			}

			@Override
			public boolean isReadyForExecution() {
				return true;
			}

			@Override
			public int getPercentageDone() {
				return 30;
			}

			@Override
			public String getPercentageDoneDescription() {
				return "dumping";
			}

			@Override
			public TaskResult getResult() {
				return null;
			}
		};
		JobCenterInterface center = new JobCenterInterface() {
			@Override
			public JobMonitorInterface getJobMonitor(String scheduleId, String systemProfileId) {
				// Answers only for the exact ids in IDS, so a handler that swapped schedule id and
				// profile id would get null and the unknown-job answers instead.
				return "schedule-7".equals(scheduleId) && "profile-A".equals(systemProfileId) ? monitor : null;
			}

			@Override
			public JobMonitorInterface getLiveJobMonitor(String scheduleId, String systemProfileId) {
				// The live lookup returns the same monitor, so a cancel that reaches it shows in
				// the flag.
				return getJobMonitor(scheduleId, systemProfileId);
			}

			@Override
			public Collection<TaskRecord> getCurrentTaskRecords(TaskRecordFilter filter) {
				return Collections.emptyList();
			}
		};

		JobMonitorRefreshTaskStatusRequestHandler handler = new JobMonitorRefreshTaskStatusRequestHandler(center, Version.current);
		// The handler uses code 1, the same code as the refresh protocol, which pairs the two
		// sides of one request.
		assertEquals(1, handler.getRequestCode());
		TaskStatus status = handler.execute(IDS, NO_PROGRESS, NO_CONTEXT);
		assertEquals(30, status.getPercentageDone());
		assertEquals("dumping", status.getPercentageDesc());
		assertFalse(status.isDone());
		assertFalse(new JobMonitorIsJobDoneRequestHandler(center, Version.current).execute(IDS, NO_PROGRESS, NO_CONTEXT));

		// The return value of cancel is not checked; only that the monitor's cancel ran.
		new JobMonitorCancelJobRequestHandler(center, Version.current).execute(IDS, NO_PROGRESS, NO_CONTEXT);
		assertTrue(cancelled[0]);
	}
}
