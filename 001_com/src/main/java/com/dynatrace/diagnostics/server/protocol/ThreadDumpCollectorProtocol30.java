/*
 * Reads a thread dump as a stream of typed events and gathers the threads in a map until an end
 * event arrives. Start and end times are kept in fields, thread records and stack traces fill the
 * map, and monitor records are attached to threads already in it. On an end event the whole dump
 * is passed to the writer as one ThreadDumpSession and the map is cleared for the next dump.
 */
package com.dynatrace.diagnostics.server.protocol;

import com.dynatrace.diagnostics.global.AgentInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadDumpSession;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadMonitorInfo;
import com.dynatrace.diagnostics.server.interfaces.thread.io.ThreadDumpWriter;
import com.dynatrace.diagnostics.server.interfaces.thread.io.serializer.ThreadDumpSerializationUtil;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * Protocol reading the thread dump data and passing the finished dumps to a {@link ThreadDumpWriter}.
 */
public class ThreadDumpCollectorProtocol30 extends ThreadDumpCollectorProtocol {

	/**
	 * Not reset after a dump is written, so a later dump reuses the old values until new type 1 or
	 * type 2 events replace them.
	 */
	private long startTime, endTime;

	/**
	 * Map of threads used to collect all the data for dumps.
	 */
	final LinkedHashMap<Integer, ThreadInfo> threadInfos = new LinkedHashMap<Integer, ThreadInfo>();

	public ThreadDumpCollectorProtocol30(Version protocolVersion, Version agentVersion) {
		super(protocolVersion, agentVersion);
	}

	public ThreadDumpCollectorProtocol30(DataInputInterface in, Version protocolVersion, Version agentVersion) {
		super(in, protocolVersion, agentVersion);
	}

	@Override
	public boolean processEvent(AgentInfo agentInfo, String agentIP, ThreadDumpWriter writer) throws IOException {
		// Type byte picks the record: 1 start time, 2 end time then finish, 3 thread, 4 stack
		// trace, 5 monitors, 6 finish without a new end time.
		byte type = in.readByte();
		switch (type) {
		case 1:
			startTime = in.readLong();
			return false;
		case 2:
			endTime = in.readLong();
			// falls through: the dump is complete
		case 6:
			// Type 6 uses whatever endTime is stored, 0 if no type 2 event has been read yet; for
			// the sequence 1, 3, 3, 2 one session with two threads is written and true returned.
			writer.writeEvent(new ThreadDumpSession(startTime, endTime, getThreadInfoArray()));
			threadInfos.clear();
			break;
		case 3:
			ThreadInfo threadInfo = readThreadInfo(in);
			// A repeated thread id replaces the earlier record but keeps its first position in the
			// insertion-ordered map, and so in the written array.
			threadInfos.put(threadInfo.getThreadId(), threadInfo);
			return false;
		case 4:
			threadInfo = threadInfos.get(in.readInt());
			readThreadStackTrace(in, threadInfo);
			return false;
		case 5:
			readMonitors(in);
			return false;
		default:
			// Unknown types also return true, the same result as a completed dump, without
			// consuming any further input.
			return true;
		}
		return true;
	}

	private ThreadInfo[] getThreadInfoArray() {
		Collection<ThreadInfo> infos = threadInfos.values();
		return infos.toArray(new ThreadInfo[infos.size()]);
	}

	private ThreadInfo readThreadInfo(DataInputInterface in) throws IOException {
		// The stored startTime goes into each thread record, so the type 1 event must come before
		// thread records for them to get the current dump's start time.
		return ThreadDumpSerializationUtil.deserializeThread(in, stringResolver, startTime);
	}

	private void readThreadStackTrace(DataInputInterface in, ThreadInfo threadInfo) throws IOException {
		threadInfo.setStackTrace(ThreadDumpSerializationUtil.readStackTrace(in, stringResolver, agentVersion));
	}

	private void readMonitors(DataInputInterface in) throws IOException {
		ThreadMonitorInfo monitorInfo = ThreadDumpSerializationUtil.deserializeMonitor(in, stringResolver);
		// Monitor data is matched against threads already in the map, so monitor records are
		// applied to the threads read before them.
		ThreadDumpSerializationUtil.setMonitorsToThreads(threadInfos, monitorInfo);
	}

}
