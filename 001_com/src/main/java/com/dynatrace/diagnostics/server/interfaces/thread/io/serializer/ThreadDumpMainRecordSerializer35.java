/*
 * Writes a thread dump main record: the base dump main record fields first, then thread summary
 * data. That data is six thread state counts, the deadlocked count when the version allows it, the
 * top threads, the summed CPU time, the top monitors and the summed waiter count. Reading follows
 * the same order, but it reads the summary only when currentVersion is at least MAIN_INFO_VERSION;
 * otherwise the statistics are marked not available. serialize writes the summary with no
 * MAIN_INFO_VERSION check.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpEmitterInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.DumpResolverInterface;
import com.dynatrace.diagnostics.server.interfaces.dump.io.serializer.DumpMainRecordSerializer31;
import com.dynatrace.diagnostics.server.interfaces.thread.data.SimpleThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpMainRecord;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadStatistics;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerThreadDumpSessionInfoSerializer35;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadDumpMainRecordSerializer35<EmitterType extends DumpEmitterInterface, ResolverType extends DumpResolverInterface> extends
	DumpMainRecordSerializer31<ThreadDumpMainRecord, EmitterType, ResolverType>
{

	@Override
	protected ThreadDumpMainRecord createInstance(byte vm, byte dataType, AgentInfo ai, long baseTime, Version collectorVersion, Version agentVersion, String vmVendor, String vmType)
	{
		// Builds the thread dump record type; the vm argument is not passed to its constructor.
		return new ThreadDumpMainRecord(dataType, ai, baseTime, collectorVersion, agentVersion, vmVendor, vmType);
	}

	public ThreadDumpMainRecordSerializer35(Version version)
	{
		super(version);
	}

	@Override
	public ThreadDumpMainRecordSerializer35<EmitterType, ResolverType> newInstance(Version version)
	{
		return new ThreadDumpMainRecordSerializer35<EmitterType, ResolverType>(version);
	}

	@Override
	public void serialize(ThreadDumpMainRecord object, DataOutputInterface doi, EmitterType dei) throws IOException
	{
		super.serialize(object, doi, dei);
		ThreadStatistics stats = object.getThreadStats();

		doi.writeInt(stats.blockedThreads);
		doi.writeInt(stats.newThreads);
		doi.writeInt(stats.runableThreads);
		doi.writeInt(stats.terminatedThreads);
		doi.writeInt(stats.timedWaitingThreads);
		doi.writeInt(stats.waitingThreads);
		// The same DTANG_THREADDUMP_VERSION check guards the read, which keeps the two streams
		// aligned.
		if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION))
			doi.writeInt(stats.deadlockedThreads);

		// Thread infos
		List<ThreadInfo> topThreads = object.getTopThreads();
		// The count is one byte written before the entries. ThreadDumpWriter keeps at most 10
		// threads and 10 monitors.
		byte topThreadSize = (byte)topThreads.size();
		doi.writeByte(topThreadSize);
		for (ThreadInfo t : topThreads)
			dei.emitThreadInfoDirect(doi, t);

		// The CPU sum sits between the thread list and the monitor list, and deserialize reads it
		// in that same place.
		doi.writeLong(object.getSummarizedCpuTime());

		List<SimpleThreadMonitorInfo> topMonitors = object.getTopMonitors();
		byte monitorSize = (byte)topMonitors.size();
		doi.writeByte(monitorSize);
		for (SimpleThreadMonitorInfo m : topMonitors)
			dei.emitSimpleThreadMonitorInfoDirect(doi, m);

		doi.writeInt(object.getSummarizedWaiterCount());

	}

	@Override
	public ThreadDumpMainRecord deserialize(DataInputInterface dii, ResolverType dri) throws IOException
	{
		ThreadDumpMainRecord tmr = super.deserialize(dii, dri);

		ThreadStatistics stats = tmr.getThreadStats();
		// Streams older than MAIN_INFO_VERSION hold none of this data, so they fall to
		// setNotAvailable.
		if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.MAIN_INFO_VERSION))
		{
			stats.blockedThreads = dii.readInt();
			stats.newThreads = dii.readInt();
			stats.runableThreads = dii.readInt();
			stats.terminatedThreads = dii.readInt();
			stats.timedWaitingThreads = dii.readInt();
			stats.waitingThreads = dii.readInt();
			if (currentVersion.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION))
				stats.deadlockedThreads = dii.readInt();

			byte topThreadSize = dii.readByte();
			// A negative byte would make the ArrayList capacity invalid, so it is reported as an
			// IOException instead.
			if (topThreadSize < 0)
				throw new IOException("Invalid top thread count: " + topThreadSize);
			List<ThreadInfo> topThreads = new ArrayList<ThreadInfo>(topThreadSize);
			// A byte counter is enough here because the count is 0 to 127.
			for (byte i = 0; i < topThreadSize; i++)
				topThreads.add(dri.resolveThreadInfoDirect(dii));
			tmr.setTopThreads(topThreads);

			tmr.setSummarizedCpuTime(dii.readLong());

			byte monitorSize = dii.readByte();
			if (monitorSize < 0)
				throw new IOException("Invalid top monitor count: " + monitorSize);
			List<SimpleThreadMonitorInfo> topMonitors = new ArrayList<SimpleThreadMonitorInfo>(monitorSize);
			for (byte i = 0; i < monitorSize; i++)
				topMonitors.add(dri.resolveSimpleThreadMonitorInfoDirect(dii));
			tmr.setTopMonitors(topMonitors);

			// The last field in the stream, matching the final write in serialize.
			tmr.setSummarizedWaiterCount(dii.readInt());
		}
		else
			stats.setNotAvailable();

		return tmr;
	}
}
