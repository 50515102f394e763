/*
 * Writes a thread dump session as a tagged event stream and reads it back into an array of
 * threads. serialize writes a begin event with the session start time, then for each thread a
 * thread event followed at once by its stack trace event, then one monitor event per collected
 * owned monitor, and finally an end event. deserialize reads events in a loop, keeps threads in a
 * map keyed by id, attaches stack traces and monitors to threads read earlier, and stops at an end
 * or abort event. Field parsing is delegated to ThreadDumpSerializationUtil, and currentVersion
 * gates the extended thread fields on both sides.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.core.serialization.NoContext;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.core.serialization.serializer.LogicalOffsetSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerThreadDumpSessionInfoSerializer35;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Event types: 1 = begin, 2 = end, 3 = thread, 4 = stack trace, 5 = monitor, 6 = abort
public class ThreadDumpSerializer30<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends
		LogicalOffsetSerializer<ThreadDumpSession, ThreadInfo[], EmitterType, ResolverType, NoContext, NoContext> {

	public ThreadDumpSerializer30(Version currentVersion) {
		super(currentVersion);
	}

	/**
	 * Returns a new serializer bound to the given version, so the version-gated fields follow that
	 * version.
	 */
	@Override
	public ThreadDumpSerializer30<EmitterType, ResolverType> newInstance(
			Version version) {
		return new ThreadDumpSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(ThreadDumpSession tdSession, DataOutputInterface out,
			EmitterType emitter, NoContext context) throws IOException {
		// The begin tag must be the first byte, because deserialize throws on anything else.
		out.writeByte((byte) 1);
		out.writeLong(tdSession.sessionStart);
		ThreadInfo[] threads = tdSession.threads;
		writeThreads(threads, out, emitter);
		out.writeByte((byte) 2);
		out.writeLong(tdSession.sessionEnd);
	}

	private void writeThreads(ThreadInfo[] threads, DataOutputInterface out,
			EmitterType emitter) throws IOException {
		// Owned monitors from all threads go into one set, so a monitor that compares equal is
		// written only once. They are written only after every thread, so the reader can already
		// resolve every owner and waiter id.
		Set<ThreadMonitorInfo> allMonitors = new HashSet<ThreadMonitorInfo>(
				threads.length);
		for (ThreadInfo threadInfo : threads) {
			writeThread(out, emitter, threadInfo);
			allMonitors.addAll(threadInfo.getOwnedMonitors());
		}
		writeMonitors(out, emitter, allMonitors);
	}

	private void writeThread(DataOutputInterface out, EmitterType emitter,
			ThreadInfo threadInfo) throws IOException {
		out.writeByte((byte) 3);
		out.writeInt(threadInfo.getThreadId());
		emitter.emitString(out, threadInfo.getName());
		emitter.emitString(out, threadInfo.getGroupName());
		out.writeLong(threadInfo.getStartTime());
		out.writeLong(threadInfo.getCpuTime());
		out.writeInt(threadInfo.getState());
		out.writeInt(threadInfo.getPriority());
		// This gate must match the one in ThreadDumpSerializationUtil.deserializeThread, or the
		// reader misaligns.
		if (currentVersion
				.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
			out.writeLong(threadInfo.getBlockedCount());
			out.writeLong(threadInfo.getBlockedTime());
			out.writeLong(threadInfo.getWaitedCount());
			out.writeLong(threadInfo.getWaitedTime());
			out.writeLong(threadInfo.getAllocatedBytes());
			out.writeBoolean(threadInfo.isDaemon());
			out.writeBoolean(threadInfo.isSupportsMXBeans());
		}

		// The stack trace event follows its thread event directly, so the reader has the thread in
		// its map when the trace arrives.
		writeStackTrace(out, emitter, threadInfo);

	}

	private void writeMonitors(DataOutputInterface out, EmitterType emitter,
			Iterable<ThreadMonitorInfo> allMonitors) throws IOException {
		for (ThreadMonitorInfo monitor : allMonitors) {
			out.writeByte((byte) 5);
			out.writeInt(monitor.getObjectId());
			emitter.emitString(out, monitor.getClassName());
			// Owned is written as 1 or 0, and the owner id and depth follow only for 1, which
			// matches the reader's check for exactly 1.
			out.writeByte(monitor.isOwned() ? (byte) 1 : (byte) 0);
			if (monitor.isOwned()) {
				out.writeInt(monitor.getOwnerThreadId());
				out.writeInt(monitor.getStackDepth());
			}
			out.writeInt(monitor.getEntryCount());
			// Each id list is preceded by its count, which the reader requires to be non-negative.
			out.writeInt(monitor.getWaiterCount());
			for (Integer waiterId : monitor.getWaiters()) {
				out.writeInt(waiterId);
			}
			out.writeInt(monitor.getNotifyWaiterCount());
			for (Integer notityWaiterId : monitor.getNotifyWaiters()) {
				out.writeInt(notityWaiterId);
			}
		}
	}

	private void writeStackTrace(DataOutputInterface out, EmitterType emitter,
			ThreadInfo threadInfo) throws IOException {
		List<ThreadStackFrameInfo> stackTrace = threadInfo.getStackTrace();
		// The stack trace event carries the thread id, because the reader attaches the trace by
		// looking up that id.
		out.writeByte((byte) 4);
		out.writeInt(threadInfo.getThreadId());
		out.writeInt(stackTrace.size());
		for (ThreadStackFrameInfo stackFrame : stackTrace) {
			emitter.emitString(out, stackFrame.getClassName());
			emitter.emitString(out, stackFrame.getMethodName());
			emitter.emitString(out, stackFrame.getFileName());
			out.writeInt(stackFrame.getLineNumber());
			// bit 0: instrumented, bit 1: MD5 sum follows
			byte flags = 0;
			if (stackFrame.isInstrumented()) {
				flags |= 1;
			}
			// Bit 1 is set exactly when a sum is present. The reader then always consumes 16 bytes
			// after the flags.
			if (stackFrame.getMd5Sum() != null) {
				flags |= 2;
			}
			out.writeByte(flags);
			if (stackFrame.getMd5Sum() != null) {
				out.write(stackFrame.getMd5Sum());
			}
		}
	}

	@Override
	public ThreadInfo[] deserialize(DataInputInterface in, ResolverType resolver,
			NoContext context) throws IOException {
		ThreadInfo[] threadInfos;
		// Threads are keyed by id, and a repeated id replaces the earlier entry.
		Map<Integer, ThreadInfo> threadMap = new HashMap<Integer, ThreadInfo>();
		byte eventType = in.readByte();
		if (eventType != 1) {
			throw new ProtocolException(
					"Expected thread dump begin, but received event of type "
							+ eventType);
		}
		long sessionStartTime = in.readLong();
		// Event types other than 2 through 6 are ignored without reading any payload. The loop
		// ends after an end or abort event, and both carry a trailing long.
		do {
			eventType = in.readByte();
			switch (eventType) {
			case 2:
			case 6:
				// session end time is read but not used
				in.readLong();
				break;
			case 3:
				ThreadInfo threadInfo = readThread(in, resolver, sessionStartTime,
						currentVersion);
				threadMap.put(threadInfo.getThreadId(), threadInfo);
				break;
			case 5:
				// Monitor wiring throws if the monitor names a thread whose thread event has not
				// yet been read.
				ThreadMonitorInfo monitor = readMonitor(in, resolver);
				ThreadDumpSerializationUtil.setMonitorsToThreads(threadMap, monitor);
				break;
			case 4:
				int threadId = in.readInt();
				// The trace is read before the lookup, so its payload is consumed before a missing
				// thread id causes the throw.
				List<ThreadStackFrameInfo> stackTrace = readStackTrace(in, resolver);
				ThreadInfo thread = threadMap.get(threadId);
				if (thread == null) {
					throw new ProtocolException("Thread with id " + threadId
							+ " couldn't be found.");
				}
				thread.setStackTrace(stackTrace);
				break;
			default:
				break;
			}

		} while (eventType != 6
				&& eventType != 2);

		// The array order follows HashMap iteration, not the order of the threads in the stream.
		threadInfos = new ThreadInfo[threadMap.size()];
		threadInfos = threadMap.values().toArray(threadInfos);
		return threadInfos;
	}

	private static ThreadInfo readThread(DataInputInterface in,
			StringResolverInterface cache, long sessionStartTime, Version currentVersion)
			throws IOException {
		return ThreadDumpSerializationUtil.deserializeThread(in, cache, sessionStartTime, currentVersion);
	}

	private List<ThreadStackFrameInfo> readStackTrace(DataInputInterface in,
			ResolverType cache) throws IOException {
		return ThreadDumpSerializationUtil.readStackTrace(in, cache, currentVersion);
	}

	private ThreadMonitorInfo readMonitor(DataInputInterface in,
			ResolverType cache) throws IOException {
		return ThreadDumpSerializationUtil.deserializeMonitor(in, cache);
	}


	/**
	 * The read context and the write context are both NoContext, so this serializer needs no extra
	 * state from the caller.
	 */
	public Class<NoContext> getReadContext() {
		return NoContext.class;
	}

	public Class<NoContext> getWriteContext() {
		return NoContext.class;
	}

}
