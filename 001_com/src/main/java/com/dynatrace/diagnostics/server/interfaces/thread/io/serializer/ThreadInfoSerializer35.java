/*
 * Serializes a single ThreadInfo as a flat record, with no event tags, stack trace or monitors.
 * serialize and deserialize mirror each other field by field: id, name, group name, start time,
 * CPU time, state, priority and execution time. The version-gated counters and flags follow when
 * currentVersion reaches the thread-dump version constant. Unlike the event stream reader, this
 * format stores execution time explicitly instead of deriving it from a session start.
 */
package com.dynatrace.diagnostics.server.interfaces.thread.io.serializer;

import com.dynatrace.diagnostics.core.serialization.abstracts.CommonEmitterInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.CommonResolverInterface;
import com.dynatrace.diagnostics.core.serialization.abstracts.DefaultSerializer;
import com.dynatrace.diagnostics.server.interfaces.thread.data.ThreadInfo;
import com.dynatrace.diagnostics.server.serialization.serializer.ClientServerThreadDumpSessionInfoSerializer35;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

public class ThreadInfoSerializer35<EmitterType extends CommonEmitterInterface, ResolverType extends CommonResolverInterface>
		extends DefaultSerializer<ThreadInfo, EmitterType, ResolverType> {
	
	public ThreadInfoSerializer35(Version currentVersion) {
		super(currentVersion);
	}
	
	@Override
	public ThreadInfoSerializer35<EmitterType, ResolverType> newInstance(Version version) {
		return new ThreadInfoSerializer35<EmitterType, ResolverType>(version);
	}
	
	/**
	 * Reads the fields in the same order serialize writes them, so adding or moving a field means
	 * changing both methods together.
	 */
	@Override
	public ThreadInfo deserialize(DataInputInterface in, ResolverType resolver) throws IOException {
		ThreadInfo threadInfo = new ThreadInfo();
		threadInfo.setThreadId(in.readInt());
		// Strings are read with resolveStringDirect, and this must pair with emitStringDirect in
		// serialize. They are not interchangeable with the resolveString calls used in the event
		// stream.
		threadInfo.setName(resolver.resolveStringDirect(in));
		threadInfo.setGroupName(resolver.resolveStringDirect(in));
		threadInfo.setStartTime(in.readLong());
		threadInfo.setCpuTime(in.readLong());
		threadInfo.setState(in.readInt());
		threadInfo.setPriority(in.readInt());
		// Execution time is taken as stored in the stream and is not recomputed here.
		threadInfo.setExecTime(in.readLong());
		// This uses the same version gate as the event-stream thread record, so a record written
		// at an older version has no counter fields.
		if (currentVersion
				.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
			threadInfo.setBlockedCount(in.readLong());
			threadInfo.setBlockedTime(in.readLong());
			threadInfo.setWaitedCount(in.readLong());
			threadInfo.setWaitedTime(in.readLong());
			threadInfo.setAllocatedBytes(in.readLong());
			threadInfo.setDaemon(in.readBoolean());
			threadInfo.setSupportsMXBeans(in.readBoolean());
		}
		return threadInfo;
	}
	
	/**
	 * Writes execution time as the record's eighth value, where deserialize expects it, followed
	 * by the version-gated fields.
	 */
	@Override
	public void serialize(ThreadInfo object, DataOutputInterface out, EmitterType emitter) throws IOException {
		out.writeInt(object.getThreadId());
		emitter.emitStringDirect(out, object.getName());
		emitter.emitStringDirect(out, object.getGroupName());
		out.writeLong(object.getStartTime());
		out.writeLong(object.getCpuTime());
		out.writeInt(object.getState());
		out.writeInt(object.getPriority());
		out.writeLong(object.getExecTime());
		if (currentVersion
				.isVersionGreaterOrEqual(ClientServerThreadDumpSessionInfoSerializer35.DTANG_THREADDUMP_VERSION)) {
			out.writeLong(object.getBlockedCount());
			out.writeLong(object.getBlockedTime());
			out.writeLong(object.getWaitedCount());
			out.writeLong(object.getWaitedTime());
			out.writeLong(object.getAllocatedBytes());
			out.writeBoolean(object.isDaemon());
			out.writeBoolean(object.isSupportsMXBeans());
		}
	}
}
