/*
 * Reads thread records, stack traces and monitor records from a binary input and links each
 * monitor to the threads that own it or wait on it. Strings come through the resolver and numbers
 * straight from the input, so the read order must match the writer's field order exactly. Negative
 * list counts are rejected through readCount with a ProtocolException. setMonitorsToThreads looks
 * up threads in a map by id, so every thread a monitor names must already be deserialized before
 * that monitor is wired.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.core.serialization.interfaces.StringResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStackFrameInfo;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerThreadDumpSessionInfoSerializer35;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class ThreadDumpSerializationUtil {

	/**
	 * Reads the base thread fields in stream order. Execution time is not in the stream but is
	 * derived from the session start.
	 */
	public static ThreadInfo deserializeThread(DataInputInterface in,
			StringResolverInterface resolver, long sessionStartTime)
			throws IOException {
		ThreadInfo thread = new ThreadInfo();
		thread.setThreadId(in.readInt());
		thread.setName(resolver.resolveString(in));
		thread.setGroupName(resolver.resolveString(in));
		thread.setStartTime(in.readLong());
		thread.setCpuTime(in.readLong());
		thread.setState(in.readInt());
		thread.setPriority(in.readInt());

		// Execution time is session start minus thread start; for example, a session start of 5000
		// and a thread start of 1200 give 3800.
		thread.setExecTime(sessionStartTime - thread.getStartTime());

		return thread;
	}

	/**
	 * Reads the base record, then the extended counters only if the stream's version has them.
	 */
	public static ThreadInfo deserializeThread(DataInputInterface in,
			StringResolverInterface resolver, long sessionStartTime,
			Version currentVersion) throws IOException {
		ThreadInfo thread = deserializeThread(in, resolver, sessionStartTime);
		// The counters exist only when currentVersion is at least the thread-dump version
		// constant. Reader and writer must use the same version, or every later field is read from
		// the wrong offset.
		if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
			thread.setBlockedCount(in.readLong());
			thread.setBlockedTime(in.readLong());
			thread.setWaitedCount(in.readLong());
			thread.setWaitedTime(in.readLong());
			thread.setAllocatedBytes(in.readLong());
			thread.setDaemon(in.readBoolean());
			thread.setSupportsMXBeans(in.readBoolean());
		}
		return thread;
	}

	public static List<ThreadStackFrameInfo> readStackTrace(
			DataInputInterface in, StringResolverInterface resolver,
			Version currentVersion) throws IOException {
		// A count of zero yields an empty list, and a negative count throws before any frame is
		// read.
		int stackFrameCount = readCount(in, "stack frame");
		List<ThreadStackFrameInfo> stackTrace = new ArrayList<ThreadStackFrameInfo>();

		for (int stackFrameIdx = 0; stackFrameIdx < stackFrameCount; stackFrameIdx++) {
			String className = resolver.resolveString(in);
			String methodName = resolver.resolveString(in);
			String fileName = resolver.resolveString(in);
			int lineNumber = in.readInt();
			byte[] md5Sum = null;
			// bit 0: instrumented, bit 1: 16-byte MD5 sum follows
			byte flags = in.readByte();
			// For example, flags 3 means the frame is instrumented and has an MD5 sum, and flags 2
			// means it is not instrumented but 16 MD5 bytes still follow.
			boolean isInstrumented = (flags & 1) != 0;
			boolean hasMD5 = (flags & 2) != 0;
			// Without bit 1 no checksum bytes are in the stream, and the frame keeps a null sum.
			if (hasMD5) {
				md5Sum = new byte[16];
				in.read(md5Sum);
			}

			ThreadStackFrameInfo stackFrame = new ThreadStackFrameInfo(
					className, methodName, md5Sum);
			// The id is the frame's position in the trace, so the first frame read gets 0.
			stackFrame.setId(stackFrameIdx);
			stackFrame.setFileName(fileName);
			stackFrame.setLineNumber(lineNumber);
			stackFrame.setInstrumented(isInstrumented);
			stackTrace.add(stackFrame);
		}
		return stackTrace;
	}

	public static ThreadMonitorInfo deserializeMonitor(DataInputInterface in,
			StringResolverInterface resolver) throws IOException {
		ThreadMonitorInfo monitor = new ThreadMonitorInfo();
		monitor.setObjectId(in.readInt());
		monitor.setClassName(resolver.resolveString(in));
		// Only a byte equal to 1 marks the monitor as owned. In every other case the owner id and
		// stack depth are absent from the stream and are not read.
		monitor.setOwned(in.readByte() == 1);
		if (monitor.isOwned()) {
			monitor.setOwnerThreadId(in.readInt());
			monitor.setStackDepth(in.readInt());
		}
		monitor.setEntryCount(in.readInt());
		int waiterCount = readCount(in, "waiter");
		// Collecting the ids in a set drops duplicates and does not keep stream order.
		Set<Integer> waiterIds = new HashSet<Integer>();
		for (int j = 0; j < waiterCount; j++) {
			waiterIds.add(in.readInt());
		}
		monitor.setWaiters(waiterIds);
		int notifyWaiterCount = readCount(in, "notify waiter");
		Set<Integer> notifyWaiterIds = new HashSet<Integer>();
		for (int j = 0; j < notifyWaiterCount; j++) {
			notifyWaiterIds.add(in.readInt());
		}
		monitor.setNotifyWaiters(notifyWaiterIds);
		return monitor;
	}

	/**
	 * Reads an int count and rejects negative values; what names the list in the error message.
	 */
	private static int readCount(DataInputInterface in, String what)
			throws IOException {
		int count = in.readInt();
		if (count < 0) {
			throw new ProtocolException("Invalid " + what + " count " + count);
		}
		return count;
	}

	/**
	 * The owner gets the monitor added to its owned list, and every waiter and notify waiter gets
	 * it as its contended monitor. Any id missing from the map throws, but changes already made to
	 * earlier threads stay in place.
	 */
	public static void setMonitorsToThreads(Map<Integer, ThreadInfo> threadMap,
			ThreadMonitorInfo monitor) throws ProtocolException {
		if (monitor.isOwned()) {
			ThreadInfo owner = threadMap.get(monitor.getOwnerThreadId());
			if (owner == null) {
				throw new ProtocolException("Thread with id "
						+ monitor.getOwnerThreadId() + " couldn't be found.");
			}
			owner.addOwnedMonitor(monitor);
		}
		for (int waiterId : monitor.getNotifyWaiters()) {
			ThreadInfo waiter = threadMap.get(waiterId);
			if (waiter == null) {
				throw new ProtocolException("Thread with id " + waiterId
						+ " couldn't be found.");
			}
			waiter.setContendedMonitor(monitor);
		}
		for (int waiterId : monitor.getWaiters()) {
			ThreadInfo waiter = threadMap.get(waiterId);
			if (waiter == null) {
				throw new ProtocolException("Thread with id " + waiterId
						+ " couldn't be found.");
			}
			waiter.setContendedMonitor(monitor);
		}
	}

}
