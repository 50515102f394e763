/*
 * Writes and reads a thread dump session info whose layout depends on the protocol version the
 * serializer was created with. The common dump main info comes first, through the emitter and
 * resolver. From MAIN_INFO_VERSION on, thread state counts, the top threads, the summarized CPU
 * time, the top monitors and the summarized waiter count follow. From DTANG_THREADDUMP_VERSION on,
 * a deadlocked count is added as well. Both methods test the same versions in the same order, so
 * writer and reader agree when they are built for the same version.
 */
package com.dynatrace.diagnostics.server.serialization.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSessionInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStatistics;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClientServerThreadDumpSessionInfoSerializer35<
	EmitterType extends ClientServerEmitterInterface, 
	ResolverType extends ClientServerResolverInterface
> 
	extends DefaultSerializer<ThreadDumpSessionInfo, EmitterType, ResolverType> {

	/**
	 * Earliest version whose stream carries thread statistics, top threads and top monitors after
	 * the main info.
	 */
	public static final Version MAIN_INFO_VERSION = new Version(3, 5, 0, 2116);

	/**
	 * From this version on, the deadlocked thread count follows the waiting thread count.
	 */
	public static final Version DTANG_THREADDUMP_VERSION = new Version(6, 3, 0, 1180);

	public ClientServerThreadDumpSessionInfoSerializer35(Version version) {
		super(version);
	}

	@Override
	public ClientServerThreadDumpSessionInfoSerializer35<EmitterType,ResolverType> newInstance(Version version) {
		return new ClientServerThreadDumpSessionInfoSerializer35<EmitterType,ResolverType>(version);
	}

	@Override
	public ThreadDumpSessionInfo deserialize(DataInputInterface dataInput, ResolverType clientResolver) throws IOException {
		ThreadDumpSessionInfo info = new ThreadDumpSessionInfo();
		// Fills the shared dump main info fields directly into info rather than returning an
		// object. These fields precede the version-dependent part.
		clientResolver.resolveDumpMainInfoStatically(dataInput, info);

		// Statistics are attached before any reads, so info carries a statistics object on both
		// branches. For older versions that object is marked not available.
		ThreadStatistics stats = new ThreadStatistics();
		info.setThreadStatistics(stats);

		// thread stats have become part of static header section
		if (currentVersion.isVersionGreaterOrEqual(MAIN_INFO_VERSION)) {
			stats.blockedThreads = dataInput.readInt();
			stats.newThreads = dataInput.readInt();
			stats.runableThreads = dataInput.readInt();
			stats.terminatedThreads = dataInput.readInt();
			stats.timedWaitingThreads = dataInput.readInt();
			stats.waitingThreads = dataInput.readInt();
			
			if (currentVersion.isVersionGreaterOrEqual(DTANG_THREADDUMP_VERSION)) {
				stats.deadlockedThreads = dataInput.readInt();
			}

			// The count is a single signed byte, matching the byte written by serialize. A value
			// of 5 reads five thread infos.
			int count = dataInput.readByte();
			List<ThreadInfo> tis = new ArrayList<ThreadInfo>(count);
			for (int i=0; i<count; i++) {
				ThreadInfo ti = clientResolver.resolveThreadInfo(dataInput);
				tis.add(ti);
			}
			info.setTopThreads(tis);

			info.setSummarizedCpuTime(dataInput.readLong());
			
			// GATHER top monitors info
			int monitorsCount = dataInput.readByte();
			// The monitor list uses the same one-byte count as the thread list.
			List<SimpleThreadMonitorInfo> mnis = new ArrayList<SimpleThreadMonitorInfo>(monitorsCount);
			for (int i=0; i<monitorsCount; i++) {
				SimpleThreadMonitorInfo mni = clientResolver.resolveSimpleThreadMonitorInfo(dataInput);
				mnis.add(mni);
			}
			info.setTopMonitors(mnis);
			
			info.setSummarizedWaiterCount(dataInput.readInt());
		} else {
			// Older streams end after the main info, so nothing further is read and the statistics
			// are flagged unavailable.
			stats.setNotAvailable();
		}
		return info;
	}

	@Override
	public void serialize(ThreadDumpSessionInfo obj, DataOutputInterface output, EmitterType clientEmitter) throws IOException {
		clientEmitter.emitDumpMainInfoStatically(output, obj);
		if (currentVersion.isVersionGreaterOrEqual(MAIN_INFO_VERSION)) {
			// A null statistics object is replaced by one marked not available, so the six counts
			// are still written. The reader expects them whenever the version is at least
			// MAIN_INFO_VERSION.
			ThreadStatistics stats = obj.getThreadStats() != null ? obj.getThreadStats() : createUnavailableStatistics();
			// thread stats have become part of static header section
			output.writeInt(stats.blockedThreads);
			output.writeInt(stats.newThreads);
			output.writeInt(stats.runableThreads);
			output.writeInt(stats.terminatedThreads);
			output.writeInt(stats.timedWaitingThreads);
			output.writeInt(stats.waitingThreads);
			
			if (currentVersion.isVersionGreaterOrEqual(DTANG_THREADDUMP_VERSION)) {
				output.writeInt(stats.deadlockedThreads);
			}

			List<ThreadInfo> tis = obj.getTopThreads();
			// A null list is written as count 0, so the reader builds an empty list. The size is
			// cast to byte to fit the one-byte count.
			output.writeByte((byte) (tis != null ? tis.size() : 0));
			if (tis != null) {
				for (ThreadInfo ti : tis) {
					clientEmitter.emitThreadInfo(output, ti);
				}
			}

			output.writeLong(obj.getSummarizedCpuTime());
			
			List<SimpleThreadMonitorInfo> mnis = obj.getTopMonitors();
			output.writeByte((byte) (mnis != null ? mnis.size() : 0));
			if (mnis != null) {
				for (SimpleThreadMonitorInfo mni : mnis) {
					clientEmitter.emitSimpleThreadMonitorInfo(output, mni);
				}
			}
			
			// This is the last field of the newer layout. For versions before MAIN_INFO_VERSION
			// nothing is written after the main info, which matches what deserialize reads.
			output.writeInt(obj.getSummarizedWaiterCount());
		}
	}
	
	/**
	 * Creates unavailable statistics
	 * @return statistics marked as not available
	 */
	private ThreadStatistics createUnavailableStatistics() {
		// Called from serialize when the session info has no statistics.
		ThreadStatistics stats = new ThreadStatistics();
		stats.setNotAvailable();
		return stats;
	}
}
