/*
 * Serializes synchronization records by appending four fields after those handled by the abstract
 * meta-method record serializer: a thread name and stat counters for execution, synchronization
 * and wait time. The parent's part comes first in both directions. The four values are passed to
 * the record in a single init call only after all of them are read.
 */
package com.dynatrace.diagnostics.server.serialization.serializer.analyzer;

import com.dynatrace.diagnostics.core.analytics.SynchronizationRecord;
import com.dynatrace.diagnostics.global.counter.StatCounter;
import com.dynatrace.diagnostics.sdk.core.MemoryManagerInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerEmitterInterface;
import com.dynatrace.diagnostics.server.serialization.ClientServerResolverInterface;
import com.dynatrace.diagnostics.util.interfaces.DataInputInterface;
import com.dynatrace.diagnostics.util.interfaces.DataOutputInterface;
import com.dynatrace.diagnostics.util.modern.Version;

import java.io.IOException;

/**
 * {@link com.dynatrace.diagnostics.core.analytics.SynchronizationRecord} serializer.
 */
public class ClientServerSynchronizationRecordSerializer30<EmitterType extends ClientServerEmitterInterface, ResolverType extends ClientServerResolverInterface> extends ClientServerAbstractMetaMethodRecordSerializer30<SynchronizationRecord, EmitterType, ResolverType> {

	/**
	 * Constructor
	 * @param currentVersion the version created by this serializer
	 */
	public ClientServerSynchronizationRecordSerializer30(Version currentVersion) {
		super(currentVersion);
	}


	/**
	 * Returns a new serializer of this class for the requested version.
	 */
	@Override
	public ClientServerSynchronizationRecordSerializer30<EmitterType, ResolverType> newInstance(Version version) {
		return new ClientServerSynchronizationRecordSerializer30<EmitterType, ResolverType>(version);
	}

	@Override
	public SynchronizationRecord deserialize(DataInputInterface in, ResolverType resolver, MemoryManagerInterface memoryManager) throws IOException {
		SynchronizationRecord record = new SynchronizationRecord();
		// The parent fills its share of the record before this class reads its own fields,
		// matching the write order in serialize.
		super.deserialize(record, in, resolver, memoryManager);

		// Values are held in locals because init takes them together; the reading order of thread
		// name, exec, sync and wait must match serialize.
		String threadName = resolver.resolveString(in);
		StatCounter counterExecTime = resolver.resolveStatCounter(in);
		StatCounter counterSyncTime = resolver.resolveStatCounter(in);
		StatCounter counterWaitTime = resolver.resolveStatCounter(in);

		record.init(threadName, counterExecTime, counterSyncTime, counterWaitTime);
		return record;
	}

	@Override
	public void serialize(SynchronizationRecord record, DataOutputInterface out, EmitterType emitter) throws IOException {
		// Parent fields first, then the thread name and the three counters in the order
		// deserialize reads them.
		super.serialize(record, out, emitter);

		emitter.emitString(out, record.getThreadName());
		emitter.emitStatCounter(out, record.getCounterExecTime());
		emitter.emitStatCounter(out, record.getCounterSyncTime());
		emitter.emitStatCounter(out, record.getCounterWaitTime());
	}

}
